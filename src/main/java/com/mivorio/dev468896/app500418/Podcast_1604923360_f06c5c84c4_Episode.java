/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, stream,
 * download, cancel, delete and share it. In onStart the activity binds to AudioService for
 * playback and to AudioCacheService for downloads, per-file status and stored seek positions;
 * onStop drops both bindings and its three local broadcast receivers. The episode on screen is
 * trackIndex within playlist, and getCurrentFile turns that index into the uri that most cache
 * calls and the uri checks in the receivers use. Broadcasts from the player, the cache and the
 * file downloader drive the status line, the seek bar, the play and pause buttons and which
 * download menu items are visible. showTrack redraws the whole screen whenever the shown episode
 * changes.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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
 * The service fields are set only between a connection callback and onStop, and onStop sets them
 * back to null, so every handler here checks audioService or audioCacheService for null before
 * using it.
 */
public class Podcast_1604923360_f06c5c84c4_Episode extends MivorioActivity {
    /**
     * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
     */
    private static final String SAVED_TRACK_INDEX = "Track";
    /**
     * When false, onPrepareOptionsMenu hides the download, cancel and delete items, and the
     * context menu leaves out the download entries.
     */
    private static boolean downloadsEnabled = true;
    private static final boolean SHARE_ENABLED = true;

    // Context menu item ids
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
     * Shared by every instance; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
    private AudioService audioService;
    /**
     * audioServiceBound turns true only in onServiceConnected, after the binder has yielded a live
     * service. audioServiceBinding covers the gap between bindService and that callback, so
     * onStart does not bind twice.
     */
    private boolean audioServiceBound;
    private boolean audioServiceBinding;
    private AudioCacheService audioCacheService;
    /**
     * Set in onServiceConnected even when the binder yields no service; onStop unbinds only when
     * this is true.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Loaded from the playlist manager in onStart or onNewIntent. When the bound service already
     * holds the same playlist, this field is replaced by the service's own instance, so both then
     * read the same current index.
     */
    private Playlist playlist;
    /**
     * -1 means no episode is shown yet. showTrack sets this field only after the playlist has an
     * item at the index.
     */
    private int trackIndex = -1;
    /**
     * Used by the DELETED cache broadcast to restore the normal status text 4.5 seconds after
     * showing the deleted message.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager localBroadcastManager;


    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private MenuItem gotoCurrentTrackItem;
    private ProgressBar downloadProgress;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    private SeekBar seekBar;
    private TextView statusView;
    private boolean blinkOn;
    private int headerColor;
    private boolean shareEnabled = SHARE_ENABLED;
    /**
     * Overwritten with the user's preference in onStart. The play button and the context Play
     * entry start playback in this mode, while the Stream entry always forces STREAM.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Masking with 0xdfffffff lowers white's alpha from 0xff to 0xdf and leaves the colour
     * channels unchanged.
     */
    private int accentColor = Color.WHITE & 0xdfffffff;

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    /**
     * Looked up once in onCreate and kept across later calls, because onCreate skips the lookup
     * when the field is no longer -1.
     */
    int resourceId = -1;

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads for this screen depend on the shared checker's answer for the key "none".
        return accessChecker.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // The banner goes into the same contentAdLayout container that onCreate also fills.
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923360_f06c5c84c4_activity_title);

		// The episode controls come from a ViewStub. After inflation, the play, pause and buttons
		// lookups below find the inflated views.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub!=null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// Passing -1 (View.NO_ID) keeps the id that the inflated layout root already has,
			// instead of giving it a new one.
			stub.setInflatedId(-1);
			if (stub.inflate()==null) {
				stub.setVisibility(View.GONE);
			}
		}
        // Each control is looked up once and is registered both for a click listener and for the
        // long-press context menu built in onCreateContextMenu.
        if (playButton==null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton!=null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton==null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton!=null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView==null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView!=null) {
            registerForContextMenu(buttonsView);
        }

        // Stores the position of the podcast activity class in the app's activity list, and only
        // when the field is still at its initial -1.
        if (resourceId==-1)
            resourceId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923360_f06c5c84c4");

        // Restores the shown index after recreation. On a new instance the playlist is not loaded
        // yet, so in that case onStart shows the track using the restored trackIndex.
        if (savedInstanceState!=null) {
            trackIndex = savedInstanceState.getInt(SAVED_TRACK_INDEX);
            if (playlist!=null && trackIndex!=-1) {
                showTrack(trackIndex);
            }
        }

        // Falls back to the TRACK_INDEX extra of the launching intent when nothing was restored,
        // reloading the playlist from the manager first.
        if (playlist!=null && trackIndex==-1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604923360_f06c5c84c4_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Make pressing the volume controls set the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Passing -1 equals Color.WHITE (0xffffffff), so applyColors(int) takes its branch that
        // reads the text colour from the toolbar theme.
        applyColors(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // The menu items are kept so that updateMenuItems and updateGotoItem can change their
        // visibility later, outside onPrepareOptionsMenu.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // With sharing on, the share item is pinned to the action bar with its own icon; with
        // sharing off, it is removed from the menu.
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
        // Finishes menu creation through the base activity's createOptionsMenu and returns its
        // result.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Go-to-current is shown only when the bound service plays this same playlist, that
        // playlist has a current index, and that index is not the episode on screen. For example,
        // with a current index of 3 and a shown index of 5 it is visible; with both at 3 it is
        // hidden.
        if (gotoCurrentTrackItem !=null) {
            if (playlist!=null && audioService!=null) {
                boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(
                        isActive && currentIndex!=-1 && currentIndex!=trackIndex);
            }
            else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }
        // Download-related items need the cache service and a playlist. Without either, all three
        // items are hidden in the else branch.
        if (downloadsEnabled && audioCacheService!=null && playlist!=null) {
            String fileReference = getCurrentFile();
            boolean isEnabled = false;
            boolean isVisible = false;

            // Download and cancel are candidates only for a remote item that is not cached yet.
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem!=null && audioItem.isRemote() && !audioCacheService.isCached(fileReference))
                isVisible = true;

            if (downloadItem !=null) {
                isEnabled = isVisible && isDownloadable(fileReference);
                downloadItem.setVisible(isEnabled);
            }

            if (cancelDownloadItem !=null) {
                // The cancel item is visible while the file is QUEUED or DOWNLOADING.
                isEnabled = isVisible && isQueued(fileReference);
                cancelDownloadItem.setVisible(isEnabled);
            }

            if (deleteItem !=null) {
                // Delete is shown for a downloadable item already in the cache, whether or not it
                // is remote.
                isEnabled = (audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFile());
                deleteItem.setVisible(isEnabled);
            }
        }
        else {
            if (downloadItem !=null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem !=null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem !=null)
                deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Cases that return leave the method directly. The share and preferences cases break
        // instead, which falls through to startActivity with the intent they built.
        switch(item.getItemId()) {
            // Jumps to the playlist's current index. When there is no playlist or no current
            // index, a toast explains why instead.
            case R.id.goto_current_track: {
                String errorMessage = null;
                if (playlist!=null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex!=-1) {
                        showTrack(currentIndex);
                        return true;
                    }
                    errorMessage = getString(R.string.no_current_track);

                }
                else {
                    errorMessage = getString(R.string.error_no_playlist);
                }
                Toast.makeText(Podcast_1604923360_f06c5c84c4_Episode.this, errorMessage, Toast.LENGTH_LONG).show();
                return true;
            }
            case R.id.rewind:
                // Rewinding acts only when the bound service holds this playlist; otherwise the
                // item is consumed without effect.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    // reset cached seek position
                    if (audioCacheService!=null && playlist!=null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem!=null)
                            audioCacheService.setPosition(audioItem.uri, 0);
                    }
                    // The on-screen seek bar is reset only when the shown episode is the one the
                    // service is playing.
                    if (getSeekBar()!=null && isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.download:
                // With a bound cache service, the download starts through a direct call. Without
                // one, the same request goes out as a DOWNLOAD intent to AudioCacheService, with
                // autoplay set to false.
                if (audioCacheService!=null) {
                    audioCacheService.download(getCurrentFile(), false);
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                // Cancelling needs the bound cache service; without it, nothing happens.
                if (audioCacheService!=null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case R.id.delete:
                // Like download: a direct delete when bound, otherwise a DELETE intent to the
                // cache service carrying the current uri.
                if (audioCacheService!=null) {
                    audioCacheService.delete(getCurrentFile());
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            case R.id.share : {
                // Builds "title (artist, album, date) uri" from whichever parts are present. For
                // example, title "Ep 4", artist "Host", no album and a parseable date give "Ep 4
                // (Host, <short date>) <uri>". With none of the three parts, the result is just
                // "Ep 4 <uri>".
                String shareText = "";
                String title = getTitle().toString();
                if (playlist!=null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem!=null) {
                        String name = audioItem.title;
                        String subtitle = audioItem.artist;
                        String detail = audioItem.album;
                        String dateString = audioItem.date;
                        boolean hasSubtitle = (subtitle != null && subtitle.length() > 0);
                        boolean hasDetail = (detail != null && detail.length() > 0);
                        boolean hasDate = (dateString != null && dateString.length() > 0);
                        if (hasSubtitle || hasDetail || hasDate) {
                            String text = name + " (";
                            if (hasSubtitle) {
                                text += subtitle;
                                if (hasDetail) {
									text += ", " + detail;
								}
								if (hasDate) {
									// A date string that DateParser cannot parse is left out of
									// the parentheses rather than copied in raw.
									Date date = DateParser.parse(dateString);
                                    if (date != null) {
										String dateText = DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										text += ", " + dateText;
									}
								}
							}
							else if (hasDetail) {
								text += detail;
								if (hasDate) {
									Date date = DateParser.parse(dateString);
                                    if (date != null) {
										String dateText = DateUtils.formatDateTime(this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										text += ", " + dateText;
									}
								}
							}
                            else if (hasDate) {
                                Date date = DateParser.parse(dateString);
                                if (date != null) {
                                    text += DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            // The parenthesised text replaces the bare name only when at least one
                            // of artist, album or date was non-empty.
                            name = text + ")";
                        }
                        shareText = name + " " +
                                audioItem.uri;
                    }
                    // With a playlist, the share text replaces the activity title, even when it
                    // stays empty because no item exists at trackIndex.
                    title = shareText;
                }

                // The text is sent as plain text wrapped in the listening_to string resource;
                // startActivity below launches it after the switch.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
            }
            break;
            case R.id.preferences :
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.stop :
                // Stop is sent to AudioService as a STOP intent, and only when the service holds
                // this playlist.
                if (isPlaylistActive())
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

		// The playlist is taken from the manager once; later onStart calls keep the instance
		// already held, which may be the service's copy.
		if (playlist==null) {
			playlist = Podcast_1604923360_f06c5c84c4_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist!=null) {
            int trackIndex;
            // A trackIndex kept from before (restored or from an earlier start) wins over the
            // intent extra; the intent extra is used only when trackIndex is still -1.
            if (this.trackIndex!=-1) {
                trackIndex = this.trackIndex;
                showTrack(trackIndex);
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
						showTrack(trackIndex);
					}
                }
            }
		}

        // Re-read on every start so a preference change made on the preferences screen applies
        // when the user comes back.
        playMode = PodcastPreferences.getPlayerType(this);

        // Binds with BIND_AUTO_CREATE and player type 2. The binding flag is set first, so a
        // second onStart before the callback does not bind again.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it.
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceBound && audioCacheService!=null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604923360_f06c5c84c4_cache.dat");
		}

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and clears the field, so each receiver is registered once per visible period.
        if (audioServiceReceiver ==null) {
            IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver,
                        statusIntentFilter);
            }
        }

        if (fileDownloaderReceiver ==null) {
            IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver,
                        statusIntentFilter);
            }
        }

        if (audioCacheServiceReceiver ==null) {
            IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            statusIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver,
                        statusIntentFilter);
            }
        }

        // Syncs the seek bar now, in case the service is already bound.
        refreshSeekBar();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only the index is saved; the playlist is fetched again from the manager in onStart.
        savedInstanceState.putInt(SAVED_TRACK_INDEX, trackIndex);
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
    protected final void applyColors(int primaryColor, int accentColor) {
        // An opaque white primary colour leaves the header and player backgrounds as they are; any
        // other colour is stored in headerColor and painted on both.
        if (primaryColor!= Color.WHITE) {
            this.headerColor = primaryColor;

            LinearLayout player = (LinearLayout)findViewById(R.id.music_controls);
            if (player!=null)
                player.setBackgroundColor(this.headerColor);

            LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
            if (header!=null)
                header.setBackgroundColor(this.headerColor);
        }

        // The accent colour is then passed on to the overload that tints the buttons and texts.
        applyColors(accentColor);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hands the cache service back through the static release helper before the binding is
        // dropped below.
        AudioCacheService.release(this, audioCacheService);
        // Unbinds when bound or still binding, so a bind request still pending in onStart is
        // cancelled as well.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        // The cache binding is undone only after a connection has been made.
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver !=null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver !=null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheServiceReceiver !=null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cleared so the next start looks the views up again. With seekBar null, progressUpdater
        // stops on its next run.
        statusView = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        // Stops the blink timer so it does not keep running after the activity is gone.
        stopBlinking();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity before the default back handling.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent!=null) {
            setIntent(intent);
            // A new playlist from the manager replaces the current one only when it is non-null. A
            // missing or -1 TRACK_INDEX extra leaves the shown episode as it was.
            Playlist newPlaylist = Podcast_1604923360_f06c5c84c4_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex!=-1) {
				showTrack(newTrackIndex);
			}
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The menu is filled only when both the cache service and a playlist are present;
        // otherwise it keeps just the header title.
        if (menu==null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService!=null && playlist!=null) {
            AudioItem item = playlist.getItem(trackIndex);
            // Remote files that are not yet cached get the download, cancel and stream entries.
            // Cached or local files get only the play, pause and stop entries in the else branch.
            if (item!=null && item.isRemote() && !audioCacheService.isCached(getCurrentFile())) {
                if (downloadsEnabled && isDownloadable(getCurrentFile())) {
                    addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY,
                            R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_DOWNLOAD,
                            R.string.audio_context_menu_download);
                }
                if (isQueued(getCurrentFile())) {
                    addMenuItem(menu, MENU_CANCEL_DOWNLOAD,
                            R.string.audio_context_menu_cancel_download);
                }
                // Streaming is offered only when the cache status is none of STREAMING,
                // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED. For example, NONE allows it and
                // DOWNLOADING does not.
                boolean canStream = false;
                if (audioCacheService != null) {
                    CacheStatus status = audioCacheService.getStatus(getCurrentFile());
                    canStream = status != CacheStatus.STREAMING &&
                            status != CacheStatus.DOWNLOADING &&
                            status != CacheStatus.DOWNLOADED &&
                            status != CacheStatus.PLAYING &&
                            status != CacheStatus.PAUSED;
                }
                if (canStream) {
                    addMenuItem(menu, MENU_STREAM,
                            R.string.audio_context_menu_stream);
                }
                // isPlayingCurrent is checked first, so audioService is known to be non-null
                // before isPlaying is called.
                if (isPlayingCurrent() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PAUSE,
                            R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrent() && (audioService.isPlaying() ||
                    audioService.isPaused()) ) {
                    addMenuItem(menu, MENU_STOP,
                            R.string.audio_context_menu_stop);
                }
            } else {
                // With no service, isPlayingCurrent is false, so Play is added and the isPlaying
                // call is never reached.
                if (audioService == null) {
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrent() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered only when the seek bar is past its start.
            if (seekBar!=null && seekBar.getProgress()>0) {
                addMenuItem(menu, MENU_REWIND,
                        R.string.audio_context_menu_rewind);
            }

            // Delete appears for any cached file, remote or not.
            if (audioCacheService.isCached(getCurrentFile())) {
                addMenuItem(menu, MENU_DELETE,
                        R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Adds an item only when its id is not in the menu yet, so no id appears twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id)==null)
            menu.add(Menu.NONE, id, Menu.NONE, titleId);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch(item.getItemId()) {
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem!=null) {
                        // A fresh request code keeps this PendingIntent from matching an earlier
                        // one that has an equal intent. The pending intent is what starts playback
                        // of this track once the download finishes.
                        int requestCode = RequestCodes.next();
                        PendingIntent intentForStart =
                                Podcast_1604923360_f06c5c84c4.buildPlayPendingIntent(this, playlist, trackIndex,
                                        audioItem.title, requestCode);
                        // When the cache service is bound, a direct call passes the pending
                        // intent. Otherwise the DOWNLOAD intent carries AUTOPLAY true and the
                        // pending intent as extras.
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentFile(), false, true,
                                    intentForStart);
                            break;
                        }
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intentForStart);
                        startService(intent);
                        break;
                    }
                }
                return true;
            case MENU_DOWNLOAD:
                if (audioCacheService!=null) {
                    audioCacheService.download(getCurrentFile(), false);
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case MENU_CANCEL_DOWNLOAD:
                if (audioCacheService!=null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case MENU_STREAM:
                // Stream forces streaming regardless of the saved play mode; Play uses playMode
                // from preferences.
                startPlayback(PlayerType.STREAM);
                break;
            case MENU_PLAY:
                startPlayback(playMode);
                break;
            case MENU_PAUSE:
                // Pause goes through only when the service is on this playlist and on this track.
                if (isPlayingCurrent())
                    pausePlayback();
                return true;
            case MENU_STOP:
                if (isPlaylistActive()) {
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                return true;
            case MENU_REWIND:
                // Same rewind steps as the options-menu item: the service seeks to 0, the current
                // item's stored position is cleared, and the UI resets when this track is playing.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    // reset cached seek position
                    if (audioCacheService!=null && playlist!=null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem!=null)
                            audioCacheService.setPosition(audioItem.uri, 0);
                    }
                    if (getSeekBar()!=null && isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case MENU_DELETE:
                if (audioCacheService!=null) {
                    audioCacheService.delete(getCurrentFile());
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }

        getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
        return true;
    }

    /**
     * Receives the player's local broadcasts and applies only those that concern the shown track.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem track = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // A state change applies only when it comes from player type 2, the broadcast item
                // matches the playlist's current item, and that current item is the episode on
                // screen. Any other state change resets the seek bar, shows the play button and
                // starts blinking.
                if (playerType==2 &&
                        playlist!=null &&
                        track!=null &&
                        playlist.getCurrentIndex()==trackIndex &&
                        track.isSameAs(playlist.getCurrentItem())) {
                    // valueOf needs the STATE extra to be the exact name of a PlaybackState
                    // constant; any other name throws IllegalArgumentException.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                    updateControlButtons(state== AudioService.PlaybackState.Playing);

                    // Playing and Stopped show the cache status when it has one, and fall back to
                    // PLAYING or STOPPED when the cache reports NONE. Paused always shows PAUSED.
                    CacheStatus newStatus;
                    if (state== AudioService.PlaybackState.Playing) {
                        refreshSeekBar();
                        startBlinking();
                        newStatus = resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING);
                    }
                    else if (state== AudioService.PlaybackState.Paused) {
                        stopBlinking();
                        newStatus = CacheStatus.PAUSED;
                    }
                    else if (state== AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        startBlinking();
                        newStatus = resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED);
                    }
                    else {
                        // Preparing leaves the status unchanged unless the item is remote and not
                        // cached, in which case it shows buffering text. Other states only update
                        // the buttons.
                        newStatus = null;
                        if (state== AudioService.PlaybackState.Preparing) {
                            startBlinking();
                            if (playlist!=null) {
                                AudioItem item = playlist.getItem(trackIndex);
                                boolean ready = item==null || !item.isRemote() ||
                                        (audioCacheService!=null && audioCacheService.isCached(item.uri));
                                if (!ready) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }

                    if (newStatus != null)
                        updateStatusText(newStatus);

                    // Once playback starts, the go-to-current item may need to be hidden or shown.
                    if (state== AudioService.PlaybackState.Playing) {
                        updateGotoItem();
                    }
                }
                else {
                    resetSeekBar();
                    updateControlButtons(false);
                    startBlinking();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions arrive in milliseconds. A position for the shown file moves the seek
                // bar and time label and is stored in the cache, so playback can resume there
                // later.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

                if (isCurrentFile(uri)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(uri, seekPosition);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // A track change in this playlist moves this screen to the new track, unless it
                // already shows it.
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // A track change in the active playlist moves this screen to the new index, unless
                // the screen already shows it.
                if (trackIndex!= Podcast_1604923360_f06c5c84c4_Episode.this.trackIndex &&
                        isPlaylistActive()) {
                    showTrack(trackIndex);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A player error is shown as the ERROR status only while the service is bound.
                if (audioService!=null) {
                    updateStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

	/**
	 * Receives the cache service's local broadcasts. Except for LOADED, each action acts only when
	 * its uri matches the episode on screen.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // LOADED refreshes the menu only for the two cache files this screen works with, the
            // shared one and its own.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename!=null && (
                        filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604923360_f06c5c84c4_cache.dat"))) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFile()))
                        updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // On a finished or already cached download, the screen hides the progress bar,
                // refreshes the menu, shows DOWNLOADED and stores the status in the cache.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri!=null && uri.length()>0) {
                    if (uri.equals(getCurrentFile())) {
                        hideDownloadProgress();
                        updateMenuItems();
                        updateStatusText(CacheStatus.DOWNLOADED);
                        if (audioCacheService!=null && playlist!=null) {
                            int position = -1;
                            // When this track is playing, its current position is stored together
                            // with the status, so a later switch to the local copy can resume
                            // there. Otherwise only the status is written.
                            if (isPlayingCurrent())
                                position = audioService.getPosition();
                            if (position!=-1) {
                                audioCacheService.setPositionAndStatus(uri, position, CacheStatus.DOWNLOADED);
                            }
                            else {
                                audioCacheService.setStatus(uri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri!=null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // The deleted message is shown at once, and the runnable below replaces it
                    // after 4500 ms.
                    setStatusText(context.getString(R.string.status_deleted));

                    final Handler handler = Podcast_1604923360_f06c5c84c4_Episode.this.handler;
                    if (handler!=null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Picks the replacement text: PLAYING or PAUSED from the player
                                // when it is bound; otherwise, or when it is neither, the cache's
                                // own status for the file.
                                if (audioService!=null) {
                                    if (audioService.isPlaying())
                                        updateStatusText(CacheStatus.PLAYING);
                                    else if (audioService.isPaused())
                                        updateStatusText(CacheStatus.PAUSED);
                                    else if (audioCacheService!=null)
                                        updateStatusText(audioCacheService.getStatus(getCurrentFile()));
                                }
                                else if (audioCacheService != null) {
                                    updateStatusText(audioCacheService.getStatus(getCurrentFile()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }

                    // The toast is shown at once, alongside the temporary status text.
                    Toast.makeText(Podcast_1604923360_f06c5c84c4_Episode.this,
                            context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri!=null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri!=null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // A non-empty error message from the cache is shown inside the error_message
                    // string; otherwise the generic ERROR label is shown.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else
                        updateStatusText(CacheStatus.ERROR);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri!=null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusName != null) {
                        // valueOf needs the STATUS extra to be the exact name of a CacheStatus
                        // constant; any other name throws IllegalArgumentException.
                        CacheStatus status = CacheStatus.valueOf(statusName);
                        updateStatusText(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Receives the file downloader's progress, cancel and error broadcasts and applies those for
     * the shown file.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri!=null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    String statusText;
                    // With a known total, the status reads "x of y" and the progress bar is sized
                    // in bytes. Without a total, only the bytes so far are shown, and the bar is
                    // left as it was.
                    if (total>0) {
                        statusText = FormatUtils.formatByteRange(context, progress, total,
                                context.getString(R.string.downloading_x_of_y_bytesize));

                        setStatusText(statusText);

                        // Both byte counts are converted to int because ProgressBar takes int
                        // values for its maximum and progress.
                        int iProgress = FormatUtils.toIntExact(progress);
                        int iTotal = FormatUtils.toIntExact(total);
                        if (downloadProgress==null) {
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        }
                        if (downloadProgress!=null) {
                            downloadProgress.setMax(iTotal);
                            downloadProgress.setProgress(iProgress);

                            // The bar stays visible while bytes remain. For example, 512 of 1024
                            // shows it and 1024 of 1024 hides it.
                            downloadProgress.setVisibility(iProgress < iTotal ? View.VISIBLE : View.GONE);
                        }
                    }
                    else {
                        statusText = FormatUtils.formatByteSize(context, progress,
                                context.getString(R.string.downloading_x_bytesize));
                        setStatusText(statusText);
                    }
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri!=null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    // Cancel and error both hide the progress bar and refresh the menu, since the
                    // file is no longer downloading.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri!=null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else
                        updateStatusText(CacheStatus.ERROR);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Prefers the cache's status for the file and uses defaultStatus only when that status is NONE
     * or no cache service is bound. For example, DOWNLOADED stays DOWNLOADED, while NONE with a
     * default of PLAYING gives PLAYING.
     */
    private CacheStatus resolveCacheStatus(String fileReference,
                                        CacheStatus defaultStatus) {
        CacheStatus newStatus;
        if (audioCacheService != null)
            newStatus = audioCacheService.getStatus(fileReference);
        else
            newStatus = CacheStatus.NONE;
        if (newStatus == CacheStatus.NONE)
            newStatus = defaultStatus;
        return newStatus;
    }

    /**
     * Starts the intent as a service command, so the player keeps running unbound. It binds as
     * well when not yet bound, and otherwise syncs the seek bar at once.
     */
    private void startAudioIntent(Intent intent) {
        startService(intent);

        // Make sure service is active and bound
        if (!audioServiceBound) {
            // Binding is marked as pending so that onStop also unbinds a request that has not
            // connected yet.
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            refreshSeekBar();
        }
    }

    /**
     * Starts playback of the shown track in the preferred play mode.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startPlayback(playMode);
            getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
        }
    }

    /**
     * Pauses only when the service is playing this track; pausePlayback checks that.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Binder callbacks for the audio player. They settle which playlist the service plays and sync
     * the screen once connected.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder holds the service through reference. When get() yields null, the callback
            // returns without marking the service as bound.
            audioService = (AudioService) ((WeakBinder) rawBinder).reference.get();
            if (audioService==null)
                return;

            audioServiceBound = true;
            // The seek bar is synced at once because the service may already be playing this
            // track.
            refreshSeekBar();
            if (playlist!=null) {
                Playlist loadedPlaylist = audioService.getPlaylist();
                // For a service holding the same playlist, the screen adopts the service's
                // instance so both share one current index. A service idle on another playlist, or
                // holding none or an empty one, is given this screen's playlist with player type
                // 2. A service busy with another playlist is left alone.
                if (loadedPlaylist !=null && loadedPlaylist.size()!=0) {
                    if (playlist.isSamePlaylist(loadedPlaylist)) {
                        playlist = loadedPlaylist;
                    }
                    else if (loadedPlaylist.state != AudioService.PlaybackState.Preparing &&
                            loadedPlaylist.state != AudioService.PlaybackState.Playing &&
                            loadedPlaylist.state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // Rebuilds the options menu so the go-to-current and download items reflect the
                // new service.
                supportInvalidateOptionsMenu();

                // Check if track change should enable buttons
                if (audioService!=null && playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem!=null && currentItem.isSameAs(audioService.getCurrentItem())) {
                        // When the service is paused on the shown track, the blink timer stops.
                        stopBlinking();
                    }
                }
                return;
            }

            // With no playlist of its own yet, the screen takes the service's playlist only if it
            // is of player type 2 and was started from this activity class, by full class name or
            // activity name. It then shows the service's current track.
            Playlist loadedPlaylist = audioService.getPlaylist();
            if (loadedPlaylist !=null && loadedPlaylist.size()>0 && audioService.getPlayerType()==2) {
                String className2 = getClass().getName();
                if (className2.equals(loadedPlaylist.activityClassName) || className2.contains(loadedPlaylist.activityName)) {
                    playlist = loadedPlaylist;
                    showTrack(playlist.getCurrentIndex());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is cleared here; onStop still calls unbindService,
            // because the bound flags are checked there.
            audioServiceBound = false;
            audioService = null;
        }
    };


    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // Unlike the audio connection, bound is set before the null check, so onStop unbinds
            // even when the binder yielded no service.
            audioCacheService = (AudioCacheService) ((WeakBinder) rawBinder).reference.get();
            cacheServiceBound = true;
            if (audioCacheService==null)
                return;

            // Selects this podcast's cache file after merging the shared cache file. This must
            // happen before the status and position lookups below, which read from it.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923360_f06c5c84c4_cache.dat");
            if (playlist!=null) {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem!=null) {
                    refreshCacheStatus(audioItem.uri);
                    // The stored position is restored only when the player is not already on this
                    // track. When it is, refreshSeekBar shows the live position instead.
                    boolean seekBarSynced = (audioService != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            audioService.currentIndex==trackIndex);
                    if (!seekBarSynced)
                        restoreProgress(audioItem.uri);
                }
                updateMenuItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Shows the cache's status for the file; without a bound cache it does nothing.
     */
    private void refreshCacheStatus(String fileReference) {
        if (audioCacheService!=null) {
            CacheStatus status = audioCacheService.getStatus(fileReference);
            updateStatusText(status);
        }
    }

    /**
     * Does nothing when there is no playlist or no item at the index, so trackIndex changes only
     * for a valid item.
     */
    private void showTrack(int trackIndex) {
        if (playlist == null)
            return;
        AudioItem item = playlist.getItem(trackIndex);
        if (item == null)
            return;

        this.trackIndex = trackIndex;
        String name = item.title;
        String description = item.description;
        String datePostedString = "";
        // A parseable date is shown relative to now at minute resolution, for example "5 min. ago"
        // or an abbreviated month; an unparseable one is shown as it is.
        if (item.date!=null && item.date.length()>0) {
            Date date = DateParser.parse(item.date);
            Date now = new Date();
            if (date!=null) {
                datePostedString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
            else {
                datePostedString = item.date;
            }
        }

        TextView titleView =  (TextView)findViewById(R.id.title_text);
        if (titleView!=null) {
            // Title should be the episode name
            titleView.setText(name);
        }

        TextView trackView =  (TextView)findViewById(R.id.track_text);
        if (this.trackIndex !=-1 && playlist !=null) {
            int count = playlist.size();
            // Shows a 1-based position; for example, index 0 in a playlist of 12 gives "1" and
            // "12".
            String text = getString(R.string.x_of_y,
                    this.trackIndex + 1, count);
            if (trackView!=null) {
                trackView.setText(text);
                trackView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (trackView!=null) {
                trackView.setVisibility(View.GONE);
            }
        }

        TextView dateView = (TextView)findViewById(R.id.date_text);
        if (datePostedString!=null && datePostedString.length()>0) {
            if (dateView!=null) {
                dateView.setText(datePostedString);
                dateView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (dateView!=null) {
                dateView.setVisibility(View.GONE);
            }
        }

        TextView descriptionView =  (TextView)findViewById(R.id.description_text);
        if (descriptionView!=null) {
            // A missing description is replaced by the no_description text; an empty one is shown
            // as it is.
            if (description==null) {
                description = getString(R.string.no_description);
            }
            descriptionView.setText(description);
        }

        TextView artistHeader = (TextView)findViewById(R.id.artist_heading);
        View artistDivider = findViewById(R.id.artist_line);
        TextView artistView =  (TextView)findViewById(R.id.artist_text);
        String artist = "";
        if (artist.length()>0) {
            if (artistHeader!=null)
                artistHeader.setVisibility(View.VISIBLE);
            if (artistDivider!=null)
                artistDivider.setVisibility(View.VISIBLE);
            if (artistView !=null) {
                artistView.setText(artist);
                artistView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (artistHeader!=null)
                artistHeader.setVisibility(View.GONE);
            if (artistDivider!=null)
                artistDivider.setVisibility(View.GONE);
            if (artistView !=null)
                artistView.setVisibility(View.GONE);
        }

        // Update for the new track, refreshing cache status
        // since it can differ per track within a playlist
        refreshCacheStatus(item.uri);

        // The progress bar stays visible only while this track is still downloading.
        if (getCacheStatus(item.uri)!=CacheStatus.DOWNLOADING)
            hideDownloadProgress();

        // Durations are in seconds and the seek bar works in milliseconds; for example, 90 gives a
        // maximum of 90000. A zero or negative duration keeps the previous maximum and total time.
        if (item.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(item.duration));
            if (getSeekBar() != null)
                seekBar.setMax(item.duration * 1000);
        }

        // Puts the seek bar at this track's stored position, or at the start when none is stored.
        restoreProgress(item.uri);

        // These refreshes run after trackIndex is updated, because each one reads it.
        updateGotoItem();
        updateMenuItems();
        updatePlaybackState();

        getString(R.string.Podcast_1604923360_f06c5c84c4_activity_title);
        String element = "Podcast (" + ActivityUtils.getActivityTitle(this, resourceId) + ")";
    }

    /**
     * Marks the file as PAUSED in the cache and sends the PAUSE command, but only when the service
     * is playing this track.
     */
    private void pausePlayback() {
        if (isPlayingCurrent()) {
            if (audioCacheService!=null)
                audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(),
                    AudioService.class));
        }
    }

    /**
     * Needs a playlist with a valid trackIndex. When bound, the service first gets this playlist
     * with player type 2 and autoplay, so the PLAY intent's track index refers to this playlist.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex))
            return;

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem == null)
            return;

        // Local files and assets are played directly in the else branch. Remote files are played
        // from the cache, streamed, or downloaded first, in that order of preference.
        if (!audioItem.isLocalFile() && !audioItem.isAsset()) {
            if (!audioItem.isLiveStream() && audioItem.isRemote()) {
                if (audioCacheService != null) {
                    // A cached file is played from the seek bar's position, which is also stored
                    // in the cache. The status shows STREAMING only if the service is already
                    // streaming this same file.
                    if (audioCacheService.isCached(audioItem.uri)) {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekPosition = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                        audioCacheService.setPosition(audioItem.uri, seekPosition);
                        updateStatusText(audioService != null &&
                                isCurrentFile(audioService.getCurrentItem().uri) &&
                                audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                        startAudioIntent(intent);
                        return;
                    }
                    // In stream mode an uncached file is played over the network. The status shows
                    // PLAYING only if the service is already playing a local copy of this file.
                    if (playerType == PlayerType.STREAM) {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekPosition = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                        audioCacheService.setPosition(audioItem.uri, seekPosition);
                        updateStatusText(audioService != null &&
                                isCurrentFile(audioService.getCurrentItem().uri) &&
                                audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                        startAudioIntent(intent);
                        return;
                    }
                    // Otherwise the file is downloaded with autoplay on, after its current
                    // position is stored, so playback can start from there once the download ends.
                    if (isDownloadable(audioItem.uri)) {
                        String uri = audioItem.uri;
                        if (uri != null && uri.length() > 0) {
                            if (StorageUtils.isStorageAvailable()) {
                                audioCacheService.setPosition(audioItem.uri, getSeekPosition());
                                // A false result from download means the request did not start;
                                // the user is told with a toast.
                                if (!audioCacheService.download(uri, true)) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download,
                                            Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                            Toast.makeText(this, R.string.error_external_storage_not_available,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    // A remote file cannot be played without the cache service, so only an error
                    // toast is shown.
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            // Local and asset items need no cache. Their position is stored only when a cache
            // service is bound.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            if (audioCacheService != null)
                audioCacheService.setPosition(audioItem.uri, seekPosition);
            updateStatusText(CacheStatus.PLAYING);
            startAudioIntent(intent);
        }
    }

    /**
     * Tints the buttons, time labels, status, track and date texts with one accent colour and
     * stores it in accentColor.
     */
    private void applyColors(int textColor) {
        // Opaque white means "use the theme": the text colour of the toolbar theme is used when
        // the theme defines one. When it does not, accentColor keeps its previous value.
        if (textColor==(Color.WHITE | 0xff000000)) {
            final int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme!=0) {
                Context androidTheme = ThemeUtils.getThemedContext(this, toolbarTheme);
                textColor = ThemeUtils.getTextColor(androidTheme);
                accentColor = textColor;
            }
        }
        else
            accentColor = textColor;

        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton!=null) {
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton!=null) {
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent !=null) {
            timeCurrent.setTextColor(accentColor);
        }
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText !=null) {
            statusText.setTextColor(accentColor);
        }
        TextView timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal !=null) {
            timeTotal.setTextColor(accentColor);
        }

        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText !=null) {
            trackText.setTextColor(accentColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText !=null) {
            dateText.setTextColor(accentColor);
        }
    }

    /**
     * Gives the cache's status for the file, or NONE without a bound cache service.
     */
    private CacheStatus getCacheStatus(String fileReference) {
        CacheStatus status;
        if (audioCacheService!=null) {
            status = audioCacheService.getStatus(fileReference);
        }
        else {
            status = CacheStatus.NONE;
        }
        return status;
    }

    /**
     * Looks the status view up lazily, because onStop clears it.
     */
    private void updateStatusText(CacheStatus status) {
        if (statusView==null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }
        if (statusView!=null) {
            String statusText;
            // STOPPED and READY show no text; every other status shows its label from CacheStatus.
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
                statusText = "";
            else {
                statusText = status.getLabel(this);
            }

            statusView.setText(statusText);
        }
    }

    /**
     * Sets free text such as buffering, error or deleted messages that no CacheStatus label
     * covers.
     */
    private void setStatusText(String statusText) {
        if (statusView==null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }
        if (statusView!=null) {
            statusView.setText(statusText);
        }
    }

    /**
     * A stored position above 0 is put on the seek bar. A position of 0 puts it back to the start.
     */
    private void restoreProgress(String uri) {
        if (audioCacheService!=null) {
            int seekPosition = audioCacheService.getPosition(uri);

            // The seek bar is reset, rather than left as it was, when no position is stored, so a
            // track without history never shows the previous track's progress.
            if (seekPosition>0 && getSeekBar() != null) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Recomputes the download, cancel and delete items the way onPrepareOptionsMenu does, but from
     * broadcasts. It invalidates the menu only when a visibility actually changed.
     */
    private void updateMenuItems() {
        boolean invalidate = false;
        if (audioCacheService!=null && playlist!=null) {
            String fileReference = getCurrentFile();
            boolean isEnabled;
            boolean isVisible = false;

            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem!=null && audioItem.isRemote() && !audioCacheService.isCached(fileReference))
                isVisible = true;

            if (downloadItem !=null) {
                isEnabled = isVisible && isDownloadable(fileReference);
                if (downloadItem.isVisible()!=isEnabled) {
                    downloadItem.setVisible(isEnabled);
                    invalidate = true;
                }
            }

            if (cancelDownloadItem !=null) {
                // Here cancel is shown only while the file is DOWNLOADING. A QUEUED file gets the
                // cancel item only when onPrepareOptionsMenu runs.
                isEnabled = isVisible && isDownloading(fileReference);
                if (cancelDownloadItem.isVisible()!=isEnabled) {
                    cancelDownloadItem.setVisible(isEnabled);
                    invalidate = true;
                }
            }

            if (deleteItem !=null) {
                isEnabled = (audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFile());
                if (deleteItem.isVisible()!=isEnabled) {
                    deleteItem.setVisible(isEnabled);
                    invalidate = true;
                }
            }
        }
        else {
            if (downloadItem !=null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    invalidate = true;
                }
            }

            if (cancelDownloadItem !=null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    invalidate = true;
                }
            }

            if (deleteItem !=null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    invalidate = true;
                }
            }
        }
        // One invalidate covers all three items, however many of them changed.
        if (invalidate)
            supportInvalidateOptionsMenu();
    }

    /**
     * A file is downloadable unless it is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; NONE counts
     * as downloadable. Without a cache service, the result is false.
     */
    private boolean isDownloadable(String fileReference) {
        boolean value = false;
        if (audioCacheService!=null) {
            CacheStatus status = audioCacheService.getStatus(fileReference);
            value = status != CacheStatus.QUEUED &&
                    status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED &&
                        status != CacheStatus.PLAYING;
        }
        return value;
    }

    /**
     * True for QUEUED or DOWNLOADING, and false without a cache service.
     */
    private boolean isQueued(String fileReference) {
        boolean value = false;
        if (audioCacheService!=null) {
            CacheStatus status = audioCacheService.getStatus(fileReference);
            value = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }
        return value;
    }

    /**
     * True only for DOWNLOADING, and false without a cache service.
     */
    private boolean isDownloading(String fileReference) {
        boolean value = false;
        if (audioCacheService!=null) {
            CacheStatus status = audioCacheService.getStatus(fileReference);
            value = status == CacheStatus.DOWNLOADING;
        }
        return value;
    }

    /**
     * Looks the progress bar up once and hides it when present.
     */
    private void hideDownloadProgress () {
        if (downloadProgress ==null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress !=null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Go-to-current should show when the service plays this playlist, a track is shown, and the
     * playlist's current index is not the shown one. The menu is invalidated only when the
     * visibility flips.
     */
    private void updateGotoItem() {
        if (gotoCurrentTrackItem!=null) {
            boolean visible = gotoCurrentTrackItem.isVisible();
            boolean shouldBeVisible = audioService!=null &&
                    trackIndex !=-1 &&
                    isPlaylistActive() &&
                    !isCurrentTrack();
            if (visible !=shouldBeVisible) {
                gotoCurrentTrackItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies the service's current state to the buttons, seek bar and status for the shown track.
     * It mirrors the STATE_CHANGED handling but does not check that the service is on this track.
     */
    private void updatePlaybackState() {
        if (audioService !=null) {
            updateControlButtons(audioService.isPlaying());
            AudioService.PlaybackState state = audioService.getState();

            CacheStatus newStatus;
            if (state== AudioService.PlaybackState.Playing) {
                refreshSeekBar();

                startBlinking();
                newStatus = resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING);
                updateStatusText(newStatus);
            }
            else if (state== AudioService.PlaybackState.Paused) {
                stopBlinking();
                newStatus = CacheStatus.PAUSED;
                updateStatusText(newStatus);
            }
            else if (state== AudioService.PlaybackState.Stopped) {
                resetSeekBar();

                startBlinking();
                newStatus = resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED);
                updateStatusText(newStatus);
            }
            else {
                // Preparing shows buffering text only for a remote item that is not cached yet.
                if (state == AudioService.PlaybackState.Preparing) {
                    startBlinking();
                    if (playlist!=null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        boolean ready = item==null || !item.isRemote() ||
                                (audioCacheService!=null && audioCacheService.isCached(item.uri));
                        if (!ready) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows pause while playing and play otherwise. The buttons container also switches its click
     * handler, so a tap anywhere on it pauses or plays to match.
     */
    private void updateControlButtons(boolean isPlaying) {
        if (playButton==null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton==null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView==null)
            buttonsView = findViewById(R.id.buttons);

        View dragHandle = buttonsView;
        if (dragHandle!=null) {
            dragHandle.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton!=null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton!=null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the blink timer, so the current-time label stays in the state it was in when the timer
     * stopped.
     */
    private void stopBlinking() {
        if (blinker !=null)
            blinker.stop();
    }

    /**
     * Starts blinking only when the current-time label has been found by setCurrentTime. The label
     * is made visible first, so blinking starts from a shown state.
     */
    private void startBlinking() {
        if (blinker !=null && timeCurrentView!=null) {
            blinker.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the seek bar at 0 and the time label at "0:00", looking the seek bar up when it is not
     * cached.
     */
    private void resetSeekBar() {
        if (seekBar ==null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar !=null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again, because onStop clears it. When the service is prepared
     * on this exact track, the bar shows the live duration and position and schedules
     * progressUpdater to run after one second while playing. Otherwise it shows the position
     * stored in the cache.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar !=null && audioService!=null) {
            boolean trackMatches = playlist!=null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && trackMatches) {
                seekBar.setMax(audioService.getDuration());
                int seekPosition = audioService.getPosition();

                String duration;
                if (seekPosition>0) {
                    seekBar.setProgress(seekPosition);
                    duration = FormatUtils.formatMilliseconds(seekPosition) ;
                } else {
                    seekBar.setProgress(0);
                    duration = "0:00";
                }

                setCurrentTime(duration);
                final int totalDuration = audioService.getDuration();
                // A duration of 0 or less shows "0:00" as the total time.
                setTotalTime((totalDuration > 0)? FormatUtils.formatMilliseconds(totalDuration) : "0:00");

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                AudioItem item;
                if (playlist!=null)
                    item = playlist.getItem(trackIndex);
                else
                    item = null;

                // Without a cache or an item, the bar goes to 0 and the time label is left
                // untouched.
                if (audioCacheService!=null && item!=null) {
                    int seekPosition = audioCacheService.getPosition(item.uri);

                    String duration;
                    if (seekPosition>0) {
                        seekBar.setProgress(seekPosition);
                        duration = FormatUtils.formatMilliseconds(seekPosition) ;
                    } else {
                        seekBar.setProgress(0);
                        duration = "0:00";
                    }

                    setCurrentTime(duration);
                }
                else {
                    seekBar.setProgress(0);
                }
            }

            // The listener is set on every refresh, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService!=null) {
                        boolean trackMatches = playlist!=null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex;
                        // A drag seeks the player only when it is on this track. The position is
                        // still shown and stored in the cache, so the next start uses it through
                        // getSeekPosition.
                        if (trackMatches)
                            audioService.seekTo(progress);
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService!=null) {
                            audioCacheService.setPosition(getCurrentFile(), progress);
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

            // The pause button shows only when the service is playing this track, even when it is
            // playing a different one.
            updateControlButtons(audioService.isPlaying() && trackMatches);
        }
    }

    /**
     * Returns the cached seek bar, or looks it up and caches it; the result is null when the
     * layout has none.
     */
    private SeekBar getSeekBar() {
        SeekBar bar = seekBar ;
        if (bar ==null) {
            bar = (SeekBar)findViewById(R.id.seekbar);
            seekBar = bar;
        }
        return bar ;
    }

    private void setTotalTime(String s) {
        if (timeTotalView == null)
            timeTotalView = (TextView)findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(s);
    }

    private void setCurrentTime(String position) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(position);
    }

    /**
     * An empty or null uri never matches, so broadcasts without a file are ignored.
     */
    private boolean isCurrentFile(String uri) {
        boolean result = false;
        if (uri!=null && uri.length() > 0) {
            result = uri.equals(getCurrentFile());
        }
        return result;
    }

    /**
     * True when the playlist's current index is the shown track; it does not check whether the
     * service holds this playlist.
     */
    private boolean isCurrentTrack() {
        boolean result = false;
        if (playlist!=null && playlist.getCurrentIndex()==trackIndex) {
            result = true;
        }
        return result;
    }

    /**
     * The service counts as active for this screen only when it is bound and holds the same
     * playlist.
     */
    private boolean isPlaylistActive() {
        boolean result = audioService!=null && playlist!=null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
        return result;
    }

    /**
     * True only when the active playlist's service index is the shown trackIndex.
     */
    private boolean isPlayingCurrent() {
        boolean result = isPlaylistActive() && audioService.currentIndex==trackIndex;
        return result;
    }

    /**
     * Reads the seek bar's progress in milliseconds, or 0 when there is no seek bar.
     */
    private int getSeekPosition() {
        int result;
        if (getSeekBar()!=null) {
            result = seekBar.getProgress();
        }
        else
            result = 0;
        return result;
    }

    /**
     * Returns the shown item's uri. With no playlist or no item at trackIndex, it returns an empty
     * string, which isCurrentFile never matches.
     */
    private String getCurrentFile() {
        String result = "";
        if (playlist!=null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item!=null)
                result = item.uri;
        }
        return result;
    }

    /**
     * Runs once a second on the seek bar's handler while the service plays. Each run re-posts
     * itself only while playing, so the loop ends on pause or stop, or when onStop clears seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            if (seekBar ==null || audioService ==null)
                return;

            // A paused service still gets one last position update, but no re-post.
            if (audioService.isPlaying() || audioService.isPaused()) {
                // Only update if the active track is the current track
                if (isPlayingCurrent()) {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                // Still playing, dispatch again in one second
                if (audioService.isPlaying())
                    seekBar.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Each tick flips the current-time label between visible and invisible, while the label
     * exists.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView!=null) {
                timeCurrentView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

}
