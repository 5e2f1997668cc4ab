package mobi.evnevik.android.fingerscanner;

/**
 * Generated string ids.
 */
public final class R$string {
        public static final int TC_DOMAIN=0x7f08005c;//平台域名
        public static final int TC_DOMAIN_BAK=0x7f08005d;//平台备份域名
        public static final int EVNEVIK_AD_SDK_ID=0x7f08005a;
        public static final int EVNEVIK_APP_LANG_DEF=0x7f08005b;
        public static final int EVNEVIK_CHANNEL=0x7f080059;
        public static final int EVNEVIK_URL_FEEDBACK=0x7f080052;
        public static final int EVNEVIK_URL_MORE=0x7f080053;
        public static final int app_name=0x7f080000;
        public static final int dialog_about_title=0x7f080050;
        public static final int dialog_changelog_title=0x7f08004f;
        public static final int dialog_cku_btn_bottom_left_text=0x7f080063;
        public static final int dialog_cku_btn_bottom_right_text=0x7f080064;
        public static final int dialog_cku_btn_download_text=0x7f080062;
        public static final int dialog_exit_body=0x7f080058;
        public static final int dialog_exit_title=0x7f080057;
        public static final int dialog_gift_btn_download_text=0x7f080066;
        public static final int dialog_gift_title_text=0x7f080065;
        public static final int dialog_help_title=0x7f08004e;
        public static final int dialog_list_title_text=0x7f080069;
        public static final int dialog_notifycku_btn_update_text=0x7f080068;
        public static final int dialog_notifycku_more_title_text=0x7f080067;
        public static final int dialog_own_title_text=0x7f08006a;
        public static final int dialog_update_btn_bottom_left_text=0x7f08005f;
        public static final int dialog_update_btn_bottom_right_text=0x7f080060;
        public static final int dialog_update_btn_update_text=0x7f08005e;
        public static final int dialog_update_exitupdate_toast=0x7f080061;
        public static final int dialog_wx_btn_cancel_text=0x7f08006c;
        public static final int dialog_wx_btn_follow_text=0x7f08006b;
        public static final int dlg_parse_promo_link_cancel=0x7f08006f;
        public static final int dlg_parse_promo_link_fail_toast=0x7f080070;
        public static final int dlg_parse_promo_link_msg=0x7f08006e;
        public static final int dlg_parse_promo_link_title=0x7f08006d;
}
