/*
 * Builds an entry from a server JSONObject. Every scalar key is read with optString, so a missing
 * key becomes "" rather than an error. A nested "userjiaoyi" object becomes a UserJiaoYi, and the
 * "baoguang" array becomes a list of Pic holding only each element's url. The object is
 * Serializable, and the two flags are read through isZhiDing and isCaLiangAble.
 */
package com.galletro.liangyou.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A supply or purchase entry as the server sends it; the JSON keys are named as the getters.
 */
public class Goods implements Serializable {

    /**
     * A fixed id, so serialized entries stay readable as long as the fields keep their shape.
     */
    private static final long serialVersionUID = 2749156071523093841L;

    String goodsid;
    String type;
    String name;
    String pingpai;
    String shuliang;
    String location;
    String guige;
    String price;
    String time;
    String desc;
    String isgongqiu;
    String zhiding;
    String caliang;
    /**
     * Null when the reply has no "userjiaoyi" object.
     */
    UserJiaoYi userjiaoyi;
    /**
     * Never null after construction; it is empty when the reply has no "baoguang" array.
     */
    ArrayList<Pic> baoguang;

    public Goods(JSONObject object) {
        // optString gives "" for a missing key and the text form for other values, e.g. a number 5
        // becomes "5".
        goodsid = object.optString("goodsid");
        type = object.optString("type");
        name = object.optString("name");
        pingpai = object.optString("pingpai");
        shuliang = object.optString("shuliang");
        location = object.optString("location");
        guige = object.optString("guige");
        price = object.optString("price");
        time = object.optString("time");
        desc = object.optString("desc");
        isgongqiu = object.optString("isgongqiu");
        zhiding = object.optString("zhiding");
        caliang = object.optString("caliang");

        JSONObject user = object.optJSONObject("userjiaoyi");
        if (user != null) {
            userjiaoyi = new UserJiaoYi(user);
        }

        baoguang = new ArrayList<Pic>();
        JSONArray pics = object.optJSONArray("baoguang");
        if (pics != null) {
            for (int i = 0; i < pics.length(); i++) {
                Pic pic = new Pic();
                // Each array element is read as an object, and only its "url" is kept.
                pic.setUrl(pics.optJSONObject(i).optString("url"));
                baoguang.add(pic);
            }
        }
    }

    /**
     * "1" marks a goods that is on top of its list.
     */
    public boolean isZhiDing() {
        // Only the exact text "1" counts, e.g. "0", "" or a missing key all give false.
        return !TextUtils.isEmpty(zhiding) && zhiding.equals("1");
    }

    /**
     * A goods can be polished until it is marked polished ("1").
     */
    public boolean isCaLiangAble() {
        // E.g. "1" gives false, while "0" or a missing key ("") gives true.
        return !"1".equals(caliang);
    }

    public String getGoodsid() {
        return goodsid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPingpai() {
        return pingpai;
    }

    public String getShuliang() {
        return shuliang;
    }

    public String getLocation() {
        return location;
    }

    public String getGuige() {
        return guige;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public String getIsgongqiu() {
        return isgongqiu;
    }

    public UserJiaoYi getUserjiaoyi() {
        return userjiaoyi;
    }

    public ArrayList<Pic> getBaoguang() {
        return baoguang;
    }
}
