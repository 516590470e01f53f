/*
 * Shows one podcast episode from a shared playlist and lets the user play, stream, download,
 * delete and share it. In onStart the screen binds to AudioService for playback and to
 * AudioCacheService for the download cache and saved positions, and registers three local
 * broadcast receivers; onStop releases all of them. trackIndex picks the shown item, and loadTrack
 * fills every view for it. Playback events, position ticks and download progress arrive through
 * the receivers and update the seek bar, status text and menus. Most playback checks first ask
 * whether the bound service holds this same playlist at the shown index.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Both service references are null whenever their service is not bound. For that reason nearly
 * every method checks audioService or audioCache before use and falls back to a no-op, a toast or
 * a start-service intent.
 */
public class Podcast_1604903824_52c04571cf_Episode extends MivorioActivity
{
    /**
     * Gates the download, cancel and delete options items in onPrepareOptionsMenu and the download
     * entries of the context menu. Nothing in this class assigns it after initialisation.
     */
    private static boolean downloadEnabled = true;
    /**
     * Set in cacheConnection.onServiceConnected and set back to null in onStop and on disconnect.
     * While it is null, getCacheStatus reports NONE and the download actions fall back to
     * start-service intents.
     */
    private AudioCacheService audioCache;
    /**
     * Static, so every instance of this screen shares one helper; isAdEnabled queries it.
     */
    private static AdHelper adHelper = new AdHelper();
    /**
     * True only after audioConnection has received a live service. serviceStarted is set as soon
     * as the bind is requested. Together the two flags keep onStart and startAudioIntent from
     * binding twice, and onStop unbinds when either one is set.
     */
    private boolean serviceBound;
    private boolean serviceStarted;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Same pairing as serviceBound/serviceStarted, but for the cache service connection.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Flipped by the timeBlinker runnable on each tick, so the current-time text alternates
     * between shown and hidden.
     */
    private boolean timeBlinkVisible;
    /**
     * Keeps the last controls colour given to applyColors(int, int). A value of -1 there leaves it
     * unchanged.
     */
    private int controlsColor;
    private View buttonsView;
    private LocalBroadcastManager broadcastManager;
    /**
     * -1 means not yet resolved. onCreate replaces it with the index that
     * ActivityUtils.indexOfActivityClass finds for the podcast list class.
     */
    int themeId = -1;
    /**
     * Index of the shown playlist item, or -1 when no track is shown. It is written only by
     * loadTrack after the item is found, and onCreate restores it from the "Track" key saved in
     * onSaveInstanceState.
     */
    private int trackIndex = -1;
    /**
     * When true, onCreateOptionsMenu pins the share item to the action bar with an icon; when
     * false, it removes the item.
     */
    private boolean showShareItem = true;
    /**
     * Read from PodcastPreferences on every onStart. The play button and the context Play entry
     * pass it to playEpisode, while the context Stream entry forces STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created with the activity on the main thread. The delayed status restore after a deletion
     * therefore runs on the UI thread, where it may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * These view fields are looked up lazily by their setters. onStop clears statusText and
     * seekBar so they are looked up again after a restart.
     */
    private TextView totalTimeText;
    private TextView currentTimeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView statusText;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, so every update path checks
     * them for null first.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Replaced by applyColors(int) with either a given colour or the toolbar theme's text colour.
     * It keeps this initial value only when the theme attribute cannot be resolved.
     */
    private int accentColor = -536870913;
    /**
     * Comes from the playlist manager or from the bound AudioService. onServiceConnected may
     * replace it with the service's own instance of the same playlist.
     */
    private Playlist playlist;
    /**
     * One instance each, swapped onto buttonsView by updatePlayPauseButtons so the whole button
     * area runs the action of whichever button is visible.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Adds the entry only when no item with that id exists yet, so two calls for the same id leave
     * a single entry. Group and order are both 0, so entries appear in the order they are added.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleId)
    {
        if (menu.findItem(itemId) == null)
        {
            menu.add(0, itemId, 0, titleId);
        }
    }

    /**
     * Any status lookup made while the cache is unbound yields NONE instead of failing.
     */
    private CacheStatus getCacheStatus(String uri)
    {
        return audioCache != null ? audioCache.getStatus(uri) : CacheStatus.NONE;
    }

    /**
     * Prefers the cache's own status and uses the given default only for NONE. For example, a
     * cached status of DOWNLOADED with a default of PLAYING returns DOWNLOADED, while an unbound
     * cache (NONE) with the same default returns PLAYING.
     */
    private CacheStatus statusOrDefault(String uri, CacheStatus defaultStatus)
    {
        CacheStatus status = getCacheStatus(uri);
        return status != CacheStatus.NONE ? status : defaultStatus;
    }

    /**
     * Makes index the shown track and refreshes every view from its AudioItem. It then recomputes
     * cache status, the seek bar, the menus and the play/pause state. When there is no playlist or
     * no item at that index, it returns before touching trackIndex or any view, so the previous
     * track stays on screen.
     */
    private void loadTrack(int index)
    {
        if (playlist == null)
        {
            return;
        }

        AudioItem item = playlist.getItem(index);
        if (item == null)
        {
            return;
        }

        // Assigned only after the item is known to exist. Every later call in this method
        // (getCurrentUri, updateMenuItems, syncPlayerState) reads the new index.
        trackIndex = index;

        String title = item.title;
        String description = item.description;
        String dateText = "";

        // A date that parses is shown as an abbreviated span relative to now. A date that does not
        // parse is shown verbatim. An empty or missing date leaves dateText empty, and the date
        // view is hidden further down.
        if (item.date != null && item.date.length() > 0)
        {
            Date date = DateParser.parse(item.date);
            Date now = new Date();

            if (date != null)
            {
                // MINUTE_IN_MILLIS is the minimum resolution, so spans shorter than a minute are
                // reported in whole minutes rather than seconds.
                dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
            else
            {
                dateText = item.date;
            }
        }

        TextView episode = (TextView) findViewById(R.id.title_text);
        if (episode != null)
        {
            episode.setText(title);
        }

        TextView track = (TextView) findViewById(R.id.track_text);
        // Shown one-based. For example, trackIndex 2 in a 10-item playlist passes 3 and 10 to the
        // x_of_y string.
        if (trackIndex != -1 && playlist != null)
        {
            String text = getString(R.string.x_of_y, trackIndex + 1, playlist.size());

            if (track != null)
            {
                track.setText(text);
                track.setVisibility(View.VISIBLE);
            }
        }
        else if (track != null)
        {
            track.setVisibility(View.GONE);
        }

        TextView date = (TextView) findViewById(R.id.date_text);
        // The date row is hidden rather than left showing the previous track's date when this item
        // has none.
        if (dateText != null && dateText.length() > 0)
        {
            if (date != null)
            {
                date.setText(dateText);
                date.setVisibility(View.VISIBLE);
            }
        }
        else if (date != null)
        {
            date.setVisibility(View.GONE);
        }

        TextView descriptionView = (TextView) findViewById(R.id.description_text);
        if (descriptionView != null)
        {
            // Only a null description gets the placeholder text; an empty string is shown as it
            // is.
            if (description == null)
            {
                descriptionView.setText(getString(R.string.no_description));
            }
            else
            {
                descriptionView.setText(description);
            }
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artist = (TextView) findViewById(R.id.artist_text);
        String artistText = "";

        if (artistText.length() > 0)
        {
            if (artistHeading != null)
            {
                artistHeading.setVisibility(View.VISIBLE);
            }

            if (artistLine != null)
            {
                artistLine.setVisibility(View.VISIBLE);
            }

            if (artist != null)
            {
                artist.setText(artistText);
                artist.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (artistHeading != null)
            {
                artistHeading.setVisibility(View.GONE);
            }

            if (artistLine != null)
            {
                artistLine.setVisibility(View.GONE);
            }

            if (artist != null)
            {
                artist.setVisibility(View.GONE);
            }
        }

        // The progress bar is hidden unless this item is mid-download, so a bar left over from
        // another track does not stay visible.
        refreshCacheStatus(item.uri);
        if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
        {
            hideDownloadProgress();
        }

        // item.duration is in seconds, while the seek bar works in milliseconds (its progress is
        // formatted with formatMilliseconds). For example, a duration of 95 sets the max to 95000.
        // A zero duration leaves the previous max and total-time text in place.
        if (item.duration > 0)
        {
            String durationText = FormatUtils.formatDuration(item.duration);
            setTotalTime(durationText);

            if (getSeekBar() != null)
            {
                SeekBar seekBar = getSeekBar();
                seekBar.setMax(item.duration * 1000);
            }
        }

        // Puts the seek bar at the position the cache saved for this uri, or back at zero when
        // none is saved.
        updateCachedProgress(item.uri);

        // These three calls depend on trackIndex already holding the new index. They re-evaluate
        // the goto item, the download/cancel/delete items and the play/pause state for the new
        // track.
        updateGotoMenuItem();
        updateMenuItems();
        syncPlayerState();

        getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
        String title2 = "Podcast (" + ActivityUtils.getActivityTitle(this, themeId) + ")";
    }

    /**
     * Compares against the shown track's uri, not against what the service is playing. A null or
     * empty uri never matches.
     */
    private boolean isCurrentTrack(String uri)
    {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * False while the cache is unbound. Only DOWNLOADING counts here; QUEUED does not.
     */
    private boolean isDownloading(String uri)
    {
        return audioCache != null && audioCache.getStatus(uri) == CacheStatus.DOWNLOADING;
    }

    /**
     * Used for the cancel entries in onPrepareOptionsMenu and the context menu, where a queued
     * download can also be cancelled.
     */
    private boolean isQueuedOrDownloading(String uri)
    {
        if (audioCache == null)
        {
            return false;
        }

        CacheStatus status = audioCache.getStatus(uri);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * False while the cache is unbound. Otherwise any status except QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING allows a download, so NONE, CANCELLED and ERROR all permit a new
     * attempt.
     */
    private boolean canDownload(String uri)
    {
        if (audioCache == null)
        {
            return false;
        }

        CacheStatus status = audioCache.getStatus(uri);
        return status != CacheStatus.QUEUED &&
                status != CacheStatus.DOWNLOADING &&
                status != CacheStatus.DOWNLOADED &&
                status != CacheStatus.PLAYING;
    }

    /**
     * Writes free text such as progress or an error message in place of a status label. It uses
     * the same lazily found view as updateStatusText.
     */
    private void setStatusMessage(String message)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null)
        {
            statusText.setText(message);
        }
    }

    /**
     * STOPPED and READY clear the text. Every other status shows the label that
     * CacheStatus.getLabel provides.
     */
    private void updateStatusText(CacheStatus status)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null)
        {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
            {
                statusText.setText("");
            }
            else
            {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Walks a fixed order of checks. First it checks for a valid index and hands the playlist to
     * the service. A local file or asset plays at once, a live or non-downloadable item stops
     * here, and an unbound cache shows a toast. A cached file plays from the cache, the STREAM
     * player type streams, and any other type starts a cache download.
     */
    private void playEpisode(PlayerType playerType)
    {
        if (playlist == null || !playlist.isValidIndex(trackIndex))
        {
            return;
        }

        // The playlist and autoplay flag are set on the service before the PLAY intent is sent, so
        // the service holds this playlist when the intent's track index reaches it. If the service
        // is not bound yet, only the intent is sent.
        if (audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null)
        {
            return;
        }

        // Local files and assets skip every cache and download check.
        if (item.isLocalFile() || item.isAsset())
        {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            // Playback starts from wherever the seek bar sits. That position is also saved to the
            // cache, so it survives if the screen is reopened.
            int seekPos = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);

            if (audioCache != null)
            {
                audioCache.setPosition(item.uri, seekPos);
            }
            // The label is set right away, before the service reports any state. A later
            // STATE_CHANGED broadcast corrects it if needed.
            updateStatusText(CacheStatus.PLAYING);
            startAudioIntent(intent);
            return;
        }

        // From here on the item must be a downloadable, non-live file. Anything else returns
        // without playing.
        if (item.isLiveStream() || !item.isDownloadable())
        {
            return;
        }

        if (audioCache == null)
        {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }

        // For a cached file the label reads STREAMING only when the service is already streaming
        // this same uri; otherwise it reads PLAYING.
        if (audioCache.isCached(item.uri))
        {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            int seekPos = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);

            audioCache.setPosition(item.uri, seekPos);
            CacheStatus defaultStatus = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ?
                    CacheStatus.STREAMING : CacheStatus.PLAYING;
            updateStatusText(defaultStatus);
            startAudioIntent(intent);
            return;
        }

        // For streaming the rule is reversed: the label reads PLAYING only when the service is
        // already playing this uri from a local file, and STREAMING otherwise.
        if (playerType == PlayerType.STREAM)
        {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            int seekPos = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);

            audioCache.setPosition(item.uri, seekPos);
            CacheStatus defaultStatus = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ?
                    CacheStatus.PLAYING : CacheStatus.STREAMING;
            updateStatusText(defaultStatus);
            startAudioIntent(intent);
            return;
        }

        // Only the download path remains. It is refused when the file is already queued,
        // downloading, downloaded or playing.
        if (!canDownload(item.uri))
        {
            return;
        }

        String uri = item.uri;
        if (uri == null || uri.length() <= 0)
        {
            return;
        }

        // The download needs external storage. Without it the user gets a toast and nothing is
        // queued.
        if (!StorageUtils.isStorageAvailable())
        {
            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        // The current seek position is saved first, so playback after the download can resume from
        // it.
        audioCache.setPosition(item.uri, getSeekPosition());

        // Only a failure to start is reported here. Progress, completion and errors arrive later
        // through FileDownloaderReceiver and AudioCacheServiceReceiver.
        if (!audioCache.download(uri, true))
        {
            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares the shown index with the playlist's own current index, which is not necessarily the
     * item the service is playing.
     */
    private boolean isCurrentPlaylistItem()
    {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True whenever the bound service holds the same playlist and its current index equals the
     * shown track, whatever its playback state, including paused or stopped.
     */
    private boolean isPlayingCurrentTrack()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * True whenever the bound service holds the same playlist, regardless of which track or
     * playback state.
     */
    private boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns 0 when the seek bar view cannot be found. getSeekBar also fills the seekBar field
     * that is read next.
     */
    private int getSeekPosition()
    {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Shows "go to current track" only when the service is on this playlist and the user is
     * viewing a different item than the playlist's current one. The menu is invalidated only on an
     * actual change, which avoids needless rebuilds on every state broadcast.
     */
    private void updateGotoMenuItem()
    {
        if (gotoTrackItem == null)
        {
            return;
        }

        boolean wasVisible = gotoTrackItem.isVisible();
        boolean isVisible = audioService != null && trackIndex != -1 && isPlayingPlaylist() && !isCurrentPlaylistItem();
        if (wasVisible != isVisible)
        {
            gotoTrackItem.setVisible(isVisible);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Looks the view up once and caches it. onStop clears the field so the next lookup finds the
     * view again.
     */
    private SeekBar getSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Does nothing while the cache is unbound, so the seek bar keeps whatever it showed before.
     */
    private void updateCachedProgress(String uri)
    {
        if (audioCache == null)
        {
            return;
        }

        int progress = audioCache.getPosition(uri);
        // A saved progress of 0 puts the seek bar and time text back to the start.
        if (progress > 0 && getSeekBar() != null)
        {
            seekBar.setProgress(progress);
            setCurrentTime(FormatUtils.formatMilliseconds(progress));
        }
        else
        {
            resetSeekBar();
        }
    }

    /**
     * Both time setters look their view up lazily. Note that the blink timer does nothing until
     * currentTimeText has been found through one of these calls.
     */
    private void setCurrentTime(String timeText)
    {
        if (currentTimeText == null)
        {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeText != null)
        {
            currentTimeText.setText(timeText);
        }
    }

    private void setTotalTime(String timeText)
    {
        if (totalTimeText == null)
        {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeText != null)
        {
            totalTimeText.setText(timeText);
        }
    }

    /**
     * Finds the bar lazily. It is shared with the PROGRESS handler, which shows and hides the same
     * view.
     */
    private void hideDownloadProgress()
    {
        if (downloadProgress == null)
        {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }

        if (downloadProgress != null)
        {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the cache is unbound, so the status text keeps its previous value.
     */
    private void refreshCacheStatus(String uri)
    {
        if (audioCache != null)
        {
            updateStatusText(audioCache.getStatus(uri));
        }
    }

    /**
     * Returns an empty string when there is no playlist or no item at trackIndex. The broadcast
     * handlers reject empty incoming uris first, so no incoming event matches in that state.
     */
    private String getCurrentUri()
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                return item.uri;
            }
        }

        return "";
    }

    /**
     * Keeps the three download-related items in step with the cache. Download shows for a
     * downloadable, uncached file that canDownload allows. Cancel shows only while DOWNLOADING,
     * and delete shows when a downloadable file is cached. For example, an uncached file that is
     * DOWNLOADING shows cancel and hides download and delete. The menu is invalidated only when
     * some visibility actually changed.
     */
    private void updateMenuItems()
    {
        // With no cache or no playlist, none of the three actions can work, so all three are
        // hidden.
        if (audioCache == null || playlist == null)
        {
            boolean itemChanged = false;

            if (downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                itemChanged = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                itemChanged = true;
            }

            if (deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                itemChanged = true;
            }

            if (itemChanged)
            {
                supportInvalidateOptionsMenu();
            }

            return;
        }

        String uri = getCurrentUri();
        AudioItem currentItem = playlist.getItem(trackIndex);
        boolean isFileDownloadable = currentItem != null && currentItem.isDownloadable();
        boolean isFileCached = audioCache.isCached(uri);
        boolean isDownloadable = isFileDownloadable && !isFileCached;

        boolean itemChanged = false;

        if (downloadItem != null)
        {
            boolean isVisible = downloadItem.isVisible();
            boolean shouldBeVisible = isDownloadable && canDownload(uri);

            if (isVisible != shouldBeVisible)
            {
                downloadItem.setVisible(shouldBeVisible);
                itemChanged = true;
            }
        }

        if (cancelDownloadItem != null)
        {
            boolean downloading = isDownloadable && isDownloading(uri);
            boolean wasVisible = cancelDownloadItem.isVisible();
            if (wasVisible != downloading)
            {
                cancelDownloadItem.setVisible(downloading);
                itemChanged = true;
            }
        }

        if (deleteItem != null)
        {
            // Asks the cache again for the same uri computed above; the result matches
            // isFileCached.
            boolean deletable = isFileDownloadable && audioCache.isCached(getCurrentUri());
            boolean wasVisible = deleteItem.isVisible();
            if (wasVisible != deletable)
            {
                deleteItem.setVisible(deletable);
                itemChanged = true;
            }
        }

        if (itemChanged)
        {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected final boolean isAdEnabled()
    {
        // The "none" string is passed straight to AdHelper, which decides the result.
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return true;
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
    }

    /**
     * A controlsColor of -1 keeps the current backgrounds. The accent colour is always handed to
     * applyColors(int), which handles -1 on its own.
     */
    @Override
    protected final void applyColors(int controlsColor, int accentColor)
    {
        if (controlsColor != -1)
        {
            this.controlsColor = controlsColor;

            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null)
            {
                controlsLayout.setBackgroundColor(this.controlsColor);
            }

            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
            if (headerLayout != null)
            {
                headerLayout.setBackgroundColor(this.controlsColor);
            }
        }

        applyColors(accentColor);
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * A colour of -1 means the toolbar theme's text colour is used. If that theme attribute is
     * missing (id 0), accentColor keeps its previous value. The chosen colour then tints the play
     * and pause icons and all six text views.
     */
    private void applyColors(int color)
    {
        if (color == -1)
        {
            int colorRef = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (colorRef != 0)
            {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, colorRef));
                accentColor = color;
            }
        }
        else
        {
            accentColor = color;
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null)
        {
            // SRC_IN keeps the icon's alpha and replaces its colour with the accent, so the icon
            // shape stays the same.
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
        {
            currentTimeText.setTextColor(accentColor);
        }

        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
        {
            statusText.setTextColor(accentColor);
        }

        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
        {
            totalTimeText.setTextColor(accentColor);
        }

        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null)
        {
            trackText.setTextColor(accentColor);
        }

        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null)
        {
            dateText.setTextColor(accentColor);
        }
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        // The banner goes into contentAdLayout. onCreate loads the same banner directly as well.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final String getActivityType()
    {
        return "Podcast Episode";
    }

    /**
     * Exactly one of the play and pause buttons is visible. Clicks on the wider buttons view are
     * routed to the same action: while playing, the pause listener; otherwise, the play listener.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null)
        {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }

        if (playButton != null)
        {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null)
        {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads state straight from the bound service and applies the same per-state updates as the
     * STATE_CHANGED handler. loadTrack uses it so a newly shown track reflects the service at
     * once. It does nothing while the service is unbound.
     */
    private void syncPlayerState()
    {
        if (audioService == null)
        {
            return;
        }

        updatePlayPauseButtons(audioService.isPlaying());

        // Playing and Stopped start the blinking time text and Paused stops it. Stopped also
        // returns the seek bar to zero.
        PlaybackState state = audioService.getState();
        if (state == PlaybackState.Playing)
        {
            refreshSeekBar();
            startTimeBlink();

            String uri = getCurrentUri();
            CacheStatus defaultStatus = CacheStatus.PLAYING;
            CacheStatus status = statusOrDefault(uri, defaultStatus);
            updateStatusText(status);
        }
        else if (state == PlaybackState.Paused)
        {
            stopTimeBlink();
            updateStatusText(CacheStatus.PAUSED);
        }
        else if (state == PlaybackState.Stopped)
        {
            resetSeekBar();
            startTimeBlink();

            String uri = getCurrentUri();
            CacheStatus defaultStatus = CacheStatus.STOPPED;
            CacheStatus status = statusOrDefault(uri, defaultStatus);
            updateStatusText(status);
        }
        else if (state == PlaybackState.Preparing)
        {
            // "Buffering" is shown only for a downloadable item the cache does not hold, which
            // means it is being streamed. Local and cached items keep their status label.
            startTimeBlink();

            if (playlist != null)
            {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isDownloadable())
                {
                    if (audioCache == null || !audioCache.isCached(item.uri))
                    {
                        String message = getString(R.string.buffering);
                        setStatusMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Turns FileDownloader broadcasts for the shown uri into status text, the download progress
     * bar and menu updates. Broadcasts for any other uri, or with an empty uri, are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                long bytesRead = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                long totalSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

                // When the total size is known, the text reads "x of y" and the bar tracks bytes.
                // For example, 2,500,000 of 10,000,000 bytes sets max 10,000,000 and progress
                // 2,500,000 with the bar visible; the bar hides once bytesRead reaches the total.
                // An unknown total (0) shows only the bytes read.
                if (totalSize > 0)
                {
                    String progress = FormatUtils.formatByteRange(context, bytesRead, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
                    setStatusMessage(progress);

                    int bytesReadInt = FormatUtils.toIntExact(bytesRead);
                    int totalSizeInt = FormatUtils.toIntExact(totalSize);

                    if (downloadProgress == null)
                    {
                        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                    }

                    if (downloadProgress != null)
                    {
                        downloadProgress.setMax(totalSizeInt);
                        downloadProgress.setProgress(bytesReadInt);
                        downloadProgress.setVisibility(bytesReadInt >= totalSizeInt ? View.GONE : View.VISIBLE);
                    }
                }
                else
                {
                    String progress = FormatUtils.formatByteSize(context, bytesRead, context.getString(R.string.downloading_x_bytesize));
                    setStatusMessage(progress);
                }

                // Called on every progress event. This stays cheap because updateMenuItems only
                // invalidates the menu when a visibility flips.
                updateMenuItems();
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                updateStatusText(CacheStatus.CANCELLED);
                hideDownloadProgress();
                updateMenuItems();
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // An empty or missing message falls back to the generic ERROR label; otherwise the
                // message is shown inside the error_message string.
                if (message == null || message.length() <= 0)
                {
                    updateStatusText(CacheStatus.ERROR);
                }
                else
                {
                    setStatusMessage(context.getString(R.string.error_message, message));
                }

                hideDownloadProgress();
                updateMenuItems();
            }
        }
    }

    /**
     * Applies AudioService broadcasts to this screen. It handles state changes, position ticks,
     * track changes and errors, and ignores now-playing text changes.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // Applies the state only when all of these hold: the broadcast comes from the same
                // player type this screen sends (2), the playlist's current index is the shown
                // track, and the broadcast item is that same current item. Any other broadcast
                // resets the seek bar and shows the play button.
                boolean promote = playerType == 2 &&
                        playlist != null &&
                        item != null &&
                        playlist.getCurrentIndex() == trackIndex &&
                        item.isSameAs(playlist.getCurrentItem());

                if (promote)
                {
                    // The STATE extra must hold the exact name of a PlaybackState constant,
                    // because Enum.valueOf accepts nothing else.
                    PlaybackState state = PlaybackState.valueOf(stateName);
                    updatePlayPauseButtons(state == PlaybackState.Playing);

                    if (state == PlaybackState.Playing)
                    {
                        refreshSeekBar();
                        startTimeBlink();

                        String uri = getCurrentUri();
                        CacheStatus defaultStatus = CacheStatus.PLAYING;
                        CacheStatus status = statusOrDefault(uri, defaultStatus);
                        updateStatusText(status);
                    }
                    else if (state == PlaybackState.Paused)
                    {
                        stopTimeBlink();
                        updateStatusText(CacheStatus.PAUSED);
                    }
                    else if (state == PlaybackState.Stopped)
                    {
                        resetSeekBar();
                        startTimeBlink();

                        String uri = getCurrentUri();
                        CacheStatus defaultStatus = CacheStatus.STOPPED;
                        CacheStatus status = statusOrDefault(uri, defaultStatus);
                        updateStatusText(status);
                    }
                    else if (state == PlaybackState.Preparing)
                    {
                        startTimeBlink();

                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null && audioItem.isDownloadable())
                            {
                                if (audioCache == null || !audioCache.isCached(audioItem.uri))
                                {
                                    String message = getString(R.string.buffering);
                                    setStatusMessage(message);
                                }
                            }
                        }
                    }

                    // The goto item is only re-evaluated when playback starts, since that is when
                    // the playlist's current index has moved.
                    PlaybackState checkState = PlaybackState.valueOf(stateName);
                    if (checkState == PlaybackState.Playing)
                    {
                        updateGotoMenuItem();
                    }
                }
                else
                {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startTimeBlink();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                // Only ticks for the shown track are applied. The position is in milliseconds,
                // like the seek bar, and is also saved to the cache so the screen can restore it
                // later.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                boolean promote = isCurrentTrack(uri);
                if (!promote)
                {
                    return;
                }

                int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                if (getSeekBar() != null)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }

                if (audioCache != null)
                {
                    audioCache.setPosition(uri, position);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Ignored
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
                // Follows the service to its new track only when this screen shows the playlist
                // the service is playing and the index differs. Otherwise a track change elsewhere
                // leaves the view alone.
                int currentTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (currentTrackIndex != trackIndex && isPlayingPlaylist())
                {
                    loadTrack(currentTrackIndex);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                // The error label is shown only while the service is bound.
                if (audioService != null)
                {
                    updateStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Applies AudioCacheService broadcasts for the shown uri to the status text, progress bar and
     * menus. LOADED is the exception: it is filtered by cache file name instead of by uri.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Reacts only when the shared cache file or this screen's own cache file finishes
                // loading; other cache files are ignored.
                if (fileName != null && (fileName.equals(CACHE_FILENAME) || fileName.equals("Podcast_1604903824_52c04571cf_cache.dat")))
                {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                updateMenuItems();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                hideDownloadProgress();
                updateMenuItems();
                updateStatusText(CacheStatus.DOWNLOADED);

                if (fileUri != null && audioCache != null && playlist != null)
                {
                    // -1 marks "no service position for this track". The cache then records
                    // DOWNLOADED without overwriting its saved progress.
                    int seekPos;
                    // When the service is on this playlist at the shown index, its live position
                    // is saved together with the DOWNLOADED status.
                    if (isPlayingCurrentTrack())
                    {
                        seekPos = audioService.getPosition();
                    }
                    else
                    {
                        seekPos = -1;
                    }

                    if (seekPos != -1)
                    {
                        audioCache.setPositionAndStatus(fileUri, seekPos, CacheStatus.DOWNLOADED);
                    }
                    else
                    {
                        audioCache.setStatus(fileUri, CacheStatus.DOWNLOADED);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
            {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                // The "deleted" message stays for 4.5 seconds before the normal status replaces
                // it. Playing or paused take priority over the cache's own status.
                setStatusMessage(context.getString(R.string.status_deleted));
                if (handler != null)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override public void run()
                        {
                            if (audioService != null)
                            {
                                if (audioService.isPlaying())
                                {
                                    updateStatusText(CacheStatus.PLAYING);
                                }
                                else if (audioService.isPaused())
                                {
                                    updateStatusText(CacheStatus.PAUSED);
                                }
                                else if (audioCache != null)
                                {
                                    updateStatusText(audioCache.getStatus(getCurrentUri()));
                                }
                            }
                            else if (audioCache != null)
                            {
                                updateStatusText(audioCache.getStatus(getCurrentUri()));
                            }

                            // Also runs when the activity has stopped in the meantime. With the
                            // cache reference null by then, this hides the three download items.
                            updateMenuItems();
                        }
                    }, 4500);
                }

                Toast.makeText(Podcast_1604903824_52c04571cf_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                updateStatusText(CacheStatus.CANCELLED);
                updateMenuItems();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
            {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message == null || message.length() <= 0)
                {
                    updateStatusText(CacheStatus.ERROR);
                }
                else
                {
                    setStatusMessage(context.getString(R.string.error_message, message));
                }

                updateMenuItems();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // This action carries its uri in the FILE extra rather than FROM_URI. Its STATUS
                // extra must hold the exact name of a CacheStatus constant, or valueOf will not
                // accept it.
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fileUri == null || fileUri.length() <= 0 || !fileUri.equals(getCurrentUri()))
                {
                    return;
                }

                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                if (statusName != null)
                {
                    CacheStatus status = CacheStatus.valueOf(statusName);
                    updateStatusText(status);
                    updateMenuItems();
                }
            }
        }
    }

    // Toggles the current time text on and off while the timer runs
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable()
    {
        @Override public void run()
        {
            // Does nothing until currentTimeText has been found by setCurrentTime, so blinking
            // only starts once a time has been shown.
            if (currentTimeText != null)
            {
                // The flag is applied first and then flipped, so consecutive ticks alternate.
                // INVISIBLE keeps the text's space in the layout, so nearby views do not shift.
                currentTimeText.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Stops the ticks but does not change the text's visibility.
     */
    private void stopTimeBlink()
    {
        if (timeBlinker != null)
        {
            timeBlinker.stop();
        }
    }

    private void startTimeBlink()
    {
        // Blinking starts only once the time view is known. The text is forced visible as it
        // starts, so it begins on its shown phase.
        if (timeBlinker != null)
        {
            if (currentTimeText != null)
            {
                timeBlinker.start();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs about once per second while the service plays. Each run copies the service position
     * into the seek bar when the service holds the shown track. The loop ends once playback stops
     * or pauses (after one last update) or the seek bar is cleared in onStop.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override public void run()
        {
            if (seekBar == null || audioService == null)
            {
                return;
            }

            if (!audioService.isPlaying() && !audioService.isPaused())
            {
                return;
            }

            boolean playlistMatched = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean filenameMatched = (playlistMatched && audioService.currentIndex == trackIndex);
            if (filenameMatched)
            {
                int position = audioService.getPosition();
                // A position of zero or below shows as "0:00" instead of being formatted.
                if (position > 0)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }

            // Only a playing service schedules the next tick. A paused service gets one update and
            // then the loop ends until refreshSeekBar posts it again.
            if (audioService.isPlaying())
            {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Always looks the seek bar up again. When the service holds the shown track and is prepared,
     * the bar takes the service's duration and position and the one-second updater starts if
     * playing. Otherwise the bar shows the cache's saved position. Either way the drag listener is
     * installed and the play/pause buttons are set.
     */
    private void refreshSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null)
        {
            boolean playlistMatched = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean filenameMatched = (playlistMatched && audioService.currentIndex == trackIndex);
            boolean promote = filenameMatched && audioService.isPrepared();

            if (promote)
            {
                seekBar.setMax(audioService.getDuration());

                int position = audioService.getPosition();
                if (position > 0)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                // Duration is in milliseconds from the service. A zero or negative value shows
                // "0:00" as the total.
                int duration = audioService.getDuration();
                String durationFmt = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
                setTotalTime(durationFmt);

                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;

                if (audioCache != null && item != null)
                {
                    int savedPosition = audioCache.getPosition(item.uri);
                    if (savedPosition > 0)
                    {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else
                {
                    // Without a cache or an item, only the bar is reset; the time text keeps what
                    // it showed.
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only user drags act. Calls to setProgress from the updater also fire this
                    // callback with fromUser false, so they never loop back into seekTo.
                    if (fromUser)
                    {
                        if (audioService != null)
                        {
                            boolean playlistMatched = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                            boolean filenameMatched = (playlistMatched && audioService.currentIndex == trackIndex);

                            // The service seeks only when it holds the shown track. Either way the
                            // dragged position is saved to the cache, so a later play starts from
                            // it.
                            if (filenameMatched)
                            {
                                audioService.seekTo(progress);
                            }

                            setCurrentTime(FormatUtils.formatMilliseconds(progress));

                            if (audioCache != null)
                            {
                                audioCache.setPosition(getCurrentUri(), progress);
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });

            // The pause button appears only when the service is actually playing the shown track,
            // not just any track of this playlist.
            boolean playing = audioService.isPlaying() && filenameMatched;
            updatePlayPauseButtons(playing);
        }
    }

    /**
     * Unlike refreshSeekBar, this reuses a cached view when one is present, and always writes
     * "0:00".
     */
    private void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Acts only when the service holds the shown track. The cache status is set to PAUSED before
     * the PAUSE intent is sent, so status reads right after see PAUSED.
     */
    private void pausePlayback()
    {
        boolean playlistMatched = isPlayingPlaylist();
        boolean filenameMatched = (playlistMatched && audioService.currentIndex == trackIndex);

        if (audioService == null || playlist == null || !playlistMatched || !filenameMatched)
        {
            return;
        }

        if (audioCache != null)
        {
            audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
        }

        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
        startService(intent);
    }

    final class PlayClickListener implements View.OnClickListener
    {
        @Override public void onClick(View v)
        {
            // Uses the player type read from preferences in onStart, so the button follows the
            // user's stream or download setting.
            playEpisode(playerType);

            getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener
    {
        @Override public void onClick(View v)
        {
            pausePlayback();
        }
    }

    /**
     * Releases everything that onStart set up: the cache handle, both bindings and the three
     * receivers. serviceStarted and cacheStarted are cleared as well, so the next onStart binds
     * again. The cached statusText and seekBar views are dropped so they are looked up again
     * afterwards.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // The cache is released before it is unbound, while the audioCache reference is still set.
        AudioCacheService.release(this, audioCache);

        // Also unbinds when a bind was requested but has not yet connected, which is why
        // serviceStarted is checked too.
        if (serviceBound || serviceStarted)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarted = false;
            audioService = null;
        }

        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            audioCache = null;
        }

        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        statusText = null;
        seekBar = null;
    }

    /**
     * startService keeps the service running after this screen unbinds. If the service is not
     * bound yet it is bound now, and onServiceConnected refreshes the seek bar. If it is already
     * bound, the seek bar is refreshed here instead.
     */
    private void startAudioIntent(Intent intent)
    {
        startService(intent);

        if (!serviceBound)
        {
            serviceStarted = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            refreshSeekBar();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (gotoTrackItem != null)
        {
            // The same rule as updateGotoMenuItem, with one addition: it also requires the
            // playlist to have a current index. It sets visibility directly without invalidating
            // again.
            boolean isVisible = playlist != null && audioService != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    playlist.getCurrentIndex() != -1 &&
                    playlist.getCurrentIndex() != trackIndex;

            gotoTrackItem.setVisible(isVisible);
        }

        // Same visibility rules as updateMenuItems, except that cancel shows for queued downloads
        // as well as running ones. When downloads are disabled or the cache or playlist is
        // missing, all three are hidden.
        if (downloadEnabled && audioCache != null && playlist != null)
        {
            String uri = getCurrentUri();
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean isFileDownloadable = currentItem != null && currentItem.isDownloadable();
            boolean isFileCached = audioCache.isCached(uri);
            boolean isDownloadable = isFileDownloadable && !isFileCached;

            if (downloadItem != null)
            {
                boolean visible = isDownloadable && canDownload(uri);
                downloadItem.setVisible(visible);
            }

            if (cancelDownloadItem != null)
            {
                boolean visible = isDownloadable && isQueuedOrDownloading(uri);
                cancelDownloadItem.setVisible(visible);
            }

            if (deleteItem != null)
            {
                boolean visible = isFileDownloadable && audioCache.isCached(getCurrentUri());
                deleteItem.setVisible(visible);
            }
        }
        else
        {
            if (downloadItem != null)
            {
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null)
            {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu items are captured right after inflation so that updateMenuItems and
        // updateGotoMenuItem can toggle them later.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With share enabled, the item is pinned to the action bar with a share icon; otherwise it
        // is removed from the menu.
        if (showShareItem)
        {
            MenuItem item;

            item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onBackPressed()
    {
        // finish runs first, so this screen ends before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * Built on long-press of the play, pause or buttons view. An uncached downloadable file gets
     * download, cancel, stream, pause and stop entries as its state allows; anything else gets
     * play, pause and stop. Rewind and delete are appended last. With no cache or playlist, only
     * the header is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null)
        {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCache == null || playlist == null)
        {
            return;
        }

        AudioItem currentItem = playlist.getItem(trackIndex);

        boolean isFileDownloadable = currentItem != null && currentItem.isDownloadable();
        boolean isDownloadable = isFileDownloadable && !audioCache.isCached(getCurrentUri());

        if (isDownloadable)
        {
            if (downloadEnabled && canDownload(getCurrentUri()))
            {
                addMenuItemIfMissing(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                addMenuItemIfMissing(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
            }

            if (isQueuedOrDownloading(getCurrentUri()))
            {
                addMenuItemIfMissing(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
            }

            CacheStatus status = getCacheStatus(getCurrentUri());
            // Streaming is offered only when the file is not already streaming, downloading,
            // downloaded, playing or paused. For example, NONE or CANCELLED allow it.
            boolean canStream = status != CacheStatus.STREAMING &&
                    status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED &&
                    status != CacheStatus.PLAYING &&
                    status != CacheStatus.PAUSED;

            if (canStream)
            {
                addMenuItemIfMissing(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
            }

            if (isPlayingCurrentTrack() && audioService.isPlaying())
            {
                addMenuItemIfMissing(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
            }

            if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
            {
                addMenuItemIfMissing(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
            }
        }
        else
        {
            if (audioService == null)
            {
                if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                }
            }
            else
            {
                if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                }

                if (isPlayingCurrentTrack() && audioService.isPlaying())
                {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
                }

                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
                }
            }
        }

        // Rewind appears only after some progress. It reads the seekBar field, which is null until
        // the bar has been looked up.
        if (seekBar != null && seekBar.getProgress() > 0)
        {
            addMenuItemIfMissing(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
        }

        // Delete is offered only for files the cache holds.
        if (audioCache.isCached(getCurrentUri()))
        {
            addMenuItemIfMissing(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // With the cache bound, the download goes straight to it. Otherwise a DOWNLOAD intent
            // with the uri and AUTOPLAY false starts the cache service, so the item still works
            // before the bind connects.
            case R.id.download:
            {
                if (audioCache != null)
                {
                    audioCache.download(getCurrentUri(), false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
            }
            return true;

            case R.id.cancel_download:
            {
                if (audioCache != null)
                {
                    audioCache.cancelDownload(getCurrentUri());
                }
            }
            return true;

            // Same bound or start-intent fallback as download, using the DELETE action.
            case R.id.delete:
            {
                if (audioCache != null)
                {
                    audioCache.delete(getCurrentUri());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
            }
            return true;

            // Builds "title (artist, album, date) uri" and wraps it in listening_to. Parts that
            // are missing, and dates that do not parse, are skipped. For example, title "Ep 5"
            // with artist "Host" and no album or date gives "Ep 5 (Host) " followed by the item's
            // uri. With no playlist, the screen title is shared instead.
            case R.id.share:
            {
                String uri = "";
                String title = getTitle().toString();
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null)
                    {
                        String episodeTitle = item2.title;
                        String artist = item2.artist;
                        String album = item2.album;
                        String date = item2.date;

                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (date != null && date.length() > 0);

                        if (hasArtist || hasAlbum || hasDate)
                        {
                            episodeTitle += " (";

                            if (hasArtist)
                            {
                                episodeTitle += artist;
                                if (hasAlbum)
                                {
                                    episodeTitle += ", " + album;
                                }

                                if (hasDate)
                                {
                                    Date dateValue = DateParser.parse(date);
                                    if (dateValue != null)
                                    {
                                        episodeTitle += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (hasAlbum)
                            {
                                episodeTitle += album;
                                if (hasDate)
                                {
                                    Date dateValue = DateParser.parse(date);
                                    if (dateValue != null)
                                    {
                                        episodeTitle += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (hasDate)
                            {
                                Date dateValue = DateParser.parse(date);
                                if (dateValue != null)
                                {
                                    episodeTitle += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }

                            episodeTitle += ")";
                        }

                        episodeTitle += " ";
                        episodeTitle += item2.uri;

                        uri = episodeTitle;
                    }

                    title = uri;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(shareIntent);
            }
            return true;

            case R.id.preferences:
            {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
            }
            return true;

            // Jumps to the playlist's current item, normally the one the service is on. A toast
            // explains when the playlist has no current item or there is no playlist.
            case R.id.goto_current_track:
            {
                if (playlist != null)
                {
                    int requestedTrack = playlist.getCurrentIndex();
                    if (requestedTrack != -1)
                    {
                        loadTrack(requestedTrack);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            return true;

            // STOP is sent only when the service holds this playlist, so playback of another
            // playlist is left alone.
            case R.id.stop:
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
            }
            return true;

            // Seeks the service to zero and clears the saved position of the playlist's current
            // item. The visible bar is reset only when that item is also the shown track.
            case R.id.rewind:
            {
                if (isPlayingPlaylist())
                {
                    audioService.seekTo(0);

                    if (audioCache != null)
                    {
                        if (playlist != null)
                        {
                            AudioItem item2 = playlist.getCurrentItem();
                            if (item2 != null)
                            {
                                audioCache.setPosition(item2.uri, 0);
                            }
                        }
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case CONTEXT_MENU_STREAM:
            {
                // Forces streaming regardless of the player type preference. Plain Play below uses
                // the preference.
                playEpisode(PlayerType.STREAM);
            }
            break;

            case CONTEXT_MENU_PLAY:
            {
                playEpisode(playerType);
            }
            break;

            // Downloads the shown episode and passes a PendingIntent that opens it for playback. A
            // fresh request code from RequestCodes keeps this PendingIntent distinct from others
            // built for the same target. The intent goes to the bound cache, or is carried in the
            // AUTOPLAY_INTENT extra of a start intent.
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
            {
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null)
                    {
                        int requestCode = RequestCodes.next();
                        PendingIntent intent = Podcast_1604903824_52c04571cf.createPlayPendingIntent(this, playlist, trackIndex, item2.title, requestCode);
                        if (audioCache != null)
                        {
                            audioCache.download(getCurrentUri(), false, true, intent);
                        }
                        else
                        {
                            Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
                            startService(intent2);
                        }
                        break;
                    }
                }
            }
            return true;

            // Pause runs only when the service holds the shown track; pausePlayback checks this
            // again.
            case CONTEXT_MENU_PAUSE:
            {
                if (isPlayingCurrentTrack())
                {
                    pausePlayback();
                }
            }
            return true;

            case CONTEXT_MENU_STOP:
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
            }
            return true;

            // Same steps as the options-menu rewind: seek to zero, clear the current item's saved
            // position, and reset the bar only for the shown track.
            case CONTEXT_MENU_REWIND:
            {
                if (isPlayingPlaylist())
                {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null)
                    {
                        AudioItem item2 = playlist.getCurrentItem();
                        if (item2 != null)
                        {
                            audioCache.setPosition(item2.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
            }
            return true;

            case CONTEXT_MENU_DOWNLOAD:
            {
                if (audioCache != null)
                {
                    audioCache.download(getCurrentUri(), false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
            }
            return true;

            case CONTEXT_MENU_CANCEL_DOWNLOAD:
            {
                if (audioCache != null)
                {
                    audioCache.cancelDownload(getCurrentUri());
                }
            }
            return true;

            case CONTEXT_MENU_DELETE:
            {
                if (audioCache != null)
                {
                    audioCache.delete(getCurrentUri());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
            }
            return true;

            default:
                // Ids not handled here go to the superclass.
                return super.onContextItemSelected(item);
        }

        getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
        return true;
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Restored in onCreate and reloaded by onStart, so a recreated screen shows the same
        // episode.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Inflates the player controls into their stub, wires the click listeners and context menus,
     * resolves themeId and restores trackIndex. It also loads the banner, routes volume keys and
     * applies the theme accent. The playlist itself is mostly resolved later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604903824_52c04571cf_activity_title);

        // The stub and the inflated layout share the music_controls id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID the inflated layout keeps its own id. applyColors later finds it by
            // R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            // Registering a view makes a long-press on it open the context menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

        if (themeId == -1)
        {
            // Resolves this screen's theme slot by the podcast list class name. The result feeds
            // ActivityUtils.getActivityTitle in loadTrack.
            String className = "com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf";
            themeId = ActivityUtils.indexOfActivityClass(this, className);
        }

        if (savedInstanceState != null)
        {
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1)
            {
                loadTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1)
        {
            Intent intent = getIntent();

            if (intent != null)
            {
                int requestedTrack = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604903824_52c04571cf_PlaylistManager.getCurrentPlaylist();
                loadTrack(requestedTrack);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // While this screen is in front, the hardware volume keys control the music stream instead
        // of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 picks the toolbar theme's text colour as the accent.
        applyColors(-1);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Stops the blink ticks so they no longer touch the views of a destroyed activity.
        if (timeBlinker != null)
        {
            timeBlinker.stop();
        }

        super.onDestroy();
    }

    /**
     * setIntent makes later getIntent calls, such as the one in onStart, see the new extras. The
     * newest shared playlist replaces the current one only when the manager has one. A TRACK_INDEX
     * of -1, or a missing one, leaves the shown track unchanged.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            setIntent(intent);

            Playlist pl = Podcast_1604903824_52c04571cf_PlaylistManager.getCurrentPlaylist();
            if (pl != null)
            {
                playlist = pl;
            }

            int requestedTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (requestedTrack != -1)
            {
                loadTrack(requestedTrack);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Resolves the playlist and shows the saved or requested track, then reads the player type
     * preference. It binds AudioService, starts and binds AudioCacheService, and registers each
     * receiver once. The closing refreshSeekBar has effect only when the audio service is already
     * bound; otherwise audioConnection refreshes the bar on connect.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (playlist == null)
        {
            playlist = Podcast_1604903824_52c04571cf_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null)
        {
            if (trackIndex != -1)
            {
                loadTrack(trackIndex);
            }
            else
            {
                Intent intent = getIntent();

                if (intent != null)
                {
                    int requestedTrack = intent.getIntExtra("TRACK_INDEX", -1);
                    if (requestedTrack != -1)
                    {
                        loadTrack(requestedTrack);
                    }
                }
            }
        }

        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, not started. serviceStarted is set before the
        // connection arrives, so a second onStart in the meantime does not bind again.
        if (!serviceBound && !serviceStarted)
        {
            serviceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted)
        {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // The cache service is started as well as bound, so it keeps running after this screen
            // unbinds. BIND_IMPORTANT asks the system to raise it to this client's foreground
            // priority.
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        }
        else if (cacheBound)
        {
            // When the cache is still bound from before, the shared cache file is merged into this
            // screen's file and that file becomes current again, exactly as on a fresh connection.
            if (audioCache != null)
            {
                audioCache.mergeAndDelete(CACHE_FILENAME);
                audioCache.setCurrentFile("Podcast_1604903824_52c04571cf_cache.dat");
            }
        }

        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            // The DEFAULT category is in the filter, so broadcasts carrying that category still
            // match; broadcasts with no categories match in any case.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
            {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
            {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        refreshSeekBar();
    }

    /**
     * Takes the service from a WeakBinder and stops if the service is already gone. It then
     * reconciles playlists: an empty service receives ours, and the same playlist is adopted as
     * the service's instance. A different playlist replaces the service's only when that one is
     * not preparing, playing or paused. Without a playlist of its own, this screen adopts the
     * service's playlist when the service runs player type 2 for this activity class.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override public void onServiceConnected(ComponentName className, IBinder binder)
        {
            WeakBinder wBinder = (WeakBinder) binder;
            audioService = (AudioService) wBinder.reference.get();
            if (audioService == null)
            {
                return;
            }

            serviceBound = true;

            refreshSeekBar();

            if (playlist != null)
            {
                // Is the AudioService playing a different playlist?

                Playlist pl = audioService.getPlaylist();
                if (pl == null || pl.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                else if (playlist.isSamePlaylist(pl))
                {
                    // The service's instance of the same playlist is adopted, so its current index
                    // and state are the ones this screen reads from now on.
                    playlist = pl;
                }
                else if (pl.state != PlaybackState.Preparing && pl.state != PlaybackState.Playing && pl.state != PlaybackState.Paused)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                supportInvalidateOptionsMenu();

                // Despite its name, this flag is true when the service is paused on the shown
                // track. In that case the time text stops blinking.
                boolean playing = audioService != null &&
                        playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == PlaybackState.Paused;

                if (playing)
                {
                    AudioItem audioItem = playlist.getCurrentItem();
                    if (audioItem != null && audioItem.isSameAs(audioService.getCurrentItem()))
                    {
                        stopTimeBlink();
                    }
                }
            }
            else
            {
                Playlist pl = audioService.getPlaylist();
                if (pl != null && pl.size() > 0 && audioService.getPlayerType() == 2)
                {
                    String className2 = getClass().getName();
                    // The playlist is adopted only if it records this activity's class name, or a
                    // name contained in it. That keeps this screen from showing a playlist another
                    // screen started.
                    if (className2.equals(pl.activityClassName) || className2.contains(pl.activityName))
                    {
                        playlist = pl;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override public void onServiceDisconnected(ComponentName arg0)
        {
            // serviceStarted is left as it is, so onStart does not rebind until onStop has cleared
            // both flags.
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * The shared cache file. Its entries are merged into this screen's own cache file whenever the
     * cache connects, and a LOADED event for either file refreshes the menus.
     */
    private static final String CACHE_FILENAME = "audio_cache.dat";
    /**
     * Context menu item ids, each one distinct. onContextItemSelected switches on these same
     * values.
     */
    private static final int CONTEXT_MENU_PLAY = 15;
    private static final int CONTEXT_MENU_STREAM = 14;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REWIND = 18;
    private static final int CONTEXT_MENU_DELETE = 19;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;

    /**
     * Keeps a cache handle even when the weak reference has gone. When the handle is live, the
     * shared file is merged into this screen's file, which then becomes current. Afterwards the
     * shown track's status and the menus are refreshed.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override public void onServiceConnected(ComponentName className, IBinder binder)
        {
            WeakBinder wBinder = (WeakBinder) binder;
            audioCache = (AudioCacheService) wBinder.reference.get();
            cacheBound = true;

            if (audioCache != null)
            {
                audioCache.mergeAndDelete(CACHE_FILENAME);
                audioCache.setCurrentFile("Podcast_1604903824_52c04571cf_cache.dat");

                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null)
                    {
                        refreshCacheStatus(item.uri);

                        boolean playing = audioService != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex;

                        // The saved progress is restored only when the service is not on the shown
                        // track. When it is, the service's live position already drives the seek
                        // bar, and the saved value could be older.
                        if (!playing)
                        {
                            updateCachedProgress(item.uri);
                        }
                    }

                    updateMenuItems();
                }
            }
        }

        @Override public void onServiceDisconnected(ComponentName arg0)
        {
            // The handle is dropped on disconnect. cacheStarted stays set, so onStart does not
            // start the service again until onStop.
            cacheBound = false;
            audioCache = null;
        }
    };
}
