/*
 * Shows a podcast episode list and drives playback, downloads and track details for it through
 * three services. An audio playback service and an audio cache service are bound in onStart and
 * unbound in onStop, and a playlist manager service is started to load, expand or save the list as
 * a JSON file. Results come back as local broadcasts to four inner receivers registered in
 * onStart; PlaylistManagerReceiver installs a loaded or expanded list, passes it through
 * syncWithServicePlaylist and updateListAdapter, and hands it to the player. The playlist,
 * audioService and cacheService fields arrive asynchronously and are shared by the connection
 * callbacks, the receivers, the background CacheStatusTask and the menu handlers, so the code
 * null-checks them where it reads them. Row context menus put the action in the menu group and the
 * track index in the item id, and onContextItemSelected decodes both; track details use managed
 * dialog 3 (progress plus background fetch) followed by dialog 2 (the result).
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
 * Passes itself three times to the PlaylistAdapter2 constructor in updateListAdapter; through the
 * two adapter interfaces, row taps arrive in onItemClick and row context menus are filled by
 * onCreateItemContextMenu.
 */
public class Podcast_1604923853_3f43d553ed extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so the value is shared by all instances of this screen; while true,
     * onCreateItemContextMenu offers the download and download-and-play entries for remote tracks
     * that are not cached yet.
     */
    private static boolean showDownloadOptions = true;
    /**
     * Shared ad policy; isAdEnabled delegates to it with the key "none".
     */
    private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();
    /**
     * Holds the last "current" value passed to applyColors other than -1; a call with -1 leaves
     * the previous value in place.
     */
    private int lastPosition;
    /**
     * Last text written by setStatusText; it is saved as "StatusText" in onSaveInstanceState and
     * reapplied in onCreate so an error message shown in the title view survives recreation.
     */
    private String statusText;
    /**
     * Player service taken from the WeakBinder in audioConnection. It can be null even after a
     * successful bind if the weak reference was already cleared, and it is nulled in onDestroy but
     * not on disconnect, so callers test this field rather than audioServiceBound before using it.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceBound turns true in cacheConnection.onServiceConnected; cacheServiceStarted is
     * set in onStart before starting and binding, so a second onStart before the connection
     * arrives does not start and bind again. onStop resets both so the next onStart binds afresh.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    /**
     * Cache service from the WeakBinder in cacheConnection; cleared in onStop after unbinding.
     * While it is null, the download, delete and context-menu code falls back to sending intents
     * to AudioCacheService instead of calling it directly.
     */
    private AudioCacheService cacheService;
    /**
     * Each receiver field doubles as a registration flag: onStart registers a receiver only when
     * its field is null, and onStop unregisters it and sets the field back to null, which keeps
     * registration and unregistration paired across start/stop cycles.
     */
    private Podcast_1604923853_3f43d553ed.AudioCacheServiceReceiver cacheReceiver;
    private Podcast_1604923853_3f43d553ed.SetRingtoneReceiver ringtoneReceiver;
    private Podcast_1604923853_3f43d553ed.PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Most recently started status pass; onStop cancels the one held here so its loop stops at the
     * next isCancelled check and onPostExecute skips the row refresh.
     */
    private Podcast_1604923853_3f43d553ed.CacheStatusTask cacheStatusTask;
    /**
     * Content view of dialog 2, inflated once in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads the scroll position of its ScrollView.
     */
    private View trackInfoView;
    /**
     * trackInfoScrollY and the trackInfo* strings are the content of dialog 2: showTrackInfo or
     * the metadata listener write them, onPrepareDialog reads them, and they round-trip through
     * the instance-state Bundle so the dialog reappears with the same text and scroll offset after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details are being fetched; set before showDialog(3) and cleared when the fetch
     * finishes or is cancelled. onSaveInstanceState parcels it, and onCreate treats a restored
     * value as "info dialog in progress", which makes the playlist load use a max age of 0.
     */
    AudioItem pendingTrack;
    /**
     * Running detail fetch (Downloader, AssetInfoTask or MetadataLoadTask); cancelled when the
     * progress dialog is cancelled and in onDestroy, and nulled when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Holds the URI of the last live stream whose download listener received a null result;
     * isNewBadHtml compares against it so the same stream is not fetched again. Declared volatile
     * so a write from the download callback is visible to reads on other threads.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources describe a list that the playlist manager must expand; it
     * decides between loading from file and building from resources in onCreate, enables saving in
     * onStop and re-expanding or reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the player are available;
     * onServiceConnected or updateListAdapter reset it to false after acting on it so it fires at
     * most once.
     */
    private boolean pendingAutoPlay;
    /**
     * Set true in onRetainCustomNonConfigurationInstance, which runs while the activity is being
     * torn down for a configuration change, and cleared in onPause.
     */
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh item of the inflated options menu, or null before the menu exists or when refresh is
     * removed; its expanded action view serves as the refresh spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Means "spinner wanted but not yet shown": updateRefreshAnimation sets it when no menu item
     * exists yet, and onCreateOptionsMenu expands the item once it does. Persisted as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshSpinning;
    /**
     * Whether the options menu keeps the refresh item; true for expandable lists, restored from
     * "NeedRefreshAction" after recreation.
     */
    private boolean refreshActionNeeded;
    /**
     * True while dialog 2 is meant to be visible; the dialog's OK and cancel listeners clear it,
     * and onCreate reads the saved value to pick a max age of 0 for the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * The list this screen displays. onServiceConnected may replace it with the player's own
     * instance when both describe the same playlist, so from then on index and state changes made
     * by the player are seen here too.
     */
    private Playlist playlist;
    private CacheSnapshot trackStatusSource;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle for the share text fallback when no track text is
     * available; it stays -1 in this class.
     */
    int selectedIndex = -1;
    /**
     * permissionRequestType (1 ringtone, 2 notification, 3 alarm) and permissionTrackIndex
     * remember a pending set-as-sound request across the permission dialogs and the settings
     * screen; -1 in both means nothing is pending, and every exit path resets them to -1.
     */
    private int permissionRequestType = -1;
    private int permissionTrackIndex = -1;
    /**
     * Read from PodcastPreferences in onStart; the intents and service calls in this class pass
     * player type 2 regardless of this value.
     */
    private PlayerType playerType;
    /**
     * Created once and reused so repeated repeat-mode taps replace the text of the same toast
     * instead of queueing several.
     */
    private Toast repeatToast;
    private int defaultFlags;
    private int defaultFlagsAlt;
    /**
     * audioServiceStarting is set before bindService and audioServiceBound once the connection
     * arrives; onStart binds only when both are false, so a second onStart before the callback
     * does not bind twice. onStop clears both after unbinding.
     */
    private boolean audioServiceBound;
    private boolean audioServiceStarting;
    /**
     * Feature switches for the context-menu groups: groups 1 to 3 act only when ringtoneEnabled,
     * notificationEnabled or alarmEnabled is true, group 4 only when shareEnabled is;
     * showShareAction decides whether the share item stays in the options menu.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean showShareAction;
    /**
     * Visibility phase for blinkTask; starting false makes its first run hide the current-time
     * view.
     */
    private boolean textBlinkState;
    /**
     * Created during construction, which Android performs on the main thread, so Runnables posted
     * from background callbacks run on the UI thread where dialogs and toasts may be touched.
     */
    private final Handler handler;
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int rotation;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none. It is read only
     * on a fresh start, and cleared after use by onServiceConnected or updateListAdapter,
     * whichever first has both playlist and player.
     */
    private int autoPlayTrack;
    /**
     * Connection for the player; bound in onStart and, when not yet bound, again in playTrack.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Toggles the current-time view between visible and invisible on each tick of BlinkTimer.
     */
    private BlinkTimer blinkTask;
    /**
     * Copies the player position into the seek bar and time text, then reposts itself through the
     * seek bar every 1000 ms while the player reports playing; once playback stops it does not
     * reschedule and must be posted again to resume.
     */
    private Runnable progressUpdater;

    /**
     * Creates the service connections and runnables up front so they exist before onStart binds;
     * the player type defaults to STREAM until onStart reads the preference.
     */
    public Podcast_1604923853_3f43d553ed() {
        this.playerType = PlayerType.STREAM;
        this.repeatToast = null;
        this.defaultFlags = -536870913;
        this.defaultFlagsAlt = -536870913;
        this.audioServiceBound = false;
        this.audioServiceStarting = false;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.showShareAction = true;
        this.textBlinkState = false;
        this.handler = new Handler();
        this.rotation = -1;
        this.autoPlayTrack = -1;
        this.audioConnection = new ServiceConnection() {
            // Runs on bind. If the player has no playlist or an empty one, it is handed ours; if
            // it already holds the same playlist, we adopt its instance; if it holds a different
            // one, nothing is swapped. Pending auto-play is then honoured.
            @Override
            public final void onServiceConnected(ComponentName className, IBinder binder) {
                // The binder is a WeakBinder; reference.get() returns null when the service object
                // is gone, which is why the next check tests audioService before anything else.
                Podcast_1604923853_3f43d553ed.this.audioService = (AudioService)((WeakBinder)binder).reference.get();
                Podcast_1604923853_3f43d553ed.this.audioServiceBound = true;
                if(Podcast_1604923853_3f43d553ed.this.playlist != null && Podcast_1604923853_3f43d553ed.this.audioService != null) {
                    Playlist servicePlaylist = Podcast_1604923853_3f43d553ed.this.audioService.getPlaylist();
                    // Example: on a cold start the player has no list, so ours is installed; when
                    // returning while the player is already on this playlist, its instance is kept
                    // so the shown current track matches what is playing.
                    if(servicePlaylist != null && servicePlaylist.size() != 0) {
                        // Replacing our list with the player's object makes both share one current
                        // index and state, and the adapter is pointed at that same object so the
                        // rows reflect it.
                        if(Podcast_1604923853_3f43d553ed.this.playlist.isSamePlaylist(servicePlaylist)) {
                            Podcast_1604923853_3f43d553ed.this.playlist = servicePlaylist;
                            Podcast_1604923853_3f43d553ed.this.audioService.playerType = 2;
                            Podcast_1604923853_3f43d553ed.this.audioService.setAutoPlay(true);
                            PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923853_3f43d553ed.this.recyclerView.getAdapter();
                            if(adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        Podcast_1604923853_3f43d553ed.this.audioService.setPlaylist(Podcast_1604923853_3f43d553ed.this.playlist);
                        Podcast_1604923853_3f43d553ed.this.audioService.playerType = 2;
                        Podcast_1604923853_3f43d553ed.this.audioService.setAutoPlay(true);
                    }

                    // Once the player is known, a status pass can mark the current track as
                    // playing, streaming or paused.
                    Podcast_1604923853_3f43d553ed.this.startCacheStatusTask();
                    // autoPlayTrack wins over pendingAutoPlay; both are cleared here so auto-play
                    // happens at most once even though updateListAdapter checks the same fields.
                    if(Podcast_1604923853_3f43d553ed.this.autoPlayTrack >= 0) {
                        Podcast_1604923853_3f43d553ed.this.playTrack(Podcast_1604923853_3f43d553ed.this.autoPlayTrack);
                        Podcast_1604923853_3f43d553ed.this.autoPlayTrack = -1;
                        Podcast_1604923853_3f43d553ed.this.pendingAutoPlay = false;
                    } else if(Podcast_1604923853_3f43d553ed.this.pendingAutoPlay) {
                        Podcast_1604923853_3f43d553ed.this.playTrack(0);
                        Podcast_1604923853_3f43d553ed.this.pendingAutoPlay = false;
                    }
                }

                // Rebuilds the options menu so onPrepareOptionsMenu can now show "go to current
                // track" if the player holds this playlist.
                Podcast_1604923853_3f43d553ed.this.supportInvalidateOptionsMenu();
            }

            // Only the bound flag is cleared; audioService keeps its last value, so playTrack may
            // later rebind through its !audioServiceBound check.
            @Override
            public final void onServiceDisconnected(ComponentName className) {
                Podcast_1604923853_3f43d553ed.this.audioServiceBound = false;
            }
        };
        // Connection for the cache service; started and bound in onStart, unbound in onStop.
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder binder) {
                Podcast_1604923853_3f43d553ed.this.cacheService = (AudioCacheService)((WeakBinder)binder).reference.get();
                Podcast_1604923853_3f43d553ed.this.cacheServiceBound = true;
                // mergeAndDelete is called with the common cache file name before setCurrentFile
                // selects this screen's own file; onStart repeats the same two calls when the
                // service is still bound, so returning to this screen reselects its file.
                Podcast_1604923853_3f43d553ed.this.cacheService.mergeAndDelete("audio_cache.dat");
                Podcast_1604923853_3f43d553ed.this.cacheService.setCurrentFile("Podcast_1604923853_3f43d553ed_cache.dat");
                // If the player already holds this playlist it is told to auto-play, mirroring
                // what onServiceConnected of the player does.
                if(Podcast_1604923853_3f43d553ed.this.audioService != null && Podcast_1604923853_3f43d553ed.this.playlist != null && Podcast_1604923853_3f43d553ed.this.playlist.isSamePlaylist(Podcast_1604923853_3f43d553ed.this.audioService.getPlaylist())) {
                    Podcast_1604923853_3f43d553ed.this.audioService.setAutoPlay(true);
                }

                // Gives the adapter the cache so rows can show each track's download or playback
                // status.
                PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923853_3f43d553ed.this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.setCache(Podcast_1604923853_3f43d553ed.this.cacheService);
                }

                // Starts a status pass now that the cache is reachable; this may run a second pass
                // if the player connected first.
                Podcast_1604923853_3f43d553ed.this.startCacheStatusTask();
            }

            // The adapter is detached from the cache so rows stop querying a service that is gone.
            @Override
            public final void onServiceDisconnected(ComponentName className) {
                Podcast_1604923853_3f43d553ed.this.cacheServiceBound = false;
                Podcast_1604923853_3f43d553ed.this.trackStatusSource = null;
                PlaylistAdapter2 adapter = (PlaylistAdapter2)Podcast_1604923853_3f43d553ed.this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.setCache((CacheSnapshot)null);
                }

            }
        };
        this.blinkTask = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if(Podcast_1604923853_3f43d553ed.this.currentTimeView != null) {
                    // Shows the view when the phase is true and hides it otherwise, then flips the
                    // phase, giving one visible/invisible cycle every two ticks.
                    if(Podcast_1604923853_3f43d553ed.this.textBlinkState) {
                        Podcast_1604923853_3f43d553ed.this.currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        Podcast_1604923853_3f43d553ed.this.currentTimeView.setVisibility(View.INVISIBLE);
                    }

                    Podcast_1604923853_3f43d553ed.this.textBlinkState = !Podcast_1604923853_3f43d553ed.this.textBlinkState;
                }

            }
        });
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if(Podcast_1604923853_3f43d553ed.this.audioService != null && Podcast_1604923853_3f43d553ed.this.seekBar != null) {
                    // getPosition returns -1 when there is no position; that case moves the seek
                    // bar to -1 and shows "0:00" instead of a formatted time.
                    int position = Podcast_1604923853_3f43d553ed.this.audioService.getPosition();
                    if(position != -1) {
                        Podcast_1604923853_3f43d553ed.this.seekBar.setProgress(position);
                        if(Podcast_1604923853_3f43d553ed.this.currentTimeView == null) {
                            // The view is looked up lazily and cached, because this can run before
                            // the layout has been inflated.
                            Podcast_1604923853_3f43d553ed.this.currentTimeView = (TextView)Podcast_1604923853_3f43d553ed.this.findViewById(R.id.time_current);
                        }

                        if(Podcast_1604923853_3f43d553ed.this.currentTimeView != null) {
                            Podcast_1604923853_3f43d553ed.this.currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                        }
                    } else {
                        Podcast_1604923853_3f43d553ed.this.seekBar.setProgress(position);
                        if(Podcast_1604923853_3f43d553ed.this.currentTimeView == null) {
                            Podcast_1604923853_3f43d553ed.this.currentTimeView = (TextView)Podcast_1604923853_3f43d553ed.this.findViewById(R.id.time_current);
                        }

                        if(Podcast_1604923853_3f43d553ed.this.currentTimeView != null) {
                            Podcast_1604923853_3f43d553ed.this.currentTimeView.setText("0:00");
                        }
                    }

                    // Reposting through the seek bar ties the timer to that view; when playback
                    // has stopped or paused, no new tick is scheduled.
                    if(Podcast_1604923853_3f43d553ed.this.audioService.isPlaying()) {
                        Podcast_1604923853_3f43d553ed.this.seekBar.postDelayed(this, 1000L);
                    }
                }

            }
        };
    }

    /**
     * Collapsing the action view hides the spinner, and clearing refreshSpinning stops
     * onCreateOptionsMenu from starting it again after a menu rebuild.
     */
    private void stopRefreshAnimation() {
        if(this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.refreshSpinning = false;
    }

    /**
     * Asks the playlist manager to write the list to this screen's JSON file. The intent carries
     * only the file name, so the list itself is published through setCurrentPlaylist before
     * startService.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.action.SAVE", (Uri)null, this, Podcast_1604923853_3f43d553ed_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923853_3f43d553ed_playlist.json");
        Podcast_1604923853_3f43d553ed_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    /**
     * With flags 0, PendingIntent.getService returns an existing PendingIntent for an equal Intent
     * and request code. Callers pass RequestCodes.next() so each download gets its own.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int startAt, String name, int requestCode) {
        // Targets AudioService, so the play request can be delivered without this activity
        // running; onContextItemSelected hands it to the cache service as the autoplay intent for
        // download-and-play.
        Intent playIntent = createPlayIntent(context, playlist, startAt, name);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, playIntent, 0);
        return pendingIntent;
    }

    /**
     * Builds the PLAY intent for the player: start index, player type 2, the playlist id when a
     * list is given, the manager's action prefix and an optional title.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int startTrack, String name) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", (Uri)null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", startTrack);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if(playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923853_3f43d553ed_PlaylistManager.getActionPrefix());
        // A null or empty name adds no TITLE extra.
        if(name != null && !name.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", name);
        }

        // Embeds a PendingIntent that starts the manager's load of this screen's JSON file; it
        // gets its own request code from RequestCodes.next() so it is not matched against an
        // earlier PendingIntent for the same load intent.
        Intent loadIntent = Podcast_1604923853_3f43d553ed_PlaylistManager.createLoadIntent(context, "Podcast_1604923853_3f43d553ed_playlist.json");
        PendingIntent playlistLoadIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);
        return intent;
    }

    // Builds the share text: "title (album, artist, date) uri", or just the uri when there is no title.
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Example: title "Episode 5", no album, artist "Host", date set gives "Episode 5
                // (Host, <formatted date>)"; with album "Show" as well it gives "Episode 5 (Show,
                // Host, <formatted date>)". With none of the three, the title stays bare.
                if(hasAlbum || hasArtist || hasDate) {
                    String result = title + " (";
                    if(hasAlbum) {
                        result = result + album;
                        if(hasArtist) {
                            result = result + ", " + artist;
                        }
                        if(hasDate) {
                            // The item's date string is parsed by DateParser and rendered with
                            // DateUtils.formatDateTime using the flags shown, in the device
                            // locale.
                            Date date1 = DateParser.parse(date);
                            result = result + ", " + DateUtils.formatDateTime(this, date1.getTime(), 524304);
                        }
                    } else if(hasArtist) {
                        result = result + artist;
                        if(hasDate) {
                            Date date2 = DateParser.parse(date);
                            result = result + ", " + DateUtils.formatDateTime(this, date2.getTime(), 524304);
                        }
                    } else if(hasDate) {
                        Date date3 = DateParser.parse(date);
                        result = result + DateUtils.formatDateTime(this, date3.getTime(), 524304);
                    }
                    title = result + ")";
                }
                // The URI follows the title after one space, for example "Episode 5 (Host)
                // https-URI".
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else if(item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        // The composed text, empty when the item is null or has neither title nor URI, is inserted
        // into the listening_to string resource.
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Asks the playlist manager to load this screen's JSON file, passing maxAge in milliseconds;
     * callers pass 86400000 (24 hours) or 0. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED at PlaylistManagerReceiver, and NOT_LOADED leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.action.LOAD", (Uri)null, this, Podcast_1604923853_3f43d553ed_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923853_3f43d553ed_playlist.json");
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(loadIntent);
    }

    /**
     * Result path for live-stream details. The task fields are cleared at once; the dialog work is
     * posted to the handler because the listener that calls this may not run on the UI thread, and
     * it swaps progress dialog 3 for info dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.trackInfoTask = null;
        this.pendingTrack = null;
        if(this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Podcast_1604923853_3f43d553ed.this.removeDialog(3);
                    String shoutcastInfo;
                    // A null result or the DownloadResult.empty() instance, which is what
                    // onPrepareDialog passes for a stream already recorded in lastBadHtml, shows
                    // the item title only with no listener statistics.
                    if(result != null && result != DownloadResult.empty()) {
                        String newline = System.getProperty("line.separator");
                        // Example: item title "Radio One" and song title "Track A" give "Radio
                        // One", a blank line, then "Track A"; an empty song title leaves just
                        // "Radio One".
                        Podcast_1604923853_3f43d553ed.this.trackInfoTitle = result.getSongTitle().length() > 0?item.title + newline + newline + result.getSongTitle():item.title;
                        // Builds five lines from string resources: online or offline status,
                        // current and unique listeners, peak, maximum and bitrate, joined with the
                        // platform line separator.
                        shoutcastInfo = Podcast_1604923853_3f43d553ed.this.getString(result.online != 0?R.string.metadata_status_online:R.string.metadata_status_offline) + newline + Podcast_1604923853_3f43d553ed.this.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)}) + newline + Podcast_1604923853_3f43d553ed.this.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.peakListeners)}) + newline + Podcast_1604923853_3f43d553ed.this.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.maxListeners)}) + newline + Podcast_1604923853_3f43d553ed.this.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.bitrate)});
                    } else {
                        Podcast_1604923853_3f43d553ed.this.trackInfoTitle = item.title;
                        shoutcastInfo = "";
                    }
                    Podcast_1604923853_3f43d553ed.this.trackInfoShoutcast = shoutcastInfo;
                    // Artist, album and year are blanked so onPrepareDialog hides their sections
                    // for streams.
                    Podcast_1604923853_3f43d553ed.this.trackInfoArtist = "";
                    Podcast_1604923853_3f43d553ed.this.trackInfoAlbum = "";
                    Podcast_1604923853_3f43d553ed.this.trackInfoYear = "";
                    Podcast_1604923853_3f43d553ed.this.trackInfoDescription = item.description;
                    Podcast_1604923853_3f43d553ed.this.trackInfoScrollY = 0;
                    // Setting showingTrackInfo before showDialog(2) is required: onPrepareDialog
                    // fills the view only while this flag is true.
                    Podcast_1604923853_3f43d553ed.this.showingTrackInfo = true;
                    Podcast_1604923853_3f43d553ed.this.showDialog(2);
                    Podcast_1604923853_3f43d553ed.this.isNewBadHtml(item.uri);
                }
            });
        }

    }

    /**
     * Applies a repeat mode to the player, the local playlist and the stored preference, then
     * optionally toasts. The options-menu handlers pass a null message, so they change the mode
     * silently, while the repeat indicator passes a description.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        // The mode is stored as the enum name under "REPEAT_MODE"; commit writes synchronously on
        // the calling thread.
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // A null or empty message skips the toast.
        if(message != null && message.length() > 0) {
            if(this.repeatToast == null) {
                this.repeatToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.repeatToast != null) {
                this.repeatToast.setText(message);
                this.repeatToast.show();
            }
        }
    }

    /**
     * The same listener is attached to both buttons, so it must branch on which: -1 is the
     * positive button and -2 the negative one. Dismissing by back or outside touch goes to
     * cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, positiveListener).setNegativeButton(android.R.string.cancel, positiveListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * False for a null cache or a null or empty path; otherwise the path is resolved through
     * cache.getFilePath and checked on disk.
     */
    private boolean cachedFileExists(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0 && new File(cache.getFilePath(path)).exists();
    }

    /**
     * True when the URI is non-null and differs from the last stream whose fetch returned null; a
     * null URI gives false, so no fetch is attempted for it.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Second step of set-as-sound, after the write-settings check. The pending request is stored
     * first so the rationale dialog and onRequestPermissionsResult can finish it later. With
     * storage permission already granted it acts immediately and clears the pending state.
     */
    private void requestStoragePermissionAndSet(int requestType, int trackIndex) {
        this.permissionRequestType = requestType;
        this.permissionTrackIndex = trackIndex;
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted, so any other value
        // means the permission still has to be requested.
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // When the system says a rationale should be shown, the user first sees an
            // explanation; otherwise the permission is requested straight away.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                        case -2:
                            Podcast_1604923853_3f43d553ed.this.permissionRequestType = -1;
                            Podcast_1604923853_3f43d553ed.this.permissionTrackIndex = -1;
                            return;
                        case -1:
                            // The request code is the pending request type (1 to 3), which
                            // onRequestPermissionsResult maps back to a sound type.
                            ActivityCompat.requestPermissions(Podcast_1604923853_3f43d553ed.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Podcast_1604923853_3f43d553ed.this.permissionRequestType);
                            return;
                        default:
                            Podcast_1604923853_3f43d553ed.this.permissionRequestType = -1;
                            Podcast_1604923853_3f43d553ed.this.permissionTrackIndex = -1;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1604923853_3f43d553ed.this.permissionRequestType = -1;
                        Podcast_1604923853_3f43d553ed.this.permissionTrackIndex = -1;
                    }
                };
                this.showConfirmDialog(message, positiveListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            }
        } else {
            // Request types map to RingtoneManager sound types: 1 ringtone to 1, 2 notification to
            // 2, and 3 alarm to 4, because getSoundTypeName rejects 3.
            switch(requestType) {
            case 1:
                this.setTrackAsSound(trackIndex, 1);
                break;
            case 2:
                this.setTrackAsSound(trackIndex, 2);
                break;
            case 3:
                this.setTrackAsSound(trackIndex, 4);
            }

            // Clearing here ends the pending request on the immediate path; the dialog and
            // permission paths clear it in their own callbacks.
            this.permissionRequestType = -1;
            this.permissionTrackIndex = -1;
        }

    }

    // Keeps the current track and playback state when the service already plays this playlist.
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // With no player or no new list nothing happens. With a player holding no list, the new
        // list is simply handed to it.
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.prepare();
                // When the player's list does not match our current list, it must at least be the
                // same playlist by isSamePlaylist; otherwise this returns early and the player
                // keeps its own different list.
                if(!servicePlaylist.matches((Object)this.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The player's index is kept only if the new list has the player's current
                    // item at that index; otherwise the item is searched by equality and then by
                    // URI, giving -1 if absent.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            // Example: the player is on index 3 playing episode X; a refresh put a
                            // newer episode at index 0, so X is now at 4. getItem(3) is not X,
                            // indexOf finds 4, and the new list's current index becomes 4.
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The player's playback state is copied into the new list before the list is
                // handed over, so rows show the same state.
                newPlaylist.state = this.audioService.getState();
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    /**
     * Stores the text for instance state and writes it into the track title view if it can be
     * found; playTrack and onStop null the cached view so it is looked up again next time.
     */
    private void setStatusText(String text) {
        this.statusText = text;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * First step of set-as-sound when the app may not change system settings. A positive answer
     * opens the system write-settings screen for this package with request code 50;
     * onActivityResult then continues with requestStoragePermissionAndSet using the stored type
     * and index.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        this.permissionRequestType = requestType;
        this.permissionTrackIndex = trackIndex;
        String message = this.getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch(which) {
                case -2:
                    Podcast_1604923853_3f43d553ed.this.permissionRequestType = -1;
                    Podcast_1604923853_3f43d553ed.this.permissionTrackIndex = -1;
                    return;
                case -1:
                    // A negative answer, any other button or a cancel resets the pending request
                    // to -1.
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                    Podcast_1604923853_3f43d553ed.this.startActivityForResult(intent, 50);
                    return;
                default:
                    Podcast_1604923853_3f43d553ed.this.permissionRequestType = -1;
                    Podcast_1604923853_3f43d553ed.this.permissionTrackIndex = -1;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Podcast_1604923853_3f43d553ed.this.permissionRequestType = -1;
                Podcast_1604923853_3f43d553ed.this.permissionTrackIndex = -1;
            }
        };
        this.showConfirmDialog(message, positiveListener, cancelListener);
    }

    /**
     * Starts SetRingtoneService for one track. It refuses, with a long toast each time, when
     * storage is not mounted, there is no playlist, the index is invalid or its item is null, the
     * track is a live stream, or a ringtone is requested on a device without telephony.
     */
    private void setTrackAsSound(int trackIndex, int soundType) {
        if(isExternalStorageMounted()) {
            if(this.playlist != null) {
                AudioItem item = null;
                if(this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }

                if(item != null) {
                    if(item.type.isLiveStream()) {
                        String msg = this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(soundType)});
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if(!this.hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's folder and the sound type go to the service as
                        // extras; its outcome is broadcast back as RINGTONE_SET or ERROR.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(soundType)});
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Plays a track through the player. The local current index is moved even when nothing can be
     * played; the item is read from the adapter, so this needs the adapter set on recyclerView.
     * Without an item or a player nothing is started.
     */
    private void playTrack(int trackIndex) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
        if(adapter != null) {
            item = adapter.getItem(trackIndex);
        }

        if(item != null && this.audioService != null) {
            // The player gets this list, player type 2 and auto-play before the PLAY intent, so
            // the index in the intent refers to this playlist.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setAutoPlay(true);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            if(this.cacheService != null) {
                // Resumes where the cache last recorded the position for this URI: for example a
                // stored 120000 adds SEEK_TO 120000 milliseconds, while a negative value adds no
                // seek extra.
                int seekPosition = this.cacheService.getPosition(item.uri);
                if(seekPosition >= 0) {
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                }
            }

            this.startService(playIntent);
            this.trackTitleView = null;
            // audioService survives a disconnect, so this can run with a non-null service but no
            // binding; binding with the play intent restores the connection.
            if(!this.audioServiceBound) {
                this.audioServiceStarting = true;
                this.bindService(playIntent, this.audioConnection, 1);
            }

        }
    }

    /**
     * Maps RingtoneManager types 1, 2 and 4 to their display strings; 3 and any other value throw
     * IllegalArgumentException, so callers must translate request type 3 to 4 first.
     */
    private String getSoundTypeName(int type) {
        int id;
        switch(type) {
        case RingtoneManager.TYPE_RINGTONE:
            id = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            id = R.string.notification_sound;
            break;
        case 3:
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        case RingtoneManager.TYPE_ALARM:
            id = R.string.alarm_sound;
        }

        return this.getString(id);
    }

    /**
     * Creates and runs a new status pass; it is called from both service connections and when the
     * cache reports a LOADED file.
     */
    private void startCacheStatusTask() {
        this.cacheStatusTask = this.new CacheStatusTask();
        if(this.cacheStatusTask != null) {
            this.cacheStatusTask.execute(new Void[0]);
        }
    }

    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the list from the four track resource arrays and save
     * the result to this screen's JSON file. A template list with this screen's id, MANUAL source,
     * shuffle mode, repeat OFF and the episode activity class is published first through
     * setCurrentPlaylist, because the intent carries only resource ids and the file name.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Podcast_1604923853_3f43d553ed_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // Same id string as the fixed list built in onCreate.
        builder.id = "Podcast_1604923853_3f43d553ed/podcast_playlist_154";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed_Episode";
        Podcast_1604923853_3f43d553ed_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923853_3f43d553ed_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923853_3f43d553ed_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923853_3f43d553ed_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923853_3f43d553ed_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923853_3f43d553ed_playlist.json");
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(expandIntent);
        // Starts the spinner; PLAYLIST_EXPANDED, or ERROR with status ERROR_EXPANDING, stops it in
        // PlaylistManagerReceiver.
        this.updateRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist and cache, then restores
     * the saved scroll position. It also runs auto-play when both list and player exist; otherwise
     * the auto-play request waits for onServiceConnected.
     */
    private void updateListAdapter() {
        if(this.recyclerView == null) {
            return;
        }

        if(this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.cacheService, R.layout.podcast_list_row_podcast_1604923853_3f43d553ed));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(this.playlist);
                if(this.cacheService != null) {
                    adapter.setCache(this.cacheService);
                }
            }
        }

        this.restoreListPosition();
        if(this.playlist != null && this.audioService != null) {
            if(this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // && binds tighter than ||: play when the player is stopped, or when it is paused
                // on a different playlist. A player paused on this playlist is left alone, so
                // returning to the screen does not override a paused episode.
                if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }

                // autoPlayTrack is cleared even when nothing was played, so the request is
                // consumed once.
                this.autoPlayTrack = -1;
            } else {
                if(!this.pendingAutoPlay) {
                    return;
                }

                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
            }

            this.pendingAutoPlay = false;
        }
    }

    /**
     * The local starts as SEQUENTIAL, which is not null, so the method returns SEQUENTIAL;
     * onCreate, expandPlaylist and PlaylistManagerReceiver write that value into their playlists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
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
     * Scrolls to the first fully visible row saved by saveListState in this activity's private
     * preferences; 0 when nothing was saved.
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

    private void saveListState() {
        if(this.layoutManager != null) {
            // -1 means no row is completely visible, such as an empty list, and is stored as 0 so
            // restoreListPosition gets a valid position.
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if(firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences preferences = this.getPreferences(0);
            if(preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if(editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    // Also stores the playback state name and current index, which this class
                    // writes but does not read back.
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
     * True when the player holds the same playlist, whatever its play state; prev/next use it to
     * choose between the player and local navigation, and AudioServiceReceiver uses it to ignore
     * broadcasts about other playlists.
     */
    private boolean isPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 (M) there is no runtime write-settings permission, so writing is taken as
     * allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having phone service; phone type 0 (PHONE_TYPE_NONE)
     * means the device cannot place calls, which blocks setting a ringtone.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Shows the spinner now if the refresh item exists; otherwise records the wish in
     * refreshSpinning so onCreateOptionsMenu shows it once the item is created.
     */
    private void updateRefreshAnimation() {
        boolean startProgress;
        if(this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            startProgress = false;
        } else {
            startProgress = true;
        }

        this.refreshSpinning = startProgress;
    }

    @Override
    protected final void applyColors(int current, int duration) {
        if(current != -1) {
            this.lastPosition = current;
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
        if(this.playlist != null && this.playlist.isValidIndex(itemIndex)) {
            AudioItem item = this.playlist.getItem(itemIndex);
            if(item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.cacheService != null) {
                boolean isCurrentTrack;
                // First branch: remote, downloadable tracks not yet cached, where the offered
                // entries depend on the cache status and playback state comes from the player; the
                // second branch covers cached, local or non-downloadable tracks and reads playback
                // state from the playlist.
                if(item != null && item.isDownloadable() && !item.isLocalFile() && !this.cacheService.isCached(item.uri)) {
                    if(showDownloadOptions) {
                        String url = item.uri;
                        boolean showDownloadAction = false;
                        if(this.cacheService != null) {
                            CacheItem.CacheStatus status = this.cacheService.getStatus(url);
                            // Download is offered unless the track is queued, downloading,
                            // downloaded or playing; download-and-play is additionally hidden
                            // while it streams.
                            showDownloadAction = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        }

                        if(showDownloadAction) {
                            if(this.cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, itemIndex, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, itemIndex, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if(this.cacheService != null && this.cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, itemIndex, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean showStreamAction = false;
                    if(this.cacheService != null) {
                        CacheItem.CacheStatus status = this.cacheService.getStatus(item.uri);
                        // Streaming is offered unless the track is already streaming, downloading,
                        // downloaded or playing.
                        showStreamAction = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    }

                    if(showStreamAction) {
                        menu.add(14, itemIndex, 0, R.string.audio_context_menu_stream);
                    }

                    boolean isPlaylistActive = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    isCurrentTrack = isPlaylistActive && this.playlist.isCurrentIndex(itemIndex);
                    if(isCurrentTrack && this.audioService.isPlaying()) {
                        menu.add(16, itemIndex, 0, R.string.audio_context_menu_pause);
                    }

                    if(isCurrentTrack && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, itemIndex, 0, R.string.audio_context_menu_stop);
                        // Rewind appears only when there is a position to go back to: the player's
                        // position for the current track, or the cache's saved position for any
                        // other track.
                        if(this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(this.cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isPlaylistActive = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    isCurrentTrack = isPlaylistActive && this.playlist.isCurrentIndex(itemIndex);

                    AudioService.PlaybackState playbackState = this.playlist.state;
                    // Play is offered for any track except the current one while it is Playing;
                    // pause appears while the current track is Playing or Preparing, and stop in
                    // any state but Stopped.
                    if(!isCurrentTrack || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, itemIndex, 0, R.string.audio_context_menu_play);
                    }

                    if(isCurrentTrack) {
                        if(playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, itemIndex, 0, R.string.audio_context_menu_pause);
                        }

                        if(playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, itemIndex, 0, R.string.audio_context_menu_stop);
                        }

                        if(this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(this.cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, itemIndex, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for tracks the cache holds.
                    if(item != null && this.cacheService.isCached(item.uri)) {
                        menu.add(19, itemIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if(this.shareEnabled) {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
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
    public final void onItemClick(int position) {
        if(position >= 0) {
            Intent activityIntent = new Intent(this, Podcast_1604923853_3f43d553ed_Episode.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtra("TRACK_INDEX", position);
            Podcast_1604923853_3f43d553ed_PlaylistManager.setCurrentPlaylist(this.playlist);
            IntentLauncher launcher = new IntentLauncher(this, activityIntent);
            AdLoader.showInterstitial(this, launcher);
        }

    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adPolicy.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 50) {
            if(this.canWriteSettings()) {
                if(this.permissionRequestType != -1 && this.permissionTrackIndex != -1) {
                    this.requestStoragePermissionAndSet(this.permissionRequestType, this.permissionTrackIndex);
                }
            } else {
                this.permissionRequestType = -1;
                this.permissionTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    this.startService(playIntent);
                    getEventName();
                    this.getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                if(this.isPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass()));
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
                if(this.isPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), (Uri)null, this, this.audioService.getClass()));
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
                    this.getString(R.string.audio_shuffle_is_on);
                } else {
                    this.getString(R.string.audio_shuffle_is_off);
                }
            } else if(id == R.id.indicator_repeat) {
                // The switch starts from OFF, so a tap on the repeat indicator selects ONE_TRACK
                // and toasts repeating_current_song.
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AudioItem track;
        Intent intent = null;
        boolean handled = false;
        int trackIndex = item.getItemId();
        if(trackIndex != -1) {
            int groupId = item.getGroupId();
            switch(groupId) {
            case 1:
                // Ringtone, notification and alarm (groups 1 to 3) go through write-settings first
                // when it is not granted, then storage permission, then setTrackAsSound.
                if(this.ringtoneEnabled) {
                    if(this.canWriteSettings()) {
                        this.requestStoragePermissionAndSet(1, trackIndex);
                    } else {
                        this.requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            case 2:
                if(this.notificationEnabled) {
                    if(this.canWriteSettings()) {
                        this.requestStoragePermissionAndSet(2, trackIndex);
                    } else {
                        this.requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            case 3:
                if(this.alarmEnabled) {
                    if(this.canWriteSettings()) {
                        this.requestStoragePermissionAndSet(3, trackIndex);
                    } else {
                        this.requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            case 4:
                if(this.shareEnabled) {
                    if(this.playlist != null) {
                        track = this.playlist.getItem(trackIndex);
                        if(track != null) {
                            // Share text comes from buildNowPlayingText; the activity title is
                            // used when that text is empty.
                            String shareText = this.buildNowPlayingText(track);
                            if(shareText.length() == 0) {
                                String activityTitle = ActivityUtils.getActivityTitle(this, this.selectedIndex);
                                shareText = this.getString(R.string.listening_to, new Object[]{activityTitle});
                            }

                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if(intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            case 6:
                if(this.playlist != null) {
                    track = this.playlist.getItem(trackIndex);
                    if(track != null) {
                        // Details are fetched by showing progress dialog 3; onPrepareDialog for id
                        // 3 reads pendingTrack and starts the fetch.
                        this.pendingTrack = track;
                        this.showDialog(3);
                    }
                }
                break;
            default:
                Intent serviceIntent;
                boolean isCurrentTrack;
                switch(groupId) {
                case 11:
                    if(this.playlist != null) {
                        track = this.playlist.getItem(trackIndex);
                        if(track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                            // Download and play: a PendingIntent for playing this track is built
                            // with a fresh request code and given to the cache. With the service
                            // bound it is called directly; otherwise an AudioCacheService DOWNLOAD
                            // intent carries the same data as extras.
                            int requestCode = RequestCodes.next();
                            PendingIntent playIntent = createPlayPendingIntent(this, this.playlist, trackIndex, track.title, requestCode);
                            if(playIntent != null) {
                                if(this.cacheService != null) {
                                    this.cacheService.download(track.uri, false, true, playIntent);
                                } else {
                                    serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                    this.startService(serviceIntent);
                                }
                                handled = true;
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        track = this.playlist.getItem(trackIndex);
                        if(track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                            if(this.cacheService != null) {
                                // Plain download; live streams and non-downloadable items are
                                // skipped silently.
                                this.cacheService.download(track.uri, false);
                            } else {
                                serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                this.startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if(this.playlist != null && this.cacheService != null) {
                        track = this.playlist.getItem(trackIndex);
                        if(track != null) {
                            this.cacheService.cancelDownload(track.uri);
                        }
                    }
                    break;
                case 14:
                // Stream and play both go through playTrack; playTrack adds the cache's saved
                // position, so playback can resume.
                case 15:
                    this.playTrack(trackIndex);
                    handled = true;
                    break;
                case 16:
                    if(this.audioService != null && this.playlist != null) {
                        // Pause and stop act only when this row is the player's current track on
                        // this playlist; other rows do nothing.
                        isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                        if(isCurrentTrack) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            intent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null) {
                        isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                        if(isCurrentTrack) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            intent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                        boolean updateItem = false;
                        // Rewinding the current track seeks the player to 0 and resets the cache's
                        // saved position; for other tracks only the saved position is reset. Rows
                        // are redrawn so their progress display updates.
                        if(isCurrentTrack) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            this.audioService.seekTo(0);
                            if(this.cacheService != null) {
                                this.cacheService.setPosition(this.playlist.getUri(trackIndex), 0);
                            }
                            updateItem = true;
                        } else if(this.cacheService != null) {
                            this.cacheService.setPosition(this.playlist.getUri(trackIndex), 0);
                            updateItem = true;
                        }

                        if(updateItem) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if(this.playlist != null) {
                        track = this.playlist.getItem(trackIndex);
                        if(track != null) {
                            if(this.cacheService != null) {
                                this.cacheService.delete(track.uri);
                            } else {
                                // Without a bound cache service, deletion is requested by starting
                                // the service with a DELETE intent for the URI.
                                serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                                this.startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
                }

                if(handled) {
                    getEventName();
                    this.getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
                }
                break;
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean showingInfo = false;
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Podcast_1604923853_3f43d553ed_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if(savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingTrack != null) {
                // A restored pendingTrack means a detail fetch was under way, which counts as
                // showing info for the max-age choice below.
                showingInfo = true;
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
                this.setStatusText(this.statusText);
            }

            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startIntent = this.getIntent();
        if(startIntent != null && savedInstanceState == null) {
            this.autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }

        this.pendingAutoPlay = false;
        // If the manager is not loading or expanding, an expandable list is read from its file and
        // may be expanded later, while a fixed list is built from resources right away.
        if(!Podcast_1604923853_3f43d553ed_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923853_3f43d553ed_track_types, R.array.Podcast_1604923853_3f43d553ed_track_files);
            long maxAge;
            if(this.playlistExpandable) {
                this.refreshActionNeeded = true;
                if(!this.showingTrackInfo && !showingInfo) {
                    // Example: with no info dialog involved, a saved list up to 86400000 ms (24
                    // hours) old is accepted; with the dialog showing or pending, maxAge 0 is
                    // passed instead.
                    maxAge = 86400000L;
                } else {
                    maxAge = 0L;
                }

                this.loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604923853_3f43d553ed/podcast_playlist_154";
                Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Podcast_1604923853_3f43d553ed_track_files, R.array.Podcast_1604923853_3f43d553ed_track_titles, R.array.Podcast_1604923853_3f43d553ed_track_descriptions, R.array.Podcast_1604923853_3f43d553ed_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = this.getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed_Episode";
                // A fixed list is built synchronously from the four resource arrays and shown at
                // once, so no manager broadcast is needed.
                this.playlist = expander.build();
                this.updateListAdapter();
            }
        } else {
            // The manager is already loading or expanding and its broadcast will deliver the list;
            // expandability is recomputed only on a fresh start, since a recreated activity
            // restored it from the Bundle.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923853_3f43d553ed_track_types, R.array.Podcast_1604923853_3f43d553ed_track_files);
                this.refreshActionNeeded = this.playlistExpandable;
            }

            if(Podcast_1604923853_3f43d553ed_PlaylistManager.isExpanding(this)) {
                this.updateRefreshAnimation();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this
        // screen.
        this.setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager)this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if(display != null) {
            this.rotation = display.getRotation();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog newDialog;
        switch(id) {
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            newDialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Podcast_1604923853_3f43d553ed.this.showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    Podcast_1604923853_3f43d553ed.this.showingTrackInfo = false;
                }
            }).create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog cancels the running fetch and removes dialog 3, so
            // its result is not shown.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    if(Podcast_1604923853_3f43d553ed.this.trackInfoTask != null) {
                        Podcast_1604923853_3f43d553ed.this.trackInfoTask.cancel(true);
                        Podcast_1604923853_3f43d553ed.this.trackInfoTask = null;
                        Podcast_1604923853_3f43d553ed.this.pendingTrack = null;
                        Podcast_1604923853_3f43d553ed.this.removeDialog(3);
                    }

                }
            });
            newDialog = progressDialog;
            break;
        default:
            newDialog = super.onCreateDialog(id);
        }

        return newDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if(this.showShareAction) {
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

        if(this.refreshActionNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.refreshSpinning) {
                this.updateRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrack = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        AudioItem track;
        Intent intent;
        switch(item.getItemId()) {
        case R.id.goto_current_track:
            boolean opened = false;
            // "Go to current track" opens the episode screen only when the player holds this
            // playlist with a current index; otherwise no_current_track is toasted.
            if(this.playlist != null && this.audioService != null) {
                boolean isPlaylistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentIndex = this.playlist.getCurrentIndex();
                if(isPlaylistActive && currentIndex != -1) {
                    intent = new Intent(this, Podcast_1604923853_3f43d553ed_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentIndex);
                    Podcast_1604923853_3f43d553ed_PlaylistManager.setCurrentPlaylist(this.playlist);
                    this.startActivity(intent);
                    opened = true;
                }
            }

            if(!opened) {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        case R.id.preferences:
            handled = true;
            intent = new Intent(this, PodcastPreferences.class);
            this.startActivity(intent);
            break;
        case R.id.refresh:
            handled = true;
            // The scroll position is saved before expanding so the list can return to it when the
            // expanded list arrives through updateListAdapter.
            this.saveListState();
            this.expandPlaylist();
            getEventName();
            this.getString(R.string.Podcast_1604923853_3f43d553ed_activity_title);
            break;
        case R.id.repeat_mode_all:
            if(this.playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, (String)null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_off:
            if(this.playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.OFF, (String)null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if(this.playlist != null) {
                this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, (String)null);
                handled = true;
            }
            break;
        case R.id.shuffle_mode_off:
        case R.id.shuffle_mode_on:
            break;
        case R.id.share:
            handled = true;
            String shareText = "";
            // When the player is prepared, its now-playing text (unless it is the no_track string)
            // and the current item's URI are shared; otherwise the local current track is
            // described by buildNowPlayingText, and the activity title is the last fallback.
            if(this.audioService != null && this.audioService.isPrepared()) {
                String title = this.audioService.getNowPlayingText();
                if(title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                    shareText = this.getString(R.string.listening_to, new Object[]{title});
                }

                track = this.audioService.getCurrentItem();
                if(track != null) {
                    if(shareText.length() > 0) {
                        shareText = shareText + " ";
                    }

                    shareText = shareText + track.uri;
                }
            } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                track = this.playlist.getCurrentItem();
                shareText = this.buildNowPlayingText(track);
            }

            if(shareText.length() == 0) {
                String activityTitle = ActivityUtils.getActivityTitle(this, this.selectedIndex);
                shareText = this.getString(R.string.listening_to, new Object[]{activityTitle});
            }

            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", shareText);
            this.startActivity(intent);
            break;
        case R.id.stop:
            handled = true;
            if(this.audioService != null) {
                intent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                this.startService(intent);
            }
            break;
        default:
            break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case 2:
                // Each detail section has a heading, a rule line and a text; empty or null values
                // hide all three with GONE so no empty heading remains. An empty title shows
                // track_has_no_title instead.
                if(this.showingTrackInfo && this.trackInfoView != null) {
                    TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                    if(textView != null) {
                        String titleText;
                        if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            titleText = this.trackInfoTitle;
                        } else {
                            titleText = this.getString(R.string.track_has_no_title);
                        }

                        textView.setText(titleText);
                    }

                    View separator = this.trackInfoView.findViewById(R.id.artist_heading);
                    View separator1 = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView headingView1 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                    if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if(separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.VISIBLE);
                        }

                        if(headingView1 != null) {
                            headingView1.setText(this.trackInfoArtist);
                            headingView1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(separator != null) {
                            separator.setVisibility(View.GONE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.GONE);
                        }

                        if(headingView1 != null) {
                            headingView1.setVisibility(View.GONE);
                        }
                    }

                    separator = this.trackInfoView.findViewById(R.id.album_heading);
                    separator1 = this.trackInfoView.findViewById(R.id.album_line);
                    headingView1 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                    if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if(separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.VISIBLE);
                        }

                        if(headingView1 != null) {
                            headingView1.setText(this.trackInfoAlbum);
                            headingView1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(separator != null) {
                            separator.setVisibility(View.GONE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.GONE);
                        }

                        if(headingView1 != null) {
                            headingView1.setVisibility(View.GONE);
                        }
                    }

                    separator = this.trackInfoView.findViewById(R.id.year_heading);
                    separator1 = this.trackInfoView.findViewById(R.id.year_line);
                    headingView1 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                    if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if(separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.VISIBLE);
                        }

                        if(headingView1 != null) {
                            headingView1.setText(this.trackInfoYear);
                            headingView1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(separator != null) {
                            separator.setVisibility(View.GONE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.GONE);
                        }

                        if(headingView1 != null) {
                            headingView1.setVisibility(View.GONE);
                        }
                    }

                    separator = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    separator1 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    headingView1 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if(separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.VISIBLE);
                        }

                        if(headingView1 != null) {
                            headingView1.setText(this.trackInfoShoutcast);
                            headingView1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(separator != null) {
                            separator.setVisibility(View.GONE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.GONE);
                        }

                        if(headingView1 != null) {
                            headingView1.setVisibility(View.GONE);
                        }
                    }

                    separator = this.trackInfoView.findViewById(R.id.description_heading);
                    separator1 = this.trackInfoView.findViewById(R.id.description_line);
                    headingView1 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                    if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if(separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.VISIBLE);
                        }

                        if(headingView1 != null) {
                            headingView1.setText(this.trackInfoDescription);
                            headingView1.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the text has been laid out;
                            // trackInfoScrollY is 0 for new info and the saved offset after
                            // recreation.
                            final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                            if(scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, Podcast_1604923853_3f43d553ed.this.trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if(separator != null) {
                            separator.setVisibility(View.GONE);
                        }

                        if(separator1 != null) {
                            separator1.setVisibility(View.GONE);
                        }

                        if(headingView1 != null) {
                            headingView1.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                final AudioItem track = this.pendingTrack;
                if(track != null) {
                    // Live streams are fetched with Downloader unless the URI equals lastBadHtml,
                    // in which case showTrackInfo runs at once with the empty result.
                    if(track.type.isLiveStream()) {
                        if(this.isNewBadHtml(track.uri)) {
                            this.pendingTrack = track;
                            Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                                @Override
                                public final void onDownloadComplete(DownloadResult result) {
                                    // A null result records this stream's URI, so the next request
                                    // for it skips the download and shows the title only.
                                    if(result == null) {
                                        Podcast_1604923853_3f43d553ed.this.lastBadHtml = track.uri;
                                    }

                                    Podcast_1604923853_3f43d553ed.this.showTrackInfo(track, result);
                                }
                            });
                            this.trackInfoTask = downloader;
                            downloader.execute(new String[]{track.uri});
                        } else {
                            this.showTrackInfo(track, DownloadResult.empty());
                        }
                    } else {
                        // Other tracks read embedded metadata; the listener copies title, artist,
                        // album and year or falls back to the item title with blank fields, then
                        // posts the dialog swap to the UI thread.
                        this.pendingTrack = track;
                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public final void onMetadataLoaded(TrackInfo metadata) {
                                Podcast_1604923853_3f43d553ed.this.trackInfoTask = null;
                                Podcast_1604923853_3f43d553ed.this.pendingTrack = null;
                                if(metadata != null) {
                                    Podcast_1604923853_3f43d553ed.this.trackInfoTitle = metadata.title;
                                    Podcast_1604923853_3f43d553ed.this.trackInfoArtist = metadata.artist;
                                    Podcast_1604923853_3f43d553ed.this.trackInfoAlbum = metadata.album;
                                    Podcast_1604923853_3f43d553ed.this.trackInfoYear = metadata.year;
                                } else {
                                    Podcast_1604923853_3f43d553ed.this.trackInfoTitle = track.title;
                                    Podcast_1604923853_3f43d553ed.this.trackInfoArtist = "";
                                    Podcast_1604923853_3f43d553ed.this.trackInfoAlbum = "";
                                    Podcast_1604923853_3f43d553ed.this.trackInfoYear = "";
                                }

                                Podcast_1604923853_3f43d553ed.this.trackInfoShoutcast = "";
                                Podcast_1604923853_3f43d553ed.this.trackInfoDescription = track.description;
                                if(Podcast_1604923853_3f43d553ed.this.handler != null) {
                                    Podcast_1604923853_3f43d553ed.this.handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Podcast_1604923853_3f43d553ed.this.removeDialog(3);
                                            Podcast_1604923853_3f43d553ed.this.trackInfoScrollY = 0;
                                            Podcast_1604923853_3f43d553ed.this.showingTrackInfo = true;
                                            Podcast_1604923853_3f43d553ed.this.showDialog(2);
                                        }
                                    });
                                }
                            }
                        };
                        if(track.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            this.trackInfoTask = assetTask;

                            try {
                                String uri = track.uri;
                                String folder = this.playlist != null ? this.playlist.folder : null;
                                // Example: folder "podcast" and URI "ep1.mp3" give
                                // "podcast/ep1.mp3"; a null or empty folder uses the URI alone.
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the fetch is abandoned, the
                                // progress dialog removed and an error toasted.
                                e.printStackTrace();
                                this.trackInfoTask = null;
                                this.pendingTrack = null;
                                if(this.handler != null) {
                                    this.handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Podcast_1604923853_3f43d553ed.this.removeDialog(3);
                                            Toast.makeText(Podcast_1604923853_3f43d553ed.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                            this.trackInfoTask = loadTask;
                            loadTask.execute(new String[]{track.uri});
                        }
                    }
                } else if(this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Podcast_1604923853_3f43d553ed.this.removeDialog(3);
                            Toast.makeText(Podcast_1604923853_3f43d553ed.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                return;
            }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if(item != null) {
            boolean visible = false;
            if(this.playlist != null && this.audioService != null) {
                boolean active = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentIndex = this.playlist.getCurrentIndex();
                if(active && currentIndex != -1) {
                    visible = true;
                }
            }

            item.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setTrackAsSound(this.permissionTrackIndex, 1);
                }
                break;
            case 2:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setTrackAsSound(this.permissionTrackIndex, 2);
                }
                break;
            case 3:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setTrackAsSound(this.permissionTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.permissionRequestType = -1;
        this.permissionTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604923853_3f43d553ed_PlaylistManager.readStatus(this);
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
        this.configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrack);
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
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        Intent startCacheIntent;
        if(!this.audioServiceBound && !this.audioServiceStarting) {
            this.audioServiceStarting = true;
            startCacheIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", (Uri)null, this, AudioService.class);
            startCacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            this.bindService(startCacheIntent, this.audioConnection, 1);
        }

        if(!this.cacheServiceBound && !this.cacheServiceStarted) {
            this.cacheServiceStarted = true;
            startCacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(startCacheIntent);
            this.bindService(startCacheIntent, this.cacheConnection, 65);
        } else if(this.cacheServiceBound && this.cacheService != null) {
            this.cacheService.mergeAndDelete("audio_cache.dat");
            this.cacheService.setCurrentFile("Podcast_1604923853_3f43d553ed_cache.dat");
        }

        IntentFilter filter;
        if(this.cacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new Podcast_1604923853_3f43d553ed.AudioCacheServiceReceiver();
            if(this.cacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.cacheReceiver, filter);
            }
        }

        if(this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast_1604923853_3f43d553ed.AudioServiceReceiver();
            if(this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Podcast_1604923853_3f43d553ed.SetRingtoneReceiver();
            if(this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if(this.playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Podcast_1604923853_3f43d553ed.PlaylistManagerReceiver();
            if(this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Podcast_1604923853_3f43d553ed_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheStatusTask != null) {
            this.cacheStatusTask.cancel(true);
            this.cacheStatusTask = null;
        }

        if(this.audioServiceBound) {
            this.unbindService(this.audioConnection);
            this.audioServiceBound = false;
            this.audioServiceStarting = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
        // The adapter is detached from the cache before the service is released and unbound, so
        // rows stop querying it.
        if(adapter != null) {
            adapter.setCache((CacheSnapshot)null);
        }

        AudioCacheService.release(this, this.cacheService);
        if(this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
            this.cacheServiceStarted = false;
            this.cacheService = null;
        }

        if(this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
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

        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    // Reconciles the cache service's per-track status with storage and the current playback.
    final class CacheStatusTask extends AsyncTask {
        /**
         * Creates a pass; execute runs doInBackground off the UI thread and onPostExecute on it.
         */
        public CacheStatusTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The service references are copied into locals at the start, so clearing the fields
            // later does not affect this pass.
            final AudioCacheService cache = Podcast_1604923853_3f43d553ed.this.cacheService;
            final AudioService audioService = Podcast_1604923853_3f43d553ed.this.audioService;
            boolean changed = false;
            Playlist playlist = Podcast_1604923853_3f43d553ed.this.playlist;
            if(playlist != null && cache != null) {
                boolean isExternalStorageMounted = StorageUtils.isStorageAvailable();
                boolean allowCaching = StorageUtils.isStreamAllowed();
                if(audioService != null) {
                    boolean isSamePlaylist = Podcast_1604923853_3f43d553ed.this.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the player is on another playlist, currentItem is AudioItem.empty(),
                    // and the isSamePlaylist checks below leave the status updates for the current
                    // track out.
                    AudioItem currentItem = isSamePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = Podcast_1604923853_3f43d553ed.this.playlist.size();

                    for(int i = 0; i < size && !this.isCancelled(); ++i) {
                        AudioItem item = Podcast_1604923853_3f43d553ed.this.playlist.getItem(i);
                        if(item != null) {
                            String uri = item.uri;
                            boolean current = item.isSameAs(currentItem);
                            if(cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A downloaded flag is cleared when storage is unavailable or the
                                // file is missing, for example after the file was deleted outside
                                // the app; a DOWNLOADED status without the flag is either
                                // confirmed or reset to NONE depending on the file.
                                if(cacheItem.downloaded) {
                                    if(!(isExternalStorageMounted && Podcast_1604923853_3f43d553ed.this.cachedFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if(cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if(isExternalStorageMounted && Podcast_1604923853_3f43d553ed.this.cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items are restarted when streaming/caching is allowed; a
                                // track marked playing or streaming that is no longer current is
                                // set to STOPPED.
                                if(allowCaching && status == CacheItem.CacheStatus.QUEUED) {
                                    if(item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isSamePlaylist || !current)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track gets STREAMING or PLAYING while playing, PAUSED
                            // while paused; a stopped player leaves its status unchanged.
                            if(isSamePlaylist && current) {
                                if(audioService.isPlaying()) {
                                    if(audioService.isStreaming()) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }

                                    changed = true;
                                } else if(audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a player, only the downloaded flags and DOWNLOADED statuses are
                    // reconciled with the files on storage.
                    int size = Podcast_1604923853_3f43d553ed.this.playlist.size();

                    for(int i = 0; i < size && !this.isCancelled(); ++i) {
                        AudioItem item = Podcast_1604923853_3f43d553ed.this.playlist.getItem(i);
                        if(item != null) {
                            String uri = item.uri;
                            if(cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if(cacheItem.downloaded) {
                                    if(!(isExternalStorageMounted && Podcast_1604923853_3f43d553ed.this.cachedFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if(cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if(isExternalStorageMounted && Podcast_1604923853_3f43d553ed.this.cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if(Podcast_1604923853_3f43d553ed.this.playlist != null) {
                AudioCacheService service = cache;
            }

            // Reports whether any status changed; onPostExecute redraws the rows only then, and
            // not after cancellation.
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if(!this.isCancelled() && changed.booleanValue() && Podcast_1604923853_3f43d553ed.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1604923853_3f43d553ed.this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Reacts to cache broadcasts: STATUS_CHANGE redraws rows, DELETED toasts when the URI belongs
     * to this playlist, LOADED reruns the status pass, and ERROR toasts the message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RecyclerView.Adapter adapter;
            String extra;
            if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                adapter = Podcast_1604923853_3f43d553ed.this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if(!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    extra = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if(extra != null && extra.length() > 0 && Podcast_1604923853_3f43d553ed.this.playlist != null && Podcast_1604923853_3f43d553ed.this.playlist.indexOfUri(extra) != -1) {
                        Toast.makeText(Podcast_1604923853_3f43d553ed.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    extra = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Only the common cache file and this screen's own file trigger a pass; loads
                    // for other screens' files are ignored.
                    if(extra != null && (extra.equals("audio_cache.dat") || extra.equals("Podcast_1604923853_3f43d553ed_cache.dat"))) {
                        Podcast_1604923853_3f43d553ed.this.startCacheStatusTask();
                        adapter = Podcast_1604923853_3f43d553ed.this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if(!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    extra = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if(extra != null && extra.length() > 0) {
                        Toast.makeText(Podcast_1604923853_3f43d553ed.this, extra, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                extra = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(extra != null && extra.length() > 0 && Podcast_1604923853_3f43d553ed.this.playlist != null) {
                    Podcast_1604923853_3f43d553ed.this.playlist.indexOfUri(extra);
                }
            }

        }
    }

    /**
     * Ignores every player broadcast unless the player holds this playlist. STATE_CHANGED redraws
     * rows, POSITION_CHANGED moves the seek bar and time text, and ERROR shows the message in the
     * title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Podcast_1604923853_3f43d553ed.this.isPlaylistPlaying()) {
                if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = Podcast_1604923853_3f43d553ed.this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                    if(Podcast_1604923853_3f43d553ed.this.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        Podcast_1604923853_3f43d553ed.this.seekBar.setProgress(seekPosition);
                        if(Podcast_1604923853_3f43d553ed.this.currentTimeView == null) {
                            Podcast_1604923853_3f43d553ed.this.currentTimeView = (TextView)Podcast_1604923853_3f43d553ed.this.findViewById(R.id.time_current);
                        }

                        if(Podcast_1604923853_3f43d553ed.this.currentTimeView != null) {
                            Podcast_1604923853_3f43d553ed.this.currentTimeView.setText(FormatUtils.formatMilliseconds(seekPosition));
                        }
                    }
                } else if(!"com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
                        && !"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        Podcast_1604923853_3f43d553ed.this.setStatusText(errorMessage);
                    }
                }

            }
        }
    }

    /**
     * Installs lists delivered by the playlist manager, expands when a load fails, and stops the
     * spinner after expansion or an expansion error.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean samePlaylistPlaying;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            Playlist loadedPlaylist;
            if("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the list is replaced, so it compares the player with the
                // previous list; it is also true when the player has no list yet.
                samePlaylistPlaying = Podcast_1604923853_3f43d553ed.this.audioService != null && (Podcast_1604923853_3f43d553ed.this.audioService.getPlaylist() == null || Podcast_1604923853_3f43d553ed.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604923853_3f43d553ed.this.playlist));
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = Podcast_1604923853_3f43d553ed.this.getShuffleMode();
                loadedPlaylist = Podcast_1604923853_3f43d553ed_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    Podcast_1604923853_3f43d553ed.this.playlist = loadedPlaylist;
                    // Loaded lists are forced to repeat OFF and the shuffle mode from
                    // getShuffleMode before they are synced, shown and saved.
                    Podcast_1604923853_3f43d553ed.this.playlist.repeatMode = repeatMode;
                    Podcast_1604923853_3f43d553ed.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604923853_3f43d553ed.this.syncWithServicePlaylist(Podcast_1604923853_3f43d553ed.this.playlist);
                    Podcast_1604923853_3f43d553ed.this.updateListAdapter();
                    // The list is written back after loading, so the saved file holds the repeat
                    // and shuffle values set here.
                    Podcast_1604923853_3f43d553ed.this.savePlaylist();
                    if(samePlaylistPlaying) {
                        Podcast_1604923853_3f43d553ed.this.audioService.setPlaylist(Podcast_1604923853_3f43d553ed.this.playlist);
                        Podcast_1604923853_3f43d553ed.this.audioService.playerType = 2;
                    }

                    Podcast_1604923853_3f43d553ed.this.supportInvalidateOptionsMenu();
                }
            } else if("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to rebuilding the list from resources.
                Podcast_1604923853_3f43d553ed.this.expandPlaylist();
            } else if("com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                samePlaylistPlaying = Podcast_1604923853_3f43d553ed.this.audioService != null && (Podcast_1604923853_3f43d553ed.this.audioService.getPlaylist() == null || Podcast_1604923853_3f43d553ed.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604923853_3f43d553ed.this.playlist));
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = Podcast_1604923853_3f43d553ed.this.getShuffleMode();
                loadedPlaylist = Podcast_1604923853_3f43d553ed_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    Podcast_1604923853_3f43d553ed.this.playlist = loadedPlaylist;
                    Podcast_1604923853_3f43d553ed.this.playlist.repeatMode = repeatMode;
                    Podcast_1604923853_3f43d553ed.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604923853_3f43d553ed.this.syncWithServicePlaylist(Podcast_1604923853_3f43d553ed.this.playlist);
                    Podcast_1604923853_3f43d553ed.this.updateListAdapter();
                    if(samePlaylistPlaying) {
                        Podcast_1604923853_3f43d553ed.this.audioService.setPlaylist(Podcast_1604923853_3f43d553ed.this.playlist);
                        Podcast_1604923853_3f43d553ed.this.audioService.playerType = 2;
                    }

                    Podcast_1604923853_3f43d553ed.this.supportInvalidateOptionsMenu();
                }

                // This runs even when getCurrentPlaylist returns null, so the refresh spinner
                // started by expandPlaylist always stops once expansion is reported.
                Podcast_1604923853_3f43d553ed.this.stopRefreshAnimation();
            } else if(!"com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604923853_3f43d553ed.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if(status != null) {
                    // valueOf throws IllegalArgumentException if the extra is not a PlaylistStatus
                    // name; only ERROR_EXPANDING leads to any action.
                    switch(PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Podcast_1604923853_3f43d553ed.this.stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604923853_3f43d553ed.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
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
}
