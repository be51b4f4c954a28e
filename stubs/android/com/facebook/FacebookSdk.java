/*
 * Stand-in for the Facebook SDK, a sign-in service (its AAR parts do not resolve here): nobody
 * signs in with Facebook on this device.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
