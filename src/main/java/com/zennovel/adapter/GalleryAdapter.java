/*
 * Backs a week picker that scrolls as if endless. getCount reports Integer.MAX_VALUE and every
 * position is mapped back into the week list by modulo, so the weeks repeat as the user scrolls.
 * Each cell shows its week number, except the selected week: its number is hidden and its
 * background is a selection drawable chosen by the stored father setting.
 */
package com.zennovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.data.Week;
import com.zennovel.db.LightDBHelper;

import java.io.Serializable;
import java.util.List;

public class GalleryAdapter extends BaseAdapter
{
  private List<Week> mDataList;
  private Context mContext;

  public GalleryAdapter(List<Week> pDataList, Context pContext)
  {
    mDataList = pDataList;
    mContext = pContext;
  }

  // Endless gallery: positions wrap around the data list
  @Override
  public int getCount()
  {
    return Integer.MAX_VALUE;
  }

  @Override
  public Object getItem(int pPosition)
  {
    // Positions wrap with modulo: with 7 weeks, position 15 maps to index 1. The list must not be
    // empty, since a size of 0 makes the modulo throw ArithmeticException.
    return mDataList.get(pPosition % mDataList.size());
  }

  @Override
  public long getItemId(int pPosition)
  {
    // Returns the raw position, not the wrapped index, so repeated copies of one week get
    // different ids.
    return pPosition;
  }

  @Override
  public View getView(int pPosition, View pConvertView, ViewGroup pParent)
  {
    System.out.println("position%mDataList.size()=" + pPosition % mDataList.size() + "   position=" + pPosition);

    View lConvertView = pConvertView;
    HolderView lHolderView = null;
    final Week lWeek = mDataList.get(pPosition%mDataList.size());

    if (lConvertView == null)
    {
      lConvertView = LayoutInflater.from(mContext).inflate(R.layout.galleryadapter, null);
      lHolderView = new HolderView();
      lHolderView.setWeekTextView((TextView) lConvertView.findViewById(R.id.week_tv));
      lHolderView.setWeekLayout((RelativeLayout) lConvertView.findViewById(R.id.week_layout));
      lConvertView.setTag(lHolderView);
    }
    else
    {
      lHolderView = (HolderView) lConvertView.getTag();
    }

    // Selection is read from each Week object on every bind, and the father setting picks between
    // the two selected backgrounds.
    if (lWeek.isSelected())
    {
      lHolderView.getWeekTextView().setVisibility(View.GONE);
      if (!LightDBHelper.getIsFather(mContext))
      {
        lHolderView.getWeekLayout().setBackgroundResource(R.drawable.m_timeselected);
      }
      else
      {
        lHolderView.getWeekLayout().setBackgroundResource(R.drawable.f_timeselected);
      }
    }
    else
    {
      // A recycled cell may have shown the selected week, which hides the number.
      lHolderView.getWeekTextView().setVisibility(View.VISIBLE);
      lHolderView.getWeekLayout().setBackgroundResource(R.drawable.timenormal);
    }

    // The number is set even when hidden, so a recycled cell shows the right week when it later
    // becomes visible.
    lHolderView.getWeekTextView().setText(String.valueOf(lWeek.getWeekTime()));

    return lConvertView;
  }

  public class HolderView implements Serializable
  {
    private static final long serialVersionUID = 8202294968497901240L;

    private RelativeLayout weekLayout;
    private TextView weekTextView;

    public RelativeLayout getWeekLayout()
    {
      return weekLayout;
    }

    public void setWeekLayout(RelativeLayout pWeekLayout)
    {
      weekLayout = pWeekLayout;
    }

    public TextView getWeekTextView()
    {
      return weekTextView;
    }

    public void setWeekTextView(TextView pWeekTextView)
    {
      weekTextView = pWeekTextView;
    }
  }
}
