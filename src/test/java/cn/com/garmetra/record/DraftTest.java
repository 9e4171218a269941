package cn.com.garmetra.record;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sina.sngrape.router.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.service.listener.IDraftService;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.DraftBoxActivity;
import cn.com.garmetra.module.record.ui.PublishActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drafts saved from the publish screen, the draft box, re-editing and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest extends RecordTestBase {

    private static List<VideoDraftBean> drafts() {
        return Navigator.getInstance().getService(IDraftService.class).getDrafts();
    }

    /**
     * Saves the publish screen as a draft and opens the draft box (the profile's draftBox.pg link).
     * The drafts are counted once signed in (each user has a draft database of their own), and the
     * toast, which the app shows after the draft is written, is what is waited for.
     */
    private DraftBoxActivity saveDraftAndOpenBox(String title) {
        PublishActivity publish = publishScreen();
        int before = drafts().size();
        describe(publish, title);
        click(publish, R.id.ll_record_publish_draft);
        waitFor(() -> publish.getString(R.string.record_record_draft_save_success).equals(latestToast()));
        assertEquals(before + 1, drafts().size());
        assertTrue(publish.isFinishing());
        NavRouter.goDraftBox();
        DraftBoxActivity box = openNext(DraftBoxActivity.class);
        waitFor(() -> ((RecyclerView) box.findViewById(R.id.rv_record_draft)).getAdapter().getItemCount() == before + 1);
        return box;
    }

    private static void tapFirstDraft(DraftBoxActivity box) {
        RecyclerView list = box.findViewById(R.id.rv_record_draft);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.ll_record_draft_container).performClick();
    }

    @Test
    public void aSavedDraftOpensFromTheDraftBoxForPublishing() {
        DraftBoxActivity box = saveDraftAndOpenBox("draft one");
        assertEquals("draft one", drafts().get(0).publishDraftBean.title);

        tapFirstDraft(box);
        PublishActivity again = openNext(PublishActivity.class);
        assertEquals(100, again.getIntent().getIntExtra("KEY_TYPE_GO_PUBLISH", 0));
        assertEquals("draft one", ((TextView) again.findViewById(R.id.et_record_publish_content)).getText().toString());
    }

    @Test
    public void deletingASelectedDraftRemovesItAndItsFiles() {
        DraftBoxActivity box = saveDraftAndOpenBox("draft to delete");
        VideoDraftBean saved = drafts().get(0);
        assertTrue(new java.io.File(saved.draftDir).exists());

        shadowOf(box).clickMenuItem(R.id.menu_choose);
        tapFirstDraft(box);
        click(box, R.id.tv_record_delete);
        ShadowDialog.getLatestDialog().findViewById(com.sn.lib.dialog.R.id.btn_dialog_confirm).performClick();

        waitFor(() -> box.getString(R.string.record_record_draft_delete_success).equals(latestToast()));
        assertTrue(drafts().stream().noneMatch(d -> d.id.equals(saved.id)));
        assertFalse(new java.io.File(saved.draftDir).exists());
    }

    /** A user's drafts are still there after signing out and in again, under a new session. */
    @Test
    public void draftsStayWithTheUserAcrossSignIns() {
        saveDraftAndOpenBox("kept draft");
        IUserService users = Navigator.getInstance().getService(IUserService.class);
        users.logout("test");
        waitFor(() -> !users.isLogin() && drafts().isEmpty());
        login("13800000001");
        waitFor(() -> drafts().stream().anyMatch(d -> "kept draft".equals(d.publishDraftBean.title)));
    }
}
