/*
 * Robolectric tests that drive the app's own receivers with simulated system broadcasts and check
 * their side effects. For SMS, pdu builds a raw SMS-DELIVER PDU and sms sends it as an ordered
 * SMS_RECEIVED broadcast; the result says whether the test's final receiver ran. For calls, call
 * sends a phone-state broadcast and reads back the text the SmsManager shadow recorded. Each
 * helper idles the main looper before it returns, so the receivers have run by the time a test
 * asserts.
 */
package com.belvitia;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.belvitia.classes.AppPrefs;
import com.belvitia.database.FilterCalls;
import com.belvitia.database.FilterSms;
import com.belvitia.database.FilterTextMsg;
import com.belvitia.receivers.DeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsCallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written only by the final receiver in sms; reset to false before each broadcast so that an
     * earlier result cannot leak into the next check.
     */
    private boolean delivered;

    // GSM SMS-DELIVER: no SMSC, national number, UCS-2 body
    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A length of zero for the service-centre address means no SMSC octets follow.
        o.write(0);
        // First octet 0x04: the low two bits 00 mark SMS-DELIVER.
        o.write(4);
        // The address length counts digits (semi-octets), not bytes; for example "5551234" gives
        // 7.
        o.write(from.length());
        o.write(0x81);
        // An odd digit count is padded with F to fill the last byte, so "5551234" becomes
        // "5551234F".
        String d = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < d.length(); i += 2)
            o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        // Protocol id 0, data coding 8 (UCS-2), then the seven timestamp octets.
        o.writeBytes(new byte[]{0, 8, 0x11, 0x10, 0x10, 0, 0, 0, 0});
        byte[] b = body.getBytes(StandardCharsets.UTF_16BE);
        // The UCS-2 length is in octets and is written as a single byte, so bodies must stay
        // within 127 characters; "hello" gives 10.
        o.write(b.length);
        o.writeBytes(b);
        return o.toByteArray();
    }

    // true when the SMS got past the receivers (not aborted)
    private boolean sms(String from, String body) {
        delivered = false;
        Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(from, body)});
        // The anonymous receiver is passed as the final receiver; delivered becomes true only if
        // the broadcast reaches it.
        app.sendOrderedBroadcast(i, null, new BroadcastReceiver() {
            public void onReceive(Context c, Intent x) {
                delivered = true;
            }
        }, null, 0, null, null);
        // Receivers are queued on the paused main looper, so without idle nothing has run yet and
        // the method would always report false.
        shadowOf(Looper.getMainLooper()).idle();
        return delivered;
    }

    private ShadowSmsManager.TextSmsParams call(String number, String state) {
        // Clearing first makes a null result mean that this broadcast sent no SMS, rather than
        // returning a text left over from an earlier call.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void callFromFilteredNumberGetsAutoReply() {
        new FilterCalls("5551234", false, true, "busy").save();
        // Only the filtered number gets a reply; an unknown caller sends nothing.
        assertNull(call("5550000", TelephonyManager.EXTRA_STATE_RINGING));
        ShadowSmsManager.TextSmsParams sent = call("5551234", TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("5551234", sent.getDestinationAddress());
        assertEquals("busy", sent.getText());
        // the call ending is no second call
        assertNull(call("5551234", TelephonyManager.EXTRA_STATE_IDLE));
    }

    @Test
    public void smsFromFilteredNumberOrWithWordIsAborted() {
        new FilterSms("5551234").save();
        new FilterTextMsg("casino").save();
        assertFalse(sms("5551234", "hello"));
        // The word filter matches inside a longer body, and it applies to a number that is not
        // filtered.
        assertFalse(sms("5550000", "win at the casino"));
        assertTrue(sms("5550000", "hello"));
    }

    @Test
    public void antiTheftLockNeedsActiveAdmin() {
        new AppPrefs(app).putString("antiTheftPhone1", "5557777");
        KeyguardManager km = app.getSystemService(KeyguardManager.class);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // The correct sender without an active device admin leaves the device unlocked.
        sms("5557777", "lock");
        assertFalse(km.isDeviceLocked());
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminReceiver.class));
        // With the admin active, a sender other than the saved anti-theft phone is still ignored.
        sms("5550000", "lock");
        assertFalse(km.isDeviceLocked());
        // Surrounding spaces and upper case in the command are still accepted.
        sms("5557777", " Lock ");
        assertTrue(km.isDeviceLocked());
        sms("5557777", "wipe");
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }
}
