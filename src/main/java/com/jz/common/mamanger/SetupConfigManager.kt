package com.jz.common.mamanger

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.jz.common.BaseCommonApplication
import com.jz.common.keel.model.dto.setupconfig.FindWorkerRepeatConfig
import com.jz.common.keel.model.dto.setupconfig.PublishRecruitmentConfig
import com.jz.common.keel.model.dto.setupconfig.RawSystemConfig
import com.jz.common.keel.model.dto.setupconfig.RawSystemConfigs
import com.jz.common.keel.model.dto.setupconfig.SetupConfigBean
import com.jz.common.keel.repo.CommonRepository

/**
 * The backend's configuration as last received, kept on the device: the keyed switches and
 * thresholds (service/system/config/keys, [RawSystemConfigs]) and the system configuration fields
 * (service/system/config, [SetupConfigBean]), both by the backend's key names; plus a few counters
 * and flags the app keeps itself. A value never received reads as the getter's default (0, off).
 */
object SetupConfigManager {
    private const val RAW = "raw."
    private const val FIELD = "field."
    private const val LOCAL = "local."

    /** The system configuration fields the app asks for (service/system/config). */
    private val SYSTEM_CONFIG_FIELDS = listOf(
        "custom_tel", "authentication_reward_bean_num", "change_job_bean", "browse_worker_config_time",
        "browse_recruit_config_time", "look_work_detail_count", "click_recruit_card_count",
        "click_detail_button_count", "find_work_king_kong_n", "ke_wechat_group_click_limit", "is_yp_user",
        "user_inner_inspection", "architecture_details_open_economical", "enterprise_details_open_economical",
        "block_for_dalta_to", "publish_recruitment_config", "jgj_find_worker_repeat_config",
        SetupConfigKey.FIELD_WECHAT_CUSTOMER_CONFIG,
    )

    private val gson = Gson()

    private val prefs
        get() = BaseCommonApplication.getInstance().getSharedPreferences("setup_config", Context.MODE_PRIVATE)

    // ---- saving what the backend sent ----

    /** Saves every keyed entry of [config] (its sys_value, by its key). */
    @JvmStatic
    fun saveSetupConfig(config: RawSystemConfig) {
        val configs = config.configs ?: return
        val tree = gson.toJsonTree(configs) as? JsonObject ?: return
        val edit = prefs.edit()
        for ((key, value) in tree.entrySet()) {
            val obj = value as? JsonObject ?: continue
            val v = obj.get("sys_value")
            if (v == null || v.isJsonNull) edit.remove(RAW + key) else edit.putString(RAW + key, v.asString)
        }
        edit.apply()
    }

    /** Saves every field of [config]; structures are kept as JSON text. */
    @JvmStatic
    fun saveSetupConfig(config: SetupConfigBean) {
        val edit = prefs.edit()
        for ((key, value) in config) {
            when (value) {
                null -> edit.remove(FIELD + key)
                is String -> edit.putString(FIELD + key, value)
                is Number -> edit.putString(FIELD + key, numberText(value))
                is Boolean -> edit.putString(FIELD + key, if (value) "1" else "0")
                else -> edit.putString(FIELD + key, gson.toJson(value))
            }
        }
        edit.apply()
    }

    /**
     * Asks the backend for every keyed entry and every system configuration field and keeps each
     * answer that came back (the main page asks at start); a failed answer keeps what was there.
     */
    @JvmStatic
    fun fetch() {
        CommonRepository.getRawSystemConfigByKey().subscribe({ resp ->
            if (resp.success()) resp.data?.let { saveSetupConfig(it) }
        }, {})
        CommonRepository.getSystemConfig().subscribe({ resp ->
            if (resp.success()) resp.data?.let { saveSetupConfig(it) }
        }, {})
    }

    /** Every key of [RawSystemConfigs], comma separated, for asking the backend for all of them. */
    @JvmStatic
    fun getRawSystemConfigAllKeys(): String = RawSystemConfigs::class.java.declaredFields
        .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
        .joinToString(",") { it.getAnnotation(SerializedName::class.java)?.value ?: it.name }

    /** Every system configuration field the app reads, comma separated. */
    @JvmStatic
    fun getSystemConfigAllField(): String = SYSTEM_CONFIG_FIELDS.joinToString(",")

    // ---- keyed switches and thresholds ----

    @JvmStatic
    val normJgjForceAuthN1: Int get() = rawInt(SetupConfigKey.KEY_NORM_JGJ_FORCE_AUTH_N_1)

    @JvmStatic
    val zoneJgjForceAuthN2: Int get() = rawInt(SetupConfigKey.KEY_ZONE_JGJ_FORCE_AUTH_N_2)

    @JvmStatic
    val browseRecruitMoreAlertN: Int get() = rawInt("jgj_browse_recruit_more_alert_n")

    @JvmStatic
    val browseRecruitLessAlertN: Int get() = rawInt("jgj_browse_recruit_less_alert_n")

    @JvmStatic
    val connectionWorkerAlertN: Int get() = rawInt("jgj_connection_worker_alert_n")

    @JvmStatic
    val browseWorkerGuideAlertNSwitch: Int get() = rawInt("jgj_browse_worker_guide_alert_n_switch")

    @JvmStatic
    fun getFindWorkerLookWorkerN(): Int = rawInt("jgj_worker_home_look_worker_n")

    @JvmStatic
    fun getFindWorkerCommunicateWorkerN(): Int = rawInt("jgj_worker_home_communicate_worker_n")

    /** How many times a day a job may be changed; -1 when never configured. */
    @JvmStatic
    fun getChangeJobsCountOfDay(): Int = rawInt(SetupConfigKey.KEY_CHANGE_JOBS_COUNT_OF_DAY, -1)

    @JvmStatic
    fun getBehalfPayTypeSwitch(): Int = rawInt(SetupConfigKey.KEY_BEHALF_PAY_TYPE_SWITCH)

    @JvmStatic
    fun getResumePromotionInterval(): Int = rawInt(SetupConfigKey.KEY_RESUME_PROMOTION_INTERVAL)

    val resumePromotionInterval: Int
        @JvmName("resumePromotionIntervalValue") get() = getResumePromotionInterval()

    @JvmStatic
    fun getResumeListDivider(): Int = rawInt("jgj_find_worker_insert_separator")

    val resumeListDivider: Int
        @JvmName("resumeListDividerValue") get() = getResumeListDivider()

    @JvmStatic
    fun getRecruitmentValidityDays(): Int = rawInt(SetupConfigKey.RECRUITMENT_VALIDITY_DAYS)

    val recruitmentValidityDays: Int
        @JvmName("recruitmentValidityDaysValue") get() = getRecruitmentValidityDays()

    @JvmStatic
    fun getPrivacyPopStyleSwitch(): Int = rawInt("privacy_pop_style_switch")

    val privacyPopStyleSwitch: Int
        @JvmName("privacyPopStyleSwitchValue") get() = getPrivacyPopStyleSwitch()

    @JvmStatic
    val partTimeSelectGuidePosition: Int get() = rawInt("jgj_guide_improve_part_work")

    @JvmStatic
    val jobDetailVerifySwitch: Boolean get() = rawInt(SetupConfigKey.JOB_DETAIL_VERIFY_SWITCH) == 1

    @JvmStatic
    val jgjRecruitShowDialogOrToast: Int get() = rawInt("jgj_publish_recruit_show_dialog_or_toast")

    @JvmStatic
    val jgjFindWorkerFilterEmploymentType: Boolean get() = rawInt("jgj_find_worker_filter_employment_type") == 1

    @JvmStatic
    val jgjChargePageABTest: Int get() = rawInt("jgj_charge_page_active_tab_ab_test")

    @JvmStatic
    fun getWorkSynthesisAB(): Int = rawInt("sdzp_work_home_synthesis_ab")

    @JvmStatic
    fun getWorkDetailGuideChatSecond(): Int = rawInt("work_detail_guide_chat_pop_second")

    @JvmStatic
    fun getWorkDayGuide(): Boolean = rawInt(SetupConfigKey.KEY_WORK_DAY_GUIDE) == 1

    @JvmStatic
    fun getStickWorkerFreeCallTimes(): Int = rawInt(SetupConfigKey.KEY_STICK_WORKER_FREE_CALL_TIMES)

    /** Seconds between job reminders. */
    @JvmStatic
    fun getJobNoticeIntervalTime(): Long = rawLong(SetupConfigKey.KEY_JOB_NOTICE_INTERVAL_TIME)

    /** Seconds the new-job tip stays. */
    @JvmStatic
    fun getFindWorkNewRecruitStayTime(): Int = rawInt("jgj_find_work_new_recruit_tips_stay_time")

    @JvmStatic
    fun getCallWarmReminderSwitch(): Int = rawInt(SetupConfigKey.KEY_CALL_WARM_REMINDER_SWITCH)

    @JvmStatic
    fun getAttentionWechatStreamerJumpLink(): String = raw("jgj_attention_wechat_streamer_jump_link") ?: ""

    /** The crash air bag's configuration (a JSON list), "" when none. */
    @JvmStatic
    fun getAppCrashAriBagConfigInfo(): String = raw(SetupConfigKey.KEY_APP_CRASH_AIR_BAG) ?: ""

    /** The worker card A/B split as "a:b" ("0:1" B only, "1:0" A only). */
    @JvmStatic
    fun getABTestForWorker(): String = raw("ab_test_worker_611") ?: ""

    @JvmStatic
    val findWorkerListItemCloseBtnSwitch: Int get() = rawInt("find_worker_show_uninterested_close_button")

    @JvmStatic
    fun isShowWorkCardClose(): Boolean = rawInt("find_work_show_uninterested_close_button") == 1

    @JvmStatic
    fun getJoinLocalGroupN(): Int = rawInt("jgj_join_local_group_n")

    @JvmStatic
    fun getCompetitiveWorkTypeSelectRecommendForOldUser(): Int = rawInt("rec_work_type_switch")

    /** Months between two showings of the recommendation tip. */
    @JvmStatic
    fun getRecommendTipDialogConfigN(): Int = rawInt("find_work_recommend_tip_interval_time")

    @JvmStatic
    val userEasyContactSwitch: Int get() = rawInt("easy_contact_intercept_switch")

    // ---- system configuration fields ----

    /** The customer service phone number. */
    @JvmStatic
    fun getCustomTelConfig(): String = field("custom_tel") ?: ""

    /** Beans given for completing real-name authentication. */
    @JvmStatic
    fun getAuthenticationRewardBeanNum(): Int = fieldInt("authentication_reward_bean_num")

    /** Beans one change of a published job costs. */
    @JvmStatic
    fun getChangeJobBean(): Int = fieldInt("change_job_bean")

    /** Seconds of browsing for the worker-side browse task. */
    @JvmStatic
    fun getBrowseWorkerConfigTime(): Int = fieldInt("browse_worker_config_time")

    /** Seconds of browsing for the recruiter-side browse task. */
    @JvmStatic
    fun getBrowseRecruitConfigTime(): Long = fieldInt("browse_recruit_config_time").toLong()

    @JvmStatic
    fun getLookWorkDetailCount(): Int = fieldInt("look_work_detail_count")

    @JvmStatic
    fun getClickRecruitCardCount(): Int = fieldInt("click_recruit_card_count")

    @JvmStatic
    fun getClickDetailButtonCount(): Int = fieldInt("click_detail_button_count")

    @JvmStatic
    fun getFindWorkKingKongNConfig(): Int = fieldInt("find_work_king_kong_n")

    @JvmStatic
    fun getKeYWechatGroupClickLimit(): Int = fieldInt("ke_wechat_group_click_limit")

    @JvmStatic
    fun isYpUser(): Int = fieldInt("is_yp_user")

    @JvmStatic
    fun getUserInnerInspection(): Boolean = fieldInt("user_inner_inspection") == 1

    @JvmStatic
    val architectureDetailsOpenEconomical: Boolean get() = fieldInt("architecture_details_open_economical") == 1

    @JvmStatic
    val enterpriseDetailsOpenEconomical: Boolean get() = fieldInt("enterprise_details_open_economical") == 1

    /** Whether features are blocked for this user (the backend's rights-blocking decision). */
    @JvmStatic
    val blockForDaltaTo: Boolean get() = fieldInt("block_for_dalta_to") == 1

    @JvmStatic
    fun getPublishRecruitmentConfig(): PublishRecruitmentConfig? = fieldJson("publish_recruitment_config")

    /** Saves the publishing configuration read from its own call. */
    @JvmStatic
    fun savePublishRecruitmentConfig(config: PublishRecruitmentConfig?) {
        if (config == null) prefs.edit().remove(FIELD + "publish_recruitment_config").apply()
        else prefs.edit().putString(FIELD + "publish_recruitment_config", gson.toJson(config)).apply()
    }

    @JvmStatic
    fun getFindWorkerRepeat(): FindWorkerRepeatConfig? = fieldJson("jgj_find_worker_repeat_config")

    // ---- kept by the app ----

    @JvmStatic
    fun getJoinWechatGroupClickCount(): Int = prefs.getInt(LOCAL + "join_wechat_group_click_count", 0)

    @JvmStatic
    fun saveJoinWechatGroupClickCount(count: Int) =
        prefs.edit().putInt(LOCAL + "join_wechat_group_click_count", count).apply()

    @JvmStatic
    fun setHasJobRecruit(has: Boolean) = prefs.edit().putBoolean(LOCAL + "has_job_recruit", has).apply()

    @JvmStatic
    fun hasJobRecruit(): Boolean = prefs.getBoolean(LOCAL + "has_job_recruit", false)

    @JvmStatic
    fun getNewGiftActivityValid(): Boolean = prefs.getBoolean(LOCAL + "new_gift_activity_valid", false)

    val newGiftActivityValid: Boolean
        @JvmName("newGiftActivityValidValue") get() = getNewGiftActivityValid()

    @JvmStatic
    fun saveNewGiftActivityValid(valid: Boolean) =
        prefs.edit().putBoolean(LOCAL + "new_gift_activity_valid", valid).apply()

    /** Where in the list the guide to complete the resume shows (from guide_position_n). */
    @JvmStatic
    val guidePerfectConfig: Int get() = prefs.getInt(LOCAL + "guide_perfect_position", 0)

    @JvmStatic
    fun saveGuidePerfectConfig(position: Int) = prefs.edit().putInt(LOCAL + "guide_perfect_position", position).apply()

    /** Whether the user has already been told how calls are placed. */
    @JvmStatic
    fun getCallPhoneTipsRecord(): Boolean = prefs.getBoolean(LOCAL + "call_phone_tips", false)

    @JvmStatic
    fun saveCallPhoneTipsRecord(shown: Boolean) = prefs.edit().putBoolean(LOCAL + "call_phone_tips", shown).apply()

    /** The raw text of a keyed configuration entry, or null when none was received. */
    @JvmStatic
    fun raw(key: String): String? = prefs.getString(RAW + key, null)

    /** The raw text of a system configuration field, or null when none was received. */
    @JvmStatic
    fun field(key: String): String? = prefs.getString(FIELD + key, null)

    private fun rawInt(key: String, default: Int = 0): Int = raw(key)?.trim()?.let { toInt(it) } ?: default

    private fun rawLong(key: String): Long = raw(key)?.trim()?.toDoubleOrNull()?.toLong() ?: 0L

    private fun fieldInt(key: String): Int = field(key)?.trim()?.let { toInt(it) } ?: 0

    private inline fun <reified T> fieldJson(key: String): T? = field(key)?.let {
        try {
            gson.fromJson(it, T::class.java)
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun toInt(text: String): Int? = text.toIntOrNull() ?: text.toDoubleOrNull()?.toInt()

    private fun numberText(n: Number): String =
        if (n.toDouble() == Math.floor(n.toDouble()) && !n.toDouble().isInfinite()) n.toLong().toString() else n.toString()
}
