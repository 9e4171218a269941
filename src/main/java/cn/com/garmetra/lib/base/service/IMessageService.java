package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.message.ChatUnSendBean;

import com.sina.sngrape.service.IService;

import java.util.List;

/**
 * 消息服务接口
 *
 */
public interface IMessageService extends IService {

    /**
     * 获取拉黑状态
     */
    void fetchBanStatus(String tag, String tuid);

    /**
     * 拉黑或取消拉黑
     */
    void updateBanStatus(String tag, String tuid, String type);

    /**
     * 上传并发送图片消息
     */
    void sendImageMessage(String tag, String content, String filePath, String timestamp);

    /**
     * 重发未发送的消息
     */
    void resendMessage(String tag, String content, String image, String tuid, String timestamp);

    /**
     * 发送消息
     */
    void sendMessage(String tag, String content, String img, String tuid, String timestamp,
        String link);

    /**
     * 获取未发送的消息
     *
     * @param uid 用户id
     * @param sessionId 会话id
     */
    List<ChatUnSendBean> getUnsentMessages(String uid, String sessionId);
}
