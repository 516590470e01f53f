/*
 * Shows a podcast's episode list and drives playback, downloads and episode info for it. The
 * Playlist comes either straight from track resource arrays or from the playlist manager service,
 * which loads a saved JSON file or expands the resources and answers with local broadcasts; new
 * playlists go to the PlaylistAdapter2 that draws the rows and are offered to the bound
 * AudioService. AudioCacheService keeps per-URI download status and saved positions, which
 * CacheSyncTask reconciles with files on disk and with the player's state. onStart binds both
 * services and registers four local receivers, and onStop saves, unbinds and unregisters them. The
 * playlist, audioService and audioCacheService fields are the shared state that nearly every
 * handler reads.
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
import android.content.pm.PackageManager;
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
 * Receives row clicks and context-menu creation from PlaylistAdapter2, and clicks from the
 * transport buttons. A context-menu choice comes back through onContextItemSelected, with the
 * action in the group id and the track index in the item id.
 */
public class Podcast_1604912593_db2177b769
extends MivorioActivity
implements View.OnClickListener, PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener {
    /**
     * Static, so one instance serves every instance of this activity; isAdEnabled asks it with the
     * key "none".
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Static switch read in onCreateItemContextMenu; while it is true, uncached remote items can
     * be offered the download entries (groups 11 and 12).
     */
    private static boolean allowCacheDownload = true;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private LocalBroadcastManager broadcastManager;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private MenuItem refreshMenuItem;
    /**
     * Created once by setRepeatMode and then reused, so a new message replaces the text of the
     * existing toast instead of making another one.
     */
    private Toast toast = null;
    /**
     * The list that is shown and sent to the player. It is replaced by the manager's playlist on
     * PLAYLIST_LOADED or PLAYLIST_EXPANDED, or by the service's own playlist on connect when that
     * isSamePlaylist. It stays null until a load, an expansion or a direct build finishes, which
     * is why handlers check it.
     */
    private Playlist playlist;
    /**
     * True when the track resources must be expanded by the playlist manager; onCreate and
     * onRestart then load or expand, and onStop saves the playlist file. Saved in instance state
     * under PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item is kept; it is set when the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a refresh spinner that was asked for before the menu existed; onCreateOptionsMenu
     * replays it and clearRefreshProgress drops it.
     */
    private boolean startProgressPending;
    /**
     * Used together with autoPlayTrack, and consumed once by the audio connection or by
     * bindAdapter; onCreate resets it to false.
     */
    private boolean autoPlayPending;
    /**
     * Track to start once the service and the playlist are ready. It comes from the launch
     * intent's AutoPlayTrack extra on a fresh start only; -1 means none, and it goes back to -1
     * after one attempt.
     */
    private int autoPlayTrack;
    /**
     * Last text written by setStatusMessage; it is saved as StatusText and written back to the
     * title view in onCreate.
     */
    private String statusText;
    /**
     * True while dialog 2 (track info) is showing; its OK button or cancelling clears it, and it
     * is saved so onCreate can tell that a restore is under way.
     */
    boolean showingTrackInfo;
    /**
     * Set when the framework retains a non-configuration instance and cleared in onPause.
     */
    private boolean retainedInstance;
    /**
     * Passed to ActivityUtils.getActivityTitle when a share text needs a fallback.
     */
    int selectedIndex = -1;
    /**
     * Context-menu group and track index of a ringtone, notification or alarm request that is
     * waiting on a permission or on the settings screen; -1 means none. The dialogs' negative and
     * cancel paths and onRequestPermissionsResult reset both values.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * Last colour index given to applyColors; -1 is ignored.
     */
    private int navigationIndex;
    private int textColor = -536870913;
    private int highlightColor = -536870913;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * audioBound2 is true from onServiceConnected until onStop or a disconnection. audioBinding
     * marks a bind that has already been requested, so onStart does not bind again before the
     * connection arrives. onStop clears both.
     */
    private boolean audioBound2;
    private boolean audioBinding;
    /**
     * The same pair for the cache service: cacheStarted stops onStart from starting and binding
     * again while a bind is pending.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    /**
     * Service instances taken from the binders; they stay null until the connections fire, so uses
     * check them for null.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheSnapshot cacheListener;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Most recently started sync; each start overwrites this reference, and onStop cancels the
     * task held here.
     */
    private CacheSyncTask cacheRefreshTask;
    /**
     * These three flags gate context-menu groups 1, 2 and 3; the constructor sets all three false.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    /**
     * shareEnabled adds and handles the share entry (group 4); showShareAction keeps the share
     * action in the options menu.
     */
    private boolean shareEnabled;
    private boolean showShareAction;
    /**
     * Flips on each blink tick, so the current-time view alternates between visible and invisible.
     */
    private boolean blinkHelper;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity; the dialog runnables are posted through it so they run there.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation read in onCreate; -1 until then.
     */
    private int displayRotation;

    /**
     * Content view of dialog 2. It is inflated in onCreateDialog and filled in onPrepareDialog,
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the description in dialog 2, applied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Contents of dialog 2. They are saved in and restored from instance state, so after a
     * rotation onPrepareDialog rebuilds the same content without fetching again. A null or empty
     * value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 shows; it is saved as
     * GettingTrackInfo so a restored activity can fetch again.
     */
    AudioItem pendingItem;
    /**
     * Running info fetch; it is cancelled when dialog 3 is cancelled or the activity is destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * Compared with item URIs by isNewHtml; a live stream whose URI equals it skips the station
     * download and shows empty station data. Saved as LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Starts with no auto-play track, sharing on and the three sound flags off. With those flags
     * off, context-menu groups 1 to 3 do nothing in onContextItemSelected.
     */
    public Podcast_1604912593_db2177b769(){
        currentTimeView=null;
        trackTitleView=null;
        refreshMenuItem=null;
        ringtoneEnabled=false;
        notificationEnabled=false;
        alarmEnabled=false;
        shareEnabled=true;
        showShareAction=true;
        displayRotation=-1;
        toast=null;
        autoPlayTrack=-1;

    }

    /**
     * On connect, the service's playlist is adopted only when it isSamePlaylist as ours, which keeps the
     * service's current index and state. An empty or missing service playlist is replaced by ours.
     * A different non-empty playlist in the service is left alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        // On connection, and only when the activity already has a playlist, reconciles that
        // playlist with the service's, starts a cache sync and then performs any pending
        // auto-play.
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service comes from the reference held by the WeakBinder; a null result skips all
            // of the playlist handling below.
            audioService = (AudioService)((WeakBinder)iBinder).reference.get();
            audioBound2 = true;
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                if (pl != null && pl.size() != 0) {
                    // Only use the service's playlist if new and old are similar.
                    if (playlist.isSamePlaylist(pl)) {
                        playlist = pl;
                        // Player type 2 and auto-play are set at each hand-over to the service in
                        // this activity, and the PLAY intents carry the same type.
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604912593_db2177b769.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(pl);
                        }
                    }
                } else {
                    // The service has no playlist yet, so send it ours.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // A sync starts once the service is known, so the cached statuses (PLAYING,
                // STREAMING, PAUSED) match what the player is doing.
                cacheRefreshTask=new CacheSyncTask();
                if (cacheRefreshTask!=null){
                    cacheRefreshTask.execute(new Void[]{});
                }
                // An explicit track takes priority over autoPlayPending. Both are cleared after
                // one attempt, so a later reconnect does not restart playback.
                if (autoPlayTrack>=0){
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack=-1;
                    autoPlayPending=false;

                }else if (autoPlayPending){

                    playTrackAt(0);
                    autoPlayPending=false;
                }
            }
            // Rebuilds the options menu so onPrepareOptionsMenu checks again whether
            // goto_current_track can be shown now that a service exists.
            supportInvalidateOptionsMenu();
        }
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared here; the audioService reference is dropped in onDestroy.
            audioBound2 = false;
        }
    };

    /**
     * On connection, loads the cache files, gives the cache to the adapter and runs a sync; on
     * disconnection, the adapter loses the cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService)((WeakBinder)iBinder).reference.get();
            cacheBound = true;
            // Load the shared and the per-activity cache files.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604912593_db2177b769_cache.dat");
            // Auto-play is turned back on only when the service holds this same playlist.
            if (audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist())){
                audioService.setAutoPlay(true);
            }
            // The adapter reads download state and saved positions for each row from the cache.
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                if (adapter!=null){
                    adapter.setCache(audioCacheService);
                }
            // Loading the cache files can change statuses, so a sync reconciles them with the
            // files and with the player.
            cacheRefreshTask=new CacheSyncTask();
            if (cacheRefreshTask!=null){
                cacheRefreshTask.execute(new Void[]{});
            }

        }
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // The adapter gets a null cache so its rows stop asking a service that is gone.
            cacheBound = false;
            cacheListener=null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter!=null){
                adapter.setCache((CacheSnapshot)null);
            }
        }
    };

    /**
     * Handed to BlinkTimer. Each run toggles the current-time view, and a run does nothing until
     * that view has been found.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable(){
        @Override
        public final void run(){
            if (currentTimeView!=null){
                currentTimeView.setVisibility(blinkHelper ? View.VISIBLE : View.INVISIBLE);
                blinkHelper=!blinkHelper;
            }
        }
    });

    /**
     * Copies the player position to the seek bar and the time label, then reposts itself while the
     * service reports that it is playing. It stops by itself after a pause or a stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService!=null){
                if (seekBar!=null){
                    int n=audioService.getPosition();
                    // getPosition returns -1 when there is no position; the label then shows 0:00
                    // and the bar gets -1, which ProgressBar clamps to its minimum.
                    if (n!=-1){
                        seekBar.setProgress(n);

                        // The label is looked up on first use and then kept in currentTimeView.
                        if (currentTimeView==null){
                            currentTimeView=(TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView!=null){
                            currentTimeView.setText(FormatUtils.formatMilliseconds(n));
                        }

                    }else{
                        seekBar.setProgress(n);
                        if (currentTimeView==null){
                            currentTimeView=(TextView)findViewById(R.id.time_current);
                        }
                        if (currentTimeView!=null){
                            currentTimeView.setText("0:00");
                        }
                    }

                    // Keep updating while the track is playing.
                    if (audioService.isPlaying()){
                        // Posting through the seek bar uses the view's message queue, so the next
                        // update runs on the UI thread 1000 ms later.
                        seekBar.postDelayed(progressUpdater,1000);
                    }
                }
            }
        }
    };



    /**
     * Collapses the refresh action view that startRefreshProgress expanded, and clears the pending
     * flag so onCreateOptionsMenu does not start it again. Called on PLAYLIST_EXPANDED, on
     * ERROR_EXPANDING and in onStop.
     */
    private void clearRefreshProgress(){
        if (this.refreshMenuItem!=null){
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressPending=false;
    }

    /**
     * The playlist goes to the manager through its static setCurrentPlaylist before the service starts,
     * because the SAVE intent carries only the file name. Keep this order.
     */
    private void savePlaylistFile(){
        // Uses the same file name as the LOAD and EXPAND requests, so the file saved here is the
        // one that requestPlaylistLoad reads back.
        Intent intent=new Intent("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.action.SAVE", null, this, Podcast_1604912593_db2177b769_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604912593_db2177b769_playlist.json");
        Podcast_1604912593_db2177b769_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent that serves as the auto-play intent of a
     * download request. With flags 0, an existing PendingIntent whose intent and request code
     * match is returned unchanged, extras included, so callers pass a fresh code from
     * RequestCodes.next().
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int track, String title, int requestCode){
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, track, title), 0);
    }

    /**
     * Builds an explicit PLAY intent for AudioService carrying the track index, player type 2, the
     * playlist id when a playlist is given, the manager's action prefix and any non-empty title.
     * As PLAYLIST_LOAD_INTENT it also carries a PendingIntent that starts the manager's LOAD of
     * the saved playlist file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int track, String title){
        Intent intent=new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist!=null){
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604912593_db2177b769_PlaylistManager.getActionPrefix());
        // A null or empty title leaves out the TITLE extra instead of sending an empty one.
        if (title!=null && !title.isEmpty()){
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent=Podcast_1604912593_db2177b769_PlaylistManager.createLoadIntent(context, "Podcast_1604912593_db2177b769_playlist.json");
        // A new request code on each call keeps this PendingIntent from matching an earlier one.
        PendingIntent pendingIntent=PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return intent;
    }

    /**
     * Builds the share text: the title, then artist, album and a formatted date in parentheses,
     * then the URI. For title "Ep 1", album "Show" and no artist or date, the text is "Ep 1 (Show)
     * " followed by the URI. With no title only the URI is used, and a null item gives an empty
     * part; the result always goes through the listening_to string.
     */
    private String buildListeningText(AudioItem item){
        String listening="";
        if (item!=null){
            String title=item.title;
            if (title!=null && title.length()>0){
                String artist=item.artist;
                String album=item.album;
                String dateText=item.date;
                boolean hasArtist=artist!=null && artist.length()>0;
                boolean hasAlbum=album!=null && album.length()>0;
                boolean hasDate=dateText!=null && dateText.length()>0;
                String text=title;
                // Parentheses appear only when at least one of artist, album or date is present.
                // Each later part is joined with ", " and the first part with nothing.
                if (hasArtist || hasAlbum || hasDate){
                    text+=" (";
                    Date date = null;
                    if (hasArtist){
                        text+=artist;
                        if (hasAlbum){
                            text+=", "+album;
                        }
                        if (hasDate){
                            date=DateParser.parse(dateText);
                            text+=", "+DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }else if (hasAlbum){
                        text+=album;
                        if (hasDate){
                            date=DateParser.parse(dateText);
                            text+=", "+DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }else if (hasDate){
                        date=DateParser.parse(dateText);
                        text+=DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text+=")";
                }
                // The title has made text non-empty, so a space always separates it from the URI.
                listening=(text.length()>0?text+" ":text)+item.uri;
            }else{
                String uri=item.uri;
                if (uri!=null && uri.length()>0){
                    listening+=item.uri;
                }
            }
        }
        return getString(R.string.listening_to,listening);
    }

    /**
     * Asks the playlist manager to LOAD the saved JSON, accepting it only if it is at most age
     * milliseconds old; 86400000 is 24 hours. The answer comes back to PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
     */
    private void requestPlaylistLoad(long age){
        Intent intent=new Intent("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.action.LOAD", null, this, Podcast_1604912593_db2177b769_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604912593_db2177b769_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
        startService(intent);
    }
    /**
     * Clears the pending fetch, then posts the dialog work through handler. A result other than
     * the empty one fills the title with the stream's song and builds a station status block;
     * otherwise only the item title is used. Artist, album and year are cleared for streams.
     */
    private void showTrackInfoDialog(final AudioItem item, final DownloadResult result){
        pendingItem=null;
        infoTask=null;
        if (handler!=null){
            final Runnable r=new Runnable(){
                @Override
                public final void run(){
                    removeDialog(3);
                    if (result!=null && result!=DownloadResult.empty()){
                        String newline=System.getProperty("line.separator");
                        // With song title "Live set" and item title "Radio", the title becomes
                        // "Radio", two line separators, then "Live set"; an empty song title
                        // leaves just "Radio".
                        trackInfoTitle=result.getSongTitle().length()>0?item.title+newline+newline+result.getSongTitle():item.title;
                        // A non-zero online value is shown as online, zero as offline.
                        String online=getString(result.online!=0?R.string.metadata_status_online:R.string.metadata_status_offline);
                        // Each status line is a formatted string resource, and the lines are
                        // joined with the platform line separator into the stream section.
                        String currentListeners=getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        String peak=getString(R.string.metadata_peak_listeners, result.peakListeners);
                        String max=getString(R.string.metadata_max_listeners, result.maxListeners);
                        String bitrate=getString(R.string.metadata_bitrate, result.bitrate);
                        trackInfoShoutcast=online+newline+currentListeners+newline+peak+newline+max+newline+bitrate;
                    }else{
                        trackInfoTitle=item.title;
                        trackInfoShoutcast="";
                    }

                    trackInfoArtist="";
                    trackInfoAlbum="";
                    trackInfoYear="";
                    trackInfoDescription=item.description;
                    trackInfoScrollY=0;
                    showingTrackInfo=true;
                    // Progress dialog 3 was removed above, so the info dialog takes its place.
                    showDialog(2);
                    String itemHashString=item.uri;
                    isNewHtml(itemHashString);
                }
            };
            handler.post(r);
        }
    }

    /**
     * Applies the mode to the service and to the local playlist, and stores it under its enum name
     * as REPEAT_MODE in the preference file named for SoundBoardActivity. It then shows message in
     * the shared toast; a null or empty message, which the options menu passes, shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message){
        if (audioService!=null){
            audioService.setRepeatMode(mode);
        }
        if (playlist!=null){
            playlist.repeatMode=mode;
        }
        SharedPreferences preferences=getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences!=null){
            SharedPreferences.Editor editor=preferences.edit();
            if (editor!=null){
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously on this thread and returns whether it succeeded;
                // that result is not read.
                editor.commit();
            }
        }
        if (message!=null && message.length()>0){
            if (message!=null && message.length()>0){
                if (toast==null){
                    toast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast!=null){
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Both buttons share listener, which tells them apart by which; pressing back or touching
     * outside the dialog goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener){
        final Dialog dialog=new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
    }

    /**
     * True for a non-null string that differs from lastBadHtml. Null gives false, and while
     * lastBadHtml is null any non-null string counts as new.
     */
    private boolean isNewHtml(String htmlString){
        return (htmlString!=null && !htmlString.equals(lastBadHtml));
    }

    /**
     * Checks storage write permission for a sound request. If it is not granted, shows the
     * rationale dialog when one is needed or asks at once, and onRequestPermissionsResult finishes
     * the work. If it is granted, sets the sound straight away and clears the pending request.
     */
    private void handleStoragePermission(int group, int itemIndex){
        pendingPermissionGroup=group;
        pendingPermissionItem=itemIndex;
        // The group id is also the request code for the permission request.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")!=0){
            // If the user has denied the permission before, explain why it is needed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")){
                DialogInterface.OnClickListener buttonListener=
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // OK keeps the pending group and item so the permission result can
                                // use them; Cancel and any other button drop the request.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604912593_db2177b769.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingPermissionGroup);
                                        break;
                                    default:
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                }
                            }
                        };
                DialogInterface.OnCancelListener cancelListener=
                        new DialogInterface.OnCancelListener(){
                            @Override
                            public void onCancel(DialogInterface dialog){
                                pendingPermissionGroup=-1;
                                pendingPermissionItem=-1;
                            }
                        };
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        buttonListener, cancelListener);
            }else{
                // No explanation needed, we can request the permission immediately.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionGroup);
            }
        }else{
            // Map the menu group to a ringtone type.
            switch (group){
                // Groups 1, 2 and 3 become the type values 1, 2 and 4 passed to setRingtone. Any
                // other group does nothing, but the pending request is still cleared.
                case 1:
                    setRingtone(itemIndex, 1);
                    break;
                case 2:
                    setRingtone(itemIndex, 2);
                    break;
                case 3:
                    setRingtone(itemIndex, 4);
                    break;
            }
            pendingPermissionGroup=-1;
            pendingPermissionItem=-1;
        }
    }

    /**
     * Stores the text for onSaveInstanceState and shows it in the track title view, looking the
     * view up again when onStop or playTrackAt has dropped the cached one.
     */
    private void setStatusMessage(String message){
        statusText=message;
        if (trackTitleView==null){
            trackTitleView=(TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView!=null){
            trackTitleView.setText(message);
        }
    }

    /**
     * Uses the same confirm dialog to ask about opening the system screen that grants this package
     * the right to write system settings. That screen returns with request code 50 to
     * onActivityResult, which, if the right was granted, passes the stored group and item on to
     * handleStoragePermission.
     */
    private void handleWriteSettingsPermission(int group, int item){
        pendingPermissionGroup=group;
        pendingPermissionItem=item;
        DialogInterface.OnClickListener buttonListener=
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (which){
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionGroup=-1;
                                pendingPermissionItem=-1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent=new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:"+"com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingPermissionGroup=-1;
                                pendingPermissionItem=-1;
                                break;
                        }
                    }
                };
        DialogInterface.OnCancelListener cancelListener=
                new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog){
                        pendingPermissionGroup=-1;
                        pendingPermissionItem=-1;
                    }
                };
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                buttonListener, cancelListener);
    }

    /**
     * Checks, in order, external storage, the playlist, a valid index, that the item is not a live
     * stream and, for ringtones, telephony; the first check that fails shows a toast. Otherwise it
     * starts SetRingtoneService with the item, the playlist folder and the type. The type must be
     * one that getSoundLabel knows, because the storage and live-stream toasts call it.
     */
    private void setRingtone(final int itemIndex, final int ringtoneType){
        if (isExternalStorageMounted()){
            if (playlist!=null){
                AudioItem tempItem=null;
                // An invalid index leaves tempItem null, which leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(itemIndex)){
                    tempItem=playlist.getItem(itemIndex);
                }
                if (tempItem!=null){
                    final AudioItem audioItem=tempItem;
                    if (audioItem.type.isLiveStream()){
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getString(getSoundLabel(ringtoneType))), Toast.LENGTH_LONG).show();
                    }else{
                        // Devices without telephony can't set a ringtone.
                        final boolean isPhone=isTelephonyAvailable();
                        // Notification and alarm sounds are still allowed on devices without
                        // telephony; only the ringtone type is refused.
                        if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE){
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }else{
                            Intent intent=new Intent(this,SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                }else{
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getString(getSoundLabel(ringtoneType))), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves the local playlist to index. Then, if the adapter has an item there and the service is
     * bound, hands the playlist over and starts the service's play action for that index. The
     * index moves even when nothing is started.
     */
    private void playTrackAt(int index){
        if (playlist!=null){
            playlist.setCurrentIndex(index);
        }
        AudioItem item=null;
        PlaylistAdapter2 adapter=(PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter!=null){
            item=adapter.getItem(index);
        }
        if (item!=null){
            if (audioService!=null){
                audioService.setPlaylist(playlist);
                audioService.playerType=2;
                audioService.setAutoPlay(true);
                Intent intent=new Intent(audioService.getPlayAction(),null,this,audioService.getClass()).putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                // A saved position of 0 or more from the cache becomes SEEK_TO, so playback
                // resumes where it last stopped; a negative value means no position is stored.
                if (audioCacheService!=null){
                    int progress=audioCacheService.getPosition(item.uri);
                    if (progress>=0){
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", progress);
                    }
                }
                startService(intent);
                // Dropping the cached title view makes setStatusMessage look it up again.
                trackTitleView=null;
                // When not yet bound, binds with the same play intent; audioBinding keeps onStart
                // from binding a second time.
                if (!audioBound2){
                    audioBinding=true;
                    bindService(intent,audioConnection,1);
                }

            }
            return;
        }
    }

    /**
     * Maps a RingtoneManager type to its label string. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private int getSoundLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return R.string.ringtone;
            case RingtoneManager.TYPE_NOTIFICATION:
                return R.string.notification_sound;
            case RingtoneManager.TYPE_ALARM:
                return R.string.alarm_sound;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Returns "podcast_event": the activity type in lower case with a suffix.
     */
    private static String trackEventName(){
        return "Podcast".toLowerCase()+"_event";
    }

    /**
     * Type name the base activity can read; here it is the constant "Podcast".
     */
    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared static adGate with the key "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604912593_db2177b769_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }



    /**
     * After the base class has run, loads a banner into contentAdLayout, the same container that
     * onCreate fills.
     */
    @Override
    public final void loadAds(){
        super.loadAds();
        final LinearLayout adLayout=(LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this,adLayout);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Request code 50 comes back from the write-settings screen. If writing is now allowed and a
     * request is still pending, the flow goes on to the storage check; otherwise the request is
     * dropped. Every request code still reaches the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            case 50:
                if (canWriteSettings()){
                    // Both values are -1 when the dialog was cancelled or answered negatively, so
                    // nothing is resumed in that case.
                    if (pendingPermissionGroup!=-1 && pendingPermissionItem!=-1){
                        handleStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                    }
                }else{
                    pendingPermissionGroup=-1;
                    pendingPermissionItem=-1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Handles the transport controls. Play, pause and stop need a bound service. Previous and next
     * go through the service when it holds this playlist; otherwise they only move the local index
     * and redraw the list.
     */
    @Override
    public void onClick(View view){
        if (view!=null){
            int id=view.getId();
            if (id==R.id.play){
                if (audioService!=null){
                    // Play hands the current playlist over and starts at its current index, or at
                    // 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType=2;
                    Intent intent=new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist!=null?playlist.getCurrentIndex():0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    trackEventName();
                    String activityTitle=getString(R.string.Podcast_1604912593_db2177b769_activity_title);
                }
            }else if (id==R.id.pause){
                if (audioService!=null){
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }else if (id==R.id.stop){
                if (audioService!=null){
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }else if (id==R.id.prev){
                // When the service holds another playlist, or none, only the local index moves and
                // nothing new plays.
                if (isPlayingPlaylist()){
                    startService(new Intent(audioService.getPreviousAction(),null,this,audioService.getClass()));
                }else{
                    if (playlist!=null){
                        playlist.previous();
                        RecyclerView.Adapter adapter=recyclerView.getAdapter();
                        if (adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }else if (id==R.id.next){
                if (isPlayingPlaylist()){
                    startService(new Intent(audioService.getNextAction(),null,this,audioService.getClass()));
                }else{
                    if (playlist!=null){
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter=recyclerView.getAdapter();
                        if (adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }else if (id==R.id.indicator_shuffle){
                if (getShuffleMode()==Playlist.ShuffleMode.SEQUENTIAL){
                    Playlist.ShuffleMode newMode=Playlist.ShuffleMode.SHUFFLE;
                    String s=getString(R.string.audio_shuffle_is_on);
                }else{
                    Playlist.ShuffleMode newMode=Playlist.ShuffleMode.SEQUENTIAL;
                    String s=getString(R.string.audio_shuffle_is_off);
                }
            }else if (id==R.id.indicator_repeat){
                Playlist.RepeatMode currentMode=Playlist.RepeatMode.OFF;
                switch (currentMode){
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    // Menu group ids are handled in onContextItemSelected().
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Builds the long-press menu for one row, putting the track index in each item id and the
        // action in the group id. Uncached remote items get download, cancel, stream, pause, stop
        // and rewind entries based on the cache and player state; other items get play, pause,
        // stop, rewind and delete. Without a bound cache only the header and the share entry
        // appear.
        if (playlist!=null && playlist.isValidIndex(index)){
            AudioItem item=playlist.getItem(index);
            if (item!=null){
                menu.setHeaderTitle(item.title);
            }else{
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService!=null){
                String uri;
                // This branch is for remote, non-local items the cache does not hold yet. For
                // example, an item with status NONE that is not playing gets download-and-play
                // (11), download (12) and stream (14), plus rewind (18) if a position above 0 was
                // saved.
                if (item!=null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)){
                    if (allowCacheDownload){
                        uri=item.uri;
                        boolean needsDownload=false;
                        CacheItem.CacheStatus status;
                        // Download is offered unless the item is already QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING.
                        if (audioCacheService!=null &&
                                (status=audioCacheService.getStatus(uri))!=CacheItem.CacheStatus.QUEUED &&
                                        status!=CacheItem.CacheStatus.DOWNLOADING &&
                                        status!=CacheItem.CacheStatus.DOWNLOADED &&
                                        status!=CacheItem.CacheStatus.PLAYING)
                        {
                            needsDownload=true;
                        }
                        if (needsDownload){
                            CacheItem.CacheStatus status2=audioCacheService.getStatus(item.uri);
                            // Download-and-play is left out while the item is streaming; plain
                            // download stays.
                            if (status2!=CacheItem.CacheStatus.STREAMING){
                                menu.add(11,index,0,R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12,index,0,R.string.audio_context_menu_download);

                        }
                    }
                    uri=item.uri;
                    boolean canCancel=false;
                    if (audioCacheService!=null && audioCacheService.getStatus(uri)==CacheItem.CacheStatus.DOWNLOADING){
                        canCancel=true;
                    }
                    if (canCancel){
                        menu.add(13,index,0,R.string.audio_context_menu_cancel_download);
                    }
                    uri=item.uri;
                    boolean needsStream=false;
                    CacheItem.CacheStatus status2;
                    // Stream is offered unless the item is STREAMING, DOWNLOADING, DOWNLOADED or
                    // PLAYING, so a QUEUED item can still be streamed.
                    if (audioCacheService!=null &&
                            (status2=audioCacheService.getStatus(uri))!=CacheItem.CacheStatus.STREAMING &&
                                    status2!=CacheItem.CacheStatus.DOWNLOADING &&
                                    status2!=CacheItem.CacheStatus.DOWNLOADED &&
                                    status2!=CacheItem.CacheStatus.PLAYING)
                    {
                        needsStream=true;
                    }
                    if (needsStream){
                        menu.add(14,index,0,R.string.audio_context_menu_stream);
                    }
                    // An item counts as current only if the service holds a playlist that isSamePlaylist
                    // this one and this index is its current one.
                    boolean isCurrentTrack=audioService!=null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    // Pause needs live playback. Stop also covers a paused track, and rewind then
                    // needs a position above 0 from the service.
                    if (isCurrentTrack && audioService.isPlaying()){
                        menu.add(16,index,0,R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())){
                        menu.add(17,index,0,R.string.audio_context_menu_stop);
                        if (audioService!=null && audioService.getPosition()>0){
                            menu.add(18,index,0,R.string.audio_context_menu_rewind);
                        }
                    }else if (audioCacheService.getPosition(item.uri)>0){
                        menu.add(18,index,0,R.string.audio_context_menu_rewind);
                    }
                }else{
                    boolean isCurrentTrack=audioService!=null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    // This branch uses the playlist's own state, not the service's live
                    // state.
                    AudioService.PlaybackState state=playlist.state;
                    // Play is offered unless this is the current track and the playlist's state is
                    // Playing, so a paused current track can be resumed from here.
                    if (!isCurrentTrack || state!=AudioService.PlaybackState.Playing){
                        menu.add(15,index,0,R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack){
                        // Pause is offered while the state is Playing or Preparing, and Stop
                        // whenever the state is anything other than Stopped.
                        if (state==AudioService.PlaybackState.Playing || state==AudioService.PlaybackState.Preparing){
                            menu.add(16,index,0,R.string.audio_context_menu_pause);
                        }
                        if (state!=AudioService.PlaybackState.Stopped){
                            menu.add(17,index,0,R.string.audio_context_menu_stop);
                        }
                        if (audioService!=null && audioService.getPosition()>0){
                            menu.add(18,index,0,R.string.audio_context_menu_rewind);
                        }
                    }else{
                        int savedPosition=audioCacheService.getPosition(item.uri);
                        if (savedPosition>0){
                            menu.add(18,index,0,R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears only for items that the cache holds.
                    if (item!=null && audioCacheService.isCached(item.uri)){
                        menu.add(19,index,0,R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added for every valid index, whether or not a cache is bound.
            if (shareEnabled){
                menu.add(4,index,0,R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches the menu choice: the item id is the track index and the group id is the action.
     * An id of -1, or a group not handled here, goes to the base class. Handled groups return true
     * even when a check inside them fails.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item){
        int index=item.getItemId();
        if (index!=-1){
            boolean success=true;
            int group=item.getGroupId();
            switch (group){
                case 1:
                    // When enabled, each of the three sound groups needs write-settings rights
                    // (canWriteSettings) first and storage permission after that; a disabled group
                    // does nothing and still returns true.
                    if (ringtoneEnabled){
                        if (canWriteSettings()){
                            handleStoragePermission(1, index);
                        }else{
                            handleWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled){
                        if (canWriteSettings()){
                            handleStoragePermission(2, index);
                        }else{
                            handleWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled){
                        if (canWriteSettings()){
                            handleStoragePermission(3, index);
                        }else{
                            handleWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case 4:
                    // Shares the text from buildListeningText as plain text through ACTION_SEND;
                    // the fallback to the activity title applies only when that text is empty.
                    if (shareEnabled){
                        Intent share=null;
                        if (playlist!=null){
                            AudioItem shareItem=playlist.getItem(index);
                            if (shareItem!=null){
                                String listeningTo=buildListeningText(shareItem);
                                if (listeningTo.length()==0){
                                    String activityTitle=ActivityUtils.getActivityTitle(this, selectedIndex);
                                    listeningTo=getString(R.string.listening_to, activityTitle);
                                }
                                share=new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            }else{
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share!=null){
                            startActivity(share);
                        }
                    }
                    break;
                // Stores the item and shows progress dialog 3; onPrepareDialog then starts the
                // fetch for pendingItem.
                case 6:
                    if (playlist!=null){
                        AudioItem infoItem=playlist.getItem(index);
                        if (infoItem!=null){
                            pendingItem=infoItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Download and then play: the play PendingIntent goes to the bound cache together
                // with the download. In the fallback DOWNLOAD intent it travels as
                // AUTOPLAY_INTENT, with AUTOPLAY true.
                case 11:
                    if (playlist!=null){
                        AudioItem downloadItem=playlist.getItem(index);
                        // Only remote items that are not live streams are downloaded; other items
                        // are ignored without a message.
                        if (downloadItem!=null && downloadItem.isRemote() && !downloadItem.type.isLiveStream()){
                            int requestCode=RequestCodes.next();
                            PendingIntent intent=createPlayPendingIntent(this,playlist,index,downloadItem.title,requestCode);
                            if (intent!=null){
                                if (audioCacheService!=null){
                                    audioCacheService.download(downloadItem.uri, false, true, intent);
                                }else{
                                    Intent download=new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", downloadItem.uri);
                                    download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
                                    startService(download);
                                }
                                trackEventName();
                                String activityTitle=getString(R.string.Podcast_1604912593_db2177b769_activity_title);
                            }else{
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only; the fallback intent sets AUTOPLAY to false.
                case 12:
                    if (playlist!=null){
                        AudioItem fileItem=playlist.getItem(index);
                        if (fileItem!=null && fileItem.isRemote() && !fileItem.type.isLiveStream()){
                            if (audioCacheService!=null){
                                audioCacheService.download(fileItem.uri, false);
                            }else{
                                Intent download=new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", fileItem.uri);
                                download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache, because there is no intent fallback.
                case 13:
                    if (playlist!=null && audioCacheService!=null){
                        AudioItem cancelItem=playlist.getItem(index);
                        if (cancelItem!=null){
                            audioCacheService.cancelDownload(cancelItem.uri);
                        }
                    }
                    break;
                // Stream and play take one path, playTrackAt, which also passes on any saved
                // position.
                case 14:
                case 15:
                    playTrackAt(index);
                    trackEventName();
                    String activityTitle=getString(R.string.Podcast_1604912593_db2177b769_activity_title);
                    break;
                // Pause and stop act only on the service's current track of this same playlist;
                // other indexes are ignored.
                case 16:
                    if (audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist())){
                        if (playlist.isCurrentIndex(index)){
                            audioService.playerType=2;
                            audioService.setAutoPlay(true);
                            Intent pause=new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pause);
                        }
                    }
                    break;
                case 17:
                    if (audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist())){
                        if (playlist.isCurrentIndex(index)){
                            audioService.playerType=2;
                            audioService.setAutoPlay(true);
                            Intent stop=new Intent(audioService.getStopAction(),null,this,audioService.getClass());
                            startService(stop);
                        }
                    }
                    break;
                // Rewind: for the current track of this playlist, the service seeks to 0 and the
                // saved position is reset. For any other track, only the saved position is reset,
                // so a later play starts from the beginning. The list redraws after either case.
                case 18:
                    if (audioService!=null && playlist!=null){
                        boolean rewind=false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
                            audioService.playerType=2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService!=null){
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            rewind=true;
                        }else if (audioCacheService!=null){
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            rewind=true;
                        }
                        if (rewind){
                            RecyclerView.Adapter adapter=recyclerView.getAdapter();
                            if (adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete goes to the bound cache, or by a DELETE intent when the cache is not
                // bound; a DELETED broadcast for a URI in this playlist later shows a toast.
                case 19:
                    if (playlist!=null){
                        AudioItem deleteItem=playlist.getItem(index);
                        if (deleteItem!=null){
                            if (audioCacheService!=null){
                                audioCacheService.delete(deleteItem.uri);
                            }else{
                                final Intent deleteIntent=new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", deleteItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    success=false;
                    break;
            }
            // Only the default case leaves success false.
            if (!success){
                success=super.onContextItemSelected(item);
            }
            return success;
        }else{
            return super.onContextItemSelected(item);
        }

    }

    /**
     * Sets up the list and restores saved state, then gets the playlist. If the manager is idle,
     * it either requests a load (for expandable resources) or builds the playlist from the
     * resource arrays at once. If the manager is busy, it waits for the manager's broadcast and
     * shows the spinner while the manager is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        broadcastManager=LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604912593_db2177b769_activity_title);
        recyclerView=(RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean restoringTrackInfo=false;
        // A non-null bundle means the activity is being recreated, for example after a rotation; a
        // pending info fetch also counts as restoring track info.
        if (savedInstanceState!=null){
            restoringTrackInfo=savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo=restoringTrackInfo;
            lastBadHtml=savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem!=null){
                restoringTrackInfo=true;
            }
            trackInfoTitle=savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum=savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist=savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear=savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast=savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription=savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY=savedInstanceState.getInt("TrackInfoScrollY",0);
            statusText=savedInstanceState.getString("StatusText");
            if (statusText!=null){
                setStatusMessage(statusText);
            }
            startProgressPending=savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction=savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable=savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent2=getIntent();
        // The auto-play extra is read only on a fresh start, so a recreation does not start the
        // track again.
        if (intent2!=null && savedInstanceState==null){
            this.autoPlayTrack=intent2.getIntExtra("AutoPlayTrack", -1);
            intent2.getBooleanExtra("fromNotification",false);
        }
        this.autoPlayPending=false;

        // Set up the playlist if the playlist manager isn't already holding one.

        if (!Podcast_1604912593_db2177b769_PlaylistManager.isLoadingOrExpanding(this)){
            playlistExpandable=Playlist.isExpandable(this, R.array.Podcast_1604912593_db2177b769_track_types, R.array.Podcast_1604912593_db2177b769_track_files);
            if (playlistExpandable){
                // Load the saved playlist if it is recent enough; otherwise it gets expanded again.
                needRefreshAction=true;
                // On a normal start the saved file may be up to 86,400,000 ms (24 hours) old;
                // while track info is showing or being restored, the limit is 0.
                requestPlaylistLoad(!this.showingTrackInfo && !restoringTrackInfo?86400000L:0L);
            }else{
                // Non-expandable resources are built here at once, with the fixed id, MANUAL
                // source, repeat OFF and the Episode activity as the class name.
                Playlist.PlaylistExpander expander=new Playlist.PlaylistExpander(this);
                expander.id="Podcast_1604912593_db2177b769/podcast_playlist_131";
                Playlist.PlaylistExpander tracks=expander.addTracks(this,
                                R.array.Podcast_1604912593_db2177b769_track_files,
                                R.array.Podcast_1604912593_db2177b769_track_titles,
                                R.array.Podcast_1604912593_db2177b769_track_descriptions,
                                R.array.Podcast_1604912593_db2177b769_track_types);
                tracks.source=Playlist.PlaylistSource.MANUAL;
                tracks.shuffleMode=this.getShuffleMode();
                tracks.repeatMode=Playlist.RepeatMode.OFF;
                tracks.activityClassName="com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769_Episode";
                playlist=tracks.build();
                // This runs before the services are bound, so the adapter starts without a cache,
                // and the auto-play step in bindAdapter waits for the connection.
                this.bindAdapter();
            }
        }else{
            // Get state for showing refresh progress if needed.
            if (savedInstanceState==null){
                playlistExpandable=Playlist.isExpandable(this, R.array.Podcast_1604912593_db2177b769_track_types, R.array.Podcast_1604912593_db2177b769_track_files);
                // After a recreation these flags come from the bundle instead.
                needRefreshAction=playlistExpandable;
            }
            // Show refresh progress while the playlist manager is still expanding.
            if (Podcast_1604912593_db2177b769_PlaylistManager.isExpanding(this)){
                startRefreshProgress();
            }
        }
        this.setVolumeControlStream(3);
        final LinearLayout adLayout=(LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this,adLayout);
        // The rotation is recorded once per creation.
        WindowManager manager=(WindowManager)getSystemService(WINDOW_SERVICE);
        Display display=manager.getDefaultDisplay();
        if (display!=null){
            displayRotation=display.getRotation();
        }
    }


    /**
     * Dialog 2 shows track info in the inflated audio_track_info layout and clears
     * showingTrackInfo on OK or on cancel, so it is not brought back after a recreation. Dialog 3
     * is an indeterminate progress dialog; cancelling it stops the running fetch and removes the
     * dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog;
        switch (id){
            case 2:
                trackInfoView=LayoutInflater.from(this).inflate(R.layout.audio_track_info,null);
                dialog=new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                            @Override
                            public final void onClick(DialogInterface dialog, int which){
                                showingTrackInfo=false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener(){
                            @Override
                            public final void onCancel(DialogInterface dialog){
                                showingTrackInfo=false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog=new ProgressDialog(this);
                dialog=progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public final void onCancel(DialogInterface dialog){
                        // Cancelling when no task is running leaves everything as it was,
                        // including pendingItem.
                        if (infoTask!=null){
                            infoTask.cancel(true);
                            infoTask=null;
                            pendingItem=null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog=super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu. When showShareAction is set, the share action is forced to always
     * show, with its icon. Refresh is kept only when needRefreshAction is set, and a spinner asked
     * for before the menu existed starts here now that refreshMenuItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction){
            MenuItem item=menu.findItem(R.id.share);
            if (item!=null){
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item!=null){

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }else{
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction){
            refreshMenuItem=menu.findItem(R.id.refresh);
            if (startProgressPending){
                startRefreshProgress();
            }
        }else{
            refreshMenuItem=null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch and drops the service reference; unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy(){
        if (infoTask!=null){
            infoTask.cancel(true);
            infoTask=null;
        }
        pendingItem=null;
        audioService=null;
        super.onDestroy();
    }

    /**
     * Handles options items. Each handled case returns true without calling the base class, except
     * the cases that set success to false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent intent;
        boolean success=true;
        switch (item.getItemId()){
            case R.id.preferences:
                intent=new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            case R.id.goto_current_track:
                // Going to the current track needs a service that holds this same playlist and a
                // current index other than -1; onPrepareOptionsMenu uses the same test.
                boolean canGo=false;
                int currentTrack=-1;
                if (playlist!=null){
                    if (audioService!=null){
                        boolean isCurrentPlaylist=playlist.isSamePlaylist(audioService.getPlaylist());
                        currentTrack=playlist.getCurrentIndex();
                        if (isCurrentPlaylist && currentTrack!=-1){
                            canGo=true;
                        }
                    }
                }

                if (canGo){
                    intent=new Intent(this, Podcast_1604912593_db2177b769_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);
                    // Only the index goes in the intent, so the playlist is handed over through
                    // the manager's static setCurrentPlaylist.
                    Podcast_1604912593_db2177b769_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }else{
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.refresh:
                // Saves the scroll position first, then asks for a fresh expansion, which shows
                // the spinner.
                saveListState();
                requestPlaylistExpand();
                trackEventName();
                String activityTitle=getString(R.string.Podcast_1604912593_db2177b769_activity_title);
                break;
            case R.id.stop:
                if (audioService!=null){
                    startService(new Intent(audioService.getStopAction(),null,this,audioService.getClass()));
                }
                break;
            case R.id.shuffle_mode_off:
                {
                    Playlist.ShuffleMode mode=Playlist.ShuffleMode.SEQUENTIAL;
                    success=false;
                }
                break;
            case R.id.shuffle_mode_on:
                {
                    Playlist.ShuffleMode mode=Playlist.ShuffleMode.SHUFFLE;
                    success=false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist!=null){
                    Playlist.RepeatMode newMode=Playlist.RepeatMode.OFF;
                    setRepeatMode(newMode,null);
                }else{
                    success=false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist!=null){
                    Playlist.RepeatMode newMode=Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newMode,null);
                }else{
                    success=false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist!=null){
                    Playlist.RepeatMode newMode=Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newMode,null);
                }else{
                    success=false;
                }
                break;
            case R.id.share:
                // With a prepared service, the share text is its now-playing text (unless that is
                // empty or is the no_track string), then the current item's URI after a space. For
                // now-playing text "Song" and URI u, it is the listening_to string of "Song", a
                // space, then u. Without a prepared service the local current item is used, and
                // with neither the activity title.
                String listeningTo="";
                if (audioService!=null && audioService.isPrepared()){
                    String track=audioService.getNowPlayingText();
                    if (track!=null && track.length()>0){
                        if (!track.equals(this.getString(R.string.no_track))){
                            listeningTo=getString(R.string.listening_to,track);
                        }
                    }
                    AudioItem currentItem=audioService.getCurrentItem();
                    if (currentItem!=null){
                        if (listeningTo.length()>0){
                            listeningTo+=" ";
                        }
                        listeningTo+=currentItem.uri;
                    }
                }else{
                    if (playlist!=null){
                        int playIndex=playlist.getCurrentIndex();
                        if (playIndex!=-1){
                            AudioItem currentItem=playlist.getCurrentItem();
                            listeningTo=buildListeningText(currentItem);
                        }
                    }
                }
                Intent share=null;
                if (listeningTo.length()==0){
                    listeningTo=getString(R.string.listening_to,ActivityUtils.getActivityTitle(this, this.selectedIndex));
                }
                share=new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(share);
                break;
            default:
                success=false;
                break;
        }

        return ((success)|| super.onOptionsItemSelected(item));
    }

    /**
     * Saves the list position and player state each time the activity leaves the foreground.
     */
    @Override
    public void onPause(){
        super.onPause();
        saveListState();
        retainedInstance=false;
    }

    /**
     * Fills dialog 2 from the stored fields before each showing; for dialog 3, starts the fetch
     * whose result later replaces it with dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        super.onPrepareDialog(id,dialog);
        switch (id){
            case 2:
                // Each section (artist, album, year, station status, description) shows its
                // heading, rule and text only when its string is non-empty, and hides all three
                // with GONE otherwise.
                if (showingTrackInfo && trackInfoView!=null){
                    TextView titleText=(TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText!=null){
                        // A null or empty title shows the track_has_no_title string.
                        String title=trackInfoTitle!=null && trackInfoTitle.length()>0?trackInfoTitle:getString(R.string.track_has_no_title);
                        titleText.setText(title);
                    }
                    View artistHeading=trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine=trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText=(TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist!=null && trackInfoArtist.length()>0){
                        if (artistHeading!=null){
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine!=null){
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText!=null){
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (artistHeading!=null){
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine!=null){
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText!=null){
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading=trackInfoView.findViewById(R.id.album_heading);
                    View albumLine=trackInfoView.findViewById(R.id.album_line);
                    TextView albumText=(TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum!=null && trackInfoAlbum.length()>0){
                        if (albumHeading!=null){
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine!=null){
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText!=null){
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (albumHeading!=null){
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine!=null){
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText!=null){
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading=trackInfoView.findViewById(R.id.year_heading);
                    View yearLine=trackInfoView.findViewById(R.id.year_line);
                    TextView yearText=(TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear!=null && trackInfoYear.length()>0){
                        if (yearHeading!=null){
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine!=null){
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText!=null){
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (yearHeading!=null){
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine!=null){
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText!=null){
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading=trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine=trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText=(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast!=null && trackInfoShoutcast.length()>0){
                        if (shoutcastHeading!=null){
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine!=null){
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText!=null){
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (shoutcastHeading!=null){
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine!=null){
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText!=null){
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descHeading=trackInfoView.findViewById(R.id.description_heading);
                    View descLine=trackInfoView.findViewById(R.id.description_line);
                    TextView descText=(TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription!=null && trackInfoDescription.length()>0){
                        if (descHeading!=null){
                            descHeading.setVisibility(View.VISIBLE);
                        }
                        if (descLine!=null){
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if (descText!=null){
                            descText.setText(trackInfoDescription);
                            descText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView=(ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView!=null){
                                // The scroll is posted so it runs after the layout pass has
                                // measured the description.
                                scrollView.post(new Runnable(){
                                    @Override
                                    public void run(){
                                        scrollView.scrollTo(0,trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }else{
                        if (descHeading!=null){
                            descHeading.setVisibility(View.GONE);
                        }
                        if (descLine!=null){
                            descLine.setVisibility(View.GONE);
                        }
                        if (descText!=null){
                            descText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // A null pendingItem, for example when the fetch has already finished, just
                // removes the progress dialog.
                if (pendingItem!=null){
                    // The listeners and the error runnable capture this final local copy, because
                    // the field is cleared before they run.
                    final AudioItem pendingItem=this.pendingItem;
                    // Live streams get station data from Downloader, unless their URI matches
                    // lastBadHtml, in which case the empty result is shown at once.
                    if (pendingItem.type.isLiveStream()){
                        String itemHashString=pendingItem.uri;
                        if (isNewHtml(itemHashString)){
                            this.pendingItem=pendingItem;
                            Downloader.DownloadListener2 listener=new Downloader.DownloadListener2(){
                                @Override
                                public void onDownloadComplete(DownloadResult result){
                                    showTrackInfoDialog(pendingItem, result);
                                }
                            };
                            Downloader downloader=new Downloader(listener);
                            infoTask=downloader;
                            downloader.execute(new String[]{pendingItem.uri});
                        }else{
                            showTrackInfoDialog(pendingItem, DownloadResult.empty());
                        }
                    }else{
                        this.pendingItem=pendingItem;
                        MetadataListener listener=new MetadataListener(){
                            @Override
                            public void onMetadataLoaded(TrackInfo info){
                                final String title=info.title, artist=info.artist, album=info.album, year=info.year;
                                infoTask=null;
                                Podcast_1604912593_db2177b769.this.pendingItem=null;
                                removeDialog(3);
                                // A missing title in the track's metadata falls back to the
                                // playlist title; artist, album and year may stay null, which
                                // hides their sections.
                                trackInfoTitle=title!=null && title.length()>0?title:pendingItem.title;
                                trackInfoArtist=artist;
                                trackInfoAlbum=album;
                                trackInfoYear=year;
                                trackInfoShoutcast="";
                                trackInfoDescription=pendingItem.description;
                                trackInfoScrollY=0;
                                showingTrackInfo=true;
                                showDialog(2);
                            }
                        };
                        // Assets are opened as file descriptors from the app's assets; other items
                        // are read by URI in MetadataLoadTask.
                        if (pendingItem.isAsset()){
                            AssetInfoTask assetTask=new AssetInfoTask(listener);
                            infoTask=assetTask;
                            try{
                                final String uri=pendingItem.uri;
                                AssetFileDescriptor fd=null;
                                // The asset path is the playlist folder joined to the URI: folder
                                // "eps" and URI "a.mp3" give "eps/a.mp3". A null or empty folder
                                // leaves just "a.mp3".
                                String assetFileName=playlist!=null ? playlist.folder : null;
                                if (assetFileName!=null && !"".equals(assetFileName)){
                                    assetFileName+="/"+uri;
                                }else{
                                    assetFileName=uri;
                                }
                                fd=getAssets().openFd(assetFileName);
                                assetTask.execute(new AssetFileDescriptor[]{fd});
                            }catch (IOException e){
                                e.printStackTrace();
                                infoTask=null;
                                this.pendingItem=null;
                                if (handler!=null){
                                    final Runnable r=new Runnable(){
                                        @Override
                                        public void run(){
                                            removeDialog(3);
                                            trackInfoTitle=pendingItem.title;
                                            trackInfoShoutcast="";
                                            trackInfoArtist="";
                                            trackInfoAlbum="";
                                            trackInfoYear="";
                                            trackInfoDescription=pendingItem.description;
                                            trackInfoScrollY=0;
                                            showingTrackInfo=true;
                                            showDialog(2);
                                        }
                                    };
                                    handler.post(r);

                                }

                            }
                        }else{
                            MetadataLoadTask metadataTask=new MetadataLoadTask(listener);
                            infoTask=metadataTask;
                            metadataTask.execute(new String[]{pendingItem.uri});
                        }
                    }
                }else{
                    if (handler!=null){
                        final Runnable r=new Runnable(){
                            @Override
                            public void run(){
                                removeDialog(3);
                            }
                        };
                        handler.post(r);

                    }
                }
                break;
        }
    }

    /**
     * Shows goto_current_track only when the service holds this same playlist and the playlist has
     * a current index; it is hidden otherwise, including before binding.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        MenuItem gotoItem=menu.findItem(R.id.goto_current_track);
        if (gotoItem!=null){
            boolean canGo=false;
            if (playlist!=null){
                if (audioService!=null){
                    boolean isCurrentPlaylist=playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack=playlist.getCurrentIndex();
                    if (isCurrentPlaylist && currentTrack!=-1){
                        canGo=true;
                    }
                }
            }

            gotoItem.setVisible(canGo);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the group set in handleStoragePermission. Only the first result is
     * checked, and on a grant the stored item gets the matching sound type. The pending request is
     * cleared afterwards for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 1:
                if (grantResults.length>0 &&
                        grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
        pendingPermissionGroup=-1;
        pendingPermissionItem=-1;
    }

    /**
     * For expandable playlists, returning from the stopped state reloads according to the
     * manager's stored status. EXPANDED expands again, SAVED loads the file if it is under 24
     * hours old, and any other status does nothing.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
       if (playlistExpandable){
           AdLoader.reset();
           PlaylistStatus status=Podcast_1604912593_db2177b769_PlaylistManager.readStatus(this);
           if (status==PlaylistStatus.EXPANDED){
               requestPlaylistExpand();
           }else if (status==PlaylistStatus.SAVED){
               this.requestPlaylistLoad(86400000L);
           }
       }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState){
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Marks that the framework is keeping an instance across the configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance(){
        retainedInstance=true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected final void applyColors(int index, int previousIndex){
        if (index!=-1){
            navigationIndex=index;
        }
    }

    /**
     * The manager receives, through setCurrentPlaylist, a playlist built without tracks that
     * carries the id, source, modes and the Episode class name. The track arrays travel as
     * resource ids. PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, later clears the spinner
     * started here.
     */
    private void requestPlaylistExpand(){
        // Ask the playlist manager to expand the playlist from the track resources and save it.
        Intent intent=new Intent("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604912593_db2177b769_PlaylistManager.class);
        Playlist.PlaylistExpander expander=new Playlist.PlaylistExpander(this);
        expander.id="Podcast_1604912593_db2177b769/podcast_playlist_131";
        expander.source=Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode=this.getShuffleMode();
        expander.repeatMode=Playlist.RepeatMode.OFF;
        expander.activityClassName="com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769_Episode";
        Podcast_1604912593_db2177b769_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604912593_db2177b769_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604912593_db2177b769_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604912593_db2177b769_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604912593_db2177b769_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604912593_db2177b769_playlist.json");
        // SAVE_AFTER_EXPANDING asks the manager to write the file that later loads read.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshProgress();
    }



    /**
     * Creates the adapter on the first call and, on later calls, swaps in the current playlist
     * and, when bound, the cache. Then restores the scroll position and tries any pending
     * auto-play.
     */
    private void bindAdapter(){
        if (recyclerView==null){
            return;
        }
        if (recyclerView.getAdapter()==null){
            recyclerView.setAdapter(new PlaylistAdapter2(this,this,this,playlist,audioCacheService,R.layout.podcast_list_row_podcast_1604912593_db2177b769));
        }else{
            PlaylistAdapter2 adapter=(PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter!=null){
                adapter.setPlaylist(playlist);
                if (audioCacheService!=null){
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreListScroll();

        // Start the requested track if auto-play was asked for.
        if (playlist!=null && audioService!=null){
            boolean canPlay=false;
            if (autoPlayTrack>=0){
                boolean isCurrentPlaylist=playlist.isSamePlaylist(audioService.getPlaylist());
                // Playing is allowed when the service is stopped, or paused on a different
                // playlist, since && binds before ||. A stopped service plays; a service that is
                // paused on this playlist, or is playing anything, is left alone.
                canPlay=(audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist);
                if (canPlay){
                    playTrackAt(autoPlayTrack);
                }
                // The track request is dropped whether or not it played, so it is tried only once
                // here.
                autoPlayTrack=-1;
            }else if (autoPlayPending){
                boolean isCurrentPlaylist=playlist.isSamePlaylist(audioService.getPlaylist());
                canPlay=(audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist);

                if (canPlay){
                    playTrackAt(0);
                }
            }else{
                return;
            }
            // Reached after either attempt; with neither request the method has already returned
            // above.
            autoPlayPending=false;
        }

    }

    /**
     * Yields SEQUENTIAL, which is the mode each playlist built or loaded here receives.
     */
    private Playlist.ShuffleMode getShuffleMode(){
        Playlist.ShuffleMode mode=Playlist.ShuffleMode.SEQUENTIAL;
        if (mode==null){
            if (playlist!=null){

                mode=playlist.shuffleMode;
            }else if (audioService!=null){

                mode=audioService.getShuffleMode();
            }else{
                mode=Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Scrolls to the listIndex position that saveListState stored in this activity's private
     * preferences, or to 0 when none was saved.
     */
    private void restoreListScroll(){
        SharedPreferences prefs=getPreferences(0);
        if (prefs!=null){
            int index=prefs.getInt("listIndex",0);
            if (layoutManager!=null){
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row in this activity's private preferences, turning -1 (no
     * row fully visible) into 0. With a playlist, it also stores the playlist's state name and
     * current index.
     */
    private void saveListState(){
        if (layoutManager!=null){
            int top=layoutManager.findFirstCompletelyVisibleItemPosition();
            if (top==-1){
                top=0;
            }
            SharedPreferences prefs=getPreferences(0);
            if (prefs!=null){
                SharedPreferences.Editor editor=prefs.edit();
                if (editor!=null){
                    editor.putInt("listIndex",top);
                    if (playlist!=null){
                        editor.putString("playerState", playlist.state.name());
                        int currentTrack=playlist.getCurrentIndex();
                        editor.putInt("currentTrack", currentTrack);
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Writes the keys that onCreate reads back. While the info dialog is showing, the scroll
     * offset is taken live from its scroll view.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if (pendingItem!=null){
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView!=null){
            View view=trackInfoView.findViewById(R.id.scrollview);
            if (view!=null){
                this.trackInfoScrollY=view.getScrollY();
                outState.putInt("TrackInfoScrollY",this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction",needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the audio service, starts and binds the cache service, and
     * registers the four local receivers. Each receiver is registered only while its field is
     * null, and onStop unregisters it and sets the field back to null.
     */
    @Override
    public void onStart(){
        super.onStart();
        playerType=PodcastPreferences.getPlayerType(this);
        if (!audioBound2 && !audioBinding){
            audioBinding=true;
            // BIND_AUTO_CREATE creates the service if it is not running; the connection result
            // arrives in audioConnection.
            Intent intent=new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent,audioConnection,BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheStarted){
            cacheStarted=true;
            // The cache service is started as well as bound, so under Android's service rules it
            // keeps running after onStop unbinds it, until it is stopped.
            Intent intent=new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent,cacheConnection,BIND_AUTO_CREATE | BIND_IMPORTANT);
        }else{
            // When already bound from an earlier start, the shared and per-activity cache files
            // are reloaded directly.
            if (cacheBound && audioCacheService!=null){

                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604912593_db2177b769_cache.dat");
            }
        }

        if (cacheReceiver==null){
            IntentFilter filter=new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver=new AudioCacheServiceReceiver();
            if (cacheReceiver!=null){
                broadcastManager.registerReceiver(cacheReceiver,filter);
            }
        }
        if (audioReceiver==null){
            IntentFilter filter=new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver=new AudioServiceReceiver();
            if (audioReceiver!=null){
                broadcastManager.registerReceiver(audioReceiver,filter);
            }
        }
        if (ringtoneReceiver==null){
            IntentFilter filter=new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver=new SetRingtoneReceiver();
            if (ringtoneReceiver!=null){
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }

        }
        if (playlistReceiver==null){
            IntentFilter filter=new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver=new PlaylistManagerReceiver();
            if (playlistReceiver!=null){
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync, unbinds both services and unregisters every receiver. The adapter loses the cache
     * before the service is released, so rows do not read a released cache.
     */
    @Override
    public void onStop(){
        super.onStop();

        if (playlistExpandable){
            if (!Podcast_1604912593_db2177b769_PlaylistManager.isSavingOrExpanding(this)){
                savePlaylistFile();
            }
        }
        if (cacheRefreshTask!=null){
            cacheRefreshTask.cancel(true);
            cacheRefreshTask=null;
        }

        if (audioBound2){
            unbindService(audioConnection);
            audioBound2=false;
            audioBinding=false;
        }
        PlaylistAdapter2 adapter=(PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter!=null){
            adapter.setCache((CacheSnapshot)null);
        }
        AudioCacheService.release(this,audioCacheService);
        if (cacheBound){
            unbindService(cacheConnection);
            cacheBound=false;
            cacheStarted=false;
            audioCacheService=null;
        }

        if (cacheReceiver!=null){
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver=null;
        }
        if (audioReceiver!=null){
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver=null;
        }
        if (ringtoneReceiver!=null){
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver=null;
        }
        if (playlistReceiver!=null){
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver=null;
        }
        // Views are dropped so they are looked up again after a restart, and the spinner is
        // cleared because its menu item may be rebuilt.
        trackTitleView=null;
        seekBar=null;
        clearRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint(){
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise sets
     * startProgressPending so onCreateOptionsMenu starts the spinner later.
     */
    private void startRefreshProgress(){
        boolean requestAnimationPending=true;
        if (this.refreshMenuItem!=null){
            MenuItemCompat.expandActionView(refreshMenuItem);
            requestAnimationPending=false;
        }
        startProgressPending=requestAnimationPending;
    }

    /**
     * True when the bound service holds a playlist that isSamePlaylist this one, whatever its
     * playback state.
     */
    private boolean isPlayingPlaylist(){
        boolean isPlaylist=false;
        if (audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist())){
            isPlaylist=true;
        }
        return isPlaylist;
    }

    /**
     * From Android M onward, writing system settings is checked with Settings.System.canWrite; on
     * earlier versions the method returns true without a check.
     */
    private boolean canWriteSettings(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            return Settings.System.canWrite(this);
        }else{
            return true;
        }
    }

    /**
     * PHONE_TYPE_NONE means there is no telephony radio, so the result is false; a missing
     * TelephonyManager counts as having telephony.
     */
    private boolean isTelephonyAvailable(){
        TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm!=null){
            int phoneType=tm.getPhoneType();
            if (phoneType==TelephonyManager.PHONE_TYPE_NONE){
                return false;
            }else{
                return true;
            }
        }else{
            // Can't tell.
            return true;
        }
    }

    /**
     * True only for the MEDIA_MOUNTED state; read-only and all other states count as not mounted.
     */
    private static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist){
        // If the service has no playlist, the new one is simply handed over. If the service holds
        // a different playlist (not isSamePlaylist), the method returns without touching the service. If
        // the service's playlist is identical to the playlist field, the index search is skipped
        // and only the playback state is copied.
        if (audioService!=null && newPlaylist!=null){
            Playlist oldPlaylist=audioService.getPlaylist();
            if (oldPlaylist!=null){
                Playlist.prepare();
                if (!oldPlaylist.matches((Object)playlist)){
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)){
                        return;
                    }
                    int currentIndex=oldPlaylist.getCurrentIndex();
                    // The service's index is kept only when the new playlist has the same item at
                    // that index. If a track was inserted at the top, so that index 3 now holds
                    // another item, the service's current item is looked up and found at 4.
                    if (currentIndex==-1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex),audioService.getCurrentItem())){
                        // Look the service's current track up in the new playlist, first by item, then by URI.
                        AudioItem currentItem=audioService.getCurrentItem();
                        if (currentItem!=null){
                            currentIndex=newPlaylist.indexOf(currentItem);
                            if (currentIndex==-1){
                                currentIndex=newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }else{
                            currentIndex=-1;
                        }
                    }
                    // A failed lookup leaves -1, which is not a valid index, so the new playlist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(currentIndex)){
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The playback state is copied whenever the service already had a playlist.
                newPlaylist.state=audioService.getState();
            }
            // A service with no playlist reaches this point directly and takes the new playlist as
            // it is.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType=2;
        }
    }

    /**
     * Updates the list and the progress display from AudioService broadcasts, ignoring all of them
     * unless the service holds this same playlist.
     */
    public class AudioServiceReceiver
            extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String action=intent.getAction();
            if (!isPlayingPlaylist()){
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)){
                String state=intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType=intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",0);


                // A state change redraws every row so each shows its new play state.
                RecyclerView.Adapter adapter=recyclerView.getAdapter();
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)){
                // Position updates reach the seek bar and label only while the seek bar reference
                // is set.
                if (seekBar!=null){
                    int seekPos=intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    if (currentTimeView==null){
                        currentTimeView=(TextView)findViewById(R.id.time_current);
                    }
                    if (currentTimeView!=null){
                        currentTimeView.setText(FormatUtils.formatMilliseconds(seekPos));
                    }
                }
            }else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){

            }else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)){

            }else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)){
                // A player error replaces the text of the title view and is kept for instance
                // state.
                String errorMessage=intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage!=null){
                    setStatusMessage(errorMessage);
                }
            }
        }
    }

    /**
     * Reacts to cache broadcasts. Status changes redraw the list, a DELETED URI from this playlist
     * shows a toast, a LOADED cache file starts a sync and a redraw, and an error that has text is
     * shown as a toast.
     */
    public class AudioCacheServiceReceiver
            extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String action=intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)){
                RecyclerView.Adapter adapter=recyclerView.getAdapter();
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)){
                String uri=intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri!=null && uri.length()>0 && playlist!=null){
                    playlist.indexOfUri(uri);
                }

            }else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)){
                String uri=intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                boolean hasItem=true;
                // Deleted URIs that are empty or not in this playlist show nothing.
                if (uri==null || uri.length()<=0){
                    hasItem=false;
                }else if (playlist==null || playlist.indexOfUri(uri)==-1){
                    hasItem=false;
                }
                if (hasItem){
                    Toast.makeText(Podcast_1604912593_db2177b769.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)){
                String fileName=intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName!=null){
                    // Only the shared file and this activity's own file start a sync; other file
                    // names are ignored.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604912593_db2177b769_cache.dat")){
                        cacheRefreshTask=new CacheSyncTask();
                        if (cacheRefreshTask!=null){
                            cacheRefreshTask.execute(new Void[]{});
                        }
                        RecyclerView.Adapter adapter=recyclerView.getAdapter();
                        if (adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)){

            }else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)){
                String errorMessage=intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage!=null && errorMessage.length()>0){
                    Toast.makeText(Podcast_1604912593_db2177b769.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String action=intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)){

            }else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)){

            }
        }
    }

    /**
     * Adopts playlists that the manager loads or expands, asks for an expansion when a saved
     * playlist could not be loaded, and reports a failed expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String action=intent.getAction();
            PlaylistStatus status;
            if ("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
                // Computed before playlist is replaced, so it compares the service's playlist with
                // the old one: true when the service has no playlist or is on the same playlist.
                boolean restartPlayer = audioService != null && (audioService.getPlaylist()==null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode=Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode=getShuffleMode();

                Playlist pl=Podcast_1604912593_db2177b769_PlaylistManager.getCurrentPlaylist();
                if (pl!=null){
                    // The loaded playlist gets repeat OFF and the shuffle mode from
                    // getShuffleMode, then goes to the service, the adapter and the saved file, in
                    // that order.
                    playlist=pl;
                    playlist.repeatMode=repeatMode;
                    playlist.shuffleMode=shuffleMode;
                    syncServicePlaylist(playlist);
                    bindAdapter();
                    // Saving right after a load rewrites the file from the adopted playlist.
                    savePlaylistFile();
                    if (restartPlayer){
                        audioService.setPlaylist(playlist);
                        audioService.playerType=2;
                    }
                    supportInvalidateOptionsMenu();
                }
            }else if ("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
                // A failed load starts an expansion from the resources.
                requestPlaylistExpand();
            }else if ("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
                // The same adoption as for PLAYLIST_LOADED but without saving, since
                // requestPlaylistExpand asked the manager to save after expanding; the spinner is
                // cleared afterwards.
                boolean restartPlayer = audioService != null && (audioService.getPlaylist()==null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode=Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode=getShuffleMode();

                Playlist pl=Podcast_1604912593_db2177b769_PlaylistManager.getCurrentPlaylist();
                if (pl!=null){
                    playlist=pl;
                    playlist.repeatMode=repeatMode;
                    playlist.shuffleMode=shuffleMode;
                    syncServicePlaylist(playlist);
                    bindAdapter();
                    if (restartPlayer){
                        audioService.setPlaylist(playlist);
                        audioService.playerType=2;
                    }
                    supportInvalidateOptionsMenu();
                }
                clearRefreshProgress();
            }else if ("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){

            }else if ("com.mivorio.dev468896.app500418.Podcast_1604912593_db2177b769.PlaylistManager.broadcast.ERROR".equals(action)){
                String code=intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (code!=null){
                    // The STATUS extra must be the name of a PlaylistStatus constant, because
                    // valueOf throws IllegalArgumentException for anything else. Only
                    // ERROR_EXPANDING is acted on.
                    status=PlaylistStatus.valueOf(code);
                    switch (status){
                        case ERROR_EXPANDING:
                            clearRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604912593_db2177b769.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Opens the Episode screen at the tapped index through AdLoader.showInterstitial, with the
     * launch wrapped in IntentLauncher; negative indexes are ignored. The playlist is handed over
     * through the manager's static setCurrentPlaylist.
     */
    @Override
    public final void onItemClick(int index){
        if (index<0){
            return;
        }
        Intent intent=new Intent(this,Podcast_1604912593_db2177b769_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604912593_db2177b769_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this,new IntentLauncher(this,intent));
    }

    /**
     * Reconciles each track's cache record with the files and with the player, off the UI thread.
     * It returns true when anything changed, so onPostExecute redraws the list. It reads the
     * activity's playlist and service fields from the background thread.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>{
        public CacheSyncTask(){

        }
        @Override
        protected final Boolean doInBackground(Void[] params){
            boolean didChange=false;
            final AudioCacheService cache=audioCacheService;
            // Without a playlist or a bound cache, nothing is checked and the result is false.
            if (playlist==null || cache==null){
                if (playlist!=null){
                    AudioCacheService service=cache;
                }
            }else{
                AudioService as=audioService;
                CacheItem item;
                AudioItem actionItem=null;
                // Both values are read once per run: canUseExternal comes from isCacheAllowed and
                // isCachingEnabled from isStreamAllowed. While canUseExternal is false, every file
                // counts as absent.
                boolean canUseExternal=StorageUtils.isCacheAllowed();
                boolean isCachingEnabled=StorageUtils.isStreamAllowed();
                int count=0;
                if (as!=null){
                    // When the service holds another playlist, actionItem is AudioItem.empty() and
                    // isCurrentPlaylist is false. Every PLAYING or STREAMING row is then set to
                    // STOPPED, and no row is marked as playing.
                    boolean isCurrentPlaylist=playlist.isSamePlaylist(as.getPlaylist());
                    if (isCurrentPlaylist){
                        actionItem=as.getCurrentItem();
                    }else{
                        actionItem=AudioItem.empty();
                    }

                    count=playlist.size();
                    // isCancelled is checked for each track, so cancel(true) from onStop ends the
                    // loop early.
                    for (int i=0; i<count && !isCancelled(); i++){
                        AudioItem trackItem=playlist.getItem(i);
                        if (trackItem!=null){
                            String uri=trackItem.uri;
                            boolean isCurrentTrack=trackItem.isSameAs(actionItem);
                            if (cache.contains(uri)){
                                item = cache.getCacheItem(uri);
                                // A track marked as downloaded whose file is missing loses the
                                // mark. For example, a record with fileName "x" whose path from
                                // getFilePath no longer exists becomes not downloaded.
                                if (item.downloaded){
                                    boolean exists=false;
                                    if (!canUseExternal){
                                        exists=false;
                                    }else{
                                        // Check directly if the file is present.
                                        if (cache!=null && item.fileName!=null && item.fileName.length()>0){
                                            exists=new File(cache.getFilePath(item.fileName)).exists();
                                        }else{
                                            exists=false;
                                        }
                                    }
                                    if (!exists){
                                        cache.setDownloaded(uri, false);
                                        didChange=true;
                                    }
                                }else if (item.status==CacheItem.CacheStatus.DOWNLOADED){
                                    boolean exists=false;
                                    if (!canUseExternal){
                                        exists=false;
                                    }else{
                                        // Check directly if the file is present.
                                        if (cache!=null && item.fileName!=null && item.fileName.length()>0){
                                            exists=new File(cache.getFilePath(item.fileName)).exists();
                                        }else{
                                            exists=false;
                                        }
                                    }
                                    if (!exists){
                                        cache.setStatus(uri,CacheItem.CacheStatus.NONE);
                                    }else{
                                        cache.setDownloaded(uri,true);
                                    }
                                    didChange=true;
                                }
                                CacheItem.CacheStatus itemStatus=item.status;
                                // Queued downloads of remote, non-live tracks are restarted when
                                // isCachingEnabled is true.
                                if (isCachingEnabled && itemStatus==CacheItem.CacheStatus.QUEUED){
                                    // Resume queued downloads of non-live remote tracks.
                                    if (trackItem.isRemote() && !trackItem.type.isLiveStream()){
                                        cache.download(trackItem.uri, false);
                                    }
                                }else if (itemStatus==CacheItem.CacheStatus.PLAYING || itemStatus==CacheItem.CacheStatus.STREAMING){
                                    if (!isCurrentPlaylist || !isCurrentTrack){
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        didChange=true;
                                    }
                                }
                            }
                            // The player's current track gets STREAMING or PLAYING while it plays,
                            // or PAUSED while paused; this step runs even when the cache holds no
                            // record for it.
                            if (isCurrentPlaylist && isCurrentTrack){
                                if (as.isPlaying()){
                                    if (as.isStreaming()){
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    }else{
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    didChange=true;
                                }else if (as.isPaused()){
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    didChange=true;
                                }
                            }
                        }
                    }
                }else{
                    // Without the audio service only the file checks run, and play statuses are
                    // left untouched.
                    count=playlist.size();
                    for (int i=0; i<count && !isCancelled(); i++){
                        AudioItem trackItem=playlist.getItem(i);
                        if (trackItem!=null){
                            String uri=trackItem.uri;
                            if (cache.contains(uri)){
                                item=cache.getCacheItem(uri);
                                if (item.downloaded){
                                    boolean exists=false;
                                    if (!canUseExternal){
                                        exists=false;
                                    }else{
                                        // Check directly if the file is present.
                                        if (cache!=null && item.fileName!=null && item.fileName.length()>0){
                                            exists=new File(cache.getFilePath(item.fileName)).exists();
                                        }else{
                                            exists=false;
                                        }
                                    }
                                    if (!exists){
                                        cache.setDownloaded(uri, false);
                                        didChange=true;
                                    }
                                }else if (item.status==CacheItem.CacheStatus.DOWNLOADED){
                                    boolean exists=false;
                                    if (!canUseExternal){
                                        exists=false;
                                    }else{
                                        // Check directly if the file is present.
                                        if (cache!=null && item.fileName!=null && item.fileName.length()>0){
                                            exists=new File(cache.getFilePath(item.fileName)).exists();
                                        }else{
                                            exists=false;
                                        }
                                    }
                                    if (!exists){
                                        cache.setStatus(uri,CacheItem.CacheStatus.NONE);
                                    }else{
                                        cache.setDownloaded(uri,true);
                                    }
                                    didChange=true;
                                }
                            }
                        }
                    }
                }


            }
            return didChange;
        }

        @Override
        protected final void onCancelled(){
        }

        @Override
        protected final void onPostExecute(Boolean didChange){
            // A cancelled task never touches the list, and a run with no changes does not redraw
            // it.
            if (!isCancelled()){
                if (didChange){
                    if (recyclerView!=null){
                        RecyclerView.Adapter adapter=recyclerView.getAdapter();
                        if (adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
