// Stand-in for Facebook Audience Network's AdChoicesView (no served Maven package); written from
// this app's callers. A plain empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
