package com.zennovel.activitytemplate;

public interface ActivityGroupCallBack
{
    /**
     * Called with a BaseActivity and an int level; implementers decide the action.
     */
    void doInActivity(BaseActivity pBaseActivity, int pLevel);
}
