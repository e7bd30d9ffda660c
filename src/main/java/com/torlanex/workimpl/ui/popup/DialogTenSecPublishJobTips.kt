/*
 * Bottom-sheet guide that previews a prefilled job's work types and location and opens the
 * publish-recruitment screen. The Builder sets the bean and page, and onCreate renders them and
 * attaches the listeners. show() stores the display time through SPCompatUtils and logs a
 * show_modal event tagged with the page. Each tap logs the same click_button event, routes with a
 * launch value of 1, 2 or null depending on the view, and then dismisses.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.jz.common.R
import com.jz.common.meerkat.MeerkatElder
import com.jz.workimpl.databinding.WorkDialog10sPublishJobTipsBinding

/**
 * 十秒发布岗位引导弹窗
 */
class DialogTenSecPublishJobTips(var mContext: Context) : BottomSheetDialog(mContext, R.style.CommonBottomSheetDialog) {
    private lateinit var mViewBinding: WorkDialog10sPublishJobTipsBinding
    private var _initializeParams: PublishRecruitInitializationBean? = null
    private var _page: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside taps do not close the sheet, but back press still can, because cancelable is
        // left at its default.
        setCanceledOnTouchOutside(false)
        mViewBinding = WorkDialog10sPublishJobTipsBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initializeUi()
        setViewListener()
    }

    override fun show() {
        super.show()
        SPCompatUtils.saveGuidePublishJobInfoDialogShowTime()
        MeerkatElder.onEvent("show_modal") {
            userId()
            page(_page)
            block("popup")
            title("引导发布岗位弹窗")
        }
    }

    private fun initializeUi() {
        // filterNot drops null and blank names, so ["Welder", "", "Painter"] becomes
        // "Welder,Painter"; with no bean or no level3s the text is set to null.
        mViewBinding.tvWorkType.text = _initializeParams?.level3s?.map { it.name }
            ?.filterNot { it.isNullOrBlank() }
            ?.joinToString(",")
        mViewBinding.tvLocation.text = _initializeParams?.address?.snippet
    }

    private fun setViewListener() {
        mViewBinding.ibClose.setOnClickListener {
            MeerkatElder.onEvent("click_button") {
                userId()
                page(_page)
                block("popup")
                title("引导发布岗位弹窗")
            }
            dismiss()
        }
        mViewBinding.tvWorkType.setOnClickListener {
            MeerkatElder.onEvent("click_button") {
                userId()
                page(_page)
                block("popup")
                title("引导发布岗位弹窗")
            }
            launchPublishRecruit(1)
            dismiss()
        }
        mViewBinding.tvLocation.setOnClickListener {
            MeerkatElder.onEvent("click_button") {
                userId()
                page(_page)
                block("popup")
                title("引导发布岗位弹窗")
            }
            launchPublishRecruit(2)
            dismiss()
        }
        mViewBinding.btLaunchPublish.setOnClickListener {
            MeerkatElder.onEvent("click_button") {
                userId()
                page(_page)
                block("popup")
                title("引导发布岗位弹窗")
            }
            launchPublishRecruit()
            dismiss()
        }
    }

    /**
     * A copy of the bean with launch replaced is sent as initialize_params, or null when no bean
     * was set; the other extras are fixed values.
     */
    private fun launchPublishRecruit(launch: Int? = null) {
        ARouter.getInstance().build("/work_impl/ui/publish_recruit/publish_recruitment_activity")
            .withInt("publish_type", 1)
            .withLong("pid", 0L)
            // 来源页面
            .withInt("from", 0)
            .withString("extra_string", null)
            .withSerializable("initialize_params",
                _initializeParams?.copy(launch = launch))
            .navigation()
    }

    class Builder(val context: Context) {
        private var _initializeParams: PublishRecruitInitializationBean? = null
        private var _page: String? = null

        fun setInitialize(initializationBean: PublishRecruitInitializationBean?): Builder {
            this._initializeParams = initializationBean
            return this
        }

        fun setPage(page: String?): Builder {
            this._page = page
            return this
        }

        /**
         * These values must be in place before show, because both onCreate and show() read them.
         */
        fun build(): DialogTenSecPublishJobTips {
            return DialogTenSecPublishJobTips(context).apply {
                _initializeParams = this@Builder._initializeParams
                _page = this@Builder._page
            }
        }
    }
}
