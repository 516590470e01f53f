/*
 * Shows a podcast episode list in a RecyclerView and drives playback, downloads, track-info
 * lookups and sound settings for it through started and bound services. onStart binds AudioService
 * and AudioCacheService and registers four local broadcast receivers. onStop undoes both, after
 * asking the playlist manager to save an expandable playlist. The playlist is either built at once
 * from resource arrays or, when expandable, loaded or expanded by the playlist manager service,
 * which hands the result back through its static current-playlist slot when
 * PlaylistManagerReceiver gets a LOADED or EXPANDED broadcast. Button, menu and context-menu
 * choices become intents or direct calls on the bound services, and CacheSyncTask reconciles cache
 * records with files on disk and with the service's current track.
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
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The adapter callbacks for the context menu and item clicks reach this class because setupAdapter
 * passes this activity three times to the PlaylistAdapter2 constructor. The View.OnClickListener
 * side handles the player buttons by view id.
 */
public class Podcast_1604923401_88dd0b1551 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Filled only by onServiceConnected from the WeakBinder's referent and cleared in onDestroy.
     * Binding is asynchronous, so code reached before the connection sees null, and uses check for
     * it first.
     */
    private AudioService audioService;
    /**
     * The bound and binding flags together keep onStart from binding the cache service a second
     * time while a bind is still pending. onStop clears both once the connection is released.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private AudioCacheService audioCacheService;
    /**
     * Latest sync task, kept so onStop can cancel it. Both service connections and the cache
     * LOADED broadcast create a fresh one.
     */
    private Podcast_1604923401_88dd0b1551.CacheSyncTask cacheSyncTask;
    /**
     * Starts at -1 and is read only as the argument to ActivityUtils.getActivityTitle when share
     * text falls back to the activity title.
     */
    int trackIndex = -1;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    /**
     * Compared against a live stream's uri by isNewHtml. While the two are equal, opening track
     * info skips the network fetch and shows an empty result. Saved and restored under the
     * "LastBad7Html" bundle key.
     */
    volatile String lastBadHtml;
    /**
     * When set, the next service connection or setupAdapter starts track 0 and clears the flag.
     * onCreate resets it to false, and an autoPlayTrack request also clears it.
     */
    private boolean resumeOnLoad;
    /**
     * True when Playlist.isExpandable says the resource arrays need expanding. It selects the
     * playlist-manager path in onCreate and gates the save in onStop and the reload in onRestart.
     * Kept in the saved state as "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * Current list. PlaylistManagerReceiver replaces it with the manager's result, and
     * onServiceConnected swaps in the service's own instance when both describe the same playlist.
     */
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    /**
     * Pending sound request, with -1 meaning none. The type (1, 2 or 3, as in context-menu groups
     * 1 to 3) and the track index survive the rationale dialog, the write-settings screen and the
     * permission prompt. onRequestPermissionsResult and every refusal path reset both.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackPosition = -1;
    private Podcast_1604923401_88dd0b1551.AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast_1604923401_88dd0b1551.AudioServiceReceiver audioServiceReceiver;
    private Podcast_1604923401_88dd0b1551.SetRingtoneReceiver setRingtoneReceiver;
    private Podcast_1604923401_88dd0b1551.PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set true when the framework asks for a non-configuration instance, and back to false in
     * onPause.
     */
    private boolean retainingInstance;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType;
    /**
     * One Toast reused by setRepeatMode, so a new repeat message replaces the text of the one
     * already created.
     */
    private Toast toast;
    private LocalBroadcastManager localBroadcastManager;
    private int savedFlagsA;
    private int savedFlagsB;
    /**
     * AudioService connection flags. onStart binds only when neither is set, and playTrack binds
     * whenever serviceBound is false. onStop clears both after unbinding.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Sound menu groups 1, 2 and 3 in onContextItemSelected act only while these flags are true,
     * and all three start false.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    /**
     * Gates both the share entry added to the context menu (group 4) and its handler.
     */
    private boolean shareMenuEnabled;
    /**
     * Decides in onCreateOptionsMenu whether the share action is pinned to the action bar or
     * removed.
     */
    private boolean shareActionEnabled;
    /**
     * Flipped by each blink tick. The time view is set from the value before the flip, so
     * visibility alternates on every tick.
     */
    private boolean timeVisible;
    /**
     * Refresh menu item, or null when the menu has no refresh entry or has not been created yet.
     * showRefreshAnimation and stopRefreshAnimation expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh animation was asked for while refreshMenuItem was null, so
     * onCreateOptionsMenu can start it once the item exists. Saved as
     * "StartProgressWhenActionReady".
     */
    private boolean progressActive;
    /**
     * Keeps the refresh entry in the options menu. It is set for expandable playlists and saved as
     * "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    /**
     * Content view of dialog 2. It is kept so onPrepareDialog can fill it and onSaveInstanceState
     * can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * True from showTrackInfo until the dialog's OK or cancel. onPrepareDialog fills the view only
     * while it holds.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's ScrollView. It is saved across recreation and applied
     * after the description text is set.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the track-info dialog. showTrackInfo writes them, onPrepareDialog hides any
     * section whose text is empty, and all six travel through the saved-state bundle.
     */
    String trackInfoTitle;
    String trackInfoDescription;
    String trackInfoShoutcast;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Running metadata task for dialog 3. It is cancelled from the progress dialog's cancel
     * listener and in onDestroy, and nulled when its result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched. It is parcelled as "GettingTrackInfo", so a recreated
     * activity treats the fetch as still wanted.
     */
    AudioItem pendingTrackItem;
    /**
     * Created during construction on the activity's thread. showTrackInfo and the asset error path
     * post dialog work to it because their callbacks can come from a background task.
     */
    private final Handler handler;
    private String statusText;
    private int pendingRequestCode;
    /**
     * Static, so every instance shares the same ad gate; isAdEnabled asks it.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Static switch for the download and download-and-play context entries.
     */
    private static boolean downloadOptionsEnabled = true;
    private int displayRotation;
    /**
     * Track index from the "AutoPlayTrack" launch extra, with -1 for none. It is played once by
     * whichever of onServiceConnected or setupAdapter first has both a playlist and a service,
     * then reset to -1.
     */
    private int autoPlayTrack;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Blinks the current-time label through the Runnable handed to BlinkTimer.
     */
    private BlinkTimer blinkTask;
    /**
     * Polls the service position into the seek bar and time label, reposting itself while playing.
     */
    private Runnable progressUpdater;

    /**
     * Sets field defaults and builds the two service connections and two runnables. Each captures
     * the enclosing activity, so they read and write its fields directly.
     */
    public Podcast_1604923401_88dd0b1551() {
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.savedFlagsA = -536870913;
        this.savedFlagsB = -536870913;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.ringtoneMenuEnabled = false;
        this.notificationMenuEnabled = false;
        this.alarmMenuEnabled = false;
        this.shareMenuEnabled = true;
        this.shareActionEnabled = true;
        this.timeVisible = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        this.audioServiceConnection = new ServiceConnection() {
            // Takes the service out of the WeakBinder, then reconciles playlists. An empty service
            // gets this activity's list; a service already on the same playlist lends its instance
            // so the current index and state match playback; a service on another playlist is left
            // alone. Afterwards it starts a cache sync and any pending auto-play or resume.
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                // The binder must be a WeakBinder holding an AudioService. Its get() yields null
                // once the referent is gone, and the later null check on audioService covers that
                // case.
                Podcast_1604923401_88dd0b1551.this.audioService = (AudioService) ((WeakBinder) service).reference.get();
                Podcast_1604923401_88dd0b1551.this.serviceBound = true;
                Podcast_1604923401_88dd0b1551.hasPlayerControls();
                if(Podcast_1604923401_88dd0b1551.this.playlist != null && Podcast_1604923401_88dd0b1551.this.audioService != null) {
                    Playlist msPlaylist = Podcast_1604923401_88dd0b1551.this.audioService.getPlaylist();
                    if(msPlaylist == null || msPlaylist.size() == 0) {
                        // The service had nothing to play, so it receives this list with player
                        // type 2, the same type the PLAY and START intents from this activity
                        // carry.
                        Podcast_1604923401_88dd0b1551.this.audioService.setPlaylist(Podcast_1604923401_88dd0b1551.this.playlist);
                        Podcast_1604923401_88dd0b1551.this.audioService.playerType = 2;
                        Podcast_1604923401_88dd0b1551.this.audioService.setAutoPlay(Podcast_1604923401_88dd0b1551.isCacheEnabled());
                    }else if(Podcast_1604923401_88dd0b1551.this.playlist.isSamePlaylist(msPlaylist)) {
                        // Adopting the service's instance means later setCurrentIndex calls and
                        // state reads here see the playback cursor. The adapter is pointed at the
                        // same object so the rows show it.
                        Podcast_1604923401_88dd0b1551.this.playlist = msPlaylist;
                        Podcast_1604923401_88dd0b1551.this.audioService.playerType = 2;
                        Podcast_1604923401_88dd0b1551.this.audioService.setAutoPlay(Podcast_1604923401_88dd0b1551.isCacheEnabled());
                        Podcast_1604923401_88dd0b1551.isCacheEnabled();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923401_88dd0b1551.this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(msPlaylist);
                        }
                    }

                    Podcast_1604923401_88dd0b1551.isCacheEnabled();
                    Podcast_1604923401_88dd0b1551.this.cacheSyncTask = Podcast_1604923401_88dd0b1551.this.new CacheSyncTask();
                    if(Podcast_1604923401_88dd0b1551.this.cacheSyncTask != null) {
                        Podcast_1604923401_88dd0b1551.this.cacheSyncTask.execute(new Void[0]);
                    }

                    // An explicit auto-play track wins over resumeOnLoad. Both flags are cleared
                    // so the request fires once even if the service reconnects.
                    if(Podcast_1604923401_88dd0b1551.this.autoPlayTrack >= 0) {
                        Podcast_1604923401_88dd0b1551.this.playTrack(Podcast_1604923401_88dd0b1551.this.autoPlayTrack);
                        Podcast_1604923401_88dd0b1551.this.autoPlayTrack = -1;
                        Podcast_1604923401_88dd0b1551.this.resumeOnLoad = false;
                    } else if(Podcast_1604923401_88dd0b1551.this.resumeOnLoad) {
                        Podcast_1604923401_88dd0b1551.this.playTrack(0);
                        Podcast_1604923401_88dd0b1551.this.resumeOnLoad = false;
                    }
                }

                // Rebuilds the menu so onPrepareOptionsMenu can now decide whether to show "go to
                // current track".
                Podcast_1604923401_88dd0b1551.this.supportInvalidateOptionsMenu();
            }

            @Override
            public final void onServiceDisconnected(ComponentName arg0) {
                // Only the bound flag drops here; the audioService reference stays until
                // onDestroy.
                Podcast_1604923401_88dd0b1551.this.serviceBound = false;
            }
        };
        // Connects the cache service, points it at this activity's cache file, lets a
        // same-playlist player auto-play, gives the adapter the cache and starts a sync.
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                Podcast_1604923401_88dd0b1551.this.audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
                Podcast_1604923401_88dd0b1551.this.cacheServiceBound = true;
                // The shared "audio_cache.dat" is handled first and the per-activity file is set
                // second. onStart repeats the same pair in the same order when the service is
                // already bound, and the LOADED broadcast is acted on only for these two names.
                Podcast_1604923401_88dd0b1551.this.audioCacheService.mergeAndDelete("audio_cache.dat");
                Podcast_1604923401_88dd0b1551.this.audioCacheService.setCurrentFile("Podcast_1604923401_88dd0b1551_cache.dat");
                Podcast_1604923401_88dd0b1551.isCacheEnabled();
                // Auto-play is turned on only when the bound audio service is playing this same
                // playlist.
                if(Podcast_1604923401_88dd0b1551.this.audioService != null && Podcast_1604923401_88dd0b1551.this.playlist != null && Podcast_1604923401_88dd0b1551.this.playlist.isSamePlaylist(Podcast_1604923401_88dd0b1551.this.audioService.getPlaylist())) {
                    Podcast_1604923401_88dd0b1551.this.audioService.setAutoPlay(true);
                }

                PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923401_88dd0b1551.this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.setCache(Podcast_1604923401_88dd0b1551.this.audioCacheService);
                }

                Podcast_1604923401_88dd0b1551.this.cacheSyncTask = Podcast_1604923401_88dd0b1551.this.new CacheSyncTask();
                if(Podcast_1604923401_88dd0b1551.this.cacheSyncTask != null) {
                    Podcast_1604923401_88dd0b1551.this.cacheSyncTask.execute(new Void[0]);
                }

            }

            @Override
            public final void onServiceDisconnected(ComponentName arg0) {
                // Removes the cache from the adapter so rows stop reading a service that is gone,
                // and drops the snapshot listener.
                Podcast_1604923401_88dd0b1551.this.cacheServiceBound = false;
                Podcast_1604923401_88dd0b1551.this.cacheListener = null;
                Podcast_1604923401_88dd0b1551.isCacheEnabled();
                PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923401_88dd0b1551.this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.setCache((CacheSnapshot)null);
                }

            }
        };
        this.blinkTask = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if(Podcast_1604923401_88dd0b1551.this.currentTimeView != null) {
                    Podcast_1604923401_88dd0b1551.this.currentTimeView.setVisibility(Podcast_1604923401_88dd0b1551.this.timeVisible?View.VISIBLE:View.INVISIBLE);
                    Podcast_1604923401_88dd0b1551.this.timeVisible = !Podcast_1604923401_88dd0b1551.this.timeVisible;
                }

            }
        });
        // Reads the player position in milliseconds and shows it; -1 from the service resets the
        // label to 0:00. It reposts itself after 1000 ms only while the service reports playing,
        // so the first tick that finds playback stopped ends the loop. Nothing happens when the
        // service or the seek bar is null.
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if(Podcast_1604923401_88dd0b1551.this.audioService != null) {
                    if(Podcast_1604923401_88dd0b1551.this.seekBar != null) {
                        int position = Podcast_1604923401_88dd0b1551.this.audioService.getPosition();
                        if(position != -1) {
                            Podcast_1604923401_88dd0b1551.this.seekBar.setProgress(position);
                            if(Podcast_1604923401_88dd0b1551.this.currentTimeView == null) {
                                Podcast_1604923401_88dd0b1551.this.currentTimeView = (TextView)Podcast_1604923401_88dd0b1551.this.findViewById(R.id.time_current);
                            }

                            if(Podcast_1604923401_88dd0b1551.this.currentTimeView != null) {
                                Podcast_1604923401_88dd0b1551.this.currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                            }
                        } else {
                            Podcast_1604923401_88dd0b1551.this.seekBar.setProgress(position);
                            if(Podcast_1604923401_88dd0b1551.this.currentTimeView == null) {
                                Podcast_1604923401_88dd0b1551.this.currentTimeView = (TextView)Podcast_1604923401_88dd0b1551.this.findViewById(R.id.time_current);
                            }

                            if(Podcast_1604923401_88dd0b1551.this.currentTimeView != null) {
                                Podcast_1604923401_88dd0b1551.this.currentTimeView.setText("0:00");
                            }
                        }

                        if(Podcast_1604923401_88dd0b1551.this.audioService.isPlaying()) {
                            Podcast_1604923401_88dd0b1551.this.seekBar.postDelayed(Podcast_1604923401_88dd0b1551.this.progressUpdater, 1000L);
                        }
                        return;
                    }

                    Podcast_1604923401_88dd0b1551.hasPlayerControls();
                }
            }
        };
    }

    /**
     * Collapses the refresh item's action view when the item exists, and clears the
     * pending-animation flag so a later onCreateOptionsMenu will not restart it.
     */
    private void stopRefreshAnimation() {
        if(this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.progressActive = false;
    }

    /**
     * The manager reads the list from its static current-playlist slot, not from the intent, so
     * the slot must be set before startService. The intent carries only the JSON file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.action.SAVE", (Uri)null, this, Podcast_1604923401_88dd0b1551_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923401_88dd0b1551_playlist.json");
        Podcast_1604923401_88dd0b1551_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Wraps the PLAY intent for later delivery to AudioService. Callers pass a fresh
     * RequestCodes.next() value so PendingIntents for different tracks are not merged by the
     * system, which ignores extras when comparing them.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, index, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds the PLAY intent for a track index with player type 2, the playlist id when a playlist
     * is given, the manager's action prefix and a non-empty title. It also nests a PendingIntent
     * that asks the manager to LOAD this activity's saved playlist JSON.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", (Uri)null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if(playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923401_88dd0b1551_PlaylistManager.getActionPrefix());
        if(title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1604923401_88dd0b1551_PlaylistManager.createLoadIntent(context, "Podcast_1604923401_88dd0b1551_playlist.json");
        // A new request code per call keeps this load PendingIntent distinct from others built the
        // same way.
        PendingIntent loadPending = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPending);
        return intent;
    }

    /**
     * Builds share text from the item's title, album, artist and date. Example: title "Ep 1",
     * album "Show", artist "Host" and a date give "Ep 1 (Show, Host, <formatted date>) " followed
     * by the uri. With no title only the uri is used, and a null item leaves the text empty. The
     * result is always passed through the listening_to string resource.
     */
    private String buildNowPlayingText(AudioItem item) {
        String trackDesc = "";
        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                trackDesc = title;
                String album = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Parentheses are added only when at least one detail exists. Inside them, album,
                // artist and date appear in that order, separated by ", ". Example: artist and
                // date without an album give "Ep 1 (Host, <date>)".
                if(hasAlbum || hasArtist || hasDate) {
                    trackDesc = trackDesc + " (";
                    if(hasAlbum) {
                        trackDesc = trackDesc + album;
                        if(hasArtist) {
                            trackDesc = trackDesc + ", " + artist;
                        }

                        if(hasDate) {
                            // The date string is parsed by DateParser and formatted by DateUtils
                            // with the same flag value at all three call sites.
                            Date date1 = DateParser.parse(date);
                            trackDesc = trackDesc + ", " + DateUtils.formatDateTime(this, date1.getTime(), 524304);
                        }
                    } else if(hasArtist) {
                        trackDesc = trackDesc + artist;
                        if(hasDate) {
                            Date date2 = DateParser.parse(date);
                            trackDesc = trackDesc + ", " + DateUtils.formatDateTime(this, date2.getTime(), 524304);
                        }
                    } else if(hasDate) {
                        Date date3 = DateParser.parse(date);
                        trackDesc = trackDesc + DateUtils.formatDateTime(this, date3.getTime(), 524304);
                    }

                    trackDesc = trackDesc + ")";
                }

                // The title is non-empty on this path, so a single space always separates the
                // description from the uri.
                if(trackDesc.length() > 0) {
                    trackDesc = trackDesc + " ";
                }

                trackDesc = trackDesc + item.uri;
            } else {
                String uri = item.uri;
                if(uri != null && uri.length() > 0) {
                    trackDesc = item.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, new Object[]{trackDesc});
    }

    /**
     * The age limit in milliseconds goes to the manager under MAX_AGE_MILLISECS. onCreate and
     * onRestart pass 86400000 ms (one day), and onCreate passes 0 when a track-info dialog was
     * open or being fetched.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.action.LOAD", (Uri)null, this, Podcast_1604923401_88dd0b1551_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923401_88dd0b1551_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Called from download and metadata callbacks. It clears the task and the pending item at
     * once, so a save after this point records no fetch in progress, and then posts the dialog
     * switch to the handler.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if(this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing dialog 3 first takes the progress dialog away before the info
                    // dialog replaces it.
                    String shoutcast = "";
                    Podcast_1604923401_88dd0b1551.this.removeDialog(3);
                    String lineSep = System.getProperty("line.separator");
                    // Compared by reference with DownloadResult.empty(), so only a real download
                    // result reaches the listener statistics.
                    if(result != null && result != DownloadResult.empty()) {
                        String description = result.getSongTitle();
                        // With a song title, the dialog title becomes the item title, two line
                        // separators and the song title. Otherwise it is just the item title.
                        if(description.length() > 0) {
                            Podcast_1604923401_88dd0b1551.this.trackInfoTitle = item.title + lineSep + lineSep + result.getSongTitle();
                        } else {
                            Podcast_1604923401_88dd0b1551.this.trackInfoTitle = item.title;
                        }

                        // The statistics block has one line each for online status, current and
                        // unique listeners, peak, maximum and bitrate, joined by the platform line
                        // separator.
                        shoutcast = Podcast_1604923401_88dd0b1551.this.getString(result.online != 0?R.string.metadata_status_online:R.string.metadata_status_offline);
                        shoutcast = shoutcast + lineSep + Podcast_1604923401_88dd0b1551.this.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)});
                        shoutcast = shoutcast + lineSep + Podcast_1604923401_88dd0b1551.this.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.peakListeners)});
                        shoutcast = shoutcast + lineSep + Podcast_1604923401_88dd0b1551.this.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.maxListeners)});
                        shoutcast = shoutcast + lineSep + Podcast_1604923401_88dd0b1551.this.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.bitrate)});
                    } else {
                        Podcast_1604923401_88dd0b1551.this.trackInfoTitle = item.title;
                    }

                    Podcast_1604923401_88dd0b1551.this.trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections.
                    // Only the title, the statistics and the description can appear.
                    Podcast_1604923401_88dd0b1551.this.trackInfoArtist = "";
                    Podcast_1604923401_88dd0b1551.this.trackInfoAlbum = "";
                    Podcast_1604923401_88dd0b1551.this.trackInfoYear = "";
                    Podcast_1604923401_88dd0b1551.this.trackInfoDescription = item.description;
                    // A new dialog starts at the top. showingTrackInfo must be true before
                    // showDialog(2) because onPrepareDialog fills the view only when it is set.
                    Podcast_1604923401_88dd0b1551.this.trackInfoScrollY = 0;
                    Podcast_1604923401_88dd0b1551.this.showingTrackInfo = true;
                    Podcast_1604923401_88dd0b1551.this.showDialog(2);
                    Podcast_1604923401_88dd0b1551.this.isNewHtml(item.uri);
                }
            });
        }

    }

    /**
     * Applies a repeat mode to the service and the local playlist, and stores its name under
     * REPEAT_MODE in a private preferences file with a synchronous commit. A non-empty message is
     * then shown in the shared toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if(this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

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
     * Fixed at OFF; the manager receiver applies it to each loaded or expanded playlist.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Fixed feature answers for this screen: no player controls, no now-playing text, no playlist
     * controls, and caching enabled.
     */
    private static boolean hasPlayerControls() {
        return false;
    }

    private static boolean hasNowPlayingText() {
        return false;
    }

    private static boolean isCacheEnabled() {
        return true;
    }

    private static boolean hasPlaylistControls() {
        return false;
    }

    /**
     * Yields "podcast_event".
     */
    private static String eventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Both buttons are wired to the same listener, so it receives -1 for OK and -2 for Cancel
     * (DialogInterface's positive and negative values) and switches on them. Back or outside
     * touches go to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
    }

    // True when the cached file for this path exists on storage.
    private boolean isCachedFileOnDisk(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0 && new File(cache.getFilePath(path)).exists();
    }

    /**
     * True for a non-null uri that differs from lastBadHtml. A null uri gives false, so a null
     * stream uri never starts a fetch.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Second step of setting a sound, after write-settings access. If storage write permission is
     * not granted (result other than 0), it asks for it, with a rationale dialog when the system
     * suggests one, and uses the pending type as the request code. If the permission is already
     * granted, it calls setAsSound at once and clears the pending request.
     */
    private void requestRingtonePermission(int ringtoneType, int trackPosition) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackPosition = trackPosition;
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case -2:
                                Podcast_1604923401_88dd0b1551.this.pendingRingtoneType = -1;
                                Podcast_1604923401_88dd0b1551.this.pendingTrackPosition = -1;
                                break;
                            case -1:
                                // The request code is the menu type 1, 2 or 3, which
                                // onRequestPermissionsResult maps back to a sound type.
                                ActivityCompat.requestPermissions(Podcast_1604923401_88dd0b1551.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Podcast_1604923401_88dd0b1551.this.pendingRingtoneType);
                                break;
                            default:
                                Podcast_1604923401_88dd0b1551.this.pendingRingtoneType = -1;
                                Podcast_1604923401_88dd0b1551.this.pendingTrackPosition = -1;
                        }

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface arg0) {
                        Podcast_1604923401_88dd0b1551.this.pendingRingtoneType = -1;
                        Podcast_1604923401_88dd0b1551.this.pendingTrackPosition = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.pendingRingtoneType);
            }
        } else {
            int e;
            // Menu types map to sound types 1 to 1, 2 to 2 and 3 to 4, which are the codes
            // getSoundTypeName accepts; it throws for 3. Example: an alarm chosen from group 3
            // calls setAsSound(position, 4).
            switch(this.pendingRingtoneType) {
                case 1:
                    this.setAsSound(this.pendingTrackPosition, 1);
                    break;
                case 2:
                    e = 2;
                    this.setAsSound(this.pendingTrackPosition, e);
                    break;
                case 3:
                    e = 4;
                    this.setAsSound(this.pendingTrackPosition, e);
            }

            this.pendingRingtoneType = -1;
            this.pendingTrackPosition = -1;
        }

    }

    /**
     * Keeps the text in statusText, which is saved as "StatusText" and reapplied in onCreate. It
     * also writes the text to the track-title view, looking the view up only when no cached
     * reference exists.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }

    }

    /**
     * First step when write-settings access is missing. After OK it opens the system
     * write-settings screen for this package with request code 50, and onActivityResult continues
     * from there. Cancel, dismissal or any other button clears the pending request.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackPosition) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackPosition = trackPosition;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case -2:
                        Podcast_1604923401_88dd0b1551.this.pendingRingtoneType = -1;
                        Podcast_1604923401_88dd0b1551.this.pendingTrackPosition = -1;
                        break;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        Podcast_1604923401_88dd0b1551.this.startActivityForResult(intent, 50);
                        break;
                    default:
                        Podcast_1604923401_88dd0b1551.this.pendingRingtoneType = -1;
                        Podcast_1604923401_88dd0b1551.this.pendingTrackPosition = -1;
                }

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface arg0) {
                Podcast_1604923401_88dd0b1551.this.pendingRingtoneType = -1;
                Podcast_1604923401_88dd0b1551.this.pendingTrackPosition = -1;
            }
        });
    }

    // Brings the audio service's playlist in line with a freshly loaded one.
    private void syncWithService(Playlist newPlaylist) {
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds this activity's playlist (matches), no index work
                // is needed. When it holds some other playlist, nothing is handed over and the
                // method returns.
                if(!servicePlaylist.matches((Object)this.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept if the new list has the same item there;
                    // otherwise the current item is looked up with indexOf, then indexOfUri.
                    // Example: the service is on index 3 and a new episode was added at the top,
                    // so that item is now at 4. getItem(3) differs, indexOf finds 4, and the new
                    // list's cursor moves to 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if(current != null) {
                            index = newPlaylist.indexOf(current);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 (nothing playing, or the item vanished from the new list)
                    // fails isValidIndex, so the new playlist keeps whatever current index it loaded
                    // with.
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Carrying over the service's state lets the list and the context menu show
                // playing or paused rows.
                newPlaylist.state = this.audioService.getState();
            }

            // Also reached when the service had no playlist, in which case it simply receives the
            // new one.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    @Override
    protected final void applyColors(int requestCode, int seconds) {
        if(requestCode != -1) {
            this.pendingRequestCode = requestCode;
        }

    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        if(this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if(item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.audioCacheService != null) {
                boolean isCurrentPlaylist = false;
                // Remote downloadable items not yet cached get the download-oriented set. Cached,
                // local or non-downloadable items get the plain play set below.
                if(item != null && item.isDownloadable() && !item.isLocalFile() && !this.audioCacheService.isCached(item.uri)) {
                    if(downloadOptionsEnabled) {
                        String playStatus = item.uri;
                        boolean pause = false;
                        if(this.audioCacheService != null) {
                            CacheItem.CacheStatus uri = this.audioCacheService.getStatus(playStatus);
                            // Download is offered only when the cache status is none of QUEUED,
                            // DOWNLOADING, DOWNLOADED or PLAYING. Download-and-play is also hidden
                            // while STREAMING.
                            if(uri != CacheItem.CacheStatus.QUEUED && uri != CacheItem.CacheStatus.DOWNLOADING && uri != CacheItem.CacheStatus.DOWNLOADED && uri != CacheItem.CacheStatus.PLAYING) {
                                pause = true;
                            }
                        }

                        if(pause) {
                            if(this.audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                        }
                    }

                    String playStatus2 = item.uri;
                    boolean pause2 = false;
                    if(this.audioCacheService != null) {
                        CacheItem.CacheStatus uri2 = this.audioCacheService.getStatus(playStatus2);
                        // Cancel appears only during DOWNLOADING.
                        if(uri2 == CacheItem.CacheStatus.DOWNLOADING) {
                            pause2 = true;
                        }
                    }

                    if(pause2) {
                        menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                    }

                    String uri1 = item.uri;
                    boolean pause1 = false;
                    if(this.audioCacheService != null) {
                        CacheItem.CacheStatus status1 = this.audioCacheService.getStatus(uri1);
                        // Stream appears unless the item is already STREAMING, DOWNLOADING,
                        // DOWNLOADED or PLAYING.
                        if(status1 != CacheItem.CacheStatus.STREAMING && status1 != CacheItem.CacheStatus.DOWNLOADING && status1 != CacheItem.CacheStatus.DOWNLOADED && status1 != CacheItem.CacheStatus.PLAYING) {
                            pause1 = true;
                        }
                    }

                    if(pause1) {
                        menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
                    }

                    // The row counts as current only when the service plays this same playlist and
                    // this row is its current index.
                    if(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                        isCurrentPlaylist = true;
                    }

                    if(isCurrentPlaylist && this.audioService.isPlaying()) {
                        menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop, and rewind when the position is past 0, need the current row to be
                    // playing or paused. For other rows, rewind appears when the cache remembers a
                    // position above 0.
                    if(isCurrentPlaylist && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        if(this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(this.audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                        isCurrentPlaylist = true;
                    }

                    // Here the state comes from playlist.state, which syncWithService copies from
                    // the service, instead of asking the service.
                    AudioService.PlaybackState msState = this.playlist.state;
                    // Play is hidden only for the current row while Playing. Pause shows while
                    // Playing or Preparing, and stop shows in any state but Stopped.
                    if(!isCurrentPlaylist || msState != AudioService.PlaybackState.Playing) {
                        menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
                    }

                    if(isCurrentPlaylist) {
                        if(msState == AudioService.PlaybackState.Playing || msState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                        }

                        if(msState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        }

                        if(this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(this.audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for items the cache holds.
                    if(item != null && this.audioCacheService.isCached(item.uri)) {
                        menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if(this.shareMenuEnabled) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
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
        return "Podcast";
    }

    @Override
    public final void onItemClick(int index) {
        if(index >= 0) {
            Intent intent = new Intent(this, Podcast_1604923401_88dd0b1551_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast_1604923401_88dd0b1551_PlaylistManager.setCurrentPlaylist(this.playlist);
            IntentLauncher launcher = new IntentLauncher(this, intent);
            AdLoader.showInterstitial(this, launcher);
        }
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    /**
     * Request 50 is the return from the write-settings screen. If access is now granted and a
     * request is still pending, it moves on to the storage-permission step; otherwise it drops the
     * request. Control then continues into the default branch, so the base class also receives the
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
            case 50:
                if(this.canWriteSettings()) {
                    if(this.pendingRingtoneType != -1 && this.pendingTrackPosition != -1) {
                        this.requestRingtonePermission(this.pendingRingtoneType, this.pendingTrackPosition);
                    }
                } else {
                    this.pendingRingtoneType = -1;
                    this.pendingTrackPosition = -1;
                }
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Player buttons. Play hands this list to the service and sends PLAY with the current index,
     * or 0 without a playlist. Pause and stop send their actions only with a bound service.
     * Previous and next go through the service when it plays this list; otherwise they move the
     * local cursor and refresh the rows, or toast when there is no list.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                    eventName();
                    this.getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
            } else if(id == R.id.prev) {
                if(this.isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass());
                    this.startService(prevIntent);
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter e = this.recyclerView.getAdapter();
                    if(e != null) {
                        e.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), (Uri)null, this, this.audioService.getClass());
                    this.startService(nextIntent);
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
                if(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    this.getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode mode1 = Playlist.ShuffleMode.SEQUENTIAL;
                    this.getString(R.string.audio_shuffle_is_off);
                }
            } else if(id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch(repeatMode) {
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
     * Decodes the group id (action) and item id (track index) set by onCreateItemContextMenu. An
     * item id of -1 and groups without a case go to the base class. Every group with a case
     * returns true, even when a flag or a missing service meant nothing was done.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if(index != -1) {
            int group = item.getGroupId();
            AudioItem item1;
            Intent intent3;
            Intent serviceIntent;
            switch(group) {
                case 1:
                    // Groups 1 to 3 set a ringtone, notification or alarm sound. With
                    // write-settings access the flow starts at the storage-permission step;
                    // otherwise it starts at the write-settings request.
                    if(this.ringtoneMenuEnabled) {
                        if(this.canWriteSettings()) {
                            this.requestRingtonePermission(1, index);
                        } else {
                            this.requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if(this.notificationMenuEnabled) {
                        if(this.canWriteSettings()) {
                            this.requestRingtonePermission(2, index);
                        } else {
                            this.requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if(this.alarmMenuEnabled) {
                        if(this.canWriteSettings()) {
                            this.requestRingtonePermission(3, index);
                        } else {
                            this.requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case 4:
                    // Shares the row's now-playing text as plain text. It toasts when there is no
                    // playlist or no item at that index.
                    if(this.shareMenuEnabled) {
                        intent3 = null;
                        if(this.playlist != null) {
                            item1 = this.playlist.getItem(index);
                            if(item1 != null) {
                                String msNowPlaying = this.buildNowPlayingText(item1);
                                String url;
                                // An empty result falls back to the listening_to text built from
                                // the activity title.
                                if(msNowPlaying.length() == 0) {
                                    url = this.getString(R.string.listening_to, new Object[]{ActivityUtils.getActivityTitle(this, this.trackIndex)});
                                } else {
                                    url = msNowPlaying;
                                }

                                intent3 = new Intent("android.intent.action.SEND");
                                intent3.setType("text/plain");
                                intent3.putExtra("android.intent.extra.TEXT", url);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if(intent3 != null) {
                            this.startActivity(intent3);
                        }
                    }
                    break;
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                default:
                    return super.onContextItemSelected(item);
                // Group 6 records the item and shows the progress dialog, and onPrepareDialog then
                // starts the actual lookup.
                case 6:
                    if(this.playlist != null) {
                        item1 = this.playlist.getItem(index);
                        if(item1 != null) {
                            this.pendingTrackItem = item1;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Acts on downloadable, non-live items only. A PendingIntent that plays this
                    // index is built with a fresh request code and handed to the cache, directly
                    // when bound and otherwise through a DOWNLOAD intent with AUTOPLAY extras.
                    if(this.playlist != null) {
                        item1 = this.playlist.getItem(index);
                        if(item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                            int intent2 = RequestCodes.next();
                            PendingIntent it = createPlayPendingIntent(this, this.playlist, index, item1.title, intent2);
                            if(it != null) {
                                if(this.audioCacheService != null) {
                                    this.audioCacheService.download(item1.uri, false, true, it);
                                } else {
                                    Intent randomString = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                    randomString.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                    randomString.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    randomString.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", it);
                                    this.startService(randomString);
                                }

                                eventName();
                                this.getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Same as group 11, but without auto-play.
                case 12:
                    if(this.playlist != null) {
                        item1 = this.playlist.getItem(index);
                        if(item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(item1.uri, false);
                            } else {
                                serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                this.startService(serviceIntent);
                            }
                        }
                    }
                    break;
                // Cancelling works only through a bound cache service.
                case 13:
                    if(this.playlist != null && this.audioCacheService != null) {
                        item1 = this.playlist.getItem(index);
                        if(item1 != null) {
                            this.audioCacheService.cancelDownload(item1.uri);
                        }
                    }
                    break;
                // Stream and play share playTrack.
                case 14:
                case 15:
                    this.playTrack(index);
                    eventName();
                    this.getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
                    break;
                // Pause and stop act only on the row that is the service's current track in this
                // same playlist, and they turn auto-play on before sending the action.
                case 16:
                    if(this.audioService != null && this.playlist != null) {
                        boolean intent1 = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if(intent1) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            serviceIntent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null) {
                        boolean intent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if(intent) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            serviceIntent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                // Rewind. For the service's current row it seeks to 0 and clears the cache's saved
                // position. For other rows it only sets the saved position to 0, which playTrack
                // later sends as SEEK_TO 0. Rows refresh only when something changed.
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean msg = false;
                        if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            this.audioService.seekTo(0);
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUri(index), 0);
                            }

                            msg = true;
                        } else if(this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUri(index), 0);
                            msg = true;
                        }

                        if(msg) {
                            RecyclerView.Adapter msp = this.recyclerView.getAdapter();
                            if(msp != null) {
                                msp.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file, through the bound service or a DELETE intent. The
                // DELETED broadcast then toasts for items of this playlist.
                case 19:
                    if(this.playlist != null) {
                        item1 = this.playlist.getItem(index);
                        if(item1 != null) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.delete(item1.uri);
                            } else {
                                intent3 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                this.startService(intent3);
                            }
                        }
                    }
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Restores the saved dialog, status and refresh state, then gets the playlist. If the manager
     * is already loading or expanding, it only waits for the broadcast; an expandable list is
     * requested from the manager; otherwise the list is built at once from four resource arrays
     * and the adapter is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Podcast_1604923401_88dd0b1551_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        boolean wasShowingTrackInfo = false;
        if(savedInstanceState != null) {
            // A fetch that was still running (pendingTrackItem restored) counts like an open info
            // dialog when choosing the load age below.
            wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = wasShowingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingTrackItem != null) {
                wasShowingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        // Read only on first creation, so a recreated activity does not auto-play again.
        if(intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.resumeOnLoad = false;
        // Avoids starting a second load or expansion while one runs; the result still arrives
        // through PlaylistManagerReceiver.
        if(!Podcast_1604923401_88dd0b1551_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923401_88dd0b1551_track_types, R.array.Podcast_1604923401_88dd0b1551_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is one day. 0 is passed when the info dialog was open or being
                // fetched.
                long args = !this.showingTrackInfo && !wasShowingTrackInfo?86400000L:0L;
                this.loadPlaylist(args);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // This id and the settings below must stay equal to those in expandPlaylist so
                // both paths describe the same playlist.
                expander.id = "Podcast_1604923401_88dd0b1551/podcast_playlist_147";
                Playlist.PlaylistExpander resources = expander.addTracks(this, R.array.Podcast_1604923401_88dd0b1551_track_files, R.array.Podcast_1604923401_88dd0b1551_track_titles, R.array.Podcast_1604923401_88dd0b1551_track_descriptions, R.array.Podcast_1604923401_88dd0b1551_track_types);
                resources.source = Playlist.PlaylistSource.MANUAL;
                resources.shuffleMode = this.getShuffleMode();
                resources.repeatMode = Playlist.RepeatMode.OFF;
                resources.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551_Episode";
                this.playlist = resources.build();
                this.setupAdapter();
            }
        } else {
            if(savedInstanceState == null) {
                // The flags are recomputed only without saved state, since saved state has already
                // restored them.
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923401_88dd0b1551_track_types, R.array.Podcast_1604923401_88dd0b1551_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            // An expansion already running shows the refresh animation; if the menu is not ready,
            // progressActive defers it.
            if(Podcast_1604923401_88dd0b1551_PlaylistManager.isExpanding(this)) {
                this.showRefreshAnimation();
            }
        }

        this.setVolumeControlStream(3);
        LinearLayout adNest = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adNest);
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            this.displayRotation = display.getRotation();
        }

    }

    /**
     * Dialog 2 is the track-info view, kept in trackInfoView, and both its OK and its cancel clear
     * showingTrackInfo. Dialog 3 is an indeterminate progress dialog. Its cancel stops the running
     * task and removes the dialog, so the next showDialog(3) builds and prepares it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 2:
                LayoutInflater inflater1 = LayoutInflater.from(this);
                this.trackInfoView = inflater1.inflate(R.layout.audio_track_info, null);
                return (new AlertDialog.Builder(this)).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Podcast_1604923401_88dd0b1551.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface arg0) {
                        Podcast_1604923401_88dd0b1551.this.showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface arg0) {
                        if(Podcast_1604923401_88dd0b1551.this.trackInfoTask != null) {
                            Podcast_1604923401_88dd0b1551.this.trackInfoTask.cancel(true);
                            Podcast_1604923401_88dd0b1551.this.trackInfoTask = null;
                            Podcast_1604923401_88dd0b1551.this.pendingTrackItem = null;
                            Podcast_1604923401_88dd0b1551.this.removeDialog(3);
                        }

                    }
                });
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The share action is pinned to the action bar with its icon when enabled, and removed
     * otherwise. The refresh entry stays only when needRefreshAction is set, and an animation
     * requested before the item existed starts now. Without the entry, refreshMenuItem becomes
     * null so the animation helpers skip the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if(this.shareActionEnabled) {
            item = menu.findItem(R.id.share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.progressActive) {
                this.showRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishing the menu is delegated to the base class's createOptionsMenu with the same
        // inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Stops any metadata task and drops the service reference; the service itself is unbound in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Options menu. Go to current track opens the episode screen only when the service plays this
     * list and has a current index. Refresh saves the scroll position and expands. The repeat
     * entries need a playlist, and share builds text from the service or the playlist. Unhandled
     * choices, including both shuffle entries, go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent = null;
        switch(item.getItemId()) {
            case R.id.goto_current_track:
                if(this.playlist != null && this.audioService != null) {
                    boolean sameAsCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int trackIndex1 = this.playlist.getCurrentIndex();
                    if(sameAsCurrentPlaylist && trackIndex1 != -1) {
                        Intent args = new Intent(this, Podcast_1604923401_88dd0b1551_Episode.class);
                        args.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        args.putExtra("TRACK_INDEX", trackIndex1);
                        Podcast_1604923401_88dd0b1551_PlaylistManager.setCurrentPlaylist(this.playlist);
                        intent = args;
                    }
                }

                if(intent == null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    this.startActivity(intent);
                }
                break;
            case R.id.preferences:
                Intent goto_current_track = new Intent(this, PodcastPreferences.class);
                this.startActivity(goto_current_track);
                break;
            case R.id.refresh:
                this.saveScrollPosition();
                this.expandPlaylist();
                eventName();
                this.getString(R.string.Podcast_1604923401_88dd0b1551_activity_title);
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, (String)null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, (String)null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, (String)null);
                } else {
                    handled = false;
                }
                break;
            case R.id.share:
                String msText = "";
                // With a prepared player, the text is listening_to around its now-playing text
                // (skipped when that equals the no_track string), plus the current uri. Example:
                // "Ep 1" and uri U give listening_to("Ep 1") + " " + U. Without a prepared player,
                // the playlist's current item is used.
                if(this.audioService != null && this.audioService.isPrepared()) {
                    String text = this.audioService.getNowPlayingText();
                    if(text != null && text.length() > 0 && !text.equals(this.getString(R.string.no_track))) {
                        msText = this.getString(R.string.listening_to, new Object[]{text});
                    }

                    AudioItem item1 = this.audioService.getCurrentItem();
                    if(item1 != null) {
                        if(msText.length() > 0) {
                            msText = msText + " ";
                        }

                        msText = msText + item1.uri;
                    }
                } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    msText = this.buildNowPlayingText(this.playlist.getCurrentItem());
                }

                String text1 = msText;
                if(msText.length() == 0) {
                    text1 = this.getString(R.string.listening_to, new Object[]{ActivityUtils.getActivityTitle(this, this.trackIndex)});
                }

                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text1);
                this.startActivity(intent);
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                Playlist.ShuffleMode shuffleModeOn = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            case R.id.stop:
                if(this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                break;
            default:
                handled = false;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list scroll position and the player state on each pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveScrollPosition();
        this.retainingInstance = false;
    }

    /**
     * Fills dialog 2 or starts the lookup behind dialog 3. For dialog 2, each of the five sections
     * shows its heading, divider and text only when its string is non-empty, and hides all three
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2 && this.showingTrackInfo && this.trackInfoView != null) {
            TextView tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(tv != null) {
                tv.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0?this.trackInfoTitle:this.getString(R.string.track_has_no_title));
            }

            View view = this.trackInfoView.findViewById(R.id.artist_heading);
            View line = this.trackInfoView.findViewById(R.id.artist_line);
            TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if(view != null) {
                    view.setVisibility(View.VISIBLE);
                }

                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if(text != null) {
                    text.setText(this.trackInfoArtist);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if(view != null) {
                    view.setVisibility(View.GONE);
                }

                if(line != null) {
                    line.setVisibility(View.GONE);
                }

                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            view = this.trackInfoView.findViewById(R.id.album_heading);
            line = this.trackInfoView.findViewById(R.id.album_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if(view != null) {
                    view.setVisibility(View.VISIBLE);
                }

                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if(text != null) {
                    text.setText(this.trackInfoAlbum);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if(view != null) {
                    view.setVisibility(View.GONE);
                }

                if(line != null) {
                    line.setVisibility(View.GONE);
                }

                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            view = this.trackInfoView.findViewById(R.id.year_heading);
            line = this.trackInfoView.findViewById(R.id.year_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if(view != null) {
                    view.setVisibility(View.VISIBLE);
                }

                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if(text != null) {
                    text.setText(this.trackInfoYear);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if(view != null) {
                    view.setVisibility(View.GONE);
                }

                if(line != null) {
                    line.setVisibility(View.GONE);
                }

                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            line = this.trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if(view != null) {
                    view.setVisibility(View.VISIBLE);
                }

                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if(text != null) {
                    text.setText(this.trackInfoShoutcast);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if(view != null) {
                    view.setVisibility(View.GONE);
                }

                if(line != null) {
                    line.setVisibility(View.GONE);
                }

                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            view = this.trackInfoView.findViewById(R.id.description_heading);
            line = this.trackInfoView.findViewById(R.id.description_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if(view != null) {
                    view.setVisibility(View.VISIBLE);
                }

                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if(text != null) {
                    text.setText(this.trackInfoDescription);
                    text.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if(scrollView != null) {
                        // The scroll is posted so it applies after layout with the new description
                        // text.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Podcast_1604923401_88dd0b1551.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if(view != null) {
                    view.setVisibility(View.GONE);
                }

                if(line != null) {
                    line.setVisibility(View.GONE);
                }

                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }
        } else if(id == 3 && this.pendingTrackItem != null) {
            final AudioItem item = this.pendingTrackItem;
            if(item.type.isLiveStream()) {
                if(this.isNewHtml(item.uri)) {
                    this.pendingTrackItem = item;
                    Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                        @Override
                        public final void onDownloadComplete(DownloadResult result) {
                            Podcast_1604923401_88dd0b1551.this.showTrackInfo(item, result);
                        }
                    };
                    Downloader streamTask = new Downloader(callback);
                    this.trackInfoTask = streamTask;
                    streamTask.execute(new String[]{item.uri});
                } else {
                    this.showTrackInfo(item, DownloadResult.empty());
                }
            } else {
                this.pendingTrackItem = item;
                // showTrackInfo receives DownloadResult.empty() here, so the dialog shows the
                // title and description without listener statistics.
                MetadataListener e = new MetadataListener() {
                    @Override
                    public final void onMetadataLoaded(TrackInfo result) {
                        Podcast_1604923401_88dd0b1551.this.showTrackInfo(item, DownloadResult.empty());
                    }
                };
                if(item.isAsset()) {
                    AssetInfoTask msError = new AssetInfoTask(e);
                    this.trackInfoTask = msError;

                    try {
                        String e1 = item.uri;
                        // Assets live under the playlist folder when one is set. Example: folder
                        // "episodes" and uri "ep1.mp3" open "episodes/ep1.mp3".
                        String dir = this.playlist != null ? this.playlist.folder : null;
                        if(dir != null && !"".equals(dir)) {
                            e1 = dir + "/" + e1;
                        }

                        AssetFileDescriptor afd = this.getAssets().openFd(e1);
                        msError.execute(new AssetFileDescriptor[]{afd});
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackItem = null;
                        // Removal is posted rather than done here because this code runs while the
                        // dialog is being prepared.
                        if(this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Podcast_1604923401_88dd0b1551.this.removeDialog(3);
                                }
                            });
                        }
                    }
                } else {
                    MetadataLoadTask remoteTask = new MetadataLoadTask(e);
                    this.trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.uri});
                }
            }
        } else if(id == 3) {
            if(this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Podcast_1604923401_88dd0b1551.this.removeDialog(3);
                    }
                });
            }
        }

    }

    /**
     * Shows "go to current track" only when the service plays this list and the list has a current
     * index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if(item != null) {
            boolean enabled = false;
            if(this.playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if(isCurrentPlaylist && trackIndex != -1) {
                    enabled = true;
                }
            }

            item.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes are the menu types from requestRingtonePermission. A first result of 0
     * (granted) applies the sound, with 3 mapped to 4. The pending request is cleared afterwards
     * in every case, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackPosition, 1);
                }
                break;
            case 2:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackPosition, 2);
                }
                break;
            case 3:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackPosition, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        this.pendingRingtoneType = -1;
        this.pendingTrackPosition = -1;
    }

    /**
     * When the activity returns from the stopped state, an expandable list is refreshed according
     * to the manager's status. EXPANDED triggers a new expansion, SAVED triggers a load with a
     * one-day age limit, and any other status does nothing. The ad loader is reset first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604923401_88dd0b1551_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys here must stay equal to those read in onCreate. The info dialog's scroll offset is
     * read live only while the dialog is shown; otherwise no offset is saved and onCreate falls
     * back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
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
        outState.putBoolean("StartProgressWhenActionReady", this.progressActive);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Reads the player type and binds the audio service with a START intent when it is neither
     * bound nor binding. It starts and binds the cache service, or reselects its files if it is
     * still bound. It registers each receiver that is null, and since onStop nulls them, every
     * start registers a new set.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        Intent intent;
        if(!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", (Uri)null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioServiceConnection, 1);
        }

        if(!this.cacheServiceBound && !this.cacheServiceBinding) {
            this.cacheServiceBinding = true;
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(intent);
            // The cache service is started as well as bound, so unbinding in onStop does not by
            // itself end the started service.
            this.bindService(intent, this.cacheServiceConnection, 65);
        } else if(this.cacheServiceBound && this.audioCacheService != null) {
            this.audioCacheService.mergeAndDelete("audio_cache.dat");
            this.audioCacheService.setCurrentFile("Podcast_1604923401_88dd0b1551_cache.dat");
        }

        IntentFilter filter;
        // Each receiver hears only the actions listed in its filter and only through
        // LocalBroadcastManager, so these names must match what the services broadcast.
        if(this.audioCacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast_1604923401_88dd0b1551.AudioCacheServiceReceiver();
            if(this.audioCacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioCacheReceiver, filter);
            }
        }

        if(this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast_1604923401_88dd0b1551.AudioServiceReceiver();
            if(this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Podcast_1604923401_88dd0b1551.SetRingtoneReceiver();
            if(this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Podcast_1604923401_88dd0b1551.PlaylistManagerReceiver();
            if(this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

    }

    /**
     * Asks the manager to save an expandable list unless it is already saving or expanding, then
     * cancels the sync task and unbinds the audio service. It detaches the cache from the adapter
     * before releasing and unbinding the cache service, unregisters all receivers and drops cached
     * views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Podcast_1604923401_88dd0b1551_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if(this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        // Detaching first keeps rows from reading the cache service after it is released.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
        if(adapter != null) {
            adapter.setCache((CacheSnapshot)null);
        }

        AudioCacheService.release(this, this.audioCacheService);
        if(this.cacheServiceBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.audioCacheService = null;
        }

        if(this.audioCacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        if(this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Starts a feed refresh. The manager's static slot is seeded with a playlist carrying only the
     * id, modes and episode class; the manager fills it from the resource arrays and saves it to
     * the JSON file because of SAVE_AFTER_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Podcast_1604923401_88dd0b1551_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604923401_88dd0b1551/podcast_playlist_147";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551_Episode";
        // The static slot must be filled before startService, since the EXPAND intent carries only
        // resource ids and the file name.
        Podcast_1604923401_88dd0b1551_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923401_88dd0b1551_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923401_88dd0b1551_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923401_88dd0b1551_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923401_88dd0b1551_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923401_88dd0b1551_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // The animation stops when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
        this.showRefreshAnimation();
    }

    /**
     * Compares with the "mounted" state string that Environment reports for usable external
     * storage.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Starts the refresh animation now if the menu item exists. Otherwise it sets progressActive
     * so onCreateOptionsMenu starts it later.
     */
    private void showRefreshAnimation() {
        boolean requestAnimation = true;
        if(this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            requestAnimation = false;
        }

        this.progressActive = requestAnimation;
    }

    /**
     * Below API 23 there is no runtime write-settings grant, so it answers true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?Settings.System.canWrite(this):true;
    }

    /**
     * Checks storage, the playlist and the index, then rejects live streams and, on devices
     * without a phone radio, the ringtone type. Otherwise it sends the item, the playlist folder
     * and the sound type to SetRingtoneService. ringtoneType must be a value getSoundTypeName
     * accepts, since the storage and live-stream errors format its name.
     */
    private void setAsSound(int trackPosition, int ringtoneType) {
        if(isExternalStorageMounted()) {
            if(this.playlist != null) {
                AudioItem item = this.playlist.isValidIndex(trackPosition)?this.playlist.getItem(trackPosition):null;
                if(item != null) {
                    if(item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if(!this.hasPhoneSupport() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        }

    }
 
    private boolean hasPhoneSupport() {
        // A missing TelephonyManager counts as phone support; phone type 0 (none) does not.
        TelephonyManager manager = (TelephonyManager)this.getSystemService("phone");
        return manager == null || manager.getPhoneType() != 0;
    }

    /**
     * Moves the playlist cursor first so the service receives a list already on this track. When
     * the adapter has an item there and the service is bound, it sends PLAY with the index, and
     * with the cache's saved position as SEEK_TO when that is 0 or more. Example: after a rewind
     * set the position to 0, playback gets SEEK_TO 0. If serviceBound is false, it also binds with
     * the same intent.
     */
    private void playTrack(int trackIndex) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
        AudioItem item;
        if(adapter != null) {
            item = adapter.getItem(trackIndex);
        } else {
            item = null;
        }

        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setAutoPlay(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            if(this.audioCacheService != null) {
                int savedPosition = this.audioCacheService.getPosition(item.uri);
                if(savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
                }
            }

            this.startService(intent);
            this.trackTitleView = null;
            if(!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.audioServiceConnection, 1);
            }
        }

    }

    /**
     * Maps RingtoneManager's ringtone, notification and alarm types to display names. 3, the menu
     * code for alarm, and any other value throw IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int resid;
        switch(soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                resid = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resid = R.string.notification_sound;
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
            case RingtoneManager.TYPE_ALARM:
                resid = R.string.alarm_sound;
        }

        return this.getString(resid);
    }

    /**
     * False when either the service or the playlist is missing.
     */
    private boolean isPlayingThisPlaylist() {
        boolean playingSame = false;
        if(this.audioService != null && this.playlist != null) {
            Playlist msPlaylist = this.audioService.getPlaylist();
            playingSame = this.playlist.isSamePlaylist(msPlaylist);
        }

        return playingSame;
    }

    /**
     * Yields SEQUENTIAL, which both the directly built playlist and each manager result receive.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if(this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Creates the adapter on first use; later calls only swap in the new playlist and, when bound,
     * the cache. It then restores the scroll position and consumes a pending auto-play or resume
     * if the service is bound. onServiceConnected handles the same pair, so whichever runs second
     * finds them cleared.
     */
    private void setupAdapter() {
        if(this.recyclerView != null) {
            if(this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1604923401_88dd0b1551));
            } else {
                PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    if(this.audioCacheService != null) {
                        adapter.setCache(this.audioCacheService);
                    }
                }
            }

            this.restoreScrollPosition();
            if(this.playlist != null && this.audioService != null) {
                if(this.autoPlayTrack >= 0) {
                    boolean sameAsAudioPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    // The condition groups as isStopped() || (isPaused() && !sameAsAudioPlaylist).
                    // The pending auto-play request is cleared whether or not a track was started,
                    // so it fires at most once.
                    if(this.audioService.isStopped() || this.audioService.isPaused() && !sameAsAudioPlaylist) {
                        this.playTrack(this.autoPlayTrack);
                    }

                    this.autoPlayTrack = -1;
                    this.resumeOnLoad = false;
                } else if(this.resumeOnLoad) {
                    boolean sameAsAudioPlaylist1 = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if(this.audioService.isStopped() || this.audioService.isPaused() && !sameAsAudioPlaylist1) {
                        this.playTrack(0);
                    }

                    this.resumeOnLoad = false;
                }
            }

        }
    }

    /**
     * Reads "listIndex" from the activity's private preferences, 0 by default, and scrolls there.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = this.getPreferences(0);
        if(prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if(this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }

    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible. With a playlist it also
     * stores the state name and current index, and commit writes synchronously.
     */
    private void saveScrollPosition() {
        if(this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if(index == -1) {
                index = 0;
            }

            SharedPreferences prefs = this.getPreferences(0);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putInt("listIndex", index);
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
     * Receives the two SetRingtoneService results registered in onStart.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                ;
            } else if("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                ;
            }

        }
    }

    /**
     * Takes the playlist manager's results. LOADED and EXPANDED both read the manager's static
     * slot, force repeat OFF and the current shuffle mode, sync with the service and rebind the
     * adapter. NOT_LOADED starts an expansion, and an ERROR carrying ERROR_EXPANDING stops the
     * animation and toasts. SAVED is ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status;
            if("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean result = true;
                // The service is updated afterwards only when it exists and has either no playlist
                // or this same one. Example: a service playing another list leaves result false,
                // so that playback is not replaced.
                if(Podcast_1604923401_88dd0b1551.this.audioService == null || Podcast_1604923401_88dd0b1551.this.audioService.getPlaylist() != null && !Podcast_1604923401_88dd0b1551.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604923401_88dd0b1551.this.playlist)) {
                    result = false;
                }

                Playlist.RepeatMode repeatMode = Podcast_1604923401_88dd0b1551.getRepeatMode();
                Playlist.ShuffleMode currentTrack = Podcast_1604923401_88dd0b1551.this.getShuffleMode();
                Playlist record = Podcast_1604923401_88dd0b1551_PlaylistManager.getCurrentPlaylist();
                if(record != null) {
                    Podcast_1604923401_88dd0b1551.this.playlist = record;
                    Podcast_1604923401_88dd0b1551.this.playlist.repeatMode = repeatMode;
                    Podcast_1604923401_88dd0b1551.this.playlist.shuffleMode = currentTrack;
                    Podcast_1604923401_88dd0b1551.this.syncWithService(Podcast_1604923401_88dd0b1551.this.playlist);
                    Podcast_1604923401_88dd0b1551.this.setupAdapter();
                    // Saves the list back through the manager with the modes just applied.
                    Podcast_1604923401_88dd0b1551.this.savePlaylist();
                    if(result) {
                        Podcast_1604923401_88dd0b1551.this.audioService.setPlaylist(Podcast_1604923401_88dd0b1551.this.playlist);
                        Podcast_1604923401_88dd0b1551.this.audioService.playerType = 2;
                    }

                    Podcast_1604923401_88dd0b1551.hasPlaylistControls();
                    Podcast_1604923401_88dd0b1551.hasPlayerControls();
                    Podcast_1604923401_88dd0b1551.isCacheEnabled();
                    Podcast_1604923401_88dd0b1551.this.supportInvalidateOptionsMenu();
                }
            } else if("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to a full expansion, which the expand intent also asks
                // to save.
                Podcast_1604923401_88dd0b1551.this.expandPlaylist();
            } else if("com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = true;
                if(Podcast_1604923401_88dd0b1551.this.audioService == null || Podcast_1604923401_88dd0b1551.this.audioService.getPlaylist() != null && !Podcast_1604923401_88dd0b1551.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604923401_88dd0b1551.this.playlist)) {
                    updateService = false;
                }

                Playlist.RepeatMode expandedRepeatMode = Podcast_1604923401_88dd0b1551.getRepeatMode();
                Playlist.ShuffleMode expandedShuffleMode = Podcast_1604923401_88dd0b1551.this.getShuffleMode();
                Playlist expanded = Podcast_1604923401_88dd0b1551_PlaylistManager.getCurrentPlaylist();
                if(expanded != null) {
                    Podcast_1604923401_88dd0b1551.this.playlist = expanded;
                    Podcast_1604923401_88dd0b1551.this.playlist.repeatMode = expandedRepeatMode;
                    Podcast_1604923401_88dd0b1551.this.playlist.shuffleMode = expandedShuffleMode;
                    Podcast_1604923401_88dd0b1551.this.syncWithService(Podcast_1604923401_88dd0b1551.this.playlist);
                    Podcast_1604923401_88dd0b1551.this.setupAdapter();
                    if(updateService) {
                        Podcast_1604923401_88dd0b1551.this.audioService.setPlaylist(Podcast_1604923401_88dd0b1551.this.playlist);
                        Podcast_1604923401_88dd0b1551.this.audioService.playerType = 2;
                    }

                    Podcast_1604923401_88dd0b1551.isCacheEnabled();
                    Podcast_1604923401_88dd0b1551.this.supportInvalidateOptionsMenu();
                }

                // Runs even when the slot was empty, so the animation ends with any expansion
                // result.
                Podcast_1604923401_88dd0b1551.this.stopRefreshAnimation();
            } else if(!"com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev468896.app500418.Podcast_1604923401_88dd0b1551.PlaylistManager.broadcast.ERROR".equals(action)) {
                status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if(status != null) {
                    // valueOf throws IllegalArgumentException if the extra is not the name of a
                    // PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
                        case ERROR_EXPANDING:
                            Podcast_1604923401_88dd0b1551.this.stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604923401_88dd0b1551.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * STATUS_CHANGE refreshes all rows, and DELETED toasts only for a uri in this playlist. LOADED
     * for either cache file starts a new sync and refreshes, ERROR toasts a non-empty message, and
     * CANCELLED returns. DOWNLOADED and ALREADY_IN_CACHE share the block at the bottom.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Podcast_1604923401_88dd0b1551.isCacheEnabled();
            String action = intent.getAction();
            String uri;
            if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1604923401_88dd0b1551.this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if(!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                    if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                        uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                        if(uri != null && uri.length() > 0 && Podcast_1604923401_88dd0b1551.this.playlist != null && Podcast_1604923401_88dd0b1551.this.playlist.indexOfUri(uri) != -1) {
                            Toast.makeText(Podcast_1604923401_88dd0b1551.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                        return;
                    }

                    if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                        String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                        // Only the shared file and this activity's own cache file trigger a sync;
                        // other file names are ignored.
                        if(fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604923401_88dd0b1551_cache.dat"))) {
                            Podcast_1604923401_88dd0b1551.this.cacheSyncTask = Podcast_1604923401_88dd0b1551.this.new CacheSyncTask();
                            if(Podcast_1604923401_88dd0b1551.this.cacheSyncTask != null) {
                                Podcast_1604923401_88dd0b1551.this.cacheSyncTask.execute(new Void[0]);
                            }

                            RecyclerView.Adapter listAdapter = Podcast_1604923401_88dd0b1551.this.recyclerView.getAdapter();
                            if(listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }

                        return;
                    }

                    if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                        return;
                    }

                    if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if(errorMessage != null && errorMessage.length() > 0) {
                            Toast.makeText(Podcast_1604923401_88dd0b1551.this, errorMessage, Toast.LENGTH_LONG).show();
                        }

                        return;
                    }

                    return;
                }

                uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && Podcast_1604923401_88dd0b1551.this.playlist != null) {
                    Podcast_1604923401_88dd0b1551.this.playlist.indexOfUri(uri);
                }
            }

        }
    }

    /**
     * Acts only while the service plays this activity's playlist. STATE_CHANGED refreshes the
     * rows, and POSITION_CHANGED moves the seek bar and time label when the seek bar exists. ERROR
     * shows its message through setTrackTitle, which also keeps it for the saved state.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Podcast_1604923401_88dd0b1551.this.isPlayingThisPlaylist()) {
                String errorMessage;
                if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = Podcast_1604923401_88dd0b1551.this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                    if(Podcast_1604923401_88dd0b1551.this.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        Podcast_1604923401_88dd0b1551.this.seekBar.setProgress(seekPosition);
                        if(Podcast_1604923401_88dd0b1551.this.currentTimeView == null) {
                            Podcast_1604923401_88dd0b1551.this.currentTimeView = (TextView)Podcast_1604923401_88dd0b1551.this.findViewById(R.id.time_current);
                        }

                        if(Podcast_1604923401_88dd0b1551.this.currentTimeView != null) {
                            Podcast_1604923401_88dd0b1551.this.currentTimeView.setText(FormatUtils.formatMilliseconds(seekPosition));
                        }
                    } else {
                        Podcast_1604923401_88dd0b1551.hasPlayerControls();
                    }
                } else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Podcast_1604923401_88dd0b1551.hasNowPlayingText();
                } else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                    ;
                } else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                    errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        Podcast_1604923401_88dd0b1551.this.setTrackTitle(errorMessage);
                    }
                }
            }

        }
    }

    /**
     * Raw AsyncTask that reconciles the cache record of each playlist item with the files on disk
     * and, when the service is bound, with what the service is doing. onPostExecute refreshes the
     * list when any record changed.
     */
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The services are copied to locals once, so a disconnect during the run does not swap
            // references mid-loop. The playlist field is read anew on each access.
            final AudioCacheService cache = Podcast_1604923401_88dd0b1551.this.audioCacheService;
            final AudioService audioService = Podcast_1604923401_88dd0b1551.this.audioService;
            boolean cacheListenerInvalid = false;
            String uri;
            CacheItem item;
            CacheItem.CacheStatus status;
            AudioCacheService service;
            CacheItem.CacheStatus newStatus;
            if(Podcast_1604923401_88dd0b1551.this.playlist != null && cache != null) {
                // A cached file counts as present only when isStorageAvailable is true and the
                // file exists. isStreamAllowed decides whether queued items start downloading.
                boolean wifi = StorageUtils.isStorageAvailable();
                boolean metered = StorageUtils.isStreamAllowed();
                boolean sameAsCurrentPlaylist = false;
                int trackCount;
                if(audioService != null) {
                    sameAsCurrentPlaylist = Podcast_1604923401_88dd0b1551.this.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is compared with each
                    // row instead of the service's current item.
                    AudioItem currentItem = sameAsCurrentPlaylist?audioService.getCurrentItem():AudioItem.empty();
                    trackCount = Podcast_1604923401_88dd0b1551.this.playlist.size();

                    // The loop checks isCancelled on each round, so onStop's cancel ends it at the
                    // next item.
                    for(int i = 0; i < trackCount && !this.isCancelled(); ++i) {
                        AudioItem nextItem = Podcast_1604923401_88dd0b1551.this.playlist.getItem(i);
                        if(nextItem != null) {
                            uri = nextItem.uri;
                            boolean isCurrentItem = nextItem.isSameAs(currentItem);
                            if(cache.contains(uri)) {
                                item = cache.getCacheItem(uri);
                                // Trace: a record marked downloaded whose file is gone is
                                // unmarked. A record with status DOWNLOADED but not marked is
                                // marked when its file exists, and otherwise set back to NONE.
                                // Either case flags a refresh.
                                if(item.downloaded) {
                                    if(!(wifi && Podcast_1604923401_88dd0b1551.this.isCachedFileOnDisk(cache, item.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        cacheListenerInvalid = true;
                                    }
                                } else if(item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if(wifi && Podcast_1604923401_88dd0b1551.this.isCachedFileOnDisk(cache, item.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    cacheListenerInvalid = true;
                                }

                                status = item.status;
                                // Queued items start downloading when streaming is allowed and the
                                // item is downloadable and not live. PLAYING or STREAMING records
                                // on rows that are not the service's current track become STOPPED.
                                if(metered && status == CacheItem.CacheStatus.QUEUED) {
                                    if(nextItem.isDownloadable() && !nextItem.type.isLiveStream()) {
                                        cache.download(nextItem.uri, false);
                                    }
                                } else if((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!sameAsCurrentPlaylist || !isCurrentItem)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    cacheListenerInvalid = true;
                                }
                            }

                            // The service's current row gets STREAMING or PLAYING while playing
                            // and PAUSED while paused. A stopped player leaves it as it is.
                            if(sameAsCurrentPlaylist && isCurrentItem) {
                                if(audioService.isPlaying()) {
                                    if(audioService.isStreaming()) {
                                        service = cache;
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        service = cache;
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }

                                    service.setStatus(uri, newStatus);
                                    cacheListenerInvalid = true;
                                } else if(audioService.isPaused()) {
                                    service = cache;
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                    service.setStatus(uri, newStatus);
                                    cacheListenerInvalid = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound service only the file checks run. The continue statements
                    // skip rows whose record needs no change, so those rows do not trigger a
                    // refresh.
                    trackCount = Podcast_1604923401_88dd0b1551.this.playlist.size();

                    for(int i = 0; i < trackCount && !this.isCancelled(); ++i) {
                        AudioItem nextItem = Podcast_1604923401_88dd0b1551.this.playlist.getItem(i);
                        if(nextItem != null) {
                            uri = nextItem.uri;
                            if(cache.contains(uri)) {
                                item = cache.getCacheItem(uri);
                                if(item.downloaded) {
                                    if(wifi && Podcast_1604923401_88dd0b1551.this.isCachedFileOnDisk(cache, item.fileName)) {
                                        continue;
                                    }

                                    cache.setDownloaded(uri, false);
                                } else {
                                    if(item.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }

                                    if(wifi && Podcast_1604923401_88dd0b1551.this.isCachedFileOnDisk(cache, item.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }

                                cacheListenerInvalid = true;
                            }
                        }
                    }
                }
            } else if(Podcast_1604923401_88dd0b1551.this.playlist != null) {
                AudioCacheService cacheService = cache;
            }

            // True tells onPostExecute to refresh the rows.
            return Boolean.valueOf(cacheListenerInvalid);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * A cancelled task skips the refresh.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean cacheListenerInvalid = ((Boolean)result).booleanValue();
            if(!this.isCancelled()) {
                if(cacheListenerInvalid) {
                    if(Podcast_1604923401_88dd0b1551.this.recyclerView != null) {
                        RecyclerView.Adapter adapter = Podcast_1604923401_88dd0b1551.this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
