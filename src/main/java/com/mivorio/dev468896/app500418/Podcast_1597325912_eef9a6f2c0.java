/*
 * Shows a podcast episode list in a RecyclerView and drives playback and downloads of its items
 * through two bound services. The audio service plays a Playlist, and the cache service tracks
 * downloaded copies, saved positions and per-URI status. onStart binds both services and registers
 * four local broadcast receivers, and onStop undoes all of it. The playlist is either built
 * straight from array resources or, when expandable, loaded or expanded by a separate playlist
 * manager service. That service reports back by broadcast, and the activity then adopts the
 * manager's current playlist and pushes it to the audio service. Context menu entries encode the
 * action in the group id and the playlist index in the item id, and the ringtone actions run a
 * write-settings-then-storage permission chain whose state lives in pendingGroupId and
 * pendingItemId.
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.RepeatMode;
import com.mivorio.dev468896.app500418.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Acts as the click listener for the transport buttons and as the adapter's row listener, so the
 * adapter calls back here both for a long-press context menu (onCreateItemContextMenu) and for a
 * plain row tap (onItemClick).
 */
public class Podcast_1597325912_eef9a6f2c0 extends MivorioActivity 
	implements View.OnClickListener, 
	           PlaylistAdapter2.ContextMenuListener,
			   PlaylistAdapter2.ItemClickListener {

	/**
	 * Static, so it is shared by every instance of this activity; it gates the "download" and
	 * "download and play" entries in the context menu.
	 */
	private static boolean downloadItemsEnabled = true;

	/**
	 * Set in onCreate and used by onStart and onStop to register and unregister the receivers, so
	 * it must exist before onStart runs.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * -1 means unset; onCreate fills it from ActivityUtils.indexOfActivity, and the share actions
	 * use it to build their fallback text from the activity title.
	 */
	int themeId = -1;

	/**
	 * Vertical scroll offset of the track info dialog's scroll view; it is saved in instance
	 * state, restored in onCreate, reset to 0 each time new track info is shown and applied in
	 * onPrepareDialog.
	 */
	int infoScrollY;
	/**
	 * These six strings hold the content of the track info dialog (id 2). They are filled by
	 * onTrackInfoReady or by the metadata callback, read by onPrepareDialog and carried across
	 * recreation in the saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Context action group (1 ringtone, 2 notification, 3 alarm) and playlist index waiting on a
	 * permission answer; -1 in either means nothing is pending, and every outcome path resets
	 * both.
	 */
	private int pendingGroupId = -1;
	private int pendingItemId = -1;
	
	/**
	 * Static helper that decides whether ads are shown; isAdEnabled asks it with the fixed key
	 * "none".
	 */
	static private MivorioActivity.AdHelper adsHelper = new MivorioActivity.AdHelper();

	/**
	 * List shown in the RecyclerView; it can be replaced by the audio service's own instance on
	 * connect or by the manager's playlist after a load or expand broadcast.
	 */
	private Playlist playlist;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Cleared when the cache service disconnects, together with the adapter's cache.
	 */
	private CacheSnapshot cacheProvider;

	/**
	 * The seek bar and title view are nulled in onStop; the code that writes to them checks for
	 * null, and the title view is looked up again lazily by setTrackTitle.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	/**
	 * Holds the last title id passed to applyColors that was not -1.
	 */
	private int lastProgressValue;
	/**
	 * Last text written to the track title; it is kept even when the view is missing and is saved
	 * in instance state so onCreate can show it again.
	 */
	private String statusText;
	private TextView trackTitleView;
	
	/**
	 * A single Toast reused by setRepeatMode, so repeated taps replace the text of one toast
	 * instead of queueing several.
	 */
	private Toast toast = null;

	private int unsetPosition = -536870913;
	private int unsetPosition2 = -536870913;
	/**
	 * These three flags gate context groups 1, 2 and 3; while a flag is false its group does
	 * nothing and onContextItemSelected still returns true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	/**
	 * shareEnabled adds the share entry to each row's context menu; showShareAction decides
	 * whether the options menu keeps the share item as an always-visible action.
	 */
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	
	/**
	 * True while the track info dialog is meant to be visible; the dialog's OK and cancel handlers
	 * clear it, and onCreate uses it to force a fresh playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose information the progress dialog (id 3) is fetching; it is parcelled into the
	 * saved state so the fetch restarts after recreation, and it is cleared as soon as a result or
	 * failure arrives.
	 */
	AudioItem pendingItem;
	/**
	 * Inflated once in onCreateDialog for dialog 2 and filled in onPrepareDialog.
	 */
	private View infoView;
	/**
	 * The running track info fetch (a downloader, an asset task or a metadata task); it is
	 * cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask infoTask;
	/**
	 * Volatile because it is read by isNewBadHtml, which a background callback path also reaches;
	 * a URI equal to it skips the network fetch for live streams.
	 */
	volatile String lastBadHtml;

	/**
	 * Flipped by blinkRunner on each tick, so the current-time label alternates between visible
	 * and invisible.
	 */
	private boolean blinkVisible = false;

	/**
	 * Created on the UI thread, so the Runnables that background callbacks post through it run on
	 * the UI thread, where dialogs and views may be touched.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * The four receivers are created and registered in onStart only while null, and onStop
	 * unregisters them and sets them back to null, so each one is registered at most once per
	 * start.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * When false, onCreateOptionsMenu removes the refresh item; it is set whenever the playlist
	 * can be expanded from a feed.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the track resources describe a playlist that the manager service must load or
	 * expand, rather than one built directly in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * Records that the refresh spinner was requested before the options menu existed, so
	 * onCreateOptionsMenu can start it once refreshMenuItem is known.
	 */
	private boolean progressRunning;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainedForConfig;
	/**
	 * When true, updateAdapter or the audio connection starts track 0 once the service and
	 * playlist are both ready; it is cleared after one use.
	 */
	private boolean pendingRefresh;
	
	/**
	 * Kept only when the refresh item survives onCreateOptionsMenu; startRefreshProgress and
	 * stopRefreshProgress expand or collapse its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Track index taken from the launching intent's "AutoPlayTrack" extra, with -1 meaning none;
	 * either the audio connection or updateAdapter consumes it once and resets it to -1.
	 */
	private int autoPlayTrack = -1;
	
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Latest cache reconciliation task; onStop cancels it.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * cacheBindRequested marks a bindService call that is still waiting for its connection
	 * callback, so onStart does not bind twice; onStop resets both flags after unbinding.
	 */
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private boolean cacheBindRequested;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * On connect this reconciles the two playlists. If the service has none or an empty one, it
	 * takes ours; if the service holds the same playlist, we adopt the service's instance so the
	 * current index and state are shared objects. A different playlist in the service is left as
	 * it is.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// The binder is unwrapped through its reference field; the null check below covers a
        	// reference that yields no service.
        	audioService = (AudioService) ((WeakBinder) service).reference.get();
        	audioBound = true;

        	if (playlist != null && audioService != null) {
        		Playlist servicePlaylist = audioService.getPlaylist();
        		if (servicePlaylist == null || servicePlaylist.size() == 0) {
        			audioService.setPlaylist(playlist);
    				audioService.playerType = 2;
    				audioService.setAutoPlay(true);
        		} else if (playlist.isSamePlaylist(servicePlaylist)) {
        			// From here on, changes the service makes to the current index are visible in
        			// this activity's list without copying.
        			playlist = servicePlaylist;
    				audioService.playerType = 2;
    				audioService.setAutoPlay(true);
        			
    				// The adapter has to switch to the same instance, or it would keep drawing the
    				// old playlist's current row.
    				PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
    				if (adapter != null) {
    					adapter.setPlaylist(servicePlaylist);
    				}
        		}

        		// The sync depends on what the service is playing, so it is rerun once the service
        		// is known.
        		startCacheSync();

        		// An explicit autoplay index wins over pendingRefresh; both are cleared here so
        		// playback starts only once even if updateAdapter also runs.
        		if (autoPlayTrack >= 0) {
            		playTrackAt(autoPlayTrack);
            		autoPlayTrack = -1;
            		pendingRefresh = false;
        		} else if (pendingRefresh) {
        			// Track 0 is used when a refresh asked for playback without naming an index.
        			playTrackAt(0);
        			pendingRefresh = false;
        		}
        	}
        	
        	// The visibility of "go to current track" depends on audioService, so the menu is
        	// rebuilt now that it is set.
        	supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	// Only the flag changes; the audioService reference stays until onDestroy clears it.
        	audioBound = false;
        }
     };

	/**
	 * On connect this points the cache service at this activity's own cache file, gives the cache
	 * to the adapter for per-row status, and reruns the cache sync.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			// The shared cache file name is passed to mergeAndDelete before the per-activity file
			// is set as current; onStart repeats the same pair of calls when the service is
			// already bound.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1597325912_eef9a6f2c0_cache.dat");

			// Autoplay is re-enabled only when the audio service is playing this very playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}

			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}

			// Reruns the sync now that the cache is available; the task does nothing while
			// cacheService is null.
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The adapter is detached from the cache so rows stop querying a service that is gone.
			cacheBound = false;
			cacheProvider = null;

			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};
     
	/**
	 * audioBindRequested works like cacheBindRequested: it prevents a second bindService while the
	 * first is still pending.
	 */
	private boolean audioBound;
	private boolean audioBindRequested;
	private AudioService audioService;

 	/**
 	 * Handles the transport buttons. Play, pause and stop always go to the audio service as start
 	 * intents. Previous and next go to the service only while it plays this playlist; otherwise
 	 * they move this playlist's own cursor and redraw the list.
 	 */
 	@Override
    public void onClick(View v) {
    	if (v == null) {
    		return;
    	}
    	
    	int viewId = v.getId();
    	if (viewId == R.id.play) {
    		if (audioService != null) {
        		// The playlist is handed over before the play intent, so the TRACK_INDEX extra
        		// (the current index, or 0 without a playlist) refers to this playlist.
        		audioService.setPlaylist(playlist);
    			audioService.playerType = 2;

    			// The intent action comes from the service instance itself, and the target class
    			// is the service's runtime class.
    			Intent i = new Intent(audioService.getPlayAction(), 
    								  null, 
    								  this, 
    								  audioService.getClass());
    			i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", 
    					   playlist != null ? playlist.getCurrentIndex() : 0);
    			i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 
    					   2);
    			
    			startService(i);

    			getEventName();
    			String eventLabel = getString(
    									R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
    		}
    	} else if (viewId == R.id.pause) {
    		if (audioService != null) {
    			startService(new Intent(audioService.getPauseAction(), 
    									null, 
    									this, 
    									audioService.getClass()));
    		}
    	} else if (viewId == R.id.stop) {
    		if (audioService != null) {
    			startService(new Intent(audioService.getStopAction(), 
    									null, 
    									this, 
    									audioService.getClass()));
    		}
    	} else if (viewId == R.id.prev) {
    		// The same check is used for next: while another playlist is playing, the buttons only
    		// move the highlighted row here.
    		if (isPlayingThisPlaylist()) {
    			startService(new Intent(audioService.getPreviousAction(), 
    									null, 
    									this, 
    									audioService.getClass()));
    		} else {
    			if (playlist != null) {
    				playlist.previous();
    				// A full redraw is needed because both the old and the new current rows change
    				// their look.
    				RecyclerView.Adapter adapter = recyclerView.getAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
    						.show();
    			}
    		}
    	} else if (viewId == R.id.next) {
    		if (isPlayingThisPlaylist()) {
    			startService(new Intent(audioService.getNextAction(), 
						  				null, 
						  				this, 
						  				audioService.getClass()));
    		} else {
    			if (playlist != null) {
    				playlist.next(Playlist.AdvanceReason.MANUAL);
    				RecyclerView.Adapter adapter = recyclerView.getAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						 .show();
    			}
    		}
    	} else if (viewId == R.id.indicator_shuffle) {
    		ShuffleMode shuffleMode = getShuffleMode();
    		if (shuffleMode == ShuffleMode.SEQUENTIAL) {
    			shuffleMode = ShuffleMode.SHUFFLE;
        		String t = getString(R.string.audio_shuffle_is_on);
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
        		String t = getString(R.string.audio_shuffle_is_off);
			}
    	} else if (viewId == R.id.indicator_repeat) {
			RepeatMode mode = RepeatMode.OFF;
    		switch (mode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, 
							  getString(R.string.repeating_current_song));
				break;
				
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, 
						      getString(R.string.repeating_all_songs));
				break;
				
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, 
							  getString(R.string.repeat_is_off));
				break;

			default:
				break;
			}
    	}
    }

    /**
     * The item id is the playlist index and the group id picks the action, matching the ids added
     * in onCreateItemContextMenu. A -1 item id is not one of this activity's entries and goes to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	int index = item.getItemId();
    	if (index == -1) {
    		return super.onContextItemSelected(item);
    	}
    	
    	int groupId = item.getGroupId();
    	// Group 6 fetches track info: it stores the item and opens progress dialog 3, whose
    	// onPrepareDialog starts the fetch.
    	if (groupId == 6) {
    		if (playlist != null) {
    			AudioItem i = playlist.getItem(index);
    			if (i != null) {
    				pendingItem = i;
    				showDialog(3);
    			}
    		}
    		
    		return true;
    	}

    	Intent intent = null;
    	
    	switch (groupId) {
    	// Ringtone path: with settings already writable it goes straight to the storage permission
    	// step; otherwise it first sends the user to the write-settings screen, and
    	// onActivityResult continues the chain.
    	case 1:
	    	if (canSetRingtone) {
	    		if (canWriteSettings()) {
	    			requestStoragePermission(1, index);
	    		} else {
	    			requestWriteSettingsPermission(1, index);
	    		}
	    	}
	    	
	    	break;
	    	
    	case 2:
	    	if (canSetNotificationSound) {
	    		if (canWriteSettings()) {
	    			requestStoragePermission(2, index);
	    		} else {
	    			requestWriteSettingsPermission(2, index);
	    		}
	    	}
	    	
	    	break;
	    	
    	case 3:
	    	if (canSetAlarmSound) {
	    		if (canWriteSettings()) {
	    			requestStoragePermission(3, index);
	    		} else {
	    			requestWriteSettingsPermission(3, index);
	    		}
	    	}
	    	
	    	break;
	    	
    	// Share builds a text/plain ACTION_SEND from describeNowPlaying, falling back to a
    	// listening-to line with the activity title when the text is empty.
    	case 4:
    		if (shareEnabled) {
    			if (playlist != null) {
    				AudioItem i = playlist.getItem(index);
    	    		if (i != null) {
    	    			String t = describeNowPlaying(i);
    		    		if (t.length() == 0) {
    		    			t = getString(R.string.listening_to, 
    		    						  ActivityUtils.getActivityTitle(
    		    								  this, themeId));
    		    		}
    		    		
    	    			intent = new Intent(Intent.ACTION_SEND);
    		    		intent.setType("text/plain");
    		    		intent.putExtra(Intent.EXTRA_TEXT, t);
    	    		} else {
    	    			Toast.makeText(this, 
    	    						   R.string.error_could_not_get_selected_item, 
    	    						   Toast.LENGTH_LONG)
    						 .show();
    	    		}
    	    	} else {
    	    		Toast.makeText(this, 
    	    					   R.string.error_no_playlist, 
    	    					   Toast.LENGTH_LONG)
						 .show();
    	    	}
    			
    			if (intent != null) {
    				startActivity(intent);
    			}
    		}
    		
    		break;
    		
    	// Download and play applies only to remote items that are not live streams. The cache
    	// service gets a PendingIntent that plays this index, which it can fire once the file is
    	// ready. Without a bound cache the same request goes out as a DOWNLOAD start intent with
    	// an AUTOPLAY extra.
    	case 11:
    		if (playlist != null) {
    			AudioItem i = playlist.getItem(index);
    			if (i != null && i.isRemote() && !i.type.isLiveStream()) {
    				// A fresh request code per call keeps each PendingIntent separate, so one
    				// row's play request does not replace another's.
    				int pendingIntentRequestCode = RequestCodes.next();
    				PendingIntent pi = buildPlayPendingIntent(this, 
    														  playlist, 
    														  index, 
    														  i.title, 
    														  pendingIntentRequestCode);
    				// A null PendingIntent means playback could not be scheduled, and the user
    				// gets a toast instead.
    				if (pi != null) {
    					if (cacheService != null) {
    						cacheService.download(i.uri, 
    										   false, 
    										   true, 
    										   pi);
    					} else {
		    				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
		    									null,
		    									getApplicationContext(),
		    									AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", i.uri);
		    				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
		    				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", 
		    								pi);
		    				startService(intent);
    					}

    					getEventName();
    					getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
    				} else {
    					Toast.makeText(this, 
    								   R.string.error_unable_to_start_audio_service, 
    								   Toast.LENGTH_LONG)
    						 .show();
    				}
    			}
    		}
    		
    		break;
    		
    	// Plain download uses the same remote and not-live check, but asks for no autoplay.
    	case 12:
    		if (playlist != null) {
    			AudioItem i = playlist.getItem(index);
    			if (i != null && i.isRemote() && !i.type.isLiveStream()) {
    				if (cacheService != null) {
    					cacheService.download(i.uri, false);
    				} else {
	    				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
	    									null,
	    									getApplicationContext(),
	    									AudioCacheService.class);
	    				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", i.uri);
	    				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
	    				startService(intent);
    				}
    			}
    		}
    		
    		break;
    		
    	// Cancel needs the bound cache service, and there is no intent fallback, so it does
    	// nothing while unbound.
    	case 13:
    		if (playlist != null && cacheService != null) {
    			AudioItem i = playlist.getItem(index);
    			if (i != null) {
    				cacheService.cancelDownload(i.uri);
    			}
    		}
    		
    		break;
    		
    	// Stream (14) and play (15) both start playback at the chosen index.
    	case 14:
    	case 15:
    		playTrackAt(index);

    		getEventName();
    		getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
    		break;
    		
    	// Pause and stop act only when the service plays this playlist and the chosen row is its
    	// current track; otherwise no intent is built and nothing is sent.
    	case 16:		// Pause
    		if (audioService != null && playlist != null) {
    			Playlist p = audioService.getPlaylist();
    			boolean samePlaylist = playlist.isSamePlaylist(p);
    			if (samePlaylist && playlist.isCurrentIndex(index)) {
    				audioService.playerType = 2;
    				audioService.setAutoPlay(true);
    				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    			}
    		}
    		
    		if (intent != null) {
    			startService(intent);
    		}

    		break;
    		
    	case 17:		// Stop
    		if (audioService != null && playlist != null) {
    			Playlist p = audioService.getPlaylist();
    			boolean samePlaylist = playlist.isSamePlaylist(p);
    			if (samePlaylist && playlist.isCurrentIndex(index)) {
    				audioService.playerType = 2;
    				audioService.setAutoPlay(true);
    				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    			}
    		}
    		
    		if (intent != null) {
    			startService(intent);
    		}

    		break;

    	// Rewind: for the track the service is on, it seeks to 0 and also resets the saved cache
    	// position. For any other track it resets only the saved position. The list redraws only
    	// when something was rewound.
    	case 18:		// Rewind
    		boolean rewound = false;
    		if (audioService != null && playlist != null) {
	    		Playlist p = audioService.getPlaylist();
	    		boolean samePlaylist = playlist.isSamePlaylist(p);
	    		if (samePlaylist && playlist.isCurrentIndex(index)) {
	    			audioService.playerType = 2;
	    			audioService.setAutoPlay(true);
	    			audioService.seekTo(0);
	    			if (cacheService != null) {
	    				cacheService.setPosition(playlist.getUri(index), 0);
	    			}
	    			
	    			rewound = true;
	    		} else if (cacheService != null) {
		    		cacheService.setPosition(playlist.getUri(index), 0);
		    		rewound = true;
    			}
    		
	    		if (rewound) {
			    	RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	    		}
    		}

    		break;

    	// Delete removes the cached copy through the bound service, or else through a DELETE start
    	// intent to the cache service.
    	case 19:
			if (playlist != null) {
    			AudioItem i = playlist.getItem(index);
    			if (i != null) {
    				if (cacheService != null) {
    					cacheService.delete(i.uri);
    				} else {
	    				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
	    									null,
	    									getApplicationContext(),
	    									AudioCacheService.class);
	    				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", i.uri);
	    				startService(intent);
    				}
    			}
    		}
    		
    		break;

    	// Any other group goes to the superclass; the handled cases fall through to return true.
    	default:
    		return super.onContextItemSelected(item);
    	}
    	
    	return true;
    }

	/**
	 * Each tick flips the current-time label between visible and invisible.
	 */
	private BlinkTimer blinkRunner = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Copies the service position into the seek bar and time label, then reposts itself every 1000
	 * ms only while the service is playing, so the loop ends by itself on pause or stop.
	 */
	private Runnable progressRunner = new Runnable() {
        @Override
        public void run() {
        	if (audioService == null) {
        		return;
        	}
        	
    		if (seekBar != null) {
	        	int position = audioService.getPosition();
	        	// -1 means the service has no position; the label then shows 0:00 instead of a
	        	// formatted time.
	        	if (position != -1) {
	        		seekBar.setProgress(position);
	
	        		// The label is looked up lazily, because the runnable can run before it is
	        		// cached.
	        		if (currentTimeView == null) {
	        			currentTimeView = (TextView)findViewById(R.id.time_current);
	        		}
	        		
	        		if (currentTimeView != null) {
	        			currentTimeView.setText(FormatUtils.formatMilliseconds(position));
	        		}
	        	} else {
	        		seekBar.setProgress(position);
	        		
	        		if (currentTimeView == null) {
	        			currentTimeView = (TextView)findViewById(R.id.time_current);
	        		}
	        		
	        		if (currentTimeView != null) {
	        			currentTimeView.setText("0:00");
	        		}
	        	}

	        	if (audioService.isPlaying()) {
	                seekBar.postDelayed(this, 1000);
	        	}
    		}
        }
    };

	/**
	 * Wraps the play intent in a service PendingIntent with no flags; callers supply the request
	 * code.
	 */
	static PendingIntent buildPlayPendingIntent(Context context,
												Playlist playlist,
												int index,
												String title,
												int requestCode) {
		return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, title), 0);
	}

	/**
	 * Builds the PLAY intent with the track index, player type 2, the playlist id when there is a
	 * playlist, the manager's action prefix and an optional title. It also nests a PendingIntent
	 * that loads this activity's playlist JSON file.
	 */
	private static Intent buildPlayIntent(Context context,
										  Playlist playlist,
										  int index,
										  String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
				AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1597325912_eef9a6f2c0_PlaylistManager.getActionPrefix());
		// The title extra is omitted when it is null or empty.
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}

		// Lets the service reload this playlist when it is started without the activity.
		Intent loadIntent = Podcast_1597325912_eef9a6f2c0_PlaylistManager.createLoadIntent(context,
				"Podcast_1597325912_eef9a6f2c0_playlist.json");
		// The load PendingIntent gets its own request code from RequestCodes.next().
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}

	/**
	 * Builds the "listening to" text: title, then artist, album and date in
	 * parentheses where present, then the item's URI.
	 */
	private String describeNowPlaying(AudioItem item) {
		// Stays empty when the item is null, or when it has neither a title nor a URI.
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String pubDate = item.date;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = pubDate != null && pubDate.length() > 0;
				// Details are added in parentheses only when at least one of artist, album or date
				// is present. For example, title "Ep 1" with artist "Ann" and album "Live" gives
				// "Ep 1 (Ann, Live)".
				if (hasArtist || hasAlbum || hasDate) {
					String details = title + " (";
					Date date;
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasDate) {
							// With a date, the formatted date (abbreviated month) is appended
							// after a comma when artist or album came first.
							date = DateParser.parse(pubDate);
							details = details + ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (!hasAlbum) {
						// With only a date there is no leading comma, for example "Ep 1 (<date>)".
						if (hasDate) {
							date = DateParser.parse(pubDate);
							details = details + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else {
						details = details + album;
						if (hasDate) {
							date = DateParser.parse(pubDate);
							details = details + ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					}
					title = details + ")";
				}
				// The URI always follows the title and a space; for an item without a title the
				// URI alone is used.
				text = (title.length() > 0 ? title + " " : title) + item.uri;
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}
		// The result is always wrapped in the listening_to string resource.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Returns "podcast_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Creates a new task on each call and keeps only the latest in cacheSyncTask so onStop can
	 * cancel it. It is called from both service connections and from the cache LOADED broadcast,
	 * and AsyncTask.execute runs the tasks one after another on the serial executor.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute(new Void[0]);
		}
	}
    
    /**
     * Keeps the title id unless it is -1; the progress bar id is not used here.
     */
    @Override
	protected void applyColors(int titleId, int progressBarId) {
    	if (titleId != -1) {
    		lastProgressValue = titleId;
    	}
    }
    
	/**
	 * Builds a row's context menu. Its group ids must match the cases in onContextItemSelected. A
	 * remote item that is not cached gets download, stream and playback entries. Other items get
	 * play, pause, stop, rewind and delete. Share is added to every valid row while shareEnabled
	 * is true.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
		if (playlist != null) {
			// An invalid position yields an empty menu, not even share.
			if (playlist.isValidIndex(position)) {
				AudioItem i = playlist.getItem(position);
				if (i != null) {
					contextMenu.setHeaderTitle(i.title);
				} else {
					contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// Every entry except share needs the bound cache service to read status and saved
				// positions.
				if (cacheService != null) {
					if (i != null && i.isRemote() && !i.isLocalFile() && !cacheService.isCached(i.uri)) {
						if (downloadItemsEnabled) {
							String from = i.uri;
							// A queued, downloading, downloaded or playing item gets no download
							// entries; "download and play" is also withheld while the item is
							// streaming.
							boolean downloadInitiated = true;
							if (cacheService != null) {
								CacheStatus status = cacheService.getStatus(from);
								downloadInitiated = status == CacheStatus.QUEUED || 
													status == CacheStatus.DOWNLOADING || 
													status == CacheStatus.DOWNLOADED ||
													status == CacheStatus.PLAYING;
							}
							
							if (!downloadInitiated) {
								if (cacheService.getStatus(i.uri) != CacheStatus.STREAMING) {
									contextMenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
								}
								
								contextMenu.add(12, position, 0, R.string.audio_context_menu_download);
							}
						}
						
						String from = i.uri;
						// Cancel appears only while the item is actively downloading.
						boolean activeDownload2 = cacheService != null &&
												  cacheService.getStatus(from) == CacheStatus.DOWNLOADING;
						
						if (activeDownload2) {
							contextMenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
						}
						
						String from2 = i.uri;
						// Stream is offered unless the item is already streaming, downloading,
						// downloaded or playing; QUEUED does not block it.
						boolean downloadInitiated2 = true;
						if (cacheService != null) {
							CacheStatus status = cacheService.getStatus(from2);
							downloadInitiated2 = status == CacheStatus.STREAMING || 
												status == CacheStatus.DOWNLOADING || 
												status == CacheStatus.DOWNLOADED ||
												status == CacheStatus.PLAYING;
						}

						if (!downloadInitiated2) {
							contextMenu.add(14, position, 0, R.string.audio_context_menu_stream);
						}

						boolean activeForPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
						// p is true only when the service plays this playlist and this row is its
						// current track.
						boolean p = activeForPlaylist && playlist.isCurrentIndex(position);
						if (p && audioService.isPlaying()) {
							contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
						}

						// Stop is offered while playing or paused, and rewind only once the
						// service position is past 0.
						if (p && (audioService.isPlaying() || audioService.isPaused())) {
							contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
							
							int progressPosition = audioService != null ? audioService.getPosition() : -1;
							if (progressPosition > 0) {
								contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
							}
						} else {
							// For other rows, rewind depends on a saved cache position greater
							// than 0.
							if (cacheService.getPosition(i.uri) > 0) {
								contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						// Local or cached items take their state from playlist.state rather than
						// from the service's flags.
						boolean activeForPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean p = activeForPlaylist && playlist.isCurrentIndex(position);
						PlaybackState state = playlist.state;
						// Play is shown unless this row is the current one and is already playing.
						if (!p || state != PlaybackState.Playing) {
							contextMenu.add(15, position, 0, R.string.audio_context_menu_play);
						}
						
						if (p) {
							// Do not let user pause track if not playing.
							if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
								contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
							}
							
							// Do not let user stop if already stopped.
							if (state != PlaybackState.Stopped) {
								contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
							}

							int progressPosition = audioService != null ? audioService.getPosition() : -1;
							if (progressPosition > 0) {
								contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
							}
						} else {
							if (cacheService.getPosition(i.uri) > 0) {
								contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
							}
						}

						// Delete appears only when a cached copy exists.
						if (i != null && cacheService.isCached(i.uri)) {
							contextMenu.add(19, position, 0, R.string.audio_context_menu_delete);
						}
					}
				}

	    		if (shareEnabled) {
	    			contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
	    		}
			}
		}
	}

	@Override
	protected boolean isHomeActivity() {
		return false;
	}

	@Override
	public String[] getActivityClasses() {
		return this.getResources().getStringArray(
						R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() {
		return "Podcast";
	}

	/**
	 * Opens the episode screen for the tapped row. The intent carries only the index, so the
	 * playlist itself goes through the manager's setCurrentPlaylist. The launch is routed through
	 * AdLoader.showInterstitial.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}

		// Launch the episode activity.
		Intent i = new Intent(this, Podcast_1597325912_eef9a6f2c0_Episode.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("TRACK_INDEX", position);
		
		Podcast_1597325912_eef9a6f2c0_PlaylistManager.setCurrentPlaylist(playlist);
		
		AdLoader.showInterstitial(this, new IntentLauncher(this, i));
    }

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
	}

	@Override
	protected boolean isAdEnabled() {
		return adsHelper.isEnabled(this, "none");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, 
				   (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	  
	/**
	 * Request code 50 comes back from the write-settings screen opened by
	 * requestWriteSettingsPermission. If writing is now allowed, the pending action moves on to
	 * the storage permission step; otherwise the pending action is dropped.
	 */
	@Override
    public void onActivityResult(int requestCode, 
    							  int resultCode, 
    							  Intent data) {
    	if (requestCode == 50) {
    		if (canWriteSettings()) {
        		if (pendingGroupId != -1 && pendingItemId != -1) {
        			requestStoragePermission(pendingGroupId, pendingItemId);
        		}
    		} else {
    			pendingGroupId = -1;
    			pendingItemId = -1;
    		}
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
    public void onBackPressed() {
		super.onBackPressed();
    }
	
	/**
	 * The RecyclerView and its layout manager are set up before any playlist work, because
	 * updateAdapter and restoreListScroll use them.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);
    	
    	this.broadcastManager = LocalBroadcastManager.getInstance(this);
    	
    	setActivityTitle(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
    	
    	if (this.themeId == -1) {
    		this.themeId = ActivityUtils.indexOfActivity(this);
    	}
    	
    	boolean checkForUpdate;
    	// On recreation, either a showing info dialog or a fetch still pending sets
    	// checkForUpdate, which below forces a load with a maximum age of 0.
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		checkForUpdate = showingTrackInfo;
    		this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
    		this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		if (this.pendingItem != null) {
    			checkForUpdate = true;
    		}

    		this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		
    		this.infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		
    		String status = savedInstanceState.getString("StatusText");
    		statusText = status;
    		if (status != null) {
    			setTrackTitle(status);
    		}

    		progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	} else {
    		checkForUpdate = false;
    	}

    	// Intent extras are read only on first creation, so a rotation does not replay the
    	// autoplay request.
    	Intent intent = getIntent();
    	if ((intent != null) && (savedInstanceState == null)) {
    		autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
    		intent.getBooleanExtra("fromNotification", false);
    	}
    	
    	pendingRefresh = false;
		// If the manager is idle, an expandable playlist is loaded from its saved file. A fixed
		// playlist is instead built at once from the four track arrays, and the adapter is created
		// for it.
		if (!Podcast_1597325912_eef9a6f2c0_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
								  				   R.array.Podcast_1597325912_eef9a6f2c0_track_types, 
												   R.array.Podcast_1597325912_eef9a6f2c0_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, so a saved playlist up to one day old is
				// accepted unless a fresh load is forced with 0.
				long maxAge = (this.showingTrackInfo || checkForUpdate) ? 0 : 24 * 60 * 60 * 1000;
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				expander.id = "Podcast_1597325912_eef9a6f2c0/podcast_playlist_5";
				PlaylistExpander loaded = expander.addTracks(this, 
						  				  R.array.Podcast_1597325912_eef9a6f2c0_track_files,
						  				  R.array.Podcast_1597325912_eef9a6f2c0_track_titles,
						  				  R.array.Podcast_1597325912_eef9a6f2c0_track_descriptions,
						  				  R.array.Podcast_1597325912_eef9a6f2c0_track_types);
				loaded.source = Playlist.PlaylistSource.MANUAL;
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = RepeatMode.OFF;
				loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0_Episode";
				playlist = loaded.build();
				
				updateAdapter();
			}
		} else {
			// While the manager is busy no new request is sent: a fresh start only recomputes the
			// flags, and the spinner is shown if an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
									  		    		   R.array.Podcast_1597325912_eef9a6f2c0_track_types, 
									  		    		   R.array.Podcast_1597325912_eef9a6f2c0_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Podcast_1597325912_eef9a6f2c0_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}
    	
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
       	AdLoader.loadBanner(this, 
					   (LinearLayout)findViewById(R.id.contentAdLayout));
       	
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }
	
	/**
	 * Dialog 2 is the track info view; its OK and cancel both clear showingTrackInfo. Dialog 3 is
	 * an indeterminate progress dialog whose cancel stops infoTask and removes the dialog, so the
	 * next showDialog(3) builds it again and onPrepareDialog runs again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
	    	LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in infoView, because onPrepareDialog and
			// onSaveInstanceState read fields from it.
			infoView = factory.inflate(R.layout.audio_track_info, null);
			Dialog dialog = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setView(infoView)
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, 
											int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(android.content.DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
			
			return dialog;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(android.content.DialogInterface dialog) {
					if (Podcast_1597325912_eef9a6f2c0.this.infoTask != null) {
						Podcast_1597325912_eef9a6f2c0.this.infoTask.cancel(true);
						Podcast_1597325912_eef9a6f2c0.this.infoTask = null;
						Podcast_1597325912_eef9a6f2c0.this.pendingItem = null;
						// The dialog is removed rather than just dismissed, so it is recreated on
						// its next use.
						removeDialog(3);
					}
				}
			});

			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// Share is forced to an always-visible action with its own icon, or removed entirely when
		// showShareAction is false.
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// The refresh item is kept only for expandable playlists. If a refresh started before the
		// menu existed, its spinner is started now that the item can be found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		// The final result comes from the superclass's createOptionsMenu.
		return super.createOptionsMenu(inflater, menu);
	}
    
    @Override
    public void onDestroy() {
    	// A running info fetch is cancelled so its callback does not post into a destroyed
    	// activity.
    	if (this.infoTask != null) {
    		this.infoTask.cancel(true);
    		this.infoTask = null;
    	}
    	
    	this.pendingItem = null;
    	
    	this.audioService = null;

        super.onDestroy();
    }
    
	/**
	 * Share text: while the service is prepared, it uses the now-playing text (unless it equals
	 * no_track) followed by the current item's URI. Otherwise it describes this playlist's current
	 * item. An empty result falls back to the activity title.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent;

		int itemId = item.getItemId();
		if (itemId == R.id.share) {
			String t = "";
			if (audioService != null && audioService.isPrepared()) {
				String uri = audioService.getNowPlayingText();
				if (uri != null && 
					uri.length() > 0 &&
					!uri.equals(getString(R.string.no_track))) {
					t = getString(R.string.listening_to, uri);
				}

				AudioItem i = audioService.getCurrentItem();
				if (i != null) {
					if (t.length() > 0) {
						t += " ";
					}
					
					t += i.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    			AudioItem i = playlist.getCurrentItem();
    			t = describeNowPlaying(i);
			}
			
    		if (t.length() == 0) {
    			t = getString(R.string.listening_to, 
    						  ActivityUtils.getActivityTitle(this, themeId));
    		}
    		
			intent = new Intent(Intent.ACTION_SEND);
    		intent.setType("text/plain");
    		intent.putExtra(Intent.EXTRA_TEXT, t);
			startActivity(intent);
		} else if (itemId == R.id.preferences) {
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
		} else if (itemId == R.id.goto_current_track) {
			// Go to current track needs the service to be playing this playlist with a current
			// index; otherwise the user gets a toast.
			if (playlist == null || audioService == null) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			} else {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (!playing || currentIndex == -1) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				} else {
					// Launch the episode activity.
					intent = new Intent(this, Podcast_1597325912_eef9a6f2c0_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentIndex);
					
					Podcast_1597325912_eef9a6f2c0_PlaylistManager.setCurrentPlaylist(playlist);
					
					startActivity(intent);
				}
			}
		} else if (itemId == R.id.refresh) {
			// The scroll position is saved before expanding, so updateAdapter can restore it when
			// the new list arrives.
			saveListState();
			expandPlaylist();
			
			getEventName();
			getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
		} else if (itemId == R.id.shuffle_mode_on) {
			// The shuffle items are marked unhandled here, so the superclass gets them.
			ShuffleMode m = ShuffleMode.SHUFFLE;
			handled = false;
		} else if (itemId == R.id.shuffle_mode_off) {
			ShuffleMode m = ShuffleMode.SEQUENTIAL;
			handled = false;
		} else if (itemId == R.id.repeat_mode_off) {
    		// The repeat items need a playlist; without one they are passed to the superclass.
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.OFF, 
				  	   	  null);
    		} else {
    			handled = false;
    		}
		} else if (itemId == R.id.repeat_mode_all) {
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, 
				  			   null);
    		} else {
    			handled = false;
    		}
		} else if (itemId == R.id.repeat_mode_single) {
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ONE_TRACK, 
				  			   null);
    		} else {
    			handled = false;
    		}
		} else if (itemId == R.id.stop) {
			if (audioService != null) {
        		startService(new Intent(audioService.getStopAction(), 
									   	null, 
									   	this, 
									   	audioService.getClass()));
			}
       } else {
    	   handled = false;
       }
	   
	   // Any item not handled here goes to the superclass.
	   return handled ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the list scroll, player state and current index to the activity preferences each
		// time the activity pauses.
		saveListState();

		retainedForConfig = false;
	}

	/**
	 * Dialog 2 is refilled each time it is shown. Each section (heading, divider and text) is
	 * visible only when its field is non-empty. Dialog 3 starts the fetch for pendingItem, or
	 * dismisses itself when there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	    
	    if (id == 2) {
	    	if (this.showingTrackInfo && this.infoView != null) {
	    		TextView title = (TextView)this.infoView.findViewById(R.id.title_text);
	    		// An empty or null title shows track_has_no_title.
	    		if (title != null) {
	    			title.setText(this.trackInfoTitle != null && 
				    			  this.trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
	    		}

	    		View artistHeading = this.infoView.findViewById(R.id.artist_heading);
	    		View artistLine = this.infoView.findViewById(R.id.artist_line);
			    TextView artist = (TextView)this.infoView.findViewById(R.id.artist_text);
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
			    } else {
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

	    		View albumHeading = this.infoView.findViewById(R.id.album_heading);
	    		View albumLine = this.infoView.findViewById(R.id.album_line);
			    TextView album = (TextView)this.infoView.findViewById(R.id.album_text);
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
			    } else {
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

	    		View yearHeading = this.infoView.findViewById(R.id.year_heading);
	    		View yearLine = this.infoView.findViewById(R.id.year_line);
			    TextView year = (TextView)this.infoView.findViewById(R.id.year_text);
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
			    } else {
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

	    		View shoutcastHeading = this.infoView.findViewById(R.id.shoutcast_heading);
	    		View shoutcastLine = this.infoView.findViewById(R.id.shoutcast_line);
			    TextView shoutcast = (TextView)this.infoView.findViewById(R.id.shoutcast_text);
			    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
			    	if (shoutcastHeading != null) {
			    		shoutcastHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (shoutcastLine != null) {
			    		shoutcastLine.setVisibility(View.VISIBLE);
			    	}
			    	if (shoutcast != null) {
					    shoutcast.setText(trackInfoShoutcast);
					    shoutcast.setVisibility(View.VISIBLE);
			    	}
			    } else {
			    	if (shoutcastHeading != null) {
			    		shoutcastHeading.setVisibility(View.GONE);
			    	}
			    	if (shoutcastLine != null) {
			    		shoutcastLine.setVisibility(View.GONE);
			    	}
			    	if (shoutcast != null) {
					    shoutcast.setVisibility(View.GONE);
			    	}
    			}

	    		View descriptionHeading = this.infoView.findViewById(R.id.description_heading);
	    		View descriptionLine = this.infoView.findViewById(R.id.description_line);
			    TextView description = (TextView)this.infoView.findViewById(R.id.description_text);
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
					    final ScrollView scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);

					    if (scrollView != null) {
						    // The scroll is posted so it runs after the description has been laid
						    // out; scrolling earlier would be limited by the old content height.
						    scrollView.post(new Runnable() { 
						        public void run() { 
						        	scrollView.scrollTo(0, infoScrollY); 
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
			    	if (description != null) {
					    description.setVisibility(View.GONE);
			    	}
    			}
	    	}
	    } else if (id == 3) {
	    	if (pendingItem != null) {
		    	// Live streams are queried over the network, and everything else is read from the
		    	// file's own metadata.
		    	if (pendingItem.type.isLiveStream()) {
		    		// A URI equal to lastBadHtml skips the download, and the dialog opens with an
		    		// empty result.
		    		boolean newBadHtml = isNewBadHtml(pendingItem.uri);
					if (newBadHtml) {
			    		final AudioItem i = pendingItem;
			    		Downloader downloader = new Downloader(new Downloader.DownloadListener2() {							
			    			@Override
			    			public void onDownloadComplete(DownloadResult result) {
			    				Podcast_1597325912_eef9a6f2c0.this.onTrackInfoReady(i, result);
			    			}
			    		});
			    		infoTask = downloader;
			    		downloader.execute(new String[] {i.uri});
					} else {
						onTrackInfoReady(pendingItem, DownloadResult.empty());
					}
		    	} else {
		    		// This is a local URI.
		    		final AudioItem i = pendingItem;
		    		MetadataListener callback = new MetadataListener() {
						@Override
						public void onMetadataLoaded(final TrackInfo metadata) {
			    			// The task and item are cleared first; the dialog work is then posted
			    			// through mainHandler so it runs on the UI thread.
			    			infoTask = null;
			    			pendingItem = null;
			    			
			    			if (mainHandler != null) {
				    			mainHandler.post(new Runnable() {
					    			@Override
					    			public void run() {
										removeDialog(3);
										
										String newlineChars = System.getProperty("line.separator");
										String title = "";
										// With a metadata title, the item title, two line
										// separators and the metadata title are combined. Null
										// metadata leaves the title and the other fields empty.
										if (metadata != null) {
											if (metadata.title != null && metadata.title.length() > 0) {
												title = i.title + newlineChars + newlineChars + metadata.title;
											} else {
												title = i.title;
											}
										}
										
										trackInfoTitle = title;
										trackInfoAlbum = metadata != null ? metadata.album : "";
										trackInfoArtist = metadata != null ? metadata.artist : "";
										trackInfoYear = metadata != null ? metadata.year : "";
										trackInfoShoutcast = "";
										trackInfoDescription = metadata != null ? i.description : "";

									    infoScrollY = 0;
									    showingTrackInfo = true;
										showDialog(2);
					    			}
				    			});
			    			}
						}
					};

					if (i.isAsset()) {
			    		AssetInfoTask task = new AssetInfoTask(callback);
			    		infoTask = task;
			    		
			    		try {
			    			// Assets in a playlist folder are opened by their path inside that folder.
			    			String assetName = i.uri;
			    			// Assets in a named playlist folder are opened by path: folder "show"
			    			// and URI "a.mp3" give "show/a.mp3"; a null or empty folder uses the
			    			// URI alone.
			    			String folderName = playlist != null ? playlist.folder : null;
			    			String t;
			    			if (folderName == null || "".equals(folderName)) {
			    				t = assetName;
			    			} else {
			    				t = folderName + "/" + assetName;
			    			}

			    			assetName = t;
				    		AssetFileDescriptor fd = getAssets().openFd(assetName);
				    		task.execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and the
							// progress dialog removed, so the user is not left waiting on it.
							e.printStackTrace();
			    			infoTask = null;
			    			pendingItem = null;

			    			if (mainHandler != null) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
									}
								});
			    			}
						}
					} else {
			    		MetadataLoadTask task = new MetadataLoadTask(callback);
			    		infoTask = task;
			    		task.execute(new String[] {i.uri});
					}
		    	}
	    	} else {
				// With no pending item the progress dialog has nothing to wait for and is removed.
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					});
    			}
	    	}
	    }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// "Go to current track" is visible only when the service is playing this playlist with a
		// current index.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (playing && currentIndex != -1) {
					visible = true;
				}
			}
			
			item.setVisible(visible);
		}
		
	    return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code equals the context group id given to requestPermissions, so 1, 2 and 3 map
	 * to ringtone, notification and alarm for the stored pendingItemId. The pending pair is reset
	 * after every outcome, including the default case.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, 
    										final String[] permissions, 
        									int[] grantResults) {
    	switch (requestCode) {
    	case 1:
    		// An empty grant array (a cancelled request) counts as denied.
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			setAsRingtone(pendingItemId, RingtoneManager.TYPE_RINGTONE);
	    	}
    		break;
    		
    	case 2:
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			setAsRingtone(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
	    	}
    		break;
    		
    	case 3:
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			setAsRingtone(pendingItemId, RingtoneManager.TYPE_ALARM);
	    	}
    		break;

    	default:
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		break;
    	}
    	
		pendingGroupId = -1;
		pendingItemId = -1;
    }    

	@Override
	protected void onRestart() {
		super.onRestart();
		// When returning to an expandable playlist, the manager's last status decides: EXPANDED
		// triggers a new expansion, and SAVED reloads the file with a one-day maximum age.
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1597325912_eef9a6f2c0_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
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
    public Object onRetainCustomNonConfigurationInstance() {
		retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

	/**
	 * The keys written here must match those read in onCreate, including "LastBad7Html" and
	 * "GettingTrackInfo".
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog scroll is read only while the info dialog is showing; otherwise the
    	// previously stored value is written out with the other fields.
    	if (showingTrackInfo) {
    		if (infoView != null) {
    			View scrollView = infoView.findViewById(R.id.scrollview);
    			if (scrollView != null) {
    			    infoScrollY = scrollView.getScrollY();
        			outState.putInt("TrackInfoScrollY", infoScrollY);
    			}
    		}
    	}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service and the cache service once each, and registers the four local
	 * receivers while they are null. Each bind is guarded by both the bound and the requested
	 * flag, so a start before the connection arrives does not bind again.
	 */
	@Override
	public void onStart() {
		super.onStart();
	    
    	playbackMode = PodcastPreferences.getPlayerType(this);
	   	
    	if (!audioBound && !audioBindRequested) {
    		audioBindRequested = true;
    		
			Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	    	bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	
    	if (!cacheBound && !cacheBindRequested) {
    		cacheBindRequested = true;
    		
			Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", 
								  null, 
								  getApplicationContext(), 
								  AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds it.
			startService(i);
			
	    	bindService(i, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    	} else if (cacheBound && cacheService != null) {
    		// When already bound, the same file setup that the connection callback performs is
    		// repeated.
    		cacheService.mergeAndDelete("audio_cache.dat");
    		cacheService.setCurrentFile("Podcast_1597325912_eef9a6f2c0_cache.dat");
    	}
	   	
	   	// These receivers listen only on the LocalBroadcastManager, so only broadcasts sent within
	   	// this app reach them.
	   	if (cacheReceiver == null) {
	        IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
	        cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
	        cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
	        cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
	        cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
	        cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
	        cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
	        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	cacheReceiver = new AudioCacheServiceReceiver();
	    	if (cacheReceiver != null) {
	    		broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
	    	}
	   	}
	   	
	   	if (audioServiceReceiver == null) {
		    IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
		    audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
		    audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
		    audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
		    audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new AudioServiceReceiver();
		    if (audioServiceReceiver != null) {
		    	broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
		    }
	   	}

	   	if (ringtoneReceiver == null) {
		    IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
		    ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
		    ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new SetRingtoneReceiver();
		    if (ringtoneReceiver != null) {
		    	broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
		    }
	   	}
	   	
	   	if (playlistReceiver == null) {
	        IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new PlaylistManagerReceiver();
	        if (playlistReceiver != null) {
	    		broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
	    	}
	   	}
	}

	/**
	 * Teardown order matters: the playlist is saved first, unless the manager is already saving or
	 * expanding. The sync task is cancelled before its services go away. The adapter drops the
	 * cache before the cache is released and unbound, so rows stop reading it. Then the receivers
	 * are unregistered and the view references dropped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Podcast_1597325912_eef9a6f2c0_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
    	if (audioBound) {
    		unbindService(audioConnection);
    		
    		audioBound = false;
    		audioBindRequested = false;
    	}
    	
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}
    	
		// Called even when cacheService is null.
		AudioCacheService.release(this, cacheService);

    	if (cacheBound) {
    		unbindService(cacheConnection);
    		
    		cacheBound = false;
    		cacheBindRequested = false;
    		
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
    	
		// The views are dropped so the next start looks them up again.
		trackTitleView = null;
    	seekBar = null;
    	
    	stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }
    
	/**
	 * Ignores every broadcast unless the service is playing this playlist. A state change redraws
	 * the rows, a position change moves the seek bar and time label, and an error text is shown in
	 * the track title.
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
		        	// A missing position extra counts as 0.
		        	int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
		        	seekBar.setProgress(seekPosition);
		        	if (currentTimeView == null) {
		    			currentTimeView = (TextView)findViewById(R.id.time_current);
		    		}
		        	
		    		if (currentTimeView != null) {
		    			currentTimeView.setText(FormatUtils.formatMilliseconds(seekPosition));
		    		}
	        	}
	        } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
	        } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
	            // The error is shown through setTrackTitle, so it also ends up in the saved status
	            // text.
	            String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	            if (error != null) {
	            	setTrackTitle(error);
	            }
	        }
	    }
	}
	
	/**
	 * Receives cache service broadcasts. Status changes redraw the list, deletions of items in
	 * this playlist raise a toast, loading either cache file triggers a resync, and error messages
	 * are shown as toasts.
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
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || 
	        		   "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	        	String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (uri != null && uri.length() > 0 && playlist != null) {
		        	playlist.indexOfUri(uri);
	        	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
	        	String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (uri != null && uri.length() > 0 && playlist != null) {
	        		int index = playlist.indexOfUri(uri);
	        		if (index != -1) {
	        			Toast.makeText(Podcast_1597325912_eef9a6f2c0.this, 
	        							R.string.downloaded_file_deleted, 
	        							Toast.LENGTH_LONG).show();
	        		}
	        	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
	        	String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
	        	// Both the shared file and this activity's own cache file count, matching the pair
	        	// set up in onStart and on connect.
	        	if (filename != null && (filename.equals("audio_cache.dat") ||
	        							 filename.equals("Podcast_1597325912_eef9a6f2c0_cache.dat"))) {
	        		startCacheSync();
	        		
		        	RecyclerView.Adapter adapter = recyclerView.getAdapter();
		        	if (adapter != null) {
		        		adapter.notifyDataSetChanged();
		        	}
	        	}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
		    	String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
		    	if (message != null && message.length() > 0) {
		        	Toast.makeText(Podcast_1597325912_eef9a6f2c0.this, message, Toast.LENGTH_LONG).show();
		    	}
	        }
	    }
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
	        	"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
	        }
	    }
	}
	
	/**
	 * Clears the fetch state, then on the UI thread removes the progress dialog, builds the title
	 * and the listener status lines, and shows dialog 2. An empty result shows only the item title
	 * with no status section.
	 */
	private void onTrackInfoReady(AudioItem item, DownloadResult result) {
		this.infoTask = null;
		this.pendingItem = null;

		if (mainHandler != null) {
			final DownloadResult r = result;
			final AudioItem i = item;
			mainHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				removeDialog(3);
    				
			    	String title = "";
			    	String status = "";
			    	// DownloadResult.empty() is compared by reference.
			    	if (r != null && r != DownloadResult.empty()) {
		    			String crlf = System.getProperty("line.separator");   
		    			
		    			title = i.title;
		    			if (r.getSongTitle().length() > 0) {
		    				title += crlf + crlf + r.getSongTitle();
		    			}

			    		// The status has five lines joined by the line separator: online or
			    		// offline, current and unique listeners, peak listeners, maximum listeners
			    		// and bitrate.
			    		status = getString(r.online != 0 
			    							? R.string.metadata_status_online 
			    							: R.string.metadata_status_offline)
			    							+ crlf + 
			    							 getString(R.string.metadata_current_listeners,
			    									   r.currentListeners,
			    									   r.uniqueListeners) + crlf + 
					    					 getString(R.string.metadata_peak_listeners,
					    							   r.peakListeners) + crlf + 
					    					 getString(R.string.metadata_max_listeners,
					    							   r.maxListeners) + crlf + 
					    					 getString(R.string.metadata_bitrate,
					    							   r.bitrate);
				    		
		    		} else {
		    			title = i.title;
		    		}
	
			    	Podcast_1597325912_eef9a6f2c0.this.trackInfoTitle = title;
					Podcast_1597325912_eef9a6f2c0.this.trackInfoAlbum = "";
					Podcast_1597325912_eef9a6f2c0.this.trackInfoArtist = "";
					Podcast_1597325912_eef9a6f2c0.this.trackInfoYear = "";
					// The stream status goes into the shoutcast section; album, artist and year
					// are blanked.
					Podcast_1597325912_eef9a6f2c0.this.trackInfoShoutcast = status;
					Podcast_1597325912_eef9a6f2c0.this.trackInfoDescription = i.description;
					
				    infoScrollY = 0;
				    showingTrackInfo = true;
					showDialog(2);
					
					isNewBadHtml(i.uri);
    			}
    		});
		}		
	}

	/**
	 * The same listener is attached to both buttons, so it must tell OK from Cancel by the which
	 * argument; a back-press goes to onCancel instead.
	 */
	private void showConfirmDialog(final String message,
								   final android.content.DialogInterface.OnClickListener onPositive,
								   final DialogInterface.OnCancelListener onCancel) {
		new AlertDialog.Builder(this)
									   .setMessage(message)
									   .setPositiveButton(android.R.string.ok, onPositive)
									   .setNegativeButton(android.R.string.cancel, onPositive)
									   .setOnCancelListener(onCancel)
									   .create()
									   .show();
	}

	/**
	 * True when the value is non-null and differs from lastBadHtml; while lastBadHtml is null, any
	 * non-null URI counts as new.
	 */
	private boolean isNewBadHtml(String value) {
		return value != null && !value.equals(Podcast_1597325912_eef9a6f2c0.this.lastBadHtml);
	}

	/**
	 * Stores the pending action, then either acts at once when storage writing is already granted,
	 * or asks for it. The request code is the group id, so onRequestPermissionsResult can tell the
	 * three sound types apart.
	 */
	private void requestStoragePermission(final int groupId, 
										  final int itemId) {
		Podcast_1597325912_eef9a6f2c0.this.pendingGroupId = groupId;
		Podcast_1597325912_eef9a6f2c0.this.pendingItemId = itemId;

		int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,
																						android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
			// When the system says a rationale should be shown, the user first confirms a dialog,
			// and the permission is requested only after OK.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
																	android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
			{
				Podcast_1597325912_eef9a6f2c0.this.showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(android.content.DialogInterface dialog,
												int which) {
								switch (which) {
								case android.content.DialogInterface.BUTTON_POSITIVE:
									String[] permissions = new String[] {
											android.Manifest.permission.WRITE_EXTERNAL_STORAGE
									};
									
									// pendingGroupId still equals groupId here, because it was
									// stored just above.
									ActivityCompat.requestPermissions(Podcast_1597325912_eef9a6f2c0.this,
										  		  					  permissions,
										  		  					  Podcast_1597325912_eef9a6f2c0.this.pendingGroupId);
									break;
	
								case android.content.DialogInterface.BUTTON_NEGATIVE:
								default:
									Podcast_1597325912_eef9a6f2c0.this.pendingGroupId = -1;
									Podcast_1597325912_eef9a6f2c0.this.pendingItemId = -1;
									break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(android.content.DialogInterface dialog) {
								Podcast_1597325912_eef9a6f2c0.this.pendingGroupId = -1;
								Podcast_1597325912_eef9a6f2c0.this.pendingItemId = -1;
							}
						});
			} else {
				String[] permissions = new String[] {
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
				
				ActivityCompat.requestPermissions(this,
												  permissions,
												  groupId);
			}
		} else {
			// Permission is already held, so the action runs now and the pending pair is cleared.
			switch (groupId) {
			case 1:
				setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
				break;
			}
	    	
    		Podcast_1597325912_eef9a6f2c0.this.pendingGroupId = -1;
    		Podcast_1597325912_eef9a6f2c0.this.pendingItemId = -1;
		}
	}

	private void setTrackTitle(String title) {
		// The text is stored even when the view is missing, so it survives into the saved state.
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	private void requestWriteSettingsPermission(final int groupId, 
												final int itemId) {
    	// Remembered so the request can continue in onActivityResult().
    	Podcast_1597325912_eef9a6f2c0.this.pendingGroupId = groupId;
    	Podcast_1597325912_eef9a6f2c0.this.pendingItemId = itemId;

		// OK opens the system write-settings screen for this package, with request code 50, which
		// onActivityResult checks. Cancel or back clears the pending pair.
		showConfirmDialog(getString(R.string.write_settings_permission_request),
						  new android.content.DialogInterface.OnClickListener() {
							  @Override
							  public void onClick(android.content.DialogInterface dialog,
												  int choice) {
								  switch (choice) {
								  case android.content.DialogInterface.BUTTON_POSITIVE:
									  Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
									  intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
									  Podcast_1597325912_eef9a6f2c0.this.startActivityForResult(intent,
																								50);
									  break;
	
								  case android.content.DialogInterface.BUTTON_NEGATIVE:
								  default:
								    	Podcast_1597325912_eef9a6f2c0.this.pendingGroupId = -1;
								    	Podcast_1597325912_eef9a6f2c0.this.pendingItemId = -1;
									  break;
								  }
							  }
						  },
						  new DialogInterface.OnCancelListener() {
							  @Override
							  public void onCancel(android.content.DialogInterface dialog) {
							    	Podcast_1597325912_eef9a6f2c0.this.pendingGroupId = -1;
							    	Podcast_1597325912_eef9a6f2c0.this.pendingItemId = -1;
							  }
						  });
	}

	/**
	 * Checks run in order: external storage mounted, a valid index, not a live stream, and, for
	 * the ringtone type only, a phone radio. Each failure shows a toast, and only a passing item
	 * is handed to SetRingtoneService with its folder and type.
	 */
	private void setAsRingtone(int itemId, int type) {
		boolean mounted = isExternalStorageMounted();
		if (!mounted) {
			Toast.makeText(Podcast_1597325912_eef9a6f2c0.this, 
						   Podcast_1597325912_eef9a6f2c0.this.getString(
								   	R.string.unable_to_set_no_external_storage,
								   	getRingtoneTypeName(type)), 
						   Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem o = null;
			if (playlist.isValidIndex(itemId)) {
				o = playlist.getItem(itemId);
			}
			
			if (o != null) {
				if (o.type.isLiveStream()) {
					Toast.makeText(this, 
								   getString(R.string.unable_to_set_live_stream,
										   	 getRingtoneTypeName(type)), 
								   Toast.LENGTH_LONG).show();
				} else {
					boolean canSet = true;
					
					// Without telephony only the ringtone type is refused; notification and alarm
					// sounds still go ahead.
					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						canSet = false;
						Toast.makeText(this, 
									   R.string.unable_to_set_ringtone_on_wifi, 
								       Toast.LENGTH_LONG).show();
					}
					
					if (canSet) {
						Intent i = new Intent(Podcast_1597325912_eef9a6f2c0.this, 
											  SetRingtoneService.class);
						i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", o);
						i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				}
			} else {
				Toast.makeText(this, 
							   R.string.error_could_not_get_selected_item, 
						       Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast_1597325912_eef9a6f2c0.this, 
						   R.string.error_no_playlist, 
					       Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Moves the playlist cursor to the index and takes the item from the adapter. It then hands
	 * the playlist to the audio service and sends a play intent. No adapter or no item means
	 * nothing is started.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = null;
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(index);
		}

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);

				Intent i = new Intent(audioService.getPlayAction(), 
									  null, 
									  this, 
									  audioService.getClass());
				i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
				
				if (cacheService != null) {
					// A saved position of 0 or more resumes from there through SEEK_TO; a negative
					// value leaves the extra out.
					int cachePosition = cacheService.getPosition(item.uri);
					if (cachePosition >= 0) {
						i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", cachePosition);
					}
				}
				
				startService(i);

				// The title view is looked up again on the next setTrackTitle.
				trackTitleView = null;
				
				// When not yet bound, the play intent is also used to bind, so the connection
				// callback wires up the service.
				if (!audioBound) {
					audioBindRequested = true;
			    	bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		int typeId;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			typeId = R.string.alarm_sound;
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			typeId = R.string.notification_sound;
			break;
			
		case RingtoneManager.TYPE_RINGTONE:
			typeId = R.string.ringtone;
			break;
	
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return getString(typeId);
	}
	
	/**
	 * Applies the mode to the service and the playlist, stores its enum name under REPEAT_MODE in
	 * a named preferences file, and shows toastText when it is non-empty. The menu items pass null
	 * and so show no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode,
				 			   String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences sp = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", repeatMode.name());
				e.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			if (toastText != null && toastText.length() > 0) {
				// The first call creates the toast; later calls reuse it and only change its text.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
					if (toast != null) {
						toast.setText(toastText);
						toast.show();
					}
				} else {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}
	
	private void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.action.SAVE",
				  			  null,
				  			  this, 
				  			  Podcast_1597325912_eef9a6f2c0_PlaylistManager.class);
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1597325912_eef9a6f2c0_playlist.json");
		// The intent carries only the file name, so the playlist is handed over through the
		// manager's setCurrentPlaylist before the service starts.
		Podcast_1597325912_eef9a6f2c0_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}
	
	/**
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED when no saved file is
	 * usable within maxAgeMillis, and the receiver then expands.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.action.LOAD",
				  			  null,
				  			  this, 
				  			  Podcast_1597325912_eef9a6f2c0_PlaylistManager.class);
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1597325912_eef9a6f2c0_playlist.json");
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}
	
	/**
	 * Seeds the manager with an empty playlist carrying this list's id, modes and episode
	 * activity. The track array resource ids are passed so the manager builds the items, and it is
	 * asked to save after expanding. The spinner runs until PLAYLIST_EXPANDED or an expansion
	 * error arrives.
	 */
	private void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.action.EXPAND",
				  			  null,
				  			  getApplicationContext(), 
				  			  Podcast_1597325912_eef9a6f2c0_PlaylistManager.class);
	    PlaylistExpander expander = new PlaylistExpander(this);
		expander.id = "Podcast_1597325912_eef9a6f2c0/podcast_playlist_5";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0_Episode";
		Podcast_1597325912_eef9a6f2c0_PlaylistManager.setCurrentPlaylist(expander.build());
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", 
					   R.array.Podcast_1597325912_eef9a6f2c0_track_files);
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", 
				   R.array.Podcast_1597325912_eef9a6f2c0_track_titles);
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				   R.array.Podcast_1597325912_eef9a6f2c0_track_descriptions);
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
				   R.array.Podcast_1597325912_eef9a6f2c0_track_types);
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1597325912_eef9a6f2c0_playlist.json");
		i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(i);
		
		startRefreshProgress();
	}

	/**
	 * Creates the adapter on first use, or points the existing one at the current playlist and
	 * cache, then restores the scroll. Autoplay starts only when the service is stopped, or paused
	 * on a different playlist, so a track the user paused in this list is not restarted.
	 */
	private void updateAdapter() {
		if (recyclerView == null) {
			return;
		}
		
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, 
														this,
														this,
														playlist,
														cacheService,
														R.layout.podcast_list_row_podcast_1597325912_eef9a6f2c0));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
		    		adapter.setCache(cacheService);
		    	}
			}
		}
		
		restoreListScroll();
		
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean currentlyStopped = audioService.isStopped();
				if (currentlyStopped || (audioService.isPaused() && !samePlaylist)) {
					playTrackAt(autoPlayTrack);
				}

				// The autoplay index is used only once, whether or not playback started.
				autoPlayTrack = -1;
			} else {
				// Without a pending refresh there is nothing to start, and pendingRefresh is left
				// as it is.
				if (!pendingRefresh) {
					return;
				}

				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean currentlyStopped = audioService.isStopped();
				if (currentlyStopped || (audioService.isPaused() && !samePlaylist)) {
					playTrackAt(0);
				}
			}
			
			pendingRefresh = false;
		}
	}

	/**
	 * Hands newPlaylist to the audio service and keeps playback continuous. If the service holds a
	 * different version of the same playlist, the current index is carried over and the service
	 * state copied. If the service holds an unrelated playlist, the method returns without handing
	 * anything over.
	 */
	private void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Maintain current loop index for the current track.
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if the new playlist has the same item at
					// that index; otherwise the current item is searched for, first as an item and
					// then by URI. -1 leaves the index unset.
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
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

				// State is copied whenever the service has a playlist, even when it already
				// matches.
				newPlaylist.state = audioService.getState();
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	
	private ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Collapsing the action view ends the spinner; clearing progressRunning stops
	 * onCreateOptionsMenu from restarting it.
	 */
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		
		progressRunning = false;
	}
	
	/**
	 * Without the menu item the request is only recorded, and onCreateOptionsMenu starts the
	 * spinner later.
	 */
	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

	/**
	 * Scrolls to the "listIndex" saved in the activity's own preferences, defaulting to row 0.
	 */
	private void restoreListScroll() {
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		if (sp != null) {
			int index = sp.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}
	
	private void saveListState() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			
			// -1 (no row fully visible, or an empty list) is stored as 0.
			if (index == -1) {
				index = 0;
			}

			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor e = sp.edit();
				if (e != null) {
					e.putInt("listIndex", index);

					if (playlist != null) {
						// The player state name and current index are saved along with the scroll
						// position.
						e.putString("playerState", playlist.state.name());
						e.putInt("currentTrack", playlist.getCurrentIndex());
					}

					e.commit();
				}
			}
		}
	}

	/**
	 * In the background, checks each playlist item's cache entry against the files on disk and
	 * against what the audio service is playing, restarts queued downloads, and reports whether
	 * any entry changed. On the UI thread, a change redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		public CacheSyncTask() {
		}

	    @Override
		protected Boolean doInBackground(Void... params) {
	    	// The fields are copied into locals once, so the whole pass works with the same
	    	// service references.
	    	final AudioCacheService cache = cacheService;
	    	final AudioService audioService = Podcast_1597325912_eef9a6f2c0.this.audioService;
	    	// Without a playlist or a cache there is nothing to check, and the task reports no
	    	// change.
	    	if (playlist != null && cache != null) {
	    		boolean cacheWasChanged = false;
	    		// A file counts as present only when storage is available and a file exists at the
	    		// cache's path for a non-empty file name.
	    		boolean externalStorageIsMounted = StorageUtils.isStorageAvailable();
	    		boolean storagePermissionisGranted = StorageUtils.isStreamAllowed();
	    		
	    		if (audioService != null) {
		    		boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		    		// When another playlist is playing, items are compared with AudioItem.empty()
		    		// instead of the service's item.
		    		AudioItem currentTrack = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
		    		int count = playlist.size();
		    		// The loop checks isCancelled on each item, so a cancel from onStop ends it
		    		// early.
		    		for (int i = 0; i < count && !isCancelled(); ++i) {
		    			AudioItem item = playlist.getItem(i);
		    			if (item != null) {
		    				String uri = item.uri;
			    			boolean currentlyPlaying = item.isSameAs(currentTrack);
			    			if (cache.contains(uri)) {
			    				CacheItem cloneItem = cache.getCacheItem(uri);
			    				// An entry flagged as downloaded whose file is gone loses the
			    				// flag. An entry with DOWNLOADED status but no flag gets the flag
			    				// when the file exists, or drops back to NONE.
			    				if (cloneItem.downloaded) {
			    					boolean clonePresent = externalStorageIsMounted &&
			    										   (cache != null &&
			    										    cloneItem.fileName != null &&
			    										    cloneItem.fileName.length() > 0 &&
			    										    new File(cache.getFilePath(cloneItem.fileName)).exists());
			    					if (!clonePresent) {
							    		cache.setDownloaded(uri, false);
							    		cacheWasChanged = true;
			    					}
			    				} else if (cloneItem.status == CacheStatus.DOWNLOADED) {
			    					boolean clonePresent = externalStorageIsMounted &&
    	    										   (cache != null &&
    	    										    cloneItem.fileName != null &&
    	    										    cloneItem.fileName.length() > 0 &&
    	    										    new File(cache.getFilePath(cloneItem.fileName)).exists());
			    					if (clonePresent) {
			    						cache.setDownloaded(uri, true);
			    					} else {
							    		cache.setStatus(uri, CacheStatus.NONE);
			    					}
			    					
						    		cacheWasChanged = true;
			    				}
			    						
			    				CacheStatus cloneStatus = cloneItem.status;
			    				// Queued downloads are resumed when streaming is allowed, but only
			    				// for remote items that are not live streams.
			    				if (storagePermissionisGranted && cloneStatus == CacheStatus.QUEUED) {
				    				if (item.isRemote() && 
				    					!item.type.isLiveStream()) {
						    			cache.download(item.uri, false);
				    				}
			    				} else if (cloneStatus == CacheStatus.PLAYING || cloneStatus == CacheStatus.STREAMING) {
			    					// A PLAYING or STREAMING entry that is not the service's
			    					// current track is set to STOPPED.
			    					if (!samePlaylist || !currentlyPlaying) {
						    			cache.setStatus(uri, CacheStatus.STOPPED);
							    		cacheWasChanged = true;
			    					}
			    				}
			    			}
		    			
				    		// The current track gets STREAMING or PLAYING from the service's
				    		// flags, or PAUSED when paused.
				    		if (samePlaylist && currentlyPlaying) {
				    			if (audioService.isPlaying()) {
				    				// Playing
				    				if (audioService.isStreaming()) {
					    				cache.setStatus(uri, CacheStatus.STREAMING);
				    				} else {
					    				cache.setStatus(uri, CacheStatus.PLAYING);
				    				}
					    			
						    		cacheWasChanged = true;
				    			} else if (audioService.isPaused()) {
				    				// Paused
					    			cache.setStatus(uri, CacheStatus.PAUSED);
						    		cacheWasChanged = true;
				    			}
				    		}
		    			}
		    		}
	    		} else {
		    		// Without the audio service only the file presence checks run; playback
		    		// statuses are left alone.
		    		int count = playlist.size();
		    		for (int i = 0; i < count && !isCancelled(); ++i) {
		    			AudioItem item = playlist.getItem(i);
		    			if (item != null) {
		    				String uri = item.uri;
			    			if (cache.contains(uri)) {
			    				CacheItem cloneItem = cache.getCacheItem(uri);
			    				if (cloneItem.downloaded) {
			    					boolean clonePresent = externalStorageIsMounted &&
		    										   (cache != null &&
		    										    cloneItem.fileName != null &&
		    										    cloneItem.fileName.length() > 0 &&
		    										    new File(cache.getFilePath(cloneItem.fileName)).exists());
			    					if (!clonePresent) {
							    		cache.setDownloaded(uri, false);
							    		cacheWasChanged = true;
			    					}
			    				} else if (cloneItem.status == CacheStatus.DOWNLOADED) {
			    					boolean clonePresent = externalStorageIsMounted &&
	    										   (cache != null &&
	    										    cloneItem.fileName != null &&
	    										    cloneItem.fileName.length() > 0 &&
	    										    new File(cache.getFilePath(cloneItem.fileName)).exists());
			    					if (clonePresent) {
			    						cache.setDownloaded(uri, true);
			    					} else {
							    		cache.setStatus(uri, CacheStatus.NONE);
			    					}
			    					
						    		cacheWasChanged = true;
			    				}
			    			}
		    			}
		    		}
	    		}
	    		
	    		return cacheWasChanged;
	    	}
	    	
			return false;
		}

	    @Override
	    protected void onPostExecute(Boolean cacheWasChanged) {
	    	// Runs on the UI thread and skips the redraw when the task was cancelled or nothing
	    	// changed.
	    	if (!isCancelled() && cacheWasChanged) {
	        	if (recyclerView != null) {
		        	RecyclerView.Adapter adapter = recyclerView.getAdapter();
		        	if (adapter != null) {
		        		adapter.notifyDataSetChanged();
		        	}
	        	}
	    	}
	    }
	    
	    @Override
	    protected void onCancelled() {
	    }
	}
	
	/**
	 * False whenever either the service or the playlist is missing.
	 */
	private boolean isPlayingThisPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return result;
	}
	
	private boolean canWriteSettings() {
		// Below Android M there is no runtime write-settings grant, so it is treated as allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
    }
	
	private boolean hasTelephony() {
		TelephonyManager t = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (t != null) {
			// PHONE_TYPE_NONE means there is no phone radio; a missing TelephonyManager is treated
			// as having telephony.
			return t.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return true;
	}

	/**
	 * Returns true if the external storage is mounted.
	 */
	private static boolean isExternalStorageMounted() {
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * Receives playlist manager broadcasts. LOADED and EXPANDED both adopt the manager's current
	 * playlist, reset repeat to OFF, sync it with the service and refresh the list; only LOADED
	 * saves it again, and only EXPANDED stops the spinner. NOT_LOADED starts an expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// samePlaylist is computed against the old playlist, before it is replaced below;
				// a service with no playlist counts as the same.
				boolean samePlaylist = audioService != null &&
						  			   (audioService.getPlaylist() == null ||
						  			    audioService.getPlaylist().isSamePlaylist(playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
				
				Playlist savedPlaylist = Podcast_1597325912_eef9a6f2c0_PlaylistManager.getCurrentPlaylist();
				if (savedPlaylist != null) {
					// The manager's static current playlist is where a load or expand leaves its
					// result.
					playlist = savedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
				
					updateAdapter();
				
					savePlaylist();
				
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean samePlaylist = audioService != null &&
						  			   (audioService.getPlaylist() == null ||
						  			    audioService.getPlaylist().isSamePlaylist(playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();

				Playlist savedPlaylist = Podcast_1597325912_eef9a6f2c0_PlaylistManager.getCurrentPlaylist();
				if (savedPlaylist != null) {
					playlist = savedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
				
					updateAdapter();
				
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				
					supportInvalidateOptionsMenu();
				}

				stopRefreshProgress();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING is acted on, by stopping the spinner and showing a toast.
				String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// valueOf needs the extra to be an exact PlaylistStatus name.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshProgress();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1597325912_eef9a6f2c0.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;
						
					default:
						break;
					}
				}
			}
		}
	}
}
