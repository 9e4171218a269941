package cn.com.garmetra.record;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.AssignSomeOneListActivity;
import cn.com.garmetra.module.record.ui.PublishActivity;
import com.sn.lib.widgets.page.recycler.PageRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 35: "@" on the publish screen opens the user picker; the picked user comes back into the text. */
@RunWith(RobolectricTestRunner.class)
public class AtUserTest extends RecordTestBase {

    @Test
    public void pickingAFollowedUserInsertsTheMention() {
        ApiServer.store().addChat("10002", "10001", "hi", "");
        PublishActivity publish = publishScreen();
        click(publish, R.id.tv_record_publish_someone);
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(256, request.requestCode);
        AssignSomeOneListActivity picker = Robolectric.buildActivity(AssignSomeOneListActivity.class, request.intent).setup().get();
        RecyclerView list = (RecyclerView) ((PageRecyclerView) picker.findViewById(R.id.rl_record_list_recycler)).content;
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        System.out.println("ITEMS " + list.getAdapter().getItemCount());
        assertNotNull(findText(list, "阿杰"));
        View momo = findText(list, "Momo");
        ((View) momo.getParent()).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(((EditText) publish.findViewById(R.id.et_record_publish_content)).getText().toString().contains("@Momo"));
    }
}
