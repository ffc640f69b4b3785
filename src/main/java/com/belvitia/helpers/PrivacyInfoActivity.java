/*
 * Shows one installed package's icon, label, version and package name, then lists each permission
 * it requests as a card with a label and a description. onCreate reads the package name from the
 * "package" extra and looks it up into packageInfo, and createList reuses that field to query
 * again with permission data, so createList only yields cards after that lookup has succeeded. The
 * options menu opens the system app-details screen for the same package, or the general
 * application list when that screen cannot be started.
 */
package com.belvitia.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitia.R;
import com.belvitia.adapters.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrivacyInfoActivity extends ActionBarActivity {

    private Toolbar toolbar;
    /**
     * Filled by the lookup in onCreate; createList reads its applicationInfo, so it must be set
     * before createList runs.
     */
    private PackageInfo packageInfo;
    private RecyclerView recList;
    private ListView listview;
    /**
     * Kept so onOptionsItemSelected can build the app-details URI for the same package.
     */
    private String packageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_app);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry extras with a "package" string; this line sits outside
        // the try below.
        packageName = getIntent().getExtras().getString("package");

        listview = (ListView) findViewById(R.id.listView);

        TextView appPackage = (TextView) findViewById(R.id.app_package);
        ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        TextView appName = (TextView) findViewById(R.id.app_name);
        TextView appVersion = (TextView) findViewById(R.id.app_version);

        PackageManager pm = getPackageManager();
        // Any failure in the lookup or view setup, such as an unknown package name, is swallowed
        // and leaves the header and card list unfilled.
        try {
            // Flags 0 return no permission data; createList repeats the query with GET_PERMISSIONS
            // for that.
            packageInfo = getPackageManager().getPackageInfo(getIntent().getExtras().getString("package"), 0);
            String label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
            appIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
            appName.setText(label);
            appVersion.setText("(v."+packageInfo.versionName+")");
            appPackage.setText(packageInfo.packageName);

            recList = (RecyclerView) findViewById(R.id.cardList);
            recList.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recList.setLayoutManager(llm);

            // Card data is built before the adapter is attached.
            ContactAdapter ca = new ContactAdapter(createList(30));
            recList.setAdapter(ca);
        }
        catch (Exception e){
        }
    }


    /**
     * Builds one card per requested permission; if the package requests none, requestedPermissions
     * is null, reading its length throws, the outer catch takes it and an empty list comes back.
     */
    private List<ContactAdapter.ContactInfo> createList(int size) {
        List<ContactAdapter.ContactInfo> result = new ArrayList<ContactAdapter.ContactInfo>();
        try {
            PackageManager pm = getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageInfo pkgInfo = pm.getPackageInfo(packageInfo.applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
            final String[] permissions = pkgInfo.requestedPermissions;

            if (permissions.length>0){
                for(String permission:permissions){
                    String permissionName = "";
                    PermissionInfo info = null;
                    try{
                        // Fails for permission names not defined on this device, leaving info
                        // null.
                        info = getPackageManager().getPermissionInfo(permission,0);
                    }
                    catch (Exception e){

                    }
                    try {
                        permissionName = info.loadLabel(getPackageManager()).toString();
                        // Upper-cases only the first character, so "read your contacts" becomes
                        // "Read your contacts"; a null info or an empty label throws here and the
                        // name becomes "(unknown permission)".
                        permissionName = Character.toString(permissionName.charAt(0)).toUpperCase() + permissionName.substring(1);
                    }catch (Exception e){
                        permissionName = "(unknown permission)";
                    }
                    ContactAdapter.ContactInfo ci = new ContactAdapter.ContactInfo();
                    ci.name = permissionName;

                    try {
                        // The description stays unset when info is null or has no description.
                        ci.description = info.loadDescription(getPackageManager()).toString();
                    }catch (Exception e){

                    }

                    result.add(ci);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_privacy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                try{
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" URI points the details screen at this one app.
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    // Fallback used only when no activity handles the per-app details screen.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                return true;
            case android.R.id.home:
                // The Up arrow closes this screen; control then continues into the default branch.
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
