// Stand-in for the mobile-ads SDK, which no registry here serves: an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in: initialization completes at once and is reported later on the main thread. */
public class MobileAds {
        /**
         * Nothing is initialized and the status lists no adapters, unlike the real SDK.
         */
        public static void initialize(Context context, final OnInitializationCompleteListener listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                                listener.onInitializationComplete(new InitializationStatus());
                        }
                });
        }
}
