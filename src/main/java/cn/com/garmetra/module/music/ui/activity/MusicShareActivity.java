/*
 * Adapts the shared ShareActivity for music: it tags events with the "music" key and adds a delete
 * row to the share panel that only the owner sees. createFeedActions inflates that row and routes
 * its clicks to onClick. onCreate reads the music id, tag id and owner flag from the launching
 * intent and shows or hides the row. A click on it passes tagId and musicId to
 * MusicDeleteKeyPresenter.onDeleteKeyClick and closes the screen, while handleIntent copies the
 * share and music fields into the proxy's parameter map.
 */
package cn.com.garmetra.module.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.contract.MusicShareView;
import cn.com.garmetra.module.music.presenter.MusicDeleteKeyPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.share.ShareActivity;
import com.sn.lib.share.base.ListenerHolder;
import com.sn.lib.share.base.ResultMarker;
import com.sn.lib.utils.LogUtils;

import java.util.Map;

@Route(path = "/music/share.pg")
public class MusicShareActivity extends ShareActivity implements MusicShareView {

    /**
     * Robust patch hook; a supported patch result makes each guarded method return before its own
     * body runs.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Set only by createFeedActions and read in onCreate, so it stays null until the feed actions
     * are built.
     */
    private RelativeLayout deleteView;
    /**
     * Defaults to false, so the delete row stays hidden when the intent is null or lacks
     * share_is_owner.
     */
    private boolean isOwner;
    private String musicId;
    private String tagId;

    @Override
    public ResultMarker getShareModel() {
        // The activity itself serves as the share result marker.
        return this;
    }

    @Override
    public ListenerHolder createPresenter() {
        return newSharePresenter();
    }

    @Override
    public String getEventKey() {
        return "music";
    }

    @Override
    public LinearLayout createFeedActions() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1620, new Class[0], LinearLayout.class);
        if (result.isSupported) {
            return (LinearLayout) result.result;
        }
        // Inflated with a null root, so inflate does not apply the layout params declared on the
        // row's root element.
        LinearLayout actionView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_music_share_layout, null);
        if (actionView == null) {
            return null;
        }
        deleteView = actionView.findViewById(R.id.rl_music_share_delete);
        // Clicks on the delete row reach this activity's onClick, where its id triggers the delete
        // request.
        deleteView.setOnClickListener(this);
        return actionView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, 1621, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            musicId = mIntent.getStringExtra("share_music_id");
            tagId = mIntent.getStringExtra("share_tag_id");
            isOwner = mIntent.getBooleanExtra("share_is_owner", false);
        }
        LogUtils.log("MusicShareActivity", "mMusicId= " + musicId + "isOwner= " + isOwner + "mTagId= " + tagId);
        // deleteView is assigned only in createFeedActions, so this line depends on that having run
        // during super.onCreate.
        deleteView.setVisibility(isOwner ? View.VISIBLE : View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 1622, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // The base class handles its own share buttons first; only the delete row makes this
        // activity finish.
        super.onClick(v);
        boolean needFinish = false;
        // The cast below holds only while presenter is the MusicDeleteKeyPresenter type that
        // newSharePresenter builds; tagId and musicId may be null if the intent carried no such
        // extras.
        if (v.getId() == R.id.rl_music_share_delete) {
            ((MusicDeleteKeyPresenter) presenter).onDeleteKeyClick(tagId, musicId);
            needFinish = true;
        }
        if (needFinish) {
            finish();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 1623, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.handleIntent(intent);
        // The map is filled after super.handleIntent, so it stores whatever values the inherited
        // share fields hold at that point; isOwner is stored boxed as a Boolean.
        Map<String, Object> proxy = getProxy().getParams();
        proxy.put("share_title", shareTitle);
        proxy.put("share_image_url", shareImageUrl);
        proxy.put("share_doc_url", shareDocUrl);
        proxy.put("share_description", shareDescription);
        proxy.put("share_music_id", musicId);
        proxy.put("share_tag_id", tagId);
        proxy.put("share_is_owner", isOwner);
    }

    public MusicDeleteKeyPresenter newSharePresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1624, new Class[0], MusicDeleteKeyPresenter.class);
        if (result.isSupported) {
            return (MusicDeleteKeyPresenter) result.result;
        }
        return new MusicDeleteKeyPresenter();
    }
}
