/*
 * Pairing jobs on a device whose signed-in user is a father. The pairing test registers both
 * parents, sets the mother's due date on the backend, starts the service, sends her request, and
 * waits for pair status 1. It then accepts the first row of the request list and expects status 3
 * and her due date on the father. The other tests cover request news with no pending request and
 * releasing the alert sound when the request screen is left with back.
 */
package com.zennovel.activity;

import static com.zennovel.AppTestSupport.app;
import static com.zennovel.AppTestSupport.await;
import static com.zennovel.AppTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.KeyEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** This device is the father's; the mother's request reaches him as a push (bash stubs/start). */
@RunWith(RobolectricTestRunner.class)
public class PairDetailActivityTest {

    @Test
    public void fatherAcceptingFromTheRequestListTakesHerDueDate() throws Exception {
        User me = AppTestSupport.signIn(register("papa", (byte) 1));
        User her = register("mama", (byte) 2);
        String due = AppTestSupport.dueDateForWeek(24);
        // ProfileSet returns 0 on success. It stores a due date for week 24, which is the value
        // the father must take over.
        assertEquals(0, (int) new ProfileSet(app(), her.getUid(), her.getToken(), "mama", (byte) 2, due, 24).connect());
        // The service is started before the request is sent and destroyed in finally, so it does
        // not outlive a failed assertion.
        ServiceController<PregnantService> service = AppTestSupport.startService();
        try {
            assertEquals("0", new Pairing(her.getUid(), her.getToken(), me.getUid()).connect().getCode());
            // Status 1 is reached once her request has arrived; the assertion after accepting
            // expects 3.
            await(() -> LightDBHelper.getPairStauts(app()) == 1, 5000);
            PairDetailActivity requests = Robolectric.buildActivity(PairDetailActivity.class).setup().get();
            ListView list = requests.findViewById(R.id.pair_listview);
            // The row view is built directly from the adapter, so the click does not depend on the
            // list having been laid out.
            list.getAdapter().getView(0, null, list).findViewById(R.id.agree_bt).performClick();
            await(requests::isFinishing, 5000);
            assertEquals(3, LightDBHelper.getPairStauts(app()));
            assertEquals(due, app().getCurrentUser().getPerinatal());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void requestNewsWithoutAPendingRequestIsIgnored() {
        PairDetailActivity requests = Robolectric.buildActivity(PairDetailActivity.class).setup().get();
        // A "receivepair" news with an empty user and no request waiting must leave the screen
        // open.
        Intent news = new Intent("pairdetail").putExtra("operate", "receivepair").putExtra("user", new User());
        requests.sendBroadcast(news);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(requests.isFinishing());
    }

    @Test
    public void requestAlertEndsWhenTheScreenIsLeftWithBack() {
        // Registering a 60 s duration for the default notification sound gives the shadow
        // MediaPlayer media it can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<ReceivePairActivity> screen = Robolectric.buildActivity(ReceivePairActivity.class).setup();
        // The player is read from the private mMediaPlayer field by reflection.
        MediaPlayer alert = ReflectionHelpers.getField(screen.get(), "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(alert).getState());
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        // END is the state the shadow enters on release, so the player was released, not just
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alert).getState());
    }
}
