/*
 * Checks model and helper rules without a server: parsing a goods-list reply into Goods objects,
 * and turning a timestamp string into the relative text shown in the lists.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.model.GoodsListWarp;
import com.galletro.liangyou.utils.DeviceIdUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    // Goods JSON: top/polish flags, owner, pictures; a reply without goodslist is an empty list.
    @Test
    public void goodsFlagsAndListParsing() throws Exception {
        GoodsListWarp warp = new GoodsListWarp("{\"goodslist\":[{\"goodsid\":\"1\",\"zhiding\":\"1\",\"caliang\":\"1\","
                + "\"userjiaoyi\":{\"shouji\":\"13800138000\"},\"baoguang\":[{\"url\":\"http://h/a\"}]},{\"goodsid\":\"2\"}]}");
        Goods top = warp.getGoodslist().get(0);
        Goods plain = warp.getGoodslist().get(1);
        // zhiding "1" reads as topped and caliang "1" as no longer polishable; the second entry,
        // which has neither field, reads the other way on both.
        assertTrue(top.isZhiDing() && !top.isCaLiangAble());
        assertFalse(plain.isZhiDing() || !plain.isCaLiangAble());
        assertEquals("13800138000", top.getUserjiaoyi().getShouji());
        assertEquals("http://h/a", top.getBaoguang().get(0).getUrl());
        // A missing baoguang field gives an empty list, not null.
        assertTrue(plain.getBaoguang().isEmpty());
        assertTrue(new GoodsListWarp(new JSONObject("{}")).getGoodslist().isEmpty());
    }

    // List times: 刚刚, N分钟前, N小时前, the date after a day; other text as it is.
    @Test
    public void formatTimeByAge() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Each offset sits ten seconds past a boundary so the count cannot change while the test
        // runs: 310000 ms is 5 min 10 s, and 10810000 ms is 3 h 10 s.
        assertEquals("刚刚", DeviceIdUtils.formatTime(format.format(new Date(now - 10000))));
        assertEquals("5分钟前", DeviceIdUtils.formatTime(format.format(new Date(now - 310000))));
        assertEquals("3小时前", DeviceIdUtils.formatTime(format.format(new Date(now - 10810000))));
        Date old = new Date(now - 2 * 86400000L);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(old), DeviceIdUtils.formatTime(format.format(old)));
        // Text that does not parse as a date is returned unchanged.
        assertEquals("明天", DeviceIdUtils.formatTime("明天"));
    }
}
