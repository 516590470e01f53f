/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stream,
 * download, rewind, share or delete it. The activity binds to two services: an audio service that
 * plays the playlist, and a cache service that keeps downloaded files, a status per URI and resume
 * positions. Either reference may be null whenever its binding is absent, so nearly every method
 * checks it first. Three local broadcast receivers, registered in onStart and removed in onStop,
 * turn service events into UI updates. showTrack, syncWithService and updateSeekBar rebuild the
 * screen from service state. playlist and trackIndex together select the shown episode, and most
 * status and position lookups key on that item's URI through getCurrentUri.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/**
 * Extends MivorioActivity and overrides its layout, color, ad and menu hooks below; the base
 * createOptionsMenu is called from onCreateOptionsMenu.
 */
public class Podcast_1604927289_38da47325f_Episode extends MivorioActivity {

	// Preferences
	private static boolean downloadEnabled = true;
	/**
	 * When true, onCreateOptionsMenu forces the share item into the action bar; when false it
	 * removes the item.
	 */
	private boolean shareEnabled = true;

	/**
	 * Shared by all instances; isAdEnabled asks it whether ads are shown for this screen.
	 */
	private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

	// For contacting the main audio service
	private AudioService audioService;
	/**
	 * Created in onCreate. It receives the AudioService through a WeakBinder whose reference may
	 * already be gone, which leaves audioService null.
	 */
	private ServiceConnection audioConnection;
	private boolean serviceBound;
	/**
	 * serviceBindRequested is set before bindService, so onStart and startPlaybackService do not
	 * bind a second time while a connection is pending; onStop unbinds when either flag is set and
	 * then clears both.
	 */
	private boolean serviceBindRequested;

	// For safely updating the UI from handlers and listeners
	private final Handler handler = new Handler();

	// Receivers for intents broadcast from the audio service
	private AudioServiceReceiver audioReceiver;
	/**
	 * Each receiver field is null while unregistered. onStart creates and registers only the null
	 * ones, and onStop unregisters and nulls them, so each is registered at most once per start.
	 */
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Local broadcasts stay inside this app's process; all three receivers are registered through
	 * this manager.
	 */
	private LocalBroadcastManager broadcastManager;

	// For contacting the audio cache service
	private AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection;
	private boolean cacheBound;
	/**
	 * cacheBindRequested keeps onStart from binding twice. Unlike the audio connection, onStop
	 * unbinds the cache only once cacheBound is true.
	 */
	private boolean cacheBindRequested;

	// Event listeners for user interaction
	private PlayClickListener playListener;
	/**
	 * Both are created once in onCreate. updateControls swaps them onto controlsView, so a tap on
	 * the controls area pauses while playing and plays otherwise.
	 */
	private PauseClickListener pauseListener;

	// UI elements that we update
	private SeekBar seekBar;
	/**
	 * These views are looked up lazily with findViewById and cached; onStop clears statusText and
	 * seekBar so they are fetched again after a restart.
	 */
	private TextView totalTimeText;
	private TextView currentTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;
	private ProgressBar downloadProgress;
	private TextView statusText;

	// Loop timer to make current playing time blink when audio is paused
	private boolean blinkVisible;
	/**
	 * Each tick shows the time if blinkVisible was set and hides it otherwise, then flips the
	 * flag, so two ticks make one on/off cycle. stopBlink starts this timer and startBlink stops
	 * it.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// Does nothing until setCurrentTime or another lookup has cached the time view.
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	// Loop timer to update current playing time
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			// Acts only while the service is playing or paused. The bar moves only when the
			// service plays this playlist at the shown index, so another track's progress never
			// shows here.
			if (seekBar != null &&
					audioService != null &&
					(audioService.isPlaying() || audioService.isPaused())) {
				if (playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						audioService.currentIndex == trackIndex) {
					int current_position = audioService.getPosition();
					// A position of 0 or less resets the display to 0:00.
					if (current_position > 0) {
						seekBar.setProgress(current_position);
						setCurrentTime(FormatUtils.formatMilliseconds(current_position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				// Reschedules itself every 1000 ms only while playing, so pausing or stopping ends
				// the loop; updateSeekBar starts it again.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	// For displaying the episode metadata
	int contextId = -1;
	/**
	 * Index of the shown episode in playlist, or -1 when none is shown. showTrack sets it only
	 * when the playlist has an item there, and onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	/**
	 * The list being browsed. onServiceConnected may swap in the service's instance, and onStart
	 * and onNewIntent load it from the playlist manager.
	 */
	private Playlist playlist;
	/**
	 * Mode used by the play button and context item 15; onStart overwrites it from
	 * PodcastPreferences.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	// Menu items that we need to reference
	private MenuItem gotoTrackItem;
	/**
	 * These stay null until onCreateOptionsMenu runs; updateMenuItems and onPrepareOptionsMenu
	 * then toggle their visibility.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Color preferences
	private int headerColor;
	/**
	 * Color that applyTheme applies to the buttons and texts. It is replaced by the theme's text
	 * color or by an explicit color.
	 */
	private int themeColor = -536870913;

	/**
	 * A null or empty URI never matches. This keeps broadcasts without the extra from matching the
	 * empty string that getCurrentUri returns when no track is shown.
	 */
	private boolean isCurrentTrack(String fromUri) {
		return (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()));
	}

	/* Convenience routine for querying the audio cache service
	 * for the state of a track having a certain URI.
	 */
	private CacheItem.CacheStatus getCacheState(String fromUri) {
		// NONE is returned when no cache service is bound.
		CacheItem.CacheStatus cache_state = CacheItem.CacheStatus.NONE;
		if (audioCacheService != null) {
			cache_state = audioCacheService.getStatus(fromUri);
		}
		return cache_state;
	}

	/* Convenience routine for querying the audio cache service
	 * for the state of a track having a certain URI, with
	 * an alternate default state to return if the audio
	 * cache service has no record for this state.
	 */
	private CacheItem.CacheStatus statusFor(String fromUri, CacheItem.CacheStatus alternateDefault) {
		CacheItem.CacheStatus cache_state = CacheItem.CacheStatus.NONE;
		if (audioCacheService != null) {
			cache_state = audioCacheService.getStatus(fromUri);
		}
		// A URI with no cache record (NONE) yields alternateDefault. For example, syncWithService
		// gets PLAYING for an unknown track, while a stored DOWNLOADED comes back unchanged.
		return (cache_state != CacheItem.CacheStatus.NONE) ? cache_state : alternateDefault;
	}

	/* Sends an intent to AudioService to begin or resume playback.
	 */
	private void startPlaybackService(Intent intent) {
		// Starting the service delivers the intent's action, and binding is needed only when no
		// connection exists. When already bound, onServiceConnected will not run again, so the
		// seek bar is refreshed here instead.
		startService(intent);
		if (!serviceBound) {
			serviceBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/* This method is only called during onCreateContextMenu(), which may be called
     * multiple times.  Thus, we need to use findItem() to ensure we don't create a
     * duplicate menu item.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
		MenuItem addedItem = menu.findItem(itemId);
		if (addedItem == null) {
			menu.add(0, itemId, 0, resId);
		}
	}

	/* Shows the cache status in a status text field.
	 */
	private void showCacheStatus(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the field instead of showing a label; every other status
			// shows its own label.
			if (status != CacheItem.CacheStatus.STOPPED && status != CacheItem.CacheStatus.READY) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	/* Starts playing, streaming or downloading the current track.
	 */
	private void playTrack(PlayerType player_type) {
		final Context context = this;
		int track_index = trackIndex;
		// Nothing happens without a playlist or for an invalid index. When a service is bound, it
		// is handed this playlist with autoplay before any PLAY intent is sent.
		if (playlist != null &&
				playlist.isValidIndex(track_index)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// The same player type value is sent in each PLAY intent below and is checked by
				// AudioServiceReceiver before it applies a state change.
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem play_item = playlist.getItem(track_index);
			if (play_item != null) {
				if ((play_item.isLocalFile() || play_item.isAsset())) {
					// Play directly without caching
					Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track_index);
					i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// The resume point is the seek bar's current progress. It is also stored in
					// the cache under this URI, so the cache and the service start from the same
					// place.
					final int seekPosition = getSeekPosition();
					i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setPosition(play_item.uri, seekPosition);
					}
					showCacheStatus(CacheItem.CacheStatus.PLAYING);
					startPlaybackService(i);
				} else if (!play_item.isLiveStream() && play_item.isRemote()) {
					// Remote track that can be cached
					if (audioCacheService != null) {
						// A remote, non-live item needs the cache service to choose between cached
						// playback, streaming and downloading; without it the toast below is
						// shown. A live stream matches none of these branches, so it starts
						// nothing here. A cached file is played even in download mode.
						if (audioCacheService.isCached(play_item.uri)) {
							// Play the cached file
							Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track_index);
							i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							final int seekPosition = getSeekPosition();
							i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
							audioCacheService.setPosition(play_item.uri, seekPosition);
							CacheItem.CacheStatus status;
							// The status reads STREAMING only when the service is already
							// streaming this same track; otherwise the cached file is reported as
							// PLAYING.
							if (audioService != null &&
									isCurrentTrack(audioService.getCurrentItem().uri) &&
									audioService.isStreaming()) {
								status = CacheItem.CacheStatus.STREAMING;
							} else {
								status = CacheItem.CacheStatus.PLAYING;
							}
							showCacheStatus(status);
							startPlaybackService(i);
						} else {
							// Play the stream
							if (player_type == PlayerType.STREAM) {
								Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track_index);
								i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								final int seekPosition = getSeekPosition();
								i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(play_item.uri, seekPosition);
								CacheItem.CacheStatus status;
								// Reports PLAYING when the service already plays this track from a
								// local file, otherwise STREAMING.
								if (audioService != null &&
										isCurrentTrack(audioService.getCurrentItem().uri) &&
										audioService.isPlayingLocalFile()) {
									status = CacheItem.CacheStatus.PLAYING;
								} else {
									status = CacheItem.CacheStatus.STREAMING;
								}
								showCacheStatus(status);
								startPlaybackService(i);
							} else {
								// Download the episode
								if (canDownload(play_item.uri)) {
									String play_uri = play_item.uri;
									if (play_uri != null && play_uri.length() > 0) {
										if (StorageUtils.isStorageAvailable()) {
											// The seek position is stored before the request, so
											// the cache already holds the resume point for this
											// URI.
											audioCacheService.setPosition(play_item.uri, getSeekPosition());
											final boolean started = audioCacheService.download(play_uri, true);
											// A false result means the cache service did not start
											// the download, and the user gets a toast.
											if (!started) {
												final Context t_context = context;
												int id = R.string.error_unable_to_start_download;
												Toast t = Toast.makeText(t_context, id, Toast.LENGTH_LONG);
												t.show();
											}
										} else {
											final Context t_context = context;
											int id = R.string.error_external_storage_not_available;
											Toast t = Toast.makeText(t_context, id, Toast.LENGTH_LONG);
											t.show();
										}
									}
								}
							}
						}
					} else {
						// Reached for a remote item when no cache service is bound.
						final Context t_context = context;
						int id = R.string.error_unable_to_access_cache;
						Toast t = Toast.makeText(t_context, id, Toast.LENGTH_LONG);
						t.show();
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons and points the controls-area tap at the
	 * opposite action. The views are looked up once and then cached.
	 */
	private void updateControls(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null) {
			View.OnClickListener listener = (playing) ? pauseListener : playListener;
			controlsView.setOnClickListener(listener);
		}
		if (playButton != null) {
			playButton.setVisibility((playing) ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((playing) ? View.VISIBLE : View.GONE);
		}
	}

	/* Determines whether we should currently offer the option to download a track,
	 * based on whether we have an audio cache service to back us, and whether it reports
	 * that the last request we submitted for this track is complete, or still in progress.
	 */
	private boolean canDownload(String uri) {
		boolean can_download = (audioCacheService != null);
		if (can_download) {
			CacheItem.CacheStatus cache_status = audioCacheService.getStatus(uri);
			// For example, NONE, CANCELLED, ERROR and PAUSED all allow a new download; among
			// playback states only PLAYING blocks it.
			can_download = (cache_status != CacheItem.CacheStatus.QUEUED &&
					cache_status != CacheItem.CacheStatus.DOWNLOADING &&
					cache_status != CacheItem.CacheStatus.DOWNLOADED &&
					cache_status != CacheItem.CacheStatus.PLAYING);
		}
		return can_download;
	}

	/* Determines whether we should currently offer the option to cancel a download, based
	 * on whether we have an audio cache service to back us, and whether it reports
	 * that the download operation for this track is still in progress.
	 */
	private boolean isDownloading(String uri) {
		boolean is_downloading = (audioCacheService != null);
		if (is_downloading) {
			is_downloading = (audioCacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING);
		}
		return is_downloading;
	}

	/**
	 * True for QUEUED as well as DOWNLOADING, so it covers more than isDownloading; false when no
	 * cache service is bound. The context menu and onPrepareOptionsMenu use it to offer
	 * cancelling.
	 */
	private boolean isQueued(String uri) {
		boolean is_queued = (audioCacheService != null);
		if (is_queued) {
			CacheItem.CacheStatus cache_state = audioCacheService.getStatus(uri);
			is_queued = (cache_state == CacheItem.CacheStatus.QUEUED || cache_state == CacheItem.CacheStatus.DOWNLOADING);
		}
		return is_queued;
	}

	/* Applies a color to the player controls and texts, or, when the color
	 * is -1, a color derived from the toolbar theme.
	 */
	private void applyTheme(int color) {
		// -1 asks for the toolbar theme's text color. If the theme attribute resolves to 0, the
		// previous themeColor is kept and reapplied. The SRC_IN filter keeps each icon's shape and
		// replaces its color.
		if (color == -1) {
			int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
				themeColor = color;
			}
		} else {
			themeColor = color;
		}
		ImageView iv = (ImageView) findViewById(R.id.play);
		if (iv != null) {
			iv.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		iv = (ImageView) findViewById(R.id.pause);
		if (iv != null) {
			iv.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView tv = (TextView) findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}
		tv = (TextView) findViewById(R.id.status_text);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}
		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}
		tv = (TextView) findViewById(R.id.track_text);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}
		tv = (TextView) findViewById(R.id.date_text);
		if (tv != null) {
			tv.setTextColor(themeColor);
		}
	}

	/* Shows a new track's meta-data on the UI.
	 */
	private void showTrack(int track_index) {
		// Does nothing unless the playlist has an item at track_index; trackIndex then keeps its
		// old value.
		if (playlist != null) {
			AudioItem item = playlist.getItem(track_index);
			if (item != null) {
				trackIndex = track_index;
				String track_name = item.title;
				String description = item.description;

				String status = "";
				// A date that parses becomes a relative span measured against now at minute
				// resolution. A date that does not parse is shown as written, and an empty or
				// missing date hides the date view below.
				if (item.date != null && item.date.length() > 0) {
					final Date date = DateParser.parse(item.date);
					final Date now = new Date();
					if (date != null) {
						status = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						status = item.date;
					}
				}
				String categories = "";

				TextView tv = (TextView) findViewById(R.id.title_text);
				if (tv != null) {
					tv.setText(track_name);
				}
				tv = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 &&
						playlist != null) {
					// Shows a one-based position: index 0 in a 12-item playlist gives the x_of_y
					// string with 1 and 12.
					final String track_count = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (tv != null) {
						tv.setText(track_count);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				tv = (TextView) findViewById(R.id.date_text);
				if (status == null || status.length() == 0) {
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (tv != null) {
						tv.setText(status);
						tv.setVisibility(View.VISIBLE);
					}
				}
				tv = (TextView) findViewById(R.id.description_text);
				if (tv != null) {
					// A null description falls back to no_description; an empty one is shown as
					// empty.
					if (description == null) {
						description = getString(R.string.no_description);
					}
					tv.setText(description);
				}
				TextView catlabel_text = (TextView) findViewById(R.id.artist_heading);
				View catline = findViewById(R.id.artist_line);
				tv = (TextView) findViewById(R.id.artist_text);
				if (categories.length() > 0) {
					if (catlabel_text != null) {
						catlabel_text.setVisibility(View.VISIBLE);
					}
					if (catline != null) {
						catline.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(categories);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (catlabel_text != null) {
						catlabel_text.setVisibility(View.GONE);
					}
					if (catline != null) {
						catline.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// The download bar is kept only while this item is DOWNLOADING, because progress
				// broadcasts then keep it updated.
				updateCacheStatus(item.uri);
				if (getCacheState(item.uri) != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				// Scales item.duration by 1000 into the millisecond units that positions use, so a
				// duration of 90 gives a bar max of 90000. A zero or negative duration leaves the
				// earlier total text and max in place.
				if (item.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null) {
						getSeekBar().setMax(item.duration * 1000);
					}
				}
				// Order matters here. The stored resume position is applied first, and
				// syncWithService may then overwrite the bar from the live service state when the
				// service is on this track.
				restoreProgress(item.uri);
				updateGotoItem();
				updateMenuItems();
				syncWithService();
				String activityTitle = getString(R.string.Podcast_1604927289_38da47325f_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, contextId)).append(")");
			}
		}
	}

	/* Shows a string in the status message field.
	 */
	private void showStatus(String message) {
		// Shows free text, unlike showCacheStatus, which maps a status to its label.
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/* Shows the current cache status for a track having the given filename.
	 */
	private void updateCacheStatus(String filename) {
		// Without a cache service this does nothing and the previous text stays.
		if (audioCacheService != null) {
			CacheItem.CacheStatus state = audioCacheService.getStatus(filename);
			showCacheStatus(state);
		}
	}

	/**
	 * A positive stored position is applied; 0 puts the bar back to the start.
	 */
	private void restoreProgress(String filename) {
		// Without a cache service nothing changes, not even a reset.
		if (audioCacheService != null) {
			int lastPosition = audioCacheService.getPosition(filename);
			if (lastPosition > 0 && getSeekBar() != null) {
				getSeekBar().setProgress(lastPosition);
				setCurrentTime(FormatUtils.formatMilliseconds(lastPosition));
			} else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Caches the lookup. It returns null when the layout has no seek bar, so callers check for
	 * that.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the bound service holds the same playlist as this screen, whatever track it is on.
	 */
	private boolean isServiceOnPlaylist() {
		return (audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Compares against the playlist's own current index, not the service's, and needs no service.
	 */
	private boolean isCurrentIndex() {
		boolean is_current_index = (playlist != null &&
				playlist.getCurrentIndex() == trackIndex);
		return is_current_index;
	}

	/**
	 * True only when the service is bound, holds this playlist and is positioned at the shown
	 * track. It does not test whether audio is actually playing, so callers also check isPlaying
	 * or isPaused.
	 */
	private boolean isPlayingCurrent() {
		return (audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex);
	}

	/**
	 * Does nothing unless the service is on the shown track. The cache status is set to PAUSED
	 * before the PAUSE intent goes out.
	 */
	private void pausePlayback() {
		if (audioService != null &&
				playlist != null &&
				isPlayingCurrent()) {
			// Update cache status to paused for this current track
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
			}
			Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(i);
		}
	}

	/**
	 * Returns 0 when the seek bar is absent, so SEEK_TO is then sent as 0.
	 */
	private int getSeekPosition() {
		int seek_to = 0;
		if (getSeekBar() != null) {
			seek_to = getSeekBar().getProgress();
		}
		return seek_to;
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex; otherwise it
	 * returns that item's uri.
	 */
	private String getCurrentUri() {
		String result = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				result = item.uri;
			}
		}
		return result;
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The item is visible when the service holds this playlist and the playlist's current index
	 * differs from the shown track. The menu is invalidated only when the visibility actually
	 * flips.
	 */
	private void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean is_changed = false;
			boolean is_visible = gotoTrackItem.isVisible();
			boolean new_visible = (audioService != null &&
					trackIndex != -1 &&
					isServiceOnPlaylist() && !isCurrentIndex());
			if (is_visible != new_visible) {
				is_changed = true;
				gotoTrackItem.setVisible(new_visible);
			}
			if (is_changed) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Download is offered for remote, uncached items that canDownload allows, cancel while the
	 * item is DOWNLOADING, and delete for downloadable cached items. Without a cache service or
	 * playlist all three are hidden. The menu is invalidated only if some visibility changed.
	 */
	private void updateMenuItems() {
		if (audioCacheService != null && playlist != null) {
			String player_uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean can_cache_item = (item != null &&
					item.isRemote() &&
					!audioCacheService.isCached(player_uri));
			boolean changed = false;
			if (downloadItem != null) {
				boolean is_visible = downloadItem.isVisible();
				boolean new_visible = (can_cache_item && canDownload(player_uri));
				if (is_visible != new_visible) {
					changed = true;
					downloadItem.setVisible(new_visible);
				}
			}
			if (cancelDownloadItem != null) {
				boolean is_visible = cancelDownloadItem.isVisible();
				boolean new_visible = (can_cache_item && isDownloading(player_uri));
				if (is_visible != new_visible) {
					changed = true;
					cancelDownloadItem.setVisible(new_visible);
				}
			}
			if (deleteItem != null) {
				boolean is_visible = deleteItem.isVisible();
				boolean new_visible = (item != null && item.isDownloadable()) && audioCacheService.isCached(getCurrentUri());
				if (is_visible != new_visible) {
					changed = true;
					deleteItem.setVisible(new_visible);
				}
			}
			if (changed) {
				supportInvalidateOptionsMenu();
			}
		} else {
			boolean changed = false;
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					changed = true;
					downloadItem.setVisible(false);
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					changed = true;
					cancelDownloadItem.setVisible(false);
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					changed = true;
					deleteItem.setVisible(false);
				}
			}
			if (changed) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Brings the buttons, seek bar, blink and status text in line with the service after a track
	 * is shown. It handles the four states the same way AudioServiceReceiver handles
	 * STATE_CHANGED.
	 */
	private void syncWithService() {
		if (audioService != null) {
			// Sync button state
			boolean is_playing =
					audioService.isPlaying();
			updateControls(is_playing);

			AudioService.PlaybackState state = audioService.getState();
			// Playing keeps the time steady, Paused makes it blink, and Stopped resets it to 0:00.
			if (state == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				startBlink();
				CacheItem.CacheStatus status = statusFor(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
				showCacheStatus(status);
			} else if (state == AudioService.PlaybackState.Paused) {
				stopBlink();
				showCacheStatus(CacheItem.CacheStatus.PAUSED);
			} else if (state == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				startBlink();
				CacheItem.CacheStatus status = statusFor(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
				showCacheStatus(status);
			} else if (state == AudioService.PlaybackState.Preparing) {
				startBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null &&
							item.isRemote() &&
							(audioCacheService == null || !audioCacheService.isCached(item.uri))) {
						showStatus(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Resets the display to 0:00 without touching the bar's max or the position stored in the
	 * cache.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Looks the seek bar up again on every call, since onStop clears it. If the service has not
	 * prepared audio or is on another track, the bar shows the cache's stored position for this
	 * item. Otherwise it takes the max, position and total time from the service and starts
	 * progressUpdater while playing.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean play_this_item = false;
				if (playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						audioService.currentIndex == trackIndex) {
					play_this_item = true;
				}
				if (!audioService.isPrepared() || !play_this_item) {
					// Set up for cached or streamed playback
					AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
					if (audioCacheService != null && item != null) {
						String resume_filename = item.uri;
						int resume_position = audioCacheService.getPosition(resume_filename);
						// A positive stored position is shown; 0 shows 0:00.
						if (resume_position > 0) {
							seekBar.setProgress(resume_position);
							setCurrentTime(FormatUtils.formatMilliseconds(resume_position));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					} else {
						// Without a cache service or an item, the bar goes to 0 but the time text
						// stays as it was.
						seekBar.setProgress(0);
					}
				} else {
					// Set up for playback from service
					seekBar.setMax(audioService.getDuration());
					int current_position = audioService.getPosition();
					if (current_position > 0) {
						seekBar.setProgress(current_position);
						setCurrentTime(FormatUtils.formatMilliseconds(current_position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int total_time = audioService.getDuration();
					setTotalTime((total_time > 0) ? FormatUtils.formatMilliseconds(total_time) : "0:00");
					// This delayed post starts the per-second updates, and progressUpdater then
					// reschedules itself.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				// Each call replaces the previous listener. Only user drags act: they seek the
				// service when it is on this track and always store the position in the cache, so
				// a drag on a track that is not playing sets where it will start.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar sb, int position, boolean from_user) {
						if (from_user && audioService != null) {
							if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
								audioService.seekTo(position);
							}
							setCurrentTime(FormatUtils.formatMilliseconds(position));
							if (audioCacheService != null) {
								String resume_filename = getCurrentUri();
								audioCacheService.setPosition(resume_filename, position);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar sb) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar sb) {
					}
				});
				// The pause button shows only when the service is playing this very track.
				boolean is_playing = (audioService.isPlaying() && play_this_item);
				updateControls(is_playing);
			}
		}
	}

	/**
	 * Starts the blink timer so the current time flashes; it is called when playback pauses.
	 */
	private void stopBlink() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * Stops the blink timer and leaves the time visible. Before the time view has been looked up,
	 * it does nothing.
	 */
	private void startBlink() {
		if (blinker != null && currentTimeText != null) {
			blinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Activity Base Class Overrides
	 */

	@Override
	public final String[] getActivityClasses() {
		// Reads the class names from the activity_000_classes array resource.
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604927289_38da47325f_activity_title);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		// Runs the base ad loading, then places a banner into contentAdLayout.
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final boolean isAdEnabled() {
		return licenseChecker.isEnabled(this, "none");
	}

	@Override
	protected final void applyColors(int color, int text_color) {
		// A color of -1 leaves the header backgrounds unchanged. The text color is always passed
		// on, and applyTheme treats -1 as "use the theme".
		if (color != -1) {
			headerColor = color;
			LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
			if (ll != null) {
				ll.setBackgroundColor(headerColor);
			}
			ll = (LinearLayout) findViewById(R.id.episode_header);
			if (ll != null) {
				ll.setBackgroundColor(headerColor);
			}
		}
		applyTheme(text_color);
	}

	/*
	 * Activity EventListener Classes
	 */

	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Uses the preferred playMode, so the button streams or downloads according to
			// preferences.
			playTrack(playMode);
			String tag = getString(R.string.Podcast_1604927289_38da47325f_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// pausePlayback ignores the tap unless the service is on this track.
			pausePlayback();
		}
	}

	/* Notifies this object when the current track changes, when paused, played, stopped, or completed.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// STATE_CHANGED is applied only when three things hold: the sender's player type
			// matches the value this screen sends, the playlist's current index is the shown
			// track, and the broadcast item is that same item. Any other state change resets this
			// screen to a stopped look.
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String playback_state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int player_type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem current_track = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				if (player_type == 2 &&
						playlist != null &&
						current_track != null &&
						playlist.getCurrentIndex() == trackIndex &&
						current_track.isSameAs(playlist.getCurrentItem())) {
					// valueOf throws if the state extra is missing or names no constant.
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(playback_state);
					updateControls(state == AudioService.PlaybackState.Playing);
					if (state == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						startBlink();
						CacheItem.CacheStatus status = statusFor(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
						showCacheStatus(status);
					} else if (state == AudioService.PlaybackState.Paused) {
						stopBlink();
						showCacheStatus(CacheItem.CacheStatus.PAUSED);
					} else if (state == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						startBlink();
						CacheItem.CacheStatus status = statusFor(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
						showCacheStatus(status);
					} else if (state == AudioService.PlaybackState.Preparing) {
						startBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null &&
									item.isRemote() &&
									(audioCacheService == null || !audioCacheService.isCached(item.uri))) {
								showStatus(getString(R.string.buffering));
							}
						}
					}
					if (AudioService.PlaybackState.valueOf(playback_state) == AudioService.PlaybackState.Playing) {
						updateGotoItem();
					}
				} else {
					// Another track or player is active, so the screen shows stopped controls and
					// leaves the cache unchanged.
					resetSeekBar();
					updateControls(false);
					startBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Updates for other files are ignored. Matching ones move the bar and are stored
				// in the cache under that file.
				if (isCurrentTrack(filename)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(filename, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update for the now playing text
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int track_index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to a new track only when the service holds this playlist, so
				// browsing another list is not disturbed.
				if (track_index != trackIndex && isServiceOnPlaylist()) {
					showTrack(track_index);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action) &&
					audioService != null) {
				// Errors are shown only while the audio service is bound.
				showCacheStatus(CacheItem.CacheStatus.ERROR);
			}
		}
	}

	/* Listens for load, download and status broadcasts from the audio cache service.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reacts only to the two cache files used here: the shared audio_cache.dat that is
			// merged, and this screen's own file set in onServiceConnected.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String cache_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (cache_file != null &&
						(cache_file.equals("audio_cache.dat") ||
								cache_file.equals("Podcast_1604927289_38da47325f_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// Refreshes the menu so cancel replaces download while the file is downloading.
				String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null &&
						from_uri.length() > 0 &&
						from_uri.equals(getCurrentUri())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null &&
						from_uri.length() > 0 &&
						from_uri.equals(getCurrentUri())) {
					// A finished download, or a file already in the cache, hides the progress bar
					// and shows DOWNLOADED; the status is then stored together with a position
					// when one is known.
					hideDownloadProgress();
					updateMenuItems();
					showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);
					if (audioCacheService != null &&
							playlist != null) {
						int resume_position = -1;
						if (isPlayingCurrent()) {
							// isPlayingCurrent being true implies audioService is non-null, so the
							// live position is read only then.
							resume_position = audioService.getPosition();
						}
						// A value of -1 means no service is on this track. Then only the status is
						// written and the stored position is kept.
						if (resume_position != -1) {
							audioCacheService.setPositionAndStatus(from_uri, resume_position, CacheItem.CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(from_uri, CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null &&
						from_uri.length() > 0 &&
						from_uri.equals(getCurrentUri())) {
					// The deleted message stays for 4500 ms. The runnable then replaces it with
					// the real status: PLAYING or PAUSED from the service, or else the cache's
					// status for the shown URI.
					showStatus(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										showCacheStatus(CacheItem.CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										showCacheStatus(CacheItem.CacheStatus.PAUSED);
									} else {
										if (audioCacheService != null) {
											showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
										}
									}
								} else if (audioCacheService != null) {
									showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					Toast t = Toast.makeText(Podcast_1604927289_38da47325f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG);
					t.show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null &&
						from_uri.length() > 0 &&
						from_uri.equals(getCurrentUri())) {
					// Shows CANCELLED and refreshes the menu; canDownload allows CANCELLED, so
					// download is offered again.
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null &&
						from_uri.length() > 0 &&
						from_uri.equals(getCurrentUri())) {
					String error_message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty message is shown through the error_message format; otherwise the
					// generic ERROR label is used.
					if (error_message != null && error_message.length() > 0) {
						showStatus(context.getString(R.string.error_message, error_message));
					} else {
						showCacheStatus(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (filename != null &&
						filename.length() > 0 &&
						filename.equals(getCurrentUri())) {
					String status_name = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (status_name != null) {
						// valueOf throws if the status names no constant; a null status is
						// skipped.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(status_name);
						showCacheStatus(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/* Listens for progress, cancel and error broadcasts from the file downloader.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null &&
						from_uri.length() > 0 &&
						from_uri.equals(getCurrentUri())) {
					String progress_text = "";
					long downloaded_bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total_bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, the bar shows bytes and hides once the downloaded count
					// reaches the total: 500 of 1000 keeps it visible, 1000 of 1000 hides it.
					// Counts go through FormatUtils.toIntExact because ProgressBar takes int
					// values. With a total of 0 only the byte count is shown.
					if (total_bytes > 0) {
						progress_text = FormatUtils.formatByteRange(context, downloaded_bytes, total_bytes, context.getString(R.string.downloading_x_of_y_bytesize));
						int downloaded_int = FormatUtils.toIntExact(downloaded_bytes);
						int total_int = FormatUtils.toIntExact(total_bytes);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(total_int);
							downloadProgress.setProgress(downloaded_int);
							downloadProgress.setVisibility((downloaded_int < total_int) ? View.VISIBLE : View.GONE);
						}
					} else {
						progress_text = FormatUtils.formatByteSize(context, downloaded_bytes, context.getString(R.string.downloading_x_bytesize));
					}
					showStatus(progress_text);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null &&
						from_uri.length() > 0 &&
						from_uri.equals(getCurrentUri())) {
					// Hides the progress bar as well as showing CANCELLED.
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String from_uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null &&
						from_uri.length() > 0 &&
						from_uri.equals(getCurrentUri())) {
					String error_message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error_message != null && error_message.length() > 0) {
						showStatus(context.getString(R.string.error_message, error_message));
					} else {
						showCacheStatus(CacheItem.CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/*
	 * Activity Lifecycle Methods
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before onStart registers the receivers through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604927289_38da47325f_activity_title);

		// Inflates the episode controls into the music_controls stub. setInflatedId(-1), which is
		// View.NO_ID, lets the inflated root keep its own id. If inflation yields nothing, the
		// stub is hidden.
		ViewStub base = (ViewStub) findViewById(R.id.music_controls);
		if (base != null) {
			base.setLayoutResource(R.layout.episode_controls);
			base.setInflatedId(-1);
			View controls_found = base.inflate();
			if (controls_found == null) {
				base.setVisibility(View.GONE);
			}
		}

		playListener = new PlayClickListener();
		pauseListener = new PauseClickListener();

		// The play and pause buttons and the controls area all get context menus, which
		// onCreateContextMenu builds.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null) {
			registerForContextMenu(controlsView);
		}

		// Resolved once from the list of activity classes by this screen's class name.
		if (contextId == -1) {
			contextId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f");
		}

		// Runs on each bind. A null reference from the WeakBinder means the service is gone, so
		// the method returns and serviceBound stays false.
		audioConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName name, IBinder binder) {
				WeakBinder service_binder = (WeakBinder) binder;
				audioService = (AudioService) service_binder.reference.get();
				if (audioService == null) {
					// Couldn't connect, service has gone away
					return;
				}
				serviceBound = true;
				updateSeekBar();
				if (playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					// If the service holds the same list, this screen adopts the service's
					// instance, so both refer to one object. A different list replaces the
					// service's only when it is not preparing, playing or paused. An empty or
					// missing service list is replaced outright.
					if (servicePlaylist != null && servicePlaylist.size() != 0) {
						if (playlist.isSamePlaylist(servicePlaylist)) {
							playlist = servicePlaylist;
						} else {
							if (servicePlaylist.state != AudioService.PlaybackState.Preparing &&
									servicePlaylist.state != AudioService.PlaybackState.Playing &&
									servicePlaylist.state != AudioService.PlaybackState.Paused) {
								// Replace service playlist with our loaded playlist
								audioService.setPlaylist(playlist);
								audioService.playerType = 2;
							}
						}
					} else {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					// Menu visibility depends on audioService, which is now available.
					supportInvalidateOptionsMenu();
					// Blink the current time if this track is paused
					if (audioService != null) {
						// A paused service on this very track makes the current time blink at
						// once.
						if (playlist.getCurrentIndex() == trackIndex &&
								audioService.state == AudioService.PlaybackState.Paused) {
							AudioItem playlist_item = playlist.getCurrentItem();
							if (playlist_item != null &&
									playlist_item.isSameAs(audioService.getCurrentItem())) {
								stopBlink();
							}
						}
					}
				} else {
					// We're starting with no playlist, so see if the service has one
					Playlist servicePlaylist = audioService.getPlaylist();
					// With no local playlist, the service's list is adopted only when its player
					// type matches and its recorded activity class or name points to this screen;
					// the playlist's current track is then shown.
					if (servicePlaylist != null && servicePlaylist.size() > 0) {
						if (audioService.getPlayerType() == 2) {
							String episode_classname = Podcast_1604927289_38da47325f_Episode.this.getClass().getName();
							if (episode_classname.equals(servicePlaylist.activityClassName) || episode_classname.contains(servicePlaylist.activityName)) {
								playlist = servicePlaylist;
								showTrack(playlist.getCurrentIndex());
							}
						}
					}
				}
			}

			@Override
			public final void onServiceDisconnected(ComponentName name) {
				serviceBound = false;
				audioService = null;
			}
		};

		// Connect to the audio cache service
		cacheConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName name, IBinder binder) {
				WeakBinder service_binder = (WeakBinder) binder;
				// mergeAndDelete on the shared audio_cache.dat and setCurrentFile for this
				// screen's file are called before any status or position is read below.
				audioCacheService = (AudioCacheService) service_binder.reference.get();
				cacheBound = true;
				if (audioCacheService != null) {
					audioCacheService.mergeAndDelete("audio_cache.dat");
					audioCacheService.setCurrentFile("Podcast_1604927289_38da47325f_cache.dat");
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							updateCacheStatus(item.uri);
							// The stored position is restored only when the service is not on this
							// track; otherwise the service's live position, which updateSeekBar
							// shows, stands.
							if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.currentIndex != trackIndex) {
								restoreProgress(item.uri);
							}
						}
						updateMenuItems();
					}
				}
			}

			@Override
			public final void onServiceDisconnected(ComponentName name) {
				cacheBound = false;
				audioCacheService = null;
			}
		};

		// Restores the index saved by onSaveInstanceState; onStart shows it once a playlist is
		// loaded.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null &&
					trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			// See if this is an intent from outside, or is a reload
			Intent intent = this.getIntent();
			if (intent != null) {
				int track_index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604927289_38da47325f_PlaylistManager.getCurrentPlaylist();
				showTrack(track_index);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// While this screen is shown, the hardware volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 applies the toolbar theme's text color.
		applyTheme(-1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menu_info) {
		super.onCreateContextMenu(menu, view, menu_info);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Entries need both the cache service and the playlist; without them only the header title
		// is set. A remote, uncached item gets download, cancel, stream, pause and stop choices,
		// and any other item gets play, pause and stop.
		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			boolean show_download_menu = (item != null &&
					item.isRemote()) &&
					!audioCacheService.isCached(getCurrentUri());
			if (show_download_menu) {
				// 11 is download-and-play and 12 is download; both also need downloadEnabled.
				if (downloadEnabled && canDownload(getCurrentUri())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentUri())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				boolean can_stream = false;
				String uri = getCurrentUri();
				if (audioCacheService != null) {
					CacheItem.CacheStatus cache_status = audioCacheService.getStatus(uri);
					// Streaming is offered only when the track is not already streaming,
					// downloading, downloaded, playing or paused.
					can_stream = cache_status != CacheItem.CacheStatus.STREAMING &&
							cache_status != CacheItem.CacheStatus.DOWNLOADING &&
							cache_status != CacheItem.CacheStatus.DOWNLOADED &&
							cache_status != CacheItem.CacheStatus.PLAYING &&
							cache_status != CacheItem.CacheStatus.PAUSED;
				}
				if (can_stream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				// isPlayingCurrent being true implies audioService is non-null, so isPlaying is
				// reached only then.
				if (isPlayingCurrent() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService != null) {
					if (!isPlayingCurrent() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrent() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					// Here audioService is null, so isPlayingCurrent is false and the second
					// operand is never evaluated; play is always added.
					if (!isPlayingCurrent() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
			}
			// Rewind (18) appears only when the bar is past 0, and delete (19) whenever the file
			// is cached.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// References to the go-to, download, cancel and delete items are kept, so other methods
		// can change their visibility without looking them up.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// When sharing is enabled, the share item is forced into the action bar with a share icon;
		// otherwise it is removed from the menu.
		if (shareEnabled) {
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
		// Returns the base class's result for the inflated menu.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent i;
		switch (id) {
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			// Without a bound cache service, delete and download fall back to a startService
			// intent that carries the URI, so the request still reaches the cache service.
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				} else {
					Intent delete_intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					String cache_uri = getCurrentUri();
					delete_intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", cache_uri);
					startService(delete_intent);
				}
				return true;
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				} else {
					Intent download_intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					String cache_uri = getCurrentUri();
					download_intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", cache_uri);
					download_intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(download_intent);
				}
				return true;
			case R.id.goto_current_track:
				// Jumps to the playlist's current track. A toast explains when there is no current
				// track or no playlist.
				int message_resid = R.string.no_current_track;
				if (playlist != null) {
					int current_index = playlist.getCurrentIndex();
					if (current_index != -1) {
						message_resid = 0;
						showTrack(current_index);
					}
				} else {
					message_resid = R.string.error_no_playlist;
				}
				if (message_resid != 0) {
					Toast t = Toast.makeText(Podcast_1604927289_38da47325f_Episode.this, message_resid, Toast.LENGTH_LONG);
					t.show();
				}
				return true;
			case R.id.preferences:
				i = new Intent(Podcast_1604927289_38da47325f_Episode.this, PodcastPreferences.class);
				startActivity(i);
				return true;
			case R.id.rewind:
				// Acts only when the service holds this playlist. It clears the stored position of
				// the playlist's current item, and resets the bar only when the shown track is the
				// one in the service.
				if (isServiceOnPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem play_item = playlist.getCurrentItem();
						if (play_item != null) {
							audioCacheService.setPosition(play_item.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrent()) {
						getSeekBar().setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.share:
				// Builds "title (artist, album, date) uri" from only the parts present. An item T
				// with artist A, album B and no date gives "T (A, B) uri", and one with none of
				// the three gives "T uri". Without a playlist the activity title is shared, and a
				// missing item yields empty text.
				String share_subject = getTitle().toString();
				String share_text = "";
				if (playlist != null) {
					AudioItem share_item = playlist.getItem(trackIndex);
					if (share_item != null) {
						String track_title = share_item.title;
						String artist_name = share_item.artist;
						String album_name = share_item.album;
						String date_string = share_item.date;
						boolean has_artist = (artist_name != null && artist_name.length() > 0);
						boolean has_album = (album_name != null && album_name.length() > 0);
						boolean has_date = (date_string != null && date_string.length() > 0);
						if (has_artist || has_album || has_date) {
							track_title = track_title + " (";
							if (has_artist) {
								track_title = track_title + artist_name;
								if (has_album) {
									track_title = track_title + ", " + album_name;
								}
								if (has_date) {
									Date date = DateParser.parse(date_string);
									if (date != null) {
										track_title = track_title + ", " + DateUtils.formatDateTime(Podcast_1604927289_38da47325f_Episode.this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (has_album) {
								track_title = track_title + album_name;
								if (has_date) {
									Date date = DateParser.parse(date_string);
									if (date != null) {
										track_title = track_title + ", " + DateUtils.formatDateTime(Podcast_1604927289_38da47325f_Episode.this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							// Only the date is shown
							if (!has_artist && !has_album && has_date) {
								Date date = DateParser.parse(date_string);
								if (date != null) {
									track_title = track_title + DateUtils.formatDateTime(Podcast_1604927289_38da47325f_Episode.this, date.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							track_title = track_title + ")";
						}
						share_text = track_title + " " + share_item.uri;
					}
					share_subject = share_text;
				}
				i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				// The shared text is the listening_to string formatted with that subject.
				i.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, share_subject));
				startActivity(i);
				return true;
			case R.id.stop:
				// Stop is sent only when the service holds this playlist.
				if (isServiceOnPlaylist()) {
					i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(i);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown. Go-to needs the service on this playlist with a
		// current index other than the shown one. Download, cancel and delete also need
		// downloadEnabled. Cancel here uses isQueued, so it also shows for QUEUED items.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean is_service_playlist = playlist.isSamePlaylist(audioService.getPlaylist());
				int current_index = playlist.getCurrentIndex();
				gotoTrackItem.setVisible((is_service_playlist && current_index != -1 && current_index != trackIndex));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (audioCacheService != null && playlist != null && downloadEnabled) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean can_cache_item = (item != null &&
					item.isRemote() &&
					!audioCacheService.isCached(uri));
			if (downloadItem != null) {
				downloadItem.setVisible(can_cache_item && canDownload(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(can_cache_item && isQueued(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(((item != null && item.isDownloadable()) && audioCacheService.isCached(getCurrentUri())));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// IDs match those added in onCreateContextMenu: 18 rewind, 17 stop, 16 pause, 15 play,
			// 14 stream, 13 cancel, 11 download and play, 12 download, 19 delete. Rewind follows
			// the options menu's rewind.
			case 18:
				if (isServiceOnPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem play_item = playlist.getCurrentItem();
						if (play_item != null) {
							audioCacheService.setPosition(play_item.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrent()) {
						getSeekBar().setProgress(0);
						setCurrentTime("0:00");
						return true;
					}
				}
				return true;
			case 17:
				if (isServiceOnPlaylist()) {
					Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(i);
					return true;
				}
				return true;
			case 16:
				if (isPlayingCurrent()) {
					pausePlayback();
				}
				return true;
			case 15:
				// Play uses the preferred mode, while 14 streams whatever the preference says.
				playTrack(playMode);
				String tag = getString(R.string.Podcast_1604927289_38da47325f_activity_title);
				return true;
			case 14:
				playTrack(PlayerType.STREAM);
				getString(R.string.Podcast_1604927289_38da47325f_activity_title);
				return true;
			case 13:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem play_item = playlist.getItem(trackIndex);
					if (play_item != null) {
						// A play PendingIntent for this playlist and track, created with a request
						// code from RequestCodes.next(), goes with the autoplay download. It is
						// passed straight to the cache service, or inside the fallback intent's
						// AUTOPLAY_INTENT extra.
						int request_id = RequestCodes.next();
						PendingIntent autoplay_intent = Podcast_1604927289_38da47325f.createPlayPendingIntent(this, playlist, trackIndex, play_item.title, request_id);
						if (audioCacheService != null) {
							audioCacheService.download(getCurrentUri(), false, true, autoplay_intent);
						} else {
							Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplay_intent);
							startService(i);
						}
						getString(R.string.Podcast_1604927289_38da47325f_activity_title);
					}
					return true;
				} else {
					return true;
				}
			case 12:
				// Download
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				} else {
					Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(i);
				}
				return true;
			case 19:
				// Delete
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				} else {
					Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(i);
				}
				return true;
		}
		// Unknown IDs go to the base class.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The playlist manager supplies the list when none is held yet. A saved or current
		// trackIndex wins over the intent's TRACK_INDEX.
		if (playlist == null) {
			playlist = Podcast_1604927289_38da47325f_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			int play_index;
			if (trackIndex != -1) {
				play_index = trackIndex;
				showTrack(play_index);
			} else {
				Intent intent = this.getIntent();
				if (intent != null) {
					play_index = intent.getIntExtra("TRACK_INDEX", -1);
					if (play_index != -1) {
						showTrack(play_index);
					}
				}
			}
		}

		// Update the playback mode
		playMode = PodcastPreferences.getPlayerType(this);

		// The audio service is only bound here, not started; startPlaybackService starts it when a
		// PLAY intent is sent.
		if (!serviceBound &&
				!serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound &&
				!cacheBindRequested) {
			// The cache service is both started and bound. BIND_IMPORTANT marks it as important to
			// this client while bound.
			cacheBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			// When already bound, onServiceConnected will not run, so the cache files are
			// registered again here.
			if (cacheBound &&
					audioCacheService != null) {
				// Register our cache files
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604927289_38da47325f_cache.dat");
			}
		}

		// Each receiver is registered only when its field is null.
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

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Refreshes the bar at once for a service that is already bound; a new binding refreshes
		// it again in onServiceConnected.
		updateSeekBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The cache service reference is passed to AudioCacheService.release before any unbinding.
		AudioCacheService.release(this, audioCacheService);
		// The audio connection is unbound even when it was only requested, and the flags and
		// reference are cleared so that onStart binds anew.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cleared so these views are looked up again after the next start.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blink timer when the activity is destroyed.
		if (blinker != null) {
			blinker.stop();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The new intent replaces getIntent, so later onStart calls read its TRACK_INDEX. The
		// playlist is refreshed from the manager but kept when the manager has none, and a
		// TRACK_INDEX of -1 leaves the shown track as it is.
		if (intent != null) {
			// Update activity intent
			setIntent(intent);
			Playlist loaded_playlist = Podcast_1604927289_38da47325f_PlaylistManager.getCurrentPlaylist();
			if (loaded_playlist != null) {
				playlist = loaded_playlist;
			}
			// See if this is an intent from outside
			int play_index = intent.getIntExtra("TRACK_INDEX", -1);
			if (play_index != -1) {
				showTrack(play_index);
			}
		}
	}
}
