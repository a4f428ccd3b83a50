/*
 * Feeds a ViewPager with guide pages, one per drawable in the list, each inflated from the
 * guideadapter layout and removed again when the pager destroys it.
 */
package com.zennovel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zennovel.R;

import java.util.List;

/**
 * 引导页data适配器
 */
public class GuideAdapter extends PagerAdapter{
	private Context mContext;//父组件上下文
	List<Drawable> mDataList;//资源列表
	
	public GuideAdapter(List<Drawable> pList,Context pContext){
		this.mContext = pContext;
		this.mDataList = pList;
	}
	
	public int getCount() {
		return this.mDataList.size();
	}
	public boolean isViewFromObject(View pView, Object pObject) {
		return (pView == pObject);
	}
	@Override
	public void finishUpdate(View pContainer) {
	}

	@Override
	public void restoreState(Parcelable pState, ClassLoader pLoader) {
	}

	/**
	 * Returning null gives the pager nothing to save, which matches the empty restoreState.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View pContainer) {
	}

	/**
	 * POSITION_NONE marks every existing page stale, so after notifyDataSetChanged the pager
	 * destroys and rebuilds all of them.
	 */
	public int getItemPosition(Object object) {
	    return PagerAdapter.POSITION_NONE;
	}
	@Override
	public Object instantiateItem(View pContainer, int pPosition) {
		System.out.println("instantiateItem========"+pPosition);
		View lView = LayoutInflater.from(mContext).inflate(R.layout.guideadapter, null);
		
		ImageView lImageView = (ImageView)lView.findViewById(R.id.imageview);
		Drawable lDrawable = mDataList.get(pPosition);
		// A null drawable leaves the layout's own image in place; the inflated view is both added
		// to the pager and returned as the page key that isViewFromObject compares by identity.
		if(lDrawable != null){
			lImageView.setImageDrawable(lDrawable);
		}
		((ViewPager)pContainer).addView(lView, 0);
		return lView;
	}
	
	public void destroyItem(View pContainer, int pPosition, Object pObject) {
		System.out.println("destroyItem==="+pPosition);
		((ViewPager)pContainer).removeView((View)pObject);
	}
}
