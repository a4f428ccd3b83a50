/*
 * Backs a list of Info items, one row per item showing its subject and an add-to-task icon. Rows
 * are reused through a HolderView kept on the view tag. The icon's drawable follows the theme that
 * LightDBHelper.getIsFather reports. Tapping it either shows the registration dialog to a user
 * without a token or opens CreateTaskActivity carrying the item.
 */
package com.zennovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activity.CreateTaskActivity;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.Info;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.DialogHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 产前须知数据适配器
 */
public class InfoAdapter extends BaseAdapter{
	private Context mContext;//父组件上下文
	private List<Info> mInfoList;
	private User mUser;
	
	public InfoAdapter(List<Info> pInfoList,Context pContext){
		this.mInfoList = pInfoList;
		this.mContext = pContext;
		this.mUser = ((PregnantApplication)mContext.getApplicationContext()).getCurrentUser();
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mInfoList.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		// Positions double as ids, so an id belongs to a slot rather than to an Info item.
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		HolderView lHolderView = null;;
		final Info lInfo = mInfoList.get(pPosition);
		
		// Only a new row inflates the layout; a recycled one takes its views from the tag.
		if(pConvertView == null){
			pConvertView = LayoutInflater.from(mContext).inflate(R.layout.infoadapter, null);
			lHolderView = new HolderView();
			lHolderView.setSubjectTv((TextView)pConvertView.findViewById(R.id.subject_tv));//标题
			lHolderView.setAddtoTaskIv((ImageView)pConvertView.findViewById(R.id.addtotask_iv));
			pConvertView.setTag(lHolderView);
		}else{
			lHolderView = (HolderView)pConvertView.getTag();
		}
		
		lHolderView.getSubjectTv().setText(lInfo.getSubject());
		// The theme is read on every bind, so a change shows up as rows are rebound.
		if(LightDBHelper.getIsFather(mContext) == true){//男版
			lHolderView.getAddtoTaskIv().setImageResource(R.drawable.f_infototask);
		}else{
			lHolderView.getAddtoTaskIv().setImageResource(R.drawable.m_infototask);
		}

		
		// Attached again on each bind so the click uses the Info the row now shows; the user is
		// fetched at click time, and a null token shows the registration dialog instead.
		lHolderView.getAddtoTaskIv().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((PregnantApplication)mContext.getApplicationContext()).getCurrentUser().getToken() == null) {
					DialogHelper.showRigisterDialog(mContext);
				}else{
					Intent lIntent = new Intent(mContext,CreateTaskActivity.class);
					lIntent.putExtra("info", lInfo);
					mContext.startActivity(lIntent);
				}
			}
		});
		
		return pConvertView;
	}
	
	/**
	 * Holds the row's two child views so binding a recycled row skips findViewById.
	 */
	public class HolderView implements Serializable{
		private static final long serialVersionUID = 8202294968497901240L;
		private TextView subjectTv;
		private ImageView addtoTaskIv;
		
		
		public TextView getSubjectTv() {
			return subjectTv;
		}
		public void setSubjectTv(TextView pSubjectTv) {
			this.subjectTv = pSubjectTv;
		}
		public ImageView getAddtoTaskIv() {
			return addtoTaskIv;
		}
		public void setAddtoTaskIv(ImageView pAddtoTaskIv) {
			this.addtoTaskIv = pAddtoTaskIv;
		}
	}
}
