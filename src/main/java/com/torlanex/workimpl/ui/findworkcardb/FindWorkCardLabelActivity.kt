/*
 * Collects optional worker-card details (a proficiency level, a member type with a target count,
 * and a salary with its unit) and sends them to the view model's updateWorkerInfo. onCreate
 * inflates the binding, reads is_back, sets up the lists and handlers, then requests the
 * proficiency list, which subscribeData feeds into the adapter. The salary is picked in a popup
 * that opens only after getSalaryUnits delivers units; its confirm callback writes numberValue and
 * numberUnit. Both bottom buttons share submitData and differ only by isNext, which decides what
 * happens once mPublishFindWorkLiveData reports true.
 */
package com.torlanex.workimpl.ui.findworkcardb

import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.WindowManager
import androidx.core.view.isVisible
import com.torlanex.workimpl.bean.findworkcard.SalaryUnitBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.findworkcard.IPublishFindWorkResultService
import com.torlanex.workimpl.ui.findworkcardb.adapter.CommonLabelAdapter
import com.jz.basic.tools.StringUtils
import com.jz.common.compat.service.IWebViewService
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.getThemeColor
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityFindWorkCardLabelBinding
import androidx.lifecycle.ViewModelProvider

/**
 * 类描述：第一页，选择工种等级、编号，工资
 */
@Route(path = WorkARouteNavigationUtil.PATH_PUBLISH_WORKER_CARD_LABEL)
class FindWorkCardLabelActivity : BasicActivity<FindWorkCardLabelViewModel>() {

    /**
     * Assigned in onCreate before initView, initEvent and initData run, since all of them read
     * views through it.
     */
    private lateinit var mViewBinding: WorkActivityFindWorkCardLabelBinding
    // 判断当前是不是再次发布
    private var isBack: Int = 0
    // 判断当前用户的操作使大厅刷新数据的标志 是否刷新 0-不刷新；1-刷新
    private var isNeedRefresh: Int = 0
    // 标签
    private val commonLabelAdapter: CommonLabelAdapter by lazy {
        CommonLabelAdapter()
    }
    // 编号集合
    private val memberAdapter: CommonLabelAdapter by lazy {
        CommonLabelAdapter()
    }
    // 数字单位 记录返显
    private var numberValue: Int = 0
    /**
     * Holds the chosen SalaryUnitBean id as a string; empty means no unit has been chosen yet,
     * which both the echo in subscribeData and the empty-form check in submitData rely on.
     */
    private var numberUnit = ""
    // 工种等级
    private var workLevel: Int = 0
    // 编号类型
    private var role: Int = 0
    // 目标人数
    private var scale: Int = 0
    // 目标招聘人
    private var commandoPerson: Int = 0
    // 是否下一步
    private var isNext: Boolean = false
    // 薪资选择的弹窗
    private var inputWorkCardWagesPopupWindow: InputWorkCardWagesPopupWindow? = null

    // 返回时是否标记为再次发布并通知大厅刷新
    private var backToFront : Boolean = true

    override fun createViewModel(): FindWorkCardLabelViewModel {
        // Scoping to this activity's ViewModelStore lets the view model outlive configuration
        // changes.
        return ViewModelProvider(this).get(FindWorkCardLabelViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityFindWorkCardLabelBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // Defaults to 0; onBackPressed overwrites it with 1 unless backToFront was cleared.
        isBack = intent.getIntExtra("is_back", 0)
        setStatusBar()
        initView()
        initEvent()
        initData()
        AppMarKEventUtil.initialize().visitPage("/optimize/work/card/options/first")
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mProficiencyLiveData.observe(this) {
            // An empty list is ignored, so the adapter keeps whatever items it already shows.
            if (it.isNotEmpty()) {
                commonLabelAdapter.setNewDataList(it)
            }
        }
        // 编号
        memberAdapter.setNewDataList(mViewModel.getMemberList())
        // 发布返回
        mViewModel.mPublishFindWorkLiveData.observe(this) {
            if (it) {
                // isNext tells which button started the submit: "next" posts refresh flag 1, opens
                // the introduction web view and closes this screen.
                if (isNext){
                    WorkDataBusManager.postPublishWorkerCardDataBus(1)
                    ServiceHelper.getServiceProvider(IWebViewService::class.java)?.openIntroductionWebView()
                    finish()
                } else {
                    // Clearing backToFront makes onBackPressed post the current isNeedRefresh (0
                    // unless already set) and the intent's isBack instead of forcing both to 1.
                    backToFront = false
                    onBackPressed()
                }
            }
        }
        // 薪资单位返回
        mViewModel.mSalaryUnitListLiveData.observe(this) {
            // 存在说明用户已经编辑过信息，然后再进来的，我们需要回显
            if (!TextUtils.isEmpty(numberUnit)) {
                // Marks the unit whose id matches the stored one, e.g. id 3 matches "3", so the
                // popup opens with the earlier choice checked.
                it.forEach { wagesBean ->
                    if (wagesBean.id.toString() == numberUnit) {
                        wagesBean.check = true
                    }
                }
            }
            // A new popup is built each time a unit list arrives.
            showSalaryUnitWindow(it.toMutableList())
        }
    }

    private fun setStatusBar() {
        mIStatusBar.setGradientStatusBar(mViewBinding.viewStatusBar, true)
    }

    private fun initView() {
        val spannableString = StringUtils.setSpanColorStr(
            this,
            "老板特别关注以下信息\n填写后，电话接听率增加10倍", "10",
            getThemeColor(this, R.attr.colorPrimary)
        )
        mViewBinding.tvLabelTips.text = spannableString

        mViewBinding.rvProficiencyView.adapter = commonLabelAdapter
        mViewBinding.rvMemberView.adapter = memberAdapter
    }

    private fun initData() {
        mViewModel.getProficiencyList()
    }

    private fun initEvent() {
        mViewBinding.flTitle.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("/optimize/work/card/options/first",
                0,"返回","main",1)
            // The title tap shares the same exit path as the system back key.
            onBackPressed()
        }
        mViewBinding.rvProficiencyView.attachOnItemClickListener(intArrayOf()) {
                _, position,_->
            val dataList = commonLabelAdapter.dataList
            // Single-select toggle: tapping the checked item clears it and resets workLevel to 0;
            // tapping another checks every item with that name and takes its code.
            if (position < dataList.size) {
                val bean = dataList[position]
                if (bean.check) {
                    workLevel = 0
                    bean.check = false
                } else {
                    dataList.forEach {
                        it.check = it.name == bean.name
                    }
                    workLevel = bean.code
                }
                commonLabelAdapter.notifyDataSetChanged()
            }
            return@attachOnItemClickListener true
        }
        mViewBinding.rvMemberView.attachOnItemClickListener(intArrayOf()) {
                _, position,_->
            val dataList = memberAdapter.dataList

            if (position < dataList.size) {
                val bean = dataList[position]

                // Visibility is computed from the state before the toggle: tapping an unchecked
                // item whose code isn't 1 shows the count input, and tapping it again hides it.
                mViewBinding.clNumberLayout.isVisible = bean.code != 1 && !bean.check
                mViewBinding.tvNumberValue.isVisible = bean.code != 1 && !bean.check

                if (bean.check) {
                    bean.check = false
                    role = 0
                } else {
                    dataList.forEach {
                        it.check = it.name == bean.name
                    }
                    role = bean.code
                }
                memberAdapter.notifyDataSetChanged()
            }
            return@attachOnItemClickListener true
        }
        // The watcher does nothing; the count text is read only when submitData runs.
        mViewBinding.evNumberValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // 薪资
        mViewBinding.clWagesLayout.setOnClickListener {
            // The popup is not shown here; it opens from the mSalaryUnitListLiveData observer once
            // units arrive.
            mViewModel.getSalaryUnits()
        }
        // 完成
        mViewBinding.btnFinish.setOnClickListener {
            isNext = true
            AppMarKEventUtil.initialize().clickButton("/optimize/work/card/options/first",0
                ,"保存,下一步","main",3)
            submitData()
        }
        mViewBinding.btnSave.setOnClickListener {
            isNext = false
            AppMarKEventUtil.initialize().clickButton("/optimize/work/card/options/first",0
                ,"保存,去找工作","main",2)
            submitData()
        }
    }

    override fun onBackPressed() {
        if (backToFront) {
            // On the default back path, the card is marked as a re-publish and the hall is asked
            // to refresh.
            isBack = 1
            isNeedRefresh = 1
        }
        // 通知大厅是否刷新数据
        WorkDataBusManager.postPublishWorkerCardDataBus(isNeedRefresh)
        // super.onBackPressed is not called, so what happens after the back press depends on
        // publishSucceed.
        ServiceHelper.getServiceProvider(IPublishFindWorkResultService::class.java)
            ?.publishSucceed(this,isBack)
    }

    // 改变背景透明度
    fun backgroundAlpha(activity: Activity, bgAlpha: Float) {
        // The alpha applies to the whole activity window; it is dimmed to 0.6 while the salary
        // popup is shown.
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    private fun submitData() {
        val target = mViewBinding.evNumberValue.text.toString()
        // Only when nothing at all is filled in and the count text is blank: "next" shows a toast
        // and stops, while "save" moves on through publishSucceed with 0 and never calls the view
        // model.
        if (numberValue == 0 && numberUnit.isBlank() && workLevel == 0 && role == 0) {
            // 这里isBlank()表示的空格回车等属于为空
            if (target.isBlank()) {
                if (isNext) {
                    JgjCommonToast.instance().showShortToast(
                        this,
                        "请至少填写一项内容",
                        -2
                    )
                    return
                } else {
                    // 直接进入下一页
                    ServiceHelper.getServiceProvider(IPublishFindWorkResultService::class.java)
                        ?.publishSucceed(this,0)
                    return
                }
            }
        }
        if (!TextUtils.isEmpty(target)) {
            try {
                // The count goes to scale for role 2 or to commandoPerson for role 3, e.g. "12"
                // with role 2 gives scale 12; other roles ignore it, and text that won't parse
                // leaves the old value.
                if (role == 2) {
                    scale = target.toInt()
                }
                if (role == 3) {
                    commandoPerson = target.toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Unset fields are sent as their defaults, 0 or an empty unit.
        mViewModel.updateWorkerInfo(role, workLevel, scale,commandoPerson, numberValue, numberUnit)
    }

    private fun showSalaryUnitWindow(mutableList: MutableList<SalaryUnitBean>) {
        // The unit list arrives asynchronously, so the popup is skipped if the activity has
        // already been destroyed.
        if (isDestroyed) return
        inputWorkCardWagesPopupWindow = InputWorkCardWagesPopupWindow(
            this,
            mutableList
        )
        // Prefills the current amount, which is "0" when nothing has been entered.
        inputWorkCardWagesPopupWindow?.setNumberData(numberValue.toString())
        inputWorkCardWagesPopupWindow?.setOnConfirmClickListener { numberData, unitData ->
            if (numberData.isNotEmpty() && numberData.isNotBlank()) {
                numberValue = numberData.toInt()
                mViewBinding.tvWagesValue.setTextBoldDefault()
                mViewBinding.tvWagesValue.setTextColor(
                    resources.getColor(R.color.scaffold_color_333333)
                )
            } else {
                mViewBinding.tvWagesValue.setTextColor(
                    resources.getColor(R.color.scaffold_color_cccccc)
                )
            }
            // The unit is stored even when no amount was entered.
            numberUnit = unitData.id.toString()
            mViewBinding.tvWagesValue.text = numberData
            mViewBinding.tvSelectWagesTips.text = unitData.unit
            // The negotiable unit replaces the shown amount with its label and resets numberValue
            // to 0, so no number is submitted.
            if (unitData.unit == "面议") {
                mViewBinding.tvWagesValue.text = "面议"
                numberValue = 0
                mViewBinding.tvWagesValue.setTextColor(
                    resources.getColor(R.color.scaffold_color_333333)
                )
            }
        }
        // Anchored to the decor view at the bottom centre, then the window behind it is dimmed.
        inputWorkCardWagesPopupWindow?.showAtLocation(window.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        backgroundAlpha(this, 0.6f)
    }

    override fun configDefaultStatusBarColor(): Boolean {
        return false
    }


}
