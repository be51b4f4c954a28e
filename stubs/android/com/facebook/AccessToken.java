/*
 * Stand-in for the Facebook SDK, a sign-in service (its AAR parts do not resolve here): nobody
 * signs in with Facebook on this device.
 */
package com.facebook;

public final class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
