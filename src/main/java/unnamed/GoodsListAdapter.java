/*
 * A RecyclerView adapter whose list mixes Goods entries with NativeExpressADView ad views.
 * getItemViewType sorts each item by its runtime class into type 1 (ad) or 0 (goods), and
 * inflateViewHolder picks the matching layout. bindGoodsHolder either attaches and renders the ad
 * view, or fills a goods row with its labels and four actions: open details, edit through
 * PublishActivity, stick to top, and polish. The top and polish actions send signed Retrofit
 * requests. On a "success" state they toast, and they ask the host to reload only when it is a
 * MyPublishActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galletro.liangyou.App;
import com.galletro.liangyou.GoodsDetailActivity;
import com.galletro.liangyou.MyPublishActivity;
import com.galletro.liangyou.PublishActivity;
import com.galletro.liangyou.R;
import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.model.State;
import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoodsListAdapter extends RecyclerView.Adapter{

    /**
     * Only Goods and NativeExpressADView objects may be in this list: anything that is not an ad
     * view is cast to Goods when bound and would throw ClassCastException.
     */
    private List<Object> items;
    /**
     * Used to start activities and show toasts. The request callbacks refresh the list only when
     * it is a MyPublishActivity.
     */
    private Context context;
    private int itemWidth;

    /**
     * Maps each ad view to the last position it was bound at. This class only adds or overwrites
     * entries, never removes them.
     */
    public HashMap<NativeExpressADView, Integer> adPositions = new HashMap<>();

    DisplayImageOptions adOptions;

    public GoodsListAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;

        adOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.color.common_selected_background)
                .build();

        //计算Item宽度
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        itemWidth = dm.widthPixels; //屏幕宽度
        itemWidth -= AppEnvUtils.dip2px(this.context, 12f) * 2;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // The viewType comes from getItemViewType, so holders are created per item class.
        return inflateViewHolder(parent, viewType);
    }

    public GoodsViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Any viewType other than 1 gets the goods layout. For example, an ad at position 3 gives
        // type 1 and inflates item_express_ad.
        int layoutId = R.layout.mypublish_list_item; //默认正常样式
        if(viewType == 1){//广告
            layoutId = R.layout.item_express_ad;
        }
        View root = LayoutInflater.from (parent.getContext()).inflate (layoutId,null);

        return new GoodsViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from inflateViewHolder, so the cast to GoodsViewHolder always
        // matches.
        final GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
        bindGoodsHolder(holder, i);
    }


    public void bindGoodsHolder(final GoodsViewHolder holder, final int pos) {

        // The type is checked again from the item rather than from the holder, so the ad and goods
        // branches follow the same rule as onCreateViewHolder.
        if(1 == getItemViewType(pos)){
            NativeExpressADView adView = (NativeExpressADView) items.get(pos);
            // The position is recorded before the early return below, so the map stays current
            // even when the ad is already shown.
            adPositions.put(adView, pos); // 把每个广告在列表中位置记录下来
            // If the container already shows this very ad, binding stops here, so rebinding the
            // same row does not render the ad again.
            if (holder.adContainer.getChildCount() > 0
                    && holder.adContainer.getChildAt(0) == adView) {
                return;
            }
            if (holder.adContainer.getChildCount() > 0) {
                holder.adContainer.removeAllViews();
            }
            // A View can have only one parent, and addView throws IllegalStateException otherwise.
            // The ad may still sit in another recycled holder's container, so it is detached
            // first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            // 广告数据填充好后，调用NativeExpressADView的render方法进行渲染
            holder.adContainer.addView(adView);
            // Rendering comes after the ad view is attached to the container.
            adView.render();
        }
        else {
            final Goods goods = (Goods) this.items.get(pos);
            holder.nameView.setText(goods.getName());
            UserJiaoYi userJiaoYi = goods.getUserjiaoyi();
            // Each flag sets both branches because holders are recycled; a skipped branch would
            // keep the previous row's state.
            if (userJiaoYi.isVip()) {
                holder.vipTag.setText("Vip");
                holder.vipTag.setVisibility(View.VISIBLE);
            } else {
                holder.vipTag.setVisibility(View.GONE);
            }
            if (userJiaoYi.isQiye()) {
                holder.personalTag.setText("企业");
                holder.personalTag.setBackgroundResource(R.drawable.biaoshikuang_qiye);
            } else {
                holder.personalTag.setText("个人");
                holder.personalTag.setBackgroundResource(R.drawable.biaoshikuang_geren);
            }
            if (userJiaoYi.isShiming()) {
                holder.realNameTag.setText("实名");
                holder.realNameTag.setBackgroundResource(R.drawable.biaoshikuang);
            } else {//非实名
                holder.realNameTag.setText("非实名");
                holder.realNameTag.setBackgroundResource(R.drawable.biaoshikuang_geren);
            }
            holder.brandView.setText("品牌:" + goods.getPingpai());
            holder.countView.setText("数量:" + goods.getShuliang() + "吨");
            holder.locationView.setText("交货点:" + goods.getLocation());
            holder.specView.setText("规格:" + goods.getGuige());
            holder.priceView.setText("价格:" + goods.getPrice());
            holder.timeView.setText(goods.getTime());

            // The polish button is enabled only while the goods can still be polished, and the top
            // button is disabled once the goods is already on top.
            if (goods.isCaLiangAble()) {
                holder.polishButton.setText("擦亮");
                holder.polishButton.setEnabled(true);
            } else {
                holder.polishButton.setText("已擦亮");
                holder.polishButton.setEnabled(false);
            }
            if (goods.isZhiDing()) {
                holder.topButton.setText("已置顶");
                holder.topButton.setEnabled(false);
            } else {
                holder.topButton.setText("置顶");
                holder.topButton.setEnabled(true);
            }

            // Listeners are set again on every bind so each one captures the goods at this
            // position.
            holder.itemBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goods", goods);
                    context.startActivity(intent);
                }
            });

            holder.topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Score is checked locally before any request; stickToTop deducts TOP_POINTS
                    // only after the server reports success.
                    if(AppEnvUtils.hasEnoughScore()){
                        stickToTop(goods.getGoodsid());
                    }
                    else {
                        Toast.makeText(context,"粮油分不足", Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PublishActivity.class);
                    intent.putExtra("goods", goods);
                    // The "flag" extra passes getIsgongqiu to PublishActivity along with the
                    // goods.
                    intent.putExtra("flag", goods.getIsgongqiu());
                    context.startActivity(intent);
                }
            });

            holder.polishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    polishGoods(goods.getGoodsid());
                }
            });
        }
    }

    /**
     * A new Retrofit instance is built on each call. The request carries the id, a random UUID
     * nonce, and a checksum that AES-encrypts the id joined with the nonce under the sign key. For
     * example, id "42" is sent with encrypt("42" + nonce, key).
     */
    private void polishGoods(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestServes requestServes = retrofit.create(RequestServes.class);
        String nonce = UUID.randomUUID().toString();
        String checkSum = AesCipher.encrypt(id + nonce, AppEnvUtils.getSignKey());
        Call<State> stateCall = requestServes.caliang(id, nonce, checkSum);
        // enqueue runs the request in the background. On Android, Retrofit delivers the callbacks
        // on the main thread by default, which the Toast calls rely on.
        stateCall.enqueue(new Callback<State>() {
            @Override
            public void onResponse(Call<State> call, Response<State> response) {
                // Retrofit returns a null body for unsuccessful responses, and in that case
                // nothing is shown.
                State state = response.body();
                if (state != null) {
                    String result = state.getState();
                    if (!TextUtils.isEmpty(result)) {
                        // Only the exact state "success" gives feedback; any other state, and an
                        // empty one, is ignored without a message.
                        if (result.equals("success")) {
                            Toast.makeText(context, "擦亮成功", Toast.LENGTH_LONG).show();
                            // Only a MyPublishActivity host is told to reload, so the button
                            // states pick up the changed goods.
                            if (context instanceof MyPublishActivity) {
                                ((MyPublishActivity) context).resetAndFetch();
                            }

                        }
                    }
                }
            }

            // A network failure is dropped without any message to the user.
            @Override
            public void onFailure(Call<State> call, Throwable t) {

            }
        });
    }

    /**
     * Signed the same way as polishGoods, and also sends the current user's id, so App.currentUser
     * must be non-null.
     */
    private void stickToTop(String id) {
        // Besides the signed id, the request also sends App.currentUser's id.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestServes requestServes = retrofit.create(RequestServes.class);
        String nonce = UUID.randomUUID().toString();
        String checkSum = AesCipher.encrypt(id +nonce, AppEnvUtils.getSignKey());
        Call<State> stateCall = requestServes.zhiding(id, nonce, checkSum, App.currentUser.getUserid());
        stateCall.enqueue(new Callback<State>() {
            @Override
            public void onResponse(Call<State> call, Response<State> response) {
                State state = response.body();
                if (state != null) {
                    String result = state.getState();
                    if (!TextUtils.isEmpty(result)) {
                        if (result.equals("success")) {
                            Toast.makeText(context, "置顶成功", Toast.LENGTH_LONG).show();
                            // The local score drops by TOP_POINTS only after the server confirms,
                            // matching the hasEnoughScore check made before the call.
                            AppEnvUtils.reduceScore(AppEnvUtils.TOP_POINTS);
                            if (context instanceof MyPublishActivity) {
                                ((MyPublishActivity) context).resetAndFetch();
                            }

                        } else {
                            // Unlike polishGoods, a non-success state here shows the server's
                            // message.
                            Toast.makeText(context, state.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<State> call, Throwable t) {

            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return this.items != null? this.items.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // The type is decided only by the item's runtime class: 1 for an ad view, 0 for anything
        // else.
        if (this.items.get(position) instanceof NativeExpressADView) {
            viewType = 1;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    /**
     * Serves both layouts. findViewById returns null for ids absent from the inflated layout,
     * which is why each bind branch touches only the fields of its own type.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder{
        public ViewGroup adContainer;

        View itemBackground;
        TextView nameView;
        TextView brandView;
        TextView countView;
        TextView locationView;
        TextView specView;
        TextView priceView;
        TextView timeView;
        TextView vipTag;
        TextView realNameTag;
        TextView personalTag;
        TextView topButton;
        TextView editButton;
        TextView polishButton;


        GoodsViewHolder(View itemView) {
            super(itemView);
            itemBackground = itemView.findViewById(R.id.item_bg);
            nameView = (TextView) itemView.findViewById(R.id.name);
            personalTag = (TextView) itemView.findViewById(R.id.geren);
            realNameTag = (TextView) itemView.findViewById(R.id.shiming);
            vipTag = (TextView) itemView.findViewById(R.id.vip);
            brandView = (TextView) itemView.findViewById(R.id.pingpai);
            countView = (TextView) itemView.findViewById(R.id.count);
            locationView = (TextView) itemView.findViewById(R.id.location);
            specView = (TextView) itemView.findViewById(R.id.guige);
            priceView = (TextView) itemView.findViewById(R.id.price);
            timeView = (TextView) itemView.findViewById(R.id.time);
            topButton = (TextView) itemView.findViewById(R.id.zhiding);
            editButton = (TextView) itemView.findViewById(R.id.xiugai);
            polishButton = (TextView) itemView.findViewById(R.id.caliang);

            adContainer = (ViewGroup) itemView.findViewById(R.id.express_ad_container);
        }
    }
}
