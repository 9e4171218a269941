/*
 * Response model holding a new-notice count, kept as a string rather than a number.
 */
package cn.com.garmetra.service.user.bean;

import com.common.lib.model.BaseModel;

public class NoticeNewDataBean implements BaseModel {
    String count;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
