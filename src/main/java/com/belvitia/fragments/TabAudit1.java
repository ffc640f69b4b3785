/*
 * Builds a security checklist for the audit tab, where each row pairs a label with an ok or cancel
 * icon. The icons are worked out once, when the view is created, from the unknown-sources and ADB
 * settings, storage encryption (API 11 and up), Bluetooth state and a root check. The row maps in
 * fillMaps feed a SimpleAdapter whose getView reads them directly by position. Each row's button
 * moves the ViewPager obtained from AuditActivity to the page one past that row's index, so the
 * hosting activity must be an AuditActivity.
 */
package com.belvitia.fragments;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belvitia.AuditActivity;
import com.belvitia.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TabAudit1 extends Fragment {
	ListView listView;
    /**
     * Pager owned by the hosting AuditActivity; captured in onCreateView and read later by every
     * row button's click handler.
     */
    ViewPager pager;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.activity_audit, container, false);
		// The header is not part of fillMaps; the ListView wraps the adapter, so positions passed
		// to getView below still start at 0 for the first check row.
		View header = inflater.inflate(R.layout.activity_audit_header, null);
		listView = (ListView) v.findViewById(R.id.listView);
		listView.addHeaderView(header);
        pager = ((AuditActivity) getActivity()).getView();
		// Pairs map keys with view ids for SimpleAdapter's default binding; the getView override
		// below binds the same keys by hand.
		String[] keys = {"name", "icon"};
		int[] values = {R.id.name, R.id.list_image};

		// Both settings read as 0 when absent; only a value of 1 marks the check as failing and
		// shows the cancel icon.
		int unknownSources = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		int usbDebugging = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.ADB_ENABLED, 0);

		// Row order in this list decides which pager page each row's button opens, so inserting or
		// reordering rows shifts those targets.
		final ArrayList<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", getActivity().getResources().getString(R.string.audit_c1));
		map.put("icon", (unknownSources == 1) ? R.drawable.im_icon_cancel : R.drawable.im_icon_ok);
		fillMaps.add(map);

		map = new HashMap<String, Object>();
		map.put("name", getActivity().getResources().getString(R.string.audit_c2));
		map.put("icon", (usbDebugging == 1) ? R.drawable.im_icon_cancel : R.drawable.im_icon_ok);
		fillMaps.add(map);

		// Android 3.0 >= {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				map = new HashMap<String, Object>();
				map.put("name", getActivity().getResources().getString(R.string.audit_c3));
				// Only ENCRYPTION_STATUS_INACTIVE shows cancel. Any other value,
				// including the 0 returned below API 11 or without a policy manager, shows ok.
				map.put("icon", (getDeviceEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE) ? R.drawable.im_icon_cancel : R.drawable.im_icon_ok);
				fillMaps.add(map);
			}
		// } Android 3.0 >=

		map = new HashMap<String, Object>();
		map.put("name", "Bluetooth");
		boolean	bluetoothOn; 

		// A null adapter on hardware without Bluetooth is treated the same as Bluetooth switched
		// off.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) { // Device does not support Bluetooth
			bluetoothOn = false;
		} else // Device supports Bluetooth
		{
			if (mBluetoothAdapter.isEnabled()) bluetoothOn = true;
			else bluetoothOn = false;
		}
		
		// Bluetooth being enabled is the failing case here, so it gets the cancel icon.
		map.put("icon", bluetoothOn ? R.drawable.im_icon_cancel : R.drawable.im_icon_ok);
		fillMaps.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "Device Status");
		// isRooted may run up to three shell commands and waits for each to exit before this row
		// is added.
		map.put("icon", isRooted() ? R.drawable.im_icon_cancel : R.drawable.im_icon_ok);
		fillMaps.add(map);

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), fillMaps, R.layout.row_audit, keys, values) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// Each call inflates a fresh row without reusing convertView, so the icon and
				// label are always set from fillMaps.
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rowView = inflater.inflate(R.layout.row_audit, parent, false);

				ImageView appIcon = (ImageView) rowView.findViewById(R.id.list_image);
				// Icons are stored as Integer resource ids, so this cast must match what the maps
				// above put under "icon".
				appIcon.setImageResource((Integer) fillMaps.get(position).get("icon"));

				TextView label = (TextView) rowView.findViewById(R.id.name);
				label.setText(fillMaps.get(position).get("name").toString());

				ButtonRectangle button = (ButtonRectangle) rowView.findViewById(R.id.button1);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Example: the second row (position 1) moves the pager to page 2; the
						// second argument animates the change.
						pager.setCurrentItem(position + 1, true);				
					}
				});

				return rowView;
			}
		};

		listView.setAdapter(adapter);

		return v;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private int getDeviceEncryptionStatus() {
		int status = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DevicePolicyManager mDPM = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (mDPM != null) {
				status = mDPM.getStorageEncryptionStatus();
			}
		}
		return status;
	}

	/**
	 * Returns true at the first positive sign, checked in this order: "test-keys" in the build
	 * tags, a Superuser.apk in /system/app, then any "which su" command exiting with 0.
	 */
	public static boolean isRooted() {
		String buildTags = android.os.Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		// An exception from the file check is swallowed so that the command checks still run.
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				return true;
			}
		}
		catch (Exception e) {
		}
		// Tries which from /system/xbin, from /system/bin, then from the PATH; || stops at the
		// first success.
		return canExecuteCommand("/system/xbin/which su") || canExecuteCommand("/system/bin/which su") || canExecuteCommand("which su");
	}

	/**
	 * Returns true when the command starts and exits with status 0 (which finds su).
	 */
	private static boolean canExecuteCommand(String command) {
		boolean executedSuccesfully;
		try {
			// waitFor blocks until the command exits; a start failure or an interruption lands in
			// the catch and yields false.
			Process process = Runtime.getRuntime().exec(command);
			executedSuccesfully = process.waitFor() == 0;
			process.destroy();
		}
		catch (Exception e) {
			executedSuccesfully = false;
		}
		return executedSuccesfully;
	}
}
