// Stand-in for the Tencent ad SDK's initializer (com.qq.e.*): there is no ad SDK here, so it only logs.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {

    public static void init(Context context, String appId) {
        Log.i("GDTAdSdk", "ad SDK stand-in initialized, app id " + appId);
    }
}
