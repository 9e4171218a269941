/*
 * Enumerates the face and body adjustments offered while recording, each with a normal and a
 * selected icon, a name string, the matching SDK face type and a default strength. The static
 * helpers sort each type into one of two slider ranges and convert a slider value before use,
 * changing it only for the eye corner type. TYPE_LEG_F carries no SDK face type, passing null.
 */
package cn.com.garmetra.module.record.bean;

import cn.com.garmetra.module.record.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.sina.sinavideo.IVideoSdkShortVideo;

public enum BeautyBodyType {
    TYPE_FACE_S_F(R.drawable.icon_record_beauty_face_s, R.drawable.icon_record_beauty_face_s_select, R.string.record_beauty_body_face_s, IVideoSdkShortVideo.eFaceType.FACE, 0.2f),
    TYPE_FACE_X_F(R.drawable.icon_record_beauty_face_x, R.drawable.icon_record_beauty_face_x_select, R.string.record_beauty_body_face_x, IVideoSdkShortVideo.eFaceType.CUTFACE, 0f),
    TYPE_EYE_F(R.drawable.icon_record_beauty_eye, R.drawable.icon_record_beauty_eye_select, R.string.record_beauty_body_eye, IVideoSdkShortVideo.eFaceType.EYE, 0.05f),
    TYPE_NOSE_F(R.drawable.icon_record_beauty_nose, R.drawable.icon_record_beauty_nose_select, R.string.record_beauty_body_nose, IVideoSdkShortVideo.eFaceType.NOSE, 0f),
    TYPE_JAW_F(R.drawable.icon_record_beauty_jaw, R.drawable.icon_record_beauty_jaw_select, R.string.record_beauty_body_jaw, IVideoSdkShortVideo.eFaceType.CHIN, 0.5f),
    TYPE_BROW_F(R.drawable.icon_record_beauty_brow, R.drawable.icon_record_beauty_brow_select, R.string.record_beauty_body_brow, IVideoSdkShortVideo.eFaceType.FOREHEAD, 0.5f),
    TYPE_EYE_CONNER_F(R.drawable.icon_record_beauty_eye_conner, R.drawable.icon_record_beauty_eye_conner_select, R.string.record_beauty_body_eye_conner, IVideoSdkShortVideo.eFaceType.CANTHUS, 0.5f),
    TYPE_LEG_F(R.drawable.icon_record_beauty_leg, R.drawable.icon_record_beauty_leg_select, R.string.record_beauty_body_leg, null, 0f);

    public static ChangeQuickRedirect changeQuickRedirect;

    public int iconRes;
    public int iconSelectRes;
    public int nameRes;
    public IVideoSdkShortVideo.eFaceType faceType;
    /**
     * Default strength per type; the three types listed by isRnage100To100 all default to 0.5.
     */
    public float defValue;

    BeautyBodyType(int iconRes, int iconSelectRes, int nameRes, IVideoSdkShortVideo.eFaceType faceType, float defValue) {
        this.iconRes = iconRes;
        this.iconSelectRes = iconSelectRes;
        this.nameRes = nameRes;
        this.faceType = faceType;
        this.defValue = defValue;
    }

    /**
     * True for five types; the other three are exactly those isRnage100To100 accepts, so each of
     * the eight constants belongs to one range, and null belongs to neither.
     */
    public static boolean isRange0To100(BeautyBodyType bodyType) {
        if (bodyType == TYPE_FACE_S_F
                || bodyType == TYPE_FACE_X_F
                || bodyType == TYPE_EYE_F
                || bodyType == TYPE_NOSE_F
                || bodyType == TYPE_LEG_F) {
            return true;
        }
        return false;
    }

    /**
     * 眼角类型的值映射到 0.37 ~ 0.63 区间，其他类型原样返回
     */
    public static float converTypeValue(BeautyBodyType bodyType, float value) {
        if (bodyType != null) {
            if (bodyType == TYPE_EYE_CONNER_F) {
                // Linear map: 0 gives 0.37, 0.5 gives 0.5, 1 gives 0.63; inputs outside 0 to 1 are
                // not clamped, so -1 gives 0.11.
                return 0.37f + value * 0.26f;
            }
        }
        return value;
    }

    public static boolean isRnage100To100(BeautyBodyType bodyType) {
        if (bodyType == TYPE_BROW_F
                || bodyType == TYPE_EYE_CONNER_F
                || bodyType == TYPE_JAW_F) {
            return true;
        }
        return false;
    }
}
