/*
 * Tests the signature database update, both end to end through MainActivity's update button and
 * directly through UpdateDBTask. The first test serves a signatures XML file from a local HTTP
 * server and waits for the version preference to change. It then checks the row count, that each
 * of two signatures appears exactly once, the toast and the status text. The second test points
 * the update URL at a closed port and checks the error code and that both version preferences stay
 * unset.
 */
package com.belvitia;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belvitia.classes.ECodes;
import com.belvitia.classes.OnSimpleEventListener;
import com.belvitia.database.Signatures;
import com.belvitia.tasks.UpdateDBTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The same default preferences the app reads updateUrl and the version values from.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    long count(String sign) {
        // Counts the rows whose sign column equals the given value; a value of 1 shows the update
        // stored no duplicate.
        return Signatures.find(Signatures.class, "sign = ?", sign).size();
    }

    @Test
    public void updateAddsNewSignatureOnceAndSavesVersion() throws Exception {
        // Read relative to the working directory, so the test must run from the project root.
        byte[] xml = Files.readAllBytes(Paths.get("stubs/signatures/signatures.xml"));
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" answers every path with the same file, so the path given in updateUrl is
        // not checked.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, xml.length);
            ex.getResponseBody().write(xml);
            ex.close();
        });
        server.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits for the rows the activity puts into the database at startup, so that seeded is
            // a stable baseline before the update runs.
            Wait.until(() -> Signatures.count(Signatures.class) > 0);
            long seeded = Signatures.count(Signatures.class);
            prefs.edit().putString("updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/signatures.xml").commit();
            main.findViewById(R.id.buttonUpdate).performClick();
            // Wait.until stops after about 1000 rounds without failing, so a failed update shows
            // up in the asserts that follow.
            Wait.until(() -> prefs.getInt("dbVersionCode", 1) == 2);
            assertEquals("2.0", prefs.getString("dbVersion", null));
            // The update adds exactly one row.
            assertEquals(seeded + 1, Signatures.count(Signatures.class));
            assertEquals(1, count("922ada73b7503b80e2008eee1b0fdb1a34378c1a8237eafa49827a5962366dcf"));
            assertEquals(1, count("768888daba229ba944f33db470e26ed0a8c38da3096465b164367a2d283b1777"));
            assertEquals(main.getString(R.string.text_done), ShadowToast.getTextOfLatestToast());
            assertTrue(((TextView) main.findViewById(R.id.status)).getText().toString().contains("v2.0"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerGivesUpdateErrorAndKeepsVersion() throws Exception {
        // Nothing listens on port 1, so the connection fails.
        prefs.edit().putString("updateUrl", "http://127.0.0.1:1/x").commit();
        // A one-element array, because the anonymous listener cannot assign to a local variable.
        int[] code = {-1};
        UpdateDBTask task = new UpdateDBTask(RuntimeEnvironment.getApplication());
        task.setListener(new OnSimpleEventListener() {
            public void onStartEvent() {
            }

            public void onFinishEvent(int c) {
                code[0] = c;
            }
        });
        // get blocks until the background work ends or 10 seconds pass; the listener runs later,
        // on the main looper.
        task.execute().get(10, TimeUnit.SECONDS);
        // Runs the posted completion, which sets code[0].
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ECodes.updateError, code[0]);
        assertEquals(1, prefs.getInt("dbVersionCode", 1));
        assertNull(prefs.getString("dbVersion", null));
    }
}
