/*
 * An Android screen that lists a podcast's episodes in a RecyclerView and drives playback,
 * downloading and sharing through two bound services: an audio player service and an audio cache
 * service. The playlist is either built at once from resource arrays or, when it can be expanded,
 * requested from a playlist manager service whose results come back as local broadcasts. Those
 * broadcasts hand the new list to the adapter and to the player service. onStart binds the
 * services and registers four local broadcast receivers, and onStop undoes all of this. A
 * background task, run whenever either service connects or the cache reloads, brings each cache
 * record in line with the files on disk and with what the player reports. Context menu and options
 * menu choices become service intents, permission requests or dialogs, and the pending state these
 * need sits in fields that are saved across recreation.
 */
package com.mivorio.dev468896.app500418;

import android.annotation.TargetApi;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Serves as its own click listener and as the adapter's item-click and context-menu callback;
 * updatePlaylistAdapter passes this activity to PlaylistAdapter2 in all three roles.
 */
public class Podcast_1604902507_2ac0dbccb6 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {

	/**
	 * Static, so it is shared by every instance; it is read only when the context menu decides
	 * whether to offer the two download entries.
	 */
	private static boolean allowCacheDownload = true;
	
	/**
	 * Static gate shared across instances; isAdEnabled asks it with the key "none" whenever the
	 * base class wants to know whether to show ads.
	 */
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
	
	/**
	 * Context menu group ids. Each entry is added with its group set to one of these and its item
	 * id set to the row position, and onContextItemSelected switches on the group and reads the
	 * row back from the item id. The first three also serve as permission request codes, so
	 * onRequestPermissionsResult can tell which ringtone type was asked for.
	 */
	private static final int MENU_CONTEXT_SET_RINGTONE = 1;
	private static final int MENU_CONTEXT_SET_NOTIFICATION = 2;
	private static final int MENU_CONTEXT_SET_ALARM = 3;
	private static final int MENU_CONTEXT_SHARE = 4;
    private static final int MENU_CONTEXT_VIEW_INFO = 6;
	private static final int MENU_CONTEXT_DOWNLOAD = 11;
	private static final int MENU_CONTEXT_DOWNLOAD_ONLY = 12;
	private static final int MENU_CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int MENU_CONTEXT_PLAYBACK_STREAM = 14;
	private static final int MENU_CONTEXT_PLAYBACK_PLAY = 15;
	private static final int MENU_CONTEXT_PLAYBACK_PAUSE = 16;
	private static final int MENU_CONTEXT_PLAYBACK_STOP = 17;
	private static final int MENU_CONTEXT_PLAYBACK_REWIND = 18;
	private static final int MENU_CONTEXT_CACHE_DELETE = 19;
	
	/**
	 * Managed dialog ids handled in onCreateDialog and onPrepareDialog; the second shows a
	 * progress spinner while track details load, then hands over to the first.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending ringtone action.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

	/**
	 * Set when a refresh spinner is requested before onCreateOptionsMenu has found the refresh
	 * item; the menu callback sees it and starts the spinner then. It is also saved in instance
	 * state, so a request survives recreation.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item at all; it is true only for
	 * playlists that can be expanded.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Expands the refresh item's action view as a busy indicator. If the menu has not been built
	 * yet, it only records the wish, so the call order between this and onCreateOptionsMenu does
	 * not matter.
	 */
	private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

	/**
	 * Clears the deferred flag even when no menu item exists, so a later onCreateOptionsMenu does
	 * not bring back a spinner for work that has already finished.
	 */
	private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
	}
	
	/**
	 * Contents of the track info dialog. showTrackInfo fills these fields, onPrepareDialog copies
	 * them into the view, and onSaveInstanceState and onCreate carry them across recreation so the
	 * dialog is rebuilt with the same text.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the dialog's scroll view. It is read in onSaveInstanceState only
	 * while the dialog is showing, and reapplied by a posted scrollTo once the description has
	 * been laid out.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose details are being fetched. A non-null value restored in onCreate marks a fetch
	 * that was in progress. It is cleared when the fetch succeeds, fails or is cancelled, and in
	 * onDestroy.
	 */
	AudioItem pendingItem;
	/**
	 * Running detail-fetch task; it is cancelled when the progress dialog is cancelled and in
	 * onDestroy, so no result arrives for a screen that has gone.
	 */
	TrackInfoTask infoTask;
	/**
	 * Volatile because it is compared from isHtmlChanged while fetch callbacks may be running. It
	 * is saved and restored under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	private Playlist playlist;
	
	/**
	 * Whether the track arrays describe a playlist that needs loading or expanding. onCreate sets
	 * it; onRestart uses it to decide whether to reload and onStop uses it to decide whether to
	 * save.
	 */
	private boolean playlistExpandable;
	/**
	 * Auto-play request consumed once both the playlist and the audio service exist. autoPlayTrack
	 * (-1 for none) comes from the launching intent's "AutoPlayTrack" extra only on a fresh start;
	 * when autoPlayPending is true without a track, track 0 is played. Both are reset after one
	 * use.
	 */
	private boolean autoPlayPending;
	private int autoPlayTrack = -1;
	
	/**
	 * Passed to ActivityUtils.getActivityTitle when sharing falls back to the screen title; it
	 * keeps its starting value of -1 here.
	 */
	int selectedIndex = -1;
	/**
	 * Menu group and row waiting for a permission result; -1 in both means nothing is pending.
	 * Every outcome (grant, denial, cancel, negative button) resets both, so a stale row is never
	 * acted on later.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;
	
	/**
	 * Refreshed from PodcastPreferences in each onStart. The intents built here send the literal 2
	 * as player type instead of this field.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Taken from the WeakBinder's reference on connect, so it can be null even after binding if
	 * that reference is empty. It is set to null in onDestroy, and every caller checks it first.
	 */
	private AudioService audioService;
	/**
	 * Set on connect and cleared in onStop after unbinding; the adapter gets the same instance
	 * through setCache and loses it again in onStop and on disconnect.
	 */
	private AudioCacheService audioCacheService;
	protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
	private CacheSnapshot cacheListener;

    private int defaultSeekValue = -536870913;
    private int unsetSeekValue = -536870913;
	/**
	 * Holds the last serviceId passed to applyColors other than -1; it is not used for binding,
	 * which audioBound2 tracks instead.
	 */
	private int audioBound;
	/**
	 * audioBound2 is true from onServiceConnected until the service disconnects or onStop unbinds.
	 * audioBinding marks a bind request that is still in flight, so onStart and playTrackAt do not
	 * call bindService twice for the same connection.
	 */
	private boolean audioBound2 = false;
	private boolean audioBinding = false;
	/**
	 * Same pairing for the cache service: cacheStarted stops onStart from starting and binding
	 * again before the first connection callback arrives, and onStop clears both.
	 */
	private boolean cacheBound;
	private boolean cacheStarted;

	
	/**
	 * True after the framework retains a non-configuration instance, and reset in every onPause.
	 */
	private boolean retainedInstance;

	/**
	 * Last text shown in the track title view, saved so onCreate can show it again after
	 * recreation.
	 */
	private String statusText;
    /**
     * A single toast reused for repeat-mode messages, so quick repeated taps replace the text
     * instead of queuing several toasts.
     */
    private Toast toast = null;
	
	/**
	 * Most recent cache sync task. Each new sync overwrites this reference, so onStop cancels only
	 * the latest one; earlier tasks run to completion.
	 */
	private CacheSyncTask cacheRefreshTask;


	/**
	 * Feature switches. The ringtone, notification and alarm actions are ignored in
	 * onContextItemSelected while their flag is false; shareEnabled gates the per-row share entry,
	 * and showShareAction decides whether the toolbar share item is kept.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
    private boolean showShareAction = true;

	/**
	 * Receivers registered with the local broadcast manager in onStart and unregistered in onStop;
	 * null means not registered.
	 */
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private LocalBroadcastManager broadcastManager;

    /**
     * Audio service connection. On connect it settles which playlist instance both sides use,
     * starts a cache sync, and consumes any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is a WeakBinder wrapping the service object, so this cast works only when
			// the service runs in the same process.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			audioBound2 = true;

			// Three cases. If the service already holds a non-empty copy of this same playlist,
			// that instance is adopted so current index and playback state are shared. If the
			// service has nothing, it is given ours. If it holds a different non-empty playlist,
			// it is left alone and keeps playing that list.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// Use the playlist from the service instead.
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);

                        // The adapter must be repointed, because it still refers to the list
                        // object that was replaced a few lines above.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}

				// Runs a sync now that the service can report which item is playing, so row
				// statuses reflect live playback.
				cacheRefreshTask = new CacheSyncTask();
				if (cacheRefreshTask != null) {
					cacheRefreshTask.execute();
				}

				// An explicit track wins over the generic pending flag; both are cleared after one
				// use, so reconnecting later does not replay.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}

			// The "go to current track" item's visibility depends on the service's playlist, so
			// the menu is rebuilt.
			supportInvalidateOptionsMenu();
        }

		@Override
		public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its old reference until onDestroy.
            audioBound2 = false;
		}
    };

	/**
	 * Cache service connection: points the service at this screen's cache file, attaches it to the
	 * adapter and starts a status sync.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;
			
			// Called with the shared file name first and then this screen's own file, the same
			// pair onStart uses when the service is already bound; the LOADED broadcast handler
			// reacts to either name.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604902507_2ac0dbccb6_cache.dat");
			
			// Auto play is re-enabled only when the service is playing this screen's
			// playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

			// The sync needs both the playlist and this cache; if the playlist is still null the
			// task finds no work and reports no change.
			cacheRefreshTask = new CacheSyncTask();
			if (cacheRefreshTask != null) {
				cacheRefreshTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the adapter's cache keeps rows from asking a service that has gone for its
			// status.
			cacheBound = false;
            cacheListener = null;

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
		}
	};

	/**
	 * Lower-cases the activity type and appends "_event", giving "podcast_event"; callers evaluate
	 * it at each tracked action.
	 */
	private static String getEventName() {
		return	"Podcast".toLowerCase() + "_event";
	}

	/**
	 * False for a null cache or a null or empty name, so callers can pass incomplete cache records
	 * without checking; otherwise it tests the file at the path the cache service maps the name
	 * to.
	 */
	private boolean isCachedFilePresent(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

    /**
     * Background pass over the playlist that makes each cache record agree with disk and, when the
     * audio service is bound, with live playback. doInBackground returns a Boolean that is true if
     * any record was changed, and onPostExecute uses it to decide whether to refresh the list.
     */
    final class CacheSyncTask extends AsyncTask {
		public CacheSyncTask() {
		}

		@Override
		protected final Object doInBackground(final Object[] p1) {
			// The service fields are copied into locals so the loop works on one consistent pair
			// even if a connection callback replaces the fields on the main thread during the
			// pass.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604902507_2ac0dbccb6.this.audioService;
			boolean changed = false;
			if (playlist != null && cache != null) {
				// When storage is unavailable every downloaded entry counts as missing, and
				// streaming-only flags are checked separately for queued items.
				boolean allowDownload = StorageUtils.isStorageAvailable();
				boolean allowQueued = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					// When the service plays another list, an empty placeholder stands in for the
					// current item. Both later uses also test isCurrent, so the placeholder never
					// leads to a status change.
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentItem = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
					int adapterCount = playlist.size();
					for (int index = 0; index < adapterCount; index++) {
						if (isCancelled()) {
							break;
						}
						
						AudioItem item = playlist.getItem(index);
                        // Null slots are skipped rather than ending the pass, so one bad entry
                        // does not leave later rows unsynced.
                        if (item == null) { continue; }
						String uri = item.uri;
						final boolean isCurrentItem = item.isSameAs(currentItem);
						if (cache.contains(uri)) {
							CacheItem cacheItem = cache.getCacheItem(uri);
							
							// Two repairs. A record flagged downloaded whose file is missing (or
							// whose storage is gone) loses the flag. A record with status
							// DOWNLOADED but no flag gets the flag if the file exists, and
							// otherwise falls back to NONE. For example, status DOWNLOADED with
							// its file deleted becomes NONE, and changed is set to true.
							if (cacheItem.downloaded) {
								if (!(allowDownload && isCachedFilePresent(cache, cacheItem.fileName))) {
									cache.setDownloaded(uri, false);
									changed = true;
								}	
							} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
								if (allowDownload && isCachedFilePresent(cache, cacheItem.fileName)) {
									cache.setDownloaded(uri, true);
								} else {
									cache.setStatus(uri, CacheItem.CacheStatus.NONE);
								}
								changed = true;
							}
							
							// Queued downloads of remote, non-live items are restarted when
							// streaming is allowed. PLAYING or STREAMING left on any item that is
							// not the service's current item in this list becomes STOPPED, which
							// clears stale markers from earlier sessions.
							CacheItem.CacheStatus status = cacheItem.status;
							if (allowQueued && status == CacheItem.CacheStatus.QUEUED) {
								if (item.isRemote() && !item.type.isLiveStream()) {
									cache.download(item.uri, false);
								}
							} else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
								if (!isCurrent || !isCurrentItem) {
									cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						// The current item's status is taken from the live service: STREAMING or
						// PLAYING while playing, PAUSED while paused. Any other state leaves the
						// record as it is.
						if (isCurrent && isCurrentItem) {
							if (audioService.isPlaying()) {
								cache.setStatus(uri,
									audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
								changed = true;
							} else if (audioService.isPaused()) {
								cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				} else {
					int adapterCount = playlist.size();
					for (int index = 0; index < adapterCount; index++) {
						if (isCancelled()) {
							break;
						}
						
						AudioItem item = playlist.getItem(index);
                        if (item == null) { continue; }
						String uri = item.uri;
						if (cache.contains(uri)) {
							CacheItem cacheItem = cache.getCacheItem(uri);
							
							if (cacheItem.downloaded) {
								if (!(allowDownload && isCachedFilePresent(cache, cacheItem.fileName))) {
									cache.setDownloaded(uri, false);
									changed = true;
								}	
							} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
								if (allowDownload && isCachedFilePresent(cache, cacheItem.fileName)) {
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
			return changed;
		}

		@Override
		protected final void onPostExecute(final Object p1) {
			// Safe to unbox, since doInBackground only ever returns a Boolean.
			boolean result = (Boolean)p1;
			// A cancelled task, such as one cancelled in onStop, does not touch the views.
			if (!isCancelled()) {
				if (result) {
                    if (recyclerView != null) {

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

    /**
     * Created during field initialisation on the main thread, so posted runnables run on the UI
     * thread; showTrackInfo and the fetch callbacks rely on this.
     */
    private final Handler handler = new Handler();

    /**
     * Toggles the current-time view's visibility on each run, and textBlinkVisible alternates to
     * produce a blink; nothing happens while the view is null.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
			@Override
			public void run() {
				if (currentTimeView != null) {
					currentTimeView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
					textBlinkVisible = !textBlinkVisible;
				}
			}
		});
	private boolean textBlinkVisible = false;

	/**
	 * Copies the service position (in milliseconds) into the seek bar and time label. A position
	 * of -1 means none is known, so the label reads "0:00". It re-posts itself every 1000 ms only
	 * while the service is playing, so it stops by itself on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null && seekBar != null) {
				int position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);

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
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}};

	/**
	 * The intent carries only the file name. The playlist itself goes through the manager's static
	 * current-playlist slot, which must be set before startService.
	 */
	private void savePlaylistToFile() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.action.SAVE", null, this, Podcast_1604902507_2ac0dbccb6_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604902507_2ac0dbccb6_playlist.json");
		Podcast_1604902507_2ac0dbccb6_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    /**
     * Wraps the play intent in a service PendingIntent. PendingIntents that differ only in their
     * extras are treated as the same one, so each caller passes a fresh request code to keep
     * pending plays for different tracks apart.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist list, int trackIndex, String title, int requestId) {
		return PendingIntent.getService(context, requestId, createPlayIntent(context, list, trackIndex, title), 0);
	}

	/**
	 * Builds a PLAY command aimed at AudioService. Besides track index, player type, playlist id
	 * and the manager's action prefix, it carries a second PendingIntent that starts the manager's
	 * load of the saved playlist file; each call takes a new request code from
	 * RequestCodes.next().
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		// Send the play request
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604902507_2ac0dbccb6_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604902507_2ac0dbccb6_PlaylistManager.createLoadIntent(context, "Podcast_1604902507_2ac0dbccb6_playlist.json");
		PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
		return intent;
	}

	private TextView trackTitleView;
	private TextView currentTimeView;
	private SeekBar seekBar;

    /**
     * Builds share text in the form "title (album, year, date) uri". Each part in parentheses
     * appears only when it is non-empty, and the date is parsed and shown abbreviated. Example:
     * title "Ep 1", album "Show", no year or date, uri "e1.mp3" gives "Ep 1 (Show) e1.mp3". An
     * item without a title gives just its uri. The result is placed in the listening_to string,
     * even when it is empty for a null item.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";

        if (audioItem != null) {
            text = audioItem.title;
            if (text == null || text.length() <= 0) {
                text = "";
                String filename = audioItem.uri;
                if (filename != null && filename.length() > 0) {
                    text = audioItem.uri;
                }
            } else {
                String album = audioItem.album;
                String year = audioItem.year;
                String dateString = audioItem.date;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasDate = dateString != null && dateString.length() > 0;

                if (hasAlbum || hasYear || hasDate) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                        if (hasDate) {
                            final Date date = DateParser.parse(dateString);
                            text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        text += year;
                        if (hasDate) {
                            final Date date = DateParser.parse(dateString);
                            text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        final Date date = DateParser.parse(dateString);
                        text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text += ")";
                }
                // The title branch always leaves non-empty text here, so the uri is always
                // preceded by a space.
                if (text.length() > 0) {
                    text += " ";
                }
                text += audioItem.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

	/**
	 * The manager gets the age limit in milliseconds; onCreate passes one day (86400000) normally
	 * and 0 while the track info dialog is showing or pending, and onRestart passes one day.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.action.LOAD", null, this, Podcast_1604902507_2ac0dbccb6_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604902507_2ac0dbccb6_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

    /**
     * Can be called from worker-thread callbacks. The fetch fields are cleared at once, and all
     * view and dialog work is posted to the main thread, where the progress dialog is swapped for
     * the details dialog.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);

                        String shoutcastText;
                        // The empty result is compared by reference, so only the shared empty
                        // instance counts as having no statistics. A real result adds its song
                        // title two line breaks below the item title, plus a block of online
                        // status, listener counts and bitrate.
                        if (result != null && result != DownloadResult.empty()) {
                            String separator = System.getProperty("line.separator");

                            trackInfoTitle = result.getSongTitle().length() > 0
                                    ? item.title + separator + separator + result.getSongTitle() : item.title;

                            String statusString = getString(result.online != 0
                                    ? R.string.metadata_status_online : R.string.metadata_status_offline);

                            String listenerString = getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners);

                            String peakString = getString(R.string.metadata_peak_listeners, result.peakListeners);

                            String totalString = getString(R.string.metadata_max_listeners, result.maxListeners);

                            String bitrateString = getString(R.string.metadata_bitrate, result.bitrate);

                            shoutcastText = statusString + separator + listenerString + separator + peakString + separator + totalString + separator + bitrateString;
                        } else {
                            trackInfoTitle = item.title;
                            shoutcastText = "";
                        }
                        trackInfoShoutcast = shoutcastText;
                        // Artist, album and year are always blank on this path, so onPrepareDialog
                        // hides those three sections.
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";

                        trackInfoDescription = item.description;

						// A new dialog starts scrolled to the top; only a restored instance brings
						// back an earlier offset.
						trackInfoScrollY = 0;
                        showingTrackInfo = true;

                        showDialog(DIALOG_TRACK_INFO);

                        isHtmlChanged(item.uri);
                    }
                });
        }

    }

    /**
     * Applies the mode to the service (if bound) and to the playlist, and stores its enum name
     * under REPEAT_MODE with a synchronous commit. A toast appears only when a message is given,
     * which the menu paths skip and the indicator button supplies.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String repeatMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences sharedPref = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());

                editor.commit();
            }
        }

        if (repeatMessage != null && repeatMessage.length() > 0) {
            if (repeatMessage != null && repeatMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(Podcast_1604902507_2ac0dbccb6.this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(repeatMessage);
                    toast.show();
                }
            }
        }
    }

	/**
	 * Both buttons share one listener, which tells them apart by the which argument; dismissing by
	 * back or outside touch goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener cancelListener) {

		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, onClickListener)
			.setNegativeButton(android.R.string.cancel, onClickListener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

    /**
     * True for any non-null uri that differs from lastBadHtml; a null lastBadHtml means every
     * non-null uri counts as changed. Live-stream fetches run only when this is true.
     */
    private boolean isHtmlChanged(String newHtml) {
        boolean changed = newHtml != null && !newHtml.equals(lastBadHtml);
        return changed;
    }

	/**
	 * Records the pending group and row first, because the result arrives asynchronously. There
	 * are three paths: show a rationale and request only after OK, request directly, or, if the
	 * permission is already granted, set the sound at once. The group doubles as the request code.
	 */
	private void requestStoragePermission(int group, int item) {
		pendingPermissionGroup = group;
		pendingPermissionItem = item;
		
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
																	android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user; the permission is requested once the user accepts it.

				String message = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Reads the stored field rather than the parameter, since this
								// runs after the dialog returns.
								ActivityCompat.requestPermissions(Podcast_1604902507_2ac0dbccb6.this,
																  new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
																  pendingPermissionGroup);
								break;
							// default sits beside the negative case, so any button other than OK
							// drops the pending request.
							default:
							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
						}
					}};
				final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				};

				showConfirmDialog(message, onClickListener, cancelListener);

			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
												  new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												  group);
			}
		} else {
			// Permission already granted.
			
			// Set the ringtone
			switch (group) {
				case MENU_CONTEXT_SET_RINGTONE:
					setAsRingtone(item, RingtoneManager.TYPE_RINGTONE);
					break;
				case MENU_CONTEXT_SET_NOTIFICATION:
					setAsRingtone(item, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case MENU_CONTEXT_SET_ALARM:
					setAsRingtone(item, RingtoneManager.TYPE_ALARM);
					break;
			}	
			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
		}
	}

    /**
	 * Asks the user to grant the write settings permission in the system settings.
	 */
	private void requestWriteSettingsPermission(int group, int item) {
		pendingPermissionGroup = group;
		pendingPermissionItem = item;

			String message = getString(R.string.write_settings_permission_request);
			final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
							intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
							break;
						default:
						case DialogInterface.BUTTON_NEGATIVE:
							pendingPermissionGroup = -1;
							pendingPermissionItem = -1;
							break;
					}
				}};
			final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
				}
			};

			showConfirmDialog(message, onClickListener, cancelListener);
	}
	
	/**
	 * Before API 23 there is no per-app write-settings grant, so it reports true.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean canWriteSettings() {
		boolean canWriteSettings = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}
	
	/**
	 * After the settings screen returns with the grant in place, the flow moves on to the storage
	 * permission check, so a sound change needs both. Without the grant, the pending pair is
	 * dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_WRITE_SETTINGS:
				if (canWriteSettings()) {
					// Set the ringtone
					if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
						requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
					}
				} else {
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
				}
				break;
			default:
				// Nothing special to do.
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Request codes here equal the menu groups, and the row comes from the stored field. An empty
	 * result array means the request was interrupted, and nothing is set. The pending pair is
	 * cleared after every result, including codes passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										  String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MENU_CONTEXT_SET_RINGTONE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case MENU_CONTEXT_SET_NOTIFICATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case MENU_CONTEXT_SET_ALARM: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionGroup = -1;
		pendingPermissionItem = -1;
	}
	
	/**
	 * Finds the title view lazily and caches it; playTrackAt and onStop clear the cache so the
	 * next call looks the view up again.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null ) {trackTitleView = (TextView)findViewById(R.id.track_title);}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}

	}

	/**
	 * Checks, in order: storage mounted, playlist present, row valid, not a live stream, and phone
	 * service present (for the ringtone type only). Each failure ends with a toast. On success the
	 * item, playlist folder and type go to SetRingtoneService, whose outcome broadcasts reach
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(int selectedIndex, int ringtoneType) {
		if (isExternalStorageMounted()) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(selectedIndex)) {
					item = playlist.getItem(selectedIndex);
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			if (item != null) {
                if (item.type.isLiveStream()) {
					Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
					toast.show();
					return;
                }
                if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Moves the playlist's current index before the lookup so the list shows the new selection
	 * even if nothing plays. It then hands the playlist to the service and sends PLAY with the
	 * row. A saved resume position of 0 or more is sent as SEEK_TO; for example 120000 resumes two
	 * minutes in, while -1 sends nothing.
	 */
	private void playTrackAt(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem selectedItem = null;
        if (recyclerView.getAdapter() != null) {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            selectedItem = adapter.getItem(position);
        }
        if (selectedItem != null && audioService != null) {
			// Send the play request
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
			if (audioCacheService != null) {
				int lastPosition = audioCacheService.getPosition(selectedItem.uri);
				if (lastPosition >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", lastPosition);
				}
			}
			startService(intent);

			trackTitleView = null;

			// Binding after the start means onServiceConnected runs the usual playlist sync;
			// audioBinding keeps onStart from binding a second time.
			if (!audioBound2) {
				audioBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

	}

	
	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value; every caller here passes one of the three constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int stringId = R.string.ringtone;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(stringId);
	}

	/**
	 * Registered for the ringtone service's success and error broadcasts; both branches are empty,
	 * so receiving them changes nothing on screen.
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
	 * Asks the manager to rebuild the playlist from the track resource arrays and save it
	 * afterwards. An empty playlist with this screen's id, modes and episode activity class is
	 * placed in the static slot for the manager to fill. The spinner started here stops when
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status comes back.
	 */
	private void requestPlaylistExpand() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604902507_2ac0dbccb6_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);

        playlistExpander.id = "Podcast_1604902507_2ac0dbccb6/podcast_playlist_92";
        playlistExpander.source = Playlist.PlaylistSource.MANUAL;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6_Episode";

		Podcast_1604902507_2ac0dbccb6_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604902507_2ac0dbccb6_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604902507_2ac0dbccb6_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604902507_2ac0dbccb6_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604902507_2ac0dbccb6_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604902507_2ac0dbccb6_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startRefreshProgress();
	}

    /**
     * Creates the adapter once and afterwards only swaps its playlist and cache. The cache is
     * passed only when present, so an adapter that already has one keeps it. Scroll position is
     * restored, and then any pending auto-play is consumed.
     */
    private void updatePlaylistAdapter() {
		if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604902507_2ac0dbccb6);
			recyclerView.setAdapter(adapter);
		} else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		restoreListPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playlistServiceRunning = playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto-play starts only when the service is stopped, or paused on a different
				// list, so it never interrupts a list that is playing or paused here. The request
				// is cleared either way; for example, track 3 requested while this list is paused
				// is simply dropped.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistServiceRunning)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			} else if (autoPlayPending) {
				boolean playlistServiceRunning = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playlistServiceRunning)) {
					playTrackAt(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * The local starts as SEQUENTIAL, so the null branch is never reached and SEQUENTIAL is always
	 * returned.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Reads this activity's own preferences (not the shared repeat-mode file); with nothing saved
	 * it scrolls to row 0.
	 */
	private void restoreListPosition() {
		SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
		if (sharedPref != null) {
			int index = sharedPref.getInt("listIndex", 0);

			if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Saves the first fully visible row (0 when none is fully visible), together with the
	 * playlist's state name and current index; restoreListPosition reads back only the row.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}

			SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);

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
     * Means the service holds this same playlist, not that audio is playing; a paused or stopped
     * service also counts.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
	 * Checks whether the device has a phone service.
	 */
	private boolean hasPhoneService() {
		// A missing telephony manager counts as having service, so only a reported PHONE_TYPE_NONE
		// blocks setting a ringtone.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasService = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return hasService;
	}

	/**
	 * Only MEDIA_MOUNTED counts; storage mounted read-only is reported as unavailable.
	 */
	private static boolean isExternalStorageMounted() {
		String storageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(storageState);
	}

	/**
	 * Handles cache service broadcasts. A plain STATUS_CHANGE, the else branch at the bottom, just
	 * redraws every row.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
					String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
				} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
					String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                        // The toast appears only when the deleted uri belongs to this screen's
                        // playlist, since the cache service is shared.
                        int index = playlist.indexOfUri(fromUri);
                        if (index != -1) {
							Toast.makeText(Podcast_1604902507_2ac0dbccb6.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
				} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
					String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
					if (filename != null) {
						// Reacts only to the shared cache file or this screen's own file, the two
						// names set on connect, and resyncs statuses with a full redraw.
						if (filename.equals("audio_cache.dat") ||
							filename.equals("Podcast_1604902507_2ac0dbccb6_cache.dat")) {
							cacheRefreshTask = new CacheSyncTask();
							if (cacheRefreshTask != null) {
								cacheRefreshTask.execute();
							}

                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
					}
				} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

				} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1604902507_2ac0dbccb6.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
			} else {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            }
		}
	}

	/**
	 * Handles player broadcasts, but only while the service holds this screen's playlist;
	 * broadcasts about other lists return at once.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

            if (!isCurrentPlaylistPlaying()) {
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
					// The extra defaults to 0 when absent, so a broadcast without a position
					// resets the bar and label to the start.
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					seekBar.setProgress(seekPosition);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(seekPosition));
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				// A null message leaves the status text unchanged.
				if (errorMessage != null) {
					setStatusText(errorMessage);
				}
			}
		}
	}

	/**
	 * Hands the new playlist to the audio service, keeping the current track when the service plays the same playlist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int playIndex = servicePlaylist.getCurrentIndex();
					if (playIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(playIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							playIndex = newPlaylist.indexOf(currentItem);
							if (playIndex == -1) {
								playIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							playIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playIndex)) {
						newPlaylist.setCurrentIndex(playIndex);
					}
				}
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Handles the playlist manager's results. LOADED and EXPANDED install the new list, and
	 * NOT_LOADED starts an expansion. ERROR reads a status name.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean wasPlaying = false;
				if (audioService != null) {
					// Worked out before the field is replaced, so it compares the service's list
					// with the old playlist; a service with no playlist also counts.
					if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
						wasPlaying = true;
					}
				}
				final Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode oldShuffleMode = getShuffleMode();

				Playlist loadPlaylist = Podcast_1604902507_2ac0dbccb6_PlaylistManager.getCurrentPlaylist();
				if (loadPlaylist != null) {
					playlist = loadPlaylist;
					// Repeat is reset to OFF and shuffle to getShuffleMode's value whenever a list
					// arrives.
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					syncServicePlaylist(playlist);

					updatePlaylistAdapter();

					// The freshly loaded list is written straight back to the saved file.
					savePlaylistToFile();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				requestPlaylistExpand();

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlaying = false;
				if (audioService != null) {
					if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
						wasPlaying = true;
					}
				}
				final Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode oldShuffleMode = getShuffleMode();

				Playlist expandedPlaylist = Podcast_1604902507_2ac0dbccb6_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					syncServicePlaylist(playlist);

					updatePlaylistAdapter();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
				// Runs even when no playlist is available, so the spinner never stays on after the
				// manager replies.
				stopRefreshProgress();

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// valueOf throws IllegalArgumentException for an unknown name. Only
					// ERROR_EXPANDING is acted on: it stops the spinner and shows a message.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
                            stopRefreshProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604902507_2ac0dbccb6.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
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
        return getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Delegates to the static gate with the key "none" on every call; nothing is cached here.
        boolean show = adGate.isEnabled(this, "none");
        return show;
    }

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	
	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final void applyColors(int serviceId, int bindFlags) {
		if (serviceId != -1) {
            audioBound = serviceId;
        }
	}

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                /* Add cache submenu depending on the cache status. */

                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.uri)) {
                    if (allowCacheDownload) {
                        final String uriString = audioItem.uri;
                        boolean canQueue = false;
                        if (audioCacheService != null) {
                            CacheItem.CacheStatus status = audioCacheService.getStatus(uriString);
                            // Queueing is offered unless the item is already queued, downloading,
                            // downloaded or playing. Example: status NONE gives both download
                            // entries; STREAMING gives only download-only, because
                            // download-and-play is skipped while streaming.
                            canQueue = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING &&
                                status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        }
                        if (canQueue) {
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(MENU_CONTEXT_DOWNLOAD, position, ContextMenu.NONE, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_CONTEXT_DOWNLOAD_ONLY, position, ContextMenu.NONE, R.string.audio_context_menu_download);
                        }
                    }
                    final String uriString = audioItem.uri;
                    boolean isDownloading = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(uriString);
                        isDownloading = status == CacheItem.CacheStatus.DOWNLOADING;
                    }
                    if (isDownloading) {
                        menu.add(MENU_CONTEXT_CANCEL_DOWNLOAD, position, ContextMenu.NONE, R.string.audio_context_menu_cancel_download);
                    }

                    final String uriString2 = audioItem.uri;
                    boolean canStream = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(uriString2);
                        canStream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        menu.add(MENU_CONTEXT_PLAYBACK_STREAM, position, ContextMenu.NONE, R.string.audio_context_menu_stream);
                    }
                    // Here showPlay means this row is the service's current item in this list.
                    // Pause needs playback, and stop needs playback or pause. Rewind uses the live
                    // position for the current row and the saved cache position for any other row.
                    boolean showPlay = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (showPlay && audioService.isPlaying()) {
                        menu.add(MENU_CONTEXT_PLAYBACK_PAUSE, position, ContextMenu.NONE, R.string.audio_context_menu_pause);
                    }
                    if (showPlay && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_CONTEXT_PLAYBACK_STOP, position, ContextMenu.NONE, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_CONTEXT_PLAYBACK_REWIND, position, ContextMenu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(audioItem.uri) > 0) {
                            menu.add(MENU_CONTEXT_PLAYBACK_REWIND, position, ContextMenu.NONE, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean showPlay = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // This branch goes by the playlist's stored state rather than asking the
                    // service. Play is offered unless this row is current and Playing; pause when
                    // Playing or Preparing; stop for any state other than Stopped.
                    AudioService.PlaybackState playbackState = playlist.state;

                    if (!showPlay || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(MENU_CONTEXT_PLAYBACK_PLAY, position, ContextMenu.NONE, R.string.audio_context_menu_play);
                    }

                    if (showPlay) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(MENU_CONTEXT_PLAYBACK_PAUSE, position, ContextMenu.NONE, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(MENU_CONTEXT_PLAYBACK_STOP, position, ContextMenu.NONE, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_CONTEXT_PLAYBACK_REWIND, position, ContextMenu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(audioItem.uri) > 0) {
                            menu.add(MENU_CONTEXT_PLAYBACK_REWIND, position, ContextMenu.NONE, R.string.audio_context_menu_rewind);
                        }
                    }

                    if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
                        menu.add(MENU_CONTEXT_CACHE_DELETE, position, ContextMenu.NONE, R.string.audio_context_menu_delete);
                    }
                }
            }
			if (shareEnabled) {
				menu.add(MENU_CONTEXT_SHARE, position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
        }
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
        broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);

		// The RecyclerView and layout manager must exist before any updatePlaylistAdapter call
		// below, because that method returns early on a null view.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending = false;
		// Restores the track-info and refresh state. A restored pendingItem marks a detail fetch
		// that was cut off, which later pushes the load age to 0.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastBadHtml = icicle.getString("LastBad7Html");
			pendingItem = icicle.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
                trackInfoPending = true;
            }
			
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
            startProgressWhenActionReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
		
		// Track to play once the playlist is ready
		Intent callingIntent = getIntent();
		// The auto-play track is read only on a fresh start, so recreating the screen does not
		// restart playback.
		if ((callingIntent != null) && (icicle == null)) {
            autoPlayTrack = callingIntent.getIntExtra("AutoPlayTrack", -1);

            callingIntent.getBooleanExtra("fromNotification", false);
        }
		autoPlayPending = false;

        // If the manager is already loading or expanding, the screen waits for its broadcast
        // instead of starting new work, and shows the spinner only for an expansion.
        if (Podcast_1604902507_2ac0dbccb6_PlaylistManager.isLoadingOrExpanding(this)) {
			if (icicle == null) {
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Podcast_1604902507_2ac0dbccb6_track_types, R.array.Podcast_1604902507_2ac0dbccb6_track_files);
            }
			if (Podcast_1604902507_2ac0dbccb6_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604902507_2ac0dbccb6_track_types, R.array.Podcast_1604902507_2ac0dbccb6_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a fresh start asks for a list at most one day old (86400000 ms); a
                // recreation with the info dialog showing or pending passes 0.
                requestPlaylistLoad((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
            } else {
                // A list that cannot be expanded is built directly from the four resource arrays
                // and shown at once, with no round trip through the manager.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);

                playlistExpander.id = "Podcast_1604902507_2ac0dbccb6/podcast_playlist_92";
                Playlist.PlaylistExpander filledExpander = playlistExpander.addTracks(this,
                        R.array.Podcast_1604902507_2ac0dbccb6_track_files,
                        R.array.Podcast_1604902507_2ac0dbccb6_track_titles,
                        R.array.Podcast_1604902507_2ac0dbccb6_track_descriptions,
                        R.array.Podcast_1604902507_2ac0dbccb6_track_types);
                filledExpander.source = Playlist.PlaylistSource.MANUAL;
                filledExpander.shuffleMode = getShuffleMode();
                filledExpander.repeatMode = Playlist.RepeatMode.OFF;
                filledExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6_Episode";

                playlist = filledExpander.build();

                updatePlaylistAdapter();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        LinearLayout contentAdLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The current rotation is stored when a display is available; otherwise it stays -1.
            displayRotation = display.getRotation();
        }
	}

    private int displayRotation = -1;

    @Override
    protected void onUserLeaveHint()
    {

    }

    @Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;

		switch (dialogId) {
		
			case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                DialogInterface.OnClickListener aboutDialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    };

				dialog = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, aboutDialogClickListener)
					.setOnCancelListener(cancelListener)
					.create();
				break;

				case DIALOG_GETTING_TRACK_INFO:
                    {
                        ProgressDialog progressDialog = new ProgressDialog(this);
                        dialog = progressDialog;

                        progressDialog.setMessage(getString(R.string.getting_track_info));
                        progressDialog.setIndeterminate(true);

                        DialogInterface.OnCancelListener progressDialogCancelListener = new DialogInterface.OnCancelListener() {
                                // Cancelling stops the fetch. removeDialog discards the dialog, so
                                // the next showDialog builds it again and runs onPrepareDialog
                                // with a fresh pendingItem.
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (infoTask != null) {
                                        infoTask.cancel(true);
                                        infoTask = null;

                                        pendingItem = null;
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);

                                    }
                                }
                            };
                        progressDialog.setOnCancelListener(progressDialogCancelListener);
                    }
                    break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		
		switch (dialogId) {
			case DIALOG_TRACK_INFO:
                if (!showingTrackInfo || trackInfoView == null) {
					return;
				}

                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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


                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, so the scroll runs after the new description has been laid
                            // out; scrolling earlier would be limited by the old content height.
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
			
                return;

			case DIALOG_GETTING_TRACK_INFO:
                final AudioItem item = pendingItem;

                // With nothing to fetch, removal is posted so it runs after the current showDialog
                // call completes.
                if (item == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }});
                    }
                    return;
                }

                // Live streams fetch server statistics only when isHtmlChanged approves the uri,
                // and otherwise show the basic details at once. An error callback just closes the
                // spinner and shows nothing.
                if (item.type.isLiveStream()) {
                    Downloader.DownloadListener2 metadataCallback = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete(final DownloadResult result) {
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showTrackInfo(item, result);
                                            }
                                        });
                                }
                            }

							@Override
							public void onDownloadError(String streamUri, int code) {
								infoTask = null;
								pendingItem = null;
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						};

                    if (isHtmlChanged(item.uri)) {
                        pendingItem = item;
                        Downloader task = new Downloader(metadataCallback);
                        infoTask = task;
                        task.execute(item.uri);
                    } else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingItem = item;
                    // For files the loaded TrackInfo is ignored; showTrackInfo gets null, so the
                    // dialog shows the title and description only.
                    MetadataListener callback = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showTrackInfo(item, null);
                                            }
                                        });
                                }
                            }
                        };

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String selectedItemFileName = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Asset paths are relative to the playlist folder; folder "audio" and
                            // uri "ep1.mp3" open "audio/ep1.mp3".
                            if (folder != null && !"".equals(folder)) {
                                selectedItemFileName = folder + "/" + selectedItemFileName;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(selectedItemFileName);
                            task.execute(descriptor);
                        } catch (IOException e) {
                            e.printStackTrace();

                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(item, null);
                                        }
                                    });
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        task.execute(item.uri);
                    }
                }

        		break;
			default:
				break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

		return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            // Shown only when the service holds this list and the list has a current index.
            final boolean showMenuItem = (playlist != null && audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1;
            item.setVisible(showMenuItem);
        }

        return super.onPrepareOptionsMenu(menu);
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

	/* Handle item selection */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		Intent intent = null;

		switch (item.getItemId()) {
			case R.id.goto_current_track:
				boolean startActivity = false;
				int trackIndex = -1;
				if (playlist != null && audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					trackIndex = playlist.getCurrentIndex();
					startActivity = isCurrentPlaylist && trackIndex != -1;
				}
				if (startActivity) {
					intent = new Intent(this, Podcast_1604902507_2ac0dbccb6_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
                    Podcast_1604902507_2ac0dbccb6_PlaylistManager.setCurrentPlaylist(playlist);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				handled = true;
				break;
			case R.id.refresh:
                // The scroll position is saved first, so the rebuilt list reopens at the same row.
                saveListPosition();
                requestPlaylistExpand();
				
				getEventName();
				getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
				
				return true;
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
            case R.id.share:
                String shareText = "";
                String title = null;
                AudioItem audioItem = null;
                // Prefers the service's now-playing text, skipping the no_track placeholder,
                // followed by the current item's uri. Without a prepared service the playlist's
                // current item is used, and with neither, the screen title.
                if (audioService != null && audioService.isPrepared()) {
                    title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    // If nothing is playing or selected, then share the name of the activity.
                    shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, Podcast_1604902507_2ac0dbccb6.this.selectedIndex));
                }
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

                startActivity(intent);
                return true;
			case R.id.shuffle_mode_off:
				Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			case R.id.shuffle_mode_on:
				Playlist.ShuffleMode onMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return true;
			default:
				break;
		}

		if (intent != null) {
			startActivity(intent);
		}
		return handled || super.onOptionsItemSelected(item);
	}

    @Override
	public void onClick(View v) {
        if (v == null) { return; }

        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    getEventName();
                    getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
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
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter a = recyclerView.getAdapter();
                    if (a != null) {
                        a.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter a = recyclerView.getAdapter();
                    if (a != null) {
                        a.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode currentMode = getShuffleMode();
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    currentMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
					currentMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
                }
                break;
            case R.id.indicator_repeat:
                // The switch starts from a fixed OFF, so every tap on the repeat indicator selects
                // ONE_TRACK and shows its message.
                Playlist.RepeatMode currentRepeatMode = Playlist.RepeatMode.OFF;
                switch (currentRepeatMode) {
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
            default:
                break;
        }
	}

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int position = item.getItemId();
        if (position == ListView.INVALID_POSITION) {
            return super.onContextItemSelected(item);
        }
        AudioItem audioItem = null;

        switch (item.getGroupId()) {
            case MENU_CONTEXT_SET_RINGTONE:
                if (ringtoneEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(MENU_CONTEXT_SET_RINGTONE, position);
					} else {
						requestWriteSettingsPermission(MENU_CONTEXT_SET_RINGTONE, position);
					}
                }
                break;
            case MENU_CONTEXT_SET_NOTIFICATION:
                if (notificationEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(MENU_CONTEXT_SET_NOTIFICATION, position);
					} else {
						requestWriteSettingsPermission(MENU_CONTEXT_SET_NOTIFICATION, position);
					}
                }
                break;
            case MENU_CONTEXT_SET_ALARM:
                if (alarmEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(MENU_CONTEXT_SET_ALARM, position);
					} else {
						requestWriteSettingsPermission(MENU_CONTEXT_SET_ALARM, position);
					}
                }
                break;
            case MENU_CONTEXT_DOWNLOAD: // download and play
                if (playlist != null) {
                    audioItem = playlist.getItem(position);

                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        int requestId = RequestCodes.next();
                        // A fresh request code keeps this pending play separate from those of
                        // other rows.
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestId);
                        if (pendingIntent != null) {

                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }

                            getEventName();
                            getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
                        } else {
                            Toast.makeText(Podcast_1604902507_2ac0dbccb6.this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case MENU_CONTEXT_DOWNLOAD_ONLY:
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
					
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
                }
                break;
            case MENU_CONTEXT_PLAYBACK_STREAM:
            case MENU_CONTEXT_PLAYBACK_PLAY:
                playTrackAt(position);

                getEventName();
                getString(R.string.Podcast_1604902507_2ac0dbccb6_activity_title);
				break;
			case MENU_CONTEXT_PLAYBACK_PAUSE:
				boolean handled = false;
                if (audioService != null) {
                    // Pause and stop act only on the service's current row in this list; for other
                    // rows the choice is swallowed with no effect.
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
						
						handled = true;
                    }
                }
                break;
            case MENU_CONTEXT_PLAYBACK_STOP:
				handled = false;
                if (audioService != null) {
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
						
						handled = true;
                    }
                }
                break;
            case MENU_CONTEXT_PLAYBACK_REWIND:
				handled = false;
                // Rewinding the current row seeks the service to 0. Either way the saved resume
                // position becomes 0, so a later play does not send SEEK_TO to the old spot.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(position), 0);
						}
						handled = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(position), 0);
							handled = true;
						}
					}

                    if (handled) {
                        RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case MENU_CONTEXT_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
                }
                break;
            case MENU_CONTEXT_CACHE_DELETE:
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            case MENU_CONTEXT_VIEW_INFO:
                if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Setting pendingItem before showDialog is required: onPrepareDialog reads
						// it to start the fetch and closes the dialog if it is null.
						pendingItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case MENU_CONTEXT_SHARE:
				if (!shareEnabled) {
					break;
				}
				String shareText = "";
                AudioItem selectedItem = null;
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return true;
                }

                // Missing playlist or item ends the share with a toast and returns true.
                selectedItem = playlist.getItem(position);

                if (selectedItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return true;
                }

                if (selectedItem != null) {
                    shareText = buildNowPlayingText(selectedItem);
                }

                if (shareText.length() == 0) {
                    // If nothing is playing or selected, then share the name of the activity.
                    shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, Podcast_1604902507_2ac0dbccb6.this.selectedIndex));
                }

				if (shareText != null && shareText.length() > 0) {
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					startActivity(shareIntent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
		retainedInstance = false;
    }

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604902507_2ac0dbccb6_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604902507_2ac0dbccb6_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
	protected void onRestart() {
		// Only expandable lists refresh on return. The manager's last status decides the action:
		// EXPANDED expands again, SAVED reloads with a one-day age limit, and any other status
		// does nothing.
		super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604902507_2ac0dbccb6_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                requestPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(final Bundle icicle) {
		super.onSaveInstanceState(icicle);

		if (pendingItem != null) {
			icicle.putParcelable("GettingTrackInfo", pendingItem);
		}

        icicle.putString("LastBad7Html", lastBadHtml);

		icicle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
		
				icicle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		icicle.putString("TrackInfoTitle", trackInfoTitle);
		icicle.putString("TrackInfoAlbum", trackInfoAlbum);
		icicle.putString("TrackInfoArtist", trackInfoArtist);
        icicle.putString("TrackInfoYear", trackInfoYear);
        icicle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		icicle.putString("TrackInfoDescription", trackInfoDescription);

        icicle.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        icicle.putBoolean("NeedRefreshAction", needRefreshAction);
        icicle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		icicle.putString("StatusText", statusText);
    }


	@Override
	public void onStart() {
		super.onStart();
		
		playerType = PodcastPreferences.getPlayerType(this);

		if (!audioBound2 && !audioBinding) {
			audioBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheStarted) {
			cacheStarted = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			
		} else {
			if (cacheBound) {
				if (audioCacheService != null) {
					audioCacheService.mergeAndDelete("audio_cache.dat");
					audioCacheService.setCurrentFile("Podcast_1604902507_2ac0dbccb6_cache.dat");
				}
			}
		}

		// Each receiver is registered only while its field is null, and onStop clears the fields,
		// so a receiver is never registered twice.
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
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, audioFilter);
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
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604902507_2ac0dbccb6.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

    @SuppressWarnings("MissingPermission")
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast_1604902507_2ac0dbccb6_PlaylistManager.isSavingOrExpanding(this)) {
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
			adapter.setCache(null);
		}
		
		// Release is called even when the cache reference is null; only an actually bound cache is
		// unbound and its flags reset.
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
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}


	@Override
	public final void loadAds() {
		super.loadAds();

		LinearLayout contentAdLayout = (LinearLayout)Podcast_1604902507_2ac0dbccb6.this.findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout);
	}

}
