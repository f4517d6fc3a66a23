/*
 * Lists supply entries fetched page by page from the server, with pull-to-refresh, load-more on
 * scroll and a button that leads to publishing. onResume calls loadGoods while reloadPending is
 * set, and the decrypted response becomes a GoodsListWarp. showGoods appends its list to items,
 * clearing items first on a reload, then sets pageIndex to the new item count for the next
 * request. The scroll listener tracks the last fully visible row and asks for more when scrolling
 * stops at the end, guarded by the loading flag. The ad listener puts native ads into the adapter
 * at fixed slots and removes them again when they are closed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galletro.liangyou.BaseToolbarFragment;
import com.galletro.liangyou.LoginActivity;
import com.galletro.liangyou.PublishActivity;
import com.galletro.liangyou.R;
import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.model.GoodsListWarp;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AdSwitches;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.DeviceIdUtils;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PublishableFragment extends BaseToolbarFragment {

    View rootView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    GoodsAdapter adapter;
    ArrayList<Goods> goodsList;

    /**
     * Offset sent as the page parameter: 0 on a reload, otherwise the number of items already
     * held.
     */
    int pageIndex = 0;

    /**
     * Public and static, so one flag is shared by every instance. It is set on create and on
     * pull-to-refresh, makes onResume reload and makes showGoods replace the list instead of
     * appending to it. showGoods clears it once a response has been shown.
     */
    public static boolean reloadPending = true;

    /**
     * Ads go at adFirstPosition + adInterval * i, which gives slots 2, 8, 14 and so on.
     */
    public static int adFirstPosition = 2;
    public static int adInterval = 6;
    private List<NativeExpressADView> adViews;
    /**
     * One past the last completely visible adapter position, updated in onScrolled.
     */
    private int lastVisibleIndex;
    /**
     * True while a request is in flight, so the scroll listener does not start a second page
     * request.
     */
    private boolean loading;
    private List<Object> items = new ArrayList<>();

    NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onNoAD(AdError adError) {
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            adViews = list;

            for (int i = 0; i < adViews.size(); ++i) {
                // 将广告添加到数据中
                int adPosition = adFirstPosition + adInterval * i;
                // Only slots inside the current list are used: with 10 items and three ads, slots
                // 2 and 8 get ads and slot 14 is skipped.
                if (adPosition < items.size()) {
                    NativeExpressADView adView = adViews.get(i);
                    // pattern type 2 is a video ad
                    if (adView.getBoundData().getAdPatternType() == 2) {
                        adView.setMediaListener(mediaListener);
                    }
                    // The view-to-slot map lets onADClosed find where this ad sits.
                    adapter.adPositions.put(adView,adPosition);
                    adapter.insertAdView(adPosition, adViews.get(i));
                }
            }
            // One full refresh after the loop shows all the inserted ads at once.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            if (adapter != null) {
                // Uses the slot recorded in onADLoaded to take the closed ad out of the list.
                int removedPosition = adapter.adPositions.get(nativeExpressADView);
                adapter.removeAdView(removedPosition, nativeExpressADView);

            }
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        reloadPending=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_word_tab, container, false);
        }
        initToolbarViews(rootView);
        setTitleText("供应信息");
        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when flagged, so coming back to the fragment otherwise keeps the current
        // list.
        if (reloadPending) {
            pageIndex = 0;
            reloadGoods();
        }
    }

    private void reloadGoods() {
        loadGoods();
    }
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long duration) {

        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {

        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {

        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {

        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {

        }
    };

    void loadGoods() {
        //网络请求
        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestServes service = restAdapter.create(RequestServes.class);

        String channel = AppEnvUtils.getMetaData("UMENG_CHANNEL");
        String token = AppEnvUtils.getToken(getContext());
        String deviceNo = DeviceIdUtils.getDeviceId();
        String version = AppEnvUtils.getVersion(getContext());
        String page = "" + pageIndex;
        String nonce = UUID.randomUUID().toString();
        // The signature text is the token, the page offset, list type 0 and the nonce joined
        // together, then encrypted with the sign key. For example, token T on page "20" signs T +
        // "20" + "0" + nonce, and the fresh UUID makes every request's key differ even for the
        // same page.
        String key = token + page + 0 + nonce;
        key = AesCipher.encrypt(key, AppEnvUtils.getSignKey());

        // The "0" list-type argument matches the digit inside the signature, while the purchase
        // list sends "1".
        Call<ResponseBody> call = service.getGongList(token, deviceNo, channel, version, "0", page, "", nonce, key);

        // Set before enqueue and cleared in both callbacks, so a failed request does not block the
        // next load.
        loading = true;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading = false;
                try {
                    ResponseBody apiResponse = response.body();
                    // The body arrives as encrypted text and is decrypted with the same sign key.
                    // A null body or an unreadable payload throws and ends up in the catch.
                    String json = AesCipher.decrypt(new String(apiResponse.bytes()), AppEnvUtils.getSignKey());
                    GoodsListWarp data = new GoodsListWarp(json);
                    showGoods(data);
                    // stopRefreshing is called on success, on any exception and on network
                    // failure, so the spinner stops however the request ends.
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

    private void showGoods(GoodsListWarp data) {
            // A null payload leaves the list and the adapter untouched.
            if (data != null) {

                goodsList = data.getGoodslist();
                // A null goods list skips the append, but the adapter is still refreshed below.
                if (goodsList != null) {
                    if (reloadPending) {
                        items.clear();
                    }
                    items.addAll(goodsList);
                }
                if (adapter == null) {
                    adapter = new GoodsAdapter(getContext(), items);
                    recyclerView.setAdapter(adapter);
                } else {
                    // Recorded ad slots are dropped because the item list has changed under them.
                    adapter.adPositions.clear();
                    adapter.notifyDataSetChanged();
                }
                if (reloadPending) {
                    reloadPending = false;
                    // Jumps back to the top after a reload, and only when there is something to
                    // show.
                    if (adapter != null && adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }
                // For example, a first page of 10 items sets pageIndex to 10, so the next request
                // asks from offset 10.
                pageIndex = items.size();
                AdSwitches.isNativeAdEnabled();
            }
    }

    /**
     * Pull-to-refresh entry point: flags a reload and restarts from offset 0. Items are cleared
     * only when the response is shown.
     */
    void refreshGoods() {
        reloadPending = true;
        pageIndex = 0;
        reloadGoods();
    }

    void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }


    private void setupViews(View view) {

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGoods();
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // setupViews runs on every onCreateView against the cached rootView, so old listeners are
        // removed to stop one scroll from triggering loadGoods more than once.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) return;
                // Loads more only when scrolling has stopped with the final item fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getItemCount()) {
                    // An empty or missing last page stops further paging until the next refresh.
                    if (!loading && goodsList != null && goodsList.size() > 0) {
                        loadGoods();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    int firstVisibleIndex = linearManager.findFirstVisibleItemPosition();
                    int visibleSpan = linearManager.findLastCompletelyVisibleItemPosition() - firstVisibleIndex;
                    // This works out to lastCompletelyVisible + 1: with 20 items and row 19 fully
                    // shown it becomes 20, which matches getItemCount.
                    lastVisibleIndex = firstVisibleIndex + visibleSpan + 1;
                }
            }
        });
        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in are sent to the login screen. Logged-in users
                // without enough points get a toast, and everyone else gets the publish dialog.
                boolean isLogin = AppEnvUtils.isLoggedIn();
                if (isLogin) {
                    boolean hasPoints = AppEnvUtils.hasEnoughPoints();
                    if (hasPoints) {
                        showPublishDialog();
                    } else {
                        Toast.makeText(getContext(), "粮油分不足", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

    }
    private void showPublishDialog() {
        final String[] stringItems = {"发布供应", "发布采购"};
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("发布信息");
        dialog.setItems(stringItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getContext(), PublishActivity.class);
                // Choice 0 passes flag "0" and choice 1 passes flag "1" to PublishActivity.
                if (i == 0)
                    intent.putExtra("flag", "0");
                else if (i == 1)
                    intent.putExtra("flag", "1");
                startActivity(intent);



            }
        });
        dialog.show();
    }



}
