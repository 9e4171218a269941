package cn.com.garmetra.lib.base.service;

/**
 * 话题相关视频列表服务接口
 *
 */
public interface ITopicListByTopicIdService extends IDetailVideoListService {

}
