/*
 * Tests buying points on JiFenActivity against the ApiServer. A purchase first creates an order on
 * the server and then runs PayTask. The test switches PayTask between failing and succeeding, then
 * checks the order, the shown balance and the stored user.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class JiFenTest extends AppTestBase {

    @Test
    public void unpaidOrderFromMinePage() throws Exception {
        ApiServer.User user = loginAs("13800138001", 1000);
        Activity jifen = openFromMine(R.id.mine_jifen);
        final TextView balance = (TextView) jifen.findViewById(R.id.jifentext);
        // The balance shown comes from the server, so the test waits for the user's 1000 points.
        waitFor(() -> balance.getText().toString().equals("您的粮油分:1000"));
        jifen.findViewById(R.id.fen300).performClick();
        TextView pay = (TextView) jifen.findViewById(R.id.payBtn);
        // 300 points are offered for 290 yuan.
        assertEquals("支付宝支付290元", pay.getText().toString());
        pay.performClick();
        // PayTask fails by default, so the order stays unpaid on the server and the user's points
        // don't change.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        ApiServer.Order order = server.orders.get(0);
        assertEquals("290", order.price);
        assertEquals(300, order.points);
        assertFalse(order.paid);
        assertEquals(1000, user.jifen);
    }

    @Test
    public void paidOrderReloadsBalanceAndDetailsListIt() throws Exception {
        loginAs("13800138002", 50);
        final Activity jifen = launch(new Intent(RuntimeEnvironment.getApplication(), JiFenActivity.class));
        final TextView balance = (TextView) jifen.findViewById(R.id.jifentext);
        waitFor(() -> balance.getText().toString().equals("您的粮油分:50"));
        jifen.findViewById(R.id.fen1000).performClick();
        // Success is switched on only around the tap and off again in finally, so a failed wait
        // can't leave later tests paying.
        PayTask.setPaidForTest(true);
        try {
            jifen.findViewById(R.id.payBtn).performClick();
            waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setPaidForTest(false);
        }
        // 50 + 1000 = 1050 once the paid order is credited and the balance is reloaded.
        waitFor(() -> balance.getText().toString().equals("您的粮油分:1050"));
        assertEquals("900", server.orders.get(0).price);
        // The stored user is encrypted with the sign key; decrypting it shows that the new balance
        // was saved too.
        assertTrue(AesCipher.decrypt(PrefsStore.getString("userinfo"), AppConfig.signKey).contains("1050"));
        jifen.findViewById(R.id.jifenmingxi).performClick();
        final Activity details = launch(shadowOf(jifen).getNextStartedActivity());
        waitFor(() -> screenText(details.getWindow().getDecorView()).contains("粮油分1000分\n+1000\n"));
    }
}
