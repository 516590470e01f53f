/*
 * Keeps one ServiceController per service class name, so the constructor, service() and run() all
 * share the same created instances. The constructor creates both services and registers each
 * binder for every listed action with the shadow application, so a bindService with any of those
 * intents receives it. run() drains the shadow's queue of started services and idles the main
 * looper between deliveries, so intents started in response are picked up too. The static helpers
 * touch state that outlives any one instance: the broadcaster's receiver table and the stub-server
 * process.
 */
package com.mivorio.dev468896.app500418;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part for the app's services under Robolectric, which by itself neither runs
 * a started service nor hands a bound one to its caller. It creates AudioService and
 * AudioCacheService and gives their binders to the screens' bindService calls; run() delivers the
 * intents started so far to the services they name (an IntentService's on its worker method, here
 * on the calling thread). startStubServer() runs stubs/server/StubServer.java, the stand-in for the
 * streams and sites the app reaches; dropStaleReceivers() clears what earlier tests left on the
 * LocalBroadcastManager, which outlives a test; contextAction() picks an entry of a view's context
 * menu as a long press builds it.
 */
final class ServiceHost {
    /**
     * Shared by every instance and test in the JVM; set once and destroyed by a shutdown hook.
     */
    private static Process stubServer;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name because run() finds the class from the component name an intent carries.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    ServiceHost() {
        // The cache first: AudioService binds it when it is created.
        bind(AudioCacheService.class, "com.mivorio.dev468896.app500418.AudioCache.action.START");
        bind(AudioService.class, "com.mivorio.dev468896.app500418.audio.action.START",
                "com.mivorio.dev468896.app500418.audio.action.PLAY",
                "com.mivorio.dev468896.app500418.audio.action.PAUSE");
    }

    private void bind(Class<? extends Service> type, String... actions) {
        // One binder per service, taken from onBind with the first action's intent and reused for
        // every action.
        IBinder binder = service(type).onBind(new Intent(actions[0], null, app, type));
        for (String action : actions) {
            // Registered once per action, so a bindService with any of these intents receives the
            // same binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action, null, app, type), new ComponentName(app, type), binder);
        }
    }

    /** The running instance of a service, created on first use. */
    <S extends Service> S service(Class<S> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            // create() runs only onCreate; start commands arrive later through run().
            controller = Robolectric.buildService(type).create();
            services.put(type.getName(), controller);
        }
        return type.cast(controller.get());
    }

    /** Delivers every started intent, and those they start, then idles the main looper. */
    int run() throws Exception {
        int delivered = 0;
        Intent intent;
        // Idles first so that intents started by pending main-thread work are already queued.
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            if (service instanceof IntentService) {
                // onHandleIntent is protected, so it is called by reflection, on the current
                // thread rather than on the service's worker.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // The start id counts up from 1 in delivery order, with flags 0.
                service.onStartCommand(intent, 0, delivered + 1);
            }
            delivered++;
            // Lets this delivery's main-thread work run, and possibly start more intents, before
            // the queue is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return delivered;
    }

    /** The entry of that group in the view's context menu, built as a long press does, or null. */
    static MenuItem contextAction(View view, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // Fills the menu through the view's own context-menu creation, as a long press would.
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // The first item in menu order with that group is returned.
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** LocalBroadcastManager's receiver table; holding its lock holds every broadcast back. */
    static Object receivers() throws Exception {
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // A private field, so it is read by reflection; it is returned as a plain Object so
        // callers can synchronize on it.
        return receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Drops the receivers that earlier tests' services left on the broadcaster, which lives as
     * long as the test JVM: they would answer this test's broadcasts too.
     */
    static void dropStaleReceivers() throws Exception {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Copied to an array first, because unregistering removes entries from this same map.
        for (Object stale : ((Map<?, ?>) receivers()).keySet().toArray()) {
            broadcaster.unregisterReceiver((android.content.BroadcastReceiver) stale);
        }
    }

    /** Starts the stub server on 127.0.0.1:18468 once for the whole run. */
    static synchronized void startStubServer() throws Exception {
        if (stubServer != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Launches the source file with the running JVM's own java binary; the relative path
        // resolves against the working directory.
        stubServer = new ProcessBuilder(java, "stubs/server/StubServer.java").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(stubServer::destroy));
        // Tries to connect up to 100 times, 100 ms apart, so it waits about ten seconds before
        // giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 18468)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not start");
    }
}
