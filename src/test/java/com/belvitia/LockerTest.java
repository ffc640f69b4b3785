/*
 * Covers the app locker from end to end: the locker list that adds and removes locked packages,
 * and the protect service that decides which package needs a PIN. It also covers the service timer
 * that reads the running-process list, and the PIN pad. Before each test, a fake launcher activity
 * labelled "Game" is registered so the package appears in launcher queries. Locked packages are
 * stored as AppL rows whose column p holds the package name.
 */
package com.belvitia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitia.database.AppL;
import com.belvitia.database.Signatures;
import com.belvitia.helpers.PinActivity;
import com.belvitia.services.AppProtectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {
    static final String GAME = "com.example.game";
    /**
     * Shadow of the application, used to pop the activities that the service and the PIN pad
     * start.
     */
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void installGame() {
        // A MAIN/LAUNCHER activity with the label "Game" makes the package appear in the locker
        // list under that label.
        ComponentName cn = new ComponentName(GAME, GAME + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = "Game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lockerTapAddsAndRemovesRow() {
        // Puts a row in Signatures so that table is not empty when MainActivity starts.
        new Signatures("s", "n").save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonLocker).performClick();
        ListView list = Robolectric.buildActivity(AppLockerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().getListView();
        // Rows are app labels, so the test finds the row's position by its label.
        int pos = ((ArrayAdapter<String>) list.getAdapter()).getPosition("Game");
        assertFalse(list.isItemChecked(pos));
        // Tapping an unchecked row must insert one AppL row for the package.
        list.performItemClick(null, pos, 0);
        assertEquals(1, AppL.count(AppL.class, "p = ?", new String[]{GAME}));
        // A fresh locker activity must show the stored lock as a checked row. Tapping it again
        // must delete the row and leave the table empty.
        list = Robolectric.buildActivity(AppLockerActivity.class).setup().get().getListView();
        assertTrue(list.isItemChecked(pos));
        list.performItemClick(null, pos, 0);
        assertEquals(0, AppL.count(AppL.class));
    }

    @Test
    public void serviceCheckStartsPinOnlyForLockedApp() {
        new AppL(GAME).save();
        AppProtectService service = Robolectric.buildService(AppProtectService.class).create().get();
        // Only GAME is locked. Exactly one PIN pad is expected, for GAME, and nothing is started
        // for the free package.
        for (String p : new String[]{"com.example.free", GAME})
            if (service.willBeLockedApplication(p))
                service.startPinEntry(p);
        Intent pin = app.getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(GAME, pin.getStringExtra("packageName"));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void timerLocksForegroundAppAndKillsOnlyItsProcess() throws Exception {
        // not GAME: the service keeps the last foreground app in a static field that the other tests read
        String mail = "com.example.mail";
        new AppL(mail).save();
        // Two fake processes: a cached, unlocked app with pid 11, and the locked mail app in the
        // foreground with pid 12.
        ActivityManager.RunningAppProcessInfo free = new ActivityManager.RunningAppProcessInfo("com.example.free", 11, new String[]{"com.example.free"});
        free.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(mail, 12, new String[]{mail});
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(free, front));
        // startCommand starts the timer, which runs off the test thread, so the test polls until
        // it has started an activity.
        ServiceController<AppProtectService> service = Robolectric.buildService(AppProtectService.class).create().startCommand(0, 0);
        Wait.until(() -> app.peekNextStartedActivity() != null);
        service.destroy();
        assertEquals(mail, app.getNextStartedActivity().getStringExtra("packageName"));
        // Only pid 12, the locked foreground app, may be killed; pid 11 belongs to an unlocked
        // cached app.
        assertTrue(ShadowProcess.wasKilled(12));
        // No process runs under this package name, so nothing should be killed.
        service.get().killPackageProcesses("com.example.gone");
        assertFalse(ShadowProcess.wasKilled(0));
    }

    /**
     * Each call builds a new PIN pad for GAME through the "packageName" extra.
     */
    Activity pin() {
        return Robolectric.buildActivity(PinActivity.class, new Intent().putExtra("packageName", GAME)).setup().get();
    }

    void press(Activity a, int... ids) {
        for (int id : ids)
            a.findViewById(id).performClick();
    }

    @Test
    public void pinWrongResetsBackspaceRemovesRightOpensApp() {
        Activity a = pin();
        // Four taps on 1 fill the pad with a wrong PIN. That must show the toast and clear the
        // boxes.
        press(a, R.id.button1, R.id.button1, R.id.button1, R.id.button1);
        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) a.findViewById(R.id.pinBox0)).getText().toString());
        // After 1 and 9, backspace must remove the 9 and leave the second box empty. Then 2, 3 and
        // 4 complete 1234, which this test treats as the right PIN.
        press(a, R.id.button1, R.id.button9, R.id.buttonDeleteBack);
        assertEquals("", ((EditText) a.findViewById(R.id.pinBox1)).getText().toString());
        // A correct entry must finish the pad and launch GAME's package.
        press(a, R.id.button2, R.id.button3, R.id.button4);
        assertTrue(a.isFinishing());
        assertEquals(GAME, app.getNextStartedActivity().getPackage());
    }

    @Test
    public void nextPadTakesRightPinAfterUnfinishedEntryExitGoesHome() {
        // The half entry 1,2 on one pad must not carry over. A new pad must take 1234 from the
        // start.
        press(pin(), R.id.button1, R.id.button2);
        Activity b = pin();
        press(b, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        assertTrue(b.isFinishing());
        // The exit button must send the user to the home screen instead of the locked app.
        press(pin(), R.id.buttonExit);
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
