package cn.com.garmetra.lib.base.bean.music.publish;

import cn.com.garmetra.lib.base.bean.feed.MusicBean;
import cn.com.garmetra.lib.base.net.BaseBean;

/**
 * 发布声音接口
 */
public class MusicEditPublishBean extends BaseBean<MusicBean> {
}
