/*
 * Turns named analytics calls into Meerkat reports through two private steps: each vararg method
 * hands its arguments to report, which flattens them into one parameter map, while the
 * fixed-signature methods build that map themselves. Both paths end in send, which adds the user
 * id and default page and picks the delivery call. The class keeps no state, so the single
 * instance handed out by initialize can be shared by any caller. Several public methods report the
 * same event name and differ only in delivery or in leaving out the user id.
 */
package com.jz.common.meerkat.event

import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap

/**
 * The app's named analytics events. Each call reports one event to [Meerkat] under the snake-case
 * form of its name (clickButton reports "click_button"); the "Realtime"/"Instant" forms ask for
 * immediate delivery. Arguments that are maps are merged into the event's parameters; the others
 * are kept in call order as param_1, param_2 …; every event carries the user id (except
 * clickButtonNoUserId) and, when not given, the current page.
 */
class AppMarKEventUtil private constructor() {

    /**
     * Every method in this list forwards to report, and only the event name and the two flags
     * differ; for example chooseRole(mapOf("from" to 2), "home") reports choose_role with from=2
     * and param_1="home", plus user_id and the current page.
     */
    fun chooseRole(vararg args: Any?) = report("choose_role", args, realtime = false, withUser = true)
    fun clickBanner(vararg args: Any?) = report("click_banner", args, realtime = false, withUser = true)
    /**
     * When a call passes exactly two strings or nulls, an Int and a string or null, Kotlin picks
     * the fixed four-argument clickButton below instead, and that one names its keys rather than
     * numbering them.
     */
    fun clickButton(vararg args: Any?) = report("click_button", args, realtime = false, withUser = true)
    fun clickButtonMessage(vararg args: Any?) = report("click_button_message", args, realtime = false, withUser = true)
    /**
     * Uses the same event name as clickButton, but send skips the user_id entry, so the report
     * carries no user id unless an argument map supplies one.
     */
    fun clickButtonNoUserId(vararg args: Any?) = report("click_button", args, realtime = false, withUser = false)
    /**
     * This method and clickButtonRealtime below differ only in spelling and behave identically,
     * both sending click_button for immediate delivery.
     */
    fun clickButtonRealTime(vararg args: Any?) = report("click_button", args, realtime = true, withUser = true)
    fun clickButtonRealtime(vararg args: Any?) = report("click_button", args, realtime = true, withUser = true)
    fun clickChargeBean(vararg args: Any?) = report("click_charge_bean", args, realtime = false, withUser = true)
    fun clickInfo(vararg args: Any?) = report("click_info", args, realtime = false, withUser = true)
    fun clickLogin(vararg args: Any?) = report("click_login", args, realtime = false, withUser = true)
    fun clickLoginInDialog(vararg args: Any?) = report("click_login_in_dialog", args, realtime = false, withUser = true)
    fun clickMenu(vararg args: Any?) = report("click_menu", args, realtime = false, withUser = true)
    fun clickPaymentBean(vararg args: Any?) = report("click_payment_bean", args, realtime = false, withUser = true)
    fun clickRecritMainPublishBtn(vararg args: Any?) = report("click_recrit_main_publish_btn", args, realtime = false, withUser = true)
    fun clickRecruitmentInfo(vararg args: Any?) = report("click_recruitment_info", args, realtime = false, withUser = true)
    /**
     * Reports the same click_recruitment_info event as clickRecruitmentInfo, only through the
     * realtime call.
     */
    fun clickRecruitmentInfoInstant(vararg args: Any?) = report("click_recruitment_info", args, realtime = true, withUser = true)
    fun clickShare(vararg args: Any?) = report("click_share", args, realtime = false, withUser = true)
    fun clickTab(vararg args: Any?) = report("click_tab", args, realtime = false, withUser = true)
    fun clickUpgradeApp(vararg args: Any?) = report("click_upgrade_app", args, realtime = false, withUser = true)
    fun collectRecruitInfo(vararg args: Any?) = report("collect_recruit_info", args, realtime = false, withUser = true)
    fun displayBanner(vararg args: Any?) = report("display_banner", args, realtime = false, withUser = true)
    fun displayBusinessCard(vararg args: Any?) = report("display_business_card", args, realtime = false, withUser = true)
    fun displayRecruitmentInfo(vararg args: Any?) = report("display_recruitment_info", args, realtime = false, withUser = true)
    fun evaluateWorkDetail(vararg args: Any?) = report("evaluate_work_detail", args, realtime = false, withUser = true)
    fun kitsWorkDetail(vararg args: Any?) = report("kits_work_detail", args, realtime = false, withUser = true)
    fun novelClickBack(vararg args: Any?) = report("novel_click_back", args, realtime = false, withUser = true)
    fun novelShowPage(vararg args: Any?) = report("novel_show_page", args, realtime = false, withUser = true)
    fun onFuncClick(vararg args: Any?) = report("on_func_click", args, realtime = false, withUser = true)
    fun onFuncShow(vararg args: Any?) = report("on_func_show", args, realtime = false, withUser = true)
    fun onPayPopupResult(vararg args: Any?) = report("on_pay_popup_result", args, realtime = false, withUser = true)
    fun onWorkTypeSearchResultClick(vararg args: Any?) = report("on_work_type_search_result_click", args, realtime = false, withUser = true)
    fun publishBusinessCard(vararg args: Any?) = report("publish_business_card", args, realtime = false, withUser = true)
    fun publishRecruitmentInfo(vararg args: Any?) = report("publish_recruitment_info", args, realtime = false, withUser = true)
    fun publishRecruitmentInfoResult(vararg args: Any?) = report("publish_recruitment_info_result", args, realtime = false, withUser = true)
    fun reportClickCompleteInGuid(vararg args: Any?) = report("report_click_complete_in_guid", args, realtime = false, withUser = true)
    fun reportClickPayForSpeedDialPrivilege(vararg args: Any?) = report("report_click_pay_for_speed_dial_privilege", args, realtime = false, withUser = true)
    fun reportClickStickyRecruitmentPay(vararg args: Any?) = report("report_click_sticky_recruitment_pay", args, realtime = false, withUser = true)
    fun reportClickStickyRecruitmentUserGuide(vararg args: Any?) = report("report_click_sticky_recruitment_user_guide", args, realtime = false, withUser = true)
    fun reportGroupBombPaymentResult(vararg args: Any?) = report("report_group_bomb_payment_result", args, realtime = false, withUser = true)
    fun reportPkgPaymentResult(vararg args: Any?) = report("report_pkg_payment_result", args, realtime = false, withUser = true)
    fun reportRecordClick(vararg args: Any?) = report("report_record_click", args, realtime = false, withUser = true)
    fun reportSpeedDialogPrivilegesPayResult(vararg args: Any?) = report("report_speed_dialog_privileges_pay_result", args, realtime = false, withUser = true)
    fun reportStickyRecruitmentDisplay(vararg args: Any?) = report("report_sticky_recruitment_display", args, realtime = false, withUser = true)
    fun reportStickyRecruitmentPayResult(vararg args: Any?) = report("report_sticky_recruitment_pay_result", args, realtime = false, withUser = true)
    fun resolveShareAction(vararg args: Any?) = report("resolve_share_action", args, realtime = false, withUser = true)
    fun searchRegion(vararg args: Any?) = report("search_region", args, realtime = false, withUser = true)
    fun searchWorkCardByCities(vararg args: Any?) = report("search_work_card_by_cities", args, realtime = false, withUser = true)
    fun showAppMsgItem(vararg args: Any?) = report("show_app_msg_item", args, realtime = false, withUser = true)
    fun showDetainmentPopup(vararg args: Any?) = report("show_detainment_popup", args, realtime = false, withUser = true)
    fun showEvaluateInfoModal(vararg args: Any?) = report("show_evaluate_info_modal", args, realtime = false, withUser = true)
    fun showInfo(vararg args: Any?) = report("show_info", args, realtime = false, withUser = true)
    fun showInfoForCardView(vararg args: Any?) = report("show_info_for_card_view", args, realtime = false, withUser = true)
    fun showModal(vararg args: Any?) = report("show_modal", args, realtime = false, withUser = true)
    fun showPayPopup(vararg args: Any?) = report("show_pay_popup", args, realtime = false, withUser = true)
    fun subRecruitTypes(vararg args: Any?) = report("sub_recruit_types", args, realtime = false, withUser = true)
    fun switchTab(vararg args: Any?) = report("switch_tab", args, realtime = false, withUser = true)
    fun viewPage(vararg args: Any?) = report("view_page", args, realtime = false, withUser = true)
    fun visitPage(vararg args: Any?) = report("visit_page", args, realtime = false, withUser = true)
    /**
     * Sends the same visit_page event as visitPage, delivered through the realtime call.
     */
    fun visitPageRealtime(vararg args: Any?) = report("visit_page", args, realtime = true, withUser = true)
    fun visitPageRecord(vararg args: Any?) = report("visit_page_record", args, realtime = false, withUser = true)
    fun visitPageSticky(vararg args: Any?) = report("visit_page_sticky", args, realtime = false, withUser = true)
    fun visitPageWorkDetail(vararg args: Any?) = report("visit_page_work_detail", args, realtime = false, withUser = true)

    /** An event of the caller's own name and parameters. */
    fun generalMarkEvent(name: String, params: Map<String, Any?>?) = send(name, MeerkatMap().appendAll(params), false, true)

    /**
     * Identical to generalMarkEvent except that send uses Meerkat.onEventRealtime; the caller's
     * map supplies every key, and send then adds user_id and page as it does for all events.
     */
    fun generalMarkEventInstant(name: String, params: Map<String, Any?>?) =
        send(name, MeerkatMap().appendAll(params), true, true)

    /** A button of a page's group of components. */
    fun clickButton(groupPageId: String?, componentId: String?, componentType: Int, block: String?) =
        send("click_button", MeerkatMap()
            .append("page", groupPageId).append("button_name", componentId)
            .append("seat", componentType).append("block", block), false, true)

    /** The outcome of a worker contacting a foreman about a job. */
    fun contactForeman(
        operationId: Int,
        is_page: String?,
        operationType: Any?,
        pay_child: Boolean,
        is_success: Any?,
        cardTips: Any? = null,
        isTop: Any? = null,
        req_send_source: Any? = null,
    ) = send("contact_foreman", MeerkatMap()
        .append("info_id", operationId).append("page", is_page).append("operation_type", operationType)
        .append("pay_child", pay_child).append("is_success", is_success).append("card_tips", cardTips)
        .append("is_top", isTop).append("req_send_source", req_send_source), true, true)

    /** The outcome of a foreman contacting a worker. */
    fun contactWorker(operationId: Int, operationType: Any?, isSuccess: Any?) =
        send("contact_worker", MeerkatMap()
            .append("info_id", operationId).append("operation_type", operationType)
            .append("is_success", isSuccess), true, true)

    /** The worker's evaluation of a job after contacting its foreman. */
    fun evaluateRecruitmentInfo(
        pageNo: String?,
        pid: Int,
        recommendRate: Any?,
        evaluationWordIdList: List<Any?>?,
        typeRate: Any?,
    ) = send("evaluate_recruitment_info", MeerkatMap()
        .append("page", pageNo).append("info_id", pid).append("recommend_rate", recommendRate)
        .append("evaluation_word_ids", evaluationWordIdList).append("type_rate", typeRate), false, true)

    /** A log-type event, with extra parameters. */
    fun logReportEvent(event: String, id: Any?, block: String?, expand: Map<String, Any?>? = null) =
        send("log_report", MeerkatMap()
            .append("event", event).append("id", id).append("block", block).appendAll(expand), false, true)

    /**
     * Flattens the varargs into one map in argument order. Map arguments are copied key by key
     * with their keys turned to text, so a null key becomes "null"; every other argument, null
     * included, takes the next number. For (mapOf("a" to 1), "x", null, mapOf("b" to 2)) the
     * result is a=1, param_1="x", param_2 set to null, b=2. Later writes win, so a map key such as
     * param_1, or a key repeated across maps, replaces what came before it.
     */
    private fun report(name: String, args: Array<out Any?>, realtime: Boolean, withUser: Boolean) {
        val map = MeerkatMap()
        var i = 0
        for (a in args) {
            if (a is Map<*, *>) {
                // A map argument that supplies user_id or page overrides the values send would
                // add, because send copies this map after the user id and checks for page
                // afterwards.
                for ((k, v) in a) map[k.toString()] = v
            } else {
                // Incremented before use, so numbering starts at param_1 and only non-map
                // arguments advance it.
                i++
                map["param_$i"] = a
            }
        }
        send(name, map, realtime, withUser)
    }

    /**
     * Builds the final parameters in a fixed order, user id first and then the caller's map, so a
     * user_id in that map replaces the looked-up one.
     */
    private fun send(name: String, map: MeerkatMap, realtime: Boolean, withUser: Boolean) {
        val params = MeerkatMap()
        // A user id that does not parse as a number is reported as 0; for example " 42 " becomes
        // 42 after trimming, and "" becomes 0.
        if (withUser) params["user_id"] = stringToInteger(Meerkat.getAppInfo().userId)
        params.putAll(map)
        // Falls back to the page current at sending time only when the caller's map has no page
        // key, so an explicit page, even an empty string, is kept.
        if (!params.containsKey("page")) params["page"] = MarkCompatUtil.getMarKatPage()
        // The realtime flag only chooses between Meerkat's two entry points; the parameters are
        // the same either way.
        if (realtime) Meerkat.onEventRealtime(name, params) else Meerkat.onEvent(name, params)
    }

    /**
     * Holds the shared instance, a constant for logReportEvent and the id conversion that send
     * uses.
     */
    companion object {
        /** logReportEvent's event for switching the project a list shows. */
        const val REPORT_EVENT_ENUM_SWITCH_PROJECT = "switch_project"

        /**
         * Built once with the companion; the private constructor keeps this the only instance.
         */
        private val INSTANCE = AppMarKEventUtil()

        /**
         * Returns the same instance on every call and performs no setup, so calling it repeatedly
         * changes nothing.
         */
        @JvmStatic
        fun initialize(): AppMarKEventUtil = INSTANCE

        /** The number a string holds, or 0 when it is null or not a number. */
        @JvmStatic
        fun stringToInteger(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
    }
}
