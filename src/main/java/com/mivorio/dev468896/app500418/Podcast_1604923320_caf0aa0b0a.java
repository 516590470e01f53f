/*
 * Shows a podcast episode list in a RecyclerView and drives playback, caching, sharing and
 * sound-setting for its items. On start it binds AudioService and AudioCacheService, and it
 * registers four local broadcast receivers that keep the list in step with those services and with
 * the playlist manager service; onStop undoes all of this. The playlist is either built at once
 * from resource arrays or, when the track resources are expandable, loaded from PLAYLIST_FILENAME
 * or expanded by the manager service, with the result arriving as a broadcast. Long-press menu
 * entries carry the action in their group id and the playlist index in their item id. A background
 * task reconciles cache records with files on storage and with the service's playback state, then
 * redraws the list.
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
 * Passes itself to PlaylistAdapter2 as the row click and context-menu listener (see refreshList),
 * and handles the player buttons through onClick.
 */
public class Podcast_1604923320_caf0aa0b0a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
	
	/**
	 * Static, so it is shared by every instance; it gates the download and download-and-play
	 * entries in onCreateItemContextMenu.
	 */
	private static boolean cacheEnabled = true;
	/**
	 * Shared by all instances of this activity; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adController = new MivorioActivity.AdHelper();
	
	/**
	 * Passed to the playlist manager for load, save and expand, and baked into the load
	 * PendingIntent that buildPlayIntent attaches to play requests.
	 */
	private final static String PLAYLIST_FILENAME = "Podcast_1604923320_caf0aa0b0a_playlist.json";
	/**
	 * On each cache connection the entries of EXTERNAL_CACHE_FILENAME are merged in and this file
	 * becomes the cache's current file; a LOADED broadcast naming either file reruns the cache
	 * state task.
	 */
	private final static String CACHE_FILENAME = "Podcast_1604923320_caf0aa0b0a_cache.dat";	
	private final static String EXTERNAL_CACHE_FILENAME = "audio_cache.dat";
	/**
	 * True when Playlist.isExpandable accepts the track resource arrays. It chooses between
	 * loading the saved playlist and building it in place in onCreate, and it makes onStop save
	 * and onRestart reload or re-expand. It is kept in the saved instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * When true and the audio service is bound, refreshList and the audio connection start track
	 * 0, refreshList only if the service is stopped or paused on another playlist; both clear it
	 * afterwards.
	 */
	private boolean resumePending;
	
	protected RecyclerView recyclerView;	
	protected LinearLayoutManager layoutManager;
	
	private int pendingIndex;

	private boolean retainingInstance;
	
	/**
	 * True while the track info dialog (id 2) is up; its OK and cancel handlers clear it. onCreate
	 * reads the saved value to request the playlist with a maximum age of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers that the refresh animation was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can start it once the item is created.
	 */
	private boolean refreshing;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * These six strings and trackInfoScrollY are the model for dialog 2: showTrackInfo fills them,
	 * onPrepareDialog copies them into the views, and they are saved and restored across
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * The item whose info dialog 3 is fetching. It is saved as a parcelable, so a recreated
	 * activity knows a fetch was under way, and it is cleared once the info is shown or the fetch
	 * is cancelled.
	 */
	AudioItem pendingItem;
	/**
	 * The running fetch for dialog 3; the progress dialog's cancel handler and onDestroy cancel
	 * it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by isNewHtml against a live stream's uri and kept in the saved state under
	 * "LastBad7Html". Being volatile, a write from any thread is seen by the main thread.
	 */
	volatile String lastBadHtml;

	private Playlist playlist;
	private CacheSnapshot cacheSnapshot;
	private CacheStateUpdateTask cacheTask;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	
	private Toast toast = null;

	private int trackTextColor = -536870913;
	private int timeTextColor = -536870913;

	/**
	 * Each bound flag pairs with a requested flag: the requested flag stops onStart from binding a
	 * second time while a connection is still pending, and onStop clears both on unbind.
	 */
	private boolean audioServiceBound = false;
	private boolean audioBindRequested = false;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	/**
	 * The three sound-setting flags gate context groups 1, 2 and 3 in onContextItemSelected;
	 * shareAllowed gates the share entry both where it is added and where it is handled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Chooses in onCreateOptionsMenu between showing the share item as an action and removing it.
	 */
	private boolean shareActionVisible = true;
	/**
	 * Toggled on each blinkTimer tick and decides whether that tick shows or hides the
	 * current-time view.
	 */
	private boolean blinkVisible = false;
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, -1 meaning none. It is
	 * consumed once, by refreshList or by the audio connection, whichever first runs with both
	 * playlist and service present.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track
	 * description is available.
	 */
	int lastTrackIndex = -1;

	/**
	 * The last status or error text, kept so onSaveInstanceState can save it and onCreate can put
	 * it back on screen.
	 */
	private String statusText;

	private AudioService audioService;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	
	@Override
	public final String[] getActivityClasses() {
		// The list of activity classes comes from a string-array resource rather than code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityType() {
		return "Podcast";
	}
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
	}
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}	
	
	/**
	 * Collapses the refresh action view and clears the pending flag, so a later
	 * onCreateOptionsMenu will not restart the animation.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshing = false;
	}	
	
	/**
	 * The intent carries only the file name; the playlist object is handed to the manager through
	 * its static setCurrentPlaylist, which is done before the service is started.
	 */
	private void savePlaylist() {
		Context context = this;
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.action.SAVE", null, context, Podcast_1604923320_caf0aa0b0a_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast_1604923320_caf0aa0b0a_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}		
	
	@Override
	protected final boolean isHomeActivity() {
		return false;
	}
	
	@Override
	public final void onItemClick(final int index) {
		if (index < 0) { return; }
		
		Intent intent = new Intent(this, Podcast_1604923320_caf0aa0b0a_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("TRACK_INDEX", index);
		
		Podcast_1604923320_caf0aa0b0a_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));			
	}		
	
	/**
	 * Wraps the play intent as a service PendingIntent. With flags 0 Android returns an existing
	 * PendingIntent for an equal intent and the same request code without updating its extras, so
	 * callers pass a fresh code from RequestCodes.next().
	 */
	static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
		PendingIntent pendingIntent;
		Intent intent = buildPlayIntent(context, playlist, index, title);
		pendingIntent = PendingIntent.getService(context,
			requestCode, 
			intent, 
			0);
		return pendingIntent;
	}	
	
	/**
	 * Builds a PLAY request for AudioService with player type 2 and the track index. The playlist
	 * id is added only when a playlist exists and the title only when it is non-empty. A nested
	 * PendingIntent for the manager's load intent on PLAYLIST_FILENAME travels with the request.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int index, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923320_caf0aa0b0a_PlaylistManager.getActionPrefix());
		if ((title != null) && (!title.isEmpty())) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604923320_caf0aa0b0a_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), 
			loadIntent, 0));
		return intent;
	}
	
	/**
	 * Builds share text from an item's fields, wrapped in the listening_to string. Example: title
	 * "Intro", artist "Ann", no album or date, uri "a.mp3" gives "Intro (Ann) a.mp3". With no
	 * title but a uri, only the uri is used; with a null item, or neither title nor uri, an empty
	 * string is formatted into listening_to.
	 */
	private String buildTrackDescription(final AudioItem item) {
		String desc = "";	
		if ((item != null) && (item.title != null) && (item.title.length() > 0)) {
			String title = item.title;
			String artist = item.artist;
			String album = item.album;
			String date = item.date;
			boolean hasArtist = (artist != null) && (artist.length() > 0);
			boolean hasAlbum = (album != null) && (album.length() > 0);
			boolean hasDate = (date != null) && (date.length() > 0);
			desc = title;
			// The parentheses appear only when at least one of artist, album or date is present;
			// the parts keep the order artist, album, date, with ", " between them and the date
			// formatted as an abbreviated-month date.
			if (hasArtist || hasAlbum || hasDate) {
				desc = title + " (";
				if (hasArtist) {
					desc += artist;
					if (hasAlbum) {
						desc += ", " + album;
					}
					if (hasDate) {
						Date d = DateParser.parse(date);
						desc += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
				} else if (hasAlbum) {
					desc += album;
					if (hasDate) {
						Date d = DateParser.parse(date);
						desc += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
				} else if (hasDate) {
					Date d = DateParser.parse(date);
					desc += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
				}
				desc += ")";
			}
			// desc already holds the non-empty title here, so the space always separates it from
			// the uri.
			if (desc.length() > 0) {
				desc += " ";
			}				
			desc += item.uri;
		} else if ((item != null) && (item.uri != null) && (item.uri.length() > 0)) {
			desc = item.uri;
		}
		desc = getString(R.string.listening_to, desc);
		
		return desc;
	}	
	
	/**
	 * Asks the manager service to load PLAYLIST_FILENAME if it is no older than maxAgeMillis. The
	 * receiver answers PLAYLIST_LOADED by adopting the playlist and PLAYLIST_NOT_LOADED by
	 * expanding it. onCreate and onRestart pass 86400000, which is 24 × 60 × 60 × 1000 ms, one
	 * day; onCreate passes 0 while track info is shown or being fetched.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Context context = this;
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.action.LOAD", null, context, Podcast_1604923320_caf0aa0b0a_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}	
	
	/**
	 * Fetch callbacks call this method, so the UI work is posted to the handler, which was created
	 * with the activity on the main thread. The task and pending item are cleared first, so a
	 * state save after this point does not ask for the fetch again.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		trackInfoTask = null;	  		
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(3);
					String html;
					// A result other than null or DownloadResult.empty() counts as stream
					// statistics. The song title goes two line separators below the item title,
					// and status, listeners, peak, maximum and bitrate fill the stream section.
					if ((result != null) && (result != DownloadResult.empty())) {
	      				String n = System.getProperty("line.separator");
						trackInfoTitle = (result.getSongTitle().length() > 0 ? 
							item.title + n + n + result.getSongTitle() : 
							item.title);
	      				html = getString(result.online != 0 ? 
	      					R.string.metadata_status_online : 
	      					R.string.metadata_status_offline) + n +
						getString(R.string.metadata_current_listeners, 
							result.currentListeners, 
							result.uniqueListeners) + n +
						getString(R.string.metadata_peak_listeners, 
							result.peakListeners) + n +	
						getString(R.string.metadata_max_listeners, 
							result.maxListeners) + n +	
						getString(R.string.metadata_bitrate, 
							result.bitrate);
					} else {					
						trackInfoTitle = item.title;
						html = "";
					}
					trackInfoShoutcast = html;
					// Only stream statistics and the item description are known here, so the
					// artist, album and year sections are emptied and onPrepareDialog hides them.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// The scroll position is reset so the new description opens at its top; dialog
					// 3 is removed before dialog 2 is shown.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
		
					isNewHtml(item.uri);
				}
			});
		}			
	}		
	
	/**
	 * One listener serves both buttons and tells them apart by its which argument; the cancel
	 * listener covers back presses and taps outside the dialog.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = 
			new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, clickListener)
			.setNegativeButton(android.R.string.cancel, clickListener)
			.setOnCancelListener(cancelListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}		
	
	/**
	 * False for a null uri or one equal to lastBadHtml; for example, with lastBadHtml "s1", the
	 * uri "s1" gives false and "s2" gives true.
	 */
	private boolean isNewHtml(String s) {
		return !((s == null) || s.equals(lastBadHtml));
	}	
	
	/**
	 * Codes 1, 2 and 3 mean ringtone, notification and alarm. The code and index are stored in
	 * fields because the system reply arrives later in onRequestPermissionsResult or
	 * onActivityResult. If storage writing is already granted, the sound is set at once and the
	 * fields go back to -1. If a rationale is due, a confirm dialog asks first: OK requests the
	 * permission, while cancel or the negative button clear the fields.
	 */
	private void requestRingtonePermission(final int requestCode, final int itemIndex) {		
		permissionRequestCode = requestCode;
		permissionItemIndex = itemIndex;		
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation and ask the user for permission
                showConfirmDialog(getString(R.string.file_save_permission_request), 
                	new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
			                    ActivityCompat.requestPermissions(Podcast_1604923320_caf0aa0b0a.this,
			                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                            permissionRequestCode);		
			                    break;
							default:
								permissionRequestCode = -1;
								permissionItemIndex = -1;
								break;
							}
					    }                	 	
					}, 
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							permissionRequestCode = -1;
							permissionItemIndex = -1;
						}
					});                
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);                        
            }
        } else {		
			// Maps the request code onto the matching RingtoneManager type; any other code sets
			// nothing but still clears the pending fields.
			switch (requestCode) {
			case 1:
				setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
				break;
			}			
			permissionRequestCode = -1;
			permissionItemIndex = -1;
        }		
	}		
	
	/**
	 * -1 in both fields means no sound-setting request is pending.
	 */
	private int permissionRequestCode = -1;
	private int permissionItemIndex = -1;	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1:
	        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsSound(permissionItemIndex, RingtoneManager.TYPE_RINGTONE);
	        }
			break;	
			
		case 2:
	        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsSound(permissionItemIndex, RingtoneManager.TYPE_NOTIFICATION);
	        }
			break;	
			
		case 3:
	        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsSound(permissionItemIndex, RingtoneManager.TYPE_ALARM);
	        }
			break;					
				
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}	
		permissionRequestCode = -1;
		permissionItemIndex = -1;		
	}
	
	/**
	 * Asks the user to grant the write-settings permission on the system screen for this package.
	 * The screen is opened with request code 50, and onActivityResult checks canWriteSettings and
	 * then continues with requestRingtonePermission using the stored code and index.
	 */
	private void requestWriteSettingsPermission(final int requestCode, final int setItemIndex) {
		permissionRequestCode = requestCode;
		permissionItemIndex = setItemIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), 
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, 50);						
		                break;
					default:
						permissionRequestCode = -1;
						permissionItemIndex = -1;
						break;
					}
			    }                	 	
			}, 
			new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					permissionRequestCode = -1;
					permissionItemIndex = -1;
				}
			});		
	}	
	
	/**
	 * Checks, in order: mounted external storage, a playlist, a valid index, an item that is not a
	 * live stream, and for ringtones a cellular radio; each failure shows its own toast. If every
	 * check passes, SetRingtoneService receives the item, the playlist folder and the sound type.
	 * getSoundTypeName throws for any type other than the three RingtoneManager ones used here.
	 */
	private void setAsSound(final int index, final int type) {
		if (isStorageMounted()) {
			if (playlist != null) {	
				AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(Podcast_1604923320_caf0aa0b0a.this,
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
							Toast.LENGTH_LONG).show();
					} else if (!hasCellular() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(Podcast_1604923320_caf0aa0b0a.this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();							
					} else {
						Intent intent = new Intent(Podcast_1604923320_caf0aa0b0a.this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(Podcast_1604923320_caf0aa0b0a.this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();										
				}			
			} else {
				Toast.makeText(Podcast_1604923320_caf0aa0b0a.this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();										
			}	
		} else {
			Toast.makeText(Podcast_1604923320_caf0aa0b0a.this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG).show();										
		}
	}			

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}		
			
			if (cacheService != null) {				
				// This branch covers remote, non-local items that are not cached yet; cached and
				// local items fall to the else branch further down.
				if ((item != null) && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
					if (cacheEnabled) {
						boolean canDownload = false;
						if (cacheService != null) {
							String url = item.uri;
							CacheItem.CacheStatus status = cacheService.getStatus(url);
							// A download is offered unless one is queued, running, finished or
							// playing from cache. A STREAMING item still gets plain download but
							// not download-and-play.
							canDownload = (status != CacheItem.CacheStatus.QUEUED) && 
										  (status != CacheItem.CacheStatus.DOWNLOADING) && 
										  (status != CacheItem.CacheStatus.DOWNLOADED) &&
										  (status != CacheItem.CacheStatus.PLAYING);
						}
						if (canDownload) {
							if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, index, 0, R.string.audio_context_menu_download);             		        		  
						}
					}
					String url = item.uri;
					boolean canCancel = false;
					if (cacheService != null) {
						canCancel = (cacheService.getStatus(url) == CacheItem.CacheStatus.DOWNLOADING);
					}
					if (canCancel) {
						menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
					}
					String url2 = item.uri;
					boolean canStream = false;
					if (cacheService != null) {
						CacheItem.CacheStatus status = cacheService.getStatus(url2);
						// Streaming is offered unless the item is already streaming, downloading,
						// downloaded or playing.
						canStream = (status != CacheItem.CacheStatus.STREAMING) && 
							        (status != CacheItem.CacheStatus.DOWNLOADING) && 
							        (status != CacheItem.CacheStatus.DOWNLOADED) &&
							        (status != CacheItem.CacheStatus.PLAYING);
					}
					if (canStream) {
						menu.add(14, index, 0, R.string.audio_context_menu_stream);             		        
					}						
					
					boolean sameList = false;
					if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
						sameList = true;
					}
					// atPlaylist needs both the service's playlist to be this one and this row to
					// be its current index, so pause and stop act only on the track the service
					// actually holds.
					boolean atPlaylist = sameList && playlist.isCurrentIndex(index);
					if (atPlaylist && audioService.isPlaying()) {
						menu.add(16, index, 0, R.string.audio_context_menu_pause);
					}
					// we can stop if we are playing or paused from this playlist
					if (atPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, index, 0, R.string.audio_context_menu_stop);
	      		        if ((audioService != null) && (audioService.getPosition() > 0)) {
	      		            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
	      		        }
	      	        } else {
	  		    		// When the row is not the service's live track, rewind is offered if the
	  		    		// cache holds a resume position past 0 for its uri.
	  		    		if (cacheService.getPosition(item.uri) > 0) {
	      		            menu.add(18, index, 0, R.string.audio_context_menu_rewind);   		    					  
	  		    		}
	      	        }
				} else {
					boolean sameList = false;
					if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
						sameList = true;
					}						
					boolean atPlaylist = sameList && playlist.isCurrentIndex(index);
					// For local or cached items the state comes from the playlist, which
					// syncCurrentTrack copies from the service, not from live service queries.
					// Play is hidden only when this row is current and Playing, pause shows for
					// Playing or Preparing, and stop shows for any state but Stopped.
					AudioService.PlaybackState playbackState = playlist.state;
					if (!atPlaylist || (playbackState != AudioService.PlaybackState.Playing)) {
						menu.add(15, index, 0, R.string.audio_context_menu_play);						
					}	
					if (atPlaylist) {
						if ((playbackState == AudioService.PlaybackState.Playing) || (playbackState == AudioService.PlaybackState.Preparing)) {
							menu.add(16, index, 0, R.string.audio_context_menu_pause);
						}
						if (playbackState != AudioService.PlaybackState.Stopped) {
							menu.add(17, index, 0, R.string.audio_context_menu_stop);
						}
      		            if ((audioService != null) && (audioService.getPosition() > 0)) {
      		                menu.add(18, index, 0, R.string.audio_context_menu_rewind);
      		            }
	      	        } else {
	  		    		if (cacheService.getPosition(item.uri) > 0) {
	      		            menu.add(18, index, 0, R.string.audio_context_menu_rewind);   		    					  
	  		    		}
	      	        }
					// Delete is offered only when the cache reports the uri as cached.
					if ((item != null) && cacheService.isCached(item.uri)) {
						menu.add(19, index, 0, R.string.audio_context_menu_delete);  
					}
				}
			}
			if (shareAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected final boolean isAdEnabled() {
		// Asks the shared ad helper whether ads are enabled, using the key "none".
		return adController.isEnabled(this, "none");
	}	
	
   	@Override	
	public final void loadAds() {
		super.loadAds();

		AdLoader.loadBanner(this, 
				(LinearLayout)findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));		
	}      	
	
   	@Override	
	public boolean onContextItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		if (id == -1) {
			return super.onContextItemSelected(menuItem);
		}

		int group = menuItem.getGroupId();
		if (group == 6) {
			// show track info
			if (playlist != null) {
				AudioItem item = playlist.getItem(id);
				if (item != null) {
					pendingItem = item;
					showDialog(3);
				}
			}
			return true;
		}
		switch (group) {
	  		case 15: {
	  			playTrack(id);
	  			getEventName();
	  			getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
	  		    break;
	  		}
	  		// Download and play: a fresh PendingIntent to play this track is handed to the cache
	  		// service with the download. Without a bound cache service, the same request goes out
	  		// as a DOWNLOAD intent with AUTOPLAY true and the PendingIntent as an extra. Live
	  		// streams and non-remote items are skipped.
	  		case 11: {
	  			if (playlist != null) {
	  				AudioItem item = playlist.getItem(id);
	  				if ((item != null) && item.isRemote() && !item.type.isLiveStream()) {
	  					int requestCode = RequestCodes.next();
	  					PendingIntent intent = buildPlayPendingIntent(this, playlist, id, item.title, requestCode);
	  					if (intent != null) {
	  						if (cacheService != null) {
	  							cacheService.download(item.uri, false, true, intent);
	  						} else { 
	  							// no caching service, so let's get our own
			      				Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		      		            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
		      		            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true); // play when downloaded!
		      		            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
		  			            startService(cacheIntent);
	  						}
	  						getEventName();
	  						getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
	  					} else {
	  						Toast.makeText(this, 
	  							R.string.error_unable_to_start_audio_service,
	  							Toast.LENGTH_LONG).show();
	  					}
	  				}
	  			}
	  			break;
	  		}
	  		// Plain download without autoplay, sent either through the bound cache service or as a
	  		// DOWNLOAD intent.
	  		case 12: {		
	  			if (playlist != null) {
	  				AudioItem item = playlist.getItem(id);
	  				if ((item != null) && item.isRemote() && !item.type.isLiveStream()) {
	  					if (cacheService == null) {
		      				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			      		    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
			      		    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
		  			        startService(intent);
	  					} else {
	  						cacheService.download(item.uri, false);
	  					}
	  				}
	  			}
	  			break;
	  		}
	  		case 13: {
		  			if ((playlist != null) && (cacheService != null)) {
		  				AudioItem item = playlist.getItem(id);
		  				if (item != null) {
		  					cacheService.cancelDownload(item.uri);
		  				}
		  			}
	  			break;
	  		}	  		
	  		// Pause is sent only when the service holds this playlist and the row is its current
	  		// track. Player type and autoplay are set on the service before the PAUSE action is
	  		// delivered through startService.
	  		case 16: {		
	  			if (audioService != null) {
	  				if (playlist != null) {	
		  				// make sure the current playlist matches the one managed by AudioService
		  				boolean atSameList = playlist.isSamePlaylist(audioService.getPlaylist());
		  				
	  					if (atSameList && playlist.isCurrentIndex(id)) {
			  				audioService.playerType = 2;
			  				audioService.setAutoPlay(true);
	  					
			  				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			  				startService(intent);
	  					}
	  				}
	  			}
	  			break;
	  		}	  		
	  		// Stop follows the same guard and setup as pause, sending the service's stop action.
	  		case 17: {
		  		if (audioService != null) {
	  				if (playlist != null) {	
		  				// make sure the current playlist matches the one managed by AudioService
		  				boolean atSameList = playlist.isSamePlaylist(audioService.getPlaylist());

		  				if (atSameList && playlist.isCurrentIndex(id)) {
			  				audioService.playerType = 2;
			  				audioService.setAutoPlay(true);
			  				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			  				startService(intent);
		  				}
	  				} 
	  			}
	  			break;
	  		}
	  		// For the service's live track, the player seeks to 0 and the cached resume position
	  		// is reset too. For any other track only the cached position is reset, which needs the
	  		// cache service. The list is redrawn only if a reset happened.
	  		case 18: {
		  		if ((audioService != null) && (playlist != null)) {
		  			// make sure the current playlist matches the one managed by AudioService
		  			boolean atPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
		  			boolean successful = false;
		  			if (atPlaylist) {
	  					audioService.playerType = 2;
	  					audioService.setAutoPlay(true);
	  					audioService.seekTo(0);
	  					if (cacheService != null) {
		  					cacheService.setPosition(playlist.getUri(id), 0);	  						
	  					}
	  					successful = true;
		  			} else {	  				
	  					if (cacheService != null) {
	  						cacheService.setPosition(playlist.getUri(id), 0);
	  						successful = true;
	  					}
		  			}
		  			if (successful) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();		
						}	  				
		  			}
		  		}
	  			break;
	  		}  	
	  		// Deletes the cached copy, either through the bound service or with a DELETE intent.
	  		case 19: {
		  		if (playlist != null) {
	  				AudioItem item = playlist.getItem(id);
	  				if (item != null) {
	  					if (cacheService == null) {
		      				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			      		    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
		  			        startService(intent);
	  					} else {
	  						cacheService.delete(item.uri);
	  					}
	  				}
	  			}
	  			break;
	  		}	  				
	  		case 14: {
				playTrack(id);
	  			getEventName();
	  			getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
	  		    break;
	  		}
	  		// Sound setting runs in two stages: write-settings permission first, then storage
	  		// permission inside requestRingtonePermission, and only then setAsSound.
	  		case 1: {
			  if (ringtoneAllowed) {
					if (canWriteSettings()) {
						requestRingtonePermission(1, id);
					} else {
						requestWriteSettingsPermission(1, id);
					}
	  		  }
	  		  break;
	  		}
	  		case 3: {
	  			if (alarmAllowed) {
					if (canWriteSettings()) {
						requestRingtonePermission(3, id);
					} else {
						requestWriteSettingsPermission(3, id);
					}
	  			}
	  			break;
	  		}	  	
	  		case 2: {
	  			if (notificationAllowed) {
					if (canWriteSettings()) {
						requestRingtonePermission(2, id);
					} else {
						requestWriteSettingsPermission(2, id);
					}
	  			}
	  			break;
	  		}
	  		// Shares the item's description as plain text. If it came out empty, the activity
	  		// title for lastTrackIndex is used instead; without a playlist or item only a toast
	  		// appears.
	  		case 4: {
	  			if (shareAllowed) {
	  				Intent intent = null;
	  				if (playlist != null) {
						AudioItem item = playlist.getItem(id);
                      	if (item != null) {
                      		String text = buildTrackDescription(item);
		  			        if (text.length() == 0) {
		  			            text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastTrackIndex));
	  			            }
	  			        	intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
                      	} else {
                          	Toast.makeText(this, 
                          		R.string.error_could_not_get_selected_item,
                          		Toast.LENGTH_LONG).show();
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
	  		default:
	  			return super.onContextItemSelected(menuItem);
		}
	    
		return true;
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
	    broadcastManager = LocalBroadcastManager.getInstance(this);
	    
	    setActivityTitle(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
	    
	    recyclerView = (RecyclerView) findViewById(R.id.recycler);
	
	    recyclerView.setHasFixedSize(true);
	    layoutManager = new LinearLayoutManager(this);
	    recyclerView.setLayoutManager(layoutManager);
	
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = gettingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a fetch was running, which counts like an open dialog
			// when choosing the load age below.
			if (pendingItem != null) {
				gettingTrackInfo = true;	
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
			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		
		// Check intent
		Intent intent = getIntent();
		// Only on a fresh launch, so recreation after rotation does not replay the auto-play
		// request.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}	
		resumePending = false;
		
		// Create playlist	
		if (!Podcast_1604923320_caf0aa0b0a_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
				R.array.Podcast_1604923320_caf0aa0b0a_track_types, 
				R.array.Podcast_1604923320_caf0aa0b0a_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			} else {
				// Non-expandable content is built in place from the four resource arrays under a
				// fixed id, with repeat off, and shown at once.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Podcast_1604923320_caf0aa0b0a/podcast_playlist_145";	
				Playlist.PlaylistExpander expander = builder.addTracks(this, 
					R.array.Podcast_1604923320_caf0aa0b0a_track_files, 
					R.array.Podcast_1604923320_caf0aa0b0a_track_titles,
					R.array.Podcast_1604923320_caf0aa0b0a_track_descriptions,							
					R.array.Podcast_1604923320_caf0aa0b0a_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a_Episode";
				playlist = expander.build();			
				refreshList();
			}
		} else {	
			// A restored instance already carries playlistExpandable and needRefreshAction, so
			// they are recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
					R.array.Podcast_1604923320_caf0aa0b0a_track_types, 
					R.array.Podcast_1604923320_caf0aa0b0a_track_files);			
				needRefreshAction = playlistExpandable;		
			}		
			if (Podcast_1604923320_caf0aa0b0a_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}		
				
		// let's set the stream to reflect that we are playing music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);    	    	        

		AdLoader.loadBanner(this, 
			(LinearLayout)findViewById(R.id.contentAdLayout));
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	    
		if (display != null) {
	    	rotation = display.getRotation();	    	
	    }    				
	}
	
    @Override
    protected void onUserLeaveHint() { }   	
	
    /**
     * Registers an empty playlist with the same id, source, modes and episode activity as the
     * built one as the manager's current playlist, then asks the manager to expand it from the
     * resource arrays. SAVE_AFTER_EXPANDING is true, so this request also asks for a save. The
     * animation runs until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
     */
    private void expandPlaylist() {
		Context context = getApplicationContext();
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.action.EXPAND", null, context, Podcast_1604923320_caf0aa0b0a_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Podcast_1604923320_caf0aa0b0a/podcast_playlist_145";	
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a_Episode";
		Playlist playlist = builder.build();
		Podcast_1604923320_caf0aa0b0a_PlaylistManager.setCurrentPlaylist(playlist);							
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923320_caf0aa0b0a_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923320_caf0aa0b0a_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923320_caf0aa0b0a_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923320_caf0aa0b0a_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();				
    }
	
	/**
	 * If the menu item does not exist yet, only the flag is set and onCreateOptionsMenu starts the
	 * animation later; otherwise the view is expanded and the flag cleared.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshing = false;
		} else {
			refreshing = true;
		}		
	}
	
	/**
	 * Returns "podcast_event", the lowercased activity type plus "_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}
	
	/**
	 * Registered in onStart and removed in onStop through the local broadcast manager, so it only
	 * acts while the activity is started. STATUS_CHANGE redraws the rows, DELETED toasts only for
	 * a uri in this playlist, LOADED for either cache file reruns the state task and redraws, and
	 * ERROR toasts a non-empty message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					   "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {					
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (playlist != null) {
						playlist.indexOfUri(uri);
					}
				}								
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if ((playlist != null) && (playlist.indexOfUri(uri) != -1)) {
						Toast.makeText(Podcast_1604923320_caf0aa0b0a.this,
							R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
					}
				}								
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					if (filename.equals(EXTERNAL_CACHE_FILENAME) || filename.equals(CACHE_FILENAME)) {
						startCacheTask();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// do nothing for now
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if ((error != null) && (error.length() > 0)) {
					Toast.makeText(Podcast_1604923320_caf0aa0b0a.this,
						error,
						Toast.LENGTH_LONG).show();	
				}
			}					
		}
	}	
	
	/**
	 * Reconciles each playlist item's cache record with the files on storage and with the
	 * service's playback state, off the main thread. It returns true when any record changed, and
	 * onPostExecute then redraws the list. The service fields are copied to locals at the start
	 * because onStop can null them on the main thread while the loop runs.
	 */
	final class CacheStateUpdateTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object[] params) {
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604923320_caf0aa0b0a.this.audioService;
			boolean result = false;
			
			if ((playlist != null) && (cache != null)) {
				boolean mounted = StorageUtils.isStorageAvailable();
				boolean onWifi = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean atSameList = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentItem = (atSameList ? 
						audioService.getCurrentItem() : AudioItem.empty());
					
					int numItems = playlist.size();
					// The loop checks isCancelled on every pass, so cancel(true) from onStop ends
					// it between items.
					for (int i = 0; ((i < numItems) && !isCancelled()); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (cache.contains(url)) {
								CacheItem cacheItem = cache.getCacheItem(url);
								// True only when storage is available, the record names a file and
								// that file exists. For example, a record marked downloaded whose
								// file was removed yields false, and below its downloaded flag is
								// cleared.
								boolean oldMounted = mounted && 
									(cache != null) &&
									(cacheItem.fileName != null) && 
									(cacheItem.fileName.length() > 0) &&
									new File(cache.getFilePath(cacheItem.fileName)).exists();
								// A downloaded flag without a file is cleared. A DOWNLOADED status
								// without the flag gets the flag if the file exists, or drops back
								// to NONE if it does not.
								if (cacheItem.downloaded) {
									if (!oldMounted) {
										cache.setDownloaded(url, false);
										result = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (oldMounted) {
										cache.setDownloaded(url, true);
									} else {
										cache.setStatus(url, CacheItem.CacheStatus.NONE);
									}
									result = true;
								}
								CacheItem.CacheStatus status = cacheItem.status;
																
								// Queued items start downloading once StorageUtils allows it,
								// unless they are live streams or not remote. Otherwise an item
								// marked PLAYING or STREAMING that is not the service's current
								// track of this playlist is marked STOPPED.
								if (onWifi && (status == CacheItem.CacheStatus.QUEUED)) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										// we are perhaps on wifi so try to start download
										cache.download(item.uri, false);
									}
								} else {
									if ((status == CacheItem.CacheStatus.PLAYING) ||
										(status == CacheItem.CacheStatus.STREAMING)) {
										if (!atSameList || !isCurrentItem) {
											cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
											result = true;											
										}
									}
								}								
							} 
							// The service's current track gets STREAMING, PLAYING or PAUSED to
							// match what the service reports; a stopped service leaves the status
							// as it is.
							if (atSameList && isCurrentItem) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(url, CacheItem.CacheStatus.STREAMING);
										result = true;
									} else {
										cache.setStatus(url, CacheItem.CacheStatus.PLAYING);
										result = true;										
									}
								} else if (audioService.isPaused()) {
									cache.setStatus(url, CacheItem.CacheStatus.PAUSED);
									result = true;										
								}
							} 
						}
					}
				} else {
					// Without an audio service only the file checks run; playback statuses stay as
					// they are.
					int numItems = playlist.size();
					for (int i = 0; ((i < numItems) && !isCancelled()); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							if (cache.contains(url)) {
								CacheItem cacheItem = cache.getCacheItem(url);
								boolean oldMounted = mounted && 
									(cache != null) &&
									(cacheItem.fileName != null) && 
									(cacheItem.fileName.length() > 0) &&
									new File(cache.getFilePath(cacheItem.fileName)).exists();								
								if (cacheItem.downloaded) {
									if (!oldMounted) {
										cache.setDownloaded(url, false);							
										result = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (oldMounted) {
										cache.setDownloaded(url, true);
									} else {
										cache.setStatus(url, CacheItem.CacheStatus.NONE);
									}
									result = true;									
								}
							} 
						}
					}				
				}
			} else if (playlist != null) {
			}
			return result;
		}
		
		@Override
		protected void onCancelled() {
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Nothing is redrawn after a cancel, because onStop has by then detached the cache
			// from the adapter.
			boolean success = (Boolean)result;
			if (!isCancelled()) {
				if (success) {
					if (recyclerView != null) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();							
						}
					}
				}
			}		
		}
	}	
	
	/**
	 * Drops every broadcast unless the bound service is playing this activity's playlist.
	 * STATE_CHANGED redraws the rows, POSITION_CHANGED moves the seek bar and time text while a
	 * seek bar exists, and ERROR shows the message as status text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!isPlayingPlaylist()) {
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
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(FormatUtils.formatMilliseconds(seekPosition));
				}				
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {		
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (error != null) {
					setStatusText(error);
				}
			}
		}
	}	
	
    /**
     * The title view is looked up lazily and cached. playTrack and onStop clear the cached view,
     * so the next call finds it again.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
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
	 * Before the service takes a new playlist, keeps its current track selected in that list. If
	 * the service's playlist matches neither the activity's old playlist nor the new one, the
	 * method returns without touching the service. Example: the service plays "b.mp3" at index 3
	 * and a refreshed feed adds an episode on top; index 3 now holds a different item, the item
	 * search finds index 4, and 4 becomes current. The service's state is then copied, so the list
	 * shows the live state.
	 */
	private void syncCurrentTrack(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepare();
				if (!current.matches(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					// keep the track the service is playing selected in the new playlist
					int index = current.getCurrentIndex();
					// The service's index is kept only when the new list has the same item there;
					// otherwise the item is searched by identity, then by uri, and -1 leaves the
					// current index unchanged.
					if ((index == -1) || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	
	/**
	 * Receives the manager's results. LOADED and EXPANDED adopt the manager's current playlist
	 * with repeat OFF and the current shuffle mode, sync the live track, redraw, hand the list to
	 * the service when it was playing this or no playlist, and rebuild the options menu.
	 * NOT_LOADED falls back to expanding. Only a LOADED playlist is saved, because the expand
	 * request already asked for a save.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so the comparison uses the
				// playlist the activity showed before this broadcast. A service with no playlist
				// also counts.
				boolean playing = ((audioService != null) && 
					((audioService.getPlaylist() == null) || 
					 audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;				
				Playlist.ShuffleMode shuffleMode = getShuffleMode();					
				Playlist newPlaylist = Podcast_1604923320_caf0aa0b0a_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;					
					playlist.shuffleMode = shuffleMode;									
																							
					syncCurrentTrack(playlist);						
					
					refreshList();					
					
					savePlaylist();					
	  	              
					if (playing) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
  				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playing = ((audioService != null) &&
					((audioService.getPlaylist() == null) ||
					 audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;								
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Podcast_1604923320_caf0aa0b0a_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
																							
					syncCurrentTrack(playlist);
					
					refreshList();
					
					if (playing) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				stopRefreshAnimation();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException for a name that matches no
					// PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					  case ERROR_EXPANDING:
					    stopRefreshAnimation();
					    // The feed could not be had: say so rather than leave the list empty.
					    Toast.makeText(Podcast_1604923320_caf0aa0b0a.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
					    break;
					  default:
					    break;
					}
				}
			}
	    }
	}
	
	/**
	 * Creates the adapter on the first call, with this activity as its three listeners and the
	 * podcast row layout; later calls only swap in the playlist and cache. A pending auto-play
	 * index is used once the service is bound, and it starts only if the service is stopped, or
	 * paused on another playlist, so an ongoing session is not cut off. The index is cleared
	 * either way; while unbound, the audio connection handles it.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter == null) {
			adapter = new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604923320_caf0aa0b0a);
			recyclerView.setAdapter(adapter);			
		} else {
			PlaylistAdapter2 podcastListAdapter = 
				(PlaylistAdapter2) adapter;
			if (podcastListAdapter != null) {
				podcastListAdapter.setPlaylist(playlist);
				if (cacheService != null) {
					podcastListAdapter.setCache(cacheService);
				}
			}
		}	
		
		restoreScrollPosition();
		
		if (playlist != null) {
			if (audioService != null) {
				if (autoPlayTrack >= 0) {
					boolean atSameList = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !atSameList)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;	
				} else if (resumePending) {
					boolean atSameList = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !atSameList)) {	
						playTrack(0);						
					}
				}				
				resumePending = false;
			}		
		}	
	}		
		
	/**
	 * Scrolls to the index saved by saveListPosition, or to the top when none is saved.
	 */
	private void restoreScrollPosition() {
		// get listIndex from preferences
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}	
	
    /**
     * Saves the first fully visible row, with -1 (no row fully visible) stored as 0. The
     * playlist's state name and current index go into the same activity preferences. commit writes
     * at once, before the activity may be killed.
     */
    private void saveListPosition() {
		// save listIndex in preferences		
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();	
				}
			}			
		}		
    }	
	
	@Override
	public void onResume() {	    	
	    super.onResume();	    
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		saveListPosition();
		
		retainingInstance = false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		dialog = null;
		switch (id) {
		  case 2: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(true).setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	showingTrackInfo = false;	   
				    }
				})
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {										
			      	public void onCancel(DialogInterface dialog) {
				        showingTrackInfo = false;	      	
			    	}
			    });
			dialog = builder.create();
			break;
		  }
		  case 3: {
			ProgressDialog barProgressDialog = new ProgressDialog(this);					
            barProgressDialog.setMessage(getString(R.string.getting_track_info));
            barProgressDialog.setIndeterminate(true);
            barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {										
                	public void onCancel(DialogInterface dialog) {
        				if (trackInfoTask != null) {
        					trackInfoTask.cancel(true);
        					trackInfoTask = null;
        					pendingItem = null;	
                            removeDialog(3);        					
        				}
			    	}
                });
            dialog = barProgressDialog;
			break;
		  }
		  default:
			dialog = super.onCreateDialog(id);
			break;			
		}		
		return dialog;
	}	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		  case 2:
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					String text = ((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
					title.setText(text);
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View headingLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);		            
					}
					if (headingLine != null) {
						headingLine.setVisibility(View.VISIBLE);	            
					}
					if (artist != null) {
						String artistVal = trackInfoArtist;
						artist.setText(artistVal);
						artist.setVisibility(View.VISIBLE);		            
					}		            
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);		            
					}
					if (headingLine != null) {
						headingLine.setVisibility(View.GONE);	            
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);		            
					}
				}
				View album_heading = trackInfoView.findViewById(R.id.album_heading);
				View album_headingLine = trackInfoView.findViewById(R.id.album_line);
				final TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
		            if (album_heading != null) {
		            	album_heading.setVisibility(View.VISIBLE);		            
		            }
		            if (album_headingLine != null) {
		            	album_headingLine.setVisibility(View.VISIBLE);	            
		            }
		            if (album != null) {
			            String albumVal = trackInfoAlbum;
						album.setText(albumVal);
						album.setVisibility(View.VISIBLE);		            	
		            }		            
				} else {
		            if (album_heading != null) {
		            	album_heading.setVisibility(View.GONE);		            
		            }
		            if (album_headingLine != null) {
		            	album_headingLine.setVisibility(View.GONE);	            
		            }
		            if (album != null) {
						album.setVisibility(View.GONE);		            	
		            }
				}
				View year_heading = trackInfoView.findViewById(R.id.year_heading);
				View year_headingLine = trackInfoView.findViewById(R.id.year_line);
				final TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
		            if (year_heading != null) {
		            	year_heading.setVisibility(View.VISIBLE);		            
		            }
		            if (year_headingLine != null) {
		            	year_headingLine.setVisibility(View.VISIBLE);	            
		            }
		            if (year != null) {
			            String yearVal = trackInfoYear;
						year.setText(yearVal);
						year.setVisibility(View.VISIBLE);		            	
		            }		            
				} else {
		            if (year_heading != null) {
		            	year_heading.setVisibility(View.GONE);		            
		            }
		            if (year_headingLine != null) {
		            	year_headingLine.setVisibility(View.GONE);	            
		            }
		            if (year != null) {
						year.setVisibility(View.GONE);		            	
		            }
				}				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastHeadingLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastInfo = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastHeadingLine != null) {
						shoutcastHeadingLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastInfo != null) {
						String shoutcastVal = trackInfoShoutcast;
						shoutcastInfo.setText(shoutcastVal);
						shoutcastInfo.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastHeadingLine != null) {
						shoutcastHeadingLine.setVisibility(View.GONE);
					}
					if (shoutcastInfo != null) {
						shoutcastInfo.setVisibility(View.GONE);
					}
				}
				View description_heading = trackInfoView.findViewById(R.id.description_heading);
				View description_headingLine = trackInfoView.findViewById(R.id.description_line);
				final TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
		            if (description_heading != null) {
				    	  description_heading.setVisibility(View.VISIBLE);		            	
		            }	
		            if (description_headingLine != null) {
				    	  description_headingLine.setVisibility(View.VISIBLE);	            	
		            }		            	
		            if (description != null) {
				    	  CharSequence xdescription = trackInfoDescription;
						  description.setText(xdescription);
						  description.setVisibility(View.VISIBLE);
					      
   					    final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					    if (scroller != null) {
					    	// Posted so the saved scroll offset is applied after the new
					    	// description has been laid out.
					    	scroller.post(new Runnable() {	
					    	    public void run() { 
						    	    scroller.scrollTo(0, trackInfoScrollY);
					    	    }
					    	});	
					    }						  
		            }	
				} else {
		            if (description_heading != null) {
		            	description_heading.setVisibility(View.GONE);		            
		            }
		            if (description_headingLine != null) {
		            	description_headingLine.setVisibility(View.GONE);	            
		            }
		            if (description != null) {
						description.setVisibility(View.GONE);		            	
		            }
				}											
			}
			break;
		  case 3: {
			  final AudioItem item = pendingItem;
			  if (item != null) {
				  // Live streams are fetched with Downloader unless the uri equals lastBadHtml, in
				  // which case the dialog opens with empty stream info. Asset tracks read an asset
				  // file descriptor, and all other tracks use MetadataLoadTask.
				  if (item.type.isLiveStream()) {
					  // don't open this dialog if we've just opened this one
					  if (isNewHtml(item.uri)) {
						  pendingItem = item;
					      Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
					          public void onDownloadComplete(DownloadResult result) {
					      	    showTrackInfo(item, result);
					          }
					        };
					      Downloader task = new Downloader(listener);
					      trackInfoTask = task;
					      task.execute(new String[] { item.uri });
					  } else {
						 showTrackInfo(item, DownloadResult.empty());
					  }
				  } else {
					  pendingItem = item;
				      final MetadataListener listener = new MetadataListener() {
				          public void onMetadataLoaded(TrackInfo metadata) {
					      	  showTrackInfo(item, DownloadResult.empty());
				          }
				        };
				        if (item.isAsset()) {
				      	    AssetInfoTask task = new AssetInfoTask(listener);
				      	    trackInfoTask = task;
						    try {
				      	        String file = item.uri;
				      	        String folder = playlist != null ? playlist.folder : null;
				      	        String trackPath = file;
				      	        // Asset paths are relative to the playlist folder, for example
				      	        // folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3"; an empty
				      	        // or missing folder leaves the uri as it is.
				      	        if ((folder != null) && !"".equals(folder)) {
				      	        	trackPath = folder + "/" + file;
				      	        }
				      	        task.execute(new AssetFileDescriptor[] { getAssets().openFd(trackPath) });
					        } catch (IOException e) {
					      	    // When the asset cannot be opened, the dialog still appears with
					      	    // the item's title and description, without stream statistics.
					      	    e.printStackTrace();
					      	    trackInfoTask = null;
					      	    pendingItem = null;			      	    
							    if (handler != null) {
								    handler.post(new Runnable() {
									    public void run() { 			
										    showTrackInfo(item, DownloadResult.empty());
									    }
								    });
							    }
					        }				      	
				        } else {
				      	    MetadataLoadTask task = new MetadataLoadTask(listener); 
				      	    trackInfoTask = task;
				      	    task.execute(new String[] { item.uri });
				        }
				    }
				} else {
				  // With no pending item, for instance after a recreation that did not save one,
				  // the progress dialog is simply dismissed.
				  if (handler != null) {
				      handler.post(new Runnable() {
				          public void run() { 					
							  removeDialog(3);
				          }
				      });					
				  }
			  }
			break;
		  }		
		}		
	}	
	
	@Override
	public void onDestroy() {		
        if (trackInfoTask != null) {
	        trackInfoTask.cancel(true);
	        trackInfoTask = null;
        }		
		pendingItem = null;		
		audioService = null;
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			AdLoader.reset();
			
			PlaylistStatus promisedPlaylistStatus = Podcast_1604923320_caf0aa0b0a_PlaylistManager.readStatus(this);
	  		if (promisedPlaylistStatus == PlaylistStatus.EXPANDED) {
	  			expandPlaylist();
	  		} else if (promisedPlaylistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
	  		} 
		}
	}
	
	@Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);				
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
		    View scroller = trackInfoView.findViewById(R.id.scrollview);
		    if (scroller != null) {
			    trackInfoScrollY = scroller.getScrollY();
			    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		    }
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);	
		
        if (shareActionVisible) {
        	MenuItem shareMenuItem = menu.findItem(R.id.share);
        	if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        		if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        		}
        	}    		
        } else {
        	menu.removeItem(R.id.share);
        }
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh); 		
			if (refreshing) {
				startRefreshAnimation();								
			}												
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}		    
				
		return super.createOptionsMenu(inflater, menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {    
		boolean success = false;
		
		switch (item.getItemId()) {	
		  case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), 
					null, this, audioService.getClass()));
			}
			success = true;
			break;
		  }		  
		  case R.id.shuffle_mode_on: {
			Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
			break;
		  }
		  case R.id.shuffle_mode_off: {
			Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
			break;
		  }
		  case R.id.repeat_mode_all: {
			  if (playlist != null) {	
				changeRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);	
				success = true;
			  }
			break;
		  }
		  case R.id.repeat_mode_off: {
			  if (playlist != null) {					
				changeRepeatMode(Playlist.RepeatMode.OFF, null);	
				success = true;
			  }					
			break;
		  }
		  case R.id.repeat_mode_single: {
			  if (playlist != null) {					
				changeRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);	
				success = true;
			  }					
			break;
		  }	
		  case R.id.goto_current_track: {
			Playlist playlist = this.playlist;
			boolean atSameList = !((playlist == null) || (audioService == null)) && 
				playlist.isSamePlaylist(audioService.getPlaylist());
			int currentIndex;
			if (!(atSameList && ((currentIndex = playlist.getCurrentIndex()) != -1))) {
				Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();	
				success = true;
			} else {
				Intent intent = new Intent(this, Podcast_1604923320_caf0aa0b0a_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
				intent.putExtra("TRACK_INDEX", currentIndex);
				
				Podcast_1604923320_caf0aa0b0a_PlaylistManager.setCurrentPlaylist(playlist);
				startActivity(intent);			
				success = true;
			}
			break;
		  }				  		  
	      // Prefers the service's now-playing text when it is prepared, skipping the no_track
	      // placeholder, and appends the current uri. Next comes the playlist's current item, and
	      // last the activity-title fallback. Example: now-playing "Intro" and uri "a.mp3" give
	      // the listening_to text for "Intro" followed by " a.mp3".
	      case R.id.share: {
        	 String source = "";
        	 if ((audioService != null) && audioService.isPrepared()) {
        		 // currently playing
        		 String name = audioService.getNowPlayingText();
          		 if ((name != null) && (name.length() > 0) && !name.equals(getString(R.string.no_track))) {
              		 source = getString(R.string.listening_to, name);             			 
          		 }
          		 AudioItem current = audioService.getCurrentItem();
          		 if (current != null) {
              		 if (source.length() > 0) {
              			 source += " ";
              		 }           			 
              		 source += current.uri;
          		 }
        	 } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
        		  source = buildTrackDescription(playlist.getCurrentItem());        		  
        	 }      
		     if (source.length() == 0) {
		         source = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastTrackIndex));
		     }			                    		      	 
			 Intent shareIntent = new Intent(Intent.ACTION_SEND);
			 shareIntent.setType("text/plain");
			 shareIntent.putExtra(Intent.EXTRA_TEXT, source);			 
			 startActivity(shareIntent);			 
			 success = true;
	         break; 
	      }	  
		  case R.id.refresh: {
			saveListPosition();
  			expandPlaylist();	
  			getEventName();
			getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);				
			success = true;			
			break;
		  }
		  case R.id.preferences: {
			Intent intent = new Intent(Podcast_1604923320_caf0aa0b0a.this, PodcastPreferences.class);
			startActivity(intent);
			success = true;
		  	break;
		  }			  		  		  
		  default: 
		  	break;
		}
		if (!success) {
			return super.onOptionsItemSelected(item);
		}		
		return true;
	}	
	
	/**
	 * Go-to-current is visible under the same condition its handler checks;
	 * supportInvalidateOptionsMenu calls elsewhere make this run again after the playlist or
	 * service changes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		MenuItem item;		
		item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			Playlist playlist = this.playlist;
			boolean visible = false;
			if (!((playlist == null) || (audioService == null))) {
				boolean atSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				visible = atSameList && (playlist.getCurrentIndex() != -1);
			}
			item.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}  	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (requestCode == 50) {
			boolean granted = canWriteSettings();
			if (granted) {
				if ((permissionRequestCode != -1) && (permissionItemIndex != -1)) {
					requestRingtonePermission(permissionRequestCode, permissionItemIndex);
				}
			} else {
				permissionRequestCode = -1;
				permissionItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	
	
	@Override
	protected final void applyColors(final int index, final int id) {
		if (index != -1) {
			pendingIndex = index;
		}
	}		
	
	/**
	 * Marks the index as current, then needs both an adapter item and a bound service to play. A
	 * cached resume position of 0 or more is sent as SEEK_TO, so a cached episode continues where
	 * it stopped. If the service is not yet bound, the same intent is also used to bind.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = null;
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		if ((item != null) && (audioService != null)) {	
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
 
			Intent intent = new Intent(audioService.getPlayAction(), 
								null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

			// resume a cached item where it was left
			if (cacheService != null) {
				int seekPosition = cacheService.getPosition(item.uri);
				if (seekPosition >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);						
				}
			} 		

			startService(intent);	
			trackTitleView = null;
			if (!audioServiceBound) {
				audioBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}	
	}
	
	/**
	 * True only when the bound service's playlist is this activity's playlist.
	 */
	private boolean isPlayingPlaylist() {
		boolean atSameList = (audioService != null) &&
			(playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
		return atSameList;
	}	

	/**
	 * Updates the seek bar and time text, then reposts itself every second while the service is
	 * playing. A position of -1 shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {	
		public void run() {   		
			if (audioService == null) {
				return;
			}
			if (seekBar != null) {
				int position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setTimeText(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(position);
					setTimeText("0:00");
				}		        			
				if (audioService.isPlaying()) {				
				    seekBar.postDelayed(progressUpdater, 1000);	        	 
				}
			}	        	
		}
	};	
	
    /**
     * Looks the time view up lazily and caches it.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }	
	
	/**
	 * Alternates the current-time view between visible and invisible on each tick, and does
	 * nothing while that view is unset.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

		@Override
        public void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);						
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	}); 	

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		
		switch (v.getId()) {		
	      case R.id.play: {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), 
						null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", 
						(playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(intent);
  			        getEventName();
  				    getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);					
				} 
	     		break;
          }
	      case R.id.pause: {
	     		if (audioService != null) {
	     			Intent intent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());	
					startService(intent);			
	     		}
			    break;
	      }			            
	      case R.id.stop: {
	     		if (audioService != null) {
	     			Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
	     			startService(intent);	
	     		}
			    break;
	      }    	    	      
	      case R.id.prev: {
	     		if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass());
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
       	      }
	      case R.id.next: {
		     	 if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass());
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
	      }    	    			    		      	                    	                          
	      case R.id.indicator_shuffle: {            
	    		 if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
	    			Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
	    			getString(R.string.audio_shuffle_is_on);		    			 
	    		 } else {
	    			Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
	    			getString(R.string.audio_shuffle_is_off);
	    		 }
                break;		          		
	      }   
	      case R.id.indicator_repeat: {
	    		 Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
	    		 switch (mode) {
	    		   case OFF:
		    			// turn on repeat current
		    			changeRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    			break;
	    		   case ONE_TRACK:
		    			// turn on repeat all
		    			changeRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    			break;
	    		   case ALL_TRACKS:
			    		// turn off repeat mode
						changeRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
	    		   default:
	    			    break;
	    		 }
                 break;		            
	      }       
	    }	
	}
	
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
   		  if (mode != null) {
  		  } else if (playlist != null) {
  			mode = playlist.shuffleMode;
  		  } else if (audioService != null) {			    				
			mode = audioService.getShuffleMode();
  		  } else {
			mode = Playlist.ShuffleMode.SEQUENTIAL;
  		  }					
		return mode;
	}
	
	/**
	 * Write-settings permission is a runtime check only from API 23 (M); earlier releases report
	 * true.
	 */
	private boolean canWriteSettings() {
		boolean granted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			granted = Settings.System.canWrite(this);
		}
		return granted;		
	}
	
	/**
	 * Reports false only when the telephony manager reports PHONE_TYPE_NONE; a missing telephony
	 * manager counts as cellular.
	 */
	private boolean hasCellular() {
		boolean hasCellular = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int type = tm.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				hasCellular = false;
			}
		}
		return hasCellular;				
	}	
	
	private static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}		
	
	/**
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getSoundTypeName(int soundType) {
		String name = "";
		switch (soundType) {
		  case RingtoneManager.TYPE_RINGTONE:  {
			  name = getString(R.string.ringtone);
			  break;
		  }
		  case RingtoneManager.TYPE_NOTIFICATION: {
			  name = getString(R.string.notification_sound);
			  break;
		  }
		  case RingtoneManager.TYPE_ALARM: {
			  name = getString(R.string.alarm_sound);
			  break;
		  }		  	
		  default:
			  throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}	
	
	/**
	 * Applies the mode to the service, the playlist and the REPEAT_MODE preference. One Toast
	 * instance is kept and its text replaced, so repeated taps reuse it instead of creating new
	 * ones.
	 */
	private void changeRepeatMode(Playlist.RepeatMode mode, String description) {		
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((description != null) && (description.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(Podcast_1604923320_caf0aa0b0a.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(description);
				toast.show();
			}
		}
	}	
	
	/**
	 * The binder is a WeakBinder whose reference yields the service. If the service already holds
	 * a non-empty list with the same identity, the activity adopts that instance, so both share
	 * one current index and state. Otherwise the service receives the activity's playlist. The
	 * cache state task and any pending auto-play run afterwards.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			audioServiceBound = true;
			
			if ((playlist != null) && (audioService != null)) {
				Playlist current = audioService.getPlaylist();			
				// check the playlist is valid
				if ((current != null) && current.size() != 0) {					
					if (playlist.isSamePlaylist(current)) {
						playlist = current;				
						audioService.playerType = 2;
						audioService.setAutoPlay(true);				
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							PlaylistAdapter2 podcastListAdapter =
								(PlaylistAdapter2) adapter;
							podcastListAdapter.setPlaylist(current);
						}
					}
				} else {
		  			// update service with current playlist
					audioService.setPlaylist(playlist);					
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}	  			
				startCacheTask();
	  			if (autoPlayTrack >= 0) {
	  				playTrack(autoPlayTrack);
	  				autoPlayTrack = -1;	
	  				resumePending = false;
	  			} else if (resumePending) {
	  				playTrack(0);
	  				resumePending = false;
	  			}
			}
			
			supportInvalidateOptionsMenu();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioServiceBound = false;
		}
	};		
	
	@Override
	public void onStart() {
		super.onStart();
		
		playerMode = PodcastPreferences.getPlayerType(this);					
				
		if (!audioServiceBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);			
		}
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
		} else if (cacheServiceBound && (cacheService != null)) {
			cacheService.mergeAndDelete(EXTERNAL_CACHE_FILENAME);
			cacheService.setCurrentFile(CACHE_FILENAME);
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);		
			
			cacheReceiver = new AudioCacheServiceReceiver();		
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}				

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);		
			
			audioReceiver = new AudioServiceReceiver();		
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");              		            		            
			filter.addCategory(Intent.CATEGORY_DEFAULT);		
			
			ringtoneReceiver = new SetRingtoneReceiver();		
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}				
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a.PlaylistManager.broadcast.ERROR");          		    	
			filter.addCategory(Intent.CATEGORY_DEFAULT);		
			
			playlistReceiver = new PlaylistManagerReceiver();		
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}				
		}		
	}
	
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Podcast_1604923320_caf0aa0b0a_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}	
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}	

		if (audioServiceBound) {					
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBindRequested = false;
		}

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			PlaylistAdapter2 podcastListAdapter =
				(PlaylistAdapter2) adapter;
			podcastListAdapter.setCache((CacheSnapshot)null);
		}		

		AudioCacheService.release(this, cacheService);

		if (cacheServiceBound) {
			unbindService(cacheConnection);		
			cacheServiceBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}		
		
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;			
		}
		
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;			
		}		
		
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;			
		}
		
		trackTitleView = null;
		seekBar = null;		
		
		stopRefreshAnimation();
	}			
	
	/**
	 * On connection the cache service folds the external cache file into CACHE_FILENAME and
	 * selects it, re-enables autoplay when the audio service holds this playlist, gives the
	 * adapter the cache and reruns the state task. On disconnect the adapter's cache is cleared.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			
			cacheService.mergeAndDelete(EXTERNAL_CACHE_FILENAME);
			cacheService.setCurrentFile(CACHE_FILENAME);
	        
	        if ((audioService != null) && (playlist != null)) {
	        	Playlist other = audioService.getPlaylist();
	        	if (playlist.isSamePlaylist(other)) {	        		
	        		audioService.setAutoPlay(true);
	        	}
	        } 
			
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				PlaylistAdapter2 podcastListAdapter = 
					(PlaylistAdapter2) adapter;
				podcastListAdapter.setCache(cacheService);
			}		

			startCacheTask();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {	
			cacheServiceBound = false;
			cacheSnapshot = null;
			
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				PlaylistAdapter2 podcastListAdapter = 
					(PlaylistAdapter2) adapter;
				podcastListAdapter.setCache((CacheSnapshot)null);
			}		
		}		
	};		
	
    /**
     * Each call starts a new task and keeps only its reference, the one onStop cancels.
     */
    private void startCacheTask() {        	
    	// execute the state update task
        cacheTask = new CacheStateUpdateTask();
        if (cacheTask != null) {
        	cacheTask.execute();
        }
    }	
	
	private TextView trackTitleView;    	
	
	private SeekBar seekBar;    
	
	private TextView currentTimeView;        

}
