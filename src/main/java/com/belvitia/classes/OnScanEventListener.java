/*
 * Callbacks from a scanner task: start, progress refreshes that report the last item and whether
 * it was flagged, and finish.
 */
package com.belvitia.classes;

import android.graphics.drawable.Drawable;

/**
 * Receives the progress of a scanner task.
 */
public interface OnScanEventListener {

    void onStartEvent();

    void onRefreshEvent(String scannedTotal, String threatsFound, String progress, boolean lastIsVirus,
                        String packageName, String threatName, Drawable icon);

    void onFinishEvent();
}
