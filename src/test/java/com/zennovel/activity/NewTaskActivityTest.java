/*
 * Seeds two tasks and a deletion count as partner updates would leave them, then opens the digest
 * from the main screen's update row. It joins the visible header, section and subject texts of
 * every row with '|' and compares them in order. It then destroys the digest and checks that the
 * deletion count is cleared and that the main screen's news row is hidden.
 */
package com.zennovel.activity;

import static com.zennovel.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.TaskHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewTaskActivityTest {

    @Test
    public void digestListsPartnerNewsAndClearsThemWhenLeft() throws Exception {
        User user = new User();
        user.setPerinatal("2027-06-01");
        signIn(user);
        // the partner's pushes store tasks unread (isRead 1) and count deletions
        TaskHelper.addTask(app(), new Task(0, "t1", "Buy milk", (byte) 0, (byte) 0, "2026-12-01 10:00",
                "2027-01-01 10:00", null, (byte) 0, (byte) 0, (byte) 0, (byte) 1, 0, (byte) 1, (byte) 0));
        TaskHelper.addTask(app(), new Task(0, "t2", "Call doctor", (byte) 0, (byte) 0, "2026-12-01 10:00",
                "", "2026-12-02 10:00", (byte) 1, (byte) 1, (byte) 0, (byte) 0, 0, (byte) 1, (byte) 0));
        // Two deletions, which the first row reports through the taskdeletecount format string.
        LightDBHelper.setDeleteCount(app(), 2);
        PregnantActivity main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
        main.findViewById(R.id.newupdatelayout).performClick();
        ActivityController<NewTaskActivity> digest =
                Robolectric.buildActivity(NewTaskActivity.class, next(main)).setup();
        ListView list = digest.get().findViewById(R.id.newtasklistview);
        StringBuilder shown = new StringBuilder();
        // Only rows the ListView has laid out are its children, so this reads what is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] { R.id.header_tv, R.id.section_tv, R.id.subject_tv }) {
                TextView tv = list.getChildAt(i).findViewById(id);
                // isShown is false for a GONE view or one inside a hidden parent, so each row
                // contributes only the texts it displays.
                if (tv.isShown()) shown.append(tv.getText()).append('|');
            }
        }
        assertEquals(String.format(main.getString(R.string.taskdeletecount), 2) + "|"
                + main.getString(R.string.unfinishtasklist) + "|Buy milk|"
                + main.getString(R.string.finishtasklist) + "|Call doctor|", shown.toString());

        // Leaving the digest is what clears the news; idle lets the main screen run its update
        // before the checks.
        digest.pause().stop().destroy();
        idle(100);
        assertEquals(0, LightDBHelper.getDeleteCount(app()));
        assertEquals(View.GONE, main.findViewById(R.id.newtasklayout).getVisibility());
    }
}
