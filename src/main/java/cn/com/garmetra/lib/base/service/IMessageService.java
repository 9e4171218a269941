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
     * 发送消息
     *
     * @param uid 用户id
     * @param content 内容
     */
    void fetchBanStatus(String uid, String content);

    /**
     * 发送图片消息
     *
     * @param uid 用户id
     * @param content 内容
     * @param imagePath 图片路径
     */
    void updateBanStatus(String uid, String content, String imagePath);

    /**
     * 发送视频消息
     *
     * @param uid 用户id
     * @param content 内容
     * @param coverPath 封面路径
     * @param videoPath 视频路径
     */
    void sendImageMessage(String uid, String content, String coverPath, String videoPath);

    /**
     * 发送音乐消息
     *
     * @param uid 用户id
     * @param content 内容
     * @param coverPath 封面路径
     * @param videoPath 视频路径
     * @param title 音乐标题
     */
    void resendMessage(String uid, String content, String coverPath, String videoPath,
        String title);

    /**
     * 发送分享消息
     *
     * @param uid 用户id
     * @param content 内容
     * @param coverPath 封面路径
     * @param videoPath 视频路径
     * @param title 标题
     */
    void sendMessage(String uid, String content, String coverPath, String videoPath, String title,
        String type);

    /**
     * 获取未发送的消息
     *
     * @param uid 用户id
     * @param sessionId 会话id
     */
    List<ChatUnSendBean> getUnsentMessages(String uid, String sessionId);
}
