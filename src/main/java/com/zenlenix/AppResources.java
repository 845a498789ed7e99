/*
 * Holds fixed int values for named strings in nested class string, for code that refers to a
 * string by field name rather than by number. Most fields are compile-time constants that javac
 * copies into every class using them. OS, default_text, feedback, five_stars, model, no_thanks,
 * rate_us_tip and version are blank finals set in the static block, so a read of them initializes
 * string and fetches the value at run time. Fields follow names in ASCII order while values follow
 * their own order, so neither order can be derived from the other.
 */
package com.zenlenix;

/**
 * Integer string-resource IDs, listed by name under string. Fields are sorted by name, not by
 * value, and no two share a value; keep both true when adding entries.
 */
public final class AppResources {

    /**
     * Declares only static fields, reached as AppResources.string.name without an instance.
     */
    public static final class string {

        /**
         * OS sorts first because uppercase letters precede lowercase in ASCII: 'O' is 79 and 'a'
         * is 97. As a blank final it is not a constant expression, so unlike the initialized
         * fields it cannot serve as a switch case label or an annotation value.
         */
        public static final int OS;
        /**
         * The abc_ entries from here to abc_capital_on take the consecutive values 2131099648 to
         * 2131099657, one per field in name order.
         */
        public static final int abc_action_bar_home_description = 2131099648;
        public static final int abc_action_bar_home_description_format = 2131099649;
        public static final int abc_action_bar_home_subtitle_description_format = 2131099650;
        public static final int abc_action_bar_up_description = 2131099651;
        public static final int abc_action_menu_overflow_description = 2131099652;
        public static final int abc_action_mode_done = 2131099653;
        public static final int abc_activity_chooser_view_see_all = 2131099654;
        public static final int abc_activitychooserview_choose_application = 2131099655;
        public static final int abc_capital_off = 2131099656;
        public static final int abc_capital_on = 2131099657;
        /**
         * The abc_font_family_ group breaks the value run: its twelve fields hold 2131099843 to
         * 2131099854, above yes at 2131099842, which is the highest value outside the group. A new
         * entry's value therefore cannot be read off its name neighbours and must be checked
         * against the whole list.
         */
        public static final int abc_font_family_body_1_material = 2131099843;
        public static final int abc_font_family_body_2_material = 2131099844;
        public static final int abc_font_family_button_material = 2131099845;
        public static final int abc_font_family_caption_material = 2131099846;
        public static final int abc_font_family_display_1_material = 2131099847;
        public static final int abc_font_family_display_2_material = 2131099848;
        public static final int abc_font_family_display_3_material = 2131099849;
        public static final int abc_font_family_display_4_material = 2131099850;
        public static final int abc_font_family_headline_material = 2131099851;
        public static final int abc_font_family_menu_material = 2131099852;
        public static final int abc_font_family_subhead_material = 2131099853;
        public static final int abc_font_family_title_material = 2131099854;
        /**
         * The value run resumes here at 2131099658, continuing the abc_ run that stopped at
         * abc_capital_on with 2131099657, and goes up to abc_toolbar_collapse_description at
         * 2131099666.
         */
        public static final int abc_search_hint = 2131099658;
        public static final int abc_searchview_description_clear = 2131099659;
        public static final int abc_searchview_description_query = 2131099660;
        public static final int abc_searchview_description_search = 2131099661;
        public static final int abc_searchview_description_submit = 2131099662;
        public static final int abc_searchview_description_voice = 2131099663;
        public static final int abc_shareactionprovider_share_with = 2131099664;
        public static final int abc_shareactionprovider_share_with_application = 2131099665;
        public static final int abc_toolbar_collapse_description = 2131099666;
        /**
         * From add onward most names take rising values in name order, starting at 2131099688,
         * right after OS at 2131099687. Numbers can be skipped: no field holds 2131099689, before
         * again at 2131099690.
         */
        public static final int add = 2131099688;
        public static final int again = 2131099690;
        public static final int backup = 2131099693;
        public static final int backup_and_restore = 2131099694;
        public static final int backup_email_msg = 2131099695;
        public static final int backup_fail = 2131099697;
        public static final int backup_successful = 2131099698;
        public static final int backup_to = 2131099699;
        public static final int backup_to_email = 2131099700;
        public static final int backup_to_sd = 2131099701;
        public static final int calendar = 2131099704;
        public static final int cancel = 2131099705;
        public static final int chart = 2131099706;
        /**
         * By name the common_ entries sit between chart and confirm_delete, yet their values
         * 2131099667 to 2131099684 fall below add, directly after the abc_ run.
         */
        public static final int common_google_play_services_enable_button = 2131099667;
        public static final int common_google_play_services_enable_text = 2131099668;
        public static final int common_google_play_services_enable_title = 2131099669;
        public static final int common_google_play_services_install_button = 2131099670;
        public static final int common_google_play_services_install_text = 2131099671;
        public static final int common_google_play_services_install_title = 2131099672;
        public static final int common_google_play_services_notification_channel_name = 2131099673;
        public static final int common_google_play_services_notification_ticker = 2131099674;
        public static final int common_google_play_services_unknown_issue = 2131099675;
        public static final int common_google_play_services_unsupported_text = 2131099676;
        public static final int common_google_play_services_update_button = 2131099677;
        public static final int common_google_play_services_update_text = 2131099678;
        public static final int common_google_play_services_update_title = 2131099679;
        public static final int common_google_play_services_updating_text = 2131099680;
        public static final int common_google_play_services_wear_update_text = 2131099681;
        public static final int common_open_on_phone = 2131099682;
        public static final int common_signin_button_text = 2131099683;
        public static final int common_signin_button_text_long = 2131099684;
        public static final int confirm_delete = 2131099707;
        public static final int continue_text = 2131099708;
        public static final int custom = 2131099709;
        public static final int date_format = 2131099711;
        public static final int day = 2131099712;
        /**
         * Its value, assigned below as 2131099717, lies between day at 2131099712 and delete at
         * 2131099718, which matches its place by name.
         */
        public static final int default_text;
        public static final int delete = 2131099718;
        public static final int delete_all = 2131099719;
        public static final int delete_failed = 2131099720;
        public static final int delete_success = 2131099723;
        public static final int download = 2131099724;
        public static final int edit = 2131099725;
        public static final int end = 2131099726;
        public static final int enjoy_use_app = 2131099727;
        public static final int everyday = 2131099728;
        public static final int exit = 2131099729;
        public static final int failed = 2131099731;
        /**
         * feedback and five_stars, assigned 2131099732 and 2131099734 below, interleave with
         * failed, feedback_message and friday at 2131099731, 2131099733 and 2131099735, so their
         * values also follow name order.
         */
        public static final int feedback;
        public static final int feedback_message = 2131099733;
        public static final int five_stars;
        public static final int friday = 2131099735;
        public static final int from = 2131099736;
        public static final int history = 2131099739;
        public static final int install = 2131099742;
        public static final int instruction = 2131099743;
        public static final int it_is_free = 2131099744;
        public static final int language = 2131099745;
        public static final int later = 2131099746;
        public static final int loading = 2131099748;
        public static final int log = 2131099749;
        public static final int low_memory = 2131099750;
        public static final int menu = 2131099751;
        /**
         * model gets 2131099752 at run time, between menu at 2131099751 and monday at 2131099753.
         */
        public static final int model;
        public static final int monday = 2131099753;
        public static final int month = 2131099754;
        public static final int more_apps = 2131099756;
        public static final int mute = 2131099757;
        public static final int name = 2131099758;
        public static final int never = 2131099759;
        public static final int next = 2131099760;
        public static final int next_month = 2131099761;
        public static final int no = 2131099764;
        public static final int no_backup_data = 2131099765;
        public static final int no_thanks;
        public static final int not_really = 2131099767;
        public static final int notification_text = 2131099769;
        public static final int notification_time = 2131099770;
        public static final int now = 2131099771;
        public static final int off = 2131099772;
        public static final int ok = 2131099773;
        public static final int on = 2131099774;
        public static final int pause = 2131099778;
        public static final int please_download_from_here = 2131099789;
        public static final int press_again_to_exit = 2131099790;
        public static final int previous_month = 2131099791;
        public static final int rate_us = 2131099793;
        /**
         * rate_us_tip holds 2131099794, after rate_us at 2131099793 and before ready at
         * 2131099795, so the blank finals stay in step with their neighbours' values.
         */
        public static final int rate_us_tip;
        public static final int ready = 2131099795;
        public static final int recommend = 2131099796;
        public static final int refresh = 2131099797;
        public static final int remind = 2131099798;
        public static final int repeat = 2131099800;
        public static final int rest = 2131099802;
        public static final int restore = 2131099803;
        public static final int restore_failed = 2131099804;
        public static final int restore_successful = 2131099805;
        public static final int restore_tip = 2131099806;
        public static final int ringtone = 2131099807;
        public static final int saturday = 2131099809;
        public static final int save = 2131099810;
        public static final int schedule = 2131099811;
        public static final int search = 2131099812;
        /**
         * search_menu_title sorts after search by name, but it holds 2131099685, below every field
         * from add onward. By value it sits with status_bar_notification_info_overflow at
         * 2131099686, just before OS.
         */
        public static final int search_menu_title = 2131099685;
        public static final int seconds = 2131099813;
        public static final int seconds_short = 2131099814;
        public static final int select_date_format_title = 2131099815;
        public static final int set = 2131099816;
        public static final int setting = 2131099818;
        public static final int share = 2131099819;
        public static final int share_with_friend = 2131099820;
        public static final int silence = 2131099821;
        public static final int sort = 2131099822;
        public static final int start = 2131099823;
        public static final int status_bar_notification_info_overflow = 2131099686;
        public static final int success = 2131099824;
        public static final int sunday = 2131099825;
        public static final int text_copied = 2131099826;
        public static final int thursday = 2131099827;
        public static final int times = 2131099828;
        public static final int tip = 2131099829;
        public static final int tuesday = 2131099832;
        public static final int tutorial = 2131099833;
        public static final int uninstall = 2131099834;
        /**
         * version is the last blank final; it gets 2131099837 below, while its neighbours
         * uninstall and vibrate hold 2131099834 and 2131099838.
         */
        public static final int version;
        public static final int vibrate = 2131099838;
        public static final int wednesday = 2131099839;
        public static final int well_down = 2131099840;
        public static final int year = 2131099841;
        /**
         * yes closes the name order and holds 2131099842, one below the first abc_font_family_
         * value.
         */
        public static final int yes = 2131099842;

        static {
            // Each blank final in string has to be assigned exactly once here, or the class
            // does not compile. A value changed here reaches callers without recompiling them. A
            // change to an initialized field only reaches code compiled afterwards.
            OS = 2131099687;
            // The assignments follow the field declarations in name order. Reads of the
            // initialized fields are inlined and do not by themselves initialize string, so this
            // block typically runs the first time one of these eight fields is read.
            default_text = 2131099717;
            feedback = 2131099732;
            five_stars = 2131099734;
            model = 2131099752;
            no_thanks = 2131099766;
            rate_us_tip = 2131099794;
            version = 2131099837;
        }
    }

}
