/*
 * Describes one playlist entry: its display fields, a uri and a Type. It is passed between
 * components as a Parcelable. All the is... checks read only the type, and two items count as the
 * same track when their uris match. The parcel layout follows the field order of writeToParcel,
 * with the type stored as its ordinal, or -1 when there is none.
 */
package com.mivorio.dev468896.app500418;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an asset, a local file, a remote file, a live stream, or (before
 * expansion) a remote playlist or feed whose entries become tracks.
 */
public class AudioItem implements Parcelable {

	public enum Type {
		ASSET, LOCAL_FILE, REMOTE_FILE, LIVE_STREAM, PLAYLIST, FEED;

		boolean isLiveStream() {
			return this == LIVE_STREAM;
		}

		/** A playlist or feed is fetched and replaced by its entries. */
		boolean needsExpanding() {
			return (this == PLAYLIST) || (this == FEED);
		}

		/**
		 * Maps a track_types value ("asset", "file", "remote", "stream", "playlist", "feed") or a
		 * constant name to its type; anything else is an asset.
		 */
		static Type fromString(String value) {
			if (value != null) {
				// Trimmed and lower-cased in Locale.US, so " Stream " maps to LIVE_STREAM whatever
				// the device's language.
				switch (value.trim().toLowerCase(java.util.Locale.US)) {
				case "asset": return ASSET;
				case "file": return LOCAL_FILE;
				case "remote": return REMOTE_FILE;
				case "stream": return LIVE_STREAM;
				case "playlist": return PLAYLIST;
				case "feed": return FEED;
				}
				// Constant names also match, ignoring case: "local_file" is not in the switch but
				// matches LOCAL_FILE here.
				for (Type type : values()) {
					if (type.name().equalsIgnoreCase(value.trim())) {
						return type;
					}
				}
			}
			// Null, empty or unknown values such as "video" all fall back to ASSET.
			return ASSET;
		}
	}

	/**
	 * empty() returns this one shared instance, so callers must not change its public fields.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", Type.ASSET);

	/**
	 * Any of these may be null; the public constructor sets only title, uri and description.
	 */
	public String title, description, uri, artist, album, year, date;
	/** Seconds; 0 when unknown. */
	public int duration;
	public Type type;

	public AudioItem(String title, String uri, String description, Type type) {
		this.title = title;
		this.uri = uri;
		this.description = description;
		this.type = type;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	static boolean areSame(AudioItem a, AudioItem b) {
		// Two nulls are the same; a null and a non-null item are not.
		return (a == b) || ((a != null) && a.isSameAs(b));
	}

	/** Same uri. */
	boolean isSameAs(AudioItem other) {
		// Only uris are compared, so one uri under two titles counts as one track.
		return (other != null) && (uri == null ? other.uri == null : uri.equals(other.uri));
	}

	boolean isRemote() {
		return (type == Type.REMOTE_FILE) || (type == Type.LIVE_STREAM);
	}

	boolean isAsset() {
		return type == Type.ASSET;
	}

	boolean isDownloadable() {
		return type == Type.REMOTE_FILE;
	}

	boolean isLocalFile() {
		return type == Type.LOCAL_FILE;
	}

	boolean isLiveStream() {
		return type == Type.LIVE_STREAM;
	}

	/** A remote item's uri is worth sharing along with its title. */
	boolean shouldShareUrl() {
		return isRemote();
	}

	protected AudioItem(Parcel in) {
		title = in.readString();
		description = in.readString();
		uri = in.readString();
		artist = in.readString();
		album = in.readString();
		year = in.readString();
		date = in.readString();
		duration = in.readInt();
		// -1 marks a null type; any other value is the ordinal that writeToParcel wrote.
		final int t = in.readInt();
		type = (t < 0) ? null : Type.values()[t];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor exactly, because fields are read back by
		// position.
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(uri);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
		dest.writeString(date);
		dest.writeInt(duration);
		dest.writeInt(type == null ? -1 : type.ordinal());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in);
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
