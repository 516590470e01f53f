/*
 * Shows one podcast episode from a shared playlist and controls its playback and offline caching
 * through two bound services: AudioService plays audio, and AudioCacheService handles downloads,
 * cache status and saved positions. onStart picks up the playlist and track, binds both services
 * and registers three local broadcast receivers; onStop undoes each of these, so the service
 * fields are null while the activity is stopped and nearly every use checks them first. Buttons,
 * the context menu and the options menu either call a bound service directly or, when the cache
 * service is not bound yet, send it a start Intent with the same action and extras. Broadcasts
 * about playback state, position, download progress and cache status come back through the
 * receivers. The receivers act only when the URI or track in the broadcast matches the shown
 * track, and then refresh the status text, seek bar, play/pause buttons and menu item visibility.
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

public class Podcast_1604926081_03bd546cb9_Episode extends MivorioActivity {
    /**
     * Static, so every instance of the activity shares it; isAdEnabled is the only code here that
     * asks it anything.
     */
    private static AdHelper helper = new AdHelper();
    /**
     * Gates the download entries in the context menu and the download items in the options menu;
     * no code in this class assigns it, so it stays true.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Prefers the cache's own status over the playback-derived default. The cache status is NONE
     * when the cache service is unbound. Example: the service reports Playing and the cache
     * returns DOWNLOADED, so DOWNLOADED is shown; if the cache returns NONE, PLAYING is shown
     * instead.
     */
    private CacheStatus getStatusOrDefault(String uri, CacheStatus defaultStatus) {
        CacheStatus status = (cacheService != null) ? cacheService.getStatus(uri) : CacheStatus.NONE;
        return (status != CacheStatus.NONE) ? status : defaultStatus;
    }
    /**
     * Obtained in onCreate. onStart registers all three receivers on it and onStop unregisters
     * them from it, so it must exist before the first onStart.
     */
    private LocalBroadcastManager localBroadcastManager;
    
    // Audio service and connection
    private AudioServiceReceiver audioReceiver;
    /**
     * serviceBound becomes true only in onServiceConnected. serviceBindRequested is set before
     * bindService, so a second onStart does not bind again while a connection is still pending.
     * onStop unbinds when either flag is set.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    private AudioService audioService;
    
    // Audio cache service and connection
    private boolean cacheBound;
    /**
     * Set before the cache bind is requested and cleared in onStop only when cacheBound is true.
     */
    private boolean cacheBindRequested;
    /**
     * Null until cacheConnection connects and again after onStop. Action handlers fall back to
     * sending AudioCacheService a start Intent while it is null.
     */
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;

    // Other broadcast receivers
    private FileDownloaderReceiver downloadReceiver;

    // Action bar items
    private MenuItem gotoCurrentItem;
    /**
     * These three items and gotoCurrentItem are captured in onCreateOptionsMenu. They stay null
     * until the options menu has been created, which is why every visibility update checks them.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Last header color applied by applyColors; -1 from the caller leaves it unchanged.
     */
    private int headerColor;
    /**
     * When false, onCreateOptionsMenu removes the share item; when true, the item is pinned to the
     * action bar with a share icon.
     */
    private boolean shareEnabled = true;
    
    // Header controls
    private TextView statusText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Index of the podcast activity class from ActivityUtils, resolved once in onCreate. -1 means
     * not resolved yet. loadTrack passes it to ActivityUtils.getActivityTitle.
     */
    int resourceId = -1;

    // Episode information
    private int currentTrack = -1;
    /**
     * Either the list held by the playlist manager or, once the audio service connects, the
     * service's own playlist object, which it adopts when both describe the same list.
     */
    private Playlist playlist;

    // User preferences
    private PlayerType playerMode = PlayerType.STREAM;

    // Timer control
    private final Handler handler = new Handler();
    /**
     * Blink phase. The blinker flips it on every tick, so the time text alternates between visible
     * and invisible.
     */
    private boolean blinkVisible;
    // Toggles the current-time text on each tick so it blinks.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        // Runs on each tick of the blink timer. It does nothing until setCurrentTime has looked up
        // currentTimeText.
        @Override
        public void run() {
            if (currentTimeText != null) {
                if (blinkVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Playback controls
    private int textColor = 0xDFFFFFFF;

    /**
     * A headerColor of -1 keeps the current header background. The text color always goes on to
     * applyTheme, where -1 means read it from the toolbar theme.
     */
    @Override
    protected void applyColors(int headerColor, int textColor) {
        if (headerColor != -1) {
            this.headerColor = headerColor;
            // Both the control strip and the episode header get the same background. Either view
            // may be missing from the layout, so each one is null-checked.
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.headerColor);
            }
            layout = (LinearLayout)findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(this.headerColor);
            }
        }
        applyTheme(textColor);
    }
    
    @Override
    protected boolean isHomeActivity() {
        // Always true for this screen; the base class reads it.
        return true;
    }

    @Override
    public String[] getActivityClasses() {
        // The class list comes from a string-array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        // A fixed type label returned to the base class.
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
    }
    
    @Override
    protected boolean isAdEnabled() {
        // Whether ads show is left to the shared helper, asked with the key "none".
        return helper.isEnabled(this, "none");
    }
    
    @Override
    protected void setContentLayout() {
        // Supplies the layout whose header, control stub, seek bar and description views are
        // looked up by id throughout this class.
        setContentView(R.layout.audio_episode_main);
    }
    
    @Override
    public void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity before the base handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 11: // Download and play
            if (playlist != null) {
                // The PendingIntent replays this track from the podcast playlist once the download
                // finishes. Its request code comes from RequestCodes.next.
                AudioItem track = playlist.getItem(currentTrack);
                if (track != null) {
                    int requestId = RequestCodes.next();
                    PendingIntent playIntent = Podcast_1604926081_03bd546cb9.createPlayPendingIntent(this, playlist, currentTrack, track.title, requestId);
                    if (cacheService != null) {
                        // With the cache service bound, the download request goes straight to it
                        // with the play PendingIntent attached.
                        cacheService.download(getCurrentUri(), false, true, playIntent);
                    }
                    else {
                        // Without a bound cache service, the same request is sent as a DOWNLOAD
                        // start command that carries the URI, the autoplay flag and the play
                        // PendingIntent as extras.
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                        startService(intent);
                    }
                    break;
                }
            }
            // Reached only when there is no playlist or no item at currentTrack; nothing is
            // downloaded.
            return true;
        case 12: // Download only
            // Download only: no PendingIntent, and the fallback Intent sends AUTOPLAY false.
            if (cacheService != null) {
                cacheService.download(getCurrentUri(), false);
            }
            else {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
            }
            return true;
        case 13: // Cancel download
            // A cancel is sent only to a bound cache service; there is no Intent fallback for it.
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentUri());
            }
            return true;
        case 14: // Stream
            // Always streams, whatever player type is set in the preferences.
            playCurrent(PlayerType.STREAM);
            break;
        case 15: // Play
            // Uses the player type that onStart last read from the preferences.
            playCurrent(playerMode);
            break;
        case 16: // Pause
            // Pauses only when the service is on this exact track of this playlist.
            if (isCurrentTrackPlaying()) {
                pausePlayback();
            }
            return true;
        case 17: // Stop
        {
            // A stop is sent when the service holds the same playlist, even if it is on a
            // different track of it.
            if (!isPlayingCurrent()) {
                return true;
            }
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
            startService(intent);
            return true;
        }
        case 18: // Rewind
            // Rewinds the service and stores position 0 in the cache for the playlist's current
            // item. The seek bar and time text are reset only when that item is also the track on
            // screen.
            if (isPlayingCurrent()) {
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    if (audioItem != null) {
                        cacheService.setPosition(audioItem.uri, 0);
                    }
                }
                if (getSeekBar() != null && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            return true;
        case 19: // Delete
            // Delete follows the same pattern as download: a direct call when the cache service is
            // bound, otherwise a DELETE start command carrying the URI.
            if (cacheService != null) {
                cacheService.delete(getCurrentUri());
            }
            else {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                startService(intent);
            }
            return true;
        default:
            // Any other id goes to the base class.
            return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onStart, which registers the receivers on this manager.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926081_03bd546cb9_activity_title);
        
        // Inflates the episode controls into the stub. setInflatedId(-1) leaves the inflated root
        // with its own id. If inflation yields nothing, the stub is hidden.
        ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.episode_controls);
            controlStub.setInflatedId(-1);
            if (controlStub.inflate() == null) {
                controlStub.setVisibility(View.GONE);
            }
        }
          
        // Each control is looked up only if not cached yet. Each one is registered for the context
        // menu, so a long press opens the menu built in onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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

        // Resolved once per instance; later loadTrack calls reuse the value.
        if (this.resourceId == -1) {
            this.resourceId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9");
        }
        
        // Restores the track index saved under "Track". With no playlist yet, the track itself is
        // loaded in onStart, which loads currentTrack whenever it is not -1.
        if (savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if (this.playlist != null && this.currentTrack != -1) {
                loadTrack(this.currentTrack);
            }
        }
        
        // Runs only when a playlist is present and no track was restored; the track index comes
        // from the TRACK_INDEX extra of the launching intent.
        if (this.playlist != null && this.currentTrack == -1) {
            int trackIndex = -1;
            Intent intent = this.getIntent();
            if (intent != null) {
                trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast_1604926081_03bd546cb9_PlaylistManager.getCurrentPlaylist();
                this.loadTrack(trackIndex);
            }
        }
        
        // Loads the banner directly instead of going through loadAds.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
        
        // Makes the volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 tells applyTheme to derive the text color from the toolbar theme.
        applyTheme(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService == null || playlist == null) {
            return;
        }

        AudioItem item = playlist.getItem(currentTrack);
        // The first branch covers tracks that cannot be downloaded or are already cached, and
        // offers only play, pause and stop. The second branch adds the download, cancel and stream
        // entries.
        if (item == null || !item.isDownloadable() || cacheService.isCached(getCurrentUri())) {
            if (audioService == null) {
                // With no audio service, isCurrentTrackPlaying returns false, so the condition
                // short-circuits and Play is always offered.
                if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            }
            else {
                // Play is offered unless the service is on this track and actually playing; Pause
                // and Stop appear only for this track.
                if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        }
        else {
            // Download entries appear only when canDownload allows it, so they never appear while
            // the track is queued, downloading, downloaded or playing.
            if (downloadsEnabled && canDownload(getCurrentUri())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            // Cancel appears for QUEUED as well as DOWNLOADING.
            if (isQueued(getCurrentUri())) {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }
            
            // Stream is offered for any status other than these five. For example, a QUEUED or
            // ERROR track still gets a Stream entry.
            CacheStatus status = getCacheStatus(getCurrentUri());
            boolean showStream = (status != CacheStatus.STREAMING &&
                                  status != CacheStatus.DOWNLOADING &&
                                  status != CacheStatus.DOWNLOADED &&
                                  status != CacheStatus.PLAYING &&
                                  status != CacheStatus.PAUSED);
            if (showStream) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }
            
            // isCurrentTrackPlaying is false whenever audioService is null, so the audioService
            // calls after it only run while the service is bound.
            if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }

        // Rewind appears only when the seek bar has moved past zero.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        // Delete is checked after both branches, so it appears whenever the shown track is cached.
        if (cacheService.isCached(getCurrentUri())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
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
        // When sharing is on, the share item is pinned to the action bar with the share icon;
        // otherwise the item is removed from the menu.
        if (shareEnabled) {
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
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Stops the blink timer before the activity is torn down.
        if (blinker != null) blinker.stop();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist newPlaylist = Podcast_1604926081_03bd546cb9_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
            }
            
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                this.loadTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case R.id.cancel_download: // Click on cancel download button
            // As in the context menu, a cancel is only sent to a bound cache service.
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentUri());
            }
            break;
        case R.id.delete:
            if (cacheService != null) {
                cacheService.delete(getCurrentUri());
            }
            else {
                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                startService(deleteIntent);
            }
            break;
        case R.id.download: // Click on download button
            if (cacheService != null) {
                cacheService.download(getCurrentUri(), false);
            }
            else {
                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            break;
        case R.id.goto_current_track:
            {
                // Jumps to the playlist's current index. A toast explains why not when there is no
                // playlist or no current index.
                int messageID;
                if (this.playlist != null) {
                    int trackIndex = this.playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        this.loadTrack(trackIndex);
                        break;
                    }
                    messageID = R.string.no_current_track;
                }
                else {
                    messageID = R.string.error_no_playlist;
                }
                Toast.makeText(this, messageID, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            break;
        case R.id.rewind:
            // Same rewind sequence as the context-menu entry.
            if (isPlayingCurrent()) {
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        cacheService.setPosition(currentItem.uri, 0);
                    }
                }
                if (getSeekBar() != null && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
        case R.id.share:
            {
                // Builds "title (artist, album, date) uri", leaving out the parts that are empty.
                // Example: title "Ep 5", artist "Host", no album and a parseable date give "Ep 5
                // (Host, <short date>) <uri>". A date that does not parse is left out.
                String message = "";
                String title = this.getTitle().toString();
                if (this.playlist != null) {
                    AudioItem track = this.playlist.getItem(currentTrack);
                    if (track != null) {
                        title = track.title;
                        String artist = track.artist;
                        String album = track.album;
                        String date = track.date;
                        
                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (date != null && date.length() > 0);
                        
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                if (hasDate) {
                                    Date dt = DateParser.parse(date);
                                    if (dt != null) {
                                        title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            }
                            else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date dt = DateParser.parse(date);
                                    if (dt != null) {
                                        title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            }
                            else if (hasDate) {
                                Date dt = DateParser.parse(date);
                                if (dt != null) {
                                    title += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += track.uri;
                        message = title;
                    }
                    // Without an item at currentTrack, message is still empty, so an empty title
                    // is shared. Without a playlist, the activity title is used.
                    title = message;
                }
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is wrapped in the listening_to string resource and offered to any app
                // that accepts plain text.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(intent);
                break;
            }
        case R.id.stop:
            // Stop is sent only when the service holds this playlist.
            if (this.isPlayingCurrent()) {
                intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                startService(intent);
            }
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
        
        if (this.gotoCurrentItem != null) {
            if (this.playlist != null && this.audioService != null) {
                // The index is read from this.playlist. Once the service connection has adopted
                // the service's playlist object, that index follows the service. Example: the
                // service is on index 4 and the screen shows 2, so "go to current" is visible.
                boolean samePlaylist = playlist.isSamePlaylist(this.audioService.getPlaylist());
                int serviceTrack = this.playlist.getCurrentIndex();
                this.gotoCurrentItem.setVisible(samePlaylist && serviceTrack != -1 && serviceTrack != currentTrack);
            }
            else {
                this.gotoCurrentItem.setVisible(false);
            }
        }
        
        // Cancel is shown here for QUEUED or DOWNLOADING through isQueued. Delete requires a
        // downloadable item that is cached.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrack);
            boolean downloadable = (item != null && item.isDownloadable() && !cacheService.isCached(uri));
            
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueued(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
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
        outState.putInt("Track", this.currentTrack);
    }

    @Override
    public void onStart() {
        super.onStart();
        
        if (this.playlist == null) {
            this.playlist = Podcast_1604926081_03bd546cb9_PlaylistManager.getCurrentPlaylist();
        }
        if (this.playlist != null) {
            if (this.currentTrack != -1) {
                this.loadTrack(this.currentTrack);
            }
            else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        this.loadTrack(trackIndex);
                    }
                }
            }
        }
        // Re-read on every start so a change made in the preferences screen applies when the user
        // returns.
        this.playerMode = PodcastPreferences.getPlayerType(this);

        // Requests the audio bind once. The START action and player type 2 go in the bind Intent,
        // and audioConnection finishes the setup.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is started as well as bound, so it keeps running after onStop unbinds
        // it. BIND_IMPORTANT raises its priority while bound.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926081_03bd546cb9_cache.dat");
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // and nulls them, so each start registers a fresh set.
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
        // Download progress, cancel and error broadcasts for any file arrive here;
        // FileDownloaderReceiver filters them by URI.
        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                localBroadcastManager.registerReceiver(downloadReceiver, filter);
            }
        }
        // Cache broadcasts for load, download, delete, cancel, error and status changes.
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

        // The audio service is usually not bound yet, so this mostly re-finds the seek bar view;
        // the full setup repeats once the connection arrives.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        // Unregisters the receivers, releases the cache service and drops both bindings, leaving
        // the service fields null until the next onStart.
        super.onStop();
        
        // Called before unbinding, while cacheService still holds the bound instance (or null).
        AudioCacheService.release(this, cacheService);

        // Unbinds when a bind was only requested too. A bind registered with bindService must be
        // released even if onServiceConnected never ran.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        
        // Release cached view references.
        statusText = null;
        // The next getSeekBar call finds the view again. progressUpdater stops rescheduling itself
        // once seekBar is null.
        seekBar = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Runs on the main thread after bindService. If the weak reference is already empty, the
        // method returns with serviceBound still false.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a weak reference to the bound AudioService
            WeakBinder binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();
            if (audioService == null) {
                return;
            }
            serviceBound = true;
            // Shows the service's live position now that the service is known.
            setupSeekBar();
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service takes this playlist. A service on the same playlist gives its
                // own object, so indices and state are shared. A different playlist replaces the
                // service's list only when that list is not preparing, playing or paused.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                    }
                    else {
                        if (servicePlaylist.state != PlaybackState.Preparing &&
                            servicePlaylist.state != PlaybackState.Playing &&
                            servicePlaylist.state != PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                }
                // Rebuilds the options menu so onPrepareOptionsMenu can show or hide "go to
                // current" now that the service is known.
                supportInvalidateOptionsMenu();
                // When the service is paused on the shown track, the time text stops blinking.
                if (audioService != null && playlist.getCurrentIndex() == currentTrack && audioService.state == PlaybackState.Paused) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
                        stopBlinking();
                    }
                }
            }
            else {
                // With no playlist of its own yet, the screen adopts the service's playlist and
                // current track. This happens only when the service uses player type 2 and the
                // playlist names this activity class, by exact class name or by contained activity
                // name.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String className2 = Podcast_1604926081_03bd546cb9_Episode.this.getClass().getName();
                    if (className2.equals(servicePlaylist.activityClassName) || className2.contains(servicePlaylist.activityName)) {
                        playlist = servicePlaylist;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // serviceBindRequested stays set, so onStop still unbinds.
            serviceBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        // cacheBound becomes true even if the weak reference is empty; the null check below then
        // skips all setup.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a weak reference to the bound AudioCacheService
            WeakBinder binder = (WeakBinder) service;
            cacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
            if (cacheService != null) {
                // The merge and file switch run before any status or position lookup, so those
                // lookups read this podcast's cache file.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604926081_03bd546cb9_cache.dat");
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(currentTrack);
                    if (audioItem != null) {
                        // Shows the cached status, then restores the saved position unless the
                        // service is already on this track. In that case the live position from
                        // setupSeekBar and progressUpdater applies.
                        refreshCacheStatus(audioItem.uri);
                        boolean samePlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
                        if (!samePlaylist) {
                            restoreProgress(audioItem.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Handles progress, cancel and error broadcasts from the file downloader. Broadcasts whose
     * FROM_URI differs from the shown track are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromObject != null && fromObject.length() > 0) {
                    if (fromObject.equals(getCurrentUri())) {
                        // Byte counts default to 0 when the extras are absent.
                        long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // With a known total, the text shows both counts and the progress bar is
                        // scaled in bytes. Example: 3,000,000 of 10,000,000 sets max 10,000,000
                        // and progress 3,000,000, with the bar visible; once the two counts are
                        // equal the bar is hidden.
                        if (totalBytes > 0) {
                            String status = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                            showStatusMessage(status);
                            int currentBytes = FormatUtils.toIntExact(progressBytes);
                            int totalBytesInt = FormatUtils.toIntExact(totalBytes);
                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(totalBytesInt);
                                downloadProgress.setProgress(currentBytes);
                                downloadProgress.setVisibility(currentBytes < totalBytesInt ? View.VISIBLE : View.GONE);
                            }
                        }
                        else {
                            // With no total (0 or absent), only the bytes received so far are
                            // shown and the progress bar is left as it is.
                            String status = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                            showStatusMessage(status);
                        }
                        // Menu items are refreshed on every progress broadcast. updateMenuItems
                        // invalidates the menu only when a visibility actually changes.
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromObject != null && fromObject.length() > 0) {
                    if (fromObject.equals(getCurrentUri())) {
                        // Shows the CANCELLED label and hides the progress bar.
                        showStatus(CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromObject != null && fromObject.length() > 0) {
                    if (fromObject.equals(getCurrentUri())) {
                        // A non-empty error message is shown inside the error_message template;
                        // otherwise the generic ERROR label is shown.
                        String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMsg != null && errorMsg.length() > 0) {
                            showStatusMessage(context.getString(R.string.error_message, errorMsg));
                        }
                        else {
                            showStatus(CacheStatus.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Finds the progress bar on first use; it is not cleared in onStop, unlike statusText and
     * seekBar.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Handles broadcasts from AudioService about state, position, track changes and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // A state change for another player type, another item or another track returns
                // the screen to idle: seek bar at 0:00, play button shown, time text blinking.
                // Example: the service starts track 3 while the screen shows track 5.
                if (playerType != 2 || playlist == null || currentItem == null || playlist.getCurrentIndex() != currentTrack || !currentItem.isSameAs(playlist.getCurrentItem())) {
                    resetSeekBar();
                    updateControls(false);
                    startBlinking();
                }
                else {
                    // The STATE extra must name a PlaybackState constant; Enum.valueOf throws for
                    // null or unknown text.
                    PlaybackState state = PlaybackState.valueOf(stateString);
                    updateControls(state == PlaybackState.Playing);
                    CacheStatus status;
                    // Playing refreshes the seek bar, which also starts the one-second progress
                    // loop, and updates "go to current".
                    if (state == PlaybackState.Playing) {
                        setupSeekBar();
                        startBlinking();
                        status = getStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING);
                        showStatus(status);
                        updateGotoMenuItem();
                    }
                    else if (state == PlaybackState.Paused) {
                        // Paused is the only state here that stops the blink timer.
                        stopBlinking();
                        status = CacheStatus.PAUSED;
                        showStatus(status);
                    }
                    else if (state == PlaybackState.Stopped) {
                        resetSeekBar();
                        startBlinking();
                        status = getStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED);
                        showStatus(status);
                    }
                    else if (state == PlaybackState.Preparing) {
                        // Preparing shows "buffering" only for a downloadable item that is not in
                        // the cache.
                        startBlinking();
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(currentTrack);
                            if (audioItem != null && audioItem.isDownloadable()) {
                                boolean isCached = (cacheService != null && cacheService.isCached(audioItem.uri));
                                if (!isCached) {
                                    showStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are in milliseconds, the same unit as the seek bar's max. Each
                // position is also stored in the cache so the screen can restore it later.
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentTrack(fromObject)) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPos));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(fromObject, seekPos);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now-playing text is not shown on this screen.
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only while it plays this playlist. Example:
                // the screen shows index 2 and the service moves to 3, so index 3 is loaded.
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (trackIndex != currentTrack && isPlayingCurrent()) {
                    loadTrack(trackIndex);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An error is shown only while the audio service is bound.
                if (audioService != null) {
                    CacheStatus status = CacheStatus.ERROR;
                    showStatus(status);
                }
            }
        }
    }

    /**
     * Handles AudioCacheService broadcasts. Except for LOADED, each is ignored unless its URI
     * matches the shown track.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A finished load of either the shared cache file or this podcast's file can change
            // which download items apply.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName != null) {
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926081_03bd546cb9_cache.dat")) {
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // The start of a download changes canDownload and isDownloading, so the menu items
                // are refreshed.
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromObject != null && fromObject.length() > 0) {
                    if (fromObject.equals(getCurrentUri())) {
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromObject != null && fromObject.length() > 0) {
                    // The progress bar is hidden before the DOWNLOADED status is shown. The status
                    // is stored together with the current play position when the service is on this track.
                    if (fromObject.equals(getCurrentUri())) {
                        // ALREADY_IN_CACHE is handled the same as a finished download.
                        hideDownloadProgress();
                        updateMenuItems();
                        CacheStatus status = CacheStatus.DOWNLOADED;
                        showStatus(status);
                        if (cacheService != null && playlist != null) {
                            // -1 means no service on this track. In that case only the status is
                            // stored, without a position.
                            int seekPos = isCurrentTrackPlaying() ? audioService.getPosition() : -1;
                            if (seekPos != -1) {
                                cacheService.setPositionAndStatus(fromObject, seekPos, CacheStatus.DOWNLOADED);
                            }
                            else {
                                cacheService.setStatus(fromObject, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // Shows a "deleted" message, then 4500 ms (4.5 s) later replaces it with the live
                // status: playing or paused from the service, otherwise the cache's status for the
                // shown track.
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromObject != null && fromObject.length() > 0) {
                    if (fromObject.equals(getCurrentUri())) {
                        showStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            showStatus(CacheStatus.PLAYING);
                                        }
                                        else if (audioService.isPaused()) {
                                            showStatus(CacheStatus.PAUSED);
                                        }
                                        else if (cacheService != null) {
                                            showStatus(cacheService.getStatus(getCurrentUri()));
                                        }
                                    }
                                    else if (cacheService != null) {
                                        showStatus(cacheService.getStatus(getCurrentUri()));
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }
                        // The toast appears right away, alongside the temporary status text.
                        Toast t = Toast.makeText(Podcast_1604926081_03bd546cb9_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Cache-side cancel; unlike the downloader's cancel, this branch does not hide the
                // progress bar.
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromObject != null && fromObject.length() > 0) {
                    if (fromObject.equals(getCurrentUri())) {
                        showStatus(CacheStatus.CANCELLED);
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // Same error display as the downloader receiver, without hiding the progress bar.
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromObject != null && fromObject.length() > 0) {
                    if (fromObject.equals(getCurrentUri())) {
                        String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMsg != null && errorMsg.length() > 0) {
                            showStatusMessage(context.getString(R.string.error_message, errorMsg));
                        }
                        else {
                            showStatus(CacheStatus.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This broadcast carries the URI in the FILE extra, not in FROM_URI.
                String fromObject = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fromObject != null && fromObject.length() > 0) {
                    if (fromObject.equals(getCurrentUri())) {
                        String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusStr != null) {
                            // STATUS must name a CacheStatus constant; valueOf throws for unknown
                            // text.
                            CacheStatus status = CacheStatus.valueOf(statusStr);
                            showStatus(status);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helper methods

    private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
        // Skips an id that is already in the menu, so no entry is added twice.
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, stringId);
        }
    }

    /**
     * Sends the PLAY Intent as a start command. When the service is not bound yet, the same Intent
     * is also used to bind, and setupSeekBar then runs from onServiceConnected; otherwise the seek
     * bar is refreshed at once.
     */
    private void startPlaybackService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        setupSeekBar();
    }

    /**
     * -1 means read the text color from the toolbar theme attribute. If that attribute resolves to
     * 0, textColor keeps its previous value, which is initially 0xDFFFFFFF. SRC_IN tinting keeps
     * each icon's shape and gives it textColor.
     */
    private void applyTheme(int color) {
        if (color == -1) {
            int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
                textColor = color;
            }
        }
        else {
            textColor = color;
        }
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = (TextView)findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = (TextView)findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = (TextView)findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    private void startBlinking() {
        // Does nothing until currentTimeText has been looked up by setCurrentTime. The text is
        // made visible when blinking starts.
        if (blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    private void stopBlinking() {
        // Only stops the timer; the time text keeps whatever visibility the last tick left.
        if (blinker != null) {
            blinker.stop();
        }
    }

    /**
     * Shows either the play button or the pause button. The whole buttons area is pointed at the
     * matching listener, so tapping it pauses while playing and plays otherwise.
     */
    private void updateControls(boolean playing) {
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
            buttonsView.setOnClickListener(playing ? pauseListener : playListener);
        }

        if (playButton != null) {
            playButton.setVisibility((playing ? View.GONE : View.VISIBLE));
        }
        if (pauseButton != null) {
            pauseButton.setVisibility((playing ? View.VISIBLE : View.GONE));
        }
    }

    private CacheStatus getCacheStatus(String uri) {
        // NONE stands in for every uri while the cache service is unbound.
        return cacheService != null ? cacheService.getStatus(uri) : CacheStatus.NONE;
    }

    /**
     * False when unbound or when the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
     * Example: PAUSED, ERROR or NONE allow a download.
     */
    private boolean canDownload(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheStatus status = getCacheStatus(uri);
        return status != CacheStatus.QUEUED &&
                status != CacheStatus.DOWNLOADING &&
                status != CacheStatus.DOWNLOADED &&
                status != CacheStatus.PLAYING;
    }

    /**
     * True for a download that is waiting or running.
     */
    private boolean isQueued(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheStatus status = getCacheStatus(uri);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Narrower than isQueued: only a running download counts. updateMenuItems uses this for the
     * cancel item.
     */
    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheStatus status = getCacheStatus(uri);
        return status == CacheStatus.DOWNLOADING;
    }

    /**
     * Ignored when there is no playlist or getItem returns null. currentTrack is set first, so
     * getCurrentUri and the helpers called below already refer to the new item.
     */
    private void loadTrack(int trackIndex) {
        if (this.playlist != null) {
            AudioItem audioItem = this.playlist.getItem(trackIndex);
            if (audioItem != null) {
                this.currentTrack = trackIndex;
                String title = audioItem.title;
                String description = audioItem.description;
                String date = "";
                // A parseable date becomes relative text, such as an abbreviated "2 hours ago"
                // measured against now. An unparseable date is shown as given, and an empty date
                // hides the date view.
                if (audioItem.date != null && audioItem.date.length() > 0) {
                    Date itemDate = DateParser.parse(audioItem.date);
                    Date currentDate = new Date();
                    if (itemDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else {
                        date = audioItem.date;
                    }
                }
                TextView titleText = (TextView)findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                String trackCountString = "";
                TextView trackText = (TextView)findViewById(R.id.track_text);
                if (this.currentTrack != -1 && this.playlist != null) {
                    // Indices are zero-based; index 0 in a list of 12 passes 1 and 12 to the
                    // x_of_y string.
                    trackCountString = this.getString(R.string.x_of_y, this.currentTrack + 1, this.playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackCountString);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }
                
                TextView dateText = (TextView)findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }
                
                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description == null) {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                    else {
                        descriptionText.setText(description);
                    }
                }
                
                // artist is always empty here, so the artist heading, divider and text are hidden.
                String artist = "";
                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistDivider = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Shows the cache status for the new track, then hides the progress bar unless
                // that track is downloading.
                refreshCacheStatus(audioItem.uri);
                CacheStatus status = getCacheStatus(audioItem.uri);
                if (status != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The duration is in seconds and the seek bar works in milliseconds. Example: 1800
                // gives a max of 1,800,000, matching the positions from the service and the cache.
                if (audioItem.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(audioItem.duration));

                    SeekBar seek = getSeekBar();
                    if (seek != null) {
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }
                // Puts back the saved position for the new track, or resets the bar to 0:00.
                restoreProgress(audioItem.uri);
                
                // Menus and play controls depend on currentTrack, so they are refreshed last.
                updateGotoMenuItem();
                updateMenuItems();
                updatePlaybackState();

                String screenName = this.getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
                screenName = "Podcast (" + ActivityUtils.getActivityTitle(this, resourceId) + ")";
            }
        }
    }

    private boolean isCurrentTrack(String uri) {
        // A null or empty uri never matches, even when getCurrentUri also returns "".
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * Pauses only when the service is on this exact track. The cache is marked PAUSED before the
     * PAUSE action is sent.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean same = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack;
            if (same) {
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Does nothing without a playlist or a valid index. Local files and assets play directly. A
     * non-live downloadable item plays from the cache if cached, streams in STREAM mode, and
     * otherwise starts a download. A missing cache service gives a toast.
     */
    private void playCurrent(PlayerType mode) {
        if (this.playlist == null?false:this.playlist.isValidIndex(this.currentTrack)) {
            if (this.audioService != null) {
                // Hands over the playlist before the PLAY Intent, so the TRACK_INDEX sent below
                // refers to this list.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                this.audioService.setAutoPlay(true);
            }
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            if (audioItem == null) {
                return;
            }
            
            if (audioItem.isLocalFile() || audioItem.isAsset()) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.currentTrack);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                // The seek bar's progress in milliseconds becomes the start position and is also
                // stored as the saved position.
                int seekTo = getSeekPosition();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                if (this.cacheService != null) {
                    this.cacheService.setPosition(audioItem.uri, seekTo);
                }
                CacheStatus status = CacheStatus.PLAYING;
                showStatus(status);
                startPlaybackService(intent);
                return;
            }
            
            if (!audioItem.isLiveStream() && audioItem.isDownloadable()) {
                if (this.cacheService != null) {
                    if (this.cacheService.isCached(audioItem.uri)) {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.currentTrack);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        this.cacheService.setPosition(audioItem.uri, seekTo);
                        // A cached track shows STREAMING only when the service is already
                        // streaming this same track; otherwise it shows PLAYING.
                        CacheStatus status = (this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().uri) && this.audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING;
                        showStatus(status);
                        startPlaybackService(intent);
                        return;
                    }
                    if (mode == PlayerType.STREAM) {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.currentTrack);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        this.cacheService.setPosition(audioItem.uri, seekTo);
                        // Shows PLAYING only when the service is already playing this track from a
                        // local file; otherwise it shows STREAMING.
                        CacheStatus status = (this.audioService == null || !this.isCurrentTrack(this.audioService.getCurrentItem().uri) || !this.audioService.isPlayingLocalFile()) ? CacheStatus.STREAMING : CacheStatus.PLAYING;
                        showStatus(status);
                        startPlaybackService(intent);
                        return;
                    }
                    if (this.canDownload(audioItem.uri)) {
                        int msgID;
                        String uri = audioItem.uri;
                        if (uri != null && uri.length() > 0) {
                            if (StorageUtils.isStorageAvailable()) {
                                // The position is stored before the download starts. download
                                // returning false shows a toast; a missing storage area shows
                                // another.
                                this.cacheService.setPosition(audioItem.uri, getSeekPosition());
                                if (!this.cacheService.download(uri, true)) {
                                    msgID = R.string.error_unable_to_start_download;
                                    Toast.makeText(this, msgID, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                msgID = R.string.error_external_storage_not_available;
                                Toast.makeText(this, msgID, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * One instance is shared by the play button and, while not playing, the buttons area.
     */
    private PlayClickListener playListener = new PlayClickListener();
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Plays with the preferred player type.
            playCurrent(playerMode);
            
            String screenName = Podcast_1604926081_03bd546cb9_Episode.this.getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
        }
    }

    /**
     * One instance is shared by the pause button and, while playing, the buttons area.
     */
    private PauseClickListener pauseListener = new PauseClickListener();
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Milliseconds from the seek bar, or 0 when there is no seek bar.
     */
    private int getSeekPosition() {
        SeekBar seek = getSeekBar();
        return (seek != null) ? seek.getProgress() : 0;
    }
    
    /**
     * Returns "" when there is no playlist or no item at currentTrack. Receivers compare broadcast
     * URIs against this value.
     */
    private String getCurrentUri() {
        if (this.playlist != null) {
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            if (audioItem != null) {
                return audioItem.uri;
            }
        }
        return "";
    }

    /**
     * Sets the bar to zero and the time text to "0:00"; the bar's max is left unchanged.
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
     * Changes only the items whose visibility differs and invalidates the menu only then, so
     * frequent progress broadcasts do not rebuild it each time. With no cache service or playlist,
     * all three items are hidden.
     */
    private void updateMenuItems() {
        if (cacheService == null || playlist == null) {
            boolean itemChanged = false;
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                itemChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                itemChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                itemChanged = true;
            }
            if (itemChanged) {
                supportInvalidateOptionsMenu();
            }
            return;
        }
        
        String uri = getCurrentUri();
        AudioItem audioItem = playlist.getItem(currentTrack);
        // A track counts as downloadable only if its item is downloadable and not already cached.
        // Delete uses the opposite cache check.
        boolean itemValid = audioItem != null && audioItem.isDownloadable() && !cacheService.isCached(uri);
        boolean itemChanged = false;

        if (downloadItem != null) {
            boolean wasVisible = downloadItem.isVisible();
            boolean isVisible = itemValid && canDownload(uri);
            if (wasVisible != isVisible) {
                downloadItem.setVisible(isVisible);
                itemChanged = true;
            }
        }
        if (cancelDownloadItem != null) {
            boolean wasVisible = cancelDownloadItem.isVisible();
            boolean isVisible = itemValid && isDownloading(uri);
            if (wasVisible != isVisible) {
                cancelDownloadItem.setVisible(isVisible);
                itemChanged = true;
            }
        }
        if (deleteItem != null) {
            boolean wasVisible = deleteItem.isVisible();
            boolean isVisible = audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentUri());
            if (wasVisible != isVisible) {
                deleteItem.setVisible(isVisible);
                itemChanged = true;
            }
        }
        if (itemChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Applies the bound service's current state to the screen, the same way the STATE_CHANGED
     * handler applies a broadcast state. Without a bound service nothing changes.
     */
    private void updatePlaybackState() {
        CacheStatus status;
        if (audioService != null) {
            // The play/pause swap follows the service's playing flag whichever track it is on.
            updateControls(audioService.isPlaying());
            PlaybackState state = audioService.getState();
            if (state == PlaybackState.Playing) {
                setupSeekBar();
                startBlinking();
                status = getStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING);
                showStatus(status);
            }
            else if (state == PlaybackState.Paused) {
                stopBlinking();
                status = CacheStatus.PAUSED;
                showStatus(status);
            }
            else if (state == PlaybackState.Stopped) {
                resetSeekBar();
                startBlinking();
                status = getStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED);
                showStatus(status);
            }
            else if (state == PlaybackState.Preparing) {
                startBlinking();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(currentTrack);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        boolean isCached = (cacheService != null && cacheService.isCached(audioItem.uri));
                        if (!isCached) {
                            showStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    private boolean isPlayingCurrent() {
        // True when the service holds the same playlist, whichever track it is on.
        return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
    }

    private boolean isCurrentTrackPlaying() {
        // Also requires the service's index to equal the shown track. It does not check whether
        // audio is actually playing.
        return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == this.currentTrack : false;
    }

    private boolean isCurrentPlaylistTrack() {
        // Compares the playlist's own current index, not the service's, with the shown track.
        return playlist != null && playlist.getCurrentIndex() == currentTrack;
    }

    /**
     * Visible while the service plays this playlist and its current index differs from the shown
     * track; the menu is invalidated only when visibility changes.
     */
    private void updateGotoMenuItem() {
        if (gotoCurrentItem != null) {
            boolean wasVisible = gotoCurrentItem.isVisible();
            boolean isVisible = audioService != null && currentTrack != -1 && isPlayingCurrent() && !isCurrentPlaylistTrack();
            if (wasVisible != isVisible) {
                gotoCurrentItem.setVisible(isVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeStr) {
        // The total-time view is looked up on first use and then cached in its field.
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(timeStr);
        }
    }

    private void setCurrentTime(String timeStr) {
        // This lookup also gives startBlinking and the blink runnable the view they toggle.
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeStr);
        }
    }

    private void showStatusMessage(String message) {
        // Looked up again after onStop clears statusText.
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * STOPPED and READY clear the status line; every other status shows its own label.
     */
    private void showStatus(CacheStatus status) {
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

    private void refreshCacheStatus(String uri) {
        // No-op while the cache service is unbound.
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(uri);
            showStatus(status);
        }
    }

    private void restoreProgress(String uri) {
        int seekPos = 0;
        // The saved position from getPosition is in milliseconds. Only a value
        // above 0 moves the bar and the time text. 0 puts them back to the start.
        if (this.cacheService != null && (seekPos = this.cacheService.getPosition(uri)) > 0 && getSeekBar() != null) {
            this.seekBar.setProgress(seekPos);
            this.setCurrentTime(FormatUtils.formatMilliseconds(seekPos));
        }
        else if (this.cacheService != null) {
            // A bound cache with no saved position, or no seek bar view, resets the bar and time
            // to the start. An unbound cache leaves them as they are.
            resetSeekBar();
        }
    }

    /**
     * Looked up lazily because onStop clears the field.
     */
    private SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }

    /**
     * Always finds the seek bar again. If the service is not prepared or is on another track, the
     * bar shows the position saved in the cache. Otherwise it shows the service's live position
     * and duration and starts progressUpdater while playing. Without a bound service nothing is
     * set up.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            AudioItem audioItem = null;
            boolean samePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean currentTrack = (samePlaylist && audioService.currentIndex == this.currentTrack);
            if (!audioService.isPrepared() || !currentTrack) {
                if (this.playlist != null) {
                    audioItem = this.playlist.getItem(this.currentTrack);
                }
                if (cacheService == null || audioItem == null) {
                    // Without a cache or an item, only the bar is zeroed; the time text keeps its
                    // old value.
                    seekBar.setProgress(0);
                }
                else {
                    int pos = cacheService.getPosition(audioItem.uri);
                    String posString;
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        posString = FormatUtils.formatMilliseconds(pos);
                    }
                    else {
                        seekBar.setProgress(0);
                        posString = "0:00";
                    }
                    setCurrentTime(posString);
                }
            }
            else {
                // The live branch sets the max from the service's duration in milliseconds,
                // replacing the value loadTrack derived from the item's seconds.
                int duration = audioService.getDuration();
                seekBar.setMax(duration);
                String posString;
                int pos = audioService.getPosition();
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    posString = FormatUtils.formatMilliseconds(pos);
                }
                else {
                    seekBar.setProgress(0);
                    posString = "0:00";
                }
                setCurrentTime(posString);
                duration = audioService.getDuration();
                if (duration > 0) {
                    posString = FormatUtils.formatMilliseconds(duration);
                }
                else {
                    posString = "0:00";
                }
                setTotalTime(posString);
                if (audioService.isPlaying()) {
                    // The first update comes one second later; progressUpdater then reschedules
                    // itself.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            // Replaced on every call, so only the latest listener is active.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user count; setProgress calls from code are ignored here.
                    // The service seeks only when it is on this track, but the time text and the
                    // saved position follow the drag in every case.
                    if (fromUser && audioService != null) {
                        boolean samePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                        boolean currentTrack = (samePlaylist && audioService.currentIndex == Podcast_1604926081_03bd546cb9_Episode.this.currentTrack);
                        if (currentTrack) {
                            audioService.seekTo(progress);
                        }
                        Podcast_1604926081_03bd546cb9_Episode.this.setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentUri(), progress);
                        }
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            // The pause button is shown only when the service is playing this exact track.
            boolean playing = (audioService.isPlaying() && currentTrack);
            updateControls(playing);
        }
    }


    /**
     * Refreshes the bar and time text from the service once a second. It stops rescheduling when
     * the service is neither playing nor paused, when audioService is unbound, or when onStop has
     * cleared seekBar.
     */
    private final Runnable progressUpdater = new Runnable(){
        
        @Override
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean samePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                boolean currentTrack = (samePlaylist && audioService.currentIndex == Podcast_1604926081_03bd546cb9_Episode.this.currentTrack);
                // A service on another track leaves the bar alone but keeps the loop running while
                // it plays.
                if (currentTrack) {
                    String posString;
                    int pos = audioService.getPosition();
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        posString = FormatUtils.formatMilliseconds(pos);
                    }
                    else {
                        seekBar.setProgress(0);
                        posString = "0:00";
                    }
                    setCurrentTime(posString);
                }
                // A paused service gets one last refresh and the loop ends; setupSeekBar starts it
                // again when playback resumes.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

}
