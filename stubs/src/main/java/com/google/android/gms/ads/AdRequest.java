// Stand-in for the mobile-ads SDK, which no registry here serves: an ad service is not rebuilt.
package com.google.android.gms.ads;

/** Stand-in: a request carries nothing. */
public class AdRequest {
        public static class Builder {
                public AdRequest build() {
                        return new AdRequest();
                }
        }
}
