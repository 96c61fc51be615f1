/* Stand-in for a Google Play services error, which cannot be had here; the stand-in never throws it. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
