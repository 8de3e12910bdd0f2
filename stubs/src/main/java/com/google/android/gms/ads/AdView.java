// Stand-in for the mobile-ads SDK, which no registry here serves: an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in banner: it takes its place in the layout and shows no ad. */
public class AdView extends View {
        public AdView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        /**
         * Loads nothing, unlike the real AdView.
         */
        public void loadAd(AdRequest request) {
        }
}
