/*
 * Wraps one recent @ contact in a nested Friend object, which can only be read through a getter.
 */
package cn.com.garmetra.lib.base.bean.record.topicAt;

import com.common.lib.model.BaseModel;

public class AtRecentBean implements BaseModel {

    private Friend friend;

    public Friend getFriend() {
        return friend;
    }

    /**
     * Read-only friend profile holding authUid, nickname, description and avatar strings, each
     * returned unchanged by its getter.
     */
    public static class Friend implements BaseModel {
        private String authUid;
        private String nickname;
        private String description;
        private String avatar;

        public String getAuthUid() {
            return authUid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getDescription() {
            return description;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
