// Stand-in for Facebook Audience Network's AdChoicesView (no served Maven package); written from
// this app's callers. A plain empty view of a small fixed size, like the choices icon.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    private static final int SIZE_DP = 20;

    /**
     * Ignores ad and expandable and draws nothing, unlike the real icon.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }
}
