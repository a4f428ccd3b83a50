/*
 * Renders a list of comments as chat-style rows. Each row layout holds two alternative blocks, one
 * for comments by the viewing user and one for everyone else, and getView shows one and hides the
 * other by comparing user ids. Avatars are decoded from the commentator's profile-image file path
 * and kept in an LruCache keyed by uid, sized from the device memory class, so repeated rows for
 * the same user skip decoding. If there is no image path or the file cannot be decoded, a default
 * avatar drawable is shown, and comment text is tinted by the commentator's sex.
 */
package com.zennovel.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.data.Comment;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.GobalConstants;

import java.io.Serializable;
import java.util.List;

public class CommentAdapter extends BaseAdapter
{
  private List<Comment> mCommentList;
  private Context mContext;
  /**
   * The viewing user: rows whose commentator uid equals this user's uid use the "me" block.
   */
  private User mUser;
  /**
   * Avatar bitmaps keyed by commentator uid. Both row kinds share the cache, so one decode serves
   * every row for that user.
   */
  private LruCache<Long, Bitmap> mLruCache;

  public CommentAdapter(List<Comment> pCommentList, Context pContext, User pUser)
  {
    this.mCommentList = pCommentList;
    this.mContext = pContext;
    this.mUser = pUser;
    // The budget is one sixteenth of the per-app memory class, which is in megabytes. With a
    // memory class of 64 the cache holds 1024*1024*64/16 = 4,194,304 bytes.
    ActivityManager lActivityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
    int lMemoryClass = lActivityManager.getMemoryClass();
    int lCacheSize = (1024 * 1024 * lMemoryClass) / 16;
    System.out.println("cacheSize=" + lCacheSize);
    mLruCache = new LruCache<Long, Bitmap>(lCacheSize)
    {
      @Override
      protected int sizeOf(Long pKey, Bitmap pBitmap)
      {
        // Weighs each entry in bytes (bytes per row times rows) to match the byte budget. Without
        // this override LruCache counts each bitmap as 1, and the budget would become a number of
        // entries.
        return pBitmap.getRowBytes() * pBitmap.getHeight();
      }
    };
  }

  @Override
  public int getCount()
  {
    return mCommentList.size();
  }

  @Override
  public Object getItem(int pPosition)
  {
    return mCommentList.get(pPosition);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int pPosition, View pConvertView, ViewGroup pParent)
  {
    View lConvertView = pConvertView;
    HolderView lHolderView = null;
    final Comment lComment = mCommentList.get(pPosition);
    final User lUser = lComment.getCommentator();

    // Builds the holder once per inflated row. Recycled rows return the holder stored in their
    // tag, so the six child-view lookups run only on inflation.
    if (lConvertView == null)
    {
      lConvertView = LayoutInflater.from(mContext).inflate(R.layout.commentadapter, null);
      lHolderView = new HolderView();
      lHolderView.setMeLayout((RelativeLayout) lConvertView.findViewById(R.id.me_layout));
      lHolderView.setMeAvatarIv((ImageView) lConvertView.findViewById(R.id.meavatar_iv));
      lHolderView.setMeCommentTv((TextView) lConvertView.findViewById(R.id.mecomment_tv));

      lHolderView.setOtherLayout((RelativeLayout) lConvertView.findViewById(R.id.other_layout));
      lHolderView.setOtherAvatarIv((ImageView) lConvertView.findViewById(R.id.otheravatar_iv));
      lHolderView.setOtherCommentTv((TextView) lConvertView.findViewById(R.id.othercomment_tv));

      lConvertView.setTag(lHolderView);
    }
    else
    {
      lHolderView = (HolderView) lConvertView.getTag();
    }

    // Both blocks' visibility is set on every call because a recycled row may last have shown the
    // other kind of comment.
    if (mUser.getUid() == lUser.getUid())
    {
      lHolderView.getMeLayout().setVisibility(View.VISIBLE);
      lHolderView.getOtherLayout().setVisibility(View.GONE);
      Bitmap lBitmap = mLruCache.get(lUser.getUid());
      if (lBitmap!=null)
      {
        lHolderView.getMeAvatarIv().setImageBitmap(lBitmap);
      }
      else
      {
        // On a cache miss with no image path, the default avatar follows the stored father setting
        // from LightDBHelper, not the commentator's sex as in the other block.
        if (lUser.getProfileImage() == null || lUser.getProfileImage().equals(""))
        {
          if (LightDBHelper.getIsFather(mContext))
          {
            lHolderView.getMeAvatarIv().setImageResource(R.drawable.fdefaultavatar);
          }
          else
          {
            lHolderView.getMeAvatarIv().setImageResource(R.drawable.mdefaultavatar);
          }
        }
        else
        {
          // Only a successful decode is cached. A path that fails to decode falls back to the same
          // default and is decoded again on the next bind.
          lBitmap = BitmapFactory.decodeFile(lUser.getProfileImage());
          if (lBitmap!=null)
          {
            mLruCache.put(lUser.getUid(), lBitmap);
            lHolderView.getMeAvatarIv().setImageBitmap(lBitmap);
          }
          else
          {
            if (LightDBHelper.getIsFather(mContext))
            {
              lHolderView.getMeAvatarIv().setImageResource(R.drawable.fdefaultavatar);
            }
            else
            {
              lHolderView.getMeAvatarIv().setImageResource(R.drawable.mdefaultavatar);
            }
          }
        }
      }

      lHolderView.getMeCommentTv().setText(lComment.getCommentText());
      // Text colour follows the commentator's sex: FATHER gets fathercolor, any other value gets
      // mothercolor.
      if (lUser.getSex() == GobalConstants.Sex.FATHER)
      {
        lHolderView.getMeCommentTv().setTextColor(mContext.getResources().getColor(R.color.fathercolor));
      }
      else
      {
        lHolderView.getMeCommentTv().setTextColor(mContext.getResources().getColor(R.color.mothercolor));
      }
    }
    else
    {
      lHolderView.getMeLayout().setVisibility(View.GONE);
      lHolderView.getOtherLayout().setVisibility(View.VISIBLE);
      Bitmap lBitmap = mLruCache.get(lUser.getUid());
      if (lBitmap!=null)
      {
        lHolderView.getOtherAvatarIv().setImageBitmap(lBitmap);
      }
      else
      {
        lBitmap = BitmapFactory.decodeFile(lUser.getProfileImage());
        if (lBitmap!=null)
        {
          mLruCache.put(lUser.getUid(), lBitmap);
        }
        lHolderView.getOtherAvatarIv().setImageBitmap(lBitmap);

        // For other users, the default avatar is chosen by the commentator's own sex rather than
        // by the viewer's stored setting.
        if (lUser.getProfileImage() == null || lUser.getProfileImage().equals(""))
        {
          if (lUser.getSex() == GobalConstants.Sex.FATHER)
          {
            lHolderView.getOtherAvatarIv().setImageResource(R.drawable.fdefaultavatar);
          }
          else
          {
            lHolderView.getOtherAvatarIv().setImageResource(R.drawable.mdefaultavatar);
          }
        }
        else
        {
          // A decoded bitmap is cached and shown. A file that cannot be decoded gets the sex-based
          // default instead.
          lBitmap = BitmapFactory.decodeFile(lUser.getProfileImage());
          if (lBitmap!=null)
          {
            mLruCache.put(lUser.getUid(), lBitmap);
            lHolderView.getOtherAvatarIv().setImageBitmap(lBitmap);
          }
          else
          {
            if (lUser.getSex() == GobalConstants.Sex.FATHER)
            {
              lHolderView.getOtherAvatarIv().setImageResource(R.drawable.fdefaultavatar);
            }
            else
            {
              lHolderView.getOtherAvatarIv().setImageResource(R.drawable.mdefaultavatar);
            }
          }
        }
      }


      // Text and colour are set on every bind for the same recycling reason as the visibility
      // calls.
      lHolderView.getOtherCommentTv().setText(lComment.getCommentText());
      if (lUser.getSex() == GobalConstants.Sex.FATHER)
      {
        lHolderView.getOtherCommentTv().setTextColor(mContext.getResources().getColor(R.color.fathercolor));
      }
      else
      {
        lHolderView.getOtherCommentTv().setTextColor(mContext.getResources().getColor(R.color.mothercolor));
      }
    }

    return lConvertView;
  }

  /**
   * Holder for the views of both alternative blocks, attached as the row tag in getView.
   */
  public class HolderView implements Serializable
  {
    private static final long serialVersionUID = 8202294968497901240L;

    private RelativeLayout meLayout;
    private ImageView meAvatarIv;
    private TextView meCommentTv;

    private RelativeLayout otherLayout;
    private ImageView otherAvatarIv;
    private TextView otherCommentTv;

    public RelativeLayout getMeLayout()
    {
      return meLayout;
    }

    public void setMeLayout(RelativeLayout pMeLayout)
    {
      this.meLayout = pMeLayout;
    }

    public ImageView getMeAvatarIv()
    {
      return meAvatarIv;
    }

    public void setMeAvatarIv(ImageView pMeAvatarIv)
    {
      this.meAvatarIv = pMeAvatarIv;
    }

    public TextView getMeCommentTv()
    {
      return meCommentTv;
    }

    public void setMeCommentTv(TextView pMeCommentTv)
    {
      this.meCommentTv = pMeCommentTv;
    }

    public RelativeLayout getOtherLayout()
    {
      return otherLayout;
    }

    public void setOtherLayout(RelativeLayout pOtherLayout)
    {
      this.otherLayout = pOtherLayout;
    }

    public ImageView getOtherAvatarIv()
    {
      return otherAvatarIv;
    }

    public void setOtherAvatarIv(ImageView pOtherAvatarIv)
    {
      this.otherAvatarIv = pOtherAvatarIv;
    }

    public TextView getOtherCommentTv()
    {
      return otherCommentTv;
    }

    public void setOtherCommentTv(TextView pOtherCommentTv)
    {
      this.otherCommentTv = pOtherCommentTv;
    }
  }
}
