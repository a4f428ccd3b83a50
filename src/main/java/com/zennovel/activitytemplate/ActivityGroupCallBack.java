package com.zennovel.activitytemplate;

public interface ActivityGroupCallBack
{
    /**
     * Called with a BaseActivity and its layout resource id; implementers decide the action.
     */
    void doInActivity(BaseActivity pBaseActivity, int pLayoutResId);
}
