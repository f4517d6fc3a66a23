/*
 * Shows a single image full screen. Its URL comes from the "picurl" Intent extra, and Universal
 * Image Loader draws it into the one ImageView, caching it in memory and on disk and filling the
 * view with the highlight colour while it loads.
 */
package com.galletro.liangyou;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageViewDetailActivity extends BaseActivity{
	
	ImageView imageView;
	DisplayImageOptions displayOptions;	
	String picUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_lay);	
		
		
		initToolbar();
		setTitleText("大图");	
		
		imageView = (ImageView)findViewById(R.id.img);
		
		initDisplayOptions();
		
		loadPicUrl();
	}

	private void loadPicUrl()
	{
		// The extra is cast to String, so the caller must have put the URL as a String.
		picUrl = (String) getIntent().getSerializableExtra("picurl");	
		loadImage(picUrl);
	}
	
	private void initDisplayOptions()
	{
		// Memory and disk caching let a URL that was opened before skip the download.
		// showImageOnLoading takes a colour resource here as the placeholder.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)	
		.showImageOnLoading(R.color.app_color_hilight)
		.build();
		
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);		
		DisplayMetrics dm = new DisplayMetrics();				
		windowManager.getDefaultDisplay().getMetrics(dm);				
	}
	
	
	private void loadImage(String url)
	{
		// Uses the shared ImageLoader singleton, which must be configured before this activity
		// runs.
		ImageLoader.getInstance().displayImage(url,imageView, displayOptions,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) { 
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) { 
				
			}
		});
	}
}
