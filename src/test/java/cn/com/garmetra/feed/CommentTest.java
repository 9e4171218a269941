/*
 * Drives the feed's comment list end to end against the in-process API server. Each test opens the
 * first playing video's comments through openComments, then acts either on the input bar or on the
 * action sheet the web page opens through the bridge. Results are checked in the server store
 * rather than on the screen. openComments must run before commentsOf, because it sets the video
 * field that commentsOf filters on.
 */
package cn.com.garmetra.feed;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.bean.AtItemBean;
import cn.com.garmetra.lib.ui.anim.view.CommentBottomLayout;
import cn.com.garmetra.module.comment.ui.fragment.CommentFragment;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.module.record.ui.AssignSomeOneListActivity;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The comment list over the feed, posting a comment or reply with @, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends FeedTestBase {

    private Store.Video video;

    /** The home feed, its first video playing, and that video's comment list opened by its icon. */
    private CommentFragment openComments() {
        openHome();
        VideoFragment feed = recommendFeed();
        waitPlaying();
        video = playingVideo();
        onPage(feed, R.id.view_comment).performClick();
        // Both checks are needed: the fragment can be found before it is shown.
        runUntil(() -> fragment(home, CommentFragment.class) != null && fragment(home, CommentFragment.class).isVisible());
        return fragment(home, CommentFragment.class);
    }

    private static CommentBottomLayout input(CommentFragment comments) {
        return comments.getView().findViewById(cn.com.garmetra.module.comment.R.id.layout_comment_input);
    }

    /**
     * Comments stored on the opened video for one user id, in the store's order; the list is empty
     * when that user has none.
     */
    private List<Store.Comment> commentsOf(String uid) {
        List<Store.Comment> out = new java.util.ArrayList<>();
        for (Store.Comment c : ApiServer.store().comments(video.id)) {
            if (c.uid.equals(uid)) {
                out.add(c);
            }
        }
        return out;
    }

    @Test
    public void commentIconOpensTheVideosCommentList() {
        CommentFragment comments = openComments();
        assertEquals(video.id, comments.getArguments().getString("videoId"));
        assertEquals("biubiu_comment/cmnt", comments.getArguments().getString("pageId"));
    }

    @Test
    public void postsACommentWithAnAtMention() {
        login("13800000001");
        CommentFragment comments = openComments();
        CommentBottomLayout input = input(comments);
        // The text is three characters and a space, so position 4 puts the cursor at its end,
        // where the mention must land for the startsWith check below to pass.
        input.setText("真好看 ");
        input.getTopEt().setSelection(4);

        input.getAtIv().performClick();
        Intent assign = nextStarted();
        assertEquals(AssignSomeOneListActivity.class.getName(), assign.getComponent().getClassName());
        AtItemBean lu = new AtItemBean();
        lu.setUid("10003");
        lu.setNick(ApiServer.store().user("10003").nickname);
        // Hands the chosen user to a real AssignSomeOneListActivity built from the intent that the
        // @ icon started.
        Robolectric.buildActivity(AssignSomeOneListActivity.class, assign).create().get().onAtItemClick(lu);
        idle(100);
        assertTrue(input.getText(), input.getText().contains("@" + lu.getNick()));

        input.getSendIv().performClick();
        // Exactly one comment by 10001 (the uid this sign-in stores under) shows the send reached
        // the server once.
        runUntil(() -> commentsOf("10001").size() == 1);
        Store.Comment posted = commentsOf("10001").get(0);
        assertTrue(posted.content, posted.content.startsWith("真好看 @" + lu.getNick()));
        // The mentioned user 10003 must receive a notice in group "7".
        assertTrue(ApiServer.store().notices("10003").stream().anyMatch(n -> "7".equals(n.group)));
        assertEquals("", input.getText());
    }

    @Test
    public void repliesToACommentFromTheList() {
        CommentFragment comments = openComments();
        // Picks a user other than the video's owner, so the sheet offers no delete.
        String me = "10001".equals(video.ownerUid) ? "10002" : "10001";
        // The uid's last digit forms the phone: for 10002, charAt(4) is '2', giving 13800000002.
        login("1380000000" + me.charAt(4));
        // Seeded after openComments because it needs video.id.
        Store.Comment other = ApiServer.store().addComment(video.id, "10003", "沙发", "", "");

        // Opens the action sheet the way the web page does: commentId carries the video id and
        // toMid the comment being acted on.
        jsCall(comments, "hb.bee.openCommentInput", "{\"commentId\":\"" + video.id + "\",\"toMid\":\"" + other.id
                + "\",\"nick\":\"lu\",\"commentUserId\":\"10003\",\"videoUserId\":\"" + video.ownerUid + "\"}");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNull("only the author may delete", findText(sheet, "删除"));
        // The 300 ms idle lets the reply choice take effect before the text is set.
        clickText(sheet, "回复");
        idle(300);
        input(comments).setText("同意");
        input(comments).getSendIv().performClick();

        runUntil(() -> commentsOf(me).size() == 1);
        // The reply is stored as a child of the seeded comment.
        assertEquals(other.id, commentsOf(me).get(0).parentId);
    }

    @Test
    public void deletesOwnCommentFromTheList() {
        login("13800000002");
        CommentFragment comments = openComments();
        // Owned by 10002, the signed-in user, so the sheet offers delete.
        Store.Comment mine = ApiServer.store().addComment(video.id, "10002", "删掉我", "", "");

        jsCall(comments, "hb.bee.openCommentInput", "{\"commentId\":\"" + video.id + "\",\"toMid\":\"" + mine.id
                + "\",\"nick\":\"me\",\"commentUserId\":\"10002\",\"videoUserId\":\"" + video.ownerUid + "\"}");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");

        runUntil(() -> ApiServer.store().comment(mine.id) == null);
        // The store drops the comment first; this idle lets the toast appear before it is read.
        idle(500);
        assertEquals("删除成功", latestToast());
    }

    @Test
    public void emptyTextIsNotSent() {
        login("13800000001");
        CommentFragment comments = openComments();
        // Counts every comment on the video, not just one user's, so any post at all would show.
        int before = ApiServer.store().comments(video.id).size();
        // Whitespace only: the send must be refused with a toast and nothing posted.
        input(comments).setText("   ");
        input(comments).getSendIv().performClick();
        idle(500);
        assertEquals("评论内容不能为空", latestToast());
        assertEquals(before, ApiServer.store().comments(video.id).size());
    }

    @Test
    public void sendingSignedOutOpensLoginAndSendsAfterIt() {
        // No sign-in here: the send is held while the login screen opens.
        CommentFragment comments = openComments();
        input(comments).setText("来了");
        input(comments).getSendIv().performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login("13800000003");
        // Signing in as 10003 completes the held send with the same text, without a second tap.
        runUntil(() -> commentsOf("10003").stream().anyMatch(c -> c.content.equals("来了")));
    }
}
