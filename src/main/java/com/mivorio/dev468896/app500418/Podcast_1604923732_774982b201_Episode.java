/*
 * Shows one podcast episode taken from the shared current playlist and lets the user play, pause,
 * stop, rewind, stream, download, cancel a download or delete the cached file. In onStart the
 * activity binds to the playback service and the cache service and registers three local broadcast
 * receivers; onStop drops all of them, so most methods check each service reference for null.
 * trackIndex selects the shown item, and openTrack fills the views and then refreshes status,
 * progress, menus and controls. Broadcasts from the services update the play/pause buttons, seek
 * bar, status text and download bar, but only when the broadcast URI equals getCurrentFilePath.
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Overrides the base activity's hooks for title, colors, layout and ads. The playlist is not built
 * here: it comes from the playlist manager or is adopted from the bound audio service.
 */
public class Podcast_1604923732_774982b201_Episode extends MivorioActivity {

    /**
     * Static, so the value is shared by every instance. When false, onCreateContextMenu adds no
     * download items and both menu-visibility paths hide download, cancel and delete.
     */
    private static boolean downloadEnabled = true;

    private TextView statusText;
    private Playlist playlist;
    /**
     * -1 means not yet looked up; onCreate resolves it only while it is still -1, so a preset
     * value is kept.
     */
    int activityIndex = -1;
    /**
     * Index into playlist of the episode on screen, -1 when none is open. It changes only in
     * openTrack, after the item lookup succeeds, and in onCreate from saved state under the key
     * "Track".
     */
    private int trackIndex = -1;
    /**
     * When true, the share item is always shown as an action with an icon; when false,
     * onCreateOptionsMenu removes it from the menu.
     */
    private boolean shareEnabled = true;
    /**
     * Set by applyColors from its first argument and used as the background of the controls and
     * header layouts.
     */
    private int highlightColor;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Both listeners are shared: the play and pause buttons keep their own, while
     * setPlayPauseVisible swaps which one the buttons container gets.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * The Binding flags are set when bindService is requested and the Bound flags when
     * onServiceConnected runs; onStart checks both so it does not bind twice, and onStop clears
     * them.
     */
    private boolean cacheBound;
    private boolean audioBound;
    private boolean audioBinding;
    private boolean cacheBinding;

    private static AdHelper adHelper = new AdHelper();

    /**
     * Used only to delay the status refresh after a DELETED broadcast from the cache service.
     */
    private final Handler handler = new Handler();
    /**
     * Both references come from a WeakBinder in the connection callbacks and are null before
     * connection, after onStop and after a disconnect.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private ProgressBar downloadProgress;

    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Flipped on each blink tick; false at start, so the first tick hides the current time.
     */
    private boolean blinkVisible;

    /**
     * Text and icon tint until applyColor replaces it with the theme's toolbar text color or an
     * explicit color.
     */
    private int textColor = 0xDFFFFFFF;
    /**
     * Each tick toggles the current time label, so it blinks while the timer runs. Trace:
     * blinkVisible false hides the label and sets true, the next tick shows it and sets false.
     * Ticks do nothing until setCurrentTime has looked up the view.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Created in onCreate; onStart registers all three receivers with it, so it must exist before
     * onStart runs.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Defaults to STREAM and is replaced from preferences on each onStart. The Play action and the
     * play button pass it to playTrack, while the Stream action forces STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;

    @Override
    protected boolean isHomeActivity() {
        return true;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604923732_774982b201_activity_title);
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads depend on the static helper's answer for the key "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected void applyColors(int scrollIndex, int titleColor) {
        // A first argument of -1 leaves both backgrounds as they are; any other value is used as
        // the color. The title color is passed on to applyColor, where -1 means take the color
        // from the toolbar theme.
        if (scrollIndex != -1) {
            highlightColor = scrollIndex;

            LinearLayout view = (LinearLayout) findViewById(R.id.music_controls);
            if (view != null) {
                view.setBackgroundColor(highlightColor);
            }

            view = (LinearLayout) findViewById(R.id.episode_header);
            if (view != null) {
                view.setBackgroundColor(highlightColor);
            }
        }

        applyColor(titleColor);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        // finish runs before the base handling of the back key.
        finish();
        super.onBackPressed();
    }

    /**
     * The ids 11 to 19 are those added by onCreateContextMenu. Each action uses the bound service
     * directly when there is one, and otherwise sends an explicit intent to the service class so
     * the service handles it on its own. Cancel download does nothing without a bound cache
     * service.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case 14:// Stream
                playTrack(PlayerType.STREAM);
                break;
            case 15:// Play
                // Uses the preference player type, so with a download type and an uncached remote
                // item playTrack queues a download instead of playing.
                playTrack(playerType);
                break;
            case 16:// Pause
                // Pauses only when the service holds this playlist and this trackIndex.
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                break;
            case 17:// Stop
                // Stop goes through startService with the STOP action, and only when this playlist
                // is the one loaded in the service.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            case 18:// Rewind
                if (isPlayingThisPlaylist()) {
                    // audioService is non-null here because isPlayingThisPlaylist checks it. The
                    // stored position is reset for the playlist's current item, which can differ
                    // from the open track, while the seek bar resets only when the open track is
                    // the one playing.
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem item1 = playlist.getCurrentItem();
                        if (item1 != null) {
                            audioCacheService.setPosition(item1.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case 19:// Delete
                // The path is "" when no item is open at trackIndex; it is still handed to the
                // cache service or put into the intent.
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentFilePath());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    startService(intent);
                }
                break;
            case 11:// Download and play
                // Does nothing without a playlist or an item at trackIndex.
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null) {
                        // A fresh request code per call keeps each PendingIntent separate from
                        // earlier ones. The pending intent, which reopens playback of this track,
                        // goes to the bound cache service, or rides in the DOWNLOAD intent with
                        // AUTOPLAY true.
                        int requestCode = RequestCodes.next();
                        PendingIntent intent1 = Podcast_1604923732_774982b201.buildPlayPendingIntent(this, playlist, trackIndex, item1.title, requestCode);
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentFilePath(), false, true, intent1);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent1);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:// Download
                // Plain download: AUTOPLAY false in the fallback intent, and no pending intent.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFilePath(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:// Cancel download
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFilePath());
                }
                break;
            // Ids not listed go to the base class; every handled id returns true to consume the
            // event.
            default:
                return super.onContextItemSelected(item);
        }

        getString(R.string.Podcast_1604923732_774982b201_activity_title);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before onStart, which registers the receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923732_774982b201_activity_title);

        // The controls come from a ViewStub. With an inflated id of -1 (View.NO_ID) the inflated
        // root keeps whatever id the episode_controls layout gives it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(-1);
            View stubContent = stub.inflate();
            if (stubContent == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each view is looked up only while its field is null. Registering it for a context menu
        // makes a long press open the menu built in onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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

        if (activityIndex == -1) {
            // Index of the podcast list activity class, later passed to
            // ActivityUtils.getActivityTitle.
            activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923732_774982b201");
        }

        // Restores the index written by onSaveInstanceState. onStart loads the playlist and then
        // reopens a restored index in preference to the intent's TRACK_INDEX.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    openTrack(trackIndex);
                }
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent1 = getIntent();
            if (intent1 != null) {
                int index = intent1.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604923732_774982b201_PlaylistManager.getCurrentPlaylist();
                openTrack(index);
            }
        }

        // The content banner is loaded here as well as in loadAds.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 makes applyColor take the text color from the toolbar theme.
        applyColor(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextInfo) {
        super.onCreateContextMenu(menu, view, contextInfo);
        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);

            if (item == null || !item.isRemote() || audioCacheService.isCached(getCurrentFilePath())) {
                // With no audio service, isPlayingThisTrack is false, so the condition stops at
                // its first operand and Play is added without touching audioService.
                if (audioService == null) {
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    // Example: this track playing gives Pause and Stop; this track paused gives
                    // Play and Stop; another track playing gives Play only.
                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingThisTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            } else {
                // Download items appear only while the cache status is not QUEUED, DOWNLOADING,
                // DOWNLOADED or PLAYING, e.g. for NONE, CANCELLED or ERROR.
                if (downloadEnabled && canDownload(getCurrentFilePath())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(getCurrentFilePath())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }

                // Stream is offered unless the cache reports the file as streaming, downloading,
                // downloaded, playing or paused.
                boolean canStream = true;
                String path = getCurrentFilePath();
                if (audioCacheService != null) {
                    CacheStatus status = audioCacheService.getStatus(path);
                    if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED
                            || status == CacheStatus.PLAYING || status == CacheStatus.PAUSED) {
                        canStream = false;
                    }
                }
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }

                // Short-circuit evaluation keeps audioService from being read when
                // isPlayingThisTrack is false.
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }

            // Rewind only makes sense once the seek bar is past 0.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            // Delete is offered whenever the current path is cached, in either branch.
            if (audioCacheService.isCached(getCurrentFilePath())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            final MenuItem menuShare = menu.findItem(R.id.share);
            if (menuShare != null) {
                menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuShare != null) {
                    menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // With sharing off, the share item is removed from the menu instead of hidden.
            menu.removeItem(R.id.share);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // The blink timer is stopped before the activity is torn down.
        stopBlink();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist current = Podcast_1604923732_774982b201_PlaylistManager.getCurrentPlaylist();
            if (current != null) {
                playlist = current;
            }

            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                openTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            // Opens the playlist's current index; a toast explains when there is no current index
            // or no playlist. The event is consumed in every case.
            case R.id.goto_current_track:
                int message;

                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        openTrack(currentIndex);
                        return true;
                    }

                    message = R.string.no_current_track;
                } else {
                    message = R.string.error_no_playlist;
                }

                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return true;// Consume the menu event

            // Stop, rewind, delete, download and cancel repeat the matching context-menu actions;
            // download here never sets autoplay.
            case R.id.stop:
                if (isPlayingThisPlaylist()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            case R.id.rewind:
                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem item1 = playlist.getCurrentItem();
                        if (item1 != null) {
                            audioCacheService.setPosition(item1.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentFilePath());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    startService(intent);
                }
                return true;

            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFilePath(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFilePath());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFilePath());
                }
                return true;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            case R.id.share:
                // Builds "title (artist, album, date) uri", omitting missing parts. Example: title
                // "Ep 5", artist "Host", no album, unparseable date gives "Ep 5 (Host) " followed
                // by the uri, because a date that fails to parse appends nothing. With only an
                // unparseable date the result has an empty "()".
                String sharedItemLink = "";
                String subject = getTitle().toString();

                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        String title = item2.title;
                        String albumArtist = item2.artist;
                        String albumTitle = item2.album;
                        String date = item2.date;

                        // A part counts only when it is non-null and non-empty.
                        boolean hasAlbumArtist = albumArtist != null && albumArtist.length() > 0;
                        boolean hasAlbumTitle = albumTitle != null && albumTitle.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;

                        if (hasAlbumArtist || hasAlbumTitle || hasDate) {
                            title += " (";
                            if (hasAlbumArtist) {
                                title += albumArtist;

                                if (hasAlbumTitle) {
                                    title += ", " + albumTitle;
                                }

                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        // The date is shown abbreviated and without time.
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbumTitle) {
                                title += albumTitle;

                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }

                        title += " ";
                        title += item2.uri;

                        sharedItemLink = title;
                    }
                    // Once a playlist is set, the subject is the built link text, which stays ""
                    // when trackIndex has no item; the window title is used only when there is no
                    // playlist.
                    subject = sharedItemLink;
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text;
                // The subject is formatted into the listening_to string and shared as plain text
                // through a chooser of ACTION_SEND handlers.
                text = getString(R.string.listening_to, subject);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean visible = playing && currentIndex != -1 && currentIndex != trackIndex;
                gotoCurrentItem.setVisible(visible);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Without downloads enabled, a bound cache service or a playlist, all three download items
        // are hidden.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String filePath = getCurrentFilePath();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = (item != null && item.isRemote() && !audioCacheService.isCached(filePath));

            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && canDownload(filePath));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(filePath));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFilePath()));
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1604923732_774982b201_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            if (trackIndex != -1) {
                openTrack(trackIndex);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        openTrack(index);
                    }
                }
            }
        }

        // Read on every start so a preference changed elsewhere applies on return.
        playerType = PodcastPreferences.getPlayerType(this);

        // BIND_AUTO_CREATE creates the service if needed; audioBinding set first stops a second
        // bind before onServiceConnected arrives.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            // PLAYER_TYPE 2 must match the value checked in AudioServiceReceiver and the
            // playerType set in playTrack.
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent crIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after this
            // activity unbinds. BIND_IMPORTANT raises its priority while bound.
            startService(crIntent);
            bindService(crIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (cacheBound && audioCacheService != null) {
            // Already bound: repeats the file setup done in cacheConnection, merging the shared
            // cache file and switching to this podcast's file.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923732_774982b201_cache.dat");
        }

        // Each receiver is registered once per start; onStop unregisters it and sets the field to
        // null so the next onStart registers a new one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter2.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter2.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter2.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter2);
            }
        }

        if (audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
            }
        }

        // With no audio service yet this only looks up the seek bar again; the connection callback
        // calls it again once bound.
        refreshProgressBar();
    }

    @Override
    public void onStop() {
        // Everything taken in onStart is given back here. audioConnection is unbound even when
        // only binding was requested, because bindService already registered the connection.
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
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Cleared so the next lookups find the views again; the other cached views are kept.
        statusText = null;
        seekBar = null;
    }

    /**
     * Prefers the cache service's status and uses the fallback only when that status is NONE or
     * the cache is unbound. Example: playing a downloaded file shows DOWNLOADED; a file unknown to
     * the cache shows PLAYING.
     */
    private CacheStatus resolveCacheStatus(String path, CacheStatus fallback) {
        CacheStatus status = CacheStatus.NONE;
        if (this.audioCacheService != null) {
            status = this.audioCacheService.getStatus(path);
        }
        if (status != CacheStatus.NONE) {
            return status;
        }
        return fallback;
    }

    /**
     * startService keeps playback going on its own, and binding gets the service reference. If
     * already bound, no new onServiceConnected will come, so the progress bar is refreshed here
     * instead.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshProgressBar();
        }
    }

    /**
     * Adds an item only when none with that id exists, so each id appears once, with no group and
     * no order.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, titleId);
        }
    }

    /**
     * STOPPED and READY show an empty status; every other status shows its label, so status must
     * not be null.
     */
    private void updateStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText == null) {
            return;
        }

        if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
            statusText.setText("");
        } else {
            statusText.setText(status.getLabel(this));
        }
    }

    /**
     * Does nothing without a playlist or when trackIndex is not valid. The service gets this
     * playlist with autoplay, then the item decides the path: local file or asset plays directly;
     * a remote non-live item plays from cache, streams, or is queued for download. Live-stream
     * items match neither branch and start nothing here.
     */
    private void playTrack(PlayerType playerType) {
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {

                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    // Set directly on the service too, matching the PLAYER_TYPE extra in the
                    // intent.
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.isLocalFile() || item.isAsset()) {
                        Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                        // The seek bar value in milliseconds becomes the start position, and it is
                        // stored in the cache so reopening the track shows the same point.
                        int seekPosition = getSeekPosition();
                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(item.uri, seekPosition);
                        }

                        updateStatusText(CacheStatus.PLAYING);
                        startAudioService(startIntent);
                    } else if (!item.isLiveStream() && item.isRemote()) {

                        if (audioCacheService != null) {
                            if (audioCacheService.isCached(item.uri)) {
                                // Play from cache
                                Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                                int seekPosition = getSeekPosition();
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                                audioCacheService.setPosition(item.uri, seekPosition);

                                CacheStatus status = CacheStatus.PLAYING;
                                // Shows STREAMING instead of PLAYING when the service is already
                                // streaming this track.
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                                    status = CacheStatus.STREAMING;
                                }
                                updateStatusText(status);
                                startAudioService(startIntent);
                            } else if (playerType == PlayerType.STREAM) {
                                // Stream
                                Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                                // audioCacheService is known non-null inside this branch.
                                audioCacheService.setPosition(item.uri, seekPosition);

                                CacheStatus status = CacheStatus.STREAMING;
                                // The status text follows what the service is doing: PLAYING if it
                                // already plays this track from a local file, STREAMING otherwise.
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) {
                                    status = CacheStatus.PLAYING;
                                } else {
                                    status = CacheStatus.STREAMING;
                                }
                                updateStatusText(status);
                                startAudioService(startIntent);
                            } else {
                                // Start download
                                if (canDownload(item.uri) && item.uri != null && item.uri.length() > 0) {
                                    if (StorageUtils.isStorageAvailable()) {
                                        audioCacheService.setPosition(item.uri, getSeekPosition());
                                        // download returns false when the download could
                                        // not be queued.
                                        if (!audioCacheService.download(item.uri, true)) {
                                            Toast.makeText(Podcast_1604923732_774982b201_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(Podcast_1604923732_774982b201_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            // Remote items cannot be played or downloaded without the cache
                            // service.
                            Toast.makeText(Podcast_1604923732_774982b201_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * true means playing: pause shows, play hides and a tap on the buttons container pauses. false
     * shows play and makes a tap start playTrack.
     */
    private void setPlayPauseVisible(boolean visible) {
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
            buttonsView.setOnClickListener(visible ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False without a cache service; otherwise true for every status except QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING.
     */
    private boolean canDownload(String filePath) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(filePath);
        return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
    }

    /**
     * Counts only DOWNLOADING; a QUEUED file gives false, unlike isQueuedOrDownloading.
     */
    private boolean isDownloading(String filePath) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(filePath);
        return (status == CacheStatus.DOWNLOADING);
    }

    /**
     * -1 asks for the toolbar theme's text color; if the theme attribute resolves to 0, textColor
     * keeps its previous value. The color then tints both buttons (SRC_IN keeps the icon shape)
     * and five text views.
     */
    private void applyColor(int color) {
        if (color == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                textColor = color;
            }
        } else {
            textColor = color;
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textview = (TextView) findViewById(R.id.time_current);
        if (textview != null) {
            textview.setTextColor(textColor);
        }

        textview = (TextView) findViewById(R.id.status_text);
        if (textview != null) {
            textview.setTextColor(textColor);
        }

        textview = (TextView) findViewById(R.id.time_total);
        if (textview != null) {
            textview.setTextColor(textColor);
        }

        textview = (TextView) findViewById(R.id.track_text);
        if (textview != null) {
            textview.setTextColor(textColor);
        }

        textview = (TextView) findViewById(R.id.date_text);
        if (textview != null) {
            textview.setTextColor(textColor);
        }
    }

    private boolean isQueuedOrDownloading(String filePath) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(filePath);
        return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
    }

    /**
     * An index with no item, e.g. -1, returns before anything changes. trackIndex is set before
     * the views are filled because getCurrentFilePath and the visibility and status helpers called
     * later read it.
     */
    private void openTrack(int trackToOpen) {
        if (playlist == null) {
            return;
        }

        AudioItem item = playlist.getItem(trackToOpen);
        if (item == null) {
            return;
        }

        trackIndex = trackToOpen;

        String title = item.title;
        String description = item.description;
        String date = item.date;

        // A parseable date is shown as a relative span rounded to minutes; an unparseable one is
        // shown raw; an empty or missing date hides the date view.
        String formattedDate = "";
        if (date != null && date.length() > 0) {
            Date d = DateParser.parse(date);
            Date now = new Date();
            if (d != null) {
                formattedDate = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                formattedDate = date;
            }
        }

        TextView textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(title);
        }

        textView = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // One-based text: trackIndex 0 in a 12-item playlist passes 1 and 12 to the x_of_y
            // string.
            String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (textView != null) {
                textView.setText(trackText);
                textView.setVisibility(View.VISIBLE);
            }
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        textView = (TextView) findViewById(R.id.date_text);
        if (formattedDate != null && formattedDate.length() > 0) {
            if (textView != null) {
                textView.setText(formattedDate);
                textView.setVisibility(View.VISIBLE);
            }
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        textView = (TextView) findViewById(R.id.description_text);
        if (textView != null) {
            // Only null gets the placeholder; an empty description is shown as empty.
            if (description == null) {
                description = getString(R.string.no_description);
            }
            textView.setText(description);
        }

        TextView headingView = (TextView) findViewById(R.id.artist_heading);
        View lineView = findViewById(R.id.artist_line);
        textView = (TextView) findViewById(R.id.artist_text);
        String artist = "";
        if (artist != null && artist.length() > 0) {
            if (headingView != null) {
                headingView.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
                lineView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setText(artist);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (headingView != null) {
                headingView.setVisibility(View.GONE);
            }
            if (lineView != null) {
                lineView.setVisibility(View.GONE);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        // Status and progress come from the cache service and are skipped while it is unbound.
        refreshStatus(item.uri);

        // With no cache service the status is NONE, so the download bar is hidden.
        if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // item.duration is in seconds and the seek bar in milliseconds: 1800 seconds gives a max
        // of 1,800,000. A duration of 0 leaves the previous max and total time in place.
        if (item.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(item.duration));
            SeekBar bar = getSeekBar();
            if (bar != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }

        updateProgressFromCache(item.uri);

        updateGotoVisibility();
        updateMenuVisibility();
        updateControls();

        String activityTitle = getString(R.string.Podcast_1604923732_774982b201_activity_title);
        StringBuilder customPartBuilder = new StringBuilder();
        customPartBuilder.append("Podcast");
        customPartBuilder.append(" (");
        customPartBuilder.append(ActivityUtils.getActivityTitle(this, activityIndex));
        customPartBuilder.append(")");
        String customPart = customPartBuilder.toString();
    }

    /**
     * null or "" never matches, so with no open track no broadcast is taken as being about it.
     */
    private boolean isCurrentTrack(String filePath) {
        if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFilePath())) {
            return true;
        }
        return false;
    }

    /**
     * NONE when the cache service is unbound.
     */
    private CacheStatus getCacheStatus(String filePath) {
        CacheStatus status = CacheStatus.NONE;
        if (this.audioCacheService != null) {
            status = this.audioCacheService.getStatus(filePath);
        }
        return status;
    }

    /**
     * Shows free text and skips the label mapping used by updateStatusText.
     */
    private void setStatusMessage(String status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * Does nothing while the cache service is unbound.
     */
    private void refreshStatus(String filePath) {
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(filePath);
            updateStatusText(status);
        }
    }

    /**
     * Does nothing while the cache service is unbound.
     */
    private void updateProgressFromCache(String filePath) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getPosition(filePath);
            // Like refreshProgressBar, a stored progress of 0 puts the seek bar back at 0:00.
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTime(FormatUtils.formatMilliseconds(progress));
            } else {
                resetProgress();
            }
        }
    }

    /**
     * Both time labels are looked up once and kept until the activity ends.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Reconciles playlists on connect. Same playlist: adopt the service's instance, which carries
     * its current index. Different playlist: leave the service alone while it is preparing,
     * playing or paused, otherwise hand ours over. Empty or missing service playlist: hand ours
     * over. With no playlist here, adopt the service's when its player type is 2 and it belongs to
     * this activity class.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a WeakBinder; its reference can already be cleared, and then
            // nothing is bound.
            Object obj = ((WeakBinder) service).reference.get();
            audioService = (AudioService) obj;
            if (audioService == null) {
                return;
            }

            audioBound = true;

            // Called once audioService is set, so the seek bar reflects the service's position
            // before the playlist is reconciled.
            refreshProgressBar();

            if (playlist != null) {
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(activePlaylist)) {
                        playlist = activePlaylist;
                    } else {
                        if (activePlaylist.state == AudioService.PlaybackState.Preparing
                                || activePlaylist.state == AudioService.PlaybackState.Playing
                                || activePlaylist.state == AudioService.PlaybackState.Paused) {
                            // Leave the playlist as-is
                        } else {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // Lets onPrepareOptionsMenu run again now that the service is known.
                supportInvalidateOptionsMenu();

                if (audioService != null) {
                    // Paused on the open track: the time label stops blinking.
                    if (playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                            stopBlink();
                        }
                    }
                }
            } else {
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String className1 = Podcast_1604923732_774982b201_Episode.this.getClass().getName();
                        if (className1.equals(activePlaylist.activityClassName) || className1.contains(activePlaylist.activityName)) {
                            playlist = activePlaylist;
                            // openTrack ignores an index with no item, such as -1.
                            openTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Runs when the service process goes away, not on unbindService; references are
            // dropped so null checks take the unbound paths.
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Sets up the cache files, then shows the open track's status and, unless the audio service is
     * on that track, its stored position.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Object obj = ((WeakBinder) service).reference.get();
            audioCacheService = (AudioCacheService) obj;
            // Set before the null check, so onStop still unbinds when the weak reference is
            // already cleared.
            cacheBound = true;
            if (audioCacheService == null) {
                return;
            }

            // Runs before the status and position lookups below, which then read this podcast's
            // cache file.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923732_774982b201_cache.dat");

            if (playlist != null) {
                AudioItem item2 = playlist.getItem(trackIndex);
                if (item2 != null) {
                    refreshStatus(item2.uri);

                    boolean isOpenTrack = false;
                    // When the service plays this track, its position wins and the cache position
                    // is not shown.
                    if (audioService != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            audioService.currentIndex == trackIndex) {
                        isOpenTrack = true;
                    }

                    if (!isOpenTrack) {
                        updateProgressFromCache(item2.uri);// Show the position stored in the cache.
                    }
                }

                updateMenuVisibility();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Looked up lazily; onStop clears the field, so a new lookup follows.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Each predicate adds a condition: same playlist in the service, then the playlist's current
     * index equals trackIndex, then the service's current index equals trackIndex as well.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isCurrentIndex() {
        return (playlist != null && playlist.getCurrentIndex() == trackIndex);
    }

    private boolean isPlayingThisTrack() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
    }

    /**
     * Nothing happens unless the service plays this track. PAUSED is written to the cache first,
     * then the PAUSE action is sent to the service.
     */
    private void pausePlayback() {
        boolean playingThisTrack = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
        if (playingThisTrack) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentFilePath(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * The seek bar value in milliseconds, or 0 when there is no seek bar.
     */
    private int getSeekPosition() {
        int seekPosition;
        if (getSeekBar() != null) {
            seekPosition = seekBar.getProgress();
        } else {
            seekPosition = 0;
        }
        return seekPosition;
    }

    /**
     * The item uri is the key for cache lookups and broadcast matching; "" when there is no
     * playlist or no item at trackIndex.
     */
    private String getCurrentFilePath() {
        String filePath = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                filePath = item.uri;
            }
        }
        return filePath;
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
     * Changes visibility and rebuilds the menu only when the computed value differs, so repeated
     * calls cost nothing.
     */
    private void updateGotoVisibility() {
        if (gotoCurrentItem != null) {
            boolean currentlyVisible = gotoCurrentItem.isVisible();
            boolean shouldBeVisible = (audioService != null && trackIndex != -1 && isPlayingThisPlaylist() && !isCurrentIndex());
            if (currentlyVisible != shouldBeVisible) {
                gotoCurrentItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Computes the same download, cancel and delete visibility as the menu preparation, but
     * changes only items whose visibility differs and invalidates the menu once at the end if any
     * changed.
     */
    private void updateMenuVisibility() {
        boolean invalidate = false;

        if (audioCacheService != null && playlist != null) {
            String filePath = getCurrentFilePath();
            AudioItem item = playlist.getItem(trackIndex);
            // Download and cancel need a remote item that is not yet cached.
            boolean canDownloadFile = (item != null && item.isRemote() && !audioCacheService.isCached(filePath));

            if (downloadItem != null) {
                boolean currentlyVisible = downloadItem.isVisible();
                boolean shouldBeVisible = (canDownloadFile && canDownload(filePath));
                if (currentlyVisible != shouldBeVisible) {
                    invalidate = true;
                    downloadItem.setVisible(shouldBeVisible);
                }
            }
            if (cancelDownloadItem != null) {
                boolean currentlyVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = (canDownloadFile && isDownloading(filePath));
                if (currentlyVisible != shouldBeVisible) {
                    invalidate = true;
                    cancelDownloadItem.setVisible(shouldBeVisible);
                }
            }
            if (deleteItem != null) {
                boolean currentlyVisible = deleteItem.isVisible();
                boolean shouldBeVisible = (item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFilePath()));
                if (currentlyVisible != shouldBeVisible) {
                    invalidate = true;
                    deleteItem.setVisible(shouldBeVisible);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                invalidate = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                invalidate = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                invalidate = true;
                deleteItem.setVisible(false);
            }
        }

        if (invalidate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Applies the service's current state to the controls, the same way the STATE_CHANGED handler
     * does: Playing refreshes progress, blinks and shows the cache status or PLAYING; Paused stops
     * blinking; Stopped resets progress and shows the cache status or a blank; Preparing shows
     * buffering for uncached remote items.
     */
    private void updateControls() {
        if (audioService != null) {
            boolean flag = audioService.isPlaying();
            setPlayPauseVisible(flag);

            AudioService.PlaybackState playbackState = audioService.getState();
            if (playbackState == AudioService.PlaybackState.Playing) {
                refreshProgressBar();
                startBlink();
                String filePath = getCurrentFilePath();
                CacheStatus status = resolveCacheStatus(filePath, CacheStatus.PLAYING);
                updateStatusText(status);
            } else if (playbackState == AudioService.PlaybackState.Paused) {
                stopBlink();
                CacheStatus status = CacheStatus.PAUSED;
                updateStatusText(status);
            } else if (playbackState == AudioService.PlaybackState.Stopped) {
                resetProgress();
                startBlink();
                String filePath = getCurrentFilePath();
                CacheStatus status = resolveCacheStatus(filePath, CacheStatus.STOPPED);
                updateStatusText(status);
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
                startBlink();

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote() &&
                            (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Puts the seek bar and current time back to 0:00.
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
     * Always looks the seek bar up again and returns if it is missing; with no audio service
     * nothing else happens. When the service is prepared on this track, range and position come
     * from the service; otherwise the position stored in the cache is shown.
     */
    private void refreshProgressBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar == null) {
            return;
        }

        if (audioService != null) {
            boolean playlistEquals = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean trackEquals = (playlistEquals && audioService.currentIndex == trackIndex);
            // Example: a prepared track 1,800,000 ms long at 65,000 ms sets max 1,800,000 and
            // progress 65,000; a position of 0 or less shows 0:00.
            if (audioService.isPrepared() && trackEquals) {
                // The duration and position are in milliseconds. The seek bar range therefore
                // matches seekTo and setPosition.
                int max = audioService.getDuration();
                seekBar.setMax(max);

                String timeText;
                int pos = audioService.getPosition();
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    timeText = FormatUtils.formatMilliseconds(pos);
                } else {
                    seekBar.setProgress(0);
                    timeText = "0:00";
                }
                setCurrentTime(timeText);

                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(FormatUtils.formatMilliseconds(duration));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // Starts the once-per-second update loop only while playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item;

                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (this.audioCacheService != null && item != null) {
                    int progress = this.audioCacheService.getPosition(item.uri);
                    String timeText;
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        timeText = FormatUtils.formatMilliseconds(progress);
                    } else {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTime(timeText);
                } else {
                    // No cache service or no item: the bar goes to 0 and the time label is left
                    // unchanged.
                    seekBar.setProgress(0);
                }
            }

            // Replaces any earlier listener on each refresh.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                    // Only user drags count. The service seeks only when it is on this track, but
                    // the label and the cached position always update, so dragging on an episode
                    // that is not playing changes where playTrack will start it.
                    if (fromUser && audioService != null) {
                        boolean samePlaylistAndIndex = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex;
                        if (samePlaylistAndIndex) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(getCurrentFilePath(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // nothing to do
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // nothing to do
                }
            });

            // Pause shows only when the service plays this exact track.
            boolean visible = false;
            if (audioService.isPlaying()) {
                boolean samePlaylistAndIndex = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex;
                if (samePlaylistAndIndex) {
                    visible = true;
                }
            }
            setPlayPauseVisible(visible);
        }
    }

    /**
     * Reschedules itself every 1000 ms while playing; a paused service gets one last update and
     * the loop ends. Once onStop clears seekBar or the service, the next run stops the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Updates the seek bar every second while the track plays

            if (seekBar != null && audioService != null) {
                if (audioService.isPlaying() || audioService.isPaused()) {
                    boolean isOpenTrack = false;
                    if (playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            audioService.currentIndex == trackIndex) {
                        isOpenTrack = true;
                    }

                    if (isOpenTrack) {
                        int position = audioService.getPosition();
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTime(FormatUtils.formatMilliseconds(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    /**
     * Starts only after setCurrentTime has looked up the label, and makes the label visible right
     * away.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.start();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both listeners forward to the activity's own methods.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            playTrack(playerType);
            String activityTitle = getString(R.string.Podcast_1604923732_774982b201_activity_title);
        }
    }

    /**
     * Handles playback broadcasts. STATE_CHANGED acts only when the player type is 2 and the
     * playlist's current item is the open track and equals the broadcast's item; otherwise the
     * controls fall back to stopped with the play button. Position, track-change and error
     * broadcasts are matched against the open track or playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                if (playerType == 2 &&
                        Podcast_1604923732_774982b201_Episode.this.playlist != null &&
                        currentItem != null &&
                        Podcast_1604923732_774982b201_Episode.this.playlist.getCurrentIndex() == trackIndex &&
                        currentItem.isSameAs(Podcast_1604923732_774982b201_Episode.this.playlist.getCurrentItem())) {

                    // The state string must be a PlaybackState name; its effect mirrors
                    // updateControls.
                    AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(state);
                    setPlayPauseVisible(newState == AudioService.PlaybackState.Playing);

                    if (newState == AudioService.PlaybackState.Playing) {
                        refreshProgressBar();
                        startBlink();
                        String filePath = getCurrentFilePath();
                        CacheStatus status = resolveCacheStatus(filePath, CacheStatus.PLAYING);
                        updateStatusText(status);
                    } else if (newState == AudioService.PlaybackState.Paused) {
                        stopBlink();
                        CacheStatus status = CacheStatus.PAUSED;
                        updateStatusText(status);
                    } else if (newState == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        startBlink();
                        String filePath = getCurrentFilePath();
                        CacheStatus status = resolveCacheStatus(filePath, CacheStatus.STOPPED);
                        updateStatusText(status);
                    } else if (newState == AudioService.PlaybackState.Preparing) {
                        startBlink();

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isRemote() &&
                                    (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }

                    // The goto item is rechecked when playback starts.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        updateGotoVisibility();
                    }
                } else {
                    // The broadcast concerns another track or player, so the open episode is shown
                    // as not playing.
                    resetProgress();
                    setPlayPauseVisible(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Only the open track's position is applied, and it is also stored in the cache.
                if (isCurrentTrack(filePath)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(filePath, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The local trackIndex hides the field, so the field is named through the outer
                // instance. The screen follows the service to its new track when the service plays
                // this playlist.
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (trackIndex != Podcast_1604923732_774982b201_Episode.this.trackIndex && isPlayingThisPlaylist()) {
                    openTrack(trackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the audio service is bound.
                if (audioService != null) {
                    updateStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles cache broadcasts; each one except LOADED acts only when its uri equals the open
     * track's path.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Either the shared cache file or this podcast's file finished loading, so cached
                // states may have changed.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923732_774982b201_cache.dat"))) {
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFilePath())) {
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFilePath())) {
                    // Finished or already cached: hide the download bar and show DOWNLOADED.
                    hideDownloadProgress();

                    updateMenuVisibility();
                    updateStatusText(CacheStatus.DOWNLOADED);
                    if (filePath != null && audioCacheService != null && playlist != null) {
                        // -1 marks "no audio service on this track". In that case only the
                        // DOWNLOADED status is stored; otherwise the service position is stored
                        // together with it.
                        int seekPosition = -1;
                        if (isPlayingThisTrack()) {
                            seekPosition = audioService.getPosition();
                        }
                        if (seekPosition != -1) {
                            audioCacheService.setPositionAndStatus(filePath, seekPosition, CacheStatus.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(filePath, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFilePath())) {
                    setStatusMessage(context.getString(R.string.status_deleted));

                    // Shows the deleted message, then after 4.5 seconds replaces it with the
                    // current playback or cache status and refreshes the menu.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        updateStatusText(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        updateStatusText(CacheStatus.PAUSED);
                                    } else if (audioCacheService != null) {
                                        CacheStatus status = audioCacheService.getStatus(getCurrentFilePath());
                                        updateStatusText(status);
                                    }
                                } else {
                                    if (audioCacheService != null) {
                                        CacheStatus status = audioCacheService.getStatus(getCurrentFilePath());
                                        updateStatusText(status);
                                    }
                                }
                                updateMenuVisibility();
                            }
                        }, 4500);
                    }

                    // The toast appears at once, alongside the delayed status refresh.
                    Toast.makeText(Podcast_1604923732_774982b201_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFilePath())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (filePath != null && filePath.length() > 0 && filePath.equals(getCurrentFilePath())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (filename != null && filename.length() > 0 && filename.equals(getCurrentFilePath())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        // The status extra must be a CacheStatus name.
                        CacheStatus status = CacheStatus.valueOf(statusString);
                        updateStatusText(status);
                        updateMenuVisibility();
                    }
                }
            }
        }
    }

    /**
     * Handles downloader broadcasts for the open track: progress updates the status text and
     * download bar, while cancel and error hide the bar and refresh the menus.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFilePath())) {
                    long downloaded = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // A known total shows "x of y" and a bar that hides once value reaches max,
                    // e.g. 5,000,000 of 20,000,000 bytes keeps it visible at a quarter. A total of
                    // 0 means unknown, so only the byte count is shown.
                    if (total > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                        int value = FormatUtils.toIntExact(downloaded);
                        int max = FormatUtils.toIntExact(total);
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(value);
                            downloadProgress.setVisibility(value < max ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, downloaded, context.getString(R.string.downloading_x_bytesize)));
                    }

                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFilePath())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuVisibility();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFilePath())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuVisibility();
                }
            }
        }
    }
}
