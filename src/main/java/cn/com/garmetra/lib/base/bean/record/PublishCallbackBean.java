/*
 * Reports the publish state of a draft: the params being published, a progress value and an error
 * code, plus shared constants for both.
 */
package cn.com.garmetra.lib.base.bean.record;

import com.common.lib.model.BaseModel;

public class PublishCallbackBean implements BaseModel {
    public VideoPublishParams bean;
    public String draftId;
    public PublishLogBean mPublishLogBean;
    public int progress;
    public int progressError;
    /**
     * Progress checkpoints rise from -1 (not started) through 30, 35 and 40 to 95, while error
     * codes 1 to 5 are meant for progressError.
     */
    public static final int STEP1_PROGRESS_UNSTART = -1;
    public static final int STEP1_PROGRESS = 30;
    public static final int STEP2_PROGRESS = 35;
    public static final int STEP3_PROGRESS = 40;
    public static final int STEP4_PROGRESS = 95;

    public static final int STEP1_ERROR = 1;
    public static final int STEP2_ERROR = 2;
    public static final int STEP3_ERROR = 3;
    public static final int STEP4_ERROR = 4;
    public static final int TIME_OUT = 5;
}
