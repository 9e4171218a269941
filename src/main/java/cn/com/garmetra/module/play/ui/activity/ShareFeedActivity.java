/*
 * Runs a share sheet for a video, adding video-specific actions to the base ShareActivity.
 * onCreate copies the share_* intent extras into fields before the base onCreate runs, so they are
 * set when the row builders below read them. handleIntent writes those values, plus the base share
 * fields, into the proxy's extra-info map. videoStatus chooses the extra rows: "1" gives the feed
 * action row and possibly the set-public banner, "4" gives only a delete row, and any other value
 * gives none. onClick either hands each action to VideoActionPresenter or handles copy-link and
 * report itself, then finishes the activity.
 */
package cn.com.garmetra.module.play.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayShareListener;
import cn.com.garmetra.module.play.presenter.VideoActionPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.share.ShareActivity;
import com.sn.lib.share.base.ListenerHolder;
import com.sn.lib.share.base.ResultMarker;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;

import java.util.Map;

@Route(path = "/play/share.pg")
public class ShareFeedActivity extends ShareActivity implements PlayShareListener {

    private String videoId;
    private String tagId;
    /**
     * Status code taken from the intent; it is compared against "1" and "4" to decide which action
     * rows are built.
     */
    private String videoStatus;
    /**
     * Defaults to false when the extra is absent. When true, the copy-link row is hidden, and for
     * the owner the set-public banner is offered.
     */
    private boolean privacy = false;
    /**
     * True when the viewer owns the video. It turns the delete and privacy rows on and the report
     * row off.
     */
    private boolean currentUser;

    /**
     * These four are assigned only in createFeedActions, so they stay null unless videoStatus is
     * "1".
     */
    private RelativeLayout deleteLayout;
    private RelativeLayout reportLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout linkLayout;

    @Override
    public LinearLayout createFeedActions() {
        // A null return means no feed action row. For example, videoStatus "4" or a null status
        // returns null here.
        if (!"1".equals(videoStatus)) {
            return null;
        }
        LinearLayout actionsView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_feed_layout, null);
        if (actionsView == null) {
            return null;
        }
        actionsView.findViewById(R.id.rl_share_privacy).setOnClickListener(this);
        // The download row gets a listener but is not kept in a field, so onCreate never changes
        // its visibility.
        actionsView.findViewById(R.id.rl_share_download).setOnClickListener(this);
        deleteLayout = actionsView.findViewById(R.id.rl_share_delete);
        deleteLayout.setOnClickListener(this);
        reportLayout = actionsView.findViewById(R.id.rl_share_report);
        reportLayout.setOnClickListener(this);
        privacyLayout = actionsView.findViewById(R.id.rl_share_privacy);
        privacyLayout.setOnClickListener(this);
        linkLayout = actionsView.findViewById(R.id.rl_share_link);
        linkLayout.setOnClickListener(this);
        return actionsView;
    }

    @Override
    public LinearLayout getPrivacyLayout() {
        if (!"1".equals(videoStatus)) {
            return null;
        }
        // The banner appears only when the video is already private and belongs to the viewer. Its
        // button later calls onPrivacyClick with false.
        if (privacy && currentUser) {
            LinearLayout privacyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_privacy_layout, null);
            if (privacyView == null) {
                return null;
            }
            privacyView.findViewById(R.id.tv_set_public_video).setOnClickListener(this);
            return privacyView;
        }
        return null;
    }

    @Override
    public LinearLayout getDeleteLayout() {
        // This is the opposite of createFeedActions: status "1" never gets this standalone row,
        // and only "4" builds it.
        if ("1".equals(videoStatus)) {
            return null;
        }
        if ("4".equals(videoStatus)) {
            LinearLayout deleteLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_delete_layout, null);
            if (deleteLayout == null) {
                return null;
            }
            deleteLayout.findViewById(R.id.rl_share_delete).setOnClickListener(this);
            return deleteLayout;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Filled before super.onCreate so the status and owner flags are already set when the base
        // class starts.
        Intent intent = getIntent();
        if (intent != null) {
            videoId = intent.getStringExtra("share_video_id");
            tagId = intent.getStringExtra("share_tag_id");
            videoStatus = intent.getStringExtra("share_video_status");
            privacy = intent.getBooleanExtra("share_is_privacy", false);
            currentUser = intent.getBooleanExtra("share_is_current_user", false);
        }
        super.onCreate(savedInstanceState);
        LogUtils.d("ShareFeedActivity", "mVideoId= " + videoId + "isCurrentUser= " + currentUser + "isPrivacy= " + privacy + " mVideoStatus= " + videoStatus);
        // Same "1" guard as createFeedActions, so the row fields dereferenced here are the ones it set.
        if ("1".equals(videoStatus)) {
            // The owner sees delete and privacy, and other viewers see report instead. For
            // example, currentUser true with privacy false shows the delete, privacy and copy-link
            // rows and hides report.
            deleteLayout.setVisibility(currentUser ? View.VISIBLE : View.GONE);
            privacyLayout.setVisibility(currentUser ? View.VISIBLE : View.GONE);
            reportLayout.setVisibility(currentUser ? View.GONE : View.VISIBLE);
            privacyLayout.setVisibility(currentUser && !privacy ? View.VISIBLE : View.GONE);
            // Copy-link is hidden for private videos whoever is viewing.
            linkLayout.setVisibility(!privacy ? View.VISIBLE : View.GONE);
        }
    }

    public VideoActionPresenter createPresenter() {
        return new VideoActionPresenter();
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Runs after super.handleIntent and puts the base share fields and the video fields into
        // the map that getExtraInfo returns. privacy and currentUser are stored as Boolean values.
        Map<String, Object> shareDatas = getProxy().getExtraInfo();
        shareDatas.put("share_title", shareTitle);
        shareDatas.put("share_image_url", shareImageUrl);
        shareDatas.put("share_doc_url", shareDocUrl);
        shareDatas.put("share_description", shareDescription);

        shareDatas.put("share_video_id", videoId);
        shareDatas.put("share_tag_id", tagId);
        shareDatas.put("share_video_status", videoStatus);
        shareDatas.put("share_is_privacy", privacy);
        shareDatas.put("share_is_current_user", currentUser);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the ids below finish the sheet; any other click is left to super.onClick alone.
        boolean shouldFinish = false;
        // rl_share_privacy calls onPrivacyClick with true and tv_set_public_video with false, both
        // passing tagId and videoId. Download, dislike and delete also go to the presenter, cast
        // to VideoActionPresenter.
        if (id == R.id.rl_share_link) {
            copyShareLink();
            shouldFinish = true;
        } else if (id == R.id.rl_share_report) {
            NavRouter.goReport(getResources().getString(R.string.share_report_title), videoId, "video");
            shouldFinish = true;
        } else if (id == R.id.rl_share_download) {
            ((VideoActionPresenter) presenter).onDownloadClick(tagId);
            shouldFinish = true;
        } else if (id == R.id.rl_share_dislike) {
            ((VideoActionPresenter) presenter).onDislikeClick();
            shouldFinish = true;
        } else if (id == R.id.rl_share_delete) {
            ((VideoActionPresenter) presenter).onDeleteClick(tagId, videoId);
            shouldFinish = true;
        } else if (id == R.id.rl_share_privacy) {
            ((VideoActionPresenter) presenter).onPrivacyClick(tagId, videoId, true);
            shouldFinish = true;
        } else if (id == R.id.tv_set_public_video) {
            ((VideoActionPresenter) presenter).onPrivacyClick(tagId, videoId, false);
            shouldFinish = true;
        }
        if (shouldFinish) {
            finish();
        }
    }

    public ListenerHolder isTrackingEnabled() {
        // Builds a new VideoActionPresenter on every call and returns it as the ListenerHolder.
        return createPresenter();
    }

    private void copyShareLink() {
        //拷贝分享页连接到粘贴板
        copyToClipboard("share", shareDocUrl);
        // The toast shows even when copyToClipboard returned early because shareDocUrl was null.
        ToastUtils.show(R.string.share_copy_link_tips);
    }

    private void copyToClipboard(String label, String text) {
        // A null label or text skips the copy without any message.
        if (label == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void finishShare(boolean isReport) {
        // Only a report result calls reportVideoShare, and it does so before the base finishShare
        // runs.
        if (isReport) {
            ((VideoActionPresenter) presenter).reportVideoShare(tagId, videoId);
        }
        super.finishShare(isReport);
    }

    @Override
    public String releaseDialog() {
        return "video";
    }

    @Override
    public ResultMarker getShareModel() {
        // The activity itself serves as the ResultMarker.
        return this;
    }
}
