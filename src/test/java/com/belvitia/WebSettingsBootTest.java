/*
 * Checks what BOOT_COMPLETED starts, depending on three boolean preferences, and how the settings
 * screen switches those features on and off. History is a fake content provider registered under
 * Chrome's history authority; warns sets the URL it returns, fires a change notification, and
 * reports whether the next started activity is TransparentWebSecurityActivity. boot sends the boot
 * broadcast and idles the looper. The started-activity and started-service queues of the
 * ShadowApplication are consumed as the tests read them, so the order of checks matters.
 */
package com.belvitia;

import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.belvitia.database.Signatures;
import com.belvitia.helpers.TransparentWebSecurityActivity;
import com.belvitia.services.AppProtectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebSettingsBootTest {
    /**
     * Must match the authority registered in chrome, or notifyChange would reach no observer.
     */
    static final Uri HISTORY = Uri.parse("content://com.android.chrome.browser/history");
    final Application ctx = RuntimeEnvironment.getApplication();
    final ShadowApplication app = shadowOf(ctx);
    /**
     * Shadow of the real AlarmManager; peekNextScheduledAlarm returns null when no alarm is set.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

    // stand-in for Chrome's history: an older row, then the newest visit
    public static class History extends ContentProvider {
        /**
         * Static, because the provider instance is created by Robolectric and warns cannot reach
         * it directly.
         */
        static String url;
        /**
         * Keeps the last returned cursor so that a test can check the app closed it.
         */
        static MatrixCursor c;
        public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort, and always returns two rows with the newest
         * visit last.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            c = new MatrixCursor(new String[]{"title", "url"});
            c.addRow(new Object[]{"Old", "http://ianfette.org/"});
            c.addRow(new Object[]{"Page", url});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void chrome() {
        // Runs before each test, so both tests see the fake history.
        Robolectric.setupContentProvider(History.class, "com.android.chrome.browser");
    }

    // true when a visit to url opened the warning
    boolean warns(String url) {
        History.url = url;
        // Fires the change notification that an observer registered by the app reacts to; idle
        // then runs that observer.
        ctx.getContentResolver().notifyChange(HISTORY, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next started activity, so each call consumes at most one started activity.
        Intent i = app.getNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(TransparentWebSecurityActivity.class.getName());
    }

    void boot() {
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsWhatSettingsSay() {
        // With none of the preferences set, boot starts no service, schedules no alarm and
        // registers no history observer.
        boot();
        assertNull(app.getNextStartedService());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(warns("http://testsafebrowsing.appspot.com/s/malware.html"));
        // commit writes synchronously, so the second boot reads the new values.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("isAppLockerRegistered", true)
                .putBoolean("isWebRegistered", true).putBoolean("security2", true).commit();
        boot();
        assertEquals(AppProtectService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertTrue(warns("http://testsafebrowsing.appspot.com/s/malware.html"));
        // The app closes the history cursor after reading it.
        assertTrue(History.c.isClosed());
        // Settings reach the observer that boot registered: off stops it, on again gives one warning a page
        CheckBoxPreference web = (CheckBoxPreference) Robolectric.buildActivity(SettingsActivity.class).setup().get().findPreference("isWebRegistered");
        web.setChecked(false);
        assertFalse(warns("http://testsafebrowsing.appspot.com/s/malware.html"));
        web.setChecked(true);
        assertTrue(warns("http://testsafebrowsing.appspot.com/s/malware.html"));
        // Nothing further is queued, so the page opened only one warning.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void settingsToggleAlarmLockerAndWeb() {
        new Signatures("s", "n").save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonSettings).performClick();
        // The settings screen is opened from the intent that the button click started.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The device admin preference opens the system screen for adding a device admin.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, s.findPreference("deviceAdmin").getIntent().getAction());
        ((CheckBoxPreference) s.findPreference("security2")).setChecked(true);
        // security2 schedules an alarm when checked and cancels it when cleared.
        assertNotNull(alarms.peekNextScheduledAlarm());
        ((CheckBoxPreference) s.findPreference("security2")).setChecked(false);
        assertNull(alarms.peekNextScheduledAlarm());
        ((CheckBoxPreference) s.findPreference("isAppLockerRegistered")).setChecked(true);
        // isAppLockerRegistered starts AppProtectService when checked and stops it when cleared.
        assertEquals(AppProtectService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        ((CheckBoxPreference) s.findPreference("isAppLockerRegistered")).setChecked(false);
        assertEquals(AppProtectService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // Before isWebRegistered is checked, no observer is registered, so no page warns.
        assertFalse(warns("http://testsafebrowsing.appspot.com/"));
        ((CheckBoxPreference) s.findPreference("isWebRegistered")).setChecked(true);
        // With the observer registered, a harmless page still gives no warning and the test
        // malware page does.
        assertFalse(warns("https://example.com/"));
        assertTrue(warns("http://malware.testing.google.test/testing/malware/"));
    }
}
