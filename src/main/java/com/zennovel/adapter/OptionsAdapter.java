/*
 * Lists Options rows with an icon, text and background whose look depends on the row position and
 * the option's selected flag. Row 0 uses the unfinish icons and row 1 the finish icons, each with
 * a press variant when selected. A HolderView stored as the view tag lets recycled rows skip the
 * view lookups.
 */
package com.zennovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.data.Options;

import java.io.Serializable;
import java.util.List;

public class OptionsAdapter extends BaseAdapter {
	private List<Options> mOptionsList;
	private Context mContext;

	public OptionsAdapter(List<Options> pOptionsList, Context pContext) {
		this.mOptionsList = pOptionsList;
		this.mContext = pContext;
	}

	@Override
	public int getCount() {
		return mOptionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOptionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Options lOptions = mOptionsList.get(position);
		HolderView lHolderView;
		// Views are looked up only on first inflation; recycled rows reuse the holder kept in the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.optionsadapter, null);
			lHolderView = new HolderView();
			lHolderView.setImageview((ImageView) convertView
					.findViewById(R.id.imageview));
			lHolderView.setTextview((TextView) convertView.findViewById(R.id.textview));
			lHolderView.setLayout((RelativeLayout) convertView.findViewById(R.id.layout));
			convertView.setTag(lHolderView);

		} else {
			lHolderView = (HolderView) convertView.getTag();
		}

		lHolderView.getTextview().setText(lOptions.getText());
		// Selected rows get dark text #222222 on #EEEEEE, others #999999 on #F5F5F5. Positions
		// above 1 get only their text set, so icon and colours stay as inflated or as last bound.
		if (position == 0) {
			if (lOptions.isSelected()) {
				lHolderView.getImageview().setImageResource(
						R.drawable.spinner_unfinishpress);
				lHolderView.getTextview().setTextColor(Color.parseColor("#222222"));
				lHolderView.getLayout().setBackgroundColor(Color.parseColor("#EEEEEE"));
			} else {
				lHolderView.getImageview().setImageResource(
						R.drawable.spinner_unfinishnormal);
				lHolderView.getTextview().setTextColor(Color.parseColor("#999999"));
				lHolderView.getLayout().setBackgroundColor(Color.parseColor("#F5F5F5"));
			}
		} else if (position == 1) {
			if (lOptions.isSelected()) {
				lHolderView.getImageview().setImageResource(
						R.drawable.spinner_finishpress);
				lHolderView.getTextview().setTextColor(Color.parseColor("#222222"));
				lHolderView.getLayout().setBackgroundColor(Color.parseColor("#EEEEEE"));
			} else {
				lHolderView.getImageview().setImageResource(
						R.drawable.spinner_finishnormal);
				lHolderView.getTextview().setTextColor(Color.parseColor("#999999"));
				lHolderView.getLayout().setBackgroundColor(Color.parseColor("#F5F5F5"));
			}
		}
		return convertView;
	}

	/**
	 * 持有对象
	 */
	public class HolderView implements Serializable {
		private static final long serialVersionUID = 8202294968497901240L;
		private ImageView imageview;
		private TextView textview;
		private RelativeLayout layout;

		public ImageView getImageview() {
			return imageview;
		}

		public void setImageview(ImageView imageview) {
			this.imageview = imageview;
		}

		public TextView getTextview() {
			return textview;
		}

		public void setTextview(TextView textview) {
			this.textview = textview;
		}

		public RelativeLayout getLayout() {
			return layout;
		}

		public void setLayout(RelativeLayout layout) {
			this.layout = layout;
		}

	}

}
