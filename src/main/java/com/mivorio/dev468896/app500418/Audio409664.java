/*
 * An activity that lists audio tracks with play, pause, previous, next, shuffle and repeat
 * controls, and keeps that UI in step with a bound playback service and a bound cache service.
 * onStart binds both services and registers three local broadcast receivers, and onStop undoes
 * each of these; the playback connection callback then reconciles the activity's playlist with the
 * one the service holds. A playlist is either built at once from resource arrays in onCreate or
 * loaded, expanded and saved by a separate playlist manager service, which replies through
 * broadcasts handled by PlaylistManagerReceiver. A per-track context menu drives ringtone setting
 * (through a write-settings then storage permission chain), sharing, track-info dialogs and cache
 * downloads. A background task reconciles cache entries with files on disk and with the current
 * playback state.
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
import android.text.format.DateUtils;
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.mivorio.dev468896.app500418.Playlist.AdvanceReason;
import com.mivorio.dev468896.app500418.Playlist.RepeatMode;
import com.mivorio.dev468896.app500418.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for its own transport buttons and as both the item-click and
 * context-menu listener handed to PlaylistAdapter2 in refreshPlaylistAdapter.
 */
public class Audio409664 extends MivorioActivity implements
		View.OnClickListener,
		PlaylistAdapter2.ItemClickListener,
		PlaylistAdapter2.ContextMenuListener {

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private static boolean firstLaunch = true;
	/**
	 * Static, so one helper is shared by every instance of this activity; isAdEnabled queries it
	 * with the key "none".
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * Stays -1 in this class and is only passed to ActivityUtils.getActivityTitle when a share
	 * text falls back to the activity title.
	 */
	int currentIndex = -1;
	/**
	 * Kind of sound being set (1 ringtone, 2 notification, 3 alarm) and, on the next line, the
	 * track index, both held across the confirm dialog, the system settings screen and the
	 * permission callback; -1 means nothing is pending.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackIndex = -1;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Each of these three flags is checked twice: when the context menu is built and again when
	 * its selection is handled.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;

	private int controlsColor;
    /**
     * True when a refresh animation was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can start it later; kept across recreation under
     * "StartProgressWhenActionReady".
     */
    private boolean progressStarted;
    private MenuItem refreshMenuItem;
    private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * Started from the cache connection callback and cancelled in onStop, so at most one sync pass
	 * belongs to a started activity.
	 */
	private CacheSyncTask cacheTask;

	private AudioService audioService;
	private AudioCacheService cacheService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * bindRequested stops onStart from issuing a second bind while one is still pending; onStop
	 * clears both flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean cacheBound;
	/**
	 * Last text put in the title view through setTrackTitle; saved under "StatusText" and compared
	 * against the no_track string to decide when to overwrite or blank the title.
	 */
	private String statusText;
	private Toast toast = null;
	/**
	 * Both colors are replaced by applyThemeColors, which onCreate calls, whenever the toolbar
	 * theme attribute resolves.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * Whether the track arrays need expanding by the playlist manager; it decides whether onStop
	 * saves and onRestart reloads, and it is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh menu item; it is true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean retainingInstance;
    /**
     * When set, the first track is played once both a playlist and the service are present;
     * autoPlayTrack takes priority over it.
     */
    private boolean pendingPlaylistLoad;
	private View trackInfoView;
	int trackInfoScrollY;

	/**
	 * The activity's own playlist; after binding it may be replaced by the very object the service
	 * holds, so changes to it can reach the service directly.
	 */
	private Playlist playlist;
	private LocalBroadcastManager localBroadcastManager;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private PlayerType playerType = PlayerType.STREAM;
	private CacheSnapshot cacheClient;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Flipped on each blink tick, so the current-time text alternates between shown and hidden
	 * while paused.
	 */
	private boolean timeVisible = false;
	/**
	 * Created during construction on the main thread, so runnables posted to it from task
	 * callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
    private int lastRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh launch;
	 * it is consumed and reset to -1 as soon as the playlist and the service are both available.
	 */
	private int autoPlayTrack = -1;

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * A backgroundColor of -1 leaves the controls bar as it is; the foreground color is passed on
	 * to applyThemeColors, where -1 means take the color from the toolbar theme.
	 */
	@Override
	protected final void applyColors(final int backgroundColor, final int foregroundColor) {
		if (backgroundColor != -1) {
			controlsColor = backgroundColor;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(controlsColor);
			}
		}
		applyThemeColors(foregroundColor);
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
		return "Audio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Audio409664_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
	}

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName name,
				final IBinder binder) {
			// The binder wraps the service in a weak reference, so audioService can come back
			// null; every later use checks it.
			audioService = (AudioService)((WeakBinder)binder).reference.get();
			serviceBound = true;
			updatePlaybackUi();
			// Restarts the time blink when the service is paused on this same playlist, since no
			// Paused broadcast arrives for a pause that happened before binding.
			if (audioService != null && isPlaybackActive()
					&& audioService.getState() == PlaybackState.Paused) {
				if (progressUpdater != null) {
					progressUpdater.start();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist svcPlaylist = audioService.getPlaylist();
				// If the service already holds this playlist, the activity adopts the service's
				// object so indexes and state are shared; if the service holds a different
				// non-empty playlist, nothing is pushed and it keeps playing its own.
				if (svcPlaylist != null && svcPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(svcPlaylist)) {
						playlist = svcPlaylist;
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						final PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(svcPlaylist);
						}
					}
				}
				else {
					// Reached when the service has no playlist or an empty one; the activity's
					// playlist is handed over without starting playback.
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				}
				// A launch-intent track wins over a pending first-track play; both are cleared so
				// neither fires again from refreshPlaylistAdapter.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					pendingPlaylistLoad = false;
				}
				else if (pendingPlaylistLoad) {
					playTrack(0);
					pendingPlaylistLoad = false;
				}
			}
			// Indicators are redrawn because getShuffleMode and getRepeatMode can now fall back to
			// the service's values.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			serviceBound = false;
		}
	};


	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName name, final IBinder binder) {
			cacheService = (AudioCacheService)((WeakBinder)binder).reference.get();
			cacheBound = true;
			// The older shared cache file is merged into the service and removed before this
			// activity's own file is selected, so entries from it are not lost.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Audio409664_cache.dat");
			// The sync task starts only here, because it reads activity.cacheService, which is
			// null until this callback runs.
			cacheTask = new CacheSyncTask();
			cacheTask.execute();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			cacheBound = false;
			cacheClient = null;
		}
	};

	/**
	 * False for a null uri and for the uri stored in lastBadHtml; onPrepareDialog uses it to skip
	 * a status download for a stream that failed before.
	 */
	private boolean differsFromLastHtml(final String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Blinks the current-time text while playback is paused; resetTimeBlink stops it and leaves
	 * the text visible.
	 */
	private BlinkTimer progressUpdater =
			new BlinkTimer(new Runnable() {
				@Override
				public final void run() {
					if (currentTimeView != null) {
						currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
						timeVisible = !timeVisible;
					}
				}
			});

	/**
	 * Polls the service position once a second; it reposts itself only while the service reports
	 * playing, so polling ends on its own after a pause or stop.
	 */
	private Runnable progressRunnable =
			new Runnable() {
				@Override
				public final void run() {
					if (audioService != null && seekBar != null) {
						int currentPosition = audioService.getPosition();
						// A position of -1 means the service has none; the time text then shows
						// "0:00".
						if (currentPosition != -1) {
							seekBar.setProgress(currentPosition);
							setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
						}
						else {
							seekBar.setProgress(currentPosition);
							setCurrentTimeText("0:00");
						}
						if (audioService.isPlaying()) {
							seekBar.postDelayed(this, 1000);
						}
					}
				}
			};

    /**
     * A null TelephonyManager is treated as having telephony; only a device reporting
     * PHONE_TYPE_NONE counts as having no phone, which hides the ringtone menu entry and refuses
     * the ringtone type in setTrackAs.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

    private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

    /**
     * If the options menu has not been built yet, the request is remembered in progressStarted and
     * replayed by onCreateOptionsMenu; once the item exists the flag is cleared.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
			progressStarted = false;
        }
        else {
			progressStarted = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
		progressStarted = false;
    }

    /**
     * The seek bar is looked up again on every call because onStop drops the reference. Controls
     * are enabled only while the service plays this playlist; otherwise every field is reset to
     * the idle state and the list is redrawn.
     */
    private void updatePlaybackUi() {
		// seekbar
		seekBar = (SeekBar) findViewById (R.id.seekbar);
		if (seekBar != null) {
            if (audioService != null && isPlaybackActive()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when there is no title view
					// reference yet or no real title; playTrack drops the view reference to force
					// this refresh after a track change.
					if (trackTitleView == null
							|| statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    setTotalTimeText((totalTime != -1) ? FormatUtils.formatMilliseconds(totalTime) : "0:00");
                    // Starts the once-a-second position polling; progressRunnable stops reposting
                    // itself once playback ends.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        // Only user drags seek, and only while the service plays this playlist;
                        // otherwise the time text still follows the thumb, but playback is not
                        // moved.
                        if (fromUser && audioService != null) {
                            if (isPlaybackActive()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
                resetTimeBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

	/**
	 * The gate used by the receivers and controls: false unless the service exists and holds the
	 * same playlist as the activity, as judged by isSamePlaylist.
	 */
	private boolean isPlaybackActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * The intent carries only the file name; the playlist itself goes through the manager's static
	 * current-playlist slot, set just before the service is started.
	 */
	private void savePlaylist() {
		String filename = "Audio409664_playlist.json";
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.action.SAVE", null, this,
				Audio409664_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		Audio409664_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stops the blink and forces the time text visible, since the timer may have stopped it in its
	 * hidden phase.
	 */
	private void resetTimeBlink() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: title "Song", album "A", year "1999", artist "B" gives "Song (A, 1999, B)", with
	 * " " and the uri appended for a link item. A blank title falls back to the bare uri. The
	 * result is wrapped in the listening_to string.
	 */
	private String formatTrackLabel(final AudioItem audioItem) {
		String result = "";
		if (audioItem != null) {
			String info = audioItem.title;
			// A title is needed for the detailed form; with no title only the uri is used, and
			// then it is not appended a second time.
			if (info != null && info.length() > 0) {
				boolean hasAlbum = (audioItem.album != null && audioItem.album.length() > 0);
				boolean hasYear = (audioItem.year != null && audioItem.year.length() > 0);
				boolean hasCodec = (audioItem.artist != null && audioItem.artist.length() > 0);
				// The parentheses are added only if at least one part is present, for example year
				// "2001" and artist "C" alone give "Song (2001, C)".
				if (hasAlbum || hasYear || hasCodec) {
					info += " (";
					if (hasAlbum) {
						info += audioItem.album;
						if (hasYear) {
							info += ", " + audioItem.year;
						}
						if (hasCodec) {
							info += ", " + audioItem.artist;
						}
					}
					else if (hasYear) {
						info += audioItem.year;
						if (hasCodec) {
							info += ", " + audioItem.artist;
						}
					}
					else if (hasCodec) {
						info += audioItem.artist;
					}
					info += ")";
				}
				result = info;
				// Link items also carry their uri so the shared text points at the source.
				if (audioItem.shouldShareUrl()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += audioItem.uri;
				}
			}
			else {
				info = audioItem.uri;
				if (info != null && info.length() > 0) {
					result += audioItem.uri;
				}
			}
		}
		// A null item still yields the listening_to string, with an empty argument.
		return getString(R.string.listening_to, result);
	}

	@Override
	public final void onItemClick(int index) {
		// Negative indexes are ignored before any playlist state is touched.
		if (index < 0) {
			return;
		}

		playTrack(index);
		Audio409664.getEventName();
		getString(R.string.Audio409664_activity_title);
	}

	/**
	 * The manager replies with a PLAYLIST_LOADED broadcast, or with PLAYLIST_NOT_LOADED, which
	 * makes the receiver fall back to expansion; onCreate passes a day or 0 as the age limit and
	 * onRestart passes a day.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		String filename = "Audio409664_playlist.json";
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.action.LOAD", null, this,
				Audio409664_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The task bookkeeping is cleared at once, but all dialog work is posted to the handler so it
	 * runs on the UI thread whatever thread delivers the result.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable () { public final void run() {
				removeDialog(DIALOG_GETTING_TRACK_INFO);
				String trackInfoShoutcast = "";
				// DownloadResult.empty() is compared by identity, as a shared "no result" value.
				if (result == null || result == DownloadResult.empty()) {
					trackInfoTitle = item.title;
				}
				else {
					// The platform line separator is used; a non-empty song title is put after the
					// track title with a blank line between them.
					String newline = System.getProperty("line.separator");
					trackInfoTitle = result.getSongTitle().length() > 0
							? item.title + newline + newline + result.getSongTitle()
							: item.title;
					// Any non-zero online value counts as online; the listener counts, peak,
					// maximum and bitrate follow, one per line.
					String serverStatus = getString(
							result.online != 0
								? R.string.metadata_status_online
								: R.string.metadata_status_offline);
					trackInfoShoutcast = serverStatus
							+ newline
							+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
							+ newline
							+ getString(R.string.metadata_peak_listeners, result.peakListeners)
							+ newline
							+ getString(R.string.metadata_max_listeners, result.maxListeners)
							+ newline
							+ getString(R.string.metadata_bitrate, result.bitrate);
				}
				// Qualified with the class name because a local variable of the same name hides
				// the field.
				Audio409664.this.trackInfoShoutcast = trackInfoShoutcast;
				// Streams carry no tags, so artist, album and year are blanked and onPrepareDialog
				// hides their sections.
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				// Must be set before showDialog, because onPrepareDialog fills the views only
				// while showingTrackInfo is true.
				showingTrackInfo = true;
				showDialog(DIALOG_TRACK_INFO);
				differsFromLastHtml(item.uri);
			}});
		}
	}

	/**
	 * Called when the service reports Stopped; it looks up the seek bar again if onStop dropped
	 * it, then rewinds the bar and the time text.
	 */
	private void cacheDone() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById (R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * The index is set on the playlist first, so the playlist handed to the service already points
	 * at the track. If the service is not bound yet, the same play intent is used to bind, and the
	 * UI refresh waits for onServiceConnected. A null adapter item or a null service means nothing
	 * is started.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		AudioItem audioItem = (adapter != null) ? adapter.getItem(index) : null;
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the view reference makes updatePlaybackUi take the new now-playing text as
			// the title.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
				return;
			}
			updatePlaybackUi();
		}
	}

	/**
	 * Item whose info is being fetched for the progress dialog; saved as "GettingTrackInfo" so the
	 * fetch can restart after recreation.
	 */
	AudioItem gettingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Dialog ids for the deprecated showDialog, onCreateDialog and onPrepareDialog flow.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Stream uri whose status page failed to download; declared volatile so a write from a
	 * download callback is seen by the main thread.
	 */
	volatile String lastBadHtml;

	/**
	 * Returns a Boolean telling whether any cache entry changed; only then does onPostExecute
	 * redraw the list. The loop checks isCancelled on every track so onStop's cancel ends a pass
	 * early.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audio409664 activity = Audio409664.this;

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean cacheChanged = false;
			// The services are read once into locals, so one pass works with the same references
			// even if the activity fields change meanwhile.
			final AudioCacheService cacheService = activity.cacheService;
			if (activity.playlist != null && cacheService != null) {
				// With storage unavailable, every downloaded flag is cleared below, whether or not
				// the file exists.
				final boolean writeCache = StorageUtils.isStorageAvailable();
				// Queued downloads are restarted only when streaming is allowed.
				final boolean syncPlayingState = StorageUtils.isStreamAllowed();
				final AudioService audioService = activity.audioService;
				if (audioService != null) {
					// When the service plays another playlist, the comparison item is
					// AudioItem.empty() and every PLAYING or STREAMING entry here is set to
					// STOPPED.
					boolean serviceMatch = activity.playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentItem = (serviceMatch)
							? audioService.getCurrentItem() : AudioItem.empty();
					final int trackCount = activity.playlist.size();
					for (int index = 0; index < trackCount && !isCancelled();
							index++) {
						final AudioItem playlistItem =
								activity.playlist.getItem(index);
						if (playlistItem != null) {
							String assetUri = playlistItem.uri;
							final boolean isCurrent = playlistItem.isSameAs(currentItem);
							if (cacheService.contains(assetUri)) {
								CacheItem info = cacheService.getCacheItem(assetUri);
								// A downloaded flag is kept only while storage is available and
								// the file still exists.
								if (info.downloaded) {
									if (!writeCache || !isCachedFile(cacheService, info.fileName)) {
										cacheService.setDownloaded(assetUri, false);
										cacheChanged = true;
									}
								}
								else if (info.status == CacheStatus.DOWNLOADED) {
									if (writeCache && isCachedFile(cacheService, info.fileName)) {
										cacheService.setDownloaded(assetUri, true);
									}
									else {
										cacheService.setStatus(assetUri,
												CacheStatus.NONE);
									}
									cacheChanged = true;
								}
								// The status comes from the CacheItem fetched above, not re-read
								// after those updates.
								final CacheStatus status =
										info.status;
								if (syncPlayingState && status == CacheStatus.QUEUED) {
									// Live streams and non-downloadable items are never restarted.
									if (playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
										cacheService.download(playlistItem.uri, false);
									}
								}
								else if (status == CacheStatus.PLAYING
										|| status == CacheStatus.STREAMING) {
									if (!serviceMatch || !isCurrent) {
										cacheService.setStatus(assetUri,
												CacheStatus.STOPPED);
										cacheChanged = true;
									}
								}
							}
							// The current track's status is written from the live service state
							// even if the cache had no entry for its uri.
							if (serviceMatch && isCurrent) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cacheService.setStatus(assetUri,
												CacheStatus.STREAMING);
									}
									else {
										cacheService.setStatus(assetUri,
												CacheStatus.PLAYING);
									}
									cacheChanged = true;
								}
								else if (audioService.isPaused()) {
									cacheService.setStatus(assetUri,
											CacheStatus.PAUSED);
									cacheChanged = true;
								}
							}
						}
					}
				}
				else {
					final int trackCount = activity.playlist.size();
					for (int index = 0; index < trackCount && !isCancelled();
							index++) {
						final AudioItem playlistItem = activity.playlist.getItem(index);
						if (playlistItem != null) {
							final String assetUri = playlistItem.uri;
							if (cacheService.contains(assetUri)) {
								final CacheItem info =
										cacheService.getCacheItem(assetUri);
								if (info.downloaded) {
									if (!writeCache
											|| !isCachedFile(cacheService, info.fileName)) {
										cacheService.setDownloaded(assetUri, false);
										cacheChanged = true;
									}
								}
								else if (info.status == CacheStatus.DOWNLOADED) {
									if (writeCache && isCachedFile(cacheService, info.fileName)) {
										cacheService.setDownloaded(assetUri, true);
									}
									else {
										cacheService.setStatus(assetUri,
												CacheStatus.NONE);
									}
									cacheChanged = true;
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}

			return cacheChanged;
		}

		/**
		 * Skipped after cancellation, so a task cancelled in onStop does not touch the list.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			boolean cacheChanged = (Boolean)result;
			if (!isCancelled() && cacheChanged
					&& activity.recyclerView != null) {
				// Notify adapter data change.
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

    /**
     * The permission code doubles as the request code and as the kind of sound. If storage is
     * already granted, the sound is set at once and the pending values are cleared; otherwise the
     * result arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission(final int permission, final int trackIndex) {
        pendingPermissionType = permission;
        pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When Android asks for a rationale, the request is made only after the user
                // confirms; cancel or the negative button drops the pending values.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Audio409664.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingPermissionType);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingPermissionType = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
			}
			else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permission);
			}
		}
		else {
            // Codes 1, 2 and 3 map to the ringtone, notification and alarm types; any other code
            // sets nothing.
            switch (permission) {
                case 1:
                    setTrackAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setTrackAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setTrackAs(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
	}

	/**
	 * Always returns "audio_event".
	 */
	private static String getEventName() {
		return ("Audio".toLowerCase() + "_event");
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, and the callers here pass only those three.
	 */
	private String getSoundTypeName(int soundTypeId) {
		int stringId;
		switch (soundTypeId) {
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
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundTypeId));
		}
		return getString(stringId);
	}

	/**
	 * Builds an empty playlist shell with the same id, saved modes and activity class used in
	 * onCreate, and lets the manager fill it from the four resource arrays and save the result.
	 * The manager answers with PLAYLIST_EXPANDED, or with an ERROR whose ERROR_EXPANDING status
	 * stops the animation.
	 */
	private void startPlaylistExpand() {
		String filename = "Audio409664_playlist.json";

		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio409664_PlaylistManager.class);

		// Setup default playlist.
		Playlist.PlaylistExpander builder =
				new Playlist.PlaylistExpander(this);
		builder.id = "Audio409664/playlist_65";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.activityClassName = this.getClass().getName();
		
		// The shell is set before startService, since the intent itself carries only resource ids
		// and the file name.
		Audio409664_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409664_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409664_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409664_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409664_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
        startRefreshAnimation();
	}

	/**
	 * The group id encodes the action and the item id carries the track index, which
	 * onContextItemSelected reads back; an invalid index yields an empty menu.
	 */
	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// Track info is offered only when the item exists.
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

            // The ringtone entry also needs telephony, matching the check in setTrackAs.
            if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
            if (notificationMenuEnabled) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
            if (alarmMenuEnabled) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
			if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
				AudioCacheService.addCacheActions(menu, index, item, cacheService, 11, 12, 13, 19);
			}
            if (shareMenuEnabled) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Before API 23 writing system settings needs no runtime grant, so this is always true there.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
    }

    /**
     * The positive button opens the system write-settings screen for this package with request
     * code 50; onActivityResult picks the chain up from there using the stored pending values.
     */
    private void requestWriteSettingsPermission(final int permission, final int trackIndex) {
        pendingPermissionType = permission;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Launch the Settings intent
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + "com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, 50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingPermissionType = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * The checks run in this order: external storage mounted, playlist present, valid index, not a
     * live stream, and telephony for the ringtone type. Each failure shows a toast, and the actual
     * work is left to SetRingtoneService.
     */
    private void setTrackAs(final int index, final int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				final AudioItem audioItem = (playlist.isValidIndex(index))
						? playlist.getItem(index) : null;
				if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
								.show();
                        return;
                    }
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

    /**
     * The same listener serves both buttons and tells them apart by the which argument.
     */
    private void showConfirmDialog(final String message,
                                   final DialogInterface.OnClickListener listener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create().show();
    }

	/**
	 * Item id -1 means no track and goes to the superclass. Groups 1 to 3 set sounds, 4 shares, 6
	 * shows info, 11 to 13 and 19 are cache actions, 14 and 15 play, 16 pauses, 17 stops and 18
	 * rewinds.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int index = item.getItemId();
		if (index != -1) {
			final int menuType = item.getGroupId();
			Intent intent;
			switch (menuType) {
				case 1:
				case 2:
				case 3:
					// Each sound kind is checked against its enable flag again, and the storage
					// permission is asked only after system settings may be written.
					if (menuType == 1 && ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, index);
                        }
                        else {
                            requestWriteSettingsPermission(1, index);
                        }
					}
					else if (menuType == 2 && notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, index);
                        }
                        else {
                            requestWriteSettingsPermission(2, index);
                        }
					}
					else if (menuType == 3 && alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, index);
                        }
                        else {
                            requestWriteSettingsPermission(3, index);
                        }
					}
					break;
				case 4:
					if (shareMenuEnabled) {
						// The share intent stays null on any error, so nothing is started after
						// the toast.
						intent = null;
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String body = formatTrackLabel(audioItem);
								if (body.length() == 0) {
									body = getString(R.string.listening_to,
											ActivityUtils.getActivityTitle(this, currentIndex));
								}
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", body);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Only the item is recorded here; onPrepareDialog starts the fetch
							// when the progress dialog is shown.
							gettingTrackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem playlistItem =
								playlist.getItem(index);
						if (playlistItem != null && playlistItem.isDownloadable()
								&& !(playlistItem.type.isLiveStream())) {
							// Pending intent that starts playback once the download finishes.
							int autoPlayRequestCode = RequestCodes.next();
							Playlist currentPlaylist = playlist;
							String trackTitle = playlistItem.title;
							Intent playintent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
										this, AudioService.class);
							playintent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
									index);
							playintent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
									0);
							if (currentPlaylist != null) {
								playintent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
										currentPlaylist.id);
							}
							playintent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
									Audio409664_PlaylistManager.getActionPrefix());
							if (trackTitle != null && !trackTitle.isEmpty()) {
								playintent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE",
										trackTitle);
							}
							// Intent that reloads the playlist if needed.
							Intent loadIntent =
									Audio409664_PlaylistManager
										.createLoadIntent(this, "Audio409664_playlist.json");
							PendingIntent pendingLoadIntent =
									PendingIntent.getService(this,
										RequestCodes.next(),
										loadIntent, 0);
							playintent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
									pendingLoadIntent);
							PendingIntent pending = PendingIntent.getService(
									this, autoPlayRequestCode, playintent, 0);
							// A null PendingIntent means nothing can be started after the
							// download, so the user is told and no download begins.
							if (pending != null) {
								// With the cache service bound, the download is asked for
								// directly; otherwise the service is started with an intent
								// carrying the uri and the autoplay PendingIntent.
								if (cacheService != null) {
									cacheService.download(playlistItem.uri, false, true, pending);
								}
								else {
									Intent cacheintent =
											new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
											AudioCacheService.class);
									cacheintent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
											playlistItem.uri);
									cacheintent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									cacheintent.putExtra(
											"com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pending);
									startService(cacheintent);
								}
								Audio409664.getEventName();
								getString(R.string.Audio409664_activity_title);
							}
							else {
								Toast.makeText(this,
												R.string.error_unable_to_start_audio_service,
												Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Plain download without autoplay, again only for downloadable tracks that
						// are not live streams.
						if (audioItem != null && audioItem.isDownloadable()
								&& !(audioItem.type.isLiveStream())) {
							if (cacheService != null) {
								cacheService.download(audioItem.uri, false);
							}
							else {
								Intent cacheintent =
										new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
										AudioCacheService.class);
								cacheintent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
										audioItem.uri);
								cacheintent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(cacheintent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it the selection is just
					// consumed.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				case 14:
				case 15:
					playTrack(index);
					Audio409664.getEventName();
					getString(R.string.Audio409664_activity_title);
					break;
				case 16:
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the chosen track is the current one in the
						// playlist the service holds.
						boolean playing =
								playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index);
						if (playing) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							Intent p =
									new Intent(audioService
											.getPauseAction(), null,
											this,
											audioService.getClass());
							startService(p);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean playing =
								playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index);
						if (playing) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							Intent p =
									new Intent(audioService
											.getStopAction(), null,
											this,
											audioService.getClass());
							startService(p);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean playing =
								playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index);
						// Rewinding the current track seeks the player and clears its stored
						// position; for any other track only the stored position is cleared, and
						// only with the cache service bound. The list is redrawn when either
						// happened.
						boolean changed = false;
						if (playing) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							changed = true;
							if (cacheService != null) {
								String key =
										playlist.getUri(index);
								cacheService.setPosition(key, 0);
							}
						}
						else if (cacheService != null) {
							String key = playlist.getUri(index);
							cacheService.setPosition(key, 0);
							changed = true;
						}
						if (changed) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Delete goes to the bound service, or else through a DELETE intent that starts
				// it.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.delete(audioItem.uri);
							}
							else {
								intent =
										new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
												getApplicationContext(),
												AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
										audioItem.uri);
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			// Every handled group reports the selection as consumed.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean gettingTrackInfo = false;
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Audio409664_activity_title);
		// music controls
		ViewStub stubView = (ViewStub)findViewById(R.id.music_controls);
		if (stubView != null) {
			stubView.setLayoutResource(R.layout.music_controls);
			stubView.setInflatedId(View.NO_ID);
			if (stubView.inflate() == null) {
				stubView.setVisibility(View.GONE);
			}
		}

		// Play button.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		// Pause button.
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Prev button.
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		// Next button.
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		// Shuffle indicator.
		ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}

		// Repeat indicator.
		ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// Set up playlist list
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// The list's size does not depend on its content, so RecyclerView can skip layout passes
		// when items change.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Get track info state.
		if (savedInstanceState != null) {
			showingTrackInfo =
					savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem =
					(AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Tells whether a track-info fetch was in progress when the activity was recreated.
			gettingTrackInfo = gettingTrackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the last title back before the service connects.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
            progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// Extras are read only on a fresh launch, so recreation does not trigger the autoplay
		// again.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// Check playlist state.
		pendingPlaylistLoad = false;
		// Unless the manager is loading or expanding, an expandable playlist is loaded
		// asynchronously and arrives through PlaylistManagerReceiver. Any other playlist is built
		// at once from the resource arrays.
		if (!Audio409664_PlaylistManager.isLoadingOrExpanding(this)) {
			// Estimate if expandable playlist.
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio409664_track_types, R.array.Audio409664_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// On a fresh start with no track info pending, a saved playlist up to a day old is
				// loaded; after recreation with the info dialog showing or loading, the age limit
				// passed is 0.
				boolean justSaved = !showingTrackInfo && !gettingTrackInfo;
				loadPlaylist(justSaved ? DateUtils.DAY_IN_MILLIS : 0L);
			}
			else {
				// A plain playlist is built synchronously from the four arrays with the saved
				// modes and shown at once.
				Playlist.PlaylistExpander builder =
						new Playlist.PlaylistExpander(this);
				builder.id = "Audio409664/playlist_65";
				// Set up default playlist.
				Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this,
						R.array.Audio409664_track_files, R.array.Audio409664_track_titles,
						R.array.Audio409664_track_descriptions, R.array.Audio409664_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksBuilder.shuffleMode = getShuffleMode();
				tracksBuilder.repeatMode = getRepeatMode();
				tracksBuilder.activityClassName = this.getClass().getName();
				playlist = tracksBuilder.build();
				refreshPlaylistAdapter();
			}
		}
		else {
			// While the manager is busy its result arrives later by broadcast; the flags are
			// recomputed only on a fresh start, since a restore brought them back from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(this,
								R.array.Audio409664_track_types,
								R.array.Audio409664_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion already running gets its refresh animation back.
			if (Audio409664_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
			}
		}

		// Set up volume to control the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Ad initialization.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Set initial rotation.
		Display display = ((WindowManager)getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// Set colors.
		applyThemeColors(-1);
	}

	/**
	 * The info view is kept in trackInfoView so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this))
					.setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog, final int which) {
							// OK and cancel both clear showingTrackInfo, so the dialog is not
							// shown again after recreation.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(final DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						// Cancelling the progress dialog stops the running task and forgets the
						// item, so a late result does not open the info dialog.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				dialog = pd;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				// Each section below is shown only when its text is non-empty; otherwise its
				// heading, divider line and text are all set to GONE.
				if (showingTrackInfo && trackInfoView != null) {
					// Set title text.
					TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						// An empty or null title shows the track_has_no_title string instead.
						text.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
								? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					// Set artist text.
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
					}
					else {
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

					// Set album text.
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView)trackInfoView.findViewById(R.id.album_text);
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
					}
					else {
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

					// Set year text.
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView)trackInfoView.findViewById(R.id.year_text);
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
					}
					else {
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

					// Set shoutcast info.
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
					}
					else {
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

					// Set description text.
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView)trackInfoView.findViewById(R.id.description_text);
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

							final ScrollView scrollView =
									(ScrollView)trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// Posted so the scroll is applied after the new text has been laid
								// out; scrolling at once could be cut short by the old content
								// height.
								scrollView.post(new Runnable () {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else {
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
			case DIALOG_GETTING_TRACK_INFO:
				// Live streams get their status page downloaded, assets get their tags read from
				// the bundled file, and any other item is read from its uri.
				final AudioItem item = gettingTrackInfoItem;
				if (item != null) {
					// Check if we just have streaming media.
					if (item.type.isLiveStream()) {
						// A stream whose status page failed before skips the download and shows
						// the info with the empty result.
						if (differsFromLastHtml(item.uri)) {
							gettingTrackInfoItem = item;
							Downloader task = new Downloader(new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(final DownloadResult result) {
									showTrackInfo(item, result);
								}

								@Override
								public void onDownloadError(String streamUri, int code) {
									// A stream whose status page can't be had is not asked again;
									// onDownloadComplete follows with the empty result.
									lastBadHtml = item.uri;
								}
							});
							trackInfoTask = task;
							task.execute(new String[]{item.uri});
						}
						else {
							showTrackInfo(item, DownloadResult.empty());
						}
						break;
					}
					// The item is recorded again here, as in the stream branch above.
					gettingTrackInfoItem = item;
					// The tag tasks report TrackInfo; the stream status read below is the empty one,
					// since file tags carry none.
					MetadataListener callback = new MetadataListener() {
						@Override
						public void onMetadataLoaded(final TrackInfo info) {
							// Because the result is always DownloadResult.empty(), the first
							// branch below runs: the title comes from the item and the status text
							// stays empty.
							final DownloadResult result = DownloadResult.empty();
							gettingTrackInfoItem = null;
							trackInfoTask = null;
							if (handler != null) {
								handler.post(new Runnable () { public final void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									String trackInfoShoutcast = "";
									if (result == null || result == DownloadResult.empty()) {
										trackInfoTitle = item.title;
									}
									else {
										String newline = System.getProperty(
												"line.separator");
										trackInfoTitle = (result.getSongTitle().length() > 0
												? item.title + newline
													+ newline + result.getSongTitle()
												: item.title);
										String serverStatus = getString(
												result.online != 0
													? R.string.metadata_status_online
													: R.string.metadata_status_offline);
										trackInfoShoutcast = serverStatus
												+ newline
												+ getString(
													R.string.metadata_current_listeners,
													result.currentListeners,
													result.uniqueListeners)
												+ newline
												+ getString(
													R.string.metadata_peak_listeners,
													result.peakListeners)
												+ newline
												+ getString(
													R.string.metadata_max_listeners,
													result.maxListeners)
												+ newline
												+ getString(
													R.string.metadata_bitrate,
													result.bitrate);
									}
									Audio409664.this.trackInfoShoutcast = trackInfoShoutcast;
									trackInfoArtist = "";
									trackInfoAlbum = "";
									trackInfoYear = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DIALOG_TRACK_INFO);
									differsFromLastHtml(item.uri);
								}});
							}
						}
					};
					// The asset path gets the playlist folder as a prefix when one is set, for
					// example folder "music" and uri "a.mp3" give "music/a.mp3".
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String assetPath = item.uri;
							final String playlistFolder = playlist != null ? playlist.folder : null;
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								assetPath = playlistFolder + "/" + assetPath;
							}
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						}
						catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable () { public final void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									trackInfoTitle = item.title;
									trackInfoArtist = "";
									trackInfoAlbum = "";
									trackInfoYear = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DIALOG_TRACK_INFO);
									differsFromLastHtml(item.uri);
								}});
							}
						}
					}
					else {
						MetadataLoadTask remoteTask = new MetadataLoadTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[]{item.uri});
					}
				}
				else {
					if (handler != null) {
						handler.post(new Runnable () {
							public final void run() {
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						});
					}
				}
				break;
		}
	}

	/**
	 * The adapter is created once with this activity as both listeners; later calls only swap its
	 * playlist. Then the saved scroll position is restored.
	 */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this,
					playlist, R.layout.audio_list_row_audio409664));
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Restore list scroll state.
		restoreListScroll();
		// A launch-intent track plays when the service is stopped, or when it is paused while
		// holding a playlist that isSamePlaylist does not match. For example, paused on this very
		// playlist, nothing is restarted; either way autoPlayTrack is cleared.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean changed = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !changed)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if (pendingPlaylistLoad) {
				boolean changed = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !changed)) {
					playTrack(0);
				}
			}
			else {
				// With nothing pending, pendingPlaylistLoad is left as it is.
				return;
			}
			pendingPlaylistLoad = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Sharing is shown as an action button with the share icon, or removed entirely when
		// disabled.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);			
		}

		// The refresh item exists only for expandable playlists; a refresh animation asked for
		// before the menu existed starts now.
		if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStarted) {
				startRefreshAnimation();
			}
		}
		else {
            refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}
	
	@Override
	public void onDestroy() {
		// The info task is cancelled so its callback does not try to show dialogs for a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (progressUpdater != null) {
			progressUpdater.stop();
		}
		super.onDestroy();
	}

	/**
	 * Holds the shuffle and repeat modes in a file named after the package; the list scroll
	 * position lives instead in the per-activity preferences from getPreferences.
	 */
	private SharedPreferences getPrefs() {
		return (getSharedPreferences("com.mivorio.dev468896.app500418" + ".AudioActivity", MODE_PRIVATE));
	}

	/**
	 * getSavedShuffleMode falls back to SEQUENTIAL when nothing is stored, so the playlist,
	 * service and default fallbacks below are reached only if getPrefs returns null.
	 */
	private ShuffleMode getShuffleMode() {
		ShuffleMode mode = getSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
                mode = audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * As with the shuffle mode, a saved value (OFF by default) always wins unless getPrefs returns
	 * null.
	 */
	private RepeatMode getRepeatMode() {
		RepeatMode mode = getSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			}
			else if (audioService != null) {
                mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	private RepeatMode getSavedRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String strMode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(strMode);
		}
		return mode;
	}

	private ShuffleMode getSavedShuffleMode() {
		ShuffleMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String strMode = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			mode = ShuffleMode.valueOf(strMode);
		}
		return mode;
	}

	/**
	 * The activity's playlist is reshuffled first; the service's playlist is reshuffled only when
	 * hasSameOrder says it differs in order from the activity's, so a playlist object shared with
	 * the service is not shuffled twice. The mode is then stored and the optional toast shown.
	 */
	private void setShuffleMode(final ShuffleMode mode, final String showToastText) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null) {
			svcPlaylist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE) {
				if (playlist == null || !svcPlaylist.hasSameOrder(playlist)) {
					svcPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the mode is stored before the next read by
				// getShuffleMode.
				editor.commit();
			}
		}
		if (showToastText != null && showToastText.length() > 0) {
			showToast(showToastText);
		}
	}

	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Position 0 is used when nothing was saved yet.
			int topIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(topIndex);
			}
		}
	}

	private void saveListState() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, for example with an empty list, so 0 is stored
			// instead.
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1) {
				position = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				handled = true;
				break;
			case R.id.refresh:                
				// The list position is saved before expansion replaces the playlist, so
				// refreshPlaylistAdapter can scroll back to it.
				saveListState();
				startPlaylistExpand();
				Audio409664.getEventName();
				getString(R.string.Audio409664_activity_title);
				handled = true;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent =
							new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.share:
				// The text is taken from the service's now-playing text when it is prepared, with
				// the uri appended for link items; otherwise it comes from the playlist's current
				// item; and as a last resort from the activity title.
				String text = "";
				if (audioService != null && audioService.isPrepared()) {
					String s = audioService.getNowPlayingText();
					if (s != null && s.length() > 0
							&& !s.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, s);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.shouldShareUrl()) {
						if (text.length() > 0) {
							text += " ";
						}
						text += audioItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = formatTrackLabel(playlist.getCurrentItem());
				}
				if (text.length() == 0) {
					text = getString(R.string.listening_to,
							ActivityUtils.getActivityTitle(this, currentIndex));
				}
				Intent sendIntent = new Intent("android.intent.action.SEND");
				sendIntent.setType("text/plain");
				sendIntent.putExtra("android.intent.extra.TEXT", text);
				startActivity(sendIntent);
				handled = true;
				break;
		}
		if (handled) {
			return handled;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The service, the activity's playlist, the indicator and the stored preference are all
	 * updated, so getRepeatMode returns the new mode from the preferences.
	 */
	private void setRepeatMode(final RepeatMode mode, final String showToastText) {
		if (audioService != null) {
            audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (showToastText != null && showToastText.length() > 0) {
			showToast(showToastText);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The checked radio item in each submenu is set from the effective modes every time the
		// menu opens.
		MenuItem shuffleGroupItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleGroupItem != null) {
			SubMenu shuffleGroup = shuffleGroupItem.getSubMenu();
			if (shuffleGroup != null) {
				ShuffleMode mode = getShuffleMode();
				int id = (mode == ShuffleMode.SEQUENTIAL)
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = shuffleGroup.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatGroupItem = menu.findItem(R.id.repeat_mode);
		if (repeatGroupItem != null) {
			SubMenu repeatGroup = repeatGroupItem.getSubMenu();
			if (repeatGroup != null) {
				RepeatMode mode = getRepeatMode();
				// Any mode other than ONE_TRACK and ALL_TRACKS checks the off item.
				int id = R.id.repeat_mode_off;
				switch (mode) {
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem item = repeatGroup.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public void onRequestPermissionsResult(final int requestCode,
							final String[] permissions, final int[] grantResults) {
		// The request codes are the 1, 2 and 3 passed to requestPermissions; an empty result array
		// means the request was cancelled and nothing is set.
		switch (requestCode) {
            case 1:
				{
					// If request is cancelled, the result arrays are empty.
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// Permission was granted.
						setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
					}
				}
				break;

            case 2:
				{
					// If request is cancelled, the result arrays are empty.
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// Permission was granted.
						setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
				}
				break;

            case 3:
				{
					// If request is cancelled, the result arrays are empty.
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// Permission was granted.
						setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
					}
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Reset pendings.
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 50 is the request code used when opening the write-settings screen. If writing is now
		// allowed and a request is pending, the chain goes on to the storage permission; otherwise
		// the pending values are dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
					requestStoragePermission(pendingPermissionType, pendingTrackIndex);
				}
			}
			else {
				pendingPermissionType = -1;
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
	 * A colorOverride of -1 takes the text color of the toolbar theme; if that attribute is
	 * absent, the previously stored primary color is kept. The secondary color is derived from the
	 * primary color through the theme, and colors the shuffle and repeat indicators.
	 */
	private void applyThemeColors(int colorOverride) {
		// Get the primary color.
		int primaryColor = colorOverride;
		if (primaryColor == -1) {
			// Get primary color from theme's toolbar.
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				this.primaryColor = primaryColor;
			}
		}
		else {
			this.primaryColor = primaryColor;
		}

		// Get the secondary color.
		secondaryColor = this.primaryColor;
		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme),
					this.primaryColor);
		}

		// Set colors for the music controls.
		ImageView btn = (ImageView)findViewById(R.id.play);
		if (btn != null) {
			btn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		btn = (ImageView)findViewById(R.id.pause);
		if (btn != null) {
			btn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleText = (TextView)findViewById(R.id.track_title);
		if (titleText != null) {
			titleText.setTextColor(this.primaryColor);
		}
		TextView timeText = (TextView)findViewById(R.id.time_current);
		if (timeText != null) {
			timeText.setTextColor(this.primaryColor);
		}
		btn = (ImageView)findViewById(R.id.prev);
		if (btn != null) {
			btn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		btn = (ImageView)findViewById(R.id.next);
		if (btn != null) {
			btn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		btn = (ImageView)findViewById(R.id.indicator_shuffle);
		if (btn != null) {
			btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		btn = (ImageView)findViewById(R.id.indicator_repeat);
		if (btn != null) {
			btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		titleText = (TextView)findViewById(R.id.time_total);
		if (titleText != null) {
			titleText.setTextColor(this.primaryColor);
		}
	}

	/**
	 * One Toast object is reused, so rapid taps replace the shown text instead of queueing several
	 * toasts.
	 */
	private void showToast(final String text) {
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
     * statusText is updated even when the title view cannot be found, so the title survives
     * recreation.
     */
    private void setTrackTitle(String title) {
		statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

	private void setCurrentTimeText(String value) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}

	private void setTotalTimeText(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}

	/**
	 * An active shuffle is drawn in the primary color and sequential play in the dimmer secondary
	 * color.
	 */
	private void updateShuffleIndicator(final ShuffleMode mode) {
		ImageButton view = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (view != null) {
			int color;
			switch (mode) {
				case SEQUENTIAL:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = secondaryColor;
					break;
				case SHUFFLE:
					color = primaryColor;
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * ONE_TRACK switches to the repeat-one icon; OFF and ALL_TRACKS share the plain icon and
	 * differ only in color, secondary versus primary.
	 */
	private void updateRepeatIndicator(final RepeatMode mode) {
		ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
		if (view != null) {
			int color;
			switch (mode) {
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = secondaryColor;
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = primaryColor;
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = primaryColor;
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog, because the field keeps only the value
		// from the last restore.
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
        outState.putBoolean("StartProgressWhenActionReady", progressStarted);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle inState) {
		super.onRestoreInstanceState(inState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Set when the activity is recreated for a configuration change, and cleared again in
		// onPause.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-expand or reload the playlist when coming back.
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status =
					Audio409664_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startPlaylistExpand();
			}
			else if (status == PlaylistStatus.SAVED) {
				final long SAVED_PLAYLIST_EXPIRATION = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(SAVED_PLAYLIST_EXPIRATION);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the first fully visible row, which restoreListScroll reads after the next
		// playlist refresh.
		saveListState();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound with the START action and player type 0; bindRequested stays
		// set until onStop, so a repeat onStart does not bind twice.
		if (!serviceBound && !bindRequested) {
			// Bind to the audio service.
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cache);
			bindService(cache, cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only if none is held, and onStop unregisters it and drops
		// the reference, so registrations stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver,
						filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver,
						filter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
				"com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
				"com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver,
						filter);
			}
		}
		// Shows the idle state until the service connects and onServiceConnected refreshes it
		// again.
		updatePlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Audio409664_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// The flags are cleared with the unbind so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			// The cache service is released before unbinding, and the reference is dropped so no
			// pass uses a stale service.
			AudioCacheService.release(this, cacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// These view references are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play hands the activity's playlist to the service and asks for its current
					// index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null,
							Audio409664.this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
							0);
					startService(intent);
					Audio409664.getEventName();
					getString(R.string.Audio409664_activity_title);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService
							.getPauseAction(), null, Audio409664.this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService
							.getStopAction(), null, Audio409664.this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist; otherwise
				// only the activity's playlist cursor moves and the list is redrawn.
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService
							.getPreviousAction(), null, Audio409664.this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
                    playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio409664.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService
							.getNextAction(), null, Audio409664.this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio409664.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (viewId == R.id.indicator_shuffle) {
				String toastText = null;
				// Shuffle toggles between sequential and shuffled; repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF, each with a toast.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        toastText = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(ShuffleMode.SHUFFLE, toastText);
				}
				else {
                        toastText = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(ShuffleMode.SEQUENTIAL, toastText);
				}
			}
			else if (viewId == R.id.indicator_repeat) {
				String toastText = null;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
                        toastText = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, toastText);
						break;
					case ONE_TRACK:
                        toastText = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, toastText);
						break;
					case ALL_TRACKS:
                        toastText = getString(R.string.repeat_is_off);
                    setRepeatMode(RepeatMode.OFF, toastText);
						break;
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * A null or empty name counts as not cached; otherwise the file must exist at the path the
	 * cache service resolves for it.
	 */
	private static boolean isCachedFile(final AudioCacheService cache, final String path) {
		return cache != null && path != null && path.length() > 0
				&& (new File(cache.getFilePath(path))).exists();
	}

	/**
	 * Handles the playlist manager's replies. A loaded or expanded playlist replaces the
	 * activity's own, keeps the saved modes and is synced with the service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean changed = false;
				if (audioService != null) {
					Playlist svcPlaylist = audioService.getPlaylist();
					// Computed before the playlist is replaced: true when the service has no
					// playlist or holds the old one. It stays false without a service, so the
					// service calls guarded by it below have a service to act on.
					changed = (svcPlaylist == null || svcPlaylist.isSamePlaylist(playlist));
				}
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audio409664_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					// The saved modes override whatever the loaded playlist carried.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					refreshPlaylistAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// The loaded playlist is saved again at once, through the manager's static
					// slot.
					savePlaylist();
                    if (changed) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
					updatePlaybackUi();
                    if (audioService != null && isPlaybackActive()
                            && audioService.getState() == PlaybackState.Paused) {
                        if (progressUpdater != null) {
                            progressUpdater.start();
                        }
                    }
				}
			}
			else if ("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved playlist, so the playlist is rebuilt by expansion.
				startPlaylistExpand();
			}
			else if ("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as for a loaded playlist, except that it is not saved here, since the
				// expand request asked the manager to save after expanding; the refresh animation
				// ends either way.
				boolean changed = false;
				if (audioService != null) {
					Playlist svcPlaylist = audioService.getPlaylist();
					changed = (svcPlaylist == null || svcPlaylist.isSamePlaylist(playlist));
				}
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist =
						Audio409664_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					refreshPlaylistAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
                    if (changed) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
				}
                stopRefreshAnimation();
			}
			else if ("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.Audio409664.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String value = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (value != null) {
					// The status name is parsed to an enum; only ERROR_EXPANDING is acted on, by
					// stopping the animation.
					PlaylistStatus status = PlaylistStatus.valueOf(value);
					switch (status) {
						case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * When the service holds another playlist entirely, it is left untouched. When it holds
	 * another copy of this playlist, the current track is carried over to the new copy. For
	 * example, service index 3 whose item is the playing one gives index 3; with index -1, the
	 * playing item is searched in the new playlist, first as an item, then by uri.
	 */
	private void syncPlaylistWithService(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.prepare();
				if (!svcPlaylist.matches((Object)playlist)) {
					if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// sync current track with service
					int currentIndex = svcPlaylist.getCurrentIndex();
					boolean initIndex = false;
					// The service's index is trusted only if its item is the one the service
					// reports as current.
					if (currentIndex == -1) {
						initIndex = true;
					}
					else {
						AudioItem item =
								svcPlaylist.getItem(currentIndex);
						AudioItem currentItem = audioService.getCurrentItem();
						if (!AudioItem.areSame(item, currentItem)) {
							initIndex = true;
						}
					}
					if (initIndex) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The playback state is copied so the new playlist's rows show what the service is
				// doing.
				newPlaylist.state = 
						audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 0;
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Keeps the controls in line with the playback service; broadcasts are ignored unless the
	 * service holds this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();

			// Ignore broadcasts unless this playlist is the one loaded in the service.
			if (!isPlaybackActive()) {
				return;
			}
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String strState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				PlaybackState state = PlaybackState.valueOf(strState);
				switch (state) {
					// On Stopped the seek bar and time reset; a real title is blanked, while the
					// no_track text stays.
					case Stopped:
						cacheDone();
						updatePlayPauseButtons(false);
						resetTimeBlink();
						if (statusText != null
								&& !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// Preparing already shows the pause button and a zeroed time, before any
					// position arrives.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						resetTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Playing:
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						resetTimeBlink();
						break;
					// Paused keeps the position and starts the time blink.
					case Paused:
						updatePlayPauseButtons(false);
						if (progressUpdater != null) {
							progressUpdater.start();
						}
						break;
					default:
						break;
				}
				// Update UI for state changes.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position =
							intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION",
								0);
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText =
						intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track; with the service stopped, a real title already shown
				// is blanked instead.
				if (statusText == null || statusText.length() == 0) {
					statusText = getString(R.string.no_track);
				}
				else if (audioService != null
						&& audioService.getState() == PlaybackState.Stopped) {
					if (Audio409664.this.statusText != null
							&& !Audio409664.this.statusText.equals(getString(R.string.no_track))) {
						statusText = "";
					}
				}
				setTrackTitle(statusText);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a broadcast without one changes nothing.
				String statusText =
						intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (statusText != null) {
					setTrackTitle(statusText);
				}
			}
		}
	}

	/**
	 * The pause button shows only while playing this playlist in the service, and the play button
	 * shows otherwise, so exactly one of them is visible when both exist.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		boolean validSvcState = playing && isPlaybackActive();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (validSvcState) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (validSvcState) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
}
