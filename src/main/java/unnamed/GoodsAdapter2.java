/*
 * A BaseAdapter that shows a list of Goods as rows and opens a detail screen when a row is tapped.
 * getView inflates gong_list_item once per recycled row and caches its child views in a
 * GoodsItemHolder stored as the row's tag. It then fills the name, badge, top-marker and text
 * fields from the Goods at that position and from its UserJiaoYi. Each tap starts
 * GoodsDetailActivity with the goods as an extra and then records a "lookGood" action through
 * CacheFiles.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galletro.liangyou.GoodsDetailActivity;
import com.galletro.liangyou.R;
import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.CacheFiles;
import com.galletro.liangyou.utils.DeviceIdUtils;

import java.util.ArrayList;

public class GoodsAdapter2 extends BaseAdapter {

	/**
	 * The caller's list itself is kept, not a copy, so getCount and getItem read it directly and
	 * it must not be null.
	 */
	private ArrayList<Goods> goodsList;
	private Activity context;

	public GoodsAdapter2(Activity context, ArrayList list) {
		this.context = context;
		this.goodsList = list;

	}

	@Override
	public int getCount() {
		return this.goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.goodsList.get(position);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
        final GoodsItemHolder holder;
        // A null convertView means a new row, so the layout is inflated and the views are looked
        // up once. A recycled row gets its holder back from the tag instead.
        if(convertView == null){
            convertView= LayoutInflater.from(this.context).inflate(R.layout.gong_list_item, null);
            holder = new GoodsItemHolder();
            holder.itemBackground = convertView.findViewById(R.id.item_bg);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.personalTag = (TextView)convertView.findViewById(R.id.geren);
            holder.realNameTag = (TextView)convertView.findViewById(R.id.shiming);
            holder.vipTag = (TextView)convertView.findViewById(R.id.vip);
            holder.brandView = (TextView)convertView.findViewById(R.id.pingpai);
            holder.countView = (TextView)convertView.findViewById(R.id.count);
            holder.locationView = (TextView)convertView.findViewById(R.id.location);
            holder.specView = (TextView)convertView.findViewById(R.id.guige);

            holder.priceView = (TextView)convertView.findViewById(R.id.price);
            holder.timeView = (TextView)convertView.findViewById(R.id.time);
            holder.topTag = (TextView)convertView.findViewById(R.id.iszhiding);
            holder.adContainer = (ViewGroup) convertView.findViewById(R.id.express_ad_container);

            convertView.setTag(holder);
        }
        else{
            holder = (GoodsItemHolder)convertView.getTag();
        }
        final Goods goods = this.goodsList.get(position);
		// The name line shows goods.getType(), and the brand line further down shows
		// goods.getName().
		holder.nameView.setText(goods.getType());
		UserJiaoYi userJiaoYi = goods.getUserjiaoyi();

		// Both branches set the view state because rows are recycled; without the GONE branch a
		// reused row would keep the previous goods' Vip badge.
		if (userJiaoYi.isVip()) {
			holder.vipTag.setText("Vip");
			holder.vipTag.setVisibility(View.VISIBLE);

		} else {
			holder.vipTag.setVisibility(View.GONE);
		}

		// Enterprise and individual sellers differ in both text and background drawable.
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
		// The top marker's visibility is set on every bind for the same recycling reason as the
		// Vip badge.
		if (goods.isZhiDing()) {
			holder.topTag.setVisibility(View.VISIBLE);

		} else {
			holder.topTag.setVisibility(View.GONE);
		}

		holder.brandView.setText("品牌:" + goods.getName());
		holder.countView.setText("数量:" + goods.getShuliang() + "吨");
		holder.locationView.setText("交货点:" + goods.getLocation());
		holder.specView.setText("规格:" + goods.getGuige());
		holder.priceView.setText("价格:" + goods.getPrice());
		// The raw time value is passed through DeviceIdUtils.formatTime before it is shown.
		holder.timeView.setText(DeviceIdUtils.formatTime(goods.getTime()));

		// A new listener is set on each bind so that it captures this position's goods; a reused
		// row would otherwise open the goods it showed before.
		holder.itemBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				// putExtra takes an object only if it is Serializable or Parcelable, so Goods must
				// be one of these.
				intent.putExtra("goods", goods);
				context.startActivity(intent);
				// The view is recorded after the activity is started, with the current user's id
				// and name and an empty final field.
				CacheFiles.recordAction("lookGood", goods.getGoodsid(), goods.getType(), goods.getName(),
						AppEnvUtils.getUserId(), AppEnvUtils.getUserName(), "");
			}
		});
        return convertView;
    }
	
	
	/**
	 * Filled once when a row is inflated and reused for every later bind of that row.
	 */
	class GoodsItemHolder{
        ViewGroup adContainer;

		View itemBackground;
		TextView nameView;
		TextView brandView;
		TextView countView;
		TextView locationView;
		TextView specView;
		TextView priceView;
		TextView timeView;
		TextView topTag;
		TextView vipTag;
		TextView realNameTag;
		TextView personalTag;
	}

}
