/*
 * Lists goods page by page, either by a typed keyword or, when launched with a "typename" extra,
 * by that category. search() sends a signed request with the current keyword, category and page
 * offset, decrypts the reply and hands it to showGoods. showGoods either appends to or replaces
 * the shared items list. isNewSearch marks the next result as a replacement, and page holds the
 * number of items already shown. loading stops the scroll listener from starting a second request
 * while one is in flight, and pull-to-refresh and the search button reset page and isNewSearch
 * before searching.
 */
package com.galletro.liangyou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.model.GoodsListWarp;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AdSwitches;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.GoodsAdapter;

public class SearchActivity extends BaseActivity {

    RecyclerView recyclerView;
    GoodsAdapter goodsAdapter;
    ArrayList<Goods> goodsList;
    /**
     * Index of the last fully visible row plus one, updated on every scroll.
     */
    private int visibleItemCount;
    /**
     * True from enqueue until either callback runs.
     */
    private boolean loading;

    String keyword = "";
    /**
     * An item offset rather than a page number: showGoods sets it to items.size().
     */
    int page = 0;

    /**
     * GoodsAdapter receives this same list; it is changed in place and the adapter is then
     * notified.
     */
    private List<Object> items = new ArrayList<>();
    EditText searchInput;
    TextView searchButton;
    String typeName = "";
    SwipeRefreshLayout swipeRefresh;
    boolean isNewSearch;

    View searchLayout;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_lay);
        initToolbar();
        setTitleText("搜索");
        readTypeName();
        initViews();
        searchInitial();
    }

    /**
     * In category mode the listing starts at once with an empty keyword; in keyword mode nothing
     * loads until the user searches.
     */
    private void searchInitial() {
        if (!TextUtils.isEmpty(typeName)) {
            search("");
        }
    }

    private void readTypeName() {
        Intent intent = getIntent();
        typeName = intent.getStringExtra("typename");
        if (TextUtils.isEmpty(typeName)) {
            typeName = "";
        }
    }

    /**
     * With no keyword and no category, no request is made.
     */
    void refresh() {
        isNewSearch = true;
        page = 0;
        if (TextUtils.isEmpty(keyword)) {
            searchInitial();
        } else {
            search(keyword);
        }
    }

    void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        searchInput = (EditText) findViewById(R.id.searchtext);

        searchLayout = findViewById(R.id.search_lay);
        // Category mode hides the search box; keyword mode focuses it and opens the keyboard after
        // 500 ms.
        if (!TextUtils.isEmpty(typeName)) {
            searchLayout.setVisibility(View.GONE);
            setTitleText(typeName + "分类列表");
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(searchInput, 0);
                }
            }, 500);
        }

        searchButton = (TextView) findViewById(R.id.search_action);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keyword is updated even when empty, so an emptied box makes refresh fall back to
                // the category listing; only a non-empty keyword triggers a search.
                keyword = searchInput.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    page = 0;
                    isNewSearch = true;
                    search(keyword);
                    hideKeyboard();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when four things hold: scrolling has stopped, the last item is
                // fully visible, no request is pending, and the previous page was non-empty. An
                // empty page therefore stops further loading until a refresh.
                if (goodsAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount == goodsAdapter.getItemCount()) {
                    if (!loading && goodsList != null && goodsList.size() > 0) {
                        search(keyword);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager llm = recyclerView.getLayoutManager();

                if (llm instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) llm;
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Reduces to last + 1. With rows 12 to 19 fully visible this is 20, matching
                    // an adapter of 20 items; if no row is fully visible, last is -1 and the count
                    // is 0.
                    visibleItemCount = first + (last - first) + 1;
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void search(String kw) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.serverUrl).addConverterFactory(GsonConverterFactory.create()).build();
        RequestServes reqApi = retrofit.create(RequestServes.class);
        String pageText = "" + page;
        String suijiid = UUID.randomUUID().toString();
        // Signs keyword, category, page offset and a fresh UUID, concatenated in that order, with
        // the sign key. The same key decrypts the reply body.
        String key = AesCipher.encrypt(kw + typeName + pageText + suijiid, AppEnvUtils.getSignKey());
        Call<ResponseBody> call = reqApi.search(kw, typeName, pageText, suijiid, key);
        loading = true;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading = false;
                // A missing body, a decryption error or a parse error lands in the catch, which
                // leaves the list unchanged but still stops the spinner.
                try {
                    String json = new String(response.body().bytes());
                    json = AesCipher.decrypt(json, AppEnvUtils.getSignKey());
                    GoodsListWarp goodsListWarp = new GoodsListWarp(json);
                    showGoods(goodsListWarp);
                    stopRefreshing();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopRefreshing();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading = false;
                stopRefreshing();
            }
        });
    }

    private void showGoods(GoodsListWarp goodsListWarp) {
        if (goodsListWarp != null) {
            goodsList = goodsListWarp.getGoodslist();
            if (goodsList != null) {
                // A null goods list leaves items untouched, yet the adapter is still refreshed
                // below.
                if (isNewSearch) {
                    items.clear();
                }
                items.addAll(goodsList);
            }

            if (goodsAdapter == null) {
                goodsAdapter = new GoodsAdapter(this, items, false);
                recyclerView.setAdapter(goodsAdapter);
            } else {
                goodsAdapter.adPositions.clear();
                goodsAdapter.notifyDataSetChanged();
            }

            // After a replacement the list jumps back to the top, and the flag is cleared so that
            // later pages append.
            if (isNewSearch) {
                isNewSearch = false;
                if (goodsAdapter != null && goodsAdapter.getItemCount() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }

            // For example, after two pages of 20 items the next request sends page "40".
            page = items.size();
            AdSwitches.isNativeAdEnabled();
        }
    }
}
