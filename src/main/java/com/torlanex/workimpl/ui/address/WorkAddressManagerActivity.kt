/*
 * Lets the user pick a work address from a saved list or from the current location, and manage
 * that list by adding, editing and deleting entries. The chosen address goes back to the caller as
 * an activity result. onCreate builds the views, observes the view model's address list and loads
 * it with the previous selection, then reads cached GPS data. The location row and the list share
 * commonLocationInfo, locationExpectAddressItem and openedGpsPermission, which the location
 * callback, showCurrentCityInfo and checkGpsPermission keep up to date. The overridden finish()
 * sets the final result whenever the view model reports an edited selection.
 */
package com.torlanex.workimpl.ui.address

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.address.WorkExpectAddress.ExpectAddressItem
import com.torlanex.workimpl.viewmodel.WorkAddressViewModel
import com.jz.basic.tools.location.LocationPermissionUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.location.ICityLocationService
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityAddressManagerBinding

@Route(path = "/work_impl/work_address_manager")
class WorkAddressManagerActivity : BasicActivity<WorkAddressViewModel>() {
    companion object {
        const val FROM_PAGE_KEY = "from_page_key"
        /**
         * The same key carries the previously selected address in and the chosen address back out
         * in the result intent.
         */
        const val BEAN_INTENT_KEY = "ExpectAddressItem"
    }

    /**
     * Comes from cached GPS data at start and is replaced by every location callback, even a
     * failed one. showCurrentCityInfo does nothing while it is null.
     */
    private var commonLocationInfo: CommonLocationInfo? = null
    /**
     * Built from the current location by showCurrentCityInfo. onClickLocationCity returns it as
     * the result, or cancels when it is still null.
     */
    var locationExpectAddressItem: ExpectAddressItem? = null
    /**
     * Set only when the first check finds no city code but permission is granted. The next
     * successful callback then just refreshes the row instead of selecting the location and
     * closing.
     */
    private var isFirstLocation: Boolean = false
    /**
     * Cached by checkGpsPermission. It decides whether tapping the location row requests
     * permission or selects the location.
     */
    private var openedGpsPermission: Boolean = false

    private val mViewBinding: WorkActivityAddressManagerBinding by lazy {
        WorkActivityAddressManagerBinding.inflate(layoutInflater)
    }

    /**
     * 上次选中的城市
     */
    private val historyExpectAddressItem: ExpectAddressItem? by lazy {
        // The safe cast yields null when the extra is missing or has another type.
        intent.getSerializableExtra(BEAN_INTENT_KEY) as? ExpectAddressItem
    }

    private val fromPage: Int by lazy {
        intent.getIntExtra(FROM_PAGE_KEY, 1)
    }

    private val adapter: WorkAddressManagerAdapter by lazy {
        WorkAddressManagerAdapter()
    }

    override fun createViewModel(): WorkAddressViewModel {
        return ViewModelProvider(this)[WorkAddressViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)

        // initView registers the location callback before initLocation can trigger a relocate. The
        // list observer calls showCurrentCityInfo again after each load, so a duplicate of the
        // location is removed even if the list arrives later.
        initView()
        initData()
        initLocation(false)
        AppMarKEventUtil.initialize().visitPage("/find/location/select")
    }

    private fun initBackgroundColor() {
        mViewBinding.root.setBackgroundResource(R.color.scaffold_background_light)
        ImmersionBar.with(this)
            .statusBarColor(R.color.scaffold_background_light)
            .navigationBarColor(R.color.scaffold_background_light)
            .init()
    }

    private fun initData() {
        mViewModel.addressListData.observe(this) {
            adapter.addNewDataList(it)
            // The bottom divider shows only when the add text is shown.
            mViewBinding.viewLineBottom.visibility =
                if (mViewBinding.tvAddTxt.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            showCurrentCityInfo(false)
        }
        mViewModel.loadAddressListData(historyExpectAddressItem)
        mViewModel.setFromPage(fromPage)
    }

    private fun initView() {
        initBackgroundColor()

        mViewBinding.titleLayout.setOnNavbarLeftClickListener {
            finish()
        }
        // Mode 1 makes row taps select an address. The manager button switches between 1 and 2,
        // and 0 would hide that button.
        adapter.setEditFlag(1)
        mViewBinding.rvWorkAddressList.layoutManager = LinearLayoutManager(this)
        mViewBinding.rvWorkAddressList.adapter = adapter
        // Delete and edit icons are handled here. A tap anywhere else on the row falls through to
        // clickItem.
        mViewBinding.rvWorkAddressList.attachOnItemClickListener(
            intArrayOf(R.id.iv_del, R.id.iv_edit)
        ) { _, position, view ->
            when (view.id) {
                R.id.iv_del -> {
                    removeDialogTip(position)
                    true
                }
                R.id.iv_edit -> {
                    addAndEdit(adapter.getItem(position))
                    true
                }

                else -> {
                    clickItem(position)
                    false
                }
            }
        }
        mViewBinding.tvManagerAddress.visibility =
            if (adapter.editFlag == 0) View.GONE else View.VISIBLE
        // Toggles between modes 1 and 2, relabels the button and rebinds every row so all items
        // redraw for the new mode.
        mViewBinding.tvManagerAddress.setOnClickListener {
            if (adapter.editFlag == 1) {
                adapter.setEditFlag(2)
                mViewBinding.tvManagerAddress.text = "完成"
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            } else {
                adapter.setEditFlag(1)
                mViewBinding.tvManagerAddress.text = "修改/删除"
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
            AppMarKEventUtil.initialize().clickButton("/find/location/select","修改/删除/完成", 1, "main")
        }
        mViewBinding.tvAddExpectedCity.setOnClickListener {
            addExpectedCity()
        }
        mViewBinding.tvAddTxt.setOnClickListener {
            addExpectedCity()
        }
        mViewBinding.flRelocate.setOnClickListener {
            relocate()
        }
        // Without permission this asks for it. With permission it selects the current location and
        // closes.
        mViewBinding.llLocationInfo.setOnClickListener {
            if (!openedGpsPermission) {
                openLocation()
            } else {
                JgjWeakToast.instance().showShortToast(this, "已选中该地址", 0)
                onClickLocationCity()
            }
        }

        val locationService = getLocationService()
        // A success after the first-location pass, such as one from the relocate button, shows a
        // toast and immediately selects the location, which finishes the screen.
        locationService?.setLocationCallbackListener { isSuccess, commonLocationInfo ->
            this.commonLocationInfo = commonLocationInfo
            if (isSuccess) {
                if (isFirstLocation) {
                    isFirstLocation = false
                    showCurrentCityInfo(false)
                } else {
                    JgjCommonToast.instance()
                        .showShortToast(this, "已为您更新当前定位", 1)
                    onClickLocationCity()
                }
            } else {
                JgjCommonToast.instance().showShortToast(this, "定位获取失败", -1)
            }
        }
    }

    /**
     * Marks the location as selected, then ends the screen. It cancels if there is no location
     * item, closes if the location matches the previous selection, and otherwise saves and returns
     * it with RESULT_OK.
     */
    fun onClickLocationCity() {
        showCurrentCityInfo(true)
        val selectLocation = locationExpectAddressItem
        if (selectLocation == null) {
            setResult(RESULT_CANCELED, Intent())
            finish()
            return
        }
        if (selectLocation.isSelectLocation(historyExpectAddressItem)) {
            finish()
        } else {
            mViewModel.saveToLocalCity(selectLocation, editSelectAddress = false)
            mViewModel.postAddressListData(selectLocation)
            val intent = Intent()
            intent.putExtra(BEAN_INTENT_KEY, selectLocation)
            // finish() may still replace this result if the view model's editSelectAddress is set.
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun addExpectedCity() {
        addAndEdit()
        AppMarKEventUtil.initialize().clickButton("/find/location/select","添加上班地址", 2, "main")
    }

    /**
     * Works only in mode 1 with a valid position and a non-empty list. Picking the row that is
     * already selected and has the previous city code just closes the screen. Otherwise the view
     * model records the choice, the rows redraw, and the location checkbox is shown unchecked.
     */
    private fun clickItem(position: Int): Boolean {
        if (adapter.editFlag == 1 && position >= 0 && adapter.itemCount != 0) {
            JgjWeakToast.instance().showShortToast(this, "已选中该地址", 0)
            val item = adapter.getItem(position)
            //选中的城市与之前选中的城市为同一个,则直接关闭界面
            if (item.select && item.cityCode == historyExpectAddressItem?.cityCode) {
                finish()
                return true
            }
            mViewModel.setSelectItemAddress(adapter.getItem(position))
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            mViewBinding.ivLocationCheckbox.setImageResource(R.drawable.work_ic_checkbox_dark_5_20dp)
            // Posting finish puts it behind the pending row redraw. The result is then set by
            // finish() from the view model's selection.
            mViewBinding.rvWorkAddressList.post {
                finish()
            }
            return true
        }
        return false
    }

    /**
     * Only the end button deletes the entry, and either button dismisses the dialog.
     */
    private fun removeDialogTip(position: Int) {
        TextContentDoubleUnfilledBtWctDialog.Builder {
            TextContentDoubleUnfilledBtWctDialog(
                this
            )
        }
            .setContentText("删除期望上班地址后无法恢复，请确认是否删除？")
            .setBottomStartBtText(
                "取消".tintWeakColor(
                    this,
                    attr = R.attr.scaffold_theme_dark_2_color
                )
            )
            .setBottomEndBtText("确定".tintPrimaryColor(this))
            .setTitleText("温馨提示")
            .hideTitleTextView(true)
            .setOnDialogViewClickListener { dialog, view ->
                if (dialog is TextContentDoubleUnfilledBtWctDialog) {
                    if (view.id == dialog.doubleUnfilledBtBinding.btBottomEnd.id) {
                        mViewModel.removeAddress(adapter.getItemOrNull(position))
                    }
                    dialog.dismissPopup()
                }
            }
            .build()
            .show()
    }

    /**
     * @param item 为空时添加, 否则编辑该地址
     */
    private fun addAndEdit(item: ExpectAddressItem? = null) {
        // When editing, the item's id is stamped with the current time before the selector opens.
        // When adding, item is null and every prefill field stays empty.
        item?.id = System.currentTimeMillis()
        val rxBusAddressBean = RxBusAddressBean().apply {
            // The city name and code are looked up from the item's city code.
            val authCode = item?.let { NewCityDataRepo.getCityData(it.cityCode) }
            adCode = authCode?.code
            adName = authCode?.name
            // Coordinates that are missing or not numeric become 0.0, so "abc" gives 0.0.
            latitude = item?.latitude?.toDoubleOrNull() ?: 0.0
            longitude = item?.longitude?.toDoubleOrNull() ?: 0.0
            snippet = item?.poiName
            usePosition = 2
            fromWorkAddressManagerPage = true
        }
        // AddressSelectListener receives the selector's outcome for this item and activity.
        CommonARouterNavigationUtils.showCitySelectorDialog(this, rxBusAddressBean, AddressSelectListener(item, this))
    }

    /**
     * Can return null, so every caller uses a safe call.
     */
    fun getLocationService(): ICityLocationService? {
        return ServiceHelper.getServiceProvider(ICityLocationService::class.java)
    }

    private fun relocate() {
        initLocation(true)
    }

    /**
     * Seeds commonLocationInfo from cached GPS data before either branch runs.
     */
    private fun initLocation(isRelocate: Boolean) {
        this.commonLocationInfo = CommonLocationInfoUtil.getLocationInfoFromGps()
        if (isRelocate) {
            //重新定位
            val locationInfoWithCustomText = XPermissionUtils.getInstance().locationInfoWithCustomText
            // Requests both coarse and fine location. Once granted, a further location check runs
            // through LocationPermissionListener. If denied, it falls back to network location.
            XPermissionUtils.getInstance().getPermission(this,object: PermissionResultListener{
                override fun GrantedPermission() {
                    LocationPermissionUtils.instance()
                        .checkLocationPermission(
                            this@WorkAddressManagerActivity,
                            LocationPermissionListener(this@WorkAddressManagerActivity)
                        )
                }

                override fun DeniedPermission() {
                    val locationService = getLocationService()
                    locationService?.startNetWorkLocation()
                }
            }, locationInfoWithCustomText, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            this.commonLocationInfo = CommonLocationInfoUtil.getLocationInfoFromGps()
            showCurrentCityInfo(false)
            // A cached location without a city code, while permission is already granted, triggers
            // an automatic relocate flagged as the first location.
            if (this.commonLocationInfo?.cityCode.isNullOrEmpty()
                && XPermissionUtils.getInstance().isHaveGpsPermission(this)) {
                isFirstLocation = true
                relocate()
            }
        }
    }

    /**
     * With permission, this turns the location into an address item and shows its name. When its
     * city code is non-empty and matches the previous selection, or when needSelected is true, the
     * location checkbox is checked and the first selected list row is cleared. Example: with list
     * [A(selected), B] and a location whose city matches the previous selection, A is unselected.
     * If B matches the location, B is then removed, leaving [A].
     */
    private fun showCurrentCityInfo(needSelected: Boolean) {
        commonLocationInfo ?: return
        // checkGpsPermission first resets the row text and checkbox, and this method then fills
        // them in.
        if (checkGpsPermission()) {
            val expectAddressItem = mViewModel.locationInfo2ExpectAddressItem(
                commonLocationInfo!!
            )
            //更新当前定位
            locationExpectAddressItem = expectAddressItem
            //更新列表中该地址
            val cityCode = expectAddressItem.cityCode
            mViewBinding.tvLocationAddress.text = expectAddressItem.showName()
            if (!cityCode.isNullOrEmpty()
                && (cityCode == historyExpectAddressItem?.cityCode || needSelected)) {
                mViewBinding.ivLocationCheckbox.setImageResource(R.drawable.work_ic_checkbox_primary_20dp)
                val indexOfFirst = adapter.data.indexOfFirst {
                    it.select
                }
                if (indexOfFirst != -1) {
                    adapter.getItemOrNull(indexOfFirst)?.select = false
                    adapter.notifyItemChanged(indexOfFirst)
                }
            }
            //处理上班地址列表中是否存在当前定位地址
            //存在则去除 | 不存在略过
            val indexOfFirst = adapter.data.indexOfFirst {
                it.isSelectLocation(expectAddressItem)
            }
            if (indexOfFirst != -1) {
                adapter.removeAt(indexOfFirst)
            }
        }
    }

    /**
     * 开启定位
     */
    private fun openLocation() {
        LocationPermissionUtils.instance().openLocationPermission(this, object:PermissionResultListener{
            override fun GrantedPermission() {
                val locationService = getLocationService()
                locationService?.startGpsLocation()
            }

            override fun DeniedPermission() {
            }
        })
    }

    /**
     * Refreshes the cached permission and switches between the relocate control and the
     * open-location prompt. With permission, the row is reset to an unchecked style with empty
     * text. Without it, the row shows a disabled checkbox and a notice.
     */
    private fun checkGpsPermission(): Boolean {
        openedGpsPermission = XPermissionUtils.getInstance().isHaveGpsPermission(this)
        mViewBinding.flRelocate.visibility =
            if (openedGpsPermission) View.VISIBLE else View.GONE
        mViewBinding.tvOpenLocation.visibility =
            if (openedGpsPermission) View.GONE else View.VISIBLE
        if (openedGpsPermission) {
            mViewBinding.ivLocationCheckbox.setImageResource(R.drawable.work_ic_checkbox_dark_5_20dp)
            mViewBinding.tvLocationAddress.text = ""
            mViewBinding.tvLocationAddress.setTextColor(
                ContextCompat.getColor(this, R.color.scaffold_fg_dark_2)
            )
        } else {
            mViewBinding.ivLocationCheckbox.setImageResource(R.drawable.work_ic_checkbox_disable_20dp)
            mViewBinding.tvLocationAddress.text = "您暂未开启定位权限"
            mViewBinding.tvLocationAddress.setTextColor(
                ContextCompat.getColor(this, R.color.scaffold_fg_dark_4)
            )
        }
        return openedGpsPermission
    }

    /**
     * Runs on every exit, including the back button. When a list selection was edited, it
     * overrides any earlier result: RESULT_OK with the selected item, or RESULT_CANCELED with a
     * null extra.
     */
    override fun finish() {
        if (mViewModel.editSelectAddress) {
            val selectItemAddress = mViewModel.getSelectItemAddress()
            val resultCode = if (null != selectItemAddress) RESULT_OK else RESULT_CANCELED
            val intent = Intent()
            intent.putExtra(BEAN_INTENT_KEY, selectItemAddress)
            setResult(resultCode, intent)
        }
        super.finish()
    }
}
