package icgx.asia.lumiereshk_android_v1;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app's parts as a user reaches them, and the backend stand-in. */
final class TestSupport {
    private TestSupport() {
    }

    static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the drawer entry with this label, as a user would. */
    static void openFromDrawer(HomeActivity home, int label) {
        ListView menu = home.findViewById(R.id.lst_menu_items);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).equals(home.getString(label))) {
                shadowOf(menu).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + home.getString(label));
    }

    /** Installs an app whose activity views Uris of this scheme. */
    static void installViewer(String packageName, String scheme) {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(pm).addIntentFilterForActivity(activity, filter);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Fragment shown(HomeActivity home) {
        return home.getFragmentManager().findFragmentById(R.id.content_home);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as data and images arrive from other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Moves the clock too: Picasso's dispatcher delays its deliveries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the last loading dialog shown still shows; fails when none was shown. */
    static boolean loadingDialogShowing() {
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ACProgressFlower) loading = dialog;
        }
        assertNotNull("no loading dialog was shown", loading);
        return loading.isShowing();
    }

    /** Starts stubs/backend on a free loopback port and points the app at it; data from dataDir. */
    static Process startBackend(String dataDir) throws IOException {
        Process backend = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dbackend.dir=" + dataDir, "stubs/backend/Backend.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
        if (line == null || !line.startsWith("Backend listening on port ")) {
            backend.destroy();
            throw new IOException("backend did not start: " + line);
        }
        System.setProperty("lumieres.api", "http://127.0.0.1:" + line.substring(26) + "/wp-json/wp/v2/");
        return backend;
    }

    /** Runs the backend stand-in around a test class. */
    static ExternalResource backend(String dataDir) {
        return new ExternalResource() {
            private Process process;

            @Override
            protected void before() throws IOException {
                process = startBackend(dataDir);
            }

            @Override
            protected void after() {
                process.destroy();
            }
        };
    }
}
