/*
 * Hybrid web page for one topic: it reads topic id, name, page id and link from the launching
 * intent, passes the id and name as page parameters, and can tell the page that the nav bar share
 * button was tapped.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.content.Intent;

import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.module.record.R;

import com.sn.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailFragment extends BaseHybridFragment {

    private String topicId;
    private String topicName;
    private String pageId;
    private String link;

    @Override
    public void handleIntent(Intent intent) {
        // Extras are stored before super.handleIntent so the base handling runs with them set;
        // with a null intent the fields keep their values.
        if (intent != null) {
            topicId = intent.getStringExtra("topicId");
            topicName = intent.getStringExtra("topicName");
            pageId = intent.getStringExtra("pageId");
            link = intent.getStringExtra("link");
        }

        LogUtils.log("TopicDetailFragment", "mPageId= " + pageId);
        super.handleIntent(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_detail;
    }

    @Override
    public void onPageParams(Map pageParams) {
        pageParams.put("topicId", topicId);
        pageParams.put("topicName", topicName);
        super.onPageParams(pageParams);
    }

    // Tells the hybrid page that the share button in the nav bar was clicked
    public void sendShowEvent() {
        Map<String, Object> map = new HashMap<>(1);
        map.put("target", "navBar_share");
        webView.callHandler("hb.core.onNativeClick", HybridUtils.buildResponse(map), null);
    }

    @Override
    public String getPageName() {
        return "topic_detail";
    }
}
