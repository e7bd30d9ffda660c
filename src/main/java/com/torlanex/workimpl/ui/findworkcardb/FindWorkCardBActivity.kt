/*
 * Collects the work types and up to five expected work cities for a worker card, then publishes
 * them through FindWorkCardViewBModel. The starting values come from the "workTypeCity" JSON
 * extra, or from SPCompatUtils caches when that extra is null or empty. The choices live in two
 * mutable lists, selectedWorkTypes and selectedCityCodes. setWorkType and setCity copy them into
 * the views and then recompute the finish button. publish joins both lists into comma-separated
 * strings and sends the request; the LiveData result observed in subscribeData picks the next
 * screen, saves the card work types, clears label caches and finishes. A back press opens a retain
 * dialog instead of leaving right away.
 */
package com.torlanex.workimpl.ui.findworkcardb

import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.findworkcard.PublishWorkerCityWorkType
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findworkcard.IPublishFindWorkResultService
import com.torlanex.workimpl.ui.findworkcard.IWorkTypeDialogService
import com.torlanex.workimpl.ui.findworkcardb.adapter.AddedWorkTypeBAdapter
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.StringUtils
import com.jz.common.bean.worktype.UserInfoWorkType
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.CityUtils
import com.jz.common.city.ICitySelectorConfig
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.compat.service.IWebViewService
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.getThemeColor
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityFindWorkCardBBinding

@Route(path = WorkARouteNavigationUtil.PATH_PUBLISH_WORKER_CARD_B)
class FindWorkCardBActivity : BasicActivity<FindWorkCardViewBModel>() {
    /**
     * Assigned in onCreate before initView and initEvent run; any use before that point throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewBinding: WorkActivityFindWorkCardBBinding

    /**
     * Codes of the chosen cities, at most five. Only setCity writes this list, and the city dialog
     * reads it as the previous selection.
     */
    private val selectedCityCodes: MutableList<String> = mutableListOf()
    /**
     * Work types shown by mAddedWorkTypeAdapter. The whole list is replaced by the initial load or
     * by the selector callback.
     */
    private val selectedWorkTypes: MutableList<WorkTypeDto> = mutableListOf()

    /**
     * Read from the "is_back" extra with 0 as the default, and handed on to the result service or
     * to the label navigation after a successful publish.
     */
    private var isBack: Int = 0
    /**
     * Passed as an argument to publishBusinessCard when the publish result is recorded.
     */
    private var from: Int = 0
    private var cityWorkType: String? = null
    private var isHomeCard: Boolean = false//是否从首页卡片进入

    /**
     * Built lazily on the first back press and reused after that.
     */
    private var mRetainDialog: TextContentDoubleUnfilledBtWctDialog? = null

    override fun createViewModel(): FindWorkCardViewBModel {
        return ViewModelProvider(this).get(FindWorkCardViewBModel::class.java)
    }

    override fun configDefaultStatusBarColor(): Boolean {
        return false
    }

    /**
     * Receives the selectedWorkTypes list itself through setNewDataList.
     */
    private val mAddedWorkTypeAdapter: AddedWorkTypeBAdapter = AddedWorkTypeBAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityFindWorkCardBBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // The extras are read before initView because initView branches on cityWorkType.
        isBack = intent.getIntExtra("is_back", isBack)
        cityWorkType = intent.getStringExtra("workTypeCity")
        isHomeCard = intent.getBooleanExtra("isHomeCard", false)

        setStatusBar()
        initView()
        initEvent()
        AppMarKEventUtil.initialize()
            .visitPage("/optimize/work/card")
    }

    fun setStatusBar() {
        mIStatusBar.setGradientStatusBar(mViewBinding.viewStatusBar, true)
    }

    private fun initView() {
        val color = getThemeColor(
            com.jz.workimpl.R.attr.colorPrimary
        )
        val spannable = StringUtils.setSpanColorStr(
            this,
            getString(com.jz.workimpl.R.string.work_find_work_card_rule_tips),
            getString(com.jz.workimpl.R.string.work_find_work_card_rule),
            color
        )
        mViewBinding.tvPublishFindWorkRule.text = spannable

        mViewBinding.rvViewWorkType.adapter = mAddedWorkTypeAdapter
        // Without the extra, the cached filters are used. Both lists start empty, so their
        // emptiness checks pass on this first call.
        if (cityWorkType.isNullOrEmpty()) {
            if (selectedWorkTypes.isEmpty()) {
                //使用缓存
                val findWorkFilterWorkType = SPCompatUtils.getFindWorkFilterWorkType()
                if (findWorkFilterWorkType != null) {
                    selectedWorkTypes.addAll(findWorkFilterWorkType)
                    setWorkType()
                }
            }
            if (selectedCityCodes.isEmpty()) {
                val findWorkSelectedCity = SPCompatUtils.getFindWorkSelectedCity()
                if (findWorkSelectedCity != null) {
                    // The cached cities are normalised first. When nothing survives, setCity gets
                    // an empty list and returns at once, so the city text keeps its placeholder.
                    val setCityDataBeanList = setCityDataBeanList(findWorkSelectedCity)
                    if(setCityDataBeanList.isEmpty()){
                        setCity(ArrayList())
                    }else {
                        setCity(setCityDataBeanList(findWorkSelectedCity))
                    }
                }
            }
        } else {
            // Parses the extra with Gson. A string that is not valid JSON makes fromJson throw
            // JsonSyntaxException.
            val gson = Gson()
            val publishWorkerCityWorkType = gson.fromJson<PublishWorkerCityWorkType>(
                cityWorkType,
                PublishWorkerCityWorkType::class.java
            )
            if (publishWorkerCityWorkType != null) {
                // Each part is applied only when it is non-empty, so an extra that carries only
                // cities leaves the work types empty.
                if (!publishWorkerCityWorkType.workTypeList.isNullOrEmpty()) {
                    selectedWorkTypes.clear()
                    selectedWorkTypes.addAll(publishWorkerCityWorkType.workTypeList)
                    setWorkType()
                }
                if (!publishWorkerCityWorkType.cityDataBeanList.isNullOrEmpty()) {
                    setCity(publishWorkerCityWorkType.cityDataBeanList)
                }
            }
        }
    }

    /**
     * Normalises a city list in four passes. It drops province codes, and replaces any entry whose
     * parentCode is not a province with that parent's code and name. It then renames every coded
     * entry from CityDataRepo and drops entries whose code is "0". Example: [provinceA, districtX
     * with parent cityY] becomes [cityY]. Entries are mutated in place, so the objects in the
     * caller's list change too.
     */
    private fun setCityDataBeanList(cityDataBeanListLin: List<CityDataBean>) : List<CityDataBean>{
        var cityDataBeanList = cityDataBeanListLin
        //去省在市直辖市
        if(cityDataBeanList.isNotEmpty()){
            cityDataBeanList = cityDataBeanList.filter { CityUtils.isProvince(it.code) == false }
        }
        //市直辖重复设置为区县的市
        if(cityDataBeanList.isNotEmpty()){
            for (cityDataBean in cityDataBeanList) {
                if(!TextUtils.isEmpty(cityDataBean.parentCode)&&CityUtils.isProvince(cityDataBean.parentCode)==false){
                    cityDataBean.code = cityDataBean.parentCode
                    cityDataBean.name = CityDataRepo.getCityName(cityDataBean.parentCode)
                }
            }
        }
        //为id设置name
        if(cityDataBeanList.isNotEmpty()){
            for (cityDataBean in cityDataBeanList) {
                if(!TextUtils.isEmpty(cityDataBean.code))
                    cityDataBean.name = CityDataRepo.getCityName(cityDataBean.code)
            }
            cityDataBeanList = cityDataBeanList.filter { it.code != "0" }
        }
        return cityDataBeanList
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mPublishFindWorkLiveData
            .observe(this) {
                val instance = AppMarKEventUtil.initialize()
                instance.publishBusinessCard(
                    "/publish/work/card",
                    "create",
                    from,
                    it
                )
                // The tracking event is sent for both outcomes; a failed publish stops here and
                // the page stays open.
                if (!it) {
                    return@observe
                }
                //发布成功
                val valueString = DataStoreProxy.instance()
                    .getValue("publish_card_group", "")
                val userId = UserManager.getUserId()
                // Takes the recommend branch when the stored "publish_card_group" value is
                // non-empty and contains the last character of the user id. Example: userId
                // "10237" gives "7", and a group "1,3,7" contains it, so the H5 recommend page
                // opens.
                if (!TextUtils.isEmpty(valueString) && userId.isNotEmpty() && userId.substring(
                        userId.length - 1,
                        userId.length
                    ).let {
                        valueString.contains(
                            it
                        )
                    }
                ) {
                    WorkDataBusManager.postPublishWorkerCardDataBus(0)
                    CommonH5NavigationUtil.jumpToWorkRecommend()
                } else {
                    // Outside that group, a home-card entry posts the same data bus event and
                    // hands off to the result service. Any other entry opens the label page with
                    // isBack.
                    if (isHomeCard) {
                        WorkDataBusManager.postPublishWorkerCardDataBus(0)
                        val publishFindWorkResultService =
                            ServiceHelper.getServiceProvider(IPublishFindWorkResultService::class.java)
                        publishFindWorkResultService?.publishSucceed(this, isBack)
                    } else {
                        WorkARouteNavigationUtil.navigationPublishWorkerCardLabel(
                            this,
                            isBack
                        )
                    }
                }

                // Runs after every success branch, saving id, pid and name of each selected work
                // type.
                val userInfoWorkTypes =
                    selectedWorkTypes.map { UserInfoWorkType(it.id, it.pid, it.name) }
                UserManager.saveUserCardWorkType(userInfoWorkTypes)
                //清楚打标签页面缓存
                LabelDataHelper.clearCacheCityData()
                LabelDataHelper.clearCacheWorkTypeData()
                finish()
            }
    }

    private fun initEvent() {
        mViewBinding.flTitle.setOnClickListener {
            onBackPressed()
        }
        mViewBinding.viewSelectWorkType.setOnClickListener {
            openWorkTypeSelectorPage()
        }
        mViewBinding.rvViewWorkType.setOnClickListener {
            openWorkTypeSelectorPage()
        }
        mViewBinding.tvPublishFindWorkRule.setOnClickListener {
            ServiceHelper.getServiceProvider(IWebViewService::class.java)
                ?.openRuleWebView()
        }
        mViewBinding.viewSelectCity.setOnClickListener {
            showCitySelectorDialog()
        }
        mViewBinding.btnFinish.setOnClickListener {
            // Work types are checked before cities. Either one missing shows a toast and skips
            // publish.
            if (selectedWorkTypes.isEmpty()) {
                JgjCommonToast.instance().showShortToast(this, "请选择你的工种", -2)
                return@setOnClickListener
            }
            if (selectedCityCodes.isEmpty()) {
                JgjCommonToast.instance().showShortToast(this, "请选择你的期望工作地", -2)
                return@setOnClickListener
            }
            publish()

        }
        // On ACTION_UP this forwards the tap to viewSelectWorkType so the list area opens the
        // selector. Returning false leaves scrolling and other touch handling to the RecyclerView.
        mViewBinding.rvViewWorkType.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                mViewBinding.viewSelectWorkType.performClick()
                return@setOnTouchListener false
            }
            return@setOnTouchListener false
        }
    }

    /**
     * super is never called, so back never closes the page directly. Only the dialog's start
     * button finishes it, and the title area click routes here as well.
     */
    override fun onBackPressed() {
        AppMarKEventUtil.initialize().clickButton(
            "/optimize/work/card",
            0,
            "返回",
            "main",
            1
        )
        showRetainDialog()
    }

    private var mCitySelectorDialog: CitySelectorDialog? = null
    /**
     * The dialog is created once with the default config. A new listener is passed on each show,
     * so lastSelectedCityCodes returns the current list.
     */
    private fun showCitySelectorDialog() {
        if (mCitySelectorDialog == null) {
            mCitySelectorDialog = CitySelectorDialog(this)
            mCitySelectorDialog?.configCitySelectorParams(object : ICitySelectorConfig {})
        }

        mCitySelectorDialog?.showCitySelector(object : ICitySelectorListener {
            override fun lastSelectedCityCodes(): List<String> {
                return selectedCityCodes
            }

            override fun selectedCityDataList(cityDataList: List<CityDataBean>) {
                setCity(cityDataList)
                mCitySelectorDialog?.dismiss()
            }

            // Left empty, so reaching the maximum shows no extra tip from this page.
            override fun configReachedSelectorMaxNumTips() {

            }
        })

    }

    /**
     * An empty input is ignored and the earlier selection stays. Otherwise codes are deduplicated
     * and the first five kept. Example: seven cities with one repeated code give six distinct,
     * then five.
     */
    private fun setCity(dataList: List<CityDataBean>) {
        if (dataList.isEmpty()) return
        val distinctBy = dataList.distinctBy { it.code }
        val take = distinctBy.take(5)
        selectedCityCodes.clear()
        selectedCityCodes.addAll(take.map { it.code })
        val cityNameSb = StringBuilder()
        take.forEach {
            // Falls back to CityDataRepo when the bean has no name. Each name is followed by "、",
            // and dropLast(1) removes the trailing separator.
            cityNameSb.append(if (!TextUtils.isEmpty(it.name)) it.name else CityDataRepo.getCityName(it.code)).append("、")
        }

        mViewBinding.tvSelectCity.text = cityNameSb.dropLast(1).toString()
        mViewBinding.tvSelectCity.setTextColor(
            if (selectedCityCodes.isNotEmpty()) {
                ContextCompat.getColor(this, R.color.scaffold_color_333333)
            } else {
                ContextCompat.getColor(this, R.color.scaffold_color_cccccc)
            }
        )
        setButtonEnable()
    }

    /**
     * Both buttons dismiss the popup first. The start button logs and finishes the activity, while
     * the end button only logs, so the user stays on the page.
     */
    private fun showRetainDialog() {
        if (mRetainDialog == null) {
            mRetainDialog =
                TextContentDoubleUnfilledBtWctDialog.Builder { TextContentDoubleUnfilledBtWctDialog(this) }
                    .setContentText("添加你想要找的工作，获取精准工作\n推荐，老板主动找到你\n找活比别人快3倍")
                    .setBottomStartBtText("放弃".tintWeakColor(this))
                    .setBottomEndBtText("继续填写".tintPrimaryColor(this))
                    .setTitleText("确定放弃填写找活信息？")
                    .setOnDialogViewClickListener { popup, view ->
                        popup.dismissPopup()
                        val id = view.id
                        if (id == R.id.bt_bottom_start) {
                            AppMarKEventUtil.initialize().clickButton(
                                "/optimize/work/card",
                                0,
                                "放弃",
                                "popup",
                                2
                            )
                            finish()
                        } else if (id == R.id.bt_bottom_end) {
                            AppMarKEventUtil.initialize().clickButton(
                                "/optimize/work/card",
                                0,
                                "继续填写",
                                "popup",
                                3
                            )
                        }
                    }
                    .build()
        }
        mRetainDialog?.show()
    }

    /**
     * Shows the list when work types exist and the placeholder text otherwise, then passes the
     * same list reference to the adapter.
     */
    private fun setWorkType() {
        if (selectedWorkTypes.isNotEmpty()) {
            mViewBinding.rvViewWorkType.visibility = View.VISIBLE
            mViewBinding.tvViewWorkType.visibility = View.GONE
        } else {
            mViewBinding.rvViewWorkType.visibility = View.GONE
            mViewBinding.tvViewWorkType.visibility = View.VISIBLE
        }
        mAddedWorkTypeAdapter.setNewDataList(selectedWorkTypes)
        setButtonEnable()

    }

    /**
     * Ids and city codes are joined with commas, and dropLast(1) strips the final comma. Example:
     * ids 12 and 34 give "12,34". Both strings go to LabelDataHelper before the request starts.
     */
    private fun publish() {
        val workIds = StringBuilder()
        selectedWorkTypes.map { it.id }.forEach {
            workIds.append(it).append(",")
        }
        val dropLast = workIds.dropLast(1).toString()

        val cityCode = StringBuilder()
        selectedCityCodes.forEach {
            cityCode.append(it).append(",")
        }

        val dropLastCityCode = cityCode.dropLast(1).toString()
        LabelDataHelper.setWorkType(dropLast)
        LabelDataHelper.setExpectAddr(dropLastCityCode)
        mViewModel.publishFindWork(dropLast, dropLastCityCode)
    }

    /**
     * Enabled when either list has entries, but the click handler still requires both before it
     * publishes.
     */
    private fun setButtonEnable() {
        mViewBinding.btnFinish.isEnabled =
            selectedCityCodes.isNotEmpty() || selectedWorkTypes.isNotEmpty()

    }

    /**
     * Dismisses both dialogs, clears the city codes and sets the work-type dialog service's
     * selector listener to null.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCitySelectorDialog?.dismiss()
        mRetainDialog?.dismissPopup()
        selectedCityCodes.clear()
        val workTypeDialogService = ServiceHelper.getServiceProvider(IWorkTypeDialogService::class.java)
        workTypeDialogService?.setSelectorListener(null)
    }

    /**
     * Opens the selector with the current list. The callback replaces the whole list and refreshes
     * the views and the button.
     */
    private fun openWorkTypeSelectorPage() {
        WorkTypeSelectorUtils.showWorkTypePage(this, selectedWorkTypes, "") {
            selectedWorkTypes.clear()
            selectedWorkTypes.addAll(it)
            setWorkType()
        }
    }
}
