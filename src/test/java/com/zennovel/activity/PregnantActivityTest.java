/*
 * Main-screen jobs for a signed-in user on a connected network. They cover the update offer and
 * its download to the installer, a download from a local HTTP server that sends no length and
 * pauses partway, and leaving the screen with two back presses. Download results are read from the
 * install intent the main screen starts, polled for about 5 s.
 */
package com.zennovel.activity;

import static com.zennovel.AppTestSupport.idle;
import static com.zennovel.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.zennovel.AppTestSupport;
import com.zennovel.R;
import com.zennovel.data.User;
import com.zennovel.hander.DownloadThread;
import com.zennovel.hander.NotifyHandler;
import com.zennovel.hander.NotifyThread;
import com.zennovel.service.PregnantService;
import com.zennovel.util.FileHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PregnantActivityTest {
    private PregnantActivity main;

    @Before
    public void openMainScreen() {
        User user = new User();
        user.setPerinatal("2027-06-01");
        AppTestSupport.signIn(user);
        AppTestSupport.online();
        main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
    }

    /** The backend offers version 2; the app is version 1. */
    @Test
    public void newerVersionIsOfferedAndItsDownloadOpensTheInstaller() throws Exception {
        // Main's setup asked for the service; building it from that same intent and running create
        // makes it check for a newer version.
        Robolectric.buildService(PregnantService.class, shadowOf(main).getNextStartedService()).create();
        idle(1500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button accepts the offer and starts the download.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // Polls up to 50 rounds of about 100 ms; if nothing starts, install stays null and the
        // next line throws NullPointerException.
        for (int i = 0; i < 50 && install == null; i++) {
            idle(100);
            install = next(main);
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        // The file is named pregnant-<version>.apk under the app's data path; version 2 gives
        // pregnant-2.apk.
        assertEquals(FileHelper.getDataPath() + "pregnant-2.apk", apk.getPath());
        assertTrue(apk.length() > 0);
    }

    /** A server that sends no length and pauses after the first part, as PregnantReceiver downloads from it. */
    @Test
    public void downloadWithoutALengthOpensTheInstallerOnTheWholeFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow.apk", exchange -> {
            // A length of 0 makes the server use chunked encoding with no Content-Length header.
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            // 1000 bytes, a 1.5 s pause, then 9000 bytes make 10000 in all, so an installer opened
            // on a shorter file would mean the download ended at the pause.
            body.write(new byte[1000]);
            body.flush();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            body.write(new byte[9000]);
            exchange.close();
        });
        server.start();
        try {
            // Both threads share one handler; DownloadThread fetches the file while NotifyThread
            // reports on it through the same handler.
            NotifyHandler notifyHandler = new NotifyHandler(main);
            new DownloadThread(main, notifyHandler, "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.apk").start();
            new NotifyThread(main, notifyHandler).start();
            Intent install = null;
            for (int i = 0; i < 50 && install == null; i++) {
                idle(100);
                install = next(main);
            }
            assertEquals(10000, new File(install.getData().getPath()).length());
        } finally {
            // stop(0) closes the server at once, even if an exchange is still open.
            server.stop(0);
        }
    }

    @Test
    public void secondBackLeaves() {
        back();
        // The first back press only shows the againout toast.
        assertEquals(main.getString(R.string.againout), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
