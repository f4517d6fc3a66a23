/*
 * Shows the signed-in user's own published listings and loads more from the server as the user
 * scrolls to the end. onResume starts a fetch while the static needRefresh flag is set, and other
 * screens raise that flag after an edit. fetchGoodsList sends a signed request carrying the
 * current offset. Its async callback decrypts the reply and hands it to bindGoodsList, which
 * merges the goods into goodsList and updates the adapter. The scroll listener tracks how far down
 * the list is visible and asks for the next batch when scrolling stops on the last item.
 */
package com.galletro.liangyou;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.model.GoodsListWarp;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AdSwitches;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.DeviceIdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.GoodsListAdapter;

public class MyPublishActivity extends BaseActivity {
    RecyclerView recyclerView;
    GoodsListAdapter adapter;
    /**
     * One past the position of the last fully visible row, updated on every scroll; it is compared
     * with the adapter's item count to tell that the end is reached.
     */
    private int visibleItemCount;
    public String url = "url";
    /**
     * Static so another activity can request a reload before this one resumes; while true, the
     * next reply replaces the list instead of appending and the list jumps to the top, and
     * bindGoodsList then clears it.
     */
    public static boolean needRefresh = true;
    private List<Object> goodsList = new ArrayList<>();
    /**
     * Not a page number but the count of goods already held, sent as the offset; e.g. after two
     * batches of 10 it is 20.
     */
    int page = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_tab);
        // Set on every create so a new instance always loads from the start, even if an earlier
        // instance left the flag false.
        needRefresh = true;
        initToolbar();
        setTitleText("我的发布");
        initRecyclerView();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (needRefresh) {
            // Offset goes back to zero; the old rows stay on screen until the reply arrives,
            // because bindGoodsList only clears them while needRefresh is still true.
            page = 0;
            refresh();
        }
    }


    private void refresh() {
        fetchGoodsList();
    }
    /**
     * Unlike the onResume path, this empties the list at once, before the request is sent.
     */
    public void resetAndFetch() {
        page = 0;
        goodsList.clear();
        fetchGoodsList();
    }
    /**
     * Builds a new Retrofit client for each call; the result arrives asynchronously, so goodsList
     * has not changed yet when this returns.
     */
    public void fetchGoodsList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestServes apiService = retrofit.create(RequestServes.class);

        String appid = AppConfig.getAppId();
        String version = AppEnvUtils.getVersion(this);
        String deviceId = DeviceIdUtils.getDeviceId();
        String channel = AppEnvUtils.getMetaData("UMENG_CHANNEL");
        String gongqiu = "0";
        // Reads App.currentUser without a null check, so this needs a signed-in user.
        String userid = App.currentUser.getUserid();
        String sPage = "" + page;
        // A new UUID per request makes each signed key differ even when version, offset and flag
        // repeat.
        String suiji = UUID.randomUUID().toString();
        // The key covers version, offset, flag and the random value in this order with no
        // separators; the server must join the same fields the same way, so reordering or adding a
        // field breaks the check.
        String encryptSrc = version + sPage + gongqiu + suiji;
        String key = AesCipher.encrypt(encryptSrc, AppEnvUtils.getSignKey());
        Call<ResponseBody> call = apiService.getGongList(version, deviceId, appid, channel, gongqiu, sPage, userid, suiji, key);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String res = null;
                try {
                    // The body is read as text, passed through AesCipher.decrypt with the same
                    // sign key and parsed by GoodsListWarp; any exception, including a null body
                    // on an HTTP error, is only logged and the list is left as it was.
                    res = AesCipher.decrypt(new String(response.body().bytes()), AppEnvUtils.getSignKey());
                    GoodsListWarp goodsListWarp = new GoodsListWarp(res);
                    bindGoodsList(goodsListWarp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Runs from the enqueue callback, which Retrofit on Android delivers on the main thread, so it
     * can touch the adapter and the RecyclerView directly.
     */
    private void bindGoodsList(GoodsListWarp goodsListWarp) {
        if (goodsListWarp != null) {
            ArrayList<Goods> goodslist = goodsListWarp.getGoodslist();
            if (goodslist != null) {
                // On a refresh the old rows are dropped first; otherwise the first batch would be
                // appended after the stale entries.
                if (needRefresh) {
                    this.goodsList.clear();
                }
                this.goodsList.addAll(goodslist);
            }

            // The adapter wraps this same goodsList object, so later batches only need a change
            // notification, and its adPositions are emptied first so none carry over from the
            // previous contents.
            if (adapter == null) {
                adapter = new GoodsListAdapter(this, this.goodsList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.adPositions.clear();
                adapter.notifyDataSetChanged();
            }

            if (needRefresh) {
                needRefresh = false;
                if (adapter != null && adapter.getItemCount() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }

            // The next offset is the number held; e.g. 10 goods loaded gives page 10. A reply with
            // no goods leaves it unchanged, so the next scroll to the end asks for the same offset
            // again.
            page = this.goodsList.size();

            AdSwitches.isNativeAdEnabled();
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is off; loads come only from onResume and from reaching the end of the
        // list.
        swipeRefreshLayout.setEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GoodsListAdapter adapter = MyPublishActivity.this.adapter;
                // load the next page once scrolling stops at the end of the list
                if (adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount == adapter.getItemCount()) {
                    fetchGoodsList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;

                    int lastVisibleItemPosition = llm.findLastCompletelyVisibleItemPosition();
                    int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                    // The sum reduces to last + 1; e.g. first visible 3 and last fully visible 9
                    // give 3 + 6 + 1 = 10, which equals the item count only when the tenth and
                    // final row is fully shown.
                    MyPublishActivity.this.visibleItemCount = firstVisibleItemPosition + (lastVisibleItemPosition - firstVisibleItemPosition) + 1;
                }
            }
        });
    }
}
