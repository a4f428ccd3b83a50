/*
 * Drives the goods tab of PregnantActivity for a user in pregnancy week 12, against a backend
 * holding commodities 1201 and 1202. Setup registers and signs in, goes online, builds the
 * activity, opens the tab and waits for the fetch. Each test finds a pager page by its name text
 * and clicks its buttons, then follows the started activity (favourites, create or update task,
 * buy) and checks local rows through CommodityHelper and TaskHelper, the server's favourite
 * status, or the dot indicator.
 */
package com.zennovel.fragment;

import static com.zennovel.AppTestSupport.follow;
import static com.zennovel.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovel.AppTestSupport;
import com.zennovel.R;
import com.zennovel.activity.BuyActivity;
import com.zennovel.activity.CommodityFavActivity;
import com.zennovel.activity.CreateTaskActivity;
import com.zennovel.activity.PregnantActivity;
import com.zennovel.activity.UpdateTaskActivity;
import com.zennovel.appinterface.GetCommoditys;
import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.dto.CommodityDTO;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.TaskHelper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The goods tab in week 12, which has two commodities on the backend (1201 and 1202). */
@RunWith(RobolectricTestRunner.class)
public class GoodsFragmentTest {
    private PregnantActivity main;
    private ViewPager pager;

    @Before
    public void openGoodsTab() throws Exception {
        User user = AppTestSupport.register("mum", (byte) 2);
        // A due date chosen for week 12 makes the tab fetch that week's two commodities.
        user.setPerinatal(AppTestSupport.dueDateForWeek(12));
        AppTestSupport.signIn(user);
        AppTestSupport.online();
        main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
        main.findViewById(R.id.goodslayout).performClick();
        // 2.5 s lets the commodity list and images download before the pager is read.
        idle(2500);
        pager = (ViewPager) main.findViewById(R.id.viewpager);
    }

    /**
     * Searches only the pages the pager has attached; with two items both are, so either name is
     * found, and an unknown name fails the test with that name.
     */
    private View page(String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.name_tv)).getText().toString().equals(name)) {
                return page;
            }
        }
        throw new AssertionError("no page " + name);
    }

    @Test
    public void weekCommoditiesAreFetchedStoredAndPagedWithDots() {
        assertEquals(2, pager.getAdapter().getCount());
        // One dot is built per pager page.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.dotlayout)).getChildCount());
        List<Commodity> stored = CommodityHelper.getCurrentWeekAll(main, 12);
        assertEquals(2, stored.size());
        for (Commodity commodity : stored) {
            // Every stored commodity must have its image already saved as a local file.
            assertTrue(new File(commodity.getImageLocalPath()).isFile());
        }
    }

    @Test
    public void favouriteIsListedAndRemovedFromTheList() throws Exception {
        // The first click on the favourite button bookmarks the commodity.
        page("Maternity pillow").findViewById(R.id.fav_bt).performClick();
        main.findViewById(R.id.tofav_iv).performClick();
        CommodityFavActivity favourites = follow(main, CommodityFavActivity.class);
        ListView list = (ListView) favourites.findViewById(R.id.goodslistview);
        // The idle lets the list lay out its rows before they are counted.
        idle(100);
        assertEquals(1, list.getChildCount());
        assertEquals("Maternity pillow", ((TextView) list.getChildAt(0).findViewById(R.id.describe_tv)).getText());
        // Unbookmarking from the row empties the adapter at once and resets the stored flag to 0.
        list.getChildAt(0).findViewById(R.id.fav_layout).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, (byte) CommodityHelper.getCommodityById(main, 1201).getIsBookmarked());
    }

    @Test
    public void favouriteTakenBackOnTheGoodsTabLeavesTheListAtTheNextRefresh() throws Exception {
        page("Maternity pillow").findViewById(R.id.fav_bt).performClick();
        main.findViewById(R.id.tofav_iv).performClick();
        ListView list = (ListView) follow(main, CommodityFavActivity.class).findViewById(R.id.goodslistview);
        // The second click takes the favourite back on the goods tab; the open favourites list
        // drops it only after the refresh broadcast.
        page("Maternity pillow").findViewById(R.id.fav_bt).performClick();
        BroadCastHelper.sendReflushCommodityBroadcast(main);
        idle(100);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void favouriteRowReusedBeforeItsImageArrivesKeepsTheNewImage() throws Exception {
        page("Maternity pillow").findViewById(R.id.fav_bt).performClick();
        page("Stretch mark cream").findViewById(R.id.fav_bt).performClick();
        main.findViewById(R.id.tofav_iv).performClick();
        ListView list = (ListView) follow(main, CommodityFavActivity.class).findViewById(R.id.goodslistview);
        idle(500);
        // Deleting the pillow's image forces the next getView to fetch it in the background.
        assertTrue(new File(CommodityHelper.getCommodityById(main, 1201).getImageLocalPath()).delete());
        // List order is not fixed, so the pillow's position is found by its id.
        int pillow = ((Commodity) list.getItemAtPosition(0)).getCommodityId() == 1201 ? 0 : 1;
        View row = list.getAdapter().getView(pillow, null, list); // the pillow's image is fetched
        list.getAdapter().getView(1 - pillow, row, list); // the row now shows the cream
        // The pillow's fetch finishes during this wait; it must not overwrite the cream image now
        // bound to the reused row.
        idle(1500);
        ImageView image = row.findViewById(R.id.commodity_iv);
        // The bitmap's source path must be the cream's local image path.
        assertEquals(CommodityHelper.getCommodityById(main, 1202).getImageLocalPath(),
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    /** The server's list, as a fresh device of the same user fetches it after logging in. */
    private byte favouriteOnServer(long commodityId) {
        // Asks the server directly for week 12 and returns this commodity's status; the tests
        // expect 1 after one click and 0 after a second.
        User user = AppTestSupport.app().getCurrentUser();
        for (CommodityDTO dto : new GetCommoditys(user.getUid(), user.getToken(), 12).connect()) {
            if (dto.getCommodityId() == commodityId) return dto.getStatus();
        }
        throw new AssertionError("no commodity " + commodityId);
    }

    @Test
    public void favouriteReachesTheServer() throws Exception {
        page("Maternity pillow").findViewById(R.id.fav_bt).performClick();
        // Polled, since the favourite reaches the server in the background; each state must arrive
        // within 5 s.
        AppTestSupport.await(() -> favouriteOnServer(1201) == 1, 5000);
        page("Maternity pillow").findViewById(R.id.fav_bt).performClick();
        AppTestSupport.await(() -> favouriteOnServer(1201) == 0, 5000);
    }

    @Test
    public void commodityBecomesAPurchaseTaskThenOpensAsThatTask() throws Exception {
        // With no task yet for 1201, the button opens CreateTaskActivity; finishing saves a task
        // tied to the commodity, with type 2.
        page("Maternity pillow").findViewById(R.id.addtotask_bt).performClick();
        follow(main, CreateTaskActivity.class).findViewById(R.id.finish_bt).performClick();
        idle(500);
        Task task = TaskHelper.getTaskByCommodityId(main, 1201);
        assertEquals(2, (byte) task.getTaskType());
        // Once the task exists, the same button opens UpdateTaskActivity carrying that task as the
        // "task" extra.
        page("Maternity pillow").findViewById(R.id.addtotask_bt).performClick();
        UpdateTaskActivity update = follow(main, UpdateTaskActivity.class);
        assertEquals(task.getTaskId(), ((Task) update.getIntent().getParcelableExtra("task")).getTaskId());
    }

    @Test
    public void buyLoadsTheBuyLink() {
        page("Maternity pillow").findViewById(R.id.buy_bt).performClick();
        WebView web = (WebView) follow(main, BuyActivity.class).findViewById(R.id.webview);
        // The loaded address is built from the commodity id 1201.
        assertEquals("https://api.service.example:8119/yunwu/buy/1201.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void dotsStayOnTheShownPageWhenTheListRefreshes() throws Exception {
        // Shows the second page before refreshing; the dot at index 1 must still be drawn in
        // mothercolor, so the refresh keeps the shown page's dot selected.
        pager.setCurrentItem(1);
        BroadCastHelper.sendReflushCommodityBroadcast(main);
        idle(100);
        View dot = ((LinearLayout) main.findViewById(R.id.dotlayout)).getChildAt(1);
        // The dot's private paint holds the colour it draws with, read by reflection.
        Paint paint = ReflectionHelpers.getField(dot, "paint");
        assertEquals(main.getResources().getColor(R.color.mothercolor), paint.getColor());
    }
}
