/*
 * Shows one episode from the current podcast playlist and drives its playback and its offline
 * cache entry from the screen, the context menu and the options menu. onStart settles the playlist
 * and the shown track, reads the player preference, binds an audio service and an audio cache
 * service, and registers three local broadcast receivers; onStop reverses each step. The two
 * service connections, the receivers and the user actions all share the playlist and trackIndex
 * fields. They compare broadcast URLs with getCurrentUrl() before touching the seek bar, time
 * labels, status line, play and pause buttons or menu visibility. Playback and cache requests go
 * to the bound service when there is one, or otherwise as intents to AudioCacheService or
 * AudioService.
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

public class Podcast_1604905570_180ddb8f3d_Episode extends MivorioActivity
{
    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray( com.mivorio.dev468896.app500418.R.array.activity_000_classes );
    }

    @Override
    protected final String getActivityType()
    {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString( com.mivorio.dev468896.app500418.R.string.Podcast_1604905570_180ddb8f3d_activity_title );
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return true;
    }

    /**
     * One instance shared by every instance of this activity; isAdEnabled asks it with the fixed
     * key "none" on each call, so no result is cached here.
     */
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
    private static boolean canDownload = true;

    /**
     * Last explicit header colour passed to applyColors; it is not touched while the auto value is
     * passed.
     */
    private int headerColor;
    /**
     * Colour that applyThemeColor applies to the play and pause icon filters and the episode text
     * views; it keeps its previous value when the theme lookup finds no toolbar theme.
     */
    private int tintColor = 0xDFffFFFF;

    /**
     * Options-menu items cached by onCreateOptionsMenu so that updateMenuItems, updateGotoItem and
     * onPrepareOptionsMenu can toggle them without searching the menu; they stay null until the
     * menu is first created, and every user checks for null.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    @Override
    protected final boolean isAdEnabled()
    {
        return licenseChecker.isEnabled( this, "none" );
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView( com.mivorio.dev468896.app500418.R.layout.audio_episode_main );
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner( this, (LinearLayout) findViewById( com.mivorio.dev468896.app500418.R.id.contentAdLayout ) );
    }

    @Override
    protected final void applyColors( int color, int theme )
    {
        if( color != 0xFFffFFFF ) // 0xFFffFFFF = auto
        {
            // Only explicit colours are stored, and the controls bar and the episode header each
            // take it as background when the layout contains them.
            headerColor = color;

            LinearLayout ll = (LinearLayout) findViewById( com.mivorio.dev468896.app500418.R.id.music_controls );

            if( ll != null )
            {
                ll.setBackgroundColor( headerColor );
            }

            ll = (LinearLayout) findViewById( com.mivorio.dev468896.app500418.R.id.episode_header );

            if( ll != null )
            {
                ll.setBackgroundColor( headerColor );
            }
        }

        // Runs for auto and explicit header colours alike, so the icon and text tint always
        // follows the theme argument.
        applyThemeColor( theme );
    }

    /**
     * Read by onCreateOptionsMenu: true pins the share item to the action bar, false removes it
     * from the menu.
     */
    private boolean showShareItem = true;
    /**
     * Position of the podcast list activity's class as found by ActivityUtils; -1 means not looked
     * up yet, so the lookup in onCreate runs once per instance.
     */
    int podcastSlot = -1;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Must be set here, before onStart registers all three receivers with it and onStop
        // unregisters them.
        broadcastManager = LocalBroadcastManager.getInstance( this );

        setActivityTitle( com.mivorio.dev468896.app500418.R.string.Podcast_1604905570_180ddb8f3d_activity_title );

        // Inflate the shareable controls
        ViewStub stub = (ViewStub) findViewById( com.mivorio.dev468896.app500418.R.id.music_controls );

        // The episode controls layout replaces the music_controls stub; if the stub is missing,
        // the lookups below return null and the button fields stay unset until
        // updatePlayPauseButtons tries again.
        if( stub != null )
        {
            stub.setLayoutResource( com.mivorio.dev468896.app500418.R.layout.episode_controls );
            // With NO_ID the inflated root keeps the id given in its own layout and takes no new
            // id from the stub.
            stub.setInflatedId( ViewStub.NO_ID );
            View inflatedView = stub.inflate();

            if( inflatedView == null )
            {
                stub.setVisibility( View.GONE );
            }
        }

        // The buttons are cached in fields shared with updatePlayPauseButtons, which looks them up
        // itself while they are still null.
        if( playButton == null )
        {
            playButton = (ImageButton) findViewById( com.mivorio.dev468896.app500418.R.id.play );
        }

        if( playButton != null )
        {
            // Each button gets its own fixed click listener and a context menu; buttonsView gets
            // only a context menu here, and updatePlayPauseButtons later sets its click listener
            // to match the playback state.
            playButton.setOnClickListener( playClickListener );
            registerForContextMenu( playButton );
        }

        if( pauseButton == null )
        {
            pauseButton = (ImageButton) findViewById( com.mivorio.dev468896.app500418.R.id.pause );
        }

        if( pauseButton != null )
        {
            pauseButton.setOnClickListener( pauseClickListener );
            registerForContextMenu( pauseButton );
        }

        if( buttonsView == null )
        {
            buttonsView = findViewById( com.mivorio.dev468896.app500418.R.id.buttons );
        }

        if( buttonsView != null )
        {
            registerForContextMenu( buttonsView );
        }

        // Find the slot for this activity
        if( podcastSlot == -1 )
        {
            // Looked up by the full class name of the podcast list activity, once per instance
            // because of the -1 check.
            podcastSlot = ActivityUtils.indexOfActivityClass( this, "com.mivorio.dev468896.app500418.Podcast_1604905570_180ddb8f3d" );
        }

        if( savedInstanceState != null )
        {
            // Restores the index saved by onSaveInstanceState, so after a recreation onStart
            // reshows that track and ignores the intent's TRACK_INDEX.
            trackIndex = savedInstanceState.getInt( "Track" );
            if( playlist != null && trackIndex != -1 )
            {
                showTrack( trackIndex );
            }
        }

        if( (playlist != null) && (trackIndex == -1) )
        {
            Intent intent = getIntent();
            if( intent != null )
            {
                int index = intent.getIntExtra( "TRACK_INDEX", -1 );

                playlist = Podcast_1604905570_180ddb8f3d_PlaylistManager.getCurrentPlaylist();

                showTrack( index );
            }
        }

        AdLoader.loadBanner( this, (LinearLayout) findViewById( com.mivorio.dev468896.app500418.R.id.contentAdLayout ) );

        // Hardware volume keys then change the music stream while this screen is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        // Passing 0xFFffFFFF makes applyThemeColor take the text colour from the toolbar theme.
        applyThemeColor( 0xFFffFFFF );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu( menu, v, menuInfo );

        if( menu == null ) return;

        menu.setHeaderTitle( com.mivorio.dev468896.app500418.R.string.audio_context_menu_title );

        // The menu is rebuilt on every long press from the current cache and playback state;
        // without a bound cache service or a playlist it gets only the header title.
        if( (audioCacheService != null) && (playlist != null) )
        {
            // Branch choice: a downloadable item that is not in the cache gets the download,
            // cancel and stream entries, while a cached or non-downloadable item gets the local
            // play entry.
            AudioItem item = playlist.getItem( trackIndex );

            if( (item != null) && item.isDownloadable() && !audioCacheService.isCached( getCurrentUrl() ) )
            {
                // Download entries need the static switch on and a cache status other than QUEUED,
                // DOWNLOADING, DOWNLOADED or PLAYING; for a status of NONE both download entries
                // and the stream entry below are added.
                if( canDownload && isDownloadable( getCurrentUrl() ) )
                {
                    addMenuItem( menu, MENU_DOWNLOAD_AND_PLAY, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download_and_play );
                    addMenuItem( menu, MENU_DOWNLOAD, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download );
                }

                if( isQueuedOrDownloading( getCurrentUrl() ) )
                {
                    addMenuItem( menu, MENU_CANCEL_DOWNLOAD, com.mivorio.dev468896.app500418.R.string.audio_context_menu_cancel_download );
                }

                // Streaming is offered only when the cache reports none of STREAMING, DOWNLOADING,
                // DOWNLOADED, PLAYING or PAUSED for the shown URL.
                boolean canStream = false;
                CacheStatus status;

                if( (audioCacheService != null)
                        && ((status = getCacheStatus( getCurrentUrl() )) != CacheStatus.STREAMING)
                        && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING)
                        && (status != CacheStatus.PAUSED) )
                {
                    canStream = true;
                }

                if( canStream )
                {
                    addMenuItem( menu, MENU_STREAM, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stream );
                }

                // isPlayingCurrentTrack is true only with a bound audioService, so the direct
                // service calls in this condition and the next run only when the service exists.
                if( isPlayingCurrentTrack() && audioService.isPlaying() )
                {
                    addMenuItem( menu, MENU_PAUSE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause );
                }

                if( isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()) )
                {
                    addMenuItem( menu, MENU_STOP, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop );
                }
            }
            else
            {
                if( audioService != null )
                {
                    if( !isPlayingCurrentTrack() || !audioService.isPlaying() )
                    {
                        addMenuItem( menu, MENU_PLAY_LOCAL, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play );
                    }

                    if( isPlayingCurrentTrack() && audioService.isPlaying() )
                    {
                        addMenuItem( menu, MENU_PAUSE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause );
                    }

                    if( isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()) )
                    {
                        addMenuItem( menu, MENU_STOP, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop );
                    }
                }
                else
                {
                    // Here audioService is null, so isPlayingCurrentTrack returns false, the first
                    // operand is true and the service is never dereferenced; the play entry is
                    // always added in this branch.
                    if( !isPlayingCurrentTrack() || !audioService.isPlaying() )
                    {
                        addMenuItem( menu, MENU_PLAY_LOCAL, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play );
                    }
                }
            }

            // Rewind is offered once the seek bar has moved past zero, based only on the bar's
            // progress.
            if( (seekBar != null) && (seekBar.getProgress() > 0) )
            {
                addMenuItem( menu, MENU_REWIND, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind );
            }

            if( audioCacheService.isCached( getCurrentUrl() ) )
            {
                addMenuItem( menu, MENU_DELETE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_delete );
            }
        }
    }

    /**
     * Adds an item only if no item with that id is in the menu yet, so repeated offers of one
     * action leave a single entry.
     */
    static private void addMenuItem( ContextMenu menu, int menuId, int resourceId )
    {
        if( menu.findItem( menuId ) == null )
        {
            menu.add( 0, menuId, 0, resourceId );
        }
    }

    /**
     * Context-menu ids. MENU_DOWNLOAD is 1 + 11 = 12, so the nine ids run from 11 to 19 without a
     * clash, which both addMenuItem and the switch in onContextItemSelected depend on.
     */
    private final static int MENU_STREAM = 14;
    private final static int MENU_PLAY_LOCAL = 15;
    private final static int MENU_DOWNLOAD = 1 + 11;
    private final static int MENU_DOWNLOAD_AND_PLAY = 11;
    private final static int MENU_CANCEL_DOWNLOAD = 13;
    private final static int MENU_PAUSE = 16;
    private final static int MENU_STOP = 17;
    private final static int MENU_REWIND = 18;
    private final static int MENU_DELETE = 19;

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        Intent intent;

        // Cases that break fall through to the final return true, cases that return do so
        // directly, and unknown ids go to the base class.
        switch( item.getItemId() )
        {
            case MENU_DOWNLOAD_AND_PLAY:
            {
                if( playlist != null )
                {
                    AudioItem audioItem;

                    // The pending intent is built for this playlist, track and title with a fresh
                    // request code from RequestCodes, then handed to the cache with the download
                    // request.
                    if( (audioItem = playlist.getItem( trackIndex )) != null )
                    {
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1604905570_180ddb8f3d.buildPlayPendingIntent( this, playlist, trackIndex,
                                audioItem.title, requestCode );

                        if( audioCacheService != null )
                        {
                            audioCacheService.download( getCurrentUrl(), false, true, pendingIntent );
                        }
                        else
                        {
                            // Without a bound cache service the same request goes to
                            // AudioCacheService as a DOWNLOAD intent carrying the URL, AUTOPLAY
                            // true and the pending intent as extras.
                            intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class );

                            intent.putExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl() );
                            intent.putExtra( "com.mivorio.dev468896.app500418.extra.AUTOPLAY", true );
                            intent.putExtra( "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent );

                            startService( intent );
                        }
                    }
                }
            }
            break;
            case MENU_DOWNLOAD:
            {
                // Plain download: the second argument is false here, and the intent fallback sends
                // AUTOPLAY false.
                if( audioCacheService != null )
                {
                    audioCacheService.download( getCurrentUrl(), false );
                }
                else
                {
                    intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                            AudioCacheService.class );

                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl() );
                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.AUTOPLAY", false );
                    startService( intent );
                }
            }
            return true;
            case MENU_STREAM:
                // Streams whatever the saved player preference is, while MENU_PLAY_LOCAL uses the
                // playMode read in onStart.
                startPlayback( PlayerType.STREAM );
                break;
            case MENU_PLAY_LOCAL:
                startPlayback( playMode );
                break;
            case MENU_CANCEL_DOWNLOAD:
            {
                // Cancelling needs the bound service; there is no intent fallback, so without it
                // this item changes nothing.
                if( audioCacheService != null )
                {
                    audioCacheService.cancelDownload( getCurrentUrl() );
                }
            }
            return true;
            case MENU_PAUSE:
            {
                if( isPlayingCurrentTrack() )
                {
                    pausePlayback();
                }
            }
            return true;
            case MENU_STOP:
            {
                // STOP is sent only when the service holds this activity's playlist, so audio from
                // another playlist is left alone.
                if( isPlaylistActive() )
                {
                    intent = new Intent( "com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(),
                            AudioService.class );
                    startService( intent );
                }
            }
            break;
            case MENU_REWIND:
            {
                // Rewind moves the service to zero and clears the stored position of the
                // playlist's current item, then resets the seek bar and time label only when the
                // shown track is the one playing.
                if( isPlaylistActive() )
                {
                    audioService.seekTo( 0 );

                    if( audioCacheService != null )
                    {
                        AudioItem audioItem;

                        if( (playlist != null) && ((audioItem = playlist.getCurrentItem()) != null) )
                        {
                            audioCacheService.setPosition( audioItem.uri, 0 );
                        }
                    }

                    if( getSeekBar() != null )
                    {
                        if( isPlayingCurrentTrack() )
                        {
                            seekBar.setProgress( 0 );
                            setCurrentTime( "0:00" );
                        }
                    }
                }
            }
            break;
            case MENU_DELETE:
            {
                if( audioCacheService != null )
                {
                    audioCacheService.delete( getCurrentUrl() );
                }
                else
                {
                    intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
                            AudioCacheService.class );

                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl() );

                    startService( intent );
                }
            }
            return true;
            default:
                return super.onContextItemSelected( item );
        }

        getString( com.mivorio.dev468896.app500418.R.string.Podcast_1604905570_180ddb8f3d_activity_title );

        return true;
    }

    /**
     * True when the bound service holds the same playlist as this activity, as
     * Playlist.isSamePlaylist judges it; it says nothing about which track the service is on.
     */
    private boolean isPlaylistActive()
    {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist( audioService.getPlaylist() );
    }

    /**
     * Adds to isPlaylistActive the check that the service's current index equals the shown
     * trackIndex, e.g. the service on index 3 while track 3 is shown.
     */
    private boolean isPlayingCurrentTrack()
    {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist( audioService.getPlaylist() )
                && (audioService.currentIndex == trackIndex);
    }

    /**
     * Compares with the playlist's own current index rather than the service's, and needs no bound
     * service.
     */
    private boolean isAtCurrentIndex()
    {
        return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * When the service is on the shown track, marks its cache entry PAUSED before sending the
     * PAUSE intent; for any other track the call does nothing.
     */
    private void pausePlayback()
    {
        if( (audioService != null) && (playlist != null) )
        {
            if( playlist.isSamePlaylist( audioService.getPlaylist() ) && (audioService.currentIndex == trackIndex) )
            {
                if( audioCacheService != null )
                {
                    audioCacheService.setStatus( getCurrentUrl(), CacheStatus.PAUSED );
                }

                Intent intent = new Intent( "com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(),
                        AudioService.class );

                startService( intent );
            }
        }
    }

    /**
     * Gives the shown track's URI, or the empty string when there is no playlist or trackIndex has
     * no item; broadcast handlers require non-empty URLs, so with no track shown none of them
     * match.
     */
    private String getCurrentUrl()
    {
        String currentUrl = "";
        AudioItem audioItem;

        if( (playlist != null) && ((audioItem = playlist.getItem( trackIndex )) != null) )
        {
            currentUrl = audioItem.uri;
        }

        return currentUrl;
    }

    /**
     * Seek bar progress in milliseconds, or 0 when the layout has no seek bar; startPlayback uses
     * it as the start offset.
     */
    private int getSeekPosition()
    {
        if( getSeekBar() != null )
        {
            return seekBar.getProgress();
        }

        return 0;
    }

    /**
     * Does nothing for an invalid trackIndex. Otherwise it hands this playlist to the bound
     * service with player type 2 and autoplay on. Local files and assets play directly. Remote,
     * non-live, downloadable items play from the cache when cached, stream when STREAM is asked,
     * or else start a download. A remote item that is live or not downloadable starts nothing
     * here.
     */
    private void startPlayback( PlayerType playerType )
    {
        if( (playlist != null) && playlist.isValidIndex( trackIndex ) )
        {
            if( audioService != null )
            {
                audioService.setPlaylist( playlist );
                audioService.playerType = 2;
                audioService.setAutoPlay( true );
            }

            AudioItem audioItem = playlist.getItem( trackIndex );

            if( audioItem != null )
            {
                if( !audioItem.isLocalFile() && !audioItem.isAsset() )
                {
                    if( !audioItem.isLiveStream() && audioItem.isDownloadable() )
                    {
                        if( audioCacheService != null )
                        {
                            // Cached: plays from the seek bar position and stores that position in
                            // the cache; STREAMING is shown only if the service is already
                            // streaming this URL, otherwise PLAYING.
                            if( audioCacheService.isCached( audioItem.uri ) )
                            {
                                Intent intent = new Intent( "com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class );
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex );
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2 );
                                // The position is read once and used for both the SEEK_TO extra
                                // and the cache entry, so the two agree.
                                int seekTo = getSeekPosition();
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo );
                                audioCacheService.setPosition( audioItem.uri, seekTo );
                                showCacheStatus( ((audioService != null) && isCurrentTrack( audioService.getCurrentItem().uri )
                                        && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING );
                                startAudioService( intent );
                            }
                            else if( playerType == PlayerType.STREAM )
                            {
                                // Streaming request with the same PLAY intent; the shown guess is
                                // reversed, PLAYING only if the service is on this URL and playing
                                // a local file.
                                Intent intent = new Intent( "com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class );
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex );
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2 );
                                int seekTo = getSeekPosition();
                                intent.putExtra( "com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo );
                                audioCacheService.setPosition( audioItem.uri, seekTo );
                                showCacheStatus( ((audioService != null) && isCurrentTrack( audioService.getCurrentItem().uri )
                                        && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING );
                                startAudioService( intent );
                            }
                            else if( isDownloadable( audioItem.uri ) )
                            {
                                // Neither cached nor asked to stream: the item is downloaded if
                                // its cache status allows, after the seek position is stored where
                                // refreshPlayback and restoreDownloadProgress read it back.
                                String url = audioItem.uri;

                                if( (url != null) && (url.length() > 0) )
                                {
                                    // Unavailable storage or a download call that returns false
                                    // each end in a long toast and nothing else.
                                    if( StorageUtils.isStorageAvailable() )
                                    {
                                        audioCacheService.setPosition( audioItem.uri, getSeekPosition() );

                                        if( !audioCacheService.download( url, true ) )
                                        {
                                            Toast.makeText( this,
                                                    com.mivorio.dev468896.app500418.R.string.error_unable_to_start_download,
                                                    Toast.LENGTH_LONG ).show();
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText( this,
                                                com.mivorio.dev468896.app500418.R.string.error_external_storage_not_available,
                                                Toast.LENGTH_LONG ).show();
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Without a bound cache service a downloadable remote item cannot be
                            // checked or fetched here, so only an error toast is shown.
                            Toast.makeText( this, com.mivorio.dev468896.app500418.R.string.error_unable_to_access_cache,
                                    Toast.LENGTH_LONG ).show();
                        }
                    }
                }
                else
                {
                    // Local files and assets skip the cache checks; their position is still stored
                    // when the cache service is bound, and PLAYING is shown at once.
                    Intent intent = new Intent( "com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class );
                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex );
                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2 );
                    int seekTo = getSeekPosition();
                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo );
                    if( audioCacheService != null )
                    {
                        audioCacheService.setPosition( audioItem.uri, seekTo );
                    }
                    showCacheStatus( CacheStatus.PLAYING );
                    startAudioService( intent );
                }
            }
        }
    }

    /**
     * Click handler for the play button and, while not playing, for the buttons area; it starts
     * playback with playMode from the preferences.
     */
    private class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick( View view )
        {
            startPlayback( playMode );
            getString( com.mivorio.dev468896.app500418.R.string.Podcast_1604905570_180ddb8f3d_activity_title );
        }
    }

    /**
     * Pauses through pausePlayback, which acts only when the shown track is the one the service is
     * on.
     */
    private class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick( View view )
        {
            pausePlayback();
        }
    }

    /**
     * Runs when an intent reaches an existing instance; setIntent makes later getIntent calls,
     * such as the one in onStart, see this intent.
     */
    @Override
    public void onNewIntent( Intent newIntent )
    {
        if( newIntent != null )
        {
            setIntent( newIntent );

            // The manager's playlist replaces the current one only if it is not null, and a
            // TRACK_INDEX of -1 or a missing extra keeps the shown track.
            Playlist newPlaylist = Podcast_1604905570_180ddb8f3d_PlaylistManager.getCurrentPlaylist();

            if( newPlaylist != null )
            {
                playlist = newPlaylist;
            }

            int newIndex = newIntent.getIntExtra( "TRACK_INDEX", -1 );

            if( newIndex != -1 )
            {
                showTrack( newIndex );
            }
        }
    }

    /**
     * Order matters: the playlist and track are settled first so that the connection callbacks and
     * refreshPlayback find them, then playMode is read, both services are bound, the receivers are
     * registered and the playback views are refreshed.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if( playlist == null )
        {
            playlist = Podcast_1604905570_180ddb8f3d_PlaylistManager.getCurrentPlaylist();
        }

        if( playlist != null )
        {
            int newIndex;

            // A remembered trackIndex, from saved state or an earlier start, wins over the
            // intent's TRACK_INDEX; -1 from both shows no track.
            if( trackIndex != -1 )
            {
                newIndex = trackIndex;
            }
            else
            {
                Intent intent = getIntent();
                if( intent != null )
                {
                    newIndex = intent.getIntExtra( "TRACK_INDEX", -1 );
                }
                else newIndex = -1;
            }

            if( newIndex != -1 )
            {
                showTrack( newIndex );
            }
        }

        // Read again on each start, so a change made on the preferences screen applies on return.
        playMode = PodcastPreferences.getPlayerType( this );

        // The binding flag is set before bindService, so another onStart or startAudioService does
        // not bind again before the connection callback marks the service bound.
        if( !audioServiceBound && !audioServiceBinding )
        {
            audioServiceBinding = true;
            Intent intent;
            intent = new Intent( "com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(),
                    AudioService.class );
            intent.putExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2 );
            bindService( intent, audioConnection, BIND_AUTO_CREATE );
        }

        if( !audioCacheBound && !audioCacheBinding )
        {
            audioCacheBinding = true;
            Intent intent;
            intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class );
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds from it.
            startService( intent );
            bindService( intent, audioCacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT );
        }
        else if( audioCacheBound && (audioCacheService != null) )
        {
            // Already bound from an earlier start, so the connection callback that normally
            // switches the cache file will not run again; the same merge and switch happen here in
            // the same order.
            audioCacheService.mergeAndDelete( "audio_cache.dat" );
            audioCacheService.setCurrentFile( "Podcast_1604905570_180ddb8f3d_cache.dat" );
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and clears the field, so there is one registration per started period.
        if( audioReceiver == null )
        {
            IntentFilter filter = new IntentFilter( "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED" );
            filter.addAction( "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            filter.addAction( "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED" );
            filter.addAction( "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED" );
            filter.addAction( "com.mivorio.dev468896.app500418.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            audioReceiver = new AudioServiceReceiver();
            if( audioReceiver != null )
            {
                broadcastManager.registerReceiver( audioReceiver, filter );
            }
        }

        if( downloadReceiver == null )
        {
            IntentFilter filter = new IntentFilter( "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED" );
            filter.addAction( "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS" );
            filter.addAction( "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED" );
            filter.addAction( "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            downloadReceiver = new FileDownloaderReceiver();
            if( downloadReceiver != null )
            {
                broadcastManager.registerReceiver( downloadReceiver, filter );
            }
        }

        if( audioCacheReceiver == null )
        {
            IntentFilter filter = new IntentFilter( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED" );
            filter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE" );
            filter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED" );
            filter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING" );
            filter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE" );
            filter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED" );
            filter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED" );
            filter.addAction( "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if( audioCacheReceiver != null )
            {
                broadcastManager.registerReceiver( audioCacheReceiver, filter );
            }
        }

        // Uses whatever services are bound now; if the audio service is not bound yet, it changes
        // nothing and the connection callback calls it again.
        refreshPlayback();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The cache service is handed to AudioCacheService.release before its connection is
        // dropped below; the field is passed as it stands.
        AudioCacheService.release( this, audioCacheService );

        // Unbinds when a bind is only pending as well, since bindService has already been called
        // in that case; the cache connection below is unbound only once bound.
        if( audioServiceBound || audioServiceBinding )
        {
            unbindService( audioConnection );
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if( audioCacheBound )
        {
            unbindService( audioCacheConnection );
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }

        if( audioReceiver != null )
        {
            broadcastManager.unregisterReceiver( audioReceiver );
            audioReceiver = null;
        }

        if( downloadReceiver != null )
        {
            broadcastManager.unregisterReceiver( downloadReceiver );
            downloadReceiver = null;
        }

        if( audioCacheReceiver != null )
        {
            broadcastManager.unregisterReceiver( audioCacheReceiver );
            audioCacheReceiver = null;
        }

        //Release view references
        statusText = null;
        // With these references cleared they are looked up again after a restart, and the
        // progressUpdater runnable stops at its next tick because seekBar is null.
        seekBar = null;
    }

    @Override
    public void onDestroy()
    {
        // The blink timer lives as long as the activity, since startBlinking and stopBlinking only
        // toggle it; it is shut down here.
        if( blinkTimer != null )
        {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // Saved as -1 when no track has been shown; onCreate reads it back under the same key.
        outState.putInt( "Track", trackIndex );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( com.mivorio.dev468896.app500418.R.menu.podcast_episode_options_menu, menu );

        gotoCurrentItem = menu.findItem( com.mivorio.dev468896.app500418.R.id.goto_current_track );
        downloadItem = menu.findItem( com.mivorio.dev468896.app500418.R.id.download );
        cancelDownloadItem = menu.findItem( com.mivorio.dev468896.app500418.R.id.cancel_download );
        deleteItem = menu.findItem( com.mivorio.dev468896.app500418.R.id.delete );

        // The share item is pinned to the action bar with a share icon when showShareItem is set,
        // and removed from the menu otherwise.
        if( showShareItem )
        {
            MenuItem shareItem = menu.findItem( com.mivorio.dev468896.app500418.R.id.share );

            if( shareItem != null )
            {
                shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

                if( shareItem != null )
                {
                    shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                    shareItem.setIcon( com.mivorio.dev468896.app500418.R.drawable.ic_share_black_24dp );
                }
            }
        }
        else
        {
            menu.removeItem( com.mivorio.dev468896.app500418.R.id.share );
        }

        return super.createOptionsMenu( inflater, menu );
    }

    /**
     * Toggles the download, cancel and delete items and asks for a menu rebuild only when at least
     * one visibility actually changed, so frequent callers such as the progress receiver do not
     * invalidate the menu on every broadcast.
     */
    private void updateMenuItems()
    {
        boolean needInvalidate = false;

        if( (audioCacheService != null) && (playlist != null) )
        {
            String currentUrl = getCurrentUrl();
            boolean isCached = false;

            AudioItem audioItem;

            if( (audioItem = playlist.getItem( trackIndex )) != null )
            {
                // The local is true when the item is downloadable and not yet in the cache, e.g.
                // true for a downloadable episode with no cache entry and false for a cached one.
                isCached = audioItem.isDownloadable() && !audioCacheService.isCached( currentUrl );
            }

            if( downloadItem != null )
            {
                boolean shouldBeVisible = isCached && isDownloadable( currentUrl );

                if( downloadItem.isVisible() != shouldBeVisible )
                {
                    downloadItem.setVisible( shouldBeVisible );
                    needInvalidate = true;
                }
            }

            if( cancelDownloadItem != null )
            {
                // Here the cancel item shows only while the status is DOWNLOADING, whereas
                // onPrepareOptionsMenu also shows it for QUEUED.
                boolean shouldBeVisible = isCached && isDownloading( currentUrl );

                if( cancelDownloadItem.isVisible() != shouldBeVisible )
                {
                    cancelDownloadItem.setVisible( shouldBeVisible );
                    needInvalidate = true;
                }
            }

            // Delete needs a downloadable item that the cache already holds.
            if( deleteItem != null )
            {
                boolean shouldBeVisible = (audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached( getCurrentUrl() );

                if( deleteItem.isVisible() != shouldBeVisible )
                {
                    deleteItem.setVisible( shouldBeVisible );
                    needInvalidate = true;
                }
            }
        }
        else
        {
            // Without a cache service or a playlist all three items are hidden, again invalidating
            // only when one was visible.
            if( (downloadItem != null) && downloadItem.isVisible() )
            {
                downloadItem.setVisible( false );
                needInvalidate = true;
            }

            if( (cancelDownloadItem != null) && cancelDownloadItem.isVisible() )
            {
                cancelDownloadItem.setVisible( false );
                needInvalidate = true;
            }

            if( (deleteItem != null) && deleteItem.isVisible() )
            {
                deleteItem.setVisible( false );
                needInvalidate = true;
            }
        }

        if( needInvalidate )
        {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Shows the go-to-current item when the service is bound, a track is shown, the service holds
     * this playlist and the playlist's current index differs from the shown track, e.g. track 2
     * playing while track 5 is shown.
     */
    private void updateGotoItem()
    {
        if( gotoCurrentItem != null )
        {
            boolean isItemVisible = gotoCurrentItem.isVisible();
            boolean shouldItemBeVisible = (audioService != null) && (trackIndex != -1) && isPlaylistActive() && !isAtCurrentIndex();

            if( (isItemVisible != shouldItemBeVisible) )
            {
                gotoCurrentItem.setVisible( shouldItemBeVisible );
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Preferences and share build an intent and break to startActivity at the end; every other
     * handled item returns directly.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Handle item selection
        Intent intent;

        switch( item.getItemId() )
        {
            case com.mivorio.dev468896.app500418.R.id.preferences:
                intent = new Intent( this, PodcastPreferences.class );
                break;
            case com.mivorio.dev468896.app500418.R.id.share:
                String shareText = "";
                // The title is used only when there is no playlist; with a playlist but no item at
                // trackIndex the share text stays empty.
                String defaultText = getTitle().toString();
                if( playlist != null )
                {
                    AudioItem item2 = playlist.getItem( trackIndex );

                    if( item2 != null )
                    {
                        String title = item2.title;
                        String artist = item2.artist;
                        String album = item2.album;
                        String date = item2.date;

                        boolean hasArtist = (artist != null) && (artist.length() > 0);
                        boolean hasAlbum = (album != null) && (album.length() > 0);
                        boolean hasDate = (date != null) && (date.length() > 0);

                        String payload = title;

                        // Builds "title (details) uri" with artist, album and date in that order,
                        // separated by commas, the date formatted by DateUtils and dropped if
                        // DateParser cannot parse it. E.g. artist A and album B with no date give
                        // "T (A, B) uri", an album alone gives "T (B) uri", and none of the three
                        // gives "T uri".
                        if( hasArtist || hasAlbum || hasDate )
                        {
                            String details = title + " (";

                            if( hasArtist )
                            {
                                details += artist;
                                if( hasAlbum )
                                {
                                    details += ", " + album;
                                }
                                if( hasDate )
                                {
                                    Date d = DateParser.parse( date );
                                    if( d != null )
                                    {
                                        details += ", " + DateUtils.formatDateTime( this, d.getTime(), 524304 );
                                    }
                                }
                            }
                            else if( hasAlbum )
                            {
                                details += album;
                                if( hasDate )
                                {
                                    Date d = DateParser.parse( date );
                                    if( d != null )
                                    {
                                        details += ", " + DateUtils.formatDateTime( this, d.getTime(), 524304 );
                                    }
                                }
                            }
                            else if( hasDate )
                            {
                                // With only a date, it follows the opening bracket with no comma;
                                // if that date cannot be parsed the text becomes "T () uri".
                                Date d = DateParser.parse( date );
                                if( d != null )
                                {
                                    details += DateUtils.formatDateTime( this, d.getTime(), 524304 );
                                }
                            }

                            payload = details + ")";
                        }

                        payload += " ";
                        payload += item2.uri;
                        shareText = payload;
                    }
                }
                else
                {
                    shareText = defaultText;
                }
                intent = new Intent( Intent.ACTION_SEND );
                intent.setType( "text/plain" );
                // The composed text is placed into the listening_to string resource and sent as a
                // plain-text ACTION_SEND intent.
                intent.putExtra( Intent.EXTRA_TEXT, getString( com.mivorio.dev468896.app500418.R.string.listening_to, shareText ) );
                break;
            case com.mivorio.dev468896.app500418.R.id.download:
                // Same path as the context menu's plain download, with no autoplay.
                if( audioCacheService != null )
                {
                    audioCacheService.download( getCurrentUrl(), false );
                }
                else
                {
                    intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                            AudioCacheService.class );

                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl() );
                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.AUTOPLAY", false );
                    startService( intent );
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.cancel_download:
                if( audioCacheService != null )
                {
                    audioCacheService.cancelDownload( getCurrentUrl() );
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.goto_current_track:
                // Jumps to the playlist's current index; -1 there, or no playlist, gives a toast
                // instead.
                int currentIndex = -1;
                if( playlist != null )
                {
                    currentIndex = playlist.getCurrentIndex();

                    if( currentIndex != -1 )
                    {
                        showTrack( currentIndex );
                    }
                    else
                    {
                        Toast.makeText( this, com.mivorio.dev468896.app500418.R.string.no_current_track, Toast.LENGTH_LONG ).show();
                    }
                }
                else
                {
                    Toast.makeText( this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                }
                return true;
            case com.mivorio.dev468896.app500418.R.id.stop:
            {
                // Same guard as the context-menu stop: only this activity's playlist is stopped.
                if( isPlaylistActive() )
                {
                    Intent iStop = new Intent( "com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(),
                            AudioService.class );
                    startService( iStop );
                }
            }
            return true;
            case com.mivorio.dev468896.app500418.R.id.rewind:
            {
                // Same steps as the context-menu rewind.
                if( isPlaylistActive() )
                {
                    audioService.seekTo( 0 );

                    if( audioCacheService != null )
                    {
                        AudioItem audioItem;

                        if( (playlist != null) && ((audioItem = playlist.getCurrentItem()) != null) )
                        {
                            audioCacheService.setPosition( audioItem.uri, 0 );
                        }
                    }

                    if( getSeekBar() != null )
                    {
                        if( isPlayingCurrentTrack() )
                        {
                            seekBar.setProgress( 0 );
                            setCurrentTime( "0:00" );
                        }
                    }
                }
            }
            return true;
            case com.mivorio.dev468896.app500418.R.id.delete:
            {
                if( audioCacheService != null )
                {
                    audioCacheService.delete( getCurrentUrl() );
                }
                else
                {
                    intent = new Intent( "com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
                            AudioCacheService.class );

                    intent.putExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl() );

                    startService( intent );
                }
            }
            return true;
            default:
                return super.onOptionsItemSelected( item );
        }

        startActivity( intent );

        return true;
    }

    /**
     * Recomputed each time the menu is prepared, unlike updateMenuItems, which only changes what
     * differs; here the download items also need the canDownload switch.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        if( gotoCurrentItem != null )
        {
            if( (playlist != null) && (audioService != null) )
            {
                boolean isCurrentPlaylist = playlist.isSamePlaylist( audioService.getPlaylist() );
                int currentIndex = playlist.getCurrentIndex();

                // Visible only when the service holds this playlist, the playlist has a current
                // index, and that index is not the shown track.
                gotoCurrentItem.setVisible( isCurrentPlaylist && (currentIndex != -1) && (currentIndex != trackIndex) );
            }
            else
            {
                gotoCurrentItem.setVisible( false );
            }
        }

        if( canDownload && (audioCacheService != null) && (playlist != null) )
        {
            String currentUrl = getCurrentUrl();
            AudioItem audioItem;
            boolean isCached = false;

            if( (audioItem = playlist.getItem( trackIndex )) != null )
            {
                // Same meaning as in updateMenuItems: downloadable and not yet in the cache.
                isCached = audioItem.isDownloadable() && !audioCacheService.isCached( currentUrl );
            }

            if( downloadItem != null )
            {
                downloadItem.setVisible( isCached && isDownloadable( currentUrl ) );
            }

            if( cancelDownloadItem != null )
            {
                cancelDownloadItem.setVisible( isCached && isQueuedOrDownloading( currentUrl ) );
            }

            if( deleteItem != null )
            {
                deleteItem.setVisible( (audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached( getCurrentUrl() ) );
            }
        }
        else
        {
            if( downloadItem != null )
            {
                downloadItem.setVisible( false );
            }

            if( cancelDownloadItem != null )
            {
                cancelDownloadItem.setVisible( false );
            }

            if( deleteItem != null )
            {
                deleteItem.setVisible( false );
            }
        }

        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    /**
     * audioServiceBound is set by the connection callback and audioServiceBinding covers the gap
     * between bindService and that callback; onStop clears both together with the service
     * reference.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private AudioService audioService;
    /**
     * The playlist and the shown index are the state every handler here reads; trackIndex stays -1
     * until showTrack accepts an index that has an item.
     */
    private Playlist playlist;
    private int trackIndex = -1;

    /**
     * Starts the service with the intent, then binds with the same intent if not bound yet; when
     * already bound no connection callback follows, so the views are refreshed here.
     */
    private void startAudioService( Intent intent )
    {
        startService( intent );
        if( !audioServiceBound )
        {
            audioServiceBinding = true;
            bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
        }
        else
        {
            refreshPlayback();
        }
    }

    /**
     * Default until onStart replaces it with the stored preference.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Created with the activity on the main thread's looper and used to post the delayed status
     * update after a cache deletion.
     */
    private final Handler handler = new Handler();

    /**
     * Handles downloader progress, cancel and error broadcasts for the shown track's URL only;
     * broadcasts for other URLs are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();

            if( "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals( action ) )
            {
                String fromUrl = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if( (fromUrl != null) && (fromUrl.length() > 0) && fromUrl.equals( getCurrentUrl() ) )
                {
                    long progress = intent.getLongExtra( "com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0 );
                    long total = intent.getLongExtra( "com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0 );
                    // With a known total the status reads "x of y" and the bar tracks bytes: 500
                    // of 2000 keeps it visible, 2000 of 2000 hides it. A total of 0 means the size
                    // is unknown, and only the byte count is shown.
                    if( total > 0 )
                    {
                        setStatusText( FormatUtils.formatByteRange( context, progress, total,
                                context.getString( com.mivorio.dev468896.app500418.R.string.downloading_x_of_y_bytesize ) ) );
                        int iProgress = FormatUtils.toIntExact( progress );
                        int iTotal = FormatUtils.toIntExact( total );

                        if( downloadProgress == null )
                        {
                            downloadProgress = ((ProgressBar) findViewById( com.mivorio.dev468896.app500418.R.id.download_progress ));
                        }

                        if( downloadProgress != null )
                        {
                            downloadProgress.setMax( iTotal );
                            downloadProgress.setProgress( iProgress );
                            downloadProgress.setVisibility( (iProgress < iTotal) ? View.VISIBLE : View.GONE );
                        }
                    }
                    else
                    {
                        setStatusText(
                                FormatUtils.formatByteSize(
                                        context,
                                        progress,
                                        context.getString( com.mivorio.dev468896.app500418.R.string.downloading_x_bytesize )
                                )
                        );
                    }
                    // Menu visibility is rechecked on each progress broadcast; updateMenuItems
                    // invalidates only when something changed.
                    updateMenuItems();
                }
            }
            else if( "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals( action ) )
            {
                String fromUrl = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if( (fromUrl != null) && (fromUrl.length() > 0) && fromUrl.equals( getCurrentUrl() ) )
                {
                    showCacheStatus( CacheStatus.CANCELLED );
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if( "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals( action ) )
            {
                String fromUrl = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if( (fromUrl != null) && (fromUrl.length() > 0) && fromUrl.equals( getCurrentUrl() ) )
                {
                    String errorMessage = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE" );
                    // A non-empty downloader message is shown inside the error_message text;
                    // otherwise the generic ERROR label is used.
                    if( (errorMessage != null) && (errorMessage.length() > 0) )
                    {
                        setStatusText( context.getString( com.mivorio.dev468896.app500418.R.string.error_message, errorMessage ) );
                    }
                    else
                    {
                        showCacheStatus( CacheStatus.ERROR );
                    }

                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    private FileDownloaderReceiver downloadReceiver;
    private boolean blinkVisible;
    private LocalBroadcastManager broadcastManager;

    /**
     * Takes the service from the WeakBinder reference; if that reference is cleared it returns
     * early without marking the connection bound.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName name, IBinder service )
        {
            WeakBinder binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();

            if( audioService == null ) return;

            audioServiceBound = true;

            // Refreshes before the playlists are reconciled, so the views first show the service
            // as it was when bound.
            refreshPlayback();

            if( playlist != null )
            {
                Playlist serviceList = audioService.getPlaylist();

                // A service holding the same playlist has its instance adopted, so both share
                // indices and state. A service holding a different playlist keeps it while
                // Preparing, Playing or Paused and otherwise gets this activity's playlist, as
                // does a service whose playlist is null or empty.
                if( (serviceList != null) && (serviceList.size() != 0) )
                {
                    if( playlist.isSamePlaylist( serviceList ) )
                    {
                        playlist = serviceList;
                    }
                    else if( (serviceList.state != PlaybackState.Preparing) && (serviceList.state != PlaybackState.Playing)
                            && (serviceList.state != PlaybackState.Paused) )
                    {
                        //Swap out the old playlist
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 2;
                    }
                }
                else
                {
                    audioService.setPlaylist( playlist );
                    audioService.playerType = 2;
                }

                supportInvalidateOptionsMenu();

                // When the shown track is the playlist's current one and the service is paused on
                // that same item, the time label stops blinking.
                if( (audioService != null) && ((playlist.getCurrentIndex() == trackIndex)
                        && (audioService.state == PlaybackState.Paused)) )
                {
                    AudioItem stoppedTrack = playlist.getCurrentItem();
                    if( (stoppedTrack != null) && stoppedTrack.isSameAs( audioService.getCurrentItem() ) )
                    {
                        stopBlinking();
                    }
                }
            }
            else
            {
                // With no playlist of its own, the activity takes the service's non-empty playlist
                // if the player type is 2 and the playlist names this activity, by an equal class
                // name or by containing its activityName, and then shows that playlist's current
                // track.
                Playlist activePlaylist = audioService.getPlaylist();
                if( (activePlaylist != null) && (activePlaylist.size() > 0) )
                {
                    if( audioService.getPlayerType() == 2 )
                    {
                        String activityName = Podcast_1604905570_180ddb8f3d_Episode.this.getClass().getName();
                        if( activityName.equals( activePlaylist.activityClassName ) || activityName.contains( activePlaylist.activityName ) )
                        {
                            playlist = activePlaylist;
                            showTrack( playlist.getCurrentIndex() );
                        }
                    }
                }
            }
        }

        // Called when the service is lost unexpectedly, not on unbindService; onStop clears the
        // same fields itself.
        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            audioServiceBound = false;
            audioService = null;
        }
    };
    /**
     * View references are looked up lazily and cached; onStop clears seekBar and statusText so
     * they are fetched again later.
     */
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private void setTotalTime( String time )
    {
        if( totalTimeText == null )
        {
            totalTimeText = ((TextView) findViewById( com.mivorio.dev468896.app500418.R.id.time_total ));
        }
        if( totalTimeText != null )
        {
            totalTimeText.setText( time );
        }
    }

    private void setCurrentTime( String time )
    {
        if( currentTimeText == null )
        {
            currentTimeText = ((TextView) findViewById( com.mivorio.dev468896.app500418.R.id.time_current ));
        }

        if( currentTimeText != null )
        {
            currentTimeText.setText( time );
        }
    }

    private TextView statusText;

    private void setStatusText( String status )
    {
        if( statusText == null )
        {
            statusText = ((TextView) findViewById( com.mivorio.dev468896.app500418.R.id.status_text ));
        }

        if( statusText != null )
        {
            statusText.setText( status );
        }
    }

    /**
     * STOPPED and READY clear the status line; every other status shows its own label from
     * CacheStatus.getLabel.
     */
    private void showCacheStatus( CacheStatus status )
    {
        if( statusText == null )
        {
            statusText = ((TextView) findViewById( com.mivorio.dev468896.app500418.R.id.status_text ));
        }

        if( statusText != null )
        {
            if( (status == CacheStatus.STOPPED) || (status == CacheStatus.READY) )
            {
                statusText.setText( "" );
            }
            else
            {
                statusText.setText( status.getLabel( this ) );
            }
        }
    }

    /**
     * The cache's stored progress is a playback position in milliseconds; zero or less puts the
     * seek bar back to the start.
     */
    private void restoreDownloadProgress( String url )
    {
        // Without a bound cache service nothing changes and the seek bar keeps whatever it showed.
        if( audioCacheService != null )
        {
            int position = audioCacheService.getPosition( url );

            if( position > 0 )
            {
                if( getSeekBar() != null )
                {
                    seekBar.setProgress( position );

                    setCurrentTime( FormatUtils.formatMilliseconds( position ) );
                }
            }
            else
            {
                resetProgress();
            }
        }
    }

    private void hideDownloadProgress()
    {
        if( downloadProgress == null )
        {
            downloadProgress = ((ProgressBar) findViewById( com.mivorio.dev468896.app500418.R.id.download_progress ));
        }

        if( downloadProgress != null )
        {
            downloadProgress.setVisibility( View.GONE );
        }
    }

    /**
     * Looks the seek bar up once and caches it; callers read the seekBar field directly after a
     * non-null result.
     */
    private SeekBar getSeekBar()
    {
        if( seekBar == null )
        {
            seekBar = ((SeekBar) findViewById( com.mivorio.dev468896.app500418.R.id.seekbar ));
        }

        return seekBar;
    }

    /**
     * Clears the seek bar and sets the time label to 0:00, the label even when the layout has no
     * seek bar.
     */
    private void resetProgress()
    {
        if( seekBar == null )
        {
            seekBar = ((SeekBar) findViewById( com.mivorio.dev468896.app500418.R.id.seekbar ));
        }

        if( seekBar != null )
        {
            seekBar.setProgress( 0 );
        }

        setCurrentTime( "0:00" );
    }

    /**
     * Always looks the seek bar up again, then does nothing more unless both the seek bar and the
     * audio service exist.
     */
    private void refreshPlayback()
    {
        seekBar = ((SeekBar) findViewById( com.mivorio.dev468896.app500418.R.id.seekbar ));

        if( seekBar != null )
        {
            if( audioService != null )
            {
                boolean isCurrentPlaylist =
                        ((playlist != null) && playlist.isSamePlaylist( audioService.getPlaylist() ));
                boolean isCurrentTrack = isCurrentPlaylist && (audioService.currentIndex == trackIndex);

                // For the prepared current track the bar's max and position come from the service;
                // otherwise the position comes from the cache's stored value for the shown item,
                // and the max stays as showTrack set it.
                if( audioService.isPrepared() && isCurrentTrack )
                {
                    seekBar.setMax( audioService.getDuration() );
                    int seek = audioService.getPosition();
                    if( seek > 0 )
                    {
                        seekBar.setProgress( seek );

                        setCurrentTime( FormatUtils.formatMilliseconds( seek ) );
                    }
                    else
                    {
                        seekBar.setProgress( 0 );
                        setCurrentTime( "0:00" );
                    }

                    int duration = audioService.getDuration();
                    setTotalTime( (duration > 0) ? FormatUtils.formatMilliseconds( duration ) : "0:00" );

                    // Starts the once-a-second progress loop only while playing; the loop reposts
                    // itself as long as playback continues.
                    if( audioService.isPlaying() )
                    {
                        seekBar.postDelayed( progressUpdater, 1000 );
                    }
                }
                else
                {
                    AudioItem audioItem = (playlist != null) ? playlist.getItem( trackIndex ) : null;

                    if( (audioCacheService != null) && (audioItem != null) )
                    {
                        int position = audioCacheService.getPosition( audioItem.uri );

                        if( position > 0 )
                        {
                            seekBar.setProgress( position );

                            setCurrentTime( FormatUtils.formatMilliseconds( position ) );
                        }
                        else
                        {
                            seekBar.setProgress( 0 );
                            setCurrentTime( "0:00" );
                        }
                    }
                    else
                    {
                        seekBar.setProgress( 0 );
                    }
                }

                // The listener is replaced on every refresh. A user drag seeks the service only on
                // the current track, but always updates the time label and the stored cache
                // position, so a drag on an episode that is not playing sets the offset
                // startPlayback later sends.
                seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
                {

                    @Override
                    public void onStopTrackingTouch( SeekBar arg0 )
                    {
                    }

                    @Override
                    public void onStartTrackingTouch( SeekBar arg0 )
                    {
                    }

                    @Override
                    public void onProgressChanged( SeekBar arg0, int progress, boolean fromUser )
                    {
                        if( fromUser && (audioService != null) )
                        {
                            boolean isCurrentPlaylist =
                                    ((playlist != null) && playlist.isSamePlaylist( audioService.getPlaylist() ));
                            boolean isCurrentTrack = isCurrentPlaylist && (audioService.currentIndex == trackIndex);

                            if( isCurrentTrack )
                            {
                                audioService.seekTo( progress );
                            }

                            setCurrentTime( FormatUtils.formatMilliseconds( progress ) );

                            if( audioCacheService != null )
                            {
                                audioCacheService.setPosition( getCurrentUrl(), progress );
                            }
                        }
                    }
                } );

                boolean isPlaying = audioService.isPlaying() && isCurrentTrack;

                updatePlayPauseButtons( isPlaying );
            }
        }
    }

    /**
     * Moves the seek bar to the service position every second; when paused it updates once and
     * does not repost, and after onStop clears seekBar it stops at once.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if( seekBar != null )
            {
                if( (audioService != null) && (audioService.isPlaying() || audioService.isPaused()) )
                {
                    boolean isCurrentPlaylist =
                            ((playlist != null) && playlist.isSamePlaylist( audioService.getPlaylist() ));
                    boolean isCurrentTrack = isCurrentPlaylist && (audioService.currentIndex == trackIndex);

                    if( isCurrentTrack )
                    {
                        int seek = audioService.getPosition();
                        if( seek > 0 )
                        {
                            seekBar.setProgress( seek );

                            setCurrentTime( FormatUtils.formatMilliseconds( seek ) );
                        }
                        else
                        {
                            seekBar.setProgress( 0 );
                            setCurrentTime( "0:00" );
                        }
                    }

                    if( audioService.isPlaying() )
                    {
                        seekBar.postDelayed( this, 1000 );
                    }
                }
            }
        }
    };

    /**
     * True only for a non-empty URL equal to the shown track's URL; null or empty never matches.
     */
    private boolean isCurrentTrack( String url )
    {
        return (url != null) && (url.length() > 0) && url.equals( getCurrentUrl() );
    }

    /**
     * Applies the state the service holds now in the same way as the STATE_CHANGED handler;
     * showTrack calls it, and unlike that handler it does not check which track the service is on.
     */
    private void updatePlaybackUi()
    {
        if( audioService != null )
        {
            updatePlayPauseButtons( audioService.isPlaying() );

            PlaybackState newState = audioService.getState();

            if( newState == PlaybackState.Playing )
            {
                refreshPlayback();
                startBlinking();
                // resolveCacheStatus keeps a known cache status such as DOWNLOADED and falls back
                // to PLAYING only when the cache reports NONE.
                showCacheStatus( resolveCacheStatus( getCurrentUrl(), CacheStatus.PLAYING ) );
            }
            else if( newState == PlaybackState.Paused )
            {
                stopBlinking();
                showCacheStatus( CacheStatus.PAUSED );
            }
            else if( newState == PlaybackState.Stopped )
            {
                resetProgress();
                startBlinking();
                showCacheStatus( resolveCacheStatus( getCurrentUrl(), CacheStatus.STOPPED ) );
            }
            else if( newState == PlaybackState.Preparing )
            {
                startBlinking();
                if( playlist != null )
                {
                    AudioItem audioItem = playlist.getItem( trackIndex );

                    // Buffering text is shown only for a downloadable item that the cache does not
                    // hold, or when no cache service is bound.
                    if( (audioItem != null) && audioItem.isDownloadable() && ((audioCacheService == null) || !audioCacheService.isCached(
                            audioItem.uri )) )
                    {
                        setStatusText( getString( com.mivorio.dev468896.app500418.R.string.buffering ) );
                    }
                }
            }
        }
    }

    /**
     * False without a cache service; otherwise true for every status except QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING, so NONE, CANCELLED and ERROR all allow a new download.
     */
    private boolean isDownloadable( String url )
    {
        if( audioCacheService == null ) return false;

        CacheStatus status = audioCacheService.getStatus( url );

        return ((status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED)
                && (status != CacheStatus.PLAYING));
    }

    /**
     * Decides the cancel entries: true only for QUEUED or DOWNLOADING, and false without a cache
     * service.
     */
    private boolean isQueuedOrDownloading( String url )
    {
        if( audioCacheService == null ) return false;

        CacheStatus status = audioCacheService.getStatus( url );

        return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
    }

    private boolean isDownloading( String url )
    {
        if( audioCacheService == null ) return false;

        return audioCacheService.getStatus( url ) == CacheStatus.DOWNLOADING;
    }

    /**
     * Returns NONE when no cache service is bound, so callers cannot tell that case apart from a
     * NONE reported by the service.
     */
    private CacheStatus getCacheStatus( String url )
    {
        if( audioCacheService != null )
        {
            return audioCacheService.getStatus( url );
        }
        else
        {
            return CacheStatus.NONE;
        }
    }

    /**
     * E.g. an uncached episode that starts playing has status NONE and is labelled PLAYING, while
     * a downloaded one keeps DOWNLOADED.
     */
    private CacheStatus resolveCacheStatus( String url, CacheStatus fallbackStatus )
    {
        CacheStatus status = getCacheStatus( url );

        if( status == CacheStatus.NONE )
        {
            status = fallbackStatus;
        }

        return status;
    }

    /**
     * Shows one of play and pause and points the whole buttons area at the matching listener, so
     * tapping it pauses while playing and plays otherwise.
     */
    private void updatePlayPauseButtons( boolean isPlaying )
    {
        if( playButton == null )
        {
            playButton = (ImageButton) findViewById( com.mivorio.dev468896.app500418.R.id.play );
        }

        if( pauseButton == null )
        {
            pauseButton = (ImageButton) findViewById( com.mivorio.dev468896.app500418.R.id.pause );
        }

        if( buttonsView == null )
        {
            buttonsView = findViewById( com.mivorio.dev468896.app500418.R.id.buttons );
        }

        if( buttonsView != null )
        {
            buttonsView.setOnClickListener( isPlaying ? pauseClickListener : playClickListener );
        }

        if( playButton != null )
        {
            playButton.setVisibility( isPlaying ? View.GONE : View.VISIBLE );
        }

        if( pauseButton != null )
        {
            pauseButton.setVisibility( isPlaying ? View.VISIBLE : View.GONE );
        }
    }

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Marks the cache connection bound even when the weak reference is cleared, but does the setup
     * only when the service exists.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName name, IBinder service )
        {
            WeakBinder binder = (WeakBinder) service;
            audioCacheService = (AudioCacheService) binder.reference.get();

            audioCacheBound = true;

            if( audioCacheService != null )
            {
                // Calls mergeAndDelete on the shared audio_cache.dat before setCurrentFile selects
                // this podcast's file, the same order onStart uses when already bound.
                audioCacheService.mergeAndDelete( "audio_cache.dat" );
                audioCacheService.setCurrentFile( "Podcast_1604905570_180ddb8f3d_cache.dat" );

                if( playlist != null )
                {
                    AudioItem currentItem = playlist.getItem( trackIndex );

                    if( currentItem != null )
                    {
                        updateStatus( currentItem.uri );

                        boolean isCurrentPlaylist =
                                ((audioService != null) && playlist.isSamePlaylist( audioService.getPlaylist() ));
                        boolean isCurrentTrack = isCurrentPlaylist && (audioService.currentIndex == trackIndex);

                        // The stored position is restored only when the service is not on this
                        // track; for the current track refreshPlayback takes the position from the
                        // service.
                        if( !isCurrentTrack )
                        {
                            restoreDownloadProgress( currentItem.uri );
                        }
                    }

                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            audioCacheBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Handles cache broadcasts, each filtered by the shown track's URL except LOADED, which is
     * filtered by the two cache file names this activity uses.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();

            if( "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals( action ) )
            {
                String fileName = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FILENAME" );
                if( (fileName != null) && (fileName.equals( "audio_cache.dat" )
                        || fileName.equals( "Podcast_1604905570_180ddb8f3d_cache.dat" )) )
                {
                    updateMenuItems();
                }
            }
            else if( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals( action ) )
            {
                String fromUrl = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if( (fromUrl != null) && (fromUrl.length() > 0) && fromUrl.equals( getCurrentUrl() ) )
                {
                    updateMenuItems();
                }
            }
            else if( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals( action )
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals( action ) )
            {
                String fromUrl = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if( (fromUrl != null) && (fromUrl.length() > 0) && fromUrl.equals( getCurrentUrl() ) )
                {
                    // ALREADY_IN_CACHE is handled like a finished download: progress hidden, menu
                    // refreshed and DOWNLOADED shown.
                    hideDownloadProgress();
                    updateMenuItems();
                    showCacheStatus( CacheStatus.DOWNLOADED );

                    if( (fromUrl != null) && (audioCacheService != null) && (playlist != null) )
                    {
                        // The position stored with DOWNLOADED is the service's current position,
                        // or none when the service is not playing this episode.
                        int duration = isPlayingCurrentTrack() ? audioService.getPosition() : -1;

                        if( duration != -1 )
                        {
                            audioCacheService.setPositionAndStatus( fromUrl, duration, CacheStatus.DOWNLOADED );
                        }
                        else
                        {
                            audioCacheService.setStatus( fromUrl, CacheStatus.DOWNLOADED );
                        }
                    }
                }
            }
            else if( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals( action ) )
            {
                String url = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if( (url != null) && (url.length() > 0) && url.equals( getCurrentUrl() ) )
                {
                    // The deleted notice stays for 4500 ms and is then replaced by the live state:
                    // PLAYING or PAUSED from the service, otherwise the cache's status for the
                    // shown URL.
                    setStatusText( context.getString( com.mivorio.dev468896.app500418.R.string.status_deleted ) );

                    if( handler != null )
                    {
                        handler.postDelayed(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Show updated status
                                        if( audioService != null )
                                        {
                                            if( audioService.isPlaying() )
                                            {
                                                showCacheStatus( CacheStatus.PLAYING );
                                            }
                                            else if( audioService.isPaused() )
                                            {
                                                showCacheStatus( CacheStatus.PAUSED );
                                            }
                                            else
                                            {
                                                if( audioCacheService != null )
                                                {
                                                    showCacheStatus( audioCacheService.getStatus( getCurrentUrl() ) );
                                                }
                                            }
                                        }
                                        else
                                        {
                                            if( audioCacheService != null )
                                            {
                                                showCacheStatus( audioCacheService.getStatus( getCurrentUrl() ) );
                                            }
                                        }

                                        updateMenuItems();
                                    }
                                },
                                4500
                        );
                    }

                    Toast.makeText( Podcast_1604905570_180ddb8f3d_Episode.this,
                            context.getString( com.mivorio.dev468896.app500418.R.string.downloaded_file_deleted ), Toast.LENGTH_LONG ).show();
                }
            }
            else if( "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals( action ) )
            {
                String url = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if( (url != null) && (url.length() > 0) && url.equals( getCurrentUrl() ) )
                {
                    showCacheStatus( CacheStatus.CANCELLED );
                    updateMenuItems();
                }
            }
            else if( "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals( action ) )
            {
                String fromUrl = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FROM_URI" );
                if( (fromUrl != null) && (fromUrl.length() > 0) && fromUrl.equals( getCurrentUrl() ) )
                {
                    String errorMessage = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE" );
                    if( (errorMessage != null) && (errorMessage.length() > 0) )
                    {
                        setStatusText( context.getString( com.mivorio.dev468896.app500418.R.string.error_message, errorMessage ) );
                    }
                    else
                    {
                        showCacheStatus( CacheStatus.ERROR );
                    }

                    updateMenuItems();
                }
            }
            else if( "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals( action ) )
            {
                // This broadcast names the URL in the FILE extra instead of FROM_URI; the STATUS
                // extra must be the name of a CacheStatus constant, since valueOf throws for any
                // other name.
                String fromFile = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FILE" );
                if( (fromFile != null) && (fromFile.length() > 0) && fromFile.equals( getCurrentUrl() ) )
                {
                    CacheStatus status;

                    String statusName;

                    if( (statusName = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.STATUS" )) != null )
                    {
                        status = CacheStatus.valueOf( statusName );

                        showCacheStatus( status );

                        updateMenuItems();
                    }
                }
            }
        }
    }

    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioCacheService audioCacheService;
    private boolean audioCacheBound = false;
    private boolean audioCacheBinding = false;
    private AudioServiceReceiver audioReceiver;

    /**
     * Follows the audio service's broadcasts for state changes, position updates, track changes
     * and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();

            if( "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals( action ) )
            {
                String newStateStr = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.STATE" );
                int newStateType = intent.getIntExtra( "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0 );
                AudioItem newItem = intent.getParcelableExtra( "com.mivorio.dev468896.app500418.extra.CURRENT_ITEM" );

                // A state change counts only for player type 2 when the playlist's current index
                // is the shown track and the broadcast item is that track; any other state change
                // resets progress, shows the play button and starts blinking. The STATE extra must
                // name a PlaybackState constant.
                if( (newStateType == 2) && (playlist != null) && (newItem != null)
                        && (playlist.getCurrentIndex() == trackIndex)
                        && newItem.isSameAs( playlist.getCurrentItem() ) )
                {
                    PlaybackState newState = PlaybackState.valueOf( newStateStr );

                    updatePlayPauseButtons( newState == PlaybackState.Playing );

                    CacheStatus status;

                    if( newState == PlaybackState.Playing )
                    {
                        refreshPlayback();
                        startBlinking();
                        status = resolveCacheStatus( getCurrentUrl(), CacheStatus.PLAYING );

                        showCacheStatus( status );
                    }
                    else if( newState == PlaybackState.Paused )
                    {
                        stopBlinking();

                        showCacheStatus( CacheStatus.PAUSED );
                    }
                    else if( newState == PlaybackState.Stopped )
                    {
                        resetProgress();
                        startBlinking();
                        status = resolveCacheStatus( getCurrentUrl(), CacheStatus.STOPPED );

                        showCacheStatus( status );
                    }
                    else if( newState == PlaybackState.Preparing )
                    {
                        startBlinking();
                        if( playlist != null )
                        {
                            AudioItem audioItem = playlist.getItem( trackIndex );

                            if( (audioItem != null) && audioItem.isDownloadable() && ((audioCacheService == null) || !audioCacheService
                                    .isCached( audioItem.uri )) )
                            {
                                setStatusText( getString( com.mivorio.dev468896.app500418.R.string.buffering ) );
                            }
                        }
                    }

                    // After the service reaches Playing, the go-to-current item is recomputed.
                    if( PlaybackState.valueOf( newStateStr ) == PlaybackState.Playing )
                    {
                        updateGotoItem();
                    }
                }
                else
                {
                    resetProgress();
                    updatePlayPauseButtons( false );
                    startBlinking();
                }
            }
            else if( "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals( action ) )
            {
                // Positions for the shown URL move the seek bar and are also stored in the cache,
                // so the last position reached survives leaving the screen.
                String fromFile = intent.getStringExtra( "com.mivorio.dev468896.app500418.extra.FILE" );

                if( isCurrentTrack( fromFile ) )
                {
                    int position = intent.getIntExtra( "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0 );

                    if( getSeekBar() != null )
                    {
                        seekBar.setProgress( position );

                        setCurrentTime( FormatUtils.formatMilliseconds( position ) );
                    }

                    if( audioCacheService != null )
                    {
                        audioCacheService.setPosition( fromFile, position );
                    }
                }
            }
            else if( "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
            {
            }
            else if( "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals( action ) )
            {
                // Gives -1 when the extra is missing; showTrack ignores any index without an item
                // and leaves the view as it is.
                int newIndex = intent.getIntExtra( "com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1 );
                // Follows the service to its new track in this playlist unless it is already shown.
                if( newIndex != trackIndex && isPlaylistActive() )
                {
                    showTrack( newIndex );
                }
            }
            else if( "com.mivorio.dev468896.app500418.broadcast.ERROR".equals( action ) )
            {
                if( audioService != null )
                {
                    showCacheStatus( CacheStatus.ERROR );
                }
            }
        }
    }

    private void stopBlinking()
    {
        if( blinkTimer != null )
        {
            blinkTimer.stop();
        }
    }

    /**
     * Blinking starts only after currentTimeText has been looked up, which setCurrentTime does;
     * the label is made visible as the timer starts.
     */
    private void startBlinking()
    {
        if( (blinkTimer != null) && (currentTimeText != null) )
        {
            blinkTimer.start();
            currentTimeText.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Each tick flips the current-time label between visible and invisible, and blinkVisible holds
     * the state for the next tick.
     */
    private BlinkTimer blinkTimer = new BlinkTimer( new Runnable()
    {
        @Override
        public void run()
        {
            TextView view;
            if( (view = currentTimeText) != null )
            {
                view.setVisibility( blinkVisible ? View.VISIBLE : View.INVISIBLE );

                blinkVisible = !blinkVisible;
            }
        }
    } );

    /**
     * 0xFFffFFFF takes the toolbar theme's text colour; a theme id of 0 leaves tintColor as it
     * was, e.g. the initial 0xDFffFFFF. Any other value is used as given.
     */
    private void applyThemeColor( int textColor )
    {
        if( textColor == 0xFFffFFFF )
        {
            int themeId = ThemeUtils.getAttributeResourceId( this, com.mivorio.dev468896.app500418.R.attr.toolbar_theme );

            if( themeId != 0 )
            {
                textColor = ThemeUtils.getTextColor( ThemeUtils.getThemedContext( this, themeId ) );
                tintColor = textColor;
            }
        }
        else
        {
            tintColor = textColor;
        }

        // SRC_IN keeps each icon's shape and replaces its colour with the tint.
        ImageView imageView = (ImageView) findViewById( com.mivorio.dev468896.app500418.R.id.play );

        if( imageView != null )
        {
            imageView.setColorFilter( tintColor, PorterDuff.Mode.SRC_IN );
        }

        imageView = (ImageView) findViewById( com.mivorio.dev468896.app500418.R.id.pause );

        if( imageView != null )
        {
            imageView.setColorFilter( tintColor, PorterDuff.Mode.SRC_IN );
        }

        TextView textView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.time_current );

        if( textView != null )
        {
            textView.setTextColor( tintColor );
        }

        textView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.status_text );

        if( textView != null )
        {
            textView.setTextColor( tintColor );
        }

        textView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.time_total );

        if( textView != null )
        {
            textView.setTextColor( tintColor );
        }

        textView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.track_text );

        if( textView != null )
        {
            textView.setTextColor( tintColor );
        }

        textView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.date_text );

        if( textView != null )
        {
            textView.setTextColor( tintColor );
        }
    }

    /**
     * Shows the item at the given index; an index without an item, including -1, changes nothing,
     * and the trackIndex field is updated only after the item is known to exist.
     */
    private void showTrack( int trackIndex )
    {
        if( playlist != null )
        {
            AudioItem audioItem = playlist.getItem( trackIndex );

            if( audioItem != null )
            {
                this.trackIndex = trackIndex;
                String title = audioItem.title;
                String description = audioItem.description;
                String date = audioItem.date;
                String dateText = "";
                // A parsable date becomes relative text measured against now, an unparsable one is
                // shown as it is, and an empty one hides the date view.
                if( (date != null) && (date.length() > 0) )
                {
                    Date d = DateParser.parse( date );
                    Date now = new Date();
                    if( d != null )
                    {
                        dateText = DateUtils.getRelativeTimeSpanString( d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                327680 ).toString();
                    }
                    else
                    {
                        dateText = date;
                    }
                }

                TextView txtView;

                txtView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.title_text );
                if( txtView != null )
                {
                    txtView.setText( title );
                }

                txtView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.track_text );
                String trackText;
                if( (trackIndex != -1) && (playlist != null) )
                {
                    // The index is zero-based, so the text uses trackIndex + 1: index 0 in a
                    // 12-item playlist reads as 1 of 12.
                    trackText = getString( com.mivorio.dev468896.app500418.R.string.x_of_y, (trackIndex + 1), playlist.size() );
                    if( txtView != null )
                    {
                        txtView.setText( trackText );
                        txtView.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if( txtView != null )
                    {
                        txtView.setVisibility( View.GONE );
                    }
                }

                txtView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.date_text );
                if( (dateText != null) && (dateText.length() > 0) )
                {
                    if( txtView != null )
                    {
                        txtView.setText( dateText );
                        txtView.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if( txtView != null )
                    {
                        txtView.setVisibility( View.GONE );
                    }
                }

                txtView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.description_text );
                if( txtView != null )
                {
                    // A null description is replaced by the no_description string.
                    txtView.setText( description != null ? description : getString( com.mivorio.dev468896.app500418.R.string.no_description ) );
                }

                TextView artistHeader = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.artist_heading );
                View headerBorder = findViewById( com.mivorio.dev468896.app500418.R.id.artist_line );
                txtView = (TextView) findViewById( com.mivorio.dev468896.app500418.R.id.artist_text );
                String artist = "";
                if( artist.length() > 0 )
                {
                    if( artistHeader != null )
                    {
                        artistHeader.setVisibility( View.VISIBLE );
                    }
                    if( headerBorder != null )
                    {
                        headerBorder.setVisibility( View.VISIBLE );
                    }
                    if( txtView != null )
                    {
                        txtView.setText( artist );
                        txtView.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if( artistHeader != null )
                    {
                        artistHeader.setVisibility( View.GONE );
                    }
                    if( headerBorder != null )
                    {
                        headerBorder.setVisibility( View.GONE );
                    }
                    if( txtView != null )
                    {
                        txtView.setVisibility( View.GONE );
                    }
                }

                updateStatus( audioItem.uri );
                // The download bar is hidden unless the cache is downloading this URL, so a bar
                // left by another track does not stay visible.
                if( getCacheStatus( audioItem.uri ) != CacheStatus.DOWNLOADING )
                {
                    hideDownloadProgress();
                }

                // duration is in seconds here: it is multiplied by 1000 for the seek bar, whose
                // values are milliseconds, e.g. 90 gives a max of 90000. A zero duration leaves
                // the previous max and total in place.
                if( audioItem.duration > 0 )
                {
                    setTotalTime( FormatUtils.formatDuration( audioItem.duration ) );

                    if( getSeekBar() != null )
                    {
                        seekBar.setMax( audioItem.duration * 1000 );
                    }
                }

                // The stored position is set after the max above, and then the go-to item, the
                // menu items and the playback controls are updated for the new track.
                restoreDownloadProgress( audioItem.uri );

                updateGotoItem();

                updateMenuItems();

                updatePlaybackUi();

                getString( com.mivorio.dev468896.app500418.R.string.Podcast_1604905570_180ddb8f3d_activity_title );
                new StringBuilder( "Podcast (" ).append( ActivityUtils.getActivityTitle( this, podcastSlot ) ).append( ")" );
            }
        }
    }

    /**
     * Shows the cache status for the URL; without a cache service the status line keeps its
     * current text.
     */
    private void updateStatus( String url )
    {
        if( audioCacheService != null )
        {
            CacheStatus status = audioCacheService.getStatus( url );

            showCacheStatus( status );
        }
    }

}
