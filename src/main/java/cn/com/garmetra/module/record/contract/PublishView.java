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
 * once. getIntent matches Activity.getIntent. The presenter turns publishing on or off through
 * setPublishEnabled.
 */
public interface PublishView extends MvpView {
    /**
     * 显示进度
     */
    void showProgress(int progress);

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
     * 设置描述
     *
     * @param text 字符
     */
    void setDescription(String text);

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
     * 设置同步位置
     *
     * @param enabled 是否同步
     */
    void setSyncLocation(boolean enabled);

    /**
     * 设置私密
     *
     * @param enabled 是否私密
     */
    void setPrivate(boolean enabled);

    /**
     * 设置发布可用
     *
     * @param enabled 是否可用
     */
    void setPublishEnabled(boolean enabled);

    /**
     * 取消
     */
    void onCancel();

    /**
     * 发布
     */
    void onPublish();

    /**
     * 显示带说明文字的loading对话框
     */
    void showLoading(String message, boolean canceledOnTouchOutside);

    /**
     * 关闭loading
     */
    void hideLoading();
}
