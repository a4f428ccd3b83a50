/*
 * Checks that an uncaught exception on a background thread leaves exactly one crash-report file,
 * and that the next application start uploads and deletes it; the backend's crash list must then
 * contain the thread's unique message.
 */
package com.zennovel.crash;

import static com.zennovel.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennovel.AppTestSupport;
import com.zennovel.util.FileHelper;

import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsRecordedAndSentAtTheNextStart() throws Exception {
        // The random suffix lets this run's crash be found among earlier ones on the server.
        String cause = "crash " + UUID.randomUUID();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(cause);
        });
        thread.start();
        // Joining waits until the dying thread's handler has written the report, so listing finds
        // it.
        thread.join();
        File[] reports = new File(FileHelper.getLogPath()).listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, reports.length);
        // Calling onCreate again stands in for the next start; the idle gives the upload time to
        // finish.
        AppTestSupport.app().onCreate();
        idle(1500);
        assertFalse(reports[0].exists());
        String list = new Scanner(new URL("https://backend.service.example:8119/yunwu/admin/crash/list.json")
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(list.contains(cause));
    }
}
