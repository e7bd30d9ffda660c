/*
 * Gathers string constants in one object so every caller shares a single spelling of each value.
 * Each is a const val, so its string is inlined at every use site and a changed value only reaches
 * callers once they are recompiled. Every value shown is distinct and none is computed, so the
 * object holds no state and needs no set-up order. The constant names follow no single rule, so a
 * key has to be traced by its string value and not by its name.
 */
package com.jz.common.mamanger

/**
 * 配置项 key
 *
 */
object SetupConfigKey {

    const val KEY_DAILY_FLOW_SWITCH = "daily_flow_switch"
    const val KEY_CHANGE_JOBS_COUNT_OF_DAY = "change_jobs_count_of_day"
    // 是否显示本周同步或者指定日期同步待补报出勤
    const val KEY_WORK_DAY_GUIDE = "work_day_guide"

    /**
     * The _1 and _2 endings are part of the stored strings, so this pair only keeps its numbering
     * if the constant names and values change together.
     */
    const val KEY_NORM_JGJ_FORCE_AUTH_N_1 = "jgj_force_auth_n_1"

    //劳务认证+切换工种 开关
    const val KEY_ZONE_JGJ_FORCE_AUTH_N_2 = "jgj_force_auth_n_2"

    const val KEY_LARGE_RECHARGE_PACKAGE = "jumbo_package"
    const val NEW_MIND_CUSTOMER = "new_mind_customer"//新用户客服组件配置
    /**
     * Prefixes are mixed here, with KEY_, none, SLS_ and FIELD_ all used for the same kind of
     * value, so a prefix says nothing about how a value is read.
     */
    const val RECRUITMENT_VALIDITY_DAYS = "findjob_validity_day"
    const val IMPLEMENT_RIGHTS_BLOCKING = "implement_rights_blocking"
    const val CLIENT_CLICK_LIMIT_INTERVAL = "client_click_limit_interval"
    /**
     * The value "button_text" shares nothing with the constant's name, so searching by the name
     * alone misses places that use the raw string.
     */
    const val KEY_RECRUIT_OVERVIEW_BUTTON_TEXT = "button_text"
    const val KEY_CALL_WARM_REMINDER_SWITCH = "call_warm_reminder_switch"

    const val KEY_BEHALF_PAY_TYPE_SWITCH = "behalf_pay_type_switch_popup"//代发方式需要

    const val KEY_RESUME_PROMOTION_INTERVAL = "resume_promotion_interval"
    const val KEY_CLEAR_ADVERTISING_TIMER_SECONDS = "clear_advertising_timer_seconds"
    //岗位审核开关
    const val JOB_DETAIL_VERIFY_SWITCH = "job_detail_verify_switch"
    const val KEY_FIND_JOB_CALL_PHONE_BOX_SWITCH = "findjob_callphone_box_switch"

    const val GUIDE_TO_SUPPLEMENT_REAL_NAME_PHOTO = "guide_to_supplement_realname_photo"

    const val NOTIFY_THE_AUTHORITY = "notify_the_authority"

    const val KEY_JOB_NOTICE_INTERVAL_TIME = "job_notice_interval_time"

    /**
     * As with "button_text", this value is generic and unrelated to the constant's name.
     */
    const val RESUME_BUTTON_OPTION = "button_info"

    /**
     * The explicit String type on some constants changes nothing, because a const val string
     * literal is already inferred as String.
     */
    const val KEY_STICK_WORKER_FREE_CALL_TIMES: String = "stick_worker_free_call_times"

    /**
     * String comparison in Kotlin is case-sensitive, so the capital C here, like "Weaken" below,
     * must be kept exactly.
     */
    const val COMPLETE_JOB_TYPE_POPUP_SWITCH: String = "Complete_job_type_popup_switch"

    /**
     * This value and the one below use camelCase rather than snake_case, so changing them to match
     * the rest would give different strings.
     */
    const val KEY_H5_CACHE_CONFIG: String = "h5CacheConfig"

    const val KEY_FIND_JOB_RESUME_TIMER_SECONDS: String = "findJob_resume_timer_seconds"


    const val KEY_APP_CRASH_AIR_BAG = "app_crash_air_bag"

    const val POPUP_FIND_WORKER_VIP_NEW_OLD_USER: String = "popup_find_worker_vip_new_old_user"

    const val KEY_JOB_FLOW_API_TYPE: String = "job_flow_apitype"

    const val KEY_WEAKEN_MESSAGE_PROMPTS: String = "Weaken_message_prompts"

    //找人首页推荐提示弹框时间配置
    const val KEY_FIND_WORK_RECOMMEND_TIP_INTERVAL_TIME = "find_work_recommend_tip_interval_time"

    const val KEY_XS_CHOOSE_VERIFIED = "xs_choose_verified"

    const val KEY_XS_CHOOSE_BANKCARD = "xs_choose_bankcard"

    const val KEY_FIRST_RECORD_REWARD:String ="first_work_record_integral"

    //wangshangbankopentip配置
    const val KEY_TEXT_SALARY_WS_BANK_OPEN_TIP = "text_salary_wangshangbank_open_tip"

    const val KEY_SWITCH_JGJ_BOSS_EXCHANGE_WORKER_CARD = "jgj_boss_exchange_worker_card_switch"



    /**
     * The stored string has no "limit" part even though the constant name does.
     */
    const val KEY_GROUP_CHAT_BUTTON_LIMIT = "group_chat_button"
    //群聊人数上限
    const val KEY_GROUP_PERSON_MAX_NUM = "group_person_max_num"

    //保存/收款隐藏
    const val KEY_SAVE_MONEY_HIDDEN = "sdzp_mine_save_money_hidden"
    /**
     * This value is kept letter for letter; changing its spelling would give a different string
     * from the one already in use.
     */
    const val KEY_FIND_WORK_NEARBY_SWITCH = "nearby_informaiton_flow_switch"
    const val KEY_JGJ_OPEN_WECHAT_NOTIFICATION = "sdzp_open_wechat_notification"

    // 是否展示关于分享的相关的功能  业务侧可开关
    const val KEY_JGJ_SHARE_BUTTON_OFF = "share_button_off"
    //找人建立人脉后提示文案 n 1
    const val KEY_JGJ_CONNECTION_WORKER_ALERT_N = "jgj_connection_worker_alert_n"
    //查看人脉别页面进工作圈后提示文案 n 2
    const val KEY_JGJ_WORKER_HOME_LOOK_WORKER_N = "jgj_worker_home_look_worker_n"
    const val KEY_JGJ_BROWSE_RECRUIT_LESS_ALERT_N = "jgj_browse_recruit_less_alert_n"
    const val KEY_JGJ_BROWSE_RECRUIT_MORE_ALERT_N = "jgj_browse_recruit_more_alert_n"
    //异常浏览人选但不问不约引导文案 n
    const val KEY_JGJ_BROWSE_WORKER_GUIDE_ALERT_N_SWITCH = "jgj_browse_worker_guide_alert_n_switch"
    //域名白名单
    const val KEY_JGJ_DOMAIN_WHITELIST = "jgj_domain_whitelist"
    //工作圈弹窗引导文案 n
    const val KEY_JGJ_WORKER_HOME_COMMUNICATE_WORKER_N = "jgj_worker_home_communicate_worker_n"
    const val KEY_WORK_RECORD_ALERT_GAP = "work_record_alert_gap"

    //新用户广告是否展示
    const val KEY_SWITCH_NEW_USER_AD = "switch_new_user_ad"

    const val KEY_SWITCH_ROLE_TYPE_GROUP_B_N = "switch_role_type_group_b_n"

    //查看真实文案 n 1
    const val KEY_JGJ_CONTACT_REAL_ALERT_N_1 = "jgj_contact_real_alert_n_1"
    //查看真实文案 n 2
    const val KEY_JGJ_CONTACT_REAL_ALERT_N_2 = "jgj_contact_real_alert_n_2"
    //通讯录拦截开关
    const val KEY_JGJ_USER_EASY_CONTACT_SWITCH = "easy_contact_intercept_switch"
    /**
     * The digits belong to the stored string itself, so changing them names a different entry.
     */
    const val KEY_AB_TEST_WORKER = "ab_test_worker_611"

    const val KEY_RENEWAL_JOB_GUIDE_PURCHASE_VIP_COPYWRITING = "renewal_job_guide_purchase_vip_copywriting"

    const val SLS_LEVEL = "sls_level"
    const val KEY_PRIVACY_POP_STYLE_SWITCH = "privacy_pop_style_switch"

    const val KEY_RESUME_DIVIDER = "jgj_find_worker_insert_separator"

    const val KEY_PUBLISH_RECRUIT_REMOVE_ADVERTISE = "publish_recruit_remove_advertise"
    //发布岗位卡片排列组合
    const val SLS_PUBLISH_CARD_GROUP = "publish_card_group_a"


    /**
     * These two use a FIELD_ prefix but are plain string constants exactly like the KEY_ ones.
     */
    const val FIELD_LOGIN_PAGE = "login_page"
    const val FIELD_WECHAT_CUSTOMER_CONFIG = "wechat_customer_config"

     /**
      * The extra indentation on this line does not affect the constant.
      */
     const val WORK_TYPE_SUGGESTIONS_FOR_POST_JOB = "jgj_publish_job_work_type_suggestions_config"


    /**
     * The names end in ONE and TWO while the values end in _1 and _2, so renumbering one side
     * without the other breaks the match.
     */
    const val KEY_JGJ_RECRUIT_EQUITY_TIPS_ARCHITECTURE_WORK_TYPE_ONE = "jgj_recruit_equity_tips_architecture_work_type_1"
    const val KEY_JGJ_RECRUIT_EQUITY_TIPS_ARCHITECTURE_WORK_TYPE_TWO = "jgj_recruit_equity_tips_architecture_work_type_2"
    const val KEY_JGJ_RECRUIT_EQUITY_TIPS_ENTERPRISE_WORK_TYPE = "jgj_recruit_equity_tips_enterprise_work_type"
    const val KEY_JGJ_RECRUIT_EQUITY_TIPS_NO_WORK_TYPE = "jgj_recruit_equity_tips_no_work_type"

    const val SLOGAN_DISPLAY_TIME = "slogan_display_time"


    /**
     * These two values differ only by "find_work" against "find_worker", so a one-letter slip
     * would swap them.
     */
    const val KEY_FIND_WORK_SHOW_UNINTERESTED_CLOSE_BUTTON = "find_work_show_uninterested_close_button"
    const val KEY_JGJ_FIND_WORKER_SHOW_UNINTERESTED_CLOSE_BUTTON = "find_worker_show_uninterested_close_button"

    const val KEY_WORK_DETAIL_GUIDE_CHAT_POP_SECOND = "work_detail_guide_chat_pop_second"

    const val KEY_JGJ_CHARGE_PAGE_ACTIVE_TAB_AB_TEST = "jgj_charge_page_active_tab_ab_test"

    /**
     * The value "common_word" does not follow from the constant name, so it must be found by its
     * string.
     */
    const val KEY_MESSAGE_SHORTCUT_WORD_DATA = "common_word"

    const val KEY_JGJ_ATTENTION_WECHAT_STREAMER_JUMP_LINK = "jgj_attention_wechat_streamer_jump_link"

    const val KEY_GIVE_BEAN_BY_INVITE = "welfare_invite_givebeans_switch"


    const val KEY_APP_THEME = "app_theme"

    const val FUNCTION_CONFIG = "function_config"
    const val JGJ_JOB_DETAIL_POPUP_TIME_CONFIG = "jgj_job_detail_popup_time_config"
    const val KEY_BROWSE_RECRUIT_GET_RESUME_EXPOSE = "jgj_browse_recruit_get_resume_expose"
    const val KEY_BROWSE_WORKER_GET_RECRUIT_EXPOSE = "jgj_browse_worker_get_recruit_expose"
    const val KEY_DISPLAY_SUBSCRIBE_AFTER_JOBS = "display_subscribe_after_jobs"
    const val KEY_FIND_WORKER_REPEAT = "jgj_find_worker_repeat"
    /**
     * This constant's name and its value "home_diamond_district_show_threshold" share no words, so
     * a search by either finds only half of the uses.
     */
    const val KEY_FIND_WORK_KING_KONG_SHOW_CONFIG = "home_diamond_district_show_threshold"
    const val KEY_GET_GPS_PERMISSION_NOT_SHOW_REASON_DIALOG = "get_gps_permission_not_show_reason_dialog"
    const val KEY_JGJ_BANNER_DISPLAY_STAY_TIME = "jgj_banner_display_stay_time_for_rank"
    const val KEY_JGJ_FIND_WORKER_FILTER_EMPLOYMENT_TYPE = "jgj_find_worker_filter_employment_type"
    const val KEY_JGJ_FIND_WORK_CHANGE_WORK_STATUS_DIALOG_CONFIG = "jgj_find_work_change_work_status_dialog_config"
    const val KEY_JGJ_FIND_WORK_NEW_RECRUIT_TIPS_STAY_TIME = "jgj_find_work_new_recruit_tips_stay_time"
    const val KEY_JGJ_JOIN_LOCAL_GROUP_N = "jgj_join_local_group_n"
    const val KEY_JGJ_PUBLISH_RECRUIT_SHOW_DIALOG_OR_TOAST = "jgj_publish_recruit_show_dialog_or_toast"
    const val KEY_JGJ_WORK_DETAIL_LOOK_RECRUIT_GET_AWARD = "jgj_work_detail_look_recruit_get_award"
    const val KEY_JGJ_WORK_HOME_SYNTHESIS_AB = "jgj_work_home_synthesis_ab"
    const val KEY_MY_BANK_AUTH_SWITCH = "my_bank_auth_switch"
    const val KEY_PACKAGES_AND_CLIPBOARD = "packages_and_clipboard_switch"
    const val KEY_PART_TIME_SELECT_GUIDE = "jgj_guide_improve_part_work"
    const val KEY_REALNAME_AUTH_SEND_BEAN = "realname_auth_send_bean"
    const val KEY_RECRUITMENT_DETAILS_OPEN_ECONOMICAL_NEW = "recruitment_details_open_economical_new"
    const val KEY_SAFE_PHONE_NUMBER_SEGMENTS = "safe_phone_number_segments"
    /**
     * This short value is unrelated to the long constant name.
     */
    const val KEY_WORK_COMPETITIVE_WORK_TYPE_SELECT_RECOMMEND = "rec_work_type_switch"
    /**
     * These six form two sets of count, desc and unit, one set for "open" and one for "trans", so
     * adding a field to one set usually means adding it to the other.
     */
    const val KEY_WS_BANK_OPEN_AWARD_COUNT = "ws_bank_open_award_count"
    const val KEY_WS_BANK_OPEN_AWARD_DESC = "ws_bank_open_award_desc"
    const val KEY_WS_BANK_OPEN_AWARD_UNIT = "ws_bank_open_award_unit"
    const val KEY_WS_BANK_TRANS_AWARD_COUNT = "ws_bank_trans_award_count"
    const val KEY_WS_BANK_TRANS_AWARD_DESC = "ws_bank_trans_award_desc"
    const val KEY_WS_BANK_TRANS_AWARD_UNIT = "ws_bank_trans_award_unit"
}
