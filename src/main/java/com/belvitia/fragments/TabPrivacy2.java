/*
 * Lists installed non-system apps with a launcher entry that declare at least one activity from
 * the known ad-activity list, each with a subtitle naming the matching network. Tapping a row
 * opens PrivacyInfoActivity for that package. refreshMenu scans PackageManager into fillMaps, then
 * installs a SimpleAdapter subclass that draws rows from that same list. The click listener reads
 * fillMaps by position, so rows and list entries must stay in the same order.
 * R.array.ad_activities and R.array.ad_activities_networks are read as parallel arrays.
 */
package com.belvitia.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belvitia.R;
import com.belvitia.helpers.PrivacyInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TabPrivacy2 extends ListFragment{

    // A plain list: the default ListFragment view adds a ProgressBar, whose material drawable the
    // AppCompat activity's resources cannot load under Robolectric.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // refreshMenu calls getListView, which needs the fragment's view from onCreateView to
        // exist; by onActivityCreated it does.
        refreshMenu();
        setHasOptionsMenu(true);
    }

    /**
     * Rebuilds the whole list on each call: a new fillMaps, a new adapter and a new click listener
     * replace the old ones.
     */
    public void refreshMenu(){
        final PackageManager pm = getActivity().getPackageManager();
        final ArrayList<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();

        // Removes the separator lines between rows.
        getListView().setDivider(null);

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        final List<ResolveInfo> list;
        // A package with several launcher activities appears once per activity; listed keeps it to
        // one check and one row.
        list = pm.queryIntentActivities(intent,0);
        final List<String> listed = new ArrayList<String>();


        // Index i of the ad-activity array selects entry i of the network array, so both arrays
        // must be in the same order and the network array at least as long.
        final List<String> activitiesList = Arrays.asList(
                getResources().getStringArray(R.array.ad_activities));
        final List<String> activitiesListNetworks = Arrays.asList(
                getResources().getStringArray(R.array.ad_activities_networks));

        for (ResolveInfo app: list) {
            // A clear FLAG_SYSTEM bit means a user-installed app. The package goes into listed
            // before the lookup, so a package whose lookup fails is not tried again for its other
            // launcher entries.
            if((app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !listed.contains(app.activityInfo.packageName)){
                listed.add(app.activityInfo.packageName);


                try {
                    // GET_ACTIVITIES is what fills packageInfo.activities; without that flag the
                    // array would not be filled and no package would match.
                    PackageInfo packageInfo = pm.getPackageInfo(app.activityInfo.packageName,PackageManager.GET_ACTIVITIES);
                    ActivityInfo[] activities = packageInfo.activities;

                    if (activities != null){
                        int current = -1;

                        // index of the last known ad activity found in the package
                        for (ActivityInfo activityInfo : activities) {
                            // Only one network is kept per package. For example, if the ad list is
                            // [A, B, C] and a package declares C and then A, current ends at 0, so
                            // the row shows network 0.
                            if (activitiesList.contains(activityInfo.name)) {
                                for(int i=0;i<activitiesList.size();i++)
                                    if(activityInfo.name.equals(activitiesList.get(i)) )
                                        current = i;
                            }
                        }

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        String name = pm.getApplicationLabel(app.activityInfo.applicationInfo).toString();


                        // Packages with no matching ad activity get no row, although their label
                        // was already looked up.
                        if(current != -1){
                            map.put("name", name);
                            map.put("package", app.activityInfo.packageName);
                            map.put("subtitle",activitiesListNetworks.get(current));
                            fillMaps.add(map);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }

        // The from and to arrays are null because getView below binds each row by hand instead of
        // using SimpleAdapter's own binding.
        SimpleAdapter adapter = new SimpleAdapter(getActivity().getApplicationContext(),
                fillMaps, R.layout.row_privacy,
                null,
                null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled row is refilled in place; a new one is inflated only when there is
                // none to reuse.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.row_privacy, parent, false);
                }
                // Reads the name, subtitle and package keys that refreshMenu stored for this row.
                String appName = fillMaps.get(position).get("name").toString();
                ((TextView) convertView.findViewById(R.id.name)).setText(appName);
                ((TextView) convertView.findViewById(R.id.description)).setText(fillMaps.get(position).get("subtitle").toString());

                // If the icon lookup fails, the row shows the default icon.
                try {
                    // The icon is loaded again on every getView call; nothing caches it.
                    ApplicationInfo ai = pm.getApplicationInfo(fillMaps.get(position).get("package").toString(), 0);
                    ((ImageView)convertView.findViewById(R.id.list_image)).setImageDrawable(ai.loadIcon(pm));
                }
                catch(Exception e) {
                    ((ImageView)convertView.findViewById(R.id.list_image)).setImageDrawable(pm.getDefaultActivityIcon());
                }

                return convertView;
            }
        };

        setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                Intent i = new Intent(getActivity(), PrivacyInfoActivity.class);
                // Sends the package name of the tapped row, found at the same position in fillMaps
                // as the row in the list.
                i.putExtra("package", (String) fillMaps.get(position).get("package"));
                startActivity(i);

            }
        });

    }


}
