/*
 * Stand-in for Google Play services (not served here, and no Play services app runs under
 * Robolectric): the device has Play services and one signed-in Google account.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
