/*
 * Takes a just-published enterprise recruitment, its labels and form data through intent extras,
 * lets the user adjust the labels and submit them through the view model, then leaves. Every exit,
 * whether either navbar button, back, or a submit answer, goes through leave(). leave() either
 * refreshes the H5 page that asked for the publication or opens my recruitments, then posts the
 * recruitment's change and finishes.
 */
package com.torlanex.workimpl.ui.publishrecruit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.jz.common.bean.h5bridge.EnterpriseGroupBombBean
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkActivitySelectLabelBinding
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.EnterpriseRecruitSelectLabelViewModel

/**
 * The enterprise form's label page, opened once its recruitment is published: the form's labels
 * to choose; "完成" saves them on the recruitment (EnterpriseRecruitSelectLabelViewModel); it or
 * "跳过" goes back to the H5 page that asked for the publication, else to the user's
 * recruitments.
 */
class EnterpriseRecruitSelectLabelActivity : BasicActivity<EnterpriseRecruitSelectLabelViewModel>() {

    companion object {
        @JvmStatic
        fun startActivity(
            context: Context?,
            result: PublishRecruitmentResult?,
            employmentType: Int,
            workTypeIds: ArrayList<Long>?,
            skillIds: ArrayList<Int>?,
            labels: ArrayList<WorkLabelsBean>,
            title: String?,
            extraString: String?,
            precinctCate: String?,
        ) {
            context ?: return
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
            // the apply adds only in that case. The lists go in as serializable extras, which the
            // lazy fields below read back.
            context.startActivity(Intent(context, EnterpriseRecruitSelectLabelActivity::class.java)
                .putExtra("data", result)
                .putExtra("employment_type", employmentType)
                .putExtra("work_type_ids", workTypeIds)
                .putExtra("skill_ids", skillIds)
                .putExtra("labels", labels)
                .putExtra("title", title)
                .putExtra("extra_string", extraString)
                .putExtra("precinct_cate", precinctCate)
                .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }

    private val binding by lazy { WorkActivitySelectLabelBinding.inflate(layoutInflater) }
    /**
     * The extra is read lazily, on first use, and a missing value or one of another type gives
     * null.
     */
    private val result by lazy { intent.getSerializableExtra("data") as? PublishRecruitmentResult }
    @Suppress("UNCHECKED_CAST")
    private val labels by lazy { (intent.getSerializableExtra("labels") as? ArrayList<WorkLabelsBean>).orEmpty() }

    override fun createViewModel() = ViewModelProvider(this)[EnterpriseRecruitSelectLabelViewModel::class.java]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.navbarView.setOnNavbarLeftClickListener { leave() }
        binding.navbarView.setOnNavbarRightClickListener { leave() }
        // The employment type falls back to 1 when the extra is missing.
        binding.rvLabels.setData(labels, intent.getIntExtra("employment_type", 1), true)
        binding.btSubmit.setOnClickListener {
            binding.rvLabels.hideKeyboardAndCursor()
            // Without a result the id sent is 0. Missing work type ids become an empty list, while
            // missing skill ids stay null.
            @Suppress("UNCHECKED_CAST")
            mViewModel.submitLabel(
                result?.work_info?.id ?: 0,
                (intent.getSerializableExtra("work_type_ids") as? ArrayList<Long>).orEmpty(),
                labels,
                intent.getSerializableExtra("skill_ids") as? ArrayList<Int>,
            )
        }
        // Any value posted leaves the page, whatever it holds, so the view model decides when a
        // submit counts as done.
        mViewModel.submitLiveData.observe(this) { leave() }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = leave()

    private fun leave() {
        val id = result?.work_info?.id ?: 0
        val extraString = intent.getStringExtra("extra_string")
        // A non-empty extra_string means an H5 page asked for the publication. That page is then
        // refreshed with the recruitment id and the string, instead of opening my recruitments.
        if (!extraString.isNullOrEmpty()) {
            CommonDataBusManager.sendRefreshEnterpriseGroupBombH5(EnterpriseGroupBombBean(id.toLong(), extraString))
        } else {
            WorkARouteNavigationUtil.navigationMyRecruit(isPublishSuccess = true, isFromEnterprise = true, precinctCate = intent.getStringExtra("precinct_cate"))
        }
        // Posted on both paths, with 0 when there is no result.
        WorkDataBusManager.postPublishModifyRecruitmentDataBus(id)
        finish()
    }
}
