/*
 * Tests the goods detail screen, opened from the main list or directly from an intent. The screen
 * takes its Goods from the intent's serializable extra and shows the ApiServer's copy when there
 * is one. It also shows related goods of the same type and a picture pager whose pages open a
 * full-size screen. Calling the owner needs a login and writes to the action log.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.utils.CacheFiles;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.ApiServer;

public class GoodsDetailTest extends AppTestBase {

    // A tapped list item opens its detail: server copy (view count), related goods, pictures opening full size.
    @Test
    public void tappedGoodsShowsServerCopyRelatedAndPictures() throws Exception {
        ApiServer.User owner = loginAs("13900139000", 1000);
        ApiServer.GoodsEntry tapped = addGoods("0", "大米", "东北大米", owner);
        // Picture ids go on the goods, and bytes are stored under the same ids; the app fetches
        // them from the server's pic path.
        tapped.pictures.add("p1");
        tapped.pictures.add("p2");
        server.pictures.put("p1", new byte[]{1});
        server.pictures.put("p2", new byte[]{2});
        // Same type as the tapped goods, so it should appear as related; the wheat entry below has
        // another type and must not.
        addGoods("0", "大米", "江西大米", owner);
        addGoods("0", "小麦", "河南小麦", owner);
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The test expects the first goods added at adapter position 1, once the list has loaded
        // from the server.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(tapped.goodsid, ((Goods) detail.getSerializableExtra("goods")).getGoodsid());
        final Activity screen = launch(detail);
        waitFor(() -> screenText(screen.getWindow().getDecorView()).contains("品牌:江西大米"));
        String shown = screenText(screen.getWindow().getDecorView());
        // A view count of 1 can only come from the server copy, and "1/2" is the pager's position
        // over two pictures.
        assertTrue(shown.contains("供应详情") && shown.contains("品牌:东北大米") && shown.contains("浏览次数:1") && shown.contains("1/2"));
        assertFalse(shown.contains("河南小麦"));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.goodsImg).performClick();
        Intent picture = shadowOf(screen).getNextStartedActivity();
        // The full-size screen receives an absolute URL built from the server address and the
        // picture id.
        assertEquals(server.url() + "pic/p1", picture.getStringExtra("picurl"));
        assertEquals("大图", screenText(launch(picture).getWindow().getDecorView()).trim());
    }

    // Rules: the intent copy stays when the server lacks the goods; call needs a login, then dials and logs.
    @Test
    public void callNeedsLoginThenDialsAndLogs() throws Exception {
        // Goods x1 exists only in the intent, never on the server. isgongqiu "1" makes it a
        // purchase entry, and the owner's phone comes from userjiaoyi.
        Goods goods = new Goods(new JSONObject("{\"goodsid\":\"x1\",\"type\":\"玉米\",\"name\":\"吉林玉米\",\"isgongqiu\":\"1\","
                + "\"userjiaoyi\":{\"userid\":\"77\",\"shouji\":\"13700137000\"}}"));
        final Activity screen = launch(new Intent(App.appContext, GoodsDetailActivity.class).putExtra("goods", goods));
        String shown = screenText(screen.getWindow().getDecorView());
        assertTrue(shown.contains("采购详情") && shown.contains("品牌:吉林玉米") && shown.contains("暂无图片"));
        screen.findViewById(R.id.callphone).performClick();
        // When logged out, the call button sends the user to LoginActivity instead of dialling.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        loginAs("13800138000", 1000);
        screen.findViewById(R.id.callphone).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialler, so no call permission is needed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137000", dial.getDataString());
        waitFor(() -> CacheFiles.readActionLog().contains("\"callOther\""));
        assertTrue(CacheFiles.readActionLog().contains("13700137000"));
        // The intent's copy is still shown after the server found no goods x1.
        assertTrue(screenText(screen.getWindow().getDecorView()).contains("品牌:吉林玉米"));
    }
}
