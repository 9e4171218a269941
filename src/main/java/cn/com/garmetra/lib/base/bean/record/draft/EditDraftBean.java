/*
 * Shared edit state for the two edit draft variants; both volume progress values start at 1.0f
 * until set.
 */
package cn.com.garmetra.lib.base.bean.record.draft;

import java.io.Serializable;

public class EditDraftBean implements Serializable {
    public int type;
    public String videoCoverPath;
    public float videoVolumeProgress = 1.0f;
    public float bgVolumeProgress = 1.0f;
    public String bgmPath;
    public String musicId;
    public String musicName;
    public String musicCoverUrl;

    public String mixVideoPath;
}
