package com.sina.image.loader;

public final class R {
  public static final class styleable {
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamily = new int[]{
      2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828
    };
    public static final int[] FontFamilyFont = new int[]{
      16844082, 16844083, 16844095, 16844143, 16844144, 2130968821,
      2130968829, 2130968830, 2130968831, 2130969199
    };
  }
  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131820850;
    public static final int TextAppearance_Compat_Notification_Info = 2131820851;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820853;
    public static final int TextAppearance_Compat_Notification_Time = 2131820856;
    public static final int TextAppearance_Compat_Notification_Title = 2131820858;
    public static final int Widget_Compat_NotificationActionContainer = 2131821034;
    public static final int Widget_Compat_NotificationActionText = 2131821035;
  }
  public static final class string {
    public static final int app_name = 2131755119;
    public static final int status_bar_notification_info_overflow = 2131755609;
  }
  public static final class layout {
    public static final int notification_action = 2131493042;
    public static final int notification_action_tombstone = 2131493043;
    public static final int notification_template_custom_big = 2131493050;
    public static final int notification_template_icon_group = 2131493051;
    public static final int notification_template_part_chronometer = 2131493055;
    public static final int notification_template_part_time = 2131493056;
  }
  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131361809;
  }
  public static final class id {
    public static final int action_container = 2131296270;
    public static final int action_divider = 2131296272;
    public static final int action_image = 2131296273;
    public static final int action_text = 2131296279;
    public static final int actions = 2131296280;
    public static final int async = 2131296287;
    public static final int blocking = 2131296291;
    public static final int chronometer = 2131296336;
    public static final int forever = 2131296424;
    public static final int glide_tag_id;
    public static final int icon = 2131296493;
    public static final int icon_group = 2131296494;
    public static final int info = 2131296498;
    public static final int italic = 2131296502;
    public static final int line1 = 2131296615;
    public static final int line3 = 2131296616;
    public static final int normal = 2131296711;
    public static final int notification_background = 2131296712;
    public static final int notification_main_column = 2131296713;
    public static final int notification_main_column_container = 2131296714;
    public static final int right_icon = 2131296765;
    public static final int right_side = 2131296767;
    public static final int tag_transition_group = 2131296900;
    public static final int text = 2131296903;
    public static final int text2 = 2131296904;
    public static final int time = 2131296912;
    public static final int title = 2131296913;

    static {
      glide_tag_id = 2131296482;
    }
  }
  public static final class drawable {
    public static final int notification_action_background = 2131231207;
    public static final int notification_bg = 2131231208;
    public static final int notification_bg_low = 2131231209;
    public static final int notification_bg_low_normal = 2131231210;
    public static final int notification_bg_low_pressed = 2131231211;
    public static final int notification_bg_normal = 2131231212;
    public static final int notification_bg_normal_pressed = 2131231213;
    public static final int notification_icon_background = 2131231214;
    public static final int notification_template_icon_bg = 2131231215;
    public static final int notification_template_icon_low_bg = 2131231216;
    public static final int notification_tile_bg = 2131231217;
    public static final int notify_panel_notification_icon_bg = 2131231218;
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165272;
    public static final int compat_button_inset_vertical_material = 2131165273;
    public static final int compat_button_padding_horizontal_material = 2131165274;
    public static final int compat_button_padding_vertical_material = 2131165275;
    public static final int compat_control_corner_material = 2131165276;
    public static final int notification_action_icon_size = 2131165431;
    public static final int notification_action_text_size = 2131165432;
    public static final int notification_big_circle_margin = 2131165433;
    public static final int notification_content_margin_start = 2131165434;
    public static final int notification_large_icon_height = 2131165435;
    public static final int notification_large_icon_width = 2131165436;
    public static final int notification_main_column_padding_top = 2131165437;
    public static final int notification_media_narrow_margin = 2131165438;
    public static final int notification_right_icon_size = 2131165439;
    public static final int notification_right_side_padding_top = 2131165440;
    public static final int notification_small_icon_background_padding = 2131165441;
    public static final int notification_small_icon_size_as_large = 2131165442;
    public static final int notification_subtext_size = 2131165443;
    public static final int notification_top_pad = 2131165444;
    public static final int notification_top_pad_large_text = 2131165445;
  }
  public static final class color {
    public static final int notification_action_color_filter = 2131099839;
    public static final int notification_icon_bg_color = 2131099840;
    public static final int ripple_material_light = 2131099890;
    public static final int secondary_text_default_material_light = 2131099893;
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
  }
  public static final class attr {
    public static final int font = 2130968821;
    public static final int fontProviderAuthority = 2130968823;
    public static final int fontProviderCerts = 2130968824;
    public static final int fontProviderFetchStrategy = 2130968825;
    public static final int fontProviderFetchTimeout = 2130968826;
    public static final int fontProviderPackage = 2130968827;
    public static final int fontProviderQuery = 2130968828;
    public static final int fontStyle = 2130968829;
    public static final int fontWeight = 2130968831;
  }
}
