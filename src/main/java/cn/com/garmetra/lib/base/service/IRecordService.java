package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.record.VideoUploadParams;

import com.sina.sngrape.service.IService;

/**
 * Recording service for uploading videos and searching topics. Results are dispatched tagged
 * with the caller's sourceId.
 */
public interface IRecordService extends IService {
    void uploadVideo(String sourceId, VideoUploadParams params);
    void searchTopics(String keyword, String sourceId);
}
