/*
 * Shows the preference screen built from an XML resource, and reads the chosen player type from
 * the default shared preferences.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The preferences screen, opened from the options menu of every screen.
 */
public class PodcastPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * The player type chosen in the preferences; STREAM until one is chosen.
     */
    public static PlayerType getPlayerType(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_player_type_key), PlayerType.STREAM.name());
        // The stored string must match a PlayerType constant name exactly, or valueOf throws
        // IllegalArgumentException; nothing here checks it first.
        return PlayerType.valueOf(value);
    }
}
