/*
 * Displays one episode of the current podcast playlist and controls its playback, download cache
 * and sharing from that screen. onStart binds a playback service and a cache service and registers
 * three local broadcast receivers, and onStop undoes all of it, so the service references and
 * receivers are only live between those two calls. The shared state is playlist plus trackIndex:
 * loadTrack sets trackIndex and redraws the views, and most helpers read the displayed episode's
 * URI through getCurrentUri, which the receivers also use to drop events about other episodes.
 * Commands reach each service as a direct call when it is bound, or otherwise as an action intent,
 * and every play request carries player type 2. Views refresh from service callbacks, broadcasts
 * and a one-second progress poll.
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

public class Podcast_1604925920_267ec05709_Episode extends MivorioActivity {
    /**
     * Ids for items added to the long-press context menu by onCreateContextMenu and handled in
     * onContextItemSelected. They must stay distinct from each other because addMenuItem uses
     * findItem on the id to skip an item that is already present.
     */
    private static final int MENU_ITEM_PLAY_AND_DOWNLOAD_ID = 11;
    private static final int MENU_ITEM_DOWNLOAD_ID = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD_ID = 13;
    private static final int MENU_ITEM_STREAM_ID = 14;
    private static final int MENU_ITEM_PLAY_ID = 15;
    private static final int MENU_ITEM_PAUSE_ID = 16;
    private static final int MENU_ITEM_STOP_ID = 17;
    private static final int MENU_ITEM_REWIND_ID = 18;
    private static final int MENU_ITEM_DELETE_ID = 19;

    /**
     * Static, so it is shared by every instance of this screen. When false, onPrepareOptionsMenu
     * hides the download, cancel and delete options, and the context menu leaves out its two
     * download entries.
     */
    private static boolean downloadEnabled = true;

    /**
     * Holds -1 until onCreate looks it up through ActivityUtils.indexOfActivityClass. loadTrack
     * later passes it to ActivityUtils.getActivityTitle.
     */
    int styleIndex = -1;

    /**
     * Static helper that is shared across instances; isAdEnabled asks it whether ads are on.
     */
    private static AdHelper appHelper = new AdHelper();

    /**
     * Set in onCreate, before onStart registers the receivers through it. Each receiver field
     * below stays null while that receiver is unregistered, which is how onStart and onStop know
     * whether to register or unregister it.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * The playlist being shown. It comes from the playlist manager or is replaced by the playback
     * service's own instance once that service connects.
     */
    private Playlist playlist;
    /**
     * Index of the episode on screen, or -1 before any is loaded. Only loadTrack assigns it, and
     * only after playlist.getItem returned an item for that index. It is saved under "Track"
     * across recreation.
     */
    private int trackIndex = -1;

    /**
     * When true, the share entry is forced into the action bar with an icon; when false,
     * onCreateOptionsMenu removes it.
     */
    private boolean showShare = true;
    private int headerColor;
    /**
     * Set in the connection callbacks and reset to null on disconnect and in onStop, so every use
     * first checks it for null.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean serviceBound;
    /**
     * Marks a bindService call still waiting for onServiceConnected, so onStart does not bind a
     * second time. onStop clears it together with serviceBound.
     */
    private boolean serviceBindRequested;
    private boolean cacheServiceBound;
    /**
     * Works the same way for the cache service as serviceBindRequested does for the playback
     * service.
     */
    private boolean cacheBindRequested;
    /**
     * Captured in onCreateOptionsMenu and null until the options menu exists, so
     * updateGotoTrackItem, updateDownloadMenuItems and onPrepareOptionsMenu each check for null
     * first.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Looked up on first use by the progress receiver or by hideDownloadProgress.
     */
    private ProgressBar downloadProgress;

    /**
     * These view fields are filled on first use by the small setter helpers. onStop clears
     * statusText and seekBar, so the next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Used by the cache DELETED branch to restore the status line after a delay.
     */
    private final Handler handler = new Handler();
    /**
     * Flips on each blink tick. It starts false, so the first tick hides the current-time text and
     * the next tick shows it again.
     */
    private boolean blinkVisible;
    // Toggles the current time text on and off while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // currentTimeText is only looked up by setCurrentTimeText. Before that first lookup a
            // tick changes nothing.
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Default tint for the controls and texts. applyThemeColor overwrites it with the toolbar
     * theme's text color or with an explicit color.
     */
    private int textColor = 0xDFFFFFFF;

    /**
     * Player type used by the play button and by the context "play" entry. onStart replaces it
     * with the value from the podcast preferences.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Kept as fields so that updatePlayButtons can swap which one handles taps on the whole
     * buttons container.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /*
     * Lifecycle Methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here, before onStart uses it to register the receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604925920_267ec05709_activity_title);

        // Inflates the episode controls into the stub. Setting the inflated id to View.NO_ID keeps
        // the id from the inflated layout itself. If the stub is absent, the lookups below simply
        // find nothing.
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        // Registering the buttons for a context menu makes a long press open the menu built in
        // onCreateContextMenu, while a short tap goes to the click listener.
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        // The container gets only the context menu here; updatePlayButtons later gives it a click
        // listener that matches the current play state.
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (styleIndex == -1) {
            styleIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925920_267ec05709");
        }

        // Bundle.getInt returns 0 when the key is missing. The restored index is only loaded when
        // a playlist is already present; otherwise onStart loads it once it fetches the playlist.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }

        // Falls back to the TRACK_INDEX extra of the launching intent. If the playlist has no item
        // at that index, or the extra is missing so the index is -1, loadTrack returns without
        // changing anything.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604925920_267ec05709_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 tells applyThemeColor to take its color from the toolbar theme.
        applyThemeColor(-1);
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
    public void onDestroy() {
        // Stops the blink runnable so it does not keep toggling a view that belongs to a destroyed
        // activity.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves -1 as well when no track is loaded; onCreate then restores -1 and falls back to
        // the intent.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent stores the new intent so that a later getIntent, for example in onStart, sees
        // its extras. The current playlist is adopted only when the manager has one, and a track
        // is only loaded when the extra is present.
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = Podcast_1604925920_267ec05709_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean isHomeActivity() {
        return true;
    }

    @Override
    protected void applyColors(int color1, int color2) {
        // -1 for color1 leaves the header backgrounds unchanged. color2 is passed on as given, and
        // -1 there makes applyThemeColor derive the color from the theme.
        if (color1 != -1) {
            headerColor = color1;
            LinearLayout linearLayout = findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(headerColor);
            }
            linearLayout = findViewById(R.id.episode_header);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(headerColor);
            }
        }

        applyThemeColor(color2);
    }

    /*
     * UI Event Handlers
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These references are what onPrepareOptionsMenu, updateGotoTrackItem and
        // updateDownloadMenuItems later show or hide.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // Returns whatever the base class's createOptionsMenu returns for the inflated menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Return true if you handle the menu item event. If you are not
        // processing the event, by default your method will call the
        // onOptionsItemSelected from the super class to handle it.

        Intent intent;
        // Each case returns true on its own, except share, which breaks out of the switch so the
        // shared startActivity call at the end launches its intent.
        switch (item.getItemId()) {
            case R.id.rewind:
                // Does anything only while the service holds this playlist. It seeks the service
                // to 0 and clears the saved position of the playlist's current item, which may
                // differ from the episode on screen. The seek bar is reset only when the episode
                // on screen is the one the service is on.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem playItem = playlist.getCurrentItem();
                        if (playItem != null) {
                            audioCacheService.setPosition(playItem.uri, 0);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case R.id.stop:
                // Asks the playback service to stop with an action intent instead of a direct
                // call; the state change comes back later as a STATE_CHANGED broadcast.
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            case R.id.goto_current_track:
                // Jumps the screen to the playlist's current index. It shows a toast when there is
                // no current track or no playlist.
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        loadTrack(currentIndex);
                        return true;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    return true;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;

            case R.id.download:
                // Calls the cache service directly when it is bound; otherwise it starts the
                // service with the episode URI and AUTOPLAY false in the intent, so the download
                // happens either way.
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
                // Cancelling has no intent fallback, so nothing happens while the cache service is
                // unbound.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case R.id.delete:
                // Deletes the cached copy of the current episode, through an action intent when
                // the service is not bound.
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            case R.id.share:
                // Builds "title (artist, album, date) uri" from whichever fields are present, for
                // example "Ep 5 (Ann, Show) <uri>" when the date is missing. A date that
                // DateParser cannot parse is left out, so an item whose only extra field is such a
                // date gives "Ep 5 () <uri>".
                String shareText = "";
                String shareTitle = getTitle().toString();
                if (playlist != null) {
                    AudioItem playItem = playlist.getItem(trackIndex);
                    if (playItem != null) {
                        shareText = playItem.title;
                        String artist = playItem.artist;
                        String album = playItem.album;
                        String dateText = playItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = dateText != null && dateText.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            shareText += " (";
                            if (hasArtist) {
                                shareText += artist;
                                if (hasAlbum) {
                                    shareText += ", " + album;
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(dateText);
                                    if (date != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (hasAlbum) {
                                shareText += album;
                                if (hasDate) {
                                    Date date = DateParser.parse(dateText);
                                    if (date != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (hasDate) {
                                Date date = DateParser.parse(dateText);
                                if (date != null) {
                                    shareText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            shareText += ")";
                        }
                        shareText += " ";
                        shareText += playItem.uri;
                    }
                    shareTitle = shareText;
                }
                // Plain-text send intent whose text is the listening_to string formatted with
                // shareTitle; it is launched by the startActivity call after the switch.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, new Object[] { shareTitle }));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only when the service holds this playlist and the playlist's
        // current index is set and differs from the episode on screen. For example, with the
        // service on index 3, viewing index 5 shows it and viewing index 3 hides it.
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean matchIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean hasCurrentIndex;
                int currentIndex = playlist.getCurrentIndex();
                hasCurrentIndex = currentIndex != -1 && currentIndex != trackIndex;
                gotoCurrentTrackItem.setVisible(matchIsPlaying && hasCurrentIndex);
            }
            else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        // isRemote means the episode is downloadable and not cached yet. Download is offered when
        // it is remote and canDownload allows it, cancel when it is remote and queued or
        // downloading, and delete when it is downloadable and already cached.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String onlineUri = getCurrentUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean isRemote = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(onlineUri);
            if (downloadItem != null) {
                downloadItem.setVisible(isRemote && canDownload(onlineUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isRemote && isQueuedOrDownloading(onlineUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
            }
        }
        else {
            // With downloads disabled, or with no cache service or no playlist, all three
            // download-related items are hidden.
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
    protected boolean isAdEnabled() {
        return appHelper.isEnabled(this, "none");
    }

    @Override
    public void loadAds() {
        super.loadAds();
        // Reloads the content banner after the base class has loaded its own ads.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        AudioItem playItem;
        // Cases that break fall through to the final return true; the others return directly.
        switch (item.getItemId()) {
            case MENU_ITEM_PLAY_ID:
                // Plays with the preferred mode. In playTrack an uncached episode with mode
                // DOWNLOAD goes to the download branch, while the stream entry below forces
                // streaming.
                playTrack(playMode);
                break;

            case MENU_ITEM_STREAM_ID:
                playTrack(PlayerType.STREAM);
                break;

            case MENU_ITEM_PAUSE_ID:
                // Pauses only when the service is on this episode, so a long press on an inactive
                // episode cannot pause a different track.
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                return true;

            case MENU_ITEM_STOP_ID:
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            case MENU_ITEM_REWIND_ID:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        playItem = playlist.getCurrentItem();
                        if (playItem != null) {
                            audioCacheService.setPosition(playItem.uri, 0);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case MENU_ITEM_PLAY_AND_DOWNLOAD_ID:
                // Creates a pending intent that replays this episode, with a fresh request code
                // from RequestCodes.next for each call. It is handed to the cache service,
                // directly or as the AUTOPLAY_INTENT extra, so that playback can start once the
                // download finishes. Without a playlist or item, nothing is sent.
                if (playlist != null) {
                    playItem = playlist.getItem(trackIndex);
                    if (playItem != null) {
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1604925920_267ec05709.createPlayPendingIntent(this, playlist, trackIndex, playItem.title, requestCode);

                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentUri(), false, true, pendingIntent);
                        }
                        else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        break;
                    }
                }
                return true;

            case MENU_ITEM_DOWNLOAD_ID:
                // Same download path as the options-menu download, with autoplay off.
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

            case MENU_ITEM_CANCEL_DOWNLOAD_ID:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case MENU_ITEM_DELETE_ID:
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
                return super.onContextItemSelected(item);
        }

        getString(R.string.Podcast_1604925920_267ec05709_activity_title);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the menu on each long press from the current cache and playback state. Without
        // both a cache service and a playlist, only the header title is set.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null) {
            AudioItem playItem = playlist.getItem(trackIndex);
            // Branch for a downloadable episode that is not cached: it offers download, cancel,
            // stream, pause or stop according to the cache status and to whether the service is on
            // this episode.
            if (playItem != null && playItem.isDownloadable() && !audioCacheService.isCached(getCurrentUri())) {
                if (downloadEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, MENU_ITEM_PLAY_AND_DOWNLOAD_ID, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_ITEM_DOWNLOAD_ID, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD_ID, R.string.audio_context_menu_cancel_download);
                }
                if (canStream(getCurrentUri())) {
                    addMenuItem(menu, MENU_ITEM_STREAM_ID, R.string.audio_context_menu_stream);
                }
                if (isCurrentTrackActive() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_ITEM_PAUSE_ID, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, MENU_ITEM_STOP_ID, R.string.audio_context_menu_stop);
                }
            }
            else {
                if (audioService == null) {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ITEM_PLAY_ID, R.string.audio_context_menu_play);
                    }
                }
                else {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ITEM_PLAY_ID, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ITEM_PAUSE_ID, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_ITEM_STOP_ID, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is only offered once the seek bar has moved past 0, and delete only for a
            // cached file; addMenuItem skips any id that was already added.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, MENU_ITEM_REWIND_ID, R.string.audio_context_menu_rewind);
            }
            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, MENU_ITEM_DELETE_ID, R.string.audio_context_menu_delete);
            }
        }
    }

    /*
     * Content Handling Methods
     */

    @Override
    public String[] getActivityClasses() {
        // Returns the activity class names from a string-array resource for the base class to use.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604925920_267ec05709_activity_title);
    }

    /**
     * Mirrors cache-service events onto this screen. Except for LOADED, each branch acts only when
     * the broadcast URI equals getCurrentUri, so events about other episodes are ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from;
            String action = intent.getAction();
            // LOADED reports that a cache data file was read; only the two file names this screen
            // uses refresh the menu.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604925920_267ec05709_cache.dat")) {
                        updateDownloadMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from != null && from.length() > 0) {
                    if (from.equals(getCurrentUri())) {
                        updateDownloadMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                       "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from != null && from.length() > 0) {
                    if (from.equals(getCurrentUri())) {
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                        setCacheStatus(CacheItem.CacheStatus.DOWNLOADED);
                        if (audioCacheService != null && playlist != null) {
                            int position = -1;
                            if (isCurrentTrackActive()) {
                                position = audioService.getPosition();
                            }
                            if (position != -1) {
                                audioCacheService.setPositionAndStatus(from, position, CacheItem.CacheStatus.DOWNLOADED);
                            }
                            else {
                                audioCacheService.setStatus(from, CacheItem.CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from != null && from.length() > 0) {
                    if (from.equals(getCurrentUri())) {
                        // Shows the deleted text at once and restores the normal status 4500 ms
                        // later. For example, if the service is still playing by then, the label
                        // returns to PLAYING; if it is neither playing nor paused, the cache
                        // status is used.
                        setStatusText(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            int delay = 4500;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CacheItem.CacheStatus status;
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            status = CacheItem.CacheStatus.PLAYING;
                                            setCacheStatus(status);
                                        }
                                        else if (audioService.isPaused()) {
                                            status = CacheItem.CacheStatus.PAUSED;
                                            setCacheStatus(status);
                                        }
                                        else if (audioCacheService != null) {
                                            status = audioCacheService.getStatus(getCurrentUri());
                                            setCacheStatus(status);
                                        }
                                    }
                                    else if (audioCacheService != null) {
                                        status = audioCacheService.getStatus(getCurrentUri());
                                        setCacheStatus(status);
                                    }
                                    updateDownloadMenuItems();
                                }
                            }, delay);
                        }
                        Toast.makeText(Podcast_1604925920_267ec05709_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from != null && from.length() > 0) {
                    if (from.equals(getCurrentUri())) {
                        setCacheStatus(CacheItem.CacheStatus.CANCELLED);
                        updateDownloadMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (from != null && from.length() > 0) {
                    if (from.equals(getCurrentUri())) {
                        // A non-empty error message from the broadcast is shown as formatted text;
                        // otherwise the generic ERROR label from setCacheStatus is used.
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, new Object[] {errorMessage }));
                        }
                        else {
                            setCacheStatus(CacheItem.CacheStatus.ERROR);
                        }
                        updateDownloadMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This action carries the URI under the FILE extra rather than FROM_URI.
                String onlineUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (onlineUri != null && onlineUri.length() > 0) {
                    if (onlineUri.equals(getCurrentUri())) {
                        String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (status != null) {
                            // The STATUS extra must be the exact name of a CacheStatus constant,
                            // because Enum.valueOf throws IllegalArgumentException for any other
                            // name.
                            setCacheStatus(CacheItem.CacheStatus.valueOf(status));
                            updateDownloadMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors playback-service events (state, position, track change, error) onto the seek bar,
     * buttons and status line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The broadcast applies to this screen only when the player type is 2, the
                // broadcast item is the playlist's current item, and that item is the episode on
                // screen. In every other case the controls fall back to a stopped look and the
                // handler returns.
                if (playerType != 2 || playlist == null || audioItem == null ||
                        playlist.getCurrentIndex() != trackIndex || !audioItem.isSameAs(playlist.getCurrentItem())) {
                    resetSeekBar();
                    updatePlayButtons(false);
                    stopTimeBlink();
                    return;
                }
                // state must name a PlaybackState constant for valueOf to succeed.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                updatePlayButtons(playbackState == AudioService.PlaybackState.Playing);
                CacheItem.CacheStatus status;
                // Playing shows the cache status when one exists, so a cached episode reads
                // DOWNLOADED rather than PLAYING; NONE falls back to the given default. Paused
                // starts the time blink. Stopped resets the bar. Preparing only shows buffering
                // for an uncached downloadable episode and returns before the status is set.
                if (playbackState == AudioService.PlaybackState.Playing) {
                    setupSeekBar();
                    stopTimeBlink();
                    String uri = getCurrentUri();
                    status = resolveCacheStatus(uri, CacheItem.CacheStatus.PLAYING);
                }
                else if (playbackState == AudioService.PlaybackState.Paused) {
                    startTimeBlink();
                    status = CacheItem.CacheStatus.PAUSED;
                }
                else if (playbackState == AudioService.PlaybackState.Stopped) {
                    resetSeekBar();
                    stopTimeBlink();
                    String uri = getCurrentUri();
                    status = resolveCacheStatus(uri, CacheItem.CacheStatus.STOPPED);
                }
                else if (playbackState == AudioService.PlaybackState.Preparing) {
                    stopTimeBlink();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                    return;
                }
                else {
                    return;
                }
                setCacheStatus(status);
                // Only a Playing state can move the service to a different track than the one
                // shown, so only then is the goto item rechecked.
                if (playbackState == AudioService.PlaybackState.Playing) {
                    updateGotoTrackItem();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions are in milliseconds, the same unit as the seek bar's max. Each one is
                // also saved in the cache, so the episode resumes from there after reopening.
                if (isCurrentTrack(uri)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(uri, position);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only while it holds this playlist. A
                // missing extra gives -1, which loadTrack ignores when the playlist has no item at
                // -1.
                int track = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (track != trackIndex && isPlaylistPlaying()) {
                    loadTrack(track);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error label is only shown while the playback service is bound.
                if (audioService != null) {
                    setCacheStatus(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Shows download progress, cancellation and errors for the episode on screen; it ignores
     * broadcasts about other URIs.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String onlineUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (onlineUri != null && onlineUri.length() > 0) {
                    if (onlineUri.equals(getCurrentUri())) {
                        long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // When the total size is known, it shows "x of y" and fills the bar. For
                        // example, 500,000 of 2,000,000 bytes gives max 2,000,000 and progress
                        // 500,000, and the bar hides once progress reaches max. An unknown total
                        // of 0 shows only the byte count.
                        if (totalBytes > 0) {
                            setStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                            int progress = com.mivorio.dev468896.app500418.FormatUtils.toIntExact(progressBytes);
                            int max = com.mivorio.dev468896.app500418.FormatUtils.toIntExact(totalBytes);
                            if (downloadProgress == null) {
                                downloadProgress = findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(max);
                                downloadProgress.setProgress(progress);
                                downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                            }
                        }
                        else {
                            setStatusText(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateDownloadMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String onlineUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (onlineUri != null && onlineUri.length() > 0) {
                    if (onlineUri.equals(getCurrentUri())) {
                        setCacheStatus(CacheItem.CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String onlineUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (onlineUri != null && onlineUri.length() > 0) {
                    if (onlineUri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusText(context.getString(R.string.error_message, new Object[] {errorMessage }));
                        }
                        else {
                            setCacheStatus(CacheItem.CacheStatus.ERROR);
                        }
                        hideDownloadProgress();
                        updateDownloadMenuItems();
                    }
                }
            }
        }
    }

    /**
     * findItem guards against adding the same id twice when the menu is rebuilt for the same long
     * press.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
        MenuItem menuItem = menu.findItem(itemId);
        if (menuItem == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
        }
    }

    /**
     * READY and STOPPED clear the line; every other status shows its label from
     * CacheStatus.getLabel.
     */
    private void setCacheStatus(CacheItem.CacheStatus cacheStatus) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            switch (cacheStatus) {
                case READY:
                case STOPPED:
                    statusText.setText("");
                    break;
                default:
                    statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * Returns at once without a playlist or for an invalid index. Local files and assets are
     * played directly. Non-downloadable items are skipped. Cached episodes are played from the
     * cache. Uncached episodes are streamed when the mode is STREAM and downloaded for autoplay
     * otherwise. Each play sends the seek bar position as SEEK_TO and also saves it in the cache.
     */
    private void playTrack(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        // Hands the playlist to the bound service before the PLAY intent arrives, so the
        // TRACK_INDEX in that intent refers to this playlist.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        String uri;
        AudioItem playItem = playlist.getItem(trackIndex);
        if (playItem != null) {
            if (playItem.isLocalFile() || playItem.isAsset()) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                int seekPosition = getSeekPosition();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                if (audioCacheService != null) {
                    audioCacheService.setPosition(playItem.uri, seekPosition);
                }
                setCacheStatus(CacheItem.CacheStatus.PLAYING);
                startPlaybackService(intent);
            }
            else if (playItem.isAsset() || !playItem.isDownloadable()) {
                // bundled or non-streamable items are not played from here
            }
            else if (audioCacheService != null) {
                if (audioCacheService.isCached(playItem.uri)) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    audioCacheService.setPosition(playItem.uri, seekPosition);
                    // The label stays STREAMING when the service is already streaming this same
                    // episode, and is PLAYING otherwise.
                    CacheItem.CacheStatus status = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                    setCacheStatus(status);
                    startPlaybackService(intent);
                }
                else if (playerType == PlayerType.STREAM) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    audioCacheService.setPosition(playItem.uri, seekPosition);
                    // The reverse case: the label is PLAYING when the service is already playing a
                    // local file of this episode, and STREAMING otherwise.
                    CacheItem.CacheStatus status = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING;
                    setCacheStatus(status);
                    startPlaybackService(intent);
                }
                else if (canDownload(playItem.uri)) {
                    uri = playItem.uri;
                    if (uri != null && uri.length() > 0) {
                        if (StorageUtils.isStorageAvailable()) {
                            audioCacheService.setPosition(playItem.uri, getSeekPosition());
                            // The second argument true is the same flag the intent path sends as
                            // AUTOPLAY, so playback follows the download. A false return means the
                            // download did not start.
                            if (!audioCacheService.download(uri, true)) {
                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else {
                // Uncached remote episodes need the cache service, so with it unbound only a toast
                // is shown.
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void updatePlayButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        // Taps on the whole container do the opposite of the current state: pause while playing,
        // play otherwise.
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        // Exactly one of the play and pause buttons is visible at a time.
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Streaming is refused while the episode is streaming, downloading, downloaded, playing or
     * paused. Any other status, including NONE or QUEUED, allows it. It returns false while the
     * cache service is unbound.
     */
    private boolean canStream(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return cacheStatus != CacheItem.CacheStatus.STREAMING && cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
                cacheStatus != CacheItem.CacheStatus.DOWNLOADED && cacheStatus != CacheItem.CacheStatus.PLAYING &&
                cacheStatus != CacheItem.CacheStatus.PAUSED;
    }

    /**
     * Downloading is refused for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so for example
     * CANCELLED or ERROR allow a retry. It returns false while the cache service is unbound.
     */
    private boolean canDownload(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return !(cacheStatus == CacheItem.CacheStatus.QUEUED || cacheStatus == CacheItem.CacheStatus.DOWNLOADING ||
                 cacheStatus == CacheItem.CacheStatus.DOWNLOADED || cacheStatus == CacheItem.CacheStatus.PLAYING);
    }

    /**
     * True only for DOWNLOADING, not for QUEUED. updateDownloadMenuItems uses it for the cancel
     * item.
     */
    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * -1 derives the color from the toolbar theme. If that theme attribute resolves to 0,
     * textColor keeps its previous value. SRC_IN tints the button icons in their own shapes, and
     * the same color is applied to the time, status, track and date texts.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int tthemeAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (tthemeAttr != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, tthemeAttr));
                textColor = themeColor;
            }
        }
        else {
            textColor = themeColor;
        }

        ImageView imageView;

        imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView;

        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(textColor);
        }

        textView = findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    /**
     * True for QUEUED or DOWNLOADING. It backs the cancel entries in the options menu and in the
     * context menu.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return cacheStatus == CacheItem.CacheStatus.QUEUED || cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * Does nothing if the playlist has no item at index. Otherwise it sets trackIndex first,
     * because the helpers called further down read the episode through trackIndex. It then fills
     * the texts and restores cache status, saved position, menus and playback state.
     */
    private void loadTrack(int index) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                trackIndex = index;
                String title = audioItem.title;
                String description = audioItem.description;
                String date = "";

                if (audioItem.date != null && audioItem.date.length() > 0) {
                    Date pubDate = DateParser.parse(audioItem.date);
                    Date now = new Date();
                    if (pubDate != null) {
                        // A parseable date is shown relative to now at minute resolution, such as
                        // a number of hours ago. An unparseable date is shown as the raw string.
                        date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else {
                        date = audioItem.date;
                    }
                }

                TextView textView = findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(title);
                }

                textView = findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // Converts to a 1-based heading: index 0 of a 12-item playlist passes 1 and 12
                    // to the x_of_y string.
                    String heading = getString(R.string.x_of_y, new Object[] { trackIndex+1, playlist.size() });
                    if (textView != null) {
                        textView.setText(heading);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else if (textView != null) {
                    textView.setVisibility(View.GONE);
                }

                textView = findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (textView != null) {
                        textView.setText(date);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else if (textView != null) {
                    textView.setVisibility(View.GONE);
                }

                textView = findViewById(R.id.description_text);
                if (textView != null) {
                    if (description == null) {
                        description = getString(R.string.no_description);
                    }
                    textView.setText(description);
                }

                String artistName = "";
                textView = findViewById(R.id.artist_heading);
                View lineView = findViewById(R.id.artist_line);
                TextView artistView = findViewById(R.id.artist_text);
                // artistName is always the empty string here, so this test is false and the artist
                // heading, line and text are hidden.
                if (artistName.length() > 0) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(artistName);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                updateCacheStatus(audioItem.uri);
                // The progress bar stays only while this episode is downloading, so progress left
                // over from a previous episode is not kept.
                if (getCacheStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }

                if (audioItem.duration > 0) {
                    String totalTime = com.mivorio.dev468896.app500418.FormatUtils.formatDuration(audioItem.duration);
                    setTotalTimeText(totalTime);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        // duration becomes milliseconds so the bar uses the same unit as
                        // the service positions. For example, 1800 s gives a max of 1,800,000.
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }

                // Order matters: the saved cache position is applied first, and
                // updatePlaybackState then overwrites the seek bar with the live position when the
                // service is playing this episode.
                updateCachedProgress(audioItem.uri);
                updateGotoTrackItem();
                updateDownloadMenuItems();
                updatePlaybackState();

                getString(R.string.Podcast_1604925920_267ec05709_activity_title);
                String screenName = "Podcast (" + ActivityUtils.getActivityTitle(this, styleIndex) + ")";
            }
        }
    }

    private boolean isCurrentTrack(String uri) {
        // A null or empty URI never matches. Because getCurrentUri returns "" when nothing is
        // loaded, any non-empty broadcast URI is then ignored.
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    private CacheItem.CacheStatus getCacheStatus(String uri) {
        // Reports NONE while the cache service is unbound.
        return audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
    }

    private void setStatusText(String text) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    private void updateCacheStatus(String uri) {
        // While the cache service is unbound, the status line keeps whatever it showed before.
        if (audioCacheService != null) {
            CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
            setCacheStatus(cacheStatus);
        }
    }

    private void updateCachedProgress(String uri) {
        if (audioCacheService != null) {
            int savedPosition = audioCacheService.getPosition(uri);
            // getSeekBar also stores the view in seekBar, which the next line relies on. A saved
            // position of, for example, 90,000 ms sets progress to 90,000; zero or less resets the
            // bar.
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTimeText(FormatUtils.formatMilliseconds(savedPosition));
            } else {
                resetSeekBar();
            }
        }
    }

    private void setTotalTimeText(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    private void setCurrentTimeText(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private boolean isPlaylistPlaying() {
        // True whenever the bound service holds this same playlist, whatever its playback state.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isCurrentTrackSelected() {
        // Compares the playlist's own current index with the episode on screen, without asking the
        // service.
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    private boolean isCurrentTrackActive() {
        // True when the service holds this playlist and its current index is the episode on
        // screen.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean matchIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (matchIsPlaying && audioService.currentIndex == trackIndex) {
                // The PAUSED status is written to the cache before the PAUSE intent is sent; the
                // play state on screen changes later, when the STATE_CHANGED broadcast arrives.
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    private int getSeekPosition() {
        // Seek bar progress in milliseconds, or 0 when there is no bar. playTrack sends it as the
        // start position.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem playItem = playlist.getItem(trackIndex);
            if (playItem != null) {
                return playItem.uri;
            }
        }
        // Returns an empty string when no episode is loaded; callers compare against it instead of
        // testing for null.
        return "";
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void updateGotoTrackItem() {
        if (gotoCurrentTrackItem != null) {
            boolean enableItem = false;
            if (audioService != null && trackIndex != -1) {
                if (isPlaylistPlaying() && !isCurrentTrackSelected()) {
                    enableItem = true;
                }
            }
            boolean oldEnableItem = gotoCurrentTrackItem.isVisible();
            // Invalidates the options menu only when the visibility actually changes, so repeated
            // calls cost nothing.
            if (oldEnableItem != enableItem) {
                gotoCurrentTrackItem.setVisible(enableItem);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes the three download items with the same rules as onPrepareOptionsMenu, except that
     * cancel here follows isDownloading. It collects changes in updateMenu and invalidates the
     * menu at most once, at the end.
     */
    private void updateDownloadMenuItems() {
        boolean updateMenu = false;
        if (audioCacheService != null && playlist != null) {
            String onlineUri = getCurrentUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean isRemote = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(onlineUri);
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean showDownloadItem = isRemote && canDownload(onlineUri);
                if (isVisible != showDownloadItem) {
                    downloadItem.setVisible(showDownloadItem);
                    updateMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean showCancelItem = isRemote && isDownloading(onlineUri);
                if (isVisible != showCancelItem) {
                    cancelDownloadItem.setVisible(showCancelItem);
                    updateMenu = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean showDeleteItem = audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUri());
                if (isVisible != showDeleteItem) {
                    deleteItem.setVisible(showDeleteItem);
                    updateMenu = true;
                }
            }
        }
        else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    updateMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    updateMenu = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    updateMenu = true;
                }
            }
        }
        if (updateMenu) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Applies the bound service's current state to the controls, with the same mapping as the
     * STATE_CHANGED branch of the service receiver. It returns early when the service is not
     * bound, and for Preparing or any unhandled state.
     */
    private void updatePlaybackState() {
        if (audioService == null) {
            return;
        }

        updatePlayButtons(audioService.isPlaying());

        CacheItem.CacheStatus status;
        AudioService.PlaybackState playbackState = audioService.getState();
        if (playbackState == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            stopTimeBlink();
            String uri = getCurrentUri();
            status = resolveCacheStatus(uri, CacheItem.CacheStatus.PLAYING);
        }
        else if (playbackState == AudioService.PlaybackState.Paused) {
            startTimeBlink();
            status = CacheItem.CacheStatus.PAUSED;
        }
        else if (playbackState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopTimeBlink();
            String uri = getCurrentUri();
            status = resolveCacheStatus(uri, CacheItem.CacheStatus.STOPPED);
        }
        else if (playbackState == AudioService.PlaybackState.Preparing) {
            stopTimeBlink();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                    setStatusText(getString(R.string.buffering));
                }
            }
            return;
        }
        else {
            return;
        }
        setCacheStatus(status);
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Always looks the bar up again, because onStop clears the field. When the service is prepared
     * and on this episode, max and progress come from the service. Otherwise the saved cache
     * position is shown.
     */
    private void setupSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean matchIsPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isTrackPlaying = matchIsPlaying && audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && isTrackPlaying) {
                int duration = audioService.getDuration();
                seekBar.setMax(duration);
                int position = audioService.getPosition();
                String currentTime;
                if (position > 0) {
                    seekBar.setProgress(position);
                    currentTime = FormatUtils.formatMilliseconds(position);
                }
                else {
                    seekBar.setProgress(0);
                    currentTime = "0:00";
                }
                setCurrentTimeText(currentTime);
                duration = audioService.getDuration();
                String totalTime = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
                setTotalTimeText(totalTime);
                if (audioService.isPlaying()) {
                    // Starts the one-second poll. progressUpdater re-posts itself only while
                    // playing, so one post per play start keeps it running.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                if (audioCacheService != null && audioItem != null) {
                    int savedPosition = audioCacheService.getPosition(audioItem.uri);
                    String currentTime;
                    if (savedPosition > 0) {
                        seekBar.setProgress(savedPosition);
                        currentTime = FormatUtils.formatMilliseconds(savedPosition);
                    }
                    else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTimeText(currentTime);
                }
                else {
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags count. The service seeks only when it is on this episode,
                    // but the time text and the saved cache position always follow the drag, so
                    // dragging an inactive episode sets where the next play starts.
                    if (fromUser && audioService != null) {
                        boolean matchIsActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean trackIsActive = matchIsActive && audioService.currentIndex == trackIndex;
                        if (trackIsActive) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(getCurrentUri(), progress);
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
            // The pause button shows only when the service is playing this episode.
            updatePlayButtons(audioService.isPlaying() && isTrackPlaying);
        }
    }

    private void startPlaybackService(Intent intent) {
        // Starts the service so it outlives the binding. If not yet bound, it binds, and
        // onServiceConnected then sets up the seek bar; if already bound, the seek bar is set up
        // right away.
        startService(intent);
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        else {
            setupSeekBar();
        }
    }

    private CacheItem.CacheStatus resolveCacheStatus(String uri, CacheItem.CacheStatus defaultStatus) {
        // The cache status wins unless it is NONE. For example, DOWNLOADED with default PLAYING
        // gives DOWNLOADED, while NONE with default STOPPED gives STOPPED.
        CacheItem.CacheStatus cacheStatus = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
        if (cacheStatus == CacheItem.CacheStatus.NONE) {
            cacheStatus = defaultStatus;
        }
        return cacheStatus;
    }

    private void startTimeBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void stopTimeBlink() {
        if (blinkTimer != null) {
            // Stops only once the time view is known, and forces it visible so the blink never
            // leaves it hidden.
            if (currentTimeText != null) {
                blinkTimer.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
     * Callbacks
     */

    final private Runnable progressUpdater = new Runnable() {
        // Poll step: it updates bar and time from the service while that service is on this
        // episode, and posts itself again after 1000 ms only while playing, so pausing or stopping
        // ends the loop.
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
               boolean matchIsPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
               boolean isTrackPlaying = matchIsPlaying && audioService.currentIndex == trackIndex;
               if (isTrackPlaying) {
                   int position = audioService.getPosition();
                   if (position > 0) {
                       seekBar.setProgress(position);
                       setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                   }
                   else {
                       seekBar.setProgress(0);
                       setCurrentTimeText("0:00");
                   }
               }
               if (audioService.isPlaying()) {
                   seekBar.postDelayed(progressUpdater, 1000);
               }
           }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder holds a weak reference. If it is already cleared, the method returns and
            // serviceBound stays false.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            if (audioService == null)
                return;

            serviceBound = true;
            setupSeekBar();

            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service gets this playlist. A service already holding the same playlist
                // gives its own instance, so the current index comes from the service. A different
                // playlist is replaced only when it is not preparing, playing or paused.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                    }
                    else {
                        AudioService.PlaybackState playbackState = servicePlaylist.state;
                        if (playbackState != AudioService.PlaybackState.Preparing && playbackState != AudioService.PlaybackState.Playing && playbackState != AudioService.PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                }
                supportInvalidateOptionsMenu();
                // Resumes the blink when the service connects while paused on the episode shown
                // here.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null) {
                        AudioItem playItem = audioService.getCurrentItem();
                        if (item.isSameAs(playItem)) {
                            startTimeBlink();
                        }
                    }
                }
            }
            else {
                // Without a playlist of its own, the screen adopts the service's playlist when its
                // player type is 2 and its stored activity name matches this class, then shows the
                // service's current track.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String className2 = Podcast_1604925920_267ec05709_Episode.this.getClass().getName();
                    if (className2.equals(servicePlaylist.activityClassName) || className2.contains(servicePlaylist.activityName)) {
                        playlist = servicePlaylist;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only clears the references; the bindRequested flag is reset in onStop.
            serviceBound = false;
            audioService = null;
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            // Marked bound even when the weak reference is already cleared, so onStop still
            // unbinds it.
            cacheServiceBound = true;
            if (audioCacheService != null) {
                // Calls mergeAndDelete on the shared cache file, then selects this screen's own
                // cache file before any status is read.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604925920_267ec05709_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        // When the service is on this episode, its live position owns the seek
                        // bar, so the saved cache position is applied only otherwise.
                        boolean updateSeekBar = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if (!updateSeekBar) {
                            updateCachedProgress(item.uri);
                        }
                    }
                    updateDownloadMenuItems();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the preferred player mode from onStart.
            playTrack(playMode);
            getString(R.string.Podcast_1604925920_267ec05709_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads the restored index when there is one, otherwise the launching intent's
        // TRACK_INDEX, and does nothing if the playlist is still missing.
        if (playlist == null) {
            playlist = Podcast_1604925920_267ec05709_PlaylistManager.getCurrentPlaylist();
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
        // Read on every start, so a preference change takes effect on return to this screen.
        playMode = PodcastPreferences.getPlayerType(this);

        // Binds with BIND_AUTO_CREATE using a START action, without startService;
        // serviceBindRequested stops a second bind before the callback arrives.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound with BIND_IMPORTANT. When it is already
        // bound, only the cache file selection from cacheConnection is repeated.
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
        else if (cacheServiceBound) {
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604925920_267ec05709_cache.dat");
            }
        }

        IntentFilter audioServiceFilter;
        // Registers a receiver only when its field is null; onStop unregisters it and nulls the
        // field, so each start registers exactly one of each.
        if (audioServiceReceiver == null) {
            audioServiceFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter fileDownloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            fileDownloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            fileDownloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            fileDownloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                broadcastManager.registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory("android.intent.category.DEFAULT");
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
            }
        }

        // Restores the seek bar from whatever service state is already known; the connection
        // callbacks refresh it again when they arrive.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Called while audioCacheService still holds the service, before the unbind below clears
        // it.
        AudioCacheService.release(this, audioCacheService);

        // Unbinds even when only a bind was requested, so a pending connection is also dropped.
        if (serviceBound || serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Dropped so the next onStart looks these views up again.
        statusText = null;
        seekBar = null;
    }
}
