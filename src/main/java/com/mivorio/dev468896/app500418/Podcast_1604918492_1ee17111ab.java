/*
 * Shows a podcast's episode list in a RecyclerView and drives playback, downloads and ringtone
 * assignment for it through bound services. The playlist comes from PlaylistManager: onCreate asks
 * it to load a saved file or builds one straight from resource arrays, and the result comes back
 * as a local broadcast to PlaylistManagerReceiver, which adopts it, syncs it with AudioService and
 * redraws the list. onStart binds AudioService and AudioCacheService and registers four local
 * receivers, and onStop undoes all of it. The fields playlist, audioService and audioCacheService
 * are the state every handler reads, and the service ones stay null until their connection
 * callbacks run. Context-menu actions are encoded as group ids, built in onCreateItemContextMenu
 * and decoded in onContextItemSelected, and RefreshCacheTask keeps cache entries in step with
 * files on disk and with the player.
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
import java.util.concurrent.TimeUnit;

public class Podcast_1604918492_1ee17111ab extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so one value is shared by every instance. When false, onCreateItemContextMenu offers
     * no download entries for uncached remote items.
     */
    private static boolean allowCacheDownload = true;
    /**
     * Static and shared by all instances; isAdEnabled asks it whether ads apply to this screen.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Written only by applyColors, and only when the position it receives is not -1.
     */
    private int lastSeekPosition;
    /**
     * Asks for track 0 to start once both the service and the list are ready. An explicit
     * autoPlayIndex takes priority, and both are cleared after one use so a reconnect does not
     * restart playback.
     */
    private boolean autoPlayPending;
    private boolean blinkVisible;
    /**
     * Created on first use by setRepeatMode and then reused, so a quick second message replaces
     * the first instead of stacking another toast.
     */
    private Toast statusToast;
    private int defaultSeekValue;
    private int defaultPositionValue;
    /**
     * Together with the next three flags, gates the context-item groups 1 (ringtone), 2
     * (notification), 3 (alarm) and 4 (share); shareMenuEnabled controls the share entry in the
     * options menu.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    private AudioService audioService;
    private SeekBar progressSeekBar;
    /**
     * The trackInfo fields hold the text of the track info dialog (id 2). onSaveInstanceState and
     * onCreate carry them across recreation, and onPrepareDialog reads them.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    /**
     * A URI that matches this value skips the live-stream lookup in onPrepareDialog and shows an
     * empty result at once. It is kept in the bundle under "LastBad7Html".
     */
    volatile String lastBadHtml;
    String trackInfoDescription;
    /**
     * The lookup currently filling the info dialog. It is cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and set to null by showTrackInfo once a result
     * arrives.
     */
    TrackInfoTask metadataTask;
    /**
     * Track to start playing, read from the "AutoPlayTrack" extra on a fresh start; -1 means none
     * was asked for.
     */
    private int autoPlayIndex;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * True when the track resources call for expansion through PlaylistManager. Such a playlist is
     * loaded, saved and refreshed by that service instead of being built here.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean refreshAvailable;
    /**
     * Records that the refresh animation was asked for before the menu item existed, so
     * onCreateOptionsMenu can start it later.
     */
    private boolean refreshInProgress;
    private TextView currentTimeView;
    /**
     * Set once the audio connection reports connected. audioBinding is set as soon as a bind is
     * requested, and onStart checks both so it never binds twice.
     */
    private boolean audioBound2;
    /**
     * Same pairing as the audio flags: cacheServiceBinding means requested and cacheServiceBound
     * means connected.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private boolean audioBinding;
    private AudioCacheService audioCacheService;
    /**
     * Item whose info is being fetched for the progress dialog (id 3). Saved as a Parcelable, so
     * after recreation the restored dialog restarts the lookup.
     */
    AudioItem pendingContextItem;
    boolean trackInfoShowing;
    private Playlist playlist;
    private MenuItem refreshMenuItem;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text. It starts at -1
     * from the constructor.
     */
    int selectedIndex;
    /**
     * Permission flow in progress: group 1 ringtone, 2 notification, 3 alarm, plus the track
     * index. The group also serves as the permission request code, and -1 in both means nothing is
     * pending.
     */
    private int pendingPermissionGroup;
    private int pendingPermissionItem;
    private View trackInfoView;
    private String statusText;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private PlayerType playerType;
    private boolean retainingInstance;
    /**
     * Created in the constructor, so it posts to the thread that built the activity. showTrackInfo
     * and onPrepareDialog use it to move work from callbacks onto that thread.
     */
    private final Handler handler;
    private Podcast_1604918492_1ee17111ab.RefreshCacheTask refreshCacheTask;
    private TextView trackTitleView;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot metadataCallback;
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation;
    /**
     * Alternates the current-time label between visible and invisible on each tick.
     */
    private BlinkTimer blinkTask;
    /**
     * Redraws the seek bar and the time label from the service position, then reschedules itself.
     */
    private Runnable progressUpdater;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheServiceConnection;

    /**
     * Sets every index and pending value to -1 (none) and builds the timer and service-connection
     * callbacks that the lifecycle methods use later.
     */
    public Podcast_1604918492_1ee17111ab() {
        this.playerType = PlayerType.STREAM;
        this.statusToast = null;
        this.defaultSeekValue = -536870913;
        this.defaultPositionValue = -536870913;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.audioBound2 = false;
        this.audioBinding = false;
        this.autoPlayIndex = -1;
        this.selectedIndex = -1;
        this.pendingPermissionGroup = -1;
        this.pendingPermissionItem = -1;
        this.displayRotation = -1;
        this.blinkTask = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    // 0 is View.VISIBLE and 4 is View.INVISIBLE. The flag is flipped after each
                    // use, so consecutive ticks blink the label.
                    currentTimeView.setVisibility(blinkVisible?0:4);
                    blinkVisible = !blinkVisible;
                }
            }
        });
        // Updates the seek bar and label once, then posts itself again one second later while the
        // service is playing. The loop ends on its own when playback pauses or stops.
        this.progressUpdater = (new Runnable() {
            @Override
            public final void run() {
                if (audioService != null) {
                    if (progressSeekBar != null) {
                        String timestamp;
                        int currentPosition = audioService.getPosition();
                        // -1 means the service has no position. It still goes to the seek bar, but
                        // the label shows "0:00" instead of a formatted time.
                        if (currentPosition != -1) {
                            progressSeekBar.setProgress(currentPosition);
                            timestamp = FormatUtils.formatMilliseconds(currentPosition);
                        } else {
                            progressSeekBar.setProgress(currentPosition);
                            timestamp = "0:00";
                        }

                        // The view is looked up lazily, because it may not be in the layout when
                        // the runnable is built.
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }

                        if (currentTimeView != null) {
                            currentTimeView.setText(timestamp);
                        }

                        // Posted on the seek bar so it runs on the UI thread, with a 1000 ms delay
                        // giving one refresh per second.
                        if (audioService.isPlaying()) {
                            progressSeekBar.postDelayed(progressUpdater, 1000L);
                        }
                    }

                }
            }
        });
        // Reconciles the activity's playlist with the one the service already holds, refreshes
        // cache state and runs any pending autoplay.
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName service, IBinder binder) {
                // The service comes unwrapped from the WeakBinder's reference, so it may be null;
                // the next check covers that case.
                audioService = (AudioService) ((WeakBinder)binder).reference.get();
                audioBound2 = true;
                // No playlist handoff happens until this screen has a playlist and the service
                // object is available.
                if (playlist != null && audioService != null) {
                    Playlist svcPlaylist = audioService.getPlaylist();
                    // If the service already holds a non-empty playlist that is the same as this
                    // one, the activity adopts the service's instance so both share the current
                    // index and state. A different non-empty playlist is left alone. An empty or
                    // missing one is replaced by the activity's playlist.
                    if (svcPlaylist != null && svcPlaylist.size() != 0) {
                        if (playlist.isSamePlaylist(svcPlaylist)) {
                            playlist = svcPlaylist;
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(svcPlaylist);
                            }
                        }
                    } else {
                        // Player type 2 is the value this screen passes in every play intent and
                        // handoff.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                    }

                    // Now that the player state is known, cache statuses are recomputed on a
                    // background thread.
                    refreshCacheTask = new RefreshCacheTask();
                    if (refreshCacheTask != null) {
                        refreshCacheTask.execute(new Void[0]);
                    }

                    // An explicit index is played first; otherwise a pending request plays track
                    // 0. Both are reset so the request runs once.
                    if (autoPlayIndex >= 0) {
                        playTrack(autoPlayIndex);
                        autoPlayIndex = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }

                // The "go to current track" item depends on the service, so the menu is rebuilt.
                supportInvalidateOptionsMenu();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                audioBound2 = false;
            }
        };
        // On connect: points the cache at this screen's file, gives it to the adapter and
        // refreshes cache state. On disconnect: removes it from the adapter.
        this.audioCacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName service, IBinder binder) {
                audioCacheService = (AudioCacheService) ((WeakBinder)binder).reference.get();
                cacheServiceBound = true;
                // The shared "audio_cache.dat" is merged and then this screen's own file is made
                // current. onStart repeats the same pair when the service is already bound.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604918492_1ee17111ab_cache.dat");
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }

                // recyclerView is set in onCreate, which runs before onStart binds, so it exists
                // here.
                PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setCache(audioCacheService);
                }

                // Rows show cache status, so a fresh reconciliation runs whenever the cache
                // service arrives.
                refreshCacheTask = new RefreshCacheTask();
                if (refreshCacheTask != null) {
                    refreshCacheTask.execute(new Void[0]);
                }

            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // The adapter's cache is set to null so rows stop asking a service that is gone.
                cacheServiceBound = false;
                metadataCallback = null;
                PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setCache((CacheSnapshot)null);
                }

            }
        };
    }

    /**
     * Collapses the refresh action view if the menu item exists, and clears the deferred-start
     * flag in every case.
     */
    private void stopRefreshAnimation() {
        if(refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        this.refreshInProgress = false;
    }

    /**
     * Stores only real positions, so a call with -1 keeps the last recorded one.
     */
    @Override
    protected final void applyColors(int position, int previousPosition) {
        if(position != -1) {
            this.lastSeekPosition = position;
        }
    }

    /**
     * Asks PlaylistManager to write the playlist to this screen's JSON file. The intent carries
     * only the file name, so the playlist itself is published through setCurrentPlaylist first,
     * and the order matters.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.action.SAVE", null, this, Podcast_1604918492_1ee17111ab_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918492_1ee17111ab_playlist.json");
        Podcast_1604918492_1ee17111ab_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Wraps buildPlayIntent in a service PendingIntent. Callers pass a fresh request code, so
     * PendingIntents for different tracks are not merged by the system.
     */
    static PendingIntent buildPendingPlayIntent(Context context, Playlist playlist, int trackIndex, String playlistTitle, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, playlistTitle), 0);
    }

    /**
     * Builds an AudioService PLAY intent from the track index, player type 2, the playlist id when
     * there is one, the manager action prefix and a non-empty title. It also adds a nested
     * PendingIntent that reloads this screen's playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String playlistTitle) {
        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if(playlist != null) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604918492_1ee17111ab_PlaylistManager.getActionPrefix());
        if(playlistTitle != null && !playlistTitle.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", playlistTitle);
        }

        Intent reloadIntent = Podcast_1604918492_1ee17111ab_PlaylistManager.createLoadIntent(context, "Podcast_1604918492_1ee17111ab_playlist.json");
        // RequestCodes.next() gives the reload PendingIntent its own request code, so it does not
        // replace an earlier one that has an equal intent.
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), reloadIntent, 0));
        return playIntent;
    }

    /**
     * Builds share text of the form "title (album, artist, date) uri" and wraps it in the
     * listening_to string. Example: title "Ep 1", album "Show", artist "Ann", no date, uri "u"
     * gives "Ep 1 (Show, Ann) u". With no title only the uri is used, and with neither an empty
     * string is formatted.
     */
    private String describeItem(AudioItem audioItem) {
        String description = "";
        String extras;
        if(audioItem != null) {
            String title = audioItem.title;
            // A present title decides whether the parenthesised details are built at all; without
            // one the item falls back to its uri alone.
            if(title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String date = audioItem.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The first detail present is written without a leading comma, and each later one
                // gets ", ".
                if(hasAlbum || hasArtist || hasDate) {
                    extras = title + " (";
                    if(hasAlbum) {
                        extras = extras + album;
                        if(hasArtist) {
                            extras = extras + ", " + artist;
                        }

                        if(hasDate) {
                            // The date string is parsed, then formatted with abbreviated names and
                            // the date part only.
                            Date timestamp = DateParser.parse(date);
                            extras = extras + ", " + DateUtils.formatDateTime(this, timestamp.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else {
                        if(hasArtist) {
                            extras = extras + artist;
                            if(hasDate) {
                                Date timestamp = DateParser.parse(date);
                                extras = extras + ", " + DateUtils.formatDateTime(this, timestamp.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        } else if(hasDate) {
                            Date timestamp = DateParser.parse(date);
                            extras = extras + DateUtils.formatDateTime(this, timestamp.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }

                    extras = extras + ")";
                } else {
                    extras = title;
                }

                // Here the text holds at least the title, so a space is added to separate it from
                // the uri.
                if(extras.length() > 0) {
                    extras = extras + " ";
                }

                description = extras + audioItem.uri;
            } else {
                // Without a title, the uri becomes the description only if it is non-empty;
                // otherwise the description stays "".
                extras = audioItem.uri;
                if(extras != null && extras.length() > 0) {
                    description = audioItem.uri;
                }
            }
        }

        // listening_to is formatted with the description as its only argument.
        extras = this.getString(R.string.listening_to, description);
        return extras;
    }

    /**
     * Asks PlaylistManager to load this screen's playlist file. maxAge is passed as
     * MAX_AGE_MILLISECS: onCreate sends one day (86,400,000 ms) or 0, and onRestart sends one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.action.LOAD", null, this, Podcast_1604918492_1ee17111ab_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918492_1ee17111ab_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Receives the result of a track-info lookup, possibly off the UI thread, and posts the dialog
     * update to the handler. The task and pending item are cleared first, so onSaveInstanceState
     * no longer saves a lookup that has finished.
     */
    private void showTrackInfo(final AudioItem anItem, final DownloadResult meta) {
        this.metadataTask = null;
        this.pendingContextItem = null;
        if(this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    // An absent or empty result shows just the item title with no stream status
                    // section.
                    if(meta == null || meta == DownloadResult.empty()) {
                        trackInfoTitle = anItem.title;
                        trackInfoShoutcast = "";
                    } else {
                        String endl = System.getProperty("line.separator");
                        // When the result carries a song title, it goes under the item title after
                        // a blank line, using the platform line separator.
                        trackInfoTitle = meta.getSongTitle().length() > 0?anItem.title + endl + endl + meta.getSongTitle():anItem.title;
                        // online 0 shows as offline and anything else as online. Listener
                        // counts and bitrate follow, one per line.
                        trackInfoShoutcast = getString(meta.online != 0?R.string.metadata_status_online:R.string.metadata_status_offline) + endl + getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(meta.currentListeners), Integer.valueOf(meta.uniqueListeners)}) + endl + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(meta.peakListeners)}) + endl + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(meta.maxListeners)}) + endl + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(meta.bitrate)});
                    }

                    // Artist, album and year are blanked, so onPrepareDialog hides those three
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = anItem.description;
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;
                    // The progress dialog is removed and the info dialog is shown; onPrepareDialog
                    // fills it from the fields set above.
                    showDialog(2);
                    isNotLastBadHtml(anItem.uri);


                }
            });
        }
    }

    /**
     * Applies the mode to the service and the playlist, whichever exist, and stores its name under
     * REPEAT_MODE. A toast appears only for a non-empty message, so the options-menu calls, which
     * pass null, change the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        // The preferences file is named after another activity, so the stored repeat mode is
        // shared with it.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously before returning.
                editor.commit();
            }
        }
        // A null or empty message skips the toast completely.
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument: -1 positive,
     * -2 negative. Back or an outside tap goes to the cancel listener.
     */
    private void showPermissionDialog(String messageText, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        (new AlertDialog.Builder(this)).setMessage(messageText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Returns false for a null URL or one equal to lastBadHtml, and true otherwise.
     */
    private boolean isNotLastBadHtml(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Runs the ringtone action for group 1, 2 or 3 when storage write permission is already held.
     * Otherwise it asks for the permission, optionally after a rationale dialog, and leaves the
     * work to onRequestPermissionsResult.
     */
    private void requestStoragePermission(int group, int item) {
        // Stored before the check, because the permission callback reads the item index from these
        // fields.
        pendingPermissionGroup = group;
        this.pendingPermissionItem = item;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission already held, the action runs immediately and the pending values are
        // cleared, since no callback will follow.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            switch (group) {
                case 1: /* set ringtone */
                    setAsRingtone(item, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: /* set notification */
                    setAsRingtone(item, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: /* set alarm */
                    setAsRingtone(item, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        } else {

            // The rationale dialog appears only when the platform says one should be shown;
            // otherwise the request is made directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String messageText = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK asks for the permission. Cancel or any other button clears the
                        // pending values, so nothing runs later.
                        switch (which) {
                            case -2: /* cancel */
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                            case -1: /* ok */
                                // The group doubles as the request code, which
                                // onRequestPermissionsResult maps back to 1, 2 or 3.
                                ActivityCompat.requestPermissions(Podcast_1604918492_1ee17111ab.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
                                break;
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                };
                // Dismissing the dialog counts as a refusal and clears the pending action.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                };

                showPermissionDialog(messageText, listener, cancelListener);
            } else {

                // The group number is again the request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, group);
            }
        }
    }

    /**
     * Stores the text, so onSaveInstanceState can keep it, and shows it in the title view. The
     * view is looked up again whenever the cached reference was cleared.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Explains that system settings access is needed and, on OK, opens the system screen. The
     * pending group and item stay set so onActivityResult can continue into the storage permission
     * step.
     */
    private void requestWriteSettingsPermission(int group, int item) {
        this.pendingPermissionGroup = group;
        this.pendingPermissionItem = item;
        String messageText = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                    case -1:
                        // OK opens the manage-write-settings screen for this package with request
                        // code 50, which onActivityResult checks for.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        };

        showPermissionDialog(messageText, listener, cancelListener);
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream, and telephony is available when the type is ringtone. If all pass,
     * SetRingtoneService is started with the item, the playlist folder and the type; each failure
     * shows its own toast.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An invalid index leaves the item null, which produces the "could not get
                // selected item" toast instead of an exception.
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }

                if (audioItem != null) {
                    // Live streams have no fixed file that could be assigned as a sound, so they
                    // are refused.
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{ringtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{ringtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays the track at the given position: marks it current in the playlist, hands the playlist
     * to the service and starts a play intent. The intent resumes from the position saved in the
     * cache when that is 0 or more. Nothing is started without an adapter item or a service.
     */
    private void playTrack(int position) {
        if(this.playlist != null) {
            // The playlist is updated even when the service is missing, so the list still shows
            // the new current row.
            this.playlist.setCurrentIndex(position);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
        AudioItem audioItem = null;
        if(adapter != null) {
            // The item comes from the adapter, so position is an adapter index. The same index
            // goes into the intent and the playlist.
            audioItem = adapter.getItem(position);
        }
        if(audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setAutoPlay(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            if(this.audioCacheService != null) {
                // A negative value means no saved position, and the extra is left out so playback
                // starts from the beginning.
                int seekTo = this.audioCacheService.getPosition(audioItem.uri);
                if(seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }

            this.startService(intent);
            // The cached title view is dropped so the next setStatusText looks it up again.
            this.trackTitleView = null;
            // When not yet bound, the same play intent is used to bind. The connection callback
            // then adopts the service state and runs any autoplay.
            if(!this.audioBound2) {
                this.audioBinding = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch(type) {
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return name;
    }

    /**
     * Always returns "podcast_event": "Podcast" lowercased plus the suffix.
     */
    private static String eventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks PlaylistManager to rebuild this screen's playlist from its resource arrays and save it.
     * The result comes back as PLAYLIST_EXPANDED or ERROR, and the refresh animation runs until
     * then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1604918492_1ee17111ab_PlaylistManager.class);
        // The expander sets only identity, source, modes and the episode activity and adds no
        // tracks. The manager fills the tracks from the resource ids put on the intent below.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604918492_1ee17111ab/podcast_playlist_142";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = this.currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab_Episode";
        // The manager takes this playlist from the static holder, so it must be published before
        // startService.
        Podcast_1604918492_1ee17111ab_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604918492_1ee17111ab_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604918492_1ee17111ab_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604918492_1ee17111ab_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604918492_1ee17111ab_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604918492_1ee17111ab_playlist.json");
        // The manager saves after expanding, which is why the PLAYLIST_EXPANDED handler does not
        // call savePlaylist.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // Started after the request, so a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast can stop
        // it later.
        this.startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise gives it the current playlist and cache, then
     * restores the saved scroll position and handles any pending autoplay. Autoplay runs only when
     * the service is stopped, or paused on another playlist, so it does not interrupt what the
     * user is already playing.
     */
    private void refreshList() {
        if(this.recyclerView != null) {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
            if(adapter == null) {
                // The activity is passed as context and as both listeners, so item clicks and
                // context-menu builds come back to onItemClick and onCreateItemContextMenu.
                adapter = new PlaylistAdapter2(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1604918492_1ee17111ab);
                this.recyclerView.setAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    if(this.audioCacheService != null) {
                        adapter.setCache(this.audioCacheService);
                    }
                }
            }

            // Scrolls to the index saved in preferences, which puts the list back where it was
            // after a refresh.
            this.restoreScrollPosition();
            if(this.playlist != null && this.audioService != null) {
                boolean isPlayingThisPlaylist;
                // && binds tighter than ||, so the test is stopped OR (paused AND on another
                // playlist). Example: the service is paused on this same playlist, so nothing
                // starts, but the index is still cleared.
                if(this.autoPlayIndex >= 0) {
                    isPlayingThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if(this.audioService.isStopped() || this.audioService.isPaused() && !isPlayingThisPlaylist) {
                        this.playTrack(this.autoPlayIndex);
                    }

                    this.autoPlayIndex = -1;
                } else {
                    // When nothing is pending the method ends here.
                    if(!this.autoPlayPending) {
                        return;
                    }

                    isPlayingThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if(this.audioService.isStopped() || this.audioService.isPaused() && !isPlayingThisPlaylist) {
                        this.playTrack(0);
                    }
                }

                // Cleared whichever branch ran, so a later refresh does not start playback again.
                this.autoPlayPending = false;
            }
        }

    }

    private Playlist.ShuffleMode currentShuffleMode() {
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
     * Reads "listIndex" from this activity's private preferences, defaulting to the top of the
     * list, and scrolls there.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = this.getPreferences(0);
        if(prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if(this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row plus the playlist state name and current index. Nothing is
     * saved until the layout manager exists.
     */
    private void saveScrollAndPlayerState() {
        if(this.layoutManager != null) {
            // -1 means no row is fully visible, for example in an empty list. It is stored as 0 so
            // the restore scrolls to the top.
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if(listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = this.getPreferences(0);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if(this.playlist != null) {
                        // State is saved by enum name and current index as an int; onCreate does
                        // not read them back.
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is available and holds the same playlist. onClick and
     * AudioServiceReceiver use it to decide whether to drive the service or only the local list.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * From API 23 (M) the user grants system settings access separately. On older versions the
     * manifest permission is enough, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        } else {
            result = true;
        }

        return result;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // Phone type 0 is PHONE_TYPE_NONE. A missing TelephonyManager is treated as having
        // telephony, so the ringtone is allowed.
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED, so this is true only when external
     * storage is readable and writable.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu item exists. Otherwise it sets
     * refreshInProgress so onCreateOptionsMenu starts the animation once the menu is built.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.refreshInProgress = false;
        } else {
            this.refreshInProgress = true;
        }

    }

    /**
     * Builds a track's context menu. Each entry's group id is the action code and its item id is
     * the track index, and onContextItemSelected decodes both. Remote, uncached items get
     * download, cancel and stream entries; local or cached items get play and delete.
     * Cache-dependent entries appear only while the cache service is bound.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int selectedIndex) {
        if (this.playlist != null && this.playlist.isValidIndex(selectedIndex)) {
            AudioItem audioItem = this.playlist.getItem(selectedIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Every playback entry below needs cache status, so without a bound cache service only
            // the header and share can appear.
            if (this.audioCacheService != null) {
                boolean canPlayItem;
                // The download and stream branch applies to remote items that are not local files
                // and not yet cached.
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !this.audioCacheService.isCached(audioItem.uri)) {
                    if (allowCacheDownload) {
                        CacheItem.CacheStatus status;
                        // Download is offered unless the item is already queued, downloading,
                        // downloaded or playing. The extra "download and play" entry is also
                        // withheld while it is streaming.
                        boolean canDownload = this.audioCacheService != null
                                && (status = this.audioCacheService.getStatus(audioItem.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (this.audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, selectedIndex, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, selectedIndex, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Cancel appears only while a download is running.
                    if (this.audioCacheService != null && this.audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, selectedIndex, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheStatus streamStatus;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = this.audioCacheService != null
                            && (streamStatus = this.audioCacheService.getStatus(audioItem.uri)) != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, selectedIndex, 0, R.string.audio_context_menu_stream);
                    }

                    // True when this row is the service's current track on this same playlist;
                    // pause, stop and live rewind apply only then.
                    canPlayItem = this.audioService != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(selectedIndex);
                    // Pause is listed only while the service is actually playing.
                    if (canPlayItem && this.audioService.isPlaying()) {
                        menu.add(16, selectedIndex, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop is offered for the current row while playing or paused. Rewind appears
                    // when there is progress, which comes from the live player for the current row
                    // and from the cache's saved position for other rows.
                    if (canPlayItem && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, selectedIndex, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, selectedIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getPosition(audioItem.uri) > 0) {
                        // A row that is not current offers rewind only when the cache holds a
                        // saved position above 0.
                        menu.add(18, selectedIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Same current-row test as in the remote branch, but the playback state comes
                    // from playlist.state. PlaylistManagerReceiver copies that field from the
                    // service.
                    canPlayItem = this.audioService != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(selectedIndex);
                    AudioService.PlaybackState playerStatus2 = this.playlist.state;
                    // Play is shown unless this row is already current and playing.
                    if (!canPlayItem || playerStatus2 != AudioService.PlaybackState.Playing) {
                        menu.add(15, selectedIndex, 0, R.string.audio_context_menu_play);
                    }

                    if (canPlayItem) {
                        // Pause is also offered while preparing, so playback can be held before it
                        // starts.
                        if (playerStatus2 == AudioService.PlaybackState.Playing || playerStatus2 == AudioService.PlaybackState.Preparing) {
                            menu.add(16, selectedIndex, 0, R.string.audio_context_menu_pause);
                        }

                        // Stop appears for the current row in any state except Stopped.
                        if (playerStatus2 != AudioService.PlaybackState.Stopped) {
                            menu.add(17, selectedIndex, 0, R.string.audio_context_menu_stop);
                        }

                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, selectedIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getPosition(audioItem.uri) > 0) {
                        menu.add(18, selectedIndex, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only when the cache holds a copy of the item.
                    if (audioItem != null && this.audioCacheService.isCached(audioItem.uri)) {
                        menu.add(19, selectedIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added after any cache entries and independently of them.
            if (this.shareEnabled) {
                menu.add(4, selectedIndex, 0, R.string.audio_context_menu_share);
            }

        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for the tapped row, shown after an interstitial through
     * IntentLauncher. The playlist is published through the static holder, since the intent
     * carries only the index. Negative positions are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604918492_1ee17111ab_Episode.class);
        // CLEAR_TOP reuses an episode screen that is already in the back stack instead of stacking
        // a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604918492_1ee17111ab_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
    }

    /**
     * The "none" argument is passed to the shared ad helper along with this activity.
     */
    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes from requestWriteSettingsPermission. If access was granted, the flow
     * continues to the storage permission for the saved group and item; if not, the pending action
     * is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returning from the system "modify system settings" screen
        if (requestCode == 50) {
            // The result code is not used; the permission is checked again directly, because the
            // system screen reports no outcome.
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons. Play, pause and stop send intents to the service when it is
     * available. Previous and next go through the service while it plays this playlist; otherwise
     * they move the local cursor and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // With no playlist the play request uses index 0.
                    int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                    eventName();
                    this.getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
                }
            } else if (id == R.id.pause) {
                // Pause and stop silently do nothing until the service is available.
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it steps the track, so playback follows.
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    // With no service on this playlist only the highlighted row moves, and
                    // notifyDataSetChanged redraws it.
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = this.currentShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    this.getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    this.getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // cycles off -> one track -> all tracks -> off
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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
     * Decodes context-menu selections: the item id is the track index and the group id is the
     * action set in onCreateItemContextMenu. Returns true for handled groups and defers anything
     * else, including id -1, to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedIndex = item.getItemId();
        if (selectedIndex != -1) {
            int group = item.getGroupId();
            // Group 6 stores the item and shows progress dialog 3. onPrepareDialog then starts the
            // lookup for pendingContextItem.
            if (group == 6) {
                // track info
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        this.pendingContextItem = audioItem;
                        this.showDialog(3);
                    }
                }
                return true;
            }
            Intent intent = null;
            // intent is set only by the share and pause/stop cases; share starts it itself, and
            // the others start their own.
            switch (group) {
                // Groups 1 to 3 share a sequence: when enabled, check system settings access
                // first, then storage permission, and only then set the sound.
                case 1:
                    if (this.ringtoneEnabled) {
                        if (this.canWriteSettings()) {
                            this.requestStoragePermission(1, selectedIndex);
                        } else {
                            requestWriteSettingsPermission(1, selectedIndex);
                        }
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        if (this.canWriteSettings()) {
                            this.requestStoragePermission(2, selectedIndex);
                        } else {
                            requestWriteSettingsPermission(2, selectedIndex);
                        }
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        if (this.canWriteSettings()) {
                            this.requestStoragePermission(3, selectedIndex);
                        } else {
                            requestWriteSettingsPermission(3, selectedIndex);
                        }
                    }
                    break;
                // Shares a text description of the selected item. When describeItem returns an
                // empty string, the text is built from the activity title instead.
                case 4:
                    if (shareEnabled) {
                        String shareMessage;
                        int errorMessage;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(selectedIndex);
                            if (audioItem != null) {
                                shareMessage = this.describeItem(audioItem);
                                // An empty description falls back to listening_to filled with the
                                // activity title.
                                if (shareMessage.length() == 0) {
                                    String activityTitle = ActivityUtils.getActivityTitle(this, this.selectedIndex);
                                    shareMessage = this.getString(R.string.listening_to, activityTitle);
                                }

                                // A plain-text ACTION_SEND, so the user picks the target app.
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareMessage);
                            } else {
                                errorMessage = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            errorMessage = R.string.error_no_playlist;
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Download and play: a PendingIntent that plays this track is attached to the
                // download, so playback starts when the file is ready. Only remote items that are
                // not live streams qualify.
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(selectedIndex);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            // Each download gets a new request code, so its autoplay PendingIntent
                            // does not replace one for another track.
                            int requestCode = RequestCodes.next();
                            PendingIntent autoplayIntent = buildPendingPlayIntent(this, this.playlist, selectedIndex, audioItem.title, requestCode);
                            if (autoplayIntent != null) {
                                // Uses the bound service directly when available. Otherwise an
                                // explicit DOWNLOAD intent with the same data starts the service.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                                } else {
                                    // The application context is used, so the started service is
                                    // not tied to this activity.
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                                    this.startService(downloadIntent);
                                }
                                eventName();
                                this.getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only: AUTOPLAY false and no autoplay intent, directly or through the
                // started service.
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(selectedIndex);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            if (this.audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            } else {
                                this.audioCacheService.download(audioItem.uri, false);
                            }
                        }
                    }
                    break;
                // Cancel needs the bound cache service; without it nothing happens.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(selectedIndex);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Stream and play both go through playTrack; the cache entry's status decides how
                // the service plays it.
                case 14:
                case 15:
                    this.playTrack(selectedIndex);
                    eventName();
                    this.getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
                    break;
                // Pause and stop are sent only when the row is the service's current track on this
                // playlist, so a stale menu cannot pause a different track.
                case 16:
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(selectedIndex)) {
                        this.audioService.playerType = 2;
                        this.audioService.setAutoPlay(true);
                        intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(selectedIndex)) {
                        this.audioService.playerType = 2;
                        this.audioService.setAutoPlay(true);
                        intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                // Rewind: the current row is sought to 0 in the service and its saved cache
                // position reset. Any other row only has its saved position reset, so the next
                // play starts from the beginning.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean handled = false;
                        // Same current-row test as pause and stop, written in two steps.
                        boolean isPlay = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                        isPlay = isPlay && this.playlist.isCurrentIndex(selectedIndex);
                        if (isPlay) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUri(selectedIndex), 0);
                            }

                            handled = true;
                        } else if (this.audioCacheService != null) {
                            // Without a live track, resetting the cache position is the whole
                            // rewind, and it counts as handled.
                            this.audioCacheService.setPosition(this.playlist.getUri(selectedIndex), 0);
                            handled = true;
                        }

                        // The list is redrawn only when something changed, so progress markers
                        // update.
                        if (handled) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete removes the cached copy through the bound service, or by sending a DELETE
                // intent when it is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(selectedIndex);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.delete(audioItem.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
                // Unknown groups go to the base class; every case above returns true.
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflates the options menu, pins share to the action bar or removes it, and keeps refresh
     * only for expandable playlists. A refresh requested before the menu existed starts its
     * animation here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When the share menu is enabled, share is forced to always show as an action with the
        // share icon.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is stored so startRefreshAnimation and stopRefreshAnimation can reach
        // it. It is nulled when refresh is removed, and those calls then only update the flag.
        if (refreshAvailable) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // Picks up a request recorded by startRefreshAnimation while the menu item did not yet
            // exist.
            if (this.refreshInProgress) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The inflater and menu go to the base class's createOptionsMenu, whose result is
        // returned.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Creates the managed dialogs: 2 is the track info dialog built from audio_track_info, and 3
     * is an indeterminate progress dialog shown while info loads. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Closing the dialog by OK or by cancel clears trackInfoShowing.
                            // Otherwise onSaveInstanceState would record it as open and it would
                            // come back after recreation.
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                trackInfoShowing = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                trackInfoShowing = false;
                            }
                        }).create();
                break;
            // The progress dialog is shown while a lookup runs; onPrepareDialog starts the lookup
            // each time it is shown.
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running lookup and clears the item. removeDialog
                        // drops the managed instance, so the next showDialog(3) builds a fresh
                        // one.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingContextItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Fills or starts work for a managed dialog each time it is shown, including the automatic
     * re-show after recreation. Dialog 2 gets its sections; dialog 3 starts the lookup for
     * pendingContextItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        final AudioItem anItem;
        // Each section of dialog 2 (heading, divider line and text) is shown only when its field
        // is non-empty, and is GONE otherwise.
        if (id == 2) {
            if (this.trackInfoShowing && this.trackInfoView != null) {
                TextView heading = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (heading != null) {
                    // An empty or missing title shows the track_has_no_title string.
                    String text = this.trackInfoTitle != null && this.trackInfoTitle.length() > 0?this.trackInfoTitle:this.getString(R.string.track_has_no_title);
                    heading.setText(text);
                }

                // The local variables are reused for each section in turn: artist, album, year,
                // stream status and description.
                View label = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                label = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                label = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                label = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                label = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Only the description section is scrollable, so the saved scroll offset
                        // is applied here.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, so the scroll runs after the new text is laid out; scrolling
                            // earlier would be clamped to the old height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Three lookups are possible. Live streams use a Downloader unless the uri is the
            // remembered one, assets use AssetInfoTask on an opened file descriptor, and
            // everything else uses MetadataLoadTask. All of them end in showTrackInfo.
            if (this.pendingContextItem != null) {
                anItem = this.pendingContextItem;
                // Live streams get their status over the network through Downloader.
                if (anItem.type.isLiveStream()) {
                    if (this.isNotLastBadHtml(anItem.uri)) {
                        this.pendingContextItem = anItem;
                        Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                            @Override
                            public final void onDownloadComplete(DownloadResult arg) {
                                showTrackInfo(anItem, arg);
                            }
                        };
                        // The task is stored before execute so cancelling the progress dialog can
                        // stop it.
                        Downloader downloader = new Downloader(callback);
                        this.metadataTask = downloader;
                        downloader.execute(new String[]{anItem.uri});
                    } else {
                        // A uri equal to lastBadHtml skips the network lookup and shows an empty
                        // result at once.
                        this.showTrackInfo(anItem, DownloadResult.empty());
                    }
                } else {
                    this.pendingContextItem = anItem;
                    // The tag tasks report TrackInfo; this screen shows no tags (showTrackInfo clears
                    // artist, album and year), so the title and description are shown.
                    MetadataListener callback = new MetadataListener() {
                        @Override
                        public final void onMetadataLoaded(TrackInfo arg) {
                            showTrackInfo(anItem, DownloadResult.empty());
                        }
                    };
                    // Bundled assets are read through the AssetManager, so they need a file
                    // descriptor instead of a uri.
                    if (anItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        this.metadataTask = assetInfoTask;
                        try {
                            String path = anItem.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // A non-empty playlist folder is prefixed to the asset path. Example:
                            // folder "pod", uri "ep1.mp3" gives "pod/ep1.mp3".
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            // openFd throws IOException when the asset is missing or cannot be
                            // opened as a descriptor, for example when it is stored compressed.
                            AssetFileDescriptor fd = this.getAssets().openFd(path);
                            assetInfoTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            // On failure the dialog falls back to title and description, posted so
                            // the progress dialog is removed after this prepare call returns.
                            e.printStackTrace();
                            this.metadataTask = null;
                            this.pendingContextItem = null;
                            if(handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        trackInfoTitle = anItem.title;
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = anItem.description;
                                        trackInfoScrollY = 0;
                                        trackInfoShowing = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    } else {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                        this.metadataTask = metadataLoadTask;
                        metadataLoadTask.execute(new String[]{anItem.uri});
                    }
                }
            } else if(handler != null) {
                // With no item to look up, for example after recreation without one, the progress
                // dialog is removed on the next handler turn.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }

    }

    /**
     * Handles the options menu. A true result means handled; anything with used set to false also
     * goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean used = true;
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.refresh:
                // Saves the scroll position first, so refreshList can return to it after expansion
                // finishes.
                saveScrollAndPlayerState();
                expandPlaylist();
                eventName();
                getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
                break;
            // Opens the episode screen at the current track only when the service is on this
            // playlist with a real current index; otherwise it shows a toast.
            case R.id.goto_current_track:
                boolean isCurrentTrack = false;
                int currentTrack = -1;
                if (playlist != null && audioService != null) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    currentTrack = playlist.getCurrentIndex();
                    if (isPlaying && currentTrack != -1) {
                        isCurrentTrack = true;
                    }
                }

                if (isCurrentTrack) {
                    // Same launch as onItemClick (CLEAR_TOP, playlist published statically) but
                    // without the interstitial.
                    intent = new Intent(this, Podcast_1604918492_1ee17111ab_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);
                    Podcast_1604918492_1ee17111ab_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            // The three repeat items call setRepeatMode with no message, so no toast appears.
            // Without a playlist they fall through to the base class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else {
                    used = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else {
                    used = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else {
                    used = false;
                }
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                used = false;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                used = false;
                break;
            // Share prefers the service's now-playing text plus the current uri. Without a
            // prepared service it uses describeItem on the playlist's current item, and with
            // neither the activity title.
            case R.id.share:
                String text = "";
                // The now-playing text is skipped when it is empty or equals the no_track
                // placeholder, so the share shows just the uri.
                if (audioService != null && audioService.isPrepared()) {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackName);
                    }

                    // The uri is appended after a space when there is already text, and used alone
                    // when there is none.
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (text.length() > 0) {
                            text += " ";
                        }

                        text += audioItem.uri;
                    }
                } else if (playlist != null && 
                playlist.getCurrentIndex() != -1) {
                    // Only reached when the playlist has a current index other than -1.
                    text = describeItem(playlist.getCurrentItem());
                }

                // The final fallback is listening_to filled with the activity title.
                if (text.length() == 0) {
                    String activityTitle = ActivityUtils.getActivityTitle(this, this.selectedIndex);
                    text = getString(R.string.listening_to, activityTitle);
                }

                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                startActivity(intent);
                break;
            // Stop is sent only when the service is available, and the item still counts as
            // handled without it.
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            default:
                used = false;
        }

        // Items not handled here are offered to the base class.
        return used || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows "go to current track" only under the same condition its handler checks: the service is
     * on this playlist with a current index other than -1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean canReturnToPlaying = false;
        MenuItem returnItem = menu.findItem(R.id.goto_current_track);
        if (returnItem != null) {
            boolean isPlaying = false;
            if (this.playlist != null && audioService != null) {
                isPlaying = this.playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = this.playlist.getCurrentIndex();
                if (isPlaying && currentTrack != -1) {
                    canReturnToPlaying = true;
                }
            }

            returnItem.setVisible(canReturnToPlaying);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the permission groups from requestStoragePermission. The sound is
     * set only when the first result is a grant, and the pending values are cleared afterwards in
     * every case, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: /* set ringtone */
                // The item index comes from the field saved before the request, because the
                // callback receives only the request code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: /* set notification */
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: /* set alarm */
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared last, after any setAsRingtone call has read the item index.
        this.pendingPermissionGroup = -1;
        this.pendingPermissionItem = -1;
    }

    /**
     * Sets up the list, restores dialog and refresh state, and reads autoplay on a fresh start. If
     * PlaylistManager is already loading or expanding, it waits for that broadcast. Otherwise an
     * expandable playlist is loaded from its file and a fixed one is built from resources and
     * shown immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local broadcast manager must exist before onStart registers the receivers.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Podcast_1604918492_1ee17111ab_activity_title);
        // The recycler view must be set here, since the service callbacks and receivers read it
        // without a null check.
        this.recyclerView = ((RecyclerView)this.findViewById(R.id.recycler));
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Set when a lookup was in progress, which changes the maximum age passed to loadPlaylist
        // from one day to 0.
        boolean refreshWithMaxAge = false;
        if (savedInstanceState != null) {
            boolean wasShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoShowing = wasShowing;
            // These keys must match the ones written in onSaveInstanceState, including the
            // spelling "LastBad7Html".
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingContextItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingContextItem != null) {
                refreshWithMaxAge = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Restored status text is put back into the title view at once.
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }

            // Refresh state is restored so the options menu and the animation match the state
            // before recreation.
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent onStartIntent = this.getIntent();
        // Autoplay is read only on a fresh start, so a rotation does not start the track again.
        if (onStartIntent != null && savedInstanceState == null) {
            this.autoPlayIndex = onStartIntent.getIntExtra("AutoPlayTrack", -1);
            onStartIntent.getBooleanExtra("fromNotification", false);
        }

        // No pending autoplay of track 0 at start; only an explicit index can autoplay here.
        this.autoPlayPending = false;
        // While the manager is busy, its result will arrive as a broadcast, so no second load is
        // started.
        boolean includesExpandables = Podcast_1604918492_1ee17111ab_PlaylistManager.isLoadingOrExpanding(this);
        if (!includesExpandables) {
            // Decided from the track types and files arrays; an expandable playlist is loaded
            // through the manager instead of built here.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918492_1ee17111ab_track_types, R.array.Podcast_1604918492_1ee17111ab_track_files);
            if (this.playlistExpandable) {
                this.refreshAvailable = true;
                long maxPlaylistAge;
                // Example: a normal start passes 86,400,000 ms (one day). A restore with the info
                // dialog open or a lookup pending passes 0.
                if (!this.trackInfoShowing && !refreshWithMaxAge) {
                    maxPlaylistAge = TimeUnit.DAYS.toMillis(1L);
                } else {
                    maxPlaylistAge = 0L;
                }

                this.loadPlaylist(maxPlaylistAge);
            } else {
                // A fixed playlist is built synchronously from the four resource arrays, so the
                // list can be shown without waiting for a broadcast.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604918492_1ee17111ab/podcast_playlist_142";
                expander = expander.addTracks(this, R.array.Podcast_1604918492_1ee17111ab_track_files, R.array.Podcast_1604918492_1ee17111ab_track_titles, R.array.Podcast_1604918492_1ee17111ab_track_descriptions, R.array.Podcast_1604918492_1ee17111ab_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = this.currentShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab_Episode";
                this.playlist = expander.build();
                this.refreshList();
            }
        } else {
            // On recreation the saved flags are kept; on a fresh start they are worked out from
            // the resources.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604918492_1ee17111ab_track_types, R.array.Podcast_1604918492_1ee17111ab_track_files);
                this.refreshAvailable = this.playlistExpandable;
            }

            // When the manager is expanding, the animation runs until PLAYLIST_EXPANDED arrives.
            if (Podcast_1604918492_1ee17111ab_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }

        // The hardware volume keys control music volume while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // The default display's rotation is read once here.
        Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }

    }

    /**
     * Stops any running lookup so its callback cannot post to a destroyed activity. The pending
     * item and service reference are dropped.
     */
    @Override
    public void onDestroy() {
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        this.pendingContextItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Saves the list position every time the activity leaves the foreground, and clears the
     * retention flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveScrollAndPlayerState();
        this.retainingInstance = false;
    }

    /**
     * Marks that the activity is being recreated with retained state; onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores: the pending lookup item, the remembered uri, the dialog
     * fields, refresh flags and status text. The key names must stay in step with onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is saved only while a lookup is in progress, so a restore without it
        // does not start a new one.
        if (this.pendingContextItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingContextItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.trackInfoShowing);
        // The scroll offset is taken from the live view only while the info dialog is showing.
        if (this.trackInfoShowing && this.trackInfoView != null) {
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
        // refreshInProgress is saved under "StartProgressWhenActionReady" so the animation resumes
        // once the menu is built again.
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.refreshAvailable);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * When returning after being stopped, an expandable playlist follows the manager's recorded
     * status. EXPANDED expands again, and SAVED reloads the file with a one-day maximum age. Other
     * statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.reset();
            // The status written by PlaylistManager decides which of the two reloads runs.
            PlaylistStatus status = Podcast_1604918492_1ee17111ab_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // One day is 86,400,000 ms.
                this.loadPlaylist(TimeUnit.DAYS.toMillis(1L));
            }
        }

    }

    /**
     * Binds the audio and cache services unless already bound or binding, and registers the four
     * local receivers. onStop undoes each step, so starts and stops stay balanced.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read again on each start, so changes made in
        // PodcastPreferences take effect.
        this.playerType = PodcastPreferences.getPlayerType(this);
        Intent audioIntent;
        // audioBinding is set before bindService, so a second onStart before the connection
        // arrives does not bind again.
        if (!this.audioBound2 && !this.audioBinding) {
            this.audioBinding = true;
            audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // BIND_AUTO_CREATE creates the service when needed; the connection callback then syncs
            // playlists and runs autoplay.
            this.bindService(audioIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is started as well as bound, so it keeps running after onStop unbinds.
        if (!this.cacheServiceBound && !this.cacheServiceBinding) {
            this.cacheServiceBinding = true;
            audioIntent = new Intent(
                    "com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, this.getApplicationContext(),
                    AudioCacheService.class);
            this.startService(audioIntent);
            // BIND_IMPORTANT also raises the service's priority while this activity is bound.
            this.bindService(audioIntent, this.audioCacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (this.cacheServiceBound && this.audioCacheService != null) {
            // When already connected, the cache file switch from onServiceConnected is repeated,
            // since the callback will not run again.
            this.audioCacheService.mergeAndDelete("audio_cache.dat");
            this.audioCacheService.setCurrentFile("Podcast_1604918492_1ee17111ab_cache.dat");
        }

        IntentFilter filter;
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and sets the field back to null.
        if (this.audioCacheServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (this.audioCacheServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioCacheServiceReceiver, filter);
            }
        }

        // Playback state, position, track change and error broadcasts from AudioService.
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        // Results from SetRingtoneService, either success or error.
        if (this.setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        // Load, save, expand and error results from this screen's PlaylistManager, identified by
        // its own action prefix.
        if (this.playlistManagerReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, then
     * tears down in reverse of onStart. It cancels the refresh task, unbinds both services,
     * unregisters the receivers and drops cached view references.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is busy, so a save does not overlap its own save or expansion.
        if (this.playlistExpandable && !Podcast_1604918492_1ee17111ab_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        // Cancelled before the services go away; doInBackground checks isCancelled on every track.
        if (this.refreshCacheTask != null) {
            this.refreshCacheTask.cancel(true);
            this.refreshCacheTask = null;
        }

        // Both flags are reset, so the next onStart binds again.
        if (this.audioBound2) {
            this.unbindService(this.audioServiceConnection);
            this.audioBound2 = false;
            this.audioBinding = false;
        }

        // The adapter's cache is cleared before the service is released and unbound, so no row
        // asks a service that is gone.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot)null);
        }

        AudioCacheService.release(this, this.audioCacheService);
        // The cache flags and reference are reset only when a connection was made.
        if (this.cacheServiceBound) {
            this.unbindService(this.audioCacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.audioCacheService = null;
        }

        // Unregistering here matches the registration in onStart, so no broadcasts arrive while
        // stopped.
        if (this.audioCacheServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }

        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // View references are dropped and looked up again on next use; the refresh animation is
        // stopped because the menu may be rebuilt.
        this.trackTitleView = null;
        this.progressSeekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to PlaylistManager results. Loaded and expanded playlists are adopted, synced with
     * the service and shown. A missing file triggers expansion, and an expansion error stops the
     * animation and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Playlist foundPlaylist;
            boolean startPlayback;
            Playlist.RepeatMode repeat;
            Playlist.ShuffleMode shuffleMode;
            Playlist servicePlaylist;
            // Loaded from file: adopt, sync with the service, redraw, then save.
            if ("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field changes, so it compares the service with
                // the old playlist. It is true when the service is available and holds no playlist
                // or the same one.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    startPlayback = false;
                } else {
                    startPlayback = true;
                }

                // Every load resets repeat to OFF.
                repeat = Playlist.RepeatMode.OFF;
                shuffleMode = currentShuffleMode();
                // The manager returns its result through the static holder; if that holder is
                // empty nothing changes.
                foundPlaylist = Podcast_1604918492_1ee17111ab_PlaylistManager.getCurrentPlaylist();
                if (foundPlaylist != null) {
                    playlist = foundPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffleMode;
                    // hand the new playlist to the service, keeping its current track
                    syncLoaded:
                    {
                        // When the service already holds a playlist, only a changed version of the
                        // same playlist is synced. It gets the service's current track and state
                        // before the handoff.
                        if (audioService != null && playlist != null) {
                            servicePlaylist = audioService.getPlaylist();
                            if (servicePlaylist != null) {
                                Playlist.prepare();
                                // When the two do not match, the current track is carried over
                                // only if the identity is the same; a different playlist ends the
                                // block without a handoff.
                                if (!servicePlaylist.matches(playlist)) {
                                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                                        // The service keeps its other playlist, and it is not
                                        // handed this one.
                                        break syncLoaded;
                                    }

                                    // Example: the service is at index 3 playing item X, and the
                                    // new list adds an episode at the top. Index 3 now holds a
                                    // different item, areSame fails, and indexOf finds X at 4.
                                    int index = servicePlaylist.getCurrentIndex();
                                    if (index == -1 || !AudioItem.areSame(playlist.getItem(index), audioService.getCurrentItem())) {
                                        AudioItem current = audioService.getCurrentItem();
                                        if (current != null) {
                                            // The item is matched first by identity, then by uri;
                                            // -1 means it is not in the new list.
                                            index = playlist.indexOf(current);
                                            if (index == -1) {
                                                index = playlist.indexOfUri(current.uri);
                                            }
                                        } else {
                                            index = -1;
                                        }
                                    }

                                    // Only a valid index is applied, so a track that was removed
                                    // leaves the new playlist's current index as it was.
                                    if (playlist.isValidIndex(index)) {
                                        playlist.setCurrentIndex(index);
                                    }
                                }

                                // The playback state is copied from the service, and the context
                                // menu reads it from playlist.state.
                                playlist.state = audioService.getState();
                            }

                            // Reached when the service had no playlist or had the same one, so it
                            // takes the new instance.
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }

                    // refreshList also handles any pending autoplay now that a playlist exists.
                    refreshList();
                    // A loaded playlist is written back so the file matches the adopted version.
                    savePlaylist();
                    if (startPlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }


                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist could be loaded, it is rebuilt from resources; the result
                // arrives as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same sync as the loaded case. It skips savePlaylist because the expansion
                // request already asked the manager to save, and it stops the refresh animation at
                // the end.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    startPlayback = false;
                } else {
                    startPlayback = true;
                }

                repeat = Playlist.RepeatMode.OFF;
                shuffleMode = currentShuffleMode();
                foundPlaylist = Podcast_1604918492_1ee17111ab_PlaylistManager.getCurrentPlaylist();
                if (foundPlaylist != null) {
                    playlist = foundPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffleMode;
                    syncExpanded:
                    {
                        if (audioService != null && playlist != null) {
                            servicePlaylist = audioService.getPlaylist();
                            if (servicePlaylist != null) {
                                Playlist.prepare();
                                if (!servicePlaylist.matches(playlist)) {
                                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                                        break syncExpanded;
                                    }

                                    int index = servicePlaylist.getCurrentIndex();
                                    if (index == -1 || !AudioItem.areSame(playlist.getItem(index), audioService.getCurrentItem())) {
                                        AudioItem current = audioService.getCurrentItem();
                                        if (current != null) {
                                            index = playlist.indexOf(current);
                                            if (index == -1) {
                                                index = playlist.indexOfUri(current.uri);
                                            }
                                        } else {
                                            index = -1;
                                        }
                                    }

                                    if (playlist.isValidIndex(index)) {
                                        playlist.setCurrentIndex(index);
                                    }
                                }

                                playlist.state = audioService.getState();
                            }

                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }

                    refreshList();

                    if (startPlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                // Stopped even when the manager's holder was empty, so the spinner does not keep
                // running.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status arrives as an enum name; only ERROR_EXPANDING has a visible reaction.
                String statusValue = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604918492_1ee17111ab.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }

        }

    }

    /**
     * Reacts to cache broadcasts. A status change redraws the rows, and a delete shows a toast
     * when the file belongs to this playlist. A cache file load repeats the reconciliation, and an
     * error shows its message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String fromUri;
            RecyclerView.Adapter adapter;
            // Any status change can alter a row's icons, so the whole list is redrawn.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(intent.getAction())) {
                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(intent.getAction()) && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intent.getAction())) {
                // The toast appears only when the deleted uri belongs to this screen's playlist.
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(intent.getAction())) {
                    fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && playlist != null && playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604918492_1ee17111ab.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(intent.getAction())) {
                    fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Only the two cache files this screen uses, the shared one and its own,
                    // trigger a new reconciliation.
                    if (fromUri != null && (fromUri.equals("audio_cache.dat") || fromUri.equals("Podcast_1604918492_1ee17111ab_cache.dat"))) {
                        Podcast_1604918492_1ee17111ab.this.refreshCacheTask = new Podcast_1604918492_1ee17111ab.RefreshCacheTask();
                        if (Podcast_1604918492_1ee17111ab.this.refreshCacheTask != null) {
                            Podcast_1604918492_1ee17111ab.this.refreshCacheTask.execute(new Void[0]);
                        }

                        adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(intent.getAction())) {
                    // A non-empty error message from the cache service is shown as a long toast.
                    if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(intent.getAction())) {
                        fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (fromUri != null && fromUri.length() > 0) {
                            Toast.makeText(Podcast_1604918492_1ee17111ab.this, fromUri, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            }
        }
    }

    /**
     * Reacts to AudioService broadcasts only while the service plays this playlist. State changes
     * redraw the rows, position updates move the seek bar and time label, and errors go to the
     * status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts about another screen's playlist are ignored, so they never change this
            // list.
            if (isPlayingThisPlaylist()) {
                String extraString;
                RecyclerView.Adapter adapter;
                // A state change redraws the rows, which show the playback state.
                if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                    extraString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String timestamp;
                    int position;
                    // The seek bar and label are updated only when the seek bar exists; onStop
                    // sets it to null.
                    if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(intent.getAction())) {
                        // The position extra is in milliseconds and defaults to 0 when missing.
                        if (progressSeekBar != null) {
                            position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                            progressSeekBar.setProgress(position);
                            timestamp = FormatUtils.formatMilliseconds(position);
                            if (currentTimeView == null) {
                                currentTimeView = (TextView) findViewById(R.id.time_current);
                            }

                            if (currentTimeView != null) {
                                currentTimeView.setText(timestamp);
                            }
                        }
                    } else if (!"com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intent.getAction())) {
                        // ERROR carries a message that replaces the status text.
                        if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(intent.getAction()) && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(intent.getAction())) {
                            extraString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                            if (extraString != null) {
                                setStatusText(extraString);
                            }
                        }
                    }
                }
            }
        }
    }

    // Brings the cache entries of the playlist in line with the files on disk and the player state.
    final class RefreshCacheTask extends AsyncTask<Void, Void, Boolean> {
        public RefreshCacheTask() {
        }

        /**
         * Recomputes cache entries for every track of the playlist. Returns true when anything
         * changed, so onPostExecute redraws only then.
         */
        @Override
        protected final Boolean doInBackground(Void ... params) {
            // The fields are copied into locals once, so a disconnect that nulls them during the
            // run does not change this pass.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604918492_1ee17111ab.this.audioService;
            boolean madeChanges = false;
            // Without a playlist and a cache there is nothing to reconcile, and false is returned.
            if (playlist != null && cache != null) {
                // Storage availability is read once per pass; when storage is unavailable, every
                // downloaded file counts as missing.
                boolean storageMounted = StorageUtils.isStorageAvailable();
                boolean downloadsAllowed = StorageUtils.isStreamAllowed();
                int trackCount;
                String currentTrackUri;
                AudioItem audioItem;
                boolean currentEntry;
                CacheItem cacheItem;
                boolean filePresent;
                CacheItem.CacheStatus cacheStatus;
                // With the service available, playback statuses are reconciled as well as files.
                // Without it, only downloaded flags are checked.
                if (audioService != null) {
                    boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // An empty item stands for the current track when the service plays another
                    // playlist, so no row matches it.
                    AudioItem currentItem = isThisPlaylist?audioService.getCurrentItem():AudioItem.empty();
                    trackCount = playlist.size();

                    // Stops early when cancelled; onStop cancels the task while the services
                    // unbind.
                    for (int i = 0; i < trackCount && !this.isCancelled(); ++i) {
                        audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            currentTrackUri = audioItem.uri;
                            currentEntry = audioItem.isSameAs(currentItem);
                            // Only tracks with a cache entry have file state to check.
                            if (cache.contains(currentTrackUri)) {
                                cacheItem = cache.getCacheItem(currentTrackUri);
                                // Example: an entry flagged downloaded whose file was deleted is
                                // marked not downloaded, madeChanges becomes true and the list is
                                // redrawn.
                                if (cacheItem.downloaded) {
                                    // A file counts as present only when storage is available, the
                                    // file name is non-empty and the file exists at the cache
                                    // path.
                                    filePresent = storageMounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(cache.getFilePath(cacheItem.fileName))).exists();
                                    if (!filePresent) {
                                        cache.setDownloaded(currentTrackUri, false);
                                        madeChanges = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Status says DOWNLOADED but the flag is not set: the flag is
                                    // set if the file exists, and otherwise the status is reset to
                                    // NONE.
                                    filePresent = storageMounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(cache.getFilePath(cacheItem.fileName))).exists();
                                    if (filePresent) {
                                        cache.setDownloaded(currentTrackUri, true);
                                    } else {
                                        cache.setStatus(currentTrackUri, CacheItem.CacheStatus.NONE);
                                    }

                                    madeChanges = true;
                                }

                                // The status read earlier is used, so changes made just above do
                                // not affect this test.
                                cacheStatus = cacheItem.status;
                                // Queued downloads are resumed when downloading is allowed, only
                                // for remote items that are not live streams.
                                if (downloadsAllowed && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                        cache.download(audioItem.uri, false);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) && (!isThisPlaylist || !currentEntry)) {
                                    // A playing or streaming mark left on a row that is no longer
                                    // current is changed to STOPPED.
                                    cache.setStatus(currentTrackUri, CacheItem.CacheStatus.STOPPED);
                                    madeChanges = true;
                                }
                            }

                            // The current row gets STREAMING, PLAYING or PAUSED from the live
                            // service. When the service is neither playing nor paused, it is left
                            // unchanged.
                            if (isThisPlaylist && currentEntry) {
                                AudioCacheService cacheService;
                                CacheItem.CacheStatus newStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService = cache;
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        cacheService = cache;
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    // A stopped service leaves the current row's status as it is
                                    // and goes on to the next track.
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }

                                    cacheService = cache;
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }

                                cacheService.setStatus(currentTrackUri, newStatus);
                                madeChanges = true;
                            }
                        }
                    }
                } else {
                    // Without the service, only downloaded flags and DOWNLOADED statuses are
                    // checked against the files.
                    trackCount = playlist.size();

                    for (int i = 0; i < trackCount && !this.isCancelled(); ++i) {
                        audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            currentTrackUri = audioItem.uri;
                            // Tracks that are not in the cache are skipped.
                            if (cache.contains(currentTrackUri)) {
                                cacheItem = cache.getCacheItem(currentTrackUri);
                                if (cacheItem.downloaded) {
                                    filePresent = storageMounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(cache.getFilePath(cacheItem.fileName))).exists();
                                    if (filePresent) {
                                        continue;
                                    }

                                    cache.setDownloaded(currentTrackUri, false);
                                } else {
                                    // Entries that are neither flagged downloaded nor in
                                    // DOWNLOADED status need no file check.
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }

                                    filePresent = storageMounted && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (new File(cache.getFilePath(cacheItem.fileName))).exists();
                                    if (filePresent) {
                                        cache.setDownloaded(currentTrackUri, true);
                                    } else {
                                        cache.setStatus(currentTrackUri, CacheItem.CacheStatus.NONE);
                                    }
                                }

                                // Reached only after a flag or status was written, whichever way
                                // the file check went.
                                madeChanges = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService cacheService = cache;
            }

            return Boolean.valueOf(madeChanges);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread and redraws the list only when the pass was not cancelled and
         * changed something.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if(!this.isCancelled() && result.booleanValue() && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }
}
