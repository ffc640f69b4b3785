/*
 * Tests the scanner from end to end: a manual scan from MainActivity, the results list,
 * install-time scanning on the package-added broadcast, and the day-of-week schedule fired by the
 * alarm receiver. Before each test, FirstInstallTask seeds the signatures. Then two packages are
 * installed whose APK files hold the EICAR test string and harmless text. Results travel as a
 * serializable list of ThreatsFound under the "packages" extra; getType is true for an app and
 * false for a file.
 */
package com.belvitia;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belvitia.classes.ThreatsFound;
import com.belvitia.helpers.TransparentUIActivity;
import com.belvitia.receivers.AlarmManagerReceiver;
import com.belvitia.receivers.UIReceiver;
import com.belvitia.tasks.FirstInstallTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The standard EICAR antivirus test string, with its backslash escaped for Java. Files holding
     * it must match the seeded "EICAR-Test-File" signature.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    /**
     * TemporaryFolder gives each test fresh APK files and deletes them afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Creates missing parent folders so nested paths on external storage can be written.
     */
    File write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes());
        return f;
    }

    void install(String p, String apk) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = p;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = p;
        pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // sourceDir points at the temp file, which serves as this package's APK.
        pi.applicationInfo.sourceDir = write(tmp.newFile(), apk).getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Before
    public void setUp() throws Exception {
        // Runs the seeding task and blocks for at most 10 seconds, so signatures exist before any
        // scan or broadcast.
        new FirstInstallTask(app, null).execute().get(10, TimeUnit.SECONDS);
        install("com.evil", EICAR);
        install("com.good", "clean");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scanListsAppAndFileThreatsAndTapRemovesThem() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        File bad = write(new File(ext, "d/eicar.com"), EICAR);
        write(new File(ext, "clean.txt"), "clean");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonScan).performClick();
        // The scan runs in the background, so the test polls until the results activity has been
        // started.
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ArrayList<ThreatsFound> t = (ArrayList<ThreatsFound>) intent.getSerializableExtra("packages");
        // Two threats are expected, the infected app first and then the file. com.good and
        // clean.txt must not be listed.
        assertEquals(2, t.size());
        assertEquals("com.evil", t.get(0).getP());
        assertTrue(t.get(0).getType());
        assertEquals("EICAR-Test-File", t.get(0).getName());
        assertEquals(bad.getPath(), t.get(1).getP());
        assertFalse(t.get(1).getType());

        ThreatsActivity threats = Robolectric.buildActivity(ThreatsActivity.class, intent).setup().get();
        // Tapping the file row must delete the file directly. Tapping the app row must instead ask
        // the system to uninstall com.evil.
        threats.getListView().performItemClick(null, 1, 1);
        assertFalse(bad.exists());
        threats.getListView().performItemClick(null, 0, 0);
        Intent u = shadowOf(threats).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, u.getAction());
        assertEquals("package:com.evil", u.getDataString());
    }

    /**
     * Clears old notifications, broadcasts the install and runs the main looper so the receiver
     * handles it. Returns the title of notification id 1, or null if none was posted.
     */
    String added(String p) {
        nm.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + p)));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : shadowOf(n).getContentTitle().toString();
    }

    @Test
    public void installScanWarnsOfThreatOrTellsSafe() {
        // ShadowMediaPlayer needs media info for a data source before it can prepare it. This
        // gives every source 250 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(250, 0));
        // Robolectric registers manifest receivers with their actions only: add the manifest's scheme
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getBroadcastReceiver() instanceof UIReceiver)
                w.getIntentFilter().addDataScheme("package");
        // An infected install must post the detection title and open TransparentUIActivity with
        // the threat name.
        assertEquals(app.getString(R.string.text_ui_detected_title), added("com.evil"));
        Intent ui = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentUIActivity.class.getName(), ui.getComponent().getClassName());
        assertEquals("EICAR-Test-File", ui.getStringExtra("threatName"));

        // A clean install must post "<package> is safe" and start no activity.
        assertEquals("com.good is safe", added("com.good"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the "onInstallScan" preference off, even an infected install must produce neither a
        // notification nor an activity.
        prefs.edit().putBoolean("onInstallScan", false).commit();
        assertNull(added("com.evil"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scheduledScanRunsOnChosenDayOnly() throws Exception {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. This turns it into Monday=1 to Sunday=7 to
        // match the frequencyDay keys. Wednesday (4) gives (4+5)%7+1 = 3, and Sunday (1) gives
        // 6%7+1 = 7.
        int n = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // n % 7 + 1 is the next day, with 7 wrapping to 1. Only tomorrow is enabled, so the alarm
        // must not scan today.
        prefs.edit().putBoolean("frequencyDay" + (n % 7 + 1), true).commit();
        app.sendBroadcast(new Intent(app, AlarmManagerReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());

        prefs.edit().putBoolean("frequencyDay" + n, true).commit();
        app.sendBroadcast(new Intent(app, AlarmManagerReceiver.class));
        // The scan runs in the background. The test waits until the notification also has its
        // content intent, which carries the results.
        Wait.until(() -> shadowOf(nm).getNotification(0) != null && shadowOf(nm).getNotification(0).contentIntent != null);
        assertEquals(1, shadowOf(nm).size());
        Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(ThreatsActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<ThreatsFound> t = (ArrayList<ThreatsFound>) open.getSerializableExtra("packages");
        assertEquals("com.evil", t.get(0).getP());
        // This test writes no files to external storage, so only the infected package is listed.
        assertEquals(1, t.size());
    }
}
