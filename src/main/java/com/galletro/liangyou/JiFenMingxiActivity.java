/*
 * Lists the current user's points records. A vertical RecyclerView is set up, a signed request is
 * sent, and Retrofit's Gson converter parses the reply straight into JifenWarp without decryption.
 * The records are appended to a list that the adapter holds, so the first reply creates the
 * adapter and later replies only notify it.
 */
package com.galletro.liangyou;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galletro.liangyou.model.Jifen;
import com.galletro.liangyou.model.JifenWarp;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AdSwitches;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.JifenAdapter;

public class JiFenMingxiActivity extends BaseActivity{
	
	/**
	 * The same list object is handed to the adapter, so appending here followed by
	 * notifyDataSetChanged updates the screen.
	 */
	private List<Object> records = new ArrayList<Object>();
	
	RecyclerView recyclerView;
	
	JifenAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_tab);	
		initToolbar();
		setTitleText("积分明细");
		
		initRecycler();
        
		loadRecords();
	}
	
	private void loadRecords() {		
  			
			RequestServes requestServes = new Retrofit.Builder()
											.baseUrl(AppConfig.serverUrl)
											.addConverterFactory(GsonConverterFactory.create())
		                                    .build().create(RequestServes.class);
			
			String userid = App.currentUser.getUserid();
			String uuid = UUID.randomUUID().toString();			
					
			// Same signing scheme as the other screens: AES of the user id joined with a fresh
			// UUID.
			String encryptString = AesCipher.encrypt(userid+uuid,AppEnvUtils.getSignKey());
					
			Call<JifenWarp> call = requestServes.jifenlist(userid,uuid,encryptString);
			call.enqueue(new Callback<JifenWarp>() {

					@Override
					public void onFailure(Call<JifenWarp> call, Throwable t) {
						
					}
					
					@Override
					public void onResponse(Call<JifenWarp> call, Response<JifenWarp> response) {				
						// Retrofit gives a null body for a non-2xx reply, and showRecords ignores
						// null.
						JifenWarp jifenWarp = response.body();
						showRecords(jifenWarp);
					}
		});			

	}

	private void showRecords(JifenWarp jifenWarp)
	{
		if(jifenWarp!=null)
		{
			ArrayList<Jifen> recordslist =jifenWarp.getList() ;
			if(recordslist!=null)
			{
				records.addAll(recordslist);
			}											
			
			// The first reply builds the adapter. Later replies clear adapter.adCache before
			// notifying, so the records list keeps growing across replies.
			if(adapter==null)
			{
				adapter = new JifenAdapter(this,records);
				recyclerView.setAdapter(adapter);
			}
			else
			{
				adapter.adCache.clear();
				adapter.notifyDataSetChanged();
			}	
			
			AdSwitches.isNativeAdEnabled();
		}		
	}
	

	 private void initRecycler() {      
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);             
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes do not trigger a relayout of the view itself.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager        
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);                
        recyclerView.setLayoutManager(layoutManager);
    }
}
