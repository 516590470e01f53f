/*
 * Presents a podcast's episodes in a RecyclerView and drives playback through a bound AudioService
 * and downloads through a bound AudioCacheService, using both start intents and direct calls on
 * the bound instances. The playlist is either built at once from resource arrays or loaded and
 * expanded by the PlaylistManager service, whose replies arrive as local broadcasts that
 * PlaylistManagerReceiver adopts and hands on to the player with syncPlaylist. onStart binds both
 * services and registers the local receivers, and onStop saves, cancels the background
 * reconciliation, unbinds and unregisters them. Context-menu items carry the row position as their
 * item id and the group id selects the action. Ringtone requests go through a write-settings check
 * and then a storage permission request, and the pending choice is held in two fields until a
 * result callback uses or clears it.
 */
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
import android.content.res.Resources;
import android.media.AudioManager;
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
 * Listens to the player buttons through onClick and to the adapter's per-row callbacks:
 * onCreateItemContextMenu builds a row's menu and onItemClick opens the row's episode screen.
 */
public class Podcast_1604904745_5cd9cc92bd extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Codes 1 to 3 serve twice: as the runtime-permission request code and as the selector of the
     * ringtone type in setRingtoneWithPermission and onRequestPermissionsResult, so both switches
     * must keep the same mapping.
     */
    private static final int REQUEST_WRITE_FILE_TO_SET_RINGTONE = 1;
    private static final int REQUEST_WRITE_FILE_TO_SET_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_FILE_TO_SET_ALARM = 3;
    /**
     * Activity-result code for the system write-settings screen; onActivityResult matches it and
     * resumes the pending ringtone request if the permission is now held.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    /**
     * DIALOG_TRACK_INFO is the indeterminate progress dialog shown while metadata is fetched;
     * DIALOG_DISPLAY_TRACK_INFO shows the result. showTrackInfo swaps the first for the second.
     */
    private static final int DIALOG_DISPLAY_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO = 3;

    // Context menu groups; the menu item id carries the track position.
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int MENU_GROUP_SET_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    /**
     * Groups 11 to 19 are the cache and playback actions added in onCreateItemContextMenu; each
     * group number must stay distinct because onContextItemSelected chooses the action by group id
     * alone.
     */
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_STREAM = 14;
    private static final int MENU_GROUP_PLAY = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_REWIND = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * A single static helper shared by every instance of this activity; isAdEnabled asks it
     * whether ads are on.
     */
    private static MivorioActivity.AdHelper adsHelper = new MivorioActivity.AdHelper();

    /**
     * Set by applyColors whenever it receives an index other than -1.
     */
    private int savedTrackIndex;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot audioCacheSource;
    /**
     * cacheServiceBinding is true from the bind call in onStart until onStop, and
     * cacheServiceBound becomes true once cacheConnection reports a connection; together they keep
     * onStart from binding a second time while a bind is pending.
     */
    private boolean cacheServiceBinding;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so each is registered at most once per start.
     */
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the most recently started reconciliation task so that onStop can cancel it.
     */
    private CacheStatusTask cacheStatusTask;
    /**
     * Written by progressRunnable and by POSITION_CHANGED broadcasts; every use checks it for null
     * and onStop clears it.
     */
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView trackTitleText;
    /**
     * Kept in a field so that onSaveInstanceState can store it and onCreate can put it back on
     * screen after recreation.
     */
    private String statusText;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Gates the download entries in the row context menu.
     */
    private static boolean offlineCacheEnabled = true;

    /**
     * Current playlist shown in the list. onServiceConnected may replace it with the service's own
     * instance when both describe the same playlist, and the playlist-manager broadcasts replace
     * it after a load or an expansion.
     */
    private Playlist playlist;
    /**
     * autoPlayTrack comes from the launching intent's AutoPlayTrack extra; it is consumed once by
     * whichever of onServiceConnected and refreshAdapter finds both a playlist and a service, and
     * is then reset to -1 so a later reconnect does not replay it.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;
    /**
     * A pending ringtone request; -1 in both fields means none. Every outcome of the permission
     * flow, granted, denied or cancelled, resets both to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneIndex = -1;
    /**
     * Read from preferences in onStart; the play intents built in this class pass player type 2
     * regardless.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private AudioService audioService;
    /**
     * One Toast reused so that a quick series of repeat-mode messages replaces the shown text
     * instead of queuing several toasts.
     */
    private Toast toast = null;
    private int intentFlags = -0x20000001;
    private int pendingIntentFlags = -0x20000001;

    /**
     * playerBound is set by onServiceConnected; playerBindRequested stops onStart and playTrack
     * from binding again while a bind is outstanding. onStop clears both when it unbinds.
     */
    private boolean playerBound = false;
    private boolean playerBindRequested = false;
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName serviceName, IBinder iBinder) {
            // The binder is a WeakBinder; its reference yields the service or null, hence the null
            // check on audioService just below.
            audioService = (AudioService) ((WeakBinder) iBinder).reference.get();
            playerBound = true;
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service has no tracks, it takes this activity's playlist. If it already
                // holds the same playlist, this activity adopts the service's instance so the
                // current index and state shown match what is playing. A different playlist in the
                // service is left untouched.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    // The adapter is pointed at the adopted instance so that rows read the
                    // service's current index and state.
                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // Started after the connection because the reconciliation task reads audioService
                // to find the current item and its play state.
                startCacheStatusTask();
                // An explicit track wins over a pending start from the top. For example, a launch
                // with AutoPlayTrack 3 calls playTrack(3) and resets autoPlayTrack to -1; both
                // flags are cleared so a later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The goto_current_track item's visibility depends on audioService, so the options
            // menu is rebuilt once it is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName serviceName) {
            // Only the flag is cleared; the audioService reference stays until onDestroy, and code
            // that uses it checks it for null rather than playerBound.
            playerBound = false;
        }
    };

    /**
     * Set when the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingInstance;

    /**
     * playlistExpandable means the track arrays need the PlaylistManager to expand them.
     * refreshSpinning records a wanted spinner while the refresh menu item does not yet exist, and
     * needRefreshAction decides whether the refresh item stays in the menu.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    private boolean refreshSpinning;
    private boolean needRefreshAction;
    /**
     * Contents of the track-info dialog. They are saved and restored through the instance state so
     * the dialog can be rebuilt after recreation; trackInfoItem is non-null only while a metadata
     * fetch for that item is in progress.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * Compared against a live stream's uri in hasHtmlChanged to decide whether its statistics are
     * fetched; it is carried across recreation under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Feature switches for the row menu: with the ringtone, notification and alarm switches false,
     * those three menu groups do nothing in onContextItemSelected.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track
     * description is available.
     */
    int lastPlayedIndex = -1;

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName serviceName, IBinder iBinder) {
            // Same WeakBinder unwrapping as for the player; the result is used without a null
            // check.
            audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).reference.get();
            cacheServiceBound = true;
            // mergeAndDelete is called with the shared cache file name and then setCurrentFile
            // with this activity's own cache file, in that order; onStart repeats the same pair
            // when the service is already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604904745_5cd9cc92bd_cache.dat");
            // Autoplay is re-enabled only when the player is already on this activity's playlist,
            // so another screen's playback is not affected.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // Giving the adapter the cache lets each row show its download or play status.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheStatusTask();
        }

        @Override
        public final void onServiceDisconnected(ComponentName serviceName) {
            // Only the adapter loses the cache here; the audioCacheService reference stays until
            // onStop nulls it.
            cacheServiceBound = false;
            audioCacheSource = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    private boolean blinkVisible = false;
    /**
     * Each run flips the current-time text between visible and invisible, so consecutive runs
     * alternately show and hide it.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Created on the thread that builds the activity, which is the main thread; task callbacks
     * post dialog changes through it so that they run there.
     */
    private final Handler handler = new Handler();
    /**
     * Refreshes the seek bar and time text from the service, then reschedules itself one second
     * later through the seek bar only while the service reports playing, so the loop ends by
     * itself on pause or stop. A position of -1 shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };

    /**
     * Rotation of the default display at creation; -1 until onCreate reads it.
     */
    private int displayRotation = -1;

    @Override
    protected final void applyColors(int index, int extra) {
        if (index != -1) {
            savedTrackIndex = index;
        }
    }

    /**
     * True only if a cache exists, the name is non-null and non-empty, and a file exists at the
     * path the cache maps it to; an empty or null name yields false without touching the disk.
     */
    private boolean isCachedFile(AudioCacheService cache, String fromUri) {
        return cache != null && fromUri != null && fromUri.length() > 0
                && new File(cache.getFilePath(fromUri)).exists();
    }

    /**
     * Collapses the refresh spinner if the menu item exists and clears refreshSpinning so
     * onCreateOptionsMenu will not start it again.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Sets the manager's shared current playlist first and then starts the manager with a SAVE
     * request for the fixed JSON filename; its reply arrives as a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.action.SAVE",
                null, this, Podcast_1604904745_5cd9cc92bd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604904745_5cd9cc92bd_playlist.json");
        Podcast_1604904745_5cd9cc92bd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The caller supplies a fresh request code because the system reuses a PendingIntent whose
     * request code and intent match an existing one, and extras are not part of that match; flags
     * 0 keep default behaviour.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist file, int index, String title, int requestCode) {
        Intent intent = createPlayIntent(context, file, index, title);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY request for the given track with player type 2, the playlist id when a
     * playlist is given, the manager's action prefix, the title only when non-empty, and a nested
     * service PendingIntent that loads this screen's saved playlist file, made with its own fresh
     * request code.
     */
    private static Intent createPlayIntent(Context context, Playlist file, int index, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (file != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", file.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604904745_5cd9cc92bd_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604904745_5cd9cc92bd_PlaylistManager.createLoadIntent(context,
                "Podcast_1604904745_5cd9cc92bd_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * A titled item yields the title, any metadata in parentheses, then the uri. For example title
     * "Ep 1", album "A", artist "B", no year and uri "u" give "Ep 1 (A, B) u". Without a title
     * only the uri is used and the metadata is ignored; a null item gives an empty string. The
     * result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem file) {
        String result = "";
        if (file != null) {
            result = file.title;
            if (result == null || result.length() <= 0) {
                result = "";
                if (file.uri != null && file.uri.length() > 0) {
                    result = file.uri;
                }
            } else {
                String album = file.album;
                String artist = file.artist;
                String year = file.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    result += " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                        if (hasYear) {
                            // The year text is parsed by DateParser and shown as an abbreviated
                            // date through DateUtils; each of the three branches formats it the
                            // same way.
                            Date date = DateParser.parse(year);
                            result += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        result += artist;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            result += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        result += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    result += ")";
                }
                // For a titled item the result is never empty at this point, so a space always
                // separates the text from the uri.
                if (result.length() > 0) {
                    result += " ";
                }
                result += file.uri;
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing the maximum age in milliseconds;
     * the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.action.LOAD",
                null, this, Podcast_1604904745_5cd9cc92bd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604904745_5cd9cc92bd_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Clears the fetch markers first so that saved state no longer reports a fetch in progress,
     * then posts the UI work to the main thread, since it is also called from task callbacks;
     * there the progress dialog is removed, the fields filled, the scroll reset and the result
     * dialog shown.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_TRACK_INFO);
                    applyTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_DISPLAY_TRACK_INFO);
                    setStatusText(item.uri);
                }
            });
        }
    }

    /**
     * With a stream result, the title gets the song title appended after two line separators when
     * one is present, for example "Radio" and song "X" give "Radio", a blank line, "X", and the
     * stream section lists online status, listeners, peak, maximum and bitrate on five lines.
     * Otherwise only the item title is kept. Artist, album and year are always emptied, so those
     * sections are hidden.
     */
    private void applyTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast = "";
        if (result != null && result != DownloadResult.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + separator + separator + result.getSongTitle() : item.title;
            shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator +
                getString(R.string.metadata_peak_listeners, result.peakListeners) + separator +
                getString(R.string.metadata_max_listeners, result.maxListeners) + separator +
                getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers back and outside taps, which press neither button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).
            setMessage(message).setPositiveButton(android.R.string.ok, listener).
            setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).
            create().show();
    }

    /**
     * False for null; otherwise true unless the text equals the last recorded value.
     */
    private boolean hasHtmlChanged(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Updates the service and the playlist, then stores the mode's enum name under REPEAT_MODE
     * with a synchronous commit. The toast appears only for a non-empty message; the options-menu
     * callers pass null and stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Stores the pending request, then, without the storage permission, either explains first
     * through a dialog or requests it directly; the answer comes back in
     * onRequestPermissionsResult under the same code. With the permission, the code is mapped to a
     * ringtone type, setRingtone runs at once and the pending values are cleared; unknown codes do
     * nothing.
     */
    private void setRingtoneWithPermission(int requestCode, int ringtoneIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneIndex = ringtoneIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingRingtoneIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The code sent is read from the field when OK is pressed, which
                                // still holds the requestCode stored above.
                                ActivityCompat.requestPermissions(Podcast_1604904745_5cd9cc92bd.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRequestCode);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case REQUEST_WRITE_FILE_TO_SET_RINGTONE:
                    setRingtone(ringtoneIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_WRITE_FILE_TO_SET_NOTIFICATION:
                    setRingtone(ringtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_WRITE_FILE_TO_SET_ALARM:
                    setRingtone(ringtoneIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingRingtoneIndex = -1;
        }
    }

    /**
     * Stores the text even when the view is not found yet, so it can be saved and restored; the
     * title view is looked up only on first use or after it has been nulled.
     */
    private void setStatusText(String status) {
        statusText = status;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(status);
        }
    }

    /**
     * OK opens the system write-settings screen for this package, and the result arrives in
     * onActivityResult under code 50; Cancel, back or any other button drops the pending request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int ringtoneIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneIndex = ringtoneIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRequestCode = -1;
                            pendingRingtoneIndex = -1;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                            break;
                        default:
                            pendingRequestCode = -1;
                            pendingRingtoneIndex = -1;
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    pendingRequestCode = -1;
                    pendingRingtoneIndex = -1;
                }
            });
    }

    /**
     * Reconciles a newly obtained playlist with the service. If the service's playlist matches the
     * current field, only the play state is copied. If it is a different playlist altogether, the
     * method returns without handing anything over. Otherwise the playing track is located in the
     * new list; if the service has no playlist, the new one is handed over as is.
     */
    private void syncPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches((Object) this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index is kept only if the item at that index in the new list
                    // is the one playing. For example, if the playing episode moved from index 4
                    // to 5 after a refresh, the item check fails, indexOf finds 5, and a uri
                    // search is the last resort.
                    int playingIndex = servicePlaylist.getCurrentIndex();
                    if (playingIndex == -1 || !AudioItem.areSame(playlist.getItem(playingIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        playingIndex = -1;
                        if (currentTrack != null) {
                            playingIndex = playlist.indexOf(currentTrack);
                            if (playingIndex == -1) {
                                playingIndex = playlist.indexOfUri(currentTrack.uri);
                            }
                        }
                    }
                    if (playlist.isValidIndex(playingIndex)) {
                        playlist.setCurrentIndex(playingIndex);
                    }
                }
                // Copies the service's playback state into the playlist, which
                // onCreateItemContextMenu later reads for the local-file menu.
                playlist.state = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
        }
    }

    /**
     * Looks up the time view on first use, then sets the text if the view exists.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and for a ringtone a device with phone support. Each failure shows a toast; on
     * success SetRingtoneService receives the item, the playlist folder and the type, and reports
     * back by broadcast.
     */
    private void setRingtone(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isCellularDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The index is set before the playlist is handed to the service so the service starts at this
     * track. A saved cache position of zero or more becomes a seek target. After starting the
     * service the same intent is used to bind if not yet bound; without an adapter or a service
     * only the index changes.
     */
    private void playTrack(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(which) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", which);
            if (audioCacheService != null) {
                int position = audioCacheService.getPosition(item.uri);
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                }
            }
            startService(intent);
            // Nulled so setStatusText looks the title view up again next time.
            trackTitleText = null;
            if (!playerBound) {
                playerBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Accepts only the three RingtoneManager types used in this class; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resourceId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resourceId);
    }

    /**
     * Lowercases the type word and appends _event, giving podcast_event.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Publishes an empty playlist skeleton with the fixed id, manual source, repeat off and the
     * episode screen's class as the manager's current playlist, then asks the manager to fill it
     * from the four resource arrays and save it afterwards. The reply is PLAYLIST_EXPANDED or
     * ERROR, and the spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604904745_5cd9cc92bd_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604904745_5cd9cc92bd/podcast_playlist_106";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd_Episode";
        Podcast_1604904745_5cd9cc92bd_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604904745_5cd9cc92bd_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604904745_5cd9cc92bd_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604904745_5cd9cc92bd_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604904745_5cd9cc92bd_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604904745_5cd9cc92bd_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Shows the spinner now if the refresh item exists and clears the flag; otherwise the flag
     * stays set so onCreateOptionsMenu starts the spinner once the menu is built.
     */
    private void startRefreshProgress() {
        refreshSpinning = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        }
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS_PERMISSION:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRingtoneIndex != -1) {
                        setRingtoneWithPermission(pendingRequestCode, pendingRingtoneIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRingtoneIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // The playlist is handed to the service before the play request, which targets the
            // playlist's current index, or 0 when there is no playlist.
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // When the service holds this playlist, previous and next are its job; otherwise only
            // the local index moves and the rows are redrawn so the marked row follows.
            case R.id.prev:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle:
                if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode order = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
                break;
            case R.id.indicator_repeat:
                switch (Playlist.RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Only records the item and shows the progress dialog; onPrepareDialog starts the
            // actual fetch for trackInfoItem.
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        trackInfoItem = selectedItem;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                }
                break;
            // Writing system settings is checked first; only then is the storage permission
            // requested. The same order is used for notification and alarm sounds.
            case MENU_GROUP_SET_RINGTONE:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(REQUEST_WRITE_FILE_TO_SET_RINGTONE, itemId);
                    } else {
                        requestWriteSettingsPermission(REQUEST_WRITE_FILE_TO_SET_RINGTONE, itemId);
                    }
                }
                break;
            case MENU_GROUP_SET_NOTIFICATION:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(REQUEST_WRITE_FILE_TO_SET_NOTIFICATION, itemId);
                    } else {
                        requestWriteSettingsPermission(REQUEST_WRITE_FILE_TO_SET_NOTIFICATION, itemId);
                    }
                }
                break;
            case MENU_GROUP_SET_ALARM:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(REQUEST_WRITE_FILE_TO_SET_ALARM, itemId);
                    } else {
                        requestWriteSettingsPermission(REQUEST_WRITE_FILE_TO_SET_ALARM, itemId);
                    }
                }
                break;
            // Shares the row's description as plain text through the system chooser flow of
            // ACTION_SEND; a missing item or playlist gives a toast instead.
            case MENU_GROUP_SHARE:
                if (shareMenuEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String shareText = describeTrack(audioItem);
                            if (shareText.length() == 0) {
                                String uri = ActivityUtils.getActivityTitle(this, lastPlayedIndex);
                                shareText = getString(R.string.listening_to, uri);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
            // Only for remote, non-live items. A play PendingIntent with a fresh request code goes
            // along with the download. If the cache service is not bound, it is started with a
            // DOWNLOAD intent carrying the uri, the autoplay flag and that PendingIntent;
            // otherwise the bound instance is called directly.
            case MENU_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(itemId);
                    if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, itemId, item1.title, requestCode);
                        if (pendingIntent != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            } else {
                                audioCacheService.download(item1.uri, false, true, pendingIntent);
                            }
                            getEventName();
                            getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Same route as download-and-play but with autoplay false and no play intent.
            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(itemId);
                    if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(item1.uri, false);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache instance; without it nothing happens.
            case MENU_GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem item1 = playlist.getItem(itemId);
                    if (item1 != null) {
                        audioCacheService.cancelDownload(item1.uri);
                    }
                }
                break;
            // Stream and play take the same route; playTrack hands the choice of source to the
            // service.
            case MENU_GROUP_STREAM:
            case MENU_GROUP_PLAY:
                playTrack(itemId);
                getEventName();
                getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
                break;
            // Pause and stop act only when the service holds this playlist and the chosen row is
            // its current track; other rows are ignored.
            case MENU_GROUP_PAUSE:
                if (audioService != null && playlist != null) {
                    boolean streamingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean streamingSameTrack = streamingSamePlaylist && playlist.isCurrentIndex(itemId);
                    if (streamingSameTrack) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null) {
                    boolean streamingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean streamingSameTrack = streamingSamePlaylist && playlist.isCurrentIndex(itemId);
                    if (streamingSameTrack) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // For the current track the service seeks to 0 and the cached resume position is
            // reset; for any other row only the cached position is reset, which needs the cache
            // service. The rows are redrawn only when something was rewound.
            case MENU_GROUP_REWIND:
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    boolean streamingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean streamingSameTrack = streamingSamePlaylist && playlist.isCurrentIndex(itemId);
                    if (streamingSameTrack) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(itemId), 0);
                        }
                        rewound = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(itemId), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, through a DELETE start intent when the cache is not bound
            // and directly otherwise.
            case MENU_GROUP_DELETE:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(itemId);
                    if (item1 != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                            startService(intent);
                        } else {
                            audioCacheService.delete(item1.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean showingDialog = false;

        // The keys must match onSaveInstanceState. A saved trackInfoItem means a fetch was in
        // progress, which counts as showing a dialog for the load's age limit below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showingDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Read only on a fresh start so a rotation does not replay the autoplay request.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        if (!Podcast_1604904745_5cd9cc92bd_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604904745_5cd9cc92bd_track_types, R.array.Podcast_1604904745_5cd9cc92bd_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // a saved playlist older than one day is reloaded, unless track info is being shown
                loadPlaylist(showingTrackInfo || showingDialog ? 0L : 86400000L);
            } else {
                // Not expandable: the playlist is built synchronously from the four resource
                // arrays with a fixed id, manual source and repeat off, and the adapter is built
                // at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604904745_5cd9cc92bd/podcast_playlist_106";
                expander = expander.addTracks(this, R.array.Podcast_1604904745_5cd9cc92bd_track_files, R.array.Podcast_1604904745_5cd9cc92bd_track_titles, R.array.Podcast_1604904745_5cd9cc92bd_track_descriptions, R.array.Podcast_1604904745_5cd9cc92bd_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getPlaybackOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd_Episode";
                playlist = expander.build();
                refreshAdapter();
            }
        } else {
            // Without saved state the flags are recomputed so the refresh item appears; with saved
            // state the restored values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604904745_5cd9cc92bd_track_types, R.array.Podcast_1604904745_5cd9cc92bd_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast_1604904745_5cd9cc92bd_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the banner into the contentAdLayout container once the list is set up.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the default display's rotation if a display is available.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_TRACK_INFO);
                        }
                    }
                });
                break;
            case DIALOG_DISPLAY_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    }).
                    setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent = null;

        switch (item.getItemId()) {
        // Repeat choices need a playlist; without one the item goes to the superclass. They pass
        // no message, so no toast is shown.
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;
        case R.id.shuffle_mode_on: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            handled = false;
            break;
        }
        case R.id.shuffle_mode_off: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            handled = false;
            break;
        }
        // Prefers the service's now-playing text while it is prepared, skipping the no_track
        // placeholder, and appends the current item's uri; otherwise the playlist's current item
        // is described. The activity title serves as a last fallback.
        case R.id.share:
            String shareText = "";
            if (audioService != null && audioService.isPrepared()) {
                String nowPlaying = audioService.getNowPlayingText();
                if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, nowPlaying);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeTrack(playlist.getCurrentItem());
            }
            if (shareText.length() == 0) {
                String uri = ActivityUtils.getActivityTitle(this, lastPlayedIndex);
                shareText = getString(R.string.listening_to, uri);
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            break;

        // Opens the episode screen on the current track only when the service holds this playlist
        // and a current index exists; the playlist is shared through the manager first, and a
        // toast appears otherwise.
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean isStreaming = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isStreaming && currentIndex != -1) {
                    intent = new Intent(this, Podcast_1604904745_5cd9cc92bd_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentIndex);
                    Podcast_1604904745_5cd9cc92bd_PlaylistManager.setCurrentPlaylist(playlist);
                }
            }
            if (intent == null) {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            break;

        // The list position is saved before expanding so the rebuilt list scrolls back to the same
        // row.
        case R.id.refresh:
            saveListState();
            expandPlaylist();
            getEventName();
            getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
            break;

        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            break;

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        default:
            handled = false;
            break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();

        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_DISPLAY_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                }
                break;
            // Starts the fetch for the recorded item. A live stream is fetched with Downloader
            // when its uri differs from lastBadHtml, otherwise shown with empty statistics. A file
            // is read by AssetInfoTask from an asset descriptor, or by MetadataLoadTask from its
            // uri. With no item, the progress dialog is removed.
            case DIALOG_TRACK_INFO:
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        boolean changed = hasHtmlChanged(item.uri);
                        if (changed) {
                            trackInfoItem = item;
                            Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    showTrackInfo(item, result);
                                }
                            });
                            trackInfoTask = downloader;
                            downloader.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        MetadataListener callback = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                // File tags are not shown: only the item's own title and
                                // description, as showTrackInfo gives for no stream result.
                                showTrackInfo(item, DownloadResult.empty());
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String fromUri = item.uri;
                                String path = playlist != null ? playlist.folder : null;
                                // The asset path is the folder plus the uri, for example folder
                                // "audio" and uri "a.mp3" give "audio/a.mp3"; a null or empty
                                // folder leaves just "a.mp3".
                                if (path != null && !"".equals(path)) {
                                    path += "/" + fromUri;
                                } else {
                                    path = fromUri;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(DIALOG_TRACK_INFO);
                                            showTrackInfo(item, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_TRACK_INFO);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem ccItem = menu.findItem(R.id.goto_current_track);
        if (ccItem != null) {
            boolean isStreaming = false;
            boolean enableItem = false;

            if (playlist != null && audioService != null) {
                isStreaming = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                enableItem = isStreaming && currentIndex != -1;
            }
            ccItem.setVisible(enableItem);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_FILE_TO_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_WRITE_FILE_TO_SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_WRITE_FILE_TO_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604904745_5cd9cc92bd_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!playerBound && !playerBindRequested) {
            playerBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound) {
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604904745_5cd9cc92bd_cache.dat");
            }
        }

        // Cache broadcasts: downloads, status changes, deletions, cache-file loads, cancellations
        // and errors.
        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(cacheServiceReceiver, filter);
            }
        }

        // Player broadcasts; AudioServiceReceiver ignores them unless the service holds this
        // playlist.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Replies from this screen's playlist manager to load, save and expand requests.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1604904745_5cd9cc92bd_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBindRequested = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }
        if (cacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleText = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Before Android M every app may write system settings, so true; from M the user must grant it
     * through the settings screen.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * True when no TelephonyManager is available or the device reports any phone type other than
     * NONE; setRingtone refuses ringtones when this is false.
     */
    private boolean isCellularDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only in the MEDIA_MOUNTED state; a read-only mount or removed storage gives false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    // Brings the cache status of every playlist item in line with the files on disk and the player state.
    final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Takes both services into locals once so the loop works on one snapshot even if the
         * fields change meanwhile. With a player, each playlist entry known to the cache has its
         * downloaded flag matched to the file on disk, queued items may start downloading, stale
         * PLAYING or STREAMING marks become STOPPED, and the current item gets the player's state.
         * Without a player only the file checks run. The loop stops early on cancel.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604904745_5cd9cc92bd.this.audioService;
            boolean updated = false;
            if (playlist != null && cache != null) {
                boolean downloadCellularFiles = StorageUtils.isCacheAllowed();
                boolean autoDownloadOnWiFi = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isStreaming = playlist.isSamePlaylist(audioService.getPlaylist());
                    // isCurrentItem is read only together with isStreaming, so the empty item used
                    // when another playlist is playing never marks a row as current.
                    AudioItem audioItem = isStreaming ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    updated = false;
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem audioFile = playlist.getItem(index);
                        if (audioFile != null) {
                            String fromUri = audioFile.uri;
                            boolean isCurrentItem = audioFile.isSameAs(audioItem);
                            if (cache.contains(fromUri)) {
                                CacheItem cacheItem = cache.getCacheItem(fromUri);
                                if (cacheItem.downloaded) {
                                    // False whenever the cache is not allowed, so in that case
                                    // every downloaded entry loses its flag even if its file is
                                    // still on disk.
                                    boolean isCachedFile = downloadCellularFiles && isCachedFile(cache, cacheItem.fileName);
                                    if (!isCachedFile) {
                                        cache.setDownloaded(fromUri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean isCachedFile = downloadCellularFiles && isCachedFile(cache, cacheItem.fileName);
                                    if (isCachedFile) {
                                        cache.setDownloaded(fromUri, true);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // Queued items start downloading only when the stream setting
                                // allows it and only for remote, non-live items.
                                if (autoDownloadOnWiFi && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (audioFile.isRemote() && !audioFile.type.isLiveStream()) {
                                        cache.download(audioFile.uri, false);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING)
                                        && (!isStreaming || !isCurrentItem)) {
                                    cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
                                    updated = true;
                                }
                            }
                            // The current item's status is written on every run while it plays or
                            // pauses, so updated is true and the list is redrawn after each such
                            // run.
                            if (isStreaming && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    updated = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    updated = false;
                    int count = playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem audioFile = playlist.getItem(index);
                        if (audioFile != null) {
                            String fromUri = audioFile.uri;
                            if (cache.contains(fromUri)) {
                                CacheItem cacheItem = cache.getCacheItem(fromUri);
                                if (cacheItem.downloaded) {
                                    boolean isCachedFile = downloadCellularFiles && isCachedFile(cache, cacheItem.fileName);
                                    if (!isCachedFile) {
                                        cache.setDownloaded(fromUri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean isCachedFile = downloadCellularFiles && isCachedFile(cache, cacheItem.fileName);
                                    if (isCachedFile) {
                                        cache.setDownloaded(fromUri, true);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }
            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean updated) {
            if (!isCancelled() && updated && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Keeps the list in step with the cache service: status changes redraw the rows, a deletion of
     * one of this playlist's uris shows a toast, a cache-file load of either known file reruns the
     * reconciliation and redraws, and a non-empty error message is toasted.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                boolean wasDownloading = fromUri != null && fromUri.length() > 0;
                if (wasDownloading && playlist != null && playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1604904745_5cd9cc92bd.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null &&
                    (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604904745_5cd9cc92bd_cache.dat"))) {
                    startCacheStatusTask();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604904745_5cd9cc92bd.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ignores every player broadcast unless the service holds this playlist. A state change
     * redraws the rows, a position change moves the seek bar and time text, defaulting to 0 when
     * the extra is absent, and an error message becomes the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the manager's replies. NOT_LOADED triggers an expansion from the resource arrays,
     * and an ERROR carrying the ERROR_EXPANDING status stops the spinner and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, because afterwards the
                // comparison would be against the new list; true when the service has no playlist
                // or holds the one shown so far.
                boolean isStreaming = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist file = Podcast_1604904745_5cd9cc92bd_PlaylistManager.getCurrentPlaylist();
                if (file != null) {
                    // The loaded list is adopted with repeat off and the current shuffle order,
                    // reconciled with the service and shown, then saved back; the service gets it
                    // only if it was on the old list.
                    playlist = file;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (isStreaming) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, without saving, since the expansion request already asks
                // the manager to save.
                boolean isStreaming = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist file = Podcast_1604904745_5cd9cc92bd_PlaylistManager.getCurrentPlaylist();
                if (file != null) {
                    playlist = file;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshAdapter();
                    if (isStreaming) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Stops the spinner even when no playlist came back.
                stopRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604904745_5cd9cc92bd.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must be an exact PlaylistStatus constant name, since
                    // valueOf throws IllegalArgumentException for any other text.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604904745_5cd9cc92bd.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Creates the adapter on first use with this activity as all three listeners and the current
     * cache, which may be null, or else updates the existing one. It then restores the scroll
     * position and consumes any pending autoplay.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604904745_5cd9cc92bd);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        // Autoplay needs both a playlist and a service. It plays when the service is stopped, or
        // when it is paused on another playlist, since && binds tighter than ||. For example,
        // paused on this same playlist does not restart. autoPlayTrack is reset even when nothing
        // was played.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean streamingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !streamingSamePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean streamingSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !streamingSamePlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Reads the row index from this activity's own preferences file, defaulting to 0, and scrolls
     * there without animation.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, plus the playlist's
     * state name and current track, with a synchronous commit.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Builds a new task on every call because an AsyncTask instance can be executed only once;
     * execute without an executor runs tasks one after another on the shared serial executor.
     */
    private void startCacheStatusTask() {
        cacheStatusTask = new CacheStatusTask();
        if (cacheStatusTask != null) {
            cacheStatusTask.execute();
        }
    }

    /**
     * True whenever the service holds the same playlist, whatever its play state.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null) {
            return;
        }
        if (playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                String title = audioItem.title;
                menu.setHeaderTitle(title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean isStreaming = false;
                boolean isStreamingCurrentId = false;
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.uri)) {
                    if (offlineCacheEnabled) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(audioItem.uri);
                        // Download entries are offered unless the item is queued, downloading,
                        // downloaded or playing; download-and-play is also withheld while it is
                        // streaming.
                        isStreamingCurrentId = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        if (isStreamingCurrentId) {
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    isStreamingCurrentId = audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING;
                    if (isStreamingCurrentId) {
                        menu.add(MENU_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus status = audioCacheService.getStatus(audioItem.uri);
                    isStreaming = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    if (isStreaming) {
                        menu.add(MENU_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }
                    isStreaming = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    isStreaming = isStreaming && playlist.isCurrentIndex(position);
                    if (isStreaming && audioService.isPlaying()) {
                        menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop needs the row to be the current track and playing or paused; rewind
                    // also needs a position past zero. Other rows offer rewind only when the cache
                    // holds a resume position above zero.
                    if (isStreaming && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int streamPosition = audioCacheService.getPosition(audioItem.uri);
                        if (streamPosition > 0) {
                            menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    isStreaming = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    isStreaming = isStreaming && playlist.isCurrentIndex(position);
                    // Uses the playlist's copied state from syncPlaylist rather than asking the
                    // service, so it may lag until the next sync.
                    AudioService.PlaybackState audioState = playlist.state;
                    if (!isStreaming || audioState != AudioService.PlaybackState.Playing) {
                        menu.add(MENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isStreaming) {
                        if (audioState == AudioService.PlaybackState.Playing || audioState == AudioService.PlaybackState.Preparing) {
                            menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (audioState != AudioService.PlaybackState.Stopped) {
                            menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int streamPosition = audioCacheService.getPosition(audioItem.uri);
                        if (streamPosition > 0) {
                            menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only when the cache reports the item as cached.
                    if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
                        menu.add(MENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareMenuEnabled) {
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(Podcast_1604904745_5cd9cc92bd.this, Podcast_1604904745_5cd9cc92bd_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604904745_5cd9cc92bd_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        Resources resources = getResources();
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604904745_5cd9cc92bd_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adsHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }
}
