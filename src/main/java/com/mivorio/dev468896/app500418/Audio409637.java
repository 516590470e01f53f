/*
 * Runs an audio playlist screen whose track list is either built at once from resource arrays or
 * loaded and expanded in the background by Audio409637_PlaylistManager, then shown in a
 * RecyclerView, with playback driven through a bound AudioService. The playlist passes between
 * this activity and the manager through the manager's static current playlist, and a local
 * broadcast tells PlaylistManagerReceiver when it is ready. On service connection the activity and
 * service settle on one Playlist instance so index, modes and state stay in step. onStart binds
 * AudioService and AudioCacheService and registers three local receivers, and onStop saves,
 * unbinds and unregisters them, so the service fields are checked for null before use. Service
 * broadcasts update the seek bar, title and play/pause buttons only while the service plays this
 * same playlist, and row context menus add sound setting behind permission prompts, sharing, cache
 * downloads and a track info dialog filled by background tasks.
 */
package com.mivorio.dev468896.app500418;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own click listener for the player buttons and as the item click and context menu
 * listener of the PlaylistAdapter2 rows; row positions arrive as plain ints and index straight
 * into playlist.
 */
public class Audio409637 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so one AdHelper is shared by every instance of this activity; isAdEnabled asks it
     * with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Starts at -1; it is read when building the fallback share text through
     * ActivityUtils.getActivityTitle.
     */
    int currentTrackIndex = -1;
    private CacheSnapshot playlistCallback;
    /**
     * The sound request (1 ringtone, 2 notification, 3 alarm) and row index held while a
     * permission dialog or the system write-settings page is open; -1 in either means nothing is
     * pending, and each outcome path resets both to -1.
     */
    private int pendingRingtoneRequest = -1;
    private int pendingTrackIndex = -1;
    private Audio409637.CacheSyncTask cacheSyncTask;
    private SeekBar seekBar;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private String trackName;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Playlist playlist;
    private PlayerType playerMode = PlayerType.STREAM;
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound turns true only in onServiceConnected; serviceBindPending is set before each
     * bindService call so onStart does not bind a second time while the first connection is still
     * on its way. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindPending = false;
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenuItem = true;
    /**
     * Phase of the blink: the next BlinkTimer tick shows the time when this is true and hides it
     * when false, then flips it.
     */
    private boolean timeVisible = false;
    private int accentColor;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; track info callbacks use it to reach views and dialogs.
     */
    private final Handler uiHandler = new Handler();
    private int initialRotation = -1;
    /**
     * Row index from the starting intent's AutoPlayTrack extra, -1 for none; it is consumed once,
     * by refreshAdapter or onServiceConnected, whichever first has both a playlist and a service.
     */
    private int autoPlayTrack = -1;
    /**
     * Compared by hasChanged with a live stream's uri to decide whether its info is fetched again;
     * volatile so a write from another thread is seen by the main thread. Saved and restored under
     * the LastBad7Html key.
     */
    volatile String lastHtml;
    /**
     * Track info dialog contents. showTrackInfo fills them, onPrepareDialog renders them for
     * dialog 2, and onSaveInstanceState and onCreate carry them across recreation so the dialog
     * returns with the same text and scroll offset.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The running info fetch; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared by showTrackInfo when results arrive.
     */
    TrackInfoTask trackInfoTask;
    private boolean playlistExpandable;
    /**
     * When set, track 0 is played as soon as both the playlist and the service are available; both
     * consumers clear it afterwards.
     */
    private boolean autoPlayPending;
    private boolean inBackground;
    /**
     * Row item whose info is being fetched; non-null means dialog 3 is in progress. It is saved as
     * a Parcelable so a recreated activity restarts the fetch when dialog 3 is prepared again.
     */
    AudioItem pendingInfoItem;
    /**
     * refreshMenuItem exists only when the playlist is expandable. refreshAnimating remembers a
     * start request made before the menu existed, and needRefreshAction decides whether the
     * refresh item stays in the menu at all.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshAnimating;
    private boolean needRefreshAction;
    private View trackInfoView;
    /**
     * Taken from the binder, left in place by onStop and set to null in onDestroy, so a non-null
     * value alone does not mean the connection is live; serviceBound tells that.
     */
    private AudioService audioService;
    private boolean cacheServiceBound;
    /**
     * Set in cacheConnection and cleared in onStop after AudioCacheService.release; context menu
     * cache actions fall back to start intents while it is null.
     */
    private AudioCacheService cacheService;
    /**
     * Runs on the main thread once bindService from onStart or playTrack connects. It reconciles
     * the activity's playlist with the one the service holds before any queued auto-play is
     * honoured, because playTrack hands this.playlist to the service and has to send the instance
     * the service should keep.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a weak reference, so get() can return null; every later use below
            // checks audioService first.
            Audio409637.this.audioService = (AudioService) ((WeakBinder) binder).reference.get();
            Audio409637.this.serviceBound = true;
            // Controls are refreshed first so seek bar, title and buttons show the service's state
            // even when no playlist has loaded yet.
            Audio409637.this.updatePlayerControls();
            // A paused service on this playlist starts the blinking time text right away. This
            // matches what AudioServiceReceiver does on a Paused broadcast that arrived while
            // unbound.
            if(Audio409637.this.audioService != null && Audio409637.this.isPlayingThisPlaylist() && Audio409637.this.audioService.getState() == AudioService.PlaybackState.Paused && Audio409637.this.blinkTimer != null) {
                Audio409637.this.blinkTimer.start();
            }

            // Two cases when a playlist is at hand: if the service already holds a non-empty list
            // that is the same playlist, the activity adopts the service's instance so both share
            // current index and state and the adapter is pointed at it; if the service holds
            // nothing, this playlist is handed over. A different, non-empty service list is left
            // alone so other playback is not disturbed.
            if(Audio409637.this.playlist != null && Audio409637.this.audioService != null) {
                Playlist servicePlaylist = Audio409637.this.audioService.getPlaylist();
                if(servicePlaylist != null && servicePlaylist.size() != 0) {
                    if(Audio409637.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Audio409637.this.playlist = servicePlaylist;
                        // Every hand-over of a playlist to the service in this class resets
                        // playerType to 0 and turns auto-play off, so the service does not
                        // start on its own. Playback starts only through an explicit play intent.
                        Audio409637.this.audioService.playerType = 0;
                        Audio409637.this.audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) Audio409637.this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Audio409637.this.audioService.setPlaylist(Audio409637.this.playlist);
                    Audio409637.this.audioService.playerType = 0;
                    Audio409637.this.audioService.setAutoPlay(false);
                }

                // A pending auto-play row wins over the start from track 0; each flag is cleared
                // once used so a later reconnect does not play again. Unlike refreshAdapter, this
                // path plays without checking whether the service is idle.
                if(Audio409637.this.autoPlayTrack >= 0) {
                    Audio409637.this.playTrack(Audio409637.this.autoPlayTrack);
                    Audio409637.this.autoPlayTrack = -1;
                    Audio409637.this.autoPlayPending = false;
                } else if(Audio409637.this.autoPlayPending) {
                    Audio409637.this.playTrack(0);
                    Audio409637.this.autoPlayPending = false;
                }
            }

            // Indicators are redrawn after the connection so their icon and tint match the stored
            // modes even though applyThemeColors tinted both with the secondary colour.
            Audio409637.this.updateShuffleIndicator(Audio409637.this.getShuffleMode());
            Audio409637.this.updateRepeatIndicator(Audio409637.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Runs when the service's process goes away, not on unbindService; only the bound flag
            // is cleared here.
            Audio409637.this.serviceBound = false;
        }
    };
    /**
     * Connects the cache service: audio_cache.dat is merged and deleted first, then this
     * activity's own cache file is selected, and only then does CacheSyncTask start, so the sync
     * reads records through the file chosen here.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Audio409637.this.cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            Audio409637.this.cacheServiceBound = true;
            Audio409637.this.cacheService.mergeAndDelete("audio_cache.dat");
            Audio409637.this.cacheService.setCurrentFile("Audio409637_cache.dat");
            Audio409637.this.cacheSyncTask = new CacheSyncTask();
            Audio409637.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audio409637.this.cacheServiceBound = false;
            // Clears the flag tested by onStart and onStop along with the snapshot callback.
            Audio409637.this.playlistCallback = null;
        }
    };
    /**
     * Each tick flips the current-time text between VISIBLE (0) and INVISIBLE (4); INVISIBLE keeps
     * the view's space so the control row does not shift while blinking. It is started on a Paused
     * state and stopped by resetTimeDisplay and onDestroy.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if(Audio409637.this.currentTimeView != null) {
                TextView view;
                int visibility;
                if(Audio409637.this.timeVisible) {
                    view = Audio409637.this.currentTimeView;
                    visibility = 0;
                } else {
                    view = Audio409637.this.currentTimeView;
                    visibility = 4;
                }

                view.setVisibility(visibility);
                Audio409637.this.timeVisible = !Audio409637.this.timeVisible;
            }

        }
    });
    /**
     * Polls the service once a second while it plays: each run copies the position into the seek
     * bar and time text and reposts itself only if isPlaying is still true, so pausing or stopping
     * ends the loop without an explicit removal.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if(Audio409637.this.audioService != null) {
                if(Audio409637.this.seekBar != null) {
                    int position = Audio409637.this.audioService.getPosition();
                    // getPosition returns -1 when no position is known; that -1 still goes to
                    // setProgress, which ProgressBar clamps to 0, and the text shows 0:00.
                    if(position != -1) {
                        Audio409637.this.seekBar.setProgress(position);
                        Audio409637.this.setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        Audio409637.this.seekBar.setProgress(position);
                        Audio409637.this.setCurrentTimeText("0:00");
                    }

                    if(Audio409637.this.audioService.isPlaying()) {
                        Audio409637.this.seekBar.postDelayed(Audio409637.this.progressUpdater, 1000L);
                    }
                }
            }

        }
    };

    /**
     * getPhoneType 0 is PHONE_TYPE_NONE, as on devices without telephony; a missing
     * TelephonyManager is counted as having a phone. The result hides the ringtone menu entry and
     * blocks setting a ringtone.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * "mounted" is Environment.MEDIA_MOUNTED, so this is true only when shared external storage is
     * mounted with read and write access.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Always yields "audio_event".
     */
    private static String getEventKey() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Starts the refresh indicator by expanding the refresh item's action view when
     * onCreateOptionsMenu has already found that item; otherwise refreshAnimating records the
     * request and onCreateOptionsMenu calls back here once the item exists. The flag therefore
     * means a start is still owed, not that it is running.
     */
    private void toggleRefreshAnimation() {
        boolean pending;
        if(this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }

        this.refreshAnimating = pending;
    }

    /**
     * Collapses the action view if there is one and drops any owed start, so a menu created later
     * does not begin animating.
     */
    private void stopRefreshAnimation() {
        if(this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.refreshAnimating = false;
    }

    /**
     * Brings seek bar, times, title and play/pause buttons in line with the service. The seek bar
     * is looked up again on every call because onStop nulls the cached reference. Values are
     * copied from the service only when it plays this very playlist; otherwise everything is reset
     * to zero and the no_track title.
     */
    private void updatePlayerControls() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null) {
            if(this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                // Duration and position are read only once the player is prepared; before that the
                // bar is merely enabled at 0.
                if(this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The now-playing text replaces the title when titleView was dropped, when
                    // there is no title, or when it shows the no_track placeholder; playTrack
                    // nulls titleView to force this refresh for a new track.
                    if(this.titleView == null || this.trackName == null || this.trackName.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getPosition();
                    String positionText;
                    if(position != -1) {
                        this.seekBar.setProgress(position);
                        positionText = FormatUtils.formatMilliseconds(position);
                    } else {
                        this.seekBar.setProgress(0);
                        positionText = "0:00";
                    }

                    this.setCurrentTimeText(positionText);
                    int duration = this.audioService.getDuration();
                    // Example: a duration of 185000 sets the seek maximum to 185000 and the total
                    // text to formatMilliseconds(185000); -1 shows 0:00.
                    this.setTotalTimeText(duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00");
                    // Starts the once-a-second poll; it stops itself when playback ends.
                    if(this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A new listener is attached on every call, replacing the previous one.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags act. The seek goes to the service only while it plays
                        // this playlist, but the time text follows the thumb in any case.
                        if(fromUser && Audio409637.this.audioService != null) {
                            if(Audio409637.this.isPlayingThisPlaylist()) {
                                Audio409637.this.audioService.seekTo(progress);
                            }

                            Audio409637.this.setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        }

                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.resetTimeDisplay();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * The playlist does not travel in the intent, so it is placed in the manager's static current
     * playlist before the SAVE request starts; the manager writes it to Audio409637_playlist.json
     * and answers with PLAYLIST_SAVED, which the receiver takes no action on.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.action.SAVE", null, this, Audio409637_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409637_playlist.json");
        Audio409637_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Stops the blink and makes the time visible. The paused state is the one that starts the
     * blink instead.
     */
    private void resetTimeDisplay() {
        if(this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the share text for one item as listening_to applied to the title, details in brackets
     * and optionally the uri. Examples: title Song, artist A and year 1999 give "Song (A, 1999)";
     * album B and year 1999 without artist give "Song (B, 1999)"; year alone gives "Song (1999)".
     * With no title the uri alone is used, and a null item leaves the argument empty.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Brackets are added only when at least one detail exists, so a bare title stays
                // without "()".
                if(hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if(hasArtist) {
                        details = details + artist;
                        if(hasAlbum) {
                            details = details + ", " + album;
                        }

                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    } else if(!hasAlbum) {
                        if(hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    }

                    title = details + ")";
                }

                // When shouldShareUrl is true the uri follows after a space, e.g. "Song" plus its
                // uri; otherwise only the title text is used.
                if(item.shouldShareUrl()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else {
                if(item.uri != null && item.uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, text);
    }

    /**
     * Asks the manager to read Audio409637_playlist.json with a max age: 86400000 ms (24 hours)
     * from onCreate and onRestart, and 0 from onCreate while track info is shown or restored. The
     * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter triggering
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.action.LOAD", null, this, Audio409637_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409637_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Takes fetch results, possibly from a background callback. Task and pending item are cleared
     * at once, so onSaveInstanceState stops saving the item and cancelling the progress dialog no
     * longer reaches a task; the view work is posted to the main thread, where dialog 3 is
     * removed, the info fields rebuilt and dialog 2 shown, which runs onPrepareDialog to render
     * them.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.trackInfoTask = null;
        this.pendingInfoItem = null;
        if(this.uiHandler != null) {
            this.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    Audio409637.this.removeDialog(3);
                    String shoutcastText;
                    // The comparison is by reference against the object DownloadResult.empty()
                    // returns, which onPrepareDialog passes for an unchanged stream. With data, a
                    // non-empty song title goes below the item title after a blank line, and the
                    // shoutcast text has five lines: online or offline, current and unique
                    // listeners, peak, maximum and bitrate.
                    if(result != null && result != DownloadResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        if(result.getSongTitle().length() > 0) {
                            Audio409637.this.trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        } else {
                            Audio409637.this.trackInfoTitle = item.title;
                        }

                        shoutcastText = new StringBuilder()
                                .append(Audio409637.this.getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                                .append(Audio409637.this.getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(lineSeparator)
                                .append(Audio409637.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners))).append(lineSeparator)
                                .append(Audio409637.this.getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners))).append(lineSeparator)
                                .append(Audio409637.this.getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate))).toString();
                    } else {
                        Audio409637.this.trackInfoTitle = item.title;
                        shoutcastText = "";
                    }

                    Audio409637.this.trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are set empty so onPrepareDialog hides their
                    // sections; from this path only title, shoutcast text and the item's
                    // description are shown.
                    Audio409637.this.trackInfoArtist = "";
                    Audio409637.this.trackInfoAlbum = "";
                    Audio409637.this.trackInfoYear = "";
                    Audio409637.this.trackInfoDescription = item.description;
                    // New content starts scrolled to the top; only a saved instance state brings
                    // back a non-zero offset.
                    Audio409637.this.trackInfoScrollY = 0;
                    Audio409637.this.showingTrackInfo = true;
                    Audio409637.this.showDialog(2);
                    Audio409637.this.hasChanged(item.uri);
                }
            });
        }

    }

    /**
     * SHUFFLE keeps the drawable the button already has and tints it primary; SEQUENTIAL and any
     * other value show the shuffle icon in the secondary colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if(button != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.secondaryColor;
                    break;
                case SHUFFLE:
                    color = this.primaryColor;
                    break;
                default:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, which may
     * be the same object after onServiceConnected adopted it. The service list is reshuffled only
     * when its order differs from the activity's, so a shared instance is not shuffled twice. The
     * mode is saved under PLAYLIST_MODE with commit, which writes synchronously, and a toast
     * appears only for a non-empty message; menu selections pass null to stay silent.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if(this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if(servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = this.getPrefs();
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * OFF shows the repeat icon in the secondary colour, ONE_TRACK the repeat-one icon in the
     * primary colour and ALL_TRACKS the repeat icon in the primary colour; for ALL_TRACKS the
     * SRC_IN primary filter set after the switch replaces the colorPrimary filter set inside it.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(view != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.secondaryColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.primaryColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.primaryColor;
                    break;
                default:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Pushes the repeat mode to the service and to the activity's playlist separately, redraws the
     * indicator and saves the name under REPEAT_MODE in the same preference file as the shuffle
     * mode. Menu items pass a null message for no toast; the repeat button passes one.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        this.updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = this.getPrefs();
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Both buttons share clickListener, so callers tell them apart by which: -1 is BUTTON_POSITIVE
     * and -2 BUTTON_NEGATIVE. Back or a touch outside goes to cancelListener instead, and callers
     * reset their pending request in both the negative and the cancel path.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * At most one of play and pause is visible; pause shows only if playing is true and the
     * service plays this playlist, so a true argument while another list plays still shows play.
     * Both buttons are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingThisPlaylist();

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }

            this.pauseButton.setVisibility(View.GONE);
        }

    }

    // Checks whether the cached file for the given path exists on disk.
    private static boolean isCachedFilePresent(Audio409637 activity, String path) {
        // False when the cache service is not bound or the name is null or empty; otherwise the
        // cache file name becomes a full path through getFilePath and is checked on disk. It takes
        // the activity as a parameter so CacheSyncTask can call it from its worker thread.
        AudioCacheService service = activity.cacheService;
        return service != null && path != null && path.length() > 0 && new File(service.getFilePath(path)).exists();
    }

    /**
     * True for a non-null uri that differs from lastHtml; while lastHtml is null any non-null uri
     * counts as changed. onPrepareDialog uses it to choose between fetching a stream's info and
     * showing it with the empty result.
     */
    private boolean hasChanged(String html) {
        return html != null && !html.equals(this.lastHtml);
    }

    /**
     * Sets a track as ringtone (1), notification sound (2) or alarm (3) once
     * WRITE_EXTERNAL_STORAGE is granted. The same number is the permission request code, so
     * onRequestPermissionsResult can tell the three apart. The pending fields are set first
     * because both the rationale dialog and the system prompt finish in callbacks that read them.
     */
    private void requestSetAsRingtone(int requestType, int trackIndex) {
        this.pendingRingtoneRequest = requestType;
        this.pendingTrackIndex = trackIndex;
        // 0 is PERMISSION_GRANTED; anything else means the permission still has to be asked for.
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // True after an earlier denial without "don't ask again"; the rationale is shown first
            // and OK leads to the same system request, with the pending request type as its code.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case -2:
                                Audio409637.this.pendingRingtoneRequest = -1;
                                Audio409637.this.pendingTrackIndex = -1;
                                return;
                            case -1:
                                ActivityCompat.requestPermissions(Audio409637.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audio409637.this.pendingRingtoneRequest);
                                return;
                            default:
                                Audio409637.this.pendingRingtoneRequest = -1;
                                Audio409637.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audio409637.this.pendingRingtoneRequest = -1;
                        Audio409637.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }

            // No rationale needed, so the system prompt is shown directly; the pending fields stay
            // set for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            return;
        }

        // Permission already held. Request types map to RingtoneManager types: 1 to TYPE_RINGTONE
        // (1), 2 to TYPE_NOTIFICATION (2), 3 to TYPE_ALARM (4).
        switch(requestType) {
            case 1:
                this.setAsRingtoneOfTrack(trackIndex, 1);
                break;
            case 2:
                this.setAsRingtoneOfTrack(trackIndex, 2);
                break;
            case 3:
                this.setAsRingtoneOfTrack(trackIndex, 4);
                break;
            default:
                break;
        }

        // Clears the pending request after acting so a later onActivityResult does not repeat it.
        this.pendingRingtoneRequest = -1;
        this.pendingTrackIndex = -1;
    }

    // Keeps the service's current track when the given playlist replaces the one it plays.
    private static void syncPlaylistWithService(Audio409637 activity, Playlist playlist) {
        if(activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list does not match, it must still be the same playlist, or
                // the method returns without handing anything to the service; in that case the new
                // list's current index is aligned with the track the service is on.
                if(!servicePlaylist.matches(activity.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    // The service's index is trusted only if the new list has the service's
                    // current item at that spot; otherwise the item is searched with indexOf, then
                    // by uri with indexOfUri. Example: the service is at index 3 playing uri X and
                    // the new list has X at 5, so index becomes 5 and is applied if valid, keeping
                    // the same track marked in a reordered list.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.areSame(playlist.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if(index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if(playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // The playback state is copied in both the matching and the aligned case, so the
                // adapter and saveListState see the service's state.
                playlist.state = activity.audioService.getState();
            }

            // Reached whenever the service and a playlist exist, unless the mismatch return above
            // was taken; the service then holds this playlist.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.playerType = 0;
        }
    }

    /**
     * One Toast is created and reused, so quick repeated taps replace the text of the visible
     * toast instead of queueing several; null or empty messages show nothing.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * WRITE_SETTINGS cannot be granted through a runtime permission prompt, so this explains it
     * first. OK opens the system MANAGE_WRITE_SETTINGS page for this package with request code 50,
     * after which onActivityResult checks canWrite and resumes through requestSetAsRingtone, which
     * may still ask for storage permission; cancel or back drop the pending request.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        this.pendingRingtoneRequest = requestType;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case -2:
                        Audio409637.this.pendingRingtoneRequest = -1;
                        Audio409637.this.pendingTrackIndex = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        Audio409637.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audio409637.this.pendingRingtoneRequest = -1;
                        Audio409637.this.pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audio409637.this.pendingRingtoneRequest = -1;
                Audio409637.this.pendingTrackIndex = -1;
            }
        });
    }

    private void setTotalTimeText(String text) {
        if(this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }

    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and for a ringtone a phone; each failure shows a long toast and stops. On success
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type and
     * does the work itself, replying with a RINGTONE_SET or ERROR broadcast.
     */
    private void setAsRingtoneOfTrack(int trackIndex, int ringtoneType) {
        if(isStorageMounted()) {
            if(this.playlist != null) {
                AudioItem item;
                if(this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                } else {
                    item = null;
                }

                if(item != null) {
                    if(item.type.isLiveStream()) {
                        // ringtoneTypeName turns 1, 2 or 4 into a readable name and throws
                        // IllegalArgumentException for any other type; every caller in this class
                        // passes one of those three.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // RingtoneManager.TYPE_RINGTONE is 1; notification and alarm sounds are still
                    // allowed on devices without a phone.
                    if(!this.hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                    return;
                }

                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    private void setCurrentTimeText(String text) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }

    }

    /**
     * Sets primaryColor and secondaryColor and tints the player views. -1 means use the text
     * colour of the toolbar theme; if that attribute is missing primaryColor keeps its earlier
     * value. secondaryColor comes from getSecondaryColor when the toolbar theme exists and equals
     * primary otherwise. Play, pause, previous, next, title and both times get primary; shuffle
     * and repeat get secondary here and are retinted by mode in their indicator methods.
     */
    private void applyThemeColors(int color) {
        if(color == -1) {
            int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if(themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                this.primaryColor = color;
            }
        } else {
            this.primaryColor = color;
        }

        this.secondaryColor = this.primaryColor;
        int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if(themeResId != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), this.primaryColor);
        }

        ImageView playView = (ImageView)this.findViewById(R.id.play);
        if(playView != null) {
            playView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView)this.findViewById(R.id.pause);
        if(pauseView != null) {
            pauseView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleText = (TextView)this.findViewById(R.id.track_title);
        if(titleText != null) {
            titleText.setTextColor(this.primaryColor);
        }

        TextView currentTimeText = (TextView)this.findViewById(R.id.time_current);
        if(currentTimeText != null) {
            currentTimeText.setTextColor(this.primaryColor);
        }

        ImageView prevView = (ImageView)this.findViewById(R.id.prev);
        if(prevView != null) {
            prevView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextView = (ImageView)this.findViewById(R.id.next);
        if(nextView != null) {
            nextView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if(shuffleView != null) {
            shuffleView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(repeatView != null) {
            repeatView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeText = (TextView)this.findViewById(R.id.time_total);
        if(totalTimeText != null) {
            totalTimeText.setTextColor(this.primaryColor);
        }

    }

    /**
     * trackName is stored even when the view is missing, so onSaveInstanceState can save it as
     * StatusText and other code can compare it with the no_track placeholder.
     */
    private void setTrackTitle(String title) {
        this.trackName = title;
        if(this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.titleView != null) {
            this.titleView.setText(title);
        }

    }

    /**
     * Plays one row. The activity's playlist is pointed at the row before it is handed over, so
     * the service starts with the matching current index; nothing is sent unless the adapter has
     * an item at that index and the service is reached. The intent goes through startService so
     * playback goes on after onStop unbinds.
     */
    private void playTrack(int trackIndex) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
        if((adapter != null ? adapter.getItem(trackIndex) : null) != null && this.audioService != null) {
            // playerType 0 and auto-play off, as in every hand-over in this class; the explicit
            // TRACK_INDEX intent below is what starts playback.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 0;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Dropping titleView makes the next updatePlayerControls take the service's
            // now-playing text instead of the old title.
            this.titleView = null;
            // Not bound yet: bind with the same intent and let onServiceConnected refresh the
            // controls.
            if(!this.serviceBound) {
                this.serviceBindPending = true;
                this.bindService(intent, this.serviceConnection, 1);
                return;
            }

            this.updatePlayerControls();
        }

    }

    private String ringtoneTypeName(int ringtoneType) {
        int resId;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return this.getString(resId);
    }

    /**
     * The manager rebuilds the playlist from the resource arrays. The built shell passed through
     * setCurrentPlaylist supplies id, modes and owner. SAVE_AFTER_EXPANDING writes the result to
     * the same json file that loadPlaylist reads.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio409637_PlaylistManager.class);
        // Uses the same id, Audio409637/playlist_35, as the list onCreate builds without the
        // manager, with the modes currently stored.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409637/playlist_35";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.activityClassName = this.getClass().getName();
        Audio409637_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409637_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409637_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409637_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409637_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409637_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // Starts the refresh indicator, or owes the start to onCreateOptionsMenu;
        // PlaylistManagerReceiver stops it on PLAYLIST_EXPANDED or on an ERROR whose status is
        // ERROR_EXPANDING.
        this.toggleRefreshAnimation();
    }

    /**
     * Shows this.playlist, creating the adapter on the first call and swapping its playlist
     * afterwards, then scrolls to the saved list position. With a service reached it also settles
     * any pending auto-play: the row plays only when the service is stopped, or paused on another
     * playlist, so a playing service is never interrupted.
     */
    private void refreshAdapter() {
        if(this.recyclerView == null) {
            return;
        }

        if(this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, R.layout.audio_list_row_audio409637));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        this.restoreListPosition();
        // Without a playlist or service nothing is consumed, leaving any request for
        // onServiceConnected.
        if(this.playlist != null && this.audioService != null) {
            // Example: launched with AutoPlayTrack 2 while the service is stopped, row 2 plays.
            // autoPlayTrack returns to -1 whether or not it played, so the request is not retried
            // later.
            if(this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }

                this.autoPlayTrack = -1;
            } else {
                // No auto-play owed: return without touching the flag.
                if(!this.autoPlayPending) {
                    return;
                }

                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
            }

            this.autoPlayPending = false;
        }

    }

    /**
     * A fixed named file in private mode holds the repeat and shuffle modes; list position and
     * player state go to getPreferences, a file named after this activity class.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored mode decides whenever the preference file is available, with OFF when none was
     * stored; the playlist's and then the service's mode are used only when preferences come back
     * null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadSavedRepeatMode();
        if(repeatMode == null) {
            if(this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if(this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same order as getRepeatMode, with SEQUENTIAL as the stored default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.loadSavedShuffleMode();
        if(shuffleMode == null) {
            if(this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if(this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences preferences = this.getPrefs();
        return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences preferences = this.getPrefs();
        return preferences != null ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the first fully visible row saved by saveListState, or to row 0 when none was
     * saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = this.getPreferences(0);
        if(preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if(this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }

    }

    /**
     * Called from onPause and before a refresh. findFirstCompletelyVisibleItemPosition returns -1
     * when no row is wholly visible, for example with an empty list, and that is stored as 0. The
     * playlist's state name and current index go into the same file.
     */
    private void saveListState() {
        if(this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if(firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences preferences = this.getPreferences(0);
            if(preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if(editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if(this.playlist != null) {
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    /**
     * The test that gates seeking, service-side previous and next, and every AudioServiceReceiver
     * update: the service must be reached and hold the same playlist as this activity.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite is needed only from API 23 (M); below that WRITE_SETTINGS is
     * granted at install, so the result is true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A background of -1 leaves the controls bar as it is; the foreground goes to
     * applyThemeColors, where -1 means the toolbar theme's text colour.
     */
    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        if(backgroundColor != -1) {
            this.accentColor = backgroundColor;
            LinearLayout controls = (LinearLayout)this.findViewById(R.id.music_controls);
            if(controls != null) {
                controls.setBackgroundColor(this.accentColor);
            }
        }

        this.applyThemeColors(foregroundColor);
    }

    /**
     * Group ids name the action and item ids carry the row position, which onContextItemSelected
     * reads back: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share. Invalid positions get no
     * entries; a null item gets a generic title and no info entry but still the sound entries.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setAsRingtoneOfTrack.
            if(this.showRingtoneOption && this.hasPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.showNotificationOption) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.showAlarmOption) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
            // tracks.
            if(item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, position, item, cacheService, 11, 12, 13, 19);
            }

            if(this.showShareOption) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    /**
     * RecyclerView reports -1 (NO_POSITION) for a row that is no longer bound; negatives are
     * ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if(position < 0) {
            return;
        }

        this.playTrack(position);
        Audio409637.getEventKey();
        this.getString(R.string.Audio409637_activity_title);
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Audio409637_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Runs the base class loading, then fills the content banner.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * 50 comes back from the MANAGE_WRITE_SETTINGS page. resultCode is not used: the grant is read
     * from canWriteSettings, and the request resumes only if both pending fields are still set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 50) {
            if(this.canWriteSettings()) {
                if(this.pendingRingtoneRequest != -1 && this.pendingTrackIndex != -1) {
                    this.requestSetAsRingtone(this.pendingRingtoneRequest, this.pendingTrackIndex);
                }
            } else {
                this.pendingRingtoneRequest = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play sends the whole playlist and its current index, or 0 without a playlist, with
     * PLAYER_TYPE 0; pause and stop only send their action to the service.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    Audio409637.getEventKey();
                    this.getString(R.string.Audio409637_activity_title);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist. Otherwise
                // the activity's own current index moves and the rows are redrawn, changing the
                // selection without starting playback.
                if(this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle) {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE with a toast each way.
                if(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat) {
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
                // toast naming each new mode.
                switch(this.getRepeatMode()) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * The item id is the row position set in onCreateItemContextMenu; -1 or an unknown group goes
     * to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId != -1) {
            int groupId = item.getGroupId();
            if(groupId != 6) {
                switch(groupId) {
                    // For each sound type: with write-settings access go straight to the storage
                    // permission step, otherwise ask for write settings first and let
                    // onActivityResult continue the chain.
                    case 1:
                        if(this.showRingtoneOption) {
                            if(this.canWriteSettings()) {
                                this.requestSetAsRingtone(1, itemId);
                            } else {
                                this.requestWriteSettingsPermission(1, itemId);
                            }
                        }
                        break;
                    case 2:
                        if(this.showNotificationOption) {
                            if(this.canWriteSettings()) {
                                this.requestSetAsRingtone(2, itemId);
                            } else {
                                this.requestWriteSettingsPermission(2, itemId);
                            }
                        }
                        break;
                    case 3:
                        if(this.showAlarmOption) {
                            if(this.canWriteSettings()) {
                                this.requestSetAsRingtone(3, itemId);
                            } else {
                                this.requestWriteSettingsPermission(3, itemId);
                            }
                        }
                        break;
                    // Shares describeTrack's text as text/plain; the fallback built from the
                    // activity title applies only when that text has no characters.
                    case 4:
                        if(this.showShareOption) {
                            Intent shareIntent = null;
                            if(this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(itemId);
                                if(audioItem != null) {
                                    String description = this.describeTrack(audioItem);
                                    String text = description.length() == 0 ? this.getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.currentTrackIndex)) : description;
                                    shareIntent = new Intent("android.intent.action.SEND");
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra("android.intent.extra.TEXT", text);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if(shareIntent != null) {
                                this.startActivity(shareIntent);
                            }
                        }
                        break;
                    // Download then play. The play intent targets AudioService with the row, the
                    // playlist id, the manager's action prefix, the title and a second
                    // PendingIntent that reloads Audio409637_playlist.json, so the service can
                    // rebuild the list and play after the download without this activity. Each
                    // PendingIntent gets a fresh request code because PendingIntent identity
                    // ignores extras, and with flags 0 an existing match would keep its old
                    // extras.
                    case 11:
                        if(this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = this.playlist;
                                String title = audioItem.title;
                                Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                                if(currentPlaylist != null) {
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentPlaylist.id);
                                }

                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409637_PlaylistManager.getActionPrefix());
                                if(title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                                }

                                Intent loadIntent = Audio409637_PlaylistManager.createLoadIntent(this, "Audio409637_playlist.json");
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                // With the cache service bound the download is requested directly;
                                // otherwise a DOWNLOAD start intent carries the same uri and
                                // auto-play PendingIntent.
                                if(autoPlayIntent != null) {
                                    if(this.cacheService != null) {
                                        this.cacheService.download(audioItem.uri, false, true, autoPlayIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                        this.startService(downloadIntent);
                                    }

                                    Audio409637.getEventKey();
                                    this.getString(R.string.Audio409637_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Download only, by the same two routes as above, with auto-play off.
                    case 12:
                        if(this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if(this.cacheService == null) {
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    this.startService(downloadIntent);
                                } else {
                                    this.cacheService.download(audioItem.uri, false);
                                }
                            }
                        }
                        break;
                    // Cancelling needs the bound cache service; without it the selection does
                    // nothing.
                    case 13:
                        if(this.playlist != null && this.cacheService != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if(audioItem != null) {
                                this.cacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    // Both groups play the row.
                    case 14:
                    case 15:
                        this.playTrack(itemId);
                        Audio409637.getEventKey();
                        this.getString(R.string.Audio409637_activity_title);
                        break;
                    case 16:
                        // Pause and stop from a row act only when the service plays this playlist
                        // and the row is its current track. A row in another list cannot pause unrelated
                        // playback.
                        if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 0;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 17:
                        if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 0;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 18:
                        if(this.audioService != null && this.playlist != null) {
                            boolean changed = false;
                            // For the playing list this seeks to 0 as well as resetting the saved
                            // position. For any other list only the position is reset. The list is
                            // redrawn only when something was done.
                            if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.playerType = 0;
                                this.audioService.setAutoPlay(false);
                                this.audioService.seekTo(0);
                                if(this.cacheService != null) {
                                    this.cacheService.setPosition(this.playlist.getUri(itemId), 0);
                                }

                                changed = true;
                            } else if(this.cacheService != null) {
                                this.cacheService.setPosition(this.playlist.getUri(itemId), 0);
                                changed = true;
                            }

                            if(changed) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if(adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Deletes the cached copy, directly when bound or through a DELETE start
                    // intent.
                    case 19:
                        if(this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if(audioItem != null) {
                                if(this.cacheService == null) {
                                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    this.startService(deleteIntent);
                                } else {
                                    this.cacheService.delete(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            } else if(this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(itemId);
                if(audioItem != null) {
                    this.pendingInfoItem = audioItem;
                    this.showDialog(3);
                }
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen and decides how the playlist appears. The player controls come from a
     * ViewStub, the six control buttons get this as listener, then saved state is restored and the
     * launch intent's auto-play row is read on a fresh start only.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Audio409637_activity_title);
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 (View.NO_ID) keeps the id the inflated layout's root already
            // has; applyColors later looks the bar up by R.id.music_controls.
            stub.setInflatedId(-1);
            if(stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if(shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if(repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        boolean restoringTrackInfo;
        // restoringTrackInfo is true when the info dialog was open or a fetch was under way, which
        // makes the playlist load below pass a max age of 0.
        if(savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingInfoItem != null) {
                restoringTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.trackName = savedInstanceState.getString("StatusText");
            if(this.trackName != null) {
                this.setTrackTitle(this.trackName);
            }

            this.refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = this.getIntent();
        // Read only on a fresh start, so recreating the activity after rotation does not replay
        // the auto-play request.
        if((intent != null) && (savedInstanceState == null)) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayPending = false;
        // If the manager is idle, an expandable playlist is loaded from its json file in the
        // background and arrives through PlaylistManagerReceiver, registered in onStart; otherwise
        // the playlist is built at once from the four resource arrays and shown. If the manager is
        // already busy only the flags are set, plus the indicator while expanding, and its
        // broadcast is awaited instead of starting a second job.
        if(!Audio409637_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio409637_track_types, R.array.Audio409637_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409637/playlist_35";
                Playlist.PlaylistExpander filledExpander = expander.addTracks(this, R.array.Audio409637_track_files, R.array.Audio409637_track_titles, R.array.Audio409637_track_descriptions, R.array.Audio409637_track_types);
                filledExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                filledExpander.shuffleMode = this.getShuffleMode();
                filledExpander.repeatMode = this.getRepeatMode();
                filledExpander.activityClassName = this.getClass().getName();
                this.playlist = filledExpander.build();
                this.refreshAdapter();
            }
        } else {
            if(savedInstanceState == null) {
                // On a fresh start the expandable flags are computed here; after recreation they
                // came from the saved state.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio409637_track_types, R.array.Audio409637_track_files);
            }

            if(Audio409637_PlaylistManager.isExpanding(this)) {
                this.toggleRefreshAnimation();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust media volume on this
        // screen.
        this.setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            this.initialRotation = display.getRotation();
        }

        this.applyThemeColors(-1);
    }

    /**
     * Managed dialogs are created once per id and then reused, with their contents set in
     * onPrepareDialog each time they are shown. Id 2 is the track info dialog, id 3 the
     * indeterminate progress dialog shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Both OK and cancel clear showingTrackInfo so a later recreation does not
                        // reopen the dialog.
                        Audio409637.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audio409637.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the wait stops the fetch and removes the dialog, so the next
                        // showDialog(3) builds a fresh one; without a task nothing is done.
                        if(Audio409637.this.trackInfoTask != null) {
                            Audio409637.this.trackInfoTask.cancel(true);
                            Audio409637.this.trackInfoTask = null;
                            Audio409637.this.pendingInfoItem = null;
                            Audio409637.this.removeDialog(3);
                        }

                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Share is forced into the action bar with the share icon when enabled. The refresh item is
     * kept only when needRefreshAction is set, its reference is stored for the indicator methods,
     * and a start owed from before the menu existed is carried out now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if(this.showShareMenuItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.refreshAnimating) {
                this.toggleRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Cancels any info fetch and stops the blink so neither touches this activity after it is
     * gone; the service reference is dropped.
     */
    @Override
    public void onDestroy() {
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingInfoItem = null;
        this.audioService = null;
        if(this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * goto_current_track only shows a no_current_track toast, and refresh saves the list position
     * and rebuilds the playlist from resources. The repeat items act only with a playlist, and the
     * shuffle items return false so the superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        boolean handled;
        switch(item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                this.saveListState();
                this.expandPlaylist();
                Audio409637.getEventKey();
                this.getString(R.string.Audio409637_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Share text comes from the service when it is prepared: the now-playing text unless
            // it is empty or the placeholder, plus the current item's uri when that should be
            // shared. Without a prepared service the playlist's current item is described, and an
            // empty text falls back to the activity title.
            case R.id.share:
                String text = "";
                if(this.audioService != null && this.audioService.isPrepared()) {
                    String title = this.audioService.getNowPlayingText();
                    if(title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if(currentItem != null && currentItem.shouldShareUrl()) {
                        if(text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + currentItem.uri;
                    }
                } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.describeTrack(this.playlist.getCurrentItem());
                }

                String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.currentTrackIndex)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                this.setPlaylistMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                this.setPlaylistMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the visible list position and player state each time the activity leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.inBackground = false;
    }

    /**
     * Id 2 renders the stored info fields; id 3 starts the fetch that later calls showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                // A null or empty title shows track_has_no_title.
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }

                // Artist, album, year, shoutcast and description each have a heading, a divider
                // line and a text; all three are VISIBLE when the value is non-empty and GONE
                // otherwise, so an empty section leaves no gap.
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if(artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if(albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if(yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout has measured the new text;
                        // scrolling earlier would be limited by the old content height.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audio409637.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            // Three ways to fetch: a live stream through Downloader on its uri, an asset through
            // AssetInfoTask on a file descriptor, anything else through MetadataLoadTask on its
            // uri; each stores its task in trackInfoTask so cancelling the dialog can stop it.
            AudioItem item = this.pendingInfoItem;
            if(item != null) {
                if(item.type.isLiveStream()) {
                    // A stream whose uri equals lastHtml is not fetched again and is shown with
                    // the empty result.
                    if(this.hasChanged(item.uri)) {
                        this.pendingInfoItem = item;
                        Audio409637StreamInfoHandler callback = new Audio409637StreamInfoHandler(this, item);
                        Downloader downloader = new Downloader(callback);
                        this.trackInfoTask = downloader;
                        downloader.execute(new String[]{item.uri});
                        return;
                    }

                    this.showTrackInfo(item, DownloadResult.empty());
                    return;
                }

                this.pendingInfoItem = item;
                Audio409637TrackInfoHandler callback = new Audio409637TrackInfoHandler(this, item);
                if(item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    this.trackInfoTask = assetTask;
                    try {
                        // The asset path is the playlist folder plus the uri, e.g. folder music
                        // and uri a.mp3 give music/a.mp3; a null or empty folder leaves the uri
                        // alone.
                        String fileName = item.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        // openFd fails for a missing asset or one stored compressed; the fetch
                        // state is cleared and Audio409637TrackInfoFallback is posted for the
                        // item.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingInfoItem = null;
                        if(this.uiHandler != null) {
                            this.uiHandler.post(new Audio409637TrackInfoFallback(this, item));
                        }
                        return;
                    }
                }

                MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                this.trackInfoTask = metadataTask;
                metadataTask.execute(new String[]{item.uri});
                return;
            }

            // No item to describe, for example after recreation without a saved item:
            // Audio409637TrackInfoNotFound is posted.
            if(this.uiHandler != null) {
                this.uiHandler.post(new Audio409637TrackInfoNotFound(this));
            }
        }

    }

    /**
     * Checks the sub-menu entries matching the current shuffle and repeat modes each time the menu
     * opens, so changes made with the buttons show there too.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if(subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if(subMenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch(repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 come from requestSetAsRingtone and map to RingtoneManager types 1, 2 and 4;
     * grantResults[0] of 0 means granted, and an empty array, as given for an interrupted request,
     * counts as refused. The pending fields are cleared after any code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsRingtoneOfTrack(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsRingtoneOfTrack(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsRingtoneOfTrack(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        this.pendingRingtoneRequest = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * For an expandable playlist, returning to the activity follows the manager's last recorded
     * status: EXPANDED reruns the expansion, SAVED reloads the file with a 24-hour max age, and
     * other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409637_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }

            if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The framework calls this only when the activity is being recreated for a configuration
     * change; inBackground records that.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.inBackground = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate; GettingTrackInfo is written only while a
     * fetch is in progress, and the dialog's scroll offset is taken from the live view only while
     * it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }

        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshAnimating);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.trackName);
    }

    /**
     * Binds AudioService without starting it, with the START action, PLAYER_TYPE 0 and flag 1
     * (BIND_AUTO_CREATE); starting happens when something is played. Each local receiver is
     * registered once and unregistered in onStop, so the null checks keep a second onStart from
     * doubling them. updatePlayerControls runs at once with whatever service reference is held,
     * and the connection callback refreshes again.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlayerType(this);
        if(!this.serviceBound && !this.serviceBindPending) {
            this.serviceBindPending = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, 1);
        }

        if(!this.cacheServiceBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            this.startService(cacheIntent);
            this.bindService(cacheIntent, this.cacheConnection, 1);
        }

        if(this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if(this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if(this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if(this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if(this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

        this.updatePlayerControls();
    }

    /**
     * Reverses onStart: save the expandable playlist unless the manager is already saving or
     * expanding, cancel the cache sync, unbind both services, unregister the receivers, drop
     * cached views and stop the refresh indicator. AudioCacheService.release runs before
     * unbinding, while the reference is still set.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Audio409637_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if(this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.serviceBindPending = false;
        }

        if(this.cacheServiceBound) {
            AudioCacheService.release(this, this.cacheService);
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
            this.cacheService = null;
        }

        if(this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if(this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Cached views are dropped so the next setTrackTitle and updatePlayerControls look them up
        // again.
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Brings the cache records of every row in line with the disk and with current playback on a
     * worker thread, returning whether anything changed. A record marked downloaded whose file is
     * gone or whose storage is not allowed loses the flag; one with status DOWNLOADED but no flag
     * regains it if the file is there or drops to NONE. With a service, QUEUED records are
     * downloaded again when streaming is allowed, PLAYING or STREAMING records other than the
     * current item become STOPPED, and the current item gets PLAYING, STREAMING or PAUSED.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Reads the outer activity's fields directly from the worker thread; onStop cancels the
         * task before unbinding.
         */
        Audio409637 activity = Audio409637.this;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            AudioCacheService cacheService = this.activity.cacheService;
            boolean changed = false;
            if(playlist != null && cacheService != null) {
                boolean storageAvailable = StorageUtils.isCacheAllowed();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                if(this.activity.audioService != null) {
                    boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When another playlist is playing samePlaylist is false, so the current-item
                    // update below is skipped for every row.
                    AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    changed = false;
                    // isCancelled is checked before each row so cancel(true) from onStop ends the
                    // loop between rows.
                    for(int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if(item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if(cacheService.contains(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);
                                if(cacheItem.downloaded) {
                                    // Example: downloaded is true but the file was removed, so
                                    // isCachedFilePresent is false; setDownloaded(uri, false) runs
                                    // and the list will be redrawn.
                                    if(!(storageAvailable && Audio409637.isCachedFilePresent(this.activity, cacheItem.fileName))) {
                                        cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if(cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if(storageAvailable && Audio409637.isCachedFilePresent(this.activity, cacheItem.fileName)) {
                                        cacheService.setDownloaded(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;
                                // Download permission comes from StorageUtils.isStreamAllowed; a
                                // QUEUED record is resent only for downloadable, non-live items.
                                if(downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                    if(item.isDownloadable() && !item.type.isLiveStream()) {
                                        cacheService.download(item.uri, false);
                                    }
                                } else if((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            if(samePlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheStatus newStatus;
                                if(this.activity.audioService.isPlaying()) {
                                    if(this.activity.audioService.isStreaming()) {
                                        service = cacheService;
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        service = cacheService;
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    // Neither playing nor paused, for example preparing or
                                    // stopped: the record keeps its status.
                                    if(!this.activity.audioService.isPaused()) {
                                        continue;
                                    }

                                    service = cacheService;
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }

                                service.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the disk checks run; QUEUED and playing statuses are
                    // left as they are.
                    int count = this.activity.playlist.size();
                    changed = false;
                    for(int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if(item != null) {
                            String uri = item.uri;
                            if(cacheService.contains(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);
                                if(cacheItem.downloaded) {
                                    if(storageAvailable && Audio409637.isCachedFilePresent(this.activity, cacheItem.fileName)) {
                                        continue;
                                    }

                                    cacheService.setDownloaded(uri, false);
                                } else {
                                    if(cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }

                                    if(storageAvailable && Audio409637.isCachedFilePresent(this.activity, cacheItem.fileName)) {
                                        cacheService.setDownloaded(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }

                                // Reached only when a record was rewritten; the continue
                                // statements skip it for rows that already agree.
                                changed = true;
                            }
                        }
                    }
                }
            } else if(this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread; a cancelled task or no change leaves the list alone.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if(!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * LOADED and EXPANDED replace this.playlist with the manager's static current playlist,
     * reapply the stored repeat and shuffle modes over whatever the file held, align it with the
     * service and show it. LOADED also saves the list again, refreshes the controls and resumes
     * the blink for a paused service, while EXPANDED stops the refresh indicator. NOT_LOADED falls
     * back to expanding from resources, and ERROR stops the indicator when expanding failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService = true;
            if("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: the service gets the new list only if
                // it is reached and holds nothing or the same playlist as the current one, so
                // another playlist's playback is kept.
                if(Audio409637.this.audioService == null || Audio409637.this.audioService.getPlaylist() != null && !Audio409637.this.audioService.getPlaylist().isSamePlaylist(Audio409637.this.playlist)) {
                    updateService = false;
                }

                Playlist.RepeatMode repeatMode = Audio409637.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio409637.this.getShuffleMode();
                Playlist loadedPlaylist = Audio409637_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    Audio409637.this.playlist = loadedPlaylist;
                    Audio409637.this.playlist.repeatMode = repeatMode;
                    Audio409637.this.playlist.shuffleMode = shuffleMode;
                    // Aligning with the service before refreshAdapter lets the rows draw the
                    // service's current track and state.
                    Audio409637.syncPlaylistWithService(Audio409637.this, Audio409637.this.playlist);
                    Audio409637.this.refreshAdapter();
                    Audio409637.this.updateShuffleIndicator(Audio409637.this.getShuffleMode());
                    Audio409637.this.updateRepeatIndicator(Audio409637.this.getRepeatMode());
                    Audio409637.this.savePlaylist();
                    if(updateService) {
                        Audio409637.this.audioService.setPlaylist(Audio409637.this.playlist);
                        Audio409637.this.audioService.playerType = 0;
                    }

                    Audio409637.this.updatePlayerControls();
                    if(Audio409637.this.audioService != null && Audio409637.this.isPlayingThisPlaylist() && Audio409637.this.audioService.getState() == AudioService.PlaybackState.Paused && Audio409637.this.blinkTimer != null) {
                        Audio409637.this.blinkTimer.start();
                    }
                }
                return;
            }

            if("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audio409637.this.expandPlaylist();
                return;
            }

            if("com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if(Audio409637.this.audioService == null || Audio409637.this.audioService.getPlaylist() != null && !Audio409637.this.audioService.getPlaylist().isSamePlaylist(Audio409637.this.playlist)) {
                    updateService = false;
                }

                Playlist.RepeatMode repeatMode = Audio409637.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio409637.this.getShuffleMode();
                Playlist expandedPlaylist = Audio409637_PlaylistManager.getCurrentPlaylist();
                if(expandedPlaylist != null) {
                    Audio409637.this.playlist = expandedPlaylist;
                    Audio409637.this.playlist.repeatMode = repeatMode;
                    Audio409637.this.playlist.shuffleMode = shuffleMode;
                    Audio409637.syncPlaylistWithService(Audio409637.this, Audio409637.this.playlist);
                    Audio409637.this.refreshAdapter();
                    Audio409637.this.updateShuffleIndicator(Audio409637.this.getShuffleMode());
                    Audio409637.this.updateRepeatIndicator(Audio409637.this.getRepeatMode());
                    if(updateService) {
                        Audio409637.this.audioService.setPlaylist(Audio409637.this.playlist);
                        Audio409637.this.audioService.playerType = 0;
                    }
                }

                Audio409637.this.stopRefreshAnimation();
                return;
            }

            // PLAYLIST_SAVED needs no action; only ERROR is examined.
            if(!"com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev468896.app500418.Audio409637.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusExtra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if(statusExtra != null) {
                    // PlaylistStatus.valueOf throws for a status name it does not know.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                    switch(status) {
                        case ERROR_EXPANDING:
                            Audio409637.this.stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }

        }
    }

    /**
     * Applies AudioService broadcasts to the controls only while the service plays this playlist;
     * broadcasts about any other list are dropped first.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!Audio409637.this.isPlayingThisPlaylist()) {
                return;
            }

            if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title and the pause button with the time reset; Stopped
                // zeroes the bar and clears a real title; Playing refreshes everything, which
                // restarts the once-a-second poll; Paused shows play and starts the blink. Rows
                // are redrawn after any state.
                switch(AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if(Audio409637.this.audioService != null) {
                            Audio409637.this.setTrackTitle(Audio409637.this.audioService.getNowPlayingText());
                        }

                        Audio409637.this.updatePlayPauseButtons(true);
                        Audio409637.this.resetTimeDisplay();
                        if(Audio409637.this.seekBar != null) {
                            Audio409637.this.seekBar.setProgress(0);
                        }

                        Audio409637.this.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // The bar is looked up again because onStop clears the cached reference.
                        if(Audio409637.this.seekBar == null) {
                            Audio409637.this.seekBar = (SeekBar)Audio409637.this.findViewById(R.id.seekbar);
                        }

                        if(Audio409637.this.seekBar != null) {
                            Audio409637.this.seekBar.setProgress(0);
                        }

                        Audio409637.this.setCurrentTimeText("0:00");
                        Audio409637.this.updatePlayPauseButtons(false);
                        Audio409637.this.resetTimeDisplay();
                        // Only a real title is cleared to an empty string; the no_track
                        // placeholder stays.
                        if(Audio409637.this.trackName != null && !Audio409637.this.trackName.equals(Audio409637.this.getString(R.string.no_track))) {
                            Audio409637.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio409637.this.updatePlayerControls();
                        Audio409637.this.updatePlayPauseButtons(true);
                        Audio409637.this.resetTimeDisplay();
                        break;
                    case Paused:
                        Audio409637.this.updatePlayPauseButtons(false);
                        if(Audio409637.this.blinkTimer != null) {
                            Audio409637.this.blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = Audio409637.this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // The seek position extra defaults to 0 when missing.
            if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if(Audio409637.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    Audio409637.this.seekBar.setProgress(position);
                    Audio409637.this.setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
                return;
            }

            if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder. A non-empty text arriving while
                // the service is stopped and a real title is shown becomes empty, keeping the
                // title cleared after a stop.
                if(nowPlaying != null && nowPlaying.length() != 0) {
                    if(Audio409637.this.audioService != null && Audio409637.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audio409637.this.trackName != null && !Audio409637.this.trackName.equals(Audio409637.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audio409637.this.getString(R.string.no_track);
                }

                Audio409637.this.setTrackTitle(nowPlaying);
                return;
            }

            // TRACK_CHANGED takes no action here; an ERROR broadcast with a message puts that
            // message where the title goes.
            if(!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    Audio409637.this.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
