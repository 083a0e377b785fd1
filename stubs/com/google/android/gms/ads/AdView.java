// Stand-in for Google Mobile Ads' AdView, which is not served here: a plain empty light grey banner
// of a fixed height (50 dp) across the width it is given. loadAd fetches nothing; it reports the
// banner as loaded (onAdLoaded, on the main looper after the caller returns), as a served ad
// would, so the caller shows it. It never reports a failure, so the callers' retry is never started.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private static final int BANNER_HEIGHT_DP = 50;
    private static final int BANNER_COLOR = 0xFFE0E0E0;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(BANNER_COLOR);
    }

    /** The banner keeps its one fixed height whatever the size. */
    public void setAdSize(AdSize adSize) {
    }

    /** There is no ad server to ask, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    private AdListener adListener;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Fetches nothing, then tells the listener the (empty) banner has loaded. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * These do nothing in this stub; the real AdView pauses, resumes and tears down the ad it
     * shows.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
