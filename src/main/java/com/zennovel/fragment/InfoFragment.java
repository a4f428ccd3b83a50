/*
 * Shows a list of Info rows for one week number, with weeks 1 to 40 offered in a popup picker and
 * a back button that returns to the user's current week. Each week change first fills the list
 * from the local database through getInfoByWeek. It then, when NetworkStatus reports above 0 and
 * the application is not already getting info, starts GetInfoThread to fetch rows off the UI
 * thread and post them back. The shared field mSelectedWeek lets a late fetch for an older week be
 * dropped. GoneThread and DismissThread hide the loading image and the popup after short delays,
 * and the colours follow LightDBHelper's father flag.
 */
package com.zennovel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zennovel.R;
import com.zennovel.activity.ExplainActivity;
import com.zennovel.activity.PregnantActivity;
import com.zennovel.adapter.GalleryAdapter;
import com.zennovel.adapter.InfoAdapter;
import com.zennovel.data.Info;
import com.zennovel.data.Week;
import com.zennovel.db.InfoDBHelper;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.util.InfoHelper;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.UserHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * mCurretnWeek is fixed when initData runs, while mSelectedWeek follows each pick and is read by
 * GetInfoThread's posted callback.
 */
public class InfoFragment extends Fragment {

    private TextView mInfoExplainTv;
    private ListView mInfoListView;
    private Button infoBack;// 回到当前
    private RelativeLayout mInfoExplainLayout;
    private RelativeLayout pbLayout;// loading提示的背景
    private ImageView pbIv;// loading提示

    private PopupWindow mPopupWindow;
    private Gallery mGallery;

    private RelativeLayout mInfoTopLayout;

    private GalleryAdapter mGalleryAdapter;
    private InfoAdapter mInfoAdapter;
    private ImageView weekLeftIv;
    private ImageView weekRightIv;

    private List<Week> mGalleryList;
    /**
     * Cleared and refilled in place, never reassigned after initData, so the instance handed to
     * InfoAdapter is the one changed before each notifyDataSetChanged.
     */
    private List<Info> mInfoList;

    // 当前week
    private int mCurretnWeek = 0;
    // 被选中的week
    private int mSelectedWeek = 0;

    /**
     * Views are looked up through the activity rather than this fragment's own view, so this runs
     * from onActivityCreated, once the activity's layout is in place.
     */
    public void initData() {
        infoBack = (Button) getActivity().findViewById(R.id.info_back);
        pbLayout = (RelativeLayout) getActivity().findViewById(R.id.pb_layout);
        pbIv = (ImageView) getActivity().findViewById(R.id.pb_iv);
        mInfoExplainTv = (TextView) getActivity().findViewById(
                R.id.infoexplain_tv);

        mInfoTopLayout = (RelativeLayout) getActivity().findViewById(
                R.id.infotoplayout);

        mInfoListView = (ListView) getActivity().findViewById(
                R.id.infolistview);
        mInfoExplainLayout = (RelativeLayout) getActivity().findViewById(
                R.id.infoexplainlayout);

        mInfoList = new ArrayList<Info>();

        mInfoAdapter = new InfoAdapter(mInfoList, getActivity());

        mInfoListView.setAdapter(mInfoAdapter);

        // 去掉拖动时候的黑色背景
        mInfoListView.setCacheColorHint(0);

        mInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap opens ExplainActivity only when NetworkStatus returns a value above 0;
                // otherwise it does nothing.
                if (NetworkStatus.getNetWorkStatus(getActivity()) > 0) {
                    Intent lIntent = new Intent(getActivity(),
                            ExplainActivity.class);
                    lIntent.putExtra("info", mInfoList.get(position));
                    startActivity(lIntent);
                }
            }

        });

        infoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int currentWeek = UserHelper.getCurrentWeek(getActivity());
                // The back button does not call getInfoByWeek, so the list keeps its old rows
                // until the fetch posts a non-empty result for this week.
                if (NetworkStatus.getNetWorkStatus(getActivity()) > 0
                        && !((PregnantActivity) getActivity())
                        .getPregnantApplication().isGettingInfo()
                        && currentWeek != mSelectedWeek) {
                    setWeek(currentWeek);
                    // Set before the thread starts so the thread's posted check mSelectedWeek ==
                    // week accepts the result.
                    mSelectedWeek = currentWeek;
                    new GetInfoThread(currentWeek).start();
                    infoBack.setVisibility(View.GONE);
                }

            }
        });
        // Hidden at start because the selected week equals the current week.
        infoBack.setVisibility(View.GONE);

        mCurretnWeek = UserHelper.getCurrentWeek(getActivity());
        mSelectedWeek = UserHelper.getCurrentWeek(getActivity());

        setWeek(mSelectedWeek);

        // The popup and its week list are rebuilt on every click, so the marked week always
        // matches mSelectedWeek at that moment.
        mInfoExplainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopupWindow();
                mPopupWindow.showAsDropDown(mInfoExplainLayout);
            }
        });

        changeColor();

        // 优先获取本地的数据
        int currentWeek = UserHelper.getCurrentWeek(getActivity());
        // The boolean result is ignored; with no local rows the list stays empty until a fetch
        // returns rows.
        getInfoByWeek(currentWeek);
        if (NetworkStatus.getNetWorkStatus(getActivity()) > 0
                && !((PregnantActivity) getActivity()).getPregnantApplication()
                .isGettingInfo()) {
            new GetInfoThread(currentWeek).start();
        }

    }

    /**
     * Returns true only if the database had rows for the week. An empty or null result empties the
     * list. An exception is logged and gives false. The helper is always closed.
     */
    private boolean getInfoByWeek(int week) {
        boolean ishave = false;

        long begin = System.currentTimeMillis();
        System.out.println("begin----" + begin);
        InfoDBHelper lInfoDBHelper = null;
        try {
            lInfoDBHelper = new InfoDBHelper(getActivity(),
                    TableConstants.TABLE_INFO);
            List<Info> lInfoList = lInfoDBHelper.getInfoByWeek(week);

            mInfoList.clear();
            if (lInfoList != null && lInfoList.size() > 0) {

                mInfoList.addAll(lInfoList);

                ishave = true;

            }

            // Called even when nothing was added, so the view redraws an emptied list.
            mInfoAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            LogFile.SaveExceptionLog(e);
        } finally {
            // The helper is still null here if its constructor threw.
            if (lInfoDBHelper != null) {
                lInfoDBHelper.closeDB();
            }
        }

        long end = System.currentTimeMillis();
        System.out.println("end----" + end + "    (end-begin)" + (end - begin));

        return ishave;
    }

    private void initPopupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        View pview = getActivity().getLayoutInflater().inflate(
                R.layout.infowindow, null);
        weekLeftIv = (ImageView) pview.findViewById(R.id.weekleft_iv);
        weekRightIv = (ImageView) pview.findViewById(R.id.weekright_iv);
        mGallery = (Gallery) pview.findViewById(R.id.gallery);
        mGalleryList = new ArrayList<Week>();

        // 第1周到第40周
        for (int i = 1; i <= 40; i++) {
            Week week = new Week(i, false);
            if (i == mSelectedWeek) {
                week.setSelected(true);
            }
            mGalleryList.add(week);
        }

        mGalleryAdapter = new GalleryAdapter(mGalleryList, getActivity());

        mGallery.setAdapter(mGalleryAdapter);

        // Click positions map back as position % size. Week 5 is index 4, so the start is 400004.
        mGallery.setSelection(mGalleryList.size() * 10000 + mSelectedWeek - 1);

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // For example, position 400012 gives 400012 % 40 = 12, index 12, which holds week
                // 13.
                int index = position % mGalleryList.size();
                changeSelected(index);

                Week lWeek = mGalleryList.get(index);

                // Updated before the local load and the thread, so any fetch still running for an
                // earlier week drops its result when it posts.
                mSelectedWeek = lWeek.getWeekTime();

                setWeek(lWeek.getWeekTime());

                mGalleryAdapter.notifyDataSetChanged();

                // 先加载本地数据，有网络时再从网络获取
                getInfoByWeek(lWeek.getWeekTime());

                if (NetworkStatus.getNetWorkStatus(getActivity()) > 0
                        && !((PregnantActivity) getActivity())
                        .getPregnantApplication().isGettingInfo()) {
                    new GetInfoThread(mSelectedWeek).start();
                }
                // The back button appears only when the picked week differs from the week read in
                // initData.
                if (mSelectedWeek == mCurretnWeek) {
                    infoBack.setVisibility(View.GONE);
                } else {
                    infoBack.setVisibility(View.VISIBLE);
                }

                // Closes the popup 200 ms later on the UI thread, not at once.
                new DismissThread().start();
            }
        });

        weekLeftIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 传入的是两个方向的，左边的比右边的小，所以实现了左边效果
                mGallery.onFling(null, null, -1300, 0);
            }
        });

        weekRightIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 传入的是两个方向的，左边的比右边的小，所以实现了右边效果
                mGallery.onFling(null, null, 1300, 0);
            }
        });

        mPopupWindow = new PopupWindow(pview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setFocusable(true);

        // PopupWindow only dismisses on outside touches when it has a background, which is why an
        // empty BitmapDrawable is set.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Only rewrites the title through the infoweek format string with the week as its argument; it
     * loads no data.
     */
    public void setWeek(int week) {
        String text = String.format(getString(R.string.infoweek), week);
        mInfoExplainTv.setText(text);
    }

    /**
     * Marks exactly one Week by index and clears the rest; callers must notify the gallery adapter
     * afterwards.
     */
    private void changeSelected(int selectedPosition) {
        for (int i = 0; i < mGalleryList.size(); i++) {
            Week week = mGalleryList.get(i);
            if (selectedPosition == i) {
                week.setSelected(true);
            } else {
                week.setSelected(false);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.infofragment, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The analytics page-duration event started here is ended in onDestroy with the same key
        // and label.
        initData();
        MobclickAgent.onEventBegin(getActivity(), "pageDuration",
                getString(R.string.umenginfopage));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEventEnd(getActivity(), "pageDuration",
                getString(R.string.umenginfopage));

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * The constructor runs on the calling UI thread, so it may touch views, and its Handler binds
     * to that thread's Looper. run() fetches on the worker thread and posts the result back
     * through that Handler.
     */
    class GetInfoThread extends Thread {

        private Handler handler = new Handler();
        private List<Info> infoList = null;
        private int week;

        public GetInfoThread(int week) {
            this.week = week;
            // Swaps the idle background set by changeColor for the loading variant, which
            // GoneThread later restores.
            if (LightDBHelper.getIsFather(getActivity())) {
                pbLayout.setBackgroundResource(R.drawable.ftoploadingbg);
            } else {
                pbLayout.setBackgroundResource(R.drawable.mtoploadingbg);
            }

            Animation lRotateAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.rotate);
            // 设置插值器
            lRotateAnimation.setInterpolator(new LinearInterpolator());
            pbIv.startAnimation(lRotateAnimation);
            pbIv.setVisibility(View.VISIBLE);

        }

        @Override
        public void run() {
            // Once the fragment is detached, infoList stays null, so the posted callback replaces
            // nothing but still hides the loader.
            if (getActivity() != null) {
                infoList = InfoHelper.getCurrentWeekInfos(week, getActivity());
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // 仅在仍是所选周时更新列表
                    if (infoList != null && infoList.size() > 0
                            && mSelectedWeek == week) {

                        mInfoList.clear();
                        mInfoList.addAll(infoList);
                        mInfoAdapter.notifyDataSetChanged();

                    }

                    // 0.5s后隐藏loading提示
                    new GoneThread().start();
                }
            });
        }
    }

    // 延时关闭周选择弹窗
    class DismissThread extends Thread {

        /**
         * Created in the constructor, so it posts to the thread that built this object, here the
         * UI thread.
         */
        private Handler handler = new Handler();

        public DismissThread() {

        }

        @Override
        public void run() {
            try {
                // If the sleep is interrupted, the exception is logged and the dismiss is still
                // posted.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LogFile.SaveExceptionLog(e);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });
        }
    }

    // 延时隐藏loading动画
    class GoneThread extends Thread {

        private Handler handler = new Handler();

        public GoneThread() {

        }

        @Override
        public void run() {

            try {
                // Keeps the loading image visible for at least half a second after the result
                // posts.
                Thread.sleep(500);
            } catch (Exception e) {
                LogFile.SaveExceptionLog(e);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 清除掉loading的动画
                    pbIv.clearAnimation();
                    pbIv.setVisibility(View.GONE);
                    // The animation is cleared even when detached, but the idle background is only
                    // restored while an activity is attached.
                    if (getActivity() != null) {
                        // 根据身份不同，显示对应的颜色
                        if (LightDBHelper.getIsFather(getActivity())) {
                            pbLayout.setBackgroundResource(R.drawable.ftoploadbg);
                        } else {
                            pbLayout.setBackgroundResource(R.drawable.mtoploadbg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Chooses the father or mother colour set from LightDBHelper's flag for the header, the back
     * button and the idle loading background.
     */
    private void changeColor() {
        if (LightDBHelper.getIsFather(getActivity())) {
            mInfoTopLayout.setBackgroundColor(getResources().getColor(
                    R.color.fathercolor));
            pbLayout.setBackgroundResource(R.drawable.ftoploadbg);
            pbIv.setImageResource(R.drawable.ftoploadingiv);

            infoBack.setBackgroundResource(R.drawable.f_backinfo);
        } else {
            mInfoTopLayout.setBackgroundColor(getResources().getColor(
                    R.color.mothercolor));
            pbLayout.setBackgroundResource(R.drawable.mtoploadbg);
            pbIv.setImageResource(R.drawable.mtoploadingiv);

            infoBack.setBackgroundResource(R.drawable.m_backinfo);
        }
    }

}
