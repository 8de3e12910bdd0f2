// Stand-in for the mobile-ads SDK, which no registry here serves: an ad service is not rebuilt.
package com.google.android.gms.ads.initialization;

/** Stand-in: the status handed to the listener; it carries nothing. */
public class InitializationStatus {
}
