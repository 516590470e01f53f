/*
 * Performs the shared about and home menu actions. Each returns true so that handleMenuItem can
 * report the item as consumed.
 */
package com.mivorio.dev468896.app500418;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Common menu actions of every screen, called through ActivityUtils.handleMenuItem.
 */
final class NavigationActions {

    /**
     * Shows the app's about text in a dialog.
     */
    static boolean handleAbout(AppCompatActivity activity) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    /**
     * Goes to the first section. CLEAR_TOP closes the screens above it when it is already open.
     */
    static boolean handleHome(AppCompatActivity activity) {
        // The home screen is always the first entry of the classes array, so that array must not
        // be empty.
        String[] activityNames = activity.getResources().getStringArray(R.array.activity_000_classes);
        Intent intent = new Intent();
        intent.setClassName(activity, activity.getPackageName() + "." + activityNames[0]);
        // Without CLEAR_TOP, going home from deep screens would stack a second copy of the first
        // section.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        return true;
    }
}
