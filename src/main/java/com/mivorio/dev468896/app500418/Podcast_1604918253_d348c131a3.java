/*
 * Shows one podcast's episode list and controls its playback through a bound AudioService and its
 * downloads through a bound AudioCacheService. onStart binds both services and registers local
 * broadcast receivers. onStop saves an expandable playlist, cancels the cache scan, unbinds both
 * services and unregisters the receivers. The playlist is either built directly from resource
 * arrays or loaded or expanded by the playlist manager service, whose PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED broadcasts replace the list and refresh the rows. Context-menu choices arrive
 * as group ids and run play, pause, download, rewind, delete, share, set-as-ringtone or track-info
 * actions; track info shows a progress dialog while metadata is fetched in the background.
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
 * Acts as the playlist adapter's click, item-click and context-menu listener, so the adapter
 * created in refreshList calls back into this instance.
 */
public class Podcast_1604918253_d348c131a3 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
	/**
	 * Static, so every instance of this activity shares it; when false, the context menu offers no
	 * download or download-and-play entries.
	 */
	private static boolean allowCacheDownload = true;
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	/**
	 * Passed to ActivityUtils.getActivityTitle to build fallback share text; nothing in this class
	 * assigns it, so it stays -1.
	 */
	int notifyIndex = -1;
	
	/**
	 * Updated by applyColors whenever it receives a position other than -1.
	 */
	private int lastPosition;
	/**
	 * Group ids for context-menu entries. onCreateItemContextMenu adds each entry with one of
	 * these as its group and the track index as its item id, and onContextItemSelected switches on
	 * the group. The literal groups 1 to 4 and 6 are used beside these, so the values must stay
	 * distinct from them.
	 */
	private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_DOWNLOAD = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_STREAM = 14;
	private static final int CONTEXT_PLAY = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_REWIND = 18;
	private static final int CONTEXT_DELETE_CACHED = 19;
	/**
	 * Ids for the managed dialogs, shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult recognises the return by
	 * it.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Hold a pending set-as-sound request (1 ringtone, 2 notification, 3 alarm) and its track
	 * index while the settings screen or the permission prompt is open. -1 means nothing is
	 * pending, and each outcome resets both to -1.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Reused by setRepeatMode, so each new message replaces the text of the one toast instead of
	 * queuing another.
	 */
	private Toast toast = null;
	/**
	 * Last text put in the track title view; it is saved with the instance state and re-applied in
	 * onCreate, so an error message survives recreation.
	 */
	private String statusText;
	private int defaultFlagsA = -536870913;
	private int defaultFlagsB = -536870913;
	/**
	 * Set when audioServiceConnection connects and cleared in onDestroy; every use is null-checked
	 * because commands can arrive before binding completes.
	 */
	private AudioService audioService;
	/**
	 * serviceBound becomes true once the connection arrives; serviceBindRequested stops onStart
	 * from binding a second time while the first bind is still pending. onStop clears both after
	 * unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * onCreate sets this to false. When it is true, track 0 is played once both the service and
	 * the playlist are ready, after which it is cleared.
	 */
	private boolean autoPlayOnLoad;
	/**
	 * Gates the ringtone, notification-sound, alarm-sound and share actions in the context menu
	 * and its handler.
	 */
	private boolean allowRingtone = false;
	private boolean allowNotificationSound = false;
	private boolean allowAlarmSound = false;
	private boolean allowShare = true;
	private boolean showShareAction = true;
	/**
	 * Same pairing as serviceBound and serviceBindRequested, but for the cache service.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private Playlist playlist;
	private boolean playlistExpandable;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private CacheSnapshot playbackState;
	/**
	 * Set to true when the activity retains state for a configuration change, and reset in
	 * onPause.
	 */
	private boolean retainedConfig;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	
	/**
	 * Created on the thread that builds the activity, so runnables that background listeners post
	 * through it run on that thread and may touch views and dialogs.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int displayRotation = -1;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Track index from the "AutoPlayTrack" extra, read only on a fresh start. It is consumed once
	 * by onServiceConnected or refreshList, whichever first sees both the service and the
	 * playlist, and then reset to -1.
	 */
	private int pendingAutoPlayIndex = -1;
	/**
	 * Null until the options menu is built, or when refresh is removed from the menu;
	 * showRefreshAction falls back to the refreshActive flag in that case.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Flipped by blinkTimer on every tick.
	 */
	private boolean titleVisible = false;
	/**
	 * Text shown in the track-info dialog. These fields are filled before DIALOG_TRACK_INFO is
	 * shown and saved in onSaveInstanceState, so the dialog reappears with the same text after
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved as a parcelable, and a non-null restored value
	 * makes onCreate treat the info dialog as in progress.
	 */
	AudioItem pendingAudioItem;
	/**
	 * The running info fetch; it is cancelled when the progress dialog is cancelled or the
	 * activity is destroyed.
	 */
	TrackInfoTask pendingInfoTask;
	/**
	 * Newest cache scan started by startLoadTask; onStop cancels it.
	 */
	private PlaylistCacheTask loadTask;
	/**
	 * Dialog content inflated in onCreateDialog and filled with text in onPrepareDialog.
	 */
	private View infoView;
	/**
	 * Vertical scroll of the info dialog's text. It is saved across recreation and set back to 0
	 * for each newly fetched track.
	 */
	int infoScrollY;
	/**
	 * Uri of the last live stream whose status fetch reported an error. It is written from a
	 * download listener callback and read by isDifferentFromLastHtml, and it is saved across
	 * recreation.
	 */
	volatile String lastBadHtml;
	/**
	 * refreshActive records that refresh progress should appear once the menu exists. needRefresh
	 * decides whether the menu keeps its refresh item, and is true for expandable playlists.
	 */
	private boolean refreshActive;
	private boolean needRefresh;
	/**
	 * True while the track-info dialog is up; both dialog buttons clear it, and it is saved so the
	 * dialog can be reopened after recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * On connect, the service gets our playlist if it holds none, or its playlist replaces ours if
	 * it is the same list. If it is playing a different list, that list is left alone. A cache
	 * scan then starts, followed by any pending autoplay.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
		    // The binder carries the service object in its reference field; the value is
		    // null-checked below before any use.
		    audioService = (AudioService) ((WeakBinder) service).reference.get();
		    serviceBound = true;
		    
			if(playlist != null && audioService != null) {
				Playlist musicPlaylist = audioService.getPlaylist(); 
				// A service with no list, or an empty one, simply takes over this activity's list.
				if(musicPlaylist == null || musicPlaylist.size() == 0) {
				    audioService.setPlaylist(playlist);
				    audioService.playerType = 2;
				    audioService.setAutoPlay(true);
				} else if(playlist.isSamePlaylist(musicPlaylist)) {
			    	playlist = musicPlaylist;
			    	
			    	audioService.playerType = 2;
				    audioService.setAutoPlay(true);
			    	
			        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			    	if(adapter != null) {
			        	adapter.setPlaylist(musicPlaylist);
			    	}
				}
		    
				// Rescans cache status now that the service can report the playing track.
				startLoadTask();

				// now set up to play
				if(pendingAutoPlayIndex >= 0) {
		            playTrack(pendingAutoPlayIndex);
		            pendingAutoPlayIndex = -1;
		    		autoPlayOnLoad = false;
			    } else if(autoPlayOnLoad == true) {
		            playTrack(0);
		    		autoPlayOnLoad = false;
			    }
			}
			
			// Rebuilds the menu so that goto_current_track visibility reflects the newly connected
			// service.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		    serviceBound = false;
		}
	};
	
	/**
	 * The cache connection hands the cache service to the adapter so rows can show download
	 * status, and it starts a cache scan.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			
			// The same two calls run in onStart when the cache is already bound, so the cache is
			// pointed at this activity's own file every time the activity becomes visible.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604918253_d348c131a3_cache.dat");
			
			// Autoplay is re-enabled only when the player is already on this list.
			if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setCache(audioCacheService);
			}
			
			startLoadTask();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// On disconnect the adapter's cache is dropped so rows stop reading from a service
			// that is gone.
			playbackState = null;
			
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};
	
	/**
	 * Each run flips currentTimeView between visible and invisible, so repeated ticks make the
	 * elapsed time blink.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if(currentTimeView != null) {
				currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});
	
	/**
	 * Shows the player's position on the seek bar and time text. A position of -1 means none is
	 * known, and "0:00" is shown instead. It reposts itself every 1000 ms only while the service
	 * is playing, so it stops by itself on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if(audioService != null) {
				if(seekBar != null) {
					int seekPosition = audioService.getPosition();
					if(seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						String positionString = FormatUtils.formatMilliseconds(seekPosition);
						setTimeText(positionString);
						
					} else {
						seekBar.setProgress(seekPosition);
						String positionString = "0:00";
						setTimeText(positionString);
					}
					
					if(audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	@Override
	protected String getActivityType() {
		return "Podcast";
	}
	@Override
	protected boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
	}
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	@Override
	public void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	/**
	 * Runs on return from the write-settings screen. If writing is now allowed, the remembered
	 * ringtone request goes on to the storage-permission step; otherwise the pending request is
	 * dropped.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if(requestCode == REQUEST_WRITE_SETTINGS) {
			if(this.canWriteSettings()) {
				if(pendingRequestCode != -1 && pendingTrackIndex != -1) {
					requestStoragePermission(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Handles the player buttons. Play hands this list to the service and starts the current index
	 * (0 when there is no list). Prev and next are sent to the service when it is playing this
	 * list; otherwise only the local playlist index moves and the rows are redrawn.
	 */
	@Override
	public void onClick(final View v) {
		if(v != null) {
			final int id = v.getId();
			boolean playlistChanged = false;
			if(id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					final Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// The service receives the current index as an extra, so play resumes from the
					// row last selected rather than from the start.
					final int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					
					audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(audioIntent);

					eventName();
					getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
				}
			} else if(id == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if(id == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if(id == R.id.prev) {
				// When another list or nothing is playing, moving within this list does not touch
				// the service.
				if(isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if(playlist != null) {
					playlist.previous();
					playlistChanged = true;
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.next) {
				if(isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if(playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					playlistChanged = true;
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle) {
				if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if(id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				switch(repeatMode) {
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
			// Redraws the rows only when the local index moved, so the highlighted row follows the
			// change.
			if(playlistChanged) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * The item id is the track index put there by onCreateItemContextMenu, and the group picks the
	 * action. An item id of -1 is passed straight to the superclass. Handled groups return true,
	 * and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if(itemId == -1) {
			return super.onContextItemSelected(item);
		}
		final int groupId = item.getGroupId();
		// Group 6 stores the item and opens the progress dialog; onPrepareDialog then starts the
		// actual info fetch.
		if(groupId == 6) {
			if(playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if(audioItem != null) {
					pendingAudioItem = audioItem;
					showDialog(DIALOG_PROGRESS);
				}
			}
			return true;
		}
		switch(groupId) {
		// Groups 1 to 3 set the sound types. Where system settings are already writable (always
		// true below API 23), the request goes straight to the storage-permission step; otherwise
		// the settings screen is requested first, with the request remembered in the pending
		// fields.
		case 1:
			if(allowRingtone) {
				if(canWriteSettings()) {
					requestStoragePermission(1, itemId);
					break;
				}
				requestSettingsPermission(1, itemId);
			}
			break;
		case 2:
			if(allowNotificationSound) {
				if(canWriteSettings()) {
					requestStoragePermission(2, itemId);
					break;
				}
				requestSettingsPermission(2, itemId);
			}
			break;
		case 3:
			if(allowAlarmSound) {
				if(canWriteSettings()) {
					requestStoragePermission(3, itemId);
					break;
				}
				requestSettingsPermission(3, itemId);
			}
			break;
		// Shares the track label as plain text; if the label comes out empty, the activity title
		// is used instead.
		case 4:
			if(allowShare) {
				Intent share = null;
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if(audioItem != null) {
						String shareText = buildTrackLabel(audioItem);
						if(shareText.length() == 0) {
							shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.notifyIndex));
						}
						share = new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
						share.putExtra(Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if(share != null) {
					startActivity(share);
				}
			}
			break;
		// Only for remote, non-live items. A fresh request code keeps this PendingIntent distinct
		// from earlier ones. The bound cache service is called directly; when it is not bound, a
		// DOWNLOAD intent with autoplay and the play intent starts it instead.
		case CONTEXT_DOWNLOAD_AND_PLAY:
			if(playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if(audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
					int requestCode = RequestCodes.next();
					PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, audioItem.title, requestCode);
					if(playIntent != null) {
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.uri, false, true, playIntent);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
							startService(downloadIntent);
						}
						eventName();
						getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// The same download without autoplay, again going through the bound service when it is
		// available and through a started intent when it is not.
		case CONTEXT_DOWNLOAD:
			if(playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if(audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
					if(audioCacheService == null) {
						Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
						startService(downloadIntent);
					} else {
						audioCacheService.download(audioItem.uri, false);
					}
				}
			}
			break;
		// Cancelling needs the bound cache service; nothing happens if it is not connected.
		case CONTEXT_CANCEL_DOWNLOAD:
			if(playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if(audioItem != null) {
					audioCacheService.cancelDownload(audioItem.uri);
				}
			}
			break;
		case CONTEXT_STREAM:
		case CONTEXT_PLAY:
			playTrack(itemId);
			eventName();
			getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
			break;
		// Pause and stop act only when the service plays this list and the chosen row is its
		// current track, so they never affect another list.
		case CONTEXT_PAUSE:
			if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case CONTEXT_STOP:
			if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		// For the playing track, the player seeks to 0 and the saved cache position is reset; for
		// any other track, only the saved position is reset, which requires the cache service. The
		// rows are redrawn only if one of these happened.
		case CONTEXT_REWIND:
			if(audioService != null && playlist != null) {
				boolean rewound = false;
				if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					audioService.seekTo(0);
					if(audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(itemId), 0);
					}
					rewound = true;
				} else if(audioCacheService != null) {
					audioCacheService.setPosition(playlist.getUri(itemId), 0);
					rewound = true;
				}
				if(rewound) {
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		// The bound cache service deletes directly; otherwise a DELETE intent starts it with the
		// item's uri.
		case CONTEXT_DELETE_CACHED:
			if(playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if(audioItem != null) {
					if(audioCacheService == null) {
						Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
						startService(deleteIntent);
					} else {
						audioCacheService.delete(audioItem.uri);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	/**
	 * Restores the dialog, info and refresh state from the bundle first. The autoplay index is
	 * read only when there is no bundle, so a rotation does not restart playback. The playlist is
	 * then either requested from the manager or built from resources.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		boolean showTrackInfo = false;
		
		super.onCreate(savedInstanceState);
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604918253_d348c131a3_activity_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showTrackInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingAudioItem != null) {
				showTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			
			if(statusText != null) {
				this.setTrackTitle(statusText);
			}
			
			refreshActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		final Intent intent = getIntent();
		if((intent != null) && (savedInstanceState == null)) {
			this.pendingAutoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayOnLoad = false;

		// When the manager is not already loading or expanding, an expandable list is read from
		// its saved file, with a LOAD result or a fallback to expanding. A fixed list is built
		// directly from the resource arrays.
		if(Podcast_1604918253_d348c131a3_PlaylistManager.isLoadingOrExpanding(this) == false) {
			// Expandable means the list comes from the manager service rather than from fixed
			// resource arrays.
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918253_d348c131a3_track_types, R.array.Podcast_1604918253_d348c131a3_track_files);
			if(this.playlistExpandable) {
				// read playlist in from file, if present, otherwise expand
				this.needRefresh = true;
				// The maximum file age is 0 when the info dialog is showing or being restored, and
				// otherwise 1000 × 60 × 60 × 24 = 86,400,000 ms.
				loadPlaylistFile(showingTrackInfo || showTrackInfo ? 0 : 1000 * 60 * 60 * 24); // 24 hours
			} else {
				// Uses the same id, source, modes and episode activity as expandPlaylist, so both
				// ways of building produce matching settings.
				final Playlist.PlaylistExpander b = new Playlist.PlaylistExpander(this);
				b.id = "Podcast_1604918253_d348c131a3/podcast_playlist_136";
				
				final Playlist.PlaylistExpander pi = b.addTracks(this, R.array.Podcast_1604918253_d348c131a3_track_files, R.array.Podcast_1604918253_d348c131a3_track_titles, R.array.Podcast_1604918253_d348c131a3_track_descriptions, R.array.Podcast_1604918253_d348c131a3_track_types);
				pi.source = Playlist.PlaylistSource.MANUAL;
				pi.shuffleMode = getShuffleMode();
				pi.repeatMode = Playlist.RepeatMode.OFF;
				pi.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3_Episode";

				playlist = pi.build();
				refreshList();
			}
		} else {
			// The manager is already busy. Only on a fresh start are the expandable and
			// needRefresh flags recomputed; otherwise the restored values stand.
			if(savedInstanceState == null) {
				this.playlistExpandable = needRefresh = Playlist.isExpandable(this, R.array.Podcast_1604918253_d348c131a3_track_types, R.array.Podcast_1604918253_d348c131a3_track_files);
			}
			// Shows refresh progress until a PLAYLIST_EXPANDED or ERROR broadcast arrives.
			if(Podcast_1604918253_d348c131a3_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// set up ad banner
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// getDefaultDisplay may return null, so the rotation stays -1 in that case.
		final Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}
	/**
	 * Both the OK button and cancel on the info dialog clear showingTrackInfo, so a closed dialog
	 * is not reopened after recreation. Cancelling the progress dialog cancels the fetch and
	 * removes the dialog, so the next showDialog builds it fresh.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		
		switch(id) {
		case DIALOG_TRACK_INFO:
			infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setCancelable(true).setView(infoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			}).create();
			break;
		case DIALOG_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(pendingInfoTask != null) {
						pendingInfoTask.cancel(true);
						pendingInfoTask = null;
						pendingAudioItem = null;
						removeDialog(DIALOG_PROGRESS);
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
	 * Forces share onto the action bar, or removes it when sharing is off. The refresh item is
	 * kept only when needRefresh is set, and a refresh that started before the menu existed
	 * (refreshActive) is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if(showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		
		} else {
			menu.removeItem(R.id.share);
		}
		
		if(needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(refreshActive) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.createOptionsMenu(inflater, menu);
	}
	/**
	 * Cancels any running info fetch before teardown so its listener does not post into a finished
	 * activity.
	 */
	@Override
	public void onDestroy() {
		if(pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		pendingAudioItem = null;
		audioService = null;
		super.onDestroy();
	}
	/**
	 * Handles the options menu. Items not handled here, or that need a playlist that is missing,
	 * fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
		// Opens the episode screen only when the service plays this list and it has a current
		// index. The list is handed over through the manager's static current playlist; in every
		// other case a toast explains that there is no current track.
		case R.id.goto_current_track:
			if(playlist != null && audioService != null){
				final boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentTrackIndex = playlist.getCurrentIndex();
				if(playlistIsActive && (currentTrackIndex != -1)){
					final Intent itemIntent = new Intent(this, Podcast_1604918253_d348c131a3_Episode.class);
					itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					itemIntent.putExtra("TRACK_INDEX", currentTrackIndex);
					Podcast_1604918253_d348c131a3_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(itemIntent);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		// Saves the scroll position first, because refreshing replaces the list and refreshList
		// restores the saved index.
		case R.id.refresh:
			saveScrollPosition();
			expandPlaylist();
			eventName();
			getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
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
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		// With a prepared player, the share text is the "listening to" string for its now-playing
		// text (unless it equals the no-track text), followed by a space and the current item's
		// uri. Without one, the label of the playlist's current item is used, and the activity
		// title is the last fallback.
		case R.id.share:
			String shareText = "";
			if(audioService != null && audioService.isPrepared()) {
				final String title = audioService.getNowPlayingText();
				if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, title);
				}
				final AudioItem currentItem = audioService.getCurrentItem();
				if(currentItem != null) {
					if(shareText.length() > 0) {
						shareText += " ";
					}
					shareText += currentItem.uri;
				}
			} else if(playlist != null && playlist.getCurrentIndex() != -1){
				shareText = buildTrackLabel(playlist.getCurrentItem());
			}
			if(shareText.length() == 0) {
				shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.notifyIndex));
			}
			final Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(share);
			break;
		case R.id.stop:
			if(audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		default:
			handled = false;
		}
		if(handled == false) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	/**
	 * Saves the list position on every pause so that refreshList and restoreScrollPosition can
	 * return to it.
	 */
	@Override
	public void onPause() {
		super.onPause();

		saveScrollPosition();
		retainedConfig = false;
	}
	/**
	 * Runs before each showing of a managed dialog. For track info, each optional field's heading,
	 * divider and text are hidden together when the field is empty and shown with the text
	 * otherwise. For progress, the matching background fetch is started here.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		case DIALOG_TRACK_INFO:
			if(showingTrackInfo && infoView != null) {
				TextView titleView = (TextView) infoView.findViewById(R.id.title_text);
				if(titleView != null) {
					if(trackInfoTitle == null || trackInfoTitle.length() == 0) {
						titleView.setText(getString(R.string.track_has_no_title));
					} else {
						titleView.setText(trackInfoTitle);
					}
				}
				
				// The same hide-or-show pattern repeats below for album, year, status and
				// description.
				View artistHeading = infoView.findViewById(R.id.artist_heading);
				View artistLine = infoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)infoView.findViewById(R.id.artist_text);
				if(trackInfoArtist == null || trackInfoArtist.length() == 0) {
					// hide all elements with this function
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else { // we have text for this field
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}

				View albumHeading = infoView.findViewById(R.id.album_heading);
				View albumLine = infoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)infoView.findViewById(R.id.album_text);
				if(trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					// hide all elements with this function
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else { // we have text for this field
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}

				View yearHeading = infoView.findViewById(R.id.year_heading);
				View yearLine = infoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)infoView.findViewById(R.id.year_text);
				if(trackInfoYear == null || trackInfoYear.length() == 0) {
					// hide all elements with this function
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else { // we have text for this field
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)infoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
					// hide all elements with this function
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else { // we have text for this field
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}

				View descriptionHeading = infoView.findViewById(R.id.description_heading);
				View descriptionLine = infoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)infoView.findViewById(R.id.description_text);
				if(trackInfoDescription == null || trackInfoDescription.length() == 0) {
					// hide all elements with this function
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else { // we have text for this field
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// restore the scroll position once the view has been laid out
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, infoScrollY);
								}
							});
						}
					}
				}
			}
			break;
		// Three paths lead to the info. A live stream downloads its status page unless that uri
		// failed last time. An asset is read through its file descriptor. Anything else is read
		// from its uri. Every path ends with a runnable posted to uiHandler that swaps the
		// progress dialog for the info dialog.
		case DIALOG_PROGRESS:
			final AudioItem audioItem = pendingAudioItem;
			if(audioItem != null) {
				if(audioItem.type.isLiveStream()) {
					// A uri that failed before skips the download and goes straight to basic info
					// with an empty result.
					if(isDifferentFromLastHtml(audioItem.uri)) {
						pendingAudioItem = audioItem;
						final Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadError(String streamUri, int code) {
								// remember streams whose status page could not be read: a failed
								// fetch marks this uri, so the next request for it shows basic
								// info without downloading (onDownloadComplete follows with the
								// empty result)
								lastBadHtml = audioItem.uri;
							}

							@Override
							public void onDownloadComplete(DownloadResult result) {
								showTrackInfo(audioItem, result);
							}
						};
						final Downloader downloader = new Downloader(listener);
						pendingInfoTask = downloader;
						downloader.execute(new String[] {audioItem.uri});
					} else {
						showTrackInfo(audioItem, DownloadResult.empty());
					}
				} else {
					pendingAudioItem = audioItem;
					final MetadataListener listener = new MetadataListener() {
						@Override
						public void onMetadataLoaded(TrackInfo info) {
							final String title = info.title, artist = info.artist, album = info.album, year = info.year;
							pendingInfoTask = null;
							pendingAudioItem = null;
							if(uiHandler != null) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_PROGRESS);
										// Falls back to the item's own title when the metadata has
										// none.
										trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
										trackInfoArtist = artist;
										trackInfoAlbum = album;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = audioItem.description;
										infoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					};
					if(audioItem.isAsset()) {
						final AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						pendingInfoTask = assetInfoTask;
						try {
							// Asset paths are relative to the playlist folder; for example, folder
							// "podcast" and uri "ep1.mp3" open "podcast/ep1.mp3". A null or empty
							// folder leaves the uri as it is.
							final String playlistFolder = playlist != null ? playlist.folder : null;
							String assetFilename = audioItem.uri;
							if(playlistFolder != null && !"".equals(playlistFolder)) {
								assetFilename = playlistFolder + "/" + assetFilename;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(assetFilename);
							assetInfoTask.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							e.printStackTrace();
							pendingInfoTask = null;
							pendingAudioItem = null;
							if(uiHandler != null) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										showTrackInfo(audioItem, DownloadResult.empty());
									}
								});
							}
						}
					} else {
						final MetadataLoadTask metaTask = new MetadataLoadTask(listener);
						pendingInfoTask = metaTask;
						metaTask.execute(new String[] {audioItem.uri});
					}
				}
			} else {
				// No item is pending, for example after recreation with nothing saved, so the
				// dialog is removed and the user is told the item could not be read.
				if(uiHandler != null) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_PROGRESS);
							Toast.makeText(Podcast_1604918253_d348c131a3.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					});
				}
			}			
			break;
		}
	}
	/**
	 * goto_current_track is visible only when the service plays this list and that list has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem currentMenuItem = menu.findItem(R.id.goto_current_track);
		if(currentMenuItem != null) {
			boolean playlistIsActive = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrackNotNull =  (playlist != null ? playlist.getCurrentIndex() : -1) != -1;				
			currentMenuItem.setVisible(playlistIsActive && isCurrentTrackNotNull ? true : false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Request codes 1 to 3 match the ringtone, notification and alarm groups. The pending fields
	 * are cleared after every result, including codes handled by the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}
	/**
	 * When the user returns to an expandable list, the manager's last status decides the action:
	 * EXPANDED expands again, SAVED reloads the file with a 24-hour age limit, and any other
	 * status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if(this.playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604918253_d348c131a3_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				this.loadPlaylistFile(1000 * 60 * 60 * 24); // 24 hours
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
	/**
	 * Marks that this instance is being retained for a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	/**
	 * The info scroll position is read from the live view only while the dialog is showing;
	 * otherwise the stored value is saved as it is.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pendingAudioItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingAudioItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		View infoScrollView;
		if(showingTrackInfo && infoView != null) {
			if((infoScrollView = infoView.findViewById(R.id.scrollview)) != null) {
				infoScrollY = infoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshActive);
		
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	/**
	 * Binds the audio service, and starts and binds the cache service, each guarded so a pending
	 * bind is not repeated. It then registers the four local receivers, each only when null;
	 * onStop nulls them, so they are never registered twice.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// load stream/download preference
		playerMode = PodcastPreferences.getPlayerType(this);
		
		Intent audioIntent;
		if(serviceBound == false && this.serviceBindRequested == false) {
			this.serviceBindRequested = true;
			
			audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			
			this.bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if(cacheBound == false && this.cacheBindRequested == false) {
			this.cacheBindRequested = true;
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds. BIND_IMPORTANT is added to its binding.
			audioIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			this.startService(audioIntent);
			
			// let this bind so it will be alive when we need it
			this.bindService(audioIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if(cacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604918253_d348c131a3_cache.dat");
		}
		
		if(audioCacheReceiver == null) {
			IntentFilter acFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			acFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			acFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			acFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			acFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			acFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			acFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			acFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.audioCacheReceiver = new AudioCacheServiceReceiver();
			if(audioCacheReceiver != null) {
				this.localBroadcastManager.registerReceiver(audioCacheReceiver, acFilter);
			}
		}
		if(audioServiceReceiver == null) {
			IntentFilter asFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			asFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			asFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			asFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			asFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			asFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, asFilter);
			}
		}
		if(setRingtoneReceiver == null) {
			IntentFilter srFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			srFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			srFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new SetRingtoneReceiver();
			if(setRingtoneReceiver != null) {
				this.localBroadcastManager.registerReceiver(setRingtoneReceiver, srFilter);
			}
		}
		if(playlistManagerReceiver == null) {
			IntentFilter pmFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_LOADED");
			pmFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			pmFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_SAVED");
			pmFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			pmFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.ERROR");
			pmFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if(playlistManagerReceiver != null) {
				this.localBroadcastManager.registerReceiver(playlistManagerReceiver, pmFilter);
			}
		}
	}
	/**
	 * Saves an expandable list unless the manager is already saving or expanding it. It then
	 * cancels the cache scan, drops the adapter's cache before releasing it, unbinds both
	 * services, unregisters every receiver and forgets cached views so that they are looked up
	 * again later.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if(this.playlistExpandable) {
			if(Podcast_1604918253_d348c131a3_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylistToFile();
			}
		}
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if(serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		final PlaylistAdapter2 currentAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if(currentAdapter != null) {
			currentAdapter.setCache((CacheSnapshot) null);
		}
		// Called whether or not the cache is bound; the null check on audioCacheService is left to
		// release.
		AudioCacheService.release(this, audioCacheService);
		if(cacheBound) {
			this.unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		if(this.audioCacheReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			this.audioCacheReceiver = null;
		}
		if(this.audioServiceReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if(this.setRingtoneReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if(this.playlistManagerReceiver != null) {
			this.localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Cleared so setTrackTitle looks the view up again, and so broadcasts that arrive later
		// skip the seek bar.
		trackTitleView = null;
		seekBar = null;
		this.clearRefreshAction();
	}
	/**
	 * Only records the last real position; -1 leaves the previous value in place.
	 */
	@Override
	protected void applyColors(int position, int yPosition) {
		if(position != -1) {
			lastPosition = position;
		}
	}
	@Override
	protected void onUserLeaveHint() {
	}
	@Override
	protected boolean isHomeActivity() {
		return false;
	}
	/**
	 * Builds the per-track menu. Each entry's group names the action and its item id is the track
	 * index. All entries except share need the bound cache service. Remote, non-live, uncached
	 * tracks get download and stream entries. Other tracks get play, transport and delete entries
	 * based on the playlist state.
	 */
	@Override
	public void onCreateItemContextMenu(final ContextMenu menu, final int contextItemIndex) {
		if(playlist != null && playlist.isValidIndex(contextItemIndex)){
			final AudioItem trackInfo = playlist.getItem(contextItemIndex);
			if(trackInfo != null){
				menu.setHeaderTitle(trackInfo.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(audioCacheService != null) {
				if(trackInfo != null && trackInfo.isRemote() && !trackInfo.isLiveStream() && !audioCacheService.isCached(trackInfo.uri)) {
					if(allowCacheDownload) {

						final String nwbUrl = trackInfo.uri;
						CacheItem.CacheStatus st;
						
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing. Download-and-play is additionally hidden while the item is
						// streaming.
						final boolean canBeDownloaded = audioCacheService != null && 
								((st = audioCacheService.getStatus(nwbUrl)) != CacheItem.CacheStatus.QUEUED) &&
								st != CacheItem.CacheStatus.DOWNLOADING &&
								st != CacheItem.CacheStatus.DOWNLOADED &&
								st != CacheItem.CacheStatus.PLAYING;
						
						if(canBeDownloaded) {
							if(audioCacheService.getStatus(trackInfo.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(CONTEXT_DOWNLOAD_AND_PLAY, contextItemIndex, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(CONTEXT_DOWNLOAD, contextItemIndex, 0, R.string.audio_context_menu_download);
						}
					}

					String downloadUrl = trackInfo.uri;
					boolean isDownloading = audioCacheService != null && audioCacheService.getStatus(downloadUrl) == CacheItem.CacheStatus.DOWNLOADING;
					if(isDownloading) {
						menu.add(CONTEXT_CANCEL_DOWNLOAD, contextItemIndex, 0, R.string.audio_context_menu_cancel_download);
					}
					
					String streamUrl = trackInfo.uri;
					CacheItem.CacheStatus streamStatus;
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canBeStreamed = audioCacheService != null && 
							((streamStatus = audioCacheService.getStatus(streamUrl)) != CacheItem.CacheStatus.STREAMING) &&
							streamStatus != CacheItem.CacheStatus.DOWNLOADING &&
							streamStatus != CacheItem.CacheStatus.DOWNLOADED &&
							streamStatus != CacheItem.CacheStatus.PLAYING;
					
					if(canBeStreamed) {
						menu.add(CONTEXT_STREAM, contextItemIndex, 0, R.string.audio_context_menu_stream);
					}

					// The live player decides pause, stop and rewind. Rewind needs a position
					// above 0, taken from the player for the current track or from the cache's
					// saved position for any other track.
					final boolean thisIsCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextItemIndex);
					if(thisIsCurrentTrack && audioService.isPlaying()) {
						menu.add(CONTEXT_PAUSE, contextItemIndex, 0, R.string.audio_context_menu_pause);
					}
					if(thisIsCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(CONTEXT_STOP, contextItemIndex, 0, R.string.audio_context_menu_stop);
						if(audioService != null && audioService.getPosition() > 0) {
							menu.add(CONTEXT_REWIND, contextItemIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						int savedPosition = audioCacheService.getPosition(trackInfo.uri);
						if(savedPosition > 0) {
							menu.add(CONTEXT_REWIND, contextItemIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					final boolean thisIsCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextItemIndex);
					// In this branch the playlist's recorded state, rather than the player's
					// flags, drives play, pause and stop.
					final AudioService.PlaybackState playbackState = playlist.state;
					
					if(!thisIsCurrentTrack || (playbackState != AudioService.PlaybackState.Playing)) {
						// not currently playing, show just play
						menu.add(CONTEXT_PLAY, contextItemIndex, 0, R.string.audio_context_menu_play);
					}
					if(thisIsCurrentTrack) {
						if((playbackState == AudioService.PlaybackState.Playing) || (playbackState == AudioService.PlaybackState.Preparing)) {
							menu.add(CONTEXT_PAUSE, contextItemIndex, 0, R.string.audio_context_menu_pause);
						}
						if(playbackState != AudioService.PlaybackState.Stopped) {
							menu.add(CONTEXT_STOP, contextItemIndex, 0, R.string.audio_context_menu_stop);
						}
						if(audioService != null && audioService.getPosition() > 0) {
							menu.add(CONTEXT_REWIND, contextItemIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						int savedPosition = audioCacheService.getPosition(trackInfo.uri);
						if(savedPosition > 0) {
							menu.add(CONTEXT_REWIND, contextItemIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete appears only for tracks the cache reports as cached.
					if(trackInfo != null) {
						if(audioCacheService.isCached(trackInfo.uri)) {
							menu.add(CONTEXT_DELETE_CACHED, contextItemIndex, 0, R.string.audio_context_menu_delete);
						}
					}
				}
			}
			if(allowShare) {
				menu.add(4, contextItemIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}
	/**
	 * Wraps the play intent for delivery to the service. Callers pass a fresh request code so each
	 * PendingIntent is distinct.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
	}
	/**
	 * Builds the PLAY intent with the track index, player type, playlist id, manager prefix and an
	 * optional title. It also carries a PendingIntent for the manager's LOAD of the same JSON
	 * file, under its own request code.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if(playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604918253_d348c131a3_PlaylistManager.getActionPrefix());
		if(title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		final Intent loadIntent = Podcast_1604918253_d348c131a3_PlaylistManager.createLoadIntent(context, "Podcast_1604918253_d348c131a3_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}
	private static String eventName() {
		return "Podcast".toLowerCase() + "_event";
	}
	/**
	 * Asks the manager to read the saved JSON playlist, with ageLimit in milliseconds as the
	 * maximum file age. The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
	 * triggers expandPlaylist.
	 */
	private void loadPlaylistFile(long ageLimit) {
		final Intent service = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.action.LOAD", null, this, Podcast_1604918253_d348c131a3_PlaylistManager.class);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918253_d348c131a3_playlist.json");
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
		this.startService(service);
	}
	/**
	 * Sets a playlist with this list's id, source, modes and episode activity, but no tracks, as
	 * the manager's current list. The service then expands the resource arrays into it and saves
	 * the result to the JSON file. Refresh progress shows until the expanded or error broadcast
	 * arrives.
	 */
	private void expandPlaylist() {
		final Intent service = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604918253_d348c131a3_PlaylistManager.class);
		final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Podcast_1604918253_d348c131a3/podcast_playlist_136";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3_Episode";
		Podcast_1604918253_d348c131a3_PlaylistManager.setCurrentPlaylist(builder.build());
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604918253_d348c131a3_track_files);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604918253_d348c131a3_track_titles);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604918253_d348c131a3_track_descriptions);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604918253_d348c131a3_track_types);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918253_d348c131a3_playlist.json");
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(service);
		showRefreshAction();
	}
	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/**
	 * Negative indices are ignored. The list is shared through the manager's static current
	 * playlist, and the episode screen opens only after the interstitial step finishes, through
	 * IntentLauncher.
	 */
	@Override
	public void onItemClick(int index) {
		if(index < 0) {
			return;
		}
		final Intent itemIntent = new Intent(this, Podcast_1604918253_d348c131a3_Episode.class);
		itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itemIntent.putExtra("TRACK_INDEX", index);

		Podcast_1604918253_d348c131a3_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, itemIntent));
	}
	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
	}
	/**
	 * Expands the refresh item's action view when the menu exists; otherwise refreshActive is set,
	 * so onCreateOptionsMenu shows the progress later.
	 */
	private void showRefreshAction() {
		if(refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshActive = false;
		} else {
			// the menu is not ready yet, show progress once it is created
			refreshActive = true;
		}
	}
	/**
	 * Collapses the refresh progress and clears refreshActive, so a later menu rebuild does not
	 * bring it back.
	 */
	private void clearRefreshAction() {
		if(refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshActive = false;
	}
	/**
	 * The manager reads the list from its static current playlist, so that must be set before the
	 * SAVE intent starts.
	 */
	private void savePlaylistToFile() {
		final Intent service = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.action.SAVE", null, this, Podcast_1604918253_d348c131a3_PlaylistManager.class);
		service.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918253_d348c131a3_playlist.json");
		Podcast_1604918253_d348c131a3_PlaylistManager.setCurrentPlaylist(playlist);
		startService(service);
	}
	/**
	 * Stores the first fully visible row in the activity's private preferences, with 0 when no row
	 * is fully visible, together with the playlist state name and current index. commit writes
	 * synchronously.
	 */
	private void saveScrollPosition() {
		if(layoutManager != null) {
			int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(firstVisiblePosition == RecyclerView.NO_POSITION) {
				firstVisiblePosition = 0;
			}
			
			final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if(prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				
				if(editor != null) {
					editor.putInt("listIndex", firstVisiblePosition);
					if(playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	/**
	 * Scrolls back to the stored row, or to row 0 when none is stored.
	 */
	private void restoreScrollPosition() {
		final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
			final int defaultIndex = 0;
			final int prefIndex = prefs.getInt("listIndex", defaultIndex);
			if(layoutManager != null) {
				layoutManager.scrollToPosition(prefIndex);
			}
		}
	}
	/**
	 * Each call starts a new scan; the field keeps only the newest one, and that is the one onStop
	 * cancels.
	 */
	private void startLoadTask() {
		loadTask = new PlaylistCacheTask();
		if(loadTask != null) {
			loadTask.execute(new Void[0]);
		}
	}
	/**
	 * Can be called from a fetch listener. The pending fetch is cleared at once, and all dialog
	 * work is posted to uiHandler. The final isDifferentFromLastHtml call's result is not used.
	 */
	private void showTrackInfo(final AudioItem audioItem, final DownloadResult downloadResult) {
		pendingInfoTask = null;
		pendingAudioItem = null;
		if(uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_PROGRESS);
					setTrackInfo(audioItem, downloadResult);
					infoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isDifferentFromLastHtml(audioItem.uri);
				}
			});
		}
	}
	/**
	 * An empty result gives only the item title. A real result appends two line breaks and the
	 * song title when there is one, and builds the status text: online or offline, current and
	 * unique listeners, peak, max and bitrate, one per line. Artist, album and year are blanked,
	 * so onPrepareDialog hides those rows.
	 */
	private void setTrackInfo(AudioItem audioItem, DownloadResult downloadResult) {
		final String newLine = System.getProperty("line.separator");
		String shoutcastInfo = "";
	
		if(downloadResult == null || downloadResult == DownloadResult.empty()) {
			trackInfoTitle = audioItem.title;
		} else {
			trackInfoTitle = downloadResult.getSongTitle().length() > 0 ? audioItem.title + newLine + newLine + downloadResult.getSongTitle() : audioItem.title;
			
			String newString = getString(downloadResult.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			shoutcastInfo += newString;
			shoutcastInfo += newLine;
			
			newString = getString(R.string.metadata_current_listeners, downloadResult.currentListeners, downloadResult.uniqueListeners);
			shoutcastInfo += newString;
			shoutcastInfo += newLine;
			
			newString = getString(R.string.metadata_peak_listeners, downloadResult.peakListeners);
			shoutcastInfo += newString;
			shoutcastInfo += newLine;
			
			newString = getString(R.string.metadata_max_listeners, downloadResult.maxListeners);
			shoutcastInfo += newString;
			shoutcastInfo += newLine;
			
			newString = getString(R.string.metadata_bitrate, downloadResult.bitrate);
			shoutcastInfo += newString;
		}
		trackInfoShoutcast = shoutcastInfo;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}
	/**
	 * Returns the "listening to" string for "title (artist, album, date) uri", keeping only the
	 * present parts. For example, title "Ep 1" with only album "S1" gives "Ep 1 (S1) " followed by
	 * the uri. Without a title the uri alone is used, and a null item gives an empty label.
	 */
	private String buildTrackLabel(AudioItem currentTrack) {
		String trackLabel = "";
		
		if(currentTrack != null && currentTrack.title != null && currentTrack.title.length() > 0) {
			String title = currentTrack.title;
			boolean hasArtist = currentTrack.artist != null && currentTrack.artist.length() > 0;
			boolean hasAlbum = currentTrack.album != null && currentTrack.album.length() > 0;
			boolean hasYear = currentTrack.date != null && currentTrack.date.length() > 0;
			if(hasArtist || hasAlbum || hasYear) {
				title += " (";
				
				if(hasArtist) {
					title += currentTrack.artist;
					if(hasAlbum) {
						title += ", " + currentTrack.album;
					}
					if(hasYear) {
						Date stamp = DateParser.parse(currentTrack.date);
						title += ", " + DateUtils.formatDateTime(this, stamp.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
				} else if(hasAlbum) {
					title += currentTrack.album;
					if(hasYear) {
						Date stamp = DateParser.parse(currentTrack.date);
						title += ", " + DateUtils.formatDateTime(this, stamp.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
				} else if(hasYear) {
					Date stamp = DateParser.parse(currentTrack.date);
					title += DateUtils.formatDateTime(this, stamp.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				}
				title += ")";
			}
			if(title.length() > 0) {
				title += " ";
			}
			title += currentTrack.uri;
			trackLabel = title;
		} else if(currentTrack != null) {
			if(currentTrack.uri != null && currentTrack.uri.length() > 0) {
				trackLabel = currentTrack.uri;
			}
		}
		
		return getString(R.string.listening_to, trackLabel);
	}
	/**
	 * Before the service receives newPlaylist, its position and state are carried over. If the
	 * service plays a different list, this returns without changes. Otherwise the service's
	 * current item is located in the new list, first by item and then by uri, that index is made
	 * current when valid, and the service's state is copied. A service with no list simply
	 * receives the new one.
	 */
	private void setSavedPositionHelper(Playlist newPlaylist) {
		if(audioService == null || newPlaylist == null) {
			return;
		}
		
		final Playlist currentPlaylist = audioService.getPlaylist();
		if(currentPlaylist != null) {
			Playlist.prepare();
			
			if(!currentPlaylist.matches((Object) playlist)) {
				if(!currentPlaylist.isSamePlaylist(newPlaylist)) {
					return; // don't mess with music playing from elsewhere
				}
				int targetedTrackIndex = currentPlaylist.getCurrentIndex();
				if(targetedTrackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(targetedTrackIndex), audioService.getCurrentItem())) {
					AudioItem audioItem = audioService.getCurrentItem();
					if(audioItem != null) {
						targetedTrackIndex = newPlaylist.indexOf(audioItem);
						if(targetedTrackIndex == -1) {
							targetedTrackIndex = newPlaylist.indexOfUri(audioItem.uri);
						}
					} else {
						targetedTrackIndex = -1;
					}
				}
				if(newPlaylist.isValidIndex(targetedTrackIndex)) {
					newPlaylist.setCurrentIndex(targetedTrackIndex);                        
				}
			}
			newPlaylist.state = audioService.getState();
		}
		
		audioService.setPlaylist(newPlaylist);
		audioService.playerType = 2;
	}
	/**
	 * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE in
	 * the shared preferences file. A non-empty message is shown through the reused toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			if(message != null && message.length() > 0) {
				if(toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if(toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if(shuffleMode == null) {
			if(playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if(audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	/**
	 * Both buttons share one listener, which tells them apart by the which argument; cancelling
	 * calls cancelListener.
	 */
	private void showChoiceDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
	}
	/**
	 * True only for a non-empty file name whose path, as built by the cache service, exists on
	 * disk.
	 */
	private boolean isCacheFilePresent(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0 && new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * Looks up the time view lazily and skips the update while the layout has no such view.
	 */
	private void setTimeText(final String text) {
		if(currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(text);
		}
		
	}
	/**
	 * True only when the bound service holds a list that isSamePlaylist matches with this one;
	 * receivers and transport buttons rely on it.
	 */
	private boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	private static boolean isExternalStorageMounted() {
		boolean extStorageAvailable = false;

		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			extStorageAvailable = true;
		}
		return extStorageAvailable;
	}
	/**
	 * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE means there is no
	 * phone.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	/**
	 * Checks for mounted external storage, a playlist, a valid index and a non-live track. A
	 * ringtone also needs telephony. The item, folder and type then go to SetRingtoneService,
	 * whose result arrives as a broadcast; each failed check shows its own toast instead.
	 */
	private void setAsRingtone(int position, int type) {

		Playlist p = playlist;
		if(isExternalStorageMounted()) {
			if(p != null) {
				AudioItem track = null;
				if(p.isValidIndex(position) == true) { 
					track = p.getItem(position);
				}
				if(track != null) {
					if(track.type.isLiveStream() == true) {
						String typeName = getRingtoneTypeName(type);
						String msg = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if(!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingToneIntent = new Intent(this, SetRingtoneService.class);
						setRingToneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", track);
						setRingToneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", p.folder);
						setRingToneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingToneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Marks the index as current and takes the item from the adapter, so nothing plays before an
	 * adapter exists. The service receives this list and a PLAY intent with the index and any
	 * saved seek position of 0 or more, and it is bound here if it is not bound yet.
	 */
	private void playTrack(int trackIndex) {
		if(playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem currentTrack = adapter != null ? adapter.getItem(trackIndex) : null;
		if(currentTrack != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);

			final Intent itemIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			itemIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			if(audioCacheService != null) {
				// resume from the position saved in the cache
				int savedSeekPosition = audioCacheService.getPosition(currentTrack.uri);
				if(savedSeekPosition >= 0) {
					itemIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedSeekPosition);
				}
			}
			startService(itemIntent);
		
			// Cleared so the title view is looked up again on the next setTrackTitle.
			trackTitleView = null;
			
			if(!serviceBound) {
				serviceBindRequested = true;
				bindService(itemIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	/**
	 * statusText is updated even when no view is found, so the text is still saved and re-applied
	 * after recreation.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		
		if(trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}
		
	}
	/**
	 * Remembers the request and asks for confirmation. OK opens the system write-settings page for
	 * this package, whose result returns through onActivityResult; cancel or any other button
	 * forgets the request.
	 */
	private void requestSettingsPermission(int requestType, int listIndex) {
		pendingRequestCode = requestType;
		pendingTrackIndex = listIndex;

		DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					settingsIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(settingsIntent, REQUEST_WRITE_SETTINGS);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};
		showChoiceDialog(getString(R.string.write_settings_permission_request), dialogButtonListener, cancelListener);
	}
	/**
	 * With storage permission already granted, the ringtone is set at once. Otherwise the system
	 * asks, after a rationale dialog when Android says one is due. The result reaches
	 * onRequestPermissionsResult under the same request codes 1 to 3.
	 */
	private void requestStoragePermission(int requestType, int listIndex) {
		pendingRequestCode = requestType;
		pendingTrackIndex = listIndex;
		
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Podcast_1604918253_d348c131a3.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};
				showChoiceDialog(getString(R.string.file_save_permission_request), dialogButtonListener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestType);
			}
		} else {
			switch(requestType) {
			case 1:
				setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}
	/**
	 * False for a null uri or for the uri recorded as the last failed stream.
	 */
	private boolean isDifferentFromLastHtml(String audioUrl) {
		boolean different = false;

		different = audioUrl != null && !audioUrl.equals(lastBadHtml);
		
		return different;
	}
	/**
	 * Settings.System.canWrite exists only from API 23; earlier versions grant the write with the
	 * install, so true is returned.
	 */
	private boolean canWriteSettings() {
		boolean result = false;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		} else {
			result = true;
		}
		
		return result;
	}
	/**
	 * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
	 * any other type.
	 */
	private String getRingtoneTypeName(int type) {
		int stringId;
		
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			stringId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			stringId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			stringId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return getString(stringId);
	}
	/**
	 * The first call creates the adapter; later calls swap its playlist and cache. The saved
	 * scroll position is then restored. Autoplay runs only when the service is stopped, or paused
	 * on another list, so playback of this list is never interrupted; the pending index is cleared
	 * whether or not it was played.
	 */
	private void refreshList() {
		if(recyclerView == null) {
			return;
		}
		
		if(recyclerView.getAdapter() == null) {
			PlaylistAdapter2 listAdapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604918253_d348c131a3);
			recyclerView.setAdapter(listAdapter);
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setPlaylist(playlist);
				if(audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		
		restoreScrollPosition();

		if(playlist != null && audioService != null) {
		    if(this.pendingAutoPlayIndex >= 0) {
		        boolean currentPlaylistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		        if(audioService.isStopped() || (audioService.isPaused() && !currentPlaylistIsPlaying)) {
		            this.playTrack(this.pendingAutoPlayIndex);
		        }
		        this.pendingAutoPlayIndex = -1;
		    } else if(this.autoPlayOnLoad == true) {
		        boolean currentPlaylistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		        if(audioService.isStopped() || (audioService.isPaused() && !currentPlaylistIsPlaying)) {
		            playTrack(0);
		        }
		    }
		    this.autoPlayOnLoad = false;
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if(!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	/**
	 * Ignores every broadcast unless the service plays this list. State changes redraw the rows,
	 * position changes move the seek bar (skipped after onStop nulls it), and errors replace the
	 * track title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			
			if(isPlayingThisPlaylist() == false) { // make sure this is about this audio playlist
				return;
			}
			
			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if(seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(FormatUtils.formatMilliseconds(seekPosition));
				}
			} else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// do nothing for this
			} else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			} else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if(errorMsg != null) {
					setTrackTitle(errorMsg);
				}
			}
		}
	}
	/**
	 * Reacts to the playlist manager's results. needToUpdatePlayer is computed before the list is
	 * replaced, so it compares the service's list with the old one. A loaded list is saved back to
	 * file; an expanded one is not, because the expand request already asked for saving.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			    boolean needToUpdatePlayer = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
			    Playlist.ShuffleMode shuffleMode = getShuffleMode();
			    
			    Playlist loadedPlaylist = Podcast_1604918253_d348c131a3_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					// Carries the player's current item and state into the new list before the
					// rows are rebuilt.
					setSavedPositionHelper(playlist);
					
					refreshList();
					savePlaylistToFile();
					if(needToUpdatePlayer) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				    
				    supportInvalidateOptionsMenu();
				}
			} else if("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved file exists, so the list is rebuilt from the resource arrays.
				expandPlaylist();
			} else if("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			    boolean needToUpdatePlayer = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
			    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
			    Playlist.ShuffleMode shuffleMode = getShuffleMode();
			    
			    Playlist loadedPlaylist = Podcast_1604918253_d348c131a3_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					setSavedPositionHelper(playlist);
					
					refreshList();
					if(needToUpdatePlayer) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				    
				    supportInvalidateOptionsMenu();
				}
				clearRefreshAction();
			} else if("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if("com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if(statusText != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch(status) {
					case ERROR_EXPANDING:
						clearRefreshAction();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1604918253_d348c131a3.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	/**
	 * Keeps the rows in step with the cache. Status changes redraw them, a deletion toasts only
	 * for a uri in this list, a loaded cache file (either the shared one or this activity's)
	 * triggers a rescan and redraw, and non-empty error messages are toasted.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			} else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String datPath;
				
				datPath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(datPath != null && datPath.length() > 0) {
					if(playlist != null) {
						playlist.indexOfUri(datPath);
					}
				}
			} else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String datPath;
				
				datPath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(datPath != null && datPath.length() > 0) {
					if(playlist != null) {
						int index = playlist.indexOfUri(datPath);
						if(index != -1) {
							Toast.makeText(Podcast_1604918253_d348c131a3.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				
				if(filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604918253_d348c131a3_cache.dat"))) {
					startLoadTask();

					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

			} else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if(errorMsg != null && errorMsg.length() > 0) {
					Toast.makeText(Podcast_1604918253_d348c131a3.this, errorMsg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	// checks the cache state of every track and updates it in the background
	@SuppressWarnings("unchecked")
	final class PlaylistCacheTask extends AsyncTask {
		/**
		 * Runs off the UI thread over a snapshot of the two services taken at the start, so a
		 * disconnect during the scan does not null them mid-loop. The downloaded flag is cleared
		 * when storage is unmounted or the file is missing. A DOWNLOADED status without the flag
		 * is confirmed, or reset to NONE. Returns whether anything changed.
		 */
		@Override
		protected Boolean doInBackground(Object[] params) {
			boolean listChanged = false;
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604918253_d348c131a3.this.audioService;
			
			if(playlist != null && cache != null) {
				boolean exStoreMounted = StorageUtils.isStorageAvailable();
				boolean connectedToWifi = StorageUtils.isStreamAllowed();
				
				if(audioService != null) {
					final boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
					// When another list is active, tracks are compared with AudioItem.empty()
					// instead of the service's current item.
					final AudioItem playingTrack = playlistIsActive ? audioService.getCurrentItem() : AudioItem.empty();
					final int numTracks = playlist.size();
					
					// The loop checks isCancelled on every step, so onStop's cancel ends the scan
					// early.
					for(int i = 0; i < numTracks && !this.isCancelled(); i++) {
						final AudioItem track = playlist.getItem(i);
						
						if(track != null) {
							final String nwbUrl = track.uri;
							final boolean isPlayingTrack = track.isSameAs(playingTrack);

							if(cache.contains(nwbUrl)) {
								CacheItem item = cache.getCacheItem(nwbUrl);
								
								if(item.downloaded == true) {
									if(exStoreMounted == false || !isCacheFilePresent(cache, item.fileName)) {
										cache.setDownloaded(nwbUrl, false);
										listChanged = true;
									}
								} else {
									if(item.status == CacheItem.CacheStatus.DOWNLOADED) {
										boolean externalStorageError = exStoreMounted == false || !isCacheFilePresent(cache, item.fileName);
										if(externalStorageError == false) {
											cache.setDownloaded(nwbUrl, true);
										} else {
											cache.setStatus(nwbUrl, CacheItem.CacheStatus.NONE);
										}
										listChanged = true;
									}
								}
								CacheItem.CacheStatus itemStatus = item.status;
								// Queued items are downloaded only when StorageUtils allows
								// streaming, and only when they are remote and not live.
								if(connectedToWifi && itemStatus == CacheItem.CacheStatus.QUEUED) {
									if(track.isRemote()) {
										if(!track.type.isLiveStream()) {
											cache.download(track.uri, false);
										}
									}
								} else if(itemStatus == CacheItem.CacheStatus.PLAYING || itemStatus == CacheItem.CacheStatus.STREAMING) {
									// A PLAYING or STREAMING mark on a track the player is no
									// longer on is set back to STOPPED.
									if(playlistIsActive == false || isPlayingTrack == false) {
										cache.setStatus(nwbUrl, CacheItem.CacheStatus.STOPPED);
										listChanged = true;
									}
								}
							}
							// The track actually playing is marked STREAMING or PLAYING according
							// to the player, or PAUSED; a stopped player leaves its status alone.
							if(playlistIsActive && isPlayingTrack) {
								if(audioService.isPlaying()) {
									CacheItem.CacheStatus state = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
									cache.setStatus(nwbUrl, state);
									listChanged = true;
								} else if(audioService.isPaused()) {
									cache.setStatus(nwbUrl, CacheItem.CacheStatus.PAUSED);
									listChanged = true;
								}
							}
						}
					}
				} else {
					// Without the audio service only the download flags are reconciled; no play
					// states are touched.
					final int numTracks = playlist.size();
					
					for(int i = 0; i < numTracks && !this.isCancelled(); i++) {
						final AudioItem track = playlist.getItem(i);
						
						if(track != null) {
							final String nwbUrl = track.uri;
							
							if(cache.contains(nwbUrl)) {
								CacheItem item = cache.getCacheItem(nwbUrl);
								
								if(item.downloaded == true) {
									if(exStoreMounted == false || !isCacheFilePresent(cache, item.fileName)) {
										cache.setDownloaded(nwbUrl, false);
										listChanged = true;
									}
								} else {
									if(item.status == CacheItem.CacheStatus.DOWNLOADED) {
										boolean externalStorageError = exStoreMounted == false || !isCacheFilePresent(cache, item.fileName);
										if(externalStorageError == false) {
											cache.setDownloaded(nwbUrl, true);
										} else {
											cache.setStatus(nwbUrl, CacheItem.CacheStatus.NONE);
										}
										listChanged = true;
									}
								}
							}
						}
					}
				}
			} else if(playlist != null){
				AudioCacheService service = cache;
			}
			return listChanged;
		}
		@Override
		protected void onCancelled() {
		}
		/**
		 * Redraws the rows only for a scan that was not cancelled and changed at least one entry.
		 */
		@Override
		protected void onPostExecute(Object iResult) {
			final Boolean hasCachedStreams = (Boolean) iResult; 
			
			if(isCancelled() == false) {
				if(hasCachedStreams == true) {
					if(recyclerView != null) {
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
