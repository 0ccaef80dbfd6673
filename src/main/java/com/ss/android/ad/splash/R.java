package com.ss.android.ad.splash;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755050;
        public static final int splash_ad_ab_ignore = 2131755409;
        public static final int splash_ad_ab_mark = 2131755410;
        public static final int splash_ad_ab_wifi_loaded_default = 2131755411;
        public static final int splash_ad_app_button_text = 2131755412;
        public static final int splash_ad_button_text = 2131755413;
        public static final int splash_ad_call_back_button = 2131755414;
        public static final int splash_ad_call_back_id = 2131755415;
        public static final int splash_ad_ignore = 2131755416;
        public static final int splash_ad_not_showing_reason_callback = 2131755417;
        public static final int splash_ad_not_showing_reason_expired = 2131755418;
        public static final int splash_ad_not_showing_reason_first_refresh_error_only_cpt = 2131755419;
        public static final int splash_ad_not_showing_reason_image_not_download = 2131755420;
        public static final int splash_ad_not_showing_reason_image_or_video_not_download = 2131755421;
        public static final int splash_ad_not_showing_reason_in_foreground = 2131755422;
        public static final int splash_ad_not_showing_reason_leave_interval = 2131755423;
        public static final int splash_ad_not_showing_reason_limited = 2131755424;
        public static final int splash_ad_not_showing_reason_no_ad = 2131755425;
        public static final int splash_ad_not_showing_reason_not_first_refresh_error = 2131755426;
        public static final int splash_ad_not_showing_reason_splash_interval = 2131755427;
        public static final int splash_ad_not_showing_reason_time_not_yet = 2131755428;
        public static final int splash_ad_not_showing_reason_video_not_download = 2131755429;
        public static final int splash_ad_open_third_app_btn_text = 2131755430;
        public static final int splash_ad_wifi_loaded_default = 2131755431;
    }

    public static final class layout {
        private layout() {
        }

        public static final int layout_splash_ad_ab_skip = 2131493129;
        public static final int layout_splash_ad_ab_wifiprload = 2131493130;
        public static final int splash_ad_abnormity_bar = 2131493220;
        public static final int splash_ad_layout_video = 2131493221;
        public static final int splash_ad_view = 2131493222;
    }

    public static final class id {
        private id() {
        }

        public static final int ad_ab_banner_space = 2131296324;
        public static final int ad_ab_bottom_skip_root_view = 2131296325;
        public static final int ad_ab_bottom_skip_view = 2131296326;
        public static final int ad_ab_mark_view = 2131296327;
        public static final int ad_ab_plash_has_wifi_loaded_text_view = 2131296328;
        public static final int ad_ignore = 2131296331;
        public static final int ad_skip_loading = 2131296336;
        public static final int ad_skip_text = 2131296337;
        public static final int ad_small_click_image = 2131296338;
        public static final int ad_splash_has_wifi_loaded_text = 2131296339;
        public static final int ad_splash_ignore = 2131296340;
        public static final int ad_splash_jump_btn = 2131296341;
        public static final int ad_splash_logo = 2131296342;
        public static final int ad_splash_skip_loading = 2131296343;
        public static final int banner_space = 2131296363;
        public static final int splash_abnormity_bar = 2131297361;
        public static final int splash_abnormity_bar_stub = 2131297362;
        public static final int splash_open_app_area = 2131297363;
        public static final int splash_open_app_text = 2131297364;
        public static final int splash_video_frame = 2131297365;
        public static final int splash_video_layout = 2131297366;
        public static final int splash_view = 2131297367;
        public static final int video_loading_progress = 2131297649;
        public static final int video_surface = 2131297650;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int splash_ad_ab_ignore_bg = 2131231743;
        public static final int splash_ad_ab_media_ignore_bg = 2131231744;
        public static final int splash_ad_ab_wifi_preload_bg = 2131231745;
        public static final int splash_ad_arrow = 2131231746;
        public static final int splash_ad_ignore_bg = 2131231748;
        public static final int splash_ad_loading = 2131231749;
        public static final int splash_ad_normal_screen_loading = 2131231750;
        public static final int splash_ad_video_loading_progressbar = 2131231751;
        public static final int splash_ad_viewicon = 2131231752;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int splash_ad_ab_ignore = 2131165614;
        public static final int splash_ad_ab_ignore_height = 2131165615;
        public static final int splash_ad_ab_ignore_marginRight = 2131165616;
        public static final int splash_ad_ab_ignore_width = 2131165617;
        public static final int splash_ad_ab_wifi_preload_marginTop = 2131165618;
        public static final int splash_ad_ignore = 2131165619;
        public static final int splash_ad_video_container_maxheight = 2131165620;
        public static final int splash_ad_video_container_minheight = 2131165621;
    }

    public static final class color {
        private color() {
        }

        public static final int splash_ad_ab_skip_media_color = 2131099974;
        public static final int splash_ad_ab_skip_media_stroke_color = 2131099975;
        public static final int splash_ad_ab_skip_media_text_color = 2131099976;
        public static final int splash_ad_ab_skip_normal_text_color = 2131099977;
        public static final int splash_ad_ab_wifi_preload_color = 2131099978;
        public static final int splash_ad_app_background = 2131099979;
        public static final int splash_ad_black = 2131099980;
        public static final int splash_ad_open_third_app_layout_color = 2131099981;
        public static final int splash_ad_ssxinmian16 = 2131099982;
        public static final int splash_ad_ssxinzi7 = 2131099983;
        public static final int splash_ad_transparent = 2131099984;
        public static final int splash_ad_white = 2131099985;
    }

    public static final class bool {
        private bool() {
        }

        public static final int splash_fit_xy = 2131034116;
        public static final int splash_full_screen = 2131034117;
    }
}
