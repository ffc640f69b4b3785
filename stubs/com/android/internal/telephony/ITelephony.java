package com.android.internal.telephony;

/**
 * Stand-in for the platform's hidden telephony interface, only so that the code compiles; at run
 * time the platform's own class is used.
 */
public interface ITelephony {
    boolean endCall();
}
