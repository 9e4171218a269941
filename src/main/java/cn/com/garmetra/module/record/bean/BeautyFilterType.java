/*
 * Lists the selectable camera filters, pairing each with an icon, a name string, a description
 * string and an SDK magic filter type. The SDK type is what ties a choice in the list to the
 * effect applied; the resource fields only drive display. values() returns the constants in
 * declaration order, so reordering them reorders anything built by iterating them.
 */
package cn.com.garmetra.module.record.bean;

import cn.com.garmetra.module.record.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.sina.sinavideo.IVideoSdkShortVideo;

public enum BeautyFilterType {
    /**
     * Each of the fifteen constants maps to a different SDK filter type, so a magicFilterType
     * identifies at most one constant.
     */
    TYPE_RAW(R.drawable.icon_record_filter_raw, R.string.record_filter_raw, R.string.record_filter_raw_desc, IVideoSdkShortVideo.eMagicFilterType.VIVID),
    TYPE_YT(R.drawable.icon_record_filter_cherry, R.string.record_filter_cherry, R.string.record_filter_cherry_desc, IVideoSdkShortVideo.eMagicFilterType.CHERRY),
    TYPE_YH(R.drawable.icon_record_filter_sakura, R.string.record_filter_sakura, R.string.record_filter_sakura_desc, IVideoSdkShortVideo.eMagicFilterType.YINGHUA),
    TYPE_JG(R.drawable.icon_record_filter_jg, R.string.record_filter_jg, R.string.record_filter_jg_desc, IVideoSdkShortVideo.eMagicFilterType.JUGENG),
    TYPE_SUN_LIGHT(R.drawable.icon_record_filter_sun_light, R.string.record_filter_sun_light, R.string.record_filter_sun_light_desc, IVideoSdkShortVideo.eMagicFilterType.RIGUANG),
    TYPE_HOLIDAY(R.drawable.icon_record_filter_holiday, R.string.record_filter_holiday, R.string.record_filter_holiday_desc, IVideoSdkShortVideo.eMagicFilterType.JIARI),
    TYPE_WHITE(R.drawable.icon_record_filter_white, R.string.record_filter_white, R.string.record_filter_white_desc, IVideoSdkShortVideo.eMagicFilterType.BAIXI),
    TYPE_DARK(R.drawable.icon_record_filter_dark, R.string.record_filter_dark, R.string.record_filter_dark_desc, IVideoSdkShortVideo.eMagicFilterType.ANJIAO),
    TYPE_CITY(R.drawable.icon_record_filter_city, R.string.record_filter_city, R.string.record_filter_city_desc, IVideoSdkShortVideo.eMagicFilterType.DUSHI),
    TYPE_HEPBURN(R.drawable.icon_record_filter_hepburn, R.string.record_filter_hepburn, R.string.record_filter_hepburn_desc, IVideoSdkShortVideo.eMagicFilterType.HEBEN),
    TYPE_SUN_DOWN(R.drawable.icon_record_filter_sun_down, R.string.record_filter_sun_down, R.string.record_filter_sun_down_desc, IVideoSdkShortVideo.eMagicFilterType.SUNSET),
    TYPE_XG(R.drawable.icon_record_filter_line, R.string.record_filter_line, R.string.record_filter_line_desc, IVideoSdkShortVideo.eMagicFilterType.SKETCH),
    TYPE_STAR(R.drawable.icon_record_filter_star, R.string.record_filter_star, R.string.record_filter_star_desc, IVideoSdkShortVideo.eMagicFilterType.XINGTU),
    TYPE_FIRE(R.drawable.icon_record_filter_fire, R.string.record_filter_fire, R.string.record_filter_fire_desc, IVideoSdkShortVideo.eMagicFilterType.HUOYAN),
    TYPE_RJSG(R.drawable.icon_record_filter_rjsg, R.string.record_filter_rjsg, R.string.record_filter_rjsg_desc, IVideoSdkShortVideo.eMagicFilterType.RENJIANSHIGE);

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Drawable resource shown for the filter; unlike BeautyBodyType there is no separate selected
     * icon.
     */
    public int iconRes;
    public int nameRes;
    /**
     * String resource holding the filter's description text, paired with the name in nameRes.
     */
    public int decsRes;
    /**
     * SDK filter type handed to the video SDK when this filter is chosen; every constant sets a
     * non-null value.
     */
    public IVideoSdkShortVideo.eMagicFilterType magicFilterType;


    /**
     * All four values are fixed per constant at class load time, though the public fields stay
     * assignable.
     */
    BeautyFilterType(int iconRes, int nameRes, int decsRes, IVideoSdkShortVideo.eMagicFilterType magicFilterType) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.decsRes = decsRes;
        this.magicFilterType = magicFilterType;
    }
}
