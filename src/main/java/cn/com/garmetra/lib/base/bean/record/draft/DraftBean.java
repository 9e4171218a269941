/*
 * Groups the publish, record and edit parts of one draft with its directory, so they serialize
 * together.
 */
package cn.com.garmetra.lib.base.bean.record.draft;

import java.io.Serializable;

public class DraftBean implements Serializable {
    public PublishDraftBean publishDraftBean;
    public RecordDraftBean recordSourceBean;
    public EditRawDraftBean videoEditRawInfo;
    public EditBgmDraftBean videoEditBgmInfo;

    public String draftDir;
}
