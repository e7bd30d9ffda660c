/*
 * Hosts a city picker view that is set up from the caller's intent extras and returns the chosen
 * cities as an activity result. Nothing is configured until the view model's all-city LiveData
 * emits. Then initCitySelector reads the extras, builds a CitySelectorParams for the selector type
 * and starts the picker with a listener. For the new-user expected-city type, a selection opens
 * the work-type page instead of returning. A back press in that mode sets mBackPressed and asks
 * the picker for its data, so the same listener callback returns a result instead.
 */
package com.torlanex.workimpl.ui.cityselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.ui.findworkcardb.LabelDataHelper
import com.torlanex.workimpl.ui.findworkcardb.PublishWorkerHelperTask
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.city.CitySelectorParams
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.common.voice.VoiceRecognizerUtil
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityCitySelectorBinding
import kotlin.annotation.AnnotationRetention

class CitySelectorActivity : BasicActivity<CitySelectorViewModel>() {

    /**
     * Values of the "citySelectorType" extra. The annotation is kept only in source, so at runtime
     * these are compared as plain strings.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class CitySelectorType {
        companion object {
            const val FIND_WORKER = "findWorker"
            const val FIND_WORK = "findWork"
            const val SEARCH_WORK = "searchWork"
            const val NEW_USER_EXPECTED_CITY = "newUserExpectedCity"
        }
    }

    private lateinit var mViewBinding: WorkActivityCitySelectorBinding
    /**
     * Previously chosen city codes from the intent. They are filled in initCitySelector and handed
     * to the picker through lastSelectedCityCodes.
     */
    private val selectedCityCodes: MutableList<String> = mutableListOf()
    /**
     * Work types shown preselected on the work-type page. They are seeded from the LabelDataHelper
     * cache when empty and replaced by each result that page returns.
     */
    private val selectedWorkTypes: MutableList<WorkTypeDto> = mutableListOf()
    private var from: Int = 0
    private var mNewUserBackWay: Boolean = false
    @CitySelectorType
    private var mCitySelectorType: String = ""
    /**
     * Lets the next selectedCityDataList call in expected-city mode return the data and finish,
     * instead of opening the work-type page.
     */
    private var mBackPressed = false

    override fun createViewModel(): CitySelectorViewModel {
        return ViewModelProvider(this).get(CitySelectorViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityCitySelectorBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // Only navbar and voice listeners are set here; the picker itself is configured once city
        // data arrives through subscribeData.
        initView()

        mViewModel.getAllCityData()
    }

    override fun onBackPressed() {
        // In expected-city mode back does not close the page directly. The picker is asked for its
        // current data, and that data comes back through selectedCityDataList.
        if (mCitySelectorType == CitySelectorType.NEW_USER_EXPECTED_CITY) {
            mBackPressed = true
            getBackPressedCityData()
        } else {
            super.onBackPressed()
        }
    }

    override fun subscribeData() {
        super.subscribeData()
        // Each emission rebuilds the picker from the intent; the emitted value itself is not read
        // here.
        mViewModel.mAllCityLiveData.observe(this) {
            this.initCitySelector()
        }
    }

    private fun initView() {
        mIStatusBar.setStatusBarColor(R.color.scaffold_fg_light_1)
        // Routed through onBackPressed so the navbar button and system back behave the same in
        // expected-city mode.
        mViewBinding.cityNavbarView.setOnNavbarLeftClickListener { onBackPressed() }
        mViewBinding.viewVoiceInput.setOnClickListener {
            mViewBinding.viewCitySelector.showVoiceRecognizerDialog()
        }
    }

    private fun setTitleText(title: String) {
        mViewBinding.cityNavbarView.setNavbarTitleText(title)
    }

    private fun initCitySelector() {
        mCitySelectorType = intent.getStringExtra("citySelectorType") ?: ""
        // A missing extra means single mode.
        val singleMode = intent.getBooleanExtra("singleMode", true)
        mNewUserBackWay = intent.getBooleanExtra("mNewUserBackWay", false)
        from = intent.getIntExtra("from", 0)
        (intent.getSerializableExtra("selectedCityCodeList") as ArrayList<String>?)
            ?.let {
                /*
                外部传入单选模式下之前已选择的城市，则列表中只取第一个元素
                 */
                if (singleMode && it.size > 1) {
                    // For example, a list of three codes in single mode keeps only the first one.
                    // A one-item list, or any list in multi mode, is kept whole.
                    selectedCityCodes.add(it[0])
                } else {
                    selectedCityCodes.addAll(it)
                }
            }
        // An empty or unknown type, as well as SEARCH_WORK, falls to the else branch.
        val newCityParams = when (mCitySelectorType) {
            CitySelectorType.FIND_WORKER -> {
                // Two levels (province and city). Multi mode allows 6 picks in total, with at most
                // 3 provinces and 6 cities.
                CitySelectorParams.Builder()
                    .setShowAllProvinceItem(true)
                    .setShowAllCityItem(true)
                    .setListLevel(2)
                    .setShowSearchCityView(true)
                    .apply {
                        if (singleMode) {
                            setSource("single_find_worker")
                        } else {
                            setSelectorMaxNum(6)
                            setSelectorProvinceMaxNum(3)
                            setSelectorCityMaxNum(6)
                            setSource("find_worker")
                        }
                    }.build()
            }
            CitySelectorType.NEW_USER_EXPECTED_CITY -> {
                /*选择求职区域*/
                setTitleText("选择求职地区")
                // Three levels with up to 8 picks. This branch ignores singleMode and is the only
                // one that sets a title.
                CitySelectorParams.Builder()
                    .setSelectorMaxNum(8)
                    .setSource("expected_city")
                    .setShowSearchCityView(true)
                    .setCacheSearchCityKeyword(true)
                    .setShowAllDistrictItem(true)
                    .setListLevel(3)
                    .setOpenLocationTips("快速选择求职地区")
                    .build()
            }
            CitySelectorType.FIND_WORK -> {
                // Three levels. Multi mode allows 9 picks in total, with at most 3 provinces, 6
                // cities and 9 districts.
                CitySelectorParams.Builder()
                    .setShowAllProvinceItem(true)
                    .setShowAllCityItem(true)
                    .setShowAllDistrictItem(true)
                    .setListLevel(3)
                    .setShowSearchCityView(true)
                    .apply {
                        if (singleMode) {
                            setSource("single_find_work")
                        } else {
                            setSelectorMaxNum(9)
                            setSelectorProvinceMaxNum(3)
                            setSelectorCityMaxNum(6)
                            setSelectorDistrictMaxNum(9)
                            setSource("find_work")
                        }
                    }.build()
            }
            else -> {
                // This branch does not enable the search view, so the voice input is not set up
                // for it.
                CitySelectorParams.Builder()
                    .setShowAllProvinceItem(true)
                    .setShowAllCityItem(true)
                    .setShowAllDistrictItem(true)
                    .setListLevel(3)
                    .apply {
                        /*
                        仅搜索找活页面使用
                         */
                        if (mCitySelectorType == CitySelectorType.SEARCH_WORK) {
                            setReturnRelocationDataWithSingleMode(true)
                        }
                    }
                    .build()
            }
        }

        mViewBinding.viewCitySelector.initParamsConfig(newCityParams)
        mViewBinding.viewCitySelector.start(object : ICitySelectorListener {
                override fun configReachedSelectorMaxNumTips() {
                }

                // Returns true for every type except expected-city. For that type it shows its own
                // toast using the limit passed in, and returns false.
                override fun showDefaultMultipleSelectorMaxNumTips(curNewSelectorMaxNum: Int): Boolean {
                    val isFindRecruitCity =
                        mCitySelectorType != CitySelectorType.NEW_USER_EXPECTED_CITY
                    if (isFindRecruitCity.not()) {
                        JgjCommonToast.instance().showShortToast(
                            this@CitySelectorActivity,
                            "最多只能选择${curNewSelectorMaxNum}个求职地区",
                            -3
                        )
                    }
                    return isFindRecruitCity
                }

                override fun selectedCityDataList(cityDataList: List<CityDataBean>) {
                    // Expected-city selections, even an empty list, go to the work-type page
                    // unless back was pressed. After a back press they are returned as the result.
                    if (mCitySelectorType == CitySelectorType.NEW_USER_EXPECTED_CITY) {
                        if (!mBackPressed) {
                            openWorkTypeSelectorPage(cityDataList)
                        } else {
                            val intent = Intent()
                            intent.putExtra("cityDataList", cityDataList as ArrayList<CityDataBean>)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } else {
                        // For other types an empty selection keeps the page open. Otherwise the
                        // first city goes into "cityData" and the whole list into "cityDataList".
                        if (cityDataList.isEmpty()) {
                            return
                        }
                        val intent = Intent().apply {
                            putExtra("cityData", cityDataList[0])
                            putExtra(
                                "cityDataList",
                                cityDataList as ArrayList<CityDataBean>
                            )
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }

                override fun lastSelectedCityCodes(): MutableList<String>? {
                    return selectedCityCodes
                }
            })
        // True for every branch except the else branch, so only those types get voice input.
        if (newCityParams.showSearchCityView) {
            VoiceRecognizerUtil.performVoiceInputView(this, mViewBinding.viewVoiceInput)
        }
        checkLocation()
        initNavbarRightView(singleMode)
    }

    private fun initNavbarRightView(singleMode: Boolean) {
        // Single mode has no confirm button. In multi mode the button asks the picker for its
        // multiple-selection data.
        if (singleMode) {
            return
        }
        mViewBinding.cityNavbarView.apply {
            setNavbarRightText("确定")
            setNavbarRightTextColor(ContextCompat.getColor(this@CitySelectorActivity, R.color.scaffold_fg_dark_1))
            setOnNavbarRightClickListener {
                mViewBinding.viewCitySelector.getMultipleSelectorCityData()
            }
        }
    }

    private fun getBackPressedCityData() {
        mViewBinding.viewCitySelector.getBackPressedCityData()
    }

    private fun openWorkTypeSelectorPage(cityDataList: List<CityDataBean>) {
        // The cache is read only while the list is empty, so a later visit preselects the types
        // the user last chose here.
        if (selectedWorkTypes.isEmpty()) {
            LabelDataHelper.getCacheWorkType()?.let { if (it.isNotEmpty()) selectedWorkTypes.addAll(it) }
        }
        WorkTypeSelectorUtils.newUserShowWorkTypePage(
            this,
            selectedWorkTypes,
            PublishWorkerHelperTask(cityDataList, mNewUserBackWay, from)
        ) { data ->
            selectedWorkTypes.clear()
            selectedWorkTypes.addAll(data)
            LabelDataHelper.setCacheWorkTypeData(selectedWorkTypes)
        }
    }

    private fun checkLocation() {
        // The location prompt is skipped when GPS permission is already granted. Otherwise the
        // picker's openLocation is given a text describing the app's uses of location.
        if (XPermissionUtils.getInstance().isHaveGpsPermission(this)) {
            return
        }
        val scene =
            "用于你主动使用当前定位城市、附近岗位或附近工人、找活招工列表和筛选、发布或选择工作地址/项目地址、订阅招工地区、聊天发送位置、联系客服时发送或选择位置、项目考勤签到、签到地址设置、施工日志/工作日志位置、记工打卡和水印相机位置标注等功能。"
        mViewBinding.viewCitySelector.openLocation(scene)
    }

}
