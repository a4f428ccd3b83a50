/*
 * A request type whose connect() sends nothing and always returns null.
 */
package com.zennovel.appinterface;

import android.content.Context;

public class UploadProfile extends HttpAppInterface{

    public UploadProfile(Context context) {
        super(context);
    }

    @Override
    public Object connect() {
        return null;
    }
}
