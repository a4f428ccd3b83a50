/*
 * Supplies a list of strings to an AdapterView, one row per string. Each row is inflated from the
 * autoadapter layout and shows its string in a single TextView. getView reuses recycled rows
 * through a holder kept in the view's tag.
 */
package com.zennovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovel.R;

import java.io.Serializable;
import java.util.List;

public class AutoAdapter extends BaseAdapter
{
  private Context mContext;
  private List<String> mStrList;

  /**
   * Holder stored as the row's tag, so a recycled row reaches its TextView without another
   * findViewById lookup.
   */
  public class HolderView implements Serializable
  {
    private static final long serialVersionUID = 8202294968497901240L;

    private TextView textView;

    public TextView getTextView()
    {
      return textView;
    }

    public void setTextView(TextView pTextView)
    {
      textView = pTextView;
    }
  }

  /**
   * The list is held by reference, not copied, so the row count and contents follow whatever is in
   * it.
   */
  public AutoAdapter(List<String> pStrList, Context pContext)
  {
    this.mStrList = pStrList;
    this.mContext = pContext;
  }

  @Override
  public int getCount()
  {
    return mStrList.size();
  }

  @Override
  public Object getItem(int pPosition)
  {
    return mStrList.get(pPosition);
  }

  @Override
  public long getItemId(int pPosition)
  {
    // The row id is just the position, so ids do not stay with an item if the list is reordered.
    return pPosition;
  }

  @Override
  public View getView(int pPosition, View pConvertView, ViewGroup pParent)
  {
    View lConvertView = pConvertView;
    HolderView lHolderView = null;
    final String lStr = mStrList.get(pPosition);

    // A null convert view means no row is available for reuse: inflate one, look up its TextView
    // once and attach the holder. Otherwise read back the holder stored at inflation.
    if ((lConvertView == null))
    {
      lConvertView = LayoutInflater.from(mContext).inflate(R.layout.autoadapter, null);
      lHolderView = new HolderView();
      lHolderView.setTextView((TextView) lConvertView.findViewById(R.id.textview));
      lConvertView.setTag(lHolderView);
    }
    else
    {
      lHolderView = (HolderView) lConvertView.getTag();
    }
    // Text is set on both paths so a recycled row never keeps the string of the position it showed
    // before.
    lHolderView.getTextView().setText(lStr);

    return lConvertView;
  }
}
