/*
 * End-to-end account jobs driven through the screens against the backend replacement. Each step
 * clicks a button, gives background requests time with idle, then builds the next screen from the
 * intent the previous one started. Results are checked in the stored self user, in the
 * application's current user and father flag, and for passwords by logging in directly with the
 * Login call, whose code is "0" on success and "-1006" when the password is rejected.
 */
package com.zennovel.activity;

import static com.zennovel.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.appinterface.Login;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.UserHelper;

import java.util.Date;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs: register, log in, try without an account, reset and change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Every test starts with a connected network, so screens that check connectivity before
        // calling the backend go ahead.
        online();
    }

    /** Builds the screen the given one started. */
    static Activity open(Activity from) throws Exception {
        // Throws NullPointerException when the screen started nothing.
        Intent intent = next(from);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerGoesThroughDueDateAndRoleToMainScreen() throws Exception {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.registerbutton).performClick();
        Activity register = open(first);
        // A random UUID in the address keeps each run's account new on the backend.
        String mail = "reg-" + UUID.randomUUID() + "@example.com";
        type(register, R.id.mail_et, mail);
        type(register, R.id.username_et, "Mia");
        type(register, R.id.password_et, "secret");
        register.findViewById(R.id.registerbutton).performClick();
        // Registration runs off the main thread, and 2 s lets its reply arrive and post the next
        // screen.
        idle(2000);
        Activity perinatal = open(register);
        // The due date is left as the screen offers it, so the stored value is that default.
        perinatal.findViewById(R.id.next_bt).performClick();
        Activity role = open(perinatal);
        role.findViewById(R.id.beginuse_bt).performClick();
        // Starting use waits for background work before the main screen is started.
        idle(2000);
        assertEquals(PregnantActivity.class.getName(), next(role).getComponent().getClassName());
        User me = UserHelper.getSelfUser(app());
        assertEquals(mail, me.getEmail());
        assertNotNull(me.getToken());
        assertNotNull(me.getPerinatal());
        // The stored week must match the week computed from the stored due date, so the two cannot
        // drift apart.
        assertEquals(UserHelper.getCurrentWeek(me.getPerinatal()), me.getCurrentWeek());
        // The first screen finishes once the main screen is reached, so back does not return to
        // it.
        assertTrue(first.isFinishing());
    }

    @Test
    public void loginShowsWrongPasswordThenSignsInWithRole() throws Exception {
        User mother = register("Ann", (byte) 2);
        // a trial father before: the theme must follow the account that logs in
        User trial = new User();
        trial.setSex((byte) 1);
        trial.setPerinatal("2027-06-01");
        // The father flag is now true, so assertFalse at the end proves that logging in as the
        // mother resets it.
        signIn(trial);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mail_et, mother.getEmail());
        type(login, R.id.password_et, "wrong");
        login.findViewById(R.id.login_bt).performClick();
        idle(1500);
        // error1006 matches the "-1006" code the Login call returns for a wrong password; the
        // message shows in the latest dialog's textview.
        assertEquals(login.getString(R.string.error1006),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview)).getText().toString());
        // A failed login starts no screen.
        assertNull(next(login));
        type(login, R.id.password_et, "secret");
        login.findViewById(R.id.login_bt).performClick();
        idle(2000);
        assertEquals(PregnantActivity.class.getName(), next(login).getComponent().getClassName());
        // Equal tokens show that the current user was replaced by the account that logged in, not
        // kept as the trial user.
        assertEquals(mother.getToken(), app().getCurrentUser().getToken());
        assertFalse(LightDBHelper.getIsFather(app()));
    }

    @Test
    public void tryWithoutAccountStoresDueDateAndWeek() throws Exception {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.trybutton).performClick();
        Activity perinatal = open(first);
        perinatal.findViewById(R.id.next_bt).performClick();
        Activity role = open(perinatal);
        role.findViewById(R.id.beginuse_bt).performClick();
        assertEquals(PregnantActivity.class.getName(), next(role).getComponent().getClassName());
        User me = UserHelper.getSelfUser(app());
        // uid 0 marks a user with no backend account.
        assertEquals(0, me.getUid());
        // the due date starts 280 days from today, week 1
        assertEquals(DateHelper.getTextByDate(new Date(System.currentTimeMillis() + 280L * 86400000),
                "yyyy-MM-dd"), me.getPerinatal());
        assertEquals(1, me.getCurrentWeek());
        assertTrue(first.isFinishing());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        User user = register("Eve", (byte) 2);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_bt).performClick();
        Activity forget = open(login);
        type(forget, R.id.mail_et, user.getEmail());
        forget.findViewById(R.id.send_bt).performClick();
        idle(1000);
        // The screen closes itself once the reset request has gone out.
        assertTrue(forget.isFinishing());
        // the backend logged a new password: the old one no longer works
        assertEquals("-1006", new Login(user.getEmail(), "secret").connect().getCode());
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        User user = signIn(register("Zoe", (byte) 2));
        Activity main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
        main.findViewById(R.id.settinglayout).performClick();
        // A short idle lets the switch to the settings tab finish before its entry is tapped.
        idle(100);
        main.findViewById(R.id.changepw_tv).performClick();
        Activity change = open(main);
        type(change, R.id.oldpw_et, "secret");
        type(change, R.id.newpw_et, "better");
        change.findViewById(R.id.ok_bt).performClick();
        idle(1000);
        assertTrue(change.isFinishing());
        // Code "0" shows the backend now accepts the new password.
        assertEquals("0", new Login(user.getEmail(), "better").connect().getCode());
    }
}
