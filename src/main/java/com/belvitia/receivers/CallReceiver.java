/*
 * For a phone-state broadcast of a ringing call, looks up the caller's number in the FilterCalls
 * table and, per the first matching row, hangs up and/or sends an automatic SMS reply. Hanging up
 * uses the ITelephony interface taken by reflection from TelephonyManager's getITelephony method.
 * Any failure in reflection, lookup or sending is swallowed.
 */
package com.belvitia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.belvitia.database.FilterCalls;

import java.lang.reflect.Method;
import java.util.List;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class c = Class.forName(tm.getClass().getName());
            // getITelephony is not public API, hence the declared-method lookup and setAccessible
            // before invoking it.
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(tm);

            String phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // the state changes again when the call ends; only the ringing one is acted on
            if (phoneNumber != null && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                // Matches the number string exactly, so the same number stored in another format
                // finds no row.
                List<FilterCalls> result = FilterCalls.find(FilterCalls.class, "phone = ?", phoneNumber);
                if(result.size()>0) {
                    // With several rows for one number, only the first decides.
                    if (result.get(0).block)
                        telephonyService.endCall();
                    // A reply is sent only when autoReply is on and the message is non-empty; the
                    // hang-up above has already happened by then.
                    if(result.get(0).autoReply && result.get(0).autoMessage.length()>0){
                        SmsManager sms = SmsManager.getDefault();
                        sms.sendTextMessage(phoneNumber, null, result.get(0).autoMessage, null, null);
                    }
                }
            }
        }catch (Exception e){

        }
    }
}
