/*
 * Checks the security-audit checklist on the first pager page. USB debugging is switched on in
 * secure settings, so the list must show five risk rows below its header. The USB row must carry
 * the failure icon while unknown sources carries the OK icon. A row's button must move the pager
 * to that risk's detail page.
 */
package com.belvitia;

import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuditActivityTest {

    @Test
    public void checklistShowsRisksAndRowButtonOpensDetail() {
        // ADB is enabled before the activity is built, so the checklist sees it when it creates
        // its rows and flags USB debugging as a risk.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        AuditActivity activity = Robolectric.buildActivity(AuditActivity.class).setup().get();
        // A FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 0 is the checklist page.
        ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.listView);
        // Header views are counted in the adapter total, so they are subtracted to leave only the
        // risk rows.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // row 2 (after the header) is USB debugging
        android.view.View usb = list.getAdapter().getView(2, null, list);
        assertEquals(R.drawable.im_icon_cancel, shadowOf(((ImageView) usb.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
        android.view.View unknownSources = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.im_icon_ok, shadowOf(((ImageView) unknownSources.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());

        usb.findViewById(R.id.button1).performClick();
        // The USB row is adapter row 2, and its button must select pager page 2. Page 0 is the
        // checklist itself.
        assertEquals(2, activity.getView().getCurrentItem());
    }
}
