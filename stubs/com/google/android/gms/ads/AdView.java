// Stand-in for Google Mobile Ads' AdView, which is not served here: a plain empty light grey banner
// of a fixed height (50 dp) across the width it is given. loadAd loads nothing and calls no
// listener, so the callers' placeholder and retry logic is never triggered by it.
package com.google.android.gms.ads;

import android.content.Context;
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

    /** Nothing is ever loaded, so the listener is never called and not kept. */
    public void setAdListener(AdListener adListener) {
    }

    /** Loads nothing and calls no listener. */
    public void loadAd(AdRequest request) {
    }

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
