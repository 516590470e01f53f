/*
 * Derives everything a test needs about one app section from its name alone. That covers the
 * screen, episode and playlist-manager classes by reflection, resource arrays by name lookup,
 * manager actions and extras, and the section's folder on the stub server and on disk. Sections
 * come from the activity_000_classes array or from manifest services. forEach runs a job over them
 * and renames any failed assertion after its section. The manager's static playlist getter and
 * setter are reached reflectively, so tests can reset and inspect the playlist it keeps between
 * calls.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A section of the app as activity_000_classes lists it. Its screen, episode screen, manager,
 * resources and stub-server folder are all named after it, so a job's test runs over every section
 * of a kind through forEach().
 */
final class Section {
    /**
     * A job may throw checked exceptions, since most Section methods work through reflection.
     */
    interface Job {
        void run(Section section) throws Exception;
    }

    /**
     * Ends with a dot, so appending a name gives a fully qualified class name and
     * substring(PACKAGE.length()) strips it off again.
     */
    private static final String PACKAGE = "com.mivorio.dev468896.app500418.";
    /**
     * One extras prefix for every section, unlike actionPrefix, which carries the section's name.
     */
    static final String EXTRA = "com.mivorio.dev468896.app500418.PlaylistManager.extra.";

    final String name;

    private Section(String name) {
        this.name = name;
    }

    /** The listed sections of a kind ("Audio", "Podcast"), in the app's order. */
    static List<Section> all(String kind) {
        List<Section> sections = new ArrayList<>();
        for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_000_classes)) {
            // The kind, an optional underscore, then a digit: for kind "Podcast", "Podcast7" and
            // "Podcast_7b" match, while "PodcastPreferences" does not.
            if (name.matches(kind + "_?[0-9].*")) {
                sections.add(new Section(name));
            }
        }
        return sections;
    }

    static Section first(String kind) {
        // Throws IndexOutOfBoundsException when no section of that kind is listed.
        return all(kind).get(0);
    }

    /** The sections of a kind that have a playlist manager in the manifest but no listed screen. */
    static List<Section> withoutScreen(String kind) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> listed = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes));
        List<Section> sections = new ArrayList<>();
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            // For a service named PACKAGE + "Podcast7_PlaylistManager" this gives "Podcast7";
            // services without that suffix are then excluded by the endsWith test.
            String name = service.name.substring(PACKAGE.length()).replaceAll("_PlaylistManager$", "");
            // Only managers whose section name matches the kind and is absent from the listed
            // classes are kept.
            if (service.name.endsWith("_PlaylistManager") && name.matches(kind + "_?[0-9].*") && !listed.contains(name)) {
                sections.add(new Section(name));
            }
        }
        return sections;
    }

    /** The Podcast sections' episode screens: the listed sections' first, then those with no list. */
    static List<Section> withEpisodes() throws Exception {
        // all returns a new list on every call, so appending to it here touches nothing shared.
        List<Section> sections = all("Podcast");
        sections.addAll(withoutScreen("Podcast"));
        return sections;
    }

    boolean listed() {
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.activity_000_classes)).contains(name);
    }

    /** Runs the job in every section of the kind; a failure names the section it failed in. */
    static void forEach(String kind, Job job) throws Exception {
        forEach(all(kind), job);
    }

    static void forEach(List<Section> sections, Job job) throws Exception {
        for (Section section : sections) {
            try {
                job.run(section);
            } catch (AssertionError failure) {
                // Only assertion failures are renamed; the original stack trace is kept so the
                // report still points at the failing assertion, and any other exception passes
                // through unchanged.
                AssertionError named = new AssertionError(section.name + ": " + failure.getMessage());
                named.setStackTrace(failure.getStackTrace());
                throw named;
            }
        }
    }

    Class<? extends Activity> screen() throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        return Class.forName(PACKAGE + name).asSubclass(Activity.class);
    }

    Class<? extends Activity> episode() throws ClassNotFoundException {
        return Class.forName(PACKAGE + name + "_Episode").asSubclass(Activity.class);
    }

    Class<? extends Service> manager() throws ClassNotFoundException {
        return Class.forName(PACKAGE + name + "_PlaylistManager").asSubclass(Service.class);
    }

    /** The manager's actions and broadcasts start with this. */
    String actionPrefix() {
        return PACKAGE + name + ".PlaylistManager.";
    }

    /** The manager forgets the playlist it holds, as a new start of the app does. */
    void forgetPlaylist() throws Exception {
        setCurrentPlaylist(null);
    }

    /** Hands the manager a playlist, as a screen does before EXPAND and SAVE. */
    void setCurrentPlaylist(Playlist playlist) throws Exception {
        Method set = manager().getDeclaredMethod("setCurrentPlaylist", Playlist.class);
        set.setAccessible(true);
        // The target is null because the method is static; forgetPlaylist relies on a null
        // playlist being accepted here.
        set.invoke(null, playlist);
    }

    Playlist currentPlaylist() throws Exception {
        Method get = manager().getDeclaredMethod("getCurrentPlaylist");
        get.setAccessible(true);
        return (Playlist) get.invoke(null);
    }

    /** An intent of the manager's with the section's playlist file. */
    Intent managerIntent(String action) throws Exception {
        // The explicit component sends the intent to this section's manager; for "Podcast7" the
        // action is PACKAGE + "Podcast7.PlaylistManager.action.EXPAND" and the file
        // "Podcast7_playlist.json".
        return new Intent(actionPrefix() + "action." + action, null, RuntimeEnvironment.getApplication(), manager())
                .putExtra(EXTRA + "FILENAME", name + "_playlist.json");
    }

    /** EXPAND as the section's screen sends it: the track arrays, then a save. */
    Intent expandIntent() throws Exception {
        return managerIntent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", array("track_files"))
                .putExtra(EXTRA + "TITLES_RES_ID", array("track_titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("track_descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("track_types"))
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    PlaylistStatus readStatus(ContextWrapper context) throws Exception {
        Method read = manager().getDeclaredMethod("readStatus", ContextWrapper.class);
        read.setAccessible(true);
        return (PlaylistStatus) read.invoke(null, context);
    }

    int array(String suffix) {
        // Looks the array up by name, e.g. "Podcast7_track_files"; getIdentifier returns 0 when no
        // such array exists, and expandIntent passes that 0 on unchanged.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name + "_" + suffix, "array",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The section's asset folder, as its playlist names it: Audio409617/playlist_15. */
    String assetFolder() throws Exception {
        // Takes the first entry that the asset manager lists under the section's folder, so the
        // section must have assets; an empty list throws ArrayIndexOutOfBoundsException.
        return name + "/" + RuntimeEnvironment.getApplication().getAssets().list(name)[0].split("/")[0];
    }

    /** The section's folder on the stub server: audio409617, podcast1604902507. */
    private String folder() {
        // Keeps the letters and the digits and drops the underscore and any tail, then lowercases:
        // "Podcast_12abc" becomes "podcast12".
        return name.replaceAll("^([A-Za-z]+)_?([0-9]+).*$", "$1$2").toLowerCase();
    }

    String url(String file) {
        return "http://127.0.0.1:18468/" + folder() + "/" + file;
    }

    File stubFile(String file) {
        // The path is relative, so it resolves against the test run's working directory.
        return new File("stubs/server/www/" + folder() + "/" + file);
    }

    @Override
    public String toString() {
        return name;
    }
}
