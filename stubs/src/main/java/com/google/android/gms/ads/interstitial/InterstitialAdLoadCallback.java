// Stand-in for the mobile-ads SDK, which no registry here serves: an ad service is not rebuilt.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Stand-in: the app overrides both answers. */
public abstract class InterstitialAdLoadCallback {
        public void onAdLoaded(InterstitialAd interstitialAd) {
        }

        public void onAdFailedToLoad(LoadAdError adError) {
        }
}
