/*
 * Sorts installed non-system launcher apps into eight privacy categories by the permissions each
 * requests, then shows them in an expandable list. groupsNames holds one header map per category
 * (label, app count, icon) and children0 to children7 hold package names. Index i of groupsNames,
 * of groups and of the click switch must all refer to the same category. A package can appear in
 * several categories but at most once in each. Tapping a package opens PrivacyInfoActivity with
 * its name as the "package" extra.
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

import com.belvitia.R;
import com.belvitia.adapters.Privacy2Adapter;
import com.belvitia.helpers.PrivacyInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabPrivacy0 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_privacy2, container, false);
		final ExpandableListView listView = (ExpandableListView) v.findViewById(R.id.exListView);
		
		// Filled after the scan with children0 to children7 in index order, which is the order
		// Privacy2Adapter receives.
		final ArrayList<ArrayList<String>> groups = new ArrayList<ArrayList<String>>();
		// Each appsCount starts at 0 and rises once per package added to that category's list, so
		// it always equals that list's size.
		final ArrayList<HashMap<String, Object>> groupsNames = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> name = new HashMap<String, Object>();
		
		// Header order fixes the indices the permission branches below use: 0 camera, 1 location,
		// 2 phone state, 3 SMS, 4 contacts, 5 accounts, 6 settings, 7 internet.
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_gr_1));
		name.put("appsCount", 0);
		name.put("drawable", R.drawable.im_icon_videocam);
		groupsNames.add(name);
		
		name = new HashMap<String, Object>();
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_gr_2));
		name.put("appsCount", 0);
		name.put("drawable", R.drawable.im_icon_location_on);
		groupsNames.add(name);
		
		name = new HashMap<String, Object>();
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_gr_3));
		name.put("appsCount", 0);
		name.put("drawable", R.drawable.im_icon_perm_identity);
		groupsNames.add(name);
		
		name = new HashMap<String, Object>();
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_gr_4));
		name.put("appsCount", 0);
		name.put("drawable", R.drawable.im_icon_textsms);
		groupsNames.add(name);
		
		name = new HashMap<String, Object>();	
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_gr_5));
		name.put("appsCount", 0);
		name.put("drawable", R.drawable.im_icon_account_circle);
		groupsNames.add(name);
		
		name = new HashMap<String, Object>();
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_gr_6));
		name.put("appsCount", 0);
		name.put("drawable", R.drawable.im_icon_account_box);
		groupsNames.add(name);
		
		name = new HashMap<String, Object>();
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_gr_7));
		name.put("appsCount", 0);
		name.put("drawable", R.drawable.im_icon_settings_dark);
		groupsNames.add(name);
		
		name = new HashMap<String, Object>();
		name.put("category", getActivity().getResources().getString(R.string.text_privacy_gr_8));
		name.put("appsCount", 0);
		name.put("drawable", R.drawable.im_icon_web_dark);
		groupsNames.add(name);
		
		// One package list per category, at the same index as its header; final so the click
		// listener can read them.
		final ArrayList<String> children0 = new ArrayList<String>();
		final ArrayList<String> children1 = new ArrayList<String>();
		final ArrayList<String> children2 = new ArrayList<String>();
		final ArrayList<String> children3 = new ArrayList<String>();
		final ArrayList<String> children4 = new ArrayList<String>();
		final ArrayList<String> children5 = new ArrayList<String>();
		final ArrayList<String> children6 = new ArrayList<String>();
		final ArrayList<String> children7 = new ArrayList<String>();
		
		final PackageManager pm = getActivity().getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Returns one entry per launcher activity, so a package with two launcher activities is
		// visited twice; the contains checks keep it from being listed or counted twice.
		List<ResolveInfo> installedApps = pm.queryIntentActivities(intent, 0);
		PackageInfo pkgInfo;
		for (ResolveInfo app : installedApps) {
			// Apps carrying FLAG_SYSTEM are skipped, and this includes updated system apps, which
			// keep that flag.
			if ((app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				try {
					pkgInfo = pm.getPackageInfo(app.activityInfo.packageName,
							PackageManager.GET_PERMISSIONS);
					// requestedPermissions is null for a package that requests none, so such an
					// app joins no category.
					String[] requestedPermissions = pkgInfo.requestedPermissions;

					if (requestedPermissions != null) {
						// Each permission string matches at most one branch, but different
						// permissions can place the same package in several categories. Example:
						// an app requesting CAMERA, INTERNET and ACCESS_FINE_LOCATION lands in
						// groups 0, 7 and 1, and each of those counts rises by one.
						for (String p : requestedPermissions) {
							if (p.equals("android.permission.CAMERA")) {
								if (!children0.contains(pkgInfo.packageName)) {
									children0.add(pkgInfo.packageName);						
									// The count is held as an Integer in an Object map, so it is
									// read back through toString and parseInt before being
									// incremented.
									int counter = Integer.parseInt(groupsNames.get(0).get("appsCount").toString());
									counter++;
									groupsNames.get(0).put("appsCount", counter);
								}
							} else if (p.equals("android.permission.INTERNET")) {
								if (!children7.contains(pkgInfo.packageName)) {
									children7.add(pkgInfo.packageName);
									int counter = Integer.parseInt(groupsNames.get(7).get("appsCount").toString());
									counter++;
									groupsNames.get(7).put("appsCount", counter);
								}
							} else if (p.equals("android.permission.GET_ACCOUNTS")) {
								if (!children5.contains(pkgInfo.packageName)) {
									children5.add(pkgInfo.packageName);
									int counter = Integer.parseInt(groupsNames.get(5).get("appsCount").toString());
									counter++;
									groupsNames.get(5).put("appsCount", counter);
								}
							} else if (p.equals("android.permission.ACCESS_FINE_LOCATION") ||  p.equals("android.permission.ACCESS_COARSE_LOCATION")) {
								if (!children1.contains(pkgInfo.packageName)) {
									children1.add(pkgInfo.packageName);
									int counter = Integer.parseInt(groupsNames.get(1).get("appsCount").toString());
									counter++;
									groupsNames.get(1).put("appsCount", counter);
								}
							} else if (p.equals("android.permission.READ_SMS") || p.equals("android.permission.RECEIVE_SMS")) {
								if (!children3.contains(pkgInfo.packageName)) {
									children3.add(pkgInfo.packageName);
									int counter = Integer.parseInt(groupsNames.get(3).get("appsCount").toString());
									counter++;
									groupsNames.get(3).put("appsCount", counter);
								}
							} else if (p.equals("android.permission.WRITE_SETTINGS") || p.equals("android.permission.WRITE_SECURE_SETTINGS")) {
								if (!children6.contains(pkgInfo.packageName)) {
									children6.add(pkgInfo.packageName);
									int counter = Integer.parseInt(groupsNames.get(6).get("appsCount").toString());
									counter++;
									groupsNames.get(6).put("appsCount", counter);
								}
							} else if (p.equals("android.permission.READ_CONTACTS")) {
								if (!children4.contains(pkgInfo.packageName)) {
									children4.add(pkgInfo.packageName);
									int counter = Integer.parseInt(groupsNames.get(4).get("appsCount").toString());
									counter++;
									groupsNames.get(4).put("appsCount", counter);
								}
							} else if (p.equals("android.permission.READ_PHONE_STATE")) {
								if (!children2.contains(pkgInfo.packageName)) {
									children2.add(pkgInfo.packageName);
									int counter = Integer.parseInt(groupsNames.get(2).get("appsCount").toString());
									counter++;
									groupsNames.get(2).put("appsCount", counter);
								}
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					
				}
			}
		}
		
		// Adding the lists in order 0 to 7 aligns each one with the header at the same index.
		groups.add(children0);
		groups.add(children1);
		groups.add(children2);
		groups.add(children3);
		groups.add(children4);
		groups.add(children5);
		groups.add(children6);
		groups.add(children7);
		
		Privacy2Adapter adapter = new Privacy2Adapter(getActivity(), groupsNames, groups);
		listView.setAdapter(adapter);
		// Null removes the default expand and collapse indicator from group rows.
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent i = new Intent(getActivity(), PrivacyInfoActivity.class);
				
				String packageName = "";
				
				// Maps groupPosition back to the list handed to the adapter at that index;
				// packageName stays "" only for a position outside 0 to 7.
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
				case 3:
					packageName = children3.get(childPosition);
					break;
				case 4:
					packageName = children4.get(childPosition);
					break;
				case 5:
					packageName = children5.get(childPosition);
					break;
				case 6:
					packageName = children6.get(childPosition);
					break;
				case 7:
					packageName = children7.get(childPosition);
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
