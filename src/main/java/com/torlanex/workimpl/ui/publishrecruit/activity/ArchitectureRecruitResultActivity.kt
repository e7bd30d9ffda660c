/*
 * Shows the outcome screen after a recruitment post is submitted and offers free pinning of that
 * post in one city, or giving the offer up. onCreate reads the PublishRecruitmentResult from the
 * "data" extra and asks the view model for configs and the job's status. The observers in
 * subscribeData then fill the pinning title and pick one of two layouts through initStatusView.
 * That method also sets jobStatus and seeds cityCode or provinceCode from the post's address. The
 * submit button, the retention dialog and the back key all end in submitData. When the view model
 * reports the pin result, the screen closes, opens the main find-worker page and broadcasts the
 * project id.
 */
package com.torlanex.workimpl.ui.publishrecruit.activity

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.utils.TextUtils
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.sticky.JobListBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.popup.ToppingInstructionsDialog
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.PublishRecruitResultViewModel
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.ICitySelectorConfig
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.common.extension.addBuyVipBtnScaleAnimation
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.sp
import com.jz.scaffold.style
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityPublishRecruitResultBinding

class ArchitectureRecruitResultActivity : BasicActivity<PublishRecruitResultViewModel>() {
    companion object {
        const val TYPE_RECEIVE = 1                  //收下/领取
        const val TYPE_APPOINTMENT = 2              //预约领取（免费领取）
        const val TYPE_GIVE_UP = 3                  //放弃
        const val PUBLISH_SUCCESS = 3               //发布成功
    }

    /**
     * Inflated lazily on first access, which is the setContentView call in onCreate.
     */
    private val mViewBinding by lazy {
        WorkActivityPublishRecruitResultBinding.inflate(layoutInflater)
    }

    private var mCitySelectorDialog: CitySelectorDialog? = null
    private var publishData: PublishRecruitmentResult? = null
    /**
     * Holds at most one code, the first city picked. lastSelectedCityCodes hands out a copy, so
     * the dialog cannot change this list.
     */
    private val selectedCityCodes = ArrayList<String>()         //所选城市code（列表只有一个城市）
    /**
     * Stays 0 until the status arrives. Any value other than TYPE_GIVE_UP makes a submit send
     * TYPE_APPOINTMENT.
     */
    private var jobStatus: Int = 0
    /**
     * Must be non-empty for any submit except giving up. It is set from the post's address or from
     * the picker, and cleared by the clear button.
     */
    private var cityCode: String? = null
    /**
     * Used only to preselect a province in the picker when no city is set.
     */
    private var provinceCode: String? = null

    override fun createViewModel(): PublishRecruitResultViewModel =
        ViewModelProvider(this).get(PublishRecruitResultViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        // Listeners are attached before any view-model data arrives.
        initEvent()

        //获取发布招工配置
        mViewModel.getPublishRecruitmentConfig()

        // 获取电话号段配置
        mViewModel.getPhoneSegmentsConfig()

        // The cast throws if the extra has another type. It is caught and printed, which leaves
        // publishData null: no status request is made and submitData sends nothing.
        try {
            val serializableExtra = intent.getSerializableExtra("data")
            if (serializableExtra != null)
            {
                val data = serializableExtra as PublishRecruitmentResult
                publishData = data
                publishData?.work_info?.id?.let {
                    mViewModel.getPublishJobStatus(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppMarKEventUtil.initialize()
            .visitPage("/publish/recruit/info/result")

        mViewBinding.tvSubmit.addBuyVipBtnScaleAnimation()
    }

    override fun subscribeData() {
        super.subscribeData()

        //设置置顶小时数
        mViewModel.stickHourNumLD.observe(this) {
            // hours is null when the value is null or at most 0. With 24 the title reads
            // 首次发布岗位送你24小时免费置顶, with 24 in 18sp red. With 0 it reads 首次发布岗位送你免费置顶 and tvStickHour
            // is empty.
            val hours = it?.takeIf { it > 0 }
            val title = SpannableStringBuilder().apply {
                append("首次发布岗位送你")
                hours?.let {
                    append(
                        it.toString().style(18.sp, 0xFFE34344.toInt())
                    )
                    append("小时")
                }
                append("免费置顶")
            }


            mViewBinding.tvFreeStickyTitle.text = SpannedString(title)
            hours?.let {
                mViewBinding.tvStickHour.text = "${it}小时"
            } ?: let {
                mViewBinding.tvStickHour.text = ""
            }
        }

        //设置电话号段
        mViewModel.mNumSegmentLiveData.observe(this) {
            // The tag container is cleared only when segments arrive non-empty. No tags are added
            // here.
            if (!it.isNullOrEmpty()) {
                mViewBinding.tagPhones.removeAllViews()
            }
        }

        // Only the first project drives the layout. A null or empty list leaves the views
        // unchanged.
        mViewModel.mJobStatusLiveData.observe(this) {
            it.project_list?.let { list ->
                if (list.isNotEmpty())
                initStatusView(list.first())
            }
        }

        // Runs on every emission, whatever the result holds. The broadcast id falls back to 0 when
        // publishData is missing.
        mViewModel.operationTopData.observe(this) {
            finish()
            CommonARouterNavigationUtils.openAppMainPageToFindWorker()
            //发送招工信息修改通知
            val projectId = publishData?.work_info?.id ?: 0
            WorkDataBusManager.postPublishModifyRecruitmentDataBus(projectId)
        }
    }

    private fun initStatusView(job: JobListBean) {
        // Status 1 or 3 shows the accept layout. Setting jobStatus to TYPE_GIVE_UP makes the
        // submit button send TYPE_RECEIVE. For example, status 3 gives jobStatus 3, so a submit
        // sends 1.
        if (job.status == TYPE_RECEIVE || job.status == PUBLISH_SUCCESS) {
            jobStatus = TYPE_GIVE_UP
            mViewBinding.navbarView.setNavbarTitleText("")
            mViewBinding.tvSubmit.text = "开心收下"
            mViewBinding.ivStatus.visibility = View.GONE

            //审核状态
            mViewBinding.tvTitle1.text = "审核通过后工人将通过安全号联系您\n请注意接听"
            mViewBinding.tvContent.text = "吉工家安全号以这些号码开头"
            mViewBinding.tvExpirationDate.text = null
            mViewBinding.tvExpirationDate.visibility = View.GONE
            mViewBinding.tagPhones.removeAllViews()
            mViewBinding.tagPhones.visibility = View.GONE
            mViewBinding.tvTips.visibility = View.GONE
        } else {
            // Any other status is stored as-is, so a submit sends TYPE_APPOINTMENT. For example,
            // status 2 gives jobStatus 2, so a submit sends 2.
            jobStatus = job.status
            mViewBinding.navbarView.setNavbarTitleText("")
            mViewBinding.tvSubmit.text = "预约领取"
            mViewBinding.ivStatus.visibility = View.VISIBLE
            mViewBinding.tvTitle1.text = "信息已成功提交，正在审核中"

            mViewBinding.tvContent.text = SpannedString(SpannableStringBuilder().apply {
                append("工作时间平均审核时长")
                append("3分钟".style(null, ContextCompat.getColor(this@ArchitectureRecruitResultActivity, R.color.scaffold_fg_dark_2), 0.8f))
                append("，夜间非工作时间再第二天白天7:00后")
                append("2小时".style(null, ContextCompat.getColor(this@ArchitectureRecruitResultActivity, R.color.scaffold_fg_dark_2), 0.8f))
                append("内审核完成，请您耐心等候")
            })

            //设置信息有效期天数
            var publishRecruitmentValidityDays = SetupConfigManager.getRecruitmentValidityDays()
            // With 7 days the text is 信息有效期7天 and the view is shown. With 0 or less, takeIf yields
            // null and the next line hides the view.
            mViewBinding.tvExpirationDate.text = "信息有效期${publishRecruitmentValidityDays.takeIf { it > 0 }}天"
            mViewBinding.tvExpirationDate.visibility = if (publishRecruitmentValidityDays.takeIf { it > 0 } != null) View.VISIBLE else View.GONE

            mViewBinding.tagPhones.removeAllViews()
            mViewBinding.tagPhones.visibility = View.GONE
            mViewBinding.tvTips.visibility = View.VISIBLE
        }

        // A city on the post's address fills cityCode and hides the picker button. A province
        // alone only feeds the picker's preselection. Neither branch resets a cityCode that is
        // already set.
        publishData?.work_info?.let {
            if (it.address != null && it.address.city != null) {
                mViewBinding.flAddress.visibility = View.VISIBLE
                mViewBinding.tvAddress.text = it.address.city.name
                cityCode = it.address.city.code
                mViewBinding.ibClearAddress.visibility = View.INVISIBLE
                mViewBinding.btChooseAddress.visibility = View.GONE

            } else if (it.address != null && it.address.province != null) {
                provinceCode = it.address.province.code
                mViewBinding.flAddress.visibility = View.GONE
                mViewBinding.ibClearAddress.visibility = View.VISIBLE
                mViewBinding.btChooseAddress.visibility = View.VISIBLE
            } else {
                mViewBinding.flAddress.visibility = View.GONE
                mViewBinding.ibClearAddress.visibility = View.VISIBLE
                mViewBinding.btChooseAddress.visibility = View.VISIBLE
            }
        } ?: kotlin.run {
            mViewBinding.flAddress.visibility = View.GONE
            mViewBinding.ibClearAddress.visibility = View.VISIBLE
            mViewBinding.btChooseAddress.visibility = View.VISIBLE
        }
    }

    private fun initEvent() {
        mViewBinding.clStickEquity.setOnClickListener {
            ToppingInstructionsDialog(this, true).show()
        }

        // Once cleared, a non-give-up submit is blocked by the toast until a city is picked again.
        mViewBinding.ibClearAddress.setOnClickListener {
            cityCode = null
            mViewBinding.tvAddress.text = ""
            mViewBinding.flAddress.visibility = View.GONE
            mViewBinding.btChooseAddress.visibility = View.VISIBLE
        }

        mViewBinding.btChooseAddress.setOnClickListener {
            chooseAddress()
        }

        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            onBackPressed()
        }

        mViewBinding.tvGiveUp.setOnClickListener {
            AppMarKEventUtil.initialize()
                .clickButton(
                    "/publish/recruit/info/result",
                    0, "放弃特权",
                    "main",
                    2
                )
            showRetentionDialog()
        }

        mViewBinding.tvSubmit.setOnClickListener {
            AppMarKEventUtil.initialize()
                .clickButton(
                    "/publish/recruit/info/result",
                    0,
                    mViewBinding.tvSubmit.text.toString(),
                    "main",
                    3
                )
            // Maps the screen state to the request type: the accept layout sends 1 (receive), any
            // other state sends 2 (appointment).
            submitData(if (jobStatus == TYPE_GIVE_UP) TYPE_RECEIVE else TYPE_APPOINTMENT)
        }
    }

    /*
    挽留弹框：选择“领取”提交置顶，选择“放弃”提交放弃免费置顶特权。
     */
    private fun showRetentionDialog() {
        // The builder takes a factory lambda that creates the dialog bound to this activity.
        TextContentDoubleUnfilledBtWctDialog.Builder {
            TextContentDoubleUnfilledBtWctDialog(this)
        }.setContentText("置顶可以让更多工人看到你的招工信息联系你，确定要放弃吗？")
            .setBottomStartBtText("放弃".tintWeakColor(this))
            .setBottomEndBtText("领取".tintPrimaryColor(this))
            .setTitleText("确定放弃免费置顶特权吗？")
            .setOnDialogViewClickListener { popup, view ->
                when (view.id) {
                    R.id.bt_bottom_end -> {
                        AppMarKEventUtil.initialize()
                            .clickButton(
                                "/publish/recruit/info/result",
                                0, "领取",
                                "popup",
                                3
                            )
                        // Uses the same mapping as the main submit button, so 领取 here behaves like
                        // pressing tvSubmit.
                        submitData(if (jobStatus == TYPE_GIVE_UP) TYPE_RECEIVE else TYPE_APPOINTMENT)
                    }
                    R.id.bt_bottom_start -> {
                        AppMarKEventUtil.initialize()
                            .clickButton(
                                "/publish/recruit/info/result",
                                0, "放弃",
                                "popup",
                                2
                            )
                        // Giving up skips the city check in submitData.
                        submitData(TYPE_GIVE_UP)
                    }
                }
                // The dialog is dismissed after any click it reports, whatever the view id.
                popup.dismissPopup()
            }
            .build()
            .show()
        // Logs the modal as shown right after show() is called.
        AppMarKEventUtil.initialize().showModal(
            "/publish/recruit/info/result",
            "确定放弃免费置顶特权吗？"
        )
    }

    /**
     * type: 1-收下，2-预约领取（免费领取），3-放弃
     */
    private fun submitData(type: Int) {
        // A non-give-up request needs a city. Without one a toast appears and nothing is sent.
        if (TextUtils.isEmpty(cityCode) && type != TYPE_GIVE_UP) {
            JgjCommonToast.instance().showShortToast(this, "请选择您要置顶的城市", -2)
            return
        }

        // With no publishData nothing is sent and no message is shown. A give-up with no city
        // sends an empty city code.
        publishData?.work_info?.let {
            mViewModel.publishOperationTop(
                it.id,
                cityCode ?: "",
                type
            )
        }
    }

    private fun chooseAddress() {
        // The dialog is built once and reused, so its configuration is applied only on first open.
        if (mCitySelectorDialog == null) {
            mCitySelectorDialog = CitySelectorDialog(this).apply {
                configCitySelectorParams(object : ICitySelectorConfig {})
            }
        }
        //优先展示选择省份
        if (cityCode.isNullOrEmpty()) {
            if (!provinceCode.isNullOrEmpty()) {
                mCitySelectorDialog?.configProvinceCode(provinceCode)
            }
        }
        mCitySelectorDialog?.showCitySelector(object : ICitySelectorListener {
            override fun configReachedSelectorMaxNumTips() {
            }

            // Only the first entry is kept. An empty list leaves the previous city in place, and
            // the dialog closes either way.
            override fun selectedCityDataList(cityDataList: List<CityDataBean>) {
                selectedCityCodes.clear()
                if (cityDataList.isNotEmpty()) {
                    selectedCityCodes.add(cityDataList[0].code)
                    cityCode = cityDataList[0].code
                    mViewBinding.tvAddress.text = cityDataList[0].name
                    mViewBinding.flAddress.visibility = View.VISIBLE
                    mViewBinding.btChooseAddress.visibility = View.GONE
                }
                mCitySelectorDialog?.dismiss()
            }

            override fun lastSelectedCityCodes(): List<String> {
                return ArrayList(selectedCityCodes)
            }
        })
    }

    /**
     * Draws the text with fill plus a 0.8 stroke to thicken it. The paint is then set as the
     * view's layer paint. A null view returns at once.
     */
    private fun setTextBold(textView: TextView?) {
        val textView = textView ?: return
        val paint = textView.paint
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 0.8f
        textView.setLayerPaint(paint)
    }

    /**
     * Does not call super, so the back key opens the retention dialog instead of leaving. This
     * class calls finish only in the operationTopData observer.
     */
    override fun onBackPressed() {
        AppMarKEventUtil.initialize()
            .clickButton(
                "/publish/recruit/info/result",
                0,
                "返回",
                "main",
                1
            )
        showRetentionDialog()
    }
}
