/*
 * The videoEditRawInfo variant, adding only the raw voice path to EditDraftBean.
 */
package cn.com.garmetra.lib.base.bean.record.draft;

import java.io.Serializable;

public class EditRawDraftBean extends EditDraftBean implements Serializable {
    public String mVideoRawVoicePath;
}
