/*
 * Exercises the 我的发布 list: polishing and topping the first row of the signed-in user's goods, with
 * the points checked on both the server's user and the app's current user. tap clicks a view in
 * row 0 and waits until the latest toast is the expected one, so each step has finished before the
 * next one starts.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class MyPublishTest extends AppTestBase {

    private static void tap(final Activity list, int id, final String toast) throws Exception {
        PublishTest.row(list, 0).findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    // 我的 -> 我的发布 lists only my goods; polish, then top for exactly 300 points.
    @Test
    public void polishesAndTopsOwnGoods() throws Exception {
        // Another user's goods, added first, must not appear in this user's list.
        addGoods("0", "大米", "别人的大米", loginAs("13900139000", 0));
        ApiServer.User user = loginAs("13800138000", 300);
        ApiServer.GoodsEntry goods = addGoods("1", "玉米", "东北玉米", user);
        final Activity list = openFromMine(R.id.mine_publish);
        assertEquals(MyPublishActivity.class, list.getClass());
        assertFalse(screenText(PublishTest.row(list, 0)).contains("已擦亮"));
        String shown = screenText(list.getWindow().getDecorView());
        assertTrue(shown.contains("东北玉米") && !shown.contains("别人的大米"));

        tap(list, R.id.caliang, "擦亮成功");
        assertEquals("1", goods.caliang);
        waitFor(() -> screenText(PublishTest.row(list, 0)).contains("已擦亮"));
        tap(list, R.id.zhiding, "置顶成功");
        assertEquals("1", goods.zhiding);
        // Topping costs all 300 points, which leaves 0 on the server and in the app.
        assertEquals(0, user.jifen);
        assertEquals("0", App.currentUser.getJifen());
        waitFor(() -> screenText(PublishTest.row(list, 0)).contains("已置顶"));
    }

    // Rules: a drag before the list has come is ignored; a top is refused locally under 300 points, and
    // the server's refusal is shown without a deduction.
    @Test
    public void topRefusedWhenShortOrRefused() throws Exception {
        ApiServer.User user = loginAs("13800138000", 299);
        ApiServer.GoodsEntry goods = addGoods("0", "大米", "东北大米", user);
        Activity list;
        // The list is built and dragged while the server's monitor is held, so the drag comes
        // before the list's reply.
        synchronized (server) {
            list = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
            drag(list.findViewById(R.id.recycler_view));
        }
        tap(list, R.id.zhiding, "粮油分不足");
        assertEquals("0", goods.zhiding);

        // Raising only the local points lets the local check pass, and emptying the server's goods
        // makes the server refuse; neither point count changes.
        App.currentUser.setJifen("300");
        server.goods.clear();
        tap(list, R.id.zhiding, "信息不存在");
        assertEquals("300", App.currentUser.getJifen());
        assertEquals(299, user.jifen);
    }
}
