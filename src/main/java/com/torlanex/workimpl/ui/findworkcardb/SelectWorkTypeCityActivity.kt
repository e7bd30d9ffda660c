/*
 * Lets a worker pick work types and cities on one screen and hands the choice back over
 * WorkDataBusManager. The work-type row opens the work_type_filter route with the current
 * selection, and the city row opens CitySelectorHelper with the selected codes. Each result
 * replaces the held list, updates its label and re-evaluates the confirm button. Confirm posts a
 * RefreshWorkTypeCityBean with both lists only when neither is empty, any back action posts one
 * with nulls, and in both cases the activity then finishes.
 */
package com.torlanex.workimpl.ui.findworkcardb

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.RefreshWorkTypeCityBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.jz.common.city.bean.CityDataBean
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.extension.navigation
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivitySelectWorkTypeCityBinding

class SelectWorkTypeCityActivity : BasicActivity<SelectWorkTypeCityViewModel>() {

    private lateinit var mViewBinding: WorkActivitySelectWorkTypeCityBinding
    /**
     * workTypeDtoList and selectCity hold the picks sent on confirm. workTypeDtoList is also
     * passed to the filter page as its preselection, and selectCityCodes mirrors selectCity's
     * codes for the city page.
     */
    private var workTypeDtoList: MutableList<WorkTypeDto> = mutableListOf()
    private var selectCity: MutableList<CityDataBean> = mutableListOf()
    private val selectCityCodes = ArrayList<String>()
    override fun createViewModel(): SelectWorkTypeCityViewModel {
        return ViewModelProvider(this).get(SelectWorkTypeCityViewModel::class.java)
    }

    /**
     * When it is non-empty and no codes are selected yet, this code is added as the city page's
     * preselection.
     */
    private var selectCityCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivitySelectWorkTypeCityBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        setStatusBar()
        AppMarKEventUtil.initialize().visitPage("/foreman/attrs/select")
        initEvent()
    }

    private fun initEvent() {
        mViewBinding.run {
            viewSelectWorkType.setOnClickListener {
                Tracker.onClick(it)
                startSelectWorkType()
            }
            viewSelectCity.setOnClickListener {
                Tracker.onClick(it)
                showCitySelectorPage()
            }
            // The title area goes through onBackPressed, so it posts the same null result as the
            // system back key.
            flTitle.setOnClickListener {
                Tracker.onClick(it)
                AppMarKEventUtil.initialize().clickButton("/foreman/attrs/select", 0, "返回", "main", 1)
                onBackPressed()
            }
            btnFinish.setOnClickListener {
                Tracker.onClick(it)
                AppMarKEventUtil.initialize().clickButton("/foreman/attrs/select", 0, "确认选择", "main", 2)
                // Both lists must be non-empty; a toast names the first missing one and nothing is
                // posted.
                if (workTypeDtoList.isEmpty()) {
                    JgjCommonToast.instance().showShortToast(this@SelectWorkTypeCityActivity, "请选择工种", -2)
                    return@setOnClickListener
                }
                if (selectCity.isEmpty()) {
                    JgjCommonToast.instance().showShortToast(this@SelectWorkTypeCityActivity, "请选择城市", -2)
                    return@setOnClickListener
                }
                WorkDataBusManager.postRefreshCityWorkTypeForWorker(RefreshWorkTypeCityBean(workTypeDtoList, selectCity))
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Posts a bean with both fields null, so listeners get an event even when the screen is
        // left without confirming.
        WorkDataBusManager.postRefreshCityWorkTypeForWorker(RefreshWorkTypeCityBean(null, null))
        super.onBackPressed()
    }


    private fun startSelectWorkType(){
        // The cast to ArrayList holds because workTypeDtoList only ever comes from mutableListOf
        // or from the result's ArrayList.
        ARouter.getInstance()
            .build("/work_impl/work_type_filter")
            .withString("key_feature", "worker")
            .withParcelableArrayList("key_selected", workTypeDtoList as ArrayList<WorkTypeDto>)
            .navigation(this) { result ->
                val data = result.data
                if (data != null) {
                    val list = data.getSerializableExtra("key_selected")
                    // The old selection is cleared whenever data comes back. If the returned list
                    // is empty, the selection stays empty but the label keeps its previous text,
                    // and the button is re-checked either way.
                    if (workTypeDtoList.isNotEmpty()) workTypeDtoList.clear()
                    if ((list as ArrayList<WorkTypeDto>).isNotEmpty()) {
                        workTypeDtoList = list
                        mViewBinding.run {
                            tvViewWorkType.setTextColor(ContextCompat.getColor(this@SelectWorkTypeCityActivity,R.color.common_color_333333))
                            tvViewWorkType.setTextSize(14.0F)
                            tvViewWorkType.setBackgroundResource(R.drawable.work_bg_fill_f5f5f5_r4dp)
                            // Only the first chosen work type's name is shown.
                            tvViewWorkType.text = list[0].name
                        }
                    }
                    setButtonEnable()
                }
            }
    }

    private fun showCitySelectorPage(){
        if (!TextUtils.isEmpty(selectCityCode) && selectCityCodes.isEmpty()) {
            selectCityCodes.add(selectCityCode!!)
        }
        CitySelectorHelper.openPageFromFindWorker(this, selectCityCodes) { result ->
            if (result != null && result.data !=null && result.resultCode == Activity.RESULT_OK) {
                // Only an OK result with data is used. A null extra leaves the current cities
                // untouched, while a returned empty list clears them without resetting the label.
                val cityDataList = result.data!!.getSerializableExtra("cityDataList")
                if (cityDataList != null) {
                    val tempCityCodes = cityDataList as ArrayList<CityDataBean>
                    selectCityCodes.clear()
                    selectCity.clear()
                    if (cityDataList.isNotEmpty()) {
                        val builder = StringBuilder()
                        for (cityDataBean in tempCityCodes) {
                            selectCityCodes.add(cityDataBean.code)
                            selectCity.add(cityDataBean)
                            // Names are joined with a trailing 、, which the substring below
                            // removes, so cities A and B give "A、B、" and then "A、B".
                            builder.append(cityDataBean.name).append("、")
                        }
                        mViewBinding.run {
                            tvSelectCity.setTextColor(ContextCompat.getColor(this@SelectWorkTypeCityActivity,R.color.common_color_333333))
                            if (builder.isNotEmpty() && builder.contains("、")) {
                                tvSelectCity.text = builder.toString().substring(0, builder.length - 1)
                            }
                        }
                    }
                }
                setButtonEnable()
            }
        }
    }

    private fun setButtonEnable(){
        // Enabled when either list has entries, so confirm can be pressed with only one side
        // chosen; the click handler then reports the missing part.
        mViewBinding.run { btnFinish.isEnabled = workTypeDtoList.isNotEmpty() || selectCityCodes.isNotEmpty() }
    }

    override fun configDefaultStatusBarColor(): Boolean {
        return false
    }

    fun setStatusBar() {
        // Applies the gradient status bar to the binding's viewStatusBar, so it must run after the
        // binding is inflated in onCreate.
        mIStatusBar.setGradientStatusBar(mViewBinding.viewStatusBar, true)
    }


}
