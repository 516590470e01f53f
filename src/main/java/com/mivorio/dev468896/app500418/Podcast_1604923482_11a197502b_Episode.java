/*
 * Shows one podcast episode from a shared playlist, with play and pause buttons, a seek bar,
 * status text, and menus to stream, download, cancel, delete, rewind, stop and share. onStart
 * binds an audio playback service and an audio cache service and registers three local broadcast
 * receivers, and onStop undoes all of it. The playlist and trackIndex fields pick the shown item,
 * and getCurrentUrl derives its URI, which the receivers compare against to drop events for other
 * items. While the service plays this track, positions flow from it into the seek bar; otherwise
 * they are stored in and restored from the cache, per URI.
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

import com.mivorio.dev468896.app500418.MivorioActivity.AdHelper;
import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Views are found with findViewById on first use and kept in fields. The service and cache
 * references are valid only between their connection callbacks and onStop, so uses check them for
 * null first, either directly or through helpers such as isServicePlayingTrack or
 * isPlaylistPlaying.
 */
public class Podcast_1604923482_11a197502b_Episode extends MivorioActivity
{
	/**
	 * Static, so one instance is shared by every instance of this activity; only isAdEnabled reads
	 * it, passing the "none" key.
	 */
	private static AdHelper adHelper = new AdHelper();
	/**
	 * Never reassigned in this class. It gates the two download entries of the context menu and
	 * the whole download branch of onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

    /**
     * Bound to the play button in onCreate, and to the buttons container by updatePlayPauseButtons
     * while not playing. It plays the shown trackIndex in playMode, which onStart refreshes from
     * the preferences.
     */
    final class PlayClickListener implements View.OnClickListener
    {
        public final void onClick(View v)
        {
            playTrack(playMode);
            getString(R.string.Podcast_1604923482_11a197502b_activity_title);
        }
    }

    /**
     * pausePlayback does nothing unless the service holds this playlist and is on the shown track,
     * so a tap while another item plays is ignored.
     */
    final class PauseClickListener implements View.OnClickListener
    {
        public final void onClick(View v)
        {
            pausePlayback();
        }
    }

    /**
     * Registered with the LocalBroadcastManager in onStart and unregistered in onStop, so it only
     * updates views while the activity is started. It handles state, position, track and error
     * broadcasts from the audio service.
     */
    public class AudioServiceReceiver extends android.content.BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The broadcast counts as this episode's only if it carries player type 2 (the
                // value this activity writes into the service), the playlist's current index is
                // the shown track, and the broadcast item matches the playlist's current item. Any
                // other state change shows the idle UI: position 0:00, play button visible, and
                // startBlinking.
                boolean isCurrentPlaylist = (playerType == 2 && playlist != null && currentItem != null &&
                        playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem()));
                if (!isCurrentPlaylist)
                {
                    resetProgress();
                    updatePlayPauseButtons(false);
                    startBlinking();
                }
                else
                {
                    // The STATE extra is parsed by enum constant name, so it must hold the exact
                    // name of a PlaybackState constant.
                    updatePlaybackState(PlaybackState.valueOf(state));
                    if (PlaybackState.valueOf(state) == PlaybackState.Playing)
                    {
                        // Once playback starts, the playlist's current index may differ from the
                        // shown track, so the goto-current menu item may need to appear.
                        updateGotoMenuItem();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions for other files are dropped. The position is in milliseconds, and it
                // is also written to the cache so syncProgressFromCache can restore it when this
                // track is shown again without the service on it.
                if (isCurrentTrack(filename))
                {
                    int progress = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(progress);
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    }
                    if (audioCache != null)
                    {
                        audioCache.setPosition(filename, progress);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // now playing text changes need no update here
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // A track change is followed only while the service plays the shown playlist. An
                // index equal to trackIndex is skipped because that track is already on screen.
                // showTrack itself ignores an index that has no item, which covers the -1 default.
                if (index != trackIndex && isPlaylistPlaying())
                {
                    showTrack(index);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                // The generic error label is shown only while the audio service is bound.
                if (audioService != null)
                {
                    updateStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles the cache service's broadcasts. Apart from LOADED, which is matched by cache file
     * name, every action is filtered on the FROM_URI or FILE extra against the shown item's URL.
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
                // LOADED is matched against both cache file names, the shared one and this
                // podcast's own, because the cache connection merges the first before selecting
                // the second.
                if (filename != null && (filename.equals(AUDIO_FILENAME) || filename.equals(PODCAST_CACHE_FILENAME)))
                {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The non-empty check keeps a broadcast without a URL from matching the empty
                // string that getCurrentUrl returns when no item is shown.
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    // A finished download, or one that was already cached, hides the byte progress
                    // bar. saveTheState also records the playback position, if the service is on
                    // this track.
                    hideDownloadProgress();
                    updateMenuItems();
                    updateStatusText(CacheStatus.DOWNLOADED);
                    saveTheState(url, CacheStatus.DOWNLOADED);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
            {
                final String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    // The deleted message stays up for STATUS_MESSAGE_DELAY (4.5 s). The runnable
                    // then picks the status in order: playing, then paused, then whatever the
                    // cache reports. With neither service bound, the message stays.
                    if (handler != null)
                    {
                        // show deleted message for a while then revert to the playback or cache status
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                boolean serviceAvailable = audioService != null;
                                if (serviceAvailable && audioService.isPlaying())
                                {
                                    updateStatusText(CacheStatus.PLAYING);
                                }
                                else if (serviceAvailable && audioService.isPaused())
                                {
                                    // resumable
                                    updateStatusText(CacheStatus.PAUSED);
                                }
                                else if (audioCache != null)
                                {
                                    updateStatusText(audioCache.getStatus(getCurrentUrl()));
                                }
                                updateMenuItems();
                            }
                        }, STATUS_MESSAGE_DELAY);
                    }
                    // The toast appears at once, independent of the delayed status revert above.
                    Toast.makeText(Podcast_1604923482_11a197502b_Episode.this,
                            context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    updateStatusText(CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0)
                    {
                        // A non-empty error text is shown through the error_message format.
                        // Without one, the generic ERROR label from CacheStatus is used.
                        setStatusMessage(context.getString(R.string.error_message, error));
                    }
                    else
                    {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // Unlike the other cache broadcasts, STATUS_CHANGE carries the URL in the FILE
                // extra, not in FROM_URI.
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null)
                    {
                        // The STATUS extra must be the exact name of a CacheStatus constant for
                        // valueOf to resolve it.
                        CacheStatus status = CacheStatus.valueOf(statusString);
                        updateStatusText(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Handles byte-level download events for the shown item. onStart registers it for progress,
     * cancel, error and a downloaded action; only the first three have a branch here.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total, the status reads "x of y" and the progress bar moves:
                    // for example 1,000 of 4,000 bytes puts the bar at a quarter. With a total of
                    // 0 or less, only the bytes so far are shown and the bar is left as it was.
                    if (total > 0)
                    {
                        setStatusMessage(FormatUtils.formatByteRange(context, progress, total,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        updateDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(total));
                    }
                    else
                    {
                        setStatusMessage(FormatUtils.formatByteSize(context, progress,
                                context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    updateStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
            {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && url.equals(getCurrentUrl()))
                {
                    String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0)
                    {
                        setStatusMessage(context.getString(R.string.error_message, error));
                    }
                    else
                    {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

	private static final String AUDIO_FILENAME = "audio_cache.dat";
    private static final String PODCAST_CACHE_FILENAME = "Podcast_1604923482_11a197502b_cache.dat";
	/**
	 * Milliseconds for which the "deleted" status message stays before the delayed runnable in
	 * AudioCacheServiceReceiver restores the normal status.
	 */
	private static final int STATUS_MESSAGE_DELAY = 4500;
    private LocalBroadcastManager localBroadcastManager;
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
	/**
	 * -1 until onCreate looks up the index of the podcast list activity class through
	 * ActivityUtils. showTrack passes it to ActivityUtils.getActivityTitle.
	 */
	int episodeId = -1;
    /**
     * -1 means no track is shown. showTrack sets it only when the playlist has an item at the
     * given index, and onSaveInstanceState saves it under the "Track" key.
     */
    private int trackIndex = -1;
    /**
     * When true, onCreateOptionsMenu pins the share action to the toolbar; when false, it removes
     * the share item.
     */
    private boolean showShareAction = true;
    private int backgroundColor;
    private Playlist playlist;
	/**
	 * Used by the play button and by the play context item. Streaming is the default until onStart
	 * reads PodcastPreferences.getPlayerType.
	 */
	private PlayerType playMode = PlayerType.STREAM;
    private ServiceConnection audioConnection;
    /**
     * Set when bindService is called, before the connection is up. onStop unbinds if either this
     * or audioBound is set, so a binding still pending is also undone.
     */
    private boolean audioBindRequested;
    /**
     * Set only once onServiceConnected gets a live service from the weak binder. startAudioService
     * skips a second bindService while it is true.
     */
    private boolean audioBound;
    private ServiceConnection cacheConnection;
    /**
     * Set when onStart issues the cache bind. onStop unbinds the cache only when cacheBound is
     * set, and clears this flag only in that case.
     */
    private boolean cacheBindRequested;
    /**
     * Set in the cache onServiceConnected even when the weak reference yields null, so onStop
     * still unbinds in that case.
     */
    private boolean cacheBound;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Created in the constructor, so it posts to the thread that builds the activity. Its only use
	 * is the delayed status restore after a delete.
	 */
	private final Handler handler = new Handler();
	/**
	 * Each tick flips currentTimeText between visible and invisible. stopBlinking starts the timer
	 * and startBlinking stops it and forces the text visible.
	 */
	private BlinkTimer blinker;
	private boolean blinkVisible;
	/**
	 * Re-posts itself on the seek bar every second while the service plays. Both updatePlaybackUi
	 * and the runnable's own loop start it.
	 */
	private Runnable progressUpdater;
	private AudioService audioService;
    private AudioCacheService audioCache;
    private View buttonsView;
    private ImageButton playButton;
	private ImageButton pauseButton;
    private TextView statusText;
	private TextView totalTimeText;
	private ProgressBar downloadProgress;
	private TextView currentTimeText;
	private SeekBar seekBar;
    /**
     * Tint for the controls and texts until applyTheme replaces it, either with the given color or
     * with the toolbar theme's text color.
     */
    private int tintColor = -536870913;
	/**
	 * The four menu item fields stay null until onCreateOptionsMenu fills them, so
	 * updateGotoMenuItem and updateMenuItems do nothing before the menu exists.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem deleteItem;
	private MenuItem cancelDownloadItem;

    /**
     * Builds the two service connections and the two runnables here because they all reach into
     * this instance's fields. Nothing touches the views until the callbacks fire.
     */
    public Podcast_1604923482_11a197502b_Episode()
	{
        audioConnection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The binder holds the service through a weak reference. If that has already been
                // cleared, the callback returns without marking the service bound.
                WeakBinder serviceBinder = (WeakBinder)service;
                audioService = (AudioService)serviceBinder.reference.get();
                if (audioService == null)
                {
                    return;
                }

                audioBound = true;
                // Refreshes the seek bar and buttons from the service before the playlist sync
                // below. updateFromService and the broadcasts handle later changes.
                updatePlaybackUi();

                if (playlist != null)
                {
                    // Three cases for a shown playlist. An empty service playlist gets ours. The
                    // same playlist, by isSamePlaylist, is adopted so indexes and state track the
                    // service's object. A different playlist replaces the service's one only when
                    // its state is not Preparing, Playing or Paused, so a playlist from elsewhere
                    // that is busy is left alone.
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // set service playlist to shown playlist
                    if (servicePlaylist == null || servicePlaylist.size() == 0)
                    {
                        audioService.setPlaylist(playlist);
                        // Player type 2 is the value the state receiver requires before it treats
                        // a broadcast as this playlist's, and the value every PLAY intent here
                        // carries.
                        audioService.playerType = 2;
                    }
                    // sync if playlist is already in service
                    else if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                    }
                    // set service playlist to show playlist content if it is not playing
                    else if (!(servicePlaylist.state == PlaybackState.Preparing ||
                            servicePlaylist.state == PlaybackState.Playing ||
                            servicePlaylist.state == PlaybackState.Paused))
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // The menu is rebuilt so onPrepareOptionsMenu can re-check the goto, download
                    // and delete items against the new service state.
                    supportInvalidateOptionsMenu();

                    // When the service is paused on the very item shown here, stopBlinking starts
                    // the blink timer, so the current time flashes while paused.
                    if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
                            audioService.state == PlaybackState.Paused)
                    {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null)
                        {
                            AudioItem serviceItem = audioService.getCurrentItem();
                            if (item.isSameAs(serviceItem))
                            {
                                stopBlinking();
                            }
                        }
                    }
                }
                else
                {
                    // With no playlist yet, the service's playlist is adopted only when it is
                    // non-empty, uses player type 2, and names this activity, either by an equal
                    // class name or by a class name containing activityName. Its current track is
                    // then shown.
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() > 0)
                    {
                        int serviceState = audioService.getPlayerType();
                        if (serviceState == 2)
                        {
                            String className = Podcast_1604923482_11a197502b_Episode.this.getClass().getName();
                            if (className.equals(servicePlaylist.activityClassName) || className.contains(servicePlaylist.activityName))
                            {
                                // sync with playlist
                                playlist = servicePlaylist;
                                showTrack(playlist.getCurrentIndex());
                            }
                        }
                    }
                }
            }

            // Runs when the service process goes away; every later use sees null and skips service
            // work until onStart binds again.
            public void onServiceDisconnected(ComponentName arg0)
            {
                audioBound = false;
                audioService = null;
            }
        };

        cacheConnection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                // cacheBound is set before the null check, so onStop still unbinds when the weak
                // reference is already gone.
                WeakBinder serviceBinder = (WeakBinder)service;
                audioCache = (AudioCacheService)serviceBinder.reference.get();
                cacheBound = true;
                if (audioCache != null)
                {
                    // The shared file name is passed to mergeAndDelete before setCurrentFile
                    // selects this podcast's file. onStart repeats the same pair when the cache is
                    // already bound.
                    audioCache.mergeAndDelete(AUDIO_FILENAME);
                    audioCache.setCurrentFile(PODCAST_CACHE_FILENAME);
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null)
                        {
                            // check cache status
                            refreshStatus(item.uri);
                            // sync progress
                            boolean playlistSynced = false;
                            // The stored position is applied only when the service is not on this
                            // track. Otherwise the service position, set through updatePlaybackUi
                            // and progressUpdater, would be overwritten.
                            if (audioService != null)
                            {
                                playlistSynced = (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        audioService.currentIndex == trackIndex);
                            }
                            if (!playlistSynced)
                            {
                                syncProgressFromCache(item.uri);
                            }
                        }
                        // update menu items
                        updateMenuItems();
                    }
                }
            }

            public void onServiceDisconnected(ComponentName arg0)
            {
                cacheBound = false;
                audioCache = null;
            }
        };

		// blinkVisible is applied first and flipped afterwards, so each tick alternates: visible,
		// invisible, visible, and so on.
		blinker = new BlinkTimer(new Runnable()
		{
			public void run()
			{
				if (currentTimeText != null)
				{
                    int visibility = (blinkVisible ? View.VISIBLE : View.INVISIBLE);
					currentTimeText.setVisibility(visibility);
					blinkVisible = !blinkVisible;
				}
			}
		});

		// Runs while the service is playing or paused, but re-posts only while playing. A paused
		// service therefore gets one update and then the loop ends. It posts through the seek bar,
		// so it runs on the UI thread.
		progressUpdater = new Runnable()
        {
            public void run()
            {
                if ((seekBar != null) && audioService != null &&
                    (audioService.isPlaying() || audioService.isPaused()))
                {
                    // When the service is on another playlist or track, the bar is left alone, but
                    // a playing service still keeps the loop alive.
                    boolean playlistSynced = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex);
                    if (playlistSynced)
                    {
                        int progress = audioService.getPosition();
                        // A position of 0 or below resets both the bar and the label to the start,
                        // instead of formatting a non-positive time.
                        if (progress > 0)
                        {
                            seekBar.setProgress(progress);
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                        else
                        {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        };

	}

	/**
	 * startService always runs, so the service keeps running after this activity unbinds. A new
	 * bind happens only when not yet bound; when already bound, the UI is refreshed here, because
	 * no connection callback will come.
	 */
	private void startAudioService(Intent intent)
	{
        startService(intent);
        boolean start = !audioBound;
        if (start)
        {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            updatePlaybackUi();
        }
	}

    /**
     * The lookup keeps an id from being added twice when the menu is rebuilt.
     */
    private static void addMenuItem(ContextMenu menu, int menuItemId, int resId)
    {
        if (menu.findItem(menuItemId) == null)
        {
            menu.add(Menu.NONE, menuItemId, 0, resId);
        }
    }

    /**
     * Values are in bytes, cast to int by the caller. The bar hides itself once progress reaches
     * max: 4,000 of 4,000 gives GONE, 3,999 of 4,000 gives VISIBLE.
     */
    private void updateDownloadProgress(int progress, int max)
    {
        if (downloadProgress == null)
        {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null)
        {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            int visibility = (progress < max ? View.VISIBLE : View.GONE);
            downloadProgress.setVisibility(visibility);
        }
    }

    /**
     * STOPPED and READY show no text. Every other status shows its label from
     * CacheStatus.getLabel.
     */
    private void updateStatusText(CacheStatus status)
    {
        if (statusText == null)
        {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
            {
                // make status text blank
                statusText.setText("");
            }
            else
            {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Needs a playlist and a valid trackIndex; otherwise nothing happens. The branches run in
     * order: local file or live stream plays directly; a non-remote item does nothing; no cache
     * shows a toast; a cached item plays; stream mode plays over the network; otherwise a download
     * is queued.
     */
    private void playTrack(PlayerType playerType)
	{
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
            // hand this playlist to the audio service before playing
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
				if (item.isLocalFile() || item.isLiveStream())
                {
                    // start playback with built in player
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    // Playback starts where the seek bar sits, for example 90,000 ms after a drag
                    // to 1:30. The same value is stored in the cache so the position survives.
                    int seekPos = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                    if (audioCache != null)
                    {
                        audioCache.setPosition(item.uri, seekPos);
                    }
                    updateStatusText(CacheStatus.PLAYING);
					startAudioService(intent);
                }
                else if (item.isLiveStream() || !item.isRemote())
                {
                    // do nothing. load not possible.
                }
                else if (audioCache == null)
                {
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
                else if (audioCache.isCached(item.uri))
                {
                    // start playback with built in player
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekPos = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                    audioCache.setPosition(item.uri, seekPos);
                    CacheStatus status = CacheStatus.PLAYING;
                    // The label shows STREAMING when the service is already on this URL and
                    // reports that it is streaming; otherwise it shows PLAYING.
                    if (audioService != null)
                    {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        boolean streaming = isCurrentTrack(serviceItem.uri);
                        if (streaming && audioService.isStreaming())
                        {
                            status = CacheStatus.STREAMING;
                        }
                        else
                        {
                            status = CacheStatus.PLAYING;
                        }
                    }
                    updateStatusText(status);
					startAudioService(intent);
				}
				else if (playerType == PlayerType.STREAM)
				{
					if (item != null)
					{
						// start playback with built in player
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekPos = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                        audioCache.setPosition(item.uri, seekPos);
                        // Starts as STREAMING and switches to PLAYING only when the service is
                        // already on this URL and playing a local file.
                        CacheStatus status = CacheStatus.STREAMING;
                        if (audioService != null)
                        {
                            AudioItem serviceItem = audioService.getCurrentItem();
                            boolean streaming = isCurrentTrack(serviceItem.uri);
                            if (streaming && audioService.isPlayingLocalFile())
                            {
                                status = CacheStatus.PLAYING;
                            }
                            else
                            {
                                status = CacheStatus.STREAMING;
                            }
                        }
                        updateStatusText(status);
						startAudioService(intent);
					}
				}
                else
                {
                    // check if item can be downloaded
                    if (canStartDownload(item.uri))
                    {
                        String url = item.uri;
                        if (url != null && url.length() > 0)
                        {
                            // Without external storage the download is not attempted, and a toast
                            // says why.
                            if (StorageUtils.isStorageAvailable())
                            {
                                int seekPos = getSeekPosition();
                                audioCache.setPosition(item.uri, seekPos);
                                if (!audioCache.download(url, true))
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
		}
		else
		{
            // do nothing. start not possible.
		}
	}

    /**
     * Exactly one of play or pause is visible. The whole buttons area also switches its click
     * listener, so a tap anywhere in it pauses while playing and plays otherwise.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null)
        {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null)
        {
            int playVisibility = (playing ? View.GONE : View.VISIBLE);
            playButton.setVisibility(playVisibility);
        }
        if (pauseButton != null)
        {
            int pauseVisibility = (playing ? View.VISIBLE : View.GONE);
            pauseButton.setVisibility(pauseVisibility);
        }
    }

	/**
	 * Without a bound cache, nothing can be started. Statuses other than the four listed, such as
	 * NONE, CANCELLED or ERROR, allow a new download.
	 */
	private boolean canStartDownload(String url)
	{
		if (audioCache == null)
		{
			return false;
		}
		CacheStatus status = audioCache.getStatus(url);
		return !(status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING ||
                status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING);
	}

    /**
     * True only for DOWNLOADING. isQueued also accepts QUEUED.
     */
    private boolean isDownloading(String url)
    {
        if (audioCache == null)
        {
            return false;
        }
        CacheStatus status = audioCache.getStatus(url);
        return (status == CacheStatus.DOWNLOADING);
    }

    /**
     * -1 asks for the toolbar theme's text color. If the theme attribute resolves to 0, the
     * previous tintColor is kept. The tint then goes to the play and pause icons (SRC_IN) and to
     * the five text views.
     */
    private void applyTheme(int color)
    {
        if (color == -1)
        {
            // read the tint color from the toolbar theme
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0)
            {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                tintColor = color;
            }
        }
        else
        {
            tintColor = color;
        }
        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null)
        {
            play.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null)
        {
            pause.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
        {
            timeCurrent.setTextColor(tintColor);
        }
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null)
        {
            statusText.setTextColor(tintColor);
        }
        TextView timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
        {
            timeTotal.setTextColor(tintColor);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null)
        {
            trackText.setTextColor(tintColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null)
        {
            dateText.setTextColor(tintColor);
        }
    }

    /**
     * Queued or actively downloading; decides whether the cancel entry appears in the context menu
     * and in onPrepareOptionsMenu.
     */
    private boolean isQueued(String url)
	{
		if (audioCache == null)
		{
			return false;
		}
		CacheStatus status = audioCache.getStatus(url);
		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}

    /**
     * An index without an item leaves the screen and trackIndex unchanged. Otherwise this fills
     * every text view, then status, duration, progress, menus and service state, in that order.
     */
    private void showTrack(int index)
	{
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                trackIndex = index;

                String title = item.title;
                String description = item.description;
                String dateString = "";
                // A parsable date is shown relative to now, at minute resolution with abbreviated
                // units. A date DateParser cannot read is shown as the raw string. An empty date
                // hides the view.
                if (item.date != null && item.date.length() > 0)
                {
                    Date pubDate = DateParser.parse(item.date);
                    Date now = new Date();
                    if (pubDate != null)
                    {
                        dateString = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else
                    {
                        dateString = item.date;
                    }
                }

                TextView titleText = (TextView)findViewById(R.id.title_text);
                if (titleText != null)
                {
                    titleText.setText(title);
                }

                TextView trackText = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null)
                {
                    // The position is 1-based for display: trackIndex 0 in a playlist of 10 gives
                    // the arguments 1 and 10.
                    String text = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null)
                    {
                        trackText.setText(text);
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

                TextView dateText = (TextView)findViewById(R.id.date_text);
                if (dateString != null && dateString.length() > 0)
                {
                    if (dateText != null)
                    {
                        dateText.setText(dateString);
                        dateText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (dateText != null)
                    {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if (descriptionText != null)
                {
                    // A null description falls back to the no_description text. An empty one is
                    // shown as it is.
                    if (description == null)
                    {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                    else
                    {
                        descriptionText.setText(description);
                    }
                }

                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                boolean showArtist = ("".length() > 0);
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
                        artistText.setText("");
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

                // The download bar stays visible only while this item is DOWNLOADING, so switching
                // tracks does not leave another item's progress on screen.
                refreshStatus(item.uri);
                if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
                {
                    hideDownloadProgress();
                }
                // Item durations are in seconds and the seek bar works in milliseconds: 90 s gives
                // a max of 90,000. A duration of 0 or less leaves the total time and max from the
                // previous track.
                if (item.duration > 0)
                {
                    setTotalTime(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null)
                    {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                // The max is set before the cached position is applied, because SeekBar clamps
                // progress to its max.
                syncProgressFromCache(item.uri);
                updateGotoMenuItem();
                updateMenuItems(); // keep status of download menu item up to date
                // Runs last, so the live service state wins over the cached progress and status
                // set above.
                updateFromService();

                String activityTitle = getString(R.string.Podcast_1604923482_11a197502b_activity_title);
                String drawerTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, episodeId) + ")";
            }
        }
	}

    /**
     * An empty or null name never matches, even when getCurrentUrl returns the empty string.
     */
    private boolean isCurrentTrack(String filename)
    {
        return filename != null && filename.length() > 0 && filename.equals(getCurrentUrl());
    }

    /**
     * NONE stands in for every item while the cache is not bound.
     */
    private CacheStatus getCacheStatus(String uri)
    {
        if (audioCache != null)
        {
            return audioCache.getStatus(uri);
        }
        else
        {
            return CacheStatus.NONE;
        }
    }

    /**
     * Writes free text into the status view; the next updateStatusText call replaces it.
     */
    private void setStatusMessage(String message)
    {
        if (statusText == null)
        {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            statusText.setText(message);
        }
    }

    /**
     * Does nothing without a bound cache, so the previous status text stays.
     */
    private void refreshStatus(String url)
    {
        if (audioCache != null)
        {
            updateStatusText(audioCache.getStatus(url));
        }
    }

    /**
     * -1 marks "no service on this track", in which case only the status is stored and any
     * saved position is kept.
     */
    private void saveTheState(String url, CacheStatus status)
    {
        // Nothing is stored unless a URL, a bound cache and a playlist are all present.
        if (url != null && audioCache != null && playlist != null)
        {
            int progress;
            if (isServicePlayingTrack())
            {
                progress = audioService.getPosition();
            }
            else
            {
                progress = -1;
            }
            if (progress != -1)
            {
                audioCache.setPositionAndStatus(url, progress, status);
            }
            else
            {
                audioCache.setStatus(url, status);
            }
        }
    }

    /**
     * Positive stored positions are applied. Zero puts the seek bar back to the start.
     */
    private void syncProgressFromCache(String url)
	{
        if (audioCache != null)
        {
            int progress = audioCache.getPosition(url);
            // A missing seek bar also takes the reset path, which tolerates a missing bar and
            // still sets the label to 0:00.
            if (progress > 0 && getSeekBar() != null)
            {
                seekBar.setProgress(progress);
                setCurrentTime(FormatUtils.formatMilliseconds(progress));
            }
            else
            {
                resetProgress();
            }
        }
	}

	/**
	 * Both time setters look up their view on first use. onStop does not clear these two fields.
	 */
	private void setTotalTime(String text)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(text);
		}
	}

	private void setCurrentTime(String text)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(text);
		}
	}

    /**
     * Callers test the result and then use the seekBar field, which this call has just filled.
     */
    private SeekBar getSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

	/**
	 * True whenever the service holds this playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Compares the playlist's current index, which the adopted service playlist keeps up to date,
	 * with the shown track.
	 */
	private boolean isOnCurrentTrack()
	{
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}

    /**
     * Stricter than isPlaylistPlaying: the service's own currentIndex must also equal the shown
     * track.
     */
    private boolean isServicePlayingTrack()
    {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex);
    }

    /**
     * The cache is marked PAUSED before the PAUSE intent goes out, so a status read meanwhile
     * already shows the pause.
     */
    private void pausePlayback()
	{
        if (audioService != null && playlist != null)
        {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
            {
                if (audioCache != null)
                {
                    audioCache.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
                        getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
	}

    /**
     * Falls back to 0 ms, the start of the track, when the layout has no seek bar.
     */
    private int getSeekPosition()
	{
		if (getSeekBar() != null)
		{
			return seekBar.getProgress();
		}
		else
		{
			return 0;
		}
	}

    /**
     * Returns the empty string when no playlist or no item at trackIndex exists. Callers that
     * compare URLs check for a non-empty value first.
     */
    private String getCurrentUrl()
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                return item.uri;
            }
        }
        return "";
    }

    private void hideDownloadProgress()
    {
        if (downloadProgress == null)
        {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null)
        {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Visible when the service plays this playlist but its current index is not the shown track,
     * for example shown 2 while 5 plays. The menu is invalidated only when visibility actually
     * changes.
     */
    private void updateGotoMenuItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean visible = gotoCurrentItem.isVisible();
			boolean shouldBeVisible = (audioService != null && trackIndex != -1 &&
                    isPlaylistPlaying() && !isOnCurrentTrack());
			if (visible != shouldBeVisible)
			{
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Mirrors the download rules of onPrepareOptionsMenu, but it sets only the items whose
	 * visibility changes, and it invalidates the menu at most once.
	 */
	private void updateMenuItems()
	{
		boolean menuChanged = false;
		if (audioCache != null && playlist != null)
		{
            String url = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// Downloadable means a remote item whose URL is not in the cache yet. The download
			// entry also requires canStartDownload, and the cancel entry requires an active
			// download.
			boolean canDownload = (item != null && item.isRemote() && !audioCache.isCached(url));
			if (downloadItem != null)
			{
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = (canDownload && canStartDownload(url));
				if (isVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = (canDownload && isDownloading(url));
				if (isVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
                    menuChanged = true;
				}
			}
			if (deleteItem != null)
			{
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = (item != null && item.isDownloadable() && audioCache.isCached(getCurrentUrl()));
				if (isVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
                    menuChanged = true;
				}
			}
		} else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}

        if (menuChanged)
        {
            supportInvalidateOptionsMenu();
        }
	}

    /**
     * Reads the current state from the bound service and applies the same per-state UI as
     * updatePlaybackState. It does nothing while unbound.
     */
    private void updateFromService()
    {
        if (audioService != null)
        {
            boolean playing = audioService.isPlaying();
            updatePlayPauseButtons(playing);
            PlaybackState state = audioService.getState();
            CacheStatus status;
            if (state == PlaybackState.Playing)
            {
                updatePlaybackUi();
                startBlinking();
                // A cache status is preferred over the plain state label: a downloaded file that
                // is playing shows DOWNLOADED, an unknown one shows PLAYING.
                status = getCacheStatusOr(getCurrentUrl(), CacheStatus.PLAYING);
                updateStatusText(status);
            }
            else if (state == PlaybackState.Paused)
            {
                stopBlinking();
                updateStatusText(CacheStatus.PAUSED);
            }
            else if (state == PlaybackState.Stopped)
            {
                resetProgress();
                startBlinking();
                status = getCacheStatusOr(getCurrentUrl(), CacheStatus.STOPPED);
                updateStatusText(status);
            }
            else if (state == PlaybackState.Preparing)
            {
                startBlinking();
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null)
                    {
                        if (item.isRemote() && (audioCache == null || !audioCache.isCached(item.uri)))
                        {
                            // Buffering is shown only for remote items that are not cached, since
                            // the others can start without network.
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the state from a broadcast instead of asking the service, so it also works between the
     * broadcast and the next service call.
     */
    private void updatePlaybackState(PlaybackState state)
    {
        updatePlayPauseButtons(state == PlaybackState.Playing);
        CacheStatus status;
        if (state == PlaybackState.Playing)
        {
            updatePlaybackUi();
            startBlinking();
            status = getCacheStatusOr(getCurrentUrl(), CacheStatus.PLAYING);
            updateStatusText(status);
        }
        else if (state == PlaybackState.Paused)
        {
            stopBlinking();
            updateStatusText(CacheStatus.PAUSED);
        }
        else if (state == PlaybackState.Stopped)
        {
            resetProgress();
            startBlinking();
            status = getCacheStatusOr(getCurrentUrl(), CacheStatus.STOPPED);
            updateStatusText(status);
        }
        else if (state == PlaybackState.Preparing)
        {
            startBlinking();
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isRemote() && (audioCache == null || !audioCache.isCached(item.uri)))
                {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Falls back when the cache is unbound or reports NONE: with NONE and PLAYING as the
     * alternative, the result is PLAYING, and with DOWNLOADED it is DOWNLOADED.
     */
    private CacheStatus getCacheStatusOr(String url, CacheStatus alternative)
    {
        CacheStatus status;
        if (audioCache != null)
        {
            status = audioCache.getStatus(url);
        }
        else
        {
            status = CacheStatus.NONE;
        }
        if (status != CacheStatus.NONE)
        {
            return status;
        }
        else
        {
            return alternative;
        }
    }

    /**
     * Resets the bar to 0 and the label to 0:00. A missing seek bar still gets the label reset.
     */
    private void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again, because onStop clears it. When prepared and on this
     * track, max and position come from the service in milliseconds; otherwise the position comes
     * from the cache. The listener and the buttons are refreshed on every call.
     */
    private void updatePlaybackUi()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && audioService != null)
		{
            boolean playlistSynced = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.currentIndex == trackIndex);
            if (audioService.isPrepared() && playlistSynced)
			{
                int max = audioService.getDuration();
                seekBar.setMax(max);
				int progress = audioService.getPosition();
                String progressText;
                if (progress > 0)
                {
                    seekBar.setProgress(progress);
                    progressText = FormatUtils.formatMilliseconds(progress);
                }
                else
                {
                    seekBar.setProgress(0);
                    progressText = "0:00";
                }
                setCurrentTime(progressText);

				int duration = audioService.getDuration();
                String durationText;
				if (duration > 0)
				{
                    durationText = FormatUtils.formatMilliseconds(duration);
				}
                else
                {
                    durationText = "0:00";
                }
                setTotalTime(durationText);

				// Starts the once-a-second progress loop; progressUpdater keeps it going only
				// while the service plays.
				if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
			}
			else
            {
                String progressText;
                AudioItem item = (playlist != null ? playlist.getItem(trackIndex) : null);
				if (audioCache != null && item != null)
                {
                    int progress = audioCache.getPosition(item.uri);
                    if (progress > 0)
                    {
                        seekBar.setProgress(progress);
                        progressText = FormatUtils.formatMilliseconds(progress);
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        progressText = "0:00";
                    }
                    setCurrentTime(progressText);
                }
				else
                {
                    seekBar.setProgress(0);
                }
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
                    // fromUser filters out the setProgress calls made by this class, so the
                    // updates do not feed back into seekTo.
                    if (fromUser && audioService != null)
					{
                        boolean playlistSynced = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                        audioService.currentIndex == trackIndex);
                        // A drag seeks the service only when it is on this track. Otherwise the
                        // position is just stored in the cache, and the next playTrack reads it
                        // from the bar through getSeekPosition.
                        if (playlistSynced)
						{
							audioService.seekTo(progress);
                        }
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (audioCache != null)
                        {
                            audioCache.setPosition(getCurrentUrl(), progress);
                        }
					}
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
			// The pause button shows only when the service plays this very track; playing another
			// track shows the play button here.
			updatePlayPauseButtons(audioService.isPlaying() && playlistSynced);
		}
	}

	/**
	 * Starts the blink timer so the current time flashes; updateFromService and
	 * updatePlaybackState call it for the paused state.
	 */
	private void stopBlinking()
	{
		if (blinker != null)
		{
			blinker.start();
		}
	}

	/**
	 * Stops the blink timer and makes the time visible again, so it does not stay hidden. Both
	 * steps are skipped until currentTimeText has been looked up.
	 */
	private void startBlinking()
	{
		if (blinker != null && currentTimeText != null)
		{
			blinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

    /**
     * A background of -1 leaves both layouts' backgrounds as they were. The toolbar color always
     * goes to applyTheme, where -1 means reading it from the theme.
     */
    @Override
    protected final void applyColors(int backgroundColor, int toolbarColor)
    {
        if (backgroundColor != -1)
        {
            this.backgroundColor = backgroundColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null)
            {
                layout.setBackgroundColor(this.backgroundColor);
            }
            layout = (LinearLayout)findViewById(R.id.episode_header);
            if (layout != null)
            {
                layout.setBackgroundColor(this.backgroundColor);
            }
        }
        applyTheme(toolbarColor);
    }

    @Override
    protected final boolean isHomeActivity() { return true; }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() { return "Podcast Episode"; }

    @Override
    protected final String getActivityTitle() { return getString(R.string.Podcast_1604923482_11a197502b_activity_title); }

    /**
     * The ad check is delegated to the static helper with the fixed "none" key.
     */
    @Override
    protected final boolean isAdEnabled() { return adHelper.isEnabled(this, "none"); }

    @Override
    protected final void setContentLayout() { setContentView(R.layout.audio_episode_main); }

    /**
     * Calls the base loading first, then places a banner in contentAdLayout, the same call
     * onCreate makes.
     */
    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	/**
	 * The ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
	 * cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Ids 11, 14 and 15 break
	 * out to the shared return.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
        Intent intent;
		switch (item.getItemId())
		{
            // Streams the track whatever playMode the preferences hold.
            case 14:
                {
                    // stream playback
                    playTrack(PlayerType.STREAM);
                    break;
                }
			case 15:
                {
                    // play menu item clicked
                    playTrack(playMode);
                    break;
                }
            case 16:
                {
                    if (isServicePlayingTrack())
                    {
                        pausePlayback();
                    }
                    return true;
                }
            case 17:
                {
                    if (isPlaylistPlaying())
                    {
                        intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                                getApplicationContext(), AudioService.class);
                        startService(intent);
                    }
                    return true;
                }
            // Rewinds the service and clears the cached position of the item the service is
            // playing, which may differ from the shown one. The bar resets only when that item is
            // shown.
            case 18:
                {
                    if (isPlaylistPlaying())
                    {
                        audioService.seekTo(0);
                        if (audioCache != null && playlist != null)
                        {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null)
                            {
                                audioCache.setPosition(currentItem.uri, 0);
                            }
                        }
                        if (getSeekBar() != null && isServicePlayingTrack())
                        {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    return true;
                }
			// With the cache bound, it deletes directly; otherwise a DELETE intent reaches the
			// cache service, which then broadcasts DELETED to the receiver.
			case 19:
                {
                    // delete menu item clicked
                    if (audioCache != null)
                    {
                        audioCache.delete(getCurrentUrl());
                    }
                    else
                    {
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                        startService(intent);
                    }
                    return true;
                }
			case 12:
                {
                    // download menu item clicked
                    if (audioCache != null)
                    {
                        audioCache.download(getCurrentUrl(), false);
                    }
                    else
                    {
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                    return true;
                }
			case 13:
                {
                    // cancel download item clicked
                    if (audioCache != null)
                    {
                        audioCache.cancelDownload(getCurrentUrl());
                    }
                    return true;
                }
            // A fresh request code per tap keeps each play pending intent distinct. It is passed
            // with autoplay so the finished download can start playback of this track.
            case 11:
                {
                    // download and play menu item clicked
                    if (playlist == null)
                    {
                        return true;
                    }
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        int requestCode = RequestCodes.next();
                        PendingIntent pi = Podcast_1604923482_11a197502b.createPlayPendingIntent(this, playlist, trackIndex,
                                audioItem.title, requestCode);
                        if (audioCache != null)
                        {
                            audioCache.download(getCurrentUrl(), false, true, pi);
                        }
                        else
                        {
                            intent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pi);
                            startService(intent);
                        }
                        break;
                    }
                    return true;
                }
            default:
                return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604923482_11a197502b_activity_title);
		return true;
	}

	/**
	 * The controls stub is inflated before the buttons are looked up, because they live in the
	 * inflated layout. The play, pause and buttons views get context menus, opened by long press.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923482_11a197502b_activity_title);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
		if (playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

		// Looked up once per instance; showTrack uses it for the drawer title.
		if (episodeId == -1)
		{
			episodeId = ActivityUtils.indexOfActivityClass(this,
                    "com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b");
		}

		if (savedInstanceState != null)
		{
            String key;
            key = "Track";
            // Restores the saved track index; onStart shows it once the playlist has been fetched.
            trackIndex = savedInstanceState.getInt(key);
            if (playlist != null && trackIndex != -1)
            {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604923482_11a197502b_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// hardware volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 makes applyTheme take the tint from the toolbar theme.
        applyTheme(-1);
	}

	/**
	 * Filled only when the cache is bound and a playlist exists. Remote items not yet cached get
	 * download, cancel, stream, pause and stop entries. Other items get play, plus pause and stop
	 * when the service is bound. Rewind and delete depend on the bar position and the cache.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null)
		{
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCache != null && playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null && item.isRemote() && !audioCache.isCached(getCurrentUrl()))
			{
                if (downloadEnabled && canStartDownload(getCurrentUrl()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentUrl()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				// show stream item if not already streaming or downloading the item
                boolean showStream = false;
                if (audioCache != null)
                {
                    String url = getCurrentUrl();
                    CacheStatus cacheStatus = audioCache.getStatus(url);
                    // Stream is offered only when the item is not already streaming, downloading,
                    // downloaded, playing or paused.
                    showStream = !(cacheStatus == CacheStatus.STREAMING ||
                            cacheStatus == CacheStatus.DOWNLOADING ||
                            cacheStatus == CacheStatus.DOWNLOADED ||
                            cacheStatus == CacheStatus.PLAYING ||
                            cacheStatus == CacheStatus.PAUSED);
                }
				if (showStream)
				{
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
                boolean pause = isServicePlayingTrack() && audioService.isPlaying();
                if (pause)
                {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                boolean stop = isServicePlayingTrack() &&
                        (audioService.isPlaying() || audioService.isPaused());
                if (stop)
                {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
			}
            else if (audioService == null)
            {
                // With no service, isServicePlayingTrack is false, so play is added every time.
                boolean play = !(isServicePlayingTrack() && audioService.isPlaying());
                if (play)
                {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            }
            else
            {
                boolean play = !(isServicePlayingTrack() && audioService.isPlaying());
                if (play)
                {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                boolean pause = isServicePlayingTrack() && audioService.isPlaying();
				if (pause)
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
                boolean stop = isServicePlayingTrack() &&
                        (audioService.isPlaying() || audioService.isPaused());
                if (stop)
                {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }

            // Rewind appears only when the bar is past 0 ms, and only if the seek bar has already
            // been found.
            if (seekBar != null && seekBar.getProgress() > 0)
            {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            if (audioCache.isCached(getCurrentUrl()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

    /**
     * Keeps references to the four items that updateGotoMenuItem, updateMenuItems and
     * onPrepareOptionsMenu toggle, then hands the menu to the base class's createOptionsMenu.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
        if (showShareAction)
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
        {
            menu.removeItem(R.id.share);
        }
		return super.createOptionsMenu(menuInflater, menu);
	}

    /**
     * Stops the blink timer before teardown so it no longer toggles the time view.
     */
    @Override
	public void onDestroy()
	{
		if (blinker != null)
		{
			blinker.stop();
		}
		super.onDestroy();
	}

    /**
     * A new intent takes the manager's current playlist when there is one. An index of -1 keeps
     * the track already on screen.
     */
    @Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);
            Playlist currentPlaylist = Podcast_1604923482_11a197502b_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null)
            {
                playlist = currentPlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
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
		switch (item.getItemId())
		{
            case R.id.cancel_download:
                {
                    if (audioCache != null)
                    {
                        audioCache.cancelDownload(getCurrentUrl());
                    }
                    return true;
                }
            case R.id.delete:
                {
                    if (audioCache != null)
                    {
                        audioCache.delete(getCurrentUrl());
                    }
                    else
                    {
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                        startService(intent);
                    }
                    return true;
                }
            case R.id.download:
                {
                    // download menu item clicked
                    if (audioCache != null)
                    {
                        audioCache.download(getCurrentUrl(), false);
                    }
                    else
                    {
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                    return true;
                }
            // Jumps to the playlist's current index, and shows a toast when there is none or no
            // playlist.
            case R.id.goto_current_track:
                {
                    if (playlist != null)
                    {
                        int index = playlist.getCurrentIndex();
                        if (index != -1)
                        {
                            showTrack(index);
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
                    startActivity(intent);
                    return true;
                }
            // Same steps as rewind in the context menu.
            case R.id.rewind:
                {
                    if (isPlaylistPlaying())
                    {
                        audioService.seekTo(0);
                        if (audioCache != null && playlist != null)
                        {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null)
                            {
                                audioCache.setPosition(currentItem.uri, 0);
                            }
                        }
                        if (getSeekBar() != null && isServicePlayingTrack())
                        {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    return true;
                }
            // Builds "title (author, category, date) url", leaving out missing parts: for example
            // "Ep (Ann, News, <date>) <url>", or just "Ep <url>". A date DateParser cannot read is
            // dropped. Without a playlist, the activity title is shared instead.
            case R.id.share:
                {
                    String title = getTitle().toString();

                    String trackTitle = "";
                    String author = "";
                    String category = "";
                    String dateString = "";
                    String url = "";
                    if (playlist != null)
                    {
                        AudioItem currentItem = playlist.getItem(trackIndex);
                        if (currentItem != null)
                        {
                            trackTitle = currentItem.title;
                            author = currentItem.artist;
                            category = currentItem.album;
                            dateString = currentItem.date;
                            url = currentItem.uri;

                            boolean hasAuthor = (author != null && author.length() > 0);
                            boolean hasCategory = (category != null && category.length() > 0);
                            boolean hasDate = (dateString != null && dateString.length() > 0);

                            if (hasAuthor || hasCategory || hasDate)
                            {
                                // add extra info if available
                                trackTitle += " (";
                                if (hasAuthor)
                                {
                                    trackTitle += author;
                                    if (hasCategory)
                                    {
                                        trackTitle += ", " + category;
                                    }
                                    if (hasDate)
                                    {
                                        Date pubDate = DateParser.parse(dateString);
                                        if (pubDate != null)
                                        {
                                            String pubDateString = DateUtils.formatDateTime(this, pubDate.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                            trackTitle += ", " + pubDateString;
                                        }
                                    }
                                }
                                else if (hasCategory)
                                {
                                    trackTitle += category;
                                    if (hasDate)
                                    {
                                        Date pubDate = DateParser.parse(dateString);
                                        if (pubDate != null)
                                        {
                                            String pubDateString = DateUtils.formatDateTime(this, pubDate.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                            trackTitle += ", " + pubDateString;
                                        }
                                    }
                                }
                                else if (hasDate)
                                {
                                    Date pubDate = DateParser.parse(dateString);
                                    if (pubDate != null)
                                    {
                                        String pubDateString = DateUtils.formatDateTime(this, pubDate.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        trackTitle += pubDateString;
                                    }
                                }
                                trackTitle += ")";
                            }
                            trackTitle += " ";
                            trackTitle += url;
                        }
                        title = trackTitle;
                    }
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                    startActivity(intent);
                    return true;
                }
            // Sends STOP only while the service holds this playlist; the state broadcast then
            // resets the UI.
            case R.id.stop:
                {
                    if (isPlaylistPlaying())
                    {
                        intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                        startService(intent);
                    }
                    return true;
                }
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Runs each time the menu is shown. Unlike updateMenuItems, cancel also shows for QUEUED
	 * items, and the download items hide whenever downloads are off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playingTrack = playlist.getCurrentIndex();
				// Hidden when the playlist has no current track (-1) or when that track is already
				// shown.
				gotoCurrentItem.setVisible(samePlaylist && playingTrack != -1 && playingTrack != trackIndex);
			} else
			{
				gotoCurrentItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCache != null && playlist != null)
		{
            String url = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = (item != null && item.isRemote() && !audioCache.isCached(url));
			if (downloadItem != null)
			{
				if (canDownload && canStartDownload(url))
				{
					downloadItem.setVisible(true);
				} else
				{
					downloadItem.setVisible(false);
				}
			}
			if (cancelDownloadItem != null)
			{
				if (canDownload && isQueued(url))
				{
					cancelDownloadItem.setVisible(true);
				} else
				{
					cancelDownloadItem.setVisible(false);
				}
			}
			if (deleteItem != null)
			{
				if (item != null && item.isDownloadable() && audioCache.isCached(getCurrentUrl()))
				{
					deleteItem.setVisible(true);
				} else
				{
					deleteItem.setVisible(false);
				}
			}
		} else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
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

	/**
	 * The "Track" key must match the one onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        String key;
        key = "Track";
		outState.putInt(key, trackIndex);
	}

	/**
	 * Fetches the playlist if needed, shows trackIndex or the intent's TRACK_INDEX, refreshes
	 * playMode, binds both services, registers the receivers, and refreshes the playback views, in
	 * that order.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if (playlist == null)
		{
            playlist = Podcast_1604923482_11a197502b_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
            int index = trackIndex;
            if (index != -1)
            {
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

		// update playMode value on start in case preferences have changed
		playMode = PodcastPreferences.getPlayerType(this);
		// Binds without starting the service, so it lives only while bound until startAudioService
		// starts it for playback. The requested flag stops a second bind before the callback
		// arrives.
		if (!audioBound && !audioBindRequested)
		{
            audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
		// The cache service is started and bound. When it is already bound, the same merge and
		// file selection as in its connection callback are repeated.
		if (!cacheBound && !cacheBindRequested)
		{
            cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
		else if (cacheBound && audioCache != null)
        {
            audioCache.mergeAndDelete(AUDIO_FILENAME);
            audioCache.setCurrentFile(PODCAST_CACHE_FILENAME);
        }

		// Each receiver is created only when its field is null; onStop clears the fields, so a
		// started activity never registers the same receiver twice.
		if (audioReceiver == null)
		{
            IntentFilter eventFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            eventFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            eventFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            eventFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            eventFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            eventFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioReceiver, eventFilter);
			}
		}

		if (downloaderReceiver == null)
		{
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
            {
                localBroadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
            }
		}

		if (cacheReceiver == null)
		{
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
            {
                localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
		}

        // Runs after the receivers are registered, so the views start from the current service
        // state even before the next broadcast.
        updatePlaybackUi();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Called while audioCache still holds the bound instance, which is null if the cache never
		// connected, before the unbinding below.
		AudioCacheService.release(this, audioCache);

		// Unbinds on a pending request too. Every flag and the service reference are cleared so
		// the next onStart binds again.
		if (audioBound || audioBindRequested)
		{
			unbindService(audioConnection);
			audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
            cacheBindRequested = false;
            audioCache = null;
        }

		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cleared so the next status update finds the view again through findViewById.
		statusText = null;
        // force re-acquiring seek bar
		seekBar = null;
	}
}
