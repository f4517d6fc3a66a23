// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing stand-in: no payment is
// made here, so it answers unpaid (resultStatus 6001). Only a test's own call to setPaidForTest(true)
// makes it answer paid (9000); it then tells the order's notify_url that the trade succeeded, as
// Alipay tells the merchant's server.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest = false;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * The activity is ignored here, whereas the real PayTask uses it to show Alipay's payment
     * screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * showLoading is ignored and no screen appears, whereas the real call blocks while the user
     * pays in Alipay.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (!paidForTest) {
            Log.i("PayTask", "billing stand-in: order not paid");
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        Map<String, String> order = parseOrder(orderInfo);
        String tradeNo = order.get("out_trade_no");
        String notifyUrl = order.get("notify_url");
        if (notifyUrl != null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl + "?out_trade_no="
                        + URLEncoder.encode(tradeNo, "UTF-8") + "&trade_status=TRADE_SUCCESS").openConnection();
                Log.i("PayTask", "notified " + tradeNo + ": HTTP " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException e) {
                Log.w("PayTask", "notify failed", e);
            }
        }
        result.put("resultStatus", "9000");
        result.put("result", "{\"out_trade_no\":\"" + tradeNo + "\",\"trade_status\":\"TRADE_SUCCESS\"}");
        result.put("memo", "");
        return result;
    }

    private static Map<String, String> parseOrder(String orderInfo) {
        Map<String, String> order = new HashMap<String, String>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return order;
    }
}
