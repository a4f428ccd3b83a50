/*
 * Shows a web page in a zoomable, JavaScript-enabled WebView. The URL comes from the intent extra
 * "url", and the title comes from the byte extra "towhere". The top bar is tinted by the stored
 * father flag.
 */
package com.zennovel.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.GobalConstants;

public class AboutUsActivity extends BaseActivity{
	private WebView mWebView;
	private String url;
	/**
	 * Read from the "towhere" extra with a default of 0. Only Towhere.ABOUTUS gives the about
	 * title; every other value gets the privacy agreement title.
	 */
	private byte type;
	private TextView mTopTv;
	private RelativeLayout mTopLayout;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.aboutusactivity);
	}
	
	@Override
	public void findView()
	{
		super.findView();
		mTopLayout=(RelativeLayout)findViewById(R.id.toplayout);
		mTopTv=(TextView)findViewById(R.id.top_tv);
		mWebView=(WebView)findViewById(R.id.webview);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings lSettings=mWebView.getSettings();
		lSettings.setJavaScriptEnabled(true); //可用JavaScript
		lSettings.setSupportZoom(true);
		lSettings.setBuiltInZoomControls(true);
		// The title and page are set only when an intent exists. The bar colour below is applied
		// either way.
		if(getIntent()!=null){
			url=getIntent().getStringExtra("url");
			type=getIntent().getByteExtra("towhere",(byte)0);
			// A missing extra reads as 0, so which title it gets depends on whether ABOUTUS equals
			// 0.
			if(type==GobalConstants.Towhere.ABOUTUS){
				mTopTv.setText(getString(R.string.about));
			}else{
				mTopTv.setText(getString(R.string.privacyagreement));
			}
			mWebView.loadUrl(url);
		}
		changeColor();
	}
	
	@Override
	public void initListener() 
	{
		super.initListener();
	}
	
	/**
	 * Picks the father or mother colour for the top bar from the flag kept in LightDBHelper.
	 */
	private void changeColor(){
		if(LightDBHelper.getIsFather(this)){
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
		}else{
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		}
	}
}
