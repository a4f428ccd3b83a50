package com.zennovel.activity;

import static com.zennovel.AppTestSupport.app;
import static com.zennovel.AppTestSupport.await;
import static com.zennovel.AppTestSupport.register;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zennovel.AppTestSupport;
import com.zennovel.R;
import com.zennovel.appinterface.Pairing;
import com.zennovel.appinterface.ProfileSet;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.service.PregnantService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** This device is the father's; the mother's request reaches him as a push (bash stubs/start). */
@RunWith(RobolectricTestRunner.class)
public class PairDetailActivityTest {

    @Test
    public void fatherAcceptingFromTheRequestListTakesHerDueDate() throws Exception {
        User me = AppTestSupport.signIn(register("papa", (byte) 1));
        User her = register("mama", (byte) 2);
        String due = AppTestSupport.dueDateForWeek(24);
        assertEquals(0, (int) new ProfileSet(app(), her.getUid(), her.getToken(), "mama", (byte) 2, due, 24).connect());
        ServiceController<PregnantService> service = AppTestSupport.startService();
        try {
            assertEquals("0", new Pairing(her.getUid(), her.getToken(), me.getUid()).connect().getCode());
            await(() -> LightDBHelper.getPairStauts(app()) == 1, 5000);
            PairDetailActivity requests = Robolectric.buildActivity(PairDetailActivity.class).setup().get();
            ListView list = requests.findViewById(R.id.pair_listview);
            list.getAdapter().getView(0, null, list).findViewById(R.id.agree_bt).performClick();
            await(requests::isFinishing, 5000);
            assertEquals(3, LightDBHelper.getPairStauts(app()));
            assertEquals(due, app().getUser_2().getPerinatal());
        } finally {
            service.destroy();
        }
    }
}
