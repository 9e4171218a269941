/*
 * Hybrid web fragment for the video topic page. initData copies pageId, tagName and tagId from the
 * intent before handing off to the base class. onPageParams adds tagName and tagId to the
 * parameters given to the page. sendShowEvent tells the web page that the native share button was
 * tapped. onTitleChanged and onDestroy only delegate to the base class after the patch check.
 */
package cn.com.garmetra.module.common.ui.fragment;

import android.content.Intent;

import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.module.common.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoTagFragment extends BaseHybridFragment {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The three fields stay null when the intent is null or lacks the matching extra.
     */
    private String pageId;

    private String tagName;

    private String tagId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_tag;
    }

    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1332, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // With a null intent the fields keep their earlier values, and super.initData is still
        // called.
        if (intent != null) {
            pageId = intent.getStringExtra("pageId");

            tagName = intent.getStringExtra("tagName");

            tagId = intent.getStringExtra("tagId");

        }
        LogUtils.log("VideoTagFragment", "mPageId= " + pageId + " videoTag== " + tagName + " videoTagId== " + tagId);
        // The fields are set before super.initData, so anything it triggers already sees them.
        super.initData(intent);
    }

    @Override
    public void onPageParams(Map pageParam) {
        if (PatchProxy.proxy(new Object[]{pageParam}, this, changeQuickRedirect, false, 1333, new Class[]{Map.class}, Void.TYPE).isSupported) {
            return;
        }
        // tagName and tagId go in even when null; they are added before super.onPageParams, so the
        // base class sees them.
        pageParam.put("tagName", tagName);

        pageParam.put("tagId", tagId);
        super.onPageParams(pageParam);
    }

    @Override
    public void onTitleChanged(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, 1334, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onTitleChanged(title);
    }

    public void sendShowEvent() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1335, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The map has a single entry, hence capacity 1.
        Map data = new HashMap(1);
        data.put("target", "navBar_share");
        // Sends {"target":"navBar_share"}, wrapped by HybridUtils.buildResponse, to the JavaScript
        // handler "hb.core.onNativeClick", with no response callback.
        webView.callHandler("hb.core.onNativeClick", HybridUtils.buildResponse(data),null);
    }

    @Override
    public String getPageName() {
        return "video_tag";
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1336, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
    }
}
