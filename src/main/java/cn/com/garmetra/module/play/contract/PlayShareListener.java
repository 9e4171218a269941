package cn.com.garmetra.module.play.contract;

import com.sn.lib.share.base.ResultMarker;

/**
 * 分享结果回调统一接口
 *
 */
public interface PlayShareListener extends ResultMarker {

}
