/*
 * Boots the manifest's launcher activity through its full lifecycle and prints its title, the
 * sections submenu, the options menu and the visible view tree. When the section property is set,
 * it then clicks that section's submenu item as a user would. It builds the activity the click
 * started, with the stub server and the host's services running, and prints that screen too. All
 * output goes to standard out and nothing is asserted.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (README: Start). It does the host's part and
 * no more: finds the launcher in the manifest, creates it through its lifecycle and prints what
 * it shows; -Dsection=<class> then opens that section. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The launcher is found the way a device finds it: an ACTION_MAIN, CATEGORY_LAUNCHER query
        // limited to the app's own package.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // The first match is taken. With no match, get(0) throws and the run fails.
        String launcher = launchers.get(0).activityInfo.name;
        // setup() drives create, start, postCreate, resume and visible, so the menu and views
        // exist before they are printed.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
                main.setClassName(RuntimeEnvironment.getApplication(), launcher)).setup().get();

        System.out.println("Launcher: " + launcher);
        System.out.println("Title: " + activity.getTitle());
        // The options menu that the shadow kept when the activity built it. R.id.sections must be
        // a submenu item in it.
        Menu menu = shadowOf(activity).getOptionsMenu();
        Menu sections = menu.findItem(R.id.sections).getSubMenu();
        System.out.println("Sections:");
        for (int i = 0; i < sections.size(); i++) {
            System.out.println("  " + sections.getItem(i).getTitle());
        }
        System.out.println("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
        System.out.println("Views:");
        print(activity.findViewById(android.R.id.content), "  ");

        // -Dsection=<class>: opens that section from the list, as a user would, with its
        // services and the stub server running.
        String section = System.getProperty("section");
        if (section != null) {
            // The stub server starts before the host is made and the section is opened.
            ServiceHost.startStubServer();
            ServiceHost host = new ServiceHost();
            // The section's position in the activity_000_classes array is used as its index in the
            // sections submenu, so both must list the sections in the same order. An unknown class
            // name gives -1, and getItem then fails.
            int index = java.util.Arrays.asList(activity.getResources()
                    .getStringArray(R.array.activity_000_classes)).indexOf(section);
            activity.onOptionsItemSelected(sections.getItem(index));
            // The click only records the started intent. The screen is built here from that
            // intent, with its own lifecycle.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                    .asSubclass(Activity.class), opened).setup().get();
            // Runs the services the new screen started, before its views are printed.
            host.run();
            System.out.println("Opened: " + screen.getTitle());
            print(screen.findViewById(android.R.id.content), "  ");
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            // Only views with an id show it, by its resource entry name.
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            // A WebView that has loaded nothing prints null here.
            line += " " + ((WebView) view).getUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
