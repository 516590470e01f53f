/*
 * Shows one podcast's episode list in a RecyclerView and controls playback through two bound
 * services: AudioService plays tracks, and AudioCacheService tracks downloads, cache status and
 * saved positions. A playlist whose resource arrays say it is not expandable is built directly.
 * Otherwise Podcast_1604905852_721b8ab411_PlaylistManager loads the saved JSON file or expands the
 * feed, handing the result back through its static current-playlist slot and a local broadcast.
 * onStart binds both services and registers four receivers; onStop saves the playlist, unbinds the
 * services and unregisters the receivers. CacheStatusTask reconciles each row's cache status with
 * storage and the player, and each row's context menu dispatches its actions.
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
import android.content.res.Resources;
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

public class Podcast_1604905852_721b8ab411 extends MivorioActivity implements
		View.OnClickListener,
		PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener {

	/**
	 * Gates the two download entries in a row's context menu. It is static, so every instance of
	 * this activity shares one value.
	 */
	static private boolean allowCacheDownload = true;
	/**
	 * Ad switch consulted by isAdEnabled with the key "none"; it is static, so it is built once
	 * and shared by every instance.
	 */
	static private MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
	/**
	 * Holds the last id passed to applyColors, except -1, which applyColors ignores.
	 */
	private int audioBound;
	/**
	 * Last text put in the track title view, usually an error message from the audio service. It
	 * is saved to and restored from the instance state, so the message survives recreation even
	 * before the view exists.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * cacheBound turns true once the connection arrives, while cacheStarted turns true as soon as
	 * the bind is requested. onStart checks both, so a second onStart that runs before the
	 * connection arrives does not bind twice; onStop clears both.
	 */
	private boolean cacheBound;
	private boolean cacheStarted;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * The latest CacheStatusTask. A new task replaces it each time a service connects or a cache
	 * file finishes loading, and onStop cancels whichever task is current.
	 */
	private CacheStatusTask cacheRefreshTask;
	private View trackInfoView;
	/**
	 * trackInfoScrollY and the trackInfo* strings below hold the contents of the track info dialog
	 * (id 2). showTrackInfo fills them, onPrepareDialog applies them, and
	 * onSaveInstanceState/onCreate carry them across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info the progress dialog (id 3) is fetching. A non-null value means a fetch is
	 * pending or running; it is saved as a parcelable so onCreate knows to treat track info as in
	 * progress.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch. The fetch callbacks return early when this is null, which is how a
	 * dialog cancel drops a late result.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared with a live-stream uri by isNotLastBadHtml; a match skips the stream status
	 * download and shows the info dialog with an empty result. It is volatile because it is read
	 * off the main thread as well.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays describe a playlist that the manager must load or expand. It
	 * decides whether onStop saves the playlist and whether onRestart reloads it, and it is kept
	 * in the instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, track 0 plays as soon as both the playlist and the audio service are available.
	 * updateAdapter and onServiceConnected clear it.
	 */
	private boolean autoPlayPending;
	private boolean retainedInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * True when a refresh animation was asked for before the refresh menu item existed.
	 * onCreateOptionsMenu starts the animation once the item is found. Saved under the key
	 * "StartProgressWhenActionReady".
	 */
	private boolean gotoCurrentItem;
	/**
	 * Keeps the refresh entry in the options menu. It is set whenever the playlist is expandable
	 * and saved under the key "NeedRefreshAction".
	 */
	private boolean downloadItem;
	/**
	 * True while the track info dialog is up. Both of the dialog's buttons clear it, and onCreate
	 * uses it to choose the playlist's maximum age on reload.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheSnapshot cacheListener;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Index handed to ActivityUtils.getActivityTitle when a share needs fallback text.
	 */
	int selectedIndex = -1;
	/**
	 * The permission group (one of the SET_*_PERMISSION_REQUEST codes) and the row index waiting
	 * on a permission, with -1 meaning none. Every permission result, refusal or cancel resets
	 * both, so a stale index cannot reach setRingtone later.
	 */
	int pendingPermissionGroup = -1;
	int pendingPermissionItem = -1;
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	private int buttonsView = -536870913;
	private int defaultSeekValue = -536870913;
	private boolean audioBound2 = false;
	/**
	 * Set when a bind of the audio service is requested, and cleared by onStop. Together with
	 * audioBound2, which turns true on connect, it keeps onStart from binding again while a bind
	 * is still pending.
	 */
	private boolean audioBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareMenu = true;
	private boolean blinkHelper = false;
	/**
	 * Created with the activity, so posted runnables run on the main thread; fetch callbacks use
	 * it to touch dialogs and views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launch intent's "AutoPlayTrack" extra, with -1 meaning none. It is used
	 * once, by whichever of onServiceConnected or updateAdapter first has both a playlist and a
	 * service, and then reset to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * The permission group codes double as the request codes given to
	 * ActivityCompat.requestPermissions, so onRequestPermissionsResult can turn a code straight
	 * back into a ringtone type.
	 */
	private static final int SET_RINGTONE_PERMISSION_REQUEST = 1;
	private static final int SET_NOTIFICATION_PERMISSION_REQUEST = 2;
	private static final int SET_ALARM_PERMISSION_REQUEST = 3;

	/**
	 * Request code for the system write-settings screen; its result comes back through
	 * onActivityResult.
	 */
	private static final int WRITE_SETTINGS_PERMISSION_REQUEST = 50;

	/**
	 * Decides which playlist the service and the activity share. When the service already holds a
	 * non-empty playlist with the same identity, the activity adopts the service's instance,
	 * keeping its current index and state. When the service holds nothing, it receives ours. When
	 * it holds a different non-empty playlist, neither side changes.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName classname, IBinder service) {
			// The service object is read through the WeakBinder's reference, so
			// audioService can be null here; the check below handles that.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			audioBound2 = true;

			// Nothing is synchronised until both the playlist and the service exist; if the
			// playlist arrives later, the playlist receiver's syncServicePlaylist does this work.
			if (playlist != null && audioService != null) {
				Playlist current = audioService.getPlaylist();
				if (current != null && current.size() != 0) {
					if (playlist.isSamePlaylist(current)) {
						// Replace activity playlist with service playlist.
						playlist = current;
						// The player type 2 and auto-play set here match what every other path
						// that hands this playlist to the service sets.
						audioService.playerType = 2;
						audioService.setAutoPlay(true);

						// Now update UI with current list.
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(current);
						}
					}
				} else {
					// Service just created or playlist not loaded.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}

				// Player state is now known, so cache statuses such as PLAYING or PAUSED can be
				// recomputed.
				cacheRefreshTask = new CacheStatusTask();
				if (cacheRefreshTask != null) {
					cacheRefreshTask.execute();
				}

				// An explicit track from the launch intent takes priority over the pending flag.
				// Both are cleared, so updateAdapter will not start playback a second time.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// Rebuilds the menu so the go-to-current-track entry reflects the newly bound service.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			audioBound2 = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName classname, IBinder service) {
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;

			// Folds the shared "audio_cache.dat" into this podcast's own cache file, then makes
			// the podcast file current. onStart repeats the same pair when the service is already
			// bound, so the service is always pointed at this podcast's file.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604905852_721b8ab411_cache.dat");

			// Same identity check as isPlayingThisPlaylist, written out because audioService may
			// still be null if the cache service connects first.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}

			// The adapter reads download status and positions from the cache for each row.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}

			// With the cache available, item statuses can be reconciled against storage.
			cacheRefreshTask = new CacheStatusTask();
			if (cacheRefreshTask != null) {
				cacheRefreshTask.execute();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			// Drops every reference to the lost service, including the adapter's, so rows stop
			// reading from it until the next connection.
			cacheBound = false;
			cacheListener = null;

			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};

	// Playbar blink.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// Each run flips the visibility of the current-time text, so repeated runs make it
			// blink; blinkHelper holds the state to apply next.
			if (currentTimeView != null) {
				if (blinkHelper) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkHelper = !blinkHelper;
			}
		}
	});

	/**
	 * Copies the player position into the seek bar and the time text. It reposts itself every 1000
	 * ms only while the service reports playing, so it stops when playback halts and must be
	 * posted again to restart. It does nothing while the service or the seek bar is null.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService == null || seekBar == null) {
				return;
			}

			int currentPosition = audioService.getPosition();
			// A position of -1 means the player has none yet. The bar still receives -1, but the
			// text shows "0:00" instead of a formatted -1.
			if (currentPosition != -1) {
				seekBar.setProgress(currentPosition);
				loadTrackTimeDisplay(FormatUtils.formatMilliseconds(currentPosition));
			} else {
				seekBar.setProgress(currentPosition);
				loadTrackTimeDisplay("0:00");
			}

			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
	};

	@Override
	public final void loadAds() {
		super.loadAds();

		// Adds the content banner below the one that super.loadAds handles.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Restores the saved UI state, then obtains the playlist in one of three ways: build it from
	 * the resource arrays, ask the manager to load it, or wait for a manager that is already
	 * working. It ends by setting up audio and ads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604905852_721b8ab411_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// True when the info dialog was showing or a fetch was pending at save time; either case
		// lowers the playlist's maximum age to 0 below.
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = gettingTrackInfo;
			// These bundle keys, including "LastBad7Html" and "GettingTrackInfo", must match the
			// ones written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts a restored error or status message back on screen at once.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			gotoCurrentItem = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			downloadItem = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}

		Intent intent = getIntent();
		// Only a fresh launch reads the auto-play extra. On recreation the launch intent is the
		// same one, so reading it again would restart the requested track.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// When the manager is idle, this activity decides how the playlist is obtained; when it is
		// busy, its result will arrive through the broadcasts registered in onStart.
		if (!Podcast_1604905852_721b8ab411_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast_1604905852_721b8ab411_track_types,
					R.array.Podcast_1604905852_721b8ab411_track_files);
			if (playlistExpandable) {
				downloadItem = true;
				// The load asks for a playlist file no older than the stated age. When track info
				// was showing or pending, an age of 0 is passed instead.
				requestPlaylistLoad(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L); // 24 hours
			} else {
				// A fixed playlist is built synchronously from four parallel resource arrays, so
				// the adapter can be filled right away.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				// The id and detail activity match those set in expandPlaylist, so both paths
				// describe the same playlist.
				builder.id = "Podcast_1604905852_721b8ab411/podcast_playlist_118";
				Playlist.PlaylistExpander loaded = builder.addTracks(this,
						R.array.Podcast_1604905852_721b8ab411_track_files,
						R.array.Podcast_1604905852_721b8ab411_track_titles,
						R.array.Podcast_1604905852_721b8ab411_track_descriptions,
						R.array.Podcast_1604905852_721b8ab411_track_types);
				loaded.source = Playlist.PlaylistSource.MANUAL;
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = Playlist.RepeatMode.OFF;
				loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411_Episode";
				playlist = loaded.build();
				updateAdapter();
			}
		} else {
			// A restored state already carries these flags; only a fresh launch recomputes them.
			if (savedInstanceState == null) {
				downloadItem = playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1604905852_721b8ab411_track_types,
						R.array.Podcast_1604905852_721b8ab411_track_files);
			}
			// Restarts the spinner for an expansion that is still running, for example after a
			// rotation; PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
			if (Podcast_1604905852_721b8ab411_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface di, int which) {
								// Both ways of closing the dialog clear the flag, so a later save
								// no longer records it as showing.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface di) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface di) {
						// Cancelling the fetch clears infoTask, so a callback already on its way
						// returns early. removeDialog discards dialog 3, so the next showDialog(3)
						// builds a fresh one.
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the write-settings screen continues the ringtone chain with the storage
		// permission check, but only if the setting is now granted and a request is still pending;
		// otherwise the pending request is dropped.
		if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST) {
			if (canWriteSettings()) {
				if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
					checkStoragePermission(pendingPermissionGroup, pendingPermissionItem);
				}
			} else {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Maps the request code back to a ringtone type and acts on the stored row only when the
		// first result is a grant. The pending pair is cleared afterwards in every case, including
		// denial and codes handled by the superclass.
		switch (requestCode) {
			case SET_RINGTONE_PERMISSION_REQUEST:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case SET_NOTIFICATION_PERMISSION_REQUEST:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case SET_ALARM_PERMISSION_REQUEST:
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
	public void onStart() {
		super.onStart();

		// Re-read on each start so changes made in the preferences screen take effect.
		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound only, not started; BIND_AUTO_CREATE creates it. PLAYER_TYPE 2
		// is the same value this class gives the service everywhere else.
		if (!audioBound2 && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheStarted) {
			cacheStarted = true;
			// The cache service is started before it is bound, so it keeps running after onStop
			// unbinds. The intent uses the application context.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604905852_721b8ab411_cache.dat");
		}
		// Each receiver is registered only when its field is null, so repeated onStart calls never
		// register twice. They use LocalBroadcastManager, so only broadcasts from inside this
		// process arrive.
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdLoader.reset();

			PlaylistStatus status = Podcast_1604905852_721b8ab411_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L); // 24 hours
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onPause() {
		// Saves the scroll position and player state every time the activity leaves the
		// foreground, not only when it stops.
		super.onPause();

		saveListPosition();
		retainedInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the instance is going through a configuration change; onPause resets the
		// mark.
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast_1604905852_721b8ab411_PlaylistManager.isSavingOrExpanding(this)) {
			// don't mess with the playlist manager while it's working
			savePlaylistToFile();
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

		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}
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

		// setTrackTitle looks the title view up again when needed. While the seek bar is null,
		// progressUpdater and POSITION_CHANGED skip their updates.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	/**
	 * From API 23 (M) on, changing system ringtones needs the special write-settings grant;
	 * earlier versions count as always allowed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Asks the manager to rebuild the playlist from the feed. A skeleton with the same id, options
	 * and detail activity as the one onCreate builds is parked in the manager's static slot, and
	 * the intent carries the four array resource ids plus the JSON file name. SAVE_AFTER_EXPANDING
	 * makes the manager write the file itself, so the PLAYLIST_EXPANDED handler does not save
	 * again. The spinner runs until that broadcast or an ERROR_EXPANDING status arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604905852_721b8ab411_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Podcast_1604905852_721b8ab411/podcast_playlist_118";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411_Episode";
		Podcast_1604905852_721b8ab411_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604905852_721b8ab411_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604905852_721b8ab411_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604905852_721b8ab411_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604905852_721b8ab411_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604905852_721b8ab411_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
	}

	@Override
	public final String[] getActivityClasses() {
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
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

	@Override
	protected final boolean isAdEnabled() {
		return adGate.isEnabled(this, "none");
	}

	/**
	 * May be called from a fetch callback off the main thread, so all dialog and view work is
	 * posted to the handler. infoTask and pendingItem are cleared at once, so a cancel arriving
	 * afterwards finds nothing left to stop.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);

					String newline = System.getProperty("line.separator");
					// With no stream result, the title is just the item's title. Otherwise the
					// song title, if present, goes after a blank line: "Ep 1" and "Song" give "Ep
					// 1", two line separators, then "Song". The stream block lists online/offline
					// status, current and unique listeners, peak, maximum and bitrate, one per
					// line.
					if (result == null || result == DownloadResult.empty()) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					} else {
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + newline + newline + result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						trackInfoShoutcast = (
								(result.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newline +
										getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline +
										getString(R.string.metadata_peak_listeners, result.peakListeners) + newline +
										getString(R.string.metadata_max_listeners, result.maxListeners) + newline +
										getString(R.string.metadata_bitrate, result.bitrate)
						);
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// The scroll offset restarts at the top for new info; only a recreated dialog
					// reuses the saved offset.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNotLastBadHtml(item.uri);
				}
			});
		}
	}

	private void showConfirmDialog(final String message,
								   final DialogInterface.OnClickListener okClick,
								   final DialogInterface.OnCancelListener cancelClick) {
		// Cancel is wired to the same okClick listener, whose switch on the button id treats
		// BUTTON_NEGATIVE as a refusal.
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
		dialog_builder.setMessage(message)
			.setPositiveButton(android.R.string.ok, okClick)
			.setNegativeButton(android.R.string.cancel, okClick)
			.setOnCancelListener(cancelClick)
			.create()
			.show();
	}

	/**
	 * Handles player broadcasts, but only while the service plays this activity's playlist;
	 * broadcasts about any other playlist are ignored. A state change redraws every row, a
	 * position change moves the seek bar and time text, and an error message replaces the track
	 * title.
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
					int seekMilliseconds = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekMilliseconds);
					loadTrackTimeDisplay(FormatUtils.formatMilliseconds(seekMilliseconds));
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * statusText is stored even when the view is missing, so the message is still saved and shown
	 * after recreation. The view is looked up lazily because onStop and playTrack set the field to
	 * null.
	 */
	private void setTrackTitle(String newTitle) {
		statusText = newTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}

	/**
	 * Applies the playlist the manager publishes. A loaded or expanded list replaces the
	 * activity's playlist with repeat OFF and the current shuffle mode, and is pushed to the
	 * service. A missing file triggers an expansion, and an expansion error stops the spinner and
	 * shows a toast.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, because it compares the
				// service's list with the old one. It is also true when the service holds no
				// playlist at all.
				boolean wasPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist list = Podcast_1604905852_721b8ab411_PlaylistManager.getCurrentPlaylist();

				if (list != null) {
					playlist = list;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					updateAdapter();
					// A list loaded from file is saved again with the repeat and shuffle options
					// just applied.
					savePlaylistToFile();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// The saved file was absent or too old, so the playlist is rebuilt from the feed.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist list = Podcast_1604905852_721b8ab411_PlaylistManager.getCurrentPlaylist();

				if (list != null) {
					playlist = list;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					// No save here; the expansion request already asked the manager to save after
					// expanding.
					updateAdapter();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				stopRefreshAnimation();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					// Enum.valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604905852_721b8ab411.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Reacts to cache service broadcasts. Status changes redraw the rows, a deletion of one of
	 * this playlist's files raises a toast, and the loading of either cache file (the shared one
	 * or this podcast's) starts a fresh status task and redraws. A non-empty error message is
	 * shown as a toast.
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
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					playlist.indexOfUri(fromUri);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// indexOfUri returns -1 for a uri outside this playlist, so deletions from other
				// podcasts raise no toast.
				if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(Podcast_1604905852_721b8ab411.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Either file name counts, because onServiceConnected and onStart merge the shared
				// file into this podcast's own file.
				if (cacheName != null && (cacheName.equals("audio_cache.dat") || cacheName.equals("Podcast_1604905852_721b8ab411_cache.dat"))) {
					cacheRefreshTask = new CacheStatusTask();
					if (cacheRefreshTask != null) {
						cacheRefreshTask.execute();
					}

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1604905852_721b8ab411.this,
							errorMessage,
							Toast.LENGTH_LONG).show();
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

	private boolean isPlayingThisPlaylist() {
		// True only when the service exists, this activity has a playlist, and the two playlists
		// have the same identity.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	// Checks that the cached file for the given name exists in storage.
	private boolean cachedFileExists(AudioCacheService cache, String filename) {
		// A null or empty file name counts as missing without touching storage; otherwise the path
		// comes from the cache service.
		return cache != null && filename != null && filename.length() > 0
				&& new File(cache.getFilePath(filename)).exists();
	}

	// Hands the given playlist to the audio service, keeping its current track if it is the same list.
	private void syncServicePlaylist(Playlist list) {
		// When the service plays a different playlist, this returns without touching it, so the
		// service keeps its own list. When the service holds no playlist, the list is handed over
		// as it is.
		if (audioService != null && list != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepare();
				// Only when the playlists differ by matches but share an identity is the service's
				// current track located in the new list. The index is kept if the item at that
				// index is still the service's item. Otherwise the item is searched for by value
				// and then by uri. For example, if the service is on item X at index 3 and X now
				// sits at index 5, the list's current index becomes 5. An index that is not valid
				// leaves the list's index unchanged.
				if (!current.matches(playlist)) {
					if (!current.isSamePlaylist(list)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(list.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = list.indexOf(currentItem);
							if (index == -1) {
								index = list.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				// The playback state is copied from the service, so menus built from
				// playlist.state match it.
				list.state = audioService.getState();
			}
			audioService.setPlaylist(list);
			audioService.playerType = 2;
		}
	}

	final class CacheStatusTask extends AsyncTask {

		public CacheStatusTask() {
		}

		@Override
		protected final Object doInBackground(Object[] param) {
			boolean needSave = false;
			// The service references are copied into locals because the main thread may null the
			// fields while this runs.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604905852_721b8ab411.this.audioService;

			if (playlist != null && cache != null) {
				// haveSD is false when storage is unavailable; every file check then fails, so
				// entries marked downloaded lose that mark.
				boolean haveSD = StorageUtils.isStorageAvailable();
				boolean wifiOnly = StorageUtils.isStreamAllowed();

				// Sets the cache status of items to match the storage and the audio service.
				if (audioService != null) {
					boolean onCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// Only when the service is on this playlist does its current item count as
					// playing; otherwise items are compared with AudioItem.empty().
					AudioItem current = onCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

					int count = playlist.size();

					// The loop checks isCancelled on every item, so a cancel from onStop ends the
					// pass between items.
					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);

						if (item != null) {
							String uri = item.uri;
							boolean isPlaying = item.isSameAs(current);

							// There are two reconciliations here. A downloaded flag without a file
							// on storage is cleared. A DOWNLOADED status without the flag becomes
							// flagged when the file exists, or drops to NONE when it does not.
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									// Downloaded item, check whether it has a file in storage.
									if (!(haveSD && cachedFileExists(cache, cacheItem.fileName))) {
										// Download deleted or storage gone.
										cache.setDownloaded(uri, false);
										needSave = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (haveSD && cachedFileExists(cache, cacheItem.fileName)) {
										// Item is downloaded.
										cache.setDownloaded(uri, true);
									} else {
										// Download deleted or storage gone.
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									needSave = true;
								}

								CacheItem.CacheStatus newStatus = cacheItem.status;

								// A queued item is handed to the downloader only when wifiOnly
								// holds and the item is downloadable and not a live stream. A
								// PLAYING or STREAMING status on any item that is not the one
								// being played is reset to STOPPED.
								if (wifiOnly && newStatus == CacheItem.CacheStatus.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								} else if ((newStatus == CacheItem.CacheStatus.PLAYING || newStatus == CacheItem.CacheStatus.STREAMING) && (!onCurrentPlaylist || !isPlaying)) {
									cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									needSave = true;
								}
							}
							// The item being played takes its status from the player: STREAMING or
							// PLAYING while playing, PAUSED while paused. In any other player
							// state its status is left as it is.
							if (onCurrentPlaylist && isPlaying) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
									needSave = true;
								} else if (audioService.isPaused()) {
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
									needSave = true;
								}
							}
						}
					}
				} else {
					// With no audio service only the file reconciliation runs; queued and playback
					// statuses are left untouched.
					int count = playlist.size();

					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);

						if (item != null) {
							String uri = item.uri;

							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									// Downloaded item, check whether it has a file in storage.
									if (haveSD && cachedFileExists(cache, cacheItem.fileName)) {
										// Files that are flagged and present need no change, so
										// the loop skips the save flag.
										continue;
									}
									// Download deleted or storage gone.
									cache.setDownloaded(uri, false);
								} else {
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (haveSD && cachedFileExists(cache, cacheItem.fileName)) {
										// Item is downloaded.
										cache.setDownloaded(uri, true);
									} else {
										// Download deleted or storage gone.
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}
								needSave = true;
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService cacheService = cache;
			}

			return needSave;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground returns a boxed boolean, so this cast and the unboxing below hold.
			Boolean saved = (Boolean) result;

			if (!isCancelled() && saved && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void restoreListPosition() {
		// Scrolls back to the saved first row, or to row 0 when nothing was saved.
		SharedPreferences appState = getPreferences(MODE_PRIVATE);
		if (appState != null) {
			int listIndex = appState.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			// NO_POSITION, returned when no row is fully visible (an empty list, for example), is
			// saved as 0. The player state and current track are saved only when a playlist
			// exists, and commit writes synchronously.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}

			SharedPreferences appState = getPreferences(MODE_PRIVATE);
			if (appState != null) {
				SharedPreferences.Editor appStateEditor = appState.edit();
				if (appStateEditor != null) {
					appStateEditor.putInt("listIndex", listIndex);
					if (playlist != null) {
						appStateEditor.putString("playerState", playlist.state.name());
						appStateEditor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					appStateEditor.commit();
				}
			}
		}
	}

	@Override
	public final void onItemClick(int index) {
		// A negative index means no row was identified, so nothing opens.
		if (index < 0) {
			return;
		}
		// Opens the episode screen for the row. The playlist is parked in the manager's static
		// slot so the episode screen can find it, and the launch runs only after the interstitial
		// step through IntentLauncher.
		Intent d = new Intent(this, Podcast_1604905852_721b8ab411_Episode.class);
		d.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		d.putExtra("TRACK_INDEX", index);

		Podcast_1604905852_721b8ab411_PlaylistManager.setCurrentPlaylist(playlist);

		IntentLauncher launcher = new IntentLauncher(this, d);
		AdLoader.showInterstitial(this, launcher);
	}

	@Override
	protected final void applyColors(int id, int headphoneAction) {
		// An id of -1 leaves the stored value unchanged.
		if (id != -1) {
			audioBound = id;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share entry is pinned to the action bar with its icon when sharing is shown, and
		// removed otherwise.
		if (showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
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

		// The refresh entry exists only for expandable playlists. Its reference is refreshed on
		// every menu rebuild so the spinner can be driven, and an animation requested earlier
		// starts now.
		if (downloadItem) {
			// In case menu is re-created, get reference to the item again so refresh
			// animation can be controlled.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (gotoCurrentItem) {
				startRefreshAnimation();
			}
		} else {
			// Be sure this isn't shown, in case menu is re-created.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Go-to-current-track is visible only when the service is on this playlist and the
		// playlist has a current index.
		MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrack != null) {
			boolean show = true;
			if (playlist == null || audioService == null) {
				show = false;
			} else {
				boolean onThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (!onThisPlaylist || currentIndex == -1) {
					show = false;
				}
			}
			gotoCurrentTrack.setVisible(show);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item not marked handled here falls through to the superclass.
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				int currentIndex = -1;
				boolean onThisPlaylist = false;
				if (playlist != null && audioService != null) {
					onThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					currentIndex = playlist.getCurrentIndex();
				}

				// The same check as onPrepareOptionsMenu is repeated, because the menu may have
				// been prepared before the service changed playlist; a toast answers when no track
				// is current.
				if (onThisPlaylist && currentIndex != -1) {
					Intent d = new Intent(this, Podcast_1604905852_721b8ab411_Episode.class);
					d.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					d.putExtra("TRACK_INDEX", currentIndex);

					Podcast_1604905852_721b8ab411_PlaylistManager.setCurrentPlaylist(playlist);

					startActivity(d);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				result = true;
				break;
			}
			case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				result = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before the re-expansion so the rebuilt list can
				// scroll back to it.
				saveListPosition();

				expandPlaylist();

				getEventName();
				getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
				result = true;
				break;
			}
			case R.id.repeat_mode_all: {
				// The repeat entries need a playlist; without one they are not marked handled and
				// reach the superclass.
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			}
			case R.id.share: {
				// The share text comes from the first source that yields one. First the service's
				// now-playing text plus the current item's uri, when the service is prepared. Next
				// the playlist's current item, through getListeningToText. Last the activity
				// title. For example, now-playing "Ep 2" with uri "u" gives listening_to("Ep 2")
				// followed by " u".
				String listeningToText = "";
				if (audioService != null && audioService.isPrepared()) {
					String current = audioService.getNowPlayingText();
					if (current != null && current.length() > 0 && !current.equals(getString(R.string.no_track))) {
						listeningToText = getString(R.string.listening_to, current);
					}

					AudioItem shareItem = audioService.getCurrentItem();
					if (shareItem != null) {
						if (listeningToText.length() > 0) {
							listeningToText += " ";
						}
						listeningToText += shareItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();

					listeningToText = getListeningToText(currentItem);
				}
				if (listeningToText.length() == 0) {
					listeningToText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);

				startActivity(sendIntent);
				result = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					// The stop command is sent to the service class as a start command; the entry
					// counts as handled even when no service is bound.
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
			}
			default:
				break;
		}

		return result || super.onOptionsItemSelected(item);
	}

	/**
	 * Builds "title (album, artist, date) uri", leaving out missing parts. For example, title T,
	 * artist A, no album and date d give "T (A, <d formatted>) uri". The date is parsed by
	 * DateParser and shown abbreviated. With no title only the uri is used, and the result is
	 * always wrapped in the listening_to string.
	 */
	private String getListeningToText(AudioItem nowPlaying) {
		String listeningToText = "";
		if (nowPlaying != null) {
			if (nowPlaying.title != null && nowPlaying.title.length() > 0) {
				String c = nowPlaying.title;
				String f = nowPlaying.album;
				String g = nowPlaying.artist;
				String h = nowPlaying.date;
				boolean hasFullItem = false;
				boolean hasAlbum = f != null && f.length() > 0;
				boolean hasArtist = g != null && g.length() > 0;
				boolean hasYear = h != null && h.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					hasFullItem = true;
				}
				listeningToText = c;
				if (hasFullItem) {
					listeningToText += " (";
					if (hasAlbum) {
						listeningToText += f;
						if (hasArtist) {
							listeningToText += ", " + g;
						}
						if (hasYear) {
							Date releaseDate = DateParser.parse(h);
							listeningToText += ", " + (DateUtils.formatDateTime(this, releaseDate.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
					} else if (hasArtist) {
						listeningToText += g;
						if (hasYear) {
							Date releaseDate = DateParser.parse(h);
							listeningToText += ", " + (DateUtils.formatDateTime(this, releaseDate.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
					} else if (hasYear) {
						Date releaseDate = DateParser.parse(h);
						listeningToText += (DateUtils.formatDateTime(this, releaseDate.getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					}

					listeningToText += ")";
				}
				if (listeningToText.length() > 0) {
					listeningToText += " ";
				}
				listeningToText += nowPlaying.uri;
			} else if (nowPlaying.uri != null && nowPlaying.uri.length() > 0) {
				listeningToText = nowPlaying.uri;
			}
		}
		return getString(R.string.listening_to, listeningToText);
	}

	@Override
	public void onClick(View v) {
		// Each player button forwards a command to the service as an intent. Play, pause and stop
		// do nothing until the service is bound.
		if (v == null) {
			return;
		}
		int buttonId = v.getId();
		if (buttonId == R.id.play) {
			if (audioService == null) {
				return;
			}
			// The playlist is pushed to the service before play, so the index in the intent refers
			// to this list; without a playlist the index sent is 0.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;

			// Dispatch to AudioServiceClass
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			startService(intent);

			getEventName();
			getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
		} else if (buttonId == R.id.pause) {
			if (audioService == null) {
				return;
			}

			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		} else if (buttonId == R.id.stop) {
			if (audioService == null) {
				return;
			}

			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		} else if (buttonId == R.id.prev) {
			// Previous and next go through the service only while it plays this playlist.
			// Otherwise they just move the local cursor and redraw, and with no playlist a toast
			// answers.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (buttonId == R.id.next) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (buttonId == R.id.indicator_shuffle) {
			Playlist.ShuffleMode mode = getShuffleMode();
			if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
				mode = Playlist.ShuffleMode.SHUFFLE;
				getString(R.string.audio_shuffle_is_on);
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
				getString(R.string.audio_shuffle_is_off);
			}
		} else if (buttonId == R.id.indicator_repeat) {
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
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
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
	 * Applies the mode to the service and the playlist, then stores its enum name under
	 * "REPEAT_MODE" in the "com.mivorio.dev468896.app500418.SoundBoardActivity" preferences file.
	 * A single Toast is reused, so quick repeated taps replace its text instead of queueing more
	 * toasts; a null or empty message shows none.
	 */
	private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.repeatMode = newMode;
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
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
	 * Creates the adapter on first use; later calls pass it the new playlist and, once connected,
	 * the cache. The cache may still be null at creation; the cache connection fills it in later.
	 */
	private void updateAdapter() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1604905852_721b8ab411));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}

		// The saved scroll position is restored after every rebuild of the list.
		restoreListPosition();

		// Auto-play waits until both the playlist and the service exist; if the service is not
		// bound yet, autoPlayTrack and autoPlayPending survive for onServiceConnected.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean onThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Because && binds tighter than ||, playback starts when the service is stopped,
				// or when it is paused on another playlist. A service paused on this playlist
				// stays paused. autoPlayTrack is cleared even when nothing was started.
				if (audioService.isStopped() || audioService.isPaused() && !onThisPlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!autoPlayPending) {
					return;
				}
				boolean onThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !onThisPlaylist) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * When the refresh item exists, its action view is expanded now. Otherwise gotoCurrentItem
	 * stays set so onCreateOptionsMenu can start the animation once the item exists.
	 */
	private void startRefreshAnimation() {
		boolean isLoading = true;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			isLoading = false;
		}

		gotoCurrentItem = isLoading;
	}

	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		gotoCurrentItem = false;
	}

	/**
	 * Second step of the ringtone chain. The group is also the request code, so the answer comes
	 * back through onRequestPermissionsResult. When the grant is already present, the ringtone is
	 * set at once and the pending pair is cleared. When the system says a rationale should be
	 * shown, a confirm dialog comes first.
	 */
	private void checkStoragePermission(int permissionGroup, final int pendingItem) {
		pendingPermissionGroup = permissionGroup;
		pendingPermissionItem = pendingItem;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1604905852_721b8ab411.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingPermissionGroup);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelClick = new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				};

				showConfirmDialog(getString(R.string.file_save_permission_request), okClick, cancelClick);
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionGroup);
			}
		} else {
			switch (permissionGroup) {
				case SET_RINGTONE_PERMISSION_REQUEST:
					setRingtone(pendingItem, RingtoneManager.TYPE_RINGTONE);
					break;
				case SET_NOTIFICATION_PERMISSION_REQUEST:
					setRingtone(pendingItem, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case SET_ALARM_PERMISSION_REQUEST:
					setRingtone(pendingItem, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
		}
	}

	/**
	 * First step of the ringtone chain when the write-settings grant is missing. Confirming opens
	 * the system write-settings screen for this package, and onActivityResult then continues with
	 * checkStoragePermission. Refusing or cancelling clears the pending pair.
	 */
	private void requestWriteSettingsPermission(int permissionGroup, final int pendingItem) {
		pendingPermissionGroup = permissionGroup;
		pendingPermissionItem = pendingItem;
		{
			DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingPermissionGroup = -1;
							pendingPermissionItem = -1;
							break;
					}
				}
			};

			DialogInterface.OnCancelListener cancelClick = new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
				}
			};

			showConfirmDialog(getString(R.string.write_settings_permission_request), okClick, cancelClick);
		}
	}

	/**
	 * Each entry's group id encodes the action and its item id encodes the row index, which
	 * onContextItemSelected switches on. The first branch handles remote, downloadable items not
	 * yet cached; the second handles local, cached or non-downloadable items. Cache-dependent
	 * entries appear only while the cache service is bound.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		AudioItem contextItem = playlist.getItem(index);
		if (contextItem != null) {
			menu.setHeaderTitle(contextItem.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (audioCacheService != null) {
			boolean isCurrent = true;
			if (contextItem != null && contextItem.isDownloadable() && !contextItem.isLocalFile()
					&& !audioCacheService.isCached(contextItem.uri)) {
				// Show download options only if item is not already downloaded.
				if (allowCacheDownload) {
					String uri = contextItem.uri;

					boolean showDownload = false;
					if (audioCacheService != null) {
						CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
						// Download is offered unless the item is already queued, downloading,
						// downloaded or playing. Download-and-play is also hidden while the item
						// is streaming.
						if (!(cacheStatus == CacheItem.CacheStatus.QUEUED || cacheStatus == CacheItem.CacheStatus.DOWNLOADING ||
								cacheStatus == CacheItem.CacheStatus.DOWNLOADED || cacheStatus == CacheItem.CacheStatus.PLAYING)) {
							showDownload = true;
						}
					}

					if (showDownload) {
						if (audioCacheService.getStatus(contextItem.uri) != CacheItem.CacheStatus.STREAMING) {
							menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(12, index, 0, R.string.audio_context_menu_download);
					}
				}

				String uri = contextItem.uri;
				boolean showCancelDownload = false;
				if (audioCacheService != null && audioCacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING) {
					showCancelDownload = true;
				}

				if (showCancelDownload) {
					menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
				}

				uri = contextItem.uri;
				boolean showStream = false;
				if (audioCacheService != null) {
					CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					if (!(cacheStatus == CacheItem.CacheStatus.STREAMING || cacheStatus == CacheItem.CacheStatus.DOWNLOADING ||
							cacheStatus == CacheItem.CacheStatus.DOWNLOADED || cacheStatus == CacheItem.CacheStatus.PLAYING)) {
						showStream = true;
					}
				}

				if (showStream) {
					menu.add(14, index, 0, R.string.audio_context_menu_stream);
				}

				// A row counts as current only when the service is on this playlist and the row is
				// the playlist's current index.
				boolean isCurrentPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
				if (!isCurrentPlaylist || !playlist.isCurrentIndex(index)) {
					isCurrent = false;
				}
				// This branch reads the live service state. The other branch reads playlist.state,
				// which syncServicePlaylist copies from the service.
				if (isCurrent && audioService.isPlaying()) {
					menu.add(16, index, 0, R.string.audio_context_menu_pause);
				}
				if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(17, index, 0, R.string.audio_context_menu_stop);
					// Rewind is offered when there is a position to return from: the player's
					// position for the current row, or the cache's saved position for any other
					// row.
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getPosition(contextItem.uri) > 0) {
					menu.add(18, index, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				boolean isCurrentPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
				if (!isCurrentPlaylist || !playlist.isCurrentIndex(index)) {
					isCurrent = false;
				}
				AudioService.PlaybackState state = playlist.state;
				if (!isCurrent || state != AudioService.PlaybackState.Playing) {
					menu.add(15, index, 0, R.string.audio_context_menu_play);
				}
				if (isCurrent) {
					if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
						menu.add(16, index, 0, R.string.audio_context_menu_pause);
					}
					if (state != AudioService.PlaybackState.Stopped) {
						menu.add(17, index, 0, R.string.audio_context_menu_stop);
					}
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getPosition(contextItem.uri) > 0) {
					menu.add(18, index, 0, R.string.audio_context_menu_rewind);
				}

				// Delete appears only for items whose file is in the cache.
				if (contextItem != null && audioCacheService.isCached(contextItem.uri)) {
					// Show delete only if file is downloaded.
					menu.add(19, index, 0, R.string.audio_context_menu_delete);
				}
			}
		}

		if (shareEnabled) {
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The item id carries the row index set in onCreateItemContextMenu, so -1 means an entry that was
	 * not built there.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Groups 1 to 3 set a ringtone, a notification sound or an alarm sound, each only when its
		// flag is on. canWriteSettings chooses whether the chain starts with the write-settings
		// request or goes straight to the storage check.
		final int currentIndex = item.getItemId();
		if (currentIndex == -1) {
			return super.onContextItemSelected(item);
		}

		int group = item.getGroupId();
		switch (group) {
			case 1: {	// Ringtone
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						checkStoragePermission(SET_RINGTONE_PERMISSION_REQUEST, currentIndex);
					} else {
						requestWriteSettingsPermission(SET_RINGTONE_PERMISSION_REQUEST, currentIndex);
					}
				}
				break;
			}
			case 2: {	// Notification
				if (notificationEnabled) {
					if (canWriteSettings()) {
						checkStoragePermission(SET_NOTIFICATION_PERMISSION_REQUEST, currentIndex);
					} else {
						requestWriteSettingsPermission(SET_NOTIFICATION_PERMISSION_REQUEST, currentIndex);
					}
				}
				break;
			}
			case 3: {	// Alarm
				if (alarmEnabled) {
					if (canWriteSettings()) {
						checkStoragePermission(SET_ALARM_PERMISSION_REQUEST, currentIndex);
					} else {
						requestWriteSettingsPermission(SET_ALARM_PERMISSION_REQUEST, currentIndex);
					}
				}
				break;
			}
			case 4: {	// Share
				if (shareEnabled) {
					int errorStringId = 0;
					Intent sendIntent = null;
					AudioItem contextItem;
					if (playlist != null) {
						contextItem = playlist.getItem(currentIndex);
						if (contextItem != null) {
							String listeningToText = getListeningToText(contextItem);

							if (listeningToText.length() == 0) {
								listeningToText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
						} else {
							errorStringId = R.string.error_could_not_get_selected_item;
						}
					} else {
						errorStringId = R.string.error_no_playlist;
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
					} else if (errorStringId != 0) {
						Toast.makeText(Podcast_1604905852_721b8ab411.this, errorStringId, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			// Only records the item and shows the progress dialog; onPrepareDialog for id 3 starts
			// the actual fetch.
			case 6: {	// Track info.
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(currentIndex);
					if (item2 != null) {
						pendingItem = item2;
						showDialog(3);
					}
				}
				break;
			}
			case 11: {	// Download and play.
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(currentIndex);
					if (contextItem != null) {
						// Live streams and non-downloadable items are ignored. RequestCodes.next
						// gives each PendingIntent its own request code, so intents for different
						// rows do not replace one another. The cache fires the play intent when
						// the download finishes.
						if (contextItem.isDownloadable() && !contextItem.type.isLiveStream()) {
							int requestCode = RequestCodes.next();
							PendingIntent playIntent = createPlayPendingIntent(Podcast_1604905852_721b8ab411.this, playlist,
									currentIndex, contextItem.title, requestCode);
							if (playIntent != null) {
								if (audioCacheService != null) {
									audioCacheService.download(contextItem.uri, false, true, playIntent);
								} else {
									Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", contextItem.uri);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);

									startService(intent);
								}
								getEventName();
								getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
							} else {
								Toast.makeText(Podcast_1604905852_721b8ab411.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			}
			case 12: {	// Download only.
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(currentIndex);
					if (contextItem != null) {
						if (contextItem.isDownloadable() && !contextItem.type.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(contextItem.uri, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", contextItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			}
			case 13: {	// Download cancel.
				if (playlist != null && audioCacheService != null) {
					AudioItem contextItem = playlist.getItem(currentIndex);
					if (contextItem != null) {
						audioCacheService.cancelDownload(contextItem.uri);
					}
				}
				break;
			}
			case 14:	// Stream.
			// Stream and Play share playTrack; whether the audio streams or plays from a file is
			// left to the services.
			case 15: {	// Play.
				playTrack(currentIndex);
				getEventName();
				getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
				break;
			}
			case 16: {	// Pause.
				if (audioService != null && playlist != null) {
					boolean isPlaying = false;
					// Pause, stop and rewind touch the player only for the row that is current on
					// this playlist; pause and stop ignore every other row.
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(currentIndex)) {
							isPlaying = true;
						}
					}

					if (isPlaying) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);

						// The pause event will dispatch to AudioServiceClass
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 17: {	// Stop.
				if (audioService != null && playlist != null) {
					boolean isCurrent = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(currentIndex)) {
							isCurrent = true;
						}
					}

					if (isCurrent) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);

						// The stop event will dispatch to AudioServiceClass
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 18: {	// Rewind.
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaying = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(currentIndex)) {
							isCurrentPlaying = true;
						}
					}

					// For the current row the player seeks to 0 and the saved position is cleared.
					// For any other row only the saved position is cleared. With no cache service,
					// the break skips the redraw.
					if (isCurrentPlaying) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);

						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(currentIndex), 0);
						}
					} else if (audioCacheService != null) {
						// Set the seek to position to 0.
						audioCacheService.setPosition(playlist.getUri(currentIndex), 0);
					} else {
						break;
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 19: {	// Delete.
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(currentIndex);
					if (contextItem != null) {
						// The deletion is confirmed later by the DELETED broadcast, which shows a
						// toast when the uri belongs to this playlist.
						if (audioCacheService != null) {
							audioCacheService.delete(contextItem.uri);
						} else {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", contextItem.uri);
							startService(intent);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}

		// Every group handled above reports the item as consumed, even when its action did
		// nothing.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Writes the keys that onCreate reads. The info dialog's scroll offset is read from the
		// live view only while the dialog is showing.
		super.onSaveInstanceState(state);

		if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}
		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", gotoCurrentItem);
		state.putBoolean("NeedRefreshAction", downloadItem);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		state.putString("StatusText", statusText);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					view.setText(!(trackInfoTitle == null || trackInfoTitle.length() <= 0)
							? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(trackInfoArtist);

						artistView.setVisibility(View.VISIBLE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}

					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}

					if (albumView != null) {
						albumView.setText(trackInfoAlbum);

						albumView.setVisibility(View.VISIBLE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}

					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}

					if (yearView != null) {
						yearView.setText(trackInfoYear);

						yearView.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}

					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null) {
						shoutcastView.setText(
								trackInfoShoutcast
						);

						shoutcastView.setVisibility(View.VISIBLE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}

					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);

						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll happens after the new text has been laid out;
							// scrolling earlier could clamp the offset to a shorter view.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// Live streams get their stream status downloaded from the uri, unless the uri
				// matches lastBadHtml, in which case the dialog opens at once with an empty
				// result.
				if (item.type.isLiveStream()) {
					if (isNotLastBadHtml(item.uri)) {
						pendingItem = item;
						Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(DownloadResult result) {
								if (infoTask == null) {
									// Already handled by dialog cancel.
									return;
								}
								showTrackInfo(item, result);
							}
						};
						Downloader task = new Downloader(callback);
						infoTask = task;
						task.execute(new String[] {item.uri});
					} else {
						// The attempt failed last time we tried it. Don't do it again.
						showTrackInfo(item, DownloadResult.empty());
					}
					return;
				}

				// Assets and other files are read through a metadata loader. Each callback returns
				// early when infoTask was cleared by a cancel.
				pendingItem = item;
				// showTrackInfo takes a stream status; file tags carry none, so it gets the empty one.
				MetadataListener callback = new MetadataListener() {
					@Override
					public void onMetadataLoaded(TrackInfo result) {
						if (infoTask == null) {
							// Already handled by dialog cancel.
							return;
						}
						showTrackInfo(item, DownloadResult.empty());
					}
				};
				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(callback);
					infoTask = task;
					try {
						String filename = item.uri;
						// Asset names are relative to the playlist's folder when it has one:
						// folder "podcasts" and uri "a.mp3" open "podcasts/a.mp3".
						String folder = playlist != null ? playlist.folder : null;

						if (folder != null && !"".equals(folder)) {
							filename = folder + "/" + filename;
						}

						AssetFileDescriptor afd = getAssets().openFd(filename);

						task.execute(new AssetFileDescriptor[] {afd});
					} catch (IOException e) {
						e.printStackTrace();
						// When the asset cannot be opened, the fetch state is cleared and the
						// dialog still opens, with only the item's own title and description.
						infoTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									showTrackInfo(item, DownloadResult.empty());
								}
							});
						}
					}
					return;
				}
				MetadataLoadTask task = new MetadataLoadTask(callback);
				infoTask = task;
				task.execute(new String[] {item.uri});
			} else if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						removeDialog(3);
					}
				});
			}
		}
	}

	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist,
			int currentIndex, String title, int requestCode) {
		// Wraps createPlayIntent in a service PendingIntent; callers supply distinct request codes
		// so that earlier intents are not reused.
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, currentIndex, title), 0);
	}

	private static Intent createPlayIntent(Context context, Playlist playlist, int currentIndex, String title) {
		// Besides the track index and the player type 2, the intent carries the playlist id, the
		// manager's action prefix, an optional title, and a PendingIntent for the manager's load
		// of this podcast's playlist JSON file.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604905852_721b8ab411_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}

		Intent loadIntent = Podcast_1604905852_721b8ab411_PlaylistManager.createLoadIntent(context,
				"Podcast_1604905852_721b8ab411_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}

	private boolean isNotLastBadHtml(String trackUri) {
		// A null uri counts as matching, so no download is attempted for it.
		return (trackUri != null && !trackUri.equals(lastBadHtml));
	}

	private void savePlaylistToFile() {
		// The playlist is parked in the manager's static slot before the SAVE command is sent, so
		// the manager finds it when it handles the command.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.action.SAVE",
				null, this, Podcast_1604905852_721b8ab411_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604905852_721b8ab411_playlist.json");
		Podcast_1604905852_721b8ab411_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void requestPlaylistLoad(long maxAgeMillis) {
		// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter triggers
		// expandPlaylist.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411.PlaylistManager.action.LOAD",
				null, this, Podcast_1604905852_721b8ab411_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604905852_721b8ab411_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private static String getEventName() {
		// Returns "podcast_event".
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * @return true if the external storage is mounted, false otherwise.
	 */
	private static boolean isExternalStorageMounted() {
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}

	private void setRingtone(int currentIndex, int ringtoneType) {
		// Checks are made in order: storage mounted, playlist present, valid row, not a live
		// stream, and not a ringtone on a device without telephony. Each failure raises its own
		// toast. On success SetRingtoneService receives the item, the folder and the type, and
		// answers with RINGTONE_SET or ERROR.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem ringtone = null;
				if (playlist.isValidIndex(currentIndex)) {
					ringtone = playlist.getItem(currentIndex);
				}
				if (ringtone != null) {
					if (ringtone.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", ringtone);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean isPhoneDevice() {
		// Counts the device as a phone when no TelephonyManager is available; otherwise only
		// PHONE_TYPE_NONE counts as not a phone.
		boolean isPhone = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			isPhone = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return isPhone;
	}

	private void playTrack(int currentIndex) {
		// The item comes from the adapter, so with no adapter or an index outside the list nothing
		// is sent to the service, although the playlist's index has already moved.
		if (playlist != null) {
			playlist.setCurrentIndex(currentIndex);
		}

		AudioItem item = null;
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(currentIndex);
		}

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);

			// Dispatch to AudioServiceClass
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentIndex);
			if (audioCacheService != null) {
				// A saved position of zero or more from the cache is passed as SEEK_TO, so
				// playback resumes where the item was left.
				int seekTo = audioCacheService.getPosition(item.uri);
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);

			trackTitleView = null;

			// If the service is not bound yet, the same play intent binds it, so later button
			// presses reach a connected service.
			if (!audioBound2) {
				// Bind to the service so that it knows about later button clicks.
				audioBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private String getRingtoneTypeName(int type) {
		int nameId;
		// Only the three RingtoneManager types used by the permission groups are accepted; any
		// other value throws.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				nameId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_ALARM:
				nameId = R.string.alarm_sound;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				nameId = R.string.notification_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(nameId);
	}

	private void loadTrackTimeDisplay(String timeString) {
		// The time view is found lazily and cached; when the layout has no such view, the text is
		// dropped.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
