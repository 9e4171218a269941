package cn.com.garmetra.lib.base.service;

/**
 * 点赞视频服务
 *
 */
public interface IDetailPraiseVideoListService extends IDetailVideoListService {

}
