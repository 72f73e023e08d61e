/* Stand-in for the ad service, which is not rebuilt here: no ad network, every load fails. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view of no size: no banner is ever shown. */
public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Every load fails synchronously here; the library's AdView fetches a banner over the
            // network.
            listener.onError(this, new AdError(1000, "No ad network"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void destroy() {
    }
}
