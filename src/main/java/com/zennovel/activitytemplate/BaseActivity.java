/*
 * Gives every screen a fixed setup sequence through one shared static template. A subclass's
 * onCreate calls getTemplate().doInActivity with its layout and overrides only the hook methods it
 * needs. The hooks are empty here, so an override that calls super adds to nothing.
 */
package com.zennovel.activitytemplate;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.zennovel.application.PregnantApplication;

/**
 * Base of every screen: the template sets the content view, then finds the views,
 * sets the listeners and loads the data, in that order.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The order matters: findViewById only works after setContentView, listeners attach to views
     * found before them, and data goes into views already set up.
     */
    private static final ActivityGroupCallBack TEMPLATE = new ActivityGroupCallBack() {
        @Override
        public void doInActivity(BaseActivity pBaseActivity, int pLayoutResId) {
            pBaseActivity.setContentView(pLayoutResId);
            pBaseActivity.findView();
            pBaseActivity.initListener();
            pBaseActivity.initData();
        }
    };

    public ActivityGroupCallBack getTemplate() {
        return TEMPLATE;
    }

    public PregnantApplication getPregnantApplication() {
        return (PregnantApplication) getApplication();
    }

    /**
     * Shortcut that starts a screen by its class with no extras.
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void findView() {
    }

    public void initListener() {
    }

    public void initData() {
    }
}
