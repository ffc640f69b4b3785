/*
 * Ranks installed non-system launcher apps as low, medium or high risk by how many of 20 listed
 * permissions each requests, and shows them in an expandable list through Privacy1Adapter. Each
 * group has a header map in groupsNames (label, count, round letter badge) and a package list in
 * children0 to children2. The index of each must match the click switch. Every app whose package
 * info resolves lands in exactly one group. Tapping a package opens PrivacyInfoActivity with its
 * name as the "package" extra.
 */
package com.belvitia.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.belvitia.R;
import com.belvitia.adapters.Privacy1Adapter;
import com.belvitia.helpers.PrivacyInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TabPrivacy1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_privacy2, container, false);
		final ExpandableListView listView = (ExpandableListView) v.findViewById(R.id.exListView);
		
		final ArrayList<ArrayList<String>> groups = new ArrayList<ArrayList<String>>();
		final ArrayList<HashMap<String, Object>> groupsNames = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> name;
		TextDrawable drawable;
		
		// Badges are round TextDrawables showing L, M or H in the matching risk colour.
		drawable = TextDrawable.builder().buildRound("L", getResources().getColor(R.color.risk_color1));
		name = new HashMap<String, Object>();
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_risk_low));
		name.put("appsCount", 0);
		name.put("drawable", drawable);
		groupsNames.add(name);
		
		drawable = TextDrawable.builder().buildRound("M", getResources().getColor(R.color.risk_color2));
		name = new HashMap<String, Object>();	
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_risk_medium));
		name.put("appsCount", 0);
		name.put("drawable", drawable);
		groupsNames.add(name);
		
		drawable = TextDrawable.builder().buildRound("H", getResources().getColor(R.color.risk_color3));
		name = new HashMap<String, Object>();
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_risk_high));
		name.put("appsCount", 0);
		name.put("drawable", drawable);
		groupsNames.add(name);
		
		// Index 0 is low, 1 medium and 2 high, matching the header order above.
		final ArrayList<String> children0 = new ArrayList<String>();
		final ArrayList<String> children1 = new ArrayList<String>();
		final ArrayList<String> children2 = new ArrayList<String>();
		
		final PackageManager pm = getActivity().getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> installedApps = pm.queryIntentActivities(intent, 0);
		PackageInfo pkgInfo;
		// A package with several launcher activities is visited once per activity; the contains
		// checks below keep it to one entry and one count.
		for (ResolveInfo app : installedApps) {
			if ((app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				try {
					pkgInfo = pm.getPackageInfo(app.activityInfo.packageName,
							PackageManager.GET_PERMISSIONS);
					
					// Reset for each app; a null requestedPermissions leaves it at 0, so such an
					// app is rated low.
					int dangerousPermissionsInUse = 0;
					if (pkgInfo.requestedPermissions != null) {
						// Wrapped as a list so that each listed permission can be looked up with
						// contains.
						List<String> requestedPermissions = Arrays.asList(pkgInfo.requestedPermissions);
						
						String[] dangerousPermissions = new String[] {
								"android.permission.RECEIVE_SMS",
								"android.permission.WRITE_EXTERNAL_STORAGE",
								"android.permission.CALL_PHONE",
								"android.permission.INSTALL_PACKAGES",
								"android.permission.WRITE_SMS",
								"android.permission.READ_SMS",
								"android.permission.CAMERA",
								"android.permission.READ_CONTACTS",
								"android.permission.RECEIVE_MMS",
								"android.permission.ACCESS_FINE_LOCATION",
								"android.permission.ACCESS_COARSE_LOCATION",
								"android.permission.READ_PHONE_STATE",
								"android.permission.USE_SIP",
								"android.permission.PROCESS_OUTGOING_CALLS",
								"android.permission.SEND_SMS",
								"android.permission.CALL_PRIVILEGED",
								"android.permission.RECORD_AUDIO",
								"android.permission.INTERNET",
								"android.permission.READ_HISTORY_BOOKMARKS",
								"android.permission.DELETE_PACKAGES",
						};
						
						// Each listed permission counts at most once, so the score ranges from 0
						// to 20 even if the app requests a permission more than once.
						for (String permission : dangerousPermissions) {
							if (requestedPermissions.contains(permission))
								dangerousPermissionsInUse++;
						}
					}
					
					// Thresholds are 0 to 7 low, 8 to 10 medium, 11 or more high. Example: an app
					// requesting INTERNET, CAMERA, READ_CONTACTS, READ_PHONE_STATE, RECORD_AUDIO,
					// SEND_SMS, READ_SMS, WRITE_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION scores 9
					// and goes to medium.
					if (dangerousPermissionsInUse <= 7) {
						if (!children0.contains(pkgInfo.packageName)) {
							children0.add(pkgInfo.packageName);						
							// The count is held as an Integer in an Object map, so it is parsed
							// back before being incremented; it stays equal to the list's size.
							int counter = Integer.parseInt(groupsNames.get(0).get("appsCount").toString());
							counter++;
							groupsNames.get(0).put("appsCount", counter);
						}
					} else if (dangerousPermissionsInUse > 7 && dangerousPermissionsInUse <= 10) {
						if (!children1.contains(pkgInfo.packageName)) {
							children1.add(pkgInfo.packageName);
							int counter = Integer.parseInt(groupsNames.get(1).get("appsCount").toString());
							counter++;
							groupsNames.get(1).put("appsCount", counter);
						}
					} else {
						if (!children2.contains(pkgInfo.packageName)) {
							children2.add(pkgInfo.packageName);
							int counter = Integer.parseInt(groupsNames.get(2).get("appsCount").toString());
							counter++;
							groupsNames.get(2).put("appsCount", counter);
						}
					}
					
				} catch (PackageManager.NameNotFoundException e) {
					
				}
			}
		}
		
		// Adding in order 0 to 2 aligns each list with the header at the same index.
		groups.add(children0);
		groups.add(children1);
		groups.add(children2);
		
		Privacy1Adapter adapter = new Privacy1Adapter(getActivity(), groupsNames, groups);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent i = new Intent(getActivity(), PrivacyInfoActivity.class);
				
				String packageName = "";
				
				// Maps groupPosition back to its list; packageName stays "" only for a position
				// outside 0 to 2.
				switch (groupPosition) {
				case 0:
					packageName = children0.get(childPosition);
					break;
				case 1:
					packageName = children1.get(childPosition);
					break;
				case 2:
					packageName = children2.get(childPosition);
					break;
				}
				
				i.putExtra("package", packageName);
				startActivity(i);
				// Returning false reports the click as not consumed by this listener.
				return false;
			}
		});
		
		return v;
	}
}
