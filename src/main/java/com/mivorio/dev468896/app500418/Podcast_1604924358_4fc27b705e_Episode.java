/*
 * Shows one podcast episode from the current playlist and drives its playback and offline caching
 * through two bound services. AudioService plays tracks, and AudioCacheService downloads, deletes
 * and keeps a status and a playback position for each URL. onStart fetches the playlist, loads the
 * displayed track, binds both services and registers three local broadcast receivers; onStop
 * undoes all of that, so the service references are only usable between those two calls. Buttons,
 * the options menu and the long-press context menu call a service directly when it is bound, or
 * send it a start intent when it is not. Broadcasts about state, position, track, cache and
 * download progress update the status text, seek bar, progress bar and menu visibility, filtered
 * to the URL of currentTrack.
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

public class Podcast_1604924358_4fc27b705e_Episode extends MivorioActivity
{

	/**
	 * Static switch checked by the context menu and by onPrepareOptionsMenu before they offer any
	 * download, cancel or delete entry.
	 */
	private static boolean _downloadsEnabled = true;

	private LocalBroadcastManager broadcastManager;

	private AudioService audioService;
	/**
	 * Set as soon as bindService is issued, while serviceBound waits for onServiceConnected to
	 * deliver a live service; onStart binds only when both are false, and onStop unbinds when
	 * either is true.
	 */
	private boolean serviceBindRequested;
	private boolean serviceBound;

	private AudioCacheService audioCacheService;
	/**
	 * Unlike the audio pair, onStop unbinds the cache service only when this flag is true, and
	 * then clears cacheBindRequested so the next onStart binds again.
	 */
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;

	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;

	private Playlist playlist;

	private TextView statusTextView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;

	private boolean blinkVisible;
	/**
	 * Playlist index of the episode on screen, or -1 when none has been loaded yet. It can differ
	 * from the playlist's own current (playing) index, and that difference is what makes the
	 * go-to-current menu item appear. onSaveInstanceState saves it under "Track".
	 */
	private int currentTrack = -1;

	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private boolean showShareItem = true;
	
	/**
	 * Used only to post the delayed status restore after a cached file has been deleted.
	 */
	private final Handler uiHandler = new Handler();
	private int accentColor = 0xdfffffff;

	/**
	 * Stays -1 until onCreate looks up the index of the podcast list activity class; the -1 check
	 * makes that lookup happen once per instance.
	 */
	int adSlot = -1;

	// Checks if ads are hidden
	private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();

	@Override
	protected final void applyColors(int position, int color)
	{
		// A position other than -1 is stored as backgroundColor and painted onto the controls
		// strip and the episode header; the color argument is passed on to the tinting overload in
		// every case.
		if (position != -1)
		{
			backgroundColor = position;
			LinearLayout l = (LinearLayout)findViewById(R.id.music_controls);
			if (l != null)
				l.setBackgroundColor(backgroundColor);
			l = (LinearLayout)findViewById(R.id.episode_header);
			if (l != null)
				l.setBackgroundColor(backgroundColor);
		}
		applyColors(color);
	}

	// Tints the player controls and texts; -1 takes the color from the toolbar theme
	private void applyColors(int color)
	{
		// With -1 the text color of the toolbar theme becomes the accent. If no toolbar theme is
		// found (id 0), accentColor keeps its previous value, because every tint below reads
		// accentColor and not the argument.
		if (color == -1)
		{
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0)
			{
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				accentColor = color;
			}
		}
		else
			accentColor = color;

		// Each view is looked up and null-checked on its own, so a layout that lacks one of these
		// ids still gets the others tinted.
		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null)
			play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null)
			pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setTextColor(accentColor);
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setTextColor(accentColor);
		TextView timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setTextColor(accentColor);
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackText != null)
			trackText.setTextColor(accentColor);
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null)
			dateText.setTextColor(accentColor);
	}

	@Override
	protected final boolean isHomeActivity()
	{
			return true;
	}

	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(com.mivorio.dev468896.app500418.R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604924358_4fc27b705e_activity_title);
	}

	// Check if ads are hidden
	@Override
	protected final boolean isAdEnabled()
	{
		return accessChecker.isEnabled(this, "none");
	}
	
	// Initialize Layout
	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	// Initialize ads on banner
	@Override
	public final void loadAds()
	{
		super.loadAds();
		// The base class loads its ads first; then the banner is placed into contentAdLayout.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	// Handle selections from the context menu
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The ids come from onCreateContextMenu, which adds them with addMenuItemIfAbsent. Cases
		// that break fall through to the final return true, the others return at once, and unknown
		// ids go to the superclass.
		switch (item.getItemId())
		{
		// stream
		case 14:
			// Passing STREAM explicitly makes playTrack stream an uncached downloadable item even
			// when the preference would download it first.
			playTrack(PlayerType.STREAM);
			break;

		// stop
		case 17:
			// STOP is sent only when the service holds this same playlist, so audio from another
			// playlist is left alone.
			if (isServiceOnPlaylist())
			{
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;

		// pause
		case 16:
			// Pausing requires the service to be on this exact track, not merely on this playlist.
			if (isServicePlayingCurrent())
				pausePlayback();
			return true;

		// rewind
		case 18:
			if (isServiceOnPlaylist())
			{
				// Rewind also stores position 0 in the cache for the playlist's current item, so a
				// later restoreProgress or play starts from the beginning. The seek bar is only
				// reset when the service is playing the displayed track.
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						audioCacheService.setPosition(currentItem.uri, 0);
				}
				if (getSeekBar() != null && isServicePlayingCurrent())
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			return true;

		// download
		case 12:
			// When the cache service is not bound, a DOWNLOAD start intent carries the URL and
			// AUTOPLAY false, so the service performs the download once it has started.
			if (audioCacheService != null)
			{
				audioCacheService.download(getCurrentUrl(), false);
			}
			else
			{
				Intent svcIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(svcIntent);
			}
			return true;

		// play & download
		case 11:
			if (playlist != null)
			{
				AudioItem audioItem = playlist.getItem(currentTrack);
				if (audioItem != null)
				{
					// A fresh request code keeps this PendingIntent from being matched with
					// earlier ones. The intent, built by the list activity for this track, is
					// handed to the cache service so it can start playback when the download
					// completes.
					int requestCode = RequestCodes.next();
					PendingIntent playIntent = Podcast_1604924358_4fc27b705e.createPlayPendingIntent(this, playlist, currentTrack, audioItem.title,
							requestCode);
					if (audioCacheService != null)
					{
						audioCacheService.download(getCurrentUrl(), false, true, playIntent);
					}
					else
					{
						Intent svcIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
						svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
						startService(svcIntent);
					}
					break;
				}
			}
			return true;

		// play
		case 15:
			// Uses the player-type preference read in onStart, so the user's setting decides
			// between streaming and downloading.
			playTrack(playerType);
			break;

		// cancel downloading
		case 13:
			// Cancel only works through the bound service; without it the item does nothing.
			if (audioCacheService != null)
			{
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;

		// delete
		case 19:
			// Delete goes to the bound service, or to a DELETE start intent when the service is
			// not bound.
			if (audioCacheService != null)
			{
				audioCacheService.delete(getCurrentUrl());
			}
			else
			{
				Intent svcIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(svcIntent);
			}
			return true;

		default:
			return super.onContextItemSelected(item);
		}

		getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604924358_4fc27b705e_activity_title);
		return true;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Must be set before onStart registers the receivers and before onStop unregisters them.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(com.mivorio.dev468896.app500418.R.string.Podcast_1604924358_4fc27b705e_activity_title);

		// Inflates the episode controls into the stub. An inflated id of -1 (View.NO_ID) leaves
		// the inflated root with its own id, and the stub is hidden if inflation returns nothing.
		ViewStub ctlStub = (ViewStub)findViewById(R.id.music_controls);
		if (ctlStub != null)
		{
			ctlStub.setLayoutResource(R.layout.episode_controls);
			ctlStub.setInflatedId(-1);
			if (ctlStub.inflate() == null)
				ctlStub.setVisibility(View.GONE);
		}

		// Play, pause and the button area get click listeners and context menus, so a long press
		// on any of them opens the playback menu built in onCreateContextMenu.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);
		if (controlsView != null)
			registerForContextMenu(controlsView);

		if (adSlot == -1)
		{
			adSlot = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e");
		}

		if (icicle != null)
		{
			// The saved index is kept in currentTrack; onStart loads that track once the playlist
			// is known, and it takes precedence over the intent's TRACK_INDEX there.
			currentTrack = icicle.getInt("Track");
			if (playlist != null && currentTrack != -1)
			{
				loadTrack(currentTrack);
			}
		}

		// see if track was passed via intent, but only if it has no existing value
		if (playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604924358_4fc27b705e_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);


		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 means the accent is taken from the toolbar theme.
		applyColors(-1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu is rebuilt on every long press from the current service and cache state, so its
		// entries always reflect the latest status.
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;

		menu.setHeaderTitle(com.mivorio.dev468896.app500418.R.string.audio_context_menu_title);

		// Without a bound cache service and a playlist, the menu shows only its header.
		if (audioCacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);

			// First case: the item is missing, not downloadable or already cached, so only
			// playback entries appear. Play is shown unless the service is playing this track,
			// pause while it is, and stop while it is playing or paused on it.
			if (item == null || !item.isDownloadable() || audioCacheService.isCached(getCurrentUrl()))
			{
				if (audioService == null)
				{
					if (!isServicePlayingCurrent() || !audioService.isPlaying())
						addMenuItemIfAbsent(menu, 15, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
				}
				else
				{
					if (!isServicePlayingCurrent() || !audioService.isPlaying())
						addMenuItemIfAbsent(menu, 15, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);

					if (isServicePlayingCurrent() && audioService.isPlaying())
						addMenuItemIfAbsent(menu, 16, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);

					if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItemIfAbsent(menu, 17, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
				}
			}

			else
			{
				// Second case: an uncached downloadable item gets download entries when the cache
				// status allows a new download.
				if (_downloadsEnabled && canDownload(getCurrentUrl()))
				{
					addMenuItemIfAbsent(menu, 11, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download_and_play);
					addMenuItemIfAbsent(menu, 12, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUrl()))
					addMenuItemIfAbsent(menu, 13, com.mivorio.dev468896.app500418.R.string.audio_context_menu_cancel_download);

				if (audioCacheService != null)
				{
					CacheItem.CacheStatus status = audioCacheService.getStatus(getCurrentUrl());
					// Stream is offered only when no transfer or playback is active or finished
					// for this URL; for example NONE, CANCELLED or ERROR would show it.
					if (status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED)
						addMenuItemIfAbsent(menu, 14, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stream);
				}

				if (isServicePlayingCurrent() && audioService.isPlaying())
					addMenuItemIfAbsent(menu, 16, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);

				if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItemIfAbsent(menu, 17, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
			}

			// Rewind appears once the seek bar has moved past 0 ms.
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItemIfAbsent(menu, 18, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);

			// Delete appears whenever the URL is cached, in either case above.
			if (audioCacheService.isCached(getCurrentUrl()))
				addMenuItemIfAbsent(menu, 19, com.mivorio.dev468896.app500418.R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.mivorio.dev468896.app500418.R.menu.podcast_episode_options_menu, menu);

		// The goto, download, cancel and delete items are kept as fields so onPrepareOptionsMenu,
		// updateGotoMenuItem and updateCacheMenuItems can toggle their visibility later.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// When share is enabled it is pinned to the action bar with its own icon; otherwise it is
		// removed from the inflated menu.
		if (showShareItem)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);


		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy()
	{
		// Stops the blink timer so it no longer toggles the time view once the activity is going
		// away.
		stopBlinking();

		super.onDestroy();
	}


	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls, such as the one in onStart, see the new
			// intent.
			setIntent(intent);

			// The playlist is replaced only when the manager has one, so a null result keeps the
			// playlist already shown.
			Playlist resetPlaylist = Podcast_1604924358_4fc27b705e_PlaylistManager.getCurrentPlaylist();
			if (resetPlaylist != null)
				playlist = resetPlaylist;

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			// An intent without TRACK_INDEX leaves the displayed episode unchanged.
			if (index != -1)
			{
				loadTrack(index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		// Cases that return handle the action in place; preferences and share set intent and break
		// to the startActivity call at the end.
		switch (item.getItemId())
		{
		case R.id.cancel_download:
			if (audioCacheService != null)
				audioCacheService.cancelDownload(getCurrentUrl());
			return true;

		case R.id.delete:
			if (audioCacheService != null)
			{
				audioCacheService.delete(getCurrentUrl());
			}
			else
			{
				Intent svcIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(svcIntent);
			}
			return true;

		case R.id.download:
			if (audioCacheService != null)
			{
				audioCacheService.download(getCurrentUrl(), false);
			}
			else
			{
				Intent svcIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(svcIntent);
			}
			return true;

		case R.id.goto_current_track:
		{
			int resId;
			// Jumps to the playlist's current (playing) index. A toast explains why nothing
			// happened when there is no current track or no playlist.
			if (playlist != null)
			{
				int index = playlist.getCurrentIndex();
				if (index != -1)
				{
					loadTrack(index);
					return true;
				}
				resId = R.string.no_current_track;
			}
			else
				resId = R.string.error_no_playlist;

			Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
			return true;
		}

		case R.id.preferences:
			intent = new Intent(Podcast_1604924358_4fc27b705e_Episode.this, PodcastPreferences.class);
			break;

		case R.id.rewind:
			// Same steps as the context-menu rewind: service to 0, cached position to 0, and the
			// seek bar reset only when the service plays the displayed track.
			if (isServiceOnPlaylist())
			{
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						audioCacheService.setPosition(currentItem.uri, 0);
				}
				if (getSeekBar() != null && isServicePlayingCurrent())
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			return true;

		case R.id.share:
			// Builds "title (artist, album, date) url", with each part only when present. For
			// example, title T, artist A, no album and a parsable date give "T (A, <formatted
			// date>) <url>". The result replaces the activity title as the shared text, so a
			// missing item yields an empty string, and a missing playlist keeps the activity
			// title.
			String text = "";
			String episodeTitle = getTitle().toString();
			if (playlist != null)
			{
				AudioItem audioItem = playlist.getItem(currentTrack);
				if (audioItem != null)
				{
					String title = audioItem.title;
					String fileUrl = audioItem.uri;
					String date = audioItem.date;

					boolean hasArtist = audioItem.artist != null && audioItem.artist.length() > 0;
					boolean hasAlbum = audioItem.album != null && audioItem.album.length() > 0;
					boolean hasDate = date != null && date.length() > 0;

					// The parenthesis opens only when at least one of artist, album or date is
					// non-empty.
					if (hasArtist || hasAlbum || hasDate)
					{
						title += " (";
						if (hasArtist)
						{
							title += audioItem.artist;
							if (hasAlbum)
								title += ", " + audioItem.album;
							if (hasDate)
							{
								Date d = DateParser.parse(date);
								if (d != null)
									title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						else if (hasAlbum)
							{
								title += audioItem.album;
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (d != null)
										title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						else if (hasDate)
						{
							Date d = DateParser.parse(date);
							if (d != null)
								title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
						title += ")";
					}
					text = title + " " + fileUrl;
				}
				episodeTitle = text;
			}
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The text is wrapped in the listening_to string resource before it is sent as plain
			// text.
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(com.mivorio.dev468896.app500418.R.string.listening_to, episodeTitle));
			break;

		case R.id.stop:
			// Like the context-menu stop, STOP is sent only when the service holds this playlist.
			if (isServiceOnPlaylist())
			{
				Intent newIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
				startService(newIntent);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

		// Only the preferences and share cases reach this point with intent assigned.
		startActivity(intent);
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Go-to-current is visible only when the service holds this playlist, the playlist has a
		// current index, and that index differs from the displayed track.
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();

				gotoCurrentItem.setVisible(samePlaylist && index != -1 && index != currentTrack);
			}
			else
				gotoCurrentItem.setVisible(false);
		}

		// Download is shown for a downloadable, uncached item whose status allows a download;
		// cancel for one that is queued or downloading; delete for a cached one. All three are
		// hidden when downloads are off or the cache service or playlist is missing.
		if (_downloadsEnabled && audioCacheService != null && playlist != null)
		{
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean showDownload = item != null && item.isDownloadable() && !audioCacheService.isCached(uri);

			if (downloadItem != null)
				downloadItem.setVisible(showDownload && canDownload(uri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(showDownload && isQueuedOrDownloading(uri));
			if (deleteItem != null)
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
		}
		else
		{
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate from the same "Track" key.
		outState.putInt("Track", currentTrack);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The playlist survives onStop, so the manager is asked only when this instance has none
		// yet.
		if (playlist == null)
		{
			playlist = Podcast_1604924358_4fc27b705e_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
			int index;
			// A track already chosen (restored or loaded earlier) wins over the intent's
			// TRACK_INDEX.
			if (currentTrack != -1)
			{
				index = currentTrack;
				loadTrack(index);
			}
			else
			{
				Intent intent = getIntent();
				index = -1;
				if (intent != null)
				{
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						loadTrack(index);
				}
			}
		}

		// Read on every start so a change made in PodcastPreferences applies when the user
		// returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds the audio service once per start cycle; BIND_AUTO_CREATE creates the service if it
		// is not running, and the START intent carries player type 2.
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound, so it keeps running after onStop unbinds.
		// If it is somehow still bound, the cache files are selected again directly instead of
		// waiting for onServiceConnected.
		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheServiceConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService != null)
		{
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604924358_4fc27b705e_cache.dat");
		}

		// Each receiver is registered only when its field is null; onStop unregisters it and nulls
		// the field, so there is exactly one registration per start and stop cycle.
		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Initialize and register download receiver
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				broadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
		}

		if (cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Initialize and register cache receiver
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
		}

		// Shows the service state at once if it is already bound; otherwise onServiceConnected
		// calls setupSeekBar when the binding arrives.
		setupSeekBar();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The cache service reference is handed to AudioCacheService.release before the unbind
		// below drops it.
		AudioCacheService.release(this, audioCacheService);

		// Unbind audio service
		if (serviceBound || serviceBindRequested)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}

		// Unbind cache service
		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		// Unregister audio receiver
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Unregister download receiver
		if (fileDownloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		// Unregister cache receiver
		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// These views are looked up again lazily after the next start.
		statusTextView = null;
		seekBar = null;
	}

	/**
	 * True only for DOWNLOADING, so a QUEUED item returns false; it also returns false while the
	 * cache service is unbound.
	 */
	private boolean isDownloading(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
		return status == CacheItem.CacheStatus.DOWNLOADING;
	}

	private void hideDownloadProgress()
	{
		// The progress bar is looked up lazily and kept in the field for later progress
		// broadcasts.
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * Compares playlists only. isServicePlayingCurrent additionally requires the service's index
	 * to equal currentTrack, while isCurrentTrack compares the playlist's own current index with
	 * currentTrack.
	 */
	private boolean isServiceOnPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isCurrentTrack()
	{
		return playlist != null && playlist.getCurrentIndex() == currentTrack;
	}

	private boolean isServicePlayingCurrent()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == currentTrack;
	}

	/**
	 * Default before onStart reads the preference.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private void playTrack(PlayerType pt)
	{
		// Does nothing unless the playlist exists and currentTrack is a valid index into it.
		if (playlist == null || !playlist.isValidIndex(currentTrack))
			return;

		// The playlist is handed to the service before any PLAY intent, so the TRACK_INDEX extra
		// refers to this playlist.
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		final AudioItem item = playlist.getItem(currentTrack);
		if (item == null)
			return;
		// Local files and assets play directly. The seek bar position in milliseconds becomes
		// SEEK_TO and is stored in the cache, so playback and later visits start from that point.
		if (item.isLocalFile() || item.isAsset())
		{
			Intent trackIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
			trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
			trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

			int position = getSeekPosition();
			trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			if (audioCacheService != null)
				audioCacheService.setPosition(item.uri, position);
			showCacheStatus(CacheItem.CacheStatus.PLAYING);

			startAndBind(trackIntent);
		}
		else
		{
			// Remote items that are not live streams and are downloadable need the cache service
			// to choose between cached playback, streaming and downloading; without it only a
			// toast is shown.
			if (!item.isLiveStream() && item.isDownloadable())
			{
				if (audioCacheService != null)
				{
					// Cached copies play at once. The label reads STREAMING if the service is
					// still streaming this very URL, and PLAYING otherwise.
					if (audioCacheService.isCached(item.uri))
					{
						Intent trackIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
						trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
						trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						int position = getSeekPosition();
						trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
						audioCacheService.setPosition(item.uri, position);
						CacheItem.CacheStatus status = (audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheItem.CacheStatus.STREAMING
								: CacheItem.CacheStatus.PLAYING;
						showCacheStatus(status);

						startAndBind(trackIntent);
					}
					else if (pt == PlayerType.STREAM)
					{
						Intent trackIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
						trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
						trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						int position = getSeekPosition();
						trackIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
						audioCacheService.setPosition(item.uri, position);
						showCacheStatus(audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING
								: CacheItem.CacheStatus.STREAMING);

						startAndBind(trackIntent);
					}
					else if (canDownload(item.uri))
					{
						final String uri = item.uri;

						if (uri != null && uri.length() > 0)
						{
							if (StorageUtils.isStorageAvailable())
							{
								boolean autoPlay = true;

								audioCacheService.setPosition(item.uri, getSeekPosition());

								// Begin download
								boolean dlStarted = audioCacheService.download(uri, autoPlay);

								// Check if the download started properly. If not,
								// display a toast.
								if (!dlStarted)
									Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
							else
								Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{

					Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * startService keeps the service alive beyond the binding. When not yet bound, the same intent
	 * is used to bind and onServiceConnected refreshes the seek bar; when already bound, the seek
	 * bar is refreshed here.
	 */
	private void startAndBind(Intent intent)
	{
		startService(intent);
		if (!serviceBound)
		{
			serviceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
			setupSeekBar();
	}

	/**
	 * Shows exactly one of play or pause, and points the button area's click at the matching
	 * action, so tapping it toggles playback.
	 */
	private void updateControls(boolean isPlaying)
	{
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);

		if (controlsView != null)
			controlsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * False while the cache service is unbound. Otherwise true for any status except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING; for example NONE, PAUSED or ERROR allow a new download.
	 */
	private boolean canDownload(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
		return status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
				&& status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
	}

	/**
	 * Used by the context menu and onPrepareOptionsMenu to decide whether to offer cancel.
	 */
	private boolean isQueuedOrDownloading(String uri)
	{
		if (audioCacheService == null)
			return false;

		CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Returns "" when there is no playlist or no item at currentTrack. The broadcast handlers
	 * reject empty URLs before comparing, so "" never matches a broadcast.
	 */
	private String getCurrentUrl()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null)
				return item.uri;
		}

		return "";
	}

	private int getSeekPosition()
	{
		// Milliseconds, or 0 when the layout has no seek bar.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	private void showStatusText(final String text)
	{
		if (statusTextView == null)
			statusTextView = (TextView)findViewById(R.id.status_text);
		if (statusTextView != null)
		{
			statusTextView.setText(text);
		}
	}

	/**
	 * STOPPED and READY clear the status text; every other status shows its own label.
	 */
	private void showCacheStatus(CacheItem.CacheStatus status)
	{
		if (statusTextView == null)
			statusTextView = (TextView)findViewById(R.id.status_text);
		if (statusTextView != null)
		{
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
				statusTextView.setText("");
			else
				statusTextView.setText(status.getLabel(this));
		}
	}

	private void setTotalTimeText(final String text)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	private void setCurrentTimeText(final String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * Lazy lookup; callers use the seekBar field directly once this has returned non-null.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	private boolean isCurrentUrl(String uri)
	{
		// Null or empty URLs never count as the current one.
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
	}

	/**
	 * Each tick flips the current-time view between visible and invisible, with blinkVisible
	 * deciding which state comes next.
	 */
	private BlinkTimer blinkRunner = new BlinkTimer(new Runnable()
	{
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private void stopBlinking()
	{
		if (blinkRunner != null)
			blinkRunner.stop();
	}

	private void startBlinking()
	{
		// Only starts once currentTimeView exists, which happens after one of the time setters has
		// looked it up.
		if (blinkRunner != null && currentTimeView != null)
		{
			blinkRunner.start();
			// reset blinking just in case
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void updateGotoMenuItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean wasVisible = gotoCurrentItem.isVisible();
			// Visible when the service is on this playlist, a track is shown, and the playlist's
			// current track is not the one on screen. For example, playing index 3 while viewing
			// index 5 shows it.
			boolean shouldBeVisible = audioService != null && currentTrack != -1 && isServiceOnPlaylist() && !isCurrentTrack();

			// The menu is invalidated only when visibility actually changes, which avoids a
			// rebuild on every state broadcast.
			if (wasVisible != shouldBeVisible)
			{
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void updateCacheMenuItems()
	{
		// Set when any of the three items changes visibility, so the options menu is invalidated
		// at most once per call.
		boolean minVersionChanged = false;

		// update cache menu items, but only where the visibility has changed
		if (audioCacheService != null && playlist != null)
		{
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);

			boolean showDownload = item != null && item.isDownloadable() && !audioCacheService.isCached(uri);

			if (downloadItem != null)
			{
				boolean vDownload = downloadItem.isVisible();
				boolean sDownload = showDownload && canDownload(uri);
				if (vDownload != sDownload)
				{
					downloadItem.setVisible(sDownload);
					minVersionChanged = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean vQorD = cancelDownloadItem.isVisible();
				// Here cancel is shown only while DOWNLOADING, not while QUEUED.
				boolean sQorD = showDownload && isDownloading(uri);
				if (vQorD != sQorD)
				{
					cancelDownloadItem.setVisible(sQorD);
					minVersionChanged = true;
				}
			}
			if (deleteItem != null)
			{
				boolean vDeleting = deleteItem.isVisible();
				boolean sDeleting = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
				if (vDeleting != sDeleting)
				{
					deleteItem.setVisible(sDeleting);
					minVersionChanged = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				minVersionChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				minVersionChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				minVersionChanged = true;
			}
		}

		if (minVersionChanged)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Maps the service's current state onto the controls, using the same rules as the
	 * STATE_CHANGED broadcast. Playing refreshes the seek bar and blinks; Paused stops blinking;
	 * Stopped resets to 0:00 and blinks; Preparing blinks and shows buffering for an uncached
	 * downloadable item.
	 */
	private void syncPlaybackState()
	{
		if (audioService != null)
		{
			updateControls(audioService.isPlaying());

			AudioService.PlaybackState state = audioService.getState();
			if (state == AudioService.PlaybackState.Playing)
			{
				setupSeekBar();
				startBlinking();
				showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING));
			}
			else if (state == AudioService.PlaybackState.Paused)
			{
				stopBlinking();
				showCacheStatus(CacheItem.CacheStatus.PAUSED);
			}
			else if (state == AudioService.PlaybackState.Stopped)
			{
				resetSeekBar();
				startBlinking();
				showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED));
			}
			else if (state == AudioService.PlaybackState.Preparing)
			{
				startBlinking();
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri)))
						showStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	private CacheItem.CacheStatus resolveCacheStatus(String uri, CacheItem.CacheStatus streamingStatus)
	{
		// Prefers the cache's own status and falls back to the given one when the cache reports
		// NONE or is unbound. For example, DOWNLOADED stays DOWNLOADED, while NONE with PLAYING
		// gives PLAYING.
		CacheItem.CacheStatus result = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
		return result == CacheItem.CacheStatus.NONE ? streamingStatus : result;
	}

	private void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Always looks the seek bar up again, because onStop clears it. The service's duration and
	 * position are used only when it is prepared on this very track; otherwise the position saved
	 * in the cache for the item's URL is shown.
	 */
	private void setupSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean onCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == currentTrack;

			if (audioService.isPrepared() && onCurrentTrack)
			{
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int duration = audioService.getDuration();
				setTotalTimeText(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");

				// Starts the once-per-second progress updates only while audio is playing.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
				AudioItem item = null;
				if (playlist != null)
					item = playlist.getItem(currentTrack);
				if (audioCacheService != null && item != null)
				{
					int position = audioCacheService.getPosition(item.uri);
					if (position > 0)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else
					seekBar.setProgress(0);
			}

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// A user drag seeks the service only when it is on this track. The time text
					// and the cached position always follow the drag, so a later play starts at
					// the chosen point through getSeekPosition.
					if (fromUser && audioService != null)
					{
						boolean onCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == currentTrack;
						if (onCurrentTrack)
							audioService.seekTo(progress);
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
						if (audioCacheService != null)
							audioCacheService.setPosition(getCurrentUrl(), progress);
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});

			// Shows pause only while the service is playing this same track.
			updateControls(audioService.isPlaying() && onCurrentTrack);
		}
	}

	/**
	 * Reschedules itself every 1000 ms while the service plays. The chain ends once playback
	 * pauses or stops, or once onStop clears the seek bar.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		public void run()
		{
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
			{
				boolean onCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == currentTrack;
				if (onCurrentTrack)
				{
					int position = audioService.getPosition();
					if (position > 0)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}

				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	private void loadTrack(int index)
	{
		// Indices the playlist cannot resolve are ignored and currentTrack stays unchanged;
		// otherwise currentTrack is set before any view is updated, so the helpers below read the
		// new URL.
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(index);
			if (item == null)
				return;

			currentTrack = index;

			String title = item.title;
			String description = item.description;
			String pubDate = "";

			// A parsable date is shown relative to now, abbreviated and with minute resolution; an
			// unparsable one is shown as its raw text.
			if (item.date != null && item.date.length() > 0)
			{
				Date dt = DateParser.parse(item.date);
				Date now = new Date();
				if (dt != null)
					pubDate = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
							DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
				else
					pubDate = item.date;
			}

			TextView titleText = (TextView)findViewById(R.id.title_text);
			if (titleText != null)
			{
				titleText.setText(title);
			}

			// Update number
			final TextView track = (TextView)findViewById(R.id.track_text);
			if (currentTrack != -1 && playlist != null)
			{
				// The track number is 1-based: index 0 in a 12-item playlist shows 1 of 12.
				final String trackNumberText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
				if (track != null)
				{
					track.setText(trackNumberText);
					track.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (track != null)
					track.setVisibility(View.GONE);
			}

			// Update date
			TextView date = (TextView)findViewById(R.id.date_text);
			if (pubDate != null && pubDate.length() > 0)
			{
				if (date != null)
				{
					date.setText(pubDate);
					date.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (date != null)
					date.setVisibility(View.GONE);
			}

			// description
			TextView descriptionText = (TextView)findViewById(R.id.description_text);
			if (descriptionText != null)
			{
				descriptionText.setText(description != null ? description : getString(R.string.no_description));
			}

			TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
			View artistLine = findViewById(R.id.artist_line);
			TextView artist = (TextView)findViewById(R.id.artist_text);
			String artistText = "";
			if (artistText.length() > 0)
			{
				if (artistHeading != null)
				{
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null)
				{
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artist != null)
				{
					artist.setText(artistText);
					artist.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (artistHeading != null)
				{
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null)
				{
					artistLine.setVisibility(View.GONE);
				}
				if (artist != null)
				{
					artist.setVisibility(View.GONE);
				}
			}

			// The cache status is shown first; syncPlaybackState at the end can overwrite it with
			// the live playback state.
			refreshCacheStatus(item.uri);
			CacheItem.CacheStatus status = getCacheStatus(item.uri);
			// The download progress bar stays only while this URL is downloading.
			if (status != CacheItem.CacheStatus.DOWNLOADING)
				hideDownloadProgress();

			// item.duration is in seconds and the seek bar works in milliseconds, so 1800 becomes
			// a maximum of 1,800,000. With no duration, the previous maximum stays.
			if (item.duration > 0)
			{
				setTotalTimeText(FormatUtils.formatDuration(item.duration));
				if (getSeekBar() != null)
					seekBar.setMax(item.duration * 1000);
			}
			restoreProgress(item.uri);

			// The menus are refreshed after currentTrack changes, because their visibility depends
			// on the displayed URL.
			updateGotoMenuItem();
			updateCacheMenuItems();
			syncPlaybackState();

			getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604924358_4fc27b705e_activity_title);
			new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, adSlot)).append(")");
		}
	}

	private void refreshCacheStatus(String uri)
	{
		if (audioCacheService != null)
			showCacheStatus(audioCacheService.getStatus(uri));
	}

	private CacheItem.CacheStatus getCacheStatus(String uri)
	{
		return audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
	}

	/**
	 * Does nothing while the cache service is unbound; a stored position of 0 or less resets the
	 * bar to 0:00.
	 */
	private void restoreProgress(String uri)
	{
		if (audioCacheService != null)
		{
			int cachePos = audioCacheService.getPosition(uri);
			if (cachePos > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(cachePos);
				setCurrentTimeText(FormatUtils.formatMilliseconds(cachePos));
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	/**
	 * Adds an item only when its id is not already present, so each id appears at most once in the
	 * menu.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int stringResId)
	{
		if (menu.findItem(itemId) == null)
		{
			menu.add(0, itemId, 0, stringResId);
		}
	}

	final class PlayClickListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			// Plays with the preference's player type, unlike the Stream menu entry, which forces
			// streaming.
			playTrack(playerType);
			getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604924358_4fc27b705e_activity_title);
		}
	}

	private PlayClickListener playClickListener = new PlayClickListener();

	final class PauseClickListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			pausePlayback();
		}
	}

	private PauseClickListener pauseClickListener = new PauseClickListener();

	private void pausePlayback()
	{
		// The cache is marked PAUSED before PAUSE is sent, and nothing happens unless the service
		// is on this exact track.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack)
		{
			if (audioCacheService != null)
				audioCacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
			startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
		}
	}

	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName component, IBinder iBinder)
		{
			// get connected service
			WeakBinder binder = (WeakBinder)iBinder;
			// The binder holds a reference to the service; a missing referent leaves serviceBound
			// false and skips the setup.
			audioService = (AudioService)binder.reference.get();

			if (audioService == null)
				return;

			serviceBound = true;
			setupSeekBar();

			if (playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				// An empty service gets this playlist; an identical playlist is replaced by the
				// service's own instance so both share the current index; a different playlist is
				// taken over only when the service is not preparing, playing or paused.
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else
				{
					if (playlist.isSamePlaylist(servicePlaylist))
						playlist = servicePlaylist;
					else
					{
						AudioService.PlaybackState state = servicePlaylist.state;
						if (state != AudioService.PlaybackState.Preparing && state != AudioService.PlaybackState.Playing
								&& state != AudioService.PlaybackState.Paused)
						{
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}

				// The options menu is rebuilt because go-to-current visibility depends on the
				// service's playlist.
				supportInvalidateOptionsMenu();

				if (audioService != null && playlist.getCurrentIndex() == currentTrack)
				{
					// If the service is paused on the very item shown, blinking stops so the
					// paused time stays steady.
					if (audioService.state == AudioService.PlaybackState.Paused)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
							stopBlinking();
					}
				}
			}
			else
			{
				// Without a playlist of its own, the activity adopts the service's playlist when
				// it uses player type 2 and was started by this activity class, matched by full
				// class name or a name fragment, and then shows its current track.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0)
				{
					if (audioService.getPlayerType() == 2)
					{
						final String className = Podcast_1604924358_4fc27b705e_Episode.this.getClass().getName();
						if (className.equals(servicePlaylist.activityClassName) || className.contains(servicePlaylist.activityName))
						{
							playlist = servicePlaylist;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		public void onServiceDisconnected(ComponentName component)
		{
			// serviceBindRequested is left set, so onStart does not bind again and onStop still
			// unbinds.
			serviceBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName component, IBinder iBinder)
		{
			// get connected service
			WeakBinder binder = (WeakBinder)iBinder;
			audioCacheService = (AudioCacheService)binder.reference.get();
			// Marked bound even if the referent is missing; the setup below runs only for a live
			// service.
			cacheServiceBound = true;

			if (audioCacheService != null)
			{
				// load cache file
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604924358_4fc27b705e_cache.dat");

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null)
					{
						refreshCacheStatus(item.uri);

						// restore the saved position unless the service is
						// already playing this track
						boolean playingCachedVersion = (audioService != null
								&& (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack) ? true : false);
						if (!playingCachedVersion)
							restoreProgress(item.uri);
					}
					updateCacheMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName component)
		{
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};


	
	/**
	 * Receives AudioService broadcasts registered in onStart and updates only the views for the
	 * displayed track.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// The controls follow the broadcast only for player type 2 when the playlist's
				// current index is the displayed track and the broadcast item is that same item.
				// Otherwise the screen shows play, 0:00 and a blinking time.
				boolean sync = playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == currentTrack
						&& currentItem.isSameAs(playlist.getCurrentItem());

				if (sync)
				{
					// valueOf throws if the extra is not the name of a PlaybackState.
					AudioService.PlaybackState currentState = AudioService.PlaybackState.valueOf(state);

					updateControls((currentState == AudioService.PlaybackState.Playing));

					if (currentState == AudioService.PlaybackState.Playing)
					{
						setupSeekBar();
						startBlinking();
						showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING));
					}
					else if (currentState == AudioService.PlaybackState.Paused)
					{
						stopBlinking();
						showCacheStatus(CacheItem.CacheStatus.PAUSED);
					}
					else if (currentState == AudioService.PlaybackState.Stopped)
					{
						resetSeekBar();
						startBlinking();
						showCacheStatus(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED));
					}
					else if (currentState == AudioService.PlaybackState.Preparing)
					{
						startBlinking();
						if (playlist != null)
						{
							AudioItem item = playlist.getItem(currentTrack);
							if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri)))
								showStatusText(getString(R.string.buffering));
						}
					}

					// The go-to-current item is re-checked only when playback starts.
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
						updateGotoMenuItem();
				}
				else
				{
					resetSeekBar();
					updateControls(false);
					startBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				// Position updates for other URLs are ignored. A matching one moves the seek bar
				// and is also saved in the cache, so it can be restored later.
				if (isCurrentUrl(fileName))
				{
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}

					if (audioCacheService != null)
						audioCacheService.setPosition(fileName, position);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only while it plays this playlist and the
				// index differs from the one shown.
				if (index != currentTrack && isServiceOnPlaylist())
					loadTrack(index);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				if (audioService != null)
				{
					showCacheStatus(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Every action except LOADED acts only when the broadcast URL equals the displayed one. LOADED
	 * reacts to either of the two cache files this screen uses.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (fileName != null
						&& (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604924358_4fc27b705e_cache.dat")))
				{
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					hideDownloadProgress();

					updateCacheMenuItems();
					showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);

					if (audioCacheService != null && playlist != null)
					{
						// store the new status, with the playback position if known
						int position = isServicePlayingCurrent() ? audioService.getPosition() : -1;
						if (position != -1)
							audioCacheService.setPositionAndStatus(uri, position, CacheItem.CacheStatus.DOWNLOADED);
						else
							audioCacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					// Shows the deleted status for 4500 ms, then restores the label from the
					// service's playing or paused state, or from the cache status, and refreshes
					// the menus.
					showStatusText(context.getString(R.string.status_deleted));
					if (uiHandler != null)
						uiHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								if (audioService != null)
								{
									if (audioService.isPlaying())
										showCacheStatus(CacheItem.CacheStatus.PLAYING);
									else if (audioService.isPaused())
										showCacheStatus(CacheItem.CacheStatus.PAUSED);
									else
									{
										if (audioCacheService != null)
											showCacheStatus(audioCacheService.getStatus(getCurrentUrl()));
									}
								}
								else
								{
									if (audioCacheService != null)
										showCacheStatus(audioCacheService.getStatus(getCurrentUrl()));
								}
								updateCacheMenuItems();
							}
						}, 4500);
					Toast.makeText(Podcast_1604924358_4fc27b705e_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0)
						showStatusText(context.getString(R.string.error_message, error));
					else
						showCacheStatus(CacheItem.CacheStatus.ERROR);
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusText != null)
					{
						// valueOf throws if the extra is not the name of a CacheStatus.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusText);
						showCacheStatus(status);
						updateCacheMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Receives FileDownloader broadcasts for the displayed URL and keeps the progress bar, status
	 * text and cache menus in step with the transfer.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long target = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

					// With a known total, the text shows "x of y" and the bar tracks bytes: 512000
					// of 2048000 keeps it visible, while 2048000 of 2048000 hides it. With an
					// unknown total (0), only the byte count is shown and the bar is untouched.
					if (target > 0)
					{
						showStatusText(FormatUtils.formatByteRange(context, progress, target,
								context.getString(R.string.downloading_x_of_y_bytesize)));

						int intProgress = FormatUtils.toIntExact(progress);
						int intTarget = FormatUtils.toIntExact(target);

						if (downloadProgress == null)
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

						if (downloadProgress != null)
						{
							downloadProgress.setMax(intTarget);
							downloadProgress.setProgress(intProgress);
							downloadProgress.setVisibility(intProgress < intTarget ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					showCacheStatus(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0)
						showStatusText(context.getString(R.string.error_message, error));
					else
						showCacheStatus(CacheItem.CacheStatus.ERROR);
					// Cancel and error both hide the progress bar and refresh the menus, so
					// download can be offered again.
					hideDownloadProgress();
					updateCacheMenuItems();
				}
			}
		}
	}

	/**
	 * Written by applyColors when it receives a position other than -1.
	 */
	private int backgroundColor;
}
