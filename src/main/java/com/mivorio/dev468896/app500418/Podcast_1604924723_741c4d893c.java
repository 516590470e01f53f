/*
 * Shows one podcast's episodes in a RecyclerView and controls their playback through a bound
 * AudioService, while a bound AudioCacheService handles downloads and resume positions. A
 * playlist-manager service loads, expands and saves the list, and passes the result back through
 * its static current-playlist slot and local broadcasts. The playlist is built in one of two ways:
 * in onCreate straight from resource arrays, or by loading the saved JSON file and expanding the
 * feed when PLAYLIST_NOT_LOADED arrives. refreshList binds whichever list results to the adapter
 * and runs any pending autoplay. onStart binds both services and registers four local receivers,
 * and onStop undoes each of these steps, so the two must stay paired. A background CacheSyncTask
 * matches cache entries against files on disk and against the service's current track.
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

/**
 * The activity is its own click listener for the transport buttons and its own item-click and
 * context-menu listener for the adapter; refreshList passes this activity to the PlaylistAdapter2
 * constructor for all three roles.
 */
public class Podcast_1604924723_741c4d893c extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {
    /**
     * Holds a PlaylistAdapter2 once refreshList has run. Several methods cast its adapter to that
     * type, so any other adapter set here would make those casts fail.
     */
    protected RecyclerView recyclerView;
    /**
     * Kept so the first fully visible row can be saved in onPause and scrolled back to after the
     * list is rebuilt.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Builds an empty playlist descriptor with fixed settings and publishes it through the
     * manager's static slot. It then asks the manager service to fill the descriptor from the four
     * resource arrays and write it to the JSON file. The answer comes back as a PLAYLIST_EXPANDED
     * or ERROR broadcast, and both stop the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924723_741c4d893c_PlaylistManager.class);

        Playlist.PlaylistExpander pc = new Playlist.PlaylistExpander(this);
        // The same id is used in onCreate's resource-built branch, so both paths yield a playlist
        // with one id. createPlayIntent passes playlist.id to the audio service.
        pc.id = "Podcast_1604924723_741c4d893c/podcast_playlist_172";
        pc.source = Playlist.PlaylistSource.MANUAL;
        pc.shuffleMode = getPlaybackOrder();
        pc.repeatMode = Playlist.RepeatMode.OFF;
        pc.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c_Episode";

        // The descriptor must be in the static slot before startService. The intent itself carries
        // only resource ids and a file name.
        Podcast_1604924723_741c4d893c_PlaylistManager.setCurrentPlaylist(pc.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604924723_741c4d893c_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924723_741c4d893c_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924723_741c4d893c_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924723_741c4d893c_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924723_741c4d893c_playlist.json");
        // Asks the manager to write the expanded list to the same file name that loadPlaylist and
        // createPlayIntent's load intent read.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The animation is shown at once if the refresh menu item exists. Otherwise it is deferred
        // until onCreateOptionsMenu.
        startRefreshAnimation();
    }

    /**
     * Reads the row index that saveScrollPosition stored, with 0 (the top) as the default. It is
     * called from refreshList after the adapter gets new data, so the position applies to the
     * current content.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int scrollPosition = 0;
        if (prefs != null) {
            scrollPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * Stores the first completely visible row under listIndex, together with the playlist's
     * playback state name and current index. It is called from onPause and just before a manual
     * refresh, so the rebuilt list reopens at the same spot.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION comes back when no row is fully visible, for example on an empty list.
            // It is stored as 0 so restoreScrollPosition never scrolls to -1.
            if (scrollPosition == RecyclerView.NO_POSITION) {
                scrollPosition = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollPosition);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit() writes synchronously, so the values are stored before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Puts the in-memory playlist, including its current index and state, into the manager's
     * static slot and asks the manager to write it to the JSON file. The manager confirms with
     * PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.action.SAVE", null, this, Podcast_1604924723_741c4d893c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924723_741c4d893c_playlist.json");
        Podcast_1604924723_741c4d893c_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Asks the manager to read the saved JSON file, passing maxAgeMillis along. onCreate passes 24
     * hours or 0, and onRestart passes 24 hours. The outcome arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the second of these makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.action.LOAD", null, this, Podcast_1604924723_741c4d893c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924723_741c4d893c_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Wraps a play intent for one track in a service PendingIntent, for the cache service to fire
     * once a download finishes.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        PendingIntent pendingIntent;
        Intent intent = createPlayIntent(context, playlist, trackIndex, title);
        // With flags 0, Android hands back an existing PendingIntent when the request code and
        // intent match, and that PendingIntent keeps its old extras. The caller therefore supplies
        // a fresh RequestCodes.next() value so each track's index and title go through.
        pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
        return pendingIntent;
    }

    /**
     * Builds the PLAY intent for AudioService. It carries the track index, player type 2, the
     * playlist id when a playlist exists, the manager's action prefix, an optional title, and a
     * nested PendingIntent that triggers the manager's load of the saved JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        // The prefix tells the receiving service which manager's broadcast actions belong to this
        // activity's playlist.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924723_741c4d893c_PlaylistManager.getActionPrefix());
        // Empty titles are left out, so the TITLE extra is either absent or non-empty.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1604924723_741c4d893c_PlaylistManager.createLoadIntent(context, "Podcast_1604924723_741c4d893c_playlist.json");
        // A second request code from RequestCodes.next() keeps this nested PendingIntent separate
        // from the outer one that wraps the same play intent.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return intent;
    }

    /**
     * Builds the share text. A titled item gives "title (details) uri", where details joins the
     * non-empty artist, album and formatted date with ", ". A title with no details gives "title
     * uri". An untitled item gives just its uri, or "" when the uri is also empty. For example,
     * title "Ep 5" with no artist, album "Show" and a date gives "Ep 5 (Show, Mar 3) uri". The
     * whole result is passed through the listening_to string resource.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String pubDate = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = pubDate != null && pubDate.length() > 0;
                // The bracket is opened only when at least one detail exists. Otherwise the title
                // stays bare.
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    Date date;
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasDate) {
                            // The date string goes through DateParser and is formatted for the
                            // device locale as day and abbreviated month.
                            date = DateParser.parse(pubDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (!hasAlbum) {
                        // This branch has no artist and no album, so the date follows "(" directly
                        // without a leading comma.
                        if (hasDate) {
                            date = DateParser.parse(pubDate);
                            details = details + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else {
                        // This branch has no artist but has an album, so the album leads and the
                        // date, if any, follows after ", ".
                        details = details + album;
                        if (hasDate) {
                            date = DateParser.parse(pubDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    }
                    title = details + ")";
                }
                // A space separates a non-empty title from the uri. title is never empty here,
                // because the outer check required length > 0.
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                // An untitled item falls back to its uri alone. text stays "" when the uri is also
                // missing.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Undoes onStart: saves the playlist, cancels the cache sync, unbinds both services, detaches
     * the cache from the adapter, unregisters every receiver and drops the cached views. Resetting
     * the flags and nulling the receivers lets the next onStart bind and register again.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Only manager-built (expandable) playlists are saved. A resource-built playlist is
        // rebuilt from the arrays in onCreate. No save is started while the manager reports it is
        // already saving or expanding.
        if (playlistExpandable && !Podcast_1604924723_741c4d893c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // cancel(true) may interrupt the background pass; CacheSyncTask also checks isCancelled
        // between tracks and in onPostExecute.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // serviceBindRequested is cleared with serviceBound so that onStart binds again on the
        // next start.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // The adapter is null if refreshList never ran, for example when a load was still pending.
        // Clearing its cache reference keeps the adapter from reading a service that is about to
        // be unbound.
        PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (listAdapter != null) {
            listAdapter.setCache((CacheSnapshot) null);
        }

        // audioCacheService may still be null here if the connection never completed.
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            // cacheServiceStarted is cleared so the next onStart both starts and binds the cache
            // service again.
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        // Each receiver was registered through localBroadcastManager in onStart, so it is
        // unregistered through the same manager and nulled so onStart re-creates it.
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // setStatusText finds trackTitleView again on its next use.
        trackTitleView = null;
        seekBar = null;

        // Also clears refreshInProgress, so onCreateOptionsMenu does not restart an animation owed
        // from before the stop.
        stopRefreshAnimation();
    }

    /**
     * Cancels any running track-info lookup and forgets its item. The service binding itself was
     * already released in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;
        super.onDestroy();
    }

    /**
     * Binds the audio service, starts and binds the cache service, and registers receivers for
     * cache, audio, ringtone and playlist-manager broadcasts. The flag checks make each step run
     * only once per start. A cache service that is still bound is instead told again to merge the
     * shared cache file and to use this activity's file.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBindRequested is set before binding, so a second onStart before
        // onServiceConnected arrives does not bind twice.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, so it keeps running after onStop unbinds.
        // BIND_IMPORTANT asks the system to treat it as important to this client.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            // Same order as in onServiceConnected: merge the shared audio_cache.dat first, then
            // switch to this activity's own cache file.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924723_741c4d893c_cache.dat");
        }

        // Covers the full download lifecycle, so AudioCacheServiceReceiver can redraw rows, show
        // messages or start a cache sync.
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        // AudioServiceReceiver acts on these only while the service holds this activity's
        // playlist.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            // Set up a receiver
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // The actions carry this activity's own prefix, so only broadcasts from its playlist
        // manager arrive here.
        if (playlistManagerReceiver == null) {
            // Set up a receiver
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Reads the class names from a string array resource.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Only records the playback position. A value of -1 leaves lastProgress unchanged, and the
     * duration is not used.
     */
    @Override
    protected final void applyColors(int position, int duration) {
        if (position != -1) {
            lastProgress = position;
        }
    }

    /**
     * Opens the episode screen for the tapped row. Negative positions, such as
     * RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing episode activity in the task and removes
        // anything above it, instead of stacking a new copy.
        Intent intent = new Intent(this, ITEM_LAYOUT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);

        // The episode screen receives only TRACK_INDEX, so the playlist is published in the
        // manager's static slot for it to read.
        Podcast_1604924723_741c4d893c_PlaylistManager.setCurrentPlaylist(playlist);
        // The ad loader receives an IntentLauncher instead of the activity being started directly.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Builds the long-press menu for one row. Remote tracks not yet in the cache get download,
     * cancel and stream entries. Local or cached tracks get a play entry and a delete entry.
     * Pause, stop and rewind appear when the row is the audio service's current track. Every entry
     * uses the row position as its item id, and onContextItemSelected relies on that.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // An invalid position leaves the menu without a header or items.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a connected cache service, no playback entries are added and only Share can
            // appear.
            if (audioCacheService != null) {
                // Example: a remote episode with status NONE gets Download and Play, Download and
                // Stream. The same episode while DOWNLOADING gets Cancel download, plus any pause,
                // stop or rewind entries that apply.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (cacheDownloadEnabled) {
                        CacheItem.CacheStatus status;
                        // Download is offered unless the track is already queued, downloading,
                        // downloaded or playing. A STREAMING track still gets plain Download, but
                        // the check below drops Download and Play for it.
                        boolean offerDownloadOptions = audioCacheService != null
                                && (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (offerDownloadOptions) {
                            // a track that is being streamed gets no Download and Play option
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(CONTEXT_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Cancel is shown only while a download is actively running, not while it is
                    // only QUEUED.
                    if (audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(CONTEXT_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheStatus status;
                    // Stream is hidden while the track is streaming, downloading, downloaded or
                    // playing, so a QUEUED track can be streamed while it waits.
                    boolean canStream = audioCacheService != null
                            && (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(CONTEXT_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }

                    // Pause and Stop apply only when the service holds this playlist and that
                    // playlist's current index is this row.
                    boolean isThisPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isPlayingThisTrack = isThisPlaylist && playlist.isCurrentIndex(position);
                    if (isPlayingThisTrack && audioService.isPlaying()) {
                        menu.add(CONTEXT_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingThisTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        // A row that is not playing gets Rewind when the cache stores a non-zero
                        // resume position for it. playTrackAt sends that position as SEEK_TO.
                        menu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // For local or cached tracks the menu follows playlist.state, which
                    // syncPlaylistWithService copies from the service, instead of asking the
                    // service directly.
                    boolean isThisPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isPlayingThisTrack = isThisPlaylist && playlist.isCurrentIndex(position);
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered unless this very row is already Playing, so a paused current
                    // track can be resumed from here.
                    if (!isPlayingThisTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(CONTEXT_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isPlayingThisTrack) {
                        // Preparing counts as playing for Pause, so a track still buffering can be
                        // paused. Stop is offered in every state except Stopped.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(CONTEXT_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(CONTEXT_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete removes the cached copy, so it is offered only for tracks the cache
                    // reports as cached.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(CONTEXT_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id carries the row position, and the group id selects the action. Handled groups
     * return true, and other groups fall back to the superclass. Ringtone, notification and alarm
     * groups first go through the permission chain, and only then is the SetRingtoneService
     * started.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position != -1) {
            final int groupId = item.getGroupId();
            // Track info is handled before the switch. It stores the item and shows the waiting
            // dialog, and onPrepareDialog starts the actual lookup.
            if (groupId == CONTEXT_GROUP_TRACK_INFO) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        // pendingTrackInfoItem must be set before showDialog, because
                        // onPrepareDialog reads it to choose the lookup and dismisses the dialog
                        // when it is null.
                        showDialog(DIALOG_WAITING_FOR_TRACK_INFO);
                    }
                }
                return true;
            }
            switch (groupId) {
                // Download and Play gives the cache service a PendingIntent that plays this row,
                // to fire when the download completes. When the cache service is not bound, a
                // DOWNLOAD intent carries the same PendingIntent as AUTOPLAY_INTENT. Live streams
                // and non-remote items are skipped.
                case CONTEXT_GROUP_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            // Each press gets a new request code, so earlier pending play intents
                            // keep their own track index and title.
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    // The fallback starts the cache service by intent, so a
                                    // download can begin even before the binding completes.
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                getAnalyticsEvent();
                                getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                // Plain download. The intent fallback below sends AUTOPLAY false,
                                // so nothing plays when the download finishes.
                                audioCacheService.download(audioItem.uri, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_CANCEL_DOWNLOAD: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Play and Stream both go through playTrackAt, which hands the whole playlist to
                // the service and adds the cached resume position.
                case CONTEXT_GROUP_PLAY:
                case CONTEXT_GROUP_STREAM: {
                    playTrackAt(position);
                    getAnalyticsEvent();
                    getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
                    break;
                }
                case CONTEXT_GROUP_PAUSE: {
                    if (audioService != null && playlist != null) {
                        boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isPlayingThisTrack = isThisPlaylist && playlist.isCurrentIndex(position);
                        // Pause is sent only when this row is the service's current track in this
                        // playlist. A stale menu for another row does nothing.
                        if (isPlayingThisTrack) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_STOP: {
                    if (audioService != null && playlist != null) {
                        boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isPlayingThisTrack = isThisPlaylist && playlist.isCurrentIndex(position);
                        if (isPlayingThisTrack) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // Rewinding the current track seeks the service to 0 and clears the stored resume
                // position. Any other row only has its stored position cleared, so the next
                // playTrackAt sends SEEK_TO 0. Both cases redraw the list so the row's progress
                // display updates.
                case CONTEXT_GROUP_REWIND: {
                    RecyclerView.Adapter adapter = null;
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isPlayingThisTrack) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(position), 0);
                            }
                            adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Without a cache service there is no stored position to clear, so
                            // nothing changes for a row that is not playing.
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(position), 0);
                                adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy directly or through a DELETE intent. The DELETED
                // broadcast that follows shows a toast when the uri belongs to this playlist.
                case CONTEXT_GROUP_DELETE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Shares a text line for the selected row through ACTION_SEND. The playlist and
                // item checks show a specific error toast instead of sending an empty message.
                case CONTEXT_GROUP_SHARE: {
                    Intent intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                // When the built text is empty, the line falls back to "listening
                                // to" with the activity's title.
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
                }
                // Setting a ringtone needs two grants in turn: the system write-settings
                // permission, then storage permission. The branch acts only when ringtoneAllowed
                // is true, and the notification and alarm groups below follow the same pattern
                // with their own flags.
                case CONTEXT_GROUP_SET_RINGTONE:
                    if (ringtoneAllowed) {
                        boolean canWriteSettings = canWriteSettings();
                        if (canWriteSettings) {
                            // Write-settings is already granted, so the chain continues straight
                            // to the storage runtime permission.
                            requestStoragePermission(REQUEST_RINGTONE, position);
                        } else {
                            requestWriteSettingsPermission(REQUEST_RINGTONE, position);
                        }
                    }
                    break;
                case CONTEXT_GROUP_SET_NOTIFICATION:
                    if (notificationAllowed) {
                        boolean canWriteSettings = canWriteSettings();
                        if (canWriteSettings) {
                            requestStoragePermission(REQUEST_NOTIFICATION, position);
                        } else {
                            requestWriteSettingsPermission(REQUEST_NOTIFICATION, position);
                        }
                    }
                    break;
                case CONTEXT_GROUP_SET_ALARM_SOUND:
                    if (alarmAllowed) {
                        boolean canWriteSettings = canWriteSettings();
                        if (canWriteSettings) {
                            requestStoragePermission(REQUEST_ALARM, position);
                        } else {
                            requestWriteSettingsPermission(REQUEST_ALARM, position);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates the options menu. Share is pinned to the action bar with an icon or removed.
     * Refresh is kept only when needRefreshAction is set, which happens for manager-built
     * playlists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareInActionBar) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is kept for the refresh animation helpers. If a refresh started before
        // the menu existed, refreshInProgress is set and the animation starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class's createOptionsMenu adds its own items, and its result is returned.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Each case either marks the item handled or builds an intent that is launched after the
     * switch. The method returns true if either happened and otherwise defers to the superclass,
     * which is also where the shuffle items end up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            // Opens the episode screen at the playing track, but only when the service holds this
            // playlist and a current index exists. Otherwise a toast says there is no current
            // track.
            case R.id.goto_current_track:
                handled = true;
                if (audioService != null && playlist != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int playingTrackIndex = playlist.getCurrentIndex();
                    if (isSamePlaylist && playingTrackIndex != -1) {
                        intent = new Intent(this, ITEM_LAYOUT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", playingTrackIndex);
                        Podcast_1604924723_741c4d893c_PlaylistManager.setCurrentPlaylist(playlist);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            // Repeat changes need a playlist. A null message means no toast is shown for
            // menu-driven changes.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                break;
            case R.id.shuffle_mode_off:
                break;
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            // The scroll position is saved first, so the refreshList that follows
            // PLAYLIST_EXPANDED reopens at the same row.
            case R.id.refresh: {
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
                handled = true;
                break;
            }
            // The service's now-playing text is preferred when it is prepared, skipping the
            // no_track placeholder, and the current item's uri is appended. Example: text "Song"
            // and uri u give "listening to Song" followed by " u". Without a prepared service, the
            // playlist's current item is formatted instead, and the activity title is the last
            // fallback.
            case R.id.share: {
                String nowPlaying = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                break;
            }
            default:
                break;
        }
        // A non-null intent always counts as handled, so Share and Preferences return true even
        // though they never set handled.
        boolean result = handled;
        if (intent != null) {
            startActivity(intent);
            result = true;
        }

        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Shows "go to current track" under the same condition its handler checks.
     * supportInvalidateOptionsMenu calls from the service connection and playlist receivers make
     * this run again when that condition changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int playingTrackIndex = playlist.getCurrentIndex();
                if (isSamePlaylist && playingTrackIndex != -1) {
                    visible = true;
                }
            }
            gotoItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returning from the write-settings screen, the resultCode is not relied on; canWriteSettings
     * is queried instead. If the permission is now granted and a request is pending, the chain
     * continues to the storage permission. Otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingRequestIndex != -1) {
                    requestStoragePermission(pendingRequestType, pendingRequestIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingRequestIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    /**
     * Loads the base class's ads first, then a banner into contentAdLayout, the same container
     * that onCreate fills.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * onCreate looks up R.id.recycler and R.id.contentAdLayout from this layout.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up the list and restores the track-info and refresh state from the bundle. On a first
     * creation it also reads the autoplay track from the launching intent. It then chooses where
     * the playlist comes from, depending on whether the manager is busy and whether the resource
     * arrays describe an expandable feed. Results from the manager arrive later by broadcast, once
     * onStart has registered the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // localBroadcastManager must exist before onStart registers the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924723_741c4d893c_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // trackInfoPending is true when a track-info dialog was showing or a lookup was in flight,
        // and it decides the load's maximum age further down.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // Managed dialogs are shown again after recreation, so onPrepareDialog picks up this
            // item and repeats the lookup.
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                trackInfoPending = true;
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

            // These flags come back only from the bundle. On a fresh start they are computed below
            // from the resource arrays.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start, so a rotation does not start the same
        // track again.
        if ((intent != null) && (savedInstanceState == null)) {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // autoPlayPending is always false after onCreate, so only an explicit AutoPlayTrack from
        // the intent can trigger autoplay in refreshList or onServiceConnected.
        autoPlayPending = false;

        // When the manager is idle, a manager-built playlist is requested from the saved file, or
        // a fixed playlist is built immediately from resources.
        if (!Podcast_1604924723_741c4d893c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924723_741c4d893c_track_types,
                    R.array.Podcast_1604924723_741c4d893c_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // A normal launch passes 86,400,000 ms, which is 24 × 60 × 60 × 1000. With a
                // track-info dialog open or pending it passes 0.
                boolean needFresh = false;
                if (!showingTrackInfo && !trackInfoPending) {
                    needFresh = true;
                }
                loadPlaylist(needFresh ? 86400000L /* 24 hours in milliseconds */ : 0L);
            } else {
                // A non-expandable list is read synchronously from the four parallel resource
                // arrays, using the same id and settings as expandPlaylist, so the list can be
                // shown right away.
                Playlist.PlaylistExpander pc = new Playlist.PlaylistExpander(this);
                pc.id = "Podcast_1604924723_741c4d893c/podcast_playlist_172";
                Playlist.PlaylistExpander resourcePc = pc.addTracks(this, R.array.Podcast_1604924723_741c4d893c_track_files,
                        R.array.Podcast_1604924723_741c4d893c_track_titles,
                        R.array.Podcast_1604924723_741c4d893c_track_descriptions,
                        R.array.Podcast_1604924723_741c4d893c_track_types);
                resourcePc.source = Playlist.PlaylistSource.MANUAL;
                resourcePc.shuffleMode = getPlaybackOrder();
                resourcePc.repeatMode = Playlist.RepeatMode.OFF;
                resourcePc.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c_Episode";
                playlist = resourcePc.build();

                // The audio service is usually not connected yet, so refreshList only binds the
                // adapter. onServiceConnected then hands the service this playlist and runs any
                // pending autoplay.
                refreshList();
            }
        } else {
            // While the manager is busy, the flags are recomputed only on a fresh start, because a
            // recreated activity already restored them from the bundle. The finished list will
            // arrive by broadcast.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924723_741c4d893c_track_types,
                        R.array.Podcast_1604924723_741c4d893c_track_files);
            }
            if (Podcast_1604924723_741c4d893c_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the display rotation when the activity is created.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the two managed dialogs. The track-info dialog keeps its inflated view in
     * trackInfoView, so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
     * offset. The waiting dialog is an indeterminate spinner whose cancel stops the lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // Both OK and cancel clear showingTrackInfo, so the dialog is not restored or
                // saved after the user closes it.
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_WAITING_FOR_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                String message = getString(R.string.getting_track_info);
                pd.setMessage(message);
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling while a lookup runs also removes the dialog, so the next
                        // showDialog builds a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_WAITING_FOR_TRACK_INFO);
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
     * Runs each time a managed dialog is shown. For track info it copies the trackInfo fields into
     * the view. For the waiting dialog it starts the lookup that suits the item type: a
     * stream-status download for live streams, a tag read for assets, or a metadata task by uri
     * for other items.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    // A missing title falls back to the track_has_no_title resource, so the title
                    // line is never blank.
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        String text = "";
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            text = trackInfoTitle;
                        } else {
                            text = getString(R.string.track_has_no_title);
                        }
                        titleView.setText(text);
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each field has a heading, a divider line and a text view. All three are
                    // shown or hidden together, so an empty field leaves no orphan heading. Album,
                    // year, stream status and description below follow the same rule.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the description has been
                                // laid out. trackInfoScrollY comes from the saved bundle and is
                                // reset to 0 for each new lookup.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }

                }
            }
        } else if (id == DIALOG_WAITING_FOR_TRACK_INFO) {
            // A null item means there is nothing to look up, and the dialog is simply removed at
            // the end of this branch.
            final AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {    // Internet radio, podcast, etc.
                    // Live streams are queried over the network unless the uri equals lastBadHtml.
                    // A matching uri skips the download and shows the item's own title with no
                    // status block.
                    if (isNewBadHtml(audioItem.uri)) {
                        pendingTrackInfoItem = audioItem;
                        Downloader.DownloadListener2 dl = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(audioItem, result);
                            }
                        };
                        Downloader dt = new Downloader(dl);
                        trackInfoTask = dt;
                        // The Downloader is stored as trackInfoTask, so cancelling the waiting
                        // dialog can cancel it.
                        dt.execute(new String[]{audioItem.uri});
                        return;
                    }
                    // DownloadResult.empty() makes setTrackInfo take its branch without a status
                    // block.
                    showTrackInfo(audioItem, DownloadResult.empty());
                    return;
                }
                pendingTrackInfoItem = audioItem;
                // The tag callback clears the in-flight fields and posts the dialog update to
                // mainHandler, whichever thread it is called on.
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo info) {
                        // A tag lookup has no stream status.
                        final String title = info.title, artist = info.artist, album = info.album, year = info.year, shoutcast = "";
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_WAITING_FOR_TRACK_INFO);
                                    // A track whose tags have no title keeps the playlist's own
                                    // title.
                                    trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
                                    trackInfoArtist = artist;
                                    trackInfoAlbum = album;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = shoutcast;
                                    trackInfoDescription = audioItem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        String uri = audioItem.uri;
                        String audioFolder = playlist != null ? playlist.folder : null;
                        // The playlist folder, when non-empty, is prefixed to the asset name.
                        // Example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3".
                        String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + uri : uri;
                        // openFd throws IOException for assets that are missing or stored
                        // compressed.
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                    } catch (IOException e) {
                        // On failure the dialog still opens, filled only from the item's own title
                        // and description.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_WAITING_FOR_TRACK_INFO);
                                    setTrackInfo(audioItem, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                    return;
                }
                // Items that are neither live streams nor assets have their tags read by uri.
                MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                trackInfoTask = metadataTask;
                metadataTask.execute(new String[]{audioItem.uri});
                return;
            }
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_WAITING_FOR_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * True for a non-null uri that differs from the last uri recorded as unusable. lastBadHtml is
     * restored from the bundle in onCreate.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Clears the in-flight state, then swaps the waiting dialog for the filled track-info dialog
     * on the main thread.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_WAITING_FOR_TRACK_INFO);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the trackInfo fields for a stream. A real result adds the song title below the item
     * title, separated by two line breaks, and builds a five-line status block: online state,
     * current and unique listeners, peak, maximum and bitrate. Otherwise only the item title is
     * used. Artist, album and year are always emptied, so onPrepareDialog hides those rows.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast;
        // The result is compared by reference against DownloadResult.empty().
        if (result != null && result != DownloadResult.empty()) {
            String newline = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + newline + newline + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // online counts as online for any non-zero value.
            shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + newline +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + newline +
                    getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * False for a missing cache or an empty file name. Otherwise it checks that the path the cache
     * service reports for the file exists.
     */
    private boolean isCachedFileOnDisk(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Hands newPlaylist to the audio service. If the service already plays a version of the same
     * playlist, the new list's current index and state are first aligned with it. If the service
     * plays a different playlist, nothing is handed over. Both callers assign newPlaylist to the
     * playlist field first, so the matches check below also compares against the new list.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list already matches, the current index is left as is and
                // only the state is copied.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if the new list holds the same item
                    // there. Example: one episode was added at the top, so old index 3 now holds a
                    // different item. The current item is then searched for, first as an object
                    // and then by uri, and is found at index 4.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // If the item cannot be found, the new list keeps whatever current index it
                    // already had.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The state is copied whenever the service holds a playlist, so the context menu's
                // state checks see the service's real state.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * The same listener handles both buttons and tells them apart by the which argument.
     * Dismissing with back goes to cancelListener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Records the request type and row first, because the rationale dialog and the permission
     * callback both finish later. When storage is already granted it runs setAsRingtone at once.
     * Otherwise it asks, with the request type doubling as the permission request code.
     */
    private void requestStoragePermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingRequestIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When Android suggests explaining the request, the explanation dialog comes first.
            // Its OK button asks for the permission and its other exits clear the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604924723_741c4d893c.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                return;
                            default:
                                pendingRequestType = -1;
                                pendingRequestIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingRequestIndex = -1;
                    }
                });
                return;
            }
            // The request code is the request type (1 to 3), which onRequestPermissionsResult maps
            // back to the ringtone type.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            return;
        }
        switch (requestType) {
            case REQUEST_RINGTONE:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_NOTIFICATION:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALARM:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // The pending request is complete, so the type and row go back to -1.
        pendingRequestType = -1;
        pendingRequestIndex = -1;
    }

    /**
     * Explains the need and then opens the system write-settings screen. onActivityResult
     * continues the chain with the request recorded here, and any decline clears it.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingRequestIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI selects which app's setting the system screen shows.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        // REQUEST_WRITE_SETTINGS (50) is kept apart from the permission request
                        // codes 1 to 3, so onActivityResult recognises this return.
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        return;
                    }
                    default:
                        pendingRequestType = -1;
                        pendingRequestIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingRequestIndex = -1;
            }
        });
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, and that the track is not a live stream. For the ringtone type it also checks that
     * the device has a phone radio. Each failure shows its own toast. On success
     * SetRingtoneService receives the item, folder and type and answers with a RINGTONE_SET or
     * ERROR broadcast.
     */
    private void setAsRingtone(final int trackIndex, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        // Notification and alarm sounds are allowed on any device. Only the phone
                        // ringtone needs a phone radio.
                        if (hasCellularPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(Podcast_1604924723_741c4d893c.this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when no TelephonyManager is available or the phone type is anything but
     * PHONE_TYPE_NONE. Only devices that report no phone radio return false.
     */
    private boolean hasCellularPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount returns false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * Maps a ringtone type to its display name for the error toasts. Any type other than the three
     * RingtoneManager constants throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId = 0;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Request codes 1 to 3 come from requestStoragePermission. The row to use is the
     * pendingRequestIndex recorded before the request, because the callback carries only the
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared after every result, granted or not, including codes
        // passed to the superclass.
        pendingRequestType = -1;
        pendingRequestIndex = -1;
    }

    /**
     * Moves the playlist to index, looks the item up through the adapter, hands the playlist to
     * the service, and sends PLAY with the index and any stored resume position. Before an adapter
     * exists, or without a service, only the index changes.
     */
    private void playTrackAt(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (listAdapter != null) {
            item = listAdapter.getItem(index);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                // A stored position of 0 or more is sent as SEEK_TO; negative values send none.
                // Example: after a rewind the stored 0 restarts the track from the beginning.
                int seek = audioCacheService.getPosition(item.uri);
                if (seek >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seek);
                }
            }
            startService(intent);

            // setStatusText finds the title view again on its next use.
            trackTitleView = null;

            // Binding with the same play intent reconnects the activity when the service was
            // started before a connection existed.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Gives the adapter the current playlist and cache service, creating the adapter the first
     * time, then restores the scroll position. With both a playlist and a service, it runs a
     * pending autoplay: the intent's track first, otherwise track 0. Playback starts only if the
     * service is stopped, or paused on another playlist, so it never interrupts this playlist's
     * own playback.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        // The cache service may still be null at first. onServiceConnected attaches it later.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, LIST_ROW_LAYOUT));
        } else {
            PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    listAdapter.setCache(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(pendingAutoPlayTrack);
                }
                // The requested track is consumed even when the service was busy, so it is never
                // replayed later.
                pendingAutoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
            } else {
                // Without a pending track or autoplay there is nothing to clear.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Always returns "podcast_event".
     */
    private static String getAnalyticsEvent() {
        String activityKey = "Podcast";
        return activityKey.toLowerCase() + "_event";
    }

    /**
     * playOrder starts as SEQUENTIAL, so the null check never passes and SEQUENTIAL is always
     * returned.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.shuffleMode;
            } else if (audioService != null) {
                playOrder = audioService.getShuffleMode();
            } else {
                playOrder = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * The playlist receiver applies this to every loaded or expanded list, so a reloaded list
     * starts with repeat off whatever the menu chose before.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    private static boolean updateSeekBar() {
        return false;
    }

    private static boolean updateNowPlayingText() {
        return false;
    }

    private static boolean isPlaylistActivity() {
        return true;
    }

    private static boolean updatePlaylistHeader() {
        return false;
    }

    /**
     * Replaces cacheTask with a new run. Only the latest task is cancelled in onStop. It is
     * started when either service connects and when the cache reports a LOADED file.
     */
    private void startCacheSync() {
        cacheTask = new CacheSyncTask();
        if (cacheTask != null) {
            cacheTask.execute();
        }
    }

    /**
     * The time view is looked up once and reused.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Reacts to the audio service's broadcasts only while it holds this activity's playlist.
     * STATE_CHANGED redraws the rows, POSITION_CHANGED moves the seek bar and time text when they
     * exist, and ERROR puts the message in the status line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            } else if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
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
                } else {
                    updateSeekBar();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                updateNowPlayingText();
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    /**
     * Checks only that the service holds this playlist. A paused or stopped service counts too.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * A loaded or expanded list replaces the field, gets repeat off and sequential order, is
     * synced to the service and shown. A loaded list is also saved again. PLAYLIST_NOT_LOADED
     * starts an expansion. ERROR_EXPANDING ends the animation and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so it compares the service against the
                // old list. A service with no playlist also counts.
                boolean playingThisPlaylist = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        playingThisPlaylist = true;
                    }
                }
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                Playlist.ShuffleMode savedPlaylistOrder = getPlaybackOrder();
                // The manager leaves its result in the same static slot the activity uses to hand
                // playlists to it.
                Playlist savedPlaylist = Podcast_1604924723_741c4d893c_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedPlaylistOrder;
                    // syncPlaylistWithService moves the service's current index and state onto the
                    // new list before refreshList draws it.
                    syncPlaylistWithService(playlist);

                    refreshList();

                    savePlaylist();

                    // This also hands the list to a service that had no playlist, which
                    // syncPlaylistWithService skips.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    updatePlaylistHeader();
                    updateSeekBar();
                    isPlaylistActivity();
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was saved, so the feed is expanded from scratch. That path shows
                // the refresh animation and saves the result.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingThisPlaylist = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        playingThisPlaylist = true;
                    }
                }
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                Playlist.ShuffleMode savedPlaylistOrder = getPlaybackOrder();
                Playlist savedPlaylist = Podcast_1604924723_741c4d893c_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedPlaylistOrder;
                    syncPlaylistWithService(playlist);

                    refreshList();

                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isPlaylistActivity();
                    supportInvalidateOptionsMenu();
                }

                // The animation stops even when no playlist came back.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String result = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (result != null) {
                    // valueOf throws IllegalArgumentException for a status name that
                    // PlaylistStatus does not contain.
                    PlaylistStatus status = PlaylistStatus.valueOf(result);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924723_741c4d893c.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Clears refreshInProgress even when the menu is not ready, so a cancelled refresh is not
     * started later by onCreateOptionsMenu.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /**
     * Once the action view is expanded nothing remains owed, so refreshInProgress is set to false.
     * onSaveInstanceState keeps the flag across recreation.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        } else {
            // the menu is not ready yet; the animation starts once it is created
            refreshInProgress = true;
        }
    }

    /**
     * Before API 23 the write-settings permission is granted at install time, so the method
     * returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * STATUS_CHANGE redraws the rows. DELETED shows a toast when the uri belongs to this playlist.
     * LOADED for the shared file or this activity's cache file starts a sync and redraws. ERROR
     * shows the service's message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isPlaylistActivity();
            String action = intent.getAction();
            String fromUri = null;
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOfUri(fromUri);
                        if (index != -1) {
                            Toast.makeText(Podcast_1604924723_741c4d893c.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // These are the two file names given to mergeAndDelete and setCurrentFile, so
                // other activities' cache files are ignored.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924723_741c4d893c_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604924723_741c4d893c.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * On connect it takes the service from the WeakBinder, merges the shared cache file into this
     * activity's file, attaches the service to the adapter and starts a sync. On disconnect it
     * marks the cache unbound and detaches it from the adapter.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // cacheServiceStarted is left set, so onStart does not start the service again while
            // it is unbound.
            audioListSource = null;
            isPlaylistActivity();

            PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setCache((CacheSnapshot) null);
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;

            // Same order as in onStart: merge the shared file first, then switch to this
            // activity's file.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924723_741c4d893c_cache.dat");
            isPlaylistActivity();

            // Re-enables autoplay on the audio service only when it holds this playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setCache(audioCacheService);
            }

            startCacheSync();
        }
    };

    /**
     * On connect it keeps the service reference and reconciles playlists. If the service already
     * holds a non-empty copy of the same playlist, the activity adopts the service's object so
     * index and state are shared. If the service holds nothing, it receives the activity's list.
     * After that it syncs the cache and runs any pending autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared. The service reference stays until onDestroy.
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;
            updateSeekBar();

            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    // A non-empty playlist with a different id is left alone. The activity neither
                    // adopts it nor replaces it.
                    if (playlist.isSamePlaylist(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;

                        audioService.playerType = 2;
                        audioService.setAutoPlay(isPlaylistActivity());
                        isPlaylistActivity();

                        PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isPlaylistActivity());
                }

                isPlaylistActivity();
                startCacheSync();
                // Unlike refreshList, this path plays the pending track without checking whether
                // the service is busy.
                if (pendingAutoPlayTrack >= 0) {
                    playTrackAt(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // Runs on every connection so that "go to current track" is shown or hidden correctly.
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Saves the track-info dialog fields, the in-flight lookup item and the refresh and expand
     * flags under the keys onCreate reads back. The key strings here and in onCreate must stay
     * identical.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog shows.
        // Otherwise no scroll value is written and onCreate defaults it to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Saves the list position and player state each time the activity leaves the foreground.
     * retainingConfig goes back to false here and is set to true when a configuration change
     * retains state.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingConfig = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Only manager-built playlists are refreshed on return. The manager's recorded status decides
     * the action: EXPANDED expands again, and SAVED reloads with a 24-hour limit (1000 × 60 × 60 ×
     * 24 = 86,400,000 ms). Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604924723_741c4d893c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000L /* 1 second in milliseconds */ * 60 * 60 * 24);
            }
        }
    }

    /**
     * statusText is stored first so onSaveInstanceState keeps it even when no track_title view
     * exists.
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
     * Handles the transport buttons. Play hands the playlist to the service and plays from the
     * current index. Previous and next go through the service when it holds this playlist, and
     * otherwise only move the local index and redraw. The repeat indicator always moves to
     * ONE_TRACK with a message, because its mode starts at OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, play starts from track 0.
                    int fromTrack = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", fromTrack);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    getAnalyticsEvent();
                    getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // With no service holding this list, only the highlighted row moves; nothing
                    // plays.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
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
            } else if (id == R.id.indicator_shuffle) {
                if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                switch (mode) {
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
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in a
     * separate preferences file. A non-empty message reuses one Toast, so quick taps replace the
     * text instead of queueing toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String messageText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (messageText != null) {
            if (messageText.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(messageText);
                    toast.show();
                }
            }
        }
    }

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Each tick applies the current flag and then flips it. The first tick hides the time because
     * isTimeVisible starts false, the next shows it, and so on.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(isTimeVisible ? View.VISIBLE : View.INVISIBLE);
                isTimeVisible = !isTimeVisible;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and time text and schedules itself again after
     * 1000 ms while the service is playing. A position of -1 shows "0:00". Without a seek bar it
     * stops and defers to updateSeekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                updateSeekBar();
            }
        }
    };

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
    }

    /**
     * Gates the download entries in the context menu.
     */
    private static boolean cacheDownloadEnabled = true;
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Row layout passed to the adapter when refreshList creates it.
     */
    private static final int LIST_ROW_LAYOUT = R.layout.podcast_list_row_podcast_1604924723_741c4d893c;
    private static final Class ITEM_LAYOUT = Podcast_1604924723_741c4d893c_Episode.class;

    /**
     * Managed dialog ids for showDialog, removeDialog and the create and prepare callbacks.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAITING_FOR_TRACK_INFO = 3;

    /**
     * These values are used both as runtime-permission request codes and as pendingRequestType.
     * REQUEST_WRITE_SETTINGS is used only with startActivityForResult.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Group ids select the action in onContextItemSelected, and the menu item id carries the row
     * position.
     */
    private static final int CONTEXT_GROUP_PLAY = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_REWIND = 18;
    private static final int CONTEXT_GROUP_DELETE = 19;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_GROUP_SET_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_SET_ALARM_SOUND = 3;
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_STREAM = 14;

    private int lastProgress;
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * Contents of the track-info dialog. They are written on the UI thread, read by
     * onPrepareDialog and saved in onSaveInstanceState.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Non-null while a track-info lookup is in flight. It is saved in the bundle so a recreated
     * activity repeats the lookup.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Held so that the waiting dialog's cancel and onDestroy can stop the running lookup.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Declared volatile so a write on one thread is seen by the others that read it.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a list the manager expands. This decides whether
     * onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainingConfig;
    /**
     * Null until the menu is created, and also when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a refresh animation is owed to a menu that does not exist yet.
     */
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list. It is replaced by manager broadcasts and by
     * onServiceConnected, which may swap in the service's own object.
     */
    private Playlist playlist;
    private CacheSnapshot audioListSource;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle for the share fallback text.
     */
    int selectedIndex = -1;
    /**
     * The permission chain's pending request; -1 in both fields means none. onActivityResult
     * continues only when both are set.
     */
    private int pendingRequestType = -1;
    private int pendingRequestIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int defaultFlags = 0xDFFFFFFF;
    private int defaultFlagsAlt = 0xDFFFFFFF;
    /**
     * serviceBound tracks a live connection. serviceBindRequested marks a bind that was requested
     * but has not connected yet.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * All three start false, so the ringtone, notification and alarm groups act only once these
     * are set to true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = true;
    private boolean shareInActionBar = true;
    private boolean isTimeVisible = false;
    private int displayRotation = -1;
    /**
     * Track to play after the list and the service are both ready; -1 means none. It is consumed
     * by refreshList or onServiceConnected, whichever sees both first.
     */
    private int pendingAutoPlayTrack = -1;

    /**
     * Makes one pass over the playlist on a background thread, bringing each cache entry in line
     * with the files on disk and with the audio service's current track. It returns true if any
     * entry changed. onPostExecute then redraws the list unless the task was cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            // Both services are copied into locals at the start, so a disconnect during the pass
            // does not change which objects are used.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604924723_741c4d893c.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                // When storage is unavailable, no cached file counts as present, and downloaded
                // entries are reset.
                boolean isCacheEnabled = StorageUtils.isStorageAvailable();
                // Queued entries start downloading only when streaming is allowed.
                boolean isAutodownloadEnabled = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another playlist, AudioItem.empty() is compared
                    // instead of the service's current item.
                    AudioItem currentItem = isThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int tracks = playlist.size();
                    for (int i = 0; i < tracks && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // Example: an entry marked downloaded whose file is gone has the
                                // mark cleared. An entry with status DOWNLOADED but no mark is
                                // marked downloaded if its file exists, and otherwise reset to
                                // NONE.
                                if (cacheItem.downloaded) {
                                    // unpin entries whose file is gone
                                    if (!(isCacheEnabled && isCachedFileOnDisk(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (isCacheEnabled && isCachedFileOnDisk(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued remote tracks that are not live streams start downloading
                                // during the pass.
                                if (isAutodownloadEnabled && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && !(isThisPlaylist && isCurrentTrack)) {
                                    // PLAYING or STREAMING left on a track that is not the current
                                    // one becomes STOPPED, so its row no longer shows it as
                                    // active.
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's status follows the service: STREAMING or PLAYING
                            // while playing, and PAUSED while paused. A stopped service leaves the
                            // status unchanged.
                            if (isThisPlaylist && isCurrentTrack) {
                                CacheItem.CacheStatus status;
                                if (audioService.isPlaying()) {
                                    status = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    status = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(uri, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // no audio service bound
                    int tracks = playlist.size();
                    // Without a service only the downloaded marks are checked; playing and queue
                    // states are left as they are.
                    for (int i = 0; i < tracks && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (isCacheEnabled && isCachedFileOnDisk(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isCacheEnabled && isCachedFileOnDisk(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                // changed is set for every entry that reaches here, whether its
                                // mark was set, cleared or its status reset.
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Skips the redraw after cancellation or when no entry changed.
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
