package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

/**
 * 下载声音要用
 * </p>
 *
 */
public class OnMusicDownloadBean implements BaseModel {
}
