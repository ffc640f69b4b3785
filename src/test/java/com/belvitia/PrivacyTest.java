package com.belvitia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belvitia.helpers.PrivacyInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs six fake packages, then checks the three privacy tabs and the per-app info screen.
 * app() grants each package the first n names of P, so the permission count alone decides its
 * risk. "s.sys" carries FLAG_SYSTEM and must be left out of every checked list. "ad.app" gets an
 * activity with the Google Mobile Ads class name, which must make it an ad-network app. Clicking a
 * listed package must start PrivacyInfoActivity with the package name in the "package" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    // 11 distinct entries of TabPrivacy1's dangerous list
    static final String[] P = {"CAMERA", "INTERNET", "READ_SMS", "WRITE_SMS", "READ_CONTACTS", "RECEIVE_MMS",
            "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "USE_SIP", "SEND_SMS", "RECORD_AUDIO"};
    /**
     * Built in install() only after all packages exist, so every tab loads the full set.
     */
    PrivacyActivity activity;

    @Before
    public void install() throws Exception {
        // u.cam asks for CAMERA and INTERNET only. r.low asks for 7 names, r.med for 8 and r.high
        // for all 11, which puts them in three different risk groups.
        app("u.cam", 0, 2, false);
        app("s.sys", ApplicationInfo.FLAG_SYSTEM, 2, false);
        app("r.low", 0, 7, false);
        app("r.med", 0, 8, false);
        app("r.high", 0, 11, false);
        app("ad.app", 0, 0, true);
        activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    void app(String p, int flags, int perms, boolean ad) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = p;
        pi.versionName = "1.2";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = p;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.nonLocalizedLabel = "App " + p;
        // Takes the first perms entries of P, so perms can be at most 11.
        pi.requestedPermissions = new String[perms];
        for (int i = 0; i < perms; i++)
            pi.requestedPermissions[i] = "android.permission." + P[i];
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName(p, p + ".Main");
        pm.addActivityIfNotPresent(main);
        if (ad)
            pm.addActivityIfNotPresent(new ComponentName(p, "com.google.android.gms.ads.AdActivity"));
        // The launcher filter makes each package appear in launcher queries, including the system
        // one.
        pm.addIntentFilterForActivity(main, filter);
    }

    ExpandableListView tab(int i) {
        return (ExpandableListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView().findViewById(R.id.exListView);
    }

    /**
     * Children are package-name strings, as the contains checks show, so the list can be compared
     * directly with names.
     */
    List<Object> kids(ExpandableListAdapter a, int g) {
        List<Object> l = new ArrayList<Object>();
        for (int c = 0; c < a.getChildrenCount(g); c++)
            l.add(a.getChild(g, c));
        return l;
    }

    // a child click opens PrivacyInfoActivity for that package
    void clickOpens(ExpandableListView list, int g, String p) {
        // The group is expanded first, since collapsed children have no flat position.
        list.expandGroup(g);
        // performItemClick takes flat positions that count group headers, so the group and child
        // index are packed and then converted.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, kids(list.getExpandableListAdapter(), g).indexOf(p)));
        list.performItemClick(null, flat, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(p, started.getStringExtra("package"));
    }

    @Test
    public void permissionCategoriesCountUserApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonPrivacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ExpandableListAdapter a = tab(0).getExpandableListAdapter();
        // Eight permission categories. u.cam, with only CAMERA and INTERNET, must appear in groups
        // 0 and 7 and in no other group.
        assertEquals(8, a.getGroupCount());
        for (int g = 0; g < 8; g++) {
            assertEquals(g == 0 || g == 7, kids(a, g).contains("u.cam"));
            assertFalse(kids(a, g).contains("s.sys"));
            // Each group's "appsCount" value must equal its actual number of children.
            assertEquals(a.getChildrenCount(g), ((Map) a.getGroup(g)).get("appsCount"));
        }
        clickOpens(tab(0), 7, "u.cam");
    }

    @Test
    public void riskLevelsByDangerousPermissionCount() {
        ExpandableListAdapter a = tab(1).getExpandableListAdapter();
        // Packages with 0, 2 and 7 permissions land in group 0, 8 in group 1 and 11 in group 2. So
        // 7 still counts as low and 8 already as medium.
        assertTrue(kids(a, 0).containsAll(Arrays.asList("u.cam", "r.low", "ad.app")));
        assertEquals(Arrays.asList("r.med"), kids(a, 1));
        assertEquals(Arrays.asList("r.high"), kids(a, 2));
        assertFalse(kids(a, 0).contains("s.sys"));
        clickOpens(tab(1), 2, "r.high");
    }

    @Test
    public void adNetworkAppsListed() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the pager create the page-2 fragment before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment ads = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        assertEquals(1, ads.getListAdapter().getCount());
        Map row = (Map) ads.getListAdapter().getItem(0);
        assertEquals("ad.app", row.get("package"));
        // The subtitle names the ad network found from the AdActivity class.
        assertEquals("AdMob", row.get("subtitle"));
        ads.getListView().performItemClick(null, 0, 0);
        assertEquals("ad.app", shadowOf(activity).getNextStartedActivity().getStringExtra("package"));
    }

    @Test
    public void infoShowsHeaderCardsAndSettingsMenu() {
        PrivacyInfoActivity info = Robolectric.buildActivity(PrivacyInfoActivity.class,
                new Intent().putExtra("package", "r.high")).setup().get();
        // The label set by app() must appear as the name, and the version must be wrapped as
        // "(v.1.2)".
        assertEquals("App r.high", ((TextView) info.findViewById(R.id.app_name)).getText().toString());
        assertEquals("(v.1.2)", ((TextView) info.findViewById(R.id.app_version)).getText().toString());
        assertEquals("r.high", ((TextView) info.findViewById(R.id.app_package)).getText().toString());
        // r.high requests all 11 names in P, and the card list must hold 11 items.
        assertEquals(11, ((RecyclerView) info.findViewById(R.id.cardList)).getAdapter().getItemCount());
        // The settings menu item must open the system app-details screen with a "package:" URI.
        assertTrue(shadowOf(info).clickMenuItem(R.id.action_settings));
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:r.high", settings.getDataString());
    }
}
