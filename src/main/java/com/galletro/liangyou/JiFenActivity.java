/*
 * Lets the logged-in user buy points. Picking one of three packages and a pay method updates the
 * pay button text. Pressing the button requests a signed order from the server, passes the
 * decrypted order string to the Alipay SDK's PayTask on a worker thread, and posts the result back
 * to the main thread through a Handler. After a successful payment the user info is reloaded,
 * which refreshes the points balance and the cached profile. payMethod and selectedAmount are the
 * shared state read by both the button text and the order parameters, and App.currentUser must be
 * set before this screen opens.
 */
package com.galletro.liangyou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galletro.liangyou.model.PayResult;
import com.galletro.liangyou.model.UserJiaoYi;
import com.galletro.liangyou.net.RequestServes;
import com.galletro.liangyou.utils.AesCipher;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.DeviceIdUtils;
import com.galletro.liangyou.utils.PrefsStore;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class JiFenActivity extends BaseActivity{
	
	public String url = "url";
	
	ImageView wxpayCheck;
	ImageView alipayCheck;	
	
	View fen100Button;
	View fen300Button;
	View fen1000Button;
	
	TextView payButton;
	TextView jifenText;
	
	/**
	 * Starts as ALIPAY (0), matching the only pay row that initViews leaves visible.
	 */
	int payMethod=0;	
	int ALIPAY = 0;
	int WXPAY = 1;
	
	/**
	 * Starts at the 100-point package. The amountN values act both as package keys and as the
	 * number of points bought.
	 */
	int selectedAmount = 100;
	int amount100 = 100;
	int  amount300 = 300;
	int  amount1000 = 1000;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_lay);	
		initToolbar();
		setTitleText("我的粮油分");
			
        initViews();
        
        loadUserInfo();
	}

	private void showJifen()
	{
		String jifen = App.currentUser.getJifen();
		jifenText.setText("您的粮油分:"+jifen);
	}
	
	/**
	 * Swaps the two check images so that only the chosen method looks pressed.
	 */
	void selectAlipay()
	{		
		payMethod = ALIPAY;				
		alipayCheck.setImageResource(R.drawable.del_word_press);
		wxpayCheck.setImageResource(R.drawable.del_word_normal);
	}
	
	void selectWxpay()
	{
		payMethod = WXPAY;
		alipayCheck.setImageResource(R.drawable.del_word_normal);
		wxpayCheck.setImageResource(R.drawable.del_word_press);
	}
	

	/**
	 * Sets the chosen package and colours only its button as pressed, resetting the other two
	 * buttons. The three selectFen methods differ only in which button is pressed.
	 */
	void selectFen100()
	{
		selectedAmount =  amount100;
		fen100Button.setBackgroundColor(getResources().getColor(R.color.jifen_press)); 
		fen300Button.setBackgroundColor(getResources().getColor(R.color.jifen_normal)); 
		fen1000Button.setBackgroundColor(getResources().getColor(R.color.jifen_normal)); 
	}

	void selectFen300()
	{
		selectedAmount = amount300;
		fen100Button.setBackgroundColor(getResources().getColor(R.color.jifen_normal)); 
		fen300Button.setBackgroundColor(getResources().getColor(R.color.jifen_press)); 
		fen1000Button.setBackgroundColor(getResources().getColor(R.color.jifen_normal)); 
	}

	void selectFen1000()
	{
		selectedAmount =  amount1000;
		fen100Button.setBackgroundColor(getResources().getColor(R.color.jifen_normal)); 
		fen300Button.setBackgroundColor(getResources().getColor(R.color.jifen_normal)); 
		fen1000Button.setBackgroundColor(getResources().getColor(R.color.jifen_press)); 
	}
	
	
	/**
	 * The price differs from the number of points: 100 points cost 100, 300 cost 290 and 1000 cost
	 * 900. For example, choosing 300 with ALIPAY shows a button text for paying 290 yuan by
	 * Alipay. These prices must stay in step with buildPayParams.
	 */
	void updatePayButton()
	{
		if(selectedAmount == amount100)
		{
			if(payMethod == ALIPAY)
			{
				payButton.setText("支付宝支付100元");
			}
			else if(payMethod == WXPAY)
			{
				payButton.setText("微信支付100元");
			}
		}
		else if(selectedAmount == amount300)
		{
			if(payMethod == ALIPAY)
			{
				payButton.setText("支付宝支付290元");
			}
			else if(payMethod == WXPAY)
			{
				payButton.setText("微信支付290元");
			}
		}
		else if(selectedAmount == amount1000)
		{
			if(payMethod == ALIPAY)
			{
				payButton.setText("支付宝支付900元");
			}
			else if(payMethod == WXPAY)
			{
				payButton.setText("微信支付900元");
			}
		}
		
	}
	
	
	private void initViews()
	{
		alipayCheck = (ImageView)findViewById(R.id.alipay_check);	
		wxpayCheck = (ImageView)findViewById(R.id.wxpay_check);
		payButton = (TextView)findViewById(R.id.payBtn);		
		jifenText = (TextView)findViewById(R.id.jifentext);
		
		View wxpay = findViewById(R.id.wxpay);
		
		wxpay.setVisibility(View.GONE);
		
		findViewById(R.id.jifenmingxi).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				startActivity(new Intent(JiFenActivity.this,JiFenMingxiActivity.class));
			}
		});
		
		wxpay.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				selectWxpay();
				updatePayButton();
			}
		});
		
		
		findViewById(R.id.alipay).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				selectAlipay();
				updatePayButton();
			}
		});
		
		fen100Button = findViewById(R.id.fen100);
		fen300Button = findViewById(R.id.fen300);
		fen1000Button = findViewById(R.id.fen1000);
		
		fen100Button.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				selectFen100();
				updatePayButton();
			}
		});
		
		fen300Button.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				selectFen300();
				updatePayButton();
			}
		});
		
		fen1000Button.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				selectFen1000();
				updatePayButton();
			}
		});
		
		
		payButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {		
				// Built from the current selection at the moment of the click, so the order always
				// matches the last package tapped.
				String[] items = buildPayParams();
				
				if(payMethod == ALIPAY)
				{					
					requestOrder(items,"alipay");					
				}
				else if(payMethod==WXPAY)
				{
				
				}
			}
		});		
	}
	
	/**
	 * items[0] is the price sent as the amount and items[1] is the order description that names
	 * the points. For example, selectedAmount 1000 gives {"900", points 1000}.
	 */
	private String[] buildPayParams()
	{
		String[] items = new String[2];
		
		if(selectedAmount == amount100)
		{
			items[0]= "100";
			items[1]= "粮油分100分";
		}
		else if(selectedAmount == amount300)
		{
			items[0]= "290";
			items[1]= "粮油分300分";
		}
		else if(selectedAmount == amount1000)
		{
			items[0]= "900";
			items[1]= "粮油分1000分";
		}
		
		return items;
	}
	
	/**
	 * Signs userid + amount + UUID with AES under the sign key and sends these together with the
	 * device id and the pay type. The reply is decrypted into the order string for startAlipay. A
	 * network failure or any exception shows the pay-failed toast. The order arrives through the
	 * callback, so the returned String is always null.
	 */
	private String requestOrder(String[] items,String requestType) 
	{   	 	
		RequestServes requestServes = new Retrofit.Builder()
											.baseUrl(AppConfig.serverUrl)
											.addConverterFactory(GsonConverterFactory.create())
		                                    .build().create(RequestServes.class);
		
		String userid = App.currentUser.getUserid();
		String amount = items[0];
		String orderDesc = items[1];
		String uuid = UUID.randomUUID().toString();		
		String deviceid =  DeviceIdUtils.getDeviceId();	
		String encryptString = AesCipher.encrypt(userid+amount+uuid,AppEnvUtils.getSignKey());
		
		
		Call<ResponseBody> call = requestServes.getorderinfo(userid,amount,orderDesc,deviceid,requestType,uuid,encryptString);
		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Toast.makeText(JiFenActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {				
				try 
				{
					String responseString = new String(response.body().bytes());
					String dec = AesCipher.decrypt(responseString, AppEnvUtils.getSignKey());					
					startAlipay(dec);
				} catch (Exception e) 
				{
					e.printStackTrace();
					Toast.makeText(JiFenActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return null;
	}
    
    
    /**
     * payV2 blocks until the payment screen finishes, so it runs on a new thread. The result map
     * travels to the handler as message what = 1.
     */
    private void startAlipay(final String orderInfo)
    {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {				
				PayTask alipay = new PayTask(JiFenActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
    }
    
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and can
     * show toasts and update views.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) 
			{
				case 1:
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);				
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();									
					
					// A result status of "9000" counts as success and triggers loadUserInfo to
					// refresh the balance. Any other status shows the failure toast.
					if (TextUtils.equals(resultStatus, "9000")) {								
						Toast.makeText(JiFenActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						loadUserInfo();
					} else {
						Toast.makeText(JiFenActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}							
				break;
			
				default:
				break;
			}
    	}
    };
    
    /**
     * Signs userid + UUID and parses the decrypted reply into a UserJiaoYi. Only a reply with a
     * non-empty userid updates anything, so a failed or empty reply leaves App.currentUser and the
     * balance as they were. It runs on create and again after a successful payment.
     */
    private void loadUserInfo() {
		String userid = App.currentUser.getUserid();
		String uuid = UUID.randomUUID().toString();			
		String encryptString = AesCipher.encrypt(userid+uuid, AppEnvUtils.getSignKey());
			
		RequestServes requestServes = new Retrofit.Builder()
				.baseUrl(AppConfig.serverUrl)
				.addConverterFactory(GsonConverterFactory.create())
                .build().create(RequestServes.class);
						
		Call<ResponseBody> call = requestServes.getuserinfo(userid,uuid,encryptString);
		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				
			}
			
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {				
				try {
					String responseString = new String(response.body().bytes());
					
					String dec = AesCipher.decrypt(responseString, AppEnvUtils.getSignKey());
					
					if(dec != null)
					{
						UserJiaoYi user = new UserJiaoYi(new JSONObject(dec));						
						String userId = user.getUserid();
						
						if(!TextUtils.isEmpty(userId))
						{							
							// The encrypted response, not the decrypted JSON, is what gets stored
							// under "userinfo".
							PrefsStore.putString("userinfo", responseString);
							App.currentUser = user;							
							showJifen();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});			
	}	
}
