package com.zennovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.zennovel.application.PregnantApplication;
import com.zennovel.appinterface.RegistUser;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.DtoToObject;
import com.zennovel.util.UserHelper;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the jobs' tests share: users on the backend replacement, and waiting for the app's threads. */
public class AppTestSupport {

    public static PregnantApplication app() {
        return (PregnantApplication) RuntimeEnvironment.getApplication();
    }

    /** A new account on the backend replacement (stubs/start must be up), as RegisterActivity makes it. */
    public static User register(String nickname, byte sex) {
        String email = nickname + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        UserDTO dto = GsonFactory.getGsonInstance().fromJson(
                new RegistUser(email, "secret", nickname).connect().getResult(), new TypeToken<UserDTO>() {}.getType());
        User user = DtoToObject.transferUser(dto, app());
        user.setPassword("secret");
        user.setSex(sex);
        user.setPerinatal("2027-06-01");
        return user;
    }

    /** Stores the user as the one signed in on this device, as ChooseRoleActivity does. */
    public static User signIn(User user) {
        user.setSelf((byte) 1);
        UserHelper.addUser(app(), user);
        app().setUser(user);
        LightDBHelper.setIsFather(app(), user.getSex() == 1);
        return user;
    }

    /** A connected Wi-Fi network, as NetworkStatus reads it (Robolectric's default has no type name). */
    public static void online() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Runs the main looper for a while, so the app's worker threads can post back to it. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
