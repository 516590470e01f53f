/*
 * Starts activities through Robolectric and checks navigation against the two arrays of section
 * class names and titles, read once per test instance. Options-menu choices are judged by the
 * intents they start, which the shadow activity records without launching. Only the section-list
 * test builds each started screen to compare its title. The remaining tests call ActivityUtils'
 * lookups, PodcastPreferences' player type, the ad helper and createOptionsMenu directly.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts on its first section and navigates (section list, about, preferences,
 * home), and the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndNavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ends with a dot, so appending a class name from the array gives a fully qualified name.
     */
    private final String prefix = app.getPackageName() + ".";
    private final String[] classes = app.getResources().getStringArray(R.array.activity_000_classes);
    private final String[] titles = app.getResources().getStringArray(R.array.activity_000_titles);

    private static MivorioActivity start(Class<? extends MivorioActivity> screen) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // options menu is in place for the tests.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static Menu sections(Activity activity) {
        // Throws NullPointerException if the options menu has no sections item.
        return shadowOf(activity).getOptionsMenu().findItem(R.id.sections).getSubMenu();
    }

    @Test
    public void appOpensOnFirstSectionWithItsTitle() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The first launcher activity the package manager finds must be the first listed class.
        assertEquals(prefix + classes[0], launchers.get(0).activityInfo.name);

        Activity launcher = start(Class.forName(prefix + classes[0]).asSubclass(MivorioActivity.class));
        assertEquals(titles[0], launcher.getTitle().toString());
        assertNotNull(launcher.findViewById(R.id.webView1)); // the base called setContentLayout
    }

    @Test
    public void sectionListStartsEachScreen() throws Exception {
        new ServiceHost(); // the audio sections bind their services
        Activity launcher = start(Html160421.class);
        Menu sections = sections(launcher);
        // One submenu entry per listed class, in the same order; the loop relies on this when it
        // reads classes[i] for item i.
        assertEquals(classes.length, sections.size());
        for (int i = 0; i < sections.size(); i++) {
            // This entry starts a view intent rather than a screen of the app; the next test
            // covers it.
            if (classes[i].equals("Market64544")) {
                continue;
            }
            MenuItem item = sections.getItem(i);
            assertTrue(launcher.onOptionsItemSelected(item));
            // The intent is only recorded, so the screen is built by hand with that same intent
            // and its extras.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            assertEquals(item.getTitle().toString(), Robolectric.buildActivity(screen, started).setup().get().getTitle().toString());
        }
    }

    @Test
    public void storeEntryRunsItsIntentAndFiresItsStoreLink() {
        Activity launcher = start(Html160421.class);
        // The entry's position is taken from the class array, which relies on the menu following
        // the array order.
        launcher.onOptionsItemSelected(sections(launcher).getItem(Arrays.asList(classes).indexOf("Market64544")));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.mivorio.dev468896.app500418", started.getDataString());
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        Activity launcher = start(Html160421.class);
        assertTrue(launcher.onOptionsItemSelected(shadowOf(launcher).getOptionsMenu().findItem(R.id.about)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.about_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void preferencesOpensPodcastPreferencesWithClearTop() {
        Activity launcher = start(Html160421.class);
        assertTrue(launcher.onOptionsItemSelected(shadowOf(launcher).getOptionsMenu().findItem(R.id.preferences)));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
        // Tests a single flag bit, so other flags on the intent do not matter.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void homeGoesToFirstSectionWithClearTop() {
        Activity screen = start(Html29385.class);
        // A bare menu item with the home id is what the up button delivers to
        // onOptionsItemSelected.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(prefix + classes[0], started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void adSettingNoneShowsNoAds() {
        MivorioActivity.AdHelper helper = new MivorioActivity.AdHelper();
        assertFalse(helper.isEnabled(app, "none"));
        assertTrue(helper.isEnabled(app, "banner"));
    }

    @Test
    public void sectionIndexAndTitleLookups() {
        // Html29385 is at index 1 of the class array; the application, not being a listed
        // activity, gives -1.
        assertEquals(1, ActivityUtils.indexOfActivity(start(Html29385.class)));
        assertEquals(-1, ActivityUtils.indexOfActivity(app));
        assertEquals(titles[1], ActivityUtils.getActivityTitle(app, 1));
        // Indexes out of range on either side give an empty string rather than throwing.
        assertEquals("", ActivityUtils.getActivityTitle(app, -1));
        assertEquals("", ActivityUtils.getActivityTitle(app, titles.length));
    }

    @Test
    public void sectionClassLookups() {
        assertEquals(5, ActivityUtils.indexOfActivityClass(app, prefix + "Website364231"));
        assertEquals(-1, ActivityUtils.indexOfActivityClass(app, prefix + "Nothing"));
        // The search name differs in case from the class name yet still finds it, and the result
        // is fully qualified; no match gives an empty string.
        assertEquals(prefix + "Website364231", ActivityUtils.findActivityClass(app, "website364231"));
        assertEquals("", ActivityUtils.findActivityClass(app, "Nothing"));
    }

    @Test
    public void playerTypeIsStreamUntilOneIsStored() {
        // Relies on preferences starting empty, which holds because Robolectric gives each test a
        // fresh application.
        assertEquals(PlayerType.STREAM, PodcastPreferences.getPlayerType(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_player_type_key), "DOWNLOAD").commit();
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getPlayerType(app));
    }

    @Test
    public void screenWithItsOwnPreferencesKeepsOnlyThatOne() {
        MivorioActivity launcher = start(Html160421.class);
        Menu menu = shadowOf(launcher).getOptionsMenu();
        // Empties the menu and adds a preferences item, as a screen's own menu would, before the
        // base class adds its items.
        menu.clear();
        menu.add(Menu.NONE, R.id.preferences, Menu.NONE, "Own");
        launcher.createOptionsMenu(launcher.getMenuInflater(), menu);
        int count = 0;
        for (int i = 0; i < menu.size(); i++) {
            count += menu.getItem(i).getItemId() == R.id.preferences ? 1 : 0;
        }
        // The base must not add a second preferences item when the screen already has one, and
        // must keep the screen's title for it.
        assertEquals(1, count);
        assertEquals("Own", menu.findItem(R.id.preferences).getTitle().toString());
    }
}
