/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * seek, share, download, cancel or delete it. onStart binds AudioService and AudioCacheService and
 * registers three local broadcast receivers, and onStop unbinds and unregisters them, so the
 * service fields and receivers are live only between those two calls. showTrack fills the header
 * and text views for currentTrackIndex, then pulls the cache status, the saved position and the
 * player state into the controls. Menu and button actions call a bound service directly, or send
 * it an intent through startService when it is not bound yet. Broadcasts from the player, the
 * cache and the downloader update the seek bar, status text, progress bar and menu items, but only
 * when their uri or track matches the episode on screen.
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

public class Podcast_1604918090_ed342cdcb4_Episode extends MivorioActivity {
    /**
     * Static, so every instance of this screen shares it. While it is true, onCreateContextMenu
     * and onPrepareOptionsMenu offer download entries for remote tracks that are not cached yet.
     */
    private static boolean showDownloadControls = true;
    /**
     * Shared by all instances. isAdEnabled asks it with this activity and the key "none".
     */
    private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();

    /**
     * -1 means not resolved yet. onCreate fills it only in that case, using the index of the
     * podcast activity class, and showTrack passes it to ActivityUtils.getActivityTitle.
     */
    int themeId = -1;
    /**
     * Index into playlist of the episode on screen, and -1 until showTrack accepts an index. It is
     * saved under "Track" in onSaveInstanceState. It is compared with the service's currentIndex
     * to decide whether the player is on this episode.
     */
    private int currentTrackIndex = -1;
    private boolean showShareButton = true;
    /**
     * Pending is set when bindService is called. Bound is set once onServiceConnected delivers a
     * live service. onStart checks both flags so that it does not start a second bind while one is
     * still outstanding.
     */
    private boolean audioServiceBindPending, audioServiceBound;
    private boolean cacheBindPending, cacheServiceBound;
    /**
     * onStart replaces this with the stored preference. The play button and context item 15 pass
     * it to playEpisode, while item 14 always passes STREAM.
     */
    private PlayerType playMode = PlayerType.STREAM;
    private LocalBroadcastManager localBroadcastManager;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private TextView currentTimeText, totalTimeText, statusText;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    private MenuItem gotoCurrentMenuItem, downloadMenuItem, cancelDownloadMenuItem, deleteMenuItem;
    private ImageButton playButton, pauseButton;
    private View controlsView;
    private int backgroundColor;
    /**
     * Used only to post the delayed status refresh after a DELETED cache broadcast.
     */
    private final Handler handler = new Handler();
    private Playlist playlist;
    /**
     * The blink runnable flips this on each run, which makes the current time label alternate
     * between visible and invisible.
     */
    private boolean blinkOn;
    /**
     * Default tint until applyTint replaces it with an explicit colour or with the toolbar theme's
     * text colour.
     */
    private int tintColor = 0xDFFFFFFF;

    @Override
    protected final boolean isAdEnabled() {
        return accessChecker.isEnabled(this, "none");
    }

    /**
     * A backgroundColor of -1 keeps the current background. Otherwise the header and control
     * layouts are looked up each time and painted, and any layout that is absent is skipped. The
     * tint is passed to applyTint unchanged, where -1 has its own meaning.
     */
    @Override
    protected final void applyColors(int backgroundColor, int tintColor) {
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(this.backgroundColor);
            layout = (LinearLayout) findViewById(R.id.episode_header);
            if (layout != null)
                layout.setBackgroundColor(this.backgroundColor);
        }
        applyTint(tintColor);
    }

    /**
     * With -1, the text colour of the toolbar theme is used. If the theme attribute resolves to 0,
     * the field keeps its previous value. In every case the play and pause icons get an SRC_IN
     * filter, which keeps only their shape and fills it with the tint, and the five text views
     * take the tint as their text colour.
     */
    private void applyTint(int tintColor) {
        if (tintColor == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                this.tintColor = tintColor;
            }
        }
        else
            this.tintColor = tintColor;

        ImageView button = (ImageView) findViewById(R.id.play);
        if(button != null)
            button.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(R.id.pause);
        if(button != null)
            button.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        TextView text = (TextView) findViewById(R.id.time_current);
        if(text != null)
                text.setTextColor(this.tintColor);
        text = (TextView) findViewById(R.id.status_text);
        if(text != null)
                text.setTextColor(this.tintColor);
        text = (TextView) findViewById(R.id.time_total);
        if(text != null)
            text.setTextColor(this.tintColor);
        text = (TextView) findViewById(R.id.track_text);
        if(text != null)
            text.setTextColor(this.tintColor);
        text = (TextView) findViewById(R.id.date_text);
        if(text != null)
            text.setTextColor(this.tintColor);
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
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604918090_ed342cdcb4_activity_title);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Calls finish on the activity before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Ids 11 to 19 match the entries added in onCreateContextMenu: download and play, download,
     * cancel download, stream, play, pause, stop, rewind and delete. Cases that break go on to the
     * final return true, the others return directly, and unknown ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case 11: {
                if(playlist == null)
                    return true;
                // An index that has no item in the playlist ends the action, and nothing is
                // downloaded.
                AudioItem track = playlist.getItem(currentTrackIndex);
                if(track == null)
                    return true;
                // The pending intent carries the playlist, the index and the title. Through it the
                // cache service can start playback of this track once the download finishes. The
                // request code comes from RequestCodes.next.
                int requestID = RequestCodes.next();

                PendingIntent pendingIntent = Podcast_1604918090_ed342cdcb4.createPlayPendingIntent(this, playlist, currentTrackIndex,
                        track.title, requestID);

                // When the cache service is bound, the download goes to it directly. Otherwise the
                // same request is sent as a DOWNLOAD intent that starts the service, carrying the
                // uri, autoplay true and the pending intent.
                if(cacheService != null)
                    cacheService.download(getCurrentUri(), false, true, pendingIntent);
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                    startService(intent);
                }
                break;
            }
            // A plain download with autoplay false, either through the bound service or through an
            // intent, as in case 11.
            case 12:
                if(cacheService != null)
                    cacheService.download(getCurrentUri(), false);
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Cancel goes only through a bound cache service. With none bound, the item does
            // nothing.
            case 13:
                if(cacheService != null)
                    cacheService.cancelDownload(getCurrentUri());
                return true;
            // Streams no matter which player type is stored in the preferences.
            case 14:
                playEpisode(PlayerType.STREAM);
                break;
            case 15:
                playEpisode(playMode);
                break;
            case 16:
                // Pause is sent only when the player is on this playlist and on the displayed
                // track.
                if(isPlayingCurrentTrack())
                    pausePlayback();
                return true;
            case 17:
                // STOP goes to the service only while it holds this screen's playlist, so playback
                // of another playlist is left alone.
                if(isPlaylistActive()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                // isPlaylistActive guarantees that audioService is bound before seekTo. The saved
                // position of the playlist's current item is set to 0 as well. The seek bar and
                // time label are reset only if the player is on the displayed track.
                if(isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null)
                            cacheService.setPosition(current.uri, 0);
                    }
                    if(getSeekBar() != null) {
                        if (isPlayingCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case 19:
                // Delete works like download: through the bound service, or through a DELETE
                // intent that starts it.
                if(cacheService != null)
                    cacheService.delete(getCurrentUri());
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604918090_ed342cdcb4_activity_title);
        return true;
    }
    /**
     * Inflates the episode controls, wires the play button, the pause button and the buttons
     * container for clicks and long presses, and resolves themeId. A track is shown here only if a
     * playlist is already set. Otherwise onStart shows the first track once the playlist has been
     * loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604918090_ed342cdcb4_activity_title);

        // setInflatedId(-1) leaves the inflated root with the id that episode_controls gives it.
        // If inflation returns null, the stub is hidden.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if(controlStub != null) {
            controlStub.setLayoutResource(R.layout.episode_controls);
            controlStub.setInflatedId(-1);
            if(controlStub.inflate() == null)
                controlStub.setVisibility(View.GONE);
        }

        // Each lookup is skipped when the field is already set. registerForContextMenu makes a
        // long press on these views open the menu built in onCreateContextMenu.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }

        if(controlsView == null)
            controlsView = findViewById(R.id.buttons);
        if (controlsView != null) {
            registerForContextMenu(controlsView);
        }

        if (themeId == -1) themeId = ActivityUtils.indexOfActivityClass(this,
                "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4");

        // A restored index is shown right away only when a playlist is already present. In every
        // case it stays in currentTrackIndex, and onStart prefers it over the intent's
        // TRACK_INDEX.
        if (savedInstanceState != null) {
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1)
                showTrack(currentTrackIndex);
        }
        // With a playlist but no index yet, the index comes from the launch intent's TRACK_INDEX.
        // The playlist is also refreshed from the manager before showTrack runs.
        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604918090_ed342cdcb4_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 asks applyTint to take the tint from the toolbar theme.
        applyTint(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu == null) return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if(cacheService == null || playlist == null) return;
        AudioItem track = playlist.getItem(currentTrackIndex);
        if(track == null || !track.isRemote() || cacheService.isCached(getCurrentUri())) {
            // Without a bound audio service, isPlayingCurrentTrack is false, so the condition
            // short-circuits before isPlaying and only play is offered.
            if(audioService == null) {
                if(!isPlayingCurrentTrack() || !audioService.isPlaying())
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
            } else {
                if(!isPlayingCurrentTrack() || !audioService.isPlaying())
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                if(isPlayingCurrentTrack() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else {
            // Download entries appear only when isDownloadable rejects the queued, downloading,
            // downloaded and playing states.
            if (showDownloadControls && isDownloadable(getCurrentUri())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentUri()))
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            // Streaming is hidden once the track is streaming, downloading, downloaded, playing or
            // paused. For example, a track in QUEUED still offers it.
            boolean canStream = true;
            CacheStatus state = getCacheState(getCurrentUri());
            if (state == CacheStatus.STREAMING || state == CacheStatus.DOWNLOADING
                    || state == CacheStatus.DOWNLOADED || state == CacheStatus.PLAYING
                    || state == CacheStatus.PAUSED)
                canStream = false;
            if (canStream)
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            // isPlayingCurrentTrack is true only with a bound service, so audioService is non-null
            // by the time isPlaying and isPaused are called.
            if(isPlayingCurrentTrack() && audioService.isPlaying())
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
        }
        if(seekBar != null && seekBar.getProgress() > 0)
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        if(cacheService.isCached(getCurrentUri()))
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
    }

    /**
     * Skips an id that is already in the menu, so a branch that adds the same id a second time
     * does not make a duplicate entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId) {
        if(menu.findItem(id) == null)
            menu.add(Menu.NONE, id, Menu.NONE, resId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);
        if(showShareButton) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        if(blinkTimer != null)
            blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist list = Podcast_1604918090_ed342cdcb4_PlaylistManager.getCurrentPlaylist();
            if (list != null)
                playlist = list;
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1)
                showTrack(trackIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return true;
                }
                // Jumps to the playlist's current index. If that index is -1, a toast says there
                // is no current track.
                int index = playlist.getCurrentIndex();
                if (index != -1)
                    showTrack(index);
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            case R.id.rewind:
                // Same steps as context item 18: seek the player to 0, clear the saved position of
                // the current item, and reset the bar only if the player is on the displayed
                // track.
                if(isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem lastTrack = playlist.getCurrentItem();
                        if (lastTrack != null)
                            cacheService.setPosition(lastTrack.uri, 0);
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case R.id.stop:
                if(isPlaylistActive()) {
                    Intent intent_ = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent_);
                }
                return true;
            case R.id.download:
                if(cacheService != null)
                    cacheService.download(getCurrentUri(), false);
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                // Only a bound cache service can cancel. Otherwise nothing happens.
                if(cacheService != null)
                    cacheService.cancelDownload(getCurrentUri());
                return true;
            case R.id.delete:
                if(cacheService != null)
                    cacheService.delete(getCurrentUri());
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.share: {
                // With no playlist, the activity title is shared. With a playlist, the text starts
                // empty and stays empty if the index has no item. For title "Ep 5", artist "Ann",
                // no album and a parseable date, it becomes "Ep 5 (Ann, date) " followed by the
                // uri. With no artist, album or date, it is "Ep 5 " followed by the uri. The
                // result is put into the listening_to string.
                String text = getTitle().toString();
                if(this.playlist != null) {
                    text = "";
                    AudioItem item_ = playlist.getItem(currentTrackIndex);
                    if(item_ != null) {
                        String songTitle = item_.title;
                        String artist = item_.artist;
                        String albumTitle = item_.album;
                        String pubDate = item_.date;
                        boolean haveArtist = (artist != null && artist.length() > 0);
                        boolean haveAlbum = (albumTitle != null && albumTitle.length() > 0);
                        boolean havePubDate = (pubDate != null && pubDate.length() > 0);
                        if(haveArtist || haveAlbum || havePubDate) {
                            text = songTitle + " (";
                            if (haveArtist) {
                                text += artist;
                                if (haveAlbum)
                                    text += ", " + albumTitle;
                                if (havePubDate) {
                                    // A date that DateParser cannot parse is dropped. With only
                                    // such a date, the parentheses stay empty, as in "Ep 5 ()
                                    // uri".
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null)
                                        text += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (haveAlbum) {
                                text += albumTitle;
                                if (havePubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null)
                                        text += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (havePubDate) {
                                Date date = DateParser.parse(pubDate);
                                if (date != null)
                                    text += DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                            text += ") ";
                       } else {
                            text = songTitle + " ";
                        }
                        text += item_.uri;
                    }
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(gotoCurrentMenuItem != null) {
            if(playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                gotoCurrentMenuItem.setVisible(isCurrentPlaylist && index != -1 && index != currentTrackIndex);
            }
            else
                gotoCurrentMenuItem.setVisible(false);
        }
        if(showDownloadControls && cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);
            boolean haveDownloads = (item != null && item.isRemote() && !cacheService.isCached(uri));
            if (downloadMenuItem != null)
                downloadMenuItem.setVisible(haveDownloads && isDownloadable(uri));
            if (cancelDownloadMenuItem != null)
                cancelDownloadMenuItem.setVisible(haveDownloads && isQueuedOrDownloading(uri));
            if (deleteMenuItem != null)
                deleteMenuItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUri()));
        }
        else {
            if (downloadMenuItem != null)
                downloadMenuItem.setVisible(false);
            if (cancelDownloadMenuItem != null)
                cancelDownloadMenuItem.setVisible(false);
            if (deleteMenuItem != null)
                deleteMenuItem.setVisible(false);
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", currentTrackIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The playlist is taken from the manager only when none is held. The displayed index wins
        // over the intent's TRACK_INDEX, so a restored or resumed screen keeps its track.
        if(playlist == null)
            playlist = Podcast_1604918090_ed342cdcb4_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            int trackIndex = -1;
            if(currentTrackIndex != -1)
                trackIndex = currentTrackIndex;
            else {
                Intent intent = this.getIntent();
                if (intent != null)
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            }
            if(trackIndex != -1)
                showTrack(trackIndex);
        }

        // Read on each start, so a preference changed in PodcastPreferences applies when the user
        // comes back here.
        playMode = PodcastPreferences.getPlayerType(this);

        // The START intent with player type 2 is used only to bind. BIND_AUTO_CREATE creates the
        // service if it does not exist, and audioConnection completes the setup.
        if(!audioServiceBound && !audioServiceBindPending) {
            audioServiceBindPending = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is started as well as bound. If it is already bound, its cache file is
        // switched here. On a first bind, cacheConnection does the same once it connects.
        if(!cacheServiceBound && !cacheBindPending) {
            cacheBindPending = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if(cacheServiceBound && cacheService != null) {
            // audio_cache.dat is merged and deleted before this podcast's own cache file is
            // selected, in the same order as in cacheConnection.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604918090_ed342cdcb4_cache.dat");
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and clears the field, so each start/stop cycle registers one receiver of each kind.
        if(audioReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, iFilter);
        }
        if(fileDownloaderReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if(fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, iFilter);
        }
        if(cacheReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if(cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, iFilter);
        }
        // If the audio service is not connected yet, this returns early, and audioConnection calls
        // it again after connecting.
        syncSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, cacheService);
        if(audioServiceBound || audioServiceBindPending) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBindPending = false;
            audioService = null;
        }
        if(cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindPending = false;
            cacheService = null;
        }
        if(audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if(cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        statusText = null;
        seekBar = null;
    }

    /**
     * Shows the cache service's status for the uri. It does nothing while the service is unbound.
     */
    private void refreshCacheStatus(String uri) {
        if(cacheService != null)
            setCacheStatus(cacheService.getStatus(uri));
    }
    /**
     * Reads the player state from the bound service. Playing syncs the seek bar, blinks, and shows
     * the cache status or PLAYING. Paused stops the blink and shows PAUSED. Stopped resets the
     * bar, blinks, and shows the cache status or clears the text for STOPPED. Preparing blinks and
     * shows buffering for a remote track that is not cached. Any other state only sets the
     * buttons.
     */
    private void refreshPlayerState() {
        if(audioService == null) return;
        updateControls(audioService.isPlaying());

        PlaybackState state = audioService.getState();
        if(state == PlaybackState.Playing) {
            syncSeekBar();
            startBlink();
            setCacheStatus(resolveCacheState(getCurrentUri(), CacheStatus.PLAYING));
        } else if(state == PlaybackState.Paused) {
            stopBlink();
            setCacheStatus(CacheStatus.PAUSED);
        } else if(state == PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            setCacheStatus(resolveCacheState(getCurrentUri(), CacheStatus.STOPPED));
        } else if(state == PlaybackState.Preparing) {
            startBlink();
            if(playlist != null) {
                AudioItem item = playlist.getItem(currentTrackIndex);
                if(item != null && item.isRemote()
                        && (cacheService == null || !cacheService.isCached(item.uri)))
                    setStatusText(getString(R.string.buffering));
            }
        }
    }

    /**
     * Same mapping as refreshPlayerState, but the state comes from a STATE_CHANGED broadcast, and
     * the buttons follow that state instead of asking the service whether it is playing.
     */
    private void applyPlaybackState(PlaybackState state) {
        updateControls(state == PlaybackState.Playing);
        if(state == PlaybackState.Playing) {
            syncSeekBar();
            startBlink();
            setCacheStatus(resolveCacheState(getCurrentUri(), CacheStatus.PLAYING));
        } else if(state == PlaybackState.Paused) {
            stopBlink();
            setCacheStatus(CacheStatus.PAUSED);
        } else if(state == PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            setCacheStatus(resolveCacheState(getCurrentUri(), CacheStatus.STOPPED));
        } else if(state == PlaybackState.Preparing) {
            startBlink();
            if(playlist != null) {
                AudioItem item = playlist.getItem(currentTrackIndex);
                if(item != null && item.isRemote()
                        && (cacheService == null || !cacheService.isCached(item.uri)))
                    setStatusText(getString(R.string.buffering));
            }
        }
    }

    private AudioServiceReceiver audioReceiver;

    /**
     * The cache status wins unless it is NONE or there is no bound cache. For example, DOWNLOADED
     * with fallback PLAYING gives DOWNLOADED, and NONE gives PLAYING.
     */
    private CacheStatus resolveCacheState(String uri, CacheStatus fallback) {
        CacheStatus cache = (cacheService != null) ?
                cacheService.getStatus(uri) : CacheStatus.NONE;
        return cache != CacheStatus.NONE ? cache : fallback;
    }

    /**
     * The seek bar is looked up again on every call, because onStop clears the field.
     */
    private void syncSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar == null || audioService == null) return;

        boolean isCurrentPlaylist = this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist());
        boolean trackMatch =
                isCurrentPlaylist &&
                audioService.currentIndex == currentTrackIndex;
        // The service supplies position and duration only when it is prepared and on this playlist
        // and index. Otherwise the position saved in the cache for the displayed item is shown, or
        // 0 when there is none.
        boolean hasTrackInfo = audioService.isPrepared() && trackMatch;

        if(hasTrackInfo) {
            // Max uses the same unit as getPosition, so progress and max compare directly. A
            // position of 0 or less is shown as "0:00".
            seekBar.setMax(audioService.getDuration());

            // Set current play position
            int currentPosition = audioService.getPosition();
            String currentPositionString;
            if(currentPosition > 0) {
                seekBar.setProgress(currentPosition);
                currentPositionString = FormatUtils.formatMilliseconds(currentPosition);
            } else {
                seekBar.setProgress(0);
                currentPositionString = "0:00";
            }
            setCurrentTime(currentPositionString);

            // Set total play time
            int duration = audioService.getDuration();
            String durationString;
            if(duration > 0) {
                durationString = FormatUtils.formatMilliseconds(duration);
            } else {
                durationString = "0:00";
            }
            setTotalTime(durationString);

            // Starts the one-second progressUpdater loop only while playing. The runnable reposts
            // itself from then on.
            if(audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        } else {
            AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
            if(cacheService != null && item != null) {
                int progress = cacheService.getPosition(item.uri);
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    String currentPositionString = FormatUtils.formatMilliseconds(progress);
                    setCurrentTime(currentPositionString);
                } else {
                    seekBar.setProgress(0);
                    String currentPositionString = "0:00";
                    setCurrentTime(currentPositionString);
                }
            } else
                seekBar.setProgress(0);
        }

        // The listener is replaced on each sync. Only drags by the user are handled. The player
        // seeks only when it is on this track, but the label and the cache's saved position are
        // updated either way. The bar value is also what playEpisode sends as SEEK_TO, so a drag
        // on an idle track sets where playback will start.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (audioService != null && fromUser) {
                    boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean trackMatch =
                            isCurrentPlaylist &&
                                    audioService.currentIndex == currentTrackIndex;
                    if(trackMatch)
                        audioService.seekTo(progress);
                    setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    if(cacheService != null)
                        cacheService.setPosition(getCurrentUri(), progress);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Pause shows only when the service is playing this very track. Otherwise play shows.
        updateControls(audioService.isPlaying() && trackMatch);
    }

    /**
     * Puts the bar at 0 and the time label at "0:00". If there is no seek bar in the layout, only
     * the label is reset.
     */
    private void resetSeekBar() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        String currentPositionString = "0:00";
        setCurrentTime(currentPositionString);
    }

    /**
     * Starts the service with the intent and binds with the same intent if it is not bound yet.
     * When it is already bound, no connection callback will follow, so the seek bar is synced here
     * at once.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if(!audioServiceBound) {
            audioServiceBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            syncSeekBar();
        }
    }

    /**
     * An unbound cache counts as not downloadable. Any status other than queued, downloading,
     * downloaded or playing allows a download, for example NONE.
     */
    private boolean isDownloadable(String uri) {
        if (cacheService == null)
            return false;
        CacheStatus status = cacheService.getStatus(uri);
        return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
    }

    private boolean isDownloading(String uri) {
        if(cacheService == null)
            return false;
        return cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
    }

    /**
     * Used for the cancel entries. An unbound cache gives false.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null)
            return false;
        CacheStatus state = cacheService.getStatus(uri);
        return state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
    }

    /**
     * Null or empty paths never match, so the "" that getCurrentUri returns without a track
     * matches nothing.
     */
    private boolean isCurrentItem(String filePath) {
        String currentUri = getCurrentUri();
        return (filePath != null && filePath.length() > 0 && filePath.equals(currentUri));
    }

    /**
     * An index with no item is ignored, and currentTrackIndex keeps its old value. Otherwise the
     * index becomes current, the header and text views are filled, and the cache status, saved
     * position, menus and player state follow, in that order.
     */
    private void showTrack(int trackIndex) {
        String title;
        String description;
        if(playlist == null) return;
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            currentTrackIndex = trackIndex;
            title = item.title;
            description = item.description;
            String dateText = "";
            // A parseable date is shown as a span relative to now, counted in minutes or larger
            // units with abbreviated month and relative words. A date that does not parse is shown
            // as stored.
            if (item.date != null && item.date.length() > 0) {
                Date pubDate = DateParser.parse(item.date);
                Date now = new Date();
                if (pubDate != null)
                    dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(),
                            DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                else
                    dateText = item.date;
            }
            TextView titleText = (TextView) findViewById(R.id.title_text);
            if (titleText != null)
                titleText.setText(title);
            TextView episodeText = (TextView) findViewById(R.id.track_text);
            if (currentTrackIndex != -1 && playlist != null) {
                // Shown one-based: index 0 in a playlist of 12 reads as 1 of 12 through x_of_y.
                String indexString = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
                if (episodeText != null) {
                    episodeText.setText(indexString);
                    episodeText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (episodeText != null) {
                    episodeText.setVisibility(View.GONE);
                }
            }
            TextView dateText_ = (TextView) findViewById(R.id.date_text);
            if (dateText != null && dateText.length() > 0) {
                if (dateText_ != null) {
                    dateText_.setText(dateText);
                    dateText_.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (dateText_ != null) {
                    dateText_.setVisibility(View.GONE);
                }
            }
            TextView descriptionText = (TextView) findViewById(R.id.description_text);
            if (descriptionText != null) {
                // A null description is replaced with the no_description text. An empty string is
                // shown as is.
                if (description == null)
                    description = getString(R.string.no_description);
                descriptionText.setText(description);
            }

            String artist = "";
            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);
            // artist is the empty string here, so the else branch runs and the artist heading,
            // line and text are hidden.
            if (artist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText("");
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }
            refreshCacheStatus(item.uri);
            // The download progress bar is hidden unless this track is downloading. PROGRESS
            // broadcasts from the downloader make it visible again.
            CacheStatus status = getCacheState(item.uri);
            if(status != CacheStatus.DOWNLOADING)
                hideProgressBar();
            // item.duration is multiplied by 1000 to match the seek bar's unit. For example, 1800
            // gives a max of 1800000. A duration of 0 leaves the total time and max unchanged.
            if(item.duration > 0) {
                setTotalTime(FormatUtils.formatDuration(item.duration));
                if(getSeekBar() != null)
                    seekBar.setMax(item.duration * 1000);
            }
            // The saved position is shown after the max is set, before the player state is applied.
            restoreCacheProgress(item.uri);
            // The menus are updated only if their visibility changes, and refreshPlayerState runs
            // last so the live player state overrides the cached status text.
            updateGotoMenuItem();
            updateDownloadMenu();
            refreshPlayerState();

            getString(R.string.Podcast_1604918090_ed342cdcb4_activity_title);
            new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, themeId)).append(")");
        }
    }

    /**
     * Exactly one of play and pause is visible. A click on the buttons container does what the
     * visible button does.
     */
    private void updateControls(boolean isPlaying) {
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if(controlsView == null)
            controlsView = findViewById(R.id.buttons);
        if (controlsView != null)
            controlsView.setOnClickListener(isPlaying ? pauseListener : playListener);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
   }

    private void setCurrentTime(String text) {
        if(currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if(currentTimeText != null)
            currentTimeText.setText(text);
    }

    private void setTotalTime(String text) {
        if(totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if(totalTimeText != null)
            totalTimeText.setText(text);
    }

    private void setStatusText(String text) {
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null)
            statusText.setText(text);
    }

    /**
     * STOPPED and READY clear the status text. Every other status shows its label.
     */
    private void setCacheStatus(CacheStatus status) {
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null) {
            if(status == CacheStatus.STOPPED || status == CacheStatus.READY)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    private SeekBar getSeekBar() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    private CacheStatus getCacheState(String uri) {
        return (cacheService != null) ? cacheService.getStatus(uri) : CacheStatus.NONE;
    }

    /**
     * True when the bound service holds this screen's playlist, whatever track it is on.
     */
    private boolean isPlaylistActive() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the displayed one. The audio service is not
     * consulted.
     */
    private boolean isAtCurrentIndex() {
        return playlist != null
                && playlist.getCurrentIndex() == currentTrackIndex;
    }

    private boolean isPlayingCurrentTrack() {
        boolean isActive = audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
        return isActive && audioService.currentIndex == currentTrackIndex;
    }

    /**
     * Acts only when the player is on this playlist and this track. The cache status is set to
     * PAUSED first, then a PAUSE intent goes to the service through startService.
     */
    private void pausePlayback() {
        boolean isActive = audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isCurrentTrack =
                isActive && audioService.currentIndex == currentTrackIndex;
        if(isCurrentTrack) {
            if(cacheService != null)
                cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(stopIntent);
        }
    }

    /**
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        return (getSeekBar() != null) ? seekBar.getProgress() : 0;
    }

    /**
     * Returns "" with no playlist or no item at the index. The broadcast handlers then find no
     * match, because they need a non-empty uri.
     */
    private String getCurrentUri() {
        if(playlist != null) {
            AudioItem item = playlist.getItem(currentTrackIndex);
            if(item != null)
                return item.uri;
        }
        return "";
    }

    /**
     * Does nothing before onCreateOptionsMenu has stored the item. The menu is invalidated only
     * when the visibility actually changes.
     */
    private void updateGotoMenuItem() {
        if (gotoCurrentMenuItem == null)
            return;
        boolean isVisible = gotoCurrentMenuItem.isVisible();
        boolean shouldBeVisible = (audioService != null && currentTrackIndex != -1 && isPlaylistActive() && !isAtCurrentIndex());
        if(isVisible != shouldBeVisible) {
            gotoCurrentMenuItem.setVisible(shouldBeVisible);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Without the cache service or a playlist, the three items are hidden. Otherwise download
     * follows downloadability, cancel follows DOWNLOADING only, and delete follows the cached
     * state of a remote track. Each item is set only when its visibility differs, and the menu is
     * invalidated once if anything changed.
     */
    private void updateDownloadMenu() {
        boolean changed = false;
        if(cacheService == null || playlist == null) {
            if(downloadMenuItem != null && downloadMenuItem.isVisible()) {
                downloadMenuItem.setVisible(false);
                changed = true;
            }
            if(cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
                cancelDownloadMenuItem.setVisible(false);
                changed = true;
            }
            if(deleteMenuItem != null && deleteMenuItem.isVisible()) {
                deleteMenuItem.setVisible(false);
                changed = true;
            }
        } else {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);
            boolean haveDownloads = (item != null && item.isRemote() && ! cacheService.isCached(uri));
            if(downloadMenuItem != null) {
                boolean isVisible = downloadMenuItem.isVisible();
                boolean shouldBeVisible = haveDownloads && isDownloadable(uri);
                if (isVisible != shouldBeVisible) {
                    downloadMenuItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }
            if(cancelDownloadMenuItem != null) {
                boolean isVisible = cancelDownloadMenuItem.isVisible();
                boolean shouldBeVisible = haveDownloads && isDownloading(uri);
                if (isVisible != shouldBeVisible) {
                    cancelDownloadMenuItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }
            if(deleteMenuItem != null) {
                boolean isVisible = deleteMenuItem.isVisible();
                boolean shouldBeVisible = item != null && item.isRemote() && cacheService.isCached(getCurrentUri());
                if (isVisible != shouldBeVisible) {
                    deleteMenuItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }
        }
        if(changed)
            supportInvalidateOptionsMenu();
    }

    private void hideProgressBar() {
        if(downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Shows the position saved in the cache when it is above 0. Otherwise the bar is reset to 0.
     * Nothing happens while the cache service is unbound.
     */
    private void restoreCacheProgress(String uri) {
        if(cacheService != null) {
            int seekPosition = cacheService.getPosition(uri);
            if (seekPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekPosition);
                String progressString = FormatUtils.formatMilliseconds(seekPosition);
                setCurrentTime(progressString);
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Stops the blinking. The time label stays in whichever visibility the last tick left it.
     */
    private void stopBlink() {
        if(blinkTimer != null)
            blinkTimer.stop();
    }
    /**
     * Blinking starts only after the time label has been looked up, and the label is made visible
     * as it starts.
     */
    private void startBlink() {
        if(blinkTimer != null) {
            if(currentTimeText != null) {
                blinkTimer.start();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Each run of the timer flips the time label between visible and invisible. Before the label
     * is found, it does nothing.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if(currentTimeText != null) {
                currentTimeText.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Reposts itself every 1000 ms while playing. A pause or stop, or a seekBar or service cleared
     * by onStop, ends the chain. While paused, one last position update is shown for the matching
     * track.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(seekBar == null || audioService == null) return;

            if(audioService.isPlaying() || audioService.isPaused()) {
                boolean isCurrentPlaylist =
                        playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean trackMatch =
                        isCurrentPlaylist &&
                                audioService.currentIndex == currentTrackIndex;
                if (trackMatch) {
                    int currentPosition = audioService.getPosition();
                    String currentTime;
                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        currentTime = FormatUtils.formatMilliseconds(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTime(currentTime);
                }
            }

            if(audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * Plays the displayed episode with the player type from the preferences.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            playEpisode(playMode);
            getString(R.string.Podcast_1604918090_ed342cdcb4_activity_title);
        }
    }

    private final Podcast_1604918090_ed342cdcb4_Episode.PlayClickListener playListener = new Podcast_1604918090_ed342cdcb4_Episode.PlayClickListener();
    /**
     * Pauses only if the player is on the displayed track, through pausePlayback.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    private final Podcast_1604918090_ed342cdcb4_Episode.PauseClickListener pauseListener = new Podcast_1604918090_ed342cdcb4_Episode.PauseClickListener();
    /**
     * Chooses how to play the displayed episode. Local files and assets play directly. A remote
     * track that is not a live stream plays if it is cached, streams when the STREAM type is
     * requested, or is downloaded otherwise. A live stream and any other kind of item match no
     * branch, and nothing is started.
     */
    private void playEpisode(PlayerType playerType) {
        Intent playIntent;
        // An invalid index does nothing. When bound, the service gets this playlist, player type 2
        // and autoplay before the item is examined.
        if(playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem trackItem = playlist.getItem(currentTrackIndex);
            if(trackItem == null)
                return;
            if(trackItem.isLocalFile() || trackItem.isAsset()) {
                // Items on the device are played directly
                playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                // The seek bar value becomes the start position and is stored in the cache, so a
                // stopped track resumes where the bar was left.
                int seekPos = getSeekPosition();
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                if (cacheService != null)
                    cacheService.setPosition(trackItem.uri, seekPos);
                setCacheStatus(CacheStatus.PLAYING);
                startAudioService(playIntent);
            } else if(!trackItem.isLiveStream() && trackItem.isRemote()) {
                if (cacheService != null) {
                    if (cacheService.isCached(trackItem.uri)) {
                        playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                getApplicationContext(), AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekPos = getSeekPosition();
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                        cacheService.setPosition(trackItem.uri, seekPos);
                        // If the service is already streaming this same item, the status reads
                        // STREAMING. Otherwise it reads PLAYING.
                        setCacheStatus((audioService != null
                                && isCurrentItem(audioService.getCurrentItem().uri)
                                && audioService.isStreaming()) ?
                                CacheStatus.STREAMING : CacheStatus.PLAYING);
                        startAudioService(playIntent);
                        return;
                    } else if(playerType == PlayerType.STREAM) {
                        playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                getApplicationContext(), AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekPos = getSeekPosition();
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
                        cacheService.setPosition(trackItem.uri, seekPos);
                        // If the service is already playing this item from a local file, the
                        // status reads PLAYING. Otherwise it reads STREAMING.
                        setCacheStatus((audioService != null
                                && isCurrentItem(audioService.getCurrentItem().uri)
                                && audioService.isPlayingLocalFile()) ?
                                CacheStatus.PLAYING : CacheStatus.STREAMING);
                        startAudioService(playIntent);
                        return;
                    } else if(isDownloadable(trackItem.uri)) {
                        String url = trackItem.uri;
                        if(url == null || url.length() == 0)
                            return;
                        if(StorageUtils.isStorageAvailable()) {
                            cacheService.setPosition(trackItem.uri, getSeekPosition());
                            if(!cacheService.download(url, true)) {
                                Toast toast = Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            return;
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        return;
                    }
                } else {
                    // A remote episode without a bound cache service cannot be played here, so
                    // only an error toast is shown.
                    Toast toast = Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Handles player broadcasts. State changes are applied only for player type 2 on the displayed
     * track. Position changes are applied only for the displayed uri. Track changes are followed
     * only while the service holds this playlist. Errors are shown only when the service is bound.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // All four conditions must hold: the type is 2, there is a playlist, its current
                // index is the displayed one, and the broadcast item is that current item. Any
                // other state change resets the bar, shows play and starts the blink.
                if(type == 2
                        && playlist != null
                        && item != null
                        && playlist.getCurrentIndex() == currentTrackIndex
                        && item.isSameAs(playlist.getCurrentItem())) {
                    applyPlaybackState(PlaybackState.valueOf(state));
                    if(PlaybackState.valueOf(state) == PlaybackState.Playing)
                        updateGotoMenuItem();
                } else {
                    resetSeekBar();
                    updateControls(false);
                    startBlink();
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // The position is shown and also stored in the cache, so the saved resume point
                // follows the player.
                if(isCurrentItem(filePath)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        String progressString = FormatUtils.formatMilliseconds(seekPosition);
                        setCurrentTime(progressString);
                    }
                    if(cacheService != null)
                        cacheService.setPosition(filePath, seekPosition);
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if(trackIndex != currentTrackIndex && isPlaylistActive())
                    showTrack(trackIndex);
            } else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                if(audioService != null)
                    setCacheStatus(CacheStatus.ERROR);
            }
        }
    }
    /**
     * Reacts to cache broadcasts that concern the displayed uri, and to LOADED for either of the
     * two cache files used in onStart. The status text and download menu are updated to match.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if(filename != null) {
                    if(filename.equals("audio_cache.dat") || filename.equals("Podcast_1604918090_ed342cdcb4_cache.dat"))
                        updateDownloadMenu();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    if(fromUri.equals(getCurrentUri()))
                        updateDownloadMenu();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // The download finished or was already there, so the progress bar is hidden
                    // and the status becomes DOWNLOADED.
                    hideProgressBar();
                    updateDownloadMenu();
                    setCacheStatus(CacheStatus.DOWNLOADED);
                    if(cacheService != null && playlist != null) {
                        // -1 stands for no player on this track. Only the status is stored then,
                        // and the saved position is kept.
                        int seekTime = isPlayingCurrentTrack() ?
                                audioService.getPosition() : -1;
                        if(seekTime != -1)
                            cacheService.setPositionAndStatus(fromUri, seekTime, CacheStatus.DOWNLOADED);
                        else
                            cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    if(fromUri.equals(getCurrentUri())) {
                        setStatusText(context.getString(R.string.status_deleted));
                        // The deleted message stays for 4500 ms. After that the status is
                        // recomputed: the player's PLAYING or PAUSED wins, and otherwise the cache
                        // status for the current uri is shown.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying())
                                            setCacheStatus(CacheStatus.PLAYING);
                                        else if (audioService.isPaused())
                                            setCacheStatus(CacheStatus.PAUSED);
                                        else if (cacheService != null)
                                            setCacheStatus(cacheService.getStatus(getCurrentUri()));
                                    } else if (cacheService != null)
                                        setCacheStatus(cacheService.getStatus(getCurrentUri()));
                                    updateDownloadMenu();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604918090_ed342cdcb4_Episode.this,
                                context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    if(fromUri.equals(getCurrentUri())) {
                        setCacheStatus(CacheStatus.CANCELLED);
                        updateDownloadMenu();
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    if(fromUri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        // A non-empty error message from the broadcast is shown in the
                        // error_message text. Otherwise the generic ERROR label is used.
                        if(errorMessage != null && errorMessage.length() > 0)
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        else
                            setCacheStatus(CacheStatus.ERROR);
                        updateDownloadMenu();
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if(filename != null && filename.length() > 0) {
                    if (filename.equals(getCurrentUri())) {
                        String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if(stateString != null) {
                            // The STATUS extra holds the name of a CacheStatus constant and is
                            // turned back into the enum.
                            CacheStatus state = CacheStatus.valueOf(stateString);
                            setCacheStatus(state);
                            updateDownloadMenu();
                        }
                    }
                }
            }
        }
    }
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Shows download progress, cancellation and errors for the displayed uri, hiding the progress
     * bar when a download ends.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    String progressString;
                    // With a known total, the bar gets max and progress in bytes. For example,
                    // 500000 of 1000000 stays visible, and 1000000 of 1000000 hides it. With a
                    // total of 0, only the byte count text is shown.
                    if(totalBytes > 0) {
                        progressString = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                        int progress = FormatUtils.toIntExact(progressBytes);
                        int total = FormatUtils.toIntExact(totalBytes);
                        if(downloadProgress == null) {
                            downloadProgress = (ProgressBar) Podcast_1604918090_ed342cdcb4_Episode.this
                                    .findViewById(R.id.download_progress);
                        }
                        if(downloadProgress != null) {
                            downloadProgress.setMax((total));
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility(progress < total ?
                                    View.VISIBLE : View.GONE);
                        }
                    } else {
                        progressString = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                    }
                    setStatusText(progressString);
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        setCacheStatus(CacheStatus.CANCELLED);
                        hideProgressBar();
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if(errorMessage != null && errorMessage.length() > 0)
                            setStatusText(context.getString(R.string.error_message, errorMessage));
                        else
                            setCacheStatus(CacheStatus.ERROR);
                        hideProgressBar();
                        updateDownloadMenu();
                    }
                }
            }
        }
    }
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Gets the service through the WeakBinder reference, merges the shared cache file into this
     * podcast's file, and refreshes the displayed track's status and menus.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            if (cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604918090_ed342cdcb4_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrackIndex);
                    if(item != null) {
                        refreshCacheStatus(item.uri);
                        // The saved position is shown only when the player is not on this track.
                        // Otherwise syncSeekBar shows the live position.
                        if(!(audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.currentIndex == currentTrackIndex))
                            restoreCacheProgress(item.uri);
                    }
                    updateDownloadMenu();
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clears the service so the checks elsewhere treat the cache as unavailable.
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Gets the player through the WeakBinder reference, syncs the seek bar, and reconciles
     * playlists between the screen and the service.
     */
    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null)
                return;
            audioServiceBound = true;
            syncSeekBar();
            // A service with no playlist takes this one. One that holds the same playlist hands
            // over its own instance, so both share the current index and state. One that holds a
            // different playlist has it replaced only when that playlist is not preparing, playing
            // or paused.
            if (playlist != null) {
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist == null || activePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(activePlaylist)) {
                    playlist = activePlaylist;
                } else {
                    PlaybackState state = activePlaylist.state;
                    if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                supportInvalidateOptionsMenu();
                // When the service is paused on the displayed track, the blink is stopped so the
                // time stays steady.
                boolean trackMatch = (audioService != null
                        && playlist.getCurrentIndex() == currentTrackIndex
                        && audioService.state == PlaybackState.Paused);
                if(trackMatch) {
                    AudioItem track = playlist.getCurrentItem();
                    if(track != null && track.isSameAs(audioService.getCurrentItem()))
                        stopBlink();
                }
            } else {
                // With no playlist of its own, this screen adopts the service's playlist. This
                // happens only when the player type is 2 and the playlist came from this activity
                // class, matched either by exact class name or by its activityName appearing in the
                // class name.
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() > 0 &&
                        audioService.getPlayerType() == 2) {
                    String episodeTitle = Podcast_1604918090_ed342cdcb4_Episode.this.getClass().getName();
                    if (episodeTitle.equals(activePlaylist.activityClassName) ||
                            episodeTitle.contains(activePlaylist.activityName)) {
                        playlist = activePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clears the service reference so the playback checks elsewhere treat the player as
            // unavailable.
            audioServiceBound = false;
            audioService = null;
        }
    };

}
