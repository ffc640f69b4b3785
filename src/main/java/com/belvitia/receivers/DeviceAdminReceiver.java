package com.belvitia.receivers;

/**
 * Device admin of the anti-theft commands (res/xml/device_admin.xml: force-lock, wipe-data).
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
