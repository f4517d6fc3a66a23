/*
 * Turns a reply into a list of Goods, either from raw JSON text or from a parsed object. The text
 * constructor throws JSONException on malformed input. The object constructor never fails on a
 * missing array and gives an empty list instead.
 */
package com.galletro.liangyou.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of goods under the "goodslist" key, as the list, search and detail replies carry it.
 */
public class GoodsListWarp {

    ArrayList<Goods> goodslist;

    public GoodsListWarp(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public GoodsListWarp(JSONObject object) {
        goodslist = new ArrayList<Goods>();
        // The list is never null; without a "goodslist" array it stays empty.
        JSONArray array = object.optJSONArray("goodslist");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                goodslist.add(new Goods(array.optJSONObject(i)));
            }
        }
    }

    public ArrayList<Goods> getGoodslist() {
        return goodslist;
    }
}
