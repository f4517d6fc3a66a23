/*
 * Pages through a goods item's pictures in a ViewPager, loading each picture URL with ImageLoader
 * and opening a full-screen viewer on tap. Page views are recycled: destroyItem parks the detached
 * view in pendingViews, and instantiateItem reuses it instead of inflating, finding its
 * PicViewHolder in the view's tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletro.liangyou.ImageViewDetailActivity;
import com.galletro.liangyou.R;
import com.galletro.liangyou.model.Pic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

public class GoodsPicPagerAdapter extends PagerAdapter {

    private ArrayList<Pic> pics;

    /**
     * Spare page views that destroyItem has detached from the pager, waiting for instantiateItem
     * to reuse them.
     */
    LinkedList<View> pendingViews = new LinkedList<View>();

    private ViewPager viewPager;

    DisplayImageOptions options;

    public GoodsPicPagerAdapter(Activity activity, ViewPager viewPager, ArrayList pics) {
        this.pics = pics;
        this.viewPager = viewPager;
        this.activity = activity;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    private Activity activity;

    public int getCount() {
        return pics.size();
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity check is enough.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    class PicViewHolder {
        public ImageView picImage;
        public TextView pageInfo;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {

        // Discards any earlier spare, so only the most recently removed page is kept for reuse.
        if (pendingViews.size() > 0) {
            pendingViews.clear();
        }

        View v = (View) object;
        container.removeView(v);
        pendingViews.add(v);
    }

    public Object instantiateItem(ViewGroup container, int position) {

        View v;
        PicViewHolder holder;
        // With no spare, inflates a new page and stores its two views in a tag holder; a reused
        // page already carries that tag.
        if (pendingViews.size() == 0) {
            v = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.goods_pic_item, null);
            holder = new PicViewHolder();
            holder.picImage = (ImageView) v.findViewById(R.id.goodsImg);
            holder.pageInfo = (TextView) v.findViewById(R.id.pageinfo);
            v.setTag(holder);
        } else {
            v = pendingViews.removeFirst();
            holder = (PicViewHolder) v.getTag();
        }

        final Pic pic = pics.get(position);

        ImageLoader.getInstance().displayImage(pic.getUrl(), holder.picImage, options);

        holder.picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // This replaces the no-op listener above, so a tap opens the viewer with this page's URL.
        holder.picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageViewDetailActivity.class);
                intent.putExtra("picurl", pic.getUrl());
                activity.startActivity(intent);
            }
        });

        // The page has to be in the container before it is returned as its key.
        container.addView(v);
        return v;
    }

}
