/*
 * Lists messages in a RecyclerView interleaved with express ad views, all kept in one list of
 * plain objects. getItemViewType marks NativeExpressADView elements as type 1 and all others as
 * type 0. createItemViewHolder inflates the ad or message layout, and bindViewHolder either moves
 * the ad into the row's container or sets the time, title and description. Without a header,
 * positions map straight to list indices, and each bound ad's position is kept in adCache.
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
import com.galletro.liangyou.model.Message;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private Context context;
    DisplayImageOptions options;
    private List<Object> items;
    /**
     * Holds, for each ad view, the position it was bound at most recently. It only changes on
     * bind, so after insertions or removals an entry can lag until that row is bound again.
     */
    public HashMap<NativeExpressADView, Integer> adCache = new HashMap();

    private int itemWidth;

    public MessageAdapter(Context context, List<Object> items) {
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

        itemWidth = metrics.widthPixels;
        // Screen width minus 12 dp of margin on each side.
        itemWidth -= AppEnvUtils.dip2px(this.context, 12.0F) * 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // createItemViewHolder only builds MessageViewHolder, so the cast holds.
        MessageViewHolder holder = (MessageViewHolder) viewHolder;

        bindViewHolder(holder, position);
    }

    public MessageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Message layout by default; only type 1 switches to the ad layout.
        int resId = R.layout.message_list_item;

        if (viewType == 1) {
            resId = R.layout.item_express_ad;
        }

        // With a null root, the layout_ attributes of the item's root view are dropped and the
        // RecyclerView applies default params.
        View v = LayoutInflater.from(parent.getContext()).inflate(resId, null);
        return new MessageViewHolder(v);
    }

    //动态绑定视图
    public void bindViewHolder(final MessageViewHolder holder, int position) {

        int type = getItemViewType(position);

        if (1 == type) {

            NativeExpressADView adView = (NativeExpressADView) items.get(position);

            // Stored before the early return, so the position is updated even when the ad is
            // already in place.
            adCache.put(adView, position);

            // The row already shows this ad, so it is not re-added or rendered again.
            if (holder.adContainer.getChildCount() > 0
                    && holder.adContainer.getChildAt(0) == adView) {
                return;
            }

            if (holder.adContainer.getChildCount() > 0) {
                holder.adContainer.removeAllViews();
            }

            // A view can have only one parent, so the ad is detached from any earlier row first;
            // otherwise addView would throw IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            // 广告数据已经绑定好了，将它添加到ViewHolder的Container中
            holder.adContainer.addView(adView);
            adView.render();

        } else {

            // Any element that is not an ad must be a Message, or the cast throws
            // ClassCastException.
            Message message = (Message) items.get(position);

            holder.timeText.setText(message.getTime());
            holder.titleText.setText(message.getTitle());
            holder.descText.setText(message.getDesc());
        }
    }

    @Override
    public int getItemCount() {

        // A null list means zero rows.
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
            // 消息类型
            return 0;
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        View itemBg;
        public ViewGroup adContainer;
        TextView titleText;
        TextView timeText;
        TextView descText;

        /**
         * Shared by both layouts; findViewById returns null for ids the inflated layout lacks, and
         * each bind branch reads only its own views.
         */
        MessageViewHolder(View v) {
            super(v);

            itemBg = v.findViewById(R.id.item_bg);

            titleText = (TextView) v.findViewById(R.id.title);
            timeText = (TextView) v.findViewById(R.id.time);
            descText = (TextView) v.findViewById(R.id.desc);

            adContainer = (ViewGroup) v.findViewById(R.id.express_ad_container);
        }
    }
}
