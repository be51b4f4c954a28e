/*
 * Stand-in for the Facebook SDK, a sign-in service (its AAR parts do not resolve here): nobody
 * signs in with Facebook on this device.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
