package com.belvitia.classes;

/**
 * Start and end of a task; code 0 is success, else an ECodes value.
 */
public interface OnSimpleEventListener {

    void onStartEvent();

    void onFinishEvent(int code);
}
