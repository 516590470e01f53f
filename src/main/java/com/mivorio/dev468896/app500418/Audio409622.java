/*
 * An Android screen that lists one fixed set of audio tracks and controls their playback,
 * downloads and track details through bound services and local broadcasts. In onStart it binds
 * AudioService and AudioCacheService and registers three receivers, and onStop undoes each of
 * these, so every service or receiver call depends on that window. The playlist is either built
 * here from four resource arrays or loaded and expanded by Audio409622_PlaylistManager, which
 * answers with broadcasts that replace the playlist field. Shuffle and repeat modes are stored in
 * shared preferences and pushed to both the local playlist and the service's playlist. Track
 * details come from a progress dialog (id 3) that starts a loader, which then opens the details
 * dialog (id 2).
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
 * Plain transport-button clicks, long-press context menus on playlist rows and row taps from
 * PlaylistAdapter2 all arrive here, because this class is passed to the adapter as all three
 * listeners.
 */
public class Audio409622 extends MivorioActivity
		implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {
	private static boolean firstLaunch = true;

	// Ad helper object.
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	// Background color of the music controls.
	private int controlsBackgroundColor;

	// Service binding
	private AudioService audioService;
	/**
	 * True between onServiceConnected and either onServiceDisconnected or onStop; together with
	 * serviceBinding it keeps onStart from binding the audio service a second time.
	 */
	private boolean serviceBound;

	// Current information
    int currentIndex = -1;
	/**
	 * Holds the context menu group (1 ringtone, 2 notification, 3 alarm) while a permission or
	 * settings request is open, so the action can resume in onActivityResult or
	 * onRequestPermissionsResult; -1 means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Playlist index of the track waiting to be set as a ringtone, alarm or notification sound;
	 * reset to -1 together with pendingRequestCode.
	 */
	private int pendingRequestIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
    /**
     * Mirrors the text last passed to setTrackTitle, even when the view is missing, so it survives
     * in saved state and can be compared with the no_track placeholder.
     */
    private String statusText;
    /**
     * One reused Toast, so a new message replaces the one on screen instead of queuing behind it.
     */
    private Toast toast = null;

	// Information used for various displays
	private int accentColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * Set when bindService is requested, cleared in onStop, so a bind still in progress is not
	 * repeated by another onStart.
	 */
	private boolean serviceBinding = false;
	/**
	 * These four flags gate both the context menu entries and the matching handlers in
	 * onContextItemSelected.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share action is shown as an icon or removed from
	 * the menu.
	 */
	private boolean shareMenuEnabled = true;

    // Handles cache syncing
    private CacheSyncTask cacheTask;

	private AudioCacheService cacheService;
	private boolean cacheBound;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;

	// Standard track info.
	private View trackInfoView;
	/**
	 * Saved scroll offset of the details dialog, restored when the dialog is prepared and reset to
	 * 0 for each newly loaded track.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by the metadata loaders or setTrackInfo, read by
	 * onPrepareDialog for dialog 2, and kept across configuration changes through the saved
	 * instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details are being fetched while dialog 3 is up; saved as a parcelable so a
	 * recreated activity shows the progress dialog again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running loader, kept so it can be cancelled from the progress dialog's back key or from
	 * onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last stream whose status page failed to download; isNewHtml skips a repeat
	 * download for it. Volatile so a write made in a callback is seen by other threads.
	 */
	volatile String lastBadHtml;
	/**
	 * True while the details dialog should show its fields; both dialog buttons and cancel reset
	 * it, and onCreate uses it to choose the playlist load age.
	 */
	boolean showingTrackInfo;

	// Used to save, expand, and retrieve the playlist.
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh action in the options menu; set once the playlist is known to be
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Requests that track 0 be played once the playlist or service becomes ready; each path that
	 * checks it clears it.
	 */
	private boolean pendingAutoRefresh;
	/**
	 * Records that the refresh animation was requested before the options menu existed;
	 * onCreateOptionsMenu starts it once the menu item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * The refresh item found in the last built menu, or null when the menu has no refresh item.
	 */
	private MenuItem refreshMenuItem;

	private boolean retainingInstance;
	private Playlist playlist;
	private CacheSnapshot trackInfoTask2;
	/**
	 * Phase of the paused-time blink; each timer tick flips it.
	 */
	private boolean timeBlinkOn = false;
	/**
	 * Created on the thread that constructs the activity, so runnables posted from loader
	 * callbacks run on the UI thread where dialogs and views may be touched.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra; consumed once by
	 * onServiceConnected or refreshList and then reset to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * These views are looked up lazily by their setters; onStop clears progressBar and
	 * trackTitleView so the next use finds them again.
	 */
	private SeekBar progressBar;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

	/**
	 * Binding callback for the playback service. On connect it reconciles playlists, then runs any
	 * pending autoplay, so the order of these blocks matters.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			// The binder wraps the service in a reference object; every later use in this callback
			// checks audioService for null before calling it.
			audioService = (AudioService) ((WeakBinder) serviceBinder).reference.get();
			serviceBound = true;
			updateControls();

			// If the service is already paused on this screen's playlist, the time text starts
			// blinking straight away rather than waiting for a state broadcast.
			if (audioService!=null &&
                    isPlayingCurrentPlaylist() &&
                    audioService.getState()== AudioService.PlaybackState.Paused) {
				if (progressUpdater != null) {
					progressUpdater.start();
				}
			}

			// Reconciliation: when the service has a non-empty playlist that isSamePlaylist ours,
			// this screen adopts the service's object, so its current index and state reflect real
			// playback; otherwise the service is given our playlist.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist!=null && servicePlaylist.size()!=0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// After this assignment the activity and the service share one Playlist
						// object, so changes to the current index made on either side are seen by
						// both.
						playlist = servicePlaylist;
						audioService.playerType = 0;
						audioService.setAutoPlay(false);

						// Update the playlist.
						PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// If the service playlist doesn't exist or is empty it
					// needs to use ours.
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				}

                // An explicit autoplay index wins over pendingAutoRefresh; both branches clear
                // pendingAutoRefresh so refreshList does not start a second track.
                if (autoPlayTrack >= 0) {
                	playTrack(autoPlayTrack);
                	autoPlayTrack = -1;
                    pendingAutoRefresh = false;
                } else if (pendingAutoRefresh) {
                    playTrack(0);
                    pendingAutoRefresh = false;
                }
            }

			// Update indicators.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	/**
	 * Binding callback for the download cache. It folds entries from audio_cache.dat into this
	 * activity's own data file, points the service at that file, and only then starts
	 * CacheSyncTask, so the sync checks entries from the right file.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			cacheService = (AudioCacheService) ((WeakBinder) serviceBinder).reference.get();
			cacheBound = true;
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Audio409622_cache.dat");
			cacheTask = new CacheSyncTask();
			cacheTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Dropping cacheBound makes onStart bind again; trackInfoTask2 is cleared with it.
			cacheBound = false;
			trackInfoTask2 = null;
		}
	};

	/**
	 * Named preferences used only for the shuffle and repeat modes; list position uses
	 * getPreferences instead, which is a different, activity-private file.
	 */
	private SharedPreferences getPrefs() {
		String PREFS_NAME = "com.mivorio.dev468896.app500418.AudioActivity";

		// Restore preferences
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stored preferences win. loadShuffleMode returns a value whenever the preferences object
	 * exists (SEQUENTIAL if nothing was stored), so the playlist and service fallbacks apply only
	 * when getSharedPreferences returns null. A stored string that is not an enum name makes
	 * valueOf throw IllegalArgumentException.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadShuffleMode();
		if (shuffleMode == null) {
			shuffleMode = playlist != null ? playlist.shuffleMode :
					audioService != null ?
							audioService.getShuffleMode() :
							Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return null;
	}

	/**
	 * Same lookup order as getShuffleMode: stored value (default OFF), then the playlist's mode,
	 * then the service's, then OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadRepeatMode();
		if (repeatMode == null) {
			repeatMode = playlist != null ? playlist.repeatMode :
					audioService != null ?
							audioService.getRepeatMode() :
							Playlist.RepeatMode.OFF;
		}
		return repeatMode;
	}

	private Playlist.RepeatMode loadRepeatMode() {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					Playlist.RepeatMode.OFF.name()));
		}
		return null;
	}

	// Shuffle mode functions.
	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String msg) {
        // Set mode for our playlist.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // With no local playlist the service playlist is shuffled unconditionally.
                if (playlist != null ?
                        !servicePlaylist.hasSameOrder(playlist) :
                        true) {
                    servicePlaylist.shuffle();
                }
            }
		}
		updateShuffleIndicator(shuffleMode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes synchronously, so the mode is stored before a later getShuffleMode
				// reads it.
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	// Repeat mode functions.
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	// Either shows the play button or the pause button.
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Blinks the current time while paused.
	private BlinkTimer progressUpdater = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
				timeBlinkOn = !timeBlinkOn;
			}
		}
	});

	/**
	 * Copies the service position to the seek bar and time text, then reschedules itself one
	 * second later for as long as the service reports it is playing, so it stops on its own after
	 * pause or stop.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (progressBar != null) {
                    int pos = audioService.getPosition();
                    // A position of -1 is shown as 0:00 instead of being formatted.
                    if (pos != -1) {
                        progressBar.setProgress(pos);

                        String formattedTime = FormatUtils.formatMilliseconds(pos);
                        setTimeCurrent(formattedTime);
                    } else {
                        progressBar.setProgress(pos);

                        String formattedTime = "0:00";
                        setTimeCurrent(formattedTime);
                    }

                    if (audioService.isPlaying()) {
						progressBar.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
	};

	/**
	 * Stops the blink and forces the time visible, since the timer may have stopped it in its
	 * invisible phase.
	 */
	private void showTimeCurrent() {
		if (progressUpdater != null) {
			if (timeCurrentView != null) {
				progressUpdater.stop();
				timeCurrentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * True when there is no TelephonyManager or when its phone type is anything but NONE; used to
	 * hide the ringtone entry and to refuse ringtones on devices without a phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Setting a ringtone or alarm needs external storage in the MEDIA_MOUNTED state; read-only or
	 * absent storage fails this check.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Builds the share or now-playing text for an item and wraps it in the listening_to string.
	 * Example: title Song, artist A, no album, year 1999 gives "Song (A, 1999)"; with title only
	 * it is "Song". An empty title falls back to the uri, and a null item passes an empty string
	 * to listening_to.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String audioTitle = "";
		if (audioItem != null) {
			String itemTitle = audioItem.title;
			if (itemTitle != null && itemTitle.length() > 0) {
				String itemArtist = audioItem.artist;
				String itemAlbum = audioItem.album;
				String itemYear = audioItem.year;
				boolean haveArtist = itemArtist!=null&&itemArtist.length()>0;
				boolean haveAlbum = itemAlbum!=null&&itemAlbum.length()>0;
				boolean haveYear = itemYear!=null&&itemYear.length()>0;

				String title = itemTitle;
				if (haveArtist || haveAlbum || haveYear) {
					title += " (";
					if (haveArtist) {
						title += itemArtist;
						if (haveAlbum) {
							title += ", " + itemAlbum;
						}
						if (haveYear) {
							title += ", " + itemYear;
						}
					} else {
						if (haveAlbum) {
							title += itemAlbum;
							if (haveYear) {
								title += ", " + itemYear;
							}
						} else if (haveYear) {
							title += itemYear;
						}
					}
					title += ")";
				}

				audioTitle = title;
                // For items that allow sharing their address, the uri is appended after a space.
                if (audioItem.shouldShareUrl()) {
                    if (audioTitle.length() > 0) {
                        audioTitle += " ";
                    }
                    audioTitle += audioItem.uri;
                }
			} else {
				String url = audioItem.uri;
				if (url != null && url.length() > 0) {
					audioTitle = audioItem.uri;
				}
			}
		}

		// Show the track title.
		return getString(R.string.listening_to, audioTitle);
	}

	/**
	 * The view is looked up again whenever the cached reference was cleared by onStop or
	 * playTrack.
	 */
	private void setTrackTitle(String title) {
        statusText = title;
		if (trackTitleView==null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setTimeCurrent(String timeString) {
		if (timeCurrentView==null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	private void setTimeTotal(String timeString) {
		if (timeTotalView==null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeString);
		}
	}

    /**
     * SHUFFLE keeps the current drawable and takes the accent tint; SEQUENTIAL resets the drawable
     * and takes the secondary tint; any other mode is tinted secondary and returns early.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		boolean on = false;
		ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					break;
				case SHUFFLE:
					on = true;
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			indicator.setColorFilter(on ? accentColor : secondaryColor,
					PorterDuff.Mode.SRC_IN);
		}
    }

    /**
     * OFF shows the plain repeat icon in the secondary color, ONE_TRACK the repeat-one icon in
     * accent, and ALL_TRACKS the plain icon in accent, because the final setColorFilter after the
     * switch decides the tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		int color = secondaryColor;
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					break;
				case ONE_TRACK:
					color = accentColor;
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_one_black_24dp));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));

					color = accentColor;
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
					return;
			}
			indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
    }

	/**
	 * Returns "audio_event".
	 */
	private static String getEventPrefix() {
        String classPrefix = "Audio";
		return classPrefix.toLowerCase() + "_event";
	}

	/**
	 * Empty or null messages are ignored, so callers can pass null to change a mode silently.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Both buttons get the same listener; the listeners passed in tell them apart by the
	 * whichButton value.
	 */
	private void showConfirmDialog(String msg,
    							   DialogInterface.OnClickListener positiveButtonClickListener,
    							   DialogInterface.OnCancelListener cancelListener) {
       // Construct and show the dialog.
       new AlertDialog.Builder(this)
               .setMessage(msg)
               .setPositiveButton(android.R.string.ok, positiveButtonClickListener)
               .setNegativeButton(android.R.string.cancel, positiveButtonClickListener)
               .setOnCancelListener(cancelListener)
               .create()
               .show();
	}

    /**
     * A background of -1 leaves the controls' color unchanged; the foreground goes to
     * applyThemeColors, where -1 means use the toolbar theme's text color.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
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
        return getString(R.string.Audio409622_activity_title);
    }

    /**
     * Ads are enabled or disabled through the shared static helper with the key none.
     */
    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(
                R.id.contentAdLayout));
    }

    /**
     * Every entry uses the group id for the action and the item id for the playlist index;
     * onContextItemSelected decodes both. An invalid index adds nothing; a null item gets a
     * generic header and no track info entry, and cache actions are only added for downloadable
     * items that are not live streams.
     */
    @Override // ContextMenuListener
	public void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist!=null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, index, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, index, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, index, 0,
                        R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, index, 0,
                        R.string.audio_context_menu_alarm_sound);
			}
			// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
			// tracks.
			if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
				AudioCacheService.addCacheActions(menu, index, audioItem, cacheService, 11, 12, 13, 19);
			}
			if (shareAllowed) {
				menu.add(4, index, 0,
                        R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Reads the action from the group id and the playlist index from the item id set in
     * onCreateItemContextMenu. An id of -1 or an unknown group is passed to the superclass.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != -1) {
			boolean handled = true;
			int groupId = item.getGroupId();
	    	switch (groupId) {
	    		// Ringtone, notification and alarm share one flow: if system settings can be
	    		// written, go straight to the storage permission; otherwise first send the user to
	    		// the write-settings screen, whose result (code 50) resumes the request.
	    		case 1: // RINGTONE
                    if (ringtoneAllowed) {
						if (canWriteSettings()) {
							requestRingtonePermission(1, id);
						} else {
							requestWriteSettingsPermission(1, id);
						}
                    }
					break;
	    		case 2: // NOTIFICATION
                    if (notificationAllowed) {
						if (canWriteSettings()) {
							requestRingtonePermission(2, id);
						} else {
							requestWriteSettingsPermission(2, id);
						}
                    }
					break;
	    		case 3: // ALARM
                    if (alarmAllowed) {
						if (canWriteSettings()) {
							requestRingtonePermission(3, id);
						} else {
							requestWriteSettingsPermission(3, id);
						}
                    }
					break;
	    		// Shares the selected row's text, not the playing track; errors about missing
	    		// playlist or item are reported by toast and no intent is started.
	    		case 4: // SHARE
                    if (shareAllowed) {
                        Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(id);
							if (audioItem != null) {
								String sharedText = buildNowPlayingText(audioItem);
								if (sharedText.length() == 0) {
									sharedText = getString(R.string.listening_to,
											ActivityUtils.getActivityTitle(this,
													currentIndex));
								}

								// Start intent.
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, sharedText);
							} else {
								Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
					break;
				// Showing dialog 3 makes onPrepareDialog start the loader for pendingTrackItem;
				// the loader later replaces it with dialog 2.
				case 6: // TRACK_INFO
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							pendingTrackItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Downloads a track and then plays it. A PLAY PendingIntent for AudioService
				// carries the index, playlist id, manager prefix, title and a second PendingIntent
				// that reloads the saved playlist; the cache service fires it when the download
				// completes. Each PendingIntent gets its own RequestCodes.next() value, because
				// PendingIntents that differ only in extras would otherwise be treated as the same
				// one.
				case 11: // PLAY IN BACKGROUND
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem!=null && audioItem.isDownloadable()) {
							if (!audioItem.type.isLiveStream()) { // Not streaming
								int requestCode = RequestCodes.next();
								Playlist currentPlaylist = playlist;
								String itemTitle = audioItem.title;

								Intent playIntent =
										new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
												null, this, AudioService.class);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", id);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
										0);
								if (currentPlaylist != null) {
									playIntent.putExtra(
											"com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentPlaylist.id);
								}
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
										Audio409622_PlaylistManager.getActionPrefix());
								if (itemTitle != null && !itemTitle.isEmpty()) {
									playIntent.putExtra(
											"com.mivorio.dev468896.app500418.extra.TITLE", itemTitle);
								}

								// Set up the load playlist intent.
								Intent loadIntent = Audio409622_PlaylistManager.createLoadIntent(
										this, "Audio409622_playlist.json");
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(
												this, RequestCodes.next(), loadIntent, 0));

								// Get pending intent.
								PendingIntent pendingIntent =
										PendingIntent.getService(
												this, requestCode, playIntent, 0);
								if (pendingIntent != null) {
									// When the cache service is bound it is called directly;
									// otherwise the same download is requested through a DOWNLOAD
									// intent, which starts the service if needed.
									if (cacheService != null) {
										cacheService.download(audioItem.uri, false,
												true, pendingIntent);
									} else {
										Intent cacheIntent =
												new Intent(
														"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
														null,
														getApplicationContext(),
														AudioCacheService.class);

										// The source URI for the item.
										final String fromUri =
												audioItem.uri;
										cacheIntent.
												putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
														fromUri);

										// Set the autoplay flag.
										cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);

										// Pass in an intent that can play the file.
										cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);

										// Start the background download.
										startService(cacheIntent);
									}

									getEventPrefix();
									getString(R.string.Audio409622_activity_title);
								} else {
									Toast.makeText(this,
											R.string.error_unable_to_start_audio_service,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					break;
                // Same direct-or-intent choice as above, but with autoplay off, so the file only
                // lands in the cache.
                case 12: // DOWNLOAD
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(id);
                        if (item2!=null && item2.isDownloadable()) {
                            if (!item2.type.isLiveStream()) { // Not streaming
                                if (cacheService != null) {
                                    cacheService.download(item2.uri, false);
                                } else {
                                    Intent intent =
                                            new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);

                                    // The source URI for the item.
                                    final String fromUri = item2.uri;
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                            fromUri);

                                    // We just want to download the file to the cache service folder.
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback here.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(id);
                        if (item2!=null) {
                            cacheService.cancelDownload(item2.uri);
                        }
                    }
                    break;
                case 14: // PLAY
                case 15:
                    playTrack(id);

					getEventPrefix();
					getString(R.string.Audio409622_activity_title);
                    break;
                // Removes the cached file through the bound service or, when unbound, a DELETE
                // intent.
                case 19: // DELETE
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(id);
						if (item2!=null) {
							if (cacheService != null) {
								cacheService.delete(item2.uri);
							} else {
								Intent intent =
										new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
												null,
												getApplicationContext(),
												AudioCacheService.class);

								// The source URI for the item.
								final String fromUri = item2.uri;
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
										fromUri);

								startService(intent);
							}
                        }
                    }
                    break;
                // Pause and stop act only when the service plays this playlist and the selected
                // row is its current track.
                case 16: // PAUSE
					if (audioService != null && playlist != null) {
						boolean servicePlaylistIsCurrent =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						if (servicePlaylistIsCurrent) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
                case 17: // STOP
					if (audioService != null && playlist != null) {
						boolean servicePlaylistIsCurrent =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						if (servicePlaylistIsCurrent) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
                // Resets playback position to zero. For the current track the service seeks to 0
                // and the cached position is cleared; for any other track only the cache entry is
                // reset, which needs the cache service. The list is then redrawn so position
                // indicators update.
                case 18: // RESET
					if (audioService != null && playlist != null) {
                        boolean resetList = false;

						boolean servicePlaylistIsCurrent =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);

						// Handle current track.
                        if (servicePlaylistIsCurrent) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);

							// Set position to 0.
                            audioService.seekTo(0);

                            // Reset the cache item.
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(id),
                                        0);
                            }

                            resetList = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(id),
                                        0);
                                resetList = true;
                            }
                        }

                        // Handle cache indicators.
                        if (resetList) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
					}
					break;
                default:
					handled = false;
                    break;
	    	}
			// Handled groups stop here; unhandled ones still reach the superclass.
			return handled || super.onContextItemSelected(item);
		}

        return super.onContextItemSelected(item);
	}

    /**
     * Dialog 2 shows the track details view; dialog 3 is an indeterminate progress dialog shown
     * while they load. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
            case 2: // TRACK_INFO
                LayoutInflater inflater = LayoutInflater.from(this);
		        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				// Set up the buttons.
				DialogInterface.OnClickListener onClickListener =
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Clearing the flag makes onPrepareDialog skip filling fields if the
						// dialog is shown again before new details arrive.
						showingTrackInfo = false;
					}
				};

                DialogInterface.OnCancelListener onCancelListener =
                		new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				};

				// Show the track info dialog.
				dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setOnCancelListener(onCancelListener)
                        .create();
				break;
			case 3: { // GETTING_TRACK_INFO
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);

				// Cancel if they hit the back key.
				progressDialog.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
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

	// Extends the MivorioActivity.onPrepareDialog function by setting up the track info
	// dialogs.
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView titleTextView;
		View headingView;
		View lineView;

		switch (id) {
			case 2: // TRACK_INFO
				// Each of artist, album, year, server details and description appears with its
				// heading and divider only when the value is non-empty; otherwise all three views
				// are hidden.
				if (showingTrackInfo && trackInfoView != null) {
					titleTextView =
							(TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						titleTextView.setText(trackInfoTitle != null &&
								trackInfoTitle.length() > 0 ?
								trackInfoTitle :
								getString(R.string.track_has_no_title));
					}

					headingView = trackInfoView.findViewById(R.id.artist_heading);
					lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView =
							(TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView =
							(TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView =
							(TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView =
							(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView =
							(TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							final ScrollView scrollView =
									(ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the saved scroll offset is applied after the new text
								// has been laid out.
								scrollView.post(
										new Runnable() {
											@Override
											public void run() {
												scrollView.scrollTo(0, trackInfoScrollY);
											}
										});
							}
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
                }
				break;
			case 3: // GETTING_TRACK_INFO
				final AudioItem audioItem = pendingTrackItem;
				if (audioItem != null) {
                    // Streams fetch the server's status page unless that uri last failed, in which
                    // case details are shown from the item alone with an empty result.
                    if (audioItem.type.isLiveStream()) { // Streaming.
                        if (isNewHtml(audioItem.uri)) {
							pendingTrackItem = audioItem;
							Downloader.DownloadListener2 downloadListener
									= new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(
										final DownloadResult result) {
									showTrackInfo(audioItem, result);
								}

								@Override
								public void onDownloadError(String streamUri, int code) {
									// A stream whose status page can't be had is not asked again;
									// onDownloadComplete follows with the empty result.
									lastBadHtml = audioItem.uri;
								}
							};

							// Start downloader.
							Downloader downloader =
									new Downloader(downloadListener);
							trackInfoTask = downloader;
							downloader.execute(new String[]{audioItem.uri});
						} else {
							showTrackInfo(audioItem, DownloadResult.empty());
						}
					} else { // Not streaming.
						// Files use a metadata loader whose callback posts the UI update to the
						// handler, since the dialogs and fields are updated on the UI thread.
						pendingTrackItem = audioItem;
						MetadataListener metadataListener =
								new MetadataListener() {
							@Override
							public void onMetadataLoaded(
									final TrackInfo info) {
								trackInfoTask = null;
								pendingTrackItem = null;
								if (handler != null) {
									handler.post(
											new Runnable() {
												@Override
												public void run() {
													removeDialog(3);

													// Set title.
													trackInfoTitle = info.title != null && info.title.length() > 0 ?
															info.title : audioItem.title;

													// Set artist, album, year and shoutcast (empty).
													trackInfoArtist = info.artist;
													trackInfoAlbum = info.album;
													trackInfoYear = info.year;
													trackInfoShoutcast = "";

													// Set description.
													trackInfoDescription = audioItem.description;

													// Reset the scroll Y position.
													trackInfoScrollY = 0;

													// Show the dialog.
													showingTrackInfo = true;
													showDialog(2);
												}
											});
								}
							}
						};

                        // Assets are opened from the playlist folder when one is set: folder music
                        // and uri a.mp3 give music/a.mp3; a null or empty folder uses a.mp3 as is.
                        // A failed open removes the progress dialog and shows an error toast.
                        if (audioItem.isAsset()) {
                            // Start asset file info loader.
                            AssetInfoTask loader = new AssetInfoTask(metadataListener);
							trackInfoTask = loader;
							try {
								String fileName = audioItem.uri;
								String folder = playlist != null ? playlist.folder : null;
								String assetPath = folder != null && !"".equals(folder) ?
										folder + "/" + fileName : fileName;
                                loader.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            } catch (IOException e) {
                                e.printStackTrace();
								trackInfoTask = null;
                                pendingTrackItem = null;
								if (handler != null) {
									handler.post(
											new Runnable() {
												@Override
												public void run() {
													removeDialog(3);
													Toast.makeText(Audio409622.this,
                                                            R.string.error_could_not_get_selected_item,
                                                            Toast.LENGTH_LONG).show();
												}
							    	});
                                }
                            }
                        } else {
							// Start metadata loader.
							MetadataLoadTask loader = new MetadataLoadTask(metadataListener);
							trackInfoTask = loader;
                            loader.execute(new String[]{audioItem.uri});
                        }
                    }
                } else if (handler != null) {
					handler.post(
							new Runnable() {
								@Override
								public void run() {
									removeDialog(3);
								}
				    		});
                }
				break;
		}
	}

    // Called when the activity options menu is built.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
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
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

    // Called when the activity options menu is about to show.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				int id = R.id.shuffle_mode_on;
				switch (shuffleMode) {
					case SEQUENTIAL:
						id = R.id.shuffle_mode_off;
						break;
				}
                MenuItem menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();

				int id = R.id.repeat_mode_off; // OFF is default
				switch (repeatMode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
				}
                MenuItem menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                	menuItem.setChecked(true);
                }
            }
        }

		return super.onPrepareOptionsMenu(menu);
	}

    // Called when the user selects an item from the activity options menu.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		Playlist.RepeatMode repeatMode = null;
		switch (id) {
			case R.id.refresh:
                // The list position is stored before expansion replaces the adapter contents, so
                // refreshList can scroll back to it.
                saveListPosition();

                // Start refreshing.
                expandPlaylist();

				getEventPrefix();
				getString(R.string.Audio409622_activity_title);
				break;
			case R.id.stop:
                if (audioService != null) {
					// Start stop service.
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
                }
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				break;
			// The three repeat cases fall through on purpose: the first matching case sets
			// repeatMode and the later null checks leave it alone. Example: repeat_mode_single
			// sets ONE_TRACK and skips ALL_TRACKS. Without a playlist nothing is set and the item
			// is left unhandled.
			case R.id.repeat_mode_off:
				repeatMode = Playlist.RepeatMode.OFF;
			case R.id.repeat_mode_single:
				if (repeatMode == null) {
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
				}
			case R.id.repeat_mode_all:
				if (repeatMode == null) {
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				}
				if (playlist != null) {
					setRepeatMode(repeatMode, null);
				} else {
					handled = false;
				}
				break;
			// The mode is applied here, yet handled is false, so the superclass also receives the
			// item.
			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			// Share text comes first from the prepared service's now-playing text (ignoring the
			// no_track placeholder) with the uri appended when allowed, then from the local
			// current item, then from the activity title.
			case R.id.share:
                // Get shared text from services.
                String sharedText = "";
				if (audioService != null &&
						audioService.isPrepared()) {
					// Get now playing text.
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null &&
							nowPlaying.length() > 0 &&
                            !nowPlaying.equals(
									getString(R.string.no_track))) {
						sharedText = getString(R.string.listening_to, nowPlaying);
					}

					// Append station URI.
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.shouldShareUrl()) {
						if (sharedText.length() > 0) {
							sharedText += " ";
						}
						sharedText += audioItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					sharedText = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (sharedText.length() == 0) {
					sharedText = getString(R.string.listening_to,
							ActivityUtils.getActivityTitle(this, currentIndex));
				}

				// Start share intent.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, sharedText);
				startActivity(intent);
                break;
			default:
				handled = false;
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Codes 1, 2 and 3 match the requests made in requestRingtonePermission. On grant the stored
	 * index is applied; in every case, including codes passed to the superclass, the pending
	 * request is cleared afterwards.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
                                           int[] grantResults) {
		switch (requestCode) {
			case 1: // Ringtone
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				// Everything else.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingRequestCode = -1;
		pendingRequestIndex = -1;
	}

	/**
	 * Code 50 is the return from the write-settings screen. The permission is rechecked instead of
	 * reading resultCode; if it is now allowed, the stored request continues to the storage
	 * permission step, otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 50: // Write settings permission request.
				if (canWriteSettings()) {
					if (pendingRequestCode != -1 && pendingRequestIndex != -1) {
						requestRingtonePermission(pendingRequestCode, pendingRequestIndex);
					}
				} else {
					pendingRequestCode = -1;
					pendingRequestIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dispatches transport and mode buttons by view id.
	 */
	@Override
	public void onClick(View view) {
        if (view != null) {
			Intent intent;
			int id = view.getId();
			// Play hands this playlist to the service and starts at its current index, or 0 with
			// no playlist.
			if (id == R.id.play) {
                if (audioService != null) {
                    // Set the new playlist.
                    audioService.setPlaylist(playlist);

                    // Set up playing at the beginning of the song.
                    audioService.playerType = 0;

                    // Play from the stream.
                    intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                            0);
                    startService(intent);

					getEventPrefix();
					getString(R.string.Audio409622_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
					intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
				}
            } else if (id == R.id.indicator_shuffle) {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
				}
			}
        }
	}

    @Override
    public void onItemClick(int index) {
		// Negative indexes, such as a row with no adapter position, are ignored.
		if (index < 0) {
			return;
        }

		playTrack(index);

		getEventPrefix();
		getString(R.string.Audio409622_activity_title);
	}

    // Called when the activity is created or restarted due to a configuration change.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize broadcast manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409622_activity_title);

        // Set up the music controls.
	  	ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
	  	if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	// An inflated id of -1 lets the inflated layout keep its own root id instead of taking
        	// the stub's.
        	stub.setInflatedId(-1);

        	View inflatedView = stub.inflate();
        	if (inflatedView == null) {
        		stub.setVisibility(View.GONE);
        	}
        }

        // Set up any transport buttons.
		if (playButton==null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton==null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
		ImageButton shuffleModeButton =
				(ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleModeButton != null) {
        	shuffleModeButton.setOnClickListener(this);
        }
		ImageButton repeatModeButton =
				(ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatModeButton != null) {
			repeatModeButton.setOnClickListener(this);
    	}

		// Set up list view.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Set up instance state.
		boolean trackInfoPending;
		// Keys read here must match those written in onSaveInstanceState. trackInfoPending becomes
		// true when the details dialog was showing or a fetch was in flight.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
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

			startProgressWhenReady =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		// Check for auto play info.
		Intent intent = getIntent();
		// Autoplay is read only on a fresh launch, so a rotation does not restart the track.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoRefresh = false;

		// When the manager is not already loading or expanding: an expandable list is loaded from
		// the saved file, otherwise the list is built here from resource arrays and shown at once.
		// While the manager is busy, its broadcasts deliver the playlist.
		if (!Audio409622_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio409622_track_types, R.array.Audio409622_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Load the saved playlist; only accept a recent one unless track info is showing.
				long maxAgeMillis =
						!showingTrackInfo && !trackInfoPending ?
								86400000L : 0L; // 24 hours
				loadPlaylist(maxAgeMillis);
			} else {
				// Load local playlist.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409622/playlist_20";
				Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Audio409622_track_files, R.array.Audio409622_track_titles,
                        R.array.Audio409622_track_descriptions,
                        R.array.Audio409622_track_types);
				tracks.source = Playlist.PlaylistSource.AUTOMATIC;
				tracks.shuffleMode = getShuffleMode();
				tracks.repeatMode = getRepeatMode();
				tracks.activityClassName = getClass().getName();
				playlist = tracks.build();
				refreshList();
			}
		} else {
			// We're in the middle of loading a playlist; broadcasts will tell us the rest.
			if (savedInstanceState == null) {
				// After a recreation the saved flags are kept; only a fresh launch recomputes
				// them.
				needRefreshAction =
						playlistExpandable = Playlist.isExpandable(this,
								R.array.Audio409622_track_types, R.array.Audio409622_track_files);
			}

			// Start the refresh animation.
			if (Audio409622_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Make sure audio is routed to the music controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load the content ad.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(
                R.id.contentAdLayout));

        // Get display rotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// Update the controls with theme colors.
		applyThemeColors(-1);
	}

    /**
     * Sets the local current index, then reads the item through the adapter, so nothing plays
     * before refreshList has installed one. The service gets this playlist and a PLAY intent; if
     * not yet bound, the same intent is used to bind.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(index) : null;
        if (audioItem != null) {
			if (audioService != null) {
				// Set the new playlist.
				audioService.setPlaylist(playlist);
                audioService.playerType = 0;
				audioService.setAutoPlay(false);

				// Start playing from the stream.
				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updateControls fetch the now-playing text
				// again.
				trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				} else {
					updateControls();
				}
			}
		}
    }

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the same keys that onCreate reads; the scroll offset is only read from the live view
	 * while the details dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save pending track item.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		// Save variables used to tell what we're displaying.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Save track information.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView =
					trackInfoView.findViewById(R.id.scrollview);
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

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The test used throughout for whether service state and controls apply to this screen: the
     * service exists and its playlist isSamePlaylist ours.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
	public void onPause() {
		super.onPause();

		// Save index of first visible list item.
        saveListPosition();

        retainingInstance = false;
	}

	// Called when the activity is about to be destroyed.
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
        audioService = null;
		if (progressUpdater != null) {
			progressUpdater.stop();
		}
        super.onDestroy();
	}

    // Called when the activity will start interacting with the user.
	@Override
	public void onStart() {
		super.onStart();

		// Save the player type from the preferences.
		playerType = PodcastPreferences.getPlayerType(this);

		// Start service and do a state change update.
		if (!serviceBound && !serviceBinding) {
			// The START intent binds with BIND_AUTO_CREATE; onServiceConnected then does the
			// playlist reconciliation.
			serviceBinding = true;

			Intent serviceIntent =
					new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
		}

		// Set up the audio service receiver.
		if (audioReceiver==null) {
			IntentFilter intentFilter =
					new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver==null) {
			final String ACTION_RINGTONE_SET = "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET";
			final String ACTION_ERROR = "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR";

			IntentFilter intentFilter =
					new IntentFilter(ACTION_RINGTONE_SET);
			intentFilter.addAction(ACTION_ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver==null) {
			IntentFilter intentFilter =
					new IntentFilter("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Draws the controls for the current binding state; until the audio service connects this
		// shows the stopped layout.
		updateControls();
	}

	// Called when the activity is on its way to disappearing/changing configuration.
 	@Override
 	public void onStop() {
		super.onStop();

		// Save the playlist.
		if (playlistExpandable && !Audio409622_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
 		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
 			serviceBinding = false;
 		}
		if (cacheBound) {
			// The cache service is released before unbinding, and the field is cleared so no later
			// call reaches an unbound service.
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
		trackTitleView = null;
		progressBar = null;
		stopRefreshAnimation();
 	}

	// Called when the activity has been restarted from a stopped state.
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlistStatus =
                    Audio409622_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAgeMillis = 86400000L; // 24 hours
                loadPlaylist(maxAgeMillis);
            }
        }
	}

    /**
     * Write-settings permission exists only from API 23 (M); older versions are treated as
     * allowed.
     */
    private boolean canWriteSettings() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
				Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the request, then checks the storage permission. If already granted, the sound is set
     * at once and the request cleared; otherwise the permission is requested with the group code
     * (1, 2 or 3), possibly after a rationale dialog, and onRequestPermissionsResult continues.
     */
    private void requestRingtonePermission(final int requestCode, final int index) {
		pendingRequestCode = requestCode;
		pendingRequestIndex = index;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show dialog explaining why we need the permission.
				DialogInterface.OnClickListener onClickListener =
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
							case DialogInterface.BUTTON_POSITIVE:
								// Uses the stored pendingRequestCode, which equals requestCode set
								// at the top of this method.
								ActivityCompat.requestPermissions(Audio409622.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingRequestIndex = -1;
								break;
						}
					}
				};

				DialogInterface.OnCancelListener onCancelListener =
						new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingRequestIndex = -1;
					}
				};

				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						onClickListener,
						onCancelListener);

			} else {
				// No explanation needed - request permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			switch (requestCode) {
				case 1: // Ringtone
					setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // Notification
					setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // Alarm
					setTrackAs(index, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingRequestCode = -1;
			pendingRequestIndex = -1;
		}
	}

    /**
     * Stores the request and asks the user to open the system write-settings screen for this
     * package; the result returns to onActivityResult with code 50.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int index) {
		pendingRequestCode = requestCode;
		pendingRequestIndex = index;

		// Show confirm dialog.
		DialogInterface.OnClickListener onClickListener =
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
					case DialogInterface.BUTTON_POSITIVE:
						// Open the permission dialog.
						Intent requestIntent =
								new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						requestIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(requestIntent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingRequestIndex = -1;
						break;
				}
			}
		};

		DialogInterface.OnCancelListener onCancelListener =
				new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingRequestIndex = -1;
			}
		};

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				onClickListener,
				onCancelListener);
	}

	/**
	 * Checks in order: storage mounted, playlist present, index valid, not a live stream, and a
	 * phone for ringtones; each failure shows a toast. On success SetRingtoneService gets the
	 * item, the playlist folder and the RingtoneManager type.
	 */
	private void setTrackAs(int index, int type) {
		if (isExternalStorageMounted()) {
			// Do we have a playlist?
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ?
						playlist.getItem(index) : null;
				if (item != null) {
					// Don't allow streaming ringtones.
					if (item.type.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel(type)),
								Toast.LENGTH_LONG).show();
						return;
					}

					// Don't allow ringtones on wifi devices.
					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}

					// Start the item as a ringtone.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types used by setTrackAs have labels; any other value throws.
	 */
	private String getRingtoneTypeLabel(int type) {
		int resId;

		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(resId);
	}

	// Points the service at the given playlist, keeping the current track where possible.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service is at index 3 playing X, but newPlaylist holds X at 5;
					// the item at 3 differs, indexOf finds 5, and 5 becomes current. If the item
					// is not found, the uri is tried; -1 leaves the index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(
							newPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						// Find the index of the track in our local playlist.
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							// Try to find by file name.
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.uri);
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.state = audioService.getState();
			}

			// Update the playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 0;
		}
	}

	/**
	 * Reacts to playback broadcasts, but only while the service plays this screen's playlist, so
	 * another screen's playback does not change these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only handle the current playlist.
			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateString =
						intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // A missing or unknown STATE extra makes valueOf throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

				switch(state) {
					// Preparing shows the title and pause button and resets progress to 0:00;
					// Playing redraws the controls, which restarts the progress updates; Paused
					// starts the blink; Stopped resets progress and clears the title unless it
					// already shows no_track.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						showTimeCurrent();
						if (progressBar != null) {
							progressBar.setProgress(0);
						}
						setTimeCurrent("0:00");
						break;
					case Playing:
						updateControls();
						updatePlayPauseButtons(true);
						showTimeCurrent();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (progressUpdater != null) {
							progressUpdater.start();
						}
						break;
					case Stopped:
						if (progressBar==null) {
							progressBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (progressBar != null) {
							progressBar.setProgress(0);
						}
						setTimeCurrent("0:00");
						updatePlayPauseButtons(false);
						showTimeCurrent();
						if (statusText != null &&
								!statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
				}

				// The list is redrawn after every state change so row indicators follow playback.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position is in milliseconds, the unit the seek bar's max also uses.
                if (progressBar != null) {
					int seekPosition =
							intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekPosition);

					String formattedTime = FormatUtils.formatMilliseconds(seekPosition);
					setTimeCurrent(formattedTime);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying =
						intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder; text arriving after a stop is
				// blanked unless the title already shows the placeholder.
				if (nowPlaying==null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else if (audioService != null) {
					// Don't show the title once the track is stopped.
					AudioService.PlaybackState state = audioService.getState();
					if (state == AudioService.PlaybackState.Stopped &&
						statusText!=null && !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}

				setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

            	// Show error.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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

			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Applies playlist manager results: a loaded or expanded playlist replaces the current one, a
	 * missing saved list triggers expansion, and expansion errors stop the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// startOver is computed against the old playlist, before it is replaced below. It is
			// true when the service exists and has either no playlist or one that isSamePlaylist the
			// old one, so audioService is non-null wherever startOver is used.
			if ("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Only restart the service playlist if it matches ours or has none.
				boolean startOver = !(audioService == null ||
						audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));

				// Get modes.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Audio409622_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Use the loaded playlist.
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Fix current track and current playlist.
					syncServicePlaylist(playlist);

					// Update the playlist.
					refreshList();

					// Update the shuffle and repeat indicators.
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// Save the playlist.
					savePlaylist();

					if (startOver) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}

	            	updateControls();

					if (audioService != null && isPlayingCurrentPlaylist() &&
							audioService.getState() == AudioService.PlaybackState.Paused) {
		            	if (progressUpdater != null) {
		            		progressUpdater.start();
		            	}
					}
                }
			} else if ("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Without a usable saved list, the track list is expanded from resources instead.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Only restart the service playlist if it matches ours or has none.
				boolean startOver = !(audioService == null ||
						audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));

				// Get modes.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// No save here; expandPlaylist asked the manager to save after expanding.
				Playlist newPlaylist = Audio409622_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Use the expanded playlist.
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Fix current track and current playlist.
					syncServicePlaylist(playlist);

					// Update the playlist.
					refreshList();

					// Update the shuffle and repeat indicators.
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (startOver) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}

				stopRefreshAnimation();
			} else if ("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString =
						intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status =
							PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
					}
				}
			}
		}
	}

	/**
	 * Scrolls to the index stored by saveListPosition, or to 0 when none is stored.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int selectedIndex = prefs.getInt("listIndex", 0);
			if (layoutManager!=null) {
				layoutManager.scrollToPosition(selectedIndex);
			}
		}
	}

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible and
     * findFirstCompletelyVisibleItemPosition returns -1, plus the playlist's state and current
     * track.
     */
    private void saveListPosition() {
		if (layoutManager!=null) {
			int selectedIndex =
                    layoutManager.findFirstCompletelyVisibleItemPosition();
            if (selectedIndex == -1) {
                selectedIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
					editor.putInt("listIndex", selectedIndex);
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
     * The playlist is handed to the manager through its static setter before the SAVE intent
     * starts it; the intent carries only the file name.
     */
    private void savePlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.action.SAVE",
                        null, this,
                        Audio409622_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409622_playlist.json");
        Audio409622_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	/**
	 * Installs the adapter the first time and swaps its playlist later, restores the scroll
	 * position, then handles pending autoplay.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}

        // Show the playlist.
        if (recyclerView.getAdapter()==null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist,
                    R.layout.audio_list_row_audio409622));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

		// Restore list position.
		restoreListPosition();

        // Auto-play if necessary.
		if (playlist != null && audioService != null) {
			// Autoplay runs only when the service is stopped, or paused on another playlist; for
			// example, a service paused on this list is left alone. The index is consumed even
			// when nothing plays, and without a bound service both requests wait for
			// onServiceConnected.
			if (autoPlayTrack >= 0) {
				boolean servicePlaylistIsCurrent =
						playlist.isSamePlaylist(audioService.getPlaylist());

				boolean shouldPlay = audioService.isStopped();
				if (!shouldPlay && audioService.isPaused()) {
					shouldPlay = !servicePlaylistIsCurrent;
				}
				if (shouldPlay) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
            } else if (pendingAutoRefresh) {
                // Play after auto refresh.
				boolean servicePlaylistIsCurrent =
						playlist.isSamePlaylist(audioService.getPlaylist());

				boolean shouldPlay = audioService.isStopped();
				if (!shouldPlay && audioService.isPaused()) {
					shouldPlay = !servicePlaylistIsCurrent;
				}
				if (shouldPlay) {
					playTrack(0);
				}
            }

    		pendingAutoRefresh = false;
        }
	}

	/**
	 * Asks the manager to rebuild the list from the four resource arrays and save it to the
	 * playlist file, and starts the refresh animation until the EXPANDED or ERROR broadcast
	 * arrives.
	 */
	private void expandPlaylist() {
		// Start backend service to expand the playlist.
		Intent serviceIntent =
				new Intent(
						"com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.action.EXPAND",
						null, getApplicationContext(),
						Audio409622_PlaylistManager.class);

		// The manager's current playlist is set from an expander that carries only id, source,
		// modes and activity name; no tracks are added here.
		final Playlist.PlaylistExpander expander =
				new Playlist.PlaylistExpander(this);
		expander.id = "Audio409622/playlist_20";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.activityClassName = getClass().getName();
		Audio409622_PlaylistManager.setCurrentPlaylist(expander.build());

		serviceIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio409622_track_files);
		serviceIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio409622_track_titles);
		serviceIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio409622_track_descriptions);
		serviceIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio409622_track_types);
		serviceIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Audio409622_playlist.json");

		// Save after expanding.
		serviceIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);

		startService(serviceIntent);
		startRefreshAnimation();
	}

	/**
	 * The manager reads the saved file if it is within maxAgeMillis and replies with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Start backend service to load the last saved playlist.
		Intent serviceIntent =
				new Intent(
						"com.mivorio.dev468896.app500418.Audio409622.PlaylistManager.action.LOAD",
						null, this,
						Audio409622_PlaylistManager.class);
		serviceIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Audio409622_playlist.json");
		serviceIntent.putExtra(
				"com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * True only for a non-empty name whose path inside the cache folder exists.
	 */
	private boolean isCachedFile(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0 &&
				new File(cache.getFilePath(fileName)).exists();
	}

	// Brings the cache states of the playlist items in line with the files and the player.
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * doInBackground reads the activity's fields through owner from the background thread.
		 */
		Audio409622 owner = Audio409622.this;

		@Override
		protected final Boolean doInBackground(Void... args) {
			boolean success = false;
			AudioCacheService cache = owner.cacheService;
			if (owner.playlist != null && cache != null) {
				// Both flags come from StorageUtils; without the first, every file check below
				// counts as missing.
				boolean readable = StorageUtils.isCacheAllowed();
				boolean writable = StorageUtils.isStreamAllowed();

				final AudioService audioService = owner.audioService;
				if (audioService != null) {
					boolean servicePlaylistIsCurrent =
							owner.playlist.isSamePlaylist(audioService.getPlaylist());

					// When the service plays another list, AudioItem.empty() stands in for the
					// current track; the status updates for the current track also require
					// servicePlaylistIsCurrent.
					AudioItem currentTrack =
							servicePlaylistIsCurrent ?
									audioService.getCurrentItem() :
									AudioItem.empty();

                    int itemCount = owner.playlist.size();
                    // Cancellation is checked before each item, so onStop stops the loop between
                    // entries.
                    for (int index = 0; index < itemCount && !isCancelled(); ++index) {
						AudioItem audioItem = owner.playlist.getItem(index);
						if (audioItem != null) {
                            final String fileName = audioItem.uri;
                            boolean current = audioItem.isSameAs(currentTrack);

							if (cache.contains(fileName)) {
                                CacheItem cacheItem = cache.getCacheItem(fileName);
                                // A downloaded flag without a readable file is cleared; a
                                // DOWNLOADED status without the flag sets the flag when the file
                                // exists and otherwise falls back to NONE.
                                if (cacheItem.downloaded) {
                                    if (!(readable && owner.isCachedFile(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(fileName, false);
										success = true;
									}
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (readable && owner.isCachedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(fileName, true);
									} else {
                                        cache.setStatus(fileName, CacheItem.CacheStatus.NONE);
                                    }
                                	success = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;

								// Queued items resume downloading when writing is allowed; a
								// PLAYING or STREAMING mark on any track that is not the current
								// one becomes STOPPED.
								if (writable && status == CacheItem.CacheStatus.QUEUED) {
									if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
										cache.download(audioItem.uri, false);
									}
								} else if ((status == CacheItem.CacheStatus.PLAYING ||
										status == CacheItem.CacheStatus.STREAMING) &&
										(!servicePlaylistIsCurrent || !current)) {
									cache.setStatus(fileName, CacheItem.CacheStatus.STOPPED);
                            		success = true;
								}
							}
							// The current track is marked STREAMING or PLAYING while the service
							// plays, or PAUSED while it is paused.
							if (servicePlaylistIsCurrent && current) {
								if (audioService.isPlaying()) {
                                	if (audioService.isStreaming()) {
                                		cache.setStatus(fileName, CacheItem.CacheStatus.STREAMING);
                                	} else {
										cache.setStatus(fileName, CacheItem.CacheStatus.PLAYING);
                                	}
                            		success = true;
								} else if (audioService.isPaused()) {
                                	cache.setStatus(fileName, CacheItem.CacheStatus.PAUSED);
                            		success = true;
                                }
                            }
                        }
					}
				} else {
                    // With no audio service, only the file checks run; entries that already agree
                    // with the disk are skipped.
                    int itemCount = owner.playlist.size();
                    for (int index = 0; index < itemCount && !isCancelled(); ++index) {
						AudioItem audioItem = owner.playlist.getItem(index);
						if (audioItem != null) {
                            final String fileName = audioItem.uri;
							if (cache.contains(fileName)) {
                                CacheItem cacheItem = cache.getCacheItem(fileName);
                                if (cacheItem.downloaded) {
                                    if (readable && owner.isCachedFile(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(fileName, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (readable && owner.isCachedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(fileName, true);
                                    } else {
                                        cache.setStatus(fileName, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                success = true;
							}
						}
					}
				}
			} else if (owner.playlist != null) {
				AudioCacheService service = owner.cacheService;
			}

			return success;
		}

		@Override
		protected final void onCancelled() {
        }

		@Override
		protected final void onPostExecute(Boolean success) {
			// Skips the redraw after cancellation or when nothing changed.
			if (!isCancelled() && success && owner.recyclerView != null) {
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Sets the accent and secondary colors and tints the controls with them. With -1, the accent
	 * is the toolbar theme's text color when that theme attribute exists; otherwise accentColor
	 * keeps its previous value. The secondary color is derived from the accent through the toolbar
	 * theme, or equals the accent without one.
	 */
	private void applyThemeColors(int themeColor) {
		// Default accent color from the toolbar theme.
		if (themeColor == -1) {
			int toolbarTheme =
					ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				themeColor = ThemeUtils.getTextColor(
						ThemeUtils.getThemedContext(this, toolbarTheme));
				accentColor = themeColor;
			}
		} else {
			accentColor = themeColor;
		}
		secondaryColor = accentColor;

		// Set apply bar colors.
		int toolbarTheme =
				ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			secondaryColor =
					ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
		}

		// The local pauseButton shadows the field; it first holds the play view and then the pause
		// view.
		ImageView pauseButton = (ImageView)findViewById(R.id.play);
		if (pauseButton != null) {
			pauseButton.setColorFilter(
					accentColor, PorterDuff.Mode.SRC_IN );
		}

		pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(
					accentColor, PorterDuff.Mode.SRC_IN );
		}

		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}

		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}

		ImageView imageView = (ImageView)findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(
					accentColor, PorterDuff.Mode.SRC_IN );
		}

		imageView = (ImageView)findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(
					accentColor, PorterDuff.Mode.SRC_IN );
		}

		// The mode indicators take the secondary color; transport buttons and time text take the
		// accent.
		imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(
					secondaryColor, PorterDuff.Mode.SRC_IN );
		}

		imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(
					secondaryColor, PorterDuff.Mode.SRC_IN );
		}

		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}
	}

	/**
	 * The menu can be built after the request, so the flag defers the start to
	 * onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
        // Start now if the menu item exists, otherwise once the menu is built.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
	}

	private void stopRefreshAnimation() {
		// Stop the refresh animation.
 		if (refreshMenuItem != null) {
 			MenuItemCompat.collapseActionView(refreshMenuItem);
 		}
		// Also clears a deferred start, so a menu built later does not begin animating.
		startProgressWhenReady = false;
 	}

	/**
	 * True when the uri is non-null and differs from the last failed one. Example: after a failure
	 * on uri x, asking for x again returns false and the download is skipped; null returns false.
	 */
	private boolean isNewHtml(String html) {
		boolean showDialog = false;
	    if (html!=null) {
	    	String lastHtml = lastBadHtml;
	    	if (!html.equals(lastHtml)) {
	    		showDialog = true;
	    	}
	    }
	    return showDialog;
	}

	// Fills the track info fields for a stream.
	private void setTrackInfo(AudioItem audioItem, DownloadResult result) {
		String shoutcastInfo;
		// An empty() result means no server details, so only the item title shows and the server
		// section stays empty.
		if (result != null && result != DownloadResult.empty()) {
			String crLf = System.getProperty("line.separator");
			// A non-empty song title from the server is added below the item title after a blank
			// line.
			trackInfoTitle = result.getSongTitle().length() > 0 ?
					audioItem.title + crLf + crLf + result.getSongTitle() :
					audioItem.title;
			// An online value of 0 reads as offline; anything else reads as online.
			shoutcastInfo =
					getString(result.online != 0 ?
							R.string.metadata_status_online :
							R.string.metadata_status_offline) +
					crLf +
					getString(R.string.metadata_current_listeners,
							result.currentListeners,
							result.uniqueListeners) +
					crLf +
					getString(R.string.metadata_peak_listeners,
							result.peakListeners) +
					crLf +
					getString(R.string.metadata_max_listeners,
							result.maxListeners) +
					crLf +
					getString(R.string.metadata_bitrate,
							result.bitrate);
		} else {
			trackInfoTitle = audioItem.title;
			shoutcastInfo = "";
		}

		// Set up metadata.
		trackInfoShoutcast = shoutcastInfo;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}

	 /**
	  * Clears the loader fields at once, then posts the dialog swap (remove progress dialog 3,
	  * show details dialog 2) to the UI thread.
	  */
	 private void showTrackInfo(final AudioItem audioItem, final DownloadResult result) {
        trackInfoTask = null;
        pendingTrackItem = null;
		if (handler != null) {
			handler.post(
					new Runnable() {
						@Override
						public void run() {
							removeDialog(3);

							setTrackInfo(audioItem, result);

							// Reset the scroll Y position.
							trackInfoScrollY = 0;

							showingTrackInfo = true;
							showDialog(2);

							isNewHtml(audioItem.uri);
						}
					});
		}
    }

    /**
     * Redraws the seek bar, times, title and play or pause buttons from the service. When the
     * service is not playing this screen's playlist, the bar is disabled and the no_track
     * placeholder is shown.
     */
    private void updateControls() {
		// Show the track details.
		progressBar = (SeekBar)findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (audioService != null &&
					isPlayingCurrentPlaylist()) {
				progressBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int duration;

					// The bar's max is the duration, so positions from getPosition map onto it
					// directly.
					duration = audioService.getDuration();
					// The bar's max is the duration in milliseconds, the same unit as
					// getPosition and seekTo.
					progressBar.setMax(duration);

					// The title is fetched from the service only when there is no cached view, no
					// text yet, or the placeholder.
					if (trackTitleView == null ||
							statusText == null ||
							statusText.equals(getString(R.string.no_track))) {
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}

					String formattedTime;

					// The duration variable holds the position here; -1 is shown as 0:00 with the
					// bar at 0.
					duration = audioService.getPosition();
					if (duration != -1) {
						progressBar.setProgress(duration);

						formattedTime = FormatUtils.formatMilliseconds(duration);
					} else {
						progressBar.setProgress(0);

						formattedTime = "0:00";
					}
					setTimeCurrent(formattedTime);

					duration = audioService.getDuration();
					if (duration != -1) {
						formattedTime = FormatUtils.formatMilliseconds(duration);
					} else {
						formattedTime = "0:00";
					}
					setTimeTotal(formattedTime);

					// Starts the one-second progress loop, which stops by itself once playback
					// stops.
					if (audioService.isPlaying()) {
						progressBar.postDelayed(progressRunnable, 1000);
					}
			    } else {
					progressBar.setProgress(0);
				}

		        // Handle changing the position with the seek bar.
			    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			        @Override
			        public void onStopTrackingTouch(SeekBar seekBar) {
			        }

			        @Override
			        public void onStartTrackingTouch(SeekBar seekBar) {
			        }

			        @Override
			        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			        	// Only user drags react. The service seeks only when it plays this
			        	// playlist, but the time text follows the drag in both cases.
			        	if (fromUser && audioService != null) {
							if (isPlayingCurrentPlaylist()) {
								audioService.seekTo(progress);
							}
			    			String formattedTime = FormatUtils.formatMilliseconds(progress);
					    	setTimeCurrent(formattedTime);
			        	}
			        }
			    });

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				progressBar.setEnabled(false);
				progressBar.setProgress(0);

				updatePlayPauseButtons(false);

				setTimeCurrent("0:00");
				setTimeTotal("0:00");
				setTrackTitle(getString(R.string.no_track));

				showTimeCurrent();

				// The list is redrawn so rows drop any playing markers.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
