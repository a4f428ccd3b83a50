/*
 * Checks that BuyActivity loads the link of the Commodity passed in its "commodity" extra into its
 * WebView. The shadow WebView only records the last URL it was asked to load and fetches nothing,
 * so no network is needed.
 */
package com.zennovel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zennovel.AppTestSupport;
import com.zennovel.R;
import com.zennovel.data.Commodity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

    @Test
    public void loadsTheBuyLink() {
        String link = "http://api.service.example:8119/yunwu/buy/101.html";
        // The link is the sixth constructor argument, and it is the only value the test reads
        // back.
        Commodity commodity = new Commodity(101L, "Folic acid tablets", "", 29.9f, null, link, (byte) 0,
                null, (byte) 0, null);
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class,
                new Intent(AppTestSupport.app(), BuyActivity.class).putExtra("commodity", commodity)).setup().get();
        // getLastLoadedUrl returns the URL given to the last loadUrl call.
        assertEquals(link, shadowOf((WebView) buy.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
