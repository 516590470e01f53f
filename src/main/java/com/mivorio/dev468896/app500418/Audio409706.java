/*
 * Shows one fixed playlist in a list, plays it through a bound AudioService and keeps the control
 * bar (play/pause, previous/next, seek bar, time labels, shuffle and repeat indicators) in step
 * with that service. The playlist is either built at once from resource arrays or, when it can be
 * expanded, loaded or expanded by Audio409706_PlaylistManager, whose local broadcasts reach
 * PlaylistManagerReceiver; playback broadcasts reach AudioServiceReceiver, and CacheSyncTask
 * reconciles download-cache entries once AudioCacheService connects. onStart binds both services
 * and registers the receivers, and onStop saves, unbinds and unregisters in reverse. Context-menu
 * actions share, manage downloads, fetch track info into managed dialogs 3 (progress) and 2
 * (result), or set a track as a system sound after a write-settings step and a storage-permission
 * step.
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
import android.graphics.PorterDuff;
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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener of the control-bar buttons and as item-click and context-menu
 * listener of PlaylistAdapter2, which receives this activity twice when bindPlaylistAdapter
 * creates it.
 */
public class Audio409706 extends MivorioActivity implements
        View.OnClickListener,
        PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener {

	private boolean retainingInstance = false;

	private static boolean isFirstRun = true;

    /**
     * Static, so one helper serves every instance; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adChecker = new MivorioActivity.AdHelper();

    private static String getEventKey() {
        // Lower-casing the literal gives "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /*
        *
        * PRIVATE INSTANCE VARIABLES
        *
        */
	protected RecyclerView recyclerView;
	/**
	 * Used both to restore the saved scroll row and to read the first fully visible row when
	 * saving it.
	 */
	protected LinearLayoutManager layoutManager;
	/**
	 * The activity's own list; onServiceConnected may replace it with the service's instance when
	 * both describe the same playlist, after which both sides share one object and its current
	 * index.
	 */
	private Playlist playlist;
	/**
	 * Only cleared, in the cache connection's disconnect callback.
	 */
	private CacheSnapshot playbackHelper;
    /**
     * Taken from the WeakBinder's weak reference, so it can be null even while bound; cleared in
     * onDestroy but not on disconnect, so code checks serviceBound or null as needed.
     */
    private AudioService audioService;
    /**
     * Set by cacheConnection and set back to null in onStop after release; download actions fall
     * back to startService intents while it is null.
     */
    private AudioCacheService cacheService;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing; saved as "StatusText"
     * and compared with the no_track string to decide whether a newer title may overwrite it.
     */
    private String statusText;
    /**
     * True when the resource arrays describe a playlist the manager must expand; chooses between
     * loading and building in onCreate and makes onStop and onRestart save or reload.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both playlist and service are present; cleared after use.
     */
    private boolean playOnLoad;
    /**
     * Decides whether the options menu keeps the refresh item; restored from "NeedRefreshAction".
     */
    private boolean refreshNeeded;
    /**
     * Set when progress was asked for before the refresh item existed, so onCreateOptionsMenu can
     * start it later.
     */
    private boolean refreshInProgress;
    /**
     * Null whenever the menu has no refresh item; its action view is expanded to show refresh
     * progress.
     */
    private MenuItem refreshMenuItem;
    private boolean cacheBound;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started anew on each cache-service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last toolbar color applied to the control bar by applyColors.
     */
    private int backgroundColor;
    /**
     * Starting tint until applyThemeColors replaces it; shuffle and repeat icons use it when their
     * mode is on.
     */
    private int primaryColor = -536870913;
    /**
     * Dimmer tint for indicators whose mode is off, derived from primaryColor in applyThemeColors.
     */
    private int secondaryColor = -536870913;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService is called and cleared in onStop, so onStart does not bind again while a
     * connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * Each of these private flags starts true and gates one context-menu item or the share action;
     * nothing in this class changes them.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text.
     */
    int selectedIndex = -1;
    /**
     * Kind of sound waiting on a permission step: 1 ringtone, 2 notification, 3 alarm, -1 none;
     * the kind doubles as the permission request code.
     */
    private int pendingPermissionType = -1;
    /**
     * Playlist index waiting on the same permission step, -1 when none; cleared together with the
     * kind.
     */
    private int pendingPermissionTrack = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; played once
     * and then reset to -1.
     */
    private int autoPlayIndex = -1;
    private int displayRotation = -1;
    /**
     * True while track-info dialog 2 is showing; saved across restarts so the dialog content can
     * be rebuilt.
     */
    boolean showingTrackInfo;
    /**
     * Root of dialog 2's inflated layout; onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info description, applied after the dialog lays out.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo fields hold dialog 2's text; fillTrackInfo or MetadataLoadListener fill them,
     * onPrepareDialog shows them, and each is saved in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before showDialog(3), read by onPrepareDialog(3) to
     * start the fetch, and saved so a restart can resume it.
     */
    AudioItem pendingTrackInfo;
    /**
     * The running fetch; cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose statistics fetch failed; differsFromLastBad compares
     * against it and it is saved as "LastBad7Html".
     */
    volatile String lastBadHtml;

    /*
        *
        * PRIVATE HANDLERS AND RUNNABLES
        *
        */

    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so it runs posted work on the
     * main looper; showTrackInfo and onPrepareDialog post through it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Each tick flips the current-time view between visible and hidden. showCurrentTime stops the
     * timer and forces the view visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                // Starts false, so the first tick hides the time and the next shows it again.
                blinkVisible = !blinkVisible;
            }
        }
    });

	/**
	 * Refreshes the seek bar and elapsed time once a second; it posts itself again only while the
	 * service is playing, so pausing or stopping ends the loop, and updateControls restarts it.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 means none is known; the label then reads "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

    /**
     * Connection for AudioService: on connect it adopts or hands over the playlist, refreshes the
     * controls and runs any pending auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder only holds a weak reference, so the service may come back null; later
			// steps check for that.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			serviceBound = true;
			updateControls();

			// Resumes blinking the elapsed time when our playlist was left paused before the
			// activity bound.
			if (audioService != null && isPlayingPlaylist() && audioService.getState() ==
					AudioService.PlaybackState.Paused) {
				if (blinker != null) {
					blinker.start();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds a non-empty list equal to ours, its instance is
				// taken so both share the current index and state; an empty or absent service list
				// receives ours instead, and a different non-empty list is left untouched.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						// Every handover to the service sets player type 0 and turns auto-play
						// off, as elsewhere in this class.
						audioService.playerType = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				}
				// A launch index wins over playOnLoad and both are cleared, so a launch with
				// AutoPlayTrack=2 plays track 2 exactly once.
				if (autoPlayIndex >= 0) {
					playTrack(autoPlayIndex);
					autoPlayIndex = -1;
					playOnLoad = false;
				} else if (playOnLoad) {
					playTrack(0);
					playOnLoad = false;
				}
			}

			updateModeIcons();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag changes; audioService keeps its last reference.
			serviceBound = false;
		}
	};

    /**
     * Connection for AudioCacheService: selects this activity's cache file and starts the
     * reconciliation task.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            // The cache file is chosen here, before CacheSyncTask starts, because that task reads
            // entries through this service.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409706_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            playbackHelper = null;
        }
    };

    @Override
    protected final void applyColors(int toolbarColor, int textColor) {
        // -1 keeps the control bar's current background; textColor goes on to applyThemeColors,
        // where -1 means the theme's own text color.
        if (toolbarColor != -1) {
            backgroundColor = toolbarColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }

        applyThemeColors(textColor);
    }

	/*
	 *
	 * Context menu
	 *
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		// Each entry's group id names the action and its item id carries the row position, which
		// onContextItemSelected reads back; a ringtone choice on row 4 is group 1, id 4.
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			// Track info is offered only when the row has an item.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Ringtone is offered only when hasTelephony reports a phone.
		if (ringtoneMenuEnabled && hasTelephony()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationMenuEnabled) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmMenuEnabled) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
		if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
			AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
		}
		if (shareMenuEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		getEventKey();
		getString(R.string.Audio409706_activity_title);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the radio item matching the current modes; any shuffle mode other than SEQUENTIAL
		// counts as on.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu = (menuItem != null ? menuItem.getSubMenu() : null);
		if (subMenu != null) {
			Playlist.ShuffleMode shuffleMode = getShuffleMode();
			int itemId = ((shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
			menuItem = subMenu.findItem(itemId);
			if (menuItem != null) {
				menuItem.setChecked(true);
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		subMenu = (menuItem != null ? menuItem.getSubMenu() : null);
		if (subMenu != null) {
			Playlist.RepeatMode repeatMode = getRepeatMode();
			int itemId = R.id.repeat_mode_off;
			switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
			}
			menuItem = subMenu.findItem(itemId);
			if (menuItem != null) {
				menuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the row position, so -1 cannot come from this activity's menu and
		// goes to the base class.
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 6: { // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						pendingTrackInfo = audioItem;
						// onPrepareDialog(3) starts the fetch for pendingTrackInfo, so it must be
						// set before showDialog.
						showDialog(3);
					}
				}
				break;
			}
			case 1: { // ringtone
				if (ringtoneMenuEnabled) {
					// On API 23 and later the system-settings grant comes first
					// (handleWriteSettingsPermission, then onActivityResult code 50), then the
					// storage permission, then setAsSound.
					if (canWriteSettings()) {
						handleStoragePermission(1, itemId);
					} else {
						handleWriteSettingsPermission(1, itemId);
					}
				}
				break;
			}
			case 2: { // notification sound
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						handleStoragePermission(2, itemId);
					} else {
						handleWriteSettingsPermission(2, itemId);
					}
				}
				break;
			}
			case 3: { // alarm sound
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						handleStoragePermission(3, itemId);
					} else {
						handleWriteSettingsPermission(3, itemId);
					}
				}
				break;
			}
			case 4: { // share
				if (shareMenuEnabled) {
					// Share text is "Title (artist, album, year)" from describeTrack, falling back
					// to the activity title.
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							String shareBody = describeTrack(audioItem);
							if (shareBody.length() == 0) {
								shareBody = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareBody);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
            case 11: { // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						// Each PendingIntent gets its own request code from RequestCodes.next(),
						// since Android treats PendingIntents with the same code and an equal
						// intent as one and ignores their differing extras.
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String title = audioItem.title;
						// The PLAY intent for AudioService carries track index, player type,
						// playlist id, manager action prefix and optional title, plus a nested
						// PendingIntent that loads the saved playlist file.
						Intent autoplayIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
						autoplayIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemId);
						autoplayIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							autoplayIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						autoplayIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409706_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							autoplayIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
						}
						Intent loadPlaylistIntent = Audio409706_PlaylistManager.createLoadIntent(this, "Audio409706_playlist.json");
						autoplayIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));

						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, autoplayIntent, 0);
						if (pendingIntent != null) {
							// A bound cache service is called directly; otherwise a DOWNLOAD
							// intent with the same uri and autoplay intent starts it.
							if (cacheService != null) {
								cacheService.download(audioItem.uri, false, true, pendingIntent);
							} else {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}
							getEventKey();
							getString(R.string.Audio409706_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
            case 12: { // download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						// Without a binding the download request goes through an intent with
						// autoplay false.
						if (cacheService == null) {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
						} else {
							cacheService.download(audioItem.uri, false);
						}
					}
				}
				break;
			}
            case 13: { // cancel download
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}
			case 14:
			case 15: { // play
                // Both group ids play the row's track.
                playTrack(itemId);
				getEventKey();
				getString(R.string.Audio409706_activity_title);
				break;
			}
            case 16: { // pause
                // Pause and stop act only when the row is the service's current track of this same
                // playlist; otherwise nothing is sent.
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
			case 17: { // stop
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
			case 18: { // restart
                // For the current track the service seeks to 0 and the cached position is reset;
                // for any other row only the cached position resets, so its next play starts from
                // the beginning.
                if (audioService != null && playlist != null) {
                    boolean refreshAdapter = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(itemId), 0);
                        }
                        refreshAdapter = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(itemId), 0);
                        refreshAdapter = true;
                    }
                    // The list is redrawn so rows show the reset position.
                    if (refreshAdapter) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: { // delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
                        // Without a binding a DELETE intent carries the uri to the cache service.
                        if (cacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            cacheService.delete(audioItem.uri);
                        }
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}

		// Every handled group returns true, even when its checks left nothing to do.
		return true;
	}

    /*
        *
        * Preferences
        *
        */

    private SharedPreferences getPrefs() {
        // Named preferences holding shuffle and repeat modes, separate from the activity-private
        // getPreferences used for the list position.
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Defaults to SEQUENTIAL when nothing is stored; valueOf throws
            // IllegalArgumentException for a stored name the enum lacks.
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The saved preference is consulted first; the playlist's, then the service's, then
        // SEQUENTIAL apply only when that lookup yields null.
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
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

    private Playlist.RepeatMode getRepeatMode() {
        // Same order as getShuffleMode, ending in OFF.
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

	/*
	 *
	 * Returns true if the audio service holds this activity's playlist.
	 *
	 */
	private boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private void playTrack(int index) {
		// Our current index moves even when nothing starts playing.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
        AudioItem audioItem = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            audioItem = adapter.getItem(index);
        }

		// Playback needs both an adapter item and a live service reference; the PLAY command goes
		// through startService so the service keeps running after this activity unbinds.
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setAutoPlay(false);

			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			startService(startIntent);

			// Dropping the cached view makes the next setTrackTitle look it up again.
			trackTitleView = null;

			// With a reference but no binding (after a disconnect) it binds again with the same
			// intent, and onServiceConnected refreshes the controls.
			if (!serviceBound) {
				bindRequested = true;
				bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	/*
	 *
	 * Shows the refresh progress, or remembers to show it once the refresh
	 * menu item exists.
	 *
	 */
	private void startProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			// The request is met, so the pending flag is cleared.
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Collapses the refresh action view and forgets any pending request.
	 */
	private void stopProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshInProgress = false;
	}

	private void expandPlaylist() {
		// Sends an EXPAND command to the manager; the answer comes back as a PLAYLIST_EXPANDED or
		// ERROR broadcast, handled by PlaylistManagerReceiver, which stops the progress started
		// here.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409706_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// The shell playlist gets the same id as the one onCreate builds directly, plus the
		// current modes and this activity's class name.
		expander.id = "Audio409706/playlist_58";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.activityClassName = this.getClass().getName();
		Audio409706_PlaylistManager.setCurrentPlaylist(expander.build());

		// The manager expands from the four resource arrays and, with SAVE_AFTER_EXPANDING, writes
		// the result to the playlist file.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409706_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409706_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409706_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409706_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409706_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startProgress();
	}

	private void savePlaylist() {
		// The playlist reaches the manager through its static current playlist, not the intent; it
		// is set before startService, whose command runs later on the main thread.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.action.SAVE", null, this, Audio409706_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409706_playlist.json");
		Audio409706_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/*
	 *
	 * Bind the playlist adapter to the recyclerview (if it is set up).
	 *
	 */
	private void bindPlaylistAdapter() {
		// Nothing is bound before onCreate has found the recycler view.
		if (recyclerView == null) {
			return;
		}

		// The adapter is created once and afterwards only gets the new playlist, so scroll state
		// and listeners survive reloads.
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409706);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

        restoreListPosition();

		if (playlist != null && audioService != null) {
			// Auto-play starts only when the service is stopped, or paused on another playlist, so
			// a reload never interrupts playback of this list; with the service playing another
			// list the launch index is simply dropped.
			if (autoPlayIndex >= 0) {
				boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() &&
						!isSame)) {
					playTrack(autoPlayIndex);
				}
				autoPlayIndex = -1;
			} else if (playOnLoad) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() &&
                        !isSame)) {
					playTrack(0);
				}
			} else {
				// Neither request is pending, so playOnLoad stays as it is.
				return;
			}
			playOnLoad = false;
		}
	}

    private void restoreListPosition() {
        // Activity-private preferences written by saveListPosition; row 0 when nothing was saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
        }
    }

    private void saveListPosition() {
		// Stores the first fully visible row (0 when none is), plus the player state and current
		// track; commit writes synchronously.
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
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
	 * Draws both indicators from the resolved modes.
	 */
	private void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Handles the manager's broadcasts: a loaded or expanded playlist replaces ours, NOT_LOADED
	 * falls back to expanding, and ERROR stops progress; PLAYLIST_SAVED is registered but not
	 * acted on.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the playlist is replaced, so it compares the service's list
				// with the old one: false without a service, or when the service holds a different
				// list; a service with no list keeps true.
				boolean shouldPlayOnLoad = true;
				if (audioService == null ||
						audioService.getPlaylist() != null &&
						!audioService.getPlaylist().isSamePlaylist(playlist)) {
					shouldPlayOnLoad = false;
				}

				// Save current playlist state (shuffle and repeat options)
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// The manager leaves its result in a static field rather than in the broadcast.
				Playlist loadedPlaylist = Audio409706_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					// Modes from preferences override the ones stored in the file.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// This also hands the new list to the service, carrying its current track
					// over.
					appendPlaylistFromManager(playlist);
					bindPlaylistAdapter();
					updateModeIcons();

					// Save an extra copy of the adjusted playlist.
					savePlaylist();

					if (shouldPlayOnLoad) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
					updateControls();

					if (audioService != null && isPlayingPlaylist() && audioService.getState() ==
							AudioService.PlaybackState.Paused) {
						if (blinker != null) {
							blinker.start();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing could be loaded, so the playlist is built again from resources.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as PLAYLIST_LOADED but without saving, because the expand request
				// already asked the manager to save.
				boolean shouldPlayOnLoad = true;
				if (audioService == null ||
						audioService.getPlaylist() != null &&
						!audioService.getPlaylist().isSamePlaylist(playlist)) {
					shouldPlayOnLoad = false;
				}

				// Save current playlist state (shuffle and repeat options)
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist expandedPlaylist = Audio409706_PlaylistManager.getCurrentPlaylist();

				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					appendPlaylistFromManager(playlist);

					bindPlaylistAdapter();
					updateModeIcons();

					if (shouldPlayOnLoad) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}
				stopProgress();
			} else if ("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.ERROR".equals(action)) {
				String errorStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (errorStatus != null) {
					// Only ERROR_EXPANDING ends the progress; valueOf throws for a status name the
					// enum lacks.
					PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
					if (status == PlaylistStatus.ERROR_EXPANDING) {
						stopProgress();
					}
				}
			}
		}
	}

	private void appendPlaylistFromManager(Playlist otherPlaylist) {
		// Callers assign the field first, so playlist and otherPlaylist are the same object here.
		if (audioService != null && otherPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service's list no longer matches ours but is the same playlist, the
				// service's current track is found in the new list: by the service's index if the
				// item there is the same, else by item, else by uri; with service index 3 playing
				// X and X at 5 in the new list, the index becomes 5.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(otherPlaylist)) {
						// A service playing some other playlist keeps it; nothing is handed over.
						return;
					}
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1 || !AudioItem.areSame(otherPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();
						if (currentAudioItem != null) {
							newIndex = otherPlaylist.indexOf(currentAudioItem);
							if (newIndex == -1) {
								newIndex = otherPlaylist.indexOfUri(currentAudioItem.uri);
							}
						} else {
							newIndex = -1;
						}
					}
					if (otherPlaylist.isValidIndex(newIndex)) {
						otherPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The new list takes over the service's playback state.
				otherPlaylist.state = audioService.getState();
			}
			// Replace the client playlist with the new one
			audioService.setPlaylist(otherPlaylist);
			audioService.playerType = 0;
		}
	}

	/**
	 * Updates the controls from the service's broadcasts, but only while the service is on this
	 * activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlayingPlaylist()) {
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				switch (AudioService.PlaybackState.valueOf(stateName)) {
					// Preparing shows the new title and the pause button and resets the bar to
					// 0:00.
					case Preparing:
						if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
                        showCurrentTime();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
						setCurrentTime("0:00");
						break;
					case Playing:
						updateControls();
						updatePlayPauseButtons(true);
                        showCurrentTime();
						break;
					case Paused:
						// Paused blinks the elapsed time until playback resumes or stops.
						updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
						break;
					case Stopped:
						resetProgressDisplay();
						updatePlayPauseButtons(false);
                        showCurrentTime();
                        // A real title is cleared on stop; the no_track text is left in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
						break;
					default:
						break;
				}

				// Rows redraw so their play-state marks follow the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {

				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track; with the service stopped and a real title showing,
				// new text is blanked.
				if (text != null && text.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = getString(R.string.no_track);
				}
                setTrackTitle(text);
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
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

	private boolean hasTelephony() {
		// Reports true when the service is unavailable or the phone type is anything other than
		// PHONE_TYPE_NONE.
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}
		return false;
	}

	private static boolean isStorageMounted() {
		// Ringtone files need mounted external storage.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/*
	 *
	 * Listener for the stream statistics task of a live stream.
	 *
	 */
	private class TrackLoadListener implements Downloader.DownloadListener2 {
		/**
		 * Holds the activity and item so the callbacks can build the dialog.
		 */
		private Audio409706 activity;
		private AudioItem item;

		TrackLoadListener(Audio409706 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onDownloadComplete(DownloadResult result) {
			// showTrackInfo posts to uiHandler, so the thread this callback runs on does not
			// matter for the dialogs.
			activity.showTrackInfo(item, result);
		}

		/**
		 * The failing uri is remembered so that asking again for the same stream skips the fetch
		 * and shows the info without statistics (onDownloadComplete follows with the empty
		 * result).
		 */
		@Override
		public void onDownloadError(String streamUri, int code) {
			activity.lastBadHtml = item.uri;
		}
	}

	/*
	 *
	 * Listener for the metadata tasks of asset and non-live tracks.
	 *
	 */
	private class MetadataLoadListener implements MetadataListener {
		private Audio409706 activity;
		private AudioItem item;

		MetadataLoadListener(Audio409706 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onMetadataLoaded(TrackInfo info) {
			// Fills the dialog fields directly instead of through fillTrackInfo: an empty title
			// falls back to the item's, the statistics block stays empty and the description comes
			// from the item.
			activity.trackInfoTask = null;
			activity.pendingTrackInfo = null;
			activity.removeDialog(3);
			activity.trackInfoTitle = (info.title != null && info.title.length() > 0 ? info.title : item.title);
			activity.trackInfoAlbum = info.album;
			activity.trackInfoArtist = info.artist;
			activity.trackInfoYear = info.year;
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.description;
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			activity.showDialog(2);
		}
	}

	/**
	 * Used when an asset cannot be opened; shows the dialog with the item's own title and
	 * description and no statistics.
	 */
	private class AssetLoadFailure implements Runnable {
		private Audio409706 activity;
		private AudioItem item;

		AssetLoadFailure(Audio409706 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void run() {
			activity.showTrackInfo(item, DownloadResult.empty());
		}
	}

	/**
	 * Posted from onPrepareDialog(3) when nothing is pending, so the progress dialog is removed
	 * after showDialog has returned.
	 */
	private class NoItemRunnable implements Runnable {
		private Audio409706 activity;

		NoItemRunnable(Audio409706 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.removeDialog(3);
		}
	}

	private void handleStoragePermission(int ringtoneKind, int index) {
		// The pending pair is stored first because the permission answer arrives later in
		// onRequestPermissionsResult.
		pendingPermissionType = ringtoneKind;
		pendingPermissionTrack = index;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			// When Android asks for a rationale, the confirm dialog explains first and OK triggers
			// the request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The kind doubles as request code, so
										// onRequestPermissionsResult can tell which sound to set.
										ActivityCompat.requestPermissions(Audio409706.this,
												new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
												pendingPermissionType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingPermissionType = -1;
										pendingPermissionTrack = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingPermissionTrack = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
						ringtoneKind);
			}
		} else {
			// Permission already held: kind 2 on row 5 calls setAsSound(5, TYPE_NOTIFICATION)
			// straight away, then the pending pair is cleared.
			switch (ringtoneKind) {
				case 1: {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
					break;
				}
			}

			pendingPermissionType = -1;
			pendingPermissionTrack = -1;
		}
	}

	private void handleWriteSettingsPermission(int ringtoneKind, int index) {
		// Explains the need first; OK opens the system write-settings screen for this app with
		// request code 50, which onActivityResult handles.
		pendingPermissionType = ringtoneKind;
		pendingPermissionTrack = index;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The uri must name this app's own package for the settings screen
								// to show its switch.
								intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
								startActivityForResult(intent, 50);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionType = -1;
								pendingPermissionTrack = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionTrack = -1;
					}
				});
	}

	private boolean canWriteSettings() {
		// Before API 23 writing system settings is granted at install time, so no check is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonCallback, DialogInterface.OnCancelListener cancelCallback) {
		// One listener serves both buttons and tells them apart by the which argument.
		new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, buttonCallback)
                .setNegativeButton(android.R.string.cancel, buttonCallback)
                .setOnCancelListener(cancelCallback)
                .create()
                .show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes 1 to 3 come from handleStoragePermission; an empty result array, as for an
		// interrupted request, counts as denial.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending pair is cleared whatever the outcome.
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; the grant is re-checked instead, and if held the storage
		// step follows.
		switch (requestCode) {
			case 50: // write settings permission screen
				if (canWriteSettings()) {
					if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
						handleStoragePermission(pendingPermissionType, pendingPermissionTrack);
					}
				} else {
					pendingPermissionType = -1;
					pendingPermissionTrack = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setAsSound(int trackNumber, int soundType) {
		// Checks run in order: storage mounted, playlist present, valid index, not a live stream,
		// and telephony for ringtones; only then are item, folder and type sent to
		// SetRingtoneService.
		if (isStorageMounted()) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackNumber)) {
					audioItem = playlist.getItem(trackNumber);
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundLabel(soundType)), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

				Intent startIntent = new Intent(this, SetRingtoneService.class);
				startIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
				startIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				startIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
				startService(startIntent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundLabel(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundLabel(int soundType) {
		// Only the three RingtoneManager types used in this class are accepted; anything else
		// throws IllegalArgumentException.
		int textId = 0;
		switch(soundType) {
			case RingtoneManager.TYPE_RINGTONE: {
				textId = R.string.ringtone;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				textId = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				textId = R.string.alarm_sound;
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + soundType);
			}
		}
		return getString(textId);
	}

	private void setTrackTitle(String text) {
        // The text is kept even without a view so it can be saved and restored.
        statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

    private void showCurrentTime() {
        // Stops blinking and leaves the time visible.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void setCurrentTime(String text) {
		// The view is looked up lazily and cached.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTime(String text) {
		// Same lazy lookup as setCurrentTime.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void fillTrackInfo(AudioItem item, DownloadResult metadata) {
		String shoutcastText;
		// Compared by reference with what DownloadResult.empty() returns; a real result adds the
		// song after a blank line, so item "Radio" playing "Tune" shows "Radio", two line breaks,
		// "Tune", followed by the listener and bitrate block.
		if (metadata != null && metadata != DownloadResult.empty()) {
			String lineEnd = System.getProperty("line.separator");
			trackInfoTitle = (metadata.getSongTitle().length() > 0 ? item.title + lineEnd + lineEnd + metadata.getSongTitle() : item.title);
			shoutcastText = getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
				lineEnd + getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)) +
				lineEnd + getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)) +
				lineEnd + getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)) +
				lineEnd + getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
		} else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		// Artist, album and year are blanked, so the dialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	private void showTrackInfo(final AudioItem item, final DownloadResult metadata) {
		// Clearing the task and pending item first means a restart or cancel does not start or
		// abort a finished fetch.
		trackInfoTask = null;
		pendingTrackInfo = null;
		// The dialogs are shown from the UI thread.
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// The progress dialog goes before the result dialog is shown.
					removeDialog(3);
					fillTrackInfo(item, metadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					differsFromLastBad(item.uri);
				}
			});
		}
	}

	private boolean differsFromLastBad(String url) {
		// A null uri counts as not differing, so it never starts a statistics fetch.
		return url != null && !url.equals(lastBadHtml);
	}

	private boolean cachedFileExists(AudioCacheService cache, String path) {
		// An empty or null file name, or no cache service, counts as missing.
		return cache != null && path != null && path.length() > 0 && new File(cache.getFilePath(path)).exists();
	}

	/**
	 * Brings the cache entries of the shown playlist in line with the files on disk and the
	 * service's playback state. doInBackground runs
	 * off the UI thread and returns true when any entry changed.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Reads the activity's fields from the background thread.
		 */
		Audio409706 activity = Audio409706.this;

		@Override
		protected final Object doInBackground(Object[] params) {
			AudioItem currentAudioItem;
			AudioItem audioItem;
			boolean isSameList;
			boolean autoCleanEnabled;
			boolean isDownloadAllowed;
			CacheItem cacheItem;
			CacheItem.CacheStatus cacheStatus;
			boolean updated = false;
			final AudioCacheService cache = activity.cacheService;

			if (activity.playlist != null && cache != null) {
				// Both flags come from StorageUtils: isDownloadAllowed from isCacheAllowed and
				// autoCleanEnabled from isStreamAllowed.
				isDownloadAllowed = StorageUtils.isCacheAllowed();
				autoCleanEnabled = StorageUtils.isStreamAllowed();

				final AudioService audioService = activity.audioService;
				if (audioService != null) {
					isSameList = (activity.playlist.isSamePlaylist(audioService.getPlaylist()));
					// With the service on another playlist, an empty item stands as current so no
					// row matches.
					currentAudioItem = (isSameList ? audioService.getCurrentItem() : AudioItem.empty());

					// Cancellation is checked before each item, so onStop's cancel ends the loop
					// between items.
					for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
						audioItem = activity.playlist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;

							boolean isCurrentItem = audioItem.isSameAs(currentAudioItem);

							if (cache.contains(uri)) {
								cacheItem = cache.getCacheItem(uri);
								// A downloaded flag without an allowed, existing file is cleared;
								// a DOWNLOADED status without the flag becomes downloaded when the
								// file exists and NONE otherwise; either change marks the result.
								if (cacheItem.downloaded) {
									if (!(isDownloadAllowed && activity.cachedFileExists(cache, cacheItem.fileName))) {
										cache.setDownloaded(uri, false);
										updated = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (isDownloadAllowed && activity.cachedFileExists(cache, cacheItem.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									updated = true;
								}

								cacheStatus = cacheItem.status;
								// When streaming is allowed, queued entries are queued again, but never
								// for live sources or items that cannot be downloaded. PLAYING or
								// STREAMING marks on anything other than the service's current
								// item are reset to STOPPED.
								if (autoCleanEnabled && cacheStatus == CacheItem.CacheStatus.QUEUED) {
									if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
										cache.download(audioItem.uri, false);
									}
								} else if ((cacheStatus == CacheItem.CacheStatus.PLAYING ||
										cacheStatus == CacheItem.CacheStatus.STREAMING) &&
										(!isSameList || !isCurrentItem)) {
									cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									updated = true;
								}
							}
							// The current item's status then mirrors the service: STREAMING or
							// PLAYING while playing, PAUSED when paused; any other state skips
							// marking the result.
							if (isSameList && isCurrentItem) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
								} else if (audioService.isPaused()) {
									cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
								} else {
									continue;
								}
								updated = true;
							}
						}
					}
				} else {
					// Without a service only the downloaded reconciliation runs; continue skips
					// entries that already agree.
					for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
						audioItem = activity.playlist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;

							if (cache.contains(uri)) {
								cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									if (isDownloadAllowed && activity.cachedFileExists(cache, cacheItem.fileName)) {
										continue;
									}
									cache.setDownloaded(uri, false);
								} else {
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (isDownloadAllowed && activity.cachedFileExists(cache, cacheItem.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}
								updated = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = cache;
			}

			return updated;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground always returns a boxed boolean; the list is redrawn only when
			// something changed and the task was not cancelled.
			Boolean cacheUpdated = (Boolean) result;
			if (isCancelled() || !cacheUpdated.booleanValue() || activity.recyclerView == null) {
				return;
			}

			RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void showToast(String text) {
		// Empty or null text shows nothing.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The service's playlist is shuffled separately only when it is not already in the order of
	 * ours (the same list, or the same playlist shuffled alike); otherwise it keeps its order.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// Our list is reshuffled each time shuffle is turned on.
				playlist.shuffle();
			}
		}

		Playlist copy = null;
		if (audioService != null) {
			copy = audioService.getPlaylist();
		}

		if (copy != null) {
			copy.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !copy.hasSameOrder(playlist))) {
				copy.shuffle();
			}
		}

		updateShuffleIcon(shuffleMode);

        // getShuffleMode reads this preference first, so it outranks the playlist's and service's
        // modes; commit writes synchronously.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// The service gets the mode through its setter, our playlist through its field, and the
		// preference stores it for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		// SEQUENTIAL draws the shuffle icon in secondaryColor; SHUFFLE keeps the drawable and
		// tints it primaryColor.
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			int color = primaryColor;
			switch (mode) {
				case SEQUENTIAL: {
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = secondaryColor;
					break;
				}
				case SHUFFLE: {
					color = primaryColor;
					break;
				}
				default: {
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		// OFF shows the repeat icon in secondaryColor, ONE_TRACK the repeat-one icon in
		// primaryColor, ALL_TRACKS the repeat icon in primaryColor.
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			int color = primaryColor;
			switch (mode) {
				case OFF: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = secondaryColor;
					break;
				}
				case ONE_TRACK: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = primaryColor;
					break;
				}
				case ALL_TRACKS: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = primaryColor;
					break;
				}
				default: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			repeatIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private String describeTrack(AudioItem audioItem) {
		String title = "";
		if (audioItem != null) {
			// Parts present are joined after the title; title "Song" with artist "Band" and year
			// "1999" gives "Song (Band, 1999)", then the uri is appended when the item wants its
			// url shared.
			if (audioItem.title != null && audioItem.title.length() > 0) {
				title = audioItem.title;
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ')';
				}
				if (audioItem.shouldShareUrl()) {
					if (title.length() > 0) {
						title += ' ';
					}
					title += audioItem.uri;
				}
			} else if (audioItem.uri != null && audioItem.uri.length() > 0) {
				title = audioItem.uri;
			}
		}
		// The result is always wrapped in the listening_to string.
		return getString(R.string.listening_to, title);
	}

	private void resetProgressDisplay() {
        // Resets the bar and elapsed time to zero, looking the bar up again if onStop dropped it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

	@Override
	protected final void setContentLayout() {
		// Supplies the main layout to the base activity.
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final String getActivityType() {
		return "Audio";
	}

	@Override
	protected final boolean isAdEnabled() {
		return adChecker.isEnabled(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Audio409706_activity_title);
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	private void applyThemeColors(int themeColor) {
		// -1 means the text color of the toolbar theme; with no such theme primaryColor keeps its
		// previous value.
		if (themeColor == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				primaryColor = themeColor;
			}
		} else {
			primaryColor = themeColor;
		}
		// secondaryColor starts equal to primaryColor and is derived from it when the toolbar
		// theme exists.
		secondaryColor = primaryColor;
		int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), primaryColor);
		}

		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(primaryColor);
		}

		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(primaryColor);
		}

		ImageView prevButton = (ImageView) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		// Indicators start in the off tint until updateShuffleIcon and updateRepeatIcon recolor
		// them.
		ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(primaryColor);
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The control-bar stub is inflated before the buttons are looked up, because they live in
		// its layout.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409706_activity_title);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id its own layout gives it.
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Rows do not change the list's size, so it can skip re-measuring.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// True when track info was being shown or fetched before a restart.
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// Track-info state, status text and refresh flags come back from the keys
			// onSaveInstanceState wrote.
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfo != null) {
				trackInfoPending = true;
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
                setTrackTitle(statusText);
            }
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		Intent intent = getIntent();
		// Launch extras are read only on a fresh start, so a recreate does not auto-play again.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		playOnLoad = false;

		// While the manager is already loading or expanding, no new request is sent; the answer
		// still arrives through PlaylistManagerReceiver, and only expanding shows progress.
		if (Audio409706_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio409706_track_types, R.array.Audio409706_track_files);
				refreshNeeded = playlistExpandable;
			}

			if (Audio409706_PlaylistManager.isExpanding(this)) {
				startProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio409706_track_types, R.array.Audio409706_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
                // Maximum age is 86400000 ms, 24 hours, or 0 when track info was showing or being
                // fetched before the restart.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				// A playlist that needs no expanding is built synchronously from the four resource
				// arrays and shown at once.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audio409706/playlist_58";
				Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audio409706_track_files, R.array.Audio409706_track_titles, R.array.Audio409706_track_descriptions, R.array.Audio409706_track_types);
				tracks.source = Playlist.PlaylistSource.AUTOMATIC;
				tracks.shuffleMode = getShuffleMode();
				tracks.repeatMode = getRepeatMode();
				tracks.activityClassName = this.getClass().getName();

				playlist = tracks.build();

				bindPlaylistAdapter();
			}
		}

        // Volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 selects the toolbar theme's text color.
		applyThemeColors(-1);
	}

    private void loadPlaylist(long maxAge) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.action.LOAD", null, this, Audio409706_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409706_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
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

        // The refresh item stays only for expandable playlists, and a progress request made
        // earlier is replayed now that the item exists.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                startProgress();
            }
        } else {
			refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onStart() {
		super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The START action asks for player type 0, matching every other handover.
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409706.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

        // Shows the idle state until onServiceConnected refreshes it.
        updateControls();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio409706_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

		if (cacheBound) {
			// Release runs while the service is still bound.
			AudioCacheService.release(this, cacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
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

		// Cached views are dropped so they are looked up again after the activity comes back.
		trackTitleView = null;
		seekBar = null;
		stopProgress();
	}

    @Override
    public void onDestroy() {
		// A running fetch is cancelled so its listener does not touch a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfo = null;

        audioService = null;
		// Stopping the blinker ends its repeated ticks on the time view.
		if (blinker != null) {
			blinker.stop();
		}

        super.onDestroy();
    }

    private void updateControls() {
        // The seek bar is looked up again each time, since onStop drops it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        // Without a service, or with the service on another playlist, everything shows the idle
        // state.
        if (audioService == null || !isPlayingPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));

			showCurrentTime();

			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
        } else {
			seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());

                // An existing status or error message is kept; the service's text replaces only an
                // absent or no_track title.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                String text = "0:00";
                if (position != -1) {
                    seekBar.setProgress(position);
                    text = FormatUtils.formatMilliseconds(position);
                } else {
                    seekBar.setProgress(0);
                }
                setCurrentTime(text);

                int duration = audioService.getDuration();
                text = "0:00";
                if (duration != -1) {
                    text = FormatUtils.formatMilliseconds(duration);
                }
                setTotalTime(text);

                if (audioService.isPlaying()) {
                    // Starts the once-a-second progress loop.
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
			// Only user drags seek, and only while the service plays our playlist; the label
			// follows the drag in any case.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
					}
				}

				@Override public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			});

			updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only while the service plays our playlist; play shows otherwise.
        boolean showPause = (playing && isPlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

	@Override
	public void onClick(View view) {
		// Play sends the current index (0 without a playlist); previous and next go through the
		// service when it is on our playlist, else they only move our own index; shuffle toggles
		// and repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
		if (view == null) {
			return;
		}

		switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);

					getEventKey();
					getString(R.string.Audio409706_activity_title);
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
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Moves the selection without starting playback.
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
                break;
            case R.id.indicator_shuffle:
            {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
                break;
			}
            case R.id.indicator_repeat:
                Playlist.RepeatMode repeatMode = getRepeatMode();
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
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Repeat items need a playlist; the shuffle items are not marked handled, so they also
		// reach the base class.
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
				break;
			}
			case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
				break;
			}
			case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
				break;
			}
			case R.id.shuffle_mode_on: {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}
			case R.id.share: {
				String shareText = "";
				// A prepared service supplies the now-playing text plus its url when wanted;
				// otherwise the current playlist item is described, and the activity title is the
				// last fallback.
				if (audioService != null && audioService.isPrepared()) {
					String playlistItem = audioService.getNowPlayingText();
					if (playlistItem != null && playlistItem.length() > 0 && !playlistItem.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, playlistItem);
					}
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.shouldShareUrl()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = describeTrack(playlist.getCurrentItem());
				}
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);

				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.refresh: {
                // The row is saved so bindPlaylistAdapter returns to it once the expanded list
                // arrives.
                saveListPosition();
                expandPlaylist();
				getEventKey();
				getString(R.string.Audio409706_activity_title);
				handled = true;
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onPause() {
		super.onPause();

        // Each pause records the list position for restoreListPosition.
        saveListPosition();

		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys mirror the ones onCreate reads back; the item is written only while a fetch is in
		// flight.
		super.onSaveInstanceState(outState);

		if (pendingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the track-info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestart() {
		// An expandable playlist re-reads the manager's stored status: EXPANDED expands again,
		// SAVED loads the file with a 24-hour maximum age, and other statuses change nothing.
		super.onRestart();

		if (playlistExpandable) {
			AdLoader.reset();

			PlaylistStatus status = Audio409706_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 3 is the progress dialog shown while info is fetched; id 2 is the result dialog.
		Dialog dialog = null;
		switch(id) {
			case 3: { // getting track info
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling aborts only a running task and then removes the dialog.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackInfo = null;
							removeDialog(3);
						}
					}
				});
				break;
			}
			case 2: { // track info
				// The view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs at every showDialog, also when a managed dialog is shown again after a restart, so
		// case 3 starts a fresh fetch from pendingTrackInfo each time.
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case 2: { // track info
				// Each section hides when its text is empty; an empty title shows
				// track_has_no_title.
				if (showingTrackInfo && trackInfoView != null) {
					TextView tiltleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tiltleText != null) {
						tiltleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							// Scrolling is posted so it happens after layout; it is restored only
							// when a description is shown.
							final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroll != null) {
								scroll.post(new Runnable() {
									@Override
									public void run() {
										scroll.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case 3: { // getting track info
				if (pendingTrackInfo != null) {
					final AudioItem item = pendingTrackInfo;
					if (item.type.isLiveStream()) {
						// A live stream fetches statistics unless this uri failed last time, in
						// which case the info shows without them.
						if (differsFromLastBad(item.uri)) {
							pendingTrackInfo = item;
							Downloader task = new Downloader(new TrackLoadListener(this, item));
							trackInfoTask = task;
							task.execute(new String[]{ item.uri });
						} else {
							showTrackInfo(item, DownloadResult.empty());
						}
					} else {
						pendingTrackInfo = item;
						MetadataLoadListener trackListener = new MetadataLoadListener(this, item);
						// Assets open through AssetManager.openFd with the playlist folder
						// prefixed, so folder "music" and uri "a.mp3" open "music/a.mp3"; openFd
						// throws IOException when the file is missing or cannot be opened as a
						// descriptor.
						if (item.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(trackListener);
							trackInfoTask = task;
							try {
								String folder = playlist != null ? playlist.folder : null;
								String assetPath = (folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri);
								task.execute(new AssetFileDescriptor[]{ getAssets().openFd(assetPath) });
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfo = null;
								if (uiHandler != null) {
									uiHandler.post(new AssetLoadFailure(this, item));
								}
							}
						} else {
							// Other tracks read metadata from their uri.
							MetadataLoadTask task = new MetadataLoadTask(trackListener);
							trackInfoTask = task;
							task.execute(new String[]{ item.uri });
						}
					}
				} else {
					// With nothing pending, for example after a fetch has finished, the progress
					// dialog is removed through a posted runnable.
					if (uiHandler != null) {
						uiHandler.post(new NoItemRunnable(this));
					}
				}
				break;
			}
		}
	}
}
