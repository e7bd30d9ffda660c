/*
 * Shows a non-draggable bottom sheet saying the job-search address is stale, and stores per-user
 * times for the address update and for each showing of the sheet. showDialog fills the Builder
 * with the city list and right-button callback before build and show, so both are set when
 * onCreate runs initView and showContent reads them. Each button dismisses the sheet and logs a
 * click; only the right one runs the callback. Each stored key has the current user id appended,
 * so users' times are kept apart.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.util.Supplier
import androidx.fragment.app.FragmentActivity
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.tools.ThemeUtils
import com.jz.common.city.CityUtils
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogUpdateJobAddressBinding

class DialogAddressNotUpdate(val mActivity: FragmentActivity) : BottomSheetDialogTagged(mActivity, R.style.ScaffoldBottomSheetDialogTransparent) {
    /**
     * The binding is inflated during construction so that init can pass its root to setContentView
     * before onCreate runs.
     */
    private val mBinding = WorkDialogUpdateJobAddressBinding.inflate(LayoutInflater.from(context))
    /**
     * Stays empty unless the Builder sets it; an empty list makes showContent show the national
     * name.
     */
    private var cityDataList = emptyList<CityDataBean>()
    private var onClickRightListener: (() -> Unit)? = null

    init {
        setContentView(mBinding.root)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        initView()
    }

    override fun fixedHeight(context: Context?): Int? = null


    /**
     * Runs once from onCreate, after the Builder has set the fields, and also logs a modal-shown
     * event.
     */
    private fun initView() {
        behavior.setDraggable(false)
        setTitle()
        showContent()
        mBinding.ivClose.setOnClickListener {
            dismiss()
            clickMark("地址未更新弹窗_关闭", 50)
        }
        mBinding.btnLeft.setOnClickListener {
            dismiss()
            clickMark("地址未更新弹窗_不更新", 48)
        }
        mBinding.btnRight.setOnClickListener {
            dismiss()
            // Dismisses first, then runs the callback, which is skipped when none was set.
            onClickRightListener?.invoke()
            clickMark("地址未更新弹窗_去更新", 49)
        }
        AppMarKEventUtil.initialize().showModal("/find/work", "地址未更新")
    }

    private fun setTitle() {
        // Only the number span gets the theme color and size 16; the text around it keeps the
        // view's own style.
        val title = SpanTextHelper()
                .append("您的求职地址超过")
                .append(" 15 ", ThemeUtils.getThemeColor(mActivity, R.attr.scaffold_theme_dark_2_color), 16)
                .append("天没有更新")
                .build()
        mBinding.tvTitle.text = title
    }

    /**
     * Only the first list entry is used. With a province-level parent only the entry's own name is
     * shown. Otherwise the parent name comes first and the entry name follows only if it differs,
     * then any non-empty poiName, with empty parts dropped and a middle dot between the rest. For
     * example parent A, entry B and poi C give A·B·C, while parent A, entry A and poi C give A·C.
     */
    private fun showContent() {
        if (cityDataList.isEmpty()) {
            mBinding.tvAddress.text = CityDataRepo.initNationalData().name
        } else {
            val national = CityDataRepo.initNationalData()
            // The second and third components of the national entry act as its code and name in
            // the comparison below.
            val nationalCode = national.component2()
            val nationalName = national.component3()
            val city = cityDataList[0]
            if (city.code == nationalCode) {//最新的数据是全国，则显示全国
                mBinding.tvAddress.text = nationalName
            } else {
                val nameList = mutableListOf<String>()
                if (CityUtils.isProvince(city.parentCode)) {//省
                    nameList.add(CityDataRepo.getCityName(city.code))
                } else {//市区
                    val provinceName = CityDataRepo.getCityName(city.parentCode)
                    val cityName = CityDataRepo.getCityName(city.code)
                    nameList.add(provinceName)
                    if (provinceName != cityName) {
                        nameList.add(cityName)
                    }
                }
                city.poiName?.takeIf { it.isNotEmpty() }?.let {
                    nameList.add(it)
                }
                mBinding.tvAddress.text = nameList.filter { it.isNotEmpty() }.joinToString("·")

            }
        }

    }

    private fun clickMark(title: String, seat: Int) {
        AppMarKEventUtil.initialize().clickButton("/find/work", title, seat, "popup")
    }

    class Builder(supplier: Supplier<DialogAddressNotUpdate>) : BottomSheetDialogTagged.Builder<DialogAddressNotUpdate>(supplier) {
        fun setCityDataList(cityDataList: List<CityDataBean>): Builder {
            mDialog.cityDataList = cityDataList
            return this
        }

        fun setOnClickRightListener(onClickRightListener: (() -> Unit)?): Builder {
            mDialog.onClickRightListener = onClickRightListener
            return this
        }
    }

    companion object {
        fun showDialog(activity: FragmentActivity?, cityDataList: List<CityDataBean>, onClickRightListener: () -> Unit) {
            // A null activity shows nothing and records no show time.
            if (activity == null) return
            val dialog = Builder(Supplier { DialogAddressNotUpdate(activity) })
                    .setCityDataList(cityDataList = cityDataList)
                    .setOnClickRightListener(onClickRightListener)
                    .setCancelable(true)
                    .setCancelableOnTouchOutside(true)
                    .build()
            dialog.show()
            saveDialogShowTime(System.currentTimeMillis())
        }

        /**
         * Seeds the address update time with now only while the stored value is still the default
         * 0, so later calls keep the earlier time.
         */
        fun saveFirstBootAppTime() {
            if (getJobAddressUpdateTime() == 0L) {
                saveJobAddressUpdateTime(System.currentTimeMillis())
            }
        }

        /**
         * 保存地址更新时间
         * @param millTime 毫秒值
         */
        fun saveJobAddressUpdateTime(millTime: Long) {
            DataStoreProxy.instance().putValue("work_save_update_job_address_time" + UserManager.getUserId(), millTime)
        }

        /**
         * 获取地址更新时间
         * @return 毫秒值
         */
        fun getJobAddressUpdateTime(): Long {
            return DataStoreProxy.instance().getValue("work_save_update_job_address_time" + UserManager.getUserId(), 0L)
        }

        /**
         * 保存弹窗显示时间
         */
        private fun saveDialogShowTime(millTime: Long) {
            // Appends to a comma-separated history instead of overwriting: stored 100,200 plus a
            // new time 300 becomes 100,200,300, and an empty store becomes just 300.
            val dialogTime = getDialogShowTime()
            val time = if (dialogTime.isNotEmpty()) {
                val times = dialogTime.split(",")
                val list = mutableListOf<String>()
                list.addAll(times)
                list.add(millTime.toString())
                list.joinToString(",")
            } else {
                millTime.toString()
            }
            DataStoreProxy.instance().putValue("work_update_job_address_dialog_show_time" + UserManager.getUserId(), time)
        }

        /**
         * 获取弹窗显示时间
         */
        fun getDialogShowTime(): String {
            return DataStoreProxy.instance().getValue("work_update_job_address_dialog_show_time" + UserManager.getUserId(), "")
        }
    }
}
