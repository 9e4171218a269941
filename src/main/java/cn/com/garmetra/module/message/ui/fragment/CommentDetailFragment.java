/*
 * Hosts the comment detail page on the hybrid base fragment. initData reads the page id and author
 * uid from the launching Intent, and onPageParams adds the author uid to the parameters the base
 * page receives; getPageName and getLayoutId name the page and its layout. Every other override
 * only delegates to the base class.
 */
package cn.com.garmetra.module.message.ui.fragment;

import android.content.Intent;

import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.module.message.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.LogUtils;

import java.util.Map;

/**
 * @desc: 评论详情
 */
public class CommentDetailFragment extends BaseHybridFragment {

    public static ChangeQuickRedirect changeQuickRedirect;
    private String pageId;
    private String authUid;//作者uid

    /**
     * Either field stays null if the Intent is null or lacks that extra; pageId is only logged in
     * this class.
     */
    @Override
    public void initData(Intent intent) {
        // When PatchProxy reports a patch for this method, the patch runs instead and the rest of
        // the body is skipped.
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1483, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        if (intent != null) {
            pageId = intent.getStringExtra("pageId");
            authUid = intent.getStringExtra("authUid");
        }
        LogUtils.log("CommentDetailFragment", new Object[]{"mPageId= " + pageId});
        super.initData(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment_detail;
    }

    @Override
    public void onPageParams(Map map) {
        if (PatchProxy.proxy(new Object[]{map}, this, changeQuickRedirect, false, 1484, new Class[]{Map.class}, Void.TYPE).isSupported) {
            return;
        }
        // authUid is set only by initData, so if this runs first, or the extra was missing, the
        // key is put with a null value.
        map.put("authUid", authUid);
        super.onPageParams(map);
    }

    @Override
    public void onTitleChanged(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, 1485, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onTitleChanged(title);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1486, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "comment_detail";
    }
}
