/*
 * Lists a podcast's episodes in a RecyclerView and drives their playback, caching, sharing and
 * ringtone setting through two bound services (audio and cache) and a playlist manager service.
 * onStart binds both services and registers four local broadcast receivers, and onStop saves the
 * playlist when needed, cancels the cache refresh, unbinds both services and unregisters the
 * receivers. The playlist is either built at once from resource arrays in onCreate or, when
 * expandable, loaded or expanded by the manager, whose broadcasts replace the playlist field, pass
 * it to the audio service and rebuild the adapter. Context-menu group ids choose an action on the
 * selected row, and CacheRefreshTask brings cache states in line with files on disk and with the
 * player in the background.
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

/**
 * Serves as its own click, context-menu and item-click listener, so setupAdapter passes this
 * activity to the adapter three times. Either service binding may still be unconnected when a
 * handler runs, which is why most paths null-check audioService and audioCacheService before using
 * them.
 */
public class Podcast_1604903985_c4e76cd43a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Set to true in the static initializer; when false, onCreateItemContextMenu leaves out the
     * download and download-and-play entries.
     */
    private static boolean allowCacheDownload;
    /**
     * Created in the static initializer and asked by isAdEnabled whether ads are on for this
     * screen.
     */
    private static AdHelper adGate;
    /**
     * Last position passed to applyColors other than -1.
     */
    private int navigationPosition;
    /**
     * Text last shown in the track title view; it is saved with instance state so onCreate can
     * repaint it through setTrackTitle after recreation.
     */
    private String statusText;
    /**
     * Service instance taken from the binder on connection. Disconnection clears only the bound
     * flag and leaves this reference; onDestroy is what nulls it.
     */
    private AudioService audioService;
    /**
     * Each receiver field is null while its receiver is unregistered. onStart creates and
     * registers one only when its field is null, and onStop unregisters it and nulls the field, so
     * a receiver is never registered twice.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * True from the cache connection callback until onStop unbinds the cache service.
     */
    private boolean cacheBound;
    /**
     * Set when onStart starts and asks to bind the cache service, so another onStart before the
     * connection arrives does not bind a second time; onStop clears it.
     */
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    private Podcast_1604903985_c4e76cd43a.AudioCacheServiceReceiver cacheReceiver;
    private Podcast_1604903985_c4e76cd43a.SetRingtoneReceiver ringtoneReceiver;
    private Podcast_1604903985_c4e76cd43a.PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Only the task most recently started by startCacheRefresh is kept here, and this is the one
     * onStop cancels.
     */
    private Podcast_1604903985_c4e76cd43a.CacheRefreshTask cacheRefreshTask;
    /**
     * Inflated when dialog 2 is first created and filled by onPrepareDialog; onSaveInstanceState
     * also reads its scroll view's offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is saved with instance state, applied through a
     * posted scrollTo in onPrepareDialog, and reset to 0 each time new info is shown.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings hold what dialog 2 displays. A null or empty string hides that
     * section's heading, line and text views, and all six survive recreation through instance
     * state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched for dialog 3. A non-null value is saved as a parcelable
     * and, on restore, makes onCreate load the playlist with a maximum age of 0; it is cleared
     * when the info arrives or the fetch is cancelled.
     */
    AudioItem pendingItem;
    /**
     * Background fetch for the track info dialog. It is set before execute so that cancelling
     * dialog 3, or onDestroy, can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Html recorded by a failed live-stream download and compared with an item's uri by
     * isNewBadHtml. It is volatile so a write from the download callback is seen by the main
     * thread; it is also saved with instance state.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays call for expansion by the playlist manager. The playlist then
     * arrives through manager broadcasts instead of being built in onCreate, and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection, or a setupAdapter call with a bound service, plays
     * track 0; whichever uses it clears it. onCreate starts it as false.
     */
    private boolean autoPlayPending;
    /**
     * True after a non-configuration instance is retained; onPause clears it again.
     */
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action whose expanded action view serves as the refresh animation. It stays null
     * when the menu was built without a refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a refresh animation was asked for before the refresh menu item existed;
     * onCreateOptionsMenu then starts it. stopRefreshAnimation clears it, and it is saved as
     * StartProgressWhenActionReady.
     */
    private boolean gotoCurrentItem;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate copies
     * playlistExpandable into it, and it is saved as NeedRefreshAction.
     */
    private boolean downloadItem;
    /**
     * True while dialog 2 is up; the dialog's OK and cancel handlers clear it, and onPrepareDialog
     * fills the dialog only when it is set.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Index passed to ActivityUtils.getActivityTitle to build the fallback share text.
     */
    int selectedIndex = -1;
    /**
     * Context-menu group (1 ringtone, 2 notification, 3 alarm) awaiting a permission grant, with
     * pendingPermissionItem holding the row. -1 means nothing is pending, and each end of the
     * permission dialogs and results resets both to -1.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * Read from PodcastPreferences at each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int defaultSeekValue = -536870913;
    private int buttonsView = -536870913;
    /**
     * True between a successful connection and unbind or disconnect. audioBindRequested marks a
     * bind already in flight, so onStart and playTrack do not bind again before the connection
     * arrives.
     */
    private boolean audioBound2 = false;
    private boolean audioBindRequested = false;
    /**
     * Ringtone, notification and alarm setting stay off unless these flags are set;
     * onContextItemSelected checks the matching flag before groups 1, 2 and 3.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates both the Share entry in the item context menu and the handling of group 4.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item; when true it is forced into the
     * action bar with a share icon.
     */
    private boolean showShareButton = true;
    /**
     * Visibility the blink runnable applies next to the current time label.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread; background callbacks use it to touch dialogs and fields.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent. It is played
     * once both the service and the playlist are ready, by the connection callback or by
     * setupAdapter, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * On connection, reconciles the activity's playlist with the service's. A service with no
     * playlist, or an empty one, takes ours. A service already holding this same playlist keeps
     * its instance, which replaces ours and is given to the adapter, so both sides share one
     * object. A different non-empty service playlist is left untouched.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The service instance comes out of the binder's reference; the null check on the next
            // line covers a null result.
            Podcast_1604903985_c4e76cd43a.this.audioService = (AudioService) ((WeakBinder) binder).reference.get();
            Podcast_1604903985_c4e76cd43a.this.audioBound2 = true;
            if(Podcast_1604903985_c4e76cd43a.this.playlist != null && Podcast_1604903985_c4e76cd43a.this.audioService != null) {
                Playlist servicePlaylist = Podcast_1604903985_c4e76cd43a.this.audioService.getPlaylist();
                if(servicePlaylist != null && servicePlaylist.size() != 0) {
                    if(Podcast_1604903985_c4e76cd43a.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Podcast_1604903985_c4e76cd43a.this.playlist = servicePlaylist;
                        Podcast_1604903985_c4e76cd43a.this.audioService.playerType = 2;
                        Podcast_1604903985_c4e76cd43a.this.audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604903985_c4e76cd43a.this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Podcast_1604903985_c4e76cd43a.this.audioService.setPlaylist(Podcast_1604903985_c4e76cd43a.this.playlist);
                    Podcast_1604903985_c4e76cd43a.this.audioService.playerType = 2;
                    Podcast_1604903985_c4e76cd43a.this.audioService.setAutoPlay(true);
                }

                // Cache states depend on which item the service plays, so they are refreshed as
                // soon as the service is known.
                Podcast_1604903985_c4e76cd43a.this.startCacheRefresh();
                // An explicit AutoPlayTrack index wins over the play-from-start flag. Both are
                // consumed here, so setupAdapter will not start the same play again.
                if(Podcast_1604903985_c4e76cd43a.this.autoPlayTrack >= 0) {
                    Podcast_1604903985_c4e76cd43a.this.playTrack(Podcast_1604903985_c4e76cd43a.this.autoPlayTrack);
                    Podcast_1604903985_c4e76cd43a.this.autoPlayTrack = -1;
                    Podcast_1604903985_c4e76cd43a.this.autoPlayPending = false;
                } else if(Podcast_1604903985_c4e76cd43a.this.autoPlayPending) {
                    Podcast_1604903985_c4e76cd43a.this.playTrack(0);
                    Podcast_1604903985_c4e76cd43a.this.autoPlayPending = false;
                }
            }

            // Rebuilds the options menu so the go-to-current-track item can become visible now
            // that the service is known.
            Podcast_1604903985_c4e76cd43a.this.supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            Podcast_1604903985_c4e76cd43a.this.audioBound2 = false;
        }
    };
    /**
     * On connection, points the cache service at this podcast's cache file, re-enables auto play
     * when the audio service holds this playlist, gives the cache to the adapter, and starts a
     * refresh of the cache states. On disconnection the adapter loses the cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Podcast_1604903985_c4e76cd43a.this.audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            Podcast_1604903985_c4e76cd43a.this.cacheBound = true;
            // The shared audio_cache.dat is passed to mergeAndDelete first and only then is this
            // podcast's file made current; onStart repeats the same two calls in the same order
            // when the service is already bound.
            Podcast_1604903985_c4e76cd43a.this.audioCacheService.mergeAndDelete("audio_cache.dat");
            Podcast_1604903985_c4e76cd43a.this.audioCacheService.setCurrentFile("Podcast_1604903985_c4e76cd43a_cache.dat");
            if(Podcast_1604903985_c4e76cd43a.this.audioService != null && Podcast_1604903985_c4e76cd43a.this.playlist != null
                    && Podcast_1604903985_c4e76cd43a.this.playlist.isSamePlaylist(Podcast_1604903985_c4e76cd43a.this.audioService.getPlaylist())) {
                Podcast_1604903985_c4e76cd43a.this.audioService.setAutoPlay(true);
            }

            // The adapter may not exist yet if the playlist is still loading; setupAdapter passes
            // the cache in later when it creates or updates the adapter.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604903985_c4e76cd43a.this.recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setCache(Podcast_1604903985_c4e76cd43a.this.audioCacheService);
            }

            Podcast_1604903985_c4e76cd43a.this.startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Podcast_1604903985_c4e76cd43a.this.cacheBound = false;
            // The adapter is detached from the cache here, while audioCacheService itself keeps
            // its last value until onStop.
            Podcast_1604903985_c4e76cd43a.this.cacheListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604903985_c4e76cd43a.this.recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setCache(null);
            }
        }
    };
    // Toggles the current time label on every tick.
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The label is skipped until it has been looked up; each run applies blinkVisible and
            // then flips it, so consecutive runs alternate between visible and invisible.
            if(Podcast_1604903985_c4e76cd43a.this.currentTimeView != null) {
                if(Podcast_1604903985_c4e76cd43a.this.blinkVisible) {
                    Podcast_1604903985_c4e76cd43a.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Podcast_1604903985_c4e76cd43a.this.currentTimeView.setVisibility(View.INVISIBLE);
                }

                Podcast_1604903985_c4e76cd43a.this.blinkVisible = !Podcast_1604903985_c4e76cd43a.this.blinkVisible;
            }
        }
    });
    /**
     * Copies the service's position to the seek bar and time label, then re-posts itself on the
     * seek bar after 1000 ms only while the service is playing, so it stops on its own once
     * playback halts.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if(Podcast_1604903985_c4e76cd43a.this.audioService != null) {
                if(Podcast_1604903985_c4e76cd43a.this.seekBar != null) {
                    int position = Podcast_1604903985_c4e76cd43a.this.audioService.getPosition();
                    // A position of -1 is still written to the seek bar, but the label shows 0:00
                    // instead of a formatted time.
                    if(position != -1) {
                        Podcast_1604903985_c4e76cd43a.this.seekBar.setProgress(position);
                        Podcast_1604903985_c4e76cd43a.this.setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        Podcast_1604903985_c4e76cd43a.this.seekBar.setProgress(position);
                        Podcast_1604903985_c4e76cd43a.this.setCurrentTimeText("0:00");
                    }

                    if(Podcast_1604903985_c4e76cd43a.this.audioService.isPlaying()) {
                        Podcast_1604903985_c4e76cd43a.this.seekBar.postDelayed(Podcast_1604903985_c4e76cd43a.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Collapses the refresh action view and clears the deferred-start flag, so a later
     * onCreateOptionsMenu does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if(this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.gotoCurrentItem = false;
    }

    /**
     * Asks the playlist manager to save this podcast's JSON file. The playlist travels through the
     * manager's static current playlist, which is set before startService so the service finds it
     * when the SAVE intent is handled.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.action.SAVE", (Uri)null, this, Podcast_1604903985_c4e76cd43a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903985_c4e76cd43a_playlist.json");
        Podcast_1604903985_c4e76cd43a_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent with no flags. Pending intents that differ
     * only in extras are treated as the same, so callers pass a fresh request code to keep one
     * track's intent from standing in for another's.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, title);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
        return pendingIntent;
    }

    /**
     * Builds a PLAY intent for the audio service with the track index, player type, the playlist
     * id when there is a playlist, the manager's action prefix and an optional title. It also
     * embeds a pending LOAD intent for this podcast's playlist file, with its own request code
     * from RequestCodes.next, so the service can have the playlist loaded by itself.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", (Uri)null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if(playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604903985_c4e76cd43a_PlaylistManager.getActionPrefix());
        // A null or empty title is left out instead of sent as an empty extra.
        if(title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1604903985_c4e76cd43a_PlaylistManager.createLoadIntent(context, "Podcast_1604903985_c4e76cd43a_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Makes share text of the form "title (album, artist, date) uri", wrapped in the listening_to
     * string. Example: title Ep1 and artist Ann with no album or date give "Ep1 (Ann) " followed
     * by the uri. With no title only the uri is used, and with neither the string is formatted
     * around an empty value.
     */
    private String buildListeningToText(AudioItem item) {
        String listeningTo = "";
        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Parentheses appear only when at least one of album, artist or date is present,
                // and a comma goes before a part only when an earlier part was written.
                if(hasAlbum || hasArtist || hasDate) {
                    title = title + " (";
                    if(hasAlbum) {
                        title = title + album;
                        if(hasArtist) {
                            title = title + ", " + artist;
                        }

                        if(hasDate) {
                            // The date string is parsed by DateParser and formatted by DateUtils
                            // with a fixed set of flags for the current locale.
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else if(hasArtist) {
                        title = title + artist;
                        if(hasDate) {
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else if(hasDate) {
                        title = title + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                    }

                    title = title + ")";
                }

                // The title is non-empty on this branch, so a single space always separates it
                // from the uri.
                if(title.length() > 0) {
                    title = title + " ";
                }

                listeningTo = title + item.uri;
            } else {
                String location = item.uri;
                boolean hasLocation = location != null && location.length() > 0;
                if(hasLocation) {
                    listeningTo = item.uri;
                }
            }
        }

        // The result is always passed through listening_to, even when listeningTo is still empty.
        listeningTo = this.getString(R.string.listening_to, listeningTo);
        return listeningTo;
    }

    /**
     * Asks the manager to load the saved playlist file, passing maxAgeMillis on as the maximum
     * age. The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
     * PlaylistManagerReceiver turns into an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.action.LOAD", (Uri)null, this, Podcast_1604903985_c4e76cd43a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903985_c4e76cd43a_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Clears the fetch state at once. Then, on the handler, it closes the progress dialog, fills
     * the trackInfo fields, resets the scroll and shows dialog 2. Posting keeps all UI work on the
     * main thread, whichever thread the download callback calling this runs on.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult info) {
        this.infoTask = null;
        this.pendingItem = null;
        if(this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Podcast_1604903985_c4e76cd43a.this.removeDialog(3);
                    Podcast_1604903985_c4e76cd43a.this.setTrackInfo(item, info);
                    Podcast_1604903985_c4e76cd43a.this.trackInfoScrollY = 0;
                    Podcast_1604903985_c4e76cd43a.this.showingTrackInfo = true;
                    Podcast_1604903985_c4e76cd43a.this.showDialog(2);
                    Podcast_1604903985_c4e76cd43a.this.isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and the local playlist, stores its enum name under
     * REPEAT_MODE in a private preferences file, and shows the message in one reused toast, so
     * quick changes replace the text instead of queueing toasts. A null or empty message shows
     * nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously and returns only after the value is stored.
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
     * With a real stream result, the title gains the song title after a blank line, and the
     * shoutcast text lists online state, listeners, peak, maximum and bitrate, one per line.
     * Example: item title Radio with song Tune gives Radio, two line separators, then Tune. A null
     * or empty result keeps the item title and leaves the shoutcast text empty. Artist, album and
     * year are cleared, so those sections stay hidden.
     */
    private void setTrackInfo(AudioItem item, DownloadResult info) {
        String shoutcast;
        // DownloadResult.empty() is compared by reference, so only that exact object counts as
        // having no result.
        if(info != null && info != DownloadResult.empty()) {
            String separator = System.getProperty("line.separator");
            // An empty song title leaves the item title on its own, with no separators added.
            this.trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
            shoutcast = new StringBuilder()
                    .append(this.getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(separator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(separator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            shoutcast = "";
        }

        this.trackInfoShoutcast = shoutcast;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * OK and Cancel share one listener, which tells the buttons apart by its which argument;
     * dismissing with back goes to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * True only for a non-null cache and a non-empty path whose file, as mapped by the cache,
     * exists on disk. This performs file I/O, which is why CacheRefreshTask calls it off the main
     * thread.
     */
    private boolean isCachedFile(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * True for a non-null url that differs from the html last recorded by a failed download. A
     * live stream whose uri equals it gets empty info without another fetch.
     */
    private boolean isNewBadHtml(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Stores the group and row, then, if WRITE_EXTERNAL_STORAGE is missing, shows the rationale
     * dialog or asks at once, using the group as the request code so onRequestPermissionsResult
     * can map it back. With the permission held it sets the sound at once: group 1 uses
     * RingtoneManager type 1 (ringtone), group 2 type 2 (notification), and group 3 type 4
     * (alarm).
     */
    private void requestWritePermission(int group, int itemIndex) {
        this.pendingPermissionGroup = group;
        this.pendingPermissionItem = itemIndex;
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held, so any
        // other value means it must be requested.
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // -1 is DialogInterface.BUTTON_POSITIVE; any other button drops the
                        // pending request.
                        if(which == -1) {
                            // The request code is read from the field, which still holds the group
                            // stored on entry.
                            ActivityCompat.requestPermissions(Podcast_1604903985_c4e76cd43a.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Podcast_1604903985_c4e76cd43a.this.pendingPermissionGroup);
                        } else {
                            Podcast_1604903985_c4e76cd43a.this.pendingPermissionGroup = -1;
                            Podcast_1604903985_c4e76cd43a.this.pendingPermissionItem = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1604903985_c4e76cd43a.this.pendingPermissionGroup = -1;
                        Podcast_1604903985_c4e76cd43a.this.pendingPermissionItem = -1;
                    }
                });
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, group);
            return;
        }

        switch(group) {
            case 1:
                this.setRingtone(itemIndex, 1);
                break;
            case 2:
                this.setRingtone(itemIndex, 2);
                break;
            case 3:
                this.setRingtone(itemIndex, 4);
                break;
            default:
                break;
        }

        // Reached only when the permission was already held; the asynchronous paths reset the
        // pending fields in their own callbacks.
        this.pendingPermissionGroup = -1;
        this.pendingPermissionItem = -1;
    }

    /**
     * Gives a newly loaded or expanded playlist to the audio service while keeping the playing
     * track selected. When the service's playlist no longer matches ours and is a different
     * playlist from the new one, the method returns without changing anything. Otherwise the
     * playing item's index is carried over, the service's playback state is copied in, and
     * setPlaylist is called.
     */
    private void applyPlaylist(Playlist newPlaylist) {
        if(this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if(current != null) {
                // Playlist.prepare() runs before the comparison below, so that matches() sees
                // current state.
                Playlist.prepare();
                // When the service's playlist still matches ours, the index step is skipped and
                // only the playback state is copied.
                if(!current.matches(this.playlist)) {
                    if(!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The current index is kept only when the new playlist holds the playing item
                    // at that same position.
                    int index = current.getCurrentIndex();
                    // Example: the service plays index 3, but the new list has a new episode
                    // inserted first, so index 3 now holds a different item; the playing item is
                    // then found again, say at index 4, by equality or, failing that, by uri.
                    if(index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem playing = this.audioService.getCurrentItem();
                        if(playing != null) {
                            index = newPlaylist.indexOf(playing);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(playing.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 from a failed lookup fails isValidIndex, so the new playlist
                    // keeps its own current index.
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.state = this.audioService.getState();
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    /**
     * Stores the text for instance state and writes it to the title view. The view is looked up
     * lazily because playTrack and onStop null the cached reference.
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
     * Shows a rationale and, on OK, opens the system screen that lets this package write system
     * settings, with request code 50. onActivityResult then continues with requestWritePermission
     * for the stored group and row; Cancel or back drops the request.
     */
    private void requestWriteSettings(int group, int itemIndex) {
        this.pendingPermissionGroup = group;
        this.pendingPermissionItem = itemIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if(which == -1) {
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    // The data uri names this app's package so the settings screen opens on its
                    // entry.
                    intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                    Podcast_1604903985_c4e76cd43a.this.startActivityForResult(intent, 50);
                } else {
                    Podcast_1604903985_c4e76cd43a.this.pendingPermissionGroup = -1;
                    Podcast_1604903985_c4e76cd43a.this.pendingPermissionItem = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Podcast_1604903985_c4e76cd43a.this.pendingPermissionGroup = -1;
                Podcast_1604903985_c4e76cd43a.this.pendingPermissionItem = -1;
            }
        });
    }

    /**
     * Checks in order for mounted external storage, a loaded playlist, a valid row, an item that
     * is not a live stream, and telephony when the type is a phone ringtone, and shows a long
     * toast for the first check that fails. When all pass, the item, the playlist folder and the
     * type go to SetRingtoneService, whose result comes back as a local broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int index, int ringtoneType) {
        if(isExternalStorageMounted()) {
            if(this.playlist != null) {
                AudioItem item;
                if(this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                } else {
                    item = null;
                }

                if(item != null) {
                    if(item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A device without a phone type can still set notification and alarm sounds;
                    // only the ringtone type is refused.
                    if(!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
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

        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Selects the index in the local playlist and, if the adapter has that item and the service is
     * bound, gives the playlist to the service and starts its play action with the index and any
     * cached resume position. When the service is not bound yet, the same intent is also used to
     * bind it, and the connection callback finishes the setup.
     */
    private void playTrack(int index) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
        AudioItem item;
        if(adapter != null) {
            item = adapter.getItem(index);
        } else {
            item = null;
        }

        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setAutoPlay(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if(this.audioCacheService != null) {
                // A negative position means nothing is stored, so no seek extra is added and
                // playback starts from the beginning.
                int seekPosition = this.audioCacheService.getPosition(item.uri);
                if(seekPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                }
            }

            this.startService(intent);
            // Cleared so the next setTrackTitle looks the view up again.
            this.trackTitleView = null;
            if(!this.audioBound2) {
                this.audioBindRequested = true;
                // Flag 1 is Context.BIND_AUTO_CREATE; audioBindRequested stops onStart from
                // binding again while this bind is pending.
                this.bindService(intent, this.audioConnection, 1);
            }
        }
    }

    /**
     * Maps RingtoneManager types to display names. Any other type throws IllegalArgumentException,
     * so callers must pass the ringtone, notification or alarm type.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        if(ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch(ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        } else {
            resId = R.string.alarm_sound;
        }

        return this.getString(resId);
    }

    /**
     * Looks up the label lazily and does nothing when the layout has no such view.
     */
    private void setCurrentTimeText(String text) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Starts a new background reconciliation on each call. The task reads the playlist and both
     * services when it runs, so a call made before the cache service connects returns false and
     * changes nothing.
     */
    private void startCacheRefresh() {
        this.cacheRefreshTask = new CacheRefreshTask();
        if(this.cacheRefreshTask != null) {
            this.cacheRefreshTask.execute(new Void[0]);
        }
    }

    /**
     * Builds the lowercase event name podcast_event.
     */
    private static String eventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Seeds the manager's current playlist with one built by the expander, without tracks added,
     * carrying this podcast's id, source, modes and episode activity. It then sends EXPAND with
     * the resource arrays of files, titles, descriptions and types and asks for a save afterwards.
     * The answer arrives as PLAYLIST_EXPANDED or an ERROR status, and both stop the refresh
     * animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Podcast_1604903985_c4e76cd43a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604903985_c4e76cd43a/podcast_playlist_103";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a_Episode";
        // The seed playlist is set before startService so the manager finds it when handling the
        // EXPAND intent.
        Podcast_1604903985_c4e76cd43a_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604903985_c4e76cd43a_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604903985_c4e76cd43a_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604903985_c4e76cd43a_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604903985_c4e76cd43a_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903985_c4e76cd43a_playlist.json");
        // Because the manager saves after expanding, the PLAYLIST_EXPANDED handler does not call
        // savePlaylist.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use; otherwise it swaps in the current playlist and, when
     * bound, the cache. It then restores the saved scroll position and runs any pending auto play,
     * which needs both a playlist and a bound service.
     */
    private void setupAdapter() {
        if(this.recyclerView == null) {
            return;
        }

        // The adapter is built once and reused; later calls only swap its playlist and cache.
        if(this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast_1604903985_c4e76cd43a));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)this.recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(this.playlist);
                if(this.audioCacheService != null) {
                    adapter.setCache(this.audioCacheService);
                }
            }
        }

        this.restoreListPosition();
        if(this.playlist != null && this.audioService != null) {
            if(this.autoPlayTrack >= 0) {
                boolean playlistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Auto play fires when the service is stopped, or paused on a different playlist.
                // Example: paused on this podcast's own playlist, nothing restarts; paused on
                // another podcast, the track plays.
                if(this.audioService.isStopped() || this.audioService.isPaused() && !playlistActive) {
                    this.playTrack(this.autoPlayTrack);
                }

                this.autoPlayTrack = -1;
            } else {
                // Nothing is queued to play, so the method leaves early.
                if(!this.autoPlayPending) {
                    return;
                }

                boolean playlistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isStopped() || this.audioService.isPaused() && !playlistActive) {
                    this.playTrack(0);
                }
            }

            // Reached after either branch, so a queued play is tried here at most once, even when
            // the service state stopped it from playing.
            this.autoPlayPending = false;
        }
    }

    /**
     * Gives SEQUENTIAL, the shuffle mode set on playlists built, loaded or expanded by this
     * screen.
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
     * Scrolls to the row index saved by saveListState in this activity's private preferences, or
     * to 0 when none is stored.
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
     * Saves the first fully visible row, or 0 when no row is fully visible (-1), together with the
     * playlist's state name and current index. commit is synchronous, so the values are written
     * before onPause returns.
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
     * True when the service is bound and holds this same playlist; it decides whether prev and
     * next go through the service and whether audio service broadcasts are handled at all.
     */
    private boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Before Android M the write-settings permission is granted at install, so only M and later
     * need Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE (0) counts as
     * none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Compares the storage state with Environment's mounted value; read-only and unmounted states
     * fail.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise it records that
     * onCreateOptionsMenu should start the animation once the item is found.
     */
    private void startRefreshAnimation() {
        boolean startWhenReady;
        if(this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }

        this.gotoCurrentItem = startWhenReady;
    }

    /**
     * -1 leaves the stored navigation position unchanged.
     */
    @Override
    protected final void applyColors(int position, int previousPosition) {
        if(position != -1) {
            this.navigationPosition = position;
        }
    }

    /**
     * Builds the per-row menu. The group id encodes the action and the item id carries the row,
     * and onContextItemSelected reads both back. Remote items that are neither local nor cached
     * get entries chosen by cache status; other items get play, pause, stop, rewind and delete
     * entries chosen by the playlist's playback state. Share is added for any valid row when
     * enabled.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.audioCacheService != null) {
                // Starts true and is cleared unless the service holds this playlist and the row is
                // its current index.
                boolean isCurrent = true;
                if(item != null && item.isRemote() && !item.isLocalFile() && !this.audioCacheService.isCached(item.uri)) {
                    if(allowCacheDownload) {
                        CacheItem.CacheStatus status = this.audioCacheService.getStatus(item.uri);
                        // Download is offered only when the item is not already queued,
                        // downloading, downloaded or playing.
                        boolean canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        if(canDownload) {
                            // Download-and-play is left out while the item is streaming; plain
                            // download is still shown.
                            if(this.audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Cancel appears only while a download is actually running.
                    if(this.audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheStatus streamStatus = this.audioCacheService.getStatus(item.uri);
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    if(streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    if(!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }

                    // isCurrent being true implies a bound service, so audioService is non-null in
                    // this test and the next.
                    if(isCurrent && this.audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    if(isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if(this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(this.audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if(!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }

                    AudioService.PlaybackState state = this.playlist.state;
                    // Example: a current row in the Paused state gets play, stop and possibly
                    // rewind but no pause; a current row in Preparing gets both play and pause.
                    if(!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }

                    if(isCurrent) {
                        if(state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }

                        if(state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        if(this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(this.audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only for items whose file is in the cache.
                    if(item != null && this.audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if(this.shareEnabled) {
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
        return "Podcast";
    }

    /**
     * Opens the episode screen for the tapped row, clearing activities above it in the task, and
     * hands over the playlist through the manager's static current playlist before launching. The
     * launch is routed through AdLoader.showInterstitial, which receives an IntentLauncher as its
     * target.
     */
    @Override
    public final void onItemClick(int position) {
        if(position >= 0) {

            Intent intent = new Intent(this, Podcast_1604903985_c4e76cd43a_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("TRACK_INDEX", position);

            Podcast_1604903985_c4e76cd43a_PlaylistManager.setCurrentPlaylist(this.playlist);
            IntentLauncher target = new IntentLauncher(this, intent);
            AdLoader.showInterstitial(this, target);
        }
    }
    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
    }

    /**
     * Asks the shared AdHelper, passing this activity and the key "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * After the base class loads its ads, a banner is also loaded into this layout's content ad
     * container.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    /**
     * Request 50 is the write-settings screen opened by requestWriteSettings. If the permission is
     * now held, the stored request goes on to the storage-permission step; if not, it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 50) {
            if(this.canWriteSettings()) {
                int e = this.pendingPermissionGroup;
                // Both pending values must still be set, since a dialog cancel may already have
                // reset them.
                if(e != -1 && this.pendingPermissionItem != -1) {
                    this.requestWritePermission(e, this.pendingPermissionItem);
                }
            } else {
                this.pendingPermissionGroup = -1;
                this.pendingPermissionItem = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player control buttons. Next and previous go through the service only when it
     * holds this playlist; otherwise they move the local playlist and redraw the list, or show a
     * toast when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            switch(view.getId()) {
                case R.id.indicator_repeat:
                    Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
                    switch(currentRepeat) {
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
                    break;
                case R.id.indicator_shuffle:
                    if(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                        this.getString(R.string.audio_shuffle_is_on);
                    } else {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                        this.getString(R.string.audio_shuffle_is_off);
                    }
                    break;
                case R.id.next:
                    if(this.isPlaylistActive()) {
                        Intent nextIntent = new Intent(this.audioService.getNextAction(), (Uri)null, this, this.audioService.getClass());
                        this.startService(nextIntent);
                    } else if(this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        android.support.v7.widget.RecyclerView.Adapter stop2 = this.recyclerView.getAdapter();
                        if(stop2 != null) {
                            stop2.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Pause and stop go to whatever the service is playing, without checking that it
                // holds this playlist.
                case R.id.pause:
                    if(this.audioService != null) {
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;
                // Play first gives the local playlist to the service, then plays its current
                // index, or 0 when there is no playlist.
                case R.id.play:
                    if(this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 2;
                        Intent playIntent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
                        Playlist current = this.playlist;
                        int d = current != null?current.getCurrentIndex():0;

                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", d);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        this.startService(playIntent);
                        eventName();
                        getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
                    }
                    break;
                case R.id.prev:
                    if(this.isPlaylistActive()) {
                        Intent prevIntent = new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass());
                        this.startService(prevIntent);
                    } else if(this.playlist != null) {
                        this.playlist.previous();
                        android.support.v7.widget.RecyclerView.Adapter stop1 = this.recyclerView.getAdapter();
                        if(stop1 != null) {
                            stop1.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.stop:
                    if(this.audioService != null) {
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The item id is the row set by onCreateItemContextMenu and the group id chooses the action.
     * Handled groups return true, while unknown groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if(index != -1) {
            int gid = item.getGroupId();
            switch(gid) {
                // Groups 1 to 3 set a sound only when their flag allows it. With write-settings
                // already held, the flow goes on to the storage permission; otherwise
                // requestWriteSettings asks for it first and onActivityResult continues later.
                case 1:
                    if(this.ringtoneEnabled) {
                        if(this.canWriteSettings()) {
                            this.requestWritePermission(1, index);
                        } else {
                            this.requestWriteSettings(1, index);
                        }
                    }
                    break;
                case 2:
                    if(this.notificationEnabled) {
                        if(this.canWriteSettings()) {
                            this.requestWritePermission(2, index);
                        } else {
                            this.requestWriteSettings(2, index);
                        }
                    }
                    break;
                case 3:
                    if(this.alarmEnabled) {
                        if(this.canWriteSettings()) {
                            this.requestWritePermission(3, index);
                        } else {
                            this.requestWriteSettings(3, index);
                        }
                    }
                    break;
                // Shares the row's listening-to text as plain text, or shows a toast when the
                // playlist or item is missing.
                case 4:
                    if(this.shareEnabled) {
                        Intent shareIntent = null;
                        if(this.playlist != null) {
                            AudioItem sharedItem = this.playlist.getItem(index);
                            if(sharedItem != null) {
                                String shareText = this.buildListeningToText(sharedItem);
                                if(shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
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
                // Stores the item and shows progress dialog 3; onPrepareDialog for that id starts
                // the matching fetch.
                case 6:
                    if(this.playlist != null) {
                        AudioItem infoItem = this.playlist.getItem(index);
                        if(infoItem != null) {
                            this.pendingItem = infoItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Download and play: builds a pending PLAY intent with a fresh request code and
                // passes it to the cache service directly when bound, or inside a DOWNLOAD intent
                // otherwise, where it travels as the auto-play intent extra.
                case 11:
                    if(this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(index);
                        // Live streams and local items are not downloaded, so nothing happens for
                        // them.
                        if(selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            PendingIntent autoplayIntent = createPlayPendingIntent(this, this.playlist, index, selected.title, requestCode);
                            if(autoplayIntent == null) {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                break;
                            }

                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(selected.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                                this.startService(downloadIntent);
                            }

                            eventName();
                            this.getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
                        }
                    }
                    break;
                // Plain download without auto play, sent directly when the cache service is bound
                // or by intent when it is not.
                case 12:
                    if(this.playlist != null) {
                        AudioItem downloadTarget = this.playlist.getItem(index);
                        if(downloadTarget != null && downloadTarget.isRemote() && !downloadTarget.type.isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(downloadTarget.uri, false);
                            } else {
                                Intent queueIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                queueIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", downloadTarget.uri);
                                queueIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                this.startService(queueIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the selection is ignored.
                case 13:
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem cancelItem = this.playlist.getItem(index);
                        if(cancelItem != null) {
                            this.audioCacheService.cancelDownload(cancelItem.uri);
                        }
                    }
                    break;
                // Stream and play both start the row through playTrack, which resumes from the
                // cached position.
                case 14:
                case 15:
                    this.playTrack(index);
                    eventName();
                    this.getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
                    break;
                // Pause and stop act only when the row is the current item of the service's
                // playlist, which must be this one.
                case 16:
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrentPause = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if(isCurrentPause) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            Intent pauseIntent = new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass());
                            this.startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrentStop = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if(isCurrentStop) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            Intent stopIntent = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                            this.startService(stopIntent);
                        }
                    }
                    break;
                // Rewind seeks the service to 0 when the row is playing, and in every case with a
                // bound cache clears the row's stored resume position, so the next playTrack
                // starts from the beginning. The list is redrawn when anything changed.
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean needsRefresh = false;
                        boolean isCurrentRewind = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if(isCurrentRewind) {
                            this.audioService.playerType = 2;
                            this.audioService.setAutoPlay(true);
                            this.audioService.seekTo(0);
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUri(index), 0);
                            }

                            needsRefresh = true;
                        } else if(this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUri(index), 0);
                            needsRefresh = true;
                        }

                        if(needsRefresh) {
                            android.support.v7.widget.RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the row's cached file directly or through a DELETE intent; the DELETED
                // broadcast then shows a toast.
                case 19:
                    if(this.playlist != null) {
                        AudioItem deleteItem = this.playlist.getItem(index);
                        if(deleteItem != null) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.delete(deleteItem.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", deleteItem.uri);
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up the list and restores dialog and menu state, then gets the playlist one of three
     * ways. If the manager is already loading or expanding, it waits for that broadcast; if the
     * track arrays need expansion, it asks the manager to load the saved file; otherwise it builds
     * the playlist from the resource arrays and sets up the adapter at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        boolean showingInfo = false;
        // These keys must match the ones written by onSaveInstanceState.
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingItem != null) {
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
                this.setTrackTitle(this.statusText);
            }

            this.gotoCurrentItem = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.downloadItem = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        // AutoPlayTrack is read only on a fresh start, so a recreated activity does not play the
        // launching track again.
        if((intent != null) && (savedInstanceState == null)) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayPending = false;
        // A load or expansion already under way will broadcast its result, so no new request is
        // made.
        if(!Podcast_1604903985_c4e76cd43a_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903985_c4e76cd43a_track_types, R.array.Podcast_1604903985_c4e76cd43a_track_files);
            if(this.playlistExpandable) {
                this.downloadItem = true;
                // A maximum age of 0 is passed while track info is shown or being fetched;
                // otherwise the fixed 86400000 ms is used.
                long releaseId = !this.showingTrackInfo && !showingInfo?86400000L:0L;
                this.loadPlaylist(releaseId);
            } else {
                // A playlist that needs no expansion is built from the four resource arrays in one
                // pass and is ready before the services connect.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604903985_c4e76cd43a/podcast_playlist_103";
                Playlist.PlaylistExpander expander2 = expander.addTracks(this, R.array.Podcast_1604903985_c4e76cd43a_track_files, R.array.Podcast_1604903985_c4e76cd43a_track_titles, R.array.Podcast_1604903985_c4e76cd43a_track_descriptions, R.array.Podcast_1604903985_c4e76cd43a_track_types);
                expander2.source = Playlist.PlaylistSource.MANUAL;
                expander2.shuffleMode = this.getShuffleMode();
                expander2.repeatMode = Playlist.RepeatMode.OFF;
                expander2.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a_Episode";
                this.playlist = expander2.build();
                this.setupAdapter();
            }
        } else {
            // With no saved state the expandable flags were not restored, so they are recomputed
            // here.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903985_c4e76cd43a_track_types, R.array.Podcast_1604903985_c4e76cd43a_track_files);
                this.downloadItem = this.playlistExpandable;
            }

            // A running expansion shows the refresh animation, which PLAYLIST_EXPANDED or an
            // expansion error will stop.
            if(Podcast_1604903985_c4e76cd43a_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this
        // screen.
        this.setVolumeControlStream(3);
        LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        WindowManager mgr = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();
        if(display != null) {
            this.displayRotation = display.getRotation();
        }

    }

    /**
     * Dialog 2 holds the track info view, and its OK and cancel handlers clear showingTrackInfo.
     * Dialog 3 is an indeterminate progress dialog shown while info loads; cancelling it cancels
     * the fetch and removes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder2 = (new AlertDialog.Builder(this)).setCancelable(true).setView(this.trackInfoView);
                builder2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Podcast_1604903985_c4e76cd43a.this.showingTrackInfo = false;
                    }
                });
                builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Podcast_1604903985_c4e76cd43a.this.showingTrackInfo = false;
                    }
                });
                Dialog dialog2 = builder2.create();
                return dialog2;
            case 3:
                ProgressDialog dialog1 = new ProgressDialog(this);
                dialog1.setMessage(this.getString(R.string.getting_track_info));
                dialog1.setIndeterminate(true);
                dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if(Podcast_1604903985_c4e76cd43a.this.infoTask != null) {
                            Podcast_1604903985_c4e76cd43a.this.infoTask.cancel(true);
                            Podcast_1604903985_c4e76cd43a.this.infoTask = null;
                            Podcast_1604903985_c4e76cd43a.this.pendingItem = null;
                            // removeDialog drops the managed dialog instead of only dismissing it,
                            // so the next showDialog(3) builds a new one.
                            Podcast_1604903985_c4e76cd43a.this.removeDialog(3);
                        }

                    }
                });
                return dialog1;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The refresh item is kept only for expandable playlists, and a refresh animation asked for
     * earlier starts once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if(this.showShareButton) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if(shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if(this.downloadItem) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.gotoCurrentItem) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Calls the base class's createOptionsMenu with the inflater, not onCreateOptionsMenu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch and drops the service reference; unbinding has already happened
     * in onStop.
     */
    @Override
    public void onDestroy() {
        if(this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Items handled here return true; shuffle items and unknown ids return false, which hands them
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Intent intent;
        switch(item.getItemId()) {
            // Opens the episode screen for the service's current track, only when the service
            // holds this playlist and a track is selected; otherwise it shows a toast.
            case R.id.goto_current_track:
                boolean prefsMenu = false;
                if(this.playlist != null && this.audioService != null) {
                    prefsMenu = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int msg = this.playlist.getCurrentIndex();
                    if(prefsMenu && msg != -1) {
                        intent = new Intent(this, Podcast_1604903985_c4e76cd43a_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", msg);

                        Podcast_1604903985_c4e76cd43a_PlaylistManager.setCurrentPlaylist(this.playlist);
                        this.startActivity(intent);
                        break;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                this.startActivity(intent);
                break;
            // The scroll position is saved before expanding, so setupAdapter can restore it when
            // the expanded playlist arrives.
            case R.id.refresh:
                this.saveListState();
                this.expandPlaylist();
                eventName();
                this.getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
                break;
            // Each repeat item sets its mode without a toast, and returns false when there is no
            // playlist.
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    Playlist.RepeatMode repeat3 = Playlist.RepeatMode.ALL_TRACKS;
                    this.setRepeatMode(repeat3, (String)null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    Playlist.RepeatMode repeat2 = Playlist.RepeatMode.OFF;
                    this.setRepeatMode(repeat2, (String)null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    Playlist.RepeatMode repeat = Playlist.RepeatMode.ONE_TRACK;
                    this.setRepeatMode(repeat, (String)null);
                } else {
                    result = false;
                }
                break;
            // Prefers the service's now-playing text plus the current uri while the service is
            // prepared; otherwise it uses the playlist's current item, and as a last resort the
            // activity title. Example: now-playing Ep1 and uri u give listening_to formatted with
            // Ep1, then a space and u.
            case R.id.share:
                String listeningTo = "";
                if(this.audioService != null && this.audioService.isPrepared()) {
                    String track = this.audioService.getNowPlayingText();
                    // The service's no_track placeholder is never shared as a track name.
                    if(track != null && track.length() > 0 && !track.equals(this.getString(R.string.no_track))) {
                        listeningTo = this.getString(R.string.listening_to, track);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if(currentItem != null) {
                        if(listeningTo.length() > 0) {
                            listeningTo = listeningTo + " ";
                        }

                        listeningTo = listeningTo + currentItem.uri;
                    }
                } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    listeningTo = this.buildListeningToText(this.playlist.getCurrentItem());
                }

                if(listeningTo.length() == 0) {
                    listeningTo = this.getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex));
                }

                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", listeningTo);
                this.startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleOff = Playlist.ShuffleMode.SEQUENTIAL;
                result = false;
                break;
            case R.id.shuffle_mode_on:
                Playlist.ShuffleMode shuffleOn = Playlist.ShuffleMode.SHUFFLE;
                result = false;
                break;
            case R.id.stop:
                if(this.audioService != null) {
                    Intent intent1 = new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass());
                    this.startService(intent1);
                }
                break;
            default:
                result = false;
        }

        // The superclass is asked only when this method did not handle the item.
        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and playlist state every time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.retainedInstance = false;
    }

    /**
     * Dialog 2 fills the info view from the trackInfo fields, hiding each section's heading, line
     * and text when its string is empty. Dialog 3 starts the fetch for pendingItem: a stream-info
     * download for live streams, an asset read for asset items, and a metadata load by uri for the
     * rest.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case 2:
                // Nothing is filled unless the dialog is meant to be showing and its view has been
                // inflated.
                if(this.showingTrackInfo && this.trackInfoView != null) {
                    TextView textLayout = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                    if(textLayout != null) {
                        // An empty title shows the track_has_no_title string instead.
                        textLayout.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0?this.trackInfoTitle:this.getString(R.string.track_has_no_title));
                    }

                    View contentText = this.trackInfoView.findViewById(R.id.artist_heading);
                    View titleView = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                    if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if(contentText != null) {
                            contentText.setVisibility(View.VISIBLE);
                        }

                        if(titleView != null) {
                            titleView.setVisibility(View.VISIBLE);
                        }

                        if(titleText != null) {
                            titleText.setText(this.trackInfoArtist);
                            titleText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(contentText != null) {
                            contentText.setVisibility(View.GONE);
                        }

                        if(titleView != null) {
                            titleView.setVisibility(View.GONE);
                        }

                        if(titleText != null) {
                            titleText.setVisibility(View.GONE);
                        }
                    }

                    View titleView2 = this.trackInfoView.findViewById(R.id.album_heading);
                    View titleSeparatorView = this.trackInfoView.findViewById(R.id.album_line);
                    TextView titleText2 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                    if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if(titleView2 != null) {
                            titleView2.setVisibility(View.VISIBLE);
                        }

                        if(titleSeparatorView != null) {
                            titleSeparatorView.setVisibility(View.VISIBLE);
                        }

                        if(titleText2 != null) {
                            titleText2.setText(this.trackInfoAlbum);
                            titleText2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(titleView2 != null) {
                            titleView2.setVisibility(View.GONE);
                        }

                        if(titleSeparatorView != null) {
                            titleSeparatorView.setVisibility(View.GONE);
                        }

                        if(titleText2 != null) {
                            titleText2.setVisibility(View.GONE);
                        }
                    }

                    View titleView3 = this.trackInfoView.findViewById(R.id.year_heading);
                    View titleSeparatorView2 = this.trackInfoView.findViewById(R.id.year_line);
                    TextView titleText3 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                    if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if(titleView3 != null) {
                            titleView3.setVisibility(View.VISIBLE);
                        }

                        if(titleSeparatorView2 != null) {
                            titleSeparatorView2.setVisibility(View.VISIBLE);
                        }

                        if(titleText3 != null) {
                            titleText3.setText(this.trackInfoYear);
                            titleText3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(titleView3 != null) {
                            titleView3.setVisibility(View.GONE);
                        }

                        if(titleSeparatorView2 != null) {
                            titleSeparatorView2.setVisibility(View.GONE);
                        }

                        if(titleText3 != null) {
                            titleText3.setVisibility(View.GONE);
                        }
                    }

                    View titleView4 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View titleSeparatorView3 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView titleText4 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if(titleView4 != null) {
                            titleView4.setVisibility(View.VISIBLE);
                        }

                        if(titleSeparatorView3 != null) {
                            titleSeparatorView3.setVisibility(View.VISIBLE);
                        }

                        if(titleText4 != null) {
                            titleText4.setText(this.trackInfoShoutcast);
                            titleText4.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(titleView4 != null) {
                            titleView4.setVisibility(View.GONE);
                        }

                        if(titleSeparatorView3 != null) {
                            titleSeparatorView3.setVisibility(View.GONE);
                        }

                        if(titleText4 != null) {
                            titleText4.setVisibility(View.GONE);
                        }
                    }

                    View titleView5 = this.trackInfoView.findViewById(R.id.description_heading);
                    View titleSeparatorView4 = this.trackInfoView.findViewById(R.id.description_line);
                    TextView titleText5 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                    if(this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                        if(titleView5 != null) {
                            titleView5.setVisibility(View.GONE);
                        }

                        if(titleSeparatorView4 != null) {
                            titleSeparatorView4.setVisibility(View.GONE);
                        }

                        if(titleText5 != null) {
                            titleText5.setVisibility(View.GONE);
                        }
                        // With no description the section stays hidden and the scroll restore is
                        // skipped.
                        break;
                    }

                    if(titleView5 != null) {
                        titleView5.setVisibility(View.VISIBLE);
                    }

                    if(titleSeparatorView4 != null) {
                        titleSeparatorView4.setVisibility(View.VISIBLE);
                    }

                    if(titleText5 != null) {
                        titleText5.setText(this.trackInfoDescription);
                        titleText5.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // Posting waits for layout, so the restored offset is applied after
                            // the new text is measured.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Podcast_1604903985_c4e76cd43a.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                    break;
                }
                break;
            case 3:
                // A local copy is captured for the callbacks below, since the field is cleared
                // once the info arrives.
                final AudioItem item = this.pendingItem;
                if(item != null) {
                    if(item.type.isLiveStream()) {
                        // A live stream whose uri equals the last failed html skips the network
                        // and shows only the item's own title and description.
                        if(this.isNewBadHtml(item.uri)) {
                            this.pendingItem = item;
                            Downloader task2 = new Downloader(new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadError(String html, int code) {
                                    // A failed fetch records the html in lastBadHtml; the result
                                    // that follows is the empty sentinel, so showTrackInfo shows
                                    // only the item's own title and description.
                                    Podcast_1604903985_c4e76cd43a.this.lastBadHtml = html;
                                }

                                // The stream result goes through showTrackInfo, which posts the UI
                                // work to the handler.
                                @Override
                                public void onDownloadComplete(DownloadResult info) {
                                    Podcast_1604903985_c4e76cd43a.this.showTrackInfo(item, info);
                                }
                            });
                            this.infoTask = task2;
                            // infoTask is set before execute so cancelling dialog 3 can stop the
                            // download.
                            task2.execute(new String[]{item.uri});
                            break;
                        }

                        this.showTrackInfo(item, DownloadResult.empty());
                        break;
                    }

                    this.pendingItem = item;
                    // Copies the metadata into final locals and posts the update, so the fields
                    // and dialogs change on the main thread. A missing title falls back to the
                    // item title, the description always comes from the item, and the shoutcast
                    // section is cleared.
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo info) {
                            final String title = info.title, album = info.album, artist = info.artist, year = info.year;
                            final String description = item.description;
                            if(Podcast_1604903985_c4e76cd43a.this.handler != null) {
                                Podcast_1604903985_c4e76cd43a.this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Podcast_1604903985_c4e76cd43a.this.removeDialog(3);
                                        Podcast_1604903985_c4e76cd43a.this.infoTask = null;
                                        Podcast_1604903985_c4e76cd43a.this.pendingItem = null;
                                        Podcast_1604903985_c4e76cd43a.this.trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                        Podcast_1604903985_c4e76cd43a.this.trackInfoAlbum = album;
                                        Podcast_1604903985_c4e76cd43a.this.trackInfoArtist = artist;
                                        Podcast_1604903985_c4e76cd43a.this.trackInfoYear = year;
                                        Podcast_1604903985_c4e76cd43a.this.trackInfoShoutcast = "";
                                        Podcast_1604903985_c4e76cd43a.this.trackInfoDescription = description;
                                        Podcast_1604903985_c4e76cd43a.this.trackInfoScrollY = 0;
                                        Podcast_1604903985_c4e76cd43a.this.showingTrackInfo = true;
                                        Podcast_1604903985_c4e76cd43a.this.showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    // Asset items are read through an AssetFileDescriptor instead of a uri.
                    if(item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        this.infoTask = assetTask;
                        try {
                            String location = item.uri;
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            // Asset paths are taken relative to the playlist folder when one is
                            // set. Example: folder ep and uri a.mp3 give ep/a.mp3; a null or empty
                            // folder leaves a.mp3.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + location : location;
                            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the dialog still opens with the
                            // item's own title and description.
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingItem = null;
                            if(this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Podcast_1604903985_c4e76cd43a.this.showTrackInfo(item, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                        break;
                    }

                    // Other items load their metadata by uri in the background, with the same
                    // listener.
                    MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                    this.infoTask = loadTask;
                    loadTask.execute(new String[]{item.uri});
                    break;
                }

                // With no pending item, the progress dialog is closed and an error toast is shown.
                final Runnable update2 = new Runnable() {
                    @Override
                    public final void run() {
                        Podcast_1604903985_c4e76cd43a.this.removeDialog(3);
                        Podcast_1604903985_c4e76cd43a.this.pendingItem = null;
                        String message = Podcast_1604903985_c4e76cd43a.this.getString(R.string.error_could_not_get_selected_item);
                        Toast.makeText(Podcast_1604903985_c4e76cd43a.this, message, Toast.LENGTH_LONG).show();
                    }
                };
                if(this.handler != null) {
                    this.handler.post(update2);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The go-to-current-track item is visible only while the service holds this playlist and a
     * track is selected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if(gotoItem != null) {
            boolean show = false;
            if(this.playlist != null && this.audioService != null) {
                boolean playlistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int track = this.playlist.getCurrentIndex();
                if(playlistActive && track != -1) {
                    show = true;
                }
            }

            gotoItem.setVisible(show);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the context-menu group set by requestWritePermission, and a grant sets
     * that sound type for the stored row. Granted or not, the pending fields are reset afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtone(this.pendingPermissionItem, 1);
                }
                break;
            case 2:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtone(this.pendingPermissionItem, 2);
                }
                break;
            case 3:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtone(this.pendingPermissionItem, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        this.pendingPermissionGroup = -1;
        this.pendingPermissionItem = -1;
    }

    /**
     * For expandable playlists, reads the manager's last status: EXPANDED starts a new expansion
     * and SAVED reloads the saved file with the fixed maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604903985_c4e76cd43a_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks the instance as retained across a configuration change; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes every value onCreate reads back, under the same keys. The pending item is written
     * only when a fetch is in progress.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The live scroll offset is captured only while dialog 2 is up; otherwise no offset is
        // written and onCreate falls back to 0.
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
        outState.putBoolean("StartProgressWhenActionReady", this.gotoCurrentItem);
        outState.putBoolean("NeedRefreshAction", this.downloadItem);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service without starting it, and both starts and binds the cache service;
     * flags keep repeated onStart calls from binding twice before a connection arrives. When the
     * cache is already bound, it re-selects this podcast's cache file. It then registers each
     * local receiver that is not registered yet.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        Intent audioIntent;
        if(!this.audioBound2 && !this.audioBindRequested) {
            this.audioBindRequested = true;
            // The START action and player type are carried on the bind intent itself.
            audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", (Uri)null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            this.bindService(audioIntent, this.audioConnection, 1);
        }

        if(!this.cacheBound && !this.cacheStarted) {
            this.cacheStarted = true;
            audioIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
            this.startService(audioIntent);
            this.bindService(audioIntent, this.cacheConnection, 65);
        } else if(this.cacheBound && this.audioCacheService != null) {
            // Same two calls, in the same order, as in the cache connection callback.
            this.audioCacheService.mergeAndDelete("audio_cache.dat");
            this.audioCacheService.setCurrentFile("Podcast_1604903985_c4e76cd43a_cache.dat");
        }

        IntentFilter intentFilter;
        // Each receiver listens on the app-local LocalBroadcastManager, so only broadcasts sent
        // inside this process reach it.
        if(this.cacheReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new Podcast_1604903985_c4e76cd43a.AudioCacheServiceReceiver();
            if(this.cacheReceiver != null) {
                this.broadcastManager.registerReceiver(this.cacheReceiver, intentFilter);
            }
        }

        if(this.audioReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if(this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }

        if(this.ringtoneReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if(this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }

        if(this.playlistReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if(this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }

    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the refresh, unbinds the audio service, detaches the cache from the
     * adapter before releasing and unbinding the cache service, unregisters all four receivers,
     * and drops the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Podcast_1604903985_c4e76cd43a_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }

        // audioBindRequested is reset with the bound flag, so the next onStart binds again.
        if(this.audioBound2) {
            this.unbindService(this.audioConnection);
            this.audioBound2 = false;
            this.audioBindRequested = false;
        }

        // The adapter is detached from the cache before the cache service reference is nulled
        // below.
        android.support.v7.widget.RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if(adapter != null) {
            ((PlaylistAdapter2)adapter).setCache(null);
        }

        AudioCacheService.release(this, this.audioCacheService);
        if(this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheStarted = false;
            this.audioCacheService = null;
        }

        if(this.cacheReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        if(this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if(this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if(this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Views dropped here are looked up again on next use.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    static {
        // Runs once when the class loads, before any instance uses the ad gate or the download
        // flag.
        adGate = new AdHelper();
        allowCacheDownload = true;
    }

    /**
     * Registered in onStart for the two results of SetRingtoneService, ringtone set and error.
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
     * Handles the manager's results. A loaded or expanded playlist becomes this activity's
     * playlist with repeat OFF and sequential shuffle, goes to the service and rebuilds the
     * adapter; a failed load falls back to expansion; an expansion error stops the animation and
     * shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isPlaying;
            Playlist.RepeatMode repeat;
            Playlist.ShuffleMode shuffle;
            if("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old playlist before it is replaced: true when the service
                // has no playlist or holds this one, so a new list is only pushed to a service
                // that is not on another podcast.
                isPlaying = Podcast_1604903985_c4e76cd43a.this.audioService != null && (Podcast_1604903985_c4e76cd43a.this.audioService.getPlaylist() == null || Podcast_1604903985_c4e76cd43a.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604903985_c4e76cd43a.this.playlist));
                repeat = Playlist.RepeatMode.OFF;
                shuffle = Podcast_1604903985_c4e76cd43a.this.getShuffleMode();
                Playlist loaded = Podcast_1604903985_c4e76cd43a_PlaylistManager.getCurrentPlaylist();
                if(loaded != null) {
                    Podcast_1604903985_c4e76cd43a.this.playlist = loaded;
                    Podcast_1604903985_c4e76cd43a.this.playlist.repeatMode = repeat;
                    Podcast_1604903985_c4e76cd43a.this.playlist.shuffleMode = shuffle;
                    // applyPlaylist keeps the playing index when the service is on this podcast;
                    // setupAdapter then redraws the list and may start a queued auto play.
                    Podcast_1604903985_c4e76cd43a.this.applyPlaylist(Podcast_1604903985_c4e76cd43a.this.playlist);
                    Podcast_1604903985_c4e76cd43a.this.setupAdapter();
                    // A loaded playlist is saved straight back; the expanded branch skips this
                    // because the expansion request already asked for a save.
                    Podcast_1604903985_c4e76cd43a.this.savePlaylist();
                    if(isPlaying) {
                        Podcast_1604903985_c4e76cd43a.this.audioService.setPlaylist(Podcast_1604903985_c4e76cd43a.this.playlist);
                        Podcast_1604903985_c4e76cd43a.this.audioService.playerType = 2;
                    }

                    Podcast_1604903985_c4e76cd43a.this.supportInvalidateOptionsMenu();
                }
            } else if("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                    // No saved file could be loaded, so the feed is expanded instead.
                    Podcast_1604903985_c4e76cd43a.this.expandPlaylist();
            } else if("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                isPlaying = Podcast_1604903985_c4e76cd43a.this.audioService != null && (Podcast_1604903985_c4e76cd43a.this.audioService.getPlaylist() == null || Podcast_1604903985_c4e76cd43a.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604903985_c4e76cd43a.this.playlist));
                repeat = Playlist.RepeatMode.OFF;
                shuffle = Podcast_1604903985_c4e76cd43a.this.getShuffleMode();
                Playlist expanded = Podcast_1604903985_c4e76cd43a_PlaylistManager.getCurrentPlaylist();
                if(expanded != null) {
                    Podcast_1604903985_c4e76cd43a.this.playlist = expanded;
                    Podcast_1604903985_c4e76cd43a.this.playlist.repeatMode = repeat;
                    Podcast_1604903985_c4e76cd43a.this.playlist.shuffleMode = shuffle;
                    Podcast_1604903985_c4e76cd43a.this.applyPlaylist(Podcast_1604903985_c4e76cd43a.this.playlist);
                    Podcast_1604903985_c4e76cd43a.this.setupAdapter();
                    if(isPlaying) {
                        Podcast_1604903985_c4e76cd43a.this.audioService.setPlaylist(Podcast_1604903985_c4e76cd43a.this.playlist);
                        Podcast_1604903985_c4e76cd43a.this.audioService.playerType = 2;
                    }

                    Podcast_1604903985_c4e76cd43a.this.supportInvalidateOptionsMenu();
                }

                // Runs even when no expanded playlist was available, so the animation never stays
                // on.
                Podcast_1604903985_c4e76cd43a.this.stopRefreshAnimation();
            } else if("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                ;
            } else if("com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status1 = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if(status1 != null) {
                    // Enum.valueOf throws IllegalArgumentException for a status name this enum
                    // does not define.
                    PlaylistStatus status = PlaylistStatus.valueOf(status1);
                    switch(status) {
                        case ERROR_EXPANDING:
                            Podcast_1604903985_c4e76cd43a.this.stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604903985_c4e76cd43a.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * STATUS_CHANGE redraws the list; DELETED shows a toast when the uri belongs to this playlist;
     * LOADED for the shared or this podcast's cache file refreshes states and redraws; ERROR shows
     * the service's message. DOWNLOADED and ALREADY_IN_CACHE take the final branch, and CANCELLED
     * changes nothing visible.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                android.support.v7.widget.RecyclerView.Adapter dataItem = Podcast_1604903985_c4e76cd43a.this.recyclerView.getAdapter();
                if(dataItem != null) {
                    dataItem.notifyDataSetChanged();
                }
            } else if(!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if(uri != null && uri.length() > 0 && Podcast_1604903985_c4e76cd43a.this.playlist != null && Podcast_1604903985_c4e76cd43a.this.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(Podcast_1604903985_c4e76cd43a.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String cancelledUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Loads of other podcasts' cache files are ignored.
                    if(cancelledUri != null && (cancelledUri.equals("audio_cache.dat") || cancelledUri.equals("Podcast_1604903985_c4e76cd43a_cache.dat"))) {
                        Podcast_1604903985_c4e76cd43a.this.startCacheRefresh();
                        android.support.v7.widget.RecyclerView.Adapter errorUri = Podcast_1604903985_c4e76cd43a.this.recyclerView.getAdapter();
                        if(errorUri != null) {
                            errorUri.notifyDataSetChanged();
                        }
                    }
                } else {
                    if(!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                        String errorUri1 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if(errorUri1 != null && errorUri1.length() > 0) {
                            Toast.makeText(Podcast_1604903985_c4e76cd43a.this, errorUri1, Toast.LENGTH_LONG).show();
                        }
                    }

                }
            } else {
                // Reached for DOWNLOADED and ALREADY_IN_CACHE.
                String uri1 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(uri1 != null && uri1.length() > 0 && Podcast_1604903985_c4e76cd43a.this.playlist != null) {
                    Podcast_1604903985_c4e76cd43a.this.playlist.indexOfUri(uri1);
                }
            }

        }
    }

    /**
     * Ignores every broadcast while the service is not on this playlist. STATE_CHANGED redraws the
     * list, POSITION_CHANGED moves the seek bar and time label, and ERROR puts the message in the
     * track title.
     */
    public class AudioServiceReceiver extends  BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!Podcast_1604903985_c4e76cd43a.this.isPlaylistActive()) {
                ;
            } else if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int id = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                android.support.v7.widget.RecyclerView.Adapter dataItem = Podcast_1604903985_c4e76cd43a.this.recyclerView.getAdapter();
                if(dataItem != null) {
                    dataItem.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if(Podcast_1604903985_c4e76cd43a.this.seekBar != null) {
                    // A missing position extra reads as 0, which moves the bar to the start.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    Podcast_1604903985_c4e76cd43a.this.seekBar.setProgress(position);
                    Podcast_1604903985_c4e76cd43a.this.setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                ;
            } else if(!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                    String message1 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if(message1 != null) {
                        Podcast_1604903985_c4e76cd43a.this.setTrackTitle(message1);
                    }
                }
            }

        }
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player state.
    final class CacheRefreshTask extends AsyncTask {

        public CacheRefreshTask() {
        }

        /**
         * Reads the playlist and both services once when it starts and returns false when the
         * playlist or cache is missing. With the audio service, each item is checked against disk
         * and against playback; without it, only the disk checks run. Example: an item flagged
         * downloaded whose file was deleted loses the flag, and changed becomes true.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            final AudioCacheService cache = Podcast_1604903985_c4e76cd43a.this.audioCacheService;
            final AudioService audioService = Podcast_1604903985_c4e76cd43a.this.audioService;
            Playlist current = Podcast_1604903985_c4e76cd43a.this.playlist;
            boolean changed = false;
            if(current != null && cache != null) {
                // With storage unavailable, every downloaded flag counts as missing and is
                // cleared.
                boolean sdcardCacheingEnabled = StorageUtils.isStorageAvailable();
                boolean offlineCacheingEnabled = StorageUtils.isStreamAllowed();
                if(audioService != null) {
                    boolean playlistActive = Podcast_1604903985_c4e76cd43a.this.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another playlist is active, rows are compared with the empty item
                    // instead of the service's current item.
                    AudioItem currentItem = playlistActive?audioService.getCurrentItem():AudioItem.empty();
                    int count = Podcast_1604903985_c4e76cd43a.this.playlist.size();
                    changed = false;
                    // The loop tests isCancelled on each pass, so onStop's cancel(true) ends it
                    // between items.
                    for(int index = 0; index < count && !this.isCancelled(); ++index) {
                        AudioItem listItem = Podcast_1604903985_c4e76cd43a.this.playlist.getItem(index);
                        if(listItem != null) {
                            String fullPath = listItem.uri;
                            boolean isCurrentItem = listItem.isSameAs(currentItem);
                            if(cache.contains(fullPath)) {
                                CacheItem cacheItem = cache.getCacheItem(fullPath);
                                if(cacheItem.downloaded) {
                                    if(!(sdcardCacheingEnabled && Podcast_1604903985_c4e76cd43a.this.isCachedFile(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(fullPath, false);
                                        changed = true;
                                    }
                                } else if(cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // An item in DOWNLOADED status is flagged downloaded when its
                                    // file exists, or reset to NONE when it does not.
                                    if(sdcardCacheingEnabled && Podcast_1604903985_c4e76cd43a.this.isCachedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(fullPath, true);
                                    } else {
                                        cache.setStatus(fullPath, CacheItem.CacheStatus.NONE);
                                    }

                                    changed = true;
                                }

                                // The status is read from the cache item fetched before the
                                // updates above.
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items are sent to download again when streaming is
                                // allowed and the item is remote and not live.
                                if(offlineCacheingEnabled && status == CacheItem.CacheStatus.QUEUED) {
                                    if(listItem.isRemote() && !listItem.type.isLiveStream()) {
                                        cache.download(listItem.uri, false);
                                    }
                                } else if((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!playlistActive || !isCurrentItem)) {
                                    // A PLAYING or STREAMING mark on any row other than the
                                    // service's current one becomes STOPPED.
                                    cache.setStatus(fullPath, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current row's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. In other states it is left as
                            // is, and continue skips setting changed.
                            if(playlistActive && isCurrentItem) {
                                if(audioService.isPlaying()) {
                                    if(audioService.isStreaming()) {
                                        cache.setStatus(fullPath, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(fullPath, CacheItem.CacheStatus.PLAYING);
                                    }
                                } else if(audioService.isPaused()) {
                                    cache.setStatus(fullPath, CacheItem.CacheStatus.PAUSED);
                                } else {
                                    continue;
                                }

                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = Podcast_1604903985_c4e76cd43a.this.playlist.size();
                    changed = false;
                    for(int index = 0; index < count && !this.isCancelled(); ++index) {
                        AudioItem listItem = Podcast_1604903985_c4e76cd43a.this.playlist.getItem(index);
                        if(listItem != null) {
                            String foundItem = listItem.uri;
                            if(cache.contains(foundItem)) {
                                CacheItem found = cache.getCacheItem(foundItem);
                                boolean exists;
                                if(found.downloaded) {
                                    // With storage unavailable, exists is false and the flag is
                                    // cleared; a file still present leaves the item as it is.
                                    exists = sdcardCacheingEnabled && Podcast_1604903985_c4e76cd43a.this.isCachedFile(cache, found.fileName);
                                    if(exists) {
                                        continue;
                                    }

                                    cache.setDownloaded(foundItem, false);
                                } else {
                                    if(found.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }

                                    exists = sdcardCacheingEnabled && Podcast_1604903985_c4e76cd43a.this.isCachedFile(cache, found.fileName);
                                    if(exists) {
                                        cache.setDownloaded(foundItem, true);
                                    } else {
                                        cache.setStatus(foundItem, CacheItem.CacheStatus.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if(Podcast_1604903985_c4e76cd43a.this.playlist != null) {
                AudioCacheService service = cache;
            }

            // Autoboxed to Boolean for onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws only when something changed and the task was not
         * cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if(!this.isCancelled() && changed && Podcast_1604903985_c4e76cd43a.this.recyclerView != null) {
                android.support.v7.widget.RecyclerView.Adapter dataItem = Podcast_1604903985_c4e76cd43a.this.recyclerView.getAdapter();
                if(dataItem != null) {
                    dataItem.notifyDataSetChanged();
                }
            }

        }
    }

}
