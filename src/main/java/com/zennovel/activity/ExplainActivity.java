package com.zennovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.data.Info;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.ColorHelper;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.NetworkStatus;

import java.net.URI;
import java.net.URISyntaxException;

public class ExplainActivity extends BaseActivity {
	private ImageView mCreateTaskIv;
	private WebView mWebView;
	private TextView explainTv;
	private Button mEditTaskBt;
	private RelativeLayout mTopLayout;
	private Info mInfo;
	private User mUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.explainactivity);
		// Read once here; the click handler checks the token on this object each time it is
		// clicked.
		mUser = getPregnantApplication().getCurrentUser();
	}

	@Override
	public void findView() {
		super.findView();
		mCreateTaskIv = (ImageView) findViewById(R.id.createtask_iv);
		explainTv = (TextView) findViewById(R.id.explain_tv);
		mEditTaskBt = (Button) findViewById(R.id.edittask);
		mWebView = (WebView) findViewById(R.id.webview);
		mTopLayout = (RelativeLayout) findViewById(R.id.toplayout);

	}

	@Override
	public void initListener() {
		super.initListener();
		mCreateTaskIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null token counts as not registered, so the register dialog opens instead of
				// task creation.
				if(mUser.getToken()==null){
					DialogHelper.showRigisterDialog(ExplainActivity.this);
					
				}else{
					Intent lIntent = new Intent(ExplainActivity.this,
							CreateTaskActivity.class);
					lIntent.putExtra("info", mInfo);
					startActivity(lIntent);
				}
				
			}
		});
		mEditTaskBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		
		});
		
	}

	private void changeColor() {
		if (LightDBHelper.getIsFather(this)) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.fathercolor));
			mEditTaskBt.setTextColor(ColorHelper.getColorStateList(this,
					R.color.father_btcolor));
			mCreateTaskIv.setImageResource(R.drawable.f_createtask);
		} else {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.mothercolor));
			mEditTaskBt.setTextColor(ColorHelper.getColorStateList(this,
					R.color.mother_btcolor));
			mCreateTaskIv.setImageResource(R.drawable.m_createtask);
		}
	}

	@Override
	public void initData() {
		super.initData();
		changeColor();
		// Without the extra, mInfo stays null, and neither the title nor the WebView is set.
		if (getIntent() != null
				&& getIntent().getParcelableExtra("info") != null) {
			mInfo = getIntent().getParcelableExtra(
					"info");
			explainTv.setText(mInfo.getSubject());
			initWebView();
		}
	}

	private void initWebView() {
		// Page content loads only when NetworkStatus reports a value above 0; otherwise the
		// WebView stays empty.
		if (NetworkStatus.getNetWorkStatus(this) > 0) {
			// 设置编码格式
			mWebView.getSettings().setDefaultTextEncodingName("utf-8");
			// 启用 JavaScript
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Fathers get sex=m; everyone else gets sex=w.
			if (LightDBHelper.getIsFather(this)) {
				mWebView.loadUrl("http://wiki.example/index.php?m=Wikiget&id=" + mInfo.getInfoId()
						+ "&sex=m");
			} else {
				mWebView.loadUrl("http://wiki.example/index.php?m=Wikiget&id=" + mInfo.getInfoId()
						+ "&sex=w");
			}
			
			mWebView.setWebViewClient(new WebViewClient() {
				// 重写父类方法，让新打开的网页在当前的WebView中显示
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.contains("yunyu://")) {
						try {
							URI uri = new URI(url);
							 String host = uri.getHost();
						     String path = uri.getPath();
						     int index = path.indexOf("/");
						     String commodityId = path.substring(index + 1).trim();
							Intent lIntent=new Intent();
							lIntent.setClass(ExplainActivity.this, CommodityActivity.class);
							lIntent.putExtra("commodityId", commodityId);
							startActivity(lIntent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					} else {
						view.loadUrl(url);
					}
					// Returning true stops the WebView from handling the URL itself; either this
					// code loaded it or it started an activity.
					return true;
				}
			});
		}

	}
}
