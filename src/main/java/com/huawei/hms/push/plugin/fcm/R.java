package com.huawei.hms.push.plugin.fcm;

public final class R {
    private R() {
    }

    public final static class string {
        public static final int hms_abort = 2131558471;

        public static final int hms_abort_message = 2131558472;

        public static final int hms_bindfaildlg_message = 2131558473;

        public static final int hms_bindfaildlg_title = 2131558474;

        public static final int hms_cancel = 2131558475;

        public static final int hms_check_failure = 2131558476;

        public static final int hms_checking = 2131558477;

        public static final int hms_confirm = 2131558478;

        public static final int hms_download_failure = 2131558479;

        public static final int hms_download_no_space = 2131558480;

        public static final int hms_download_retry = 2131558481;

        public static final int hms_downloading_loading = 2131558482;

        public static final int hms_install = 2131558483;

        public static final int hms_install_message = 2131558484;

        public static final int hms_is_spoof = 2131558485;

        public static final int hms_push_channel = 2131558486;

        public static final int hms_push_google = 2131558487;

        public static final int hms_push_vmall = 2131558488;

        public static final int hms_retry = 2131558489;

        public static final int hms_spoof_hints = 2131558490;

        public static final int hms_update = 2131558491;

        public static final int hms_update_continue = 2131558492;

        public static final int hms_update_message = 2131558493;

        public static final int hms_update_message_new = 2131558494;

        public static final int hms_update_nettype = 2131558495;

        public static final int hms_update_title = 2131558496;

        public static final int upsdk_app_download_info_new = 2131558507;

        public static final int upsdk_app_download_installing = 2131558508;

        public static final int upsdk_app_size = 2131558509;

        public static final int upsdk_app_version = 2131558510;

        public static final int upsdk_appstore_install = 2131558511;

        public static final int upsdk_cancel = 2131558512;

        public static final int upsdk_checking_update_prompt = 2131558513;

        public static final int upsdk_choice_update = 2131558514;

        public static final int upsdk_detail = 2131558515;

        public static final int upsdk_getting_message_fail_prompt_toast = 2131558516;

        public static final int upsdk_mobile_dld_warn = 2131558517;

        public static final int upsdk_no_available_network_prompt_toast = 2131558518;

        public static final int upsdk_ota_app_name = 2131558519;

        public static final int upsdk_ota_cancel = 2131558520;

        public static final int upsdk_ota_force_cancel_new = 2131558521;

        public static final int upsdk_ota_notify_updatebtn = 2131558522;

        public static final int upsdk_ota_title = 2131558523;

        public static final int upsdk_storage_utils = 2131558524;

        public static final int upsdk_store_url = 2131558525;

        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131558526;

        public static final int upsdk_third_app_dl_install_failed = 2131558527;

        public static final int upsdk_third_app_dl_sure_cancel_download = 2131558528;

        public static final int upsdk_update_check_no_new_version = 2131558529;
        public static final int app_name = 2131558468;

        public static final int push_cat_body = 2131558501;

        public static final int push_cat_head = 2131558502;


        private string() {
        }
    }

    public final static class drawable {
        public static final int upsdk_third_download_bg = 2131165301;

        public static final int upsdk_cancel_bg = 2131165298;

        public static final int upsdk_cancel_normal = 2131165299;

        public static final int upsdk_cancel_pressed_bg = 2131165300;


        private drawable() {
        }
    }

    public final static class id {
        public static final int hms_progress_text = 2131230837;

        public static final int hms_progress_bar = 2131230836;

        public static final int hms_message_text = 2131230835;

        public static final int scroll_layout = 2131230876;

        public static final int content_layout = 2131230807;

        public static final int content_textview = 2131230808;

        public static final int divider = 2131230815;

        public static final int third_app_warn_text = 2131230923;

        public static final int third_app_dl_progressbar = 2131230922;

        public static final int third_app_dl_progress_text = 2131230921;

        public static final int download_info_progress = 2131230816;

        public static final int cancel_bg = 2131230792;

        public static final int cancel_imageview = 2131230793;

        public static final int enable_service_text = 2131230818;

        public static final int name_layout = 2131230855;

        public static final int name_textview = 2131230856;

        public static final int version_layout = 2131230934;

        public static final int version_textview = 2131230935;

        public static final int size_layout = 2131230892;

        public static final int allsize_textview = 2131230783;

        public static final int appsize_textview = 2131230785;

        public static final int action = 2131230759;


        private id() {
        }
    }

    public final static class layout {
        public static final int hms_download_progress = 2131427361;

        public static final int activity_endisable_service = 2131427356;

        public static final int upsdk_app_dl_progress_dialog = 2131427381;

        public static final int upsdk_ota_update_view = 2131427382;

        private layout() {
        }
    }

    public final static class style {
        public static final int Base_Translucent = 2131624100;

        private style() {
        }
    }

    public final static class dimen {
        public static final int upsdk_margin_l = 2131099769;

        public static final int upsdk_margin_m = 2131099770;

        public static final int upsdk_master_body_2 = 2131099772;

        public static final int upsdk_master_subtitle = 2131099773;

        public static final int upsdk_margin_xs = 2131099771;

        private dimen() {
        }
    }

    public final static class color {
        public static final int upsdk_color_gray_1 = 2131034207;

        public static final int upsdk_color_gray_10 = 2131034208;

        public static final int upsdk_color_gray_7 = 2131034209;

        public static final int emui_color_gray_1 = 2131034160;

        public static final int emui_color_gray_10 = 2131034161;

        public static final int emui_color_gray_7 = 2131034162;


        private color() {
        }
    }
}
