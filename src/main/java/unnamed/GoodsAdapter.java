/*
 * Builds a RecyclerView list of goods listings mixed with express ad views, with an optional
 * search header on top. One shared list holds both Goods and NativeExpressADView objects.
 * getItemViewType picks type 0, 1 or 2 from the element's class and the header slot,
 * createItemViewHolder inflates the matching layout into a single holder class, and bindViewHolder
 * fills that holder. When showHeader is set, every layout position is one above its list index,
 * and getItemCount, getItemViewType, getAdjustedPosition and removeAdView all apply that offset.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletro.liangyou.GoodsDetailActivity;
import com.galletro.liangyou.R;
import com.galletro.liangyou.SearchActivity;
import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.CacheFiles;
import com.galletro.liangyou.utils.DeviceIdUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter {

    private Context context;
    DisplayImageOptions options;
    private List<Object> goodsList;
    /**
     * Maps each ad view to the list index it had when it was last bound. Entries change only on
     * bind, so after an insert or removal an entry can stay old until that row is bound again.
     */
    public HashMap<NativeExpressADView, Integer> adPositions = new HashMap();

    private int currentPage = 1;
    private int pageSize = 1;

    private int itemWidth;

    /**
     * Leaves showHeader at its default of true, so this list has a header at layout position 0.
     */
    public GoodsAdapter(Context context, List<Object> goodsList) {
        this.goodsList = goodsList;
        this.context = context;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.color.common_selected_background)
                .build();

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Row width is the screen width less 12 dp on each side. For example, if 12 dp converts to
        // 36 px on a 1080 px screen, the width is 1080 - 72 = 1008.
        itemWidth = metrics.widthPixels;
        itemWidth -= AppEnvUtils.dip2px(this.context, 12.0F) * 2;
    }

    /**
     * Field initialisers run before either constructor body, so the two-argument constructor sees
     * true here.
     */
    boolean showHeader = true;

    public GoodsAdapter(Context context, List<Object> goodsList, boolean showHeader) {
        this.goodsList = goodsList;
        this.context = context;
        this.showHeader = showHeader;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.color.common_selected_background)
                .build();

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        itemWidth = metrics.widthPixels;
        itemWidth -= AppEnvUtils.dip2px(this.context, 12.0F) * 2;
    }

    /**
     * Takes a list index, not a layout position. It inserts only for 0 <= index < size with a
     * non-null ad, so in a list of 5 both index 5 (an append) and -1 are ignored. It sends no
     * adapter notification itself.
     */
    public void insertAdView(int index, NativeExpressADView item) {
        if (index >= 0 && index < goodsList.size() && item != null) {
            goodsList.add(index, item);
        }
    }

    /**
     * Removes by list index, then reports the removal at the header-shifted position, so index 3
     * becomes position 4 when a header is shown. The range change that follows rebinds every row,
     * and that refreshes the adPositions entries.
     */
    public void removeAdView(int index, NativeExpressADView item) {
        goodsList.remove(index);
        notifyItemRemoved(showHeader ? index + 1 : index);
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemViewType(int position) {

        // The header occupies layout position 0 only when showHeader is set; an ad view's row
        // reports type 1 and every other row type 0.
        if (position == 0 && showHeader) {
            // The header row has no list element, so the lookup below never runs for it.
            return 2;
        }
        // With a header, layout position 5 reads list index 4.
        if (goodsList.get(showHeader ? position - 1 : position) instanceof NativeExpressADView) {
            return 1;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because createItemViewHolder only returns GoodsViewHolder.
        GoodsViewHolder holder = (GoodsViewHolder) viewHolder;

        bindViewHolder(holder, position);
    }

    public GoodsViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        int resId = 0;

        if (viewType == 2) {
            resId = R.layout.gong_list_header;
        } else if (viewType == 0) {
            resId = R.layout.gong_list_item;
        } else if (viewType == 1) {
            resId = R.layout.item_express_ad;
        }

        // Inflating with a null root drops the layout_ params of the item's root view, so the
        // RecyclerView's layout manager supplies default ones.
        View v = LayoutInflater.from(parent.getContext()).inflate(resId, null);
        // One holder class serves all three layouts.
        return new GoodsViewHolder(v);
    }

    //动态绑定视图
    public void bindViewHolder(final GoodsViewHolder holder, int position) {

        // The type is looked up from the passed position, but the list index comes from the
        // holder's layout position through getAdjustedPosition.
        int type = getItemViewType(position);

        int dataPosition = getAdjustedPosition(holder);

        if (1 == type) {

            NativeExpressADView adView = (NativeExpressADView) goodsList.get(dataPosition);

            // Recorded before the early return below, so the index is refreshed even when the view
            // is already attached.
            adPositions.put(adView, dataPosition);

            // The container already shows this very ad, so re-adding and re-rendering are skipped.
            if (holder.adContainer.getChildCount() > 0
                    && holder.adContainer.getChildAt(0) == adView) {
                return;
            }

            if (holder.adContainer.getChildCount() > 0) {
                holder.adContainer.removeAllViews();
            }

            // An Android view can have only one parent, so the ad is first detached from any
            // holder that showed it before; otherwise addView would throw IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            // 广告数据已经绑定好了，将它添加到ViewHolder的Container中
            holder.adContainer.addView(adView);
            adView.render();

        } else if (type == 0) {

            // Type 0 only means the element is not an ad view, so any element that is not a Goods
            // would throw ClassCastException here.
            final Goods goods = (Goods) goodsList.get(dataPosition);

            holder.nameText.setText(goods.getType());

            // Must be non-null, because each flag below is read from it directly.
            UserJiaoYi userJiaoYi = goods.getUserjiaoyi();

            // Every tag is set in both branches because holders are recycled; without the else, a
            // row would keep the previous row's text or visibility.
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
            } else {
                holder.realNameTag.setText("非实名");
                holder.realNameTag.setBackgroundResource(R.drawable.biaoshikuang_geren);
            }

            if (goods.isZhiDing()) {
                holder.topTag.setVisibility(View.VISIBLE);
            } else {
                holder.topTag.setVisibility(View.GONE);
            }

            holder.brandText.setText("品牌:" + goods.getName());
            holder.quantityText.setText("数量:" + goods.getShuliang() + "吨");
            holder.locationText.setText("交货点:" + goods.getLocation());
            holder.specText.setText("规格:" + goods.getGuige());
            holder.priceText.setText("价格:" + goods.getPrice());

            holder.timeText.setText(DeviceIdUtils.formatTime(goods.getTime()));

            // Each bind replaces the listener, so a click always opens the goods captured in this
            // bind.
            holder.itemBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goods", goods);
                    context.startActivity(intent);

                    // After the detail screen is requested, logs a lookGood action with the goods
                    // id, type and name, plus the current user's id and name.
                    CacheFiles.recordAction("lookGood", goods.getGoodsid(), goods.getType(), goods.getName(),
                            AppEnvUtils.getUserId(), AppEnvUtils.getUserName(), "");
                }
            });
        } else if (2 == type) {

            // The header reads no list element; its two controls open a plain search or the
            // category picker.
            holder.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SearchActivity.class);
                    context.startActivity(intent);
                }
            });

            holder.typeSearchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategoryDialog();
                }
            });

        }
    }

    private void showCategoryDialog() {
        // A pick passes the chosen label string, not its index, as typename, so both 食用油 entries
        // start the same search.
        String[] types = {"大米", "稻谷", "小麦", "大豆", "食用油", "玉米",
                "大米副产品", "面粉", "食用油", "杂粮"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("分类搜索");
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("typename", types[which]);
                context.startActivity(intent);
            }
        });

        builder.show();
    }

    /**
     * Turns a layout position into a list index. With a header, position 3 gives 2 and the header
     * itself gives -1, which nothing reads because the header branch ignores it.
     */
    public int getAdjustedPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();

        if (showHeader) {
            position = position - 1;
        }

        return position;
    }

    @Override
    public int getItemCount() {

        // A null list gives 0 rows with no header; otherwise 10 goods plus a header give 11 rows.
        if (goodsList != null) {
            if (showHeader) {
                return goodsList.size() + 1;
            } else {
                return goodsList.size();
            }
        }

        return 0;
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {

        View itemBg;
        public ViewGroup adContainer;

        TextView nameText;
        TextView vipTag;
        TextView personalTag;
        TextView realNameTag;
        TextView topTag;
        TextView brandText;
        TextView quantityText;
        TextView locationText;
        TextView specText;
        TextView priceText;
        TextView timeText;

        TextView searchButton;
        ImageView typeSearchIcon;

        /**
         * Looks up the views of all three layouts; findViewById returns null for any id missing
         * from the inflated layout, so each bind branch touches only its own fields.
         */
        GoodsViewHolder(View v) {
            super(v);

            itemBg = v.findViewById(R.id.item_bg);

            nameText = (TextView) v.findViewById(R.id.name);
            personalTag = (TextView) v.findViewById(R.id.geren);
            realNameTag = (TextView) v.findViewById(R.id.shiming);
            vipTag = (TextView) v.findViewById(R.id.vip);
            brandText = (TextView) v.findViewById(R.id.pingpai);
            quantityText = (TextView) v.findViewById(R.id.count);
            locationText = (TextView) v.findViewById(R.id.location);
            specText = (TextView) v.findViewById(R.id.guige);
            priceText = (TextView) v.findViewById(R.id.price);
            timeText = (TextView) v.findViewById(R.id.time);
            topTag = (TextView) v.findViewById(R.id.iszhiding);

            adContainer = (ViewGroup) v.findViewById(R.id.express_ad_container);

            searchButton = (TextView) v.findViewById(R.id.search);
            typeSearchIcon = (ImageView) v.findViewById(R.id.type_search);
        }
    }
}
