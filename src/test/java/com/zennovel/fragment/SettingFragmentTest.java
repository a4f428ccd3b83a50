/*
 * Exercises the settings tab of the main screen under Robolectric. settingsOf signs a user in,
 * starts PregnantActivity and switches to the tab. open builds whatever activity an Intent names,
 * so a chain of screens can be followed one started Intent at a time, and text reads a TextView.
 * The tests check that pair and due date broadcasts update the tab, and that its rows open the
 * password, about and privacy pages. They also check that logging out clears the user and local
 * state, and that a role switch goes through the due date screen and leaves the father stored both
 * locally and on the server.
 */
package com.zennovel.fragment;

import static com.zennovel.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activity.AboutUsActivity;
import com.zennovel.activity.ChangePwActivity;
import com.zennovel.activity.FirstActivity;
import com.zennovel.activity.PregnantActivity;
import com.zennovel.appinterface.Login;
import com.zennovel.data.User;
import com.zennovel.data.RequestFailed;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.RequestFailedDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * The 100 ms idle lets the tab's views update after the click.
     */
    static Activity settingsOf(User user) throws Exception {
        signIn(user);
        Activity main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
        main.findViewById(R.id.settinglayout).performClick();
        idle(100);
        return main;
    }

    /**
     * Resolves the target class from the Intent's component by name and starts it with that same
     * Intent, so extras set by the previous screen reach it; a component that is not an Activity
     * fails with ClassCastException.
     */
    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBroadcastChangesAndOpensPages() throws Exception {
        Activity main = settingsOf(register("Ray", (byte) 2));
        // The pair status is stored as PAIRED first; the broadcast then carries the partner's
        // email, which the pair row must end with.
        LightDBHelper.setPairStatus(main, GobalConstants.PairStatus.PAIRED);
        BroadCastHelper.sendChangePairStatusBroadcast(main, "dad@example.com");
        // A broadcast with action setting, limited to this package and with operate set to
        // changePerinatal, carries the new due date to the tab.
        main.sendBroadcast(new Intent("setting").setPackage(main.getPackageName())
                .putExtra("operate", "changePerinatal").putExtra("perinatal", "2027-03-01"));
        idle(100);
        assertTrue(text(main, R.id.pair_tv).endsWith("dad@example.com"));
        assertTrue(text(main, R.id.perinatal_tv).contains("2027-03-01"));

        main.findViewById(R.id.changepw_tv).performClick();
        assertEquals(ChangePwActivity.class.getName(), next(main).getComponent().getClassName());
        // Parallel arrays: index i pairs a row with the page path appended to PHPBASICURL and with
        // the title expected on AboutUsActivity.
        int[] rows = { R.id.about_tv, R.id.privacy_tv };
        String[] pages = { GobalConstants.URL.ABOUTUSURL, GobalConstants.URL.PRIVACYURL };
        int[] titles = { R.string.about, R.string.privacyagreement };
        for (int i = 0; i < 2; i++) {
            main.findViewById(rows[i]).performClick();
            Activity page = open(next(main));
            assertEquals(AboutUsActivity.class, page.getClass());
            assertEquals(GobalConstants.URL.PHPBASICURL + pages[i],
                    shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
            assertEquals(page.getString(titles[i]), text(page, R.id.top_tv));
        }
    }

    @Test
    public void logoutLeavesNoUserAndShowsFirstScreen() throws Exception {
        // A bare User with only a sex and a due date, never registered, is enough to reach the
        // logout button.
        User user = new User();
        user.setSex((byte) 1);
        user.setPerinatal("2027-06-01");
        Activity main = settingsOf(user);
        LightDBHelper.setPairStatus(main, GobalConstants.PairStatus.PAIRED);
        // A non-zero pair status and delete count are stored so that the logout's reset to 0 can
        // be seen.
        LightDBHelper.setDeleteCount(main, 2);
        // a helper a worker thread holds across the log out
        RequestFailedDBHelper held = new RequestFailedDBHelper(app(), TableConstants.TABLE_REQUESTFAILED);
        main.findViewById(R.id.logout_bt).performClick();
        // The insert through a helper opened before logout must still succeed after it, so logout
        // leaves the request-failed table usable by such a holder.
        assertTrue(held.insert(new RequestFailed(1, "t1")) > 0);
        held.closeDB();
        assertEquals(FirstActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // After logout the in-memory user, stored self user, pair status, delete count and father
        // flag are all cleared.
        assertNull(app().getCurrentUser());
        assertNull(UserHelper.getSelfUser(app()));
        assertEquals(0, LightDBHelper.getPairStauts(app()));
        assertEquals(0, LightDBHelper.getDeleteCount(app()));
        assertFalse(LightDBHelper.getIsFather(app()));
    }

    @Test
    public void roleSwitchGoesThroughDueDateAndSavesFather() throws Exception {
        // The role change talks to the server, so the network is marked online first.
        online();
        User user = register("Kim", (byte) 2);
        Activity main = settingsOf(user);
        main.findViewById(R.id.perinatal_tv).performClick();
        Activity perinatal = open(next(main));
        // Accepting the due date unchanged leads on to the role screen.
        perinatal.findViewById(R.id.next_bt).performClick();
        Activity role = open(next(perinatal));
        role.findViewById(R.id.fatherlayout).performClick();
        role.findViewById(R.id.beginuse_bt).performClick();
        // The two second idle lets the role save finish before the next screen is read.
        idle(2000);
        Activity father = open(next(role));
        // The father screen paints its top bar in fathercolor.
        assertEquals(main.getResources().getColor(R.color.fathercolor),
                ((ColorDrawable) father.findViewById(R.id.tasktoplayout).getBackground()).getColor());
        assertTrue(LightDBHelper.getIsFather(app()));
        assertEquals(1, UserHelper.getSelfUser(app()).getSex());
        // A fresh login with the password secret returns JSON with sex 1, so the change was saved
        // on the server as well.
        assertTrue(new Login(user.getEmail(), "secret").connect().getResult().contains("\"sex\":1"));
    }
}
