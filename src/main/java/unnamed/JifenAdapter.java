/*
 * Shows a RecyclerView list of points records mixed with express ad views, both kept in one list
 * of plain objects. getItemViewType returns 1 for a NativeExpressADView element and 0 for anything
 * else. createItemViewHolder inflates the matching layout, and bindViewHolder either hosts the ad
 * or fills three text fields. There is no header, so adapter positions and list indices are the
 * same, and each bound ad's position is stored in adCache.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galletro.liangyou.R;
import com.galletro.liangyou.model.Jifen;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.List;

public class JifenAdapter extends RecyclerView.Adapter {

    private Context context;
    DisplayImageOptions options;
    private List<Object> items;
    /**
     * Maps each ad view to the position where it was last bound. It is updated on every bind, so
     * after list changes an entry can stay old until that row is bound again.
     */
    public HashMap<NativeExpressADView, Integer> adCache = new HashMap();

    private int itemWidth;

    public JifenAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.color.common_selected_background)
                .build();

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Screen width less 12 dp on each side.
        itemWidth = metrics.widthPixels;
        itemWidth -= AppEnvUtils.dip2px(this.context, 12.0F) * 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because createItemViewHolder always returns JifenViewHolder.
        JifenViewHolder holder = (JifenViewHolder) viewHolder;

        bindViewHolder(holder, position);
    }

    public JifenViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Any type other than 1 gets the points layout.
        int resId = R.layout.jifen_list_item;
        if (viewType == 1) {
            resId = R.layout.item_express_ad;
        }

        // A null root drops the layout_ params of the item's root view, leaving the RecyclerView's
        // defaults in place.
        View v = LayoutInflater.from(parent.getContext()).inflate(resId, null);
        return new JifenViewHolder(v);
    }

    //动态绑定视图
    public void bindViewHolder(final JifenViewHolder holder, int position) {

        int type = getItemViewType(position);

        if (1 == type) {

            NativeExpressADView adView = (NativeExpressADView) items.get(position);

            // Recorded before the early return, so the position stays current even for an ad that
            // is already attached.
            adCache.put(adView, position);

            // The container already hosts this ad, so re-adding and re-rendering are skipped.
            if (holder.adContainer.getChildCount() > 0
                    && holder.adContainer.getChildAt(0) == adView) {
                return;
            }

            if (holder.adContainer.getChildCount() > 0) {
                holder.adContainer.removeAllViews();
            }

            // A view can have only one parent, so the ad is removed from any earlier container
            // first; otherwise addView would throw IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            // 广告数据已经绑定好了，将它添加到ViewHolder的Container中
            holder.adContainer.addView(adView);
            adView.render();

        } else {

            // Every element that is not an ad must be a Jifen, or this cast throws
            // ClassCastException.
            Jifen jifen = (Jifen) items.get(position);

            holder.descText.setText(jifen.getJifendesc());
            holder.pointText.setText(jifen.getJifenchange());
            holder.timeText.setText(jifen.getJifentime());
        }
    }

    @Override
    public int getItemCount() {

        // A null list gives no rows.
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 广告类型
        if (items.get(position) instanceof NativeExpressADView) {
            return 1;
        } else {
            // 积分类型
            return 0;
        }
    }

    class JifenViewHolder extends RecyclerView.ViewHolder {

        View itemBg;
        public ViewGroup adContainer;
        TextView descText;
        TextView pointText;
        TextView timeText;

        /**
         * One holder serves both layouts; ids that the inflated layout lacks leave their fields
         * null, and each bind branch uses only its own fields.
         */
        JifenViewHolder(View v) {
            super(v);

            itemBg = v.findViewById(R.id.item_bg);

            descText = (TextView) v.findViewById(R.id.jifendesc);
            pointText = (TextView) v.findViewById(R.id.jifen);
            timeText = (TextView) v.findViewById(R.id.time);

            adContainer = (ViewGroup) v.findViewById(R.id.express_ad_container);
        }
    }
}
