// Stand-in for the mobile-ads SDK, which no registry here serves: an ad service is not rebuilt.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in: load delivers an ad later on the main thread, never inside the call, as the real
 * service answers; show displays nothing.
 */
public class InterstitialAd {
        public static void load(Context context, String adUnitId, AdRequest request,
                                final InterstitialAdLoadCallback callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                                // Always succeeds; a real load can fail.
                                callback.onAdLoaded(new InterstitialAd());
                        }
                });
        }

        public void setImmersiveMode(boolean immersiveMode) {
        }

        /**
         * Displays nothing, unlike the real full-screen ad.
         */
        public void show(Activity activity) {
        }
}
