/*
 * Hosts the messages page for comments, likes, follows and mentions on the hybrid base fragment.
 * initData copies the four counts and the author uid from the launching Intent, and onPageParams
 * hands them to the base page under the same key names. sendRefreshChatlistUid pushes a value to
 * the page's JavaScript through the inherited webView. The remaining overrides only delegate to
 * the base class.
 */
package cn.com.garmetra.module.message.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.module.message.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sn.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc: 评论、点赞、关注、提到我的消息
 */
public class MessageDetailFragment extends BaseHybridFragment {

    public static ChangeQuickRedirect changeQuickRedirect;
    private String pageId;
    /**
     * The counts are kept as the strings the Intent carried and are never parsed here.
     */
    private String commentNumber;//评论数量
    private String likeNumber;//点赞数量
    private String fanNumber;//关注数量
    private String mentionNumber;//提到我的数量
    private String authUid;//作者uid

    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1487, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // With a null Intent, or a missing extra, the matching field stays null.
        if (intent != null) {
            pageId = intent.getStringExtra("pageId");
            commentNumber = intent.getStringExtra("commentNumber");
            likeNumber = intent.getStringExtra("likeNumber");
            fanNumber = intent.getStringExtra("fanNumber");
            mentionNumber = intent.getStringExtra("mentionNumber");
            authUid = intent.getStringExtra("authUid");
        }
        LogUtils.log("MessageDetailFragment", new Object[]{"mPageId= " + pageId});
        super.initData(intent);
    }

    @Override
    public void initView(View view) {
        // Without a patch this override only calls the base class.
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1488, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        super.initView(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_detail;
    }

    @Override
    public void onPageParams(Map map) {
        if (PatchProxy.proxy(new Object[]{map}, this, changeQuickRedirect, false, 1489, new Class[]{Map.class}, Void.TYPE).isSupported) {
            return;
        }

        // Keys match the Intent extra names, so the page sees the names the launcher used; fields
        // that were never set go in as null values.
        map.put("commentNumber", commentNumber);
        map.put("likeNumber", likeNumber);
        map.put("fanNumber", fanNumber);
        map.put("mentionNumber", mentionNumber);
        map.put("authUid", authUid);
        super.onPageParams(map);
    }

    @Override
    public void onTitleChanged(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, 1490, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onTitleChanged(title);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1491, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
    }

    /**
     * @desc: 刷新私信列表
     */
    public void sendRefreshChatlistUid(String desc) {
        if (PatchProxy.proxy(new Object[]{desc}, this, changeQuickRedirect, false, 1492, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Wraps desc in a single-entry map under refreshChatlistUid, turns it into a string with
        // HybridUtils.buildResponse, and sends that to the JavaScript handler
        // hb.message.onRefreshChatlistUid.
        Map map = new HashMap();
        map.put("refreshChatlistUid", desc);
        String jsData = HybridUtils.buildResponse(map);
        LogUtils.log("MessageDetailFragment", new Object[]{"sendRefreshChatlistUid jsData=" + jsData});
        // The callback body is empty, so any reply from the page is dropped; webView is the base
        // class's field and must be set before this is called.
        webView.callHandler("hb.message.onRefreshChatlistUid", jsData, new JsBridgeCallback() {
            @Override
            public void onCallBack(String value) {
            }
        });
    }

    @Override
    public String getPageName() {
        return "message_detail";
    }
}
