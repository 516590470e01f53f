/*
 * Common base of the app's screens. onCreate sets the layout, title and Up button from hooks that
 * subclasses override. onPostCreate then applies colours and loads ads when the section enables
 * them. The options menu gets a section list built from the parallel arrays activity_000_classes
 * and activity_000_titles, and a section item opens its entry by reflection. All other items go
 * first to ActivityUtils.handleMenuItem and then to the platform.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

import java.lang.reflect.InvocationTargetException;

/**
 * Base of every screen: the hooks each section answers, the common options menu (sections,
 * preferences, about, home) and the section list.
 *
 * The section list is a submenu of the options menu (id R.id.sections). Its items are in the
 * group R.id.sections and their item id is the position in getActivityClasses().
 */
public class MivorioActivity extends AppCompatActivity {

    /**
     * Section list: class names relative to the package, titles in R.array.activity_000_titles.
     */
    public String[] getActivityClasses() {
        // Entries are class names without the package prefix; openSection and the home action
        // prepend getPackageName() and ".".
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitle() {
        // Default title for screens that do not override it.
        return getString(R.string.app_name);
    }

    /**
     * Kind label of the section ("Audio", "Podcast", "Podcast Episode", "HTML Archive", "Website").
     */
    protected String getActivityType() {
        // The base has no kind, so it returns an empty label.
        return "";
    }

    /**
     * The section's ad setting. Ads are loaded through loadAds() only when it is true.
     */
    protected boolean isAdEnabled() {
        // False in the base, so onPostCreate never calls loadAds unless a screen overrides this.
        return false;
    }

    /**
     * True for a child screen (an episode, opened from its podcast): the action bar shows
     * Home-as-Up, which goes to the first section.
     */
    protected boolean isHomeActivity() {
        // Despite its name, true here turns on the Up arrow; the base returns false, so no Up
        // arrow.
        return false;
    }

    /**
     * Screens set their layout here; the base calls it from onCreate, right after super.
     */
    protected void setContentLayout() {
    }

    /**
     * Screens call super first, then load their banner.
     */
    public void loadAds() {
    }

    /**
     * Called once the screen's onCreate has run. -1 means no colour: the base has no colours of
     * its own, so the screens keep those of their theme.
     */
    protected void applyColors(int backgroundColor, int accentColor) {
    }

    /**
     * Action-bar title.
     */
    protected void setActivityTitle(int resId) {
        // Takes a string resource, unlike the onCreate path, which sets the String from
        // getActivityTitle().
        setTitle(resId);
    }

    /**
     * Adds the common items to the screen's menu: the section list, preferences and about.
     */
    protected boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
        // Podcast and episode menus hold their own preferences item, which they handle.
        boolean ownPreferences = menu.findItem(R.id.preferences) != null;
        // The section list is a submenu whose id matches the group of its items, so
        // onOptionsItemSelected can tell section picks apart from the common items.
        SubMenu sections = menu.addSubMenu(Menu.NONE, R.id.sections, Menu.NONE, R.string.sections);
        inflater.inflate(R.menu.common_options_menu, menu);
        if (ownPreferences) {
            // With the common preferences group removed, only the screen's own preferences item is
            // left, so the two never appear together.
            menu.removeGroup(R.id.common_preferences);
        }

        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        // Each item's id and order are its array position, e.g. the third title gets id 2. The
        // titles array must therefore line up one-for-one with activity_000_classes, or
        // openSection opens the wrong entry.
        for (int i = 0; i < titles.length; i++) {
            sections.add(R.id.sections, i, i, titles[i]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the section at the given position of getActivityClasses(). An entry that is no
     * screen (a store link such as Market64544) is run through its runIntent(Context).
     */
    protected void openSection(int position) {
        // Example: the entry "Market64544" becomes the package name followed by ".Market64544". A
        // position past the end of the classes array throws ArrayIndexOutOfBoundsException before
        // the try.
        String className = getPackageName() + "." + getActivityClasses()[position];
        try {
            Class<?> sectionClass = Class.forName(className);
            // Screens are started by explicit intent. Any other class needs a public no-argument
            // constructor and a public runIntent(Context) method, which is called on a new
            // instance.
            if (Activity.class.isAssignableFrom(sectionClass)) {
                startActivity(new Intent(this, sectionClass));
            } else {
                sectionClass.getMethod("runIntent", Context.class)
                        .invoke(sectionClass.newInstance(), this);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InstantiationException | InvocationTargetException e) {
            // Every reflection failure becomes an unchecked exception, so a bad entry in the
            // classes array fails loudly when picked.
            throw new IllegalStateException("Section " + className + " cannot be opened", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the title and action bar are touched, as those hooks may depend
        // on views from the layout.
        setContentLayout();
        setTitle(getActivityTitle());

        ActionBar actionBar = getSupportActionBar();
        // The Up arrow is shown only when there is an action bar and the hook asks for it.
        if (actionBar != null && isHomeActivity()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The colours hook looks up views the screen's onCreate made (the inflated control bar).
        applyColors(-1, -1);
        // The ad setting is read after applyColors, once the subclass's onCreate has finished.
        if (isAdEnabled()) {
            loadAds();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return createOptionsMenu(getMenuInflater(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Section items share the group id, so their item id is the position and goes straight to
        // openSection.
        if (item.getGroupId() == R.id.sections) {
            openSection(item.getItemId());
            return true;
        }
        // Items that ActivityUtils does not handle fall through to the platform default.
        return ActivityUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Answers a section's ad setting: "none" means the section shows no ads.
     */
    public static class AdHelper {
        public AdHelper() {
        }

        public boolean isEnabled(Context context, String setting) {
            // Any other value, including null or an empty string, counts as enabled.
            return !"none".equals(setting);
        }
    }
}
