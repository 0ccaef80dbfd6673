package com.lm.fucamera;

public final class R {

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099933;
        public static final int notification_icon_bg_color = 2131099934;
        public static final int notification_material_background_media_default_color = 2131099935;
        public static final int primary_text_default_material_dark = 2131099947;
        public static final int ripple_material_light = 2131099960;
        public static final int secondary_text_default_material_dark = 2131099961;
        public static final int secondary_text_default_material_light = 2131099962;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165285;
        public static final int compat_button_inset_vertical_material = 2131165286;
        public static final int compat_button_padding_horizontal_material = 2131165287;
        public static final int compat_button_padding_vertical_material = 2131165288;
        public static final int compat_control_corner_material = 2131165289;
        public static final int notification_action_icon_size = 2131165575;
        public static final int notification_action_text_size = 2131165576;
        public static final int notification_big_circle_margin = 2131165577;
        public static final int notification_content_margin_start = 2131165578;
        public static final int notification_large_icon_height = 2131165579;
        public static final int notification_large_icon_width = 2131165580;
        public static final int notification_main_column_padding_top = 2131165581;
        public static final int notification_media_narrow_margin = 2131165582;
        public static final int notification_right_icon_size = 2131165583;
        public static final int notification_right_side_padding_top = 2131165584;
        public static final int notification_small_icon_background_padding = 2131165585;
        public static final int notification_small_icon_size_as_large = 2131165586;
        public static final int notification_subtext_size = 2131165587;
        public static final int notification_top_pad = 2131165588;
        public static final int notification_top_pad_large_text = 2131165589;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231469;
        public static final int notification_bg = 2131231470;
        public static final int notification_bg_low = 2131231471;
        public static final int notification_bg_low_normal = 2131231472;
        public static final int notification_bg_low_pressed = 2131231473;
        public static final int notification_bg_normal = 2131231474;
        public static final int notification_bg_normal_pressed = 2131231475;
        public static final int notification_icon_background = 2131231476;
        public static final int notification_template_icon_bg = 2131231477;
        public static final int notification_template_icon_low_bg = 2131231478;
        public static final int notification_tile_bg = 2131231479;
        public static final int notify_panel_notification_icon_bg = 2131231480;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296303;
        public static final int action_container = 2131296311;
        public static final int action_divider = 2131296313;
        public static final int action_image = 2131296314;
        public static final int action_text = 2131296320;
        public static final int actions = 2131296321;
        public static final int async = 2131296356;
        public static final int blocking = 2131296372;
        public static final int cancel_action = 2131296479;
        public static final int chronometer = 2131296506;
        public static final int end_padder = 2131296577;
        public static final int forever = 2131296656;
        public static final int icon = 2131296683;
        public static final int icon_group = 2131296684;
        public static final int info = 2131296701;
        public static final int italic = 2131296706;
        public static final int line1 = 2131296902;
        public static final int line3 = 2131296903;
        public static final int media_actions = 2131296954;
        public static final int normal = 2131297020;
        public static final int notification_background = 2131297022;
        public static final int notification_main_column = 2131297023;
        public static final int notification_main_column_container = 2131297024;
        public static final int right_icon = 2131297099;
        public static final int right_side = 2131297100;
        public static final int status_bar_latest_event_content = 2131297377;
        public static final int text = 2131297413;
        public static final int text2 = 2131297414;
        public static final int time = 2131297436;
        public static final int title = 2131297439;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361815;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493186;
        public static final int notification_action_tombstone = 2131493187;
        public static final int notification_media_action = 2131493188;
        public static final int notification_media_cancel_action = 2131493189;
        public static final int notification_template_big_media = 2131493190;
        public static final int notification_template_big_media_custom = 2131493191;
        public static final int notification_template_big_media_narrow = 2131493192;
        public static final int notification_template_big_media_narrow_custom = 2131493193;
        public static final int notification_template_custom_big = 2131493194;
        public static final int notification_template_icon_group = 2131493195;
        public static final int notification_template_lines_media = 2131493196;
        public static final int notification_template_media = 2131493197;
        public static final int notification_template_media_custom = 2131493198;
        public static final int notification_template_part_chronometer = 2131493199;
        public static final int notification_template_part_time = 2131493200;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755050;
        public static final int status_bar_notification_info_overflow = 2131755463;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820921;
        public static final int TextAppearance_Compat_Notification_Info = 2131820922;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820923;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820924;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820925;
        public static final int TextAppearance_Compat_Notification_Media = 2131820926;
        public static final int TextAppearance_Compat_Notification_Time = 2131820927;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820928;
        public static final int TextAppearance_Compat_Notification_Title = 2131820929;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820930;
        public static final int Widget_Compat_NotificationActionContainer = 2131821167;
        public static final int Widget_Compat_NotificationActionText = 2131821168;

        private style() {
        }
    }

    public static final class attr {
        public static final int font = 2130968900;
        public static final int fontProviderAuthority = 2130968902;
        public static final int fontProviderCerts = 2130968903;
        public static final int fontProviderFetchStrategy = 2130968904;
        public static final int fontProviderFetchTimeout = 2130968905;
        public static final int fontProviderPackage = 2130968906;
        public static final int fontProviderQuery = 2130968907;
        public static final int fontStyle = 2130968908;
        public static final int fontWeight = 2130968910;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968900, 2130968908, 2130968909, 2130968910, 2130969454};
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

        private styleable() {
        }
    }
}
