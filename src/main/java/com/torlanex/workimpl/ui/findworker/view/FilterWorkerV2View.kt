/*
 * A filter bar for finding workers, with four tabs: two sort tabs that exclude each other
 * (recommended sends sort code 1, real-name sends code 2), a user-type tab that opens a
 * SortFilterPopup, and a work-area tab that opens a city selector page. Every tab click goes
 * through onClick, which reports the tab's id to the item-click listener and then either switches
 * the sort styling or opens the matching picker. City state is held three ways: a comma-joined
 * code string, a code list and a bean list. showSelectedCity keeps the first and third in step,
 * and the code list is rebuilt from the string before the selector opens. Each add* method stores
 * a single callback and replaces any earlier one.
 */
package com.torlanex.workimpl.ui.findworker.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterPopup
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonLocationInfo
import com.jz.scaffold.getActivity
import com.jz.scaffold.strokeText
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFilterWorkerRemandRealnameViewBinding
import java.util.ArrayList

/**
 *
 * Description：找工人搜索筛选栏
 */
class FilterWorkerV2View constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Last user type picked in the popup; null means nothing is picked, and the popup's dismiss
     * handler then falls back to the repository's default bean.
     */
    private var userTypeBean: SortFilterBean? = null
    private var mOnSortCodeSelectedListener: ((sortCode: Int) -> Unit)? = null
    private var mOnUserTypeSelectedListener: ((userTypeCode: Int) -> Unit)? = null
    private var mOnCityCodeSelectedListener: ((cityCode: String?,cityNameList: List<CityDataBean>?) -> Unit)? = null
    private var mOnItemClickListener: ((viewId: Int) -> Unit)? = null
    /**
     * Built on the first open in showUserTypeFilterPopupDelay and reused afterwards, so its
     * callbacks are attached only once.
     */
    private var userTypeFilterPop: SortFilterPopup? = null




    private var mViewBinding: WorkFilterWorkerRemandRealnameViewBinding? = null



    /**
     * Codes handed to the selector page as its preselection; refilled from the page's result after
     * a successful pick.
     */
    private var mLastSelectedCityCodeList = arrayListOf<String>()
    /**
     * Comma-joined codes, e.g. beans with codes 110100 and 120100 give "110100,120100"; null until
     * showSelectedCity first runs, empty after a reset to nationwide.
     */
    private var mLastSelectedCityCode: String? = null           //对应区域编码
    /**
     * Copy of the latest list passed to showSelectedCity; cleared when that list is null or empty.
     */
    private val mLastSelectCityDataList = mutableListOf<CityDataBean>()



    /**public constructor*/
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * 初始化
     * */
    init {
        // Inflating with this as the root attaches the layout's children directly to this
        // ConstraintLayout, and the returned view is then bound.
        mViewBinding =
            WorkFilterWorkerRemandRealnameViewBinding.bind(
                View.inflate(context, R.layout.work_filter_worker_remand_realname_view
                    , this
                )
            )
        initViewModel()
        // Listeners and the initial sort styling need the binding, so this runs after it is
        // assigned.
        initView()
    }

    /**
     * 初始化
     * */
    private fun initViewModel() {

    }


    /**
     * 初始化视图
     */
    private fun initView() {
        mViewBinding?.tvRecommend?.setOnClickListener(this)
        mViewBinding?.tvRealName?.setOnClickListener(this)
        mViewBinding?.tvUserType?.setOnClickListener(this)
        mViewBinding?.tvWorkArea?.setOnClickListener(this)
        mViewBinding?.tvRecommend?.setTextBoldDefault()
        // Initial state matches the default branch of setSelectedSortFilterData: recommended
        // selected, real-name not.
        mViewBinding?.tvRecommend?.isSelected=true
        mViewBinding?.tvRealName?.isSelected=false

    }


    /**
     * 设置选中点击监听事件
     */
    override fun onClick(v: View?) {
        // Click is passed to the applog tracker before any handling.
        Tracker.onClick(v)
        when (v?.id) {
            R.id.tv_recommend -> {
                //智能推荐
                setOnItemClickCallback(R.id.tv_recommend)
                if ( mViewBinding?.tvRecommend?.isSelected == true) return
                //字体
                mViewBinding?.tvRecommend?.setTextBoldDefault()
                // The other tab's stroke is cleared so that only the selected tab looks bold.
                mViewBinding?.tvRealName?.strokeText(0f)
                //默认
                mViewBinding?.tvRecommend?.isSelected=true
                mViewBinding?.tvRealName?.isSelected=false
                mOnSortCodeSelectedListener?.invoke(1)
            }
            // Mirror of the recommended branch, reporting sort code 2.
            R.id.tv_real_name -> {
                //实名认证
                setOnItemClickCallback(R.id.tv_real_name)
                if ( mViewBinding?.tvRealName?.isSelected == true) return

                //字体
                mViewBinding?.tvRealName?.setTextBoldDefault()
                mViewBinding?.tvRecommend?.strokeText(0f)
                //默认
                mViewBinding?.tvRecommend?.isSelected=false
                mViewBinding?.tvRealName?.isSelected=true
                mOnSortCodeSelectedListener?.invoke(2)
            }
            R.id.tv_user_type -> {
                //人员结构
                showUserTypeFilterPopup()
                setOnItemClickCallback(R.id.tv_user_type)
            }
            R.id.tv_work_area -> {
                //工作地点
                showCitySelectorPage()
                setOnItemClickCallback(R.id.tv_work_area)
            }
        }
    }

    /**
     * 控件点击
     * */
    private fun setOnItemClickCallback(viewId: Int) {
        mOnItemClickListener?.invoke(viewId)
    }

    /**
     * 要求类型
     */
    private fun showUserTypeFilterPopup() {
        // A tap while the popup is showing closes it instead of showing it again.
        if (userTypeFilterPop?.isShowing == true) {
            if (userTypeFilterPop?.isShowing == true) {
                userTypeFilterPop?.dismiss()
            }
            return
        }
        // Showing is deferred by 10 ms through this view's message queue rather than done inside
        // the click.
        postDelayed({ showUserTypeFilterPopupDelay() }, 10)
    }

    /**
     * 要求类型
     */
    private fun showUserTypeFilterPopupDelay() {
        if (userTypeFilterPop == null) {
            userTypeFilterPop = SortFilterPopup(context,20)
                .apply {
                    // On a pick, the bean is stored, its name becomes the tab label and its code
                    // goes to the user-type listener.
                    setOnCallbackListener {
                        userTypeBean =it
                        mViewBinding?.tvUserType?.text = userTypeBean?.name
                        mOnUserTypeSelectedListener?.invoke(it.code)
                    }
                    // On dismiss without any pick, the label takes the repository default's name,
                    // so after reSetUserType the label changes from the placeholder text once the
                    // popup closes.
                    setOnDismissListener {
                        if (userTypeBean == null) {
                            userTypeBean = SortFilterRepo.getStaffComposeDefaultFilterBean()
                        }
                        mViewBinding?.tvUserType?.text = userTypeBean?.name
                    }
                }
        }
        userTypeFilterPop?.show(this)
    }

    /**
     * 选择城市
     */
    private fun showCitySelectorPage() {
        // Rebuilds the preselection from the joined string: "110100,120100" splits into two
        // entries, and a string without a comma is added as one entry. While the string is null,
        // the list is left as it is.
        if (mLastSelectedCityCode != null) {
            mLastSelectedCityCodeList.clear()
            if (mLastSelectedCityCode?.contains(",") == true) {
                val list = mLastSelectedCityCode?.split(",")
                list?.let { mLastSelectedCityCodeList.addAll(it) }
            } else {
                mLastSelectedCityCode?.let { mLastSelectedCityCodeList.add(it) }
            }
        }
        CitySelectorHelper
            .openPageFromFindWorker(
                this.getActivity()
                ,mLastSelectedCityCodeList
            ) {result ->
                if (result.resultCode != Activity.RESULT_OK) {
                    return@openPageFromFindWorker
                }
                // If the extra is absent, the list is null, the code list ends up empty, and
                // showSelectedCity resets the bar to nationwide.
                val cityDataList = result.data
                    ?.getSerializableExtra("cityDataList") as ArrayList<CityDataBean>?
                mLastSelectedCityCodeList.clear()
                cityDataList?.forEach {
                    mLastSelectedCityCodeList.add(it.code)
                }
                // Uses the default isCallBack = true, so the city listener fires with the new
                // selection.
                showSelectedCity(cityDataList)
                // Reports the chosen codes to the event util under the region path.
                AppMarKEventUtil.initialize().searchRegion(
                    "/recruit/info/region",
                    cityDataList?.map { it.code }?.toTypedArray()
                )
            }
    }


    /**
     * 根据传入的下标设置选中状态
     * [sortCode]排序方式：1综合排序、2实名认证
     */
    fun setSelectedSortFilterData(sortCode:Int) {
        // Only changes the styling and does not call the sort listener; any code other than 2
        // selects recommended.
        if (sortCode==2) {
            //实名认证
            //字体
            mViewBinding?.tvRealName?.setTextBoldDefault()
            mViewBinding?.tvRecommend?.strokeText(0f)
            //默认
            mViewBinding?.tvRecommend?.isSelected=false
            mViewBinding?.tvRealName?.isSelected=true
        } else {
            //综合排序
            //字体
            mViewBinding?.tvRecommend?.setTextBoldDefault()
            mViewBinding?.tvRealName?.strokeText(0f)
            //默认
            mViewBinding?.tvRecommend?.isSelected=true
            mViewBinding?.tvRealName?.isSelected=false

        }
    }


    /**
     * 重置人员构成筛选
     */
    fun reSetUserType() {
        // Clears the stored choice, restores the placeholder label and asks the popup to reset its
        // own selection.
        userTypeBean=null
        mViewBinding?.tvUserType?.text="人员构成"
        userTypeFilterPop?.reSetData()
    }




    /**
     * 设置选中的城市
     * @see setSelectedCity
     * @see showSelectedCity
     * @see getSelectedCityName
     * @see addOnCityCodeSelectedCallListener
     * */
    fun setSelectedCity(locationInfo: CommonLocationInfo) {
        val cityName = locationInfo.cityName.orEmpty()
        val cityCode = locationInfo.cityCode.orEmpty()
        // The call is ignored unless both the name and the code are non-empty.
        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityCode)) {
            return
        }
        // Wraps the location in a single bean whose first field is empty, and passes it on with
        // the callback enabled.
        setSelectedCity(CityDataBean("", cityCode, cityName))
    }

    /**
     * 设置选中的城市
     * @see setSelectedCity
     * @see showSelectedCity
     * @see getSelectedCityName
     * @see addOnCityCodeSelectedCallListener
     * */
    fun setSelectedCity(cityDataBean: CityDataBean?, isCallBack: Boolean = true) {
        // A null bean is ignored and does not reset the selection, unlike showSelectedCity(null),
        // which resets to nationwide.
        cityDataBean?.let { showSelectedCity(mutableListOf(it), isCallBack) }
    }

    /**
     * 设置选中的城市，当[isCallBack]为true时回传城市编码和城市列表
     * @see setSelectedCity
     * @see showSelectedCity
     * @see getSelectedCityName
     * @see addOnCityCodeSelectedCallListener
     * */
    fun showSelectedCity(cityDataList: List<CityDataBean>?, isCallBack: Boolean = true,initCityCode: ((cityCode: String) -> Unit)? =null) {
        mLastSelectCityDataList.clear()
        if(!cityDataList.isNullOrEmpty()){
            mLastSelectCityDataList.addAll(cityDataList)
        }

        // Label text comes from formatCityName; when that gives an empty string, the "选择城市" prompt
        // is shown instead.
        val provinceName = CitySelectorHelper.formatCityName(cityDataList)
        mViewBinding?.tvWorkArea?.text = "选择城市".takeIf { provinceName.isEmpty() }?: provinceName
        // A null or empty list means nationwide: the code string becomes empty and listeners
        // receive a one-item list holding the national bean from CityDataRepo.
        val cityList    = if ( cityDataList.isNullOrEmpty()) {//表示重置为全国
            mLastSelectedCityCode = ""
            mutableListOf(CityDataRepo.initNationalData())
        } else {
            mLastSelectedCityCode = cityDataList.joinToString ( separator = "," ) { "${it.code}" }

            cityDataList

        }


        // isCallBack = false updates the label and state without telling the city listener.
        if(isCallBack)mOnCityCodeSelectedListener?.invoke(mLastSelectedCityCode,cityList)
        // initCityCode runs whenever it is given, whatever isCallBack is, and receives the same
        // code string as the city listener.
        initCityCode?.invoke(mLastSelectedCityCode?:"0")
    }

    /**
     * 获取选中的城市名称
     * @see setSelectedCity
     * @see showSelectedCity
     * @see getSelectedCityName
     * @see addOnCityCodeSelectedCallListener
     * */
    fun getSelectedCityName(): String = mViewBinding?.tvWorkArea?.text?.toString() ?: "全国"

    /**
     * Only one sort listener is held; a later call replaces the earlier one.
     */
    fun addOnSortCodeSelectedCallListener(onSelectedListener: (sortCode: Int) -> Unit) {
        mOnSortCodeSelectedListener = onSelectedListener
    }

    fun addOnUserTypeSelectedListener(onSelectedListener: (userTypeCode: Int) -> Unit) {
        mOnUserTypeSelectedListener = onSelectedListener
    }

    /**
     * Receives the joined code string and either the chosen beans or the single national bean.
     */
    fun addOnCityCodeSelectedCallListener(onSelectedListener: (cityCode: String?,cityNameList:List<CityDataBean>?) -> Unit) {
        mOnCityCodeSelectedListener = onSelectedListener
    }


    /**
     * Receives the clicked tab's view id on every tab click, including repeat taps on the selected
     * sort tab.
     */
    fun addOnItemClickListener(onItemClickListener: (viewId: Int) -> Unit) {
        mOnItemClickListener = onItemClickListener
    }

}
