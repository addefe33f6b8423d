package com.obvovan.sanguoidle2;

public final class R {
    private R() {}

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;

        private array() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2131099803;
        public static int launcherBackground = 2131099804;

        private color() {}
    }

    public static final class drawable {
        public static int avd_logo = 2131230922;
        public static int ic_wg_logo = 2131231115;
        public static int launch_background = 2131231118;

        private drawable() {}
    }

    public static final class id {
        public static int native_outer_view = 2131362437;
        public static int tp_ad_choices_container = 2131362625;
        public static int tp_layout_ad = 2131362685;
        public static int tp_ll_ad_choices = 2131362694;
        public static int tp_ll_nativebanner = 2131362697;
        public static int tp_mopub_native_main_image = 2131362699;
        public static int tp_native_ad_choice = 2131362700;
        public static int tp_native_ad_sponsored_label = 2131362701;
        public static int tp_native_cta_btn = 2131362702;
        public static int tp_native_icon_image = 2131362703;
        public static int tp_native_main_image = 2131362704;
        public static int tp_native_star = 2131362705;
        public static int tp_native_text = 2131362706;
        public static int tp_native_title = 2131362707;
        public static int tp_star_container = 2131362715;
        public static int tp_star_score = 2131362716;

        private id() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131951646;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951680;
        public static int gcm_defaultSenderId = 2131951806;
        public static int google_api_key = 2131951808;
        public static int google_app_id = 2131951809;
        public static int google_crash_reporting_api_key = 2131951810;
        public static int google_storage_bucket = 2131951812;
        public static int project_id = 2131952012;

        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 2132017483;
        public static int NormalTheme = 2132017505;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2132148227;
        public static int tp_native_ad_list_item = 2132148228;
        public static int tp_native_banner_ad_unit = 2132148229;

        private xml() {}
    }
}
