/*
 * Shows one trade listing. It fills the screen at once from the Goods passed in the "goods" Intent
 * extra, then asks the server for the full record, decrypts the reply and binds it again together
 * with a list of related goods. The goods field is shared by the binding code, the detail request
 * and the call button, so the button always uses whichever copy was bound last. bindViews must run
 * before loadGoodsFromIntent, because bindGoods writes to the views it looks up.
 */
package com.galletro.liangyou;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galletro.liangyou.model.Goods;
import com.galletro.liangyou.model.GoodsListWarp;
import com.galletro.liangyou.model.Pic;
import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.CacheFiles;
import com.galletro.liangyou.utils.DeviceIdUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.GoodsAdapter2;
import unnamed.GoodsPicPagerAdapter;

public class GoodsDetailActivity extends BaseActivity{


	TextView usernameText;
	TextView personalTagText;
	TextView realNameTagText;
	TextView vipTagText;
	TextView typeText ;
	TextView brandText;
	TextView countText ;
	TextView locationText;	
	TextView specText ;
	TextView priceText ;
	TextView timeText ;
	TextView viewCountText;    	
	TextView callPhoneButton;
	
	
	TextView pageInfoText;

	ScrollView scrollView;
	ViewPager viewPager;
	View noPicLayout;
	View picLayout;
	
	GoodsAdapter2 goodsAdapter;
	ListView listView;
	
	
	/**
	 * Listing on screen. It starts as the Intent extra and is replaced by the server copy when the
	 * reply decrypts; the call button's listener reads it on each click.
	 */
	Goods goods;
	
  	protected void onCreate(Bundle savedInstanceState) {  		
  		super.onCreate(savedInstanceState);  		
		setContentView(R.layout.goodsdetail_lay);	
		initToolbar();
		setTitleText("详情");	
		
		bindViews();
		
		loadGoodsFromIntent();		
	}


	/**
	 * Binding the extra before the request lets the screen show data while the network call is in
	 * flight. requestGoodsDetail reads goods.getGoodsid(), so the extra must be a non-null Goods.
	 */
	private void loadGoodsFromIntent()
	{
		goods = (Goods)getIntent().getSerializableExtra("goods");
		bindGoods(goods);
		requestGoodsDetail();
	}
	
	private void requestGoodsDetail() {			 	
		
		String goodsid = goods.getGoodsid();
		// The request carries the goods id, a fresh UUID and an AES encryption of the two joined
		// under the sign key, so the token differs on every call, even for the same goods.
		String uuid = UUID.randomUUID().toString();
		String encryptString = AesCipher.encrypt(goodsid+uuid, AppEnvUtils.getSignKey());
		// A new Retrofit service is built for each request. The call returns a raw ResponseBody
		// rather than a Gson model, because the body has to be decrypted before it can be parsed.
		RequestServes requestServes = new Retrofit.Builder()
											.baseUrl(AppConfig.serverUrl)
											.addConverterFactory(GsonConverterFactory.create())
		                                    .build().create(RequestServes.class);
				
		Call<ResponseBody> call = requestServes.getgoodsdetail(goodsid,uuid,encryptString);
		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				
			}
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {				
				
					try {
						String responseString = new String(response.body().bytes());
						String dec = AesCipher.decrypt(responseString, AppEnvUtils.getSignKey());
						// If decryption gives null, the screen keeps the Intent copy and no
						// related list is shown.
						if(dec != null)
						{
							// The server copy replaces the field, so the call button dials the
							// phone number that the screen shows. Both objects are parsed from the
							// same decrypted JSON.
							goods = new Goods(new JSONObject(dec));
							GoodsListWarp goodsListWarp = new GoodsListWarp(new JSONObject(dec));
							bindGoods(goods);
							showGoodsList(goodsListWarp);												
						}
					} catch (Exception e) {
						// Any read, decrypt or JSON error is only printed, and the Intent copy
						// stays bound.
						e.printStackTrace();
					}
					
				
			}
		});
	}

	
    /**
     * A null wrapper leaves the list untouched. Otherwise a new adapter replaces the old one, and
     * the list is then resized to fit all of its rows.
     */
    private void showGoodsList(GoodsListWarp goodsListWarp)	{    
		if(goodsListWarp!=null)
		{
			ArrayList<Goods> goodslist = goodsListWarp.getGoodslist();									
			goodsAdapter = new GoodsAdapter2(this,goodslist);    
			listView.setAdapter(goodsAdapter);
			adjustListHeight();
		}		
	}
	
    /**
     * Builds every row through the adapter, measures it and sums the heights, then sets the
     * ListView to that total height so all rows are laid out at once. For example, three rows of
     * 120 px give a height of 360 px. Afterwards the ScrollView is moved to y = 20. goodsAdapter
     * must already be set, and any error is printed and skipped.
     */
    public void adjustListHeight(){
		    View listitem=null;
		    try{
		            int totalHeight = 0;
		            int count = goodsAdapter.getCount();
		            for (int i = 0; i < count; i++){
		                listitem = goodsAdapter.getView(i, null, listView);
		                // Both MeasureSpecs are 0, which means UNSPECIFIED, so each row reports
		                // its natural height.
		                listitem.measure(0, 0);        
		                totalHeight += listitem.getMeasuredHeight();
		            }
		            ViewGroup.LayoutParams params = listView.getLayoutParams();
		            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		            params.height = totalHeight;
		            listView.setLayoutParams(params);  
		            scrollView.scrollTo(0, 20);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }                
		}
	

	
	/**
	 * Assumes that goods and getUserjiaoyi() are non-null. The three tag views show VIP,
	 * enterprise or personal, and real-name or not, followed by the listing fields with their
	 * Chinese labels.
	 */
	private void bindGoods(Goods goods)
	{
		UserJiaoYi userJiaoYi = goods.getUserjiaoyi();
		
		if(userJiaoYi.isVip())
		{
			vipTagText.setText("Vip");
			vipTagText.setVisibility(View.VISIBLE);
		}
		else
		{
			vipTagText.setVisibility(View.GONE);
		}
		
		
		if(userJiaoYi.isQiye())
		{
			personalTagText.setText("企业");
			personalTagText.setBackgroundResource(R.drawable.biaoshikuang_qiye);
		}
		else
		{
			personalTagText.setText("个人");
			personalTagText.setBackgroundResource(R.drawable.biaoshikuang_geren);
		}
		

		
		if(userJiaoYi.isShiming())
		{
			realNameTagText.setText("实名");
			realNameTagText.setBackgroundResource(R.drawable.biaoshikuang);
		}
		else
		{
			realNameTagText.setText("非实名");	
			realNameTagText.setBackgroundResource(R.drawable.biaoshikuang_geren);
		}		
		
		usernameText.setText(userJiaoYi.getName());
		typeText.setText(goods.getType());
		brandText.setText("品牌:"+goods.getName());
		// Quantity is shown in tons.
		countText.setText("数量:"+goods.getShuliang() + "吨");
		locationText.setText("交货地:"+goods.getLocation());
		specText.setText("规格:"+goods.getGuige());
		priceText.setText("价格:"+goods.getPrice());
		timeText.setText("发布时间:"+goods.getTime());		
		viewCountText.setText("浏览次数:"+goods.getDesc());	
		
		String isgongqiu = goods.getIsgongqiu();
		// Only "0" gives the supply-detail title. Any other value, including null, gives the
		// purchase-detail title.
		if(isgongqiu!=null && isgongqiu.equals("0"))
		{
			setTitleText("供应详情");	
		}
		else
		{
			setTitleText("采购详情");	
		}
		
		bindPictures(goods);						
	}
	
	
    public String url = "url";
	/**
	 * With one or more pictures, the pager shows them and the label starts at "1/N"; for example,
	 * four pictures give "1/4". A null or empty list shows the no-picture layout instead.
	 */
	private void bindPictures(Goods goods)
	{
		ArrayList<Pic> picUrlList = goods.getBaoguang();
		
		if(picUrlList!=null && picUrlList.size()>0)
		{
			picLayout.setVisibility(View.VISIBLE);
			noPicLayout.setVisibility(View.GONE);
			
			GoodsPicPagerAdapter adapter = new GoodsPicPagerAdapter(this,viewPager,picUrlList);
			viewPager.setAdapter(adapter);
			pageInfoText.setText("1/"+picUrlList.size());
		}
		else
		{
			picLayout.setVisibility(View.GONE);
			noPicLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void bindViews()
	{		
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		
		usernameText = (TextView)findViewById(R.id.username);		
		personalTagText = (TextView)findViewById(R.id.geren);			 
		realNameTagText = (TextView)findViewById(R.id.shiming);	
		vipTagText = (TextView)findViewById(R.id.vip);	
		typeText = (TextView)findViewById(R.id.name);	
		brandText = (TextView)findViewById(R.id.pingpai);
		countText = (TextView)findViewById(R.id.count);
		locationText = (TextView)findViewById(R.id.location);	
		specText = (TextView)findViewById(R.id.guige);
		priceText = (TextView)findViewById(R.id.price);
		timeText = (TextView)findViewById(R.id.time);
		viewCountText = (TextView)findViewById(R.id.cishu);		
		callPhoneButton = (TextView)findViewById(R.id.callphone);	
		pageInfoText = (TextView)findViewById(R.id.pageinfo);	
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		noPicLayout = findViewById(R.id.no_pic_lay);
		picLayout = findViewById(R.id.pic_lay);
		
		// A user who is not logged in is sent to LoginActivity. Otherwise the dialer opens only if
		// the seller's phone passes isValidPhone. ACTION_DIAL pre-fills the number without placing
		// the call, and then a "callOther" record is written with the goods id, type, name, device
		// id, IP and phone.
		callPhoneButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						if(!AppEnvUtils.isLoggedIn())
						{
							startActivity(new Intent(GoodsDetailActivity.this,LoginActivity.class));
						}
						else
						{
							if(goods!=null )
							{
								UserJiaoYi userjiaoyi = goods.getUserjiaoyi();
								if(userjiaoyi!=null)
								{
									String shouji = userjiaoyi.getShouji();
									if(AppEnvUtils.isValidPhone(shouji))
									{
										Intent intent = new Intent(Intent.ACTION_DIAL);
										Uri data = Uri.parse("tel:" + shouji);
										intent.setData(data);
										startActivity(intent);
										
										CacheFiles.recordAction("callOther", goods.getGoodsid(), goods.getType(), goods.getName(),
												DeviceIdUtils.getDeviceId(),AppEnvUtils.getIpAddress(),shouji);
									}
								}
							}							
						}					
					}
		});
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				int count = viewPager.getAdapter().getCount();
				
				// position is zero-based, so the first of four pages shows "1/4".
				int index = position+1;
				
				pageInfoText.setText(index+"/"+count);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
	
			}
		});
		    
		listView = (ListView)findViewById(R.id.listview); 
	    // Keeps the list from taking focus inside the scrolling detail screen.
	    listView.setFocusable(false);
	}
}
