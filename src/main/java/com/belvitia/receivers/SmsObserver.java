/*
 * Handles incoming SMS broadcasts and sends each message part down one of three paths by sender.
 * Numbers in FilterSms abort the broadcast; numbers equal to one of three stored anti-theft phones
 * pass the body to ATClass, but only while this app is an active device admin; all others are
 * checked against every FilterTextMsg text and aborted on any substring match. Any exception ends
 * processing of the remaining parts silently.
 */
package com.belvitia.receivers;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.belvitia.classes.ATClass;
import com.belvitia.classes.AppPrefs;
import com.belvitia.database.FilterSms;
import com.belvitia.database.FilterTextMsg;

import java.util.List;

public class SmsObserver extends BroadcastReceiver {

    private final String intentName = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals(intentName))
        {
            Bundle bundle = intent.getExtras();
            try {
                if (bundle != null) {
                    AppPrefs appPrefs = new AppPrefs(context);
                    // One PDU per message part; each part is parsed and checked on its own.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String phoneNumber = msgs[i].getOriginatingAddress();
                        String msgBody = msgs[i].getMessageBody();
                        List<FilterSms> result = FilterSms.find(FilterSms.class, "phone = ?", phoneNumber);
                        if(result.size() > 0){
                            // A blocked sender's message is stopped before the text filters are
                            // consulted.
                            abortBroadcast();
                        } else if ((phoneNumber.equals(appPrefs.getString("antiTheftPhone1", "")) && appPrefs.getString("antiTheftPhone1", "").length() > 0) ||
                            (phoneNumber.equals(appPrefs.getString("antiTheftPhone2", "")) && appPrefs.getString("antiTheftPhone2", "").length() > 0) ||
                            (phoneNumber.equals(appPrefs.getString("antiTheftPhone3", "")) && appPrefs.getString("antiTheftPhone3", "").length() > 0)) {
                            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName deviceAdmin = new ComponentName(context, DeviceAdminReceiver.class);
                            // The anti-theft command runs only while the app's device-admin
                            // component is active.
                            if (devicePolicyManager.isAdminActive(deviceAdmin)) {
                                ATClass at = new ATClass(context);
                                at.incomingSMS(phoneNumber, msgBody);
                            }
                        }else{
                            // All text filters are loaded for each part; contains is
                            // case-sensitive, and an empty filter text matches every body.
                            List<FilterTextMsg> textFilters = FilterTextMsg.listAll(FilterTextMsg.class);
                            for(FilterTextMsg filter: textFilters){
                                String text = filter.getTextString();
                                if(msgBody.contains(text)){
                                    // There is no break, so later matches call abortBroadcast
                                    // again.
                                    abortBroadcast();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
