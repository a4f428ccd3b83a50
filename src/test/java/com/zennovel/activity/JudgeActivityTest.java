/*
 * JudgeActivity picks the first screen after a short delay, which idle(1300) covers. It opens
 * FirstActivity when no user is stored and PregnantActivity when one is; the stored case reloads
 * the user through the application's own startup.
 */
package com.zennovel.activity;

import static com.zennovel.AppTestSupport.idle;
import static com.zennovel.AppTestSupport.next;
import static org.junit.Assert.assertEquals;

import com.zennovel.AppTestSupport;
import com.zennovel.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JudgeActivityTest {

    @Test
    public void withoutUserOpensRegisterOrLogin() throws Exception {
        JudgeActivity judge = Robolectric.buildActivity(JudgeActivity.class).setup().get();
        idle(1300);
        assertEquals(FirstActivity.class.getName(), next(judge).getComponent().getClassName());
    }

    @Test
    public void withStoredUserOpensMainScreen() throws Exception {
        User user = new User();
        user.setPerinatal("2027-06-01");
        AppTestSupport.signIn(user);
        // the application loads the stored user when it starts
        AppTestSupport.app().setUser(null);
        AppTestSupport.app().onCreate();
        JudgeActivity judge = Robolectric.buildActivity(JudgeActivity.class).setup().get();
        idle(1300);
        assertEquals(PregnantActivity.class.getName(), next(judge).getComponent().getClassName());
    }
}
