/*
 * Lists a podcast's episodes and drives playback and downloads through a bound AudioService and a
 * bound AudioCacheService. The playlist is built at once from resource arrays or, when those need
 * expanding, loaded or expanded by the PlaylistManager service, which returns it through its
 * static current-playlist slot and a local broadcast. onStart binds both services and registers
 * four local receivers, and onStop saves, unbinds and unregisters, so the service fields are
 * usable only between those calls. Row context menus offer actions chosen from cache status and
 * playback state. CacheStatusTask checks cache entries against the disk and the player in the
 * background.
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

public class Podcast_1604903864_2dbaf0ff0d extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
	/**
	 * The cache connection and onStart merge entries from this index into the service and delete
	 * it, then make AUDIO_CACHE_FILE the current index. The LOADED broadcast reruns the cache
	 * check only when it names one of these two files.
	 */
	private static final String AUDIO_CACHE_INDEX_FILE = "audio_cache.dat";
	private static final String AUDIO_CACHE_FILE = "Podcast_1604903864_2dbaf0ff0d_cache.dat";
	/**
	 * Saved playlist file for the PlaylistManager. The same name goes into save, load and expand
	 * requests and into the load intent nested in playback intents, so all of them read and write
	 * one file.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast_1604903864_2dbaf0ff0d_playlist.json";
	/**
	 * Keys in this activity's own preferences, written by saveScrollPosition. Only listIndex is
	 * read back, by restoreScrollPosition.
	 */
	private static final String OPTION_LIST_INDEX = "listIndex";
	private static final String OPTION_PLAYER_STATE = "playerState";
	private static final String OPTION_CURRENT_TRACK = "currentTrack";

	/**
	 * Sent as the PLAYER_TYPE extra and stored in the service's playerType whenever this screen
	 * hands over a playlist.
	 */
	private static final int PLAYER_TYPE_MEDIA_PLAYER = 2;

	/**
	 * Managed dialog ids. Preparing DIALOG_GET_TRACK_INFO starts the metadata fetch, and
	 * DIALOG_TRACK_INFO shows the fields that fetch filled in.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * Group ids for row context menu items. onContextItemSelected switches on the group while the
	 * item id holds the row position, so each group needs its own value here.
	 */
	private static final int MENU_GROUP_SET_RINGTONE = 1;
	private static final int MENU_GROUP_SET_NOTIFICATION = 2;
	private static final int MENU_GROUP_SET_ALARM = 3;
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
	 * Each of these three values is both a permission request code and the pendingPermissionType
	 * tag. That lets onRequestPermissionsResult tell from the code alone which kind of sound to
	 * set.
	 */
	private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
	private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
	private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;
	/**
	 * Request code for the system write-settings screen, matched in onActivityResult. It must
	 * differ from the three permission codes above.
	 */
	private static final int REQUEST_REQUEST_ANDROID_WRITE_SETTINGS_PERMISSION = 50;

	/**
	 * Static, so every instance of this screen shares it. When false, the context menu leaves out
	 * both download entries but still offers cancel and stream.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Static ad helper that isAdEnabled queries with the "none" key.
	 */
	private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper();

	/**
	 * Set only by applyColors, from its first argument when that is not -1.
	 */
	private int pendingPosition;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * cacheServiceBound becomes true once the cache connection reports in. cacheServiceStarted is
	 * set as soon as onStart starts and binds, so a second onStart before the connection arrives
	 * does not start and bind again. onStop clears both.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceStarted;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Latest cache-check task. startPlaybackCacheTask replaces this reference on each call, and
	 * onStop cancels whichever task it holds.
	 */
	private CacheStatusTask cacheStatusTask;
	private View trackInfoView;
	/**
	 * Contents of the track info dialog, filled by showTrackInfo. They are written to and read
	 * from the instance state, so a recreated activity shows the same text.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. While it is non-null, onSaveInstanceState stores it
	 * and onCreate treats the track info as still being restored.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * hasChangedBadHtml compares this against a live stream uri. It is kept across recreation
	 * under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource tracks must go through the PlaylistManager. It decides whether
	 * onCreate loads instead of building, whether onStop saves, and whether onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next service connection or refreshAdapter starts track 0, unless an
	 * autoPlayTrack is waiting, which takes precedence.
	 */
	private boolean refreshPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * refreshSpinning remembers a refresh request made before the options menu existed, so
	 * onCreateOptionsMenu can expand the item later. needRefreshAction decides whether the refresh
	 * item stays in the menu at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshSpinning;
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is on screen. It is saved in the instance state and makes
	 * onCreate load the playlist with a max age of 0 instead of 86400000.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot adapterCacheList;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build share text when no track text is
	 * available.
	 */
	int selectedTrackIndex = -1;
	/**
	 * A ringtone request waiting on a permission dialog or the settings screen; -1 means none.
	 * Each outcome, whether granted, refused or cancelled, resets both fields to -1.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackPosition = -1;
	@SuppressWarnings("unused")
	private PlayerType playerMode = PlayerType.STREAM;
	private Toast toast = null;
	private int emptyPosition = -536870913;
	private int emptyDuration = -536870913;
	/**
	 * serviceBinding is set before bindService so onStart does not bind twice while a connection
	 * is still on its way. The connection sets serviceConnected, which playTrack and onStop read.
	 */
	private boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate the ringtone, notification and alarm context items, the row share item and
	 * the toolbar share action.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	private boolean shareMenuEnabled = true;
	private boolean timeVisible = false;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it posts to the
	 * main thread. showTrackInfo and onPrepareDialog use it to run dialog work there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display, taken in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launch intent's "AutoPlayTrack" extra, read only on a fresh start. The
	 * service connection or refreshAdapter resets it to -1 once they act on it, so it plays at
	 * most once.
	 */
	private int autoPlayTrack = -1;


	/**
	 * Runs on the main thread when a bind from onStart or playTrack completes. If the service
	 * already holds a non-empty playlist for which isSamePlaylist holds with this screen's, the
	 * service's object is adopted, so both share one current index and state. If the service holds
	 * none or an empty one, this screen's playlist is handed over. A non-empty playlist from
	 * elsewhere is left alone, so its playback is not disturbed. Then the cache check starts and
	 * any pending auto play runs.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder localBinder)
		{
			// The binder is expected to be a WeakBinder. Its reference can be cleared, which
			// leaves audioService null and skips the block below.
			audioService = (AudioService) ((WeakBinder) localBinder).reference.get();
			serviceConnected = true;

			// The playlist can still be null here when the PlaylistManager has not delivered it
			// yet. In that case the PLAYLIST_LOADED or PLAYLIST_EXPANDED handler passes it to the
			// service later.
			if (playlist != null && audioService != null) {
				final Playlist playlist = audioService.getPlaylist();
				if (playlist != null && playlist.size() != 0) {
					if (Podcast_1604903864_2dbaf0ff0d.this.playlist.isSamePlaylist(playlist)) {
						Podcast_1604903864_2dbaf0ff0d.this.playlist = playlist;
						audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				} else {
					audioService.setPlaylist(Podcast_1604903864_2dbaf0ff0d.this.playlist);
					audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
					audioService.setAutoPlay(true);
				}

				startPlaybackCacheTask();

				// A pending autoPlayTrack wins over refreshPending. Both are cleared, so the track
				// starts only once even if the connection is made again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					refreshPending = false;
				} else if (refreshPending) {
					playTrack(0);
					refreshPending = false;
				}
			}

			// Lets onPrepareOptionsMenu recheck whether goto_current_track applies now that the
			// service is known.
			Podcast_1604903864_2dbaf0ff0d.this.supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(final ComponentName className)
		{
			// Only the flag is cleared. The audioService field keeps its last value until
			// onDestroy sets it to null.
			serviceConnected = false;
		}
	};


	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder localBinder)
		{
			// The old index is merged into the service before the current file is named. onStart
			// uses the same order when the service is already bound.
			cacheService = (AudioCacheService) ((WeakBinder) localBinder).reference.get();
			cacheServiceBound = true;
			cacheService.mergeAndDelete(AUDIO_CACHE_INDEX_FILE);
			cacheService.setCurrentFile(AUDIO_CACHE_FILE);

			// When the service's playlist passes isSamePlaylist with this screen's, auto play is
			// switched on for it.
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					audioService.setAutoPlay(true);
				}
			}

			// The adapter gets the live cache first so rows show statuses at once. The background
			// task then corrects any entries that disagree with the disk.
			final PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}

			startPlaybackCacheTask();
		}

		@Override
		public void onServiceDisconnected(final ComponentName className)
		{
			// Rows stop reading cache status from a service that is gone. cacheService itself
			// stays set until onStop releases it.
			cacheServiceBound = false;
			adapterCacheList = null;
			final PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};


	// Toggles the visibility of the current time label.
	private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (timeVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				// The flag is flipped after it is applied, so successive ticks alternate: the tick
				// after one that hid the label shows it again.
				timeVisible = !timeVisible;
			}
		}
	});


	/**
	 * Keeps the seek bar and time label in step with the service. It posts itself again every 1000
	 * ms only while the service is playing. Once playback stops, the loop ends and needs a new
	 * post to resume.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					final int position = audioService.getPosition();
					// -1 means the service has no position. The bar still receives that value and
					// the label shows "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						showCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(position);
						showCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};


	/**
	 * Collapses the refresh action view if the menu item exists, and forgets any refresh request
	 * still waiting for the menu.
	 */
	private
	void hideRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}
	
	
	/**
	 * The playlist itself is handed over through the manager's static setter and only the file
	 * name goes in the intent, so setCurrentPlaylist must run before the service handles the intent.
	 */
	private
	void savePlaylist() {
		// The manager reads the playlist from its static slot rather than from the intent. This
		// screen's current instance is therefore written there just before the service is started.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.action.SAVE",
				null, this, Podcast_1604903864_2dbaf0ff0d_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast_1604903864_2dbaf0ff0d_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}
	
	
	/**
	 * Wraps createPlaybackIntent in a service PendingIntent. With flags 0, Android reuses an
	 * existing PendingIntent whose intent matches and whose request code is equal, keeping the old
	 * extras. Callers therefore pass a fresh RequestCodes.next() value so each track keeps its own
	 * intent.
	 */
	static PendingIntent getPlaybackPendingIntent(final Context context, final Playlist playlist, final int trackIndex, final String trackTitle, final int requestCode) {
		final Intent intent = createPlaybackIntent(context, playlist, trackIndex, trackTitle);
		
		return PendingIntent.getService(context, requestCode, intent, 0);
	}
	
	
	/**
	 * Builds the PLAY intent that is handed to the cache service as the auto play intent. It
	 * carries the track index, the player type, the playlist id when there is a playlist, the
	 * manager's action prefix and an optional title. It also nests a PendingIntent that loads
	 * PLAYLIST_FILENAME, so the service can read the playlist from disk.
	 */
	private static Intent createPlaybackIntent(final Context context, final Playlist playlist, final int trackIndex, final String trackTitle) {

		final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
				null, context, AudioService.class);

		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_MEDIA_PLAYER);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604903864_2dbaf0ff0d_PlaylistManager.getActionPrefix());

		// A null or empty title leaves out the TITLE extra entirely.
		if (trackTitle != null && !trackTitle.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);
		}

		final Intent loadIntent = Podcast_1604903864_2dbaf0ff0d_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
		// Each nested load PendingIntent gets its own request code, for the same reuse reason as
		// in getPlaybackPendingIntent.
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context,
				RequestCodes.next(),
				loadIntent,
				0));

		return intent;
	}
	
	
	/**
	 * Builds share text for one item: the title, then artist, album and date in brackets where
	 * present, then the uri, all placed in the listening_to string. Examples: title "Ep 1", artist
	 * "Ann", no album and a date give "Ep 1 (Ann, <short date>) <uri>". Title "Ep 1" alone gives
	 * "Ep 1 <uri>". No title but a uri gives just the uri. A null item gives the string formed
	 * from "".
	 */
	private String getNowPlayingText(final AudioItem item) {
		
		String nowPlayingText = "";
		
		if (item != null) {
			String track = item.title;
			
			if (track != null && track.length() > 0) {
				final String artist = item.artist;
				final String album = item.album;
				final String date = item.date;
				
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasDate = (date != null && date.length() > 0);
				
				// The bracket opens only when at least one of artist, album or date is present, so
				// a bare title gets no empty "()".
				if (hasArtist || hasAlbum || hasDate) {
					track += " (";
					// Commas go only between parts that are present. With no artist, the first
					// part shown (album or date) has no leading comma.
					if (hasArtist) {
						track += artist;
						if (hasAlbum) {
							track += ", " + album;
						}
						if (hasDate) {
							// The date is parsed from the item's text and shown with abbreviated
							// month and day names, in the device's date format.
							final Date dateObject = DateParser.parse(date);
							track += ", " + DateUtils.formatDateTime(this,
									dateObject.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						track += album;
						if (hasDate) {
							final Date dateObject = DateParser.parse(date);
							track += ", " + DateUtils.formatDateTime(this,
									dateObject.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						final Date dateObject = DateParser.parse(date);
						track += DateUtils.formatDateTime(this,
								dateObject.getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					
					track += ")";
				}
				
				// track still begins with a non-empty title here, so a space always separates it
				// from the uri.
				if (track.length() > 0) {
					track += " ";
				}

				track += item.uri;

				nowPlayingText = track;
			} else if (item.uri != null && item.uri.length() > 0) {
				nowPlayingText = item.uri;
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}


	/**
	 * Asks the PlaylistManager to read PLAYLIST_FILENAME, passing maxAgeMS as the
	 * MAX_AGE_MILLISECS extra. The answer arrives as PLAYLIST_LOADED, which installs the playlist,
	 * or PLAYLIST_NOT_LOADED, which starts an expansion. onCreate passes 0 while track info is
	 * showing or being restored, and 86400000 otherwise.
	 */
	private void loadPlaylist(final long maxAgeMS) {
		final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.action.LOAD",
				null, this, Podcast_1604903864_2dbaf0ff0d_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);

		startService(intent);
	}
	
	
	/**
	 * Called from the background fetch listeners and from onPrepareDialog. It clears the task and
	 * pending item at once, so later instance-state saves no longer restore the progress dialog.
	 * The rest is posted to the handler so dialog calls run on the main thread: the progress
	 * dialog is removed and DIALOG_TRACK_INFO is shown with fields from the item and, for a stream
	 * result, from that result.
	 */
	private void showTrackInfo(final AudioItem trackInfoItem, final DownloadResult trackInfo) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		final Handler handler = this.handler;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GET_TRACK_INFO);

					// With no result, or the empty one, only the item's title and description are
					// shown. The other sections stay blank, so onPrepareDialog hides them.
					if (trackInfo == null || trackInfo == DownloadResult.empty()) {
						trackInfoTitle = trackInfoItem.title;
						trackInfoAlbum = "";
						trackInfoArtist = "";
						trackInfoYear = "";
						trackInfoShoutcast = "";
						trackInfoDescription = trackInfoItem.description;
					} else {
						String extra = System.getProperty("line.separator");
						if (trackInfo.getSongTitle().length() > 0) {
							// A non-empty song title from the stream goes under the item title
							// after two line separators, for example "Morning Show", a blank line,
							// then the song.
							trackInfoTitle = trackInfoItem.title + extra + extra + trackInfo.getSongTitle();
						} else {
							trackInfoTitle = trackInfoItem.title;
						}
						trackInfoAlbum = "";
						trackInfoArtist = "";
						trackInfoYear = "";
						// Five lines built from resource strings: online or offline (any non-zero
						// online value counts as online), current and unique listeners, peak,
						// maximum and bitrate.
						trackInfoShoutcast = getString(trackInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + extra +
									getString(R.string.metadata_current_listeners, trackInfo.currentListeners, trackInfo.uniqueListeners) + extra +
									getString(R.string.metadata_peak_listeners, trackInfo.peakListeners) + extra +
									getString(R.string.metadata_max_listeners, trackInfo.maxListeners) + extra +
									getString(R.string.metadata_bitrate, trackInfo.bitrate);
						trackInfoDescription = trackInfoItem.description;
					}

					// New info always opens scrolled to the top. Only a restored dialog uses a
					// saved scroll offset.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					hasChangedBadHtml(trackInfoItem.uri);
				}
			});
		}
	}


	/**
	 * Applies the mode to the service and the playlist, whichever exist, and stores its name under
	 * REPEAT_MODE in the "SoundBoardActivity" preferences; commit writes synchronously. A message,
	 * when given, is shown through one reused Toast, so quick changes replace its text instead of
	 * stacking toasts.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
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
	 * Both buttons call onYes, and listeners tell them apart by the which argument. OK sends
	 * BUTTON_POSITIVE; Cancel sends BUTTON_NEGATIVE, which lands in their default branch. Back or
	 * an outside touch calls onCancel instead.
	 */
	private void showConfirmDialog(final String message, final DialogInterface.OnClickListener onYes, final DialogInterface.OnCancelListener onCancel) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onYes)
				.setNegativeButton(android.R.string.cancel, onYes)
				.setOnCancelListener(onCancel)
				.create()
				.show();
	}


	/**
	 * True only when there is a cache service, a non-empty path, and a file at
	 * cache.getFilePath(path).
	 */
	private boolean cachedFileExists(AudioCacheService cache, final String path) {
		return cache != null && path != null && path.length() > 0
				&& new File(cache.getFilePath(path)).exists();
	}


	/**
	 * True for a non-null uri that differs from lastBadHtml. onPrepareDialog starts a stream
	 * download only in that case.
	 */
	private boolean hasChangedBadHtml(final String newHtml) {
		if (newHtml == null) {
			return false;
		}
		if (newHtml.equals(lastBadHtml)) {
			return false;
		}

		return true;
	}


	/**
	 * Stores the request first, because the grant comes back later through
	 * onRequestPermissionsResult or the rationale dialog, and both read the pending fields.
	 * Without WRITE_EXTERNAL_STORAGE, it shows a rationale dialog when Android asks for one, or
	 * otherwise requests the permission directly. With the permission, the sound is set at once
	 * and the pending state is cleared.
	 */
	private void setRingtoneWithPermission(final int permissionsRequestType, final int position) {
		pendingPermissionType = permissionsRequestType;
		pendingTrackPosition = position;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// pendingPermissionType doubles as the request code, so
										// onRequestPermissionsResult knows which sound type was
										// asked for.
										ActivityCompat.requestPermissions(
												Podcast_1604903864_2dbaf0ff0d.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionType);
										break;
									default:
										pendingPermissionType = -1;
										pendingTrackPosition = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingTrackPosition = -1;
							}
						}
				);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						pendingPermissionType
				);
			}
		} else {
			// A type outside the three constants does nothing, but the pending state is still
			// cleared.
			switch (permissionsRequestType) {
				case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
					setAsRingtone(position, android.media.RingtoneManager.TYPE_RINGTONE);
					break;
				case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
					setAsRingtone(position, android.media.RingtoneManager.TYPE_NOTIFICATION);
					break;
				case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
					setAsRingtone(position, android.media.RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingPermissionType = -1;
			pendingTrackPosition = -1;
		}
	}


	// Hands the freshly loaded playlist to the audio service, keeping the track it is playing.
	private void updateServicePlaylist(final Playlist newPlaylist) {
		// Runs with the playlist just received from the PlaylistManager. The receiver stores it in
		// the playlist field before calling, so the matches test compares the service's playlist
		// with the new one. If they do not match and isSamePlaylist fails as well, the service
		// keeps its own list. Otherwise the new list takes the playback state and goes to the
		// service. With no playlist in the service, the new one is simply handed over.
		if (audioService != null && newPlaylist != null) {
			final Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				Playlist.prepare();
				if (!activePlaylist.matches(playlist)) {
					if (!activePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the playing track when the list changed under it. Example: the service
					// is at index 3, but a new episode was added at the top, so new item 3 differs
					// from the playing one. indexOf finds the playing item at 4 (indexOfUri
					// matches by uri if that fails), and 4 becomes the current index. A result of
					// -1 leaves the new list's index unchanged.
					int index = activePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's state, so menus that read playlist.state
				// match the real player.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
		}
	}


	/**
	 * Stores the text in statusText for the instance state. The view is looked up only when the
	 * cached reference is null; playTrack and onStop clear that reference.
	 */
	private void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}


	/**
	 * Stores the request, then asks the user to grant the system write-settings right for this
	 * package. OK opens ACTION_MANAGE_WRITE_SETTINGS for a result. onActivityResult then checks
	 * the right again and continues through setRingtoneWithPermission with the stored values.
	 */
	private void requestWriteSettingsPermission(final int permissionsRequestType, final int position) {
		pendingPermissionType = permissionsRequestType;
		pendingTrackPosition = position;
		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
								startActivityForResult(intent, REQUEST_REQUEST_ANDROID_WRITE_SETTINGS_PERMISSION);
								break;
							default:
								pendingPermissionType = -1;
								pendingTrackPosition = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingTrackPosition = -1;
					}
				}
		);
	}


	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream and, for the ringtone type only, that the device has a phone
	 * radio. Each failure shows a long toast and stops. Otherwise SetRingtoneService is started
	 * with the item, the playlist folder and the type, and it reports back by broadcast.
	 */
	private void setAsRingtone(final int trackIndex, final int ringtoneType) {
		if (!isExternalStorageMounted()) {
			final String ringtoneTypeString = getRingtoneTypeName(ringtoneType);
			Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeString),
							Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(trackIndex)) {
				item = playlist.getItem(trackIndex);
			}

			if (item != null) {
				if(item.type.isLiveStream()) {
					final String ringtoneTypeString = getRingtoneTypeName(ringtoneType);
					Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this,
							getString(R.string.unable_to_set_live_stream,
									ringtoneTypeString),
							Toast.LENGTH_LONG).show();
				} else if (!hasCellularRadio() && ringtoneType == android.media.RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					final Intent intent = new Intent(Podcast_1604903864_2dbaf0ff0d.this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
			} else {
				Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Starts a row through the service. The current index is set on the playlist even when no
	 * service is bound, and the item comes from the adapter, not the playlist. With a service, the
	 * playlist goes to it, and a play intent carries the index plus a SEEK_TO when the cache has a
	 * saved position of 0 or more, so the track resumes there. startService keeps the service
	 * running after unbinding; a bind is added only when not connected.
	 */
	private void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		final PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		final AudioItem item = (adapter != null) ? adapter.getItem(position) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);

			if (cacheService != null) {
				final int seekPosition = cacheService.getPosition(item.uri);
				if (seekPosition >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				}
			}

			startService(intent);
			
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			
			if (!serviceConnected) {
				serviceBinding = true;
				this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}


	/**
	 * Maps the three RingtoneManager types to their display names. Any other value throws
	 * IllegalArgumentException; every call in this class passes one of the three.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		int messageResourceId = 0;
		switch (ringtoneType) {
			case android.media.RingtoneManager.TYPE_RINGTONE:
				messageResourceId = R.string.ringtone;
				break;

			case android.media.RingtoneManager.TYPE_NOTIFICATION:
				messageResourceId = R.string.notification_sound;
				break;

			case android.media.RingtoneManager.TYPE_ALARM:
				messageResourceId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(messageResourceId);
	}


	/**
	 * Looks the label up lazily and does nothing when the layout has none.
	 */
	private void showCurrentTime(final String currentTimeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeString);
		}
	}


	/**
	 * Starts a fresh cache check on each call, from both service connections and from the cache
	 * LOADED broadcast. The previous task is not cancelled here.
	 */
	private void startPlaybackCacheTask() {
		cacheStatusTask = new CacheStatusTask();
		if (cacheStatusTask != null) {
			cacheStatusTask.execute();
		}
	}


	/**
	 * Repeat mode given to playlists arriving from the PlaylistManager.
	 */
	private static Playlist.RepeatMode getDefaultRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}


	/**
	 * Gives "podcast_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}


	/**
	 * Asks the PlaylistManager to rebuild the playlist from the four track resource arrays. The
	 * expander builds a template with this screen's id, MANUAL source, the current play order,
	 * repeat OFF and the episode activity class, and it goes through the manager's static slot.
	 * The intent carries the array ids, the file name and a request to save after expanding. The
	 * spinner started here stops when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604903864_2dbaf0ff0d_PlaylistManager.class);

		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604903864_2dbaf0ff0d/podcast_playlist_100";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getPlayOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d_Episode";
		Podcast_1604903864_2dbaf0ff0d_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604903864_2dbaf0ff0d_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604903864_2dbaf0ff0d_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604903864_2dbaf0ff0d_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604903864_2dbaf0ff0d_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		showRefreshAction();
	}

	
	/**
	 * Creates the adapter on first use, with this activity as context, click listener and
	 * context-menu listener. Later calls only swap in the playlist and, when bound, the cache, and
	 * then the scroll position is restored. A pending auto play runs only when the service is
	 * stopped, or paused on another playlist, so current playback is not replaced. A pending
	 * autoPlayTrack is dropped even when it was not started.
	 */
	private
	void refreshAdapter() {

		if (recyclerView != null) {
			if (recyclerView.getAdapter() == null) {
				final PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, cacheService,
						R.layout.podcast_list_row_podcast_1604903864_2dbaf0ff0d);
				recyclerView.setAdapter(adapter);
			} else {
				final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null) {
						adapter.setCache(cacheService);
					}
				}
			}

			restoreScrollPosition();

			if (playlist != null && audioService != null) {
				if (autoPlayTrack >= 0) {
					final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
				} else if (refreshPending) {
					final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
						playTrack(0);
					}
				} else {
					// Nothing is pending and refreshPending is already false, so the method
					// returns without the reset below.
					return;
				}
				refreshPending = false;
			}
		}
	}


	/**
	 * Shuffle mode given to playlists built or loaded here, and compared by the shuffle indicator.
	 * It starts from SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlayOrder() {
		Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.shuffleMode;
			} else if (audioService != null) {
				playOrder = audioService.getShuffleMode();
			} else {
				playOrder = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}


	/**
	 * Scrolls to the row saved by saveScrollPosition, or to row 0 when nothing was saved.
	 */
	private void restoreScrollPosition() {
		final int defaultListIndex = 0;
		int listIndex = defaultListIndex;

		final SharedPreferences options = getPreferences(MODE_PRIVATE);
		if (options != null) {
			listIndex = options.getInt(OPTION_LIST_INDEX, defaultListIndex);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}


	/**
	 * Saves the first completely visible row, plus the playlist's state name and current index
	 * when there is a playlist. The layout manager returns -1 when no row is fully visible (an
	 * empty list, for example), and that is stored as 0. commit writes before returning, which
	 * matters because onPause and the refresh action call this just before the list may be
	 * replaced.
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			final SharedPreferences options = getPreferences(MODE_PRIVATE);
			if (options != null) {
				final SharedPreferences.Editor optionsEditor = options.edit();
				if (optionsEditor != null) {
					optionsEditor.putInt(OPTION_LIST_INDEX, index);
					if (playlist != null) {
						optionsEditor.putString(OPTION_PLAYER_STATE, playlist.state.name());
						optionsEditor.putInt(OPTION_CURRENT_TRACK, playlist.getCurrentIndex());
					}
					optionsEditor.commit();
				}
			}
		}
	}


	/**
	 * True when the service is bound and its playlist passes isSamePlaylist with this screen's.
	 * Receivers and the prev/next buttons use it to ignore other playback.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}


	/**
	 * From Android 6.0 (M) on, the write-settings right must be checked with
	 * Settings.System.canWrite. Below that it is granted through the manifest, so true is
	 * returned.
	 */
	private boolean canWriteSettings() {
		boolean canWrite;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		} else {
			canWrite=true;
		}
		return canWrite;
	}


	/**
	 * Phone type NONE means no cellular radio. If the TelephonyManager cannot be obtained, true is
	 * assumed.
	 */
	private boolean hasCellularRadio() {
		boolean hasCellularRadio = true;

		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				hasCellularRadio = true;
			} else {
				hasCellularRadio = false;
			}
		}

		return hasCellularRadio;
	}


	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}


	/**
	 * Expands the refresh item's action view when the menu exists. Before it exists,
	 * refreshSpinning records the request, and onCreateOptionsMenu calls back here.
	 */
	private
	void showRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}


	/**
	 * Records x as pendingPosition unless it is -1; y is not used.
	 */
	@Override
	protected final void applyColors(int x, int y) {
		if (x != -1) {
			pendingPosition = x;
		}
	}


	/**
	 * Builds the per-row menu, with the row position as every item's id; an invalid position adds
	 * nothing. Track actions need a bound cache service. A downloadable remote item that is not
	 * yet cached gets download, cancel, stream, pause, stop and rewind entries chosen by its cache
	 * status. Any other item gets play, pause, stop, rewind and delete chosen by the playlist's
	 * playback state. Share is added for any valid row while canShare holds.
	 */
	@Override
	public void onCreateItemContextMenu(final ContextMenu menu, final int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Track actions are offered only while the cache service is bound.
			if (cacheService != null) {
				final boolean usingThisPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
				// A row is the current track only when the service holds this screen's playlist
				// and the row is that playlist's current index. So when isCurrentTrack is true,
				// audioService is also set.
				final boolean isCurrentTrack = usingThisPlaylist && playlist.isCurrentIndex(position);

				if (item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
					if (downloadEnabled) {
						final CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
						// Example: status NONE or STOPPED allows the download entries. QUEUED,
						// DOWNLOADING, DOWNLOADED or PLAYING hide them, because the file is
						// already on its way or in use.
						final boolean canDownload = status != CacheItem.CacheStatus.QUEUED &&
								status != CacheItem.CacheStatus.DOWNLOADING &&
								status != CacheItem.CacheStatus.DOWNLOADED &&
								status != CacheItem.CacheStatus.PLAYING;

						if (canDownload) {
							// While the item is streaming, only the plain download entry is
							// offered, not download-and-play.
							CacheItem.CacheStatus itemStatus = cacheService.getStatus(item.uri);
							if (itemStatus != CacheItem.CacheStatus.STREAMING) {
								menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY,
										position,
										0,
										R.string.audio_context_menu_download_and_play);
							}

							menu.add(MENU_GROUP_DOWNLOAD,
									position,
									0,
									R.string.audio_context_menu_download);
						}
					}

					// For these items, cancel is offered whenever the cache reports DOWNLOADING,
					// even with downloads switched off.
					final boolean isDownloading = cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;
					if (isDownloading) {
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD,
								position,
								0,
								R.string.audio_context_menu_cancel_download);
					}

					final CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
					// Stream is hidden while the item is streaming, downloading, downloaded or
					// playing. A QUEUED or STOPPED item can still be streamed.
					final boolean canStream = status != CacheItem.CacheStatus.STREAMING &&
							status != CacheItem.CacheStatus.DOWNLOADING &&
							status != CacheItem.CacheStatus.DOWNLOADED &&
							status != CacheItem.CacheStatus.PLAYING;

					if (canStream) {
						menu.add(MENU_GROUP_STREAM,
								position,
								0,
								R.string.audio_context_menu_stream);
					}

					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE,
								position,
								0,
								R.string.audio_context_menu_pause);
					}

					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP,
								position,
								0,
								R.string.audio_context_menu_stop);

						// The service position is tested, so rewind appears only once the current
						// track has moved past 0.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND,
									position,
									0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						// For other rows, rewind depends on the position saved in the cache, which
						// playTrack would otherwise pass as SEEK_TO.
						if (cacheService.getPosition(item.uri) > 0) {
							menu.add(MENU_GROUP_REWIND,
									position,
									0,
									R.string.audio_context_menu_rewind);
						}
					}

				} else {
					// Local and cached items read playlist.state rather than asking the service.
					// updateServicePlaylist copies the service's state there, and after an
					// adopting connection the playlist is the service's own object.
					final AudioService.PlaybackState playState = playlist.state;
					final boolean isPlayingTrack =
							isCurrentTrack &&
							playState == AudioService.PlaybackState.Playing;
					// Play is offered on every row except the current one while it is Playing.
					if (!isCurrentTrack || !isPlayingTrack) {
						menu.add(MENU_GROUP_PLAY,
								position,
								0,
								R.string.audio_context_menu_play);
					}

					if (isCurrentTrack) {
						// Pause also appears while Preparing, so a track that has not started yet
						// can still be held.
						final boolean isPlaying = (playState == AudioService.PlaybackState.Playing ||
								playState == AudioService.PlaybackState.Preparing);
						if (isPlaying) {
							menu.add(MENU_GROUP_PAUSE,
									position,
									0,
									R.string.audio_context_menu_pause);
						}

						// Stop appears in any state except Stopped, including Paused and
						// Preparing.
						final boolean isNotStopped = (playState != AudioService.PlaybackState.Stopped);
						if (isNotStopped) {
							menu.add(MENU_GROUP_STOP,
									position,
									0,
									R.string.audio_context_menu_stop);
						}

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND,
									position,
									0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						if (cacheService.getPosition(item.uri) > 0) {
							menu.add(MENU_GROUP_REWIND,
									position,
									0,
									R.string.audio_context_menu_rewind);
						}
					}

					if (item != null) {
						// Delete is offered only for files the cache holds, so a local file that
						// is not cached gets no delete entry.
						final boolean isSaved = cacheService.isCached(item.uri);
						if (isSaved) {
							menu.add(MENU_GROUP_DELETE,
									position,
									0,
									R.string.audio_context_menu_delete);
						}
					}
				}
			}

			// Share does not need the cache service, so it is added even while that service is
			// unbound.
			if (canShare) {
				menu.add(MENU_GROUP_SHARE,
						position,
						0,
						R.string.audio_context_menu_share);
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
	 * Negative positions are ignored. Only the track index travels in the intent, so the playlist
	 * goes into the manager's static slot before the episode screen starts. The launch is passed
	 * to AdLoader.showInterstitial wrapped in an IntentLauncher, and CLEAR_TOP clears any screens
	 * above an episode screen already in the task.
	 */
	@Override
	public final void onItemClick(final int position) {
		if (position < 0) {
			return;
		}

		final Intent itemIntent = new Intent(this, Podcast_1604903864_2dbaf0ff0d_Episode.class);
		itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itemIntent.putExtra("TRACK_INDEX", position);
		Podcast_1604903864_2dbaf0ff0d_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, itemIntent));
	}


	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604903864_2dbaf0ff0d_activity_title);
	}


	@Override
	protected final boolean isAdEnabled() {
		return adManager.isEnabled(this, "none");
	}


	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}


	/**
	 * Loads the base class's ads, then a banner into contentAdLayout.
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}


	/**
	 * Continues a ringtone request after the write-settings screen. If the right is now granted
	 * and a request is still pending, the storage-permission step runs; otherwise the pending
	 * request is dropped. Other request codes go only to the base class.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == REQUEST_REQUEST_ANDROID_WRITE_SETTINGS_PERMISSION) {
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingTrackPosition != -1) {
					setRingtoneWithPermission(pendingPermissionType, pendingTrackPosition);
				}
			} else {
				pendingPermissionType = -1;
				pendingTrackPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * Handles the player buttons. Play hands this playlist to the service and plays its current
	 * index; pause and stop send those actions to the service. Prev and next go through the
	 * service only when it plays this playlist; otherwise they move this playlist's index and
	 * redraw the rows, or show a toast when there is no playlist.
	 */
	@Override
	public void onClick(final View view) {
		if (view == null) {
			return;
		}

		final int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// With no playlist, the service is told to play index 0.
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_MEDIA_PLAYER);
				startService(intent);
				// Event name and label are resolved, but nothing is reported.
				getEventName();
				getString(R.string.Podcast_1604903864_2dbaf0ff0d_activity_title);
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
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				return;
			}
			if (playlist != null) {
				// No intent goes to the service here. The rows are redrawn to show the moved
				// current index, and nothing plays until play is pressed.
				playlist.previous();
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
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
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.indicator_shuffle) {
			if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
				final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				getString(R.string.audio_shuffle_is_on);
				return;
			}
			final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			getString(R.string.audio_shuffle_is_off);
		} else if (id == R.id.indicator_repeat) {
			final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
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


	/**
	 * Runs the action chosen in a row's context menu. Groups not listed here go to the base class.
	 * Every listed group returns true even when it did nothing, for example because the playlist
	 * or service is missing.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id carries the row position set in onCreateItemContextMenu; -1 is not one of ours.
		final int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();
		switch (groupId) {
			// Shares the text from getNowPlayingText, falling back to the activity title when that
			// text is empty. A missing playlist or item shows a toast and starts nothing.
			case MENU_GROUP_SHARE:
				if (canShare) {
					Intent intent = null;
					if (playlist != null) {
						final AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							final String status = getNowPlayingText(trackItem);
							final String shareText;
							if (status.length() == 0) {
								shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedTrackIndex));
							} else {
								shareText = status;
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// The PendingIntent from getPlaybackPendingIntent, with a fresh request code, lets the
			// cache service start playback of this track once the download is done. A bound cache
			// service gets the call directly. Otherwise the cache service is started with a
			// DOWNLOAD intent carrying the same uri, the auto play flag and the intent. Live
			// streams and items that cannot be downloaded are skipped.
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					final AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
						final int requestCode = RequestCodes.next();
						final PendingIntent autoplayIntent = getPlaybackPendingIntent(this, playlist, position, trackItem.title, requestCode);
						if (autoplayIntent != null) {
							if (cacheService != null) {
								cacheService.download(trackItem.uri, false, true, autoplayIntent);
							} else {
								final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
										trackItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
								startService(intent);
							}
							getEventName();
							getString(R.string.Podcast_1604903864_2dbaf0ff0d_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Same route as download-and-play, but with no auto play and no playback intent.
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					final AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.uri, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);

							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
									trackItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; unlike download and delete, there is no
			// intent fallback.
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					final AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.uri);
					}
				}
				break;
			case MENU_GROUP_STREAM:
			case MENU_GROUP_PLAY: {
				final int trackIndex = position;
				playTrack(trackIndex);
				getEventName();
				getString(R.string.Podcast_1604903864_2dbaf0ff0d_activity_title);
				break;
			}
			// Pause and stop act only when the row is the current track of the playlist the
			// service holds, so a menu opened on any other row does nothing.
			case MENU_GROUP_PAUSE:
				if (audioService != null) {
					final boolean usingThisPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					final boolean isCurrentTrack = usingThisPlaylist && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
						audioService.setAutoPlay(true);

						final Intent intent = new Intent(audioService.getPauseAction(),
								null, Podcast_1604903864_2dbaf0ff0d.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null) {
					final boolean usingThisPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					final boolean isCurrentTrack = usingThisPlaylist && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
						audioService.setAutoPlay(true);

						final Intent intent = new Intent(audioService.getStopAction(),
								null, Podcast_1604903864_2dbaf0ff0d.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// For the current track, the service seeks to 0 and the cached position is cleared.
			// Other rows only lose their saved position, so their next playTrack sends SEEK_TO 0.
			// Rows are redrawn only when a position was actually reset, which for other rows
			// requires the cache service.
			case MENU_GROUP_REWIND:

				boolean resetPosition = false;

				if (audioService != null && playlist != null) {

					final boolean usingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					final boolean isCurrentTrack = usingThisPlaylist && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
						audioService.setAutoPlay(true);

						audioService.seekTo(0);


						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(position), 0);
						}

						resetPosition = true;
					} else {
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(position), 0);
							resetPosition = true;
						}
					}

					if (resetPosition) {
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			// Deletes the cached file directly or, with no bound cache service, through a DELETE
			// intent. The DELETED broadcast then shows a toast.
			case MENU_GROUP_DELETE:

				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						if (cacheService != null) {
							cacheService.delete(trackItem.uri);
						} else {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);

							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", trackItem.uri);
							startService(intent);
						}
					}
				}
				break;
			// Stores the item; showDialog then makes onPrepareDialog start the fetch for it.
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					final AudioItem trackInfoItem = playlist.getItem(position);
					if (trackInfoItem != null) {
						pendingTrackInfoItem = trackInfoItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			// The write-settings right is checked first and the storage permission second. Each of
			// the three sound types follows the same two steps with its own code.
			case MENU_GROUP_SET_RINGTONE:
				if (canSetRingtone) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
					} else {
						requestWriteSettingsPermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
					}
				}
				break;
			case MENU_GROUP_SET_NOTIFICATION:
				if (canSetNotification) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
					} else {
						requestWriteSettingsPermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
					}
				}
				break;
			case MENU_GROUP_SET_ALARM:
				if (canSetAlarm) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
					} else {
						requestWriteSettingsPermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}


	/**
	 * Sets up the list, restores saved dialog and menu state, then obtains the playlist in one of
	 * three ways. It is built directly from the resource arrays when they need no expanding,
	 * loaded through the PlaylistManager when they do, or left to an operation the manager is
	 * already running. Services are not bound here; onStart does that.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604903864_2dbaf0ff0d_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch counts as restoring track info, which makes the load below pass a
			// max age of 0 instead of 86400000.
			if (pendingTrackInfoItem != null) {
				restoringTrackInfo = true;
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
				// Puts the saved status text back into the track title view.
				setTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		final Intent intent = getIntent();
		// Extras are read only on a fresh start, so a recreated activity does not auto play again.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		refreshPending = false;

		// When the manager is already loading or expanding, no new request is sent, and the
		// playlist arrives through its broadcast. Only the expandable flags, and the spinner while
		// expanding, are set here.
		if (!Podcast_1604903864_2dbaf0ff0d_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903864_2dbaf0ff0d_track_types,
					R.array.Podcast_1604903864_2dbaf0ff0d_track_files);
			if (playlistExpandable) {
				// The refresh action is kept in the menu for playlists that can be expanded.
				needRefreshAction = true;
				// A day-old saved playlist is reused unless a track info dialog is being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// Tracks that need no expanding need no manager. The playlist is built from the
				// four resource arrays with the same id, source, modes and episode activity that
				// expandPlaylist uses, and shown at once.
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604903864_2dbaf0ff0d/podcast_playlist_100";
				final Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
						R.array.Podcast_1604903864_2dbaf0ff0d_track_files,
						R.array.Podcast_1604903864_2dbaf0ff0d_track_titles,
						R.array.Podcast_1604903864_2dbaf0ff0d_track_descriptions,
						R.array.Podcast_1604903864_2dbaf0ff0d_track_types);
				resourceExpander.source = Playlist.PlaylistSource.MANUAL;
				resourceExpander.shuffleMode = getPlayOrder();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d_Episode";
				playlist = resourceExpander.build();
				refreshAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				// After recreation these flags came from the saved state, so they are recomputed
				// only on a fresh start.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1604903864_2dbaf0ff0d_track_types,
						R.array.Podcast_1604903864_2dbaf0ff0d_track_files);
			}
			if (Podcast_1604903864_2dbaf0ff0d_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}

		// The hardware volume keys control the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}


	/**
	 * Builds the two managed dialogs. The track info dialog keeps its inflated view in
	 * trackInfoView so onPrepareDialog and onSaveInstanceState can reach its fields, and closing
	 * it by OK or cancel clears showingTrackInfo. Cancelling the progress dialog stops a running
	 * fetch task and removes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialogInterface, final int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(final DialogInterface dialogInterface) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			case DIALOG_GET_TRACK_INFO: {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialogInterface) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							removeDialog(DIALOG_GET_TRACK_INFO);
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}


	/**
	 * Shows share as a toolbar icon when enabled and removes it otherwise. The refresh item is
	 * kept only for expandable playlists, and its spinner restarts if a refresh was requested
	 * before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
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

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(menuInflater, menu);
	}


	/**
	 * Cancels a running fetch and clears the pending item. The service reference is cleared here
	 * and nowhere else.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}


	/**
	 * Handles the toolbar items. Anything not marked handled falls through to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				if (playlist != null && audioService != null) {
					final boolean usingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					final int currentIndex = playlist.getCurrentIndex();
					// The episode screen opens only for the current track of the playlist the
					// service holds. Otherwise a toast says there is no current track.
					if (usingThisPlaylist && currentIndex != -1) {
						final Intent intent = new Intent(this, Podcast_1604903864_2dbaf0ff0d_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast_1604903864_2dbaf0ff0d_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before the list is rebuilt, so refreshAdapter can
				// return to it.
				saveScrollPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604903864_2dbaf0ff0d_activity_title);
				handled = true;
				break;
			// Repeat items need a playlist; without one they fall through to the base class.
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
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
			// Prefers the service's now-playing text when it is prepared, skipping the no_track
			// placeholder, and appends the current item's uri. Failing that, it uses
			// getNowPlayingText on this playlist's current item; with neither, the listening_to
			// string with the activity title. Example: title "Ep 1" and uri "u" give the
			// listening_to text for "Ep 1" followed by " u".
			case R.id.share: {
				String text = "";
				if (audioService != null && audioService.isPrepared()) {
					final String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0
							&& !title.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, title);
					}
					final AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (text.length() > 0) {
							text = text + " ";
						}
						text = text + currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = getNowPlayingText(playlist.getCurrentItem());
				}

				final String shareText = text.length() == 0
						? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedTrackIndex))
						: text;
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(intent);
				handled = true;
				break;
			}
			// Both shuffle items leave handled false, so they reach the base class.
			case R.id.shuffle_mode_off: {
				final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.shuffle_mode_on: {
				final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.stop:
				if (audioService != null) {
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
	 * Saves the scroll position and player state whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveScrollPosition();
		retainingInstance = false;
	}


	/**
	 * Fills a dialog each time it is shown. For track info, each of artist, album, year, stream
	 * details and description shows its heading, line and text only when the value is non-empty,
	 * and hides all three otherwise. An empty title shows track_has_no_title. For the progress
	 * dialog, it starts the fetch that ends in showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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

						// Restore the scroll position once the layout has been done.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// There are three sources. A live stream uri is downloaded with Downloader only when
			// hasChangedBadHtml allows it; otherwise it is shown with an empty result. An asset is
			// read through AssetInfoTask from the app's assets. Anything else goes to
			// MetadataLoadTask by uri. Each task is stored in trackInfoTask so cancelling the
			// dialog can stop it.
			final AudioItem trackItem = pendingTrackInfoItem;
			if (trackItem != null) {
				if (trackItem.type.isLiveStream()) {
					if (hasChangedBadHtml(trackItem.uri)) {
						pendingTrackInfoItem = trackItem;
						final Downloader task = new Downloader(new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(final DownloadResult result) {
								showTrackInfo(trackItem, result);
							}
						});
						trackInfoTask = task;
						task.execute(new String[]{trackItem.uri});
						return;
					}
					showTrackInfo(trackItem, DownloadResult.empty());
					return;
				}

				pendingTrackInfoItem = trackItem;
				final MetadataListener listener = new MetadataListener() {
					@Override
					public void onMetadataLoaded(final TrackInfo result) {
						// File tags are not shown: only the item's own title and description,
						// as showTrackInfo gives for no stream result.
						showTrackInfo(trackItem, null);
					}
				};
				if (trackItem.isAsset()) {
					final AssetInfoTask task = new AssetInfoTask(listener);
					trackInfoTask = task;
					try {
						final String url = trackItem.uri;
						final String folder = playlist != null ? playlist.folder : null;
						// Example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3". A null
						// or empty folder uses the uri as it is.
						final String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					} catch (IOException error) {
						error.printStackTrace();
						trackInfoTask = null;
						pendingTrackInfoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showTrackInfo(trackItem, DownloadResult.empty());
								}
							});
						}
						return;
					}
				}

				final MetadataLoadTask task = new MetadataLoadTask(listener);
				trackInfoTask = task;
				task.execute(new String[]{trackItem.uri});
				return;
			}

			// With no pending item, for example after the fetch was cancelled, the progress dialog
			// is removed on a later main-thread turn rather than inside this prepare call.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_GET_TRACK_INFO);
					}
				});
			}
		}
	}


	/**
	 * Shows goto_current_track only when the service holds this screen's playlist and that
	 * playlist has a current index. supportInvalidateOptionsMenu, called after connection or
	 * playlist changes, reruns this check.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				final boolean usingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentIndex = playlist.getCurrentIndex();
				if (usingThisPlaylist && currentIndex != -1) {
					visible = true;
				}
			}
			gotoItem.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * The request code says which sound type was asked for, and the row comes from
	 * pendingTrackPosition, saved before the request. An empty result array, which Android gives
	 * when the request is interrupted, counts as refused. The pending state is cleared in every
	 * case.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackPosition, android.media.RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackPosition, android.media.RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingTrackPosition, android.media.RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionType = -1;
		pendingTrackPosition = -1;
	}


	/**
	 * When the user returns to the screen, an expandable playlist is refreshed according to the
	 * manager's stored status. EXPANDED runs a new expansion, SAVED reloads the file with the same
	 * 86400000 ms max age as onCreate, and other states do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			final PlaylistStatus status = Podcast_1604903864_2dbaf0ff0d_PlaylistManager.readStatus(this);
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
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Marks that the activity is being kept across a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}


	/**
	 * Writes everything onCreate reads back. The dialog's scroll offset is read from the live view
	 * only while the dialog is showing; otherwise no offset is written and onCreate uses 0.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
	 * Binds the audio service with a START intent. On the first start, or after onStop, it starts
	 * and binds the cache service: startService keeps that service alive after unbinding, and
	 * BIND_IMPORTANT raises its priority while bound. If the cache service is still bound, its
	 * index files are selected again. Each receiver is registered once with LocalBroadcastManager,
	 * so only broadcasts from inside this app reach it, and onStop unregisters them all.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerMode = PodcastPreferences.getPlayerType(this);

		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_MEDIA_PLAYER);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceStarted) {
			cacheServiceStarted = true;
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && cacheService != null) {
			cacheService.mergeAndDelete(AUDIO_CACHE_INDEX_FILE);
			cacheService.setCurrentFile(AUDIO_CACHE_FILE);
		}

		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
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

		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}


	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache check and unbinds the audio service. It then detaches the
	 * adapter from the cache before releasing and unbinding the cache service, unregisters the
	 * four receivers and drops view references. Local broadcasts sent while stopped reach no
	 * receiver here.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast_1604903864_2dbaf0ff0d_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
			cacheStatusTask = null;
		}

		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		// The adapter is detached first, so no row asks the cache service for status after it is
		// released.
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}

		AudioCacheService.release(this, cacheService);
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceStarted = false;
			cacheService = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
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
		hideRefreshAction();
	}


	@Override
	protected void onUserLeaveHint() {
	}

	
	/**
	 * Recognises both SetRingtoneService outcomes but takes no action on either.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {

			}
		}

	}
	
	
	/**
	 * Receives PlaylistManager results. LOADED and EXPANDED install the manager's current playlist
	 * with the default repeat mode and current play order, pass it to the service, redraw the rows
	 * and refresh the menu. LOADED also saves it back to file; EXPANDED stops the spinner instead,
	 * since the expansion request already asked for a save. NOT_LOADED starts an expansion, and
	 * ERROR reads a PlaylistStatus name from the extras.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist field is replaced: true when the service has no
				// playlist, or holds one for which isSamePlaylist holds with the old list.
				final boolean autoPlay = (audioService != null) &&
						(audioService.getPlaylist() == null ||
								(audioService.getPlaylist().isSamePlaylist(playlist)));

				final Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getPlayOrder();
				final Playlist freshPlaylist = Podcast_1604903864_2dbaf0ff0d_PlaylistManager.getCurrentPlaylist();
				if (freshPlaylist != null) {
					playlist = freshPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					updateServicePlaylist(playlist);
					refreshAdapter();
					savePlaylist();
					if (autoPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
					}
					Podcast_1604903864_2dbaf0ff0d.this.supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				final boolean autoPlay = (audioService != null) &&
						(audioService.getPlaylist() == null ||
								(audioService.getPlaylist().isSamePlaylist(playlist)));

				final Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getPlayOrder();
				final Playlist freshPlaylist = Podcast_1604903864_2dbaf0ff0d_PlaylistManager.getCurrentPlaylist();
				if (freshPlaylist != null) {
					playlist = freshPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					updateServicePlaylist(playlist);
					refreshAdapter();
					if (autoPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_MEDIA_PLAYER;
					}
					Podcast_1604903864_2dbaf0ff0d.this.supportInvalidateOptionsMenu();
				}
				hideRefreshAction();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant. Only ERROR_EXPANDING gets a response.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	

	/**
	 * Receives cache service broadcasts. STATUS_CHANGE redraws the rows. DELETED shows a toast
	 * when the uri belongs to this playlist. LOADED for one of this screen's index files reruns
	 * the cache check and redraws. ERROR shows the service's message. DOWNLOADED, ALREADY_IN_CACHE
	 * and CANCELLED cause no visible change.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(uri);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (playlist != null) {
						final int index = playlist.indexOfUri(uri);
						if (index != -1) {
							Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String cacheIndexName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (cacheIndexName != null && (cacheIndexName.equals(AUDIO_CACHE_INDEX_FILE) || cacheIndexName.equals(AUDIO_CACHE_FILE))) {
					startPlaybackCacheTask();

					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604903864_2dbaf0ff0d.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * Receives player broadcasts, but only while the service plays this screen's playlist. A state
	 * change redraws the rows, a position change moves the seek bar and time label when the bar
	 * exists, and an error message replaces the track title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// Ignore notifications from another playlist.
			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing position extra is read as 0.
					final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					showCurrentTime(FormatUtils.formatMilliseconds(position));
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
	 * Off the main thread, checks each playlist item's cache entry against the files on disk and,
	 * when the service plays this playlist, against its playback state. Returns whether any entry
	 * changed. onPostExecute redraws the list only then, and only if the task was not cancelled,
	 * as onStop does.
	 */
	final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {
		public CacheStatusTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The fields are copied once, so a service dropped by onStop during the loop does not
			// change what this run uses. The loops also stop early once the task is cancelled.
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604903864_2dbaf0ff0d.this.audioService;
			boolean changed = false;
			if (playlist != null && cache != null) {
				// Cached files may have been removed while the cache index was not loaded.
				final boolean primaryStorageAvailable = StorageUtils.isStorageAvailable();
				final boolean externalStorageAvailable = StorageUtils.isStreamAllowed();
				
				if (audioService != null) {
					final boolean usingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another playlist, a placeholder from
					// AudioItem.empty() is compared in place of its current item.
					final AudioItem playingItem = usingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					
					final int playlistSize = playlist.size();
					for (int index = 0; index < playlistSize && !isCancelled(); ++index) {
						final AudioItem item = playlist.getItem(index);
						if (item != null) {
							final String uri = item.uri;
							final boolean current = item.isSameAs(playingItem);
							final boolean contains = cache.contains(uri);

							// Reconcile the cache entry with the files on disk.
							if (contains) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								// Two repairs. A downloaded entry whose file is missing, or whose
								// storage is unavailable, loses its downloaded flag. An entry with
								// status DOWNLOADED but no flag gets the flag when the file
								// exists; otherwise its status goes back to NONE. Example: a file
								// deleted outside the app while marked downloaded ends with its
								// flag cleared.
								if (cacheItem.downloaded) {
									if (!(primaryStorageAvailable && cachedFileExists(cache, cacheItem.fileName))) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (primaryStorageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}
								final CacheItem.CacheStatus status = cacheItem.status;

								// Queued entries are sent to download again, but only for
								// downloadable items that are not live streams.
								if (externalStorageAvailable && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								} else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
									// A PLAYING or STREAMING entry that is not the service's
									// current item in this playlist is reset to STOPPED.
									if (!usingThisPlaylist || !current) {
										cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
										changed = true;
									}
								}
							}

							// Also update the currently playing entry, if any.
							if (usingThisPlaylist && current) {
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
					// Without a service, only the disk checks run; playback statuses stay as they
					// are.
					final int playlistSize = playlist.size();
					for (int index = 0; index < playlistSize && !isCancelled(); ++index) {
						final AudioItem item = playlist.getItem(index);
						if (item != null) {
							final String uri = item.uri;

							final boolean contains = cache.contains(uri);

							// Reconcile the cache entry with the files on disk.
							if (contains) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									if (!(primaryStorageAvailable && cachedFileExists(cache, cacheItem.fileName))) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (primaryStorageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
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
			} else if (playlist != null) {
				final AudioCacheService service = cache;
			}
			
			return changed;
		}
		
		@Override
		protected void onCancelled() {
		}

		
		@Override
		protected void onPostExecute(Boolean refresh) {
			// Skips the redraw after cancellation, since onStop cancels the task when the screen
			// goes away.
			if (!isCancelled() && refresh.booleanValue() && recyclerView != null) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
