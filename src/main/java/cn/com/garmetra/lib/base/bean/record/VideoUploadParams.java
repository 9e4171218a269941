/*
 * Bundles everything one upload needs: the publish params, the draft, the cover file, the log bean
 * and whether to keep a local copy.
 */
package cn.com.garmetra.lib.base.bean.record;

import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;

import com.common.lib.model.BaseModel;

import java.io.File;

public class VideoUploadParams implements BaseModel {
    public VideoPublishParams publishParams;
    public boolean isNeedToSaveLocal;
    public VideoDraftBean mVideoDraftBean;
    public int fromType;
    public File videoCoverFile;
    public PublishLogBean mPublishLogBean;

    /**
     * Keeps the given references as they are, so later changes to publishParams or the draft show
     * through this object. fromType is stored apart from publishParams.getFromType(), and nothing
     * here keeps the two equal.
     */
    public VideoUploadParams(VideoPublishParams publishParams, boolean isNeedToSaveLocal, VideoDraftBean mVideoDraftBean, int fromType, File videoCoverFile, PublishLogBean mPublishLogBean) {
        this.publishParams = publishParams;
        this.isNeedToSaveLocal = isNeedToSaveLocal;
        this.mVideoDraftBean = mVideoDraftBean;
        this.fromType = fromType;
        this.videoCoverFile = videoCoverFile;
        this.mPublishLogBean = mPublishLogBean;
    }
}
