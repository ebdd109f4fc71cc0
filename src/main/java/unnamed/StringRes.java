package unnamed;

/**
 * Each constant is a static final int with a constant initializer. Java compiles the value into
 * every class that reads it, so a changed value takes effect in callers only after they are
 * recompiled. Refer to these by name and don't rely on their numbers.
 */
public final class StringRes {
    /**
     * This first group is consecutive. For example, abc_action_bar_up_description is this value
     * plus one: 2131820544 + 1 = 2131820545.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * The sequence jumps here from 2131820570 to 2131820617, so one constant cannot be computed
     * from another by offset.
     */
    public static final int aiddescription = 2131820617;
    public static final int common_google_play_services_enable_button = 2131820646;
    public static final int common_google_play_services_enable_text = 2131820647;
    public static final int common_google_play_services_enable_title = 2131820648;
    public static final int common_google_play_services_install_button = 2131820649;
    public static final int common_google_play_services_install_text = 2131820650;
    public static final int common_google_play_services_install_title = 2131820651;
    public static final int common_google_play_services_notification_channel_name = 2131820652;
    public static final int common_google_play_services_notification_ticker = 2131820653;
    public static final int common_google_play_services_unknown_issue = 2131820654;
    public static final int common_google_play_services_unsupported_text = 2131820655;
    public static final int common_google_play_services_update_button = 2131820656;
    public static final int common_google_play_services_update_text = 2131820657;
    public static final int common_google_play_services_update_title = 2131820658;
    public static final int common_google_play_services_updating_text = 2131820659;
    public static final int common_google_play_services_wear_update_text = 2131820660;
    public static final int common_open_on_phone = 2131820661;
    public static final int common_signin_button_text = 2131820662;
    public static final int common_signin_button_text_long = 2131820663;
    public static final int fcm_fallback_notification_channel_label = 2131820745;
    public static final int foreground_service_started = 2131820747;
    public static final int joda_time_android_date_time = 2131820772;
    public static final int joda_time_android_preposition_for_date = 2131820773;
    public static final int joda_time_android_preposition_for_time = 2131820774;
    public static final int joda_time_android_relative_time = 2131820775;
    public static final int sdk_version = 2131820870;
    public static final int search_menu_title = 2131820871;
    public static final int servicedesc = 2131820877;
    public static final int status_bar_notification_info_overflow = 2131820904;
}
