/*
 * Shows the detail page for one audit check, where the "position" argument selects both the
 * description string, by building its resource name, and the action of the page button. Positions
 * 1 to 4 open the security, developer, encryption or Bluetooth settings screen; position 5 hides
 * the button, and any other value leaves it with no click action.
 */
package com.belvitia.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitia.R;
import com.gc.materialdesign.views.ButtonRectangle;

public class TabAudit2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_audit2, container, false);

		// Arguments must be set before the view is created; getInt gives 0 when "position" is
		// missing, which matches no case below.
		int position = this.getArguments().getInt("position");

		TextView text = ((TextView) v.findViewById(R.id.textView));
		// Example: position 3 looks up the string resource named text_audit_description_3.
		text.setText(getStringResourceByName("text_audit_description_" + position));

		ButtonRectangle button = (ButtonRectangle) v.findViewById(R.id.button);

		// Set actions for default buttons
		View.OnClickListener listener = null;
		// listener stays null for position 5 and for any value outside 1 to 4, so the
		// setOnClickListener call below clears the click action.
		switch (position) {
			case 1:
				listener =  new View.OnClickListener() {
						public void onClick(View view) {
							Intent intentSettings = new Intent();
							// Before API 14 both settings buttons fall back to the
							// manage-applications screen.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								intentSettings.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
							} else {
								intentSettings.setAction(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
							}
							startActivity(intentSettings);
						}
				};
				break;
			case 2:
				listener =  new View.OnClickListener() {
						public void onClick(View view) {
							Intent intentSettings = new Intent();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								intentSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
							} else {
								intentSettings.setAction(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
							}
							startActivity(intentSettings);
						}
				};
				break;
			case 3:
				listener =  new View.OnClickListener() {
						public void onClick(View view) {
							Intent intentSettings = new Intent();
							// Literal form of DevicePolicyManager.ACTION_START_ENCRYPTION; no
							// API-level check is made before starting it.
							intentSettings.setAction("android.app.action.START_ENCRYPTION");
							startActivity(intentSettings);
						}
				};
				break;
			case 4:
				listener =  new View.OnClickListener() {
						public void onClick(View view) {
							final Intent intentOpenBluetoothSettings = new Intent();
							intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
							startActivity(intentOpenBluetoothSettings);
						}
				};
				break;
			case 5:
				// INVISIBLE keeps the button's space in the layout, unlike GONE.
				button.setVisibility(View.INVISIBLE);
				break;
		}

		button.setOnClickListener(listener);

		return v;
	}

	/**
	 * getIdentifier returns 0 when no string of that name exists, and getString(0) then throws
	 * Resources.NotFoundException.
	 */
	private String getStringResourceByName(String aString) {
		String packageName = getActivity().getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		return getString(resId);
	}
}
