/*
 * Watches browser history and, on each change, reads the newest non-bookmark row and checks its
 * URL and title with WBClass.verify, opening a warning activity when verify returns true. A single
 * static instance is tracked so renew can unregister the old observer before a new one is
 * registered or protection is switched off.
 */
package com.belvitia.receivers;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.belvitia.classes.WBClass;
import com.belvitia.helpers.TransparentWebSecurityActivity;

public class BrowserReceived extends ContentObserver {

    private final Context ctx;
    // the one history observer, registered by BootReceiver or SettingsActivity, so that "off" reaches it
    private static BrowserReceived registered;

    public BrowserReceived(Context c, Handler handler) {
        super(handler);
        ctx = c;
    }

    /** Unregisters the observer registered before, if any; returns a new one to register when on, else null. */
    public static BrowserReceived renew(Context c, boolean on) {
        // The old observer is removed before the field is replaced, otherwise it would stay
        // registered with nothing able to reach it.
        if (registered != null)
            c.getContentResolver().unregisterContentObserver(registered);
        // The application context keeps the static field from holding an activity; new Handler()
        // binds to the calling thread's Looper, so renew must run on a thread that has one.
        registered = on ? new BrowserReceived(c.getApplicationContext(), new Handler()) : null;
        return registered;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        try {
            // An empty result makes getString throw; the catch below takes it and no warning is
            // shown.
            Cursor mCursor = getChromeLastURL(uri);
            boolean dangerous = WBClass.verify(mCursor.getString(mCursor.getColumnIndex("url")), mCursor.getString(mCursor.getColumnIndex("title")));
            mCursor.close();
            if (dangerous) {
                Intent dialogIntent = new Intent(ctx, TransparentWebSecurityActivity.class);
                // NEW_TASK is required when starting an activity from a non-activity context;
                // CLEAR_TASK with it clears any task that activity already runs in.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(dialogIntent);
            }
        }catch(Exception e){

        }
    }

    private Cursor getChromeLastURL(Uri uri) {
        String[] arrCol = new String[]{"title", "url"};
        // Leaves bookmarks out so only history visits count.
        String where = "bookmark = 0";
        Cursor mCursor = ctx.getContentResolver().query(uri, arrCol, where, null, "date ASC");

        mCursor.moveToFirst();
        // Rows are sorted by date ascending, so the last row is the most recent visit.
        mCursor.moveToLast();

        return mCursor;
    }
}
