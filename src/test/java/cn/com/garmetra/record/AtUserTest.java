/*
 * These tests drive the "@" user picker under Robolectric against the local ApiServer store.
 * openPicker checks the request that was started for a result and builds the picker from that same
 * intent. rows waits until the list's adapter has enough items, then lays the list out so its rows
 * exist as child views that can be searched. The first test picks a followed user, hands the
 * picker's result back to the publish screen by hand, publishes, and reads the stored video. The
 * second opens the picker straight from home and checks the three search outcomes.
 */
package cn.com.garmetra.record;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.AssignSomeOneListActivity;
import cn.com.garmetra.module.record.ui.PublishActivity;
import com.sn.lib.widgets.page.recycler.PageRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "@" on the publish screen opens the user picker; the picked user comes back into the text. */
@RunWith(RobolectricTestRunner.class)
public class AtUserTest extends RecordTestBase {

    /**
     * Both entry points use request code 256. Building the picker from request.intent, rather than
     * a fresh intent, passes along the extras the caller set.
     */
    private static AssignSomeOneListActivity openPicker(Activity from, ShadowActivity.IntentForResult request) {
        assertNotNull("no user picker was started", request);
        assertEquals(256, request.requestCode);
        AssignSomeOneListActivity picker = Robolectric.buildActivity(AssignSomeOneListActivity.class, request.intent).setup().get();
        // Destroyed after the test, or its presenter would also take the next test's list answers.
        opened.add(picker);
        return picker;
    }

    /** The picker's list, laid out once it holds at least the given number of rows. */
    private static RecyclerView rows(AssignSomeOneListActivity picker, int atLeast) {
        // The page widget wraps the real RecyclerView in its content field, so the cast reaches
        // that inner list.
        RecyclerView list = (RecyclerView) ((PageRecyclerView) picker.findViewById(R.id.rl_record_list_recycler)).content;
        waitFor(() -> list.getAdapter().getItemCount() >= atLeast);
        // Robolectric runs no layout pass by itself; without this measure and layout at 1080 by
        // 3000, no row views exist and findText has nothing to find.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    @Test
    public void aPickedUserIsMentionedInThePublishedVideo() {
        // The chat between users 10002 and 10001 gives the picker a recent-chat entry ahead of the
        // followed users.
        ApiServer.store().addChat("10002", "10001", "hi", "");
        PublishActivity publish = publishScreen();
        describe(publish, "");
        click(publish, R.id.tv_record_publish_someone);
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        AssignSomeOneListActivity picker = openPicker(publish, request);
        // Recent chats (阿杰) come first, then the people user 10001 follows (Momo).
        RecyclerView list = rows(picker, 4);
        assertNotNull(findText(list, "阿杰"));
        ((View) findText(list, "Momo").getParent()).performClick();
        assertTrue(picker.isFinishing());

        // Robolectric does not deliver a result on its own; this hands the picker's code and
        // intent to the publish screen before its text is checked.
        shadowOf(publish).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(((EditText) publish.findViewById(R.id.et_record_publish_content)).getText().toString().startsWith("@Momo"));
        click(publish, R.id.ll_record_publish_publish);
        waitFor(() -> "视频上传成功".equals(latestToast()));
        Store.Video video = ApiServer.store().videos(v -> "10001".equals(v.ownerUid) && v.title.contains("@Momo")).get(0);
        // The mention carries the user's id, 10003, not only the name in the title.
        assertEquals("10003", video.extra.get(0).get("atUserId"));
    }

    /** Searching needs text; a name with no match says so; a match lists the user. */
    @Test
    public void searchFindsUsersByName() {
        Activity home = homeSignedIn();
        // The empty string and request code 256 open the picker directly from home, without the
        // publish screen.
        NavRouter.goAssignUser(home, "", 256);
        AssignSomeOneListActivity picker = openPicker(home, shadowOf(home).getNextStartedActivityForResult());
        EditText input = picker.findViewById(R.id.et_record_at_user_edit);
        TextView empty = picker.findViewById(R.id.tv_record_at_list_empty);
        // The people user 10001 follows are listed first.
        waitFor(() -> empty.getVisibility() == View.GONE);

        click(picker, R.id.tv_record_at_list_search);
        assertEquals(picker.getString(R.string.record_publish_assign_list_search_content_empty), latestToast());

        input.setText("没有这个人");
        click(picker, R.id.tv_record_at_list_search);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(picker.getString(R.string.record_publish_assign_search_empty), empty.getText().toString());

        input.setText("阿杰");
        click(picker, R.id.tv_record_at_list_search);
        // With a minimum of 0 the count wait passes at once. The search answer arrives later, so
        // the loop below lays the list out again on each poll until the match shows.
        RecyclerView list = rows(picker, 0);
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 3000);
            return findText(list, "阿杰") != null;
        });
    }
}
