/*
 * An Android screen for one podcast episode taken from a shared playlist: it shows the episode's
 * title, list position, date and description, and lets the user play, pause, stop, rewind, seek,
 * download, cancel, delete and share it. onStart binds a playback service and a download cache
 * service and registers local broadcast receivers for playback, downloader and cache events;
 * onStop undoes all of that, so the service references are null while the screen is stopped or not
 * yet connected. showTrack sets trackIndex, the index that URL comparisons, menu decisions and
 * broadcast matching key on, and the receivers act only when an event's URL or track matches it.
 * Seek bar values are milliseconds, and the cache service keeps the last position per URL so a
 * later play or visit resumes at the bar's position.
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

/**
 * Overrides hooks of MivorioActivity for layout, colors, title and ads; everything after the ad
 * hooks is the episode player built on the two bound services.
 */
public class Podcast_1604926567_221a05e830_Episode extends MivorioActivity {
    @Override
    protected final void applyColors(int bgColor, int textColor) {
        // -1 means no background color was supplied: the accent color and both backgrounds stay as
        // they are, and only the text color below is applied.
        if (bgColor != -1) {
            accentColor = bgColor;
            LinearLayout v = (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.music_controls);
            if (v != null) {
                v.setBackgroundColor(accentColor);
            }
            v = (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.episode_header);
            if (v != null) {
                v.setBackgroundColor(accentColor);
            }
        }
        // applyThemeColor reads -1 as a request to derive the text color from the toolbar theme,
        // so a textColor of -1 is not used as a literal color.
        applyThemeColor(textColor);
    }

    @Override
    protected final boolean isHomeActivity() {
        // Reports this screen to the base class as a home activity.
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        // Returns the activity class names listed in the activity_000_classes array resource.
        return getResources().getStringArray(com.mivorio.dev468896.app500418.R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926567_221a05e830_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads are enabled only when the helper reports the option named "none" as enabled for this
        // context.
        return optionsHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // The layout must provide the music_controls stub, the contentAdLayout container and the
        // views that onCreate, showTrack and the lazy getters look up by id; most of those lookups
        // skip a view that is missing.
        setContentView(com.mivorio.dev468896.app500418.R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Loads a banner into contentAdLayout after the base class's own ad loading; onCreate
        // loads one into the same container as well.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    /**
     * Item ids for the long-press context menu built in onCreateContextMenu and dispatched in
     * onContextItemSelected; they must stay distinct, because addMenuItemIfMissing skips an id
     * that is already in the menu.
     */
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PLAY_STREAM = 14;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;
    /**
     * Intent extra carrying the playlist index to show; the readers default it to -1, which means
     * no index was given.
     */
    private static final String EXTRA_TRACK_INDEX = "TRACK_INDEX";
    /**
     * Saved-state key for trackIndex, written in onSaveInstanceState and read back in onCreate; it
     * is separate from the intent extra above.
     */
    private static final String EXTRA_TRACK = "Track";
    /**
     * Position of the podcast activity class in the class list, looked up once in onCreate while
     * it is still -1.
     */
    int activityId = -1;
    /**
     * Static, so the flag is shared by every instance of this screen; the options and context
     * menus offer downloads only while it is true.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Index into playlist of the episode on screen; -1 until showTrack accepts an index that has
     * an item.
     */
    private int trackIndex = -1;
    private boolean shareEnabled = true;
    /**
     * Default play mode until onStart reads the preference; playEpisode treats STREAM as "play an
     * uncached remote item from the network" instead of downloading it first.
     */
    private PlayerType playMode = PlayerType.STREAM;
    private Playlist playlist;
    private int accentColor;
    /**
     * Created with the activity on its main thread and used to post the delayed status reset after
     * a cached file is deleted.
     */
    private final Handler handler = new Handler();

    /**
     * audioService is set in audioConnection.onServiceConnected and cleared on disconnect or in
     * onStop. audioBindRequested covers the gap between bindService and that callback, so onStart
     * and startAudioService do not bind twice, and onStop still unbinds a pending bind.
     */
    private AudioService audioService;
    private boolean audioBound;
    private boolean audioBindRequested;
    private AudioServiceReceiver audioReceiver;
    private MenuItem gotoCurrentItem;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Same pattern as the audio fields, for the cache service and its own connection.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheServiceReceiver cacheReceiver;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Color used to tint the play and pause icons and the time, status, track and date texts;
     * applyThemeColor replaces it.
     */
    private int themeColor = -536870913;
    /**
     * Current phase of the blinking time text while playback is paused; the blink runnable flips
     * it on each tick.
     */
    private boolean timeBlinkOn;
    private ProgressBar downloadProgress;
    /**
     * The two listener instances are kept so updatePlayButtons can switch which one the whole
     * buttons area uses.
     */
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();
    private static AdHelper optionsHelper = new AdHelper();
    private LocalBroadcastManager broadcastManager;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local broadcasts only; the receivers registered in onStart use this manager and are
        // unregistered from the same one in onStop.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926567_221a05e830_activity_title);

        // music_controls is a ViewStub in the main layout; it is filled with episode_controls
        // here, before the button lookups below, so views it contains can be found by id
        // afterwards.
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.episode_controls);
            // View.NO_ID keeps the inflated root's own id from its layout instead of giving it a
            // stub-assigned one.
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Long-pressing play, pause or the buttons area opens the context menu built in
        // onCreateContextMenu.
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

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // -1 means not looked up yet; a recreated instance starts at -1 again and repeats the
        // lookup.
        if (activityId == -1) {
            activityId = ActivityUtils.indexOfActivityClass(this,
                    "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830");
        }

        // trackIndex comes back under the saved-state key, and Bundle.getInt gives 0 when the key
        // is absent. When playlist is still unset here, the track is shown later by onStart, which
        // loads the playlist and shows trackIndex.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt(EXTRA_TRACK);
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // Applies only when a playlist exists and no saved index was used: the intent's index is
        // shown against the manager's current playlist.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                // get the track information out of the intent
                final int intentTrack = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
                playlist = Podcast_1604926567_221a05e830_PlaylistManager.getCurrentPlaylist();
                showTrack(intentTrack);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 makes applyThemeColor take the text color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * The activity is getting ready to launch.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The playlist comes from the shared playlist manager only when none is held; a list set
        // by onNewIntent or taken from the audio service is kept.
        if (playlist == null) {
            playlist = Podcast_1604926567_221a05e830_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A known trackIndex (restored or chosen earlier) wins over the intent's index; an
            // intent without the extra yields -1 and nothing is shown.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                final Intent intent = getIntent();
                if (intent != null) {
                    // get the track information out of the intent
                    final int intentTrack = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
                    if (intentTrack != -1) {
                        showTrack(intentTrack);
                    }
                }
            }
        }

        // Read on every start so a change made in PodcastPreferences applies when the user comes
        // back to this screen.
        playMode = PodcastPreferences.getPlayerType(this);

        // The audio service is bound here, not started; startAudioService starts it when playback
        // is requested. The extra value 2 is the player type used throughout this screen:
        // playEpisode sends it and the state receiver ignores broadcasts with any other value.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            final Intent audioService =
                    new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                            null, getApplicationContext(), AudioService.class);
            audioService.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(audioService, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is started as well as bound, so it keeps running after the unbind in
        // onStop until release stops it. BIND_IMPORTANT ties its priority to this activity
        // while bound.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            final Intent cacheService =
                    new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                            null, getApplicationContext(), AudioCacheService.class);
            startService(cacheService);
            bindService(cacheService, cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else // already bound, so load the cache databases
            if (cacheBound && cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile(
                        "Podcast_1604926567_221a05e830_cache.dat");
            }

        // Each receiver is created only when absent; onStop unregisters and nulls them, so each
        // start registers one of each.
        if (audioReceiver == null) {
            // NOW_PLAYING_TEXT_CHANGED is registered, but the receiver takes no action on it.
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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

        // Progress, cancel and error events from the file downloader, matched by FROM_URI against
        // the shown episode's URL.
        if (downloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        // Cache service events, matched by URL, or by cache file name for LOADED.
        if (cacheReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        // When the audio service is not connected yet this does nothing, since it needs
        // audioService; audioConnection calls it again once the connection arrives.
        refreshPlaybackUi();
    }

    /**
     * The activity is going to the background.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Called before the unbind below, while cacheService still refers to the bound service.
        AudioCacheService.release(this, cacheService);

        // audioBindRequested is included so a bind that is still pending is also undone.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }

        // The cache connection is undone only once it has connected.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Clearing these makes the lazy getters find the views again after a restart, and ends the
        // progressUpdater loop: its next tick reads seekBar as null and does not post itself again
        // unless the bar has been looked up in between.
        statusText = null;
        seekBar = null;
    }

    /**
     * Called when the activity is visible in the foreground
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Called when the activity becomes invisible again
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when the activity is shutting down or changing configuration
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blink timer that paused playback starts.
        if (timeBlinker != null) {
            timeBlinker.stop();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Called when your activity wants to save state for later restore
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under EXTRA_TRACK; onCreate reads it back into trackIndex on recreation.
        savedInstanceState.putInt(EXTRA_TRACK, trackIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        int menuId = com.mivorio.dev468896.app500418.R.menu.podcast_episode_options_menu;
        inflater.inflate(menuId, menu);

        // The items are held in fields so updateMenuItems and updateGotoItem can change their
        // visibility between menu rebuilds.
        gotoCurrentItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.goto_current_track);
        downloadItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.download);
        cancelDownloadItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.cancel_download);
        deleteItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.delete);

        // With sharing on, the share item is forced into the action bar with the share icon; with
        // it off, the item is removed from the menu.
        if (shareEnabled) {
            MenuItem item = menu.findItem(com.mivorio.dev468896.app500418.R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(com.mivorio.dev468896.app500418.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev468896.app500418.R.id.share);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Goto-current shows only when the service plays this same playlist, the playlist has a
        // current index, and that index is not the shown one; e.g. current index 3 while showing 5
        // shows it, while showing 3 hides it.
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                final boolean showing = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.getCurrentIndex() != -1
                        && playlist.getCurrentIndex() != trackIndex;
                gotoCurrentItem.setVisible(showing);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Download items need downloads enabled, a bound cache service and a playlist; otherwise
        // all three are hidden.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            final String currentSource = getCurrentFileUrl();
            final AudioItem audioItem = playlist.getItem(trackIndex);
            // downloadable means a remote item whose URL is not cached yet. Download additionally
            // needs a status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; cancel needs
            // QUEUED or DOWNLOADING.
            final boolean downloadable =
                    audioItem != null && audioItem.isRemote() && !cacheService.isCached(
                            currentSource);
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && isDownloadable(currentSource));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueued(currentSource));
            }
            // Delete shows for a remote item that is already cached, whatever its download status.
            if (deleteItem != null) {
                deleteItem.setVisible(
                        audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentFileUrl()));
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

    /**
     * Options menu actions; each handled item returns true, and unknown ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case com.mivorio.dev468896.app500418.R.id.goto_current_track:
                // Shows the playlist's current index; -1 means there is no current track and only
                // a toast appears, as it does without a playlist.
                if (playlist != null) {
                    final int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        showTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.download:
                // With the cache service bound the download is requested directly; otherwise the
                // DOWNLOAD action goes to the service by intent, with the URL in FROM_URI and
                // autoplay off.
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUrl(), false);
                } else {
                    intent = new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev468896.app500418.extra.FROM_URI",
                            getCurrentFileUrl());
                    intent.putExtra(
                            "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                            false);
                    startService(intent);
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.cancel_download:
                // Cancelling needs a bound cache service; without one nothing is sent.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentFileUrl());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                            getCurrentFileUrl());
                    startService(intent);
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.share:
                // The shared text defaults to the activity title while there is no playlist. With
                // a playlist it becomes s, which stays empty when trackIndex has no item.
                String s = "";
                String shareText = getTitle().toString();
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String titleText = audioItem.title;
                        String artist = audioItem.artist;
                        String composer = audioItem.album;
                        String airDate = audioItem.date;
                        // Null or empty fields are left out. Example: title "Ep 5", artist "Ann",
                        // album "Live" and a date DateParser can read give "Ep 5 (Ann, Live,
                        // <formatted date>)" followed by a space and the item's uri; with only an
                        // artist it is "Ep 5 (Ann)" and the uri.
                        boolean haveArtist = artist != null && artist.length() > 0;
                        boolean haveComposer = composer != null && composer.length() > 0;
                        boolean haveDate = airDate != null && airDate.length() > 0;
                        if (haveArtist || haveComposer || haveDate) {
                            titleText = titleText + " (";
                            if (haveArtist) {
                                titleText = titleText + artist;
                                if (haveComposer) {
                                    titleText = titleText + ", " + composer;
                                }
                                if (haveDate) {
                                    // The date is added only when DateParser returns a date; it is
                                    // formatted with abbreviated names and the date part only.
                                    final Date theDate = DateParser.parse(airDate);
                                    if (theDate != null) {
                                        CharSequence time =
                                                android.text.format.DateUtils
                                                        .formatDateTime(this,
                                                                theDate.getTime(),
                                                                DateUtils.FORMAT_ABBREV_ALL
                                                                        | DateUtils.FORMAT_SHOW_DATE);
                                        titleText = titleText + ", " + time;
                                    }
                                }
                            } else if (haveComposer) {
                                titleText = titleText + composer;
                                if (haveDate) {
                                    final Date theDate = DateParser.parse(airDate);
                                    if (theDate != null) {
                                        CharSequence time =
                                                android.text.format.DateUtils
                                                        .formatDateTime(this,
                                                                theDate.getTime(),
                                                                DateUtils.FORMAT_ABBREV_ALL
                                                                        | DateUtils.FORMAT_SHOW_DATE);
                                        titleText = titleText + ", " + time;
                                    }
                                }
                            } else if (haveDate) {
                                final Date theDate = DateParser.parse(airDate);
                                if (theDate != null) {
                                    CharSequence time = android.text.format.DateUtils
                                            .formatDateTime(this, theDate.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL
                                                            | DateUtils.FORMAT_SHOW_DATE);
                                    // With no artist or album, the date follows the opening
                                    // parenthesis directly, without a leading comma.
                                    titleText = titleText + time;
                                }
                            }
                            titleText = titleText + ")";
                        }
                        titleText = titleText + " ";
                        titleText = titleText + audioItem.uri;
                        s = titleText;
                    }
                    shareText = s;
                }
                // Sent as a plain-text ACTION_SEND, with shareText placed into the listening_to
                // format string.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                startActivity(intent);
                return true;
            case com.mivorio.dev468896.app500418.R.id.rewind:
                // isCurrentPlaying only checks that the service uses this playlist, so rewind
                // restarts whatever track the service is on; the bar on this screen resets only
                // when that track is the shown one.
                if (isCurrentPlaying()) {
                    audioService.seekTo(0);
                    // notify the caching service
                    if (cacheService != null && playlist != null) {
                        final AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            // The cache stores position 0 for the service's current item, so the
                            // saved position shown later for it is the start.
                            cacheService.setPosition(audioItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.stop:
                // STOP reaches the service as a start command, which works whether or not this
                // screen is bound at the moment.
                if (isCurrentPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View src,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Built on each long press of play, pause or the buttons area, from the current cache and
        // playback state.
        super.onCreateContextMenu(menu, src, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(com.mivorio.dev468896.app500418.R.string.audio_context_menu_title);

        // Items are added only with a bound cache service and a playlist; otherwise the menu has
        // just its header.
        if (cacheService != null && playlist != null) {
            final AudioItem audioItem = playlist.getItem(trackIndex);
            // Remote and not yet cached: download, cancel, stream, pause and stop are offered as
            // the states allow. The else branch covers local, asset and already cached items,
            // which offer play instead of stream.
            if (audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentFileUrl())) {
                // Download and download-and-play need downloads enabled and a status outside
                // QUEUED, DOWNLOADING, DOWNLOADED and PLAYING.
                if (downloadsEnabled && isDownloadable(getCurrentFileUrl())) {
                    addMenuItemIfMissing(menu, MENU_DOWNLOAD_AND_PLAY, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download_and_play);
                    addMenuItemIfMissing(menu, MENU_DOWNLOAD, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download);
                }

                if (isQueued(getCurrentFileUrl())) {
                    addMenuItemIfMissing(menu, MENU_CANCEL_DOWNLOAD, com.mivorio.dev468896.app500418.R.string.audio_context_menu_cancel_download);
                }

                // only create menu item if it isn't already playing/streaming this track
                final String sourcePath = getCurrentFileUrl();
                CacheItem.CacheStatus cacheState = getCacheState(sourcePath);
                if (cacheState == CacheItem.CacheStatus.STREAMING
                        || cacheState == CacheItem.CacheStatus.DOWNLOADING
                        || cacheState == CacheItem.CacheStatus.DOWNLOADED
                        || cacheState == CacheItem.CacheStatus.PLAYING
                        || cacheState == CacheItem.CacheStatus.PAUSED) {
                    // no stream option available
                } else {
                    // stream option is available
                    addMenuItemIfMissing(menu, MENU_PLAY_STREAM, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stream);
                }

                // pause
                if (isTrackActive() && audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, MENU_PAUSE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
                }

                // stop
                if (isTrackActive()
                        && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfMissing(menu, MENU_STOP, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
                }
            } else {
                // Without an audio service isTrackActive is false, so its negation short-circuits
                // and play is offered without calling the service.
                if (audioService == null) {
                    if (!isTrackActive() || !audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, MENU_PLAY, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isTrackActive() || !audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, MENU_PLAY, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
                    }
                    // pause
                    if (isTrackActive() && audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, MENU_PAUSE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
                    }

                    // stop
                    if (isTrackActive()
                            && (audioService.isPlaying()
                            || audioService.isPaused())) {
                        addMenuItemIfMissing(menu, MENU_STOP, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
                    }
                }
            }

            // seek to beginning
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItemIfMissing(menu, MENU_REWIND,
                        com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
            }
            // delete downloaded file
            if (cacheService.isCached(getCurrentFileUrl())) {
                addMenuItemIfMissing(menu, MENU_DELETE,
                        com.mivorio.dev468896.app500418.R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Adds an item in group 0 with order 0 unless an item with that id is already present.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    /**
     * Context menu actions, using the MENU_ ids added in onCreateContextMenu; each handled id
     * returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            // Builds a pending intent that plays this playlist at trackIndex and hands it to the
            // cache service with the download, so playback can begin from it; unbound, the same
            // request goes by intent with AUTOPLAY true and the pending intent in AUTOPLAY_INTENT.
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        final String title = item.title;
                        // The request code is part of what tells one PendingIntent apart from
                        // another with an equal intent.
                        final int id = RequestCodes.next();
                        PendingIntent intentToRun =
                                Podcast_1604926567_221a05e830
                                        .createPlayPendingIntent(this,
                                                playlist, trackIndex, title, id);
                        if (cacheService != null) {
                            cacheService.download(getCurrentFileUrl(),
                                    false, true, intentToRun);
                        } else {
                            Intent downloadOneIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadOneIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                            downloadOneIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            downloadOneIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intentToRun);
                            startService(downloadOneIntent);
                        }
                        getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926567_221a05e830_activity_title);
                    }
                }
                return true;
            case MENU_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                            getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                            false);
                    startService(intent);
                }
                return true;
            case MENU_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;
            case MENU_DELETE:
                if (cacheService != null) {
                    cacheService.delete(getCurrentFileUrl());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                            getCurrentFileUrl());
                    startService(intent);
                }
                return true;
            // Streams regardless of the preferred play mode.
            case MENU_PLAY_STREAM:
                playEpisode(PlayerType.STREAM);
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926567_221a05e830_activity_title);
                return true;
            // Uses the play mode read from preferences in onStart.
            case MENU_PLAY:
                playEpisode(playMode);
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926567_221a05e830_activity_title);
                return true;
            // Pause acts only when the service is on this playlist and on this track;
            // pausePlayback repeats that check.
            case MENU_PAUSE:
                // pause
                if (isTrackActive()) {
                    pausePlayback();
                }
                return true;
            // Stop, like rewind, only requires that the service uses this playlist.
            case MENU_STOP:
                // stop
                if (isCurrentPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case MENU_REWIND:
                // rewind
                if (isCurrentPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        final AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity, then lets the default back handling run.
        finish();
        super.onBackPressed();
    }

    /**
     * setIntent makes later getIntent calls, such as the one in onStart, see this intent. The
     * manager's playlist replaces the held one only when it is not null, and an intent without the
     * index extra leaves the shown track as it is.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        if (newIntent != null) {
            setIntent(newIntent);

            Playlist pl = Podcast_1604926567_221a05e830_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                playlist = pl;
            }
            final int intentTrack = newIntent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            if (intentTrack != -1) {
                showTrack(intentTrack);
            }
        }
    }

    /**
     * -1 asks for the text color of the toolbar_theme attribute's theme; when that attribute
     * resolves to 0, the previous themeColor is kept. Any other value is used as given. SRC_IN
     * tints play and pause by replacing their colors while keeping their shapes' alpha.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                final Context context =
                        ThemeUtils.getThemedContext(this, themeId);
                themeColor = ThemeUtils.getTextColor(context);
                this.themeColor = themeColor;
            }
        } else {
            this.themeColor = themeColor;
        }

        final ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView temp = (TextView) findViewById(R.id.time_current);
        if (temp != null) {
            temp.setTextColor(this.themeColor);
        }

        temp = (TextView) findViewById(R.id.status_text);
        if (temp != null) {
            temp.setTextColor(this.themeColor);
        }

        temp = (TextView) findViewById(R.id.time_total);
        if (temp != null) {
            temp.setTextColor(this.themeColor);
        }

        temp = (TextView) findViewById(R.id.track_text);
        if (temp != null) {
            temp.setTextColor(this.themeColor);
        }

        temp = (TextView) findViewById(R.id.date_text);
        if (temp != null) {
            temp.setTextColor(this.themeColor);
        }
    }

    /**
     * NONE when the cache service is not bound, which makes onCreateContextMenu offer streaming
     * and showTrack hide the download bar.
     */
    private CacheItem.CacheStatus getCacheState(String sourcePath) {
        if (cacheService != null) {
            return cacheService.getStatus(sourcePath);
        } else {
            return CacheItem.CacheStatus.NONE;
        }
    }

    /**
     * Bar position in milliseconds, or 0 without a bar; playEpisode sends it as the SEEK_TO start
     * position and stores it in the cache.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        } else {
            return 0;
        }
    }

    /**
     * statusText is cleared in onStop, so the view is looked up again on first use after a
     * restart.
     */
    private void setStatusText(String statusString) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(statusString);
        }
    }

    /**
     * STOPPED and READY show no text; any other status shows its label.
     */
    private void showCacheState(CacheItem.CacheStatus cacheStatus) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if (cacheStatus == CacheItem.CacheStatus.STOPPED ||
                    cacheStatus == CacheItem.CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * Looks the bar up only when the field is null, for example after onStop cleared it.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private void setTotalTime(String lengthString) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(lengthString);
        }
    }

    /**
     * Same lazy lookup as the other setters; the value is a formatted time such as "0:00".
     */
    private void setCurrentTime(String positionString) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(positionString);
        }
    }

    /**
     * Starts the blink timer while playback is paused; the runnable below toggles the time text.
     */
    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Acts only once currentTimeText has been looked up; the text is then forced visible, since
     * the blinker may have stopped on its invisible phase.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null) {
            if (currentTimeText != null) {
                timeBlinker.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pause is sent only when the service plays this playlist at this track. The cache status is
     * set to PAUSED before the PAUSE command goes out.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            final boolean currentPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                    && audioService.currentIndex == trackIndex;
            if (currentPlaying) {
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);
                }

                final Intent audioService =
                        new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                                null, getApplicationContext(), AudioService.class);
                startService(audioService);
            }
        }
    }

    /**
     * True when the service uses this playlist, whatever track it is on.
     */
    private boolean isCurrentPlaying() {
        return (audioService != null)
                && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Compares with the playlist's own current index; no service is needed.
     */
    private boolean isCurrentTrack() {
        return (playlist != null)
                && (playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * Service present, same playlist, and its current index is the shown trackIndex; the stricter
     * check used for pause, stop and bar updates.
     */
    private boolean isTrackActive() {
        return (audioService != null)
                && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist()))
                && (audioService.currentIndex == trackIndex);
    }

    // toggles the current time text while playback is paused
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Flips the time text's visibility on each call; timeBlinkOn holds the phase so
            // VISIBLE and INVISIBLE alternate.
            if (currentTimeText != null) {
                currentTimeText.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Null and empty names never match, which matters because getCurrentFileUrl returns an empty
     * string when no item is shown.
     */
    private boolean isCurrentFile(String fileName) {
        return (fileName != null && fileName.length() > 0
                && fileName.equals(getCurrentFileUrl()));
    }

    /**
     * While playing, only pause is visible and a tap anywhere on the buttons area pauses;
     * otherwise only play shows and the area plays.
     */
    private void updatePlayButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseListener : playListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts the service with the play intent, then binds if not bound, in which case the new
     * connection's callback refreshes the UI. When already bound, the UI is refreshed at once.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        refreshPlaybackUi();
    }

    /**
     * Does nothing unless trackIndex is a valid index. A bound service first receives this
     * playlist, player type 2 and autoplay, so the PLAY intents below address the list this screen
     * shows.
     */
    private void playEpisode(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            final AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // Local files and assets play directly from the bar's current position, which is
                // also saved in the cache.
                if (item.isLocalFile() || item.isAsset()) {
                    final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                            null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    final int position = getSeekProgress();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                    if (cacheService != null) {
                        cacheService.setPosition(item.uri, position);
                    }
                    showCacheState(CacheItem.CacheStatus.PLAYING);
                    startAudioService(intent);
                } else if (!item.isLiveStream() && item.isRemote()) {
                    // Remote non-live items depend on the cache service: a cached copy is played,
                    // STREAM mode plays from the network, and otherwise the file is downloaded
                    // first.
                    if (cacheService != null) {
                        if (cacheService.isCached(item.uri)) {
                            // play the downloaded copy
                            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            final int position = getSeekProgress();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                            cacheService.setPosition(item.uri, position);
                            // The label says STREAMING only when the service is already streaming
                            // this same file; otherwise PLAYING for the cached copy.
                            showCacheState(audioService != null
                                    && isCurrentFile(audioService.getCurrentItem().uri)
                                    && audioService.isStreaming()
                                    ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                            startAudioService(intent);
                        } else if (playerType == PlayerType.STREAM) {
                            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            final int position = getSeekProgress();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                            cacheService.setPosition(item.uri, position);
                            // Mirrors the cached case: PLAYING only when the service already plays
                            // this file from local storage, else STREAMING.
                            showCacheState(audioService != null
                                    && isCurrentFile(audioService.getCurrentItem().uri)
                                    && audioService.isPlayingLocalFile()
                                    ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
                            startAudioService(intent);
                        } else if (isDownloadable(item.uri)) {
                            // download first, the cache service starts playback when done
                            final String url = item.uri;
                            if (url != null && url.length() > 0) {
                                // Without available storage only a toast appears and no download
                                // is requested.
                                if (StorageUtils.isStorageAvailable()) {
                                    // The bar position is saved to the cache before the download
                                    // is requested with its autoplay flag set; a false return
                                    // shows an error toast.
                                    cacheService.setPosition(item.uri, getSeekProgress());
                                    if (!cacheService.download(url, true)) {
                                        Toast.makeText(this,
                                                com.mivorio.dev468896.app500418.R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this,
                                            com.mivorio.dev468896.app500418.R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Called for state broadcasts about this track. Playing refreshes the bar and shows the cache
     * status, falling back to PLAYING when the cache has none; Paused blinks the time; Stopped
     * resets the bar; Preparing shows buffering only for remote items that are not cached.
     */
    private void playbackStateChanged(AudioService.PlaybackState playerState) {
        updatePlayButtons(playerState == AudioService.PlaybackState.Playing);
        AudioItem audioItem;
        if (playerState == AudioService.PlaybackState.Playing) {
            refreshPlaybackUi();
            stopTimeBlink();
            showCacheState(resolveCacheState(getCurrentFileUrl(),
                    CacheItem.CacheStatus.PLAYING));
        } else if (playerState == AudioService.PlaybackState.Paused) {
            startTimeBlink();
            showCacheState(CacheItem.CacheStatus.PAUSED);
        } else if (playerState == AudioService.PlaybackState.Stopped) {
            resetProgress();
            stopTimeBlink();
            showCacheState(resolveCacheState(getCurrentFileUrl(),
                    CacheItem.CacheStatus.STOPPED));
        } else if (playerState == AudioService.PlaybackState.Preparing) {
            stopTimeBlink();
            if (playlist != null) {
                audioItem = playlist.getItem(trackIndex);
                if (audioItem != null && audioItem.isRemote()
                        && (cacheService == null || !cacheService.isCached(audioItem.uri))) {
                    setStatusText(getString(com.mivorio.dev468896.app500418.R.string.buffering));
                }
            }
        }
    }

    /**
     * Same handling as playbackStateChanged, but driven by the service's current state; showTrack
     * calls it so a newly shown track picks up live playback state.
     */
    private void syncWithService() {
        if (audioService != null) {
            updatePlayButtons(audioService.isPlaying());
            final AudioService.PlaybackState playerState = audioService.getState();

            AudioItem audioItem;
            if (playerState == AudioService.PlaybackState.Playing) {
                refreshPlaybackUi();
                stopTimeBlink();
                showCacheState(resolveCacheState(getCurrentFileUrl(),
                        CacheItem.CacheStatus.PLAYING));
            } else if (playerState == AudioService.PlaybackState.Paused) {
                startTimeBlink();
                showCacheState(CacheItem.CacheStatus.PAUSED);
            } else if (playerState == AudioService.PlaybackState.Stopped) {
                resetProgress();
                stopTimeBlink();
                showCacheState(resolveCacheState(getCurrentFileUrl(),
                        CacheItem.CacheStatus.STOPPED));
            } else if (playerState == AudioService.PlaybackState.Preparing) {
                stopTimeBlink();
                if (playlist != null) {
                    audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (audioItem.isRemote()) {
                            // check that the cache service won't give us a more detailed
                            // status message
                            if (cacheService == null
                                    || !cacheService.isCached(
                                    audioItem.uri)) {
                                setStatusText(
                                        getString(
                                                com.mivorio.dev468896.app500418.R.string.buffering));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle audio related broadcasts from the service
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback events from the audio service, registered in onStart for five actions.
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED"
                    .equals(action)) {
                final String state = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                final int playerType = intent
                        .getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem =
                        intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // Applies only to player type 2, when the playlist's current index is the shown
                // track and the broadcast item is that playlist's current item. Any other state
                // change returns this screen to idle: bar at 0, play button, no blink.
                if (playerType == 2
                        && playlist != null
                        && currentItem != null
                        && playlist.getCurrentIndex() == trackIndex
                        && currentItem.isSameAs(playlist.getCurrentItem())) {
                    // PlaybackState.valueOf needs the exact constant name; Enum.valueOf throws for
                    // an unknown name and for null.
                    playbackStateChanged(AudioService.PlaybackState.valueOf(state));
                    // Entering Playing can change whether the goto-current item should show.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        updateGotoItem();
                    }
                } else {
                    resetProgress();
                    updatePlayButtons(false);
                    stopTimeBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                final String file = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions for other files are ignored; a matching one moves the bar, updates the
                // time text and is saved in the cache for later restoring.
                if (isCurrentFile(file)) {
                    final int position = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(file, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // not used here
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                final int newTrackIndex = intent.getIntExtra(
                        "com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to its new track in this playlist; -1 or an index with no
                // item leaves the screen unchanged.
                if (newTrackIndex != trackIndex && isCurrentPlaying()) {
                    showTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the audio service is bound.
                if (audioService != null) {
                    showCacheState(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Shows goto-current only while the service uses this playlist and the playlist's current
     * index differs from the shown track; the menu is invalidated only on a change, which reruns
     * onPrepareOptionsMenu.
     */
    private void updateGotoItem() {
        if (gotoCurrentItem != null) {
            final boolean visible = gotoCurrentItem.isVisible();
            final boolean shouldshow = audioService != null && trackIndex != -1 && isCurrentPlaying()
                    && !isCurrentTrack();
            if (visible != shouldshow) {
                gotoCurrentItem.setVisible(shouldshow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Handle download related broadcasts from the service
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Downloader events for the shown episode's URL update the status text, the download bar
         * and the menu items.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS"
                    .equals(action)) {
                final String url = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.FROM_URI");
                // Events for other URLs are ignored; an empty URL never matches.
                if (url != null && url.length() > 0 && url.equals(getCurrentFileUrl())) {
                    final long bytesRead = intent
                            .getLongExtra(
                                    "com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    final long totalBytes = intent
                            .getLongExtra(
                                    "com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // A known total shows "x of y" and the progress bar; a total of 0 or less
                    // shows only the bytes read. Example: 500000 of 2000000 bytes puts the bar at
                    // a quarter.
                    if (totalBytes > 0) {
                        final String message = FormatUtils.formatByteRange(
                                context, bytesRead, totalBytes, context.getString(com.mivorio.dev468896.app500418.R.string.downloading_x_of_y_bytesize));
                        setStatusText(message);
                        showDownloadProgress(FormatUtils.toIntExact(bytesRead), FormatUtils.toIntExact(totalBytes));

                    } else {
                        final String message = FormatUtils.formatByteSize(
                                context, bytesRead, context.getString(com.mivorio.dev468896.app500418.R.string.downloading_x_bytesize));
                        setStatusText(message);
                    }

                    // Progress can change which download items apply, so the menu items are
                    // re-evaluated.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED"
                    .equals(action)) {
                final String fromUrl = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0
                        && fromUrl.equals(getCurrentFileUrl())) {
                    // Cancelled: the CANCELLED label replaces the progress text and the bar hides.
                    showCacheState(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR"
                    .equals(action)) {
                final String fromUrl = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0
                        && fromUrl.equals(getCurrentFileUrl())) {
                    final String errorMessage = intent
                            .getStringExtra(
                                    "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown in the error_message format; otherwise
                    // the generic ERROR label.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        final String message = context.getString(
                                com.mivorio.dev468896.app500418.R.string.error_message, errorMessage);
                        setStatusText(message);
                    } else {
                        showCacheState(CacheItem.CacheStatus.ERROR);
                    }

                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Reacts to cache service events for the shown episode, keeping the status text, download bar
     * and menu items in step with the cache.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FILENAME");
                // LOADED carries a cache file name, not a URL: the two names are the files set up
                // by mergeAndDelete and setCurrentFile when the cache service connects.
                if (fileName != null && (fileName.equals("audio_cache.dat")
                        || fileName
                        .equals("Podcast_1604926567_221a05e830"
                                + "_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String fromUrl = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0
                        && fromUrl.equals(getCurrentFileUrl())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // Finished downloads and files already cached are handled alike: the bar hides,
                // the menus switch to delete, and DOWNLOADED is stored together with the playback
                // position when this track is active.
                final String fromUrl = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0
                        && fromUrl.equals(getCurrentFileUrl())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    showCacheState(CacheItem.CacheStatus.DOWNLOADED);
                    refreshCacheStatus(fromUrl, CacheItem.CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUrl = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0
                        && fromUrl.equals(getCurrentFileUrl())) {
                    // The "deleted" text stays for 4500 ms, then gives way to the playing or
                    // paused state, or else to the cache's status for the file.
                    setStatusText(
                            context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the delayed runnable runs, since the services may
                                // have disconnected during the wait.
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showCacheState(CacheItem.CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showCacheState(CacheItem.CacheStatus.PAUSED);
                                    } else if (cacheService != null) {
                                        showCacheState(
                                                cacheService.getStatus(
                                                        getCurrentFileUrl()));
                                    }
                                } else if (cacheService != null) {
                                    showCacheState(
                                            cacheService.getStatus(
                                                    getCurrentFileUrl()));
                                }
                                updateMenuItems();
                            }
                        }, 4500L);
                    }
                    Toast.makeText(Podcast_1604926567_221a05e830_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String fromUrl = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0
                        && fromUrl.equals(getCurrentFileUrl())) {
                    showCacheState(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String fromUrl = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0
                        && fromUrl.equals(getCurrentFileUrl())) {
                    final String errorMessage = intent
                            .getStringExtra(
                                    "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        final String message = context.getString(
                                com.mivorio.dev468896.app500418.R.string.error_message, errorMessage);
                        setStatusText(message);
                    } else {
                        showCacheState(CacheItem.CacheStatus.ERROR);
                    }

                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final String fileName = intent
                        .getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.FILE");
                if (fileName != null && fileName.length() > 0 &&
                        fileName.equals(getCurrentFileUrl())) {
                    final String status = intent
                            .getStringExtra(
                                    "com.mivorio.dev468896.app500418.extra.STATUS");
                    // The status extra must be a CacheStatus constant name; Enum.valueOf throws
                    // for any other value.
                    if (status != null) {
                        final CacheItem.CacheStatus stateEnum =
                                CacheItem.CacheStatus
                                        .valueOf(status);
                        showCacheState(stateEnum);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Puts the bar at 0 and the time text at "0:00".
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Looks the bar up again on each call, since onStop clears it. It needs both a bar and a bound
     * service; otherwise nothing changes.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            final boolean currentPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                    && audioService.currentIndex == trackIndex;
            // When the service is prepared on this track the bar shows live values, with max as
            // the duration and progress as the position, both in ms. Example: duration 90000 at
            // position 30000 puts the bar a third in.
            if (audioService.isPrepared() && currentPlaying) {
                seekBar.setMax(audioService.getDuration());
                final int currentPos = audioService.getPosition();

                if (currentPos > 0) {
                    seekBar.setProgress(currentPos);
                    setCurrentTime(FormatUtils.formatMilliseconds(currentPos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                final int lengthMs = audioService.getDuration();
                setTotalTime(lengthMs > 0 ? FormatUtils.formatMilliseconds(lengthMs) : "0:00");

                if (audioService.isPlaying()) {
                    // Starts the once-per-second progress loop; progressUpdater posts itself again
                    // while the service plays.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                // show saved position if any
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }

                // Otherwise the cache's saved position for this item is shown, so an episode left
                // part way reopens at that place.
                if (cacheService != null && item != null) {
                    int savedPosition = cacheService.getPosition(item.uri);
                    if (savedPosition > 0) {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // The listener is replaced on every refresh, and it reads the current fields when it
            // fires.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act. The service seeks only when it is on this track; the
                    // time text and cached position update regardless, so the next play sends the
                    // dragged position as SEEK_TO.
                    if (fromUser && audioService != null) {
                        boolean currentPlaying = playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.currentIndex == trackIndex;
                        if (currentPlaying) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentFileUrl(), progress);
                        }
                    }
                }
            });
            // Pause shows only while the service is playing this very track.
            updatePlayButtons(audioService.isPlaying() && currentPlaying);
        }
    }

    /**
     * Reads the seekBar field on each tick, so once onStop clears it the loop stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            SeekBar seeker = seekBar;
            if (seeker != null) {
                if (audioService != null
                        && (audioService.isPlaying()
                        || audioService.isPaused())) {
                    // Only moves the bar when the service is on this track; for another track the
                    // loop keeps running without changing the bar.
                    final boolean currentPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex;
                    if (currentPlaying) {
                        final int currentPositionMs = audioService.getPosition();
                        if (currentPositionMs > 0) {
                            seeker.setProgress(currentPositionMs);
                            setCurrentTime(FormatUtils.formatMilliseconds(currentPositionMs));
                        } else {
                            seeker.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }

                    // Reposts only while playing; a pause ends the loop until refreshPlaybackUi
                    // starts it again.
                    if (audioService.isPlaying()) {
                        seeker.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Shows the cache status for the URL; without a bound cache service the status text is left as
     * it is.
     */
    private void refreshCacheState(String sourcePath) {
        if (cacheService != null) {
            showCacheState(cacheService.getStatus(sourcePath));
        }
    }

    /**
     * A positive saved position moves the bar. Zero or less puts it back to the start.
     */
    private void restoreCachedProgress(String sourcePath) {
        // Without a bound cache service the bar is left untouched.
        if (cacheService != null) {
            final int savedPosition = cacheService.getPosition(sourcePath);
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
            } else {
                resetProgress();
            }
        }
    }

    /**
     * With an audio service on this track, the position and status are stored together.
     * Otherwise -1 marks "no position" and only the status is set. The same happens when the
     * service itself reports -1.
     */
    private void refreshCacheStatus(String sourcePath, CacheItem.CacheStatus status) {
        if (sourcePath != null && cacheService != null && playlist != null) {
            int position;
            // isTrackActive is false without an audio service, so that case also ends in the
            // status-only store.
            if (isTrackActive()) {
                position = audioService.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                cacheService.setPositionAndStatus(sourcePath, position, status);
                return;
            }
            cacheService.setStatus(sourcePath, status);
        }
    }

    /**
     * The cache's status wins unless it is NONE or the cache is unbound; then defaultState is
     * used. Example: DOWNLOADED while Playing shows DOWNLOADED, and NONE shows PLAYING.
     */
    private CacheItem.CacheStatus resolveCacheState(String sourcePath, CacheItem.CacheStatus defaultState) {
        CacheItem.CacheStatus dStatus = CacheItem.CacheStatus.NONE;
        if (cacheService != null) {
            dStatus = cacheService.getStatus(sourcePath);
        }
        if (dStatus == CacheItem.CacheStatus.NONE) {
            dStatus = defaultState;
        }
        return dStatus;
    }

    /**
     * Empty string, not null, when there is no playlist or no item at trackIndex, so callers can
     * call equals on the result.
     */
    private String getCurrentFileUrl() {
        String fileUrl = "";
        if (playlist != null) {
            final AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                fileUrl = item.uri;
            }
        }
        return fileUrl;
    }

    /**
     * True for QUEUED or DOWNLOADING; false without a bound cache service.
     */
    private boolean isQueued(String sourcePath) {
        boolean result = false;
        if (cacheService != null) {
            final CacheItem.CacheStatus status = cacheService.getStatus(sourcePath);
            result = (status == CacheItem.CacheStatus.QUEUED
                    || status == CacheItem.CacheStatus.DOWNLOADING);
        }
        return result;
    }

    /**
     * True for any status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING; false without a
     * bound cache service, which hides the download options.
     */
    private boolean isDownloadable(String sourcePath) {
        boolean result = false;
        if (cacheService != null) {
            final CacheItem.CacheStatus status = cacheService.getStatus(sourcePath);
            result = !(status == CacheItem.CacheStatus.QUEUED
                    || status == CacheItem.CacheStatus.DOWNLOADING
                    || status == CacheItem.CacheStatus.DOWNLOADED
                    || status == CacheItem.CacheStatus.PLAYING);
        }
        return result;
    }

    /**
     * True only for DOWNLOADING; updateMenuItems uses it for the cancel item.
     */
    private boolean isDownloading(String sourcePath) {
        boolean result = false;
        if (cacheService != null) {
            final CacheItem.CacheStatus status = cacheService.getStatus(sourcePath);
            result = status == CacheItem.CacheStatus.DOWNLOADING;
        }
        return result;
    }

    /**
     * Defines callbacks for audio service binding, passed to bindService()
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        // The binder is a WeakBinder whose reference yields the service; if the reference is
        // already empty the method returns with audioBound still false.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioService =
                    (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }
            audioBound = true;

            refreshPlaybackUi();
            if (playlist != null) {
                // adopt the service's list if it is the same one, otherwise hand
                // ours over unless the service is busy with its own
                final Playlist current = audioService.getPlaylist();
                final boolean newPlaylist = current == null
                        || current.size() == 0;
                if (newPlaylist) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(current)) {
                    playlist = current;
                } else if (current.state == AudioService.PlaybackState.Preparing
                        || current.state == AudioService.PlaybackState.Playing
                        || current.state == AudioService.PlaybackState.Paused) {
                    // leave the current playlist alone
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // The options menu is rebuilt so the goto item is judged against the adopted or
                // handed-over playlist.
                supportInvalidateOptionsMenu();
                // Paused on the shown track: the time starts blinking, as a Paused broadcast would
                // cause.
                if (audioService != null
                        && playlist.getCurrentIndex() == trackIndex
                        && audioService.state == AudioService.PlaybackState.Paused) {
                    final AudioItem selectedItem = playlist.getCurrentItem();
                    if (selectedItem != null && selectedItem.isSameAs(audioService.getCurrentItem())) {
                        startTimeBlink();
                    }
                }
            } else {
                // no playlist passed in - see if something is started in the audio service
                final Playlist serviceList =
                        audioService.getPlaylist();
                if (serviceList != null && serviceList.size() > 0) {
                    // The service's list is taken over only in service state 2, and only when it
                    // belongs to this activity class. A match is either the stored class name or
                    // the activityName tag appearing anywhere inside this class name.
                    if (audioService.getPlayerType() == 2) {
                        final String activityName =
                                Podcast_1604926567_221a05e830_Episode.this.getClass().getName();
                        if (activityName.equals(serviceList.activityClassName)
                                || activityName.contains(serviceList.activityName)) {
                            // use the existing list
                            playlist = serviceList;
                            // Showing the service's current index also sets trackIndex; -1 or an
                            // index without an item shows nothing.
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Defines callbacks for audio cache service binding, passed to bindService()
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // cacheBound is set even when the weak reference is empty, in which case cacheService
            // stays null.
            cacheService = (AudioCacheService) ((WeakBinder) service).reference
                    .get();
            cacheBound = true;

            if (cacheService != null) {
                // The shared cache file is merged in and removed, then this podcast's own file
                // becomes current; a LOADED broadcast for either name refreshes the menus.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile(
                        "Podcast_1604926567_221a05e830_cache.dat");

                if (playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshCacheState(item.uri);
                        boolean currentPlaying = audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.currentIndex == trackIndex;
                        // The saved position is restored only when the service is not on this
                        // track; otherwise the live position already shows.
                        if (!currentPlaying) {
                            restoreCachedProgress(item.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Plays with the preferred mode read in onStart.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            playEpisode(playMode);
            getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926567_221a05e830_activity_title);
        }
    }

    /**
     * Pauses only when the service is on this track.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Visible while progress is below max and hidden once it reaches it; e.g. 1000 of 1000 hides
     * the bar.
     */
    private void showDownloadProgress(final int progress, final int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the three download items in line with the cache status without waiting for a menu
     * rebuild, and invalidates the menu only when a visibility changed. Cancel here uses
     * isDownloading, DOWNLOADING only, whereas onPrepareOptionsMenu also counts QUEUED when the
     * menu is rebuilt.
     */
    private void updateMenuItems() {
        boolean changed = false;
        if (cacheService != null && playlist != null) {
            final String currentSource = getCurrentFileUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean showDownload = false;
            if (item != null && item.isRemote()) {
                showDownload =
                        !cacheService.isCached(
                                currentSource);
            }
            if (downloadItem != null) {
                final boolean visible = downloadItem.isVisible();
                final boolean shouldshow = showDownload && isDownloadable(currentSource);
                if (visible != shouldshow) {
                    downloadItem.setVisible(shouldshow);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                final boolean visible = cancelDownloadItem.isVisible();
                final boolean shouldshow = showDownload && isDownloading(currentSource);
                if (visible != shouldshow) {
                    cancelDownloadItem.setVisible(shouldshow);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                final boolean visible = deleteItem.isVisible();
                final boolean shouldshow = item != null && item.isRemote() && cacheService
                        .isCached(getCurrentFileUrl());
                if (visible != shouldshow) {
                    deleteItem.setVisible(shouldshow);
                    changed = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Ignores an index without an item, so trackIndex is only set to an index that had an item at
     * that moment.
     */
    protected void showTrack(int index) {
        if (playlist != null) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;

                String titleText = item.title;
                String composersText = item.description;
                String dateText = "";
                final String airDate = item.date;
                // The air date is shown relative to now with a minimum resolution of one minute
                // (60000 ms) and abbreviated; an unparsable date is shown as its raw text.
                if (airDate != null && airDate.length() > 0) {
                    Date theDate = DateParser.parse(airDate);
                    Date today = new Date();
                    final CharSequence time;
                    if (theDate != null) {
                        time = android.text.format.DateUtils
                                .getRelativeTimeSpanString(theDate.getTime(), today.getTime(),
                                        60000, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
                                                | android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
                    } else {
                        time = airDate;
                    }

                    dateText = time.toString();
                }

                TextView temp = (TextView) findViewById(R.id.title_text);
                if (temp != null) {
                    temp.setText(titleText);
                }

                temp = (TextView) findViewById(R.id.track_text);
                String trackDetails = null;
                // Shown as a 1-based position: index 0 in a 12-item list passes 1 and 12 to the
                // x_of_y string.
                if (trackIndex != -1 && playlist != null) {
                    trackDetails = getString(R.string.x_of_y,
                            trackIndex + 1, playlist.size());
                }
                if (trackDetails != null) {
                    if (temp != null) {
                        temp.setText(trackDetails);
                        temp.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (temp != null) {
                        temp.setVisibility(View.GONE);
                    }
                }

                temp = (TextView) findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (temp != null) {
                        temp.setText(dateText);
                        temp.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (temp != null) {
                        temp.setVisibility(View.GONE);
                    }
                }

                temp = (TextView) findViewById(R.id.description_text);
                if (temp != null) {
                    // A null description shows the no_description string instead.
                    temp.setText(composersText == null
                            ? getString(R.string.no_description)
                            : composersText);
                }

                final TextView artist_heading = (TextView) findViewById(R.id.artist_heading);
                final View artist_line = findViewById(R.id.artist_line);

                final TextView artist_text = (TextView) findViewById(R.id.artist_text);
                // artistText is empty here, so the artist heading, line and text are hidden.
                final String artistText = "";
                if (artistText.length() > 0) {
                    if (artist_heading != null) {
                        artist_heading.setVisibility(View.VISIBLE);
                    }
                    if (artist_line != null) {
                        artist_line.setVisibility(View.VISIBLE);
                    }
                    if (artist_text != null) {
                        artist_text.setText(artistText);
                        artist_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artist_heading != null) {
                        artist_heading.setVisibility(View.GONE);
                    }
                    if (artist_line != null) {
                        artist_line.setVisibility(View.GONE);
                    }
                    if (artist_text != null) {
                        artist_text.setVisibility(View.GONE);
                    }
                }

                // Status first, then the download bar is hidden unless this file is downloading.
                refreshCacheState(item.uri);
                final CacheItem.CacheStatus status = getCacheState(item.uri);
                if (status != CacheItem.CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // item.duration is in seconds: 90 shows as the formatted duration and sets the bar
                // max to 90000 ms, the unit the service positions use.
                if (item.duration > 0) {
                    setTotalTime(
                            FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }

                // The saved position is restored before syncWithService, which can replace it with
                // the live position when the service is playing this track.
                restoreCachedProgress(item.uri);
                updateGotoItem();
                updateMenuItems();

                syncWithService();

                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926567_221a05e830_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityId)).append(")");
            }
        }
    }
}
