/*
 * Lists a playlist of podcast episodes in a RecyclerView, playing them through a bound
 * AudioService and downloading them through a bound AudioCacheService. onCreate either builds the
 * list at once from resource arrays or asks the playlist manager service to load or expand it, and
 * the manager's broadcasts later install the result. onStart binds both services and registers
 * four local broadcast receivers, and onStop unregisters them again. Commands go out as
 * startService intents; state, position, cache and playlist events come back as local broadcasts
 * that rebind the rows. Row context menus map actions to numeric group ids, and a background
 * CacheRefreshTask matches cache records against files on storage and the player's current track.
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
 * Receives clicks from the transport buttons through onClick. It is also the listener passed to
 * PlaylistAdapter2, so it builds each row's context menu and handles row taps.
 */
public class Podcast_1604924683_743c0d9ae8 extends MivorioActivity implements android.view.View.OnClickListener,
		PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener {
    /**
     * Set from the binder in audioConnection; onStop unbinds, but only onDestroy sets this
     * reference back to null.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    private PlayerType playerMode = PlayerType.STREAM;
    private Toast toast = null;
    private int positionNone = -536870913;
    private int durationNone = -536870913;
    /**
     * serviceBinding is raised before each bindService, so onStart does not bind a second time
     * while a connection is still pending. serviceBound turns true in onServiceConnected, and
     * onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Static, so the switch is shared by every instance of this activity; it gates the two
     * download entries in the row context menu.
     */
    private static boolean cacheDownloadEnabled = true;

    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * The same pair of flags as serviceBound and serviceBinding, for the cache service connection;
     * onStop resets them together with cacheService.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    private CacheSnapshot cacheSnapshot;
    /**
     * Holds the most recently started reconcile task so onStop can cancel it. audioConnection,
     * cacheConnection and the LOADED cache broadcast each replace it with a new task.
     */
    private CacheRefreshTask cacheTask;
    private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Feature switches read by the context menu code. The first three gate groups 1 to 3
     * (ringtone, notification and alarm sound). contextShareEnabled gates group 4, both when the
     * menu is built and when an item is picked.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean contextShareEnabled = true;
    /**
     * Read in onCreateOptionsMenu to decide whether the share item is pinned to the action bar or
     * removed.
     */
    private boolean shareActionVisible = true;
    /**
     * Flipped on every blinkTimer tick, so the elapsed-time label alternates between shown and
     * hidden.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity; task callbacks use it to do their dialog work there.
     */
    private final Handler handler = new Handler();

    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private String statusText;
    /**
     * Last colour index passed to applyColors; an argument of -1 leaves it unchanged.
     */
    private int seekIndex;

    /**
     * Carries a sound-setting request across the write-settings screen, the rationale dialog and
     * the system permission prompt. pendingType is 1 (ringtone), 2 (notification) or 3 (alarm) and
     * also serves as the permission request code; -1 in both fields means no request is waiting.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;

    private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();

    private Playlist playlist;
	private MenuItem refreshMenuItem;
	private View trackInfoView;
	/**
	 * Not the same variable as the trackIndex parameters and locals below, which shadow it. It
	 * starts at -1 and is read only as the argument to ActivityUtils.getActivityTitle when share
	 * text falls back to the activity title.
	 */
	int trackIndex = -1;
	/**
	 * State of the track-info dialog (id 2). showTrackInfo fills these fields, onPrepareDialog
	 * shows them, and onSaveInstanceState and onCreate carry them over a restart so an open dialog
	 * can be rebuilt. infoScrollY is the scroll offset of the description, in pixels.
	 */
	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
    String infoShoutcast;
	String infoDescription;
	boolean showingTrackInfo;
	/**
	 * pendingItem is the track whose info the progress dialog (id 3) is fetching, and pendingTask
	 * is the task doing the fetch. showTrackInfo clears both when a result comes in; onDestroy, or
	 * cancelling the progress dialog, cancels the task.
	 */
	AudioItem pendingItem;
	TrackInfoTask pendingTask;
	/**
	 * Compared by isNewHtml against a live stream's uri: when the two are equal, no download
	 * starts and the info dialog opens without stream details. It is kept across restarts under
	 * the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	private boolean retainingInstance;
	/**
	 * playlistExpandable means the playlist manager builds the list from a feed instead of only
	 * from resource arrays. refreshNeeded keeps the refresh menu item. progressPending records a
	 * refresh animation requested before that item existed, and onCreateOptionsMenu starts it once
	 * the menu is built.
	 */
	private boolean playlistExpandable;
	private boolean refreshNeeded;
	private boolean progressPending;
	/**
	 * resumePending and autoPlayTrack request playback once both the list and the audio service
	 * are ready. updateList or onServiceConnected consumes them, whichever runs first with both in
	 * place. autoPlayTrack is a track index from the launch intent, -1 meaning none, and it takes
	 * priority over resumePending.
	 */
	private boolean resumePending;
	private int autoPlayTrack = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Rotation of the default display at creation time, as a Surface rotation constant.
     */
    private int displayRotation = -1;

    /**
     * Lower-cases the activity type and appends a suffix, so the result is "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected String getActivityType() {
		return "Podcast";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
	}

	@Override
	protected boolean isAdEnabled() {
		// Decided by the shared static AdHelper, which is queried with this activity and the
		// string "none".
		return adPolicy.isEnabled(this, "none");
	}

	@Override
	protected boolean isHomeActivity() {
		return false;
	}

	@Override
	public void loadAds() {
		super.loadAds();

		// Adds a banner to the contentAdLayout container after the superclass has loaded its ads;
		// onCreate also loads the same banner directly.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 is the one requestWriteSettingsPermission uses to open the system
		// write-settings screen. resultCode is not consulted; the grant is judged by calling
		// canWriteSettings again. If the grant exists and a request is still pending, the flow
		// moves on to the storage-permission step; otherwise the pending request is dropped.
		if(requestCode == 50) {
			if(canWriteSettings()) {
				if((pendingType != -1) && (pendingIndex != -1)) {
					// Check file permission too.
					ensureStoragePermission(pendingType, pendingIndex);
				}
			} else {
				pendingType = -1;
				pendingIndex = -1;
			}
		}

		// Every request code, including 50, is still passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
		super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // The service is handed this playlist before the PLAY intent with the index is
                // sent. TRACK_INDEX is the playlist's current index, or 0 when no playlist is
                // loaded. Player type 2 is set both on the service field and as the PLAYER_TYPE
                // extra.
                if (audioService != null) {
                    Intent i;
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(i);

                    getEventName();
                    getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
                }
            } else if (id == R.id.pause) {
                // Pause and stop are forwarded only while a service reference exists; otherwise
                // the tap does nothing.
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist, the service moves to the neighbouring
                // track itself. Otherwise only the playlist's own cursor moves and the rows are
                // rebound to show the new current row; no playback starts. Without a playlist, an
                // error toast is shown.
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        // Same as the previous branch, except that the step forward is tagged
                        // AdvanceReason.MANUAL.
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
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
				Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
				switch(mode) {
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
    }

	@Override
	protected void applyColors(int i, int i1) {
		// -1 keeps the stored index; the second argument is not used.
		if(i != -1) {
			seekIndex = i;
		}
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
		AudioItem track = null;
		if((playlist != null) && playlist.isValidIndex(trackIndex)) {
			track = playlist.getItem(trackIndex);
			if(track != null) {
				menu.setHeaderTitle(track.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(cacheService != null) {
				// Counts as remote only if the uri is not local and the cache does not hold it
				// yet. A remote track that is already cached takes the else branch below, which is
				// why it can be offered for deletion there.
				boolean isRemoteItem = ((track != null) && track.isRemote() && !track.isLocalFile()
						&& !cacheService.isCached(track.uri));
				if(isRemoteItem) {
					String uri = track.uri;
					if(cacheDownloadEnabled) {
						CacheItem.CacheStatus status;
						// Download entries appear unless the item is QUEUED, DOWNLOADING,
						// DOWNLOADED or PLAYING. A STREAMING item passes this test but loses
						// "download and play" below, so it gets only the plain download entry.
						boolean enableDownload = (cacheService != null)
								&& ((status = cacheService.getStatus(uri)) != CacheItem.CacheStatus.QUEUED)
								&& (status != CacheItem.CacheStatus.DOWNLOADING)
								&& (status != CacheItem.CacheStatus.DOWNLOADED)
								&& (status != CacheItem.CacheStatus.PLAYING);

						if(enableDownload) {
							if(cacheService.getStatus(track.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
							}

							menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
						}
					}

					// Cancel appears only while a download is in progress.
					if(cacheService != null && (cacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING)) {
						menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
					}

					CacheItem.CacheStatus status;
					// Streaming is offered unless the item is already STREAMING, DOWNLOADING,
					// DOWNLOADED or PLAYING, so a QUEUED item still gets the stream entry.
					boolean enableStream = (cacheService != null)
							&& ((status = cacheService.getStatus(uri)) != CacheItem.CacheStatus.STREAMING)
							&& (status != CacheItem.CacheStatus.DOWNLOADING)
							&& (status != CacheItem.CacheStatus.DOWNLOADED)
							&& (status != CacheItem.CacheStatus.PLAYING);

					if(enableStream) {
						menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
					}

					// valid means the service plays from this same playlist and this row is its
					// current index. For that row, pause and stop follow the live player state,
					// and rewind needs a player position above 0. For any other row, or a valid
					// row that is neither playing nor paused, rewind appears when the cache holds
					// a saved position above 0 for the uri.
					boolean valid = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					if(valid && audioService.isPlaying()) {
						menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
					}

					if(valid && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
						if((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if(cacheService.getPosition(track.uri) > 0) {
						menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// Local or cached tracks read the state stored on the playlist, which
					// syncAudioService copies from the service, instead of asking the service.
					// Example: the active row in state Paused gets Play and Stop, plus Rewind when
					// the player position is above 0; every row that is not active gets Play.
					boolean valid = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					AudioService.PlaybackState state = playlist.state;
					if(!valid || (state != AudioService.PlaybackState.Playing)) {
						menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
					}

					if(valid) {
						// Preparing counts as playing here, so a track that is still loading can
						// be paused.
						if((state == AudioService.PlaybackState.Playing) || (state == AudioService.PlaybackState.Preparing)) {
							menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
						}

						if(state != AudioService.PlaybackState.Stopped) {
							menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
						}

						if((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if(cacheService.getPosition(track.uri) > 0) {
						menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
					}

					// Delete is offered for any track the cache holds, including remote tracks
					// that were routed here because they are cached.
					if((track != null) && cacheService.isCached(track.uri)) {
						menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Share needs no cache service; it is added for every valid row while the switch is
			// on.
			if(contextShareEnabled) {
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		if(position < 0) {
			return;
		}

		final Intent intent = new Intent(this, Podcast_1604924683_743c0d9ae8_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast_1604924683_743c0d9ae8_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

    /**
     * Receives the audio service's local broadcasts. Every event is dropped unless the service
     * holds this activity's playlist, so events about another list never touch this screen.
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

                // A state change rebinds every row, so each row can show the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION is in milliseconds and drives both the seek bar and the formatted
                // elapsed-time label. Nothing happens while seekBar is null, which onStop sets.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            } else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED and NOW_PLAYING_TEXT_CHANGED end
                // without action. The error text replaces the track title through setStatusText,
                // which also keeps it for the saved instance state.
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Receives the cache service's local broadcasts. It is registered only between onStart and
     * onStop, so its branches run only while the activity is started.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Any status change rebinds all rows, not just the affected one.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // The deleted-file toast is shown only if the uri belongs to this playlist;
                // indexOfUri returns -1 for any other uri.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if ((playlist != null) && (playlist.indexOfUri(fromUri) != -1)) {
                        Toast.makeText(Podcast_1604924683_743c0d9ae8.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // LOADED is acted on only for the shared "audio_cache.dat" file or this activity's
                // own cache file, the two names cacheConnection passes to the service. A reconcile
                // task is started, and the rows are rebound at once, before its result arrives.
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if ((fileName != null) && ((fileName.equals("audio_cache.dat"))
                        || (fileName.equals("Podcast_1604924683_743c0d9ae8_cache.dat")))) {
                    cacheTask = new CacheRefreshTask();
                    if (cacheTask != null) {
                        cacheTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Missing or empty messages are not shown.
                if ((errorMessage != null) && (errorMessage.length() > 0)) {
                    Toast.makeText(Podcast_1604924683_743c0d9ae8.this, errorMessage, Toast.LENGTH_LONG).show();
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
	 * Receives the playlist manager's broadcasts. LOADED and EXPANDED install a new playlist,
	 * NOT_LOADED falls back to expanding from the feed, ERROR is reported, and SAVED needs no
	 * action.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist.RepeatMode repeatMode;
                Playlist.ShuffleMode shuffleMode;
                Playlist newPlaylist;
                boolean playingThisPlaylist;
                // Computed against the old playlist, before it is replaced; a service with no
                // playlist counts as playing this one. When true, the service is handed the new
                // list once it is installed.
                playingThisPlaylist =
                        (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                // A freshly loaded list starts with repeat off and with the shuffle mode from
                // getShuffleMode, whatever was stored with it.
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = getShuffleMode();
                newPlaylist = Podcast_1604924683_743c0d9ae8_PlaylistManager.getCurrentPlaylist();
                if(newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Runs before updateList, so the new list already carries the service's
                    // current index and playback state when the rows are bound.
                    syncAudioService(playlist);

					updateList();
					// Writes the loaded list back to the saved JSON file.
					savePlaylist();

					if(playingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					// Rebuilds the options menu so the go-to-current-track and refresh items match
					// the new list.
					supportInvalidateOptionsMenu();
				}
			} else if("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved copy was available, so the list is expanded from the feed instead.
				expandPlaylist();
			} else if("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// The same install steps as LOADED, except that no save is sent here, because
				// expandPlaylist already asks the manager to save after expanding. The refresh
				// animation is stopped afterwards.
				Playlist.RepeatMode repeatMode;
				Playlist.ShuffleMode shuffleMode;
				Playlist newPlaylist;
				boolean playingThisPlaylist;
				playingThisPlaylist =
						(audioService != null)
								&& ((audioService.getPlaylist() == null)
								|| audioService.getPlaylist().isSamePlaylist(playlist));
				repeatMode = Playlist.RepeatMode.OFF;
				shuffleMode = getShuffleMode();
				newPlaylist = Podcast_1604924683_743c0d9ae8_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncAudioService(playlist);

					updateList();

					if(playingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				stopRefreshAnimation();
			} else if(!"com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.ERROR".equals(action)) {
				PlaylistStatus status;
				// PlaylistStatus.valueOf throws IllegalArgumentException for a STATUS string that
				// names no constant. Only ERROR_EXPANDING gets a response; other statuses are
				// ignored.
				String statusAnswer = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if(statusAnswer != null) {
					status = PlaylistStatus.valueOf(statusAnswer);
					switch(status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604924683_743c0d9ae8.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

    /**
     * Background pass that matches the cache service's records against the files on storage and
     * the player's current track, for example after the app was stopped. doInBackground returns
     * true when it changed any record, and onPostExecute then rebinds the rows on the main thread.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {

        public CacheRefreshTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Copies the service references into locals once, so onStop setting the fields to null
            // does not change them during the loop.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604924683_743c0d9ae8.this.audioService;
            boolean refreshList = false;
            AudioItem track;

            // Check for item states that have changed while the app was stopped.
            int index;
            Playlist tempPlaylist = playlist;
            if ((tempPlaylist != null) && (cache != null)) {
                boolean sdcardAvailable = StorageUtils.isStorageAvailable();
                boolean canDownload = StorageUtils.isStreamAllowed();
                boolean currentItemIsPlaying;
                int listSize;
                String uri;
                CacheItem cacheItem;
                CacheItem.CacheStatus cacheStatus;
                // With the audio service present, the track it plays is looked up once. When the
                // service holds another playlist, a placeholder from AudioItem.empty() stands in
                // for that track.
                if (audioService != null) {
                    AudioItem activeTrack;
                    currentItemIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (currentItemIsPlaying) {
                        activeTrack = audioService.getCurrentItem();
                    } else {
                        activeTrack = AudioItem.empty();
                    }

                    listSize = playlist.size();
                    // isCancelled is checked on each step, so the cancel(true) in onStop ends the
                    // loop early.
                    for (index = 0; (index < listSize) && !this.isCancelled(); ++index) {
                        track = playlist.getItem(index);
                        if (track != null) {
                            uri = track.uri;
                            boolean isActiveTrack = track.isSameAs(activeTrack);
                            if (cache.contains(uri)) {
                                cacheItem = cache.getCacheItem(uri);

                                // Two repairs for downloaded files, each counted as a change.
                                // Example: a file deleted while the app was stopped leaves
                                // downloaded true but isCachedFilePresent false, so the flag is
                                // cleared; unavailable storage clears it the same way. A record
                                // with status DOWNLOADED but the flag off gets the flag back when
                                // the file exists; otherwise its status drops to NONE.
                                if (cacheItem.downloaded) {
                                    if (!(sdcardAvailable && isCachedFilePresent(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        refreshList = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (sdcardAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    refreshList = true;
                                }

                                cacheStatus = cacheItem.status;
                                // Queued downloads restart only when streaming is allowed, and
                                // only for remote tracks that are not live streams.
                                if (canDownload && (cacheStatus == CacheItem.CacheStatus.QUEUED)) {
                                    if (track.isRemote() && !track.type.isLiveStream()) {
                                        cache.download(track.uri, false);
                                    }
                                } else if (((cacheStatus == CacheItem.CacheStatus.PLAYING) || (cacheStatus == CacheItem.CacheStatus.STREAMING))
                                        && (!currentItemIsPlaying || !isActiveTrack)) {
                                    // Player is no longer playing this item, so turn off its status.
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    refreshList = true;
                                }
                            }

                            // The player's current track takes its status from the live player:
                            // STREAMING or PLAYING while playing, PAUSED while paused. In any
                            // other state the track is skipped and its record is kept as it is.
                            // setStatus is called here even when the uri has no cache record.
                            if (currentItemIsPlaying && isActiveTrack) {
                                AudioCacheService tempCacheService;
                                CacheItem.CacheStatus status;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        tempCacheService = cache;
                                        status = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        tempCacheService = cache;
                                        status = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    tempCacheService = cache;
                                    status = CacheItem.CacheStatus.PAUSED;
                                }

                                tempCacheService.setStatus(uri, status);
                                refreshList = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service, only check the state of already cached files.
                    listSize = playlist.size();
                    for (index = 0; (index < listSize) && !this.isCancelled(); ++index) {
                        track = playlist.getItem(index);
                        if (track != null) {
                            uri = track.uri;
                            if (cache.contains(uri)) {
                                cacheItem = cache.getCacheItem(uri);
                                // The same two repairs as in the branch above; a record that needs
                                // neither leaves through continue, without marking a change.
                                if (cacheItem.downloaded) {
                                    if (sdcardAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (sdcardAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }

                                refreshList = true;
                            }
                        }
                    }
                }
            } else {
                if (playlist != null) {
                    AudioCacheService tempCacheService = cache;
                }
            }

            return refreshList;
        }

        @Override
        protected void onPostExecute(Boolean refreshList) {
            // A cancelled task, or one that changed nothing, leaves the rows as they are.
            if (!isCancelled() && refreshList && (recyclerView != null)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Each run polls the service once. The position in milliseconds goes to the seek bar and the
     * label, and -1 (no position) is shown as 0:00. The runnable reposts itself one second later
     * only while the service is playing, so the chain ends when playback stops and must be posted
     * again to restart.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if(seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Keep updating while the track is playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

	/**
	 * Each tick applies the current blinkVisible and then flips it. Since the flag starts false,
	 * the first tick hides the label and the second shows it.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if(currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}

				blinkVisible = !blinkVisible;
			}
		}
	});

    /**
     * The text is also stored for onSaveInstanceState. The view is looked up lazily because
     * playTrack and onStop drop the cached reference.
     */
    private void setStatusText(String text) {
    	statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private boolean canWriteSettings() {
        // Write-settings access is a runtime grant only from Build.VERSION_CODES.M onward; earlier
        // versions always report true here.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true);
    }

    /**
     * Stores the request and asks for confirmation. On OK, it opens the system write-settings page
     * with request code 50, which onActivityResult picks up. Any other button, and a cancel, both
     * clear the pending request.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package name is a literal, so the settings page opened is
                                // always the page of that package.
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument. Back or a
     * tap outside the dialog goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * If storage write permission is missing, it is requested, with a rationale dialog first when
     * the system asks for one. The method then returns and leaves pendingType and pendingIndex for
     * onRequestPermissionsResult, using the type as the request code. When permission is already
     * granted, types 1 to 3 set the sound at once, any other type does nothing, and the pending
     * fields are cleared.
     */
    private void ensureStoragePermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Check whether we should show a standard permission rationale, and just request again if not.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            } else { // Show rationale before requesting.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604924683_743c0d9ae8.this,
                                                new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingType = -1;
                                        pendingIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingIndex = -1;
                            }
                        });
            }

            return;
        }

        switch(type) {
            case 1:
                startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingType = -1;
        pendingIndex = -1;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					startSetRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					startSetRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					startSetRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingType = -1;
		pendingIndex = -1;
	}

    /**
     * Checks run in order: mounted external storage, a playlist, a valid index, not a live stream,
     * and telephony hardware when the type is a ringtone. The first check that fails shows its own
     * toast. On success, SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void startSetRingtone(int trackIndex, int ringtoneType) {
        if(isExternalStorageMounted()) {
            if(playlist != null) {
                AudioItem selectedItem = null;
                if(playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }

                if(selectedItem != null) {
                    if(selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if(!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types the callers here pass; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    private static boolean isExternalStorageMounted() {
        String mediaState = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(mediaState));
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a device that reports
     * PHONE_TYPE_NONE is refused a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Null or empty names return false without touching storage. Otherwise the cache service
     * resolves the name to a full path, and the method checks that a file exists there.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String fileName) {
        return (cache != null) && (fileName != null) && (fileName.length() > 0)
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Moves the playlist cursor to position first, then takes the item at the same position from
     * the adapter. If there is no item or no service, nothing is sent, though the cursor has
     * already moved. Playback resumes where the cache last recorded a position: SEEK_TO is added
     * for any stored value of 0 or more, so a track stopped at 95000 ms is sent SEEK_TO 95000.
     */
    private void playTrack(int position) {
        Intent i;
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            if(cacheService != null) {
				int lastPosition = cacheService.getPosition(item.uri);
				if(lastPosition >= 0) {
					i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", lastPosition);
				}
			}
            startService(i);
			// Cleared so that setStatusText looks the view up again.
			trackTitleView = null;
            // When no connection exists, also binds with the same PLAY intent, so later commands
            // have a service reference.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * After binding, the service's playlist is reconciled with this one. A non-empty service list
     * that is the same playlist replaces the local object, so both sides share one index and
     * state. A missing or empty service list is replaced by this list, and a different non-empty
     * list is left alone. A reconcile task then runs, and a pending auto-play is carried out,
     * autoPlayTrack before resumePending.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder;
            binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();
            serviceBound = true;

			// Check if there's already a different playlist playing.
			// If so, then get everything in sync.
			if((playlist != null) && (audioService != null)) {
				Playlist altPlaylist = audioService.getPlaylist();
				if((altPlaylist != null) && (altPlaylist.size() != 0)) {
					if(playlist.isSamePlaylist(altPlaylist)) {
						// The playlist is the same, so update it and sync up.
						playlist = altPlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(altPlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}

				cacheTask = new CacheRefreshTask();
				if (cacheTask != null) {
					cacheTask.execute();
				}

				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					resumePending = false;
				} else if (resumePending) {
					playTrack(0);
					resumePending = false;
				}
			}

			// Rebuilds the options menu so go-to-current-track reflects the new service state.
			supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its reference.
			serviceBound = false;
        }
    };

    /**
     * On connect, the service first runs mergeAndDelete on the shared "audio_cache.dat" file and
     * then switches to this activity's own cache file; onStart repeats the same pair when the
     * service is already bound. The adapter then gets the service so rows can show cache status,
     * and a reconcile task starts.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder;
            binder = (WeakBinder) service;
            cacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604924683_743c0d9ae8_cache.dat");

			if((audioService != null) && (playlist != null)) {
				boolean syncPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if(syncPlaylist) {
					// Auto-play is enabled here only when the service already holds this playlist.
					audioService.setAutoPlay(true);
				}
			}

			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}

			cacheTask = new CacheRefreshTask();
			if (cacheTask != null) {
				cacheTask.execute();
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
			cacheSnapshot = null;
			// The adapter is detached from the cache, so rows stop reading a service that is gone.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
        }
    };

    /**
     * Carries the service's position over to tempList. When the service's list does not match but
     * is the same playlist, the service's current index is kept if the item at that index is the
     * one playing; otherwise the item is searched with indexOf, then by uri. Example: a reload
     * adds a new episode at the top, moving the playing episode from index 3 to 4; indexOf finds 4
     * and tempList's cursor moves there. The service's state is then copied in and tempList is
     * handed to the service; a different playlist returns early, before that hand-over.
     */
    private void syncAudioService(Playlist tempList) {
        if((audioService != null) && (tempList != null)) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if(audioServicePlaylist != null) {
                Playlist.prepare();
                if(!audioServicePlaylist.matches(playlist)) {
                    if(!audioServicePlaylist.isSamePlaylist(tempList)) {
                        return;
                    }

                    int selectedIndex = audioServicePlaylist.getCurrentIndex();
                    if((selectedIndex == -1)
                            || !AudioItem.areSame(tempList.getItem(selectedIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            selectedIndex = tempList.indexOf(audioItem);
                            if(selectedIndex == -1) {
                                selectedIndex = tempList.indexOfUri(audioItem.uri);
                            }
                        } else {
                            selectedIndex = -1;
                        }
                    }

                    if(tempList.isValidIndex(selectedIndex)) {
                        tempList.setCurrentIndex(selectedIndex);
                    }
                }

                tempList.state = audioService.getState();
            }

            audioService.setPlaylist(tempList);
            audioService.playerType = 2;
        }
    }

    /**
     * Checks only that the service holds this same playlist, not whether anything is playing.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Wraps createPlayIntent for the cache service's download-and-play, using flags 0 and the
     * caller's request code. Distinct request codes keep one download's PendingIntent from
     * replacing another's.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
                                                 int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY intent for AudioService with the track index, player type 2, the playlist id
     * when a playlist is given, the playlist manager's action prefix, and the title when it is
     * non-empty. Under PLAYLIST_LOAD_INTENT it also embeds a PendingIntent for the manager's load
     * request on the saved playlist file, with a fresh request code from RequestCodes.next().
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604924683_743c0d9ae8_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604924683_743c0d9ae8_PlaylistManager.createLoadIntent(context,
                "Podcast_1604924683_743c0d9ae8_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE in
     * the named preferences file using commit, which writes synchronously. A single Toast is
     * reused for every message; menu callers pass null to change the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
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
     * Publishes a playlist built without tracks, with a fixed id, manual source, repeat off and
     * the episode activity name. It then asks the playlist manager to expand it from the resource
     * arrays for files, titles, descriptions and track types, and to save to the JSON file
     * afterwards. PlaylistManagerReceiver handles the PLAYLIST_EXPANDED or ERROR answer. The
     * refresh animation starts now, or waits until the menu exists.
     */
    private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604924683_743c0d9ae8_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604924683_743c0d9ae8/podcast_playlist_171";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8_Episode";
		Playlist tempPlaylist = expander.build();
		Podcast_1604924683_743c0d9ae8_PlaylistManager.setCurrentPlaylist(tempPlaylist);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924683_743c0d9ae8_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924683_743c0d9ae8_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924683_743c0d9ae8_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924683_743c0d9ae8_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924683_743c0d9ae8_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		updateRefreshState();
    }

	/**
	 * ageLimit is sent as MAX_AGE_MILLISECS. Callers pass one day (24*60*60*1000 = 86,400,000 ms)
	 * or 0, and the receiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED answer.
	 */
	private void loadPlaylist(long ageLimit) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.action.LOAD",
				null, this, Podcast_1604924683_743c0d9ae8_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924683_743c0d9ae8_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
		startService(intent);
	}

	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.action.SAVE",
				null, this, Podcast_1604924683_743c0d9ae8_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924683_743c0d9ae8_playlist.json");
        // The intent carries only the file name, so the playlist to write is published beforehand.
        Podcast_1604924683_743c0d9ae8_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call; later calls give the existing adapter the current
	 * playlist and cache. It then restores the saved scroll row and handles a pending auto-play,
	 * starting a track only when the service is stopped, or paused on another playlist. Example:
	 * autoPlayTrack 2 with the service paused on this same list leaves playback alone, yet
	 * autoPlayTrack is still reset to -1.
	 */
	private void updateList() {
		if(recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this,
					playlist, cacheService, R.layout.podcast_list_row_podcast_1604924683_743c0d9ae8));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if(cacheService != null) {
					adapter.setCache(cacheService);
				}
			}
		}

		restoreListPosition();

		if((playlist != null) && (audioService != null)) {
			boolean syncPlaylist = false;
			if(autoPlayTrack >= 0) {
				syncPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !syncPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if(resumePending) {
				syncPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !syncPlaylist)) {
					playTrack(0);
				}
			} else {
				return;
			}

			resumePending = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring is done in onCreate; this override only calls the superclass.
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604924683_743c0d9ae8_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

		boolean readyForInfoDialog = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			readyForInfoDialog = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingItem != null) {
				readyForInfoDialog = true;
			}
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setStatusText(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startingIntent = getIntent();
        if ((startingIntent != null) && (savedInstanceState == null)) {
            autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
			startingIntent.getBooleanExtra("fromNotification", false);
        }

		resumePending = false;
		if(!Podcast_1604924683_743c0d9ae8_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924683_743c0d9ae8_track_types, R.array.Podcast_1604924683_743c0d9ae8_track_files);
			if(playlistExpandable) {
				refreshNeeded = true;
				// A one-day limit (86,400,000 ms, within int range) in the normal case, but 0 when
				// a track-info dialog is being restored.
				long ageLimit = !showingTrackInfo && !readyForInfoDialog
						? 24 * 60 * 60 * 1000 : 0;
				loadPlaylist(ageLimit);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604924683_743c0d9ae8/podcast_playlist_171";
				Playlist.PlaylistExpander loadedExpander = expander.addTracks(this,
						R.array.Podcast_1604924683_743c0d9ae8_track_files,
						R.array.Podcast_1604924683_743c0d9ae8_track_titles,
						R.array.Podcast_1604924683_743c0d9ae8_track_descriptions,
						R.array.Podcast_1604924683_743c0d9ae8_track_types);
				loadedExpander.source = Playlist.PlaylistSource.MANUAL;
				loadedExpander.shuffleMode = getShuffleMode();
				loadedExpander.repeatMode = Playlist.RepeatMode.OFF;
				loadedExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8_Episode";
				playlist = loadedExpander.build();
				updateList();
			}
		} else {
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924683_743c0d9ae8_track_types, R.array.Podcast_1604924683_743c0d9ae8_track_files);
				refreshNeeded = playlistExpandable;
			}
			// While the manager is expanding, the refresh animation is shown, or deferred until
			// the menu is created.
			if(Podcast_1604924683_743c0d9ae8_PlaylistManager.isExpanding(this)) {
				updateRefreshState();
			}
		}

		// Hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		playerMode = PodcastPreferences.getPlayerType(this);
		Intent intent;
		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if(!cacheBound && !cacheBinding) {
			cacheBinding = true;
			intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
					AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if(cacheBound && (cacheService != null)) {
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604924683_743c0d9ae8_cache.dat");
		}

		if(cacheReceiver == null) {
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
				broadcastManager.registerReceiver(cacheReceiver,
						cacheFilter);
			}
		}

		if(audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver,
						audioFilter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver,
						ringtoneFilter);
			}
		}

		if(playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924683_743c0d9ae8.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver,
						playlistFilter);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast_1604924683_743c0d9ae8_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if(cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}

		AudioCacheService.release(this, cacheService);

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		if(cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if(audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	public void onDestroy() {
		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex;
		trackIndex = item.getItemId();

		// An item id of -1 is not one of this activity's rows.
		if(trackIndex != -1) {
			int groupId = item.getGroupId();
			if(groupId != 6) {
				switch(groupId) {
					case 1:
						if (ringtoneEnabled) {
							if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
									&& !canWriteSettings())) {
								requestWriteSettingsPermission(1, trackIndex);
							} else {
								ensureStoragePermission(1, trackIndex);
							}
						}
						break;
					case 2:
						if (notificationEnabled) {
							if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
									&& !canWriteSettings())) {
								requestWriteSettingsPermission(2, trackIndex);
							} else {
								ensureStoragePermission(2, trackIndex);
							}
						}
						break;
					case 3:
						if (alarmEnabled) {
							if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
									&& !canWriteSettings())) {
								requestWriteSettingsPermission(3, trackIndex);
							} else {
								ensureStoragePermission(3, trackIndex);
							}
						}
						break;
					case 4:
						if (contextShareEnabled) {
							AudioItem selectedItem;
							String shareText;
							Intent shareIntent = null;

							if (playlist != null) {
								selectedItem = playlist.getItem(trackIndex);
								if(selectedItem != null) {
									shareText = buildTrackDescription(selectedItem);
									// Falls back to the activity title when the description is
									// empty.
									if (shareText.length() == 0) {
										shareText = getString(R.string.listening_to,
												ActivityUtils.getActivityTitle(this, this.trackIndex));
									}

									shareIntent = new Intent(android.content.Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
								} else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}

							if (shareIntent != null) {
								startActivity(shareIntent);
							}
						}
						break;
					case 11: // Download and play
						// The play request is wrapped in a PendingIntent with a fresh request code
						// and handed to the cache service: directly when bound, otherwise as a
						// DOWNLOAD intent with the AUTOPLAY extras. Local tracks and live streams
						// are ignored.
						if(playlist != null) {
							AudioItem selectedItem = playlist.getItem(trackIndex);
							if((selectedItem != null) && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
								int requestCode = RequestCodes.next();
								PendingIntent playIntent = createPlayPendingIntent(this, playlist, trackIndex,
										selectedItem.title, requestCode);
								if(playIntent != null) {
									if(cacheService != null) {
										cacheService.download(selectedItem.uri, false, true, playIntent);
									} else {
										Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(), AudioCacheService.class);
										cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
										cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
										cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
										startService(cacheIntent);
									}

									getEventName();
									getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
								} else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service,
											Toast.LENGTH_LONG).show();
								}
							}
						}
						break;
					case 12: // Download only
						// The same routing as download-and-play, with no play request attached.
						if(playlist != null) {
							AudioItem selectedItem = playlist.getItem(trackIndex);
							if((selectedItem != null) && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
								if(cacheService == null) {
									Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
									cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
									startService(cacheIntent);
								} else {
									cacheService.download(selectedItem.uri, false);
								}
							}
						}
						break;
					case 13: // Cancel download
						// Needs both a playlist and a bound cache service; otherwise nothing
						// happens.
						if((playlist != null) && (cacheService != null)) {
							AudioItem selectedItem = playlist.getItem(trackIndex);
							if(selectedItem != null) {
								cacheService.cancelDownload(selectedItem.uri);
							}
						}
						break;
					case 14: // Stream file
					case 15: // Play file
						// Both streaming and playing go through playTrack, which resumes from the
						// cache's stored position.
						playTrack(trackIndex);

						getEventName();
						getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
						break;
					case 16:
						// Pause and stop act only when the row is the service's current track on
						// this same playlist.
						if(audioService != null && playlist != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
								audioService.playerType = 2;
								audioService.setAutoPlay(true);
								Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
										this, audioService.getClass());
								startService(pauseIntent);
							}
						}
						break;
					case 17:
						if(audioService != null && playlist != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
								audioService.playerType = 2;
								audioService.setAutoPlay(true);
								Intent stopIntent = new Intent(audioService.getStopAction(),
										null, this, audioService.getClass());
								startService(stopIntent);
							}
						}
						break;
					case 18: {
						// Rewind sets the position to 0. For the service's current track, the
						// player seeks there as well. For any other track only the cache's stored
						// position is reset, so the next playTrack sends SEEK_TO 0. The whole case
						// needs a service reference, and the rows are rebound when anything
						// changed.
						if ((audioService != null) && (playlist != null)) {
							int seekTo = 0;
							boolean isCurrentItem = false;
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
								audioService.playerType = 2;
								audioService.setAutoPlay(true);
								audioService.seekTo(seekTo);
								if(cacheService != null) {
									cacheService.setPosition(playlist.getUri(trackIndex), seekTo);
								}
								isCurrentItem = true;
							} else if (cacheService != null) {
								cacheService.setPosition(playlist.getUri(trackIndex), seekTo);
								isCurrentItem = true;
							}

							if (isCurrentItem) {
								RecyclerView.Adapter adapter = recyclerView.getAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						break;
					}
					case 19: // Delete downloaded file
						// Sent straight to the cache service when bound, otherwise as a DELETE
						// intent that starts it; the DELETED broadcast then shows the toast.
						if(playlist != null) {
							AudioItem selectedItem = playlist.getItem(trackIndex);
							if(selectedItem != null) {
								if(cacheService == null) {
									Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
											null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
									startService(cacheIntent);
								} else {
									cacheService.delete(selectedItem.uri);
								}
							}
						}
						break;
					default:
						return super.onContextItemSelected(item);
				}
			} else if(playlist != null) {
				// Group 6: the track is stored in pendingItem and dialog 3 is shown.
				AudioItem selectedItem = playlist.getItem(trackIndex);
				if(selectedItem != null) {
					pendingItem = selectedItem;
					showDialog(3);
				}
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		Intent intent = null;
		switch (item.getItemId()) {
			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.goto_current_track:
				if(playlist != null && audioService != null) {
					boolean syncPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int selectedIndex = playlist.getCurrentIndex();
					if(syncPlaylist && (selectedIndex != -1)) {
						intent = new Intent(this, Podcast_1604924683_743c0d9ae8_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", selectedIndex);
						Podcast_1604924683_743c0d9ae8_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						handled = true;
						// Leaves the switch, skipping the toast below.
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604924683_743c0d9ae8_activity_title);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				break;
			case R.id.shuffle_mode_off:
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.share:
				String shareText = "";
				if((audioService != null) && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if((title != null) && (title.length() > 0)
							&& !title.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, title);
					}

                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        // Example: now-playing text T and uri U give the listening_to text for T,
                        // then a space, then U.
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }

                        shareText += item2.uri;
                    }
				} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
					shareText = buildTrackDescription(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, this.trackIndex));
                }

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                handled = true;
                break;
			default:
				break;
		}

		return handled ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the title, a bracketed suffix and the uri, then wraps the whole string in the
	 * listening_to resource. Example: title T, artist A, no album, date D gives "T (A, D') U",
	 * where D' is D parsed by DateParser and formatted as an abbreviated date; with album B only,
	 * it gives "T (B) U". A track with no title uses the uri alone, and a null item gives an empty
	 * string before wrapping.
	 */
	private String buildTrackDescription(AudioItem item) {
		String trackDescription = "";
		AudioItem currentItem = item;
		String currentTitle;
		if(currentItem != null) {
			currentTitle = currentItem.title;
			if(currentTitle != null && currentTitle.length() > 0) {
				String currentArtist = currentItem.artist;
				String currentAlbum = currentItem.album;
				String currentReleaseDate = currentItem.date;
				boolean hasArtist = ((currentArtist != null) && (currentArtist.length() > 0));
				boolean hasAlbum = ((currentAlbum != null)
						&& (currentAlbum.length() > 0));
				boolean hasReleaseDate = ((currentReleaseDate != null)
						&& (currentReleaseDate.length() > 0));
				boolean valid = hasArtist
						|| hasAlbum
						|| hasReleaseDate;
				if(valid) {
					String remainder = " (";
					if(hasArtist) {
						remainder += currentArtist;
						if(hasAlbum) {
							remainder += ", " + currentAlbum;
						}

						if(hasReleaseDate) {
							Date dateValue = DateParser.parse(currentReleaseDate);
							remainder += ", " + DateUtils.formatDateTime(this,
									dateValue.getTime(),
									DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						if(hasAlbum) {
							remainder += currentAlbum;
							if(hasReleaseDate) {
								Date dateValue = DateParser.parse(currentReleaseDate);
								remainder += ", " + DateUtils.formatDateTime(this,
										dateValue.getTime(),
										DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
							}
						} else {
							if(hasReleaseDate) {
								Date dateValue = DateParser.parse(currentReleaseDate);
								remainder += DateUtils.formatDateTime(this,
										dateValue.getTime(),
										DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
							}
						}
					}

					remainder += ")";
					currentTitle += remainder;
				}

				if(currentTitle.length() > 0) {
					currentTitle += " ";
				}
				currentTitle = currentTitle + currentItem.uri;
				trackDescription = currentTitle;
			} else {
				currentTitle = currentItem.uri;
				if(currentTitle != null && currentTitle.length() > 0) {
					trackDescription = currentItem.uri;
				}
			}
		}

        trackDescription = getString(R.string.listening_to, trackDescription);
        return trackDescription;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		MenuItem shareItem = null;
		if(shareActionVisible) {
			 shareItem = menu.findItem(R.id.share);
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

		if(refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressPending) {
				updateRefreshState();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.goto_current_track);
		if(item != null) {
			boolean valid = false;
			if((playlist != null) && (audioService != null)) {
				boolean syncPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int selectedIndex = playlist.getCurrentIndex();
				if(syncPlaylist && (selectedIndex != -1)) {
					valid = true;
				}
			}
			item.setVisible(valid);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if(playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604924683_743c0d9ae8_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setCancelable(true)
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
			case 3: {
				ProgressDialog pd;
				pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Only a running fetch is cancelled; without one, the dialog just closes.
						if(pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				dialog = pd;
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
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case 2: {
				if(!showingTrackInfo || (trackInfoView == null)) {
					break;
				}

				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					// The title falls back to a fixed string when it is empty.
					String displayTitle = ((infoTitle != null) && (infoTitle.length() > 0))
							? infoTitle : getString(R.string.track_has_no_title);
					titleText.setText(displayTitle);
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if((infoArtist != null) && (infoArtist.length() > 0)) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(infoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if((infoAlbum != null) && (infoAlbum.length() > 0)) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(infoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if((infoYear != null) && (infoYear.length() > 0)) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(infoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if((infoShoutcast != null) && (infoShoutcast.length() > 0)) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(infoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if((infoDescription != null) && (infoDescription.length() > 0)) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(infoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// Posted so the scroll happens after the new text is laid out; before
							// layout, the content is not yet tall enough to scroll to the saved
							// offset.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, infoScrollY);
								}
							});
						}
					}
				} else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			}
			case 3: {
				// Live streams download the stream's uri unless it equals lastBadHtml; in that
				// case the info opens at once with no stream details. Other tracks run a metadata
				// task, from an asset descriptor for assets or by uri otherwise.
				AudioItem selectedItem = pendingItem;
				if(selectedItem != null) {
					if(selectedItem.type.isLiveStream()) {
						if(isNewHtml(selectedItem.uri)) {
							pendingItem = selectedItem;
							final AudioItem audioItem = selectedItem;
							Downloader.DownloadListener2 downloadListener = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(DownloadResult result) {
									showTrackInfo(audioItem, result);
								}
							};
							Downloader downloader = new Downloader(downloadListener);
							pendingTask = downloader;
							downloader.execute(new String[] {selectedItem.uri});
						} else {
							showTrackInfo(selectedItem, DownloadResult.empty());
						}
					} else {
						pendingItem = selectedItem;
						final AudioItem audioItem = selectedItem;
						// Tags are not shown: showTrackInfo gets the title and description only,
						// as for an empty result.
						MetadataListener metadataListener = new MetadataListener() {
							@Override
							public void onMetadataLoaded(TrackInfo result) {
								showTrackInfo(audioItem, DownloadResult.empty());
							}
						};
						if(selectedItem.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
							pendingTask = assetTask;
							try {
								String fileName = selectedItem.uri;
								String folder = (playlist != null) ? playlist.folder : null;
								if((folder != null) && !"".equals(folder)) {
									// The playlist folder prefixes asset names: folder "sounds"
									// and uri "a.mp3" open "sounds/a.mp3".
									fileName = folder + "/" + fileName;
								}

								AssetFileDescriptor afd = getAssets().openFd(fileName);
								assetTask.execute(new AssetFileDescriptor[] {afd});
							} catch (IOException e1) {
								// A missing asset clears the pending fetch; then, through the
								// handler, the progress dialog closes and the basic info is shown.
								e1.printStackTrace();
								pendingTask = null;
								pendingItem = null;
								if(handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											showTrackInfo(audioItem, DownloadResult.empty());
										}
									});
								}
							}
						} else {
							MetadataLoadTask metadataTask = new MetadataLoadTask(metadataListener);
							pendingTask = metadataTask;
							metadataTask.execute(new String[] {selectedItem.uri});
						}
					}
				} else if(handler != null) {
					// With no pending item, the progress dialog is closed, deferred through the
					// handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					});
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A null uri counts as not new, so a live item with a null uri skips the download.
	 */
	private boolean isNewHtml(String html0) {
		return ((html0 != null) && !html0.equals(lastBadHtml));
	}

	/**
	 * May run on a task's callback, so the pending fields are cleared at once and the UI work is
	 * posted to the handler. The result counts as empty by reference comparison with
	 * DownloadResult.empty(). Example: song title S gives the item title T, two line separators,
	 * then S. The stream details list online status, current and unique listeners, peak, maximum
	 * and bitrate, one per line.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		pendingTask = null;
		pendingItem = null;
		if(handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					if((result != null) && (result != DownloadResult.empty())) {
						String trackTitle, eol;
						eol = System.getProperty("line.separator");
						if(result.getSongTitle().length() > 0) {
							trackTitle = item.title + eol + eol
									+ result.getSongTitle();
						} else {
							trackTitle = item.title;
						}
						infoTitle = trackTitle;
						infoShoutcast = getString(result.online != 0 ?
								R.string.metadata_status_online : R.string.metadata_status_offline) + eol
								+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + eol
								+ getString(R.string.metadata_peak_listeners, result.peakListeners) + eol
								+ getString(R.string.metadata_max_listeners, result.maxListeners) + eol
								+ getString(R.string.metadata_bitrate, result.bitrate);
					} else {
						infoTitle = item.title;
						infoShoutcast = "";
					}

					// Artist, album and year are always blank here, so those sections stay hidden.
					infoArtist = "";
					infoAlbum = "";
					infoYear = "";
					infoDescription = item.description;
					infoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Expands the refresh item's action view when the menu exists; otherwise progressPending makes
	 * onCreateOptionsMenu do it later.
	 */
	private void updateRefreshState() {
		if((refreshMenuItem != null)) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	private void stopRefreshAnimation() {
		if((refreshMenuItem != null)) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		// Cleared even when there is no menu item, so a deferred start is dropped.
		progressPending = false;
	}

	/**
	 * Reads the row that saveListPosition stored in this activity's own preferences; with nothing
	 * stored, it scrolls to the top.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs;
		prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
			}
        }
    }

    /**
     * Stores the first fully visible row; NO_POSITION, as for an empty list, is stored as 0. The
     * playlist's state name and current index are stored alongside it.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            SharedPreferences prefs;
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    if(playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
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
}
