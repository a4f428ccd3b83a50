/*
 * Drives the articles tab of the main screen for a signed-in father under Robolectric, using the
 * articles the backend holds for his pregnancy week. openInfoTab registers the user, sets his due
 * date and the network, starts PregnantActivity, opens the tab and waits. It keeps the activity
 * and the article list in fields that read and every test rely on, so it must run first. The tests
 * cover the week picker popup, an offline week with nothing stored, turning an article into a
 * task, and following a commodity link from an article page to the item's detail and bookmark.
 */
package com.zennovel.fragment;

import static com.zennovel.AppTestSupport.follow;
import static com.zennovel.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennovel.AppTestSupport;
import com.zennovel.R;
import com.zennovel.activity.CommodityActivity;
import com.zennovel.activity.CreateTaskActivity;
import com.zennovel.activity.ExplainActivity;
import com.zennovel.activity.PregnantActivity;
import com.zennovel.data.Info;
import com.zennovel.data.Week;
import com.zennovel.data.User;
import com.zennovel.db.TableConstants;
import com.zennovel.db.TaskDBHelper;
import com.zennovel.util.CommodityHelper;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The articles tab of a father, against the backend's articles (week 12: two, week 1: two). */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {
    /**
     * Both fields are set by openInfoTab; read and the assertions use them afterwards.
     */
    private PregnantActivity main;
    private ListView list;

    private void openInfoTab(int week) throws Exception {
        // Sex byte 1 is the father here, and the due date is derived from the week so the tab
        // opens on that week.
        User user = AppTestSupport.register("dad", (byte) 1);
        user.setPerinatal(AppTestSupport.dueDateForWeek(week));
        AppTestSupport.signIn(user);
        AppTestSupport.online();
        main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
        // Switches to the articles tab; the 1.5 second idle lets the article load finish before
        // the list is read.
        main.findViewById(R.id.infolayout).performClick();
        idle(1500);
        list = (ListView) main.findViewById(R.id.infolistview);
    }

    /** Taps the row of the article with that subject, which opens it. */
    private ExplainActivity read(String subject) {
        // Scans only the rows laid out as children and uses the child index as the adapter
        // position, which matches only while the list sits at its top; an article not on screen
        // ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Info) list.getItemAtPosition(i)).getSubject().equals(subject)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return follow(main, ExplainActivity.class);
            }
        }
        throw new AssertionError("no article " + subject);
    }

    @Test
    public void weekArticlesAndThePickerCentredOnTheWeekShown() throws Exception {
        openInfoTab(12);
        // The list starts on the user's own week, 12.
        assertEquals(2, list.getAdapter().getCount());
        main.findViewById(R.id.infoexplainlayout).performClick();
        // Clicking the week label opens the picker as a PopupWindow, fetched as the latest one the
        // application shadow recorded.
        PopupWindow picker = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
        Gallery weeks = (Gallery) picker.getContentView().findViewById(R.id.gallery);
        // The gallery opens with the shown week selected.
        assertEquals(12, ((Week) weeks.getSelectedItem()).getWeekTime());
        // a cell that showed the selected week, reused for another, shows its number again
        View cell = weeks.getAdapter().getView(weeks.getSelectedItemPosition(), null, weeks);
        weeks.getAdapter().getView(weeks.getSelectedItemPosition() + 1, cell, weeks);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.week_tv).getVisibility());
        // Positions run one per week, so 11 positions back from week 12 lands on week 1.
        int week1 = weeks.getSelectedItemPosition() - 11;
        // Only the position and id matter to the click; the view argument is null.
        weeks.performItemClick(null, week1, week1);
        idle(1500);
        // Picking a week closes the picker, relabels the tab for week 1, shows the back control
        // and reloads the list with that week's two articles.
        assertFalse(picker.isShowing());
        assertEquals("孕1周", ((TextView) main.findViewById(R.id.infoexplain_tv)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_back).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, ((Info) list.getAdapter().getItem(0)).getCurrentWeek());
    }

    @Test
    public void weekWithNoStoredArticlesPickedOfflineListsNone() throws Exception {
        openInfoTab(12);
        // With no active network, the week change that follows can only use articles already
        // stored on the device.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.infoexplainlayout).performClick();
        Gallery weeks = (Gallery) shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery);
        // Eight positions after week 12 is week 20, which the earlier online load never stored.
        int week20 = weeks.getSelectedItemPosition() + 8;
        weeks.performItemClick(null, week20, week20);
        idle(500); // the picker closes
        assertEquals("孕20周", ((TextView) main.findViewById(R.id.infoexplain_tv)).getText());
        // No network and nothing stored gives an empty list rather than an error.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void readAnArticleAndMakeATaskOfIt() throws Exception {
        openInfoTab(12);
        ExplainActivity explain = read("Week 12: first scan");
        // The article page URL carries the article id and the user's sex as m.
        assertEquals("http://wiki.example/index.php?m=Wikiget&id=5&sex=m",
                shadowOf((WebView) explain.findViewById(R.id.webview)).getLastLoadedUrl());
        // The task icon on the article screen leads to CreateTaskActivity, and the saved task
        // takes the article's subject.
        explain.findViewById(R.id.createtask_iv).performClick();
        CreateTaskActivity create = follow(explain, CreateTaskActivity.class);
        create.findViewById(R.id.finish_bt).performClick();
        assertTrue(create.isFinishing());
        // Reads back from the local task table: the new task is the first one with status byte 0;
        // the helper is closed afterwards.
        TaskDBHelper tasks = new TaskDBHelper(main, TableConstants.TABLE_TASK);
        assertEquals("Week 12: first scan", tasks.getAllByStatus(main, (byte) 0).get(0).getSubject());
        tasks.closeDB();
    }

    @Test
    public void commodityLinkInAnArticleOpensItsDetail() throws Exception {
        openInfoTab(1);
        ExplainActivity explain = read("Week 1: getting ready");
        WebView web = (WebView) explain.findViewById(R.id.webview);
        // Fetches the page the WebView last loaded over a real connection; the \A delimiter makes
        // Scanner return the whole stream as one token.
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher link = Pattern.compile("yunyu://[^\"]+").matcher(page);
        assertTrue(link.find());
        // what the WebView does when the link is tapped
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group());
        // Handling the link starts CommodityActivity; the idle lets its item load.
        CommodityActivity detail = follow(explain, CommodityActivity.class);
        idle(1500);
        assertEquals("Maternity pillow", ((TextView) detail.findViewById(R.id.name_tv)).getText());
        detail.findViewById(R.id.fav_bt).performClick();
        // The favourite button sets the bookmark flag of the stored item with id 1201 to 1.
        assertEquals(1, (byte) CommodityHelper.getCommodityById(main, 1201).getIsBookmarked());
    }
}
