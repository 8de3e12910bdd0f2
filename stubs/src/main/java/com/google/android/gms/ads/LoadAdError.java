// Stand-in for the mobile-ads SDK, which no registry here serves: an ad service is not rebuilt.
package com.google.android.gms.ads;

/** Stand-in: the type of a failed load; the stand-in never fails. */
public class LoadAdError {
}
