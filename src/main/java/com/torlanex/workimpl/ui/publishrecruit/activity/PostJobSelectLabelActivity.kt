package com.torlanex.workimpl.ui.publishrecruit.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.jz.common.keel.model.dto.setupconfig.PublishCountOfDay
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkActivitySelectLabelBinding
import com.torlanex.workimpl.bean.publishrecruit.PublishProperty
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.ArchitectureRecruitSelectLabelViewModel
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil

/**
 * The architecture form's label page, opened once a recruitment whose work types have labels is
 * published: the labels of its level-3 work types (the backend's `service/jobs/labels`), the
 * licences chosen on the form kept with them. "完成" checks them and saves them on the
 * recruitment; it or "跳过" goes on to the publish result page.
 */
class PostJobSelectLabelActivity : BasicActivity<ArchitectureRecruitSelectLabelViewModel>() {

    companion object {
        private const val EXTRA_RESULT = "data"
        private const val EXTRA_EMPLOYMENT_TYPE = "employment_type"
        private const val EXTRA_SKILL_PROPERTIES = "skill_properties"
        private const val EXTRA_PARAMS = "params"

        /**
         * After the form's publish request [params]: with only_check_params 1 it only checked the form, and the page publishes
         * it on leaving; [publishCountOfDay] the day's paid publications (the page does not need them).
         */
        @JvmStatic
        fun startFirst(
            activity: Activity?,
            result: PublishRecruitmentResult?,
            employmentType: Int,
            params: ArrayList<Pair<String, Any>>?,
            extraString: String?,
            selectPropertiesBean: ArrayList<WorkTypeProperties.PropertiesBean>?,
            publishCountOfDay: PublishCountOfDay?,
        ) {
            activity ?: return
            activity.startActivity(Intent(activity, PostJobSelectLabelActivity::class.java)
                .putExtra(EXTRA_RESULT, result)
                .putExtra(EXTRA_EMPLOYMENT_TYPE, employmentType)
                .putExtra(EXTRA_SKILL_PROPERTIES, selectPropertiesBean)
                .putExtra(EXTRA_PARAMS, params))
        }
    }

    private val binding by lazy { WorkActivitySelectLabelBinding.inflate(layoutInflater) }
    private val result by lazy { intent.getSerializableExtra(EXTRA_RESULT) as? PublishRecruitmentResult }
    @Suppress("UNCHECKED_CAST")
    private val skillProperties by lazy {
        (intent.getSerializableExtra(EXTRA_SKILL_PROPERTIES) as? ArrayList<WorkTypeProperties.PropertiesBean>).orEmpty()
    }

    /** The form's publish request while it is still to be published (the form only checked it). */
    private var params: Map<String, Any>? = null

    /** Whether the form's request is being published now. */
    private var publishing = false

    override fun createViewModel() = ViewModelProvider(this)[ArchitectureRecruitSelectLabelViewModel::class.java]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        @Suppress("UNCHECKED_CAST")
        params = (intent.getSerializableExtra(EXTRA_PARAMS) as? ArrayList<Pair<String, Any>>)?.toMap()
        binding.navbarView.setOnNavbarLeftClickListener { publishChecked { toResult() } }
        binding.navbarView.setOnNavbarRightClickListener { publishChecked { toResult() } }
        binding.btSubmit.setOnClickListener { submit() }
        val level3 = properties().flatMap { it.tag_ids.orEmpty() }
        mViewModel.add(PublishRecruitmentRepository.getWorkLabels(0, 1, level3.joinToString(","))
            .observeMain()
            .subscribe({ labels -> showLabels(labels) }, { showLabels(emptyList()) }))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = publishChecked { toResult() }

    private fun properties(): List<WorkTypeProperties> = result?.work_info?.work_type_properties?.let {
        runCatching { Gson().fromJson(it, Array<WorkTypeProperties>::class.java).toList() }.getOrNull()
    }.orEmpty()

    private fun showLabels(labels: List<WorkLabelsBean>) {
        mViewModel.labelList = labels
        binding.rvLabels.setData(labels, intent.getIntExtra(EXTRA_EMPLOYMENT_TYPE, 1), true)
    }

    private fun submit() {
        binding.rvLabels.hideKeyboardAndCursor()
        val labels = mViewModel.labelList.orEmpty()
        val tip = mViewModel.getWorkTypePropertiesList(labels)
        if (tip.isNotEmpty()) {
            JgjCommonToast.instance().showShortToast(this, tip, -2)
            return
        }
        val info = result?.work_info ?: return toResult()
        publishChecked { submitLabels(info) }
    }

    /**
     * The form's request was only a check (only_check_params 1): the recruitment is published now and [then] runs with
     * its result; else [then] runs at once.
     */
    private fun publishChecked(then: () -> Unit) {
        val sent = params?.takeIf { it["only_check_params"]?.toString() == "1" } ?: return then()
        if (publishing) return
        publishing = true
        mViewModel.add(PublishRecruitmentRepository.publishRecruitment(sent + ("only_check_params" to 0))
            .observeMain()
            .subscribe({
                publishing = false
                if (it.success()) {
                    it.data?.work_info?.let { done -> result?.work_info?.apply { id = done.id; pid = done.pid; status = done.status } }
                    params = null
                    then()
                } else JgjCommonToast.instance().showShortToast(this, it.msg, -2)
            }, {
                publishing = false
                JgjCommonToast.instance().showShortToast(this, it.message, -2)
            }))
    }

    private fun submitLabels(info: PublishRecruitmentResult.WorkInfo) {
        mViewModel.add(mViewModel.getCurrentPageProperties(skillProperties)
            .map { chosen ->
                val beans = chosen.map { req ->
                    WorkTypeProperties.PropertiesBean().apply {
                        type_id = req.typeId?.toInt() ?: 0
                        note = req.note
                        property_ids = req.ids.orEmpty().map { it.toInt() }
                    }
                }
                PublishProperty().apply {
                    pid = info.id
                    work_type_properties = properties().onEach { it.properties = ArrayList(beans) }
                }
            }
            .flatMap { PublishRecruitmentRepository.perfectWorkLabel(it) }
            .observeMain()
            .subscribe({
                if (it.success()) toResult() else JgjCommonToast.instance().showShortToast(this, it.msg, -2)
            }, { JgjCommonToast.instance().showShortToast(this, it.message, -2) }))
    }

    /** The publish result page, the recruitment's change told to the lists. */
    private fun toResult() {
        WorkPublishRecruitUtil.skipForPublishRecruitmentFinish(result)
        WorkDataBusManager.postPublishModifyRecruitmentDataBus(result?.work_info?.id ?: 0)
        finish()
    }
}
