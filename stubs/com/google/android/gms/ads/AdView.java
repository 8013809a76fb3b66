/*
 * Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): once an ad is
 * loaded it shows a plain placeholder banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs synchronously and offline, whereas the real banner requests an ad over the network.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    /** The placeholder always loads, so the listener never hears of a failure. */
    public void setAdListener(AdListener adListener) {
    }

    public void destroy() {
    }
}
