// Stand-in for the Tapsell ad SDK's banner view (ir.tapsell.sdk). The SDK is not served by a
// registry we can use, and the app shows no ads here, so this is a plain View that loadAd leaves
// as it is.
package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TapsellBannerView extends View {

    public TapsellBannerView(Context context) {
        super(context);
    }

    public TapsellBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows no ad. */
    public void loadAd(Context context, String zoneId, TapsellBannerType type) {
    }
}
