/*
 * Exercises every row of the share panel opened from the home feed's playing video. Each test
 * first runs watch, which fills the feed and video fields and signs in as the owner or as another
 * user. Next, openShare clicks the page's share icon, opens the activity that click started and
 * keeps its controller in shareScreen. Results are read from the live Store.Video, the clipboard,
 * toasts, dialogs and started intents.
 */
package cn.com.garmetra.feed;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.activity.ShareFeedActivity;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.module.user.ui.activity.ReportActivity;
import cn.com.garmetra.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share panel of a video: share, copy link, private/public, delete, download, report. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends FeedTestBase {

    private VideoFragment feed;
    private Store.Video video;
    /**
     * Kept so the Weibo test can deliver a returning intent to the panel it opened.
     */
    private ActivityController<ShareFeedActivity> shareScreen;

    /** The home feed with its first video playing; signed in as its owner when owner is true. */
    private void watch(boolean owner) {
        openHome();
        feed = recommendFeed();
        waitPlaying();
        video = playingVideo();
        // For a non-owner this picks 10002 when the owner is 10001 and 10001 otherwise, so the
        // signed-in user is never the owner.
        String uid = owner ? video.ownerUid : "10001".equals(video.ownerUid) ? "10002" : "10001";
        // The phone number ends in the uid's fifth character: uid 10002 gives 13800000002.
        login("1380000000" + uid.charAt(4));
        idle(200);
    }

    /** The share icon of the page shown, and the share panel it opens. */
    private ShareFeedActivity openShare() {
        onPage(feed, R.id.view_share).performClick();
        // The click only starts the panel, so the test builds it from that intent; each call
        // replaces shareScreen with the new controller.
        Intent intent = nextStarted();
        assertEquals(ShareFeedActivity.class.getName(), intent.getComponent().getClassName());
        shareScreen = Robolectric.buildActivity(ShareFeedActivity.class, intent).setup();
        return shareScreen.get();
    }

    /** The device has the app with that package installed. */
    private static void install(String packageName) {
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = packageName;
        // Registers the package with the shadow package manager, so the app's check for that
        // client finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void shareToQqIsReportedAndCounted() {
        watch(false);
        install("com.tencent.mobileqq");
        ShareFeedActivity share = openShare();
        // The count is read just before the click, so the check tracks this share alone. video is
        // the store's own object, so server updates show up without a re-fetch.
        int before = video.shares;
        share.findViewById(R.id.rl_share_qq).performClick();
        runUntil(() -> video.shares == before + 1);
        assertEquals(share.getString(com.sn.lib.share.R.string.share_success), latestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareToQqWithoutQqSaysSoAndReportsNothing() {
        watch(false);
        ShareFeedActivity share = openShare();
        share.findViewById(R.id.rl_share_qq).performClick();
        idle(500);
        assertEquals(share.getString(com.sn.lib.share.R.string.share_qq_uninstall), latestToast());
        // Nothing is counted, so the freshly seeded video still has no shares.
        assertEquals(0, video.shares);
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareToWechatIsAnsweredThroughItsEntryScreenAndCounted() {
        watch(false);
        install("com.tencent.mm");
        ShareFeedActivity share = openShare();
        waitCoverSaved(share);
        int before = video.shares;
        share.findViewById(R.id.rl_share_wx).performClick();
        // The click must start the WeChat entry screen. Building it delivers the answer, and only
        // then is the share counted.
        Intent answer = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        runUntil(() -> video.shares == before + 1);
        assertEquals(share.getString(com.sn.lib.share.R.string.share_success), latestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareToWeiboWithTheSavedCoverIsCounted() {
        watch(false);
        ShareFeedActivity share = openShare();
        waitCoverSaved(share);
        int before = video.shares;
        share.findViewById(R.id.rl_share_wb).performClick();
        shareScreen.newIntent(new Intent()); // Weibo returns to the share screen
        runUntil(() -> video.shares == before + 1);
        assertEquals(share.getString(com.sn.lib.share.R.string.share_success), latestToast());
    }

    private static void waitCoverSaved(ShareFeedActivity share) {
        java.io.File dir = new java.io.File(share.getExternalCacheDir(), "share");
        // list() gives null while the folder does not exist yet, so the null check comes before
        // the length check.
        runUntil(() -> dir.list() != null && dir.list().length > 0);
    }

    @Test
    public void copyLinkPutsTheSharePageOnTheClipboard() {
        watch(false);
        ShareFeedActivity share = openShare();
        share.findViewById(R.id.rl_share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item must be a link ending with this video's id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("videoId=" + video.id));
        assertTrue(share.isFinishing());
    }

    @Test
    public void ownerMakesTheVideoPrivateThenPublic() {
        watch(true);
        ShareFeedActivity share = openShare();
        // The owner gets privacy and delete in place of report.
        assertEquals(View.GONE, share.findViewById(R.id.rl_share_report).getVisibility());
        share.findViewById(R.id.rl_share_privacy).performClick();
        runUntil(() -> video.privacy);

        sleep(1000); // the icon takes one click a second
        share = openShare();
        // Once the video is private, the panel has no link row, and its QQ row is not in the
        // layout at all.
        assertEquals(View.GONE, share.findViewById(R.id.rl_share_link).getVisibility());
        assertEquals(null, share.findViewById(R.id.rl_share_qq));
        share.findViewById(R.id.tv_set_public_video).performClick();
        runUntil(() -> !video.privacy);
    }

    @Test
    public void ownerDeletesTheVideoAfterConfirming() {
        watch(true);
        // The count is taken before deleting, so a drop of exactly one item in the adapter is the
        // proof.
        int count = feed.getVideoAdapter().getItemCount();
        openShare().findViewById(R.id.rl_share_delete).performClick();
        idle(100);
        // The delete row only opens a confirmation dialog. The server marks the video deleted only
        // after its confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        runUntil(() -> video.deleted);
        runUntil(() -> feed.getVideoAdapter().getItemCount() == count - 1);
    }

    @Test
    public void downloadSavesTheVideoFile() {
        watch(false);
        openShare().findViewById(R.id.rl_share_download).performClick();
        // Either toast ends the wait, so a failed download shows up in the next assertion.
        runUntil(() -> "已保存到相册".equals(latestToast()) || "下载失败".equals(latestToast()));
        assertEquals("已保存到相册", latestToast());
        java.io.File[] saved = cn.com.garmetra.lib.base.storage.StorageDirs.getDownloadFile("video").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("BiuBiu_\\d+\\.mp4"));
        // Exactly one file is saved, and its size must match the server's size for the video byte
        // for byte.
        assertEquals(video.size, saved[0].length());
    }

    @Test
    public void othersSeeReportWhichOpensTheReportPage() {
        watch(false);
        ShareFeedActivity share = openShare();
        assertEquals(View.GONE, share.findViewById(R.id.rl_share_delete).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.rl_share_privacy).getVisibility());
        share.findViewById(R.id.rl_share_report).performClick();
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("biubiu_comment/report", report.getStringExtra("pageId"));
        // The report page receives the video's id and type as a JSON string.
        assertEquals("{\"id\":\"" + video.id + "\",\"type\":\"video\"}", report.getStringExtra("message"));
        // Opening the report page must not delete the video.
        assertFalse(ApiServer.store().video(video.id).deleted);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test, since the wait it cut short cannot be trusted.
            throw new AssertionError(e);
        }
    }
}
