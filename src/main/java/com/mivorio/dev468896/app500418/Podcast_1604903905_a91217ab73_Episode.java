/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, stop, rewind,
 * seek, download, cancel a download and delete a cached copy. onStart binds AudioService and
 * AudioCacheService through two ServiceConnection objects and registers three local broadcast
 * receivers; onStop undoes all of it. showTrack is the central refresh path: it fills the text
 * views, restores the saved seek position from the cache service, recalculates menu visibility and
 * mirrors the playback state. Commands reach the services by direct calls when bound, or by
 * startService intents carrying action strings. The receivers feed state, position, download
 * progress and cache status back into the same status text, seek bar and menu items, with
 * trackIndex, playlist and the two service references as shared state.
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

public class Podcast_1604903905_a91217ab73_Episode extends MivorioActivity {
    /**
     * Set in audioConnection.onServiceConnected and cleared in onStop and onServiceDisconnected.
     * Binding finishes asynchronously after onStart, so every method that uses it checks for null
     * first.
     */
    private AudioService audioService;
    
    /**
     * Non-null only between onStart and onStop. onStart tests this for null so it never registers
     * a second receiver.
     */
    private FileDownloaderReceiver downloadReceiver;
    /**
     * Static, so the value is shared by all instances of this screen. It gates the download
     * entries in the context menu and in onPrepareOptionsMenu.
     */
    private static boolean downloadsEnabled = true;
    
    /**
     * Cache service reference taken from the WeakBinder in cacheConnection. When it is null,
     * download and delete commands fall back to startService intents, and status lookups report
     * NONE.
     */
    private AudioCacheService audioCacheService;
    
    /**
     * Registered in onStart and unregistered and nulled in onStop, the same pattern as the other
     * two receivers.
     */
    private AudioServiceReceiver audioReceiver;
    
    private AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Last colour applyColors received other than -1. It is painted onto the music controls and
     * the episode header.
     */
    private int headerColor;
    /**
     * Obtained in onCreate. All three receivers go through it, so they only see broadcasts sent
     * with LocalBroadcastManager inside this process.
     */
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Position of the podcast activity class in the activity list, used for the page title. -1
     * means it has not been looked up yet; onCreate resolves it once.
     */
    int playlistIndex = -1;
    /**
     * Playlist being shown. It comes from the playlist manager, and audioConnection swaps in the
     * service's own copy when both describe the same playlist.
     */
    private Playlist playlist;
    /**
     * Index into playlist of the episode on screen, with -1 meaning none. showTrack changes it
     * only after getItem returns a non-null item, and onSaveInstanceState stores it under
     * KEY_TRACK.
     */
    private int trackIndex = -1;
    
    /**
     * The next four items are captured in onCreateOptionsMenu. They stay null until the options
     * menu is first built, so every visibility update checks them for null.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Looked up lazily by hideDownloadProgress and the download progress handler, then reused.
     */
    private ProgressBar downloadProgress;
    /**
     * Cached seek bar. onStop nulls it, getSeekBar and resetSeekBar look it up again on demand,
     * and updateSeekBar re-finds it on each call.
     */
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    
    /**
     * Static helper shared by all instances. isAdEnabled queries it with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    
    /**
     * Only ever assigned here, so onCreateOptionsMenu always keeps the share item and forces it
     * into the action bar.
     */
    private boolean shareEnabled = true;
    /**
     * Starts as STREAM and is replaced in onStart from PodcastPreferences. The play button and
     * MENU_PLAY pass it to playTrack.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Flipped on each blinker tick so the current-time label alternates between visible and
     * invisible.
     */
    private boolean blinkVisible;
    /**
     * Created with the activity and used to post the delayed status restore after a cached file is
     * deleted.
     */
    private final Handler handler = new Handler();
    /**
     * Play and pause share one slot: updatePlayPauseButtons shows exactly one of them, and
     * controlsView gets the click listener matching the visible one.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View controlsView;
    /**
     * Default tint until applyTintColor replaces it with a theme colour or an explicit colour.
     */
    private int tintColor = -536870913;
    
    @Override
    protected final void applyColors(int position, int tintColor) {
        // The argument named position is used as a colour here. -1 leaves both backgrounds
        // unchanged, while any other value is stored and applied to the controls and the header.
        if (position != -1) {
            headerColor = position;
    
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(headerColor);
            }
    
            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(headerColor);
            }
        }

        // Passing -1 makes applyTintColor read the colour from the toolbar theme instead of using
        // the argument.
        applyTintColor(tintColor);
    }
    
    @Override
    protected final boolean isHomeActivity() {
        return true;
    }
    
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604903905_a91217ab73_activity_title);
    }
    
    @Override
    protected final boolean isAdEnabled() {
        // Ad visibility depends only on what the shared helper returns for this activity and the
        // key "none".
        return Podcast_1604903905_a91217ab73_Episode.adHelper.isEnabled(this, "none");
    }
    
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }
    
    @Override
    public final void loadAds() {
        // After the superclass loads its ads, this also loads a banner into contentAdLayout.
        // onCreate loads the same banner once on its own.
        super.loadAds();
        
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }
    
    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, so the activity is closed even if the
        // superclass would do something else.
        finish();
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles the entries built in onCreateContextMenu; each one acts on the episode at
        // trackIndex through getCurrentUri. Returns true for handled ids and defers all others to
        // the superclass.
        switch (item.getItemId()) {
            case MENU_PLAY:
                // MENU_PLAY uses the mode from preferences. MENU_STREAM forces STREAM, so
                // playTrack streams an uncached downloadable item even when preferences would
                // download it first.
                playTrack(playMode);
                break;
            
            case MENU_STREAM:
                playTrack(PlayerType.STREAM);
                break;
            
            case MENU_PAUSE:
                // Pausing is only sent when the service holds this playlist and is on the shown
                // index, so pausing from another episode's page does nothing.
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                break;
            
            case MENU_STOP:
                // STOP goes to the service as an intent rather than a direct call. It is only sent
                // while the service holds this playlist.
                if (isPlaylistActive()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    this.startService(stopIntent);
                }
                break;
            
            case MENU_REWIND:
                if (isPlaylistActive()) {
                    // isPlaylistActive has just checked audioService for null. The saved position
                    // reset to 0 is for playlist.getCurrentItem, the playlist's current item,
                    // which need not be the episode at trackIndex.
                    audioService.seekTo(0);
                    
                    if (audioCacheService != null && playlist != null) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if (item2 != null) {
                            audioCacheService.setPosition(item2.uri, 0);
                        }
                    }
    
                    // The seek bar and time label are only reset when the shown episode is the one
                    // the service is playing; otherwise they keep showing that episode's own saved
                    // position.
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
    
            case MENU_DOWNLOAD:
                // When the cache service is bound, the download starts with a direct call.
                // Otherwise a DOWNLOAD intent carries the same uri and autoplay false, which also
                // starts the service.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    
                    i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(i);
                }
                break;
    
            case MENU_DOWNLOAD_AND_PLAY:
                // Download-and-play builds a PendingIntent for this playlist, index and title,
                // using a request code from RequestCodes.next(). It is handed to the cache service
                // either directly or as the AUTOPLAY_INTENT extra, together with autoplay true.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        int autoplayIntentCode = RequestCodes.next();
                        PendingIntent autoplayIntent =
                                Podcast_1604903905_a91217ab73.buildPlayPendingIntent(this, playlist, trackIndex,
                                        item2.title,
                                        autoplayIntentCode);
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentUri(), false, true,
                                    autoplayIntent);
                        } else {
                            Intent i2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            
                            i2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            i2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            i2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(i2);
                        }
                    }
                }
                break;
    
            case MENU_CANCEL_DOWNLOAD:
                // Cancelling has no intent fallback, so it does nothing while the cache service is
                // unbound.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
    
            case MENU_DELETE:
                // Delete follows the same pattern as download: a direct call when bound, otherwise
                // a DELETE intent carrying the uri.
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    
                    i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(i);
                }
                break;
    
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the episode controls, wires the play and pause buttons, resolves playlistIndex
        // and restores trackIndex. Binding the services and loading the playlist wait until
        // onStart.
        super.onCreate(savedInstanceState);
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
        setActivityTitle(R.string.Podcast_1604903905_a91217ab73_activity_title);
    
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // setInflatedId(-1) makes the inflated root keep the id it has in episode_controls,
            // because ViewStub only overrides the id when the inflated id is not -1.
            controlsStub.setLayoutResource(R.layout.episode_controls);
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        
        // These fields are still null on a fresh instance. The null checks let the same lookup
        // code run safely if the views were already found.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the buttons and the button bar makes a long press open the menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (controlsView == null) {
            controlsView = findViewById(R.id.buttons);
        }
        if (controlsView != null) {
            registerForContextMenu(controlsView);
        }
        
        if (playlistIndex == -1) {
            // The activity is found by its class name string, so renaming the podcast class
            // without changing this string would leave playlistIndex at -1.
            playlistIndex = ActivityUtils.indexOfActivityClass(this,
                    "com.mivorio.dev468896.app500418.Podcast_1604903905_a91217ab73");
        }
        
        if (savedInstanceState != null) {
            // The saved index is kept in trackIndex, and onStart shows it once playlist has been
            // loaded.
            trackIndex = savedInstanceState.getInt(KEY_TRACK);
            
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
            
                playlist = Podcast_1604903905_a91217ab73_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }
        
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
        
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
        // -1 selects the toolbar theme's text colour for the tint.
        applyTintColor(-1);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Android builds this menu again on each long press, so its items always reflect the
        // current cache and playback state. Without both a bound cache service and a playlist, the
        // menu shows only the header.
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if (menu == null) {
            return;
        }
        
        // The title is set after the null guard, so a null menu returns before anything is
        // touched.
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        
        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // The first branch covers a downloadable episode that is not cached. Example: status
            // NONE with downloads enabled offers download-and-play, download and stream; status
            // QUEUED offers only cancel, plus pause and stop if the episode is playing.
            if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentUri())) {
                if (downloadsEnabled && canDownload(getCurrentUri())) {
                    addMenuItemIfAbsent(menu, MENU_DOWNLOAD_AND_PLAY,
                            R.string.audio_context_menu_download_and_play);
                    addMenuItemIfAbsent(menu, MENU_DOWNLOAD,
                            R.string.audio_context_menu_download);
                }

                // Cancel is offered for both QUEUED and DOWNLOADING, unlike updateMenuItems, which
                // checks DOWNLOADING only.
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItemIfAbsent(menu, MENU_CANCEL_DOWNLOAD,
                            R.string.audio_context_menu_cancel_download);
                }
                
                CacheStatus status = getCacheStatus(getCurrentUri());
                // Streaming is offered unless the episode is already streaming, downloading,
                // downloaded, playing or paused. Example: CANCELLED or ERROR still offers it.
                boolean isStreamable = audioCacheService != null
                        && status != CacheStatus.STREAMING
                        && status != CacheStatus.DOWNLOADING
                        && status != CacheStatus.DOWNLOADED
                        && status != CacheStatus.PLAYING
                        && status != CacheStatus.PAUSED;
                if (isStreamable) {
                    addMenuItemIfAbsent(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                }
    
                // Pause requires both that the service is on this episode and that it is actually
                // playing; stop also accepts the paused state.
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                }
    
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfAbsent(menu, MENU_STOP, R.string.audio_context_menu_stop);
                }
            } else {
                if (audioService == null) {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                } else {
                    // For a cached, non-downloadable or missing item, play is offered unless this
                    // episode is currently playing.
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
    
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
    
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }
    
            // Rewind only appears when the seek bar is past the start, so a progress of 0 hides
            // it.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItemIfAbsent(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
            }
            // Delete is offered whenever a cached copy exists, whichever branch ran above.
            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItemIfAbsent(menu, MENU_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        // References are kept so onPrepareOptionsMenu and updateMenuItems can toggle visibility
        // without searching the menu again.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share item is pinned to the action bar with its own icon. The menu resource
                // decides everything else about it.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        // Finishes through the superclass helper createOptionsMenu with the same inflater and
        // menu, and returns its result.
        return super.createOptionsMenu(inflater, menu);
    }
    
    @Override
    public void onDestroy() {
        // Stopping the blink timer ends its ticks before the activity goes away.
        if (blinker != null) {
            blinker.stop();
        }

        super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        // Called when an existing instance is reused. It adopts the manager's current playlist if
        // there is one and shows TRACK_INDEX; a missing extra (-1) keeps the shown episode.
        if (intent != null) {
            setIntent(intent);
            Playlist savedPlaylist = Podcast_1604903905_a91217ab73_PlaylistManager.getCurrentPlaylist();
            if (savedPlaylist != null) {
                playlist = savedPlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the options menu built in onCreateOptionsMenu. It returns true for the ids
        // listed and defers the rest to the superclass.
        switch (item.getItemId()) {
        case R.id.share: {
            // The share text is built from the episode. Example: title "Ep 5", no artist, album
            // "Show", parseable date gives "Ep 5 (Show, <short date>)" followed by a space and the
            // uri. With none of the three the result is "Ep 5" plus the uri; with no playlist the
            // activity title is used.
            String songTitle = "";
            String titleText = getTitle().toString();

            if (playlist != null) {
                AudioItem item2 = playlist.getItem(trackIndex);
                if (item2 != null) {
                    songTitle = item2.title;

                    String artist = item2.artist;
                    String album = item2.album;
                    String pubDate = item2.date;
                    boolean bHasArtist = (artist != null && artist.length() > 0);
                    boolean bHasAlbum = (album != null && album.length() > 0);
                    boolean bHasDate = (pubDate != null && pubDate.length() > 0);
                    if (bHasArtist || bHasAlbum || bHasDate) {
                        songTitle += " (";

                        if (bHasArtist) {
                            songTitle += artist;
                            if (bHasAlbum) {
                                songTitle += ", " + album;
                            }
                            if (bHasDate) {
                                // A date that DateParser cannot parse is left out of the share
                                // text, while the rest of the parenthesised part stays.
                                Date date =
                                        DateParser.parse(pubDate);
                                if (date != null) {
                                    songTitle += ", " + DateUtils.formatDateTime(this,
                                            date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else if (bHasAlbum) {
                            songTitle += album;
                            if (bHasDate) {
                                Date date =
                                        DateParser.parse(pubDate);
                                if (date != null) {
                                    songTitle += ", " + DateUtils.formatDateTime(this,
                                            date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else if (bHasDate) {
                            Date date =
                                    DateParser.parse(pubDate);
                            if (date != null) {
                                songTitle += DateUtils.formatDateTime(this,
                                        date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }

                        songTitle += ")";
                    }

                    songTitle += " " + item2.uri;
                }

                titleText = songTitle;
            }
            // The text goes out as a plain ACTION_SEND with type text/plain, wrapped in the
            // listening_to string.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.listening_to, titleText));
            startActivity(intent);
            break;
        }

        case R.id.stop: {
            if (isPlaylistActive()) {
                Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                        getApplicationContext(), AudioService.class);
                this.startService(stopIntent);
            }
            break;
        }
        
        case R.id.rewind: {
            // Same rewind logic as MENU_REWIND in the context menu: seek to 0, save position 0 for
            // the playlist's current item, and reset the bar only if this episode is playing.
            if (isPlaylistActive()) {
                audioService.seekTo(0);
                
                if (audioCacheService != null && playlist != null) {
                    AudioItem item2 = playlist.getCurrentItem();
                    if (item2 != null) {
                        audioCacheService.setPosition(item2.uri, 0);
                    }
                }
                
                if (getSeekBar() != null && isPlayingCurrentTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
        }
            
        case R.id.download:
            // Same download route as MENU_DOWNLOAD: a direct call when bound, otherwise an intent
            // with autoplay false.
            if (audioCacheService != null) {
                audioCacheService.download(getCurrentUri(), false);
            } else {
                Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                
                i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(i);
            }
            break;
            
        case R.id.cancel_download:
            // Cancel only works while the cache service is bound.
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentUri());
            }
            break;
            
        case R.id.delete:
            // Delete sends the DELETE intent when unbound, so the file can be removed before the
            // connection arrives.
            if (audioCacheService != null) {
                audioCacheService.delete(getCurrentUri());
            } else {
                Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                
                i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                startService(i);
            }
            break;
            
        case R.id.goto_current_track: {
            // Jumps to the playlist's current index. A toast explains when there is no current
            // track (-1) or no playlist.
            if (playlist != null) {
                int index = playlist.getCurrentIndex();
                if (index != -1) {
                    showTrack(index);
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
            break;
        }
            
        case R.id.preferences:
            // playMode is read again from PodcastPreferences in onStart, so a change made there
            // applies when this activity starts again.
            startActivity(new Intent(this, PodcastPreferences.class));
            break;
            
        default:
            return super.onOptionsItemSelected(item);
        }
        
        return true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                // Goto is visible only when the service holds this playlist and its current index
                // differs from the shown one. Example: current 3, shown 1 makes it visible;
                // current 3, shown 3 hides it.
                gotoCurrentItem.setVisible(isActive && index != -1 && index != trackIndex);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }
        
        // The download items require downloads to be enabled, a bound cache service and a
        // playlist. Otherwise all three are hidden.
        if (downloadsEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable =
                    (item != null && item.isDownloadable() && !audioCacheService.isCached(uri));

            if (downloadItem != null) {
                // Download needs an uncached downloadable item whose status canDownload accepts.
                // Cancel needs the same item while it is queued or downloading.
                downloadItem.setVisible(isDownloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                // Delete checks the cached state directly, so it is the complement of
                // isDownloadable for a downloadable item.
                deleteItem.setVisible((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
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
        // trackIndex is restored in onCreate from the same bundle, so nothing extra is read here.
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle state) {
        // Only the episode index is saved; playlist and positions come from the manager and the
        // cache service.
        super.onSaveInstanceState(state);
        
        state.putInt(KEY_TRACK, trackIndex);
    }
    
    @Override
    public void onStart() {
        // The order matters: load the playlist and show the episode, read preferences, request
        // both bindings, register receivers, then refresh the seek bar. Anything that needs a
        // service also runs again from the connection callbacks.
        super.onStart();

        // A playlist adopted earlier is kept. Otherwise the manager's current one is used, and the
        // episode comes from the restored trackIndex or, failing that, the TRACK_INDEX extra.
        if (playlist == null) {
            playlist = Podcast_1604903905_a91217ab73_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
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
        
        playMode = PodcastPreferences.getPlayerType(this);
        
        // audioBindRequested stops a second bindService while the first is still pending. The
        // audio service is only bound here with BIND_AUTO_CREATE; it is started explicitly in
        // startAndBindService when playback begins.
        if (!audioServiceBound && !audioBindRequested) {
            audioBindRequested = true;
            // The START action and a PLAYER_TYPE of 2 travel with the bind intent. 2 is the same
            // value playTrack sends and the STATE_CHANGED handler checks for.
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it. BIND_IMPORTANT asks for the bound service to get foreground priority.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            this.startService(intent);
            
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE|Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            // When the service is already bound, the cache-file switch from cacheConnection is
            // repeated here, so both paths leave the same file current.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604903905_a91217ab73_cache.dat");
        }
        
        // Each receiver is created and registered only if onStop has cleared it, so repeated
        // onStart calls never register it twice.
        if (audioReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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
        
        if (downloadReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                broadcastManager.registerReceiver(downloadReceiver, filter);
            }
        }
        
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
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        // If the audio service is not yet connected, updateSeekBar returns early, and
        // audioConnection calls it again once connected.
        updateSeekBar();
    }
    
    @Override
    public void onStop() {
        // Tears down everything onStart set up, so services and receivers are only attached while
        // the activity is visible.
        super.onStop();
        
        AudioCacheService.release(this, audioCacheService);
        
        // Unbinding is done also when only a request is pending, because bindService has already
        // been called for that connection.
        if (audioServiceBound || audioBindRequested) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        // The cache connection is only unbound after onServiceConnected has marked it bound.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The cached views are dropped here; statusText is looked up lazily and updateSeekBar
        // finds the seek bar again on the next start.
        statusText = null;
        seekBar = null;
    }
    
    /**
     * Bundle key for trackIndex, written in onSaveInstanceState and read in onCreate.
     */
    private static final String KEY_TRACK = "Track";
    
    private static void addMenuItemIfAbsent(ContextMenu menu, int id, int titleResId) {
        // Adds the item with group 0 and order 0, unless an item with that id is already in the
        // menu. Each id therefore appears at most once, even if the superclass or two branches try
        // to add it.
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleResId);
        }
    }

    private CacheStatus statusOrDefault(String uri, CacheStatus defaultStatus) {
        // Prefers the cache service's status and falls back to the given default. Example: while
        // playing a downloaded episode the cache reports DOWNLOADED, which is shown instead of
        // PLAYING; with NONE, or no service, the default is used.
        CacheStatus status = (audioCacheService != null) ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
        if (status != CacheStatus.NONE) {
            return status;
        } else {
            return defaultStatus;
        }
    }

    private void updateStateFromService() {
        // Pulls the state from the service instead of waiting for a STATE_CHANGED broadcast.
        // showTrack calls it so a freshly shown episode reflects playback right away.
        if (audioService == null) {
            return;
        }

        updatePlayPauseButtons(audioService.isPlaying());

        PlaybackState state = audioService.getState(); 
        // Playing refreshes the seek bar and stops the blink; Paused starts the blink; Stopped
        // zeroes the bar. The same mapping appears in AudioServiceReceiver.
        if (state == PlaybackState.Playing) {
            updateSeekBar();
            stopBlinking();
            showStatus(statusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            startBlinking();
            showStatus(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            showStatus(statusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            stopBlinking();
            // While preparing, "buffering" appears only for a downloadable episode without a
            // cached copy; otherwise the status text is left unchanged.
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isDownloadable()) {
                    if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
                        showStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    private void showStatus(CacheStatus status) {
        // STOPPED and READY clear the label, and every other status shows its own label text.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    private void showStatusMessage(String message) {
        // Shows free text such as buffering, byte counts or error messages, bypassing the
        // CacheStatus labels.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    private void startAndBindService(Intent intent) {
        // The service is started before binding, so it keeps playing after this activity unbinds
        // in onStop. When it is already bound no onServiceConnected follows, so the seek bar is
        // refreshed right away.
        this.startService(intent);
        if (!audioServiceBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }
    
    private boolean canDownload(String uri) {
        // Returns false when unbound. Otherwise it refuses QUEUED, DOWNLOADING, DOWNLOADED and
        // PLAYING. Example: PAUSED, CANCELLED or NONE allow a download.
        if (audioCacheService == null) {
            return false;
        }

        CacheStatus status = audioCacheService.getStatus(uri);
        if (status == CacheStatus.QUEUED ||
                status == CacheStatus.DOWNLOADING || 
                status == CacheStatus.DOWNLOADED ||
                status == CacheStatus.PLAYING) {
            return false;
        }

        return true;
    }

    private boolean isDownloading(String uri) {
        // Matches DOWNLOADING only, unlike isQueuedOrDownloading. updateMenuItems uses it for the
        // cancel item.
        if (audioCacheService == null) {
            return false;
        }
        
        CacheStatus status = audioCacheService.getStatus(uri);
        if (status == CacheStatus.DOWNLOADING) {
            return true;
        }
        
        return false;
    }

    private boolean isQueuedOrDownloading(String uri) {
        // True for QUEUED or DOWNLOADING. It drives the cancel entry in the context menu and in
        // onPrepareOptionsMenu.
        if (audioCacheService == null) {
            return false;
        }
        
        CacheStatus status = audioCacheService.getStatus(uri);
        if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The listeners are fields so updatePlayPauseButtons can swap the same instances onto
     * controlsView.
     */
    private final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View arg0) {
            playTrack(playMode);
        }
    }
    private final PlayClickListener playClickListener = new PlayClickListener();
    
    private final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View arg0) {
            pausePlayback();
        }
    }
    private final PauseClickListener pauseClickListener = new PauseClickListener();
    
    private void playTrack(PlayerType playerType) {
        // Does nothing without a playlist or with an index the playlist rejects. When the service
        // is bound, it first gets this playlist with autoplay on, so the PLAY intent indexes into
        // it.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // Local files and assets are played at once, without consulting the cache.
                boolean play = item.isLocalFile();
                if (!play) {
                    play = item.isAsset();
                }
                if (play) {
                    Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    // The seek bar position is sent as SEEK_TO and also saved in the cache, so
                    // playback resumes where the bar shows. The status is set before the service
                    // confirms it; STATE_CHANGED broadcasts correct it afterwards.
                    int seekPosition = getSeekPosition();
                    i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(item.uri, seekPosition);
                    }

                    showStatus(CacheStatus.PLAYING);
                    startAndBindService(i);
                } else if (!item.isLiveStream() && item.isDownloadable()) {
                    if (audioCacheService != null) {
                        // if already downloaded, just play it
                        if (audioCacheService.isCached(item.uri)) {
                            Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            audioCacheService.setPosition(item.uri, seekPosition);

                            CacheStatus status = CacheStatus.PLAYING;
                            // A cached episode normally shows PLAYING. If the service is currently
                            // streaming this same uri, STREAMING is shown instead.
                            if (audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                                status = CacheStatus.STREAMING;
                            }
                            showStatus(status);
                            startAndBindService(i);
                        }
                        // play by streaming
                        else if (playerType == PlayerType.STREAM) {
                            Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            audioCacheService.setPosition(item.uri, seekPosition);

                            CacheStatus status = CacheStatus.STREAMING;
                            // The mirror case: streaming shows STREAMING, unless the service is
                            // already playing this uri from a local file.
                            if (audioService != null && isCurrentItem(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) {
                                status = CacheStatus.PLAYING;
                            }
                            showStatus(status);
                            startAndBindService(i);
                        }
                        // if not downloading, start downloading the file and then play automatically when done
                        else if (canDownload(item.uri)) {
                            String fromUri = item.uri;
                            if (fromUri != null && fromUri.length() > 0) {
                                if (StorageUtils.isStorageAvailable()) {
                                    audioCacheService.setPosition(item.uri, getSeekPosition());
                                    if (!audioCacheService.download(fromUri, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // Without the cache service a downloadable remote item cannot be played,
                        // so only a toast is shown.
                        Toast.makeText(this, R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    private boolean isCurrentItem(String uri) {
        // A null or empty uri never matches, so broadcasts without a FILE extra are ignored. An
        // empty current uri is likewise never matched.
        return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
    }
    
    /**
     * Shows exactly one of play or pause and points taps on controlsView at the action shown.
     * Example: showPause true hides play, shows pause and makes a tap on the bar pause.
     */
    private void updatePlayPauseButtons(boolean showPause) {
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
            controlsView.setOnClickListener(
                    showPause ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Recomputes the download item rules like onPrepareOptionsMenu but does not check
     * downloadsEnabled, and uses isDownloading for cancel. The menu is only invalidated when some
     * visibility actually changed, which avoids rebuilding it on every progress broadcast.
     */
    private void updateMenuItems() {
        boolean changed = false;
        
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable =
                    (item != null && item.isDownloadable() && !audioCacheService.isCached(uri));
            
            if (downloadItem != null) {
                boolean bVisible = downloadItem.isVisible();
                boolean newVisible = (isDownloadable && canDownload(uri));
                if (bVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean bVisible = cancelDownloadItem.isVisible();
                boolean newVisible = (isDownloadable && isDownloading(uri));
                if (bVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean bVisible = deleteItem.isVisible();
                boolean neWVisible = ((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));

                if (bVisible != neWVisible) {
                    deleteItem.setVisible(neWVisible);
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
            // Invalidation makes onPrepareOptionsMenu run again, and that pass recomputes
            // visibility with its own rules.
            supportInvalidateOptionsMenu();
        }
    }
    
    private void updateGotoMenuItem() {
        if (gotoCurrentItem != null) {
            boolean bVisible = gotoCurrentItem.isVisible();
            boolean newVisible = false;
            // Visible only when a track is shown, the service holds this playlist, and the
            // playlist's current index is not the shown one.
            if (audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack()) {
                newVisible = true;
            }
            
            if (bVisible != newVisible) {
                gotoCurrentItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }
    
    private void stopBlinking() {
        // The label is forced visible because the timer may stop on a tick that left it invisible.
        if (blinker != null && currentTimeText != null) {
            blinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    private void startBlinking() {
        // The blinker's runnable toggles currentTimeText on each tick until stopBlinking is
        // called.
        if (blinker != null) {
            blinker.start();
        }
    }
    
    private void showTrack(int index) {
        // An index with no item is ignored, leaving trackIndex and the screen unchanged.
        if (playlist == null) {
            return;
        }

        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }

        trackIndex = index;

        String titleText = item.title;
        String descriptionText = item.description;

        String dateString = "";
        // A parseable date is shown relative to now at minute resolution, abbreviated; an
        // unparseable one is shown as the raw string; an empty one hides the view.
        if (item.date != null && item.date.length() > 0) {
            Date date = DateParser.parse(item.date);
            if (date != null) {
                Date now = new Date();
                dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
                        .toString();
    
            } else {
                dateString = item.date;
            }
        }

        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }

        TextView trackTextView = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The count is one-based. Example: trackIndex 0 in a 12-item playlist passes 1 and 12
            // to x_of_y.
            String trackText = getString(R.string.x_of_y,
                    trackIndex + 1, playlist.size());
            if (trackTextView != null) {
                trackTextView.setText(trackText);
                trackTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackTextView != null) {
                trackTextView.setVisibility(View.GONE);
            }
        }

        TextView dateTextView = (TextView) findViewById(R.id.date_text);
        if (dateString != null && dateString.length() > 0) {
            if (dateTextView != null) {
                dateTextView.setText(dateString);
                dateTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateTextView != null) {
                dateTextView.setVisibility(View.GONE);
            }
        }

        TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
        if (descriptionTextView != null) {
            // Only null falls back to the no_description text; an empty description is shown as
            // empty.
            if (descriptionText == null) {
                descriptionText = getString(R.string.no_description);
            }

            descriptionTextView.setText(descriptionText);
        }

        TextView artistTitle = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) findViewById(R.id.artist_text);
        String artistText = "";
        if (artistText.length() > 0) {
            if (artistTitle != null) {
                artistTitle.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(artistText);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistTitle != null) {
                artistTitle.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }
        
        // The cache status is shown first. The download bar is hidden unless this uri is still
        // downloading, since progress broadcasts only update it for the current uri.
        refreshStatus(item.uri);
        
        CacheStatus status = (audioCacheService != null) ? audioCacheService.getStatus(item.uri) : CacheStatus.NONE;
        if (status != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }
        
        // The item duration is multiplied by 1000 to match the millisecond progress values used
        // everywhere else. Example: 1800 gives a max of 1800000. A zero or negative duration
        // leaves the previous total and max untouched.
        if (item.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(item.duration));
            
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // The saved position is restored before updateStateFromService. If this episode is
        // playing, the live position from updateSeekBar then replaces it.
        restoreProgress(item.uri);
        
        updateGotoMenuItem();
        updateMenuItems();
        
        updateStateFromService();
        
        String pageTitle = getString(R.string.Podcast_1604903905_a91217ab73_activity_title);
        pageTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, playlistIndex) + ")";
    }
    
    private int getSeekPosition() {
		// Returns 0 when there is no seek bar, so playback then starts from the beginning.
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}
	
	private String getCurrentUri() {
        // Returns "" when no item is shown. Broadcast handlers check their uri is non-empty first,
        // so "" never matches them.
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
	}
	
	private CacheStatus getCacheStatus(String uri) {
        // Reports NONE while the cache service is unbound, the same fallback statusOrDefault and
        // showTrack use.
        if (audioCacheService != null) {
            return audioCacheService.getStatus(uri);
        }
        return CacheStatus.NONE;
	}
	
	/**
	 * A saved position of 0 or less puts the seek bar back to the start.
	 */
	private void restoreProgress(String uri) {
        // Does nothing at all while the cache service is unbound, leaving the bar as it was.
        if (audioCacheService != null) {
            int position = audioCacheService.getPosition(uri);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            } else {
                resetSeekBar();
            }
        }
	}

	private SeekBar getSeekBar() {
		// Looks up the bar once and reuses it until onStop or updateSeekBar replaces the field.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	private void setCurrentTime(String timeString) {
        // The label is found lazily; stopBlinking and the blink runnable use the same field and
        // skip work while it is null.
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeString);
        }
    }
	
	private void setTotalTime(String timeString) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(timeString);
        }
    }

	private void hideDownloadProgress() {
        // Found lazily, then hidden; the PROGRESS handler shows it again.
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }
	
	private void refreshStatus(String uri) {
        // Leaves the status text untouched while the cache service is unbound.
        if (audioCacheService != null) {
            showStatus(audioCacheService.getStatus(uri));
        }
	}

    /**
     * Reacts to cache service broadcasts. Most actions carry FROM_URI and are ignored unless it
     * equals the shown episode's uri. LOADED is matched by cache file name, and STATUS_CHANGE by
     * its FILE extra.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (file != null) {
                    // A LOADED broadcast for either the shared cache file or this podcast's file
                    // refreshes the menu items, since cached states may have changed.
                    if (file.equals("audio_cache.dat") || file.equals("Podcast_1604903905_a91217ab73_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // DOWNLOADED and ALREADY_IN_CACHE are handled alike. If this episode is playing,
                // its live position is stored together with the DOWNLOADED status; -1 marks that
                // no position is known, so only the status is set.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        hideDownloadProgress();
                        
                        updateMenuItems();

                        showStatus(CacheStatus.DOWNLOADED);

                        // save current position to cache status too
                        if (fromUri != null && audioCacheService != null && playlist != null) {
                            int position = -1;
                            if (isPlayingCurrentTrack()) {
                                position = audioService.getPosition();
                            }
                            if (position != -1) {
                                audioCacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                            } else {
                                audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // DELETED shows a message and a toast at once. After 4.5 seconds the status goes
                // back to playing, paused or the cache status, and the menus are refreshed.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        showStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            showStatus(CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            showStatus(CacheStatus.PAUSED);
                                        } else {
                                            if (audioCacheService != null) {
                                                showStatus(audioCacheService.getStatus(getCurrentUri()));
                                            }
                                        }
                                    } else if (audioCacheService != null) {
                                        showStatus(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604903905_a91217ab73_Episode.this,
                                context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // A cancelled cache download shows CANCELLED and refreshes the menu items so
                // download becomes possible again.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        showStatus(CacheStatus.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // A non-empty ERROR_MESSAGE is shown through the error_message string; otherwise
                // the generic ERROR label is used.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusMessage(context.getString(R.string.error_message,
                                    errorMessage));
                        } else {
                            showStatus(CacheStatus.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries the uri in FILE and the status name in STATUS, which is
                // turned back into a CacheStatus.
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (file != null && file.length() > 0) {
                    if (file.equals(getCurrentUri())) {
                        String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusText != null) {
                            CacheStatus status = CacheStatus.valueOf(statusText);
                            showStatus(status);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Follows the FileDownloader's broadcasts for the shown uri: progress, cancellation and
     * errors.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // With a known total, the text shows "x of y" and the bar tracks the
                        // bytes. Example: 1048576 of 4194304 sets max 4194304, progress 1048576
                        // and keeps the bar visible; once progress reaches the total it is hidden.
                        // A total of 0 shows only the byte count.
                        if (total > 0) {
                            showStatusMessage(FormatUtils.formatByteRange(context,
                                    progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                            int iProgress = FormatUtils.toIntExact(progress);
                            int iTotal = FormatUtils.toIntExact(total);
                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(iTotal);
                                downloadProgress.setProgress(iProgress);
                                downloadProgress.setVisibility(
                                        (iProgress < iTotal ? View.VISIBLE : View.GONE));
                            }
                        } else {
                            showStatusMessage(FormatUtils.formatByteSize(context,
                                    progress, context.getString(R.string.downloading_x_bytesize)));
                        }
                        // The menu items are refreshed on each progress broadcast, and
                        // updateMenuItems only invalidates when visibility actually changed.
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        // A cancellation also hides the progress bar, which otherwise would keep
                        // its last value on screen.
                        showStatus(CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
    
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusMessage(context.getString(R.string.error_message,
                                    errorMessage));
                        } else {
                            showStatus(CacheStatus.ERROR);
                        }
                        // An error hides the progress bar whether or not a message came with the
                        // broadcast.
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }
    
    /**
     * Mirrors the audio service's broadcasts for this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // State is applied only for player type 2, when the service's current item is the
                // shown episode of this playlist. Any other broadcast resets the controls to the
                // stopped look. Example: the service moving to index 4 while index 2 is shown
                // zeroes the bar and shows play.
                if (playerType == 2 && playlist != null && item != null &&
                        playlist.getCurrentIndex() == trackIndex &&
                        item.isSameAs(playlist.getCurrentItem())) {
                    PlaybackState state = PlaybackState.valueOf(stateText);
        
                    updatePlayPauseButtons(state == PlaybackState.Playing);

                    if (state == PlaybackState.Playing) {
                        updateSeekBar();
                        stopBlinking();
                        showStatus(statusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        startBlinking();
                        showStatus(CacheStatus.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        showStatus(statusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem curItem = playlist.getItem(trackIndex);
                            if (curItem != null && curItem.isDownloadable()) {
                                if (audioCacheService == null || !audioCacheService.isCached(curItem.uri)) {
                                    showStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }

                    // The goto item is reconsidered only when the state is Playing.
                    if (PlaybackState.valueOf(stateText) == PlaybackState.Playing) {
                        updateGotoMenuItem();
                    }
                } else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates for the shown uri move the bar and label and are saved to the
                // cache, so reopening the episode restores them.
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentItem(file)) {
                    int progress = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(progress);
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(file, progress);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track, but only while it plays this playlist and
                // the index actually changed.
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (index != trackIndex && isPlaylistActive()) {
                    showTrack(index);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors show the ERROR label only while the audio service is bound.
                if (audioService != null) {
                    showStatus(CacheStatus.ERROR);
                }
            }
        }
        
    }
    /**
     * Bound is set in the connection callback; Requested is set just before bindService. Together
     * they keep onStart from binding twice and let onStop unbind a pending request.
     */
    private boolean audioServiceBound;
    private boolean audioBindRequested;
    
    /**
     * Same pair for the cache connection. onStop clears both only after a completed bind.
     */
    private boolean cacheServiceBound;
    private boolean cacheBindRequested;

    /**
     * Context menu ids shared by onCreateContextMenu and onContextItemSelected. They must stay
     * distinct from each other and from any id the superclass adds.
     */
    private static final int MENU_PLAY = 15;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_DELETE = 19;
    
    private void pausePlayback() {
        // The cache status is set to PAUSED before the PAUSE intent goes out, so the saved status
        // matches even before the service broadcasts.
        if (audioService != null && playlist != null && isPlayingCurrentTrack()) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }
            
            Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            this.startService(i);
        }
    }
    
    private boolean isPlaylistActive() {
        // True when the bound service holds the same playlist as this screen, whichever track it
        // is on.
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    private boolean isCurrentTrack() {
        // Compares the playlist's current index, not the service's, with the shown index.
        return (playlist != null && playlist.getCurrentIndex() == trackIndex);
    }
    
    private boolean isPlayingCurrentTrack() {
        // True when the service holds this playlist and its currentIndex is the shown one. It does
        // not check whether audio is actually playing or paused.
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex);
    }
    
    // Toggles the current time label on each tick while paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        
        @Override
        public void run() {
            // Each tick applies the current flag and then flips it, so consecutive ticks alternate
            // between visible and invisible.
            if (currentTimeText != null) {
                currentTimeText.setVisibility(
                        (blinkVisible ? View.VISIBLE : View.INVISIBLE));
                blinkVisible = !blinkVisible;
            }
        }
    });
    
    private ServiceConnection audioConnection = new ServiceConnection() {
        
        @Override
        public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // The service is reached through a WeakBinder reference. If it is already gone, the
            // callback returns without marking the connection bound.
            audioService = (AudioService) ((WeakBinder) serviceBinder).reference.get();
            if (audioService == null) {
                return;
            }
            audioServiceBound = true;
            
            updateSeekBar();
            
            // With a playlist on screen: a matching service playlist replaces ours, so both share
            // its current index. A different one is only replaced while the service is not
            // preparing, playing or paused. An empty or missing one is simply given ours.
            if (playlist != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        playlist = audioPlaylist;
                    } else {
                        if (audioPlaylist.state != PlaybackState.Preparing &&
                            audioPlaylist.state != PlaybackState.Playing &&
                            audioPlaylist.state != PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                
                supportInvalidateOptionsMenu();

                // If the service is paused on the shown episode, blinking resumes, since no
                // STATE_CHANGED arrives for a state that already held.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == PlaybackState.Paused) {
                    AudioItem audioPlaylistItem = playlist.getCurrentItem();
                    if (audioPlaylistItem != null &&
                            audioPlaylistItem.isSameAs(audioService.getCurrentItem())) {
                        startBlinking();
                    }
                }
            } else {
                // With no playlist yet, the service's playlist is adopted only if it is non-empty,
                // uses player type 2 and names this activity by class name or activity name.
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist == null || audioPlaylist.size() <= 0) {
                    return;
                }
                
                if (audioService.getPlayerType() != 2) {
                    return;
                }
                
                String className2 = Podcast_1604903905_a91217ab73_Episode.this.getClass().getName();
                if (className2.equals(audioPlaylist.activityClassName) ||
                        className2.contains(audioPlaylist.activityName)) {
                    playlist = audioPlaylist;
                    showTrack(playlist.getCurrentIndex());
                }
            }
        }
        
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clears the reference, so later calls take their service-less paths until the next
            // bind.
            audioServiceBound = false;
            audioService = null;
        }
    };
    
    private ServiceConnection cacheConnection = new ServiceConnection() {
        
        @Override
        public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // mergeAndDelete folds the shared cache file into the service, and setCurrentFile
            // makes this podcast's file current. The same two calls run in onStart when already
            // bound.
            audioCacheService = (AudioCacheService) ((WeakBinder) serviceBinder).reference.get();
            cacheServiceBound = true;
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604903905_a91217ab73_cache.dat");
                
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshStatus(item.uri);
                        
                        // A saved position is restored only when the service is not on this
                        // episode; otherwise updateSeekBar shows the live position.
                        boolean isSamePlaylist = audioService != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex;
                        if (!isSamePlaylist) {
                            restoreProgress(item.uri);
                        }
                    }
                    
                    updateMenuItems();
                }
            }
        }
        
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };
    
    private void resetSeekBar() {
        // Zeroes the bar and label. It runs when playback stops or the service moves to another
        // episode.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
	private void updateSeekBar() {
		// The bar is looked up again on each call. Without the audio service it returns before
		// touching anything, including the listener.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}
		
		boolean isCurrentTrack = false;
		if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			if (audioService.currentIndex == trackIndex) {
				isCurrentTrack = true;
			}
		}
		
		// For the episode the service has prepared, max, position and total come from the service.
		// Otherwise the position saved in the cache is shown, with 0 when none is saved or the
		// service is unbound.
		if (audioService.isPrepared() && isCurrentTrack) {
			seekBar.setMax(audioService.getDuration());
			
            int position = audioService.getPosition();
            if (position > 0) {
                String positionString = FormatUtils.formatMilliseconds(position);
                seekBar.setProgress(position);
                setCurrentTime(positionString);
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            
            int duration = audioService.getDuration();
            String durationString = (duration > 0 ? FormatUtils.formatMilliseconds(duration) :
            		"0:00");
            setTotalTime(durationString);
            
            if (audioService.isPlaying()) {
                // While playing, progressUpdater is scheduled one second later and keeps
                // rescheduling itself from there.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
    		AudioItem item = null;
    		if (playlist != null) {
    			item = playlist.getItem(trackIndex);
    		}
            if (audioCacheService != null && item != null) {
                int position = audioCacheService.getPosition(item.uri);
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

        // A new listener is set on each call. Only user drags act: they seek the service when it
        // is on this episode, update the label, and always save the position to the cache.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (audioService != null) {
                        boolean isCurrentTrack = false;
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (audioService.currentIndex == trackIndex) {
                                isCurrentTrack = true;
                            }
                        }
                        if (isCurrentTrack) {
                            audioService.seekTo(progress);
                        }
                        
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(getCurrentUri(), progress);
                        }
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
		updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
	}
	
	private Runnable progressUpdater = new Runnable() {
		
		@Override
		public void run() {
			// The loop runs once per second while playing. It ends by not rescheduling once
			// playback pauses or stops, or when the bar or service is gone; updateSeekBar starts
			// it again.
			if (seekBar == null || audioService == null) {
				return;
			}
			if (audioService.isPlaying() || audioService.isPaused()) {
				boolean isCurrentTrack = false;
				if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					if (audioService.currentIndex == trackIndex) {
						isCurrentTrack = true;
					}
				}
				if (isCurrentTrack) {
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
	};
    
    private void applyTintColor(int position) {
        // -1 reads the text colour of the toolbar theme. If the attribute does not resolve (0),
        // the previous tintColor is kept. Any other value is used directly as the colour.
        if (position == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            tintColor = position;
        }
    
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            // The play and pause icons are tinted with SRC_IN, so the drawable's own colours are
            // replaced while its alpha shape is kept.
            play.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(tintColor);
        }
    
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(tintColor);
        }
    
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(tintColor);
        }
    
        TextView title = (TextView) findViewById(R.id.track_text);
        if (title != null) {
            title.setTextColor(tintColor);
        }
    
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(tintColor);
        }
    }
}
