/*
 * Lists region names from the bundled pca.json asset at the level named by the "flag" extra:
 * provinces, the cities of the chosen province, or the areas of the chosen city. The asset is read
 * as one JSON object keyed by province; each province is an object keyed by city, and each city is
 * an array of area names. Earlier choices live in the static AppEnvUtils.selectedProvince and
 * selectedCity fields, so the city and area levels need those already set. The chosen level is
 * passed on to RegionAdapter with the names.
 */
package com.galletro.liangyou;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.galletro.liangyou.utils.AppEnvUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RegionAdapter;

public class ProvinceActivity extends BaseActivity {
    RecyclerView recyclerView;
    /**
     * Overwritten in onCreate by the intent extra or "province", so the initial "0" never reaches
     * loadRegionList.
     */
    String level = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_tab);
        AppEnvUtils.activityStack.add(this);
        initToolbar();
        setTitleText("选择地区");
        initRecyclerView();
        readLevelFromIntent();

        loadRegionList();
    }

    private void readLevelFromIntent() {
        Intent intent = getIntent();
        level = intent.getStringExtra("flag");
        // A missing or empty extra means the top level.
        if(TextUtils.isEmpty(level)) {
            level = "province";
        }
    }

    private void loadRegionList() {
        String json = readPcaJson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.names();
            ArrayList<String> list = null;
            // Listing provinces starts a new selection, so all earlier choices are wiped;
            // PublishActivity only shows a location once province, city and area are all set
            // again.
            if (level.equals("province")) {
                AppEnvUtils.selectedProvince = null;
                AppEnvUtils.selectedCity = null;
                AppEnvUtils.selectedArea = null;
                list = new ArrayList<>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    String name = jsonArray.getString(i);
                    list.add(name);
                }
            }
            else if(level.equals("city")) {
                // optJSONObject gives null for an unknown province, and the names() call then
                // throws; the catch only logs it, so no adapter is set and the list stays empty.
                JSONObject province = jsonObject.optJSONObject(AppEnvUtils.selectedProvince);
                JSONArray regions = province.names();
                list = new ArrayList<>();
                for (int i = 0, len = regions.length(); i < len; i++) {
                    String name = regions.getString(i);
                    list.add(name);
                }
            }
            else if(level.equals("area")) {
                JSONObject province = jsonObject.optJSONObject(AppEnvUtils.selectedProvince);
                // At this level the city maps to an array of plain names, read by index with
                // optString.
                JSONArray regions = province.optJSONArray(AppEnvUtils.selectedCity);
                list = new ArrayList<>();
                for (int i = 0, len = regions.length(); i < len; i++) {
                    String name = regions.optString(i);
                    list.add(name);
                }
            }
            // For any level other than the three handled above, list stays null and is passed to
            // the adapter as is.
            recyclerView.setAdapter(new RegionAdapter(this, list, level));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset as UTF-8 and joins lines without separators, which does not change the
     * JSON; on a read error it returns null, and parsing that in loadRegionList fails inside its
     * catch.
     */
    private String readPcaJson() {
        try {
            AssetManager am = this.getAssets();
            InputStream is = am.open("pca.json");
            InputStreamReader isr = new InputStreamReader(is , "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while((line = br.readLine()) != null){
                sb.append(line);
            }
            br.close();
            isr.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }
}
