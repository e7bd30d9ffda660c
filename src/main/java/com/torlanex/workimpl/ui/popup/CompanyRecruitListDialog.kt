/*
 * Shows a bottom sheet with a company's name, its job count and a list of its job posts. Callers
 * use Builder, which constructs the dialog and then assigns the company info and list. onCreate
 * reads those fields, so they must be set before show. onStart measures the content and caps the
 * sheet at 80% of the screen height.
 */
package com.torlanex.workimpl.ui.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.workimpl.bean.workdetail.CompanyInfo
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.findwork.adapter.CompanyRecruitListDialogAdapter
import com.jz.basic.tools.ThemeUtils
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.strokeText
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogCompanyRecruitListBinding

class CompanyRecruitListDialog(
    activity: FragmentActivity
) : BottomSheetDialog(activity, R.style.ScaffoldBottomSheetDialogWithBackground_DisableDrag_NotFloat) {

    private var mActivity: FragmentActivity = activity
    private val mViewBinding: WorkDialogCompanyRecruitListBinding by lazy {
        WorkDialogCompanyRecruitListBinding.inflate(LayoutInflater.from(context))
    }
    private var mDataList: List<WorkListEntity>? = null
    private var mCompanyInfo: CompanyInfo? = null

    init {
        // The first access to the lazy binding here inflates the layout, so the stroke is applied
        // before any data is bound.
        setContentView(mViewBinding.root)
        mViewBinding.tvEnterpriseName.strokeText(0.8f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        initializeUi()
    }

    override fun onStart() {
        super.onStart()

        mViewBinding.root.apply {
            // Width is fixed at the screen width and height may grow up to the screen height,
            // giving the content's natural height.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.heightPixels, View.MeasureSpec.AT_MOST)
            measure(widthSpec, heightSpec)
            // Example: with a 2000 px screen the cap is 1600; content measuring 1000 keeps 1000,
            // and content measuring 1900 is cut to 1600.
            val maxHeight = Math.min((context.resources.displayMetrics.heightPixels * 0.8).toInt(), measuredHeight)
            // If the root has no layout params yet, only the peek height below is applied.
            layoutParams?.apply {
                height = maxHeight
            }

            // With peek equal to the sheet height, the sheet opens fully at that size.
            behavior.setPeekHeight(maxHeight, true)
        }
    }

    private fun initializeUi() {
        // When company info is null, the name and count views keep their layout defaults.
        mCompanyInfo?.let {
            mViewBinding.tvEnterpriseName.text = it.name
            // With job_count 3 the text reads as published 3 posts, and the substring 3条 is styled
            // in the theme's primary color.
            mViewBinding.tvEnterpriseNumInfo.text = SpanTextHelper()
                .appendText("已发布${it.job_count}条招聘信息")
                .linkClick(
                    "${it.job_count}条",
                    ThemeUtils.getThemeColor(context, R.attr.colorPrimary)
                )
                .build()
        }

        CompanyRecruitListDialogAdapter(mActivity, 9, false).apply {
            addNewDataList(mDataList)
            setOnItemClickListener(mViewBinding.rvList)
            mViewBinding.rvList.adapter = this
        }

        mViewBinding.ivClose.setOnClickListener {
            dismiss()
        }
    }


    /**
     * Collects optional company info and a job list; both stay null unless set.
     */
    class Builder(fragmentActivity: FragmentActivity) {
        private val fragmentActivity: FragmentActivity = fragmentActivity
        private var companyInfo: CompanyInfo? = null
        private var dataList: List<WorkListEntity>? = null
        fun setCompanyInfo(companyInfo: CompanyInfo?): Builder {
            this.companyInfo = companyInfo
            return this
        }

        fun setDataList(dataList: List<WorkListEntity>?): Builder {
            this.dataList = dataList
            return this
        }

        fun build(): CompanyRecruitListDialog {
            // The fields are assigned inside apply, after the constructor and init have run, so
            // only onCreate and later code see them.
            return CompanyRecruitListDialog(fragmentActivity).apply {
                mCompanyInfo = companyInfo
                mDataList = dataList
            }
        }
    }
}
