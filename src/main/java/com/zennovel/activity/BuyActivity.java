/*
 * Displays a commodity's buy page in an embedded WebView under a title bar. The template calls
 * findView, initListener and initData in turn. findView configures the web view and colours the
 * bar by role. initListener makes the back button close the screen, and initData fills the title
 * and the page from the parcelled commodity.
 */
package com.zennovel.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.data.Commodity;
import com.zennovel.db.LightDBHelper;

/**
 * Shows the buy link of the commodity passed as the "commodity" extra.
 */
public class BuyActivity extends BaseActivity {
	private WebView mWebView;
	private TextView mTopTv;
	private Button mBackBt;
	private RelativeLayout mTopLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.buyactivity);
	}

	@Override
	public void findView() {
		super.findView();
		mTopLayout = (RelativeLayout) findViewById(R.id.toplayout);
		mTopTv = (TextView) findViewById(R.id.top_tv);
		mBackBt = (Button) findViewById(R.id.back_bt);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings lSettings = mWebView.getSettings();
		lSettings.setJavaScriptEnabled(true);
		lSettings.setSupportZoom(true);
		lSettings.setBuiltInZoomControls(true);
		// shop pages open in this view, not in a browser
		mWebView.setWebViewClient(new WebViewClient());
		// The father's bar gets the father colour and a matching back drawable; the mother's bar
		// keeps the layout's own back drawable.
		if (LightDBHelper.getIsFather(this)) {
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			mBackBt.setBackgroundResource(R.drawable.f_finishback);
		} else {
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		mBackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		Commodity lCommodity = getIntent().getParcelableExtra("commodity");
		// Without the extra, the title stays as the layout has it and no page is loaded.
		if (lCommodity != null) {
			mTopTv.setText(lCommodity.getName());
			mWebView.loadUrl(lCommodity.getBuyLink());
		}
	}
}
