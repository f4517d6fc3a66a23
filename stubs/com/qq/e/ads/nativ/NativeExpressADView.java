// Stand-in for the Tencent ad SDK's native express ad view (com.qq.e.*): an empty view, since no ad
// server answers here; its bound data says it is not a video ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public static class BoundData {

        private final int adPatternType;

        BoundData(int adPatternType) {
            this.adPatternType = adPatternType;
        }

        public int getAdPatternType() {
            return adPatternType;
        }
    }

    private final BoundData boundData = new BoundData(1);
    private NativeExpressMediaListener mediaListener;

    public NativeExpressADView(Context context) {
        super(context);
    }

    /**
     * Here render only logs, whereas the SDK's view renders the ad and reports to its listeners.
     */
    public void render() {
        Log.i("NativeExpressADView", "no ad content to render");
    }

    public BoundData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }
}
