package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

final class ActivityUtils {
    /**
     * The runtime class of the context is matched, so this must be called with the activity
     * itself. Entries are relative to the app package name. A miss returns -1.
     */
    static int indexOfActivity(Context context) {
        // Retrieve the array of activity names
        String[] activityNames =
                context.getResources().getStringArray(R.array.activity_000_classes);
        String activityClassName = context.getClass().getName();
        final String prefix = context.getPackageName() + ".";

        for (int i = 0, iEnd = activityNames.length; i < iEnd; i++) {
            if (activityClassName.equals(prefix + activityNames[i])) {
                return i;
            }
        }

        return -1;
    }

    static String getActivityTitle(Context context, int pos) {
        String activityName = "";
        String[] activityTitles = context.getResources().getStringArray(R.array.activity_000_titles);
        // Out-of-range positions, including -1 from a failed lookup, give an empty title.
        if (activityTitles != null && pos >= 0 && pos < activityTitles.length) {
            activityName = activityTitles[pos];
        }
        return activityName;
    }

    static boolean handleMenuItem(AppCompatActivity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                return NavigationActions.handleAbout(activity);
            // Falls through to false, so the item is left unhandled.
            case R.id.intercom:
                // Do nothing
                break;
            // CLEAR_TOP reuses an open preferences screen and closes the activities above it
            // rather than stacking another copy.
            case R.id.preferences:
                Intent intent = new Intent(activity, PodcastPreferences.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                return true;
            case android.R.id.home:
                return NavigationActions.handleHome(activity);
        }
        return false;
    }

    /**
     * Returns the index of the specified activity class in the list of activity class names.
     * First the array of standard activity classes is searched and if the class is not found, it
     * searches the array of hidden activity classes. If its index is still not found, the method
     * returns -1.
     *
     * @param context         context
     * @param propertyName    fully qualified activity class name
     * @return the index of the specified activity class in the list of activity class names
     */
    static int indexOfActivityClass(final Context context, final String propertyName) {
        // Standard classes are searched before hidden ones. The index counts within whichever
        // array matched, so the caller cannot tell which one it came from.
        final int[] arrayIds = {
                R.array.activity_000_classes,
                R.array.hidden_activity_classes,
        };
        for (final int stringArrayId : arrayIds) {
            // Retrieve the array of activity names
            String[] activityNames = context.getResources().getStringArray(stringArrayId);
            final String prefix = context.getPackageName() + ".";

            for (int index = 0, iEnd = activityNames.length; index < iEnd; index++) {
                if (propertyName.equals(prefix + activityNames[index])) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Finds the activity class identified by the given activity class name and returns the fully qualified
     * class name of the class.
     *
     * @param context         context
     * @param activityClassName activity class name without a package identifier
     * @return the fully qualified class name of the class, or an empty string if the class is not found.
     */
    static String findActivityClass(final Context context, final String activityClassName) {
        final int[] arrayIds = {
                R.array.activity_000_classes,
                R.array.hidden_activity_classes,
        };
        for (final int stringArrayId : arrayIds) {
            // Retrieve the array of activity names
            String[] activityNames = context.getResources().getStringArray(stringArrayId);

            for (String className : activityNames) {
                // Matching ignores case, but the name comes back with the array's own casing.
                if (className.equalsIgnoreCase(activityClassName)) {
                    return context.getPackageName() + "." + className;
                }
            }
        }

        return "";
    }
}
