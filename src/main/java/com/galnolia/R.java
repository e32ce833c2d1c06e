package com.galnolia;

public final class R {
    public static final class color {
        public static int app_bg = 2131034141;
        public static int ic_launcher_background = 2131034177;
        public static int splashscreen_bg = 2131034206;
    }

    public static final class drawable {
        public static int assets_americastire = 2131165265;
        public static int assets_discounttire = 2131165266;
        public static int assets_dt_home_carousel_treadwell = 2131165267;
        public static int assets_fleet_nsd_logo = 2131165268;
        public static int assets_pageerror = 2131165269;
        public static int assets_placeholder_vehicle = 2131165270;
        public static int assets_sidewall_desciption_pointed_out_v2 = 2131165271;
        public static int assets_splash_atc = 2131165272;
        public static int assets_splash_dtc = 2131165273;
        public static int assets_syncc_at_40_app_001 = 2131165274;
        public static int assets_syncc_dt_40_app_001 = 2131165275;
        public static int assets_tire_loading_information = 2131165276;
        public static int assets_tire_size_description_breakdown = 2131165277;
        public static int assets_truck = 2131165278;
        public static int background_splash = 2131165280;
        public static int node_modules_reactnativecalendars_src_calendar_img_next = 2131165310;
        public static int node_modules_reactnativecalendars_src_calendar_img_previous = 2131165311;
        public static int node_modules_reactnativecalendars_src_img_down = 2131165312;
        public static int node_modules_reactnativecalendars_src_img_up = 2131165313;
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131296261;
    }

    public static final class layout {
        public static int launch_screen = 2131427363;
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
        public static int splash = 2131492867;
    }

    public static final class string {
        public static int ATC_URL = 2131558400;
        public static int CARD_SIGNUP_URL = 2131558401;
        public static int CARD_URL = 2131558402;
        public static int DTC_URL = 2131558403;
        public static int DT_WEBSITE_GRAPH = 2131558404;
        public static int ENVIRONMENT = 2131558405;
        public static int GA_ACCOUNT = 2131558406;
        public static int GA_ENVIRONMENT = 2131558407;
        public static int GA_PROFILE = 2131558408;
        public static int TRACKING_PROJECT_ID = 2131558409;
        public static int WAITLIST_API_URL = 2131558410;
        public static int app_name = 2131558440;
        public static int build_config_package = 2131558441;
        public static int default_web_client_id = 2131558487;
        public static int gcm_defaultSenderId = 2131558488;
        public static int google_api_key = 2131558490;
        public static int google_app_id = 2131558491;
        public static int google_crash_reporting_api_key = 2131558492;
        public static int google_storage_bucket = 2131558493;
        public static int project_id = 2131558502;
    }

    public static final class style {
        public static int AppTheme = 2131623943;
        public static int SplashTheme = 2131624136;
    }
}
