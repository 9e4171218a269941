package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.record.VideoUploadParams;

import com.sina.sngrape.service.IService;

/**
 * Recording service for uploading videos and saving drafts. Each method takes the source as its
 * first argument.
 */
public interface IRecordService extends IService {
    void uploadVideo(String source, VideoUploadParams params);
    void searchTopics(String source, String expand);
}
