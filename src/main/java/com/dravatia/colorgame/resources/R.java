package com.dravatia.colorgame.resources;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int file_paths = 2131820544;
        public static final int network_security_config = 2131820545;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131689477;
        public static final int AppTheme = 2131689478;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131623963;
        public static final int camera = 2131623964;
        public static final int cancel_photo = 2131623965;
        public static final int com_facebook_image_download_unknown_error = 2131623968;
        public static final int com_facebook_internet_permission_error_message = 2131623969;
        public static final int com_facebook_internet_permission_error_title = 2131623970;
        public static final int com_facebook_like_button_liked = 2131623971;
        public static final int com_facebook_like_button_not_liked = 2131623972;
        public static final int com_facebook_loading = 2131623973;
        public static final int com_facebook_loginview_cancel_action = 2131623974;
        public static final int com_facebook_loginview_log_in_button = 2131623975;
        public static final int com_facebook_loginview_log_in_button_long = 2131623977;
        public static final int com_facebook_loginview_log_out_action = 2131623978;
        public static final int com_facebook_loginview_log_out_button = 2131623979;
        public static final int com_facebook_loginview_logged_in_as = 2131623980;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131623981;
        public static final int com_facebook_send_button_text = 2131623982;
        public static final int com_facebook_share_button_text = 2131623983;
        public static final int com_facebook_tooltip_default = 2131623989;
        public static final int common_back = 2131623990;
        public static final int common_complete = 2131623991;
        public static final int finish = 2131624014;
        public static final int finish_download = 2131624015;
        public static final int messenger_send_button_text = 2131624027;
        public static final int phoneGallery = 2131624028;
        public static final int photo_cut = 2131624029;
        public static final int pic_get_img_failed = 2131624030;
        public static final int server_client_id = 2131624034;
        public static final int start_download = 2131624035;
        public static final int store_pic_error = 2131624037;
        public static final int store_pic_progress = 2131624038;
        public static final int store_pic_success_with = 2131624039;
        public static final int take_photo_err_nosd = 2131624040;
        public static final int take_photo_get_picture_failure_format = 2131624041;
    }

    public static final class layout {
        private layout() {}

        public static final int com_facebook_activity_layout = 2131361822;
        public static final int com_facebook_login_fragment = 2131361824;
        public static final int koohoo_item_notification = 2131361828;
        public static final int page_upload_avatar = 2131361845;
        public static final int widget_custom_titlebar = 2131361859;
    }

    public static final class id {
        private id() {}

        public static final int com_facebook_fragment_container = 2131165284;
        public static final int downads = 2131165304;
        public static final int downindex = 2131165305;
        public static final int downprobar = 2131165306;
        public static final int downprogresslayout = 2131165307;
        public static final int iv_notification_down = 2131165336;
        public static final int page_upload_avatar_big_image = 2131165369;
        public static final int page_upload_avatar_imageclipview = 2131165370;
        public static final int page_upload_avatar_preimage = 2131165371;
        public static final int page_upload_avatar_rotate_left = 2131165372;
        public static final int page_upload_avatar_rotate_right = 2131165373;
        public static final int page_upload_avatar_titlebar = 2131165374;
        public static final int page_upload_avatar_zoom_in = 2131165375;
        public static final int page_upload_avatar_zoom_out = 2131165376;
        public static final int widget_custom_titlebar_back = 2131165462;
        public static final int widget_custom_titlebar_main = 2131165463;
        public static final int widget_custom_titlebar_more = 2131165464;
        public static final int widget_custom_titlebar_tv_title = 2131165465;
    }

    public static final class drawable {
        private drawable() {}

        public static final int backarrow = 2131099734;
        public static final int bg_empty_camera = 2131099735;
        public static final int bt_rotate_left_click = 2131099736;
        public static final int bt_rotate_left_nomarl = 2131099737;
        public static final int bt_rotate_right_click = 2131099738;
        public static final int bt_rotate_right_nomarl = 2131099739;
        public static final int bt_zoom_in_dark = 2131099740;
        public static final int bt_zoom_in_light = 2131099741;
        public static final int bt_zoom_out_dark = 2131099742;
        public static final int bt_zoom_out_light = 2131099743;
        public static final int ic_launcher = 2131099796;
        public static final int icon = 2131099802;
        public static final int selector_rotate_left = 2131099815;
        public static final int selector_rotate_right = 2131099816;
        public static final int selector_zoom_in = 2131099817;
        public static final int selector_zoom_out = 2131099818;
        public static final int title_back_blue = 2131099819;
    }

    public static final class color {
        private color() {}

        public static final int bg_white = 2130968608;
        public static final int black = 2130968609;
        public static final int blue = 2130968610;
        public static final int darkgrey = 2130968655;
        public static final int grey = 2130968664;
        public static final int lightgrey = 2130968667;
        public static final int lightransparent = 2130968668;
        public static final int navpage = 2130968681;
        public static final int semitransparent = 2130968699;
        public static final int toasterro = 2130968706;
        public static final int transparent = 2130968709;
        public static final int white = 2130968735;
    }
}
