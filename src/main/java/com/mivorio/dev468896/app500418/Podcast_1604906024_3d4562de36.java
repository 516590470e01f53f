package com.mivorio.dev468896.app500418;

import android.Manifest;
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
 * Implements the adapter's click and context-menu callbacks, so a row tap opens the episode screen
 * and a long press builds a menu whose item ids are track positions.
 */
public class Podcast_1604906024_3d4562de36 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Context-menu group ids. onCreateItemContextMenu adds each entry under one of these groups
     * with the track position as its item id, and onContextItemSelected switches on the group to
     * choose the action. Group 6 is handled apart from that switch, as the track-info request.
     */
    private static final int CONTEXT_MENU_RINGTONE_GROUP = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_GROUP = 2;
    private static final int CONTEXT_MENU_ALARM_GROUP = 3;
    private static final int CONTEXT_MENU_SHARE_GROUP = 4;
    private static final int CONTEXT_MENU_TRACK_INFO_GROUP = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_GROUP = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP = 13;
    private static final int CONTEXT_MENU_STREAM_GROUP = 14;
    private static final int CONTEXT_MENU_PLAY_GROUP = 15;
    private static final int CONTEXT_MENU_PAUSE_GROUP = 16;
    private static final int CONTEXT_MENU_STOP_GROUP = 17;
    private static final int CONTEXT_MENU_REWIND_GROUP = 18;
    private static final int CONTEXT_MENU_DELETE_GROUP = 19;
    /**
     * Value for the load request's MAX_AGE_MILLISECS extra: 86400000 ms is 24 hours. onCreate
     * passes 0 instead when it is restoring a track-info dialog or request, and onRestart passes
     * this value when the manager reports SAVED.
     */
    private static final long DEFAULT_CACHE_VALIDITY = 86400000;
    /**
     * -1 marks no pending permission request in pendingPermissionGroup and pendingPermissionItem.
     * The three PERMISSION values double as the request codes given to
     * ActivityCompat.requestPermissions, so onRequestPermissionsResult can tell which sound type
     * was being set.
     */
    private static final int NO_PERMISSION_GROUP = -1;
    private static final int PERMISSION_RINGTONE = 1;
    private static final int PERMISSION_NOTIFICATION = 2;
    private static final int PERMISSION_ALARM = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it to resume
     * the sound-setting flow.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
    /**
     * File the playlist manager saves to and loads from; the save, load and expand intents and the
     * play intent's nested load intent all name it.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1604906024_3d4562de36_playlist.json";

    /**
     * Current cache record file. On each connect or restart the older shared file named below is
     * merged into the cache service by mergeAndDelete before this one is selected, and a LOADED
     * broadcast naming either file reruns the cache reconciliation.
     */
    private static final String PREF_NAME_CACHE = "Podcast_1604906024_3d4562de36_cache.dat";
    private static final String PREF_NAME_LEGACY_CACHE = "audio_cache.dat";
    /**
     * Sound-type codes sent to SetRingtoneService and mapped to display names by getSoundTypeName;
     * any other value makes that method throw.
     */
    private static final int RINGTONE_ALARM = 4;
    private static final int RINGTONE_NOTIFICATION = 2;
    private static final int RINGTONE_RINGTONE = 1;
    /**
     * Static, so shared by every instance of the activity; it gates the Download and Download and
     * play entries in the item context menu.
     */
    private static boolean allowCacheDownload = true;
    /**
     * One gate shared by every instance, queried by isAdEnabled.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Ids of the two legacy managed dialogs, passed to showDialog, removeDialog and the two dialog
     * callbacks.
     */
    static final int DIALOG_PROGRESS_ID = 3;
    static final int DIALOG_TRACK_INFO_ID = 2;
    /**
     * Written by applyColors with any position other than -1.
     */
    private int audioBound;
    private String statusText;
    /**
     * Service references taken from the binders in the two ServiceConnections. Either can be null
     * before its connection arrives, and the methods that use them check for that first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Newest cache reconciliation task; startCacheRefresh replaces the reference on each call, and
     * onStop cancels the one held here.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Inflated body of the track-info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Track-info dialog content. These strings and the scroll offset are written in
     * onSaveInstanceState and read back in onCreate, so a recreated activity shows the same text;
     * a null or empty string hides the matching section of the dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set before the progress dialog is shown, read in
     * onPrepareDialog, saved under GettingTrackInfo, and cleared when the fetch ends, fails or is
     * cancelled.
     */
    AudioItem pendingItem;
    /**
     * Running fetch task, kept so cancelling the progress dialog or destroying the activity can
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Compared with a stream uri by isNewBadHtml; it is saved and restored under the LastBad7Html
     * key.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays describe a playlist the manager must expand instead of one built
     * directly; it turns on saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next audio connection or refreshList plays track 0; onCreate starts it false.
     */
    private boolean autoPlayPending;
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner is requested before the options menu exists;
     * onCreateOptionsMenu starts the spinner once it finds the menu item.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh action in the options menu; when false onCreateOptionsMenu removes the
     * item.
     */
    private boolean needRefreshAction;

    /**
     * True while the track-info dialog should be on screen; the dialog's OK and cancel handlers
     * clear it.
     */
    boolean showingTrackInfo;

    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle for the fallback share text.
     */
    int selectedIndex = -1;

    /**
     * Permission request waiting on a dialog, the settings screen or the system prompt: the group
     * is one of PERMISSION_RINGTONE, PERMISSION_NOTIFICATION or PERMISSION_ALARM and the item is
     * the track position. Both return to NO_PERMISSION_GROUP when the request finishes or is
     * refused.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use by setRepeatMode and reused for later messages.
     */
    private Toast toast = null;

    private int defaultSeekValue = -536870913;
    private int pendingSeekValue = -536870913;

    /**
     * audioBound2 is true from onServiceConnected until unbind or disconnect; audioBinding is true
     * from bindService until onStop, so onStart does not bind a second time while a connection is
     * still on its way.
     */
    private boolean audioBound2 = false;
    private boolean audioBinding = false;
    /**
     * Gate the ringtone, notification, alarm and share actions of the context menu; shareEnabled
     * also decides whether the share entry is added.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Next visibility for the blinking time view; each blink tick flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity; showTrackInfo and the fetch error paths post their dialog changes through it.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. It is read only when the
     * activity starts without saved state, so recreation does not start playback again, and it is
     * played once and reset by whichever of the audio connection or refreshList reaches it first.
     */
    private int autoPlayTrack = -1;

    /**
     * On connect the activity's playlist and the service's are reconciled: a service with no
     * playlist or an empty one takes this playlist; a service already on the same playlist keeps
     * its own instance, which the activity and adapter adopt so they show its current index and
     * state; a service on another playlist is left alone. Cache reconciliation and any pending
     * auto-play follow.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The reference read here may come back null, which the check below allows for.
            audioService = (AudioService) ((WeakBinder) iBinder).reference.get();
            audioBound2 = true;
            if (playlist != null && audioService != null) {
                Playlist playlist = audioService.getPlaylist();
                if (playlist == null || playlist.size() == 0) {
                    audioService.setPlaylist(Podcast_1604906024_3d4562de36.this.playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (Podcast_1604906024_3d4562de36.this.playlist.isSamePlaylist(playlist)) {
                    Podcast_1604906024_3d4562de36.this.playlist = playlist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    PlaylistAdapter2 playlistAdapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (playlistAdapter2 != null) {
                        playlistAdapter2.setPlaylist(playlist);
                    }
                }
                // Runs even when the service stays on another playlist, so cache statuses still
                // reflect what is playing.
                Podcast_1604906024_3d4562de36.this.startCacheRefresh();
                // An explicit track from the launching intent wins over the generic auto-play,
                // which starts from track 0; the flag that was used is cleared so refreshList does
                // not fire it again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    Podcast_1604906024_3d4562de36.this.autoPlayPending = false;
                } else if (Podcast_1604906024_3d4562de36.this.autoPlayPending) {
                    playTrack(0);
                    Podcast_1604906024_3d4562de36.this.autoPlayPending = false;
                }
            }
            // Rebuilds the options menu so the go-to-current-track entry reflects the newly known
            // service.
            supportInvalidateOptionsMenu();
        }

        @Override public final void onServiceDisconnected(ComponentName componentName) {
            audioBound2 = false;
        }
    };
    /**
     * On connect the cache service gets the record files set up, is handed to the adapter so rows
     * can show cache status, and reconciliation runs; on disconnect every reference to it is
     * dropped.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).reference.get();
            cacheBound = true;
            // Merges the older record file into the service and deletes it, then selects this
            // activity's file; onStart repeats the same two calls when the service is already
            // bound.
            audioCacheService.mergeAndDelete(PREF_NAME_LEGACY_CACHE);
            audioCacheService.setCurrentFile(PREF_NAME_CACHE);
            // Auto-play is re-enabled only when the audio service is already on this playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 playlistAdapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
            if (playlistAdapter2 != null) {
                playlistAdapter2.setCache(audioCacheService);
            }
            startCacheRefresh();
		}

		@Override public final void onServiceDisconnected(ComponentName componentName) {
            // The snapshot and the adapter's cache are dropped so nothing reads from a service
            // that has gone away.
            cacheBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 playlistAdapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
            if (playlistAdapter2 != null) {
                playlistAdapter2.setCache(null);
            }
		}
	};
    /**
     * Alternates the time view between visible (0) and invisible (4) on each tick of the
     * BlinkTimer; nothing happens while the view has not been looked up.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() { @Override public final void run() {
        if (currentTimeView != null) {
            currentTimeView.setVisibility(blinkVisible ? 0 : 4);
            blinkVisible = !blinkVisible;
        }
    }});
    /**
     * Polls the service once a second while it plays: a position of -1 shows 0:00, any other
     * position moves the seek bar and shows the formatted time. The runnable reposts itself
     * through the seek bar only while isPlaying is true, so it stops by itself after a pause or
     * stop.
     */
    private Runnable progressUpdater = new Runnable() { @Override public final void run() {
        if (audioService != null && seekBar != null) {
            int position = audioService.getPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTime(FormatUtils.formatMilliseconds(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(this, 1000);
            }
        }
    }};

    @Override protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * A position of -1 leaves the stored value unchanged.
     */
    @Override protected final void applyColors(int position, int id) {
        if (position != -1) {
            this.audioBound = position;
        }
    }

    /**
     * Looks the view up on first use and keeps it; when the layout has no such view the text is
     * dropped.
     */
    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Each call starts a new CacheRefreshTask and keeps only the newest in cacheRefreshTask, which
     * onStop cancels. It is called when either service connects and when the cache reports a
     * loaded record file.
     */
    private void startCacheRefresh() {
        this.cacheRefreshTask = new CacheRefreshTask();
        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.execute(new Void[0]);
        }
    }

    /**
     * Builds the play intent for one track and wraps it for AudioService. PendingIntents with
     * equal intents and the same request code are one token, and extras take no part in that
     * equality, so callers pass a fresh requestCode to keep one track's index and title from being
     * replaced by another's.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, title), 0);
    }

    /**
     * The intent carries the track index, the fixed player type 2, the playlist id when a playlist
     * is given, the manager's action prefix and the title only when it is non-empty. It also
     * carries, as an extra, a PendingIntent for the manager's load intent on PLAYLIST_FILENAME,
     * under a request code from RequestCodes.next().
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604906024_3d4562de36_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604906024_3d4562de36_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds the share sentence for one track: the title, then a parenthesised list of whichever
     * of artist, album and publication date are non-empty, then a space and the uri, all passed to
     * the listening_to string. Example: title Talk, artist Ann, album Live, no date and uri t.mp3
     * give Talk (Ann, Live) t.mp3. With no title the uri alone is used, and with neither the
     * format gets an empty string.
     */
    private String buildTrackTitle(AudioItem audioItem) {
        String shareText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasPubDate;
                String artist = audioItem.artist;
                String album = audioItem.album;
                String pubDate = audioItem.date;
                if (artist == null || artist.length() <= 0) {
                    hasArtist = false;
                } else {
                    hasArtist = true;
                }
                if (album == null || album.length() <= 0) {
                    hasAlbum = false;
                } else {
                    hasAlbum = true;
                }
                if (pubDate == null || pubDate.length() <= 0) {
                    hasPubDate = false;
                } else {
                    hasPubDate = true;
                }
                // With none of the three present the title stays bare, so the example above would
                // give Talk t.mp3.
                if (hasArtist || hasAlbum || hasPubDate) {
                    String annotatedTitle = title + " (";
                    if (hasArtist) {
                        annotatedTitle = annotatedTitle + artist;
                        if (hasAlbum) {
                            annotatedTitle = annotatedTitle + ", " + album;
                        }
                        if (hasPubDate) {
                            // The date string is parsed and formatted for the device locale by
                            // DateUtils with the flags given; a comma is placed before it only
                            // when artist or album already stands inside the parentheses.
                            Date parsedDate = DateParser.parse(pubDate);
                            StringBuilder builder = new StringBuilder().append(annotatedTitle);
                            // annotatedTitle is reused to hold the separator, since the builder
                            // already holds the text so far.
                            annotatedTitle = ", ";
                            annotatedTitle = builder.append(annotatedTitle).append(DateUtils.formatDateTime(this, parsedDate.getTime(), 524304)).toString();
                        }
                    } else if (hasAlbum) {
                        String titleWithAlbum = annotatedTitle + album;
                        if (hasPubDate) {
                            Date parsedDate = DateParser.parse(pubDate);
                            StringBuilder builder = new StringBuilder().append(titleWithAlbum);
                            titleWithAlbum = ", ";
                            annotatedTitle = builder.append(titleWithAlbum).append(DateUtils.formatDateTime(this, parsedDate.getTime(), 524304)).toString();
                        } else {
                            annotatedTitle = titleWithAlbum;
                        }
                    } else if (hasPubDate) {
                        Date parsedDate = DateParser.parse(pubDate);
                        StringBuilder builder = new StringBuilder().append(annotatedTitle);
                        annotatedTitle = DateUtils.formatDateTime(this, parsedDate.getTime(), 524304);
                        annotatedTitle = builder.append(annotatedTitle).toString();
                    }
                    title = annotatedTitle + ")";
                }
                // The title is non-empty here, so the space always separates it from the uri.
                if (title.length() > 0) {
                    title = title + " ";
                }
                shareText = title + audioItem.uri;
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                shareText = audioItem.uri;
            }
        }
        return getString(R.string.listening_to, new Object[] { shareText });
    }

    /**
     * Hands the playlist to the manager through its static setter before starting the service,
     * because the SAVE intent names only the file; the setter must run first so the playlist is in
     * place when the save is requested.
     */
    private void requestPlaylistSave() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.action.SAVE", null, this, Podcast_1604906024_3d4562de36_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1604906024_3d4562de36_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Asks the manager to load PLAYLIST_FILENAME, passing maxAgeMilliSecs as the MAX_AGE_MILLISECS
     * extra: 0 from onCreate when restoring track info, DEFAULT_CACHE_VALIDITY otherwise.
     * PlaylistManagerReceiver handles the answer; PLAYLIST_NOT_LOADED leads to an expansion from
     * the resource arrays.
     */
    private void requestPlaylistLoad(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.action.LOAD", null, this, Podcast_1604906024_3d4562de36_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Called when a stream's metadata fetch completes. The task and pending item are cleared at
     * once so cancelling the progress dialog no longer reaches a finished task, and the dialog
     * swap is posted to handler so it runs on the handler's thread whatever thread the callback
     * used.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.infoTask = null;
        this.pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() { @Override public void run() {
                removeDialog(DIALOG_PROGRESS_ID);
                populateTrackInfo(item, result);
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO_ID);
                isNewBadHtml(item.uri);
            }});
        }
    }

    /**
     * Applies the mode to the service, to the playlist and to shared preferences, where commit
     * writes it before returning. A non-empty message goes to one reused Toast, so quick repeated
     * taps replace the text instead of queuing several toasts; the options-menu handlers pass null
     * to skip it.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Fills the track-info strings for a stream. With no result, or the DownloadResult.empty()
     * instance, only the item title is shown and the statistics text is empty, which
     * onPrepareDialog hides. Otherwise a non-empty song title follows the item title after a blank
     * line, and the statistics become five lines: online or offline, current and unique listeners,
     * peak, maximum and bitrate.
     */
    private void populateTrackInfo(AudioItem audioItem, DownloadResult downloadResult) {
        if (downloadResult == null || downloadResult == DownloadResult.empty()) {
            this.trackInfoTitle = audioItem.title;
            this.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            this.trackInfoTitle = downloadResult.getSongTitle().length() > 0 ? audioItem.title + property + property + downloadResult.getSongTitle() : audioItem.title;
            this.trackInfoShoutcast = (downloadResult.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + property + getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(downloadResult.currentListeners), Integer.valueOf(downloadResult.uniqueListeners) }) + property + getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(downloadResult.peakListeners) }) + property + getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(downloadResult.maxListeners) }) + property + getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(downloadResult.bitrate) });
        }
        // Artist, album and year are emptied for streams, so those three sections stay hidden in
        // the dialog.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the cancel
     * listener covers back presses and taps outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * True when the cache yields a path for the name and a file exists there; a null cache or a
     * null or empty name gives false without asking the cache.
     */
    private boolean isCachedFile(AudioCacheService cache, String uri) {
        return cache != null && uri != null && uri.length() > 0 && new File(cache.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; onPrepareDialog fetches stream
     * metadata only when this holds and otherwise shows the empty result at once.
     */
    private boolean isNewBadHtml(String htmlText) {
        return htmlText != null && !htmlText.equals(this.lastBadHtml);
    }

    /**
     * Moves the loaded playlist into the audio service without losing the playback position. When
     * the service holds a playlist that isSamePlaylist the new one but whose content differs, the
     * current track is carried over. The service's own index is kept while it still points at the
     * item being played. Otherwise the playing item is looked up in the new list, first by item
     * and then by uri, and a result of -1 leaves the new list's index untouched. The service's
     * playback state is copied whenever it has a playlist. If the service is playing an unrelated
     * playlist, the method returns without replacing it.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                // prepare runs before matches on every call; keep the two together.
                Playlist.prepare();
                if (!current.matches((Object) this.playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // Example: the service plays index 3 and the new list still holds that item at
                    // 3, so 3 is kept; if the new list moved it to 5, indexOf finds 5; if only its
                    // uri still matches, indexOfUri finds it.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = this.audioService.getState();
            }
            // Every path past the early return ends with the service on newPlaylist, including the
            // one where it held no playlist before.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    /**
     * Handles the playlist manager's answers. PLAYLIST_LOADED and PLAYLIST_EXPANDED install the
     * new playlist, PLAYLIST_NOT_LOADED starts an expansion, PLAYLIST_SAVED is ignored, and ERROR
     * with ERROR_EXPANDING stops the spinner and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean serviceFollows;
            if ("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist field is replaced, so it compares against the old
                // list: the service follows when it is bound and either has no playlist or is on
                // this one, and not when it is unbound or on another playlist.
                serviceFollows = (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) ? false : true;
                // Repeat is reset to OFF on every load and shuffle comes from getShuffleMode, so
                // modes stored with the loaded list do not carry over.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Podcast_1604906024_3d4562de36_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Podcast_1604906024_3d4562de36.this.playlist = playlist;
                    Podcast_1604906024_3d4562de36.this.playlist.repeatMode = repeatMode;
                    Podcast_1604906024_3d4562de36.this.playlist.shuffleMode = shuffleMode;
                    mergePlaylist(Podcast_1604906024_3d4562de36.this.playlist);
                    refreshList();
                    // A loaded list is saved back at once; the expanded branch below skips this
                    // because expandPlaylist already asks the manager to save after expanding.
                    requestPlaylistSave();
                    if (serviceFollows) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                serviceFollows = (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) ? false : true;
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Podcast_1604906024_3d4562de36_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Podcast_1604906024_3d4562de36.this.playlist = playlist;
                    Podcast_1604906024_3d4562de36.this.playlist.repeatMode = repeatMode;
                    Podcast_1604906024_3d4562de36.this.playlist.shuffleMode = shuffleMode;
                    mergePlaylist(Podcast_1604906024_3d4562de36.this.playlist);
                    refreshList();
                    if (serviceFollows) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The expansion has finished, so the refresh spinner stops whether or not a
                // playlist arrived.
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a string that is
                    // not one of the enum's names.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604906024_3d4562de36.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the text in statusText so onSaveInstanceState can restore it, and looks the view up on
     * first use like setCurrentTime; playTrack and onStop drop the cached view so the next call
     * finds it again.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * First step of the sound-setting flow when the app may not write system settings. The request
     * is stored before the dialog so onActivityResult can resume it; OK opens the system page for
     * this app's package under REQUEST_CODE_WRITE_SETTINGS, and any other outcome drops the
     * request.
     */
    private void requestWriteSettingsPermission(final int permissionGroup, final int permissionItem) {
        this.pendingPermissionGroup = permissionGroup;
        this.pendingPermissionItem = permissionItem;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionGroup = NO_PERMISSION_GROUP;
                                pendingPermissionItem = NO_PERMISSION_GROUP;
                                return;
                            default:
                                pendingPermissionGroup = NO_PERMISSION_GROUP;
                                pendingPermissionItem = NO_PERMISSION_GROUP;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionGroup = NO_PERMISSION_GROUP;
                        pendingPermissionItem = NO_PERMISSION_GROUP;
                    }
                });
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays and save it. An empty
     * playlist carrying this activity's id, modes and episode activity name is set on the manager
     * first, and the refresh spinner starts; PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
     * stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604906024_3d4562de36_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Podcast_1604906024_3d4562de36/podcast_playlist_121";
        playlistExpander.source = Playlist.PlaylistSource.MANUAL;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36_Episode";
        Podcast_1604906024_3d4562de36_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        // These are the same four arrays addTracks uses in onCreate, so both paths build from one
        // source.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604906024_3d4562de36_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604906024_3d4562de36_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604906024_3d4562de36_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604906024_3d4562de36_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Clearing startProgressWhenReady stops a later onCreateOptionsMenu from starting the spinner
     * again.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Creates the adapter on first use and otherwise updates it, restores the saved scroll
     * position, then handles one pending auto-play. An explicit autoPlayTrack plays only when the
     * service is stopped, or paused on another playlist, so a list already playing or paused here
     * is not restarted; it is reset either way. autoPlayPending does the same with track 0.
     */
    private void refreshList() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1604906024_3d4562de36));
            } else {
                PlaylistAdapter2 playlistAdapter2 = (PlaylistAdapter2) this.recyclerView.getAdapter();
                if (playlistAdapter2 != null) {
                    playlistAdapter2.setPlaylist(this.playlist);
                    if (this.audioCacheService != null) {
                        // The cache is pushed only while bound, so a null reference does not clear
                        // a cache the adapter already holds.
                        playlistAdapter2.setCache(this.audioCacheService);
                    }
                }
            }
            restoreListPosition();
            if (this.playlist != null && audioService != null) {
                if (this.autoPlayTrack >= 0) {
                    boolean currentlyPlaying = this.playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !currentlyPlaying)) {
                        playTrack(this.autoPlayTrack);
                    }
                    this.autoPlayTrack = -1;
                } else if (!this.autoPlayPending) {
                    // Nothing pending, so the reset below would change nothing.
                    return;
                } else {
                    if (audioService.isStopped() || (audioService.isPaused() && !this.playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(0);
                    }
                }
                this.autoPlayPending = false;
            }
        }
    }

    @Override protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Restores saved state, then builds or requests the playlist, and loads the banner ad; binding
     * to the services waits for onStart.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        boolean stateHasStarted = false;
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604906024_3d4562de36_activity_title);

        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // sparing a full relayout on each notifyDataSetChanged.
        this.recyclerView = (RecyclerView)findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // Reads back the keys onSaveInstanceState wrote; a restored pending track-info item sets
        // stateHasStarted, which makes the playlist load below pass 0 instead of
        // DEFAULT_CACHE_VALIDITY.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                stateHasStarted = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Read only on a fresh start so a recreated activity does not play the track again.
        if ((intent != null) && (savedInstanceState == null)) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // When the manager is idle the playlist is built now: loaded from the saved file when
        // expandable, or assembled from the resource arrays and shown at once. When the manager is
        // still loading or expanding, the result is left to PlaylistManagerReceiver; the flags are
        // computed only on a fresh start because a recreated activity restored them above.
        if (!Podcast_1604906024_3d4562de36_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906024_3d4562de36_track_types, R.array.Podcast_1604906024_3d4562de36_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Passes 0 while a track-info dialog or request is being restored, otherwise
                // DEFAULT_CACHE_VALIDITY.
                requestPlaylistLoad(!this.showingTrackInfo && !stateHasStarted ? DEFAULT_CACHE_VALIDITY : 0L);
            } else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                // Same id string as expandPlaylist gives its playlist.
                playlistExpander.id = "Podcast_1604906024_3d4562de36/podcast_playlist_121";
                Playlist.PlaylistExpander loadedExpander = playlistExpander.addTracks(this,
                        R.array.Podcast_1604906024_3d4562de36_track_files,
                        R.array.Podcast_1604906024_3d4562de36_track_titles,
                        R.array.Podcast_1604906024_3d4562de36_track_descriptions,
                        R.array.Podcast_1604906024_3d4562de36_track_types);
                loadedExpander.source = Playlist.PlaylistSource.MANUAL;
                loadedExpander.shuffleMode = getShuffleMode();
                loadedExpander.repeatMode = Playlist.RepeatMode.OFF;
                loadedExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36_Episode";
                this.playlist = loadedExpander.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906024_3d4562de36_track_types, R.array.Podcast_1604906024_3d4562de36_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Podcast_1604906024_3d4562de36_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override protected void onUserLeaveHint() {
    }

    /**
     * Binds the audio and cache services and registers the four local receivers; each step is
     * guarded so a repeated onStart without onStop does not bind or register twice.
     */
    @Override public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // audioBinding blocks a second bind while the first connection is pending; onStop clears
        // both flags after unbinding.
        if (!audioBound2 && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound, so it keeps running after onStop unbinds,
        // and BIND_IMPORTANT raises its priority while bound; cacheStarted plays the part
        // audioBinding plays above. When already bound, the record files are set up again as the
        // connection callback would.
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete(PREF_NAME_LEGACY_CACHE);
            audioCacheService.setCurrentFile(PREF_NAME_CACHE);
        }
        // Each receiver is registered with LocalBroadcastManager only while its field is null;
        // onStop unregisters all four and nulls them, so each start registers each receiver once.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                this.broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                this.broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
		    filter.addCategory("android.intent.category.DEFAULT");
		    ringtoneReceiver = new SetRingtoneReceiver();
		    if (ringtoneReceiver != null) {
			    this.broadcastManager.registerReceiver(ringtoneReceiver, filter);
		    }
	    }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906024_3d4562de36.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                this.broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }


    @Override public void onResume() {
        super.onResume();
    }


    /**
     * Scrolls to the row index saved in this activity's private preferences, or to row 0 when none
     * was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
     * stored as 0. The playlist's state name and current index are written along with the scroll
     * position, and commit writes them before returning.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences sharedPrefs = getPreferences(0);
            if (sharedPrefs != null) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Sets a track as ringtone, notification or alarm through SetRingtoneService once permissions
     * are granted. It refuses with a toast when external storage is not mounted, when there is no
     * playlist or no item at the index, when the item is a live stream, and for the ringtone type
     * on a device without a phone radio.
     */
    private void setAsSound(int index, int soundType) {
        if (isExternalStorageMounted()) {
            AudioItem selectedItem = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(index)) {
                    selectedItem = this.playlist.getItem(index);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                new Object[]{getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
                    } else if (isPhoneDevice() || soundType != RINGTONE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    new Object[]{getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing TelephonyManager counts as a phone; otherwise any phone type except
     * PHONE_TYPE_NONE does.
     */
    private boolean isPhoneDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true;
    }

    /**
     * Compares against the literal value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present the spinner starts now; otherwise the flag stays set and
     * onCreateOptionsMenu starts it.
     */
    private void showRefreshAction() {
        this.startProgressWhenReady = true;
        if (this.refreshMenuItem != null) {
            this.startProgressWhenReady = false;
            MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
    }

    /**
     * Supplies the shuffle mode for each playlist this activity builds or loads and for the
     * shuffle indicator; the value starts as SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Makes the index current, hands the playlist to the service and starts playback there,
     * resuming from the cache's saved position for that track.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter, so nothing plays until refreshList has created one,
        // although the playlist's index has already moved.
        PlaylistAdapter2 playlistAdapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem item = null;
        if (playlistAdapter2 != null) {
            item = playlistAdapter2.getItem(index);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            // Starting the service with the play action makes it a started service, so playback
            // can outlive this activity's binding.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                // A saved position of 0 or more becomes the SEEK_TO extra; a negative value adds
                // no extra.
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);


            // Forces setTrackTitle to look the title view up again.
            trackTitleView = null;
            // Binds with the play intent when no connection exists yet, and sets audioBinding so
            // onStart does not bind again.
            if (!this.audioBound2) {
                this.audioBinding = true;
                bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a sound-type code to its display name for the refusal toasts in setAsSound; any other
     * code throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
    	int resId = 0;
        switch (soundType) {
        case RINGTONE_NOTIFICATION:
        	resId = R.string.notification_sound;
	        break;
        case RINGTONE_ALARM:
        	resId = R.string.alarm_sound;
	        break;
        case RINGTONE_RINGTONE:
        	resId = R.string.ringtone;
		    break;
        default:
        	throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(resId);
    }

    /**
     * Saves the scroll position and playback state each time the activity leaves the front, so
     * refreshList can scroll back on return.
     */
    @Override public void onPause() {
        super.onPause();
        saveListPosition();
        this.retainedInstance = false;
    }

    /**
     * Yields podcast_event.
     */
    private String getEventName() {
        return ("Podcast" + "_event").toLowerCase();
    }

    /**
     * Builds the long-press menu for one row. Nothing is added without a playlist or for a
     * position outside it. With the cache service bound, remote items not yet cached get
     * download-oriented entries and local or cached ones get playback controls and Delete; Share
     * is added whenever sharing is enabled.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                boolean isCurrent = true;
                // Remote, non-local items whose uri the cache does not hold take this branch; all
                // others take the else branch below.
                if (item != null && item.isRemote() && !item.isLocalFile() && !this.audioCacheService.isCached(item.uri)) {
                    if (allowCacheDownload) {
                        CacheItem.CacheStatus status;
                        boolean canDownload;
                        // Download is offered only when the item is not queued, downloading,
                        // downloaded or playing, and Download and play is also withheld while it
                        // streams. Example: a STREAMING item gets Download but not Download and
                        // play.
                        if (this.audioCacheService != null
                                && (status = this.audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING) {
                            canDownload = true;
                        } else {
                            canDownload = false;
                        }
                        if (canDownload) {
                            if (this.audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_MENU_DOWNLOAD_GROUP, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (this.audioCacheService != null && this.audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus;
                    boolean canStream;
                    // Stream is offered unless the item already streams, downloads, is downloaded
                    // or is playing.
                    if (this.audioCacheService != null
                            && (streamStatus = this.audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING) {
                        canStream = true;
                    } else {
                        canStream = false;
                    }
                    if (canStream) {
                        menu.add(CONTEXT_MENU_STREAM_GROUP, position, 0, R.string.audio_context_menu_stream);
                    }
                    // The playlist is non-null here by the method's first check. isCurrent stays
                    // true only when the service is on this playlist and this row is its current
                    // index, which also guarantees audioService is non-null in the uses below.
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }
                    if (isCurrent && this.audioService.isPlaying()) {
                        menu.add(CONTEXT_MENU_PAUSE_GROUP, position, 0, R.string.audio_context_menu_pause);
                    }
                    // A current item that plays or is paused gets Stop, plus Rewind when the
                    // service position is past 0; any other item gets Rewind when the cache holds
                    // a saved position past 0.
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(CONTEXT_MENU_STOP_GROUP, position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(CONTEXT_MENU_REWIND_GROUP, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_MENU_REWIND_GROUP, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }
                    // For local or cached items the playlist's own state decides: Play unless this
                    // row is current and Playing, Pause while Playing or Preparing, Stop unless
                    // Stopped.
                    AudioService.PlaybackState state = this.playlist.state;
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(CONTEXT_MENU_PLAY_GROUP, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(CONTEXT_MENU_PAUSE_GROUP, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(CONTEXT_MENU_STOP_GROUP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(CONTEXT_MENU_REWIND_GROUP, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_MENU_REWIND_GROUP, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only when the cache holds the file.
                    if (item != null && this.audioCacheService.isCached(item.uri)) {
                        menu.add(CONTEXT_MENU_DELETE_GROUP, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (this.shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE_GROUP, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Negative positions are ignored. The playlist reaches the episode screen through the
     * manager's static setter, since the intent carries only the index, and
     * AdLoader.showInterstitial receives an IntentLauncher for the intent.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604906024_3d4562de36_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604906024_3d4562de36_PlaylistManager.setCurrentPlaylist(this.playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    public void onDestroy() {
        // The running fetch is cancelled and every reference to it, the pending item and the audio
        // service is cleared before the superclass tears down.
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Releases what onStart acquired, after saving the playlist when it came from the manager and
     * the manager is neither saving nor expanding.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable) {
            if (!Podcast_1604906024_3d4562de36_PlaylistManager.isSavingOrExpanding(this)) {
                requestPlaylistSave();
            }
        }
        // Cancelling makes the task's loop stop at its next isCancelled check and skips its
        // onPostExecute redraw.
        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }
        if (this.audioBound2) {
            unbindService(this.audioConnection);
            this.audioBound2 = false;
            this.audioBinding = false;
        }
        // The adapter drops the cache before the service is released and unbound, so no row reads
        // from a released service.
        PlaylistAdapter2 playlistAdapter2 = (PlaylistAdapter2)this.recyclerView.getAdapter();
        if (playlistAdapter2 != null) {
            playlistAdapter2.setCache(null);
        }
        AudioCacheService.release(this, this.audioCacheService);
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheStarted = false;
            this.audioCacheService = null;
        }
        if (this.cacheReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
    	}
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Drops the cached title view so setTrackTitle looks it up again, and stops the refresh
        // spinner.
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Each return to the activity re-checks the manager's stored status when the list is
     * expandable: EXPANDED triggers a fresh expansion and SAVED a load with
     * DEFAULT_CACHE_VALIDITY; any other status changes nothing here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604906024_3d4562de36_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DEFAULT_CACHE_VALIDITY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back, so the names must stay paired, LastBad7Html included.
     * The pending item is written only when set, and the scroll offset only while the track-info
     * dialog shows with its view inflated; otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Dispatches on the clicked view id through nested tests: play, pause, stop, previous, next,
     * then the shuffle and repeat indicators; any other id, and a null view, do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent intent;
            int viewId = v.getId();
            if (viewId != R.id.play) {
                if (viewId != R.id.pause) {
                    if (viewId != R.id.stop) {
                        if (viewId != R.id.prev) {
                            if (viewId != R.id.next) {
                                if (viewId == R.id.indicator_shuffle) {
                                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                                        getString(R.string.audio_shuffle_is_on);
                                        return;
                                    }
                                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                                    getString(R.string.audio_shuffle_is_off);
                                    return;
                                } else if (viewId == R.id.indicator_repeat) {
                                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                                    switch (repeatMode) {
                                        case OFF:
                                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                                            return;
                                        case ONE_TRACK:
                                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                                            return;
                                        case ALL_TRACKS:
                                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                                            return;
                                        default:
                                            return;
                                    }
                                } else {
                                    return;
                                }
                            } else if (isPlayingPlaylist()) {
                                intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                                startService(intent);
                                return;
                            } else {
                                if (this.playlist != null) {
                                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    return;
                                }
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else if (isPlayingPlaylist()) {
                            intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                            startService(intent);
                            return;
                        } else {
                            if (this.playlist != null) {
                                this.playlist.previous();
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (audioService != null) {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                        return;
                    } else {
                        return;
                    }
                } else if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                    return;
                } else {
                    return;
                }
            } else if (audioService != null) {
                // Play hands this playlist to the service, replacing whatever it held, and starts
                // from the playlist's current index, or 0 with no playlist.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                int currentTrackIndex = 0;
                if (this.playlist != null) {
                    currentTrackIndex = this.playlist.getCurrentIndex();
                }
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                String eventName = getEventName();
                String eventLabel = getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
            } else {
                return;
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The share item is pinned to the action bar with its icon, or removed when sharing is off.
     * The refresh item is kept only while needRefreshAction is set; keeping its reference lets
     * showRefreshAction and stopRefreshAnimation expand and collapse its action view, and a
     * spinner requested earlier starts now.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Shows the go-to-current-track item only when the service is on this playlist and the
     * playlist has a current index, the same test onOptionsItemSelected applies before opening the
     * episode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            Playlist playlist = this.playlist;
            boolean visible = false;
            if (playlist != null && this.audioService != null) {
                boolean isPlayingThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int trackIndex = this.playlist.getCurrentIndex();
                if (isPlayingThisPlaylist && trackIndex != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * handled records whether the item was handled here; false passes it on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;
        switch (item.getItemId()) {
            // Opens the episode screen on the playing track, handing the playlist over through the
            // manager's static setter; otherwise a toast says there is no current track.
            case R.id.goto_current_track:
                if (this.playlist != null && audioService != null) {
                    boolean isPlayingThisPlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = this.playlist.getCurrentIndex();
                    if (isPlayingThisPlaylist && trackIndex != -1) {
                        intent = new Intent(this, Podcast_1604906024_3d4562de36_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1604906024_3d4562de36_PlaylistManager.setCurrentPlaylist(this.playlist);
                        startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            case R.id.share:
                String trackTitle = "";
                // A missing or unprepared service means the text comes from the playlist's current
                // item through buildTrackTitle. A prepared service supplies its now-playing text,
                // unless that is the no_track placeholder, followed by a space and the current
                // item's uri. Example: now playing Ep 4 with uri t.mp3 gives the listening_to
                // sentence for Ep 4, then t.mp3. An empty result falls back to the activity title.
                if (audioService == null || !audioService.isPrepared()) {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        trackTitle = buildTrackTitle(this.playlist.getCurrentItem());
                    }
                } else {
                    String nowPlaying = null;
                    nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        trackTitle = getString(R.string.listening_to, new Object[]{nowPlaying});
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (trackTitle.length() > 0) {
                            trackTitle = trackTitle + " ";
                        }
                        trackTitle = trackTitle + currentItem.uri;
                    }
                }
                String text = trackTitle;
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, new Object[]{ActivityUtils.getActivityTitle(this, this.selectedIndex)});
                }
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", text);
                startActivity(sendIntent);
                break;
            // Repeat choices apply only with a playlist; without one the item goes to the
            // superclass.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            // Saves the scroll position first so the rebuilt list can scroll back to it, then asks
            // for a new expansion with its spinner.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                String eventName = getEventName();
                String eventLabel = getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The track-info dialog keeps its inflated view in trackInfoView for onPrepareDialog, and both
     * of its exits clear showingTrackInfo. The progress dialog's cancel handler cancels a running
     * fetch, clears the pending item and removes the dialog so the next request builds a new one.
     */
    @Override protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDlg;
        switch (id) {
        case DIALOG_TRACK_INFO_ID:
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            Dialog instance = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            }).create();
            return instance;
        case DIALOG_PROGRESS_ID:
            progressDlg = new ProgressDialog(this);
            progressDlg.setMessage(getString(R.string.getting_track_info));
            progressDlg.setIndeterminate(true);
            progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    if (infoTask != null) {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(DIALOG_PROGRESS_ID);
                    }
                }
            });
            return progressDlg;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Runs before each showing of a managed dialog. For track info it fills five sections, each a
     * heading, a rule and a text, hiding all three when the text is empty; the last section also
     * restores the saved scroll offset. For the progress dialog it starts the fetch for
     * pendingItem.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View headingView;
        View lineView;
        TextView sectionText;
        if (id == DIALOG_TRACK_INFO_ID) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                // A missing title shows the track_has_no_title string instead of a blank line.
                textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText((this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : this.trackInfoTitle);
                }
                headingView = this.trackInfoView.findViewById(R.id.artist_heading);
                lineView = this.trackInfoView.findViewById(R.id.artist_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoArtist);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoAlbum);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoYear);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoShoutcast);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (sectionText != null) {
                    sectionText.setText(this.trackInfoDescription);
                    sectionText.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the scroll runs after the view has laid out the new
                        // description text.
                        scrollView.post(new Runnable() { @Override public void run() {
                            scrollView.scrollTo(0, trackInfoScrollY);
                        }});
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (id == DIALOG_PROGRESS_ID) {
            // With a pending item one of three fetches starts: stream metadata through Downloader,
            // tag data from a bundled asset through AssetInfoTask, or tag data for any other uri
            // through MetadataLoadTask. Each is stored in infoTask so the progress dialog can
            // cancel it.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A stream uri equal to lastBadHtml is not fetched; the empty result shows
                    // only the title.
                    if (isNewBadHtml(item.uri)) {
                        this.pendingItem = item;
                        Downloader.DownloadListener2 streamListener = new Downloader.DownloadListener2() {
                            @Override public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader streamTask = new Downloader(streamListener);
                        this.infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                this.pendingItem = item;
                MetadataListener trackListener = new MetadataListener() {
                    // Copies the tags into the dialog fields, clears the task and pending item,
                    // removes the progress dialog and shows track info scrolled to the top.
                    @Override public void onMetadataLoaded(TrackInfo info) {
                        final String title = info.title, artist = info.artist, album = info.album, year = info.year;
                        removeDialog(DIALOG_PROGRESS_ID);
                        infoTask = null;
                        pendingItem = null;
                        trackInfoTitle = title;
                        trackInfoArtist = artist;
                        trackInfoAlbum = album;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO_ID);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(trackListener);
                    this.infoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // The asset path joins the playlist's folder with the uri: folder
                        // "audio" and uri "a.mp3" give "audio/a.mp3". With no folder, the uri is
                        // used as it is.
                        String filename = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() { @Override public void run() {
                                removeDialog(DIALOG_PROGRESS_ID);
                                Toast.makeText(Podcast_1604906024_3d4562de36.this, getString(R.string.could_not_get_asset_details,
                                        new Object[]{item.title}), Toast.LENGTH_LONG).show();
                            }});
                        }
                        return;
                    }
                }
                MetadataLoadTask metadataTask = new MetadataLoadTask(trackListener);
                this.infoTask = metadataTask;
                metadataTask.execute(new String[]{item.uri});
                return;
            }
            // No pending item, as after the request was cleared: the dialog is removed and an
            // error toast shown through the handler.
            if (this.handler != null) {
                this.handler.post(new Runnable() { @Override public void run() {
                    removeDialog(DIALOG_PROGRESS_ID);
                    Toast.makeText(Podcast_1604906024_3d4562de36.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }});
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Below Build.VERSION_CODES.M there is no runtime permission for writing system settings, so
     * this returns true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Back from the write-settings screen: if writing is now allowed and a request is still
     * pending, the flow moves on to the storage permission step; if not, the request is dropped.
     * Every result also reaches the superclass.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (this.pendingPermissionGroup != NO_PERMISSION_GROUP && this.pendingPermissionItem != NO_PERMISSION_GROUP) {
                    requestStoragePermission(this.pendingPermissionGroup, this.pendingPermissionItem);
                }
            } else {
                this.pendingPermissionGroup = NO_PERMISSION_GROUP;
                this.pendingPermissionItem = NO_PERMISSION_GROUP;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Second step of the sound-setting flow. With storage permission already granted the sound is
     * set at once and the request cleared. Otherwise the system prompt is shown, preceded by an
     * explanation dialog when the platform asks for a rationale; the permission group is the
     * request code, so onRequestPermissionsResult maps 1, 2 and 3 back to ringtone, notification
     * and alarm.
     */
    private void requestStoragePermission(final int permissionGroup, final int permissionItem) {
        this.pendingPermissionGroup = permissionGroup;
        this.pendingPermissionItem = permissionItem;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingPermissionGroup still equals the permissionGroup stored
                                // above unless the request was dropped meanwhile.
                                ActivityCompat.requestPermissions(Podcast_1604906024_3d4562de36.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionGroup = NO_PERMISSION_GROUP;
                                pendingPermissionItem = NO_PERMISSION_GROUP;
                                return;
                            default:
                                pendingPermissionGroup = NO_PERMISSION_GROUP;
                                pendingPermissionItem = NO_PERMISSION_GROUP;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionGroup = NO_PERMISSION_GROUP;
                        pendingPermissionItem = NO_PERMISSION_GROUP;
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionGroup);
            }
        } else {
            switch (permissionGroup) {
            case PERMISSION_RINGTONE:
                setAsSound(permissionItem, RINGTONE_RINGTONE);
                break;
            case PERMISSION_NOTIFICATION:
                setAsSound(permissionItem, RINGTONE_NOTIFICATION);
                break;
            case PERMISSION_ALARM:
                setAsSound(permissionItem, RINGTONE_ALARM);
                break;
            default:
                break;
            }
            this.pendingPermissionGroup = NO_PERMISSION_GROUP;
            this.pendingPermissionItem = NO_PERMISSION_GROUP;
        }
    }

    /**
     * Acts only on a non-empty result whose first entry is granted, using the stored track
     * position; the platform delivers an empty array when the prompt was interrupted. The request
     * is cleared in every case, codes handled by the superclass included.
     */
    @Override public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case PERMISSION_RINGTONE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(this.pendingPermissionItem, RINGTONE_RINGTONE);
            }
            break;
        case PERMISSION_NOTIFICATION:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(this.pendingPermissionItem, RINGTONE_NOTIFICATION);
            }
            break;
        case PERMISSION_ALARM:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(this.pendingPermissionItem, RINGTONE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        this.pendingPermissionGroup = NO_PERMISSION_GROUP;
        this.pendingPermissionItem = NO_PERMISSION_GROUP;
    }

    /**
     * Item ids are track positions and group ids the actions chosen in onCreateItemContextMenu; an
     * id of -1 and an unknown group go to the superclass. The track-info group stores the item and
     * shows the progress dialog, whose onPrepareDialog starts the fetch. Handled items return
     * true.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        int viewIndex = item.getItemId();
        if (viewIndex != -1) {
            int groupId = item.getGroupId();
            if (groupId != CONTEXT_MENU_TRACK_INFO_GROUP) {
                Intent intent;
                switch (groupId) {
                // Setting a sound first needs permission to write system settings, then storage
                // permission; each step stores the request so the result callbacks can finish it.
                case CONTEXT_MENU_RINGTONE_GROUP:
                    if (this.ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_RINGTONE, viewIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_RINGTONE, viewIndex);
                        }
                    }
                    break;
                case CONTEXT_MENU_NOTIFICATION_GROUP:
                    if (this.notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_NOTIFICATION, viewIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_NOTIFICATION, viewIndex);
                        }
                    }
                    break;
                case CONTEXT_MENU_ALARM_GROUP:
                    if (this.alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_ALARM, viewIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_ALARM, viewIndex);
                        }
                    }
                    break;
                case CONTEXT_MENU_SHARE_GROUP:
                    if (this.shareEnabled) {
                        intent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(viewIndex);
                            if (audioItem != null) {
                                String text = buildTrackTitle(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, new Object[]{
                                            ActivityUtils.getActivityTitle(this, this.selectedIndex)});
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(viewIndex);
                        // Applies to remote items that are not live streams. A fresh request code
                        // gives the play PendingIntent its own identity; the bound cache service
                        // receives it directly, and without a binding the same request goes out as
                        // a DOWNLOAD intent with AUTOPLAY set.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            int notId = RequestCodes.next();
                            PendingIntent autoPlayIntent = createPlayPendingIntent(this,
                                    this.playlist, viewIndex, audioItem.title, notId);
                            if (autoPlayIntent != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                                } else {
                                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(intent);
                                }
                                String eventName = getEventName();
                                String eventLabel = getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Downloads without auto-play, through the bound service or, without one, a
                // DOWNLOAD intent with AUTOPLAY false.
                case CONTEXT_MENU_DOWNLOAD_GROUP:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(viewIndex);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            if (this.audioCacheService == null) {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                this.audioCacheService.download(audioItem.uri, false);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(viewIndex);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case CONTEXT_MENU_STREAM_GROUP:
                case CONTEXT_MENU_PLAY_GROUP: {
                    playTrack(viewIndex);
                    String eventName = getEventName();
                    String eventLabel = getString(R.string.Podcast_1604906024_3d4562de36_activity_title);
                    break;
                }
                case CONTEXT_MENU_PAUSE_GROUP:
                    // Pause and Stop act only when the service is on this playlist and this row is
                    // its current track, the condition under which the menu offered them.
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(viewIndex)) {
                        this.audioService.playerType = 2;
                        this.audioService.setAutoPlay(true);
                        intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                    break;
                case CONTEXT_MENU_STOP_GROUP:
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(viewIndex)) {
                        this.audioService.playerType = 2;
                        this.audioService.setAutoPlay(true);
                        intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                    break;
                case CONTEXT_MENU_REWIND_GROUP:
                    if (this.audioService != null && this.playlist != null) {
                        boolean handled = false;
                        // For the current track the service seeks to 0 and the cache's saved
                        // position is reset as well; for any other track only the saved position
                        // is reset, so playTrack would then send SEEK_TO 0 for it. Rows are
                        // redrawn only when something changed.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(viewIndex)) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUri(viewIndex), 0);
                            }
                            handled = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUri(viewIndex), 0);
                            handled = true;
                        }
                        if (handled) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DELETE_GROUP:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(viewIndex);
                        if (audioItem != null) {
                            // Deletes through the bound cache service or, without one, a DELETE
                            // intent; the DELETED broadcast then reaches
                            // AudioCacheServiceReceiver.
                            if (this.audioCacheService == null) {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                this.audioCacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
                }
            } else if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(viewIndex);
                if (audioItem != null) {
                    this.pendingItem = audioItem;
                    showDialog(DIALOG_PROGRESS_ID);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * True only when a service reference is held and its playlist isSamePlaylist this one.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null &&
                this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Reacts to the audio service's broadcasts only while it is on this playlist. State changes
     * redraw the rows, position changes move the seek bar and time, and errors show their message
     * in the title view; now-playing and track-change broadcasts are accepted without action.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Podcast_1604906024_3d4562de36.this.isPlayingPlaylist()) {
                if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = Podcast_1604906024_3d4562de36.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Podcast_1604906024_3d4562de36.this.seekBar != null) {
                        int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        Podcast_1604906024_3d4562de36.this.seekBar.setProgress(pos);
                        Podcast_1604906024_3d4562de36.this.setCurrentTime(FormatUtils.formatMilliseconds(pos));
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else {
                    if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                    } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null) {
                            Podcast_1604906024_3d4562de36.this.setTrackTitle(errorMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the list in step with the cache service: status changes redraw rows, deleting a track
     * of this playlist is announced, a LOADED broadcast for either record file reruns
     * reconciliation and redraws, and a non-empty error message is shown; cancellations are
     * ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1604906024_3d4562de36.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && Podcast_1604906024_3d4562de36.this.playlist != null) {
                    Podcast_1604906024_3d4562de36.this.playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && Podcast_1604906024_3d4562de36.this.playlist != null && Podcast_1604906024_3d4562de36.this.playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(Podcast_1604906024_3d4562de36.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName != null && (fileName.equals(PREF_NAME_LEGACY_CACHE) || fileName.equals(PREF_NAME_CACHE))) {
                    Podcast_1604906024_3d4562de36.this.startCacheRefresh();
                    RecyclerView.Adapter adapter = Podcast_1604906024_3d4562de36.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(Podcast_1604906024_3d4562de36.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Reconciles cache records with the files on disk and with playback, off the main thread, and
     * reports whether any record changed so onPostExecute redraws only then. The services are read
     * once at the start of the run.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
        public CacheRefreshTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean updated = false;
            final AudioCacheService cacheService = Podcast_1604906024_3d4562de36.this.audioCacheService;
            final AudioService audioService = Podcast_1604906024_3d4562de36.this.audioService;
            if (Podcast_1604906024_3d4562de36.this.playlist == null || cacheService == null) {
                if (Podcast_1604906024_3d4562de36.this.playlist != null) {
                    AudioCacheService cache = cacheService;
                }
            } else {
                // onExternalStore holds StorageUtils.isCacheAllowed() and onWifi holds
                // StorageUtils.isStreamAllowed(); the first decides whether downloaded flags may
                // stand, the second whether queued downloads start.
                boolean onExternalStore = StorageUtils.isCacheAllowed();
                boolean onWifi = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isPlayingPlaylist = Podcast_1604906024_3d4562de36.this.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is compared
                    // instead, so no row counts as current.
                    AudioItem currentItem = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = Podcast_1604906024_3d4562de36.this.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = Podcast_1604906024_3d4562de36.this.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            boolean isLegacy = cacheService.contains(uri);
                            // isLegacy is true when the service holds a record for the uri.
                            // Example: a record flagged downloaded whose file is gone, or any
                            // flagged record while onExternalStore is false, is unflagged and
                            // updated becomes true; a record with DOWNLOADED status but no flag is
                            // flagged when its file exists and reset to NONE otherwise.
                            if (isLegacy) {
                                CacheItem info = cacheService.getCacheItem(uri);
                                if (info.downloaded) {
                                    if (!onExternalStore || !Podcast_1604906024_3d4562de36.this.isCachedFile(cacheService, info.fileName)) {
                                        cacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }
                                } else if (info.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (onExternalStore && Podcast_1604906024_3d4562de36.this.isCachedFile(cacheService, info.fileName)) {
                                        cacheService.setDownloaded(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheStatus status = info.status;
                                // Queued downloads begin only when a fetch is allowed, and only for remote tracks
                                // that are not live streams.
                                if (onWifi && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cacheService.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isPlayingPlaylist || !isCurrentItem)) {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    updated = true;
                                }
                            }
                            // The current track's status follows the service: STREAMING or PLAYING
                            // while it plays, PAUSED while paused; a stopped service leaves the
                            // status as it is.
                            if (isPlayingPlaylist && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    updated = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the downloaded flags and statuses are checked
                    // against the files; queued downloads and play statuses stay as they are.
                    int count = Podcast_1604906024_3d4562de36.this.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = Podcast_1604906024_3d4562de36.this.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isLegacy = cacheService.contains(uri);
                            if (isLegacy) {
                                CacheItem info = cacheService.getCacheItem(uri);
                                if (info.downloaded) {
                                    if (!onExternalStore || !Podcast_1604906024_3d4562de36.this.isCachedFile(cacheService, info.fileName)) {
                                        cacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }
                                } else if (info.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (onExternalStore && Podcast_1604906024_3d4562de36.this.isCachedFile(cacheService, info.fileName)) {
                                        cacheService.setDownloaded(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
            return updated;
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            // Skipped after a cancel and when nothing changed.
            if (!isCancelled() && updated.booleanValue() && Podcast_1604906024_3d4562de36.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1604906024_3d4562de36.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Registered in onStart and unregistered in onStop for the ringtone service's success and
     * error broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Neither result needs any handling here.
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
