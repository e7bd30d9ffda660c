/*
 * Shows a dialog that asks the user to switch their job-seeking status, and keeps per-user
 * counters for three browsing actions plus the time the dialog was last displayed. showDialog
 * creates the dialog, stores the dismiss callback and logs a show event. onInit then fills the
 * text and saves the display time. The open button sends a status change through CommonRepository,
 * with the work on the io scheduler and results on the main thread. The dialog closes on both
 * success and error, and every dismissal reaches dismissListener.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.buildSpannedString

import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.color
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogOpenWorkStatusBinding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class DialogOpenWorkStatus: BaseFragmentDialog<WorkDialogOpenWorkStatusBinding>() {
    /**
     * Each action keeps a date string and a count for that date. The record methods use the date
     * to decide whether to add one to the count or start again at 1.
     */
    data class TriggerConditionCountBean(
        var lookDetailTime: String = "",
        var lookDetailCount: Int = 0,
        var clickRecruitCardTime: String = "",
        var clickRecruitCardCount: Int = 0,
        var clickDetailButtonTime: String = "",
        var clickDetailButtonCount: Int = 0,
    ) : Serializable

    companion object {
        /**
         * These are getters rather than stored values, so every access builds the key from the
         * current UserManager.userId. Each user's data stays separate, and a change of user is
         * picked up.
         */
        private val triggerConditionCountKey :String get() = "work_find_work_open_work_status_trigger_count${UserManager.userId}"
        private val showTimeKey :String get() = "work_show_open_work_status_dialog_time${UserManager.userId}"
        /**
         * With a null activity it returns before showing or logging anything. The dialog is added
         * through the framework fragmentManager with an empty tag.
         */
        fun showDialog(activity: Activity?, dismissListener: (() -> Unit)? = null) {
            activity?:return
            DialogOpenWorkStatus().apply {
                this.dismissListener = dismissListener
            }.show(activity.fragmentManager, "")
            MeerkatElder.onEvent("show_modal") {
                modal_name = "修改工作状态弹窗"; modal_type = "业务"
            }
        }

        private fun saveShowTime(timeMill: Long) {
            DataStoreProxy.instance().putValue(showTimeKey, timeMill)
        }

        /**
         * Returns 0L until initView has saved a display time for this user.
         */
        fun getShowTime(): Long {
            return DataStoreProxy.instance().getValue(showTimeKey, 0L)
        }

        private fun saveTriggerConditionCount(data: TriggerConditionCountBean) {
            DataStoreProxy.instance().putValue(triggerConditionCountKey, data)
        }

        /**
         * When nothing is stored for the key, returns a new bean with empty dates and zero counts.
         */
        fun getTriggerConditionCount(): TriggerConditionCountBean {
            return DataStoreProxy.instance()
                .getValue(triggerConditionCountKey, TriggerConditionCountBean())
        }

        /**
         * Does nothing unless UserManager.workStatus is 1. For example, if the stored date is
         * today with count 2, it saves 3. If the stored date is any other day, it saves today's
         * date with count 1.
         */
        fun recordLookDetailCount() {
            if (UserManager.workStatus != 1) return
            val currentTimeForYYYYMMDD = DateUtils.getCurrentTimeForYYYYMMDD()
            val countBean = getTriggerConditionCount()
            if (countBean.lookDetailTime == currentTimeForYYYYMMDD) {
                countBean.lookDetailCount++
                saveTriggerConditionCount(countBean)
            } else {
                countBean.lookDetailTime = currentTimeForYYYYMMDD
                countBean.lookDetailCount = 1
                saveTriggerConditionCount(countBean)
            }
        }

        /**
         * Same read, compare-date, write cycle as recordLookDetailCount, but it updates the
         * recruit-card fields.
         */
        fun recordClickRecruitCardCount() {
            if (UserManager.workStatus != 1) return
            val currentTimeForYYYYMMDD = DateUtils.getCurrentTimeForYYYYMMDD()
            val countBean = getTriggerConditionCount()
            if (countBean.clickRecruitCardTime == currentTimeForYYYYMMDD) {
                countBean.clickRecruitCardCount++
                saveTriggerConditionCount(countBean)
            } else {
                countBean.clickRecruitCardTime = currentTimeForYYYYMMDD
                countBean.clickRecruitCardCount = 1
                saveTriggerConditionCount(countBean)
            }
        }

        /**
         * Same cycle again for the detail-button fields, with the same workStatus guard.
         */
        fun recordClickDetailButtonCount() {
            if (UserManager.workStatus != 1) return
            val currentTimeForYYYYMMDD = DateUtils.getCurrentTimeForYYYYMMDD()
            val countBean = getTriggerConditionCount()
            if (countBean.clickDetailButtonTime == currentTimeForYYYYMMDD) {
                countBean.clickDetailButtonCount++
                saveTriggerConditionCount(countBean)
            } else {
                countBean.clickDetailButtonTime = currentTimeForYYYYMMDD
                countBean.clickDetailButtonCount = 1
                saveTriggerConditionCount(countBean)
            }
        }
    }

    /**
     * Holds the status-change subscription so that onDestroyView can dispose of it.
     */
    private var disposable: Disposable? = null
    /**
     * Set by showDialog before the dialog is shown, and called from onDismiss.
     */
    private var dismissListener: (() -> Unit)? = null

    override fun onICreate(savedInstanceState: Bundle?) {
        super.onICreate(savedInstanceState)
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogOpenWorkStatusBinding {
        return WorkDialogOpenWorkStatusBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomShow(savedInstanceState)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)
        initView()
        initOnClickListener()
    }

    private fun initView() {

        SpanTextHelper()
            .append("检测到您", ThemeUtils.getThemeColor(activity, R.attr.scaffold_theme_dark_2_color))
            .append("未开启", ThemeUtils.getThemeColor(activity, R.attr.scaffold_theme_secondary_1_color))
            .append("【正在找工作】", ThemeUtils.getThemeColor(activity, R.attr.scaffold_theme_dark_1_color), bold = true)
            .append("状态！\n若未开启，老板将不能看到你的简历，如有找工作需求，请务必开启。")
            .build()
        // The two bracketed status labels are coloured with the scaffold color extension. The
        // other text keeps the view's default style.
        binding.tvContent.text = buildSpannedString {
            append("您的求职状态为")
            append(" [暂不找工作] ".color(Color.parseColor("#0093FF")))
            append("，\n")
            append("建议切换为")
            append(" [正在找工作] ".color(Color.parseColor("#0093FF")))
            append("，\n")
            append("切换后将更快找到好工作！")
        }
        // The time is saved here, when the content is set up, and not in showDialog. So
        // getShowTime reflects when the dialog was actually set up.
        saveShowTime(System.currentTimeMillis())
        AppMarKEventUtil.initialize().apply {
            showModal("/find/work", "修改工作状态弹窗")
        }
    }

    private fun initOnClickListener() {
        binding.ivClose.setOnClickListener {
            this@DialogOpenWorkStatus.dismiss()
            MeerkatElder.onEvent("click_button") {
                button_name = "关闭"
                location = 1
                button_type = "业务"
                page_name = "首页"
                is_jg = "general_public"
            }
        }
        // The map is created once per initialisation and reused. Repeated taps put the same three
        // keys again, so the request body stays the same.
        val map = hashMapOf<String, Any>()
        binding.tvOpen.setOnClickListener {
            map.apply {
                put("status", 0)
                put("approach_time", 0)
                put("sub_status", 1)

            }

            // The loading transformer is tied to the host activity. A second tap replaces this
            // reference with a new subscription.
            disposable = CommonRepository.setWorkerStatus(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
                .subscribe({
                    // The success toast needs both a successful response and an attached activity.
                    // The dismiss below runs either way.
                    if (it.success()) {
                        activity?.let { ac ->
                            JgjCommonToast.instance().showLongToast(ac, "找活状态变更成功", 1)
                        }
                    }
                    this@DialogOpenWorkStatus.dismiss()
                }, {
                    // An error closes the dialog without showing any message.
                    this@DialogOpenWorkStatus.dismiss()
                })
            // This click event is logged as soon as the request is subscribed, whatever its
            // outcome.
            MeerkatElder.onEvent("click_button") {
                button_name = "立即开启"
                location = 1
                button_id = "70347"
                button_type = "业务"
                page_id = "19903"
                page_name = "首页"
                is_jg = "general_public"
            }
        }
    }

    /**
     * Runs for every way the dialog closes: the close button, either request callback, or any
     * other dismissal.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops a late request result from calling dismiss or showing a toast after
        // the view has been destroyed.
        disposable?.dispose()
    }
}
