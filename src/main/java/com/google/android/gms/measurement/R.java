package com.google.android.gms.measurement;

public final class R {

    public static final class attr {
        public static final int ambientEnabled = 2130772203;
        public static final int buttonSize = 2130772274;
        public static final int cameraBearing = 2130772188;
        public static final int cameraTargetLat = 2130772189;
        public static final int cameraTargetLng = 2130772190;
        public static final int cameraTilt = 2130772191;
        public static final int cameraZoom = 2130772192;
        public static final int circleCrop = 2130772186;
        public static final int colorScheme = 2130772275;
        public static final int imageAspectRatio = 2130772185;
        public static final int imageAspectRatioAdjust = 2130772184;
        public static final int liteMode = 2130772193;
        public static final int mapType = 2130772187;
        public static final int scopeUris = 2130772276;
        public static final int uiCompass = 2130772194;
        public static final int uiMapToolbar = 2130772202;
        public static final int uiRotateGestures = 2130772195;
        public static final int uiScrollGestures = 2130772196;
        public static final int uiTiltGestures = 2130772197;
        public static final int uiZoomControls = 2130772198;
        public static final int uiZoomGestures = 2130772199;
        public static final int useViewLifecycle = 2130772200;
        public static final int zOrderOnTop = 2130772201;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131623982;
        public static final int common_google_signin_btn_text_dark = 2131624109;
        public static final int common_google_signin_btn_text_dark_default = 2131623983;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623984;
        public static final int common_google_signin_btn_text_dark_focused = 2131623985;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623986;
        public static final int common_google_signin_btn_text_light = 2131624110;
        public static final int common_google_signin_btn_text_light_default = 2131623987;
        public static final int common_google_signin_btn_text_light_disabled = 2131623988;
        public static final int common_google_signin_btn_text_light_focused = 2131623989;
        public static final int common_google_signin_btn_text_light_pressed = 2131623990;
        public static final int common_plus_signin_btn_text_dark = 2131624111;
        public static final int common_plus_signin_btn_text_dark_default = 2131623991;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131623992;
        public static final int common_plus_signin_btn_text_dark_focused = 2131623993;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131623994;
        public static final int common_plus_signin_btn_text_light = 2131624112;
        public static final int common_plus_signin_btn_text_light_default = 2131623995;
        public static final int common_plus_signin_btn_text_light_disabled = 2131623996;
        public static final int common_plus_signin_btn_text_light_focused = 2131623997;
        public static final int common_plus_signin_btn_text_light_pressed = 2131623998;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837672;
        public static final int common_google_signin_btn_icon_dark = 2130837673;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837674;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837675;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837676;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837677;
        public static final int common_google_signin_btn_icon_light = 2130837678;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837679;
        public static final int common_google_signin_btn_icon_light_focused = 2130837680;
        public static final int common_google_signin_btn_icon_light_normal = 2130837681;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837682;
        public static final int common_google_signin_btn_text_dark = 2130837683;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837684;
        public static final int common_google_signin_btn_text_dark_focused = 2130837685;
        public static final int common_google_signin_btn_text_dark_normal = 2130837686;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837687;
        public static final int common_google_signin_btn_text_light = 2130837688;
        public static final int common_google_signin_btn_text_light_disabled = 2130837689;
        public static final int common_google_signin_btn_text_light_focused = 2130837690;
        public static final int common_google_signin_btn_text_light_normal = 2130837691;
        public static final int common_google_signin_btn_text_light_pressed = 2130837692;
        public static final int common_ic_googleplayservices = 2130837693;
        public static final int common_plus_signin_btn_icon_dark = 2130837694;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837695;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837696;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837697;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837698;
        public static final int common_plus_signin_btn_icon_light = 2130837699;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837700;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837701;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837702;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837703;
        public static final int common_plus_signin_btn_text_dark = 2130837704;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837705;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837706;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837707;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837708;
        public static final int common_plus_signin_btn_text_light = 2130837709;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837710;
        public static final int common_plus_signin_btn_text_light_focused = 2130837711;
        public static final int common_plus_signin_btn_text_light_normal = 2130837712;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837713;
    }

    public static final class id {
        public static final int adjust_height = 2131689544;
        public static final int adjust_width = 2131689545;
        public static final int auto = 2131689566;
        public static final int dark = 2131689558;
        public static final int hybrid = 2131689546;
        public static final int icon_only = 2131689563;
        public static final int light = 2131689559;
        public static final int none = 2131689502;
        public static final int normal = 2131689498;
        public static final int satellite = 2131689547;
        public static final int standard = 2131689564;
        public static final int terrain = 2131689548;
        public static final int wide = 2131689565;
        public static final int wrap_content = 2131689512;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427334;
    }

    public static final class layout {
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099649;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131165806;
        public static final int auth_google_play_services_client_google_display_name = 2131165807;
        public static final int common_google_play_services_api_unavailable_text = 2131165204;
        public static final int common_google_play_services_enable_button = 2131165205;
        public static final int common_google_play_services_enable_text = 2131165206;
        public static final int common_google_play_services_enable_title = 2131165207;
        public static final int common_google_play_services_install_button = 2131165208;
        public static final int common_google_play_services_install_text_phone = 2131165209;
        public static final int common_google_play_services_install_text_tablet = 2131165210;
        public static final int common_google_play_services_install_title = 2131165211;
        public static final int common_google_play_services_invalid_account_text = 2131165212;
        public static final int common_google_play_services_invalid_account_title = 2131165213;
        public static final int common_google_play_services_network_error_text = 2131165214;
        public static final int common_google_play_services_network_error_title = 2131165215;
        public static final int common_google_play_services_notification_ticker = 2131165216;
        public static final int common_google_play_services_restricted_profile_text = 2131165217;
        public static final int common_google_play_services_restricted_profile_title = 2131165218;
        public static final int common_google_play_services_sign_in_failed_text = 2131165219;
        public static final int common_google_play_services_sign_in_failed_title = 2131165220;
        public static final int common_google_play_services_unknown_issue = 2131165221;
        public static final int common_google_play_services_unsupported_text = 2131165222;
        public static final int common_google_play_services_unsupported_title = 2131165223;
        public static final int common_google_play_services_update_button = 2131165224;
        public static final int common_google_play_services_update_text = 2131165225;
        public static final int common_google_play_services_update_title = 2131165226;
        public static final int common_google_play_services_updating_text = 2131165227;
        public static final int common_google_play_services_updating_title = 2131165228;
        public static final int common_google_play_services_wear_update_text = 2131165229;
        public static final int common_open_on_phone = 2131165230;
        public static final int common_signin_button_text = 2131165231;
        public static final int common_signin_button_text_long = 2131165232;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {com.gartefen.main.R.attr.imageAspectRatioAdjust, com.gartefen.main.R.attr.imageAspectRatio, com.gartefen.main.R.attr.circleCrop};
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] MapAttrs = {com.gartefen.main.R.attr.mapType, com.gartefen.main.R.attr.cameraBearing, com.gartefen.main.R.attr.cameraTargetLat, com.gartefen.main.R.attr.cameraTargetLng, com.gartefen.main.R.attr.cameraTilt, com.gartefen.main.R.attr.cameraZoom, com.gartefen.main.R.attr.liteMode, com.gartefen.main.R.attr.uiCompass, com.gartefen.main.R.attr.uiRotateGestures, com.gartefen.main.R.attr.uiScrollGestures, com.gartefen.main.R.attr.uiTiltGestures, com.gartefen.main.R.attr.uiZoomControls, com.gartefen.main.R.attr.uiZoomGestures, com.gartefen.main.R.attr.useViewLifecycle, com.gartefen.main.R.attr.zOrderOnTop, com.gartefen.main.R.attr.uiMapToolbar, com.gartefen.main.R.attr.ambientEnabled};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {com.gartefen.main.R.attr.buttonSize, com.gartefen.main.R.attr.colorScheme, com.gartefen.main.R.attr.scopeUris};
    }
}
