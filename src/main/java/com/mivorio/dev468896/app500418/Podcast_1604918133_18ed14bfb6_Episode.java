/*
 * Shows one podcast episode from a playlist and drives its playback and offline caching through
 * two bound services: an audio service that plays playlist tracks, and a cache service that
 * downloads files and keeps a status and a saved position for each URL. onStart loads the
 * playlist, shows the track at mTrackIndex, binds both services and registers three local
 * broadcast receivers; onStop undoes all of it. When the audio service connects, its playlist is
 * reconciled with the activity's. The receivers then feed state, position, track and download
 * events into the seek bar, status text, play/pause buttons and menus. Nearly every decision is
 * made for the URL that getCurrentUrl resolves from mTrackIndex.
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * The activity keeps no playback state of its own beyond mTrackIndex and mPlaylist; everything
 * else shown on screen is re-derived from the two services whenever they connect or broadcast.
 */
public class Podcast_1604918133_18ed14bfb6_Episode extends MivorioActivity
{
	/**
	 * Shared by all instances; isAdEnabled asks it with the fixed key "none".
	 */
	private static MivorioActivity.AdHelper sAccessChecker;
	/**
	 * Set to true in the static block and never changed here; it gates the download entries in
	 * both the context menu and the options menu.
	 */
	private static boolean sOfflineEnabled;
	/**
	 * Stays -1 until onCreate looks up the index of the podcast list activity class; showTrack
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int mEpisodeId;
	
	static
	{
		sOfflineEnabled = true;
		sAccessChecker = new MivorioActivity.AdHelper();
	}
	
	public Podcast_1604918133_18ed14bfb6_Episode()
	{
		super();
		
		// -1 means no track is shown yet; onCreate and onStart test for it before falling back to
		// the intent's TRACK_INDEX extra.
		mEpisodeId = -1;
		mTrackIndex = -1;
		mShareEnabled = true;
		// Only a default; onStart replaces it with the stored preference each time the activity
		// starts.
		mPlayerType = PlayerType.STREAM;
		// A Handler built with no arguments uses the looper of the constructing thread, so
		// runnables posted to it from the delete broadcast run on the UI thread.
		mHandler = new Handler();
	}

	// player type used by the audio service for podcast content
	private static final int PLAYER_TYPE_PODCAST = 2;
	/**
	 * Bundle key under which onSaveInstanceState writes mTrackIndex and onCreate reads it back.
	 */
	private static final String KEY_TRACK_INDEX = "Track";
	
	/**
	 * Context-menu item ids. onContextItemSelected switches on these values, and addMenuItem uses
	 * them to avoid adding an entry twice.
	 */
	private final static int ID_CANCEL_DOWNLOAD = 13;
	private final static int ID_DELETE = 19;
	private final static int ID_DOWNLOAD = 12;
	private final static int ID_DOWNLOAD_AND_PLAY = 11;
	private final static int ID_PAUSE = 16;
	private final static int ID_PLAY = 15;
	private final static int ID_REWIND = 18;
	private final static int ID_STOP = 17;
	private final static int ID_STREAM = 14;

	/**
	 * True only between onServiceConnected and onServiceDisconnected or onStop.
	 */
	private boolean mAudioServiceBound;
	/**
	 * Set before bindService so that onStart does not bind a second time while a connection is
	 * still pending; onStop unbinds if either this flag or the bound flag is set.
	 */
	private boolean mAudioServiceBindRequested;
	private AudioService mAudioService;
	private AudioServiceReceiver mAudioServiceReceiver;
	private FileDownloaderReceiver mFileDownloaderReceiver;
	/**
	 * Unlike the audio service, onStop unbinds the cache service only when this bound flag is set.
	 */
	private boolean mCacheServiceBound;
	private boolean mCacheServiceBindRequested;
	private AudioCacheService mCacheService;
	private AudioCacheServiceReceiver mCacheServiceReceiver;
	/**
	 * Flipped on each blink tick; its value decides whether the next tick shows or hides the
	 * elapsed-time text.
	 */
	private boolean mBlinkVisible;
	/**
	 * Holds the last background colour that was not -1; applyColors paints it on the controls and
	 * the header.
	 */
	private int mColor;
	private LocalBroadcastManager mBroadcastManager;
	private Playlist mPlaylist;
	private MenuItem mGotoCurrentTrackItem;
	private MenuItem mDownloadItem;
	private MenuItem mCancelDownloadItem;
	private MenuItem mDeleteItem;
	private ProgressBar mDownloadProgress;
	private SeekBar mSeekBar;
	private TextView mCurrentTimeText;
	private TextView mTotalTimeText;
	private TextView mStatusText;
	/**
	 * The play button; updatePlayButtons keeps exactly one of this and mButton2, the pause button,
	 * visible.
	 */
	private ImageButton mButton;
	private ImageButton mButton2;
	/**
	 * Container whose click listener updatePlayButtons swaps between mClickListener (play) and
	 * mClickListener2 (pause).
	 */
	private View mButtonLayout;
	private int mTrackIndex;
	private boolean mShareEnabled;
	private PlayerType mPlayerType;
	private final Handler mHandler;
	/**
	 * Used for icon tints and text colours until applyThemeColor replaces it, either with the
	 * toolbar theme's text colour or with a colour passed in.
	 */
	private int mToolbarColor = 0xdfffffff;
	/**
	 * Both listeners are created once, so updatePlayButtons can swap the same two instances on
	 * every state change.
	 */
	private PlayClickListener mClickListener = new PlayClickListener();
	private PauseClickListener mClickListener2 = new PauseClickListener();
	
	/**
	 * Runs on the UI thread after bindService succeeds; it resolves the service object through the
	 * WeakBinder's reference.
	 */
	private ServiceConnection mAudioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// If the weak reference has already been cleared, the method returns without marking
			// the service as bound. mAudioServiceBindRequested stays true, so onStart will not
			// bind again, but onStop still unbinds.
			mAudioService = (AudioService) ((WeakBinder) service).reference.get();
			if (mAudioService == null)
				return;
			
			mAudioServiceBound = true;
			// Refreshes the seek bar right away, because onStart called updateSeekBarState before
			// the service was available.
			updateSeekBarState();
			// When the activity already has a playlist there are three cases. An empty service
			// playlist takes ours. A matching one is adopted so its current index is shared. A
			// different one is replaced only when it is not preparing, playing or paused. For
			// example, if another podcast is playing, both playlists are left as they are.
			if (mPlaylist != null)
			{
				Playlist ps = mAudioService.getPlaylist();
				
				if ((ps == null) || (ps.size() == 0))
				{
					// if service has empty playlist, replace with the current one
					mAudioService.setPlaylist(mPlaylist);
					// Value 2 marks podcast content; AudioServiceReceiver only applies
					// STATE_CHANGED broadcasts that carry this same player type.
					mAudioService.playerType = PLAYER_TYPE_PODCAST;
				}
				else if (mPlaylist.isSamePlaylist(ps))
				{
					// if service has same playlist, replace with the service's current playlist
					mPlaylist = ps;
				}
				else if ((ps.state != PlaybackState.Preparing) && 
					(ps.state != PlaybackState.Playing) &&
					(ps.state != PlaybackState.Paused))
				{
					// replace playlist if player is not active
					mAudioService.setPlaylist(mPlaylist);
					mAudioService.playerType = PLAYER_TYPE_PODCAST;
				}
				// The goto-current-track item depends on whether the playlists now match, so the
				// options menu is rebuilt.
				supportInvalidateOptionsMenu();
				
				if (mAudioService != null)
				{
					// Blinks the elapsed time only when the service is paused on exactly the item
					// this screen shows at the playlist's current index.
					if (mPlaylist.getCurrentIndex() == mTrackIndex)
					{
						if (mAudioService.state == PlaybackState.Paused)
						{
							AudioItem item = mPlaylist.getCurrentItem();
							if ((item != null) && item.isSameAs(mAudioService.getCurrentItem()))
							{
								startBlinking();
							}
						}
					}
				}
			}
			else
			{
				// Without a loaded playlist, the screen adopts the service's playlist only if it
				// is non-empty, holds podcast content and was created by this activity, and then
				// shows its current track.
				Playlist ps = mAudioService.getPlaylist();
				if ((ps != null) && (ps.size() > 0))
				{
					if (mAudioService.getPlayerType() == PLAYER_TYPE_PODCAST)
					{
						String activityClass = getClass().getName();
						// Either an exact match with the stored activity class name, or a match on
						// activityName appearing anywhere inside this class's full name.
						if (activityClass.equals(ps.activityClassName) || activityClass.contains(ps.activityName))
						{
							mPlaylist = ps;
							showTrack(mPlaylist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Clears the reference so every later check of mAudioService sees that no service is
			// available.
			mAudioServiceBound = false;
			mAudioService = null;
		}
	};

	private ServiceConnection mCacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The cache service is resolved the same way as the audio service, but the bound flag
			// is set even when the reference comes back empty.
			mCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			
			mCacheServiceBound = true;
			
			if (mCacheService != null)
			{
				// The merge is done before this screen's own cache file is selected; onStart
				// repeats the same two calls in this order when the service is already bound.
				mCacheService.mergeAndDelete("audio_cache.dat");
				mCacheService.setCurrentFile("Podcast_1604918133_18ed14bfb6_cache.dat");
				if (mPlaylist != null)
				{
					AudioItem item = mPlaylist.getItem(mTrackIndex);
					if (item != null)
					{
						// The status label is updated as soon as the cache is reachable, because
						// every status lookup before this point returned NONE.
						updateCacheStatus(item.uri);
						// The saved position is restored only when the audio service is not on
						// this track; otherwise updateSeekBarState and the progress updater own
						// the seek bar. For example, if the service is playing track 2 of this
						// playlist and track 4 is shown, track 4's cached position is used.
						if ((mAudioService == null) || 
							(!mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) ||
							(mAudioService.currentIndex != mTrackIndex)))
						{
							updateProgressFromCache(item.uri);
						}
					}
					// The download, cancel and delete items are recomputed now that cache statuses
					// can be read.
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mCacheServiceBound = false;
			mCacheService = null;
		}
	};

	/**
	 * Each tick toggles the elapsed-time text; startBlinking and stopBlinking start and stop the
	 * timer.
	 */
	private BlinkTimer mBlinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (mCurrentTimeText != null)
			{
				mCurrentTimeText.setVisibility(mBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				// After stopBlinking, the text is forced visible no matter what value this flag
				// holds.
				mBlinkVisible = !mBlinkVisible;
			}
		}
	});

	/**
	 * Posted from updateSeekBarState, it reposts itself every 1000 ms only while the service is
	 * playing, so a pause ends the loop after one last update.
	 */
	private Runnable mProgressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if ((mSeekBar == null) || (mAudioService == null))
				return;
			
			if (mAudioService.isPlaying() || 
				mAudioService.isPaused())
			{
				// It checks the same playlist and the service's index against mTrackIndex, so
				// progress from another track never moves this screen's seek bar.
				boolean thisTrackPlaying = (mPlaylist != null && mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) &&
					 (mAudioService.currentIndex == mTrackIndex));
				if (thisTrackPlaying)
				{
					int position = mAudioService.getPosition();
					// A position of zero or below is shown as 0:00 instead of being passed to the
					// formatter.
					if (position > 0)
					{
						mSeekBar.setProgress(position);
						showCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					else
					{
						mSeekBar.setProgress(0);
						showCurrentTime("0:00");
					}
				}
				if (mAudioService.isPlaying())
				{
					mSeekBar.postDelayed(mProgressUpdater, 1000);
				}
			}
		}
	};
	
	/**
	 * Prefers the cache entry's status and uses the fallback when there is no cache service or the
	 * entry is NONE. For example, a stopped track with no entry shows STOPPED, while a downloaded
	 * one shows DOWNLOADED.
	 */
	private CacheStatus getCacheStatus(String url, CacheStatus fallback)
	{
		CacheStatus status = (mCacheService != null ? mCacheService.getStatus(url) : CacheStatus.NONE);
		if (status == CacheStatus.NONE)
		{
			return fallback;
		}
		return status;
	}

	/**
	 * startService keeps the service running after this activity unbinds; binding happens once,
	 * and a later call on an already bound service only refreshes the seek bar.
	 */
	private void startAudioService(Intent intent)
	{
		startService(intent);
		
		if (!mAudioServiceBound)
		{
			mAudioServiceBindRequested = true;
			bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBarState();
		}
	}
	
	/**
	 * Looks the id up first, so adding the same id again leaves a single entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(Menu.NONE, id, Menu.NONE, titleId);
		}
	}

	/**
	 * Looks the view up lazily because onStop clears mStatusText. STOPPED and READY show no text;
	 * every other status shows its own label.
	 */
	private void showCacheStatus(CacheStatus status)
	{
		if (mStatusText == null)
		{
			mStatusText = (TextView) findViewById(R.id.status_text);
		}
		if (mStatusText != null)
		{
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
			{
				mStatusText.setText("");
			}
			else
			{
				mStatusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Maps a broadcast playback state onto buttons, blinking, the seek bar and the status label.
	 * Preparing only shows buffering text, and only for remote items that are not cached, and
	 * returns before showCacheStatus. Any other state returns without changes. updatePlayerState
	 * applies the same mapping to the service's own state.
	 */
	private void setStatusFromState(PlaybackState state)
	{
		updatePlayButtons(state == PlaybackState.Playing);
		CacheStatus status;
		
		if (state == PlaybackState.Playing)
		{
			updateSeekBarState();
			stopBlinking();
			// PLAYING is only the fallback; an existing cache entry such as DOWNLOADED wins.
			status = getCacheStatus(getCurrentUrl(), CacheStatus.PLAYING);
		}
		else if (state == PlaybackState.Paused)
		{
			// No status lookup is made here; a paused track is always labelled PAUSED.
			startBlinking();
			status = CacheStatus.PAUSED;
		}
		else if (state == PlaybackState.Stopped)
		{
			resetSeekBar();
			stopBlinking();
			status = getCacheStatus(getCurrentUrl(), CacheStatus.STOPPED);
		}
		else if (state == PlaybackState.Preparing)
		{
			stopBlinking();
			if (mPlaylist != null)
			{
				AudioItem item = mPlaylist.getItem(mTrackIndex);
				if (item != null)
				{
					if (item.isRemote())
					{
						if (mCacheService == null || !mCacheService.isCached(item.uri))
						{
							showStatusText(getString(R.string.buffering));
						}
					}
				}
			}
			return;
		}
		else
		{
			return;
		}
		showCacheStatus(status);
	}

	/**
	 * Plays the shown track. Local files and assets always play. A remote item plays from cache if
	 * cached; otherwise it streams for STREAM, or a download is started when canDownload allows.
	 * Live streams do nothing. Remote items require the bound cache service, else a toast is
	 * shown.
	 */
	private void startPlayback(PlayerType playerType)
	{
		// Nothing happens without a playlist or when mTrackIndex is out of range.
		if ((mPlaylist != null) && mPlaylist.isValidIndex(mTrackIndex))
		{
			if (mAudioService != null)
			{
				// The playlist is handed to the service before the PLAY intent, so that the
				// TRACK_INDEX extra refers to this playlist.
				mAudioService.setPlaylist(mPlaylist);
				mAudioService.playerType = PLAYER_TYPE_PODCAST;
				mAudioService.setAutoPlay(true);
			}
			
			AudioItem item = mPlaylist.getItem(mTrackIndex);
			if (item != null)
			{
				if (item.isLocalFile() || item.isAsset())
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
						getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", mTrackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
					// The seek bar's progress is in milliseconds and is also written to the cache,
					// so playback resumes at the same point later.
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					if (mCacheService != null)
					{
						mCacheService.setPosition(item.uri, seekTo);
					}

					// Local files and assets skip the cache check and are always labelled PLAYING.
					showCacheStatus(CacheStatus.PLAYING);
					startAudioService(intent);
				}
				else if (!item.isLiveStream() && item.isRemote())
				{
					if (mCacheService != null)
					{
						boolean inCache = mCacheService.isCached(item.uri);
						if (inCache)
						{
							Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", mTrackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
							int seekTo = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
							mCacheService.setPosition(item.uri, seekTo);
							
							// The label is STREAMING only if the service is already on this URL
							// and reports streaming; otherwise it is PLAYING.
							showCacheStatus(mAudioService != null && isCurrentTrack(mAudioService.getCurrentItem().uri) && mAudioService.isStreaming() ?
								CacheStatus.STREAMING : CacheStatus.PLAYING);
							startAudioService(intent);
						}
						else
						{
							// An uncached item streams only for the STREAM player type; any other
							// type goes to the download branch.
							if (playerType == PlayerType.STREAM)
							{
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", mTrackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
								int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
								mCacheService.setPosition(item.uri, seekTo);
								
								// The test here is the reverse of the cached case: the label is
								// PLAYING only if the service is on this URL and playing a local
								// file, and STREAMING otherwise.
								showCacheStatus(mAudioService != null && isCurrentTrack(mAudioService.getCurrentItem().uri) && mAudioService.isPlayingLocalFile() ?
									CacheStatus.PLAYING : CacheStatus.STREAMING);
								startAudioService(intent);
							}
							else
							{
								// When canDownload is false (the URL is queued, downloading,
								// downloaded or playing), nothing is started and no message is
								// shown.
								boolean download = canDownload(item.uri);
								if (download)
								{
									String url = item.uri;
									if (url == null || url.length() == 0)
									{
										return;
									}
									// The seek position is stored before the download starts, so
									// playback can resume there once the file is cached.
									if (StorageUtils.isStorageAvailable())
									{
										mCacheService.setPosition(item.uri, getSeekPosition());
										if (!mCacheService.download(url, true))
										{
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									}
									else
									{
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Playing shows the pause button, hides play and makes a tap on the container pause; not
	 * playing does the reverse. Views are looked up lazily.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		if (mButton == null)
		{
			mButton = (ImageButton) findViewById(R.id.play);
		}
		if (mButton2 == null)
		{
			mButton2 = (ImageButton) findViewById(R.id.pause);
		}
		if (mButtonLayout == null)
		{
			mButtonLayout = findViewById(R.id.buttons);
		}
		if (mButtonLayout != null)
		{
			mButtonLayout.setOnClickListener(isPlaying ? mClickListener2 : mClickListener);
		}
		if (mButton != null)
		{
			mButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (mButton2 != null)
		{
			mButton2.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns false without a cache service. Statuses other than the four listed allow a download;
	 * for example, PAUSED, CANCELLED or ERROR return true.
	 */
	private boolean canDownload(String url)
	{
		if (mCacheService == null)
				return false;
		CacheStatus status = mCacheService.getStatus(url);
		return status != CacheStatus.QUEUED &&
			status != CacheStatus.DOWNLOADING &&
			status != CacheStatus.DOWNLOADED &&
			status != CacheStatus.PLAYING;
	}

	/**
	 * Only DOWNLOADING counts here; isQueued also accepts QUEUED.
	 */
	private boolean isDownloading(String url)
	{
		if (mCacheService == null)
				return false;
		return (mCacheService.getStatus(url) == CacheStatus.DOWNLOADING);
	}
	
	/**
	 * -1 means the colour is taken from the toolbar theme's text colour. If that theme attribute
	 * resolves to 0, the earlier mToolbarColor stays. SRC_IN tints the play and pause icons while
	 * keeping their shapes.
	 */
	private void applyThemeColor(int color)
	{
		if (color == -1)
		{
			int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeResId != 0)
			{
				Context themeContext = ThemeUtils.getThemedContext(this, themeResId);
				
				mToolbarColor = ThemeUtils.getTextColor(themeContext);
			}
		}
		else
		{
			mToolbarColor = color;
		}
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null)
		{
			imageView.setColorFilter(mToolbarColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView imageView2 = (ImageView) findViewById(R.id.pause);
		if (imageView2 != null)
		{
			imageView2.setColorFilter(mToolbarColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.time_current);
		if (textView != null)
		{
			textView.setTextColor(mToolbarColor);
		}
		TextView textView2 = (TextView) findViewById(R.id.status_text);
		if (textView2 != null)
		{
			textView2.setTextColor(mToolbarColor);
		}
		TextView textView3 = (TextView) findViewById(R.id.time_total);
		if (textView3 != null)
		{
			textView3.setTextColor(mToolbarColor);
		}
		TextView textView4 = (TextView) findViewById(R.id.track_text);
		if (textView4 != null)
		{
			textView4.setTextColor(mToolbarColor);
		}
		TextView textView5 = (TextView) findViewById(R.id.date_text);
		if (textView5 != null)
		{
			textView5.setTextColor(mToolbarColor);
		}
	}

	/**
	 * Accepts both QUEUED and DOWNLOADING, so a cancel entry is offered from the moment a download
	 * is queued.
	 */
	private boolean isQueued(String url)
	{
		if (mCacheService == null)
				return false;
		CacheStatus status = mCacheService.getStatus(url);
		return ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING));
	}
	
	/**
	 * Binds the screen to the playlist item at index. An index with no item leaves mTrackIndex and
	 * the views unchanged. The views are filled first; then come cache status, progress, menu
	 * items and player state, with updatePlayerState last so that live service state overrides
	 * labels taken from the cache.
	 */
	private void showTrack(int index)
	{
		if (mPlaylist != null)
		{
			AudioItem item = mPlaylist.getItem(index);
			if (item != null)
			{
				mTrackIndex = index;
				
				String title = item.title;
				String description = item.description;
				// An empty or missing date hides the date view; a date that fails to parse is
				// shown as it was given.
				String date = (item.date != null && item.date.length() > 0) ? item.date : "";
				if (date != null && date.length() > 0)
				{
					Date d = DateParser.parse(item.date);
					Date now = new Date();
					if (d != null)
					{
						// Shows the time relative to now with minute resolution and abbreviated
						// units, so a date 90 minutes before now appears as a relative span and
						// not as a calendar date.
						date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
							DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
					{
						date = item.date;
					}
				}
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
				{
					titleText.setText(title);
				}
				
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if ((mTrackIndex != -1) && (mPlaylist != null))
				{
					// The index is 1-based for display: index 0 in a 12-item playlist passes 1 and
					// 12.
					String s = getString(R.string.x_of_y, mTrackIndex + 1, mPlaylist.size());
					if (trackText != null)
					{
						trackText.setText(s);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackText != null)
					{
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date == null || date.length() == 0)
				{
					if (dateText != null)
					{
						dateText.setVisibility(View.GONE);
					}
				}
				else
				{
					if (dateText != null)
					{
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null)
				{
					// A missing description is replaced with the no-description string; an empty
					// one is shown as it is.
					descriptionText.setText(description == null ? getString(R.string.no_description) : description);
				}

				// artist is the empty string, so showArtist is false and the heading, divider and
				// artist text are hidden.
				String artist = "";
				final boolean showArtist = (artist.length() > 0);
				
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				
				if (showArtist)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					
					if (artistText != null)
					{
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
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
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				
				updateCacheStatus(item.uri);
				// The download bar stays visible only while this URL is downloading. Without a
				// cache service the status is NONE, so the bar is hidden.
				if (getCacheItemStatus(item.uri) != CacheStatus.DOWNLOADING)
				{
					hideDownloadProgress();
				}
				// duration is converted to milliseconds to match service positions, e.g. 95
				// s gives a maximum of 95000.
				if (item.duration > 0)
				{
					showTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null)
					{
						mSeekBar.setMax(item.duration * 1000);
					}
				}
				// The cached position overrides the seek bar; updatePlayerState then applies the
				// service's state if a service is bound.
				updateProgressFromCache(item.uri);
				updateGotoCurrentTrackItem();
				updateMenuItems();
				updatePlayerState();
				
				getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, mEpisodeId)).append(")");
			}
		}
	}

	/**
	 * A null or empty URL never matches; getCurrentUrl returns "" when no item is shown, so
	 * nothing matches in that case either.
	 */
	private boolean isCurrentTrack(String url)
	{
		return (url != null && url.length() > 0) && (url.equals(getCurrentUrl()));
	}

	/**
	 * Returns NONE when the cache service is not connected, so callers treat an unbound cache like
	 * an unknown URL.
	 */
	private CacheStatus getCacheItemStatus(String url)
	{
		return (mCacheService == null ? CacheStatus.NONE : mCacheService.getStatus(url));
	}

	private void showStatusText(String statusText)
	{
		if (mStatusText == null)
		{
			mStatusText = (TextView) findViewById(R.id.status_text);
		}
		if (mStatusText != null)
		{
			mStatusText.setText(statusText);
		}
	}

	/**
	 * Does nothing without a cache service, leaving whatever status text is already shown.
	 */
	private void updateCacheStatus(String url)
	{
		if (mCacheService != null)
		{
			CacheStatus status = mCacheService.getStatus(url);
			
			showCacheStatus(status);
		}
	}

	/**
	 * A saved position above zero is restored on the seek bar and time text; zero, a negative
	 * value or a missing seek bar resets the display to 0:00.
	 */
	private void updateProgressFromCache(String url)
	{
		if (mCacheService != null)
		{
			int seekTo = mCacheService.getPosition(url);
			if (seekTo > 0 && getSeekBar() != null)
			{
				mSeekBar.setProgress(seekTo);
				showCurrentTime(FormatUtils.formatMilliseconds(seekTo));
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	private void showTotalTime(String text)
	{
		if (mTotalTimeText == null)
		{
			mTotalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (mTotalTimeText != null)
		{
			mTotalTimeText.setText(text);
		}
	}

	private void showCurrentTime(String text)
	{
		if (mCurrentTimeText == null)
		{
			mCurrentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (mCurrentTimeText != null)
		{
			mCurrentTimeText.setText(text);
		}
	}

	/**
	 * Looks the view up lazily because onStop sets mSeekBar to null.
	 */
	private SeekBar getSeekBar()
	{
		if (mSeekBar == null)
		{
			mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return mSeekBar;
	}

	/**
	 * True only when the service holds a playlist that isSamePlaylist matches with ours; the
	 * playback state is not checked.
	 */
	private boolean isPlaylistActive()
	{
		return (mAudioService != null) && 
		(mPlaylist != null) &&
		mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
	}

	/**
	 * Compares against the playlist's own current index, not the service's index.
	 */
	private boolean isPlaylistAtCurrentTrack()
	{
		return (mPlaylist != null) && (mPlaylist.getCurrentIndex() == mTrackIndex);
	}

	/**
	 * Means the service's index is on the shown track of this playlist, whether or not audio is
	 * actually playing.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return (mAudioService != null) && 
		(mPlaylist != null) &&
		(mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) &&
		(mAudioService.currentIndex == mTrackIndex));
	}

	/**
	 * PAUSED is written to the cache before the PAUSE intent is sent, so the label is kept for
	 * this URL. The call does nothing unless the service is on this track.
	 */
	private void pausePlayback()
	{
		boolean thisTrackPlaying = (mAudioService != null && mPlaylist != null) &&
		(mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) &&
		(mAudioService.currentIndex == mTrackIndex));
		if (thisTrackPlaying)
		{
			if (mCacheService != null)
			{
				mCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}
			
			startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
				getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * Returns milliseconds, the same unit as the seek bar's maximum set in showTrack and
	 * updateSeekBarState; 0 when there is no seek bar.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null)
		{
			return mSeekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Returns "" rather than null when nothing is shown, so callers can call equals on it without
	 * a null check.
	 */
	private String getCurrentUrl()
	{
		if (mPlaylist != null)
		{
			AudioItem item = mPlaylist.getItem(mTrackIndex);
			if (item != null)
			{
				return item.uri;
			}
		}
		return "";
	}

	private void hideDownloadProgress()
	{
		if (mDownloadProgress == null)
		{
			mDownloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (mDownloadProgress != null)
		{
			mDownloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The item is shown when the service has this playlist but the playlist's current track
	 * differs from the shown one. The menu is invalidated only when visibility actually changes.
	 */
	private void updateGotoCurrentTrackItem()
	{
		if (mGotoCurrentTrackItem != null)
		{
			boolean wasVisible = mGotoCurrentTrackItem.isVisible();
			boolean show = (mAudioService != null) && (mTrackIndex != -1) && isPlaylistActive() && !isPlaylistAtCurrentTrack();
			if (wasVisible != show)
			{
				mGotoCurrentTrackItem.setVisible(show);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * canStream means the item is remote and not cached. Download also needs canDownload, cancel
	 * needs DOWNLOADING, and delete needs a cached remote item. onPrepareOptionsMenu shows cancel
	 * for QUEUED as well.
	 */
	private void updateMenuItems()
	{
		boolean invalidate = false;

		if ((mCacheService != null) && (mPlaylist != null))
		{
			String url = getCurrentUrl();
			
			AudioItem item = mPlaylist.getItem(mTrackIndex);
			boolean canStream = (item != null) && item.isRemote() && !mCacheService.isCached(url);
			if (mDownloadItem != null)
			{
				boolean wasVisible = mDownloadItem.isVisible();
				boolean isVisible = canStream && canDownload(url);
				if (wasVisible != isVisible)
				{
					mDownloadItem.setVisible(isVisible);
					invalidate = true;
				}
			}
			if (mCancelDownloadItem != null)
			{
				boolean wasVisible = mCancelDownloadItem.isVisible();
				boolean isVisible = canStream && isDownloading(url);
				if (wasVisible != isVisible)
				{
					mCancelDownloadItem.setVisible(isVisible);
					invalidate = true;
				}
			}
			if (mDeleteItem != null)
			{
				boolean wasVisible = mDeleteItem.isVisible();
				boolean isVisible = (item != null) && item.isRemote() && mCacheService.isCached(getCurrentUrl());
				if (wasVisible != isVisible)
				{
					mDeleteItem.setVisible(isVisible);
					invalidate = true;
				}
			}
		}
		else
		{
			if (mDownloadItem != null)
			{
				if (mDownloadItem.isVisible())
				{
					mDownloadItem.setVisible(false);
					invalidate = true;
				}
			}
			if (mCancelDownloadItem != null)
			{
				if (mCancelDownloadItem.isVisible())
				{
					mCancelDownloadItem.setVisible(false);
					invalidate = true;
				}
			}
			if (mDeleteItem != null)
			{
				if (mDeleteItem.isVisible())
				{
					mDeleteItem.setVisible(false);
					invalidate = true;
				}
			}
		}
		
		// The menu is invalidated once, however many items changed.
		if (invalidate)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Applies the service's current state the same way setStatusFromState applies a broadcast
	 * state; without a service it does nothing.
	 */
	private void updatePlayerState()
	{
		if (mAudioService != null)
		{
			// The buttons follow isPlaying regardless of which track is playing.
			updatePlayButtons(mAudioService.isPlaying());
			PlaybackState state = mAudioService.getState();
			CacheStatus status;
			
			if (state == PlaybackState.Playing)
			{
				updateSeekBarState();
				stopBlinking();
				status = getCacheStatus(getCurrentUrl(), CacheStatus.PLAYING);
			}
			else if (state == PlaybackState.Paused)
			{
				startBlinking();
				status = CacheStatus.PAUSED;
			}
			else if (state == PlaybackState.Stopped)
			{
				resetSeekBar();
				stopBlinking();
				status = getCacheStatus(getCurrentUrl(), CacheStatus.STOPPED);
			}
			else if (state == PlaybackState.Preparing)
			{
				stopBlinking();
				if (mPlaylist != null)
				{
					AudioItem item = mPlaylist.getItem(mTrackIndex);
					if (item != null)
					{
						if (item.isRemote())
						{
							if (mCacheService == null || !mCacheService.isCached(item.uri))
							{
								showStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				return;
			}
			else
			{
				return;
			}
			showCacheStatus(status);
		}
	}

	/**
	 * The time text is set to 0:00 even when no seek bar is found.
	 */
	private void resetSeekBar()
	{
		if (mSeekBar == null)
		{
			mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (mSeekBar != null)
		{
			mSeekBar.setProgress(0);
		}
		showCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again. When the service is prepared and on this track, its
	 * duration and position are used; otherwise the cached position for the shown URL is used.
	 * Every call installs a new change listener and updates the buttons.
	 */
	private void updateSeekBarState()
	{
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null && mAudioService != null)
		{
			boolean thisTrackPlaying = ((mPlaylist != null) && mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) &&
				(mAudioService.currentIndex == mTrackIndex));
			if (mAudioService.isPrepared() && thisTrackPlaying)
			{
				// The service's duration in milliseconds replaces the item.duration * 1000 maximum
				// set by showTrack.
				mSeekBar.setMax(mAudioService.getDuration());
				
				int position = mAudioService.getPosition();
				if (position > 0)
				{
					mSeekBar.setProgress(position);
					showCurrentTime(FormatUtils.formatMilliseconds(position));
				}
				else
				{
					mSeekBar.setProgress(0);
					showCurrentTime("0:00");
				}
				
				int duration = mAudioService.getDuration();
				if (duration > 0)
				{
					showTotalTime(FormatUtils.formatMilliseconds(duration));
				}
				else
				{
					showTotalTime("0:00");
				}
				// Starts the one-second progress loop only while playing.
				if (mAudioService.isPlaying())
				{
					mSeekBar.postDelayed(mProgressUpdater, 1000);
				}
			}
			else
			{
				AudioItem item = (mPlaylist != null ? mPlaylist.getItem(mTrackIndex) : null);
				if ((mCacheService != null) && (item != null))
				{
					int seekPosition = mCacheService.getPosition(item.uri);
					if (seekPosition > 0)
					{
						mSeekBar.setProgress(seekPosition);
						showCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}
					else
					{
						mSeekBar.setProgress(0);
						showCurrentTime("0:00");
					}
				}
				else
				{
					// Without a cache entry only the progress is reset; the time text stays as it
					// was.
					mSeekBar.setProgress(0);
				}
			}
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only drags by the user count. The service seeks only when it is on this
					// track, but the position is always saved, so dragging to 30000 while another
					// track plays stores 30000 and a later startPlayback sends it as SEEK_TO.
					if (fromUser)
					{
						if (mAudioService != null)
						{
							boolean thisTrackPlaying = ((mPlaylist != null) && mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) &&
								(mAudioService.currentIndex == mTrackIndex));
							if (thisTrackPlaying)
							{
								mAudioService.seekTo(progress);
							}
							showCurrentTime(FormatUtils.formatMilliseconds(progress));
							if (mCacheService != null)
							{
								String url = getCurrentUrl();
								mCacheService.setPosition(url, progress);
							}
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
			// Pause is shown only if the service is playing this very track.
			updatePlayButtons(mAudioService.isPlaying() && thisTrackPlaying);
		}
	}

	private void startBlinking()
	{
		if (mBlinker != null)
		{
			mBlinker.start();
		}
	}

	private void stopBlinking()
	{
		// Both the timer and the text must exist; the text is forced visible so it is never left
		// hidden after a blink.
		if ((mBlinker != null) && (mCurrentTimeText != null))
		{
			mBlinker.stop();
			mCurrentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A background of -1 leaves the current background in place; textColor goes to
	 * applyThemeColor, where -1 selects the theme colour.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int textColor)
	{
		if (backgroundColor != -1)
		{
			mColor = backgroundColor;
			LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
			if (ll != null)
			{
				ll.setBackgroundColor(mColor);
			}
			LinearLayout ll2 = (LinearLayout) findViewById(R.id.episode_header);
			if (ll2 != null)
			{
				ll2.setBackgroundColor(mColor);
			}
		}
		
		applyThemeColor(textColor);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	@Override
	public final String[] getActivityClasses()
	{
		// The class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
	}
	
	@Override
	protected final boolean isAdEnabled()
	{
		// Uses the shared static checker with the key "none".
		return sAccessChecker.isEnabled(this, "none");
	}
	
	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}
	
	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed()
	{
		finish();
		
		super.onBackPressed();
	}

	/**
	 * For download and delete, the bound service is called directly; without it, the same request
	 * is sent as an intent to AudioCacheService. Cases that break out of the switch reach the
	 * final return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case ID_DOWNLOAD_AND_PLAY:
			{
				if (mPlaylist == null)
				{
					return true;
				}
				AudioItem currentItem = mPlaylist.getItem(mTrackIndex);
				if (currentItem == null)
				{
					return true;
				}

				// A fresh request code for each use keeps pending intents for different downloads
				// from replacing one another.
				final int code = RequestCodes.next();
				// The pending intent plays this playlist at the shown track; the cache service is
				// given it so it can start playback once the download finishes.
				PendingIntent intent = Podcast_1604918133_18ed14bfb6.createPlayPendingIntent(this, mPlaylist, mTrackIndex, currentItem.title, code);
				
				if (mCacheService != null)
				{
					mCacheService.download(getCurrentUrl(), false, true, intent);
				}
				else
				{
					// The intent carries the same request as extras: the URL, autoplay set to true
					// and the pending intent.
					Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);

					startService(intent2);
				}
				break;
			}
			case ID_DOWNLOAD:
			{
				if (mCacheService != null)
				{
					mCacheService.download(getCurrentUrl(), false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case ID_CANCEL_DOWNLOAD:
			{
				if (mCacheService != null)
				{
					mCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			}
			case ID_STREAM:
			{
				startPlayback(PlayerType.STREAM);
				break;
			}
			case ID_PLAY:
			{
				startPlayback(mPlayerType);
				break;
			}
			case ID_PAUSE:
			{
				if (isPlayingCurrentTrack())
				{
					pausePlayback();
				}
				return true;
			}
			case ID_STOP:
			{				
				// STOP is sent only when the service holds this playlist.
				if (isPlaylistActive())
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);

					startService(intent);
				}
				return true;
			}
			case ID_REWIND:
			{				
				if (isPlaylistActive())
				{
					// isPlaylistActive ensures mAudioService is not null here. The position is
					// cleared for the playlist's current item, which may not be the shown track.
					// The seek bar is reset only when the service is on the shown track.
					mAudioService.seekTo(0);
					if (mCacheService != null && mPlaylist != null)
					{
						AudioItem currentItem = mPlaylist.getCurrentItem();
						if (currentItem != null)
						{
							mCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if ((getSeekBar() != null) && isPlayingCurrentTrack())
					{
						mSeekBar.setProgress(0);
						showCurrentTime("0:00");
					}
				}
				return true;
			}
			case ID_DELETE:
			{
				if (mCacheService != null)
				{
					mCacheService.delete(getCurrentUrl());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
		
		getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
		
		// The ViewStub is replaced by the episode controls layout. With NO_ID, the inflated root
		// keeps the id from its own layout; if inflation gives nothing, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null)
			{
				stub.setVisibility(View.GONE);
			}
		}
		
		// Both buttons and their container are registered for the context menu, so a long press
		// opens onCreateContextMenu.
		if (mButton == null)
		{
			mButton = (ImageButton) findViewById(R.id.play);
		}
		if (mButton != null)
		{
			mButton.setOnClickListener(mClickListener);
			registerForContextMenu(mButton);
		}
		if (mButton2 == null)
		{
			mButton2 = (ImageButton) findViewById(R.id.pause);
		}
		if (mButton2 != null)
		{
			mButton2.setOnClickListener(mClickListener2);
			registerForContextMenu(mButton2);
		}
		if (mButtonLayout == null)
		{
			mButtonLayout = findViewById(R.id.buttons);
		}
		if (mButtonLayout != null)
		{
			registerForContextMenu(mButtonLayout);
		}
		
		// The episode id is looked up only once, while it is still -1.
		if (mEpisodeId == -1)
		{
			mEpisodeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918133_18ed14bfb6");
		}
		
		if (savedInstanceState != null)
		{
			// Bundle.getInt returns 0 when the key is missing; onSaveInstanceState always writes
			// it, even when it is -1.
			mTrackIndex = savedInstanceState.getInt(KEY_TRACK_INDEX);
			if (mPlaylist != null && mTrackIndex != -1)
			{
				showTrack(mTrackIndex);
			}
		}
		
		if (mPlaylist != null && mTrackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				// The activity's own intent uses the plain TRACK_INDEX key, while service intents
				// use the namespaced extra.
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				mPlaylist = Podcast_1604918133_18ed14bfb6_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 makes applyThemeColor use the toolbar theme's text colour.
		applyThemeColor(-1);
	}
	
	/**
	 * Nothing is added without a cache service and a playlist. An uncached remote item gets
	 * download, cancel, stream, pause and stop entries; otherwise play, pause and stop are
	 * offered. Rewind and delete can be added in every case.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null)
			return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (mCacheService != null && mPlaylist != null)
		{
			AudioItem item = mPlaylist.getItem(mTrackIndex);
			if (item != null && item.isRemote() && !mCacheService.isCached(getCurrentUrl()))
			{
				// Download entries appear only while the URL is not already queued, downloading,
				// downloaded or playing.
				if (sOfflineEnabled && canDownload(getCurrentUrl()))
				{
					addMenuItem(menu, ID_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, ID_DOWNLOAD, R.string.audio_context_menu_download);
				}

				if (isQueued(getCurrentUrl()))
				{
					addMenuItem(menu, ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				
				// offer streaming only while the item is not already streaming, downloading, cached or playing
				String url = getCurrentUrl();
				CacheStatus status;
				// status is assigned inside the first comparison; the null check repeats one that
				// already passed in the outer if.
				boolean showStream = (mCacheService != null) &&
					((status = mCacheService.getStatus(url)) != CacheStatus.STREAMING) &&
					(status != CacheStatus.DOWNLOADING) &&
					(status != CacheStatus.DOWNLOADED) &&
					(status != CacheStatus.PLAYING) &&
					(status != CacheStatus.PAUSED);
				if (showStream)
				{
					addMenuItem(menu, ID_STREAM, R.string.audio_context_menu_stream);
				}
				
				// isPlayingCurrentTrack being true means mAudioService is not null, so isPlaying
				// is called only when a service exists.
				if (isPlayingCurrentTrack() &&
					mAudioService.isPlaying())
				{
					addMenuItem(menu, ID_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() &&
					(mAudioService.isPlaying() || 
					 mAudioService.isPaused()))
				{
					addMenuItem(menu, ID_STOP, R.string.audio_context_menu_stop);
				}
			}
			else if (mAudioService == null)
			{
				// isPlayingCurrentTrack is false when the service is null, so the second operand
				// is not evaluated and Play is always added here.
				if (!isPlayingCurrentTrack() ||
					!mAudioService.isPlaying())
				{
					addMenuItem(menu, ID_PLAY, R.string.audio_context_menu_play);
				}
			}
			else
			{
				if (!isPlayingCurrentTrack() ||
					!mAudioService.isPlaying())
				{
					addMenuItem(menu, ID_PLAY, R.string.audio_context_menu_play);
				}
				if (isPlayingCurrentTrack() &&
					mAudioService.isPlaying())
				{
					addMenuItem(menu, ID_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() &&
					(mAudioService.isPlaying() || 
					 mAudioService.isPaused()))
				{
					addMenuItem(menu, ID_STOP, R.string.audio_context_menu_stop);
				}
			}
			// mSeekBar is null after onStop until it is looked up again, and then no rewind entry
			// is added.
			if ((mSeekBar != null) && (mSeekBar.getProgress() > 0))
			{
				addMenuItem(menu, ID_REWIND, R.string.audio_context_menu_rewind);
			}
			if (mCacheService.isCached(getCurrentUrl()))
			{
				addMenuItem(menu, ID_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The references are kept so that updateMenuItems and onPrepareOptionsMenu can change
		// visibility without searching the menu each time.
		mGotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		mDownloadItem = menu.findItem(R.id.download);
		mCancelDownloadItem = menu.findItem(R.id.cancel_download);
		mDeleteItem = menu.findItem(R.id.delete);
		
		// With sharing enabled the share item is always shown on the action bar; otherwise it is
		// removed from the menu.
		if (mShareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy()
	{
		// Stops the blink timer so no tick touches the views after the activity is destroyed.
		if (mBlinker != null)
		{
			mBlinker.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls, such as those in onStart, see the new extras.
			setIntent(intent);
			// A null playlist from the manager keeps the current one.
			Playlist ps = Podcast_1604918133_18ed14bfb6_PlaylistManager.getCurrentPlaylist();
			if (ps != null)
			{
				mPlaylist = ps;
			}
			
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			// An index of -1 keeps the current track on screen.
			if (index != -1)
			{
				showTrack(index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		
		// Preferences and share set intent and break to startActivity; every other case returns on
		// its own.
		switch (item.getItemId())
		{
			case R.id.cancel_download:
			{
				if (mCacheService != null)
				{
					mCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			}
			case R.id.delete:
			{
				if (mCacheService != null)
				{
					mCacheService.delete(getCurrentUrl());
				}
				else
				{
					Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent2);
				}
				return true;
			}
			case R.id.download:
			{
				if (mCacheService != null)
				{
					mCacheService.download(getCurrentUrl(), false);
				}
				else
				{
					Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent2);
				}
				return true;
			}
			case R.id.goto_current_track:
			{
				if (mPlaylist != null)
				{
					int trackIndex = mPlaylist.getCurrentIndex();
					// -1 means the playlist has no current track, and a toast says so.
					if (trackIndex != -1)
					{
						showTrack(trackIndex);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.preferences:
			{
				intent = new Intent(this, PodcastPreferences.class);
				break;
			}
			case R.id.rewind:
			{				
				if (isPlaylistActive())
				{
					mAudioService.seekTo(0);
					if (mCacheService != null && mPlaylist != null)
					{
						AudioItem currentItem = mPlaylist.getCurrentItem();
						if (currentItem != null)
						{
							mCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if ((getSeekBar() != null) && isPlayingCurrentTrack())
					{
						mSeekBar.setProgress(0);
						showCurrentTime("0:00");
					}
				}
				return true;
			}
			case R.id.share:
			{
				// If the playlist exists but has no item at mTrackIndex, text stays "" and becomes
				// the share text; with no playlist the activity title is used.
				String text = "";
				String shareText = getTitle().toString();
				if (mPlaylist != null)
				{
					AudioItem currentItem = mPlaylist.getItem(mTrackIndex);
					
					if (currentItem != null)
					{
						String title = currentItem.title;
						String author = currentItem.artist;
						String album = currentItem.album;
						String pubDate = currentItem.date;
						boolean hasAuthor = (author != null) && (author.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (pubDate != null) && (pubDate.length() > 0);
						// Author, album and date are joined inside parentheses after the title.
						// Title T, author A and a parsable date give "T (A, date) uri". A date
						// that fails to parse and has nothing else gives "T ()".
						if (hasAuthor || hasAlbum || hasDate)
						{
							StringBuilder sb = new StringBuilder();
							sb.append(title).append(" (");
							
							if (hasAuthor)
							{
								sb.append(author);
								if (hasAlbum)
								{
									sb.append(", ").append(album);
								}
								if (hasDate)
								{
									Date date = DateParser.parse(pubDate);
									if (date != null)
									{
										String dateString = DateUtils.formatDateTime(this, date.getTime(), 
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										sb.append(", ").append(dateString);
									}
								}
							}
							else if (hasAlbum)
							{
								sb.append(album);
								if (hasDate)
								{
									Date date = DateParser.parse(pubDate);
									if (date != null)
									{
										String dateString = DateUtils.formatDateTime(this, date.getTime(), 
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										sb.append(", ").append(dateString);
									}
								}
							}
							else if (hasDate)
							{
								Date date = DateParser.parse(pubDate);
								if (date != null)
								{
									String dateString = DateUtils.formatDateTime(this, date.getTime(), 
										DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									sb.append(dateString);
								}
							}
							sb.append(")");
							title = sb.toString();
						}
						text = title + " " + currentItem.uri;
					}
					shareText = text;
				}
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The composed text is placed into the listening_to format string and sent as
				// plain text.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				break;
			}
			case R.id.stop:
			{				
				if (isPlaylistActive())
				{
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
				}
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Visibility is recomputed each time the menu is prepared. The item shows when the service
		// has this playlist and its current track exists and differs from the shown one.
		if (mGotoCurrentTrackItem != null)
		{
			if ((mPlaylist != null) && (mAudioService != null))
			{
				boolean isActivePlaylist = mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
				int currentTrack = mPlaylist.getCurrentIndex();
				mGotoCurrentTrackItem.setVisible(isActivePlaylist && (currentTrack != -1) && (currentTrack != mTrackIndex));
			}
			else
			{
				mGotoCurrentTrackItem.setVisible(false);
			}
		}
		
		// Same rules as updateMenuItems, except that cancel uses isQueued, so it also appears
		// while the download is waiting in the queue.
		if (sOfflineEnabled && (mCacheService != null) && (mPlaylist != null))
		{
			String url = getCurrentUrl();

			AudioItem item = mPlaylist.getItem(mTrackIndex);
			boolean canStream = (item != null) && item.isRemote() && !mCacheService.isCached(url);
			if (mDownloadItem != null)
			{
				mDownloadItem.setVisible(canStream && canDownload(url));
			}
			if (mCancelDownloadItem != null)
			{
				mCancelDownloadItem.setVisible(canStream && isQueued(url));
			}
			if (mDeleteItem != null)
			{
				mDeleteItem.setVisible((item != null) && item.isRemote() && mCacheService.isCached(getCurrentUrl()));
			}
		}
		else
		{
			if (mDownloadItem != null)
			{
				mDownloadItem.setVisible(false);
			}
			if (mCancelDownloadItem != null)
			{
				mCancelDownloadItem.setVisible(false);
			}
			if (mDeleteItem != null)
			{
				mDeleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Saved after super so that onCreate can restore the shown track.
		outState.putInt(KEY_TRACK_INDEX, mTrackIndex);
	}

	/**
	 * Runs in this order: load the playlist, show the track, read the player type, bind both
	 * services, register receivers, then refresh the seek bar. Service-dependent refreshes happen
	 * again in the connection callbacks.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if (mPlaylist == null)
		{
			// The playlist is kept across stop and start; it is fetched from the manager only when
			// none is held yet.
			mPlaylist = Podcast_1604918133_18ed14bfb6_PlaylistManager.getCurrentPlaylist();
		}
		
		if (mPlaylist != null)
		{
			int index;
			
			if (mTrackIndex != -1)
			{
				index = mTrackIndex;
				
				showTrack(index);
			}
			else
			{
				Intent intent = getIntent();
				
				if (intent != null)
				{
					index = intent.getIntExtra("TRACK_INDEX", -1);
					
					if (index != -1)
					{
						showTrack(index);
					}
				}
			}
		}
		
		// Read on each start so that a changed preference applies from the next play.
		mPlayerType = PodcastPreferences.getPlayerType(this);
		
		if (!mAudioServiceBound && !mAudioServiceBindRequested)
		{
			mAudioServiceBindRequested = true;
			
			// The audio service is only bound here with the START action; startAudioService starts
			// it later when playing. The cache service is both started and bound, with
			// BIND_IMPORTANT.
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
			bindService(startIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!mCacheServiceBound && !mCacheServiceBindRequested)
		{
			mCacheServiceBindRequested = true;
			
			final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			
			startService(startIntent);
			bindService(startIntent, mCacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (mCacheServiceBound && mCacheService != null)
		{
			// When the service is already bound, the connection callback will not run again, so
			// the cache file setup is repeated here.
			mCacheService.mergeAndDelete("audio_cache.dat");
			
			mCacheService.setCurrentFile("Podcast_1604918133_18ed14bfb6_cache.dat");
		}
		
		// Each receiver field is null exactly while it is unregistered, so these blocks register
		// each receiver once per start.
		if (mAudioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			mAudioServiceReceiver = new AudioServiceReceiver();
			if (mAudioServiceReceiver != null)
			{
				mBroadcastManager.registerReceiver(mAudioServiceReceiver, filter);
			}
		}
		
		if (mFileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			mFileDownloaderReceiver = new FileDownloaderReceiver();
			if (mFileDownloaderReceiver != null)
			{
				mBroadcastManager.registerReceiver(mFileDownloaderReceiver, filter);
			}
		}
		
		if (mCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			mCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (mCacheServiceReceiver != null)
			{
				mBroadcastManager.registerReceiver(mCacheServiceReceiver, filter);
			}
		}
		
		// When the audio service is not yet connected this only looks up the seek bar; the real
		// refresh happens in onServiceConnected.
		updateSeekBarState();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Called before unbinding, while mCacheService still holds the service reference.
		AudioCacheService.release(this, mCacheService);
		
		// Also unbinds when a bind was only requested, because bindService was already called.
		if (mAudioServiceBound || mAudioServiceBindRequested)
		{
			unbindService(mAudioServiceConnection);
			mAudioServiceBound = false;
			mAudioServiceBindRequested = false;
			mAudioService = null;
		}
		if (mCacheServiceBound)
		{
			unbindService(mCacheServiceConnection);
			mCacheServiceBound = false;
			mCacheServiceBindRequested = false;
			mCacheService = null;
		}
		
		if (mAudioServiceReceiver != null)
		{
			mBroadcastManager.unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver = null;
		}
		if (mFileDownloaderReceiver != null)
		{
			mBroadcastManager.unregisterReceiver(mFileDownloaderReceiver);
			mFileDownloaderReceiver = null;
		}
		if (mCacheServiceReceiver != null)
		{
			mBroadcastManager.unregisterReceiver(mCacheServiceReceiver);
			mCacheServiceReceiver = null;
		}
		
		// Cached view references are dropped; the lazy getters look them up again after the next
		// start.
		mStatusText = null;
		mSeekBar = null;
	}
	
	/**
	 * Handles the audio service's local broadcasts for state, position, track and error events.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				
				// The state is applied only for podcast content when the playlist's current index
				// is the shown track and the broadcast item matches it. Any other case resets this
				// screen to a stopped look; for example, if the service starts another episode,
				// this one shows 0:00 and the play button.
				if ((type == PLAYER_TYPE_PODCAST) &&
					 (mPlaylist != null) &&
					 (item != null) &&
					 (mPlaylist.getCurrentIndex() == mTrackIndex) &&
					 item.isSameAs(mPlaylist.getCurrentItem()))
				{
					// Enum.valueOf throws on a null or unknown name, so STATE must name a
					// PlaybackState constant.
					setStatusFromState(PlaybackState.valueOf(stateString));
					if (PlaybackState.valueOf(stateString) == PlaybackState.Playing)
					{
						updateGotoCurrentTrackItem();
					}
				}
				else
				{
					resetSeekBar();
					updatePlayButtons(false);
					stopBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Positions for other URLs are ignored. For this track, the seek bar follows the
				// service and the position is saved in the cache.
				if (isCurrentTrack(filePath))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null)
					{
						mSeekBar.setProgress(seekPosition);
						showCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}
					if (mCacheService != null)
					{
						mCacheService.setPosition(filePath, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// nothing to update on this screen
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only when the service holds this playlist.
				if (index != mTrackIndex && isPlaylistActive())
				{
					showTrack(index);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// The error label is shown only while a service is bound.
				if (mAudioService != null)
				{
					showCacheStatus(CacheStatus.ERROR);
				}
			}
		}
	}

	final class PauseClickListener implements View.OnClickListener
	{		
		@Override
		public void onClick(View v)
		{
			pausePlayback();
		}
	}
	
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			startPlayback(mPlayerType);
			getString(R.string.Podcast_1604918133_18ed14bfb6_activity_title);
		}
	}
	
	/**
	 * Handles cache service broadcasts; every action except LOADED acts only when its URL equals
	 * the shown URL.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the two cache file names this screen uses trigger a menu refresh; LOADED
				// returns before the other checks.
				if ((filename != null) &&
					(filename.equals("audio_cache.dat") ||
					  filename.equals("Podcast_1604918133_18ed14bfb6_cache.dat")))
				{
					updateMenuItems();
				}
				return;
			}
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					 "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						hideDownloadProgress();
						updateMenuItems();
						showCacheStatus(CacheStatus.DOWNLOADED);
						if (mCacheService != null && mPlaylist != null)
						{
							// -1 means no audio service on this track; then only the status is
							// recorded, not a position.
							int position = -1;
							
							// isPlayingCurrentTrack ensures mAudioService is not null before
							// getPosition is called.
							if (isPlayingCurrentTrack())
								position = mAudioService.getPosition();
							if (position != -1)
							{
								mCacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
							}
							else
							{
								mCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						// The deleted text is shown now; 4500 ms later the status goes back to the
						// playing, paused or cached status.
						showStatusText(context.getString(R.string.status_deleted));
						if (mHandler != null)
						{
							Runnable delayedAction = new Runnable()
							{
								@Override
								public void run()
								{
									if (mAudioService != null)
									{
										if (mAudioService.isPlaying())
										{
											showCacheStatus(CacheStatus.PLAYING);
										}
										else if (mAudioService.isPaused())
										{
											showCacheStatus(CacheStatus.PAUSED);
										}
										else
										{
											if (mCacheService != null)
											{
												CacheStatus status = mCacheService.getStatus(getCurrentUrl());
												showCacheStatus(status);
											}
										}
									}
									else
									{
										if (mCacheService != null)
										{
											CacheStatus status = mCacheService.getStatus(getCurrentUrl());
											showCacheStatus(status);
										}
									}
									updateMenuItems();
								}
							};
							
							// Example: deleting while paused shows the deleted text, then PAUSED
							// 4.5 seconds later, and the menu items are refreshed at that time.
							mHandler.postDelayed(delayedAction, 4500);
						}
						Toast.makeText(Podcast_1604918133_18ed14bfb6_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						showCacheStatus(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						// A non-empty message is shown in the error format; otherwise the generic
						// ERROR label is used.
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							showStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showCacheStatus(CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// This action carries the URL under the FILE extra, not FROM_URI.
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusString != null)
						{
							// Enum.valueOf requires STATUS to name a CacheStatus constant; a null
							// STATUS is skipped above.
							CacheStatus status = CacheStatus.valueOf(statusString);
							
							showCacheStatus(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles the file downloader's progress, cancel and error broadcasts for the shown URL.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total, the text shows a byte range and the bar shows
						// progress, hidden once progress reaches the total: 5 MB of 20 MB stays
						// visible, 20 of 20 hides the bar. With an unknown total only the byte
						// count is shown.
						if (totalBytes > 0)
						{
							String msg = context.getString(R.string.downloading_x_of_y_bytesize);
							String s = FormatUtils.formatByteRange(context, progressBytes, totalBytes, msg);
							showStatusText(s);
							// ProgressBar takes int values, so both byte counts are converted
							// before being set.
							int progressInt = FormatUtils.toIntExact(progressBytes);
							int totalInt = FormatUtils.toIntExact(totalBytes);
							if (mDownloadProgress == null)
							{
								mDownloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}
							if (mDownloadProgress != null)
							{
								mDownloadProgress.setMax(totalInt);
								mDownloadProgress.setProgress(progressInt);
								mDownloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
							}
						}
						else
						{
							String msg = context.getString(R.string.downloading_x_bytesize);
							String s = FormatUtils.formatByteSize(context, progressBytes, msg);
							showStatusText(s);
						}
						// Download progress can change which menu items apply, so they are
						// recomputed on every update.
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						showCacheStatus(CacheStatus.CANCELLED);
						// The progress bar is hidden on cancel and on error, because no further
						// progress broadcasts are expected for this URL.
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUrl()))
					{
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							showStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							showCacheStatus(CacheStatus.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
}
