package com.belvitia.classes;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Anti-theft commands sent by SMS from a trusted number: "lock" locks the screen, "wipe" erases the device.
 */
public class ATClass {

    private final DevicePolicyManager devicePolicyManager;

    public ATClass(Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void incomingSMS(String phone, String body) {
        String command = body.trim().toLowerCase();
        if (command.equals("lock")) {
            devicePolicyManager.lockNow();
        } else if (command.equals("wipe")) {
            devicePolicyManager.wipeData(0);
        }
    }
}
