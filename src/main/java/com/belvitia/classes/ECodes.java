package com.belvitia.classes;

/**
 * Error codes handed to OnSimpleEventListener.onFinishEvent.
 */
public class ECodes {
    public static final int updateError = 2;
}
