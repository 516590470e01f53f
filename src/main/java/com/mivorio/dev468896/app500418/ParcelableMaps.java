/*
 * Stores a String-keyed map of Parcelables in a Parcel as a key array followed by a Bundle, and
 * reads it back into a new map or an existing one. Readers must consume the array and then the
 * Bundle, in the order the writer produced them.
 */
package com.mivorio.dev468896.app500418;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>Helper class for reading and storing parcelable containers as a map of parcelable objects.</p>
 */
public final class ParcelableMaps {
    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * <p>Constructs a new heap-based Map backed by a HashMap. Note that containers returned by the
     * method rely on user code to provide thread safety when used from multiple threads.</p>
     */
    public static <K, V> HashMap<K, V> newHashMap() {
        // Starts with capacity 11 rather than the HashMap default.
        return new HashMap<>(11);
    }

    public static <V extends Parcelable> Map<String, V> readParcelableMap(Parcel in, Class<? extends V> vClass) {
        Map<String, V> result = new HashMap<>();

        // A null parcel yields an empty map rather than null.
        if (in != null) {
            final String[] keys = in.createStringArray();
            // The value class's loader lets the Bundle rebuild values of that type.
            final Bundle parcelableBundle = in.readBundle(vClass.getClassLoader());
            for (String key : keys) {
                // A key missing from the Bundle maps to null; a value of another type makes cast
                // throw ClassCastException.
                V value = vClass.cast(parcelableBundle.getParcelable(key));
                result.put(key, value);
            }
        }
        return result;
    }

    public static void writeParcelableMap(Map<String, ? extends Parcelable> map, Parcel parcel) {
        // Null and empty maps still write an empty array and an empty Bundle, so readers always
        // find both items.
        if (map != null && map.size() > 0) {
            Bundle parcelableBundle = new Bundle();
            for (Map.Entry<String, ? extends Parcelable> entry : map.entrySet()) {
                parcelableBundle.putParcelable(entry.getKey(), entry.getValue());
            }
            final Set<String> stringSet = map.keySet();

            // Keys go out separately so readers can walk them; their order follows the map's key
            // set.
            parcel.writeStringArray(stringSet.toArray(new String[stringSet.size()]));
            parcel.writeBundle(parcelableBundle);
        } else {
            parcel.writeStringArray(EMPTY_STRINGS);
            parcel.writeBundle(Bundle.EMPTY);
        }
    }

    public static <V extends Parcelable> void readParcelableMapInto(Map<String, V> targetMap, Parcel in,
                                                                    Class<V> vClass) {
        if (targetMap != null) {
            // Cleared first, so a null parcel leaves the target empty instead of stale.
            targetMap.clear();
            if (in != null) {
                final String[] keys = in.createStringArray();
                final Bundle parcelableBundle = in.readBundle(vClass.getClassLoader());
                for (String key : keys) {
                    V value = vClass.cast(parcelableBundle.getParcelable(key));
                    targetMap.put(key, value);
                }
            }
        }
    }
}
