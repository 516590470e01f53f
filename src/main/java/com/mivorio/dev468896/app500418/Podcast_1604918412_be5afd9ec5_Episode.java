/*
 * Shows one episode of a podcast playlist and lets the user play, pause, stop, rewind, seek,
 * download, cancel, delete and share it. onStart binds to AudioService and AudioCacheService
 * through weak binders and registers three local broadcast receivers, and onStop undoes each of
 * these. showTrack fills the page for one playlist index and pulls the download status from the
 * cache. startPlayback either sends PLAY intents to the audio service or asks the cache to
 * download. The receivers feed service state, positions and download events back into the same
 * helpers that showTrack uses. Most decisions compare the page's playlist and trackIndex with the
 * audio service's playlist and currentIndex.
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
 * Views are looked up lazily and cached in fields, so most UI helpers work whether or not the
 * controls were found yet. The service fields stay null until the bind callbacks run, and every
 * caller checks for that.
 */
public class Podcast_1604918412_be5afd9ec5_Episode extends MivorioActivity {
    /**
     * Item ids for the context menu. addMenuItem uses them as ids and onContextItemSelected
     * dispatches on them, so each value must differ from the others.
     */
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    /**
     * Index of this activity class as reported by ActivityUtils. It is -1 until onCreate looks it
     * up, and it is looked up only while it is still -1.
     */
    int prefId = -1;
    /**
     * Static, so it is shared by every instance. When false, onCreateContextMenu leaves out the
     * download entries and onPrepareOptionsMenu hides download, cancel and delete.
     */
    private static boolean downloadsEnabled = true;
    private int headerColor;
    /**
     * Shared by every instance. isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * The playlist shown on this page. When the audio service already holds an equal playlist, the
     * service's instance replaces this one, so both read the same current index and state.
     */
    private Playlist playlist;
    /**
     * Playlist position of the shown episode, or -1 before one is chosen. It is saved under
     * "Track" and compared with the service's currentIndex to decide whether live playback belongs
     * to this page.
     */
    private int trackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share item altogether.
     */
    private boolean showShareOption = true;
    /**
     * Player type used by the Play button and MENU_PLAY. onStart replaces it with the preference
     * value; the context menu's Stream entry always passes STREAM instead.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Options menu items captured in onCreateOptionsMenu. They stay null until the menu exists, so
     * every updater checks them before use.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Set only by the audio connection, and only when its weak reference still yields a service.
     */
    private AudioService audioService;
    /**
     * True once the connection has received a live service. onServiceDisconnected and onStop clear
     * it.
     */
    private boolean audioBound;
    /**
     * Marks a bind already in flight, so onStart does not bind again before the callback arrives.
     * onStop clears it together with audioBound.
     */
    private boolean audioBindRequested;
    private AudioCacheService cacheService;
    /**
     * Unlike audioBound, this is set in onServiceConnected even when the weak reference is empty,
     * so onStop still unbinds.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    /**
     * Posts the delayed status refresh that follows a DELETED broadcast.
     */
    private final Handler handler = new Handler();
    private ImageButton pauseButton;
    private ImageButton playButton;
    private View buttonsView;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Flipped on every blink tick. It holds the visibility that the next tick will apply to the
     * current-time text.
     */
    private boolean blinkVisible;
    /**
     * Default tint for the control texts and icons until applyTheme replaces it with a theme or
     * caller color.
     */
    private int tintColor = -536870913;
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Each tick shows or hides the current-time text and then inverts blinkVisible, so consecutive
     * ticks alternate. Nothing happens before currentTimeText has been looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Polls the service for the playback position and mirrors it on the seek bar and time text.
     * setupSeekBar schedules it, and it reschedules itself.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // It runs only while the service has a playing or paused item. The bar moves only when
            // that item is this page's track, for example when the service's currentIndex is 3 and
            // trackIndex is 3. A non-positive position shows 0:00.
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean playingThisPlaylist = (isPlaylistPlaying() && (audioService.currentIndex == trackIndex));
                if (playingThisPlaylist) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                // It reschedules one second later only while playing. A pause or stop ends the
                // chain until setupSeekBar posts it again.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Receives the audio service and reconciles its playlist with this page's playlist before
     * refreshing the seek bar and menu.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a weak reference to the service
            WeakBinder binder = (WeakBinder) service;
            // The weak reference can come back empty. In that case the method returns before
            // marking the service as bound.
            audioService = (AudioService) binder.reference.get();
            if (audioService == null) return;
            audioBound = true;
            setupSeekBar();
            // With a playlist of our own: an empty service takes ours; a service holding an equal
            // playlist lends us its instance; a different playlist is replaced only when it is not
            // Preparing, Playing or Paused.
            if (playlist != null) {
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist == null || activePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // The same player type value 2 goes into every PLAY intent this page sends and
                    // is what AudioServiceReceiver and the no-playlist branch below check for.
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(activePlaylist)) {
                    playlist = activePlaylist;
                } else {
                    if (activePlaylist.state == AudioService.PlaybackState.Preparing || activePlaylist.state == AudioService.PlaybackState.Playing || activePlaylist.state == AudioService.PlaybackState.Paused) {
                        // Leave a different playlist alone while it is active
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                // This rebuilds the options menu so that goto, download, cancel and delete reflect
                // the playlist that was just reconciled.
                supportInvalidateOptionsMenu();

                // Show the paused state when this track is the paused current item
                if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                        stopBlinking();
                    }
                }
            } else {
                // Without a playlist of our own, this page adopts the service's playlist only when
                // it is of player type 2 and was started from this activity class. The class name
                // must equal activityClassName or contain activityName.
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String className2 = getClass().getName();
                    if (className2.equals(activePlaylist.activityClassName) || className2.contains(activePlaylist.activityName)) {
                        playlist = activePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Receives the cache service, points it at this activity's cache file, and refreshes the
     * status, the saved position and the download items.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a weak reference to the service
            WeakBinder binder = (WeakBinder) service;
            cacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
            if (cacheService != null) {
                // The shared "audio_cache.dat" is merged in and deleted before this activity's own
                // cache file is selected. onStart repeats the same pair when the service is
                // already bound.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604918412_be5afd9ec5_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        // When the service is already playing this track, the live position from
                        // setupSeekBar wins. Restoring the saved position would move the bar
                        // backwards.
                        boolean playingThisPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
                        if (!playingThisPlaylist) {
                            restoreProgress(item.uri);
                        }
                    }
                    updateDownloadMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheService = null;
        }
    };

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final void applyColors(int primaryColor, int tintColor) {
        if (primaryColor != -1) {
            headerColor = primaryColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(headerColor);
            }
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(headerColor);
            }
        }
        applyTheme(tintColor);
    }

    /**
     * Resolves the tint and applies it to the play and pause icons and to the five control texts,
     * ignoring any view that is missing from the layout.
     */
    private void applyTheme(int tintColor) {
        // For -1, the tint is taken from the text color of the theme named by the toolbar_theme
        // attribute. If that attribute resolves to 0, the field keeps its previous tint, which
        // starts as the default above.
        if (tintColor == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                this.tintColor = tintColor;
            }
        } else {
            this.tintColor = tintColor;
        }

        ImageView playImage = (ImageView)findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN keeps the icon's shape and replaces its colors with the tint.
            playImage.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView)findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(this.tintColor);
        }
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(this.tintColor);
        }
        TextView totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(this.tintColor);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(this.tintColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(this.tintColor);
        }
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return accessChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Inflates the control bar and wires its buttons, then picks the track from saved state or
     * from the intent's TRACK_INDEX extra before loading the ad and applying the theme tint.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
        // The control bar is a ViewStub that is filled with episode_controls on first creation.
        // When the stub is already gone, findViewById no longer yields it and this step is
        // skipped.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.episode_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id instead of taking the
            // stub's id.
            controlsStub.setInflatedId(-1);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // A long press on play, pause or the buttons area opens the context menu built by
            // onCreateContextMenu.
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

        if (prefId == -1) {
            prefId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5");
        }

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent. The key is always written by
            // onSaveInstanceState, so a restored value of -1 means no track had been chosen.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        // Only when no track came from saved state does this read TRACK_INDEX, which defaults to
        // -1, and reload the playlist from the manager. showTrack ignores an index that has no
        // item.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604918412_be5afd9ec5_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        // Load the content ad
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
        // The volume keys then adjust the music stream even while nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applyTheme(-1);
    }

    /**
     * Adds an item only when no item with that id exists, so an id never appears twice in the
     * menu.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int nameId) {
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, nameId);
        }
    }

    /**
     * Builds the long-press menu from the cache status and the playback state of the shown track.
     * Without a bound cache service or a playlist, only the header title is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextInfo) {
        super.onCreateContextMenu(menu, view, contextInfo);
        if (menu == null) return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // This branch covers remote tracks that are not yet cached. Download entries require
            // downloadsEnabled and a status that canDownload accepts, and Cancel requires QUEUED
            // or DOWNLOADING.
            if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUri())) {
                if (downloadsEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                }
                if (isQueued(getCurrentUri())) {
                    addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }

                CacheItem.CacheStatus status = getCacheStatus(getCurrentUri());
                // Stream is offered only when the cache status is none of the listed states. NONE
                // shows Stream, while DOWNLOADING or PAUSED hides it.
                boolean playIsStream = !(status == CacheItem.CacheStatus.STREAMING ||
                        status == CacheItem.CacheStatus.DOWNLOADING ||
                        status == CacheItem.CacheStatus.DOWNLOADED ||
                        status == CacheItem.CacheStatus.PLAYING ||
                        status == CacheItem.CacheStatus.PAUSED);
                if (playIsStream) {
                    addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                }

                // Offer pause/stop while this track is playing
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                }
            } else { // Local or already cached tracks
                // With no service, isPlayingCurrentTrack returns false. The negation makes the ||
                // short-circuit, so Play is added without calling audioService.
                if (audioService == null) {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind appears once the shown position is past zero, whether that position is live
            // or was restored from the cache.
            if (seekBar != null && (seekBar.getProgress() > 0)) {
                addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
            }
            // Delete depends only on whether the current URI is cached, in both branches above.
            if (cacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Inflates the episode options menu and keeps the four items whose visibility changes with the
     * track. It then places share as an always-visible icon, or removes it when sharing is off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareOption) {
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
        // Hands the inflated menu to the base class's createOptionsMenu, whose result becomes this
        // method's result.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        // Load the content ad
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves trackIndex so that onCreate can reshow the same episode after the activity is
        // recreated.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Handles the context menu entries. Download and delete go through the bound cache service
     * when there is one, and otherwise through a started AudioCacheService intent carrying the
     * URI.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_STREAM:
                // Stream always forces the STREAM player type, whereas Play uses the type read
                // from preferences.
                startPlayback(PlayerType.STREAM);
                break;
            case MENU_PLAY:
                startPlayback(playerType);
                break;
            case MENU_DOWNLOAD:
                if (cacheService != null) {
                    // The second argument false matches the AUTOPLAY=false extra of the intent
                    // path below.
                    cacheService.download(getCurrentUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A new request code from RequestCodes.next() goes into the PendingIntent
                        // that createPlayPendingIntent builds for this track.
                        int activityAction = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1604918412_be5afd9ec5.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, activityAction);
                        if (cacheService != null) {
                            cacheService.download(getCurrentUri(), false, true, pendingIntent);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        // This break leaves the switch, and the method still returns true below.
                        // When the playlist or item is missing, nothing is queued and true is
                        // returned as well.
                        break;
                    }
                }
                return true;
            case MENU_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case MENU_PAUSE:
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            case MENU_STOP:
                // STOP is sent only when this page's playlist is the one the service holds,
                // whichever track it is on.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case MENU_REWIND:
                // isPlaylistPlaying implies a non-null service. The saved position reset to 0 is
                // that of the playlist's current item, while the bar is reset only when that item
                // is the shown track.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.uri, 0);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case MENU_DELETE:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.uri, 0);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.goto_current_track:
                // goto_current_track jumps to the playlist's current index. Otherwise it shows a
                // toast: no_current_track when the index is -1, or error_no_playlist when there is
                // no playlist.
                int error = 0;
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                        return true;
                    }
                    error = R.string.no_current_track;
                } else {
                    error = R.string.error_no_playlist;
                }
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                return true;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.share: {
                // The shared text is built as "title (artist, album, date) uri". For example,
                // title T, artist A and album B with no date give "T (A, B) " followed by the URI.
                // A date is added only when DateParser can parse it.
                String urlToShare = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String audioStatus = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String dateText = audioItem.date;
                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (dateText != null && dateText.length() > 0);
                        // The parentheses are opened only when at least one of artist, album or
                        // date is non-empty. If only a date is present and it fails to parse, "T
                        // () " stays.
                        if (hasArtist || hasAlbum || hasDate) {
                            audioStatus = audioStatus + " (";
                            Date date;
                            if (hasArtist) {
                                audioStatus = audioStatus + artist;
                                if (hasAlbum) {
                                    audioStatus = audioStatus + ", " + album;
                                }
                                if (hasDate) {
                                    date = DateParser.parse(dateText);
                                    if (date != null) {
                                        audioStatus = audioStatus + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                audioStatus = audioStatus + album;
                                if (hasDate) {
                                    date = DateParser.parse(dateText);
                                    if (date != null) {
                                        audioStatus = audioStatus + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                date = DateParser.parse(dateText);
                                if (date != null) {
                                    audioStatus = audioStatus + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            audioStatus = audioStatus + ")";
                        }
                        audioStatus = audioStatus + " ";
                        urlToShare = audioStatus + audioItem.uri;
                    }
                    // With a playlist but no item at trackIndex, urlToShare is still "" and the
                    // shared title becomes empty. Without a playlist, the activity title is used.
                    title = urlToShare;
                }
                Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The title goes into the listening_to string, and the resulting text is offered
                // to any ACTION_SEND plain-text handler.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(shareIntent);
                return true;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, com.mivorio.dev468896.app500418.PodcastPreferences.class);
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before the menu is shown, including after each supportInvalidateOptionsMenu call. It
     * recomputes visibility from the current services rather than trusting the cached item state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                // Goto is visible only when the service holds this playlist and its current index
                // is set and differs from the shown track. For example, current 2 with trackIndex
                // 5 shows it.
                gotoTrackItem.setVisible(isSamePlaylist && (currentIndex != -1) && (currentIndex != trackIndex));
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        if (downloadsEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            // "Remote" here means remote and not yet cached; download and cancel require it,
            // delete a remote item that is cached. Without a bound cache service or a playlist,
            // all three are hidden.
            boolean isRemote = (item != null && item.isRemote()) && !cacheService.isCached(uri);

            if (downloadItem != null) {
                downloadItem.setVisible(isRemote && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isRemote && isQueued(uri));
            }
            if (deleteItem != null) {
                boolean isCached = (item != null && item.isRemote()) && cacheService.isCached(getCurrentUri());
                deleteItem.setVisible(isCached);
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
    public void onStart() {
        super.onStart();
        // The manager's current playlist is used only when this page has none. A playlist adopted
        // from the service is kept across a restart.
        if (playlist == null) {
            playlist = Podcast_1604918412_be5afd9ec5_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // An already chosen track wins over the intent. The intent's TRACK_INDEX is used only
            // while trackIndex is still -1, and only when it is set.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises the priority of the bound service.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604918412_be5afd9ec5_cache.dat");
        }
        // Each receiver is registered only while its field is null, and onStop nulls it after
        // unregistering, so registration never doubles.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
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
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        // This runs even before the services connect. Without a service it does nothing, and the
        // connection callback calls it again.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cache service is released before the unbind below clears the field.
        AudioCacheService.release(this, cacheService);
        // Unbinding also happens when only a request was made, which also cancels a bind whose
        // callback has not arrived yet.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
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
        // The cached views are dropped so that later lookups fetch them again.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        // Stops the blink ticks so they no longer run against this activity's views.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish runs before the base back handling.
        finish();
        super.onBackPressed();
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist activePlaylist = Podcast_1604918412_be5afd9ec5_PlaylistManager.getCurrentPlaylist();
            if (activePlaylist != null) {
                playlist = activePlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Prefers the cache's own status for the URI and falls back to defaultStatus only when that
     * status is NONE or no cache service is bound. For example, DOWNLOADED stays DOWNLOADED during
     * playback, while NONE becomes PLAYING.
     */
    private CacheItem.CacheStatus resolveStatus(String uri, CacheItem.CacheStatus defaultStatus) {
        CacheItem.CacheStatus status = (cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE);
        if (status != CacheItem.CacheStatus.NONE) {
            return status;
        }
        return (defaultStatus);
    }

    /**
     * Starts the audio service with the intent so it outlives the binding. If no binding exists
     * yet, it binds with the same intent and the connection callback sets up the seek bar;
     * otherwise the seek bar is refreshed at once.
     */
    private void startAndBind(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Shows exactly one of the play and pause buttons. The buttons area's click listener is
     * pointed at the opposite action, so a tap on it toggles playback.
     */
    private void updateControls(boolean isPlaying) {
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
     * Fills the page for the playlist item at index: title, "x of y", date, description, cache
     * status, duration and saved position. It then refreshes the menus and the playback controls.
     * Indexes without an item are ignored.
     */
    private void showTrack(int index) {
        if (playlist == null) return;
        AudioItem audioItem = playlist.getItem(index);
        if (audioItem == null) return;
        // trackIndex changes only after the item has been found, so a bad index leaves the
        // previous episode and its state in place.
        trackIndex = index;
        String title = audioItem.title;
        String description = audioItem.description;
        String dateText = "";
        if (audioItem.date != null && audioItem.date.length() > 0) {
            // A parsable date is shown relative to now, with minute resolution and abbreviated
            // units. An unparsable date is shown as its raw text.
            Date date = DateParser.parse(audioItem.date);
            Date today = new Date();
            if (date != null) {
                CharSequence dateTextSeq = DateUtils.getRelativeTimeSpanString(
                        date.getTime(),
                        today.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                dateText = dateTextSeq.toString();
            } else {
                dateText = audioItem.date;
            }
        }
        TextView headingText = (TextView)findViewById(R.id.title_text);
        if (headingText != null) {
            headingText.setText(title);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The index is shown 1-based. trackIndex 0 in a playlist of 5 gives the arguments 1
            // and 5 for x_of_y.
            String formatted = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackText != null) {
                trackText.setText(formatted);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) {
                trackText.setVisibility(View.GONE);
            }
        }
        TextView dateTextView = (TextView)findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (dateTextView != null) {
                dateTextView.setText(dateText);
                dateTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateTextView != null) {
                dateTextView.setVisibility(View.GONE);
            }
        }
        TextView descriptionText = (TextView)findViewById(R.id.description_text);
        if (descriptionText != null) {
            // A null description shows the no_description text, while an empty string is shown as
            // it is.
            if (description == null) {
                descriptionText.setText(getString(R.string.no_description));
            } else {
                descriptionText.setText(description);
            }
        }
        String artistLabel = "";
        TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
        View artistHeadingLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);

        // artistLabel is assigned "" just above, so this check fails and the else branch hides the
        // artist heading, line and text.
        if (artistLabel.length() > 0) {
            if (artistHeadingText != null) {
                artistHeadingText.setVisibility(View.VISIBLE);
            }
            if (artistHeadingLine != null) {
                artistHeadingLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(artistLabel);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeadingText != null) {
                artistHeadingText.setVisibility(View.GONE);
            }
            if (artistHeadingLine != null) {
                artistHeadingLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }
        updateCacheStatus(audioItem.uri);
        CacheItem.CacheStatus cacheStatus = getCacheStatus(audioItem.uri);
        // The progress bar is hidden unless the cache reports DOWNLOADING. A download in progress
        // keeps the bar shown by the PROGRESS broadcasts.
        if (cacheStatus != CacheItem.CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }
        if (audioItem.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(audioItem.duration));
            SeekBar seekBar = getSeekBar();
            if (seekBar != null) {
                // Scaling by 1000 puts the item's duration on the same scale as the positions that
                // formatMilliseconds shows. For example, 90 becomes a maximum of 90000.
                seekBar.setMax(audioItem.duration * 1000);
            }
        }
        // The saved position is applied even when the service is playing this track;
        // updatePlaybackState, called below, puts the live position back.
        restoreProgress(audioItem.uri);
        updateGotoMenuItem();
        updateDownloadMenuItems();
        updatePlaybackState();
        getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, prefId)).append(")");
    }

    final class PlayClickListener implements View.OnClickListener {
        // Called when the user taps the Play button
        @Override
        public void onClick(View v) {
            // Uses the preference player type, unlike the context menu's Stream entry.
            startPlayback(playerType);
            getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        // Called when the user taps the Pause button
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * True only for a non-empty URI that equals the shown item's URI. Because getCurrentUri
     * returns "" when no item exists, an empty URI never matches.
     */
    private boolean isCurrentFile(String uri) {
        if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
            return true;
        }
        return false;
    }

    private CacheItem.CacheStatus getCacheStatus(String uri) {
        // Returns NONE whenever the cache service is not bound.
        return (cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE);
    }

    /**
     * STOPPED and READY clear the status line; every other status shows the label that
     * CacheItem.CacheStatus supplies.
     */
    private void showStatus(CacheItem.CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Writes free text to the status line, for example buffering, byte counts or an error message.
     * The next showStatus call overwrites it.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    private void updateCacheStatus(String uri) {
        // With no cache service bound, the status line is left as it was.
        if (cacheService != null) {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            showStatus(status);
        }
    }

    /**
     * Only a positive saved position is applied; 0 or less puts the bar back to the start.
     */
    private void restoreProgress(String uri) {
        if (cacheService != null) {
            // Without a cache service, the seek bar keeps whatever it showed before.
            int seekTo = cacheService.getPosition(uri);
            if (seekTo > 0) {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(seekTo);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekTo));
                }
            } else {
                resetProgress();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    private SeekBar getSeekBar() {
        // Looked up once and then reused until onStop clears the field.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the service holds an equal playlist, whatever track it is on and whether or not it
     * is playing.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Compares the playlist's current index with the shown track. This does not involve the audio
     * service.
     */
    private boolean isOnCurrentTrack() {
        return (playlist != null && playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * Same playlist, and the service's currentIndex is the shown track. It says nothing about
     * whether audio is playing, and it is false whenever no service is bound.
     */
    private boolean isPlayingCurrentTrack() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
    }

    /**
     * False without a cache service. Any status other than QUEUED, DOWNLOADING, DOWNLOADED and
     * PLAYING allows a download, NONE included.
     */
    private boolean canDownload(String uri) {
        if (cacheService == null) return false;
        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        return status != CacheItem.CacheStatus.QUEUED &&
                status != CacheItem.CacheStatus.DOWNLOADING &&
                status != CacheItem.CacheStatus.DOWNLOADED &&
                status != CacheItem.CacheStatus.PLAYING;
    }

    /**
     * Counts both waiting and running downloads, which is what Cancel checks in the context and
     * options menus.
     */
    private boolean isQueued(String uri) {
        if (cacheService == null) return false;
        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * Only a running download counts. updateDownloadMenuItems uses this for Cancel.
     */
    private boolean isDownloading(String uri) {
        if (cacheService == null) return false;
        CacheItem.CacheStatus status = cacheService.getStatus(uri);
        return status == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * Only the shown track can be paused from this page. The cache records PAUSED before the PAUSE
     * intent goes to the service.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean playingThisPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
            if (playingThisPlaylist) {
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * The position the user sees, restored or live, becomes the SEEK_TO value of the next PLAY
     * intent. It is 0 when no seek bar is found.
     */
    private int getSeekPosition() {
        SeekBar seekBar = getSeekBar();
        return (seekBar != null ? seekBar.getProgress() : 0);
    }

    /**
     * Returns "" when there is no playlist or no item at trackIndex. The callers that compare URIs
     * reject that value.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Chooses how to play the shown track and always hands the service this playlist with autoplay
     * first. Local files and assets play directly. Cached remote items play from the cache.
     * Uncached items stream when STREAM is asked for, or otherwise start a download that plays
     * once it completes.
     */
    private void startPlayback(PlayerType newPlayerType) {
        // Nothing happens without a playlist or with an index the playlist does not accept, not
        // even the hand-over to the service.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) return;
        boolean isLocal = item.isLocalFile() || item.isAsset();
        if (isLocal) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // The shown position is sent as SEEK_TO and also stored in the cache, so a later
            // restoreProgress returns the same point.
            int seekTo = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            if (cacheService != null) {
                cacheService.setPosition(item.uri, seekTo);
            }
            showStatus(CacheItem.CacheStatus.PLAYING);
            startAndBind(intent);
            return;
        } else if (!item.isLiveStream()) {
            if (item.isRemote()) {
                if (cacheService != null) {
                    boolean isCached = cacheService.isCached(item.uri);
                    if (isCached) {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        cacheService.setPosition(item.uri, seekTo);
                        CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;
                        // The label is STREAMING instead of PLAYING when the service is already
                        // streaming this very file.
                        if (audioService != null) {
                            boolean isCurrentFile = isCurrentFile(audioService.getCurrentItem().uri);
                            if (isCurrentFile && audioService.isStreaming()) {
                                status = CacheItem.CacheStatus.STREAMING;
                            }
                        }
                        showStatus(status);
                        startAndBind(intent);
                        return;
                    } else if (newPlayerType == PlayerType.STREAM) {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        cacheService.setPosition(item.uri, seekTo);
                        CacheItem.CacheStatus status = CacheItem.CacheStatus.STREAMING;
                        // The label is PLAYING instead of STREAMING when the service already plays
                        // this file from local storage.
                        if (audioService != null) {
                            boolean isCurrentFile = isCurrentFile(audioService.getCurrentItem().uri);
                            if (isCurrentFile && audioService.isPlayingLocalFile()) {
                                status = CacheItem.CacheStatus.PLAYING;
                            }
                        }
                        showStatus(status);
                        startAndBind(intent);
                        return;
                    } else if (canDownload(item.uri)) {
                        String uri = item.uri;
                        if (uri == null || uri.length() <= 0) return;
                        if (!StorageUtils.isStorageAvailable()) {
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        } else {
                            cacheService.setPosition(item.uri, getSeekPosition());
                            // A false result means the cache did not accept the download, and the
                            // user gets a toast.
                            boolean updated = cacheService.download(uri, true);
                            if (!updated) {
                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            }
                        }
                        return;
                    }
                } else {
                    // A remote item needs the cache service to decide between cache, stream and
                    // download. Without it, only this toast appears.
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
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
     * Goto should show only while the service holds this playlist and its current track differs
     * from the shown one. The menu is rebuilt only when that visibility actually changes, which
     * avoids an invalidation on every call.
     */
    private void updateGotoMenuItem() {
        if (gotoTrackItem != null) {
            boolean isVisible = gotoTrackItem.isVisible();
            boolean mustShow = (audioService != null && (trackIndex != -1) && isPlaylistPlaying() && !isOnCurrentTrack());
            if (isVisible != mustShow) {
                gotoTrackItem.setVisible(mustShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Brings download, cancel and delete in line with the cache status and rebuilds the menu once,
     * and only if any of the three items changed. Without a cache service or a playlist, all three
     * items are hidden.
     */
    private void updateDownloadMenuItems() {
        boolean refreshUI = false;
        if (cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isRemote = (item != null && item.isRemote()) && !cacheService.isCached(uri);
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean shouldBeVisible = isRemote && canDownload(uri);
                if (isVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    refreshUI = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                // Here only DOWNLOADING counts for Cancel. onPrepareOptionsMenu, which runs after
                // each invalidation, also counts QUEUED.
                boolean shouldBeVisible = isRemote && isDownloading(uri);
                if (isVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    refreshUI = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean shouldBeVisible = (item != null && item.isRemote()) && cacheService.isCached(getCurrentUri());
                if (isVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    refreshUI = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                refreshUI = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                refreshUI = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                refreshUI = true;
            }
        }
        if (refreshUI) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Reads the state straight from the service, for example after showTrack. The mapping matches
     * applyPlaybackState, which takes the state from a broadcast.
     */
    private void updatePlaybackState() {
        if (audioService != null) {
            updateControls(audioService.isPlaying());
            AudioService.PlaybackState audioState = audioService.getState();
            // Playing and Stopped prefer the cache's own status over the default. Paused always
            // shows PAUSED, and Stopped also puts the bar back to zero.
            if (audioState == AudioService.PlaybackState.Playing) {
                setupSeekBar();
                startBlinking();
                showStatus(resolveStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING));
            } else if (audioState == AudioService.PlaybackState.Paused) {
                stopBlinking();
                showStatus(CacheItem.CacheStatus.PAUSED);
            } else if (audioState == AudioService.PlaybackState.Stopped) {
                resetProgress();
                startBlinking();
                showStatus(resolveStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED));
            } else if (audioState == AudioService.PlaybackState.Preparing) {
                startBlinking();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote()) {
                        boolean cached = (cacheService != null && cacheService.isCached(item.uri));
                        if (!cached) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a state named in a STATE_CHANGED broadcast. Play or pause is chosen only from
     * whether the state is Playing.
     */
    private void applyPlaybackState(AudioService.PlaybackState state) {
        updateControls(state == AudioService.PlaybackState.Playing);
        if (state == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            startBlinking();
            showStatus(resolveStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING));
        } else if (state == AudioService.PlaybackState.Paused) {
            stopBlinking();
            showStatus(CacheItem.CacheStatus.PAUSED);
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetProgress();
            startBlinking();
            showStatus(resolveStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED));
        } else if (state == AudioService.PlaybackState.Preparing) {
            startBlinking();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isRemote()) {
                    boolean cached = (cacheService != null && cacheService.isCached(item.uri));
                    if (!cached) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    private void resetProgress() {
        // Zeroes the bar and time text through the field and its lookup, without going through
        // getSeekBar.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void stopBlinking() {
        // This stops the ticks only. The time text keeps the visibility of the last tick.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    private void startBlinking() {
        // This does nothing until currentTimeText has been looked up. The text is shown at once,
        // and the timer then toggles it.
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the seek bar: from the live service when it is prepared on this track, and
     * otherwise from the cache's saved position. It then installs the drag listener and sets the
     * play or pause buttons. Without a service it does nothing.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean playingThisPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
            if (audioService.isPrepared() && playingThisPlaylist) {
                // The live duration from the service replaces the maximum that showTrack derived
                // from the item.
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
                if (audioService.isPlaying()) {
                    // This starts the once-per-second progressUpdater chain, which continues only
                    // while the service keeps playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                // When this track is not live, the saved cache position is shown, or 0 when there
                // is none.
                AudioItem audioItem = null;
                if (playlist != null) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (cacheService != null && audioItem != null) {

                    int position = cacheService.getPosition(audioItem.uri);
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new listener replaces the previous one each time this runs.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act. The setProgress calls made by the updater and receivers
                    // do not seek the service or rewrite the cache. A drag always stores the
                    // position, and it seeks the service only when the service is on this track.
                    if (fromUser && audioService != null) {
                        boolean playingThisPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
                        if (playingThisPlaylist) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentUri(), progress);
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
            // The ternary parses as (a || b) ? false : true, so pause is shown only when the
            // service is playing and that playback belongs to this track.
            updateControls(!audioService.isPlaying() || !playingThisPlaylist ? false : true);
        }
    }

    /**
     * Reacts to the audio service's state, position, track and error broadcasts, all delivered
     * through the local broadcast manager registered in onStart.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // A state counts as this page's only when it carries player type 2, the playlist's
                // current index is the shown track, and the broadcast item matches that current
                // item.
                boolean fromMyPlaylist = (playerType == 2 && playlist != null && audioItem != null && playlist.getCurrentIndex() == trackIndex && audioItem.isSameAs(playlist.getCurrentItem()));
                if (fromMyPlaylist) {
                    // The STATE extra must name a PlaybackState constant, because Enum.valueOf
                    // rejects any other name.
                    applyPlaybackState(AudioService.PlaybackState.valueOf(state));
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        updateGotoMenuItem();
                    }
                } else {
                    // A state for another playlist or track resets this page to a stopped look:
                    // zero progress, the play button shown, and the time blinking.
                    resetProgress();
                    updateControls(false);
                    startBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Only positions for the shown file move the bar. Each such position is also
                // stored in the cache, so it survives leaving the page.
                if (isCurrentFile(uri)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(uri, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for the now playing text
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // The page follows the service to its new track only when the service holds this
                // playlist.
                if (index != trackIndex && isPlaylistPlaying()) {
                    showTrack(index);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error label is shown only while a service is bound.
                if (audioService != null) {
                    showStatus(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Shows the byte progress of a running download and its end by cancel or error, but only for
     * the shown episode's URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    long current = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long max = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // A known total shows "x of y" and fills the progress bar. An unknown total,
                    // reported as 0, shows only the byte count and leaves the bar untouched.
                    if (max > 0) {
                        String message = FormatUtils.formatByteRange(context, current, max, context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusMessage(message);
                        updateDownloadProgress(FormatUtils.toIntExact(current), FormatUtils.toIntExact(max));
                    } else {
                        String message = FormatUtils.formatByteSize(context, current, context.getString(R.string.downloading_x_bytesize));
                        setStatusMessage(message);
                    }
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    showStatus(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        // A non-empty error message is shown through error_message; otherwise the
                        // generic ERROR label is used.
                        setStatusMessage(context.getString(R.string.error_message, error));
                    } else {
                        showStatus(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateDownloadMenuItems();
                }
            }
        }
    }

    /**
     * The bar is visible only while current is below max. For example, 500 of 1000 is shown, while
     * 1000 of 1000 is hidden.
     */
    private void updateDownloadProgress(int current, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(current);
            downloadProgress.setVisibility(current < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reacts to the cache service's load, download, delete, cancel, error and status broadcasts.
     * Every branch except LOADED ignores URIs other than the shown episode's.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Only a load of the shared cache file or of this activity's own file
                    // refreshes the download items.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604918412_be5afd9ec5_cache.dat")) {
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    hideDownloadProgress();
                    updateDownloadMenuItems();
                    showStatus(CacheItem.CacheStatus.DOWNLOADED);
                    setDownloadedStatus(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    // The deleted message stays for 4500 ms. After that, the status line shows the
                    // playback state if audio is playing or paused, or else the cache's status for
                    // the shown URI, and the download items are refreshed.
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showStatus(CacheItem.CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showStatus(CacheItem.CacheStatus.PAUSED);
                                    } else if (cacheService != null) {
                                        showStatus(cacheService.getStatus(getCurrentUri()));
                                    }
                                } else if (cacheService != null) {
                                    showStatus(cacheService.getStatus(getCurrentUri()));
                                }
                                updateDownloadMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604918412_be5afd9ec5_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    showStatus(CacheItem.CacheStatus.CANCELLED);
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, error));
                    } else {
                        showStatus(CacheItem.CacheStatus.ERROR);
                    }
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This branch reads the URI from the FILE extra rather than FROM_URI. The STATUS
                // extra must name a CacheStatus constant for valueOf.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
                        showStatus(status);
                        updateDownloadMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Records DOWNLOADED in the cache, with the audio service's current position when it is on
     * this track. -1 stands for no service on this track, and then only the status is set.
     */
    private void setDownloadedStatus(String uri) {
        if (uri != null && cacheService != null && playlist != null) {
            int position;
            // isPlayingCurrentTrack guarantees a bound service, so the position read below always
            // comes from a live service.
            if (isPlayingCurrentTrack()) {
                position = audioService.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                cacheService.setPositionAndStatus(uri, position, CacheItem.CacheStatus.DOWNLOADED);
            } else {
                cacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
            }
        }
    }
}
