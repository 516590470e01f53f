/*
 * Drives one screen that lists an audio playlist under a control bar, using a bound AudioService
 * for playback and a bound AudioCacheService for downloads. The playlist is built from resource
 * arrays, either directly in onCreate or through the Audio409641_PlaylistManager service, whose
 * load and expand results come back as local broadcasts. onStart binds both services and registers
 * the receivers, and onStop saves, unbinds and unregisters them, so the bindings and receivers
 * exist only between those two calls. Service broadcasts and a one-second updater keep the seek
 * bar, time labels, title and play and pause buttons in step, and the current time blinks while
 * playback is paused. Per-track context menu entries, keyed by group id, cover playback, ringtone
 * setting behind permission prompts, sharing, track info dialogs and cache actions, and the
 * shuffle and repeat modes are kept in shared preferences.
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.mivorio.dev468896.app500418.Playlist.PlaylistSource;
import com.mivorio.dev468896.app500418.Playlist.RepeatMode;
import com.mivorio.dev468896.app500418.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Audio409641 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {
	/**
	 * Only read in this file, as the index handed to ActivityUtils.getActivityTitle when share
	 * text falls back to the screen's title; -1 is its starting value.
	 */
	int currentIndex = -1;
	/**
	 * Together with pendingItemIndex, names the ringtone action that is waiting on a permission
	 * answer: 1 ringtone, 2 notification sound, 3 alarm, matching the context menu group ids. Both
	 * are set before any permission request, read back in onActivityResult and
	 * onRequestPermissionsResult, and reset to -1 once the action is handled or refused.
	 */
	private int pendingRequestCode = -1;
	private int pendingItemIndex = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart; the service intents built in this class
	 * pass player type 0 regardless.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so quick taps on the shuffle or repeat indicator replace the
	 * shown text instead of queuing a new toast for each tap.
	 */
	private Toast toast = null;
	/**
	 * backgroundColor changes only when applyColors gets a colour other than opaque white.
	 * primaryColor and secondaryColor start as translucent white and are overwritten by
	 * applyThemeColors, which runs at the end of onCreate.
	 */
	private int backgroundColor, primaryColor = 0xDFFFFFFF, secondaryColor = 0xDFFFFFFF;
	/**
	 * serviceBound turns true in onServiceConnected, while bindRequested turns true as soon as
	 * bindService is called, so onStart and playTrack do not bind a second time while the
	 * connection is still pending. onStop resets both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * True from the cache connection's onServiceConnected until onStop releases and unbinds the
	 * service; onStart binds again only while it is false.
	 */
	private boolean cacheBound;
	/**
	 * Set from the binder's weak reference on connect and cleared in onDestroy; every use checks
	 * it for null, since it is absent until the connection arrives.
	 */
	private AudioService audioService;
	/**
	 * Feature switches for the options and context menus; all start true, and the handlers check
	 * them again when an entry is chosen.
	 */
	private boolean ringtoneMenuEnabled = true, notificationMenuEnabled = true, alarmMenuEnabled = true, shareContextMenuEnabled = true, shareActionEnabled = true;
	private TextView trackTitleView, currentTimeView, totalTimeView;
	private SeekBar seekBar;
	private ImageButton playButton, pauseButton;
	/**
	 * Flipped by the blinker on every tick, so the current-time label alternates between visible
	 * and invisible while playback is paused.
	 */
	private boolean blinkOn = false;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the info
	 * callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started by the cache connection and cancelled in onStop; its loops check isCancelled before
	 * each item.
	 */
	private CacheSyncTask cacheTask;
	private AudioCacheService cacheService;

	/**
	 * Track to start once both the playlist and the service are available. It is read from the
	 * launching intent's AutoPlayTrack extra only on a fresh start, so recreation does not start
	 * it again; -1 means none, and setupAdapter or the service connection resets it after one use.
	 */
	private int autoPlayTrack = -1;
	private Playlist playlist;
	/**
	 * When true, track 0 is played by the same two paths that consume autoPlayTrack; onCreate
	 * clears it.
	 */
	private boolean pendingAutoPlay;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Static, so one ad gate is shared by every instance of this screen.
	 */
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
	/**
	 * refreshMenuItem exists only after onCreateOptionsMenu kept the refresh item.
	 * startProgressWhenReady records a progress request made before that point so the menu code
	 * can replay it, and needRefreshAction decides whether the refresh item is kept at all; the
	 * two flags survive recreation through the saved state.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	/**
	 * Result of Playlist.isExpandable for this screen's track arrays. When true the playlist goes
	 * through Audio409641_PlaylistManager (load, expand, save) instead of being built in onCreate,
	 * and onStop and onRestart act on it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set while a configuration-change instance is being retained and cleared again in onPause.
	 */
	private boolean retainingConfig;
	private int displayRotation = -1;

	/**
	 * Item whose details dialog 3 is fetching. It is stored in the saved state; on recreation
	 * onCreate then requests the playlist load with a max age of 0, and dialog 3's preparation
	 * restarts the lookup for this item.
	 */
	private AudioItem pendingTrackInfoItem;
	/**
	 * The running lookup task, kept so that cancelling dialog 3 or destroying the activity can
	 * cancel it.
	 */
	private TrackInfoTask infoTask;
	/**
	 * URI of the last live stream whose lookup failed with ERROR_BAD_HTML or ERROR_NOT_FETCHED;
	 * later requests for that same URI skip the download and show the item without stream data. It
	 * is saved under the key "LastBad7Html", which onCreate must read back with exactly that
	 * spelling.
	 */
	private volatile String lastBadHtml;

	/**
	 * Content of track info dialog 2. showingTrackInfo is true while the dialog is meant to be up,
	 * and its OK and cancel handlers clear it. All of these fields go into the saved state, so the
	 * dialog comes back with the same text and scroll offset after recreation.
	 */
	private boolean showingTrackInfo;
	private View trackInfoView;
	private String trackInfoTitle;
	private String trackInfoArtist;
	private String trackInfoAlbum;
	private String trackInfoYear;
	private String trackInfoDescription;
	private String trackInfoShoutcast;
	private int trackInfoScrollY;

	/**
	 * Shows or hides the current-time label on each tick. It is started when the service reports
	 * Paused and stopped through stopBlinking or onDestroy.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		public void run() {
			if(currentTimeView != null) {
				currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	/**
	 * Copies the service position into the seek bar and the time label, then reposts itself after
	 * 1000 ms only while the service is playing, so the chain ends on its own after a pause or
	 * stop. A position of -1 shows "0:00" in the label.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if(audioService != null && seekBar != null) {
				int msec = audioService.getPosition();
				if(msec != -1) {
					seekBar.setProgress(msec);
					setCurrentTime(FormatUtils.formatMilliseconds(msec));
				} else {
					seekBar.setProgress(msec);
					setCurrentTime("0:00");
				}
				if(audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Whether ads show here is decided by the shared gate with the key "none".
	 */
	@Override
	protected final boolean isAdEnabled() {
		return adGate.isEnabled(this, "none");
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
	protected final String getActivityTitle() {
		return getString(R.string.Audio409641_activity_title);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * An opaque white background leaves the control bar's colour alone. The foreground goes to
	 * applyThemeColors, where opaque white (0xFFFFFFFF, which is -1 as a Java int) means the
	 * toolbar theme's text colour is used instead.
	 */
	@Override
	protected final void applyColors(int background, int foreground) {
		if(background != 0xFFFFFFFF) {
			this.backgroundColor = background;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if(layout != null) {
				layout.setBackgroundColor(backgroundColor);
			}
		}
		applyThemeColors(foreground);
	}
	
	/**
	 * Builds "title (artist, album, year)" from only the non-empty parts, adds the URI after a
	 * space when the item allows sharing it, and wraps the result in the listening_to string.
	 * Example: title "Song", empty artist, album "Live", year "1999" gives "Song (Live, 1999)".
	 * With an empty title only the URI is used, whether or not shouldShareUrl allows it, and a
	 * null item formats an empty string.
	 */
	private String buildShareText(AudioItem item) {
		String shareText = "";
		if(item != null) {
			String title = item.title;
			if(title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasArtist || hasAlbum || hasYear) {
					title += " (";
					if(hasArtist) {
						title += artist;
						if(hasAlbum) {
							title += ", " + album;
						}
						if(hasYear) {
							title += ", " + year;
						}
					} else if(hasAlbum) {
						title += album;
						if(hasYear) {
							title += ", " + year;
						}
					} else if(hasYear) {
						title += year;
					}
					title += ")";
				}
				shareText = title;
				if(item.shouldShareUrl()) {
					if(shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.uri;
				}
			} else {
				String uriString = item.uri;
				if(uriString != null && uriString.length() > 0) {
					shareText = item.uri;
				}
			}
		}
		shareText = getString(R.string.listening_to, shareText);
		return shareText;
	}
	
	/**
	 * The share action is pinned to the action bar, or removed when sharing is off. The refresh
	 * item is kept only when needRefreshAction is set; if startRefreshProgress was called before
	 * the menu existed, the progress is shown now that the item can be found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}
	
	/**
	 * Anything not marked handled here is passed on to super. The shuffle entries leave handled
	 * false, so they also reach super.onOptionsItemSelected after the mode is changed, and the
	 * repeat entries count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
			// This entry only shows the no-current-track toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			break;

			// Refresh stores the list's scroll position and asks the playlist manager to rebuild
			// the playlist; expandPlaylist also starts the refresh progress, which the
			// PLAYLIST_EXPANDED or ERROR broadcast stops.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				getEventKey();
				getString(R.string.Audio409641_activity_title);
				handled = true;
			break;

			// Share text prefers what the service reports as now playing, skipping the no_track
			// placeholder, with the current item's URI appended when it may be shared. Without a
			// prepared service it uses the local playlist's current item through buildShareText,
			// and if neither produced text the screen title is shared instead.
			case R.id.share:
				String media = "";
				if(audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						media = getString(R.string.listening_to, title);
					}
					AudioItem item1 = audioService.getCurrentItem();
					if(item1 != null && item1.shouldShareUrl()) {
						if(media.length() > 0) {
							media += " ";
						}
						media += item1.uri;
					}
				} else if(playlist != null && playlist.getCurrentIndex() != -1) {
					media = buildShareText(playlist.getCurrentItem());
				}
				if(media.length() == 0) {
					String appName = ActivityUtils.getActivityTitle(this, currentIndex);
					media = getString(R.string.listening_to, appName);
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, media);
				startActivity(shareIntent);
				handled = true;
			break;

			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			break;

			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
			break;

			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;

			// Stop goes through startService with the service's stop action, the same route the
			// stop button uses.
			case R.id.stop:
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
			break;
		}
		if(!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Ticks the submenu entries that match the current shuffle and repeat modes. Those come from
	 * the saved preferences first, so the ticks follow the last choice even before a playlist
	 * exists; OFF and any unlisted repeat value tick repeat_mode_off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if(shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if(subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if(checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if(repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if(subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch(mode) {
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
					break;

					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
					break;

					default:
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if(checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected final String getActivityType() {
		return "Audio";
	}
	
	/**
	 * Counts as a phone unless TelephonyManager reports PHONE_TYPE_NONE; a missing
	 * TelephonyManager also counts as a phone. This decides whether the ringtone entry is offered
	 * and whether setTrackAs accepts the ringtone type.
	 */
	private boolean isCellularDevice() {
		boolean isCellular = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(tm != null) {
			int phoneType = tm.getPhoneType();
			isCellular = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return isCellular;
	}
	
	/**
	 * Setting a sound needs external storage in the MEDIA_MOUNTED state; read-only or removed
	 * storage fails this check.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * If the refresh item is not in the menu yet, only the flag is set, and onCreateOptionsMenu
	 * calls this again once the item exists. Expanding the item's action view is what shows the
	 * progress.
	 */
	private void startRefreshProgress() {
		if(refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * The pending flag is cleared even when the item is missing, so a later menu creation does not
	 * start progress that is no longer wanted.
	 */
	private void stopRefreshProgress() {
		if(refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up again on each call because onStop drops the reference. When the
	 * service holds this playlist and is prepared, the bar's range becomes the track duration, the
	 * title is filled only if none or the placeholder is shown, position and total time are
	 * copied, and the one-second updater starts if playing. Otherwise every control returns to its
	 * idle state and the list is redrawn.
	 */
	private void updatePlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {
			if(audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if(audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// Keeps a title set by a broadcast or restored from the saved state; only a
					// missing view, missing text or the no_track placeholder is replaced.
					if(trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					String s;
					int msec = audioService.getPosition();
					if(msec != -1) {
						seekBar.setProgress(msec);
						s = FormatUtils.formatMilliseconds(msec);
					} else {
						seekBar.setProgress(0);
						s = "0:00";
					}
					setCurrentTime(s);
					msec = audioService.getDuration();
					if(msec != -1) {
						s = FormatUtils.formatMilliseconds(msec);
					} else {
						s = "0:00";
					}
					setTotalTime(s);
					// Starts the progressUpdater chain, which keeps reposting itself for as long
					// as the service plays.
					if(audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Reattached on every refresh. Only changes made by the user are acted on: they
				// seek the service when it holds this playlist and always update the time label,
				// so a drag shows the target time even without playback.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar bar) {}
					public void onStartTrackingTouch(SeekBar bar) {}
					public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						if(fromUser && audioService != null) {
							if(isServicePlayingPlaylist()) {
								audioService.seekTo(progress);
							}
							String time = FormatUtils.formatMilliseconds(progress);
							setCurrentTime(time);
						}
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The playlist object is handed over through the static setCurrentPlaylist, so it must be set
	 * before startService; the intent itself carries only the SAVE action and the file name that
	 * loadPlaylist and expandPlaylist also use.
	 */
	private void savePlaylist() {
		String filename = "Audio409641_playlist.json";
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.action.SAVE", null, this, Audio409641_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		Audio409641_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Leaves the label visible, because the blinker may have stopped on a tick that hid it.
	 */
	private void stopBlinking() {
		if(blinker != null) {
			if(currentTimeView != null) {
				blinker.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs when a live-stream lookup finishes; the UI work is posted to the main-thread handler.
	 * It removes progress dialog 3, fills the info fields and shows dialog 2. With a real result
	 * the title becomes the item title, a blank line and the current song, so "Radio" and "Tune"
	 * give "Radio", an empty line, then "Tune", and the stream text lists status, listener counts
	 * and bitrate on separate lines. DownloadResult.empty() is compared by reference, and with it
	 * the stream section stays empty.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		pendingTrackInfoItem = null;
		if(handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(3);
					String metadata = "";
					if(result != null && result != DownloadResult.empty()) {
						String newLine = System.getProperty("line.separator");
						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + newLine + newLine + result.getSongTitle() : item.title;
						
						String online = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						String current = getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newLine;
						String peak = getString(R.string.metadata_peak_listeners, result.peakListeners) + newLine;
						String max = getString(R.string.metadata_max_listeners, result.maxListeners) + newLine;
						String bitrate = getString(R.string.metadata_bitrate, result.bitrate);
						metadata = online + newLine + current + peak + max + bitrate;
					} else {
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = metadata;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					differsFromLastBadHtml(item.uri);
				}
			});
		}
	}
	
	/**
	 * SEQUENTIAL sets the shuffle icon with the secondary tint, SHUFFLE keeps the current icon
	 * with the primary tint, and any other value sets the icon and secondary tint and returns
	 * before the shared tint line.
	 */
	private void updateShuffleIndicator(ShuffleMode mode) {
		ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(button != null) {
			int color = secondaryColor;
			switch(mode) {
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				break;

				case SHUFFLE:
					color = primaryColor;
				break;
				
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * When shuffle turns on the local playlist is reordered first, then the service's copy gets
	 * the same mode. The indicator is redrawn and the mode name is saved under PLAYLIST_MODE,
	 * which getSavedShuffleMode reads back with valueOf, so only enum names may be stored there.
	 * Options menu callers pass a null message and get no toast.
	 */
	private void setPlaylistMode(ShuffleMode mode, String toastMessage) {
		if(playlist != null) {
			playlist.shuffleMode = mode;
			if(mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if(audioService != null) {
			Playlist serviceList = audioService.getPlaylist();
			if(serviceList != null) {
				serviceList.shuffleMode = mode;
				// The local list was already shuffled above. The service list is shuffled
				// separately only when there is no local playlist or hasSameOrder says the two
				// differ.
				if(mode == ShuffleMode.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * OFF shows the plain repeat icon in the secondary colour, ONE_TRACK the repeat-one icon and
	 * ALL_TRACKS the plain icon, both in the primary colour. Any other value sets the plain icon
	 * with the secondary colour and returns before the final tint.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		int color = secondaryColor;
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if(indicator != null) {
			switch(mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				break;
				
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = primaryColor;
				break;
				
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = primaryColor;
				break;
				
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The mode goes to the service and the local playlist when they exist, the indicator follows,
	 * and the name is saved under REPEAT_MODE for getSavedRepeatMode, so the choice is kept even
	 * when neither target exists yet.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * One listener serves both buttons and tells them apart by the button constant it receives;
	 * the cancel listener covers the back key and outside taps, which the button listener does not
	 * see.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		    .setPositiveButton(android.R.string.ok, listener)
		    .setNegativeButton(android.R.string.cancel, listener)
		    .setOnCancelListener(cancelListener);
		    
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Pause is shown only when playback is running and the service holds this playlist; every
	 * other case shows Play, so another screen's playback never shows Pause here. Exactly one of
	 * the two buttons is visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isPlayingPlaylist = playing && isServicePlayingPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for a non-null URI that is not the one recorded as failing; a null URI gives false.
	 */
	private boolean differsFromLastBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Asks the playlist manager to read the saved playlist file, sending maxAgeMillisecs as the
	 * MAX_AGE_MILLISECS extra (callers pass one day, 86,400,000 ms, or 0). The answer arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes the receiver expand
	 * the playlist from the resource arrays.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		String filename = "Audio409641_playlist.json";
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.action.LOAD", null, this, Audio409641_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * The pending pair is stored first because the answer arrives later in
	 * onRequestPermissionsResult, which reads pendingItemIndex; the request code is the action
	 * code itself, 1, 2 or 3. When storage access is already granted, the action runs at once and
	 * the pair is reset.
	 */
	private void requestStoragePermission(int requestCode, int itemIndex) {
		pendingRequestCode = requestCode;
		pendingItemIndex = itemIndex;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user; the permission is requested again once they accept it.
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
						case DialogInterface.BUTTON_POSITIVE:
							String[] permissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
							ActivityCompat.requestPermissions(Audio409641.this, permissions, pendingRequestCode);
						break;
						
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingItemIndex = -1;
						break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingItemIndex = -1;
					}    
				});
			} else {
				// No explanation needed, we can request the permission.
				String[] permissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
				ActivityCompat.requestPermissions(this, permissions, pendingRequestCode);
			}
		} else {
			switch(requestCode) {
				case 1:
					setTrackAs(itemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
				
				case 2:
					setTrackAs(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
	
				case 3:
					setTrackAs(itemIndex, RingtoneManager.TYPE_ALARM);
				break;
			}
			pendingRequestCode = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * Below Android 6.0 WRITE_SETTINGS is granted at install time, so only newer versions need the
	 * Settings.System check.
	 */
	private boolean canWriteSettings() {
		boolean canWrite;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		} else {
			canWrite = true;
		}
		return canWrite;
	}

	/**
	 * The user is asked first. OK opens the system write-settings screen for this package with
	 * request code 50, and onActivityResult carries on with the storage step using the stored
	 * pair; cancelling or the negative button drops the pending action.
	 */
	private void requestWriteSettingsPermission(int requestCode, int itemIndex) {
		pendingRequestCode = requestCode;
		pendingItemIndex = itemIndex;
		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				switch (button) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, 50);
				break;
				
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingRequestCode = -1;
					pendingItemIndex = -1;
				break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingItemIndex = -1;
			}    
		});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play gives the service this playlist and starts the current track, or index 0 when there is
	 * no playlist. Previous and next go to the service only while it holds this playlist;
	 * otherwise they just move the local selection and redraw the list without playing. The repeat
	 * indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			if(id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio409641.this, audioService.getClass());
					int position = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
					startService(intent);
					getEventKey();
					getString(R.string.Audio409641_activity_title);
				}
			} else {
				if(id == R.id.pause) {
					if(audioService != null) {
						Intent intent = new Intent(audioService.getPauseAction(), null, Audio409641.this, audioService.getClass());
						startService(intent);
					}
				} else {
					if(id == R.id.stop) {
						if(audioService != null) {
							Intent intent = new Intent(audioService.getStopAction(), null, Audio409641.this, audioService.getClass());
							startService(intent);
						}
					} else {
						if(id == R.id.prev) {
							if(isServicePlayingPlaylist()) {
								Intent intent = new Intent(audioService.getPreviousAction(), null, Audio409641.this, audioService.getClass());
								startService(intent);
							} else if(playlist != null) {
								playlist.previous();
								RecyclerView.Adapter adapter = recyclerView.getAdapter();
								if(adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(Audio409641.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
						} else {
							if(id == R.id.next) {
								if(isServicePlayingPlaylist()) {
									Intent intent = new Intent(audioService.getNextAction(), null, Audio409641.this, audioService.getClass());
									startService(intent);
								} else if(playlist != null) {
									playlist.next(Playlist.AdvanceReason.MANUAL);
									RecyclerView.Adapter adapter = recyclerView.getAdapter();
									if(adapter != null) {
										adapter.notifyDataSetChanged();
									}
								} else {
									Toast.makeText(Audio409641.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
								}
							} else {
								if(id == R.id.indicator_shuffle) {
									if(getShuffleMode() == ShuffleMode.SEQUENTIAL) {
										setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
									} else {
										setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
									}
								} else {
									if(id == R.id.indicator_repeat) {
										RepeatMode mode = getRepeatMode();
										switch(mode) {
											case OFF:
												setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
											break;
			
											case ONE_TRACK:
												setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
											break;
			
											case ALL_TRACKS:
												setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
											break;

											default:
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Context entries carry the playlist position as their item id and the action as their group
	 * id, so the position comes from getItemId and the switch runs on getGroupId. Groups 14 and 15
	 * play the track, 1 to 3 set a ringtone, notification or alarm sound, 4 shares, 6 opens track
	 * info, 11 to 13 and 19 are cache actions, and 16 to 18 pause, stop or rewind the current
	 * track.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		if(position != -1) {
			switch(item.getGroupId()) {
				case 14:
				case 15:
					playTrack(position);
					getEventKey();
					getString(R.string.Audio409641_activity_title);
					handled = true;
				break;
				
				case 1:
					// From Android 6.0 setting a sound needs WRITE_SETTINGS first; the storage
					// permission step follows either at once or after the settings screen returns.
					if(ringtoneMenuEnabled) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if(canWriteSettings()) {
								requestStoragePermission(1, position);
							} else {
								requestWriteSettingsPermission(1, position);
							}
						} else {
							requestStoragePermission(1, position);
						}
					}
					handled = true;
				break;
				
				case 2:
					if(notificationMenuEnabled) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if(canWriteSettings()) {
								requestStoragePermission(2, position);
							} else {
								requestWriteSettingsPermission(2, position);
							}
						} else {
							requestStoragePermission(2, position);
						}
					}
					handled = true;
				break;
				
				case 3:
					if(alarmMenuEnabled) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if(canWriteSettings()) {
								requestStoragePermission(3, position);
							} else {
								requestWriteSettingsPermission(3, position);
							}
						} else {
							requestStoragePermission(3, position);
						}
					}
					handled = true;
				break;
				
				// The share text is built from the chosen row rather than the playing track; a
				// missing playlist or item shows an error toast and nothing is sent.
				case 4:
					if(shareContextMenuEnabled) {
						Intent shareIntent = null;
						if(playlist != null) {
							AudioItem item1 = playlist.getItem(position);
							if(item1 != null) {
								String media = buildShareText(item1);
								if(media.length() == 0) {
									String appName = ActivityUtils.getActivityTitle(this, currentIndex);
									media = getString(R.string.listening_to, appName);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, media);
							} else {
								String message = getString(R.string.error_could_not_get_selected_item);
								Toast.makeText(this, message, Toast.LENGTH_LONG).show();
							}
						} else {
							String message = getString(R.string.error_no_playlist);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
						if(shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
				break;
				
				// Only records the item and shows progress dialog 3; onPrepareDialog starts the
				// actual lookup.
				case 6:
					if(playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if(item1 != null) {
							pendingTrackInfoItem = item1;
							showDialog(3);
						}
					}
					handled = true;
				break;
				
				// Download, then play: a play intent for AudioService with track index, player
				// type 0, playlist id, manager prefix, title and a PendingIntent that reloads the
				// saved playlist is wrapped in a PendingIntent and handed to the cache service as
				// its autoplay intent. Fresh request codes from RequestCodes.next keep each
				// PendingIntent from matching an earlier one with the same target, which with
				// flags 0 would come back with its old extras. Only remote, non-live items
				// qualify.
				case 11:
					if(playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if(item1 != null && item1.isRemote()) {
							if(!item1.type.isLiveStream()) {
								int requestCode = RequestCodes.next();
								Playlist currentList = playlist;
								String title = item1.title;
								Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, Audio409641.this, AudioService.class);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
								if(currentList != null) {
									playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentList.id);
								}
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409641_PlaylistManager.getActionPrefix());
								if(title != null && !title.isEmpty()) {
									playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
								}
								Intent loadIntent = Audio409641_PlaylistManager.createLoadIntent(this, "Audio409641_playlist.json");
								PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
								playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
								PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
								if(pendingPlayIntent != null) {
									if(cacheService != null) {
										cacheService.download(item1.uri, false, true, pendingPlayIntent);
									} else {
										Intent downloadService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										downloadService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
										downloadService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
										downloadService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingPlayIntent);
										startService(downloadService);
									}
									getEventKey();
									getString(R.string.Audio409641_activity_title);
								} else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					handled = true;
				break;
				
				// Download only, with autoplay off, using the same bound-or-start choice as group
				// 11.
				case 12:
					if(playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if(item1 != null && item1.isRemote()) {
							if(!item1.type.isLiveStream()) {
								if(cacheService != null) {
									cacheService.download(item1.uri, false);
								} else {
									Intent downloadService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
									downloadService.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
									startService(downloadService);
								}
							}
						}
					}
					handled = true;
				break;
				
				// Cancelling needs the bound service; without it nothing happens.
				case 13:
					if(playlist != null && cacheService != null) {
						AudioItem item1 = playlist.getItem(position);
						if(item1 != null) {
							cacheService.cancelDownload(item1.uri);
						}
					}
					handled = true;
				break;
	
				// Pause and stop act only when the service holds this playlist and the row is its
				// current track, and autoplay is switched off before the intent goes out. Example:
				// with the service on row 2, pausing from row 5 does nothing.
				case 16:
					if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if(playlist.isCurrentIndex(position)) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					handled = true;
				break;
				
				case 17:
					if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if(playlist.isCurrentIndex(position)) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					handled = true;
				break;
				
				// Rewind: for the track the service is on, seek to 0 and reset the cached
				// position; for any other row only the cached position is reset, which needs the
				// cache service. The list is redrawn only when something changed.
				case 18:
					if(audioService != null && playlist != null) {
						boolean needToFlush = false;
						if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.playerType = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if(cacheService != null) {
								cacheService.setPosition(playlist.getUri(position), 0);
							}
							needToFlush = true;
						} else {
							if(cacheService != null) {
								cacheService.setPosition(playlist.getUri(position), 0);
								needToFlush = true;
							}
						}
						if(needToFlush) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
				break;
				
				// Deletes the cached copy directly, or through a DELETE intent when the cache
				// service is not bound.
				case 19:
					if(playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if(item1 != null) {
							if(cacheService != null) {
								cacheService.delete(item1.uri);
							} else {
								Intent downloadService = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								downloadService.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
								startService(downloadService);
							}
						}
					}
					handled = true;
				break;

				default:
				break;
			}
		}
		if(!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Inflates the control bar, wires the buttons, restores dialog and title state, chooses how
	 * the playlist is obtained and finally themes the controls. The playlist comes from a manager
	 * load when the list is expandable and the manager is idle, from a direct build of the
	 * resource arrays when it is not expandable, or, while the manager is busy, only the flags are
	 * restored and its broadcast is awaited.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Audio409641_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated root keeps the id from its own layout instead of
			// taking the stub's id.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if(inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if(prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if(repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true); // does not change size as items are added/removed
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		// showingInfo also turns true when a lookup was in progress, so either case requests the
		// load with a max age of 0.
		boolean showingInfo;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingTrackInfoItem != null) {
				showingInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The restored title is shown at once so the bar is not blank until the service
			// connects.
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showingInfo = false;
		}
		
		Intent intent = getIntent();
		// Extras are read only on a fresh start; after recreation autoPlayTrack stays -1, so the
		// launch track is not started twice.
		if((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		pendingAutoPlay = false;
		// While the manager is loading or expanding, no new request is made; its broadcast
		// delivers the playlist.
		if(!Audio409641_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio409641_track_types, R.array.Audio409641_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, or 0 when track info is showing or
				// being fetched.
				long maxAge = showingTrackInfo || showingInfo ? 0L : 24L * 60L * 60L * 1000L;
				loadPlaylist(maxAge);
			} else {
				// Non-expandable lists are built here from the four resource arrays with the saved
				// modes, and the adapter is set up at once, which also handles autoplay if the
				// service is already bound.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audio409641/playlist_39";
				Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audio409641_track_files, R.array.Audio409641_track_titles, R.array.Audio409641_track_descriptions, R.array.Audio409641_track_types);
				tracks.source = PlaylistSource.AUTOMATIC;
				tracks.shuffleMode = getShuffleMode();
				tracks.repeatMode = getRepeatMode();
				tracks.activityClassName = getClass().getName();
				playlist = tracks.build();
				setupAdapter();
			}
		} else {
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio409641_track_types, R.array.Audio409641_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion in progress shows the refresh progress; a load does not.
			if(Audio409641_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}
		// Volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
		// -1 selects the toolbar theme's text colour for the controls.
		applyThemeColors(-1);
	}

	/**
	 * Dialog 2 shows track info from an inflated view kept in trackInfoView; its OK and cancel
	 * clear showingTrackInfo so it is not brought back after recreation. Dialog 3 is the lookup
	 * progress; cancelling it cancels the task and removes the dialog, so the next showDialog(3)
	 * builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog;
		Dialog dialog;
		switch(id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setCancelable(true)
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
					});
				dialog = builder.create();
			break;
			
			case 3:
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingTrackInfoItem = null;
							removeDialog(3);
						}
					}
				});
			break;
			
			default:
				dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Called before each showing. For dialog 2, each of the artist, album, year, stream and
	 * description sections shows its heading, rule and text only when the value is non-empty and
	 * is hidden otherwise, so the reused view never keeps an older track's rows. For dialog 3 the
	 * lookup starts here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView titleText;
		if(id == 2) {
			if(showingTrackInfo && trackInfoView != null) {
				titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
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
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

				        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				        if(scrollView != null) {
							// Posted so the scroll happens after the new text has been laid out.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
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
			}
		} else if(id == 3) {
			// Live streams are queried with a Downloader unless their URI is the recorded failure,
			// asset tracks are read through an AssetFileDescriptor, and any other track goes to
			// MetadataLoadTask with its URI. Each task reports to a callback that closes dialog 3
			// and opens dialog 2.
			final AudioItem item = pendingTrackInfoItem;
			if(item != null) {
				if(item.type.isLiveStream()) {
					if(differsFromLastBadHtml(item.uri)) {
						pendingTrackInfoItem = item;
						StreamInfoCallback callback = new StreamInfoCallback(this, item);
						Downloader downloader = new Downloader(callback);
						infoTask = downloader;
						downloader.execute(new String[] { item.uri });
					} else {
						showTrackInfo(item, DownloadResult.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if(item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;
						try {
							String assetPath = item.uri;
							// The asset path is prefixed with the playlist folder when one is set:
							// folder "music" and URI "a.mp3" open "music/a.mp3".
							String prefix = playlist != null ? playlist.folder : null;
							if(prefix != null && !"".equals(prefix)) {
								assetPath = prefix + "/" + assetPath;
							}
							AssetFileDescriptor file = getAssets().openFd(assetPath);
							assetTask.execute(new AssetFileDescriptor[] { file });
						} catch(IOException e) {
				            e.printStackTrace();
				            infoTask = null;
							pendingTrackInfoItem = null;
							if(handler != null) {
								handler.post(new Runnable() {
									public void run() {
										Dialog dialog;
										AlertDialog.Builder builder;
										builder = new AlertDialog.Builder(Audio409641.this);
										builder.setMessage(R.string.error_getting_asset_info)
										    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										               // User clicked OK button
										           }
										       }
										    );
										    
										dialog = builder.create();
										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												showTrackInfo(item, DownloadResult.empty());
											}
										});
										dialog.show();
									}    
								});
							}
						}
					} else {
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
						infoTask = metadataTask;
						metadataTask.execute(new String[] { item.uri });
					}
				}
			} else if(handler != null) {
				handler.post(new Runnable() {
					public void run() {
						Dialog dialog;
						AlertDialog.Builder builder;
						builder = new AlertDialog.Builder(Audio409641.this);
						builder.setMessage(R.string.error_no_playlist_for_track_info)
						    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						               // User clicked OK button
						           }
						       }
						    );
						    
						dialog = builder.create();
						dialog.show();
					}    
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The list position is stored each time the screen leaves the foreground, so
	 * restoreListPosition can scroll back later.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * The lookup is cancelled so no callback opens dialogs for a destroyed activity; the service
	 * reference is dropped here, while unbinding happens in onStop.
	 */
	@Override
	public void onDestroy() {
		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if(blinker != null) {
			blinker.stop();
		}
		super.onDestroy();
	}

	/**
	 * The scroll offset is read only while dialog 2 is up; the other fields are always stored,
	 * nulls included, under the keys onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
	        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	        if(scrollView != null) {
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
	protected void onUserLeaveHint() {}

	/**
	 * Request code 50 is the write-settings screen: if access is now granted the stored action
	 * moves on to the storage step, otherwise it is dropped. Every code, 50 included, is also
	 * passed to super.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch(requestCode) {
			case 50:
				if(canWriteSettings()) {
					if(pendingRequestCode != -1 && pendingItemIndex != -1) {
						requestStoragePermission(pendingRequestCode, pendingItemIndex);
					}
				} else {
					pendingRequestCode = -1;
					pendingItemIndex = -1;
				}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The stored item index is used with the sound type matching the request code, and only when
	 * the first result is a grant. The pending pair is reset for every code, including those
	 * handed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch(requestCode) {
			case 1:
			    // If request is cancelled, the result arrays are empty.
			    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
			    }
			break;
				
			case 2:
			    // If request is cancelled, the result arrays are empty.
			    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
			    }
			break;

			case 3:
			    // If request is cancelled, the result arrays are empty.
			    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingItemIndex, RingtoneManager.TYPE_ALARM);
			    }
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingRequestCode = -1;
		pendingItemIndex = -1;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * has an item, the item is not a live stream, and, for the ringtone type only, that the device
	 * is a phone; notification and alarm sounds are allowed on any device. The item, playlist
	 * folder and type then go to SetRingtoneService, and each failed check shows its own toast.
	 */
	private void setTrackAs(int index, int ringtoneType) {
		if(isExternalStorageMounted()) {
			AudioItem item = null;
			if(playlist != null) {
				if(playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if(item != null) {
					if(item.type.isLiveStream()) {
						String type = getRingtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, type);
						Toast.makeText(Audio409641.this, message, Toast.LENGTH_LONG).show();
					} else if(isCellularDevice() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(Audio409641.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Audio409641.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio409641.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String type = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, type);
			Toast.makeText(Audio409641.this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the three RingtoneManager types used in this class have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int id;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				id = R.string.ringtone;
			break;
			
			case RingtoneManager.TYPE_NOTIFICATION:
				id = R.string.notification_sound;
			break;

			case RingtoneManager.TYPE_ALARM:
				id = R.string.alarm_sound;
			break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(id);
	}
	
	/**
	 * Negative positions are ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if(position < 0) return;
		playTrack(position);
		getEventKey();
		getString(R.string.Audio409641_activity_title);
	}

	/**
	 * Always returns "audio_event".
	 */
	private static String getEventKey() {
		return "Audio".toLowerCase() + "_event";
	}
	
	/**
	 * The audio service is bound once per start cycle, since the flags stop a second bind until
	 * onStop unbinds. Each receiver is registered only while its field is null, and onStop
	 * unregisters and clears them. The closing updatePlaybackUi shows whatever the current service
	 * reference reports, or the idle state when there is none, until the connection updates it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if(!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if(!cacheBound) {
			Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cache);
			bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache pass, unbinds the audio service, releases and unbinds the cache service, and
	 * unregisters all three receivers. The title view and seek bar references are dropped so the
	 * next start looks them up again, and any refresh progress is collapsed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(playlistExpandable && !Audio409641_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(cacheBound) {
			// release gets the bound instance before the field is cleared.
			AudioCacheService.release(this, cacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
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
		stopRefreshProgress();
	}

    /**
     * For an expandable playlist, AdLoader is reset and the manager's stored status picks the next
     * step: EXPANDED expands again, SAVED reloads the file with a one-day max age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	if(playlistExpandable) {
    		AdLoader.reset();
    		PlaylistStatus status = Audio409641_PlaylistManager.readStatus(this);
    		if(status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if(status == PlaylistStatus.SAVED) {
    			loadPlaylist(24L * 60L * 60L * 1000L);
    		}
    	}
    }

	/**
	 * The manager receives, through the static setCurrentPlaylist, a playlist built without tracks
	 * that carries this screen's id, source, modes and class name; the intent adds the resource
	 * ids of the four track arrays, the file name and SAVE_AFTER_EXPANDING set to true. The direct
	 * build in onCreate uses the same id string. Progress shows until a PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING broadcast arrives.
	 */
	private void expandPlaylist() {
		String filename = "Audio409641_playlist.json";
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409641_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audio409641/playlist_39";
		expander.source = PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.activityClassName = getClass().getName();
		Audio409641_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409641_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409641_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409641_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409641_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}
	
	/**
	 * Creates the adapter once and swaps the playlist into it on later calls, then scrolls to the
	 * saved position. Autoplay runs only when both playlist and service exist and the service is
	 * stopped or paused on a different playlist, so current playback is not interrupted. Example:
	 * autoPlayTrack 3 while the service plays this playlist leaves playback alone but still clears
	 * the request.
	 */
	private void setupAdapter() {
		if(recyclerView != null) {
			if(recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409641));
			} else {
				PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			restoreListPosition();
			if(playlist != null && audioService != null) {
				if(autoPlayTrack >= 0) {
					boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
					if(audioService.isStopped() || (audioService.isPaused() && !same)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					pendingAutoPlay = false;
				} else if(pendingAutoPlay) {
					boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
					if(audioService.isStopped() || (audioService.isPaused() && !same)) {
						playTrack(0);
					}
					pendingAutoPlay = false;
				}
			}
		}
	}
	
	/**
	 * Preferences file for the shuffle and repeat modes; the list position lives in the activity's
	 * own getPreferences file instead.
	 */
	private SharedPreferences getPrefs() {
		SharedPreferences prefs;
		int mode = MODE_PRIVATE;
		prefs = getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", mode);
		return prefs;
	}
	
	/**
	 * getSavedRepeatMode falls back to OFF when nothing is stored, so the playlist and service
	 * fallbacks here are reached only if getPrefs returns null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		RepeatMode mode;
		mode = getSavedRepeatMode();
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.repeatMode;
			} else if(audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		ShuffleMode mode;
		mode = getSavedShuffleMode();
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.shuffleMode;
			} else if(audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name;
	 * setRepeatMode writes only mode.name().
	 */
	private Playlist.RepeatMode getSavedRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			String s = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(s);
		}
		return mode;
	}

	/**
	 * As for repeat: SEQUENTIAL is the default, and valueOf throws on any text that is not a
	 * ShuffleMode name.
	 */
	private Playlist.ShuffleMode getSavedShuffleMode() {
		ShuffleMode mode = null;
		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			String s = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			mode = ShuffleMode.valueOf(s);
		}
		return mode;
	}

	/**
	 * Scrolls to the row stored by saveListState, or to row 0 when none was stored.
	 */
	private void restoreListPosition() {
		int position = 0;
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			position = prefs.getInt("listIndex", 0);
			if(layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * Stores the first completely visible row, e.g. 12 when rows 11 to 20 are on screen and row 11
	 * is partly cut off; with a playlist it also stores the playlist state name and current index.
	 */
	private void saveListState() {
		int listIndex = 0;
		if(layoutManager != null) {
			listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(listIndex == -1) {
				// No completely visible item; store the top of the list.
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if(editor != null) {
					editor.putInt("listIndex", listIndex);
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
	 * True whenever the service holds this same playlist, whether it is playing, paused or
	 * stopped; false when either side is missing.
	 */
	private boolean isServicePlayingPlaylist() {
		boolean playing;
		if(audioService != null && playlist != null) {
			playing = playlist.isSamePlaylist(audioService.getPlaylist());
		} else {
			playing = false;
		}
		return playing;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {}
	}

	/**
	 * Handles the playlist manager's results. LOADED and EXPANDED both install the manager's
	 * playlist with the current modes, hand it to the service and refresh the list and indicators;
	 * LOADED also saves the file again, refreshes the controls and restarts blinking if the
	 * service is paused on this playlist. NOT_LOADED falls back to expanding, and ERROR stops the
	 * progress only for ERROR_EXPANDING.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean assignToService = true;
				// Decided before the field is replaced: assignment is allowed when the service
				// exists and either has no playlist or has the same one as the old local list.
				// Example: a service playing another screen's playlist keeps it.
				if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
					assignToService = false;
				}
				// Modes are read before the swap; they normally come from the preferences, so the
				// new playlist takes the user's saved choice.
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Audio409641_PlaylistManager.getCurrentPlaylist();
				if(loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();
					if(assignToService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
					updatePlaybackUi();
					if(audioService != null && isServicePlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
						if(blinker != null) {
							blinker.start();
						}
					}
				}
			} else if("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean assignToService = true;
				if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
					assignToService = false;
				}
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist expanded = Audio409641_PlaylistManager.getCurrentPlaylist();
				if(expanded != null) {
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if(assignToService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}
				stopRefreshProgress();
			} else if("com.mivorio.dev468896.app500418.Audio409641.PlaylistManager.broadcast.ERROR".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if(s != null) {
					// valueOf throws on a status text that is not a PlaylistStatus name.
					PlaylistStatus status = PlaylistStatus.valueOf(s);
					if(status == PlaylistStatus.ERROR_EXPANDING) {
						stopRefreshProgress();
					}
				}
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the service's current track selected.
	private void syncServicePlaylist(Playlist newList) {
		// Callers assign the playlist field to newList first, so matches is checked against the
		// new list, and a service playlist with a different identity is left untouched. For the
		// same identity, the service's index is kept if the new list has the same item there;
		// otherwise the service's current item is looked up by item, then by URI. Example: the
		// service is on index 4 playing "x.mp3", the new list holds another item at 4 and "x.mp3"
		// at 6, so index 6 is selected. The playback state is copied before the handover.
		if(audioService != null && newList != null) {
			Playlist serviceList = audioService.getPlaylist();
			if(serviceList != null) {
				Playlist.prepare();
				if(!serviceList.matches(playlist)) {
					if(!serviceList.isSamePlaylist(newList)) {
						return;
					}
					int index = serviceList.getCurrentIndex();
					if(index == -1 || !AudioItem.areSame(newList.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if(current != null) {
							index = newList.indexOf(current);
							if(index == -1) {
								index = newList.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}
					if(newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				newList.state = audioService.getState();
			}
			audioService.setPlaylist(newList);
			audioService.playerType = 0;
		}
	}
	
	/**
	 * Broadcasts are ignored unless the service holds this playlist, so another screen's playback
	 * never changes these controls. After each state change the list is redrawn so the rows can
	 * reflect the new state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!isServicePlayingPlaylist()) return;
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(s);
				switch(state) {
					// Preparing shows the new title and the Pause button early and resets the
					// position to 0.
					case Preparing:
						if(audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlinking();
						if(seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
					break;
					
					// Playing does a full refresh, which also sets the bar's range and starts the
					// one-second updater.
					case Playing:
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						stopBlinking();
					break;
					
					case Paused:
						updatePlayPauseButtons(false);
						if(blinker != null) {
							blinker.start();
						}
					break;
					
					// Stopped resets the position and buttons; a real title is blanked, while the
					// no_track placeholder is kept.
					case Stopped:
						if(seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if(seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();
						if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
					break;

					default:
					break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if(seekBar != null) {
					// The position extra defaults to 0 when absent.
					int msec = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(msec);
					String s = FormatUtils.formatMilliseconds(msec);
					setCurrentTime(s);
				}
			} else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no_track placeholder; text that arrives while
				// the service is stopped is shown blank unless the placeholder is already on
				// screen.
				if(s == null || s.length() == 0) {
					s = getString(R.string.no_track);
				} else if(audioService != null) {
					if(audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
						s = "";
					}
				}
				setTrackTitle(s);
			} else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Service errors replace the title text instead of showing a toast.
				String s = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if(s != null) {
					setTrackTitle(s);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * The binder is a WeakBinder, so the service read from its reference can be null, and each use
	 * checks for that. After the controls are refreshed and blinking starts for a paused service,
	 * the service receives this playlist when it has none or an empty one, or, when it holds the
	 * same playlist, the local field switches to the service's instance so both work on one
	 * object. Autoplay here runs without setupAdapter's stopped-or-paused check.
	 */
	private final ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			WeakBinder serviceBinder = (WeakBinder)binder;
			audioService = (AudioService)serviceBinder.reference.get();
			serviceBound = true;
			updatePlaybackUi();
			if(audioService != null && isServicePlayingPlaylist()) {
				if(audioService.getState() == AudioService.PlaybackState.Paused) {
					if(blinker != null) {
						blinker.start();
					}
				}
			}
			if(playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if(serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				} else {
					if(playlist.isSamePlaylist(serviceList)) {
						playlist = serviceList;
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
						if(adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				}
				if(autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					pendingAutoPlay = false;
				} else if(pendingAutoPlay) {
					playTrack(0);
					pendingAutoPlay = false;
				}
			}
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		// Only the flag is cleared; the service reference stays until onDestroy.
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * Calls mergeAndDelete with audio_cache.dat, selects this screen's own file
	 * Audio409641_cache.dat, and only then starts the sync pass, so the pass reads records after
	 * the file is chosen.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			WeakBinder serviceBinder = (WeakBinder)binder;
			cacheService = (AudioCacheService)serviceBinder.reference.get();
			cacheBound = true;
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Audio409641_cache.dat");
			cacheTask = new CacheSyncTask();
			cacheTask.execute();
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			pendingTask = null;
		}
	};
	
	/**
	 * Last text given to setTrackTitle; compared with the no_track placeholder to tell whether a
	 * real title is shown, and stored in the saved state.
	 */
	private String statusText;
	
	/**
	 * The view is looked up lazily; playTrack and onStop drop the reference so the next call finds
	 * it again.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setCurrentTime(String time) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if(totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * -1 takes the toolbar theme's text colour; if the theme has no toolbar attribute,
	 * primaryColor keeps its previous value. The secondary colour is derived from the primary
	 * through the toolbar theme, or equals it without one. Buttons and time labels get the primary
	 * colour and the shuffle and repeat indicators the secondary one, which their update methods
	 * later change by mode.
	 */
	private void applyThemeColors(int color) {
		if(color == -1) {
			int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(toolbarThemeId != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
				primaryColor = color;
			}
		} else {
			primaryColor = color;
		}
		secondaryColor = primaryColor;
		int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if(toolbarThemeId != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId), primaryColor);
		}
		ImageView play = (ImageView)findViewById(R.id.play);
		if(play != null) {
			play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if(pause != null) {
			pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView title = (TextView)findViewById(R.id.track_title);
		if(title != null) {
			title.setTextColor(primaryColor);
		}
		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if(currentTime != null) {
			currentTime.setTextColor(primaryColor);
		}
		ImageView prev = (ImageView)findViewById(R.id.prev);
		if(prev != null) {
			prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView next = (ImageView)findViewById(R.id.next);
		if(next != null) {
			next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if(shuffle != null) {
			shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if(repeat != null) {
			repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView duration = (TextView)findViewById(R.id.time_total);
		if(duration != null) {
			duration.setTextColor(primaryColor);
		}
	}

    /**
     * Sets the local selection first, then reads the item through the adapter, so nothing is sent
     * before setupAdapter has run or when the position has no item. The service gets this playlist
     * and a play intent with the index; if it is not bound yet the same intent is also used to
     * bind, otherwise the controls refresh at once.
     */
    private void playTrack(int position) {
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		AudioItem item = null;
		if(adapter != null) {
			item = adapter.getItem(position);
		}
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if(!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
    }
    
    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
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

	/**
	 * Every entry uses the row position as its item id and the action as its group id, which
	 * onContextItemSelected reads back. Nothing is added for an invalid position, track info needs
	 * a non-null item, and the ringtone entry appears only on a phone.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneMenuEnabled && isCellularDevice()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationMenuEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmMenuEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for remote tracks
			// that are not live streams.
			if(item != null && item.isRemote() && !item.type.isLiveStream()) {
				AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
			}
			if(shareContextMenuEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	private CacheSnapshot pendingTask;

	/**
	 * Background pass that reconciles cache records with the files on storage and with what the
	 * service is playing. The Boolean result tells onPostExecute whether the list needs
	 * redrawing.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Holds the outer activity so the body reads its current playlist and service references
		 * directly.
		 */
		Audio409641 activity = Audio409641.this;
		
		@Override
		protected final Object doInBackground(Object[] params) {
			boolean changed = false;
			// A local copy, since onStop may clear the field while this runs.
			final AudioCacheService cacheService = activity.cacheService;
			// There is nothing to reconcile without both a playlist and the cache service.
			if(activity.playlist != null && cacheService != null) {
				// Read once per pass; they gate the file checks and the resumed downloads for
				// every item.
				boolean sdcardAvailable = StorageUtils.isCacheAllowed();
				boolean networkAvailable = StorageUtils.isStreamAllowed();
				boolean playingPlaylist = false;
				AudioItem currentItem = null;
				final AudioService audioService = activity.audioService;
				// With a service, records are also compared with playback; without one only the
				// stored files are checked, in the else branch.
				if(audioService != null) {
					playingPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
					if(playingPlaylist) {
						currentItem = audioService.getCurrentItem();
					} else {
						// With AudioItem.empty() as the current item, isSameAs is false for every
						// row, so no row is treated as playing.
						currentItem = AudioItem.empty();
					}
					int count = activity.playlist.size();
					for(int i = 0;i < count;i++) {
						if(isCancelled()) break;
						AudioItem item = activity.playlist.getItem(i);
						if(item != null) {
							String uriString = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
				        	if(cacheService.contains(uriString)) {
								CacheItem existing = cacheService.getCacheItem(uriString);
								// A record marked downloaded whose file is missing, or cannot be
								// checked because caching is not allowed, is marked not
								// downloaded.
								if(existing.downloaded) {
									boolean hasSdCardCopy = false;
									if(sdcardAvailable) {
										if(cacheService != null) {
											if(existing.fileName != null && existing.fileName.length() > 0) {
												String savePath = cacheService.getFilePath(existing.fileName);
												File file = new File(savePath);
												hasSdCardCopy = file.exists();
											}
										}
									}
									if(!hasSdCardCopy) {
										cacheService.setDownloaded(uriString, false);
										changed = true;
									}
								} else {
									// The reverse case: status DOWNLOADED with the flag off
									// becomes downloaded if the file exists, and otherwise drops
									// to status NONE.
									if(existing.status == CacheStatus.DOWNLOADED) {
										boolean hasSdCardCopy = false;
										if(sdcardAvailable) {
											if(cacheService != null) {
												if(existing.fileName != null && existing.fileName.length() > 0) {
													String savePath = cacheService.getFilePath(existing.fileName);
													File file = new File(savePath);
													hasSdCardCopy = file.exists();
												}
											}
										}
										if(hasSdCardCopy) {
											cacheService.setDownloaded(uriString, true);
										} else {
											cacheService.setStatus(uriString, CacheStatus.NONE);
										}
										changed = true;
									}
								}
				        		CacheStatus status = existing.status;
				        		// Queued downloads resume only when streaming is allowed and only
				        		// for remote, non-live items. A PLAYING or STREAMING status on a
				        		// row that is not the service's current track becomes STOPPED.
				        		if(networkAvailable && status == CacheStatus.QUEUED) {
					        		boolean isStreaming = item.isRemote() && !item.type.isLiveStream();
					        		if(isStreaming) {
					        			cacheService.download(item.uri, false);
					        		}
			        			} else if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
			        				if(!playingPlaylist || !isCurrentItem) {
					        			cacheService.setStatus(uriString, CacheStatus.STOPPED);
						        		changed = true;
			        				}
			        			}
				        	}
							// The current row gets its status from the service: STREAMING or
							// PLAYING while playing, PAUSED while paused; a stopped service leaves
							// it unchanged here.
							if(playingPlaylist && isCurrentItem) {
			        			if(audioService.isPlaying()) {
			        				if(audioService.isStreaming()) {
			        					cacheService.setStatus(uriString, CacheStatus.STREAMING);
			        				} else {
			        					cacheService.setStatus(uriString, CacheStatus.PLAYING);
			        				}
						        	changed = true;
			        			} else if(audioService.isPaused()) {
			        				cacheService.setStatus(uriString, CacheStatus.PAUSED);
						        	changed = true;
			        			}
							}
						}
					}
				} else {
					int count = activity.playlist.size();
					for(int i = 0;i < count;i++) {
						if(isCancelled()) break;
						AudioItem item = activity.playlist.getItem(i);
						if(item != null) {
							String uriString = item.uri;
				        	if(cacheService.contains(uriString)) {
								CacheItem existing = cacheService.getCacheItem(uriString);
								if(existing.downloaded) {
									boolean hasSdCardCopy = false;
									if(sdcardAvailable) {
										if(cacheService != null) {
											if(existing.fileName != null && existing.fileName.length() > 0) {
												String savePath = cacheService.getFilePath(existing.fileName);
												File file = new File(savePath);
												hasSdCardCopy = file.exists();
											}
										}
									}
									if(!hasSdCardCopy) {
										cacheService.setDownloaded(uriString, false);
										changed = true;
									}
								} else {
									if(existing.status == CacheStatus.DOWNLOADED) {
										boolean hasSdCardCopy = false;
										if(sdcardAvailable) {
											if(cacheService != null) {
												if(existing.fileName != null && existing.fileName.length() > 0) {
													String savePath = cacheService.getFilePath(existing.fileName);
													File file = new File(savePath);
													hasSdCardCopy = file.exists();
												}
											}
										}
										if(hasSdCardCopy) {
											cacheService.setDownloaded(uriString, true);
										} else {
											cacheService.setStatus(uriString, CacheStatus.NONE);
										}
										changed = true;
									}
								}
				        	}
						}
					}
				}
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {}

		@Override
		protected final void onPostExecute(Object object) {
			// Runs on the UI thread; the list is redrawn only when the pass changed a record and
			// was not cancelled.
			Boolean changed = (Boolean)object;
			if(!isCancelled()) {
				if(changed.booleanValue()) {
					if(activity.recyclerView != null) {
						RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Passes a finished live-stream lookup to showTrackInfo, which moves the dialog work onto the
	 * main-thread handler.
	 */
	static final class StreamInfoCallback
	implements Downloader.DownloadListener2
	{
		final Audio409641 outer;
		final AudioItem item;

		StreamInfoCallback(Audio409641 audio409641, AudioItem audioitem)
		{
			outer = audio409641;
			this.item = audioitem;
		}

		@Override
		public final void onDownloadComplete(DownloadResult downloadresult)
		{
			outer.showTrackInfo(item, downloadresult);
		}

		@Override
		public final void onDownloadError(String streamUri, int errorCode)
		{
			// Only error codes -3 and -1 keep the stream's URI as lastBadHtml; all other errors are
			// ignored.
			if(errorCode == Downloader.ERROR_BAD_HTML || errorCode == Downloader.ERROR_NOT_FETCHED)
			{
				outer.lastBadHtml = streamUri;
				return;
			} else
			{
				return;
			}
		}
	}

	/**
	 * Fills the dialog fields from the tag data and replaces progress dialog 3 with info dialog 2.
	 * A null result clears artist, album and year so their sections stay hidden, and the stream
	 * section is always cleared for these tracks.
	 */
	static final class TrackInfoCallback
	implements MetadataListener
	{
		final Audio409641 outer;
		final AudioItem item;

		TrackInfoCallback(Audio409641 audio409641, AudioItem audioitem)
		{
			outer = audio409641;
			this.item = audioitem;
		}

		@Override
		public final void onMetadataLoaded(TrackInfo trackinfo)
		{
			outer.removeDialog(3);
			outer.infoTask = null;
			outer.trackInfoTitle = item.title;
			if(trackinfo != null)
			{
				outer.trackInfoArtist = trackinfo.artist;
				outer.trackInfoAlbum = trackinfo.album;
				outer.trackInfoYear = trackinfo.year;
			} else
			{
				outer.trackInfoArtist = "";
				outer.trackInfoAlbum = "";
				outer.trackInfoYear = "";
			}
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			outer.trackInfoScrollY = 0;
			outer.showingTrackInfo = true;
			outer.pendingTrackInfoItem = null;
			outer.showDialog(2);
		}
	}
}
