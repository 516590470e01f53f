/*
 * Shows one episode from a podcast playlist and drives its playback and offline caching. The track
 * index comes from saved state, from the launching intent or from the playlist that
 * Podcast_1604926000_38381f7c9f_PlaylistManager hands out, and loadTrack fills the header views
 * from the item at that index. onStart binds AudioService and AudioCacheService and registers
 * three local broadcast receivers, and onStop undoes all of it, so the bindings and receivers
 * exist only while the screen is visible. Buttons and menus act either by calling a bound service
 * directly or by starting the service with an action string and extras. Broadcasts coming back
 * update the seek bar, the status line, the play/pause buttons and menu visibility, but only when
 * they concern the track on screen.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Single-episode screen. trackIndex is the shared key: most receivers, menu checks and play
 * actions either compare a service or broadcast value against it or read the playlist item at it,
 * so it must change only through loadTrack or state restore.
 */
public class Podcast_1604926000_38381f7c9f_Episode extends MivorioActivity {
	/**
	 * Gate for every download entry. When false, onPrepareOptionsMenu hides download, cancel and
	 * delete, and the context menu leaves out the two download choices. This class never reassigns
	 * it.
	 */
	private static boolean allowCacheDownload = true;
	/**
	 * One helper shared by all instances. isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper settingMatcher = new MivorioActivity.AdHelper();
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	private Playlist playlist;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Stays -1 until onCreate finds this screen's position in the activity class list. loadTrack
	 * passes it on to ActivityUtils.getActivityTitle.
	 */
	int activityIndex = -1;
	/**
	 * -1 means no episode is loaded yet. loadTrack sets it only for an index that yields an item,
	 * so a bad index keeps the previous episode. onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Starts as STREAM and is replaced from the preferences on each onStart. playTrack uses it to
	 * choose between streaming and downloading an episode that is not cached.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * The *Binding flag is set when bindService is asked for and the *Bound flag when the
	 * connection delivers the service. Checking both keeps onStart from binding twice while a
	 * connection is still pending.
	 */
	private boolean audioBound, audioBinding, cacheBound, cacheBinding;
	/**
	 * Menu item references are captured in onCreateOptionsMenu and stay null until the menu is
	 * built, so every user checks for null.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Created with the activity, so it posts to the main thread. The DELETED handler uses it to
	 * clear the status line after a delay.
	 */
	private final Handler handler = new Handler();
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private View buttonsView;
	/**
	 * Only textColor gets the fixed ARGB starting value; highlightColor stays 0 until applyColors
	 * receives a theme color.
	 */
	private int highlightColor, textColor = 0xDFFFFFFF;
	private PlayClickListener playClickListener;
	private PauseClickListener pauseClickListener;
	/**
	 * While paused, the timer's runnable flips the current-time view on each tick. blinkVisible
	 * holds the visibility that the next tick applies.
	 */
	private BlinkTimer blinkTimer;
	private boolean blinkVisible;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604926000_38381f7c9f_activity_title);
		
		playClickListener = new PlayClickListener();
		pauseClickListener = new PauseClickListener();
		// blinkVisible starts false, so the first tick hides the time, the second shows it, and so
		// on. The null check covers ticks that fire before the view has been looked up.
		blinkTimer = new BlinkTimer(new Runnable() {
			@Override
			public void run() {
				if (currentTimeView != null) {
					currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}
			}
		});

		// Swaps the stub for the episode controls layout. NO_ID as the inflated id keeps the root
		// view's id from the layout instead of replacing it. A null result hides the stub.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.episode_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View inflated = controlsStub.inflate();
			if (inflated == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}
		// The buttons are looked up after inflation because they live in the inflated controls
		// layout. Registering them for a context menu makes a long press open onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		// A long press anywhere on the button row opens the same context menu as the buttons do.
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Looks up the position of this screen's list activity by class name, once per instance.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f");
		}

		// The restored index is kept even when no playlist is available yet. onStart then loads it
		// after fetching the playlist from the manager.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604926000_38381f7c9f_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		// The banner goes into contentAdLayout. loadAds repeats the same call when ads are
		// reloaded.
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
		
		// Hardware volume keys adjust the music stream while this screen is in front, even when
		// nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Passing Color.WHITE sends applyColor down its toolbar-theme branch, so the initial text
		// color can come from the theme.
		applyColor(Color.WHITE);
	}

	@Override
	public final void loadAds() {
		super.loadAds();

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		// The class list is the one that ActivityUtils.indexOfActivityClass searches when onCreate
		// sets activityIndex.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926000_38381f7c9f_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads appear only when the shared AdHelper enables them for the key "none".
		return settingMatcher.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Keeps references to the goto, download, cancel and delete items so that updateGotoItem and
	 * updateCacheMenuItems can toggle them later without rebuilding the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// shareEnabled is never set to false in this class, so the share item is normally pinned
		// to the toolbar with its share icon.
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(inflater, menu);
	}
	
	/**
	 * Rebuilds visibility from scratch each time the menu is prepared. The two update methods
	 * further down handle changes between preparations.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (gotoCurrentItem != null) {
			// Goto is shown only when the service plays this same playlist, the playlist has a
			// current index, and that index is not the one on screen. For example, current 3 and
			// shown 1 makes it visible; shown 3 hides it.
			if (playlist == null || audioService == null) {
				gotoCurrentItem.setVisible(false);
			}
			else {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(playingPlaylist && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
			}
		}

		// itemCanBeStreamed means downloadable and not cached. Download also needs a status that
		// allows starting, cancel needs QUEUED or DOWNLOADING, and delete needs the file cached,
		// so delete never shows together with download or cancel.
		if (allowCacheDownload && audioCacheService != null && playlist != null) {
			String uri = getCurrentTrackUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean itemCanBeStreamed = currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(itemCanBeStreamed && canStartDownload(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(itemCanBeStreamed && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentTrackUri()));
			}
		}
		else {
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
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent intent;
		
		// Handle item selection
		switch (item.getItemId()) {
		// Stop is sent as a service-start intent, and only when the service is playing this
		// playlist, so another screen's playback is left alone.
		case R.id.stop:
			if (isPlayingPlaylist()) {
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
			
		// Rewinds the service and clears the stored position of the playlist's current item, which
		// may differ from the episode on screen. The seek bar is reset only when the service is on
		// the shown track.
		case R.id.rewind:
			if (isPlayingPlaylist()) {
				audioService.seekTo(0);
				// Reset the cached position
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					showCurrentTime("0:00");
				}
			}
			return true;
			
		// Jumps the screen to the track the playlist marks as current. With no current track, or
		// no playlist, a toast explains why nothing happened.
		case R.id.goto_current_track:
			String toastText = null;
			if (playlist != null) {
				int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1) {
					loadTrack(currentTrackIndex);
					return true;
				}
				toastText = getString(R.string.no_current_track);
			}
			else {
				toastText = getString(R.string.error_no_playlist);
			}
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			return true;
			
		// Builds "title (artist, album, date) uri" from the shown item, leaving out empty parts.
		// The date is added only if DateParser can parse it. For example, title "Ep 5", no artist,
		// album "B" and a parseable date give "Ep 5 (B, date) uri". Without a playlist, the
		// activity title is shared.
		case R.id.share:
			String linkName = "";
			String shareTitle = getTitle().toString();
			if (playlist != null) {
				AudioItem item1 = playlist.getItem(trackIndex);
				if (item1 != null) {
					shareTitle = item1.title;
					String shareArtist = item1.artist;
					String shareAlbum = item1.album;
					String shareDate = item1.date;
					boolean hasArtist = shareArtist != null && shareArtist.length() > 0;
					boolean hasAlbum = shareAlbum != null && shareAlbum.length() > 0;
					boolean hasDate = shareDate != null && shareDate.length() > 0;
					
					// Add extra info
					if (hasArtist || hasAlbum || hasDate) {
						shareTitle += " (";
						if (hasArtist) {
							shareTitle += shareArtist;
							if (hasAlbum) {
								shareTitle += ", " + shareAlbum;
							}
							if (hasDate) {
								Date rssDate = DateParser.parse(shareDate);
								if (rssDate != null) {
									shareTitle += ", " + DateUtils.formatDateTime(this, rssDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (hasAlbum) {
							shareTitle += shareAlbum;
							if (hasDate) {
								Date rssDate = DateParser.parse(shareDate);
								if (rssDate != null) {
									shareTitle += ", " + DateUtils.formatDateTime(this, rssDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if (hasDate) {
							Date rssDate = DateParser.parse(shareDate);
							if (rssDate != null) {
								shareTitle += DateUtils.formatDateTime(this, rssDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						shareTitle += ")";
					}
					
					linkName = shareTitle + " ";
					linkName += item1.uri;
				}
				shareTitle = linkName;
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The assembled text is placed in the listening_to string before it is sent as plain
			// text.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
			startActivity(intent);
			return true;
			
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			return true;
			
		// With the cache service bound, the download is started directly; otherwise a DOWNLOAD
		// intent carries the same URI with AUTOPLAY false.
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentTrackUri(), false);
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
			
		// Cancelling works only through a bound cache service; without one, the choice does
		// nothing.
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentTrackUri());
			}
			return true;
			
		// Delete follows the same direct-call or intent pattern as download.
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentTrackUri());
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUri());
				startService(intent);
			}
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Menu ids 11 to 19 match the cases in onContextItemSelected. Items are added only when the
	 * cache service is bound and a playlist is loaded; otherwise the menu shows just its header.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			// Downloadable episodes that are not cached get the download, cancel, stream, pause
			// and stop choices that their current cache and playback state allow.
			if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentTrackUri())) {
				if (allowCacheDownload && canStartDownload(getCurrentTrackUri())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentTrackUri())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				String uri = getCurrentTrackUri();
				CacheStatus status;
				// status is assigned inside the condition. Left-to-right short-circuit evaluation
				// makes sure it is set before it is compared. Stream is offered only when the
				// status is none of STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
				boolean canStart = audioCacheService != null
						&& (status = audioCacheService.getStatus(uri)) != CacheStatus.STREAMING
						&& status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
						&& status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
				if (canStart) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else if (audioService == null) {
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}
			else {
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			// Rewind needs the seek bar past zero. Delete is offered whenever the shown episode is
			// cached, whichever branch ran above.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentTrackUri())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Handles the numeric ids added by onCreateContextMenu. Any other id falls through to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		Intent intent;
		PendingIntent pendingIntent;
		int notificationId;
		
		switch (item.getItemId()) {
		// Download-and-play: a fresh request code and a play PendingIntent for this playlist and
		// track are handed to the cache service, directly or in a DOWNLOAD intent with AUTOPLAY
		// true.
		case 11:
			if (playlist != null) {
				AudioItem item1 = playlist.getItem(trackIndex);
				if (item1 != null) {
					notificationId = RequestCodes.next();
					pendingIntent = Podcast_1604926000_38381f7c9f.createPlayPendingIntent(this, playlist, trackIndex, item1.title, notificationId);
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentTrackUri(), false, true, pendingIntent);
					}
					else {
						intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUri());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
						startService(intent);
					}
				}
			}
			return true;

		case 12:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentTrackUri(), false);
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;

		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentTrackUri());
			}
			return true;

		// Id 14 always streams, whatever the preference says. Id 15 uses the player type read from
		// preferences in onStart.
		case 14:
			playTrack(PlayerType.STREAM);
			return true;
			
		case 15:
			playTrack(playerType);
			return true;
			
		case 16:
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			return true;
			
		case 17:
			if (isPlayingPlaylist()) {
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
			
		// Same rewind steps as the options menu: seek to 0, clear the stored position of the
		// playlist's current item, and reset the bar only for the track that is playing.
		case 18:
			if (isPlayingPlaylist()) {
				audioService.seekTo(0);
				// Reset the cached position
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					showCurrentTime("0:00");
				}
			}
			return true;
			
		case 19:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentTrackUri());
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentTrackUri());
				startService(intent);
			}
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Stores the new intent so that a later getIntent in onStart reads it. A playlist from the
	 * manager replaces the current one, and an index of -1 keeps the episode already shown.
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		if (intent != null) {
			// Save the intent
			setIntent(intent);

			Playlist newPlaylist = Podcast_1604926000_38381f7c9f_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Always call the superclass so it can restore the view hierarchy
	}

	/**
	 * Only the track index is saved. onCreate reads it back under the same "Track" key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is killed and restarted.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * finish runs before super, so the screen closes even if the superclass handles back
	 * differently.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}


	/**
	 * Fetches the playlist only when none is held, so a playlist adopted from the service survives
	 * a stop and start. A kept trackIndex takes priority over the intent's TRACK_INDEX extra.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1604926000_38381f7c9f_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}
		
		// Read on every start so that a change made on the preferences screen applies when the
		// user returns.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the AudioService
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Bind to the AudioCacheService
		if (!cacheBound && !cacheBinding) {
			// The cache service is both started and bound so it outlives this screen's unbind.
			// release in onStop decides whether it keeps running.
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

			// Start the service
			startService(intent);
			// Bind to the service
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604926000_38381f7c9f_cache.dat");
		}
		
		// Register for notifications from AudioService
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		
		// Register for downloader notifications from the FileDownloader
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		// Register for cache notifications from the AudioCacheService
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
		
		// Returns early until the audio service is bound; onServiceConnected calls it again once
		// the service exists.
		setupSeekBar();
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

		// The cache service reference, which may be null if it never bound, goes to release before
		// it is cleared below.
		AudioCacheService.release(this, audioCacheService);
		// Unbind from the AudioService
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		
		// Unbind from the AudioCacheService
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}
		
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (fileDownloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Nulling seekBar forces views to be looked up again after the next start, and it ends the
		// progressUpdater loop, which checks seekBar first.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		// Stops the blink ticks so they no longer touch the time view after the activity is gone.
		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}

	/**
	 * Skips ids already in the menu, so an option added by more than one branch is listed only
	 * once.
	 */
	private static void addMenuItem(final ContextMenu menu, final int id, final int title) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}
	
	/**
	 * Does nothing without a playlist or with an invalid index. Otherwise it hands the playlist to
	 * the service and picks a path: play local or asset files, skip live or non-downloadable
	 * items, warn when the cache service is unbound, play cached files, stream under the STREAM
	 * preference, or else download.
	 */
	private void playTrack(final PlayerType playerType) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		// Autoplay is set before any branch runs, so a download started below can begin playback
		// when it finishes.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		final AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}
		// Each play intent carries the track index, player type 2 and SEEK_TO taken from the seek
		// bar. For example, a bar at 90000 starts playback at 90000 ms and stores 90000 as the
		// cached position.
		if (item.isLocalFile() || item.isAsset()) {
			// Local file- Play it directly
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			// Always update the seek position information
			if (audioCacheService != null) {
				audioCacheService.setPosition(item.uri, seekPosition);
			}
			showCacheStatus(CacheStatus.PLAYING);
			startAudioService(intent);
		}
		else if (item.isLiveStream() || !item.isDownloadable()) {
			// Not cacheable: nothing to do
		}
		else if (audioCacheService == null) {
			// Unable to access cache service
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
		}
		else if (audioCacheService.isCached(item.uri)) {
			// File is already in the cache- set seek position & play it
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			// Always update the seek position information
			audioCacheService.setPosition(item.uri, seekPosition);
			// Shows STREAMING only when the service's current item is this episode and it reports
			// streaming; otherwise it shows PLAYING.
			showCacheStatus(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
			startAudioService(intent);
		}
		else if (playerType == PlayerType.STREAM) {
			// Just stream the file (Don't download it)
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			// Always update the seek position information
			audioCacheService.setPosition(item.uri, seekPosition);
			// The reverse of the cached case: shows PLAYING if the service is already playing this
			// episode from a local file, otherwise STREAMING.
			showCacheStatus(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
			startAudioService(intent);
		}
		else if (canStartDownload(item.uri)) {
			// Download the file
			String currentUri = item.uri;
			if (currentUri != null && currentUri.length() > 0) {
				if (StorageUtils.isStorageAvailable()) {
					// Store the seek position before downloading
					audioCacheService.setPosition(item.uri, getSeekPosition());
					boolean success = audioCacheService.download(currentUri, true);
					if (!success) {
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Starting the service keeps it running on its own. If it is not bound yet, binding follows
	 * and onServiceConnected sets up the seek bar; if it is bound, the seek bar is refreshed now.
	 */
	private void startAudioService(final Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		setupSeekBar();
	}
	
	/**
	 * Returns "" when no episode is loaded. Receivers reject empty URIs before comparing, so an
	 * empty current URI never matches a broadcast.
	 */
	private String getCurrentTrackUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * STOPPED and READY clear the status line; every other status shows its own label.
	 */
	private void showCacheStatus(final CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			}
			else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	private void showStatusMessage(final String status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}
	
	/**
	 * A real cache status wins over the playback default. For example, a DOWNLOADED file that is
	 * playing shows DOWNLOADED. NONE, also returned while unbound, falls back to defaultStatus.
	 */
	private CacheStatus resolveCacheStatus(final String fileUri, final CacheStatus defaultStatus) {
		CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(fileUri) : CacheStatus.NONE;
		if (status != CacheStatus.NONE) {
			return status;
		}
		return defaultStatus;
	}

	private CacheStatus getCacheStatus(final String uri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(uri);
		}
		return CacheStatus.NONE;
	}
	
	private void refreshCacheStatus(final String uri) {
		if (audioCacheService != null) {
			showCacheStatus(audioCacheService.getStatus(uri));
		}
	}
	
	/**
	 * A stored position above zero moves the bar and time label there; zero or below resets both.
	 * Nothing changes while the cache service is unbound.
	 */
	private void refreshCacheProgress(final String uri) {
		if (audioCacheService != null) {
			int cachePosition = audioCacheService.getPosition(uri);
			if (cachePosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(cachePosition);
				showCurrentTime(FormatUtils.formatMilliseconds(cachePosition));
			}
			else {
				resetSeekBar();
			}
		}
	}
	
	/**
	 * Used by the options menu and context menu for the cancel choice; QUEUED counts as
	 * cancellable here.
	 */
	private boolean isQueuedOrDownloading(final String uri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(uri);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Unlike isQueuedOrDownloading, QUEUED does not count, so updateCacheMenuItems hides cancel
	 * for queued files.
	 */
	private boolean isDownloading(final String uri) {
		if (audioCacheService == null) {
			return false;
		}
		return audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Returns false while unbound. NONE, STREAMING, PAUSED and any other status not listed below
	 * allow a new download.
	 */
	private boolean canStartDownload(final String uri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(uri);
		return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
	}
	
	/**
	 * Exactly one of play and pause is visible. A tap on the button row goes to pause while
	 * playing and to play otherwise.
	 */
	private void updatePlaybackButtons(final boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Mirrors the service state into the buttons, seek bar, blink and status line. Unlike the
	 * STATE_CHANGED receiver, it does not check which track the service holds.
	 */
	private void updatePlaybackState() {
		if (audioService == null) {
			return;
		}
    	updatePlaybackButtons(audioService.isPlaying());
    	PlaybackState state = audioService.getState();
		
		if (state == PlaybackState.Playing) {
			setupSeekBar();
			stopBlinking();
    		showCacheStatus(resolveCacheStatus(getCurrentTrackUri(), CacheStatus.PLAYING));
    	}
    	else if (state == PlaybackState.Paused) {
			startBlinking();
    		showCacheStatus(CacheStatus.PAUSED);
    	}
    	else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlinking();
    		showCacheStatus(resolveCacheStatus(getCurrentTrackUri(), CacheStatus.STOPPED));
    	}
    	else if (state == PlaybackState.Preparing) {
			stopBlinking();
    		if (playlist != null) {
    			AudioItem item = playlist.getItem(trackIndex);
    			if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
    				showStatusMessage(getString(R.string.buffering));
    			}
    		}
    	}
	}
	
	/**
	 * Changes visibility and invalidates the menu only when the computed value differs, so
	 * frequent broadcasts do not rebuild the menu each time.
	 */
	private void updateGotoItem() {
		if (gotoCurrentItem != null) {
			boolean visible = gotoCurrentItem.isVisible();
			boolean canGoToCurrent = audioService != null && trackIndex != -1 && isPlayingPlaylist() && !isOnCurrentTrack();
			if (visible != canGoToCurrent) {
				gotoCurrentItem.setVisible(canGoToCurrent);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Applies the onPrepareOptionsMenu rules, except that cancel uses isDownloading. The menu is
	 * invalidated once, and only if at least one item changed.
	 */
	private void updateCacheMenuItems() {
		boolean invalidateMenu = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentTrackUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean itemCanBeStreamed = currentItem != null && currentItem.isDownloadable() && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean canStart = itemCanBeStreamed && canStartDownload(uri);
				if (visible != canStart) {
					downloadItem.setVisible(canStart);
					invalidateMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean canCancel = itemCanBeStreamed && isDownloading(uri);
				if (visible != canCancel) {
					cancelDownloadItem.setVisible(canCancel);
					invalidateMenu = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean canDelete = currentItem != null && currentItem.isDownloadable() && audioCacheService.isCached(getCurrentTrackUri());
				if (visible != canDelete) {
					deleteItem.setVisible(canDelete);
					invalidateMenu = true;
				}
			}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidateMenu = true;
			}
		}
		if (invalidateMenu) {
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Compares the playlist's own current index with the shown index, without asking the service.
	 */
	private boolean isOnCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	private boolean isCurrentTrack(final String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentTrackUri());
	}
	
	/**
	 * True only when the service holds this same playlist and its current index is the shown
	 * track.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}
	
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Seek bar progress is in milliseconds, because its max comes from millisecond durations.
	 * Without a seek bar, playback starts at 0.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Looks the bar up again on every call because onStop clears it. When the service is prepared
	 * on this track, max and progress come from the service; otherwise progress comes from the
	 * position stored in the cache.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar == null || audioService == null) {
			return;
		}
		
		boolean isPlayingCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		// Set up seek bar
		boolean playingCurrentTrack = isPlayingCurrentPlaylist && audioService.currentIndex == trackIndex;
		if (audioService.isPrepared() && playingCurrentTrack) {
			seekBar.setMax(audioService.getDuration());
			int currentPosition = audioService.getPosition();
			if (currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				showCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
			}
			else {
				seekBar.setProgress(0);
				showCurrentTime("0:00");
			}
			int totalDuration = audioService.getDuration();
			showTotalTime(totalDuration > 0 ? FormatUtils.formatMilliseconds(totalDuration) : "0:00");
			
			if (audioService.isPlaying()) {
				// Starts the once-a-second refresh loop in progressUpdater, but only while audio
				// is actually playing.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
		else {
			AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
			if (audioCacheService != null && item != null) {
				int storedPosition = audioCacheService.getPosition(item.uri);
				if (storedPosition > 0) {
					seekBar.setProgress(storedPosition);
					showCurrentTime(FormatUtils.formatMilliseconds(storedPosition));
				}
				else {
					seekBar.setProgress(0);
					showCurrentTime("0:00");
				}
			}
			else {
				seekBar.setProgress(0);
			}
		}
		// Only user drags act. The service seeks only when it is on this track, but the position
		// is always stored in the cache, so a later play starts there through getSeekPosition.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && audioService != null) {
					boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentPlaylist && audioService.currentIndex == trackIndex) {
						audioService.seekTo(progress);
					}
					showCurrentTime(FormatUtils.formatMilliseconds(progress));
					// Send the progress to the audio cache
					if (audioCacheService != null) {
						audioCacheService.setPosition(getCurrentTrackUri(), progress);
					}
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		// Shows pause only when the service is playing this exact track, not merely some track.
		updatePlaybackButtons(audioService.isPlaying() && playingCurrentTrack);
	}
	
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time label is reset even when no seek bar exists.
		showCurrentTime("0:00");
	}
	
	private void showTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}
	
	private void showCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
	
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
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
	 * Acts only when the service is on this track. The cache status is set to PAUSED before the
	 * PAUSE intent, so receivers that read it show PAUSED.
	 */
	private void pausePlayback() {
		boolean isPlayingCurrentPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		// If already playing this playlist, just pause the track
		if (isPlayingCurrentPlaylist && audioService.currentIndex == trackIndex) {
			// Update the download status to show that we're paused
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentTrackUri(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Ignores an index with no item, leaving trackIndex and the views unchanged. Otherwise it
	 * fills the header and then refreshes status, progress, menus and playback state for the new
	 * track.
	 */
	private void loadTrack(int track) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {
				trackIndex = track;
				String title = item.title;
				String description = item.description;
	
				String dateString = "";
				// Parsed dates are shown relative to now at minute resolution with abbreviations;
				// an unparseable string is shown as is.
				if (item.date != null && item.date.length() > 0) {
					Date rssDate = DateParser.parse(item.date);
					Date now = new Date();
					if (rssDate != null) {
						dateString = DateUtils.getRelativeTimeSpanString(rssDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						dateString = item.date;
					}
				}

				TextView txt = (TextView)findViewById(R.id.title_text);
				if (txt != null) txt.setText(title);
				txt = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// Shows a one-based position. For example, index 0 in a 10-item playlist
					// displays with the values 1 and 10.
					String trackNumberFormat = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
					if (txt != null) {
						txt.setText(trackNumberFormat);
						txt.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (txt != null) txt.setVisibility(View.GONE);
				}
				txt = (TextView)findViewById(R.id.date_text);
				if (dateString != null && dateString.length() > 0) {
					if (txt != null) {
						txt.setText(dateString);
						txt.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (txt != null) txt.setVisibility(View.GONE);
				}
				txt = (TextView)findViewById(R.id.description_text);
				if (txt != null) txt.setText(description != null ? description : getString(R.string.no_description));
				
				TextView heading = (TextView)findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				
				// The download progress bar stays visible only while this episode is DOWNLOADING.
				refreshCacheStatus(item.uri);
				if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				// item.duration is in seconds and the bar needs milliseconds. For example, 1800 s
				// gives a max of 1,800,000. The int product is correct up to 2,147,483 seconds.
				if (item.duration > 0) {
					showTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null) {
						int totalDurationMs = item.duration * 1000;
						seekBar.setMax(totalDurationMs);
					}
				}
				// Now refresh the progress
    			refreshCacheProgress(item.uri);

				updateGotoItem();
				updateCacheMenuItems();
				updatePlaybackState();

				getString(R.string.Podcast_1604926000_38381f7c9f_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
			}
		}
	}
	
	/**
	 * Called for the Paused state so the time display flashes while playback is paused.
	 */
	private void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}
	
	/**
	 * Restores visibility after stopping, because the last tick may have left the time hidden.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A themeColor of -1 leaves the backgrounds alone; any other value paints the controls bar and
	 * episode header. Text colors are then updated either way.
	 */
	@Override
	protected final void applyColors(final int themeColor, final int toolbarItemColor) {
		if (themeColor != -1) {
			highlightColor = themeColor;

			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(highlightColor);
			}
			layout = (LinearLayout)findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(highlightColor);
			}
		}
		applyColor(toolbarItemColor);
	}
	
	private void applyColor(int toolbarItemColor) {
		// -1 means: take the text color from the toolbar theme, if there is one
		if (toolbarItemColor == Color.WHITE) {
			int useToolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (useToolbarTheme != 0) {
				toolbarItemColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, useToolbarTheme));
				textColor = toolbarItemColor;
			}
		}
		else {
			textColor = toolbarItemColor;
		}
		
		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null) {
			// SRC_IN replaces the icon's own colors with textColor and keeps its shape.
			playImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView txt = (TextView)findViewById(R.id.time_current);
		if (txt != null) {
			txt.setTextColor(textColor);
		}
		txt = (TextView)findViewById(R.id.status_text);
		if (txt != null) {
			txt.setTextColor(textColor);
		}
		txt = (TextView)findViewById(R.id.time_total);
		if (txt != null) {
			txt.setTextColor(textColor);
		}
		txt = (TextView)findViewById(R.id.track_text);
		if (txt != null) {
			txt.setTextColor(textColor);
		}
		txt = (TextView)findViewById(R.id.date_text);
		if (txt != null) {
			txt.setTextColor(textColor);
		}
	}
	
	/**
	 * Play taps use the preferred player type, the same as context id 15.
	 */
	final class PlayClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(final View v) {
			playTrack(playerType);
			getString(R.string.Podcast_1604926000_38381f7c9f_activity_title);
		}
	}

	/**
	 * Pause taps call pausePlayback, which does nothing unless the service is on this track.
	 */
	final class PauseClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(final View v) {
			pausePlayback();
		}
	}
	


    // Connection to the AudioService
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
		public void onServiceConnected(ComponentName className, IBinder service) {
        	// The binder holds only a weak reference. If it has been cleared, the method returns
        	// with audioBound still false.
        	audioService = (AudioService) ((WeakBinder) service).reference.get();
        	if (audioService == null) {
        		return;
        	}
        	
        	// Bound to the audio service
            audioBound = true;
            setupSeekBar();
        	
        	// Reconciles playlists. An empty service receives ours with player type 2; the same
        	// playlist means the service's copy is adopted so index and state are shared; an idle
        	// different playlist is replaced; an active different playlist is left alone.
        	if (playlist != null) {
        		// There is a playlist loaded- copy it to the service
        		Playlist servicePlaylist = audioService.getPlaylist();
        		// If the service has no playlist, simply load this one
        		boolean playlistLoaded = servicePlaylist != null && servicePlaylist.size() != 0;	
        		if (playlistLoaded == false) {
	        		// Copy the playlist to the service
	        		audioService.setPlaylist(playlist);
	    			audioService.playerType = 2;
        		}
        		else if (playlist.isSamePlaylist(servicePlaylist)) {
        			// Use the service's copy of the same playlist
        			playlist = servicePlaylist;
        		}
        		else if (servicePlaylist.state != PlaybackState.Preparing && servicePlaylist.state != PlaybackState.Playing && servicePlaylist.state != PlaybackState.Paused) {
        			// Replace the service playlist, as it is not active
	        		audioService.setPlaylist(playlist);
	    			audioService.playerType = 2;
        		}
        		
    			// Goto and cache items depend on the service's playlist, which may just have
    			// changed.
    			supportInvalidateOptionsMenu();
    			
    			// Resumes blinking when the service is paused on the shown track, so the pause
    			// display comes back after rebinding.
    			if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
	        		AudioItem track = playlist.getCurrentItem();
	        		if (track != null && track.isSameAs(audioService.getCurrentItem())) {
        				startBlinking();
	        		}
    			}
        	}
        	else {
        		// There is no playlist loaded- get the one from the service & use it
        		Playlist servicePlaylist = audioService.getPlaylist();
        		// With no playlist of its own, the screen adopts the service playlist only when
        		// that playlist was started with player type 2 and belongs to this activity,
        		// matched by class name or by activityName.
        		if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
        			String activityName = getClass().getName();
        			boolean matchesThisActivity = activityName.equals(servicePlaylist.activityClassName);
        			if (matchesThisActivity || activityName.contains(servicePlaylist.activityName)) {
	        			playlist = servicePlaylist;
	        			// Shows the track the service marks as current in the adopted playlist.
	        			loadTrack(playlist.getCurrentIndex());
        			}
        		}
        	}
        }

        @Override
		public void onServiceDisconnected(ComponentName arg0) {
        	// Only the bound flag is cleared here; onStop and onStart manage the binding flag.
        	audioBound = false;
        	audioService = null;
        }
    };
    
    // Receiver for AudioService broadcasts
    public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
        	// Dispatches on the action string. Each branch first checks that the broadcast
        	// concerns the shown episode.
        	String action = intent.getAction();
			// Playback state changed
        	if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
    			String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
    			int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
    			AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
    			// The broadcast must come from player type 2, the playlist's current index must be
    			// the shown track, and the broadcast item must match it. Otherwise the screen
    			// shows idle. For example, viewing track 2 while the service plays 4 resets the
    			// bar and buttons.
    			if (playerType != 2 || playlist == null || item == null ||
    					playlist.getCurrentIndex() != trackIndex || !item.isSameAs(playlist.getCurrentItem())) {
    				resetSeekBar();
                	updatePlaybackButtons(false);
        			stopBlinking();
    				return;
    			}
    			// Same state handling as updatePlaybackState, applied only after the filter above
    			// has passed.
    			PlaybackState playerState = PlaybackState.valueOf(state);
    			updatePlaybackButtons(playerState == PlaybackState.Playing);
    			if (playerState == PlaybackState.Playing) {
    				setupSeekBar();
    				stopBlinking();
    				showCacheStatus(resolveCacheStatus(getCurrentTrackUri(), CacheStatus.PLAYING));
    			}
    			else if (playerState == PlaybackState.Paused) {
    				startBlinking();
    				showCacheStatus(CacheStatus.PAUSED);
    			}
    			else if (playerState == PlaybackState.Stopped) {
    				resetSeekBar();
    				stopBlinking();
    				showCacheStatus(resolveCacheStatus(getCurrentTrackUri(), CacheStatus.STOPPED));
    			}
    			else if (playerState == PlaybackState.Preparing) {
    				stopBlinking();
    				if (playlist != null) {
    					AudioItem currentItem = playlist.getItem(trackIndex);
    					if (currentItem != null && currentItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(currentItem.uri))) {
    						showStatusMessage(getString(R.string.buffering));
    					}
    				}
    			}
    			// Goto visibility is recomputed only when playback starts, the point at which the
    			// current track can diverge from the one on screen.
    			if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
    				updateGotoItem();
    			}
        	}
        	else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        		// Position updates are matched by file URI. Each one moves the bar and is stored
        		// in the cache, so a later visit resumes from the last reported position.
        		String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
        		if (isCurrentTrack(fileUri)) {
	        		int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
	        		if (getSeekBar() != null) {
		        		seekBar.setProgress(position);
		        		showCurrentTime(FormatUtils.formatMilliseconds(position));
	        		}
					// Send the progress to the audio cache
					if (audioCacheService != null) {
						audioCacheService.setPosition(fileUri, position);
					}
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		// Ignored
        	}
        	else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
    			// Follows the service to its new track only when it plays this playlist and the
    			// index differs from the one shown.
    			int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
    			if (position != trackIndex && isPlayingPlaylist()) {
    				loadTrack(position);
    			}
        	}
        	else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        		// Errors are shown only while the audio service is bound.
        		if (audioService == null) {
        			return;
        		}
        		showCacheStatus(CacheStatus.ERROR);
        	}
		}
    }

    // Connection to the AudioCacheService
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
		public void onServiceConnected(ComponentName className, IBinder service) {
        	// cacheBound is set even when the weak reference has been cleared. The later null
        	// check then skips the setup.
        	audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
        	
        	// Bound to the cache service
            cacheBound = true;
            
            if (audioCacheService != null) {
            	// Switches the cache to this screen's file before any status is read, so the
            	// refreshes below see this screen's entries.
            	audioCacheService.mergeAndDelete("audio_cache.dat");
            	audioCacheService.setCurrentFile("Podcast_1604926000_38381f7c9f_cache.dat");
	            if (playlist != null) {
	    			AudioItem item = playlist.getItem(trackIndex);
	    			if (item != null) {
	    				refreshCacheStatus(item.uri);
	    				// Stored progress is applied only when the audio service is not on this
	    				// track; otherwise the live position from setupSeekBar owns the bar.
	    				boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	    				if (!isCurrent) {
	    					refreshCacheProgress(item.uri);
	    				}
	    			}
	    			updateCacheMenuItems();
	            }
            }
        }

        @Override
		public void onServiceDisconnected(ComponentName arg0) {
        	cacheBound = false;
        	audioCacheService = null;
        }
    };
    
    
    // This is the receiver for the AudioCacheService
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
        	// Every branch except LOADED is matched against the shown episode's URI.
        	String action = intent.getAction();
        	// A cache file has loaded
        	if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
        		// Reacts only to the shared cache file and this screen's own file, the two names
        		// used in the file switch.
        		String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
        		if (filename != null && (filename.equals("audio_cache.dat") ||
        				filename.equals("Podcast_1604926000_38381f7c9f_cache.dat"))) {
        			updateCacheMenuItems();
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
        			updateCacheMenuItems();
        		}
        	}
        	// A download has finished...
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
        			// Hide the download progress bar
        			hideDownloadProgress();
        			// Enable & disable the correct download menu items
        			updateCacheMenuItems();
        			showCacheStatus(CacheStatus.DOWNLOADED);
        			// Update the audio cache with the current media position
        			updateCache(fromUri, CacheStatus.DOWNLOADED);
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
        		String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
        			showStatusMessage(context.getString(R.string.status_deleted));
        			if (handler != null) {
        				// Clear the status after a few seconds
        				handler.postDelayed(new Runnable() {
							@Override
							public void run() {
			                	if (audioService != null) {
			                		if (audioService.isPlaying()) {
			                			showCacheStatus(CacheStatus.PLAYING);
			                		}
			                		else if (audioService.isPaused()) {
			                			showCacheStatus(CacheStatus.PAUSED);
			                		}
			                		else if (audioCacheService != null) {
			                			showCacheStatus(audioCacheService.getStatus(getCurrentTrackUri()));
			                		}
			                	}
			                	else if (audioCacheService != null){
		                			showCacheStatus(audioCacheService.getStatus(getCurrentTrackUri()));
			                	}
			                	updateCacheMenuItems();
							}
        				}, 4500);
        			}

        			Toast.makeText(Podcast_1604926000_38381f7c9f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
        			showCacheStatus(CacheStatus.CANCELLED);
        			updateCacheMenuItems();
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
            		// A non-empty error message is shown in error_message; otherwise the generic
            		// ERROR label is shown.
            		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            		if (errorMessage != null && errorMessage.length() > 0) {
	            		showStatusMessage(context.getString(R.string.error_message, errorMessage));
            		}
            		else {
            			showCacheStatus(CacheStatus.ERROR);
            		}
        			updateCacheMenuItems();
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            	// This broadcast carries its URI in FILE rather than FROM_URI. The STATUS extra is
            	// turned into a CacheStatus by name.
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
	        		String action_status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
	        		if (action_status != null) {
	        			CacheStatus status = CacheStatus.valueOf(action_status);
	        			showCacheStatus(status);
	        			updateCacheMenuItems();
	        		}
            	}
        	}
		}
    }
	
	/**
	 * Writes the position together with the status only when the audio service is on this track
	 * and can report one; otherwise only the status is written.
	 */
	private void updateCache(final String fromUri, final CacheStatus status) {
		if (fromUri == null || audioCacheService == null || playlist == null) {
			return;
		}
		// -1 marks that there is no audio service on this track to read a position from. In that
		// case only the status is written.
		int progressMs = -1;
		if (isPlayingCurrentTrack()) {
			progressMs = audioService.getPosition();
		}
		if (progressMs != -1) {
			audioCacheService.setPositionAndStatus(fromUri, progressMs, status);
		}
		else {
			audioCacheService.setStatus(fromUri, status);
		}
	}

	// This is the receiver for the FileDownloader
    public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
        	// Every branch acts only when FROM_URI equals the shown episode's URI.
        	String action = intent.getAction();
        	// A download has been updated...
        	if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
	        		long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
	        		long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
	        		
					// With a known total, it shows "x of y" and the progress bar; with a total of
					// 0, it shows only the bytes received so far.
					if (totalBytes > 0) {
		        		showStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
		        		showDownloadProgress(FormatUtils.toIntExact(progressBytes), FormatUtils.toIntExact(totalBytes));
					}
					else {
		        		showStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
	        		updateCacheMenuItems();
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
        			showCacheStatus(CacheStatus.CANCELLED);
        			
        			// Cancel and error both hide the progress bar, which otherwise stays at its
        			// last value.
        			hideDownloadProgress();
        			updateCacheMenuItems();
        		}
        	}
        	else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
            	String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentTrackUri())) {
            		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            		if (errorMessage != null && errorMessage.length() > 0) {
	            		showStatusMessage(context.getString(R.string.error_message, errorMessage));
            		}
            		else {
            			showCacheStatus(CacheStatus.ERROR);
            		}
        			
        			hideDownloadProgress();
        			updateCacheMenuItems();
        		}
        	}
		}
	}
    
    /**
     * The bar is visible only while progress is below max. For example, 500 of 1000 shows it, and
     * 1000 of 1000 hides it.
     */
    private void showDownloadProgress(int progress, int max) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
    		downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
    }

	/**
	 * Runs only while the seek bar exists, which ends the loop after onStop. It refreshes the bar
	 * when the service is on this track and reposts itself only while playing, so a pause ends the
	 * loop until setupSeekBar starts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null) {
				if (audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
					boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean playingCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
					if (playingCurrentTrack) {
						int currentPosition = audioService.getPosition();
						if (currentPosition > 0) {
							seekBar.setProgress(currentPosition);
							showCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
						}
						else {
							seekBar.setProgress(0);
							showCurrentTime("0:00");
		        		}
					}
					
					// Reschedule an update 1 second after this one
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

    
}
