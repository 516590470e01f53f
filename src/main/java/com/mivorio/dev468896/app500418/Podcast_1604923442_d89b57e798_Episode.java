/*
 * Shows one podcast episode taken from the current playlist and lets the user play, pause, seek,
 * stream, download, cancel, rewind or delete it. Two bound services drive the screen: a player
 * service and an audio cache service. These, together with three local broadcast receivers, are
 * set up in onStart and released in onStop; until a service connects, cache actions fall back to
 * start-service intents and player actions are skipped. showTrack fills the header, status line
 * and seek bar for the episode at trackIndex. The receivers, the connection callbacks and a
 * once-a-second seek updater keep the seek bar, status text, download progress and menu items in
 * step with broadcasts from the player, the cache and the file downloader. Nearly every lookup
 * goes through playlist, trackIndex and getCurrentUri, so a track must be shown before playback or
 * cache actions have anything to act on.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast_1604923442_d89b57e798_Episode extends MivorioActivity {
	// Context menu item ids
	private static final int MENU_PLAY_VIA_DOWNLOAD = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESTART = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * Static switch that gates the download entries in both the context menu and the options menu;
	 * nothing in this class changes it from true.
	 */
	private static boolean cacheEnabled = true;
	private static AdHelper adHelper = new AdHelper();
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Position of the podcast list activity among the app's activity classes; it stays -1 until
	 * onCreate looks it up by class name.
	 */
	int activityIndex = -1;
	/**
	 * Index into playlist of the episode on screen; -1 means no episode is shown yet. It is saved
	 * under the "Track" key so a recreated activity shows the same episode.
	 */
	private int trackIndex = -1;
	/**
	 * The options menu items kept after inflation, so updateMenuItems and onPrepareOptionsMenu can
	 * toggle their visibility without searching the menu again.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgress;
	private int headerColor;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusTextView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Flipped by blinkRunnable on each tick to alternate the current-time label between visible
	 * and invisible.
	 */
	private boolean blinkVisible;
	private boolean shareEnabled = true;
	/**
	 * The playlist being browsed, taken from the playlist manager or adopted from the player
	 * service on connect; isSamePlaylist against the service's playlist decides whether the player
	 * is working on this list.
	 */
	private Playlist playlist;
	/**
	 * Starts as STREAM and is reloaded from preferences in each onStart; the play button and the
	 * play menu entry pass it to playTrack, while the stream entry always passes STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private AudioService audioService;
	/**
	 * Each service has a bound/binding pair: binding is set before bindService and bound once the
	 * connection arrives, so a second onStart does not bind again while a connection is pending.
	 */
	private boolean audioBound;
	private boolean audioBinding;
	private boolean cacheBound;
	private boolean cacheBinding;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private FileDownloaderReceiver fileDownloadReceiver;
	private AudioCacheService audioCacheService;
	/**
	 * Runs the delayed status restore that follows a delete broadcast.
	 */
	private final Handler handler = new Handler();
	private int themeColor = 0xDFFFFFFF;

	@Override
	protected boolean isHomeActivity() {
		return true;
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
	}

	@Override
	public void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Local broadcasts stay inside this app's process; the receivers registered in onStart use
		// this same manager.
		localBroadcastManager = LocalBroadcastManager.getInstance(Podcast_1604923442_d89b57e798_Episode.this);
		setActivityTitle(R.string.Podcast_1604923442_d89b57e798_activity_title);

		// Inflate controls
		final ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.episode_controls);
			musicControls.setInflatedId(View.NO_ID);
			if (musicControls.inflate() == null) {
				musicControls.setVisibility(View.GONE);
			}
		}

		// Each control is looked up only if not already cached, then gets a click listener and
		// context-menu registration, so a long press on play, pause or the button area opens the
		// episode menu.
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
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Looks up the index once, using the list activity's fully qualified class name as the
		// key.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798");
		}

		// On recreation the saved index is restored, but the track is drawn only when a playlist
		// is already present; otherwise onStart draws it once the playlist is loaded.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			// The track index is not set yet, get the information from the intent that started this activity
			final Intent intent = getIntent();
			if (intent != null) {
				final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				// Set the active playlist
				playlist = Podcast_1604923442_d89b57e798_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		final View contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, (LinearLayout)contentAdLayout);

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 tells applyTheme to derive the text colour from the toolbar theme, not from a passed
		// value.
		applyTheme(-1);
	}

	@Override
	protected void applyColors(int headerColor, int themeColor) {
		if (headerColor != -1) {
			this.headerColor = headerColor;
			final LinearLayout musicLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (musicLayout != null) {
				musicLayout.setBackgroundColor(this.headerColor);
			}
			final LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
			if (headerLayout != null) {
				headerLayout.setBackgroundColor(this.headerColor);
			}
		}
		applyTheme(themeColor);
	}

	/**
	 * With -1, the text colour is read from the theme named by the toolbar_theme attribute; if
	 * that attribute resolves to 0, the previous themeColor is kept. SRC_IN paints the play and
	 * pause icons in the colour while keeping their shapes, and the five text labels take the same
	 * colour.
	 */
	private void applyTheme(int themeColor) {
		if (themeColor == -1) {
			// Get theme colors from the current theme
			final int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				this.themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
			}
		}
		else {
			this.themeColor = themeColor;
		}

		final ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
		}
		final TextView time_current = (TextView)findViewById(R.id.time_current);
		if (time_current != null) {
			time_current.setTextColor(this.themeColor);
		}
		final TextView status_text = (TextView)findViewById(R.id.status_text);
		if (status_text != null) {
			status_text.setTextColor(this.themeColor);
		}
		final TextView time_total = (TextView)findViewById(R.id.time_total);
		if (time_total != null) {
			time_total.setTextColor(this.themeColor);
		}
		final TextView track_text = (TextView)findViewById(R.id.track_text);
		if (track_text != null) {
			track_text.setTextColor(this.themeColor);
		}
		final TextView date_text = (TextView)findViewById(R.id.date_text);
		if (date_text != null) {
			date_text.setTextColor(this.themeColor);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_PLAY_VIA_DOWNLOAD) {
			if (playlist != null) {
				final AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					// A fresh request code keeps this autoplay PendingIntent from being matched to
					// an earlier one for another track, because Android treats PendingIntents as
					// equal when their intents match apart from extras and their request codes are
					// the same.
					final int requestCode = RequestCodes.next();
					final PendingIntent autoplayPendingIntent = Podcast_1604923442_d89b57e798.createPlayPendingIntent(this, playlist, trackIndex, track.title, requestCode);
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentUri(), false, true, autoplayPendingIntent);
					}
					else {
						// Used when the cache service is not bound yet; the service receives the
						// same uri, the autoplay flag and the PendingIntent as extras.
						final Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
						startService(downloadIntent);
					}
				}
			}
		}
		else if (item.getItemId() == MENU_DOWNLOAD) {
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false);
			}
			else {
				final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
		}
		else if (item.getItemId() == MENU_CANCEL_DOWNLOAD) {
			if (audioCacheService != null) {
				// Cancel has no fallback intent, so it does nothing while the cache service is
				// unbound.
				audioCacheService.cancelDownload(getCurrentUri());
			}
		}
		else if (item.getItemId() == MENU_STREAM) {
			playTrack(PlayerType.STREAM);
		}
		else if (item.getItemId() == MENU_PLAY) {
			playTrack(playerType);
		}
		else if (item.getItemId() == MENU_PAUSE) {
			if (isTrackActive()) {
				pauseTrack();
			}
		}
		else if (item.getItemId() == MENU_STOP) {
			// Stop is sent only while the player holds this playlist. It goes out as a STOP
			// intent, so the player's own broadcast then updates the screen.
			if (isPlaylistPlaying()) {
				final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
		else if (item.getItemId() == MENU_RESTART) {
			// Rewind seeks the player to 0 and clears the saved cache position of the playlist's
			// current item. The seek bar and time label reset only when the shown episode is the
			// one loaded in the player.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);

				if (audioCacheService != null && playlist != null) {
					final AudioItem track = playlist.getCurrentItem();
					if (track != null) {
						audioCacheService.setPosition(track.uri, 0);
					}
				}

				if (getSeekBar() != null && isTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
		}
		else if (item.getItemId() == MENU_DELETE) {
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUri());
			}
			else {
				final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
		}
		else {
			return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null && playlist != null) {
			final AudioItem track = playlist.getItem(trackIndex);
			if (track != null && track.isRemote() && !audioCacheService.isCached(getCurrentUri())) {
				// Only add the download menu items if downloading is enabled for this app and
				// the track is not already queued, downloading or downloaded
				if (cacheEnabled && canStartDownload(getCurrentUri())) {
					addMenuItem(menu, MENU_PLAY_VIA_DOWNLOAD, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}

				// The stream entry appears only when the cache status is none of STREAMING,
				// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED. For example, NONE or QUEUED shows
				// it, and DOWNLOADING hides it.
				final CacheItem.CacheStatus cacheStatus;
				final boolean showStreamItem;
				final String sourceUri = getCurrentUri();
				if (audioCacheService != null && (cacheStatus = audioCacheService.getStatus(sourceUri)) != CacheItem.CacheStatus.STREAMING && cacheStatus != CacheItem.CacheStatus.DOWNLOADING && cacheStatus != CacheItem.CacheStatus.DOWNLOADED && cacheStatus != CacheItem.CacheStatus.PLAYING && cacheStatus != CacheItem.CacheStatus.PAUSED) {
					showStreamItem = true;
				}
				else {
					showStreamItem = false;
				}

				if (showStreamItem) {
					addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
				}

				// Pause needs this episode loaded and playing; stop also accepts paused, so a
				// paused episode offers stop but not pause.
				if (isTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}

				if (isTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			}
			else {
				if (audioService == null) {
					if (!isTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
				}
				else {
					// Play is offered unless this exact episode is the one playing, so a playing
					// but different episode still offers play here.
					if (!isTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}

					if (isTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}

					if (isTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			}

			// The bar's progress is in the same milliseconds as the player position, so any value
			// above 0 means there is something to rewind.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, MENU_RESTART, R.string.audio_context_menu_rewind);
			}

			// Add an option to delete an existing local copy
			if (audioCacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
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

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		if (blinkHelper != null) {
			blinkHelper.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.share:
				// The shared title starts with the episode title. Artist, album and the formatted
				// publication date follow in parentheses, separated by ", ". A space and the track
				// uri come last. For example, title "Ep 5" with artist "Net", no album and a
				// parseable date gives "Ep 5 (Net, " plus the abbreviated date, then ")", a space
				// and the uri.
				String title = getTitle().toString();
				if (playlist != null) {
					final AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						title = currentItem.title;
						final String producer = currentItem.artist;
						final String author = currentItem.album;
						final String pubDate = currentItem.date;
						final boolean hasProducer = (producer != null && producer.length() > 0);
						final boolean hasAuthor = (author != null && author.length() > 0);
						final boolean hasPubDate = (pubDate != null && pubDate.length() > 0);
						if (hasProducer || hasAuthor || hasPubDate) {
							title += " (";

							if (hasProducer) {
								title += producer;

								if (hasAuthor) {
									title += ", " + author;
								}
								if (hasPubDate) {
									// A date string that DateParser cannot parse is left out of
									// the text instead of being shown raw.
									final Date mDate = DateParser.parse(pubDate);
									if (mDate != null) {
										title += ", " + DateUtils.formatDateTime(this, mDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasAuthor) {
								title += author;

								if (hasPubDate) {
									final Date mDate = DateParser.parse(pubDate);
									if (mDate != null) {
										title += ", " + DateUtils.formatDateTime(this, mDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasPubDate) {
								final Date mDate = DateParser.parse(pubDate);
								if (mDate != null) {
									title += DateUtils.formatDateTime(this, mDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}

							title += ")";
						}
						title += " ";
						title += currentItem.uri;
					}
					else {
						// When the index has no item, the shared text carries an empty title;
						// without a playlist, the activity title is used instead.
						title = "";
					}
				}

				// A plain-text ACTION_SEND, with the title placed into the listening_to format
				// string, is launched by the startActivity after the switch.
				intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, title));
				break;

			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				}
				else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;

			case R.id.rewind:
				// Same steps as the context menu restart: seek the player to 0, clear the stored
				// position, and reset the bar only if this episode is loaded.
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null) {
						final AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							audioCacheService.setPosition(track.uri, 0);
						}
					}

					if (getSeekBar() != null && isTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;

			case R.id.stop:
				if (isPlaylistPlaying()) {
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;

			case R.id.goto_current_track:
				// Jumps to the playlist's current index. A toast explains when there is no current
				// track or no playlist, and the item counts as handled either way.
				if (playlist != null) {
					final int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						showTrack(currentIndex);
						return true;
					}
					else {
						Toast.makeText(Podcast_1604923442_d89b57e798_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
						return true;
					}
				}
				else {
					Toast.makeText(Podcast_1604923442_d89b57e798_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;

			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				}
				else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;

			default:
				// Let the base class handle other items
				return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				final boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isPlaying && currentIndex != -1 && currentIndex != trackIndex);
			}
			else {
				gotoCurrentItem.setVisible(false);
			}
		}

		if (cacheEnabled && audioCacheService != null && playlist != null) {
			final String sourceUri;
			sourceUri = getCurrentUri();
			final AudioItem track = playlist.getItem(trackIndex);
			final boolean showMenuItems = track != null && track.isRemote() && !audioCacheService.isCached(sourceUri);
			if (downloadItem != null) {
				downloadItem.setVisible(showMenuItems && canStartDownload(sourceUri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(showMenuItems && isQueuedOrDownloading(sourceUri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(track != null && track.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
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
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// Store the new intent
			setIntent(intent);

			// Set the active playlist (this may have changed for the new intent)
			final Playlist newPlaylist = Podcast_1604923442_d89b57e798_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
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
		// Only the track index is kept; playlist and service state are rebuilt from the manager
		// and the services in onStart.
		super.onSaveInstanceState(outState);
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The playlist comes from the manager only if none is held. A known trackIndex is redrawn;
		// otherwise the TRACK_INDEX extra picks the episode, and a missing extra shows nothing.
		if (playlist == null) {
			// Get the active playlist
			playlist = Podcast_1604923442_d89b57e798_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			else {
				// Track index is not set yet so get it from the intent that started this activity
				final Intent intent = getIntent();
				if (intent != null) {
					final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		// Load initial player type
		playerType = PodcastPreferences.getPlayerType(this);

		// The player service is bound with a START action that carries player type 2, the same
		// value the STATE_CHANGED receiver and the connection callback check for.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound, so it keeps running after onStop unbinds
		// it. The two flags are separate bits, so adding them gives the same value as OR-ing them.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE + Context.BIND_NOT_FOREGROUND);
		}
		else if (cacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604923442_d89b57e798_cache.dat");
		}

		// Create receivers and register to listen for messages
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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
		if (fileDownloadReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloadReceiver = new FileDownloaderReceiver();
			if (fileDownloadReceiver != null) {
				localBroadcastManager.registerReceiver(fileDownloadReceiver, filter);
			}
		}
		if (audioCacheReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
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
				localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

		// updateSeekBar looks the bar up again, since onStop cleared the field.
		updateSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		AudioCacheService.release(this, audioCacheService);

		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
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
		if (fileDownloadReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloadReceiver);
			fileDownloadReceiver = null;
		}
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		// Clearing these views makes setStatusText, getSeekBar and the others look them up again
		// after a restart.
		statusTextView = null;
		seekBar = null;
	}

	/**
	 * The intent is delivered through startService. Binding follows if the player is not bound
	 * yet; when it is bound, the seek bar is redrawn from its current state.
	 */
	private void startAudioIntent(Intent intent) {
		startService(intent);
		// If the service is not already bound, bind it
		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			// Update the progress bar
			updateSeekBar();
		}
	}

	/**
	 * Maps a player state from a broadcast onto the controls, blink and status line. For Playing
	 * and Stopped, a cache status other than NONE wins over the default label through
	 * resolveCacheStatus. Preparing shows "buffering" only for a remote track with no cached copy.
	 */
	private void applyPlaybackState(AudioService.PlaybackState playbackState) {
		showPlayControls(playbackState == AudioService.PlaybackState.Playing);

		if (playbackState == AudioService.PlaybackState.Playing) {
			updateSeekBar();
			startBlink();
			setStatusText(resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING));
		}
		else if (playbackState == AudioService.PlaybackState.Paused) {
			stopBlink();
			setStatusText(CacheItem.CacheStatus.PAUSED);
		}
		else if (playbackState == AudioService.PlaybackState.Stopped) {
			resetSeekBar();
			startBlink();
			setStatusText(resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED));
		}
		else if (playbackState == AudioService.PlaybackState.Preparing) {
			startBlink();
			// Check the cache state for this item
			if (playlist != null) {
				final AudioItem track = playlist.getItem(trackIndex);
				if (track != null && track.isRemote() && (audioCacheService == null || !audioCacheService.isCached(track.uri))) {
					// The item comes from a remote source and is not in the cache so
					// pre-buffering is happening
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Same mapping as applyPlaybackState, but the state is read from the bound player service
	 * instead of a broadcast; it does nothing while the service is unbound. showTrack calls it
	 * last so a newly shown episode reflects the player.
	 */
	private void refreshPlaybackUi() {
		if (audioService != null) {
			showPlayControls(audioService.isPlaying());

			final AudioService.PlaybackState playbackState = audioService.getState();
			if (playbackState == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				startBlink();
				setStatusText(resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING));
			}
			else if (playbackState == AudioService.PlaybackState.Paused) {
				stopBlink();
				setStatusText(CacheItem.CacheStatus.PAUSED);
			}
			else if (playbackState == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				startBlink();
				setStatusText(resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED));
			}
			else if (playbackState == AudioService.PlaybackState.Preparing) {
				startBlink();
				// Check the cache state for this item
				if (playlist != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						if (track.isRemote() && (audioCacheService == null || !audioCacheService.isCached(track.uri))) {
							// The item comes from a remote source and is not in the cache so
							// pre-buffering is happening
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns NONE while the cache service is unbound, so callers treat "unknown" and "nothing
	 * cached" alike.
	 */
	private CacheItem.CacheStatus getCacheStatus(String sourceUri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(sourceUri);
		}
		return CacheItem.CacheStatus.NONE;
	}

	/**
	 * Example: a cache status of DOWNLOADED is returned as is, while NONE with default PLAYING
	 * yields PLAYING.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(String sourceUri, CacheItem.CacheStatus defaultStatus) {
		final CacheItem.CacheStatus cacheStatus = getCacheStatus(sourceUri);
		return cacheStatus != CacheItem.CacheStatus.NONE ? cacheStatus : defaultStatus;
	}

	/**
	 * STOPPED and READY blank the label; any other status shows its own label text.
	 */
	private void setStatusText(CacheItem.CacheStatus status) {
		if (statusTextView == null) {
			statusTextView = (TextView)findViewById(R.id.status_text);
		}
		if (statusTextView != null) {
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
				statusTextView.setText("");
			}
			else {
				statusTextView.setText(status.getLabel(this));
			}
		}
	}

	private void setStatusMessage(String message) {
		if (statusTextView == null) {
			statusTextView = (TextView)findViewById(R.id.status_text);
		}
		if (statusTextView != null) {
			statusTextView.setText(message);
		}
	}

	/**
	 * True when the player holds this playlist, whatever track it is on; isTrackActive also
	 * requires the player's index to equal trackIndex.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares the playlist's own current index with the shown track, without asking the player.
	 */
	private boolean isCurrentIndex() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	private boolean isTrackActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
	}

	/**
	 * Shared between the play button and the button area; showPlayControls switches the area
	 * between this listener and the pause listener.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();

	private class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			playTrack(playerType);
			getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
		}
	}

	private PauseClickListener pauseClickListener = new PauseClickListener();

	private class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pauseTrack();
		}
	}

	/**
	 * An id already in the menu is not added again; all entries use group 0 and order 0, so they
	 * appear in the order they are added.
	 */
	private static void addMenuItem(final ContextMenu menu, final int menuItemId, final int titleId) {
		if (menu.findItem(menuItemId) == null) {
			menu.add(0, menuItemId, 0, titleId);
		}
	}

	/**
	 * Needs a playlist and a valid trackIndex. Local files and assets play directly. Live streams
	 * and other non-remote tracks are skipped. A remote track plays if cached, streams when the
	 * type is STREAM, and otherwise starts a cache download. Each play path sends the bar's
	 * position as SEEK_TO and records it in the cache.
	 */
	private void playTrack(PlayerType effectivePlayerType) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// The player gets this playlist and autoplay before any PLAY intent, so the
				// TRACK_INDEX in that intent refers to this list.
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			final AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				// Local tracks are played directly
				if (track.isLocalFile() || track.isAsset()) {
					final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					final int seekPosition = getSeekProgress();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setPosition(track.uri, seekPosition);
					}
					setStatusText(CacheItem.CacheStatus.PLAYING);
					startAudioIntent(intent);
				}
				else if (track.isLiveStream() || !track.isRemote()) {
					// Do nothing, this track is not available
				}
				else {
					// This is a remote track so decide whether we are streaming or downloading
					if (audioCacheService != null) {
						// A cached remote track plays from its local copy. The status reads
						// STREAMING only if the player is already streaming this very track, and
						// PLAYING otherwise.
						if (audioCacheService.isCached(track.uri)) {
							final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							final int seekPosition = getSeekProgress();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
							audioCacheService.setPosition(track.uri, seekPosition);
							setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
							startAudioIntent(intent);
						}
						else {
							// For a stream, the status reads PLAYING only if the player is already
							// playing this track from a local file, and STREAMING otherwise.
							if (effectivePlayerType == PlayerType.STREAM) {
								// Stream this track using the streaming player
								final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								final int seekPosition = getSeekProgress();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(track.uri, seekPosition);
								setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
								startAudioIntent(intent);
							}
							else {
								// A download starts only when canStartDownload allows it, the uri
								// is non-empty and storage is available. The bar position is
								// stored first, so playback of the downloaded copy can resume
								// there. A false return from download shows a toast.
								if (canStartDownload(track.uri)) {
									// We can start downloading if external storage is available
									final String sourceUri = track.uri;
									if (sourceUri != null && sourceUri.length() > 0) {
										if (StorageUtils.isStorageAvailable()) {
											final int seekPosition = getSeekProgress();
											audioCacheService.setPosition(track.uri, seekPosition);
											if (!audioCacheService.download(sourceUri, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										}
										else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
								// Otherwise, do nothing
							}
						}
					}
					else {
						// Without the cache service a remote track can neither be streamed nor
						// downloaded from here, so only a toast is shown.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private void pauseTrack() {
		// The check is the same as isTrackActive. The cache status is set to PAUSED before the
		// PAUSE intent goes out, so the status is already recorded when the player's broadcast
		// arrives.
		if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
			}
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Falls back to 0, meaning play from the start, when the seek bar cannot be found.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * False while the cache service is unbound. Otherwise true unless the uri is QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING; for example, NONE or CANCELLED allows a new download.
	 */
	private boolean canStartDownload(String sourceUri) {
		if (audioCacheService != null) {
			final CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(sourceUri);
			return cacheStatus != CacheItem.CacheStatus.QUEUED && cacheStatus != CacheItem.CacheStatus.DOWNLOADING && cacheStatus != CacheItem.CacheStatus.DOWNLOADED && cacheStatus != CacheItem.CacheStatus.PLAYING;
		}
		return false;
	}

	/**
	 * Decides the cancel entries: QUEUED or DOWNLOADING gives true, anything else or no cache
	 * service gives false.
	 */
	private boolean isQueuedOrDownloading(String sourceUri) {
		if (audioCacheService != null) {
			final CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(sourceUri);
			return cacheStatus == CacheItem.CacheStatus.QUEUED || cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
		}
		return false;
	}

	private boolean isDownloading(String sourceUri) {
		if (audioCacheService != null) {
			final CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(sourceUri);
			return cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
		}
		return false;
	}

	/**
	 * Empty and null uris never match, so the empty string getCurrentUri returns when no track is
	 * shown cannot match a broadcast either.
	 */
	private boolean isCurrentTrack(String sourceUri) {
		return sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri());
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex, including trackIndex -1.
	 */
	private String getCurrentUri() {
		if (playlist != null) {
			final AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				return track.uri;
			}
		}
		return "";
	}

	/**
	 * With tracking true the pause button shows, play hides, and a tap on the button area pauses;
	 * with false it is the reverse. Each view is looked up lazily in case onCreate ran before it
	 * existed.
	 */
	private void showPlayControls(boolean tracking) {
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
			buttonsView.setOnClickListener(tracking ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(tracking ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(tracking ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Handles player broadcasts. State changes apply only to this episode, position updates are
	 * matched by uri, a track change can move the screen to the new episode, and errors set the
	 * status line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				final String newState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// The broadcast applies only if it carries player type 2 and a current item, and
				// the playlist's current index equals trackIndex with the same item. Otherwise the
				// screen treats its episode as not playing: bar reset, play shown. For example,
				// player on index 4 while the screen shows 2 gives a reset.
				if (playerType != 2 || playlist == null || currentItem == null || (playlist.getCurrentIndex() != trackIndex || !currentItem.isSameAs(playlist.getCurrentItem()))) {
					// This track is not currently playing
					resetSeekBar();
					showPlayControls(false);
					startBlink();
					return;
				}

				// Enum.valueOf needs the STATE extra to hold the exact name of a PlaybackState
				// constant.
				applyPlaybackState(AudioService.PlaybackState.valueOf(newState));

				// Update the goto current track menu item
				if (AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Playing) {
					updateGotoItem();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Matched by the FILE extra, not the index, so a position for another uri is
				// ignored. The position is also stored in the cache for later restore.
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentTrack(sourceUri)) {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(sourceUri, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update for the now playing text
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				final int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// When the player advances in this playlist, this screen follows it to the new
				// episode.
				if (newIndex != trackIndex && isPlaylistPlaying()) {
					// The track index has changed
					showTrack(newIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Only shown while the player is bound, so an error broadcast that arrives after
				// onStop changes nothing.
				if (audioService != null) {
					setStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder holds a weak reference. If it has already been cleared, the service is
			// treated as not connected and audioBound stays false.
			final WeakBinder binder = (WeakBinder)service;
			audioService = (AudioService)binder.reference.get();
			if (audioService == null) {
				return;
			}
			audioBound = true;

			updateSeekBar();
			if (playlist != null) {
				final Playlist audioServicePlaylist = audioService.getPlaylist();
				// See if there is a playlist loaded
				if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
					// There is an existing playlist, but is it the same one?
					if (!playlist.isSamePlaylist(audioServicePlaylist)) {
						// Playlists are not equal, but is the service playing?
						if (audioServicePlaylist.state == AudioService.PlaybackState.Preparing || audioServicePlaylist.state == AudioService.PlaybackState.Playing || audioServicePlaylist.state == AudioService.PlaybackState.Paused) {
							// The service is in the middle of something so don't override the playlist
						}
						else {
							// Use this activity's playlist to override the old one (i.e. the new playlist takes precedence)
							audioService.setPlaylist(playlist);
							// Player type 2 goes with the playlist, so later STATE_CHANGED
							// broadcasts pass the player-type check in AudioServiceReceiver.
							audioService.playerType = 2;
						}
					}
					else {
						// Playlists are equal so use the service's playlist
						playlist = audioServicePlaylist;
					}
				}
				else {
					// There is no existing playlist so use the playlist that this activity has
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// The options menu is rebuilt so the goto item reflects the playlist decision just
				// made.
				supportInvalidateOptionsMenu();

				// If this is the current index in an existing playlist then we need to set the correct state
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					final AudioItem track = playlist.getCurrentItem();
					if (track != null) {
						if (track.isSameAs(audioService.getCurrentItem())) {
							// The track is loaded and paused
							stopBlink();
						}
					}
				}
			}
			else {
				// See if there is an existing playlist loaded
				final Playlist audioServicePlaylist = audioService.getPlaylist();
				// Without a playlist of its own, the screen adopts the player's playlist only for
				// player type 2 and only if the playlist names this class, either as the full
				// class name or as a part contained in it. It then shows the player's current
				// track.
				if (audioServicePlaylist != null && audioServicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					final String className = Podcast_1604923442_d89b57e798_Episode.this.getClass().getName();
					if (className.equals(audioServicePlaylist.activityClassName) || className.contains(audioServicePlaylist.activityName)) {
						playlist = audioServicePlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Unlike the player connection, cacheBound is set even when the weak reference has
			// been cleared; the cache steps below then do nothing.
			final WeakBinder binder = (WeakBinder)service;
			audioCacheService = (AudioCacheService)binder.reference.get();
			cacheBound = true;

			if (audioCacheService != null) {
				// The shared cache data is merged in and deleted before this podcast's own cache
				// file becomes current; onStart repeats the same pair when already bound.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604923442_d89b57e798_cache.dat");

				if (playlist != null) {
					// Apply the current track status when the service is bound
					final AudioItem currentTrack = playlist.getItem(trackIndex);
					if (currentTrack != null) {
						// Status comes from the cache. The stored position is restored only when
						// the player is not on this episode; when it is, updateSeekBar shows the
						// live player position instead.
						refreshTrackStatus(currentTrack.uri);

						// Restore the progress bar from the last recorded cache progress value
						// unless this track is the one loaded in the player
						boolean restoreProgress = true;
						if (audioService != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
								restoreProgress = false;
							}
						}
						if (restoreProgress) {
							restoreCacheProgress(currentTrack.uri);
						}
					}

					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Handles cache broadcasts. Most actions are matched by FROM_URI against the shown track;
	 * LOADED is matched by file name and STATUS_CHANGE by the FILE extra.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Either the shared cache file or this podcast's own file counts, since the
				// connection merges the first into the second.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923442_d89b57e798_cache.dat"))) {
					// The appropriate cache data has been loaded, so refresh menu items
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					// A finished or already present download hides the progress bar, refreshes the
					// menus and stores DOWNLOADED, with the player position when this episode is
					// loaded.
					hideDownloadProgress();
					updateMenuItems();
					setStatusText(CacheItem.CacheStatus.DOWNLOADED);
					updateCacheStatus(sourceUri, CacheItem.CacheStatus.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					// The deleted message stays for 4500 ms. The runnable then shows PLAYING or
					// PAUSED from the player, or else the cache status, and refreshes the menus.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										setStatusText(CacheItem.CacheStatus.PLAYING);
									}
									else if (audioService.isPaused()) {
										setStatusText(CacheItem.CacheStatus.PAUSED);
									}
									else if (audioCacheService != null) {
										setStatusText(audioCacheService.getStatus(getCurrentUri()));
									}
								}
								else if (audioCacheService != null) {
									setStatusText(audioCacheService.getStatus(getCurrentUri()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1604923442_d89b57e798_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					setStatusText(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else {
						setStatusText(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					final String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusName != null) {
						// The STATUS extra must be the exact name of a CacheStatus constant for
						// valueOf to accept it.
						final CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(statusName);
						setStatusText(cacheStatus);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Handles file downloader broadcasts for the shown uri: progress text and bar, cancellation
	 * and errors, each followed by a menu refresh.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					final long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					final long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, the message shows progress out of total and the bar
					// follows, for example 512 of 1024 bytes is half full. A total of 0 means the
					// size is unknown, so only the bytes received are shown and the bar is left as
					// it was.
					if (total > 0) {
						setStatusMessage(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						setDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(total));
					}
					else {
						setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					setStatusText(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0 && sourceUri.equals(getCurrentUri())) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else {
						setStatusText(CacheItem.CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Called when a download completes. The player position is saved along with the status only
	 * when this episode is loaded, so a position stored earlier is not overwritten by -1.
	 */
	private void updateCacheStatus(String sourceUri, CacheItem.CacheStatus status) {
		if (sourceUri != null && audioCacheService != null && playlist != null) {
			// -1 means no player is on this track, so only the status is stored and the saved
			// position is left as it is.
			final int currentPosition = isTrackActive() ? audioService.getPosition() : -1;
			if (currentPosition != -1) {
				audioCacheService.setPositionAndStatus(sourceUri, currentPosition, status);
			}
			else {
				audioCacheService.setStatus(sourceUri, status);
			}
		}
	}

	/**
	 * An index with no item is ignored and trackIndex keeps its old value; otherwise trackIndex
	 * moves to it before anything is drawn, so the helpers called below see the new episode.
	 */
	private void showTrack(int newIndex) {
		Date mDate = null;
		if (playlist != null) {
			final AudioItem track = playlist.getItem(newIndex);
			if (track != null) {
				trackIndex = newIndex;
				final String title = track.title;
				final String description = track.description;
				final String pubDate = track.date;
				String datePublished = "";
				if (pubDate != null && pubDate.length() > 0) {
					mDate = DateParser.parse(pubDate);
					final Date mCurrentDate = new Date();
					if (mDate != null) {
						// A parseable date becomes an abbreviated span relative to now, with
						// minutes as the smallest unit. An unparseable one is shown as the raw
						// feed string, and an empty one hides the date view.
						datePublished = DateUtils.getRelativeTimeSpanString(mDate.getTime(), mCurrentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						datePublished = pubDate;
					}
				}

				final TextView titleView = (TextView)findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				final TextView trackView = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The position is 1-based; for example, index 0 in a 12-item playlist passes 1
					// and 12 to the x_of_y format.
					final String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}

				final TextView dateView = (TextView)findViewById(R.id.date_text);
				if (datePublished != null && datePublished.length() > 0) {
					if (dateView != null) {
						dateView.setText(datePublished);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}

				final TextView descriptionView = (TextView)findViewById(R.id.description_text);
				if (descriptionView != null) {
					// A track without a description shows the no_description text instead of an
					// empty view.
					descriptionView.setText(description != null ? description : getString(R.string.no_description));
				}

				final TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
				final View artistLineView = findViewById(R.id.artist_line);
				final TextView artistView = (TextView)findViewById(R.id.artist_text);
				final String artist = "";
				if (artist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				// Update the track's cache status text
				refreshTrackStatus(track.uri);

				// Hide the download progress bar if it is not currently downloading
				if (getCacheStatus(track.uri) != CacheItem.CacheStatus.DOWNLOADING) {
					// Hides any progress bar left from the previous episode unless this one is
					// downloading right now.
					hideDownloadProgress();
				}

				// The duration is scaled by 1000 so the bar's maximum is in the same millisecond
				// units as the positions it shows; for example, 90 becomes 90000. A duration of 0
				// or less leaves the previous maximum and total time.
				if (track.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(track.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(track.duration * 1000);
					}
				}

				// Restore progress from cache if applicable
				restoreCacheProgress(track.uri);

				// The goto item, the download menus and the playback controls are refreshed last,
				// once trackIndex and the views already show the new episode.
				updateGotoItem();
				updateMenuItems();
				refreshPlaybackUi();
				getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
				new StringBuilder().append("Podcast (").append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
			}
		}
	}

	/**
	 * Visibility is changed only when it differs from the current state, and the menu is
	 * invalidated only when something changed. Download needs canStartDownload, cancel here needs
	 * DOWNLOADING, and delete needs a downloadable, cached track. Everything is hidden while the
	 * cache service or playlist is missing.
	 */
	private void updateMenuItems() {
		if (audioCacheService != null && playlist != null) {
			final String sourceUri = getCurrentUri();
			final AudioItem track = playlist.getItem(trackIndex);
			boolean needUpdate = false;

			final boolean hasMediaPlayFiles = track != null && track.isRemote() && !audioCacheService.isCached(sourceUri);

			if (downloadItem != null) {
				final boolean showDownload = hasMediaPlayFiles && canStartDownload(sourceUri);
				if (downloadItem.isVisible() != showDownload) {
					downloadItem.setVisible(showDownload);
					needUpdate = true;
				}
			}

			if (cancelDownloadItem != null) {
				final boolean showCancelDownload = hasMediaPlayFiles && isDownloading(sourceUri);
				if (cancelDownloadItem.isVisible() != showCancelDownload) {
					cancelDownloadItem.setVisible(showCancelDownload);
					needUpdate = true;
				}
			}

			if (deleteItem != null) {
				final boolean showDelete = track != null && track.isDownloadable() && audioCacheService.isCached(getCurrentUri());
				if (deleteItem.isVisible() != showDelete) {
					deleteItem.setVisible(showDelete);
					needUpdate = true;
				}
			}

			if (needUpdate) {
				supportInvalidateOptionsMenu();
			}
		}
		else {
			boolean needUpdate = false;
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					needUpdate = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					needUpdate = true;
				}
			}
			if (deleteItem != null) {

				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					needUpdate = true;
				}
			}
			if (needUpdate) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Visible only when the player holds this playlist with a current index different from the
	 * shown one; the menu is invalidated only on a change.
	 */
	private void updateGotoItem() {
		if (gotoCurrentItem != null) {
			final boolean wasVisible = gotoCurrentItem.isVisible();
			final boolean showGoto = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentIndex();
			if (wasVisible != showGoto) {
				gotoCurrentItem.setVisible(showGoto);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Shows position zero on both the bar and the time label; the label is reset even when the bar
	 * cannot be found.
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
	 * Does nothing while the cache service is unbound; the cache connection calls it again on
	 * connect.
	 */
	private void refreshTrackStatus(String sourceUri) {
		if (audioCacheService != null) {
			setStatusText(audioCacheService.getStatus(sourceUri));
		}
	}

	/**
	 * Always looks the bar up again, because onStop clears the field. When the player is prepared
	 * on this episode, the bar follows the player and the updater starts if it is playing;
	 * otherwise the bar shows the position stored in the cache. Each call replaces the change
	 * listener and sets the controls to match.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {

			final boolean currentIndex = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && currentIndex) {
				// This track is loaded in the player
				seekBar.setMax(audioService.getDuration());
				final String currentTime;
				final int currentPosition = audioService.getPosition();
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					currentTime = FormatUtils.formatMilliseconds(currentPosition);
				}
				else {
					seekBar.setProgress(0);
					currentTime = "0:00";
				}
				setCurrentTime(currentTime);

				final int duration = audioService.getDuration();
				setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");

				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekUpdater, 1000);
				}
			}
			else {
				// This track is not loaded in the player, but if there is information
				// about the cache progress for this track then display it
				final AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && track != null) {
					int cacheProgress = audioCacheService.getPosition(track.uri);
					final String currentTime;
					if (cacheProgress > 0) {
						seekBar.setProgress(cacheProgress);
						currentTime = FormatUtils.formatMilliseconds(cacheProgress);
					}
					else {
						seekBar.setProgress(0);
						currentTime = "0:00";
					}
					setCurrentTime(currentTime);
				}
				else {
					seekBar.setProgress(0);
				}
			}

			// Only drags by the user count. The player seeks only if it is on this episode, while
			// the label and the stored cache position always follow, so a later play starts from
			// the dragged point.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						if ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex) {
							audioService.seekTo(progress);
						}
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentUri(), progress);
						}
					}
				}
			});

			showPlayControls(audioService.isPlaying() && currentIndex);
		}
	}

	/**
	 * Refreshes the bar from the player once a second while the player is on this episode, and
	 * reposts itself only while playing, so a pause or stop ends the loop. updateSeekBar starts it
	 * again.
	 */
	private Runnable seekUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				final boolean currentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
				if (currentTrack) {
					int currentPosition = audioService.getPosition();
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekUpdater, 1000);
				}
			}
		}
	};

	// Restore the seek position recorded in the cache
	private void restoreCacheProgress(String sourceUri) {
		if (audioCacheService != null) {
			int cacheProgress = audioCacheService.getPosition(sourceUri);
			// A stored position of 0 or less puts the bar and time label back to the start.
			if (cacheProgress > 0 && getSeekBar() != null) {
				seekBar.setProgress(cacheProgress);
				setCurrentTime(FormatUtils.formatMilliseconds(cacheProgress));
			} else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTime(String totalTimeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeStr);
		}
	}

	private void setCurrentTime(String currentTimeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeStr);
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * The bar stays visible while current is below max and hides when they meet; for example, 300
	 * of 1000 is shown and 1000 of 1000 hides it.
	 */
	private void setDownloadProgress(int currentValue, int maxValue) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setMax(maxValue);
			downloadProgress.setProgress(currentValue);
			downloadProgress.setVisibility(currentValue < maxValue ? View.VISIBLE : View.GONE);
		}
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
	 * Each run flips the current-time label between visible and invisible; nothing happens while
	 * the label has not been looked up yet.
	 */
	private Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	};

	private BlinkTimer blinkHelper = new BlinkTimer(blinkRunnable);

	private void stopBlink() {
		if (blinkHelper != null) {
			blinkHelper.start();
		}
	}

	private void startBlink() {
		if (blinkHelper != null && currentTimeView != null) {
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
}
