package cn.com.garmetra.lib.base.bean.message;

import com.common.lib.model.BaseModel;

/**
 * 获取用户是否可以发聊天消息
 */
public class ChatBanBean implements BaseModel {
}
