package cn.com.garmetra.module.record.contract;

import android.content.Intent;

import cn.com.garmetra.lib.base.bean.record.TopicInfoBean;
import cn.com.garmetra.lib.base.bean.record.draft.PublishDraftBean;
import cn.com.garmetra.lib.bean.AtItemBean;

import com.sn.lib.mvp.MvpView;

import java.util.List;
import java.util.Set;

/**
 * View side of publishing. showAtUsers takes a Set, so users equal under AtItemBean.equals appear
 * once. getIntent matches Activity.getIntent.
 */
public interface PublishView extends MvpView {
    /**
     * 显示可见范围(1 仅自己, 0 公开)
     */
    void showAuthority(int authorityType);

    /**
     * 显示草稿
     */
    void showDraft(PublishDraftBean draftBean);

    /**
     * 设置标题
     *
     * @param text 字符
     */
    void setTitle(String text);

    /**
     * 显示话题
     */
    void showTopics(List<TopicInfoBean> topicList);

    /**
     * 显示艾特
     */
    void showAtUsers(Set<AtItemBean> atUsers);

    /**
     * 隐藏键盘
     */
    void hideKeyboard();

    /**
     * 获取描述
     *
     * @return 描述
     */
    String getDescription();

    /**
     * 显示封面
     *
     * @param coverPath 封面路径
     */
    void showCover(String coverPath);

    /**
     * 获取话题
     *
     * @return 话题
     */
    String getTopic();

    /**
     * 获取意图
     *
     * @return 意图
     */
    Intent getIntent();

    /**
     * 显示或隐藏已选标签
     *
     * @param enabled 是否显示
     */
    void setSelectedTagsVisible(boolean enabled);

    /**
     * 设置是否保存到本地
     *
     * @param enabled 是否保存
     */
    void setSaveLocal(boolean enabled);

    /**
     * 设置是否加水印
     *
     * @param enabled 是否加水印
     */
    void setWatermarkOn(boolean enabled);

    /**
     * 标签已加载
     */
    void onTagsLoaded();

    /**
     * 关闭页面
     */
    void closePage();

    /**
     * 显示带说明文字的loading对话框
     */
    void showLoading(String message, boolean canceledOnTouchOutside);

    /**
     * 关闭loading
     */
    void hideLoading();
}
