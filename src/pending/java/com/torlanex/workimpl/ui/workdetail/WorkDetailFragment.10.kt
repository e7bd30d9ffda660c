package com.torlanex.workimpl.ui.workdetail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.torlanex.workimpl.bean.workdetail.WorkDetailInquireRepo
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import com.torlanex.workimpl.ui.findwork.adapter.SesameStrengthLabelTagFlowLayoutAdapter
import com.torlanex.workimpl.util.FreeContactManager
import com.torlanex.workimpl.widget.FindWorkCompensateDialog
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.contact.util.ContactedEvaluationUtil
import com.jz.common.meerkat.event.markEventClickButton
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.workimpl.databinding.WorkItemIpSearchTagBinding
import com.jz.workimpl.databinding.WorkItemSearchTextTagBinding
import java.math.BigDecimal

class WorkDetailFragment : BasicUiFragment(), IContactResultListener {

    lateinit var mWorkProject: WorkDetailProject
    private lateinit var workConfig: WorkDetailConfig

    private fun initMap() {
        // All gestures are off, so the map is a fixed preview; the address, overlay and icon
        // clicks open the full map instead.
        mViewBinding.mvDetailMap.map?.uiSettings?.run {
            isZoomControlsEnabled = false
            //是否允许手势旋转地图。false：禁止旋转手势。true：允许旋转手势。
            isRotateGesturesEnabled = false
            //是否允许所有手势。false：禁止所有手势。true：允许所有手势。
            isAllGesturesEnabled = false
        }

        // The zoom level is set first, then the camera is centred on the project when a location
        // exists.
        mViewBinding.mvDetailMap.map?.animateCamera(CameraUpdateFactory.zoomTo(12f))
        mWorkProject.pro_location?.run {
            // pro_location is stored as [longitude, latitude], so index 1 goes first because
            // LatLng takes latitude then longitude.
            val latLng = LatLng(this[1], this[0])
            mViewBinding.mvDetailMap.map?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            mViewBinding.workDetailCardAddress.setOnClickListener {
                startMapActivity(this)
            }
            mViewBinding.vDetailMapClick.setOnClickListener {
                startMapActivity(this)
            }
            mViewBinding.ivLocalNoDistance.setOnClickListener {
                startMapActivity(this)
            }
        }
    }

    private fun startMapActivity(latLong: List<Double>) {
        //进入地图查看详细信息
        CommonARouterNavigationUtils.navigationToProjectMap(
            latLong[0],
            latLong[1],
            mWorkProject.pro_address,
            false
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MapView needs the host's lifecycle calls forwarded to it, including state saving,
        // resume, pause and destroy.
        mViewBinding.mvDetailMap.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mViewBinding.mvDetailMap.onResume()
        // Data loads on resume only when the repo is still uninitialised, so coming back to this
        // page does not reload it.
        if (!isStartWorkDetail) {
            if (!::mWorkDetailRepo.isInitialized) {
                //加载数据
                loadRecommendData()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mViewBinding.mvDetailMap.onPause()
    }

    override fun onDestroyView() {
        mViewBinding.mvDetailMap.onDestroy()
        super.onDestroyView()
        // Clearing both listeners stops the contact helper from calling back into this fragment
        // after its view is gone.
        mContactHelper.addEvaluationCardViewListener(null)
        mContactHelper.addContactResultListener(null)
    }

    private var mWorkDetailInquireRepo: WorkDetailInquireRepo? = null
    private lateinit var mWorkDetailRepo: WorkDetailRepo
    private var isStartWorkDetail = false

    fun jumpCompensateDialog(pid: Long) {
        // The isInitialized check avoids an UninitializedPropertyAccessException, and the pid
        // match limits the dialog to the project this page shows.
        if (::mWorkProject.isInitialized && pid == mWorkProject.pid) {
            val worksName =
                mWorkProject.work_types?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.name }
                    ?: ""
            activity?.run {
                FindWorkCompensateDialog(this, workConfig.mProCityCode ?: "", worksName, pid).show()
            }
        }
    }

    fun getWorkConfig(): WorkDetailConfig {
        return workConfig
    }

    /**
     * 计算距离
     */
    private fun calculateDistance(
        endLat: Double, endLong: Double,
        startLat: Double, startLong: Double,
    ): String {

        var distanceText = ""
        try {
            val endLatlng = LatLng(endLat, endLong)
            val startLatlng = LatLng(startLat, startLong)
            // calculateLineDistance returns metres and dividing by 1000 gives kilometres. For
            // example, 2345 m becomes 2.345, shown as "距您2.3km", while anything up to 1 km shows
            // the fixed "within 1 km" text.
            val distance = AMapUtils.calculateLineDistance(startLatlng, endLatlng) / 1000.toDouble()
            distanceText = if (distance <= 1) {
                "距您1km内"
            } else {
                "距您${BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_UP)}km"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If the distance calculation throws, an empty string is returned.
        return distanceText
    }

    /**
     * 展示评价弹窗
     */
    private fun showEvaluateDialog() {
        //如果已评价过的，就不再弹窗
        if (mWorkDetailRepo.my_info?.is_evaluate == 1) {
            // Once evaluated, the evaluation dialog is never shown again.
            return
        }
        //判断是否已拨打电话
        if (mWorkDetailRepo.my_info?.call_phone_num?.is_contact == 1 && mWorkProject.call_success) {
            // The dialog is requested only after a phone contact was recorded and the call
            // succeeded.
            performEvaluate(true)
        }
    }

    /**
     * 设置标签
     */
    internal fun setTagFlowViews(mList: List<WorkProperty>) {
        // An empty list hides the container and returns before removeAllViews, so the earlier tags
        // stay but are hidden.
        mViewBinding.tagFlowWorkTypes.visibility = if (mList.takeIf { it.isNotEmpty() } != null)
            View.VISIBLE else View.GONE

        if (mList.takeIf { it.isNotEmpty() } == null) {
            return
        }
        mViewBinding.tagFlowWorkTypes.removeAllViews()
        mList.forEach { property ->
            val view: TextView = if (property.id == -1) {
                WorkItemIpSearchTagBinding.inflate(
                    LayoutInflater.from(context_FSBUG),
                    mViewBinding.tagFlowWorkTypes,
                    false
                ).root
            } else {
                WorkItemSearchTextTagBinding.inflate(
                    LayoutInflater.from(context_FSBUG),
                    mViewBinding.tagFlowWorkTypes,
                    false
                ).root
            }
            view.text = property.name
            // The tag holds the id so the click handler can read it back; it.tag == -1 compares
            // the boxed Int by value.
            view.tag = property.id
            view.setOnClickListener {
                if (it.tag == -1) {
                    return@setOnClickListener
                }

                markEventClickButton(
                    module = "main",
                    pageName = "/recruit/info/detail",
                    link = property.name,
                    resumeMain = 29,
                    labelId = property.id,
                    positionId = mWorkProject.pid,
                    isVisitor = !context_FSBUG.isUserSelfRecruit
                )
                mViewModel.getWorkTypeById(it.tag.toString(), view.text.toString())
            }
            mViewBinding.tagFlowWorkTypes.addItemOther(view)

        }
    }

    /**
     * 初始化芝麻强度枚举标签视图（岗位详情-职位标签卡片）
     */
    private fun initSesameStrengthLabelsView(labels: List<String>?) {
        // 检查是否为需要过滤的 notice_flag
        val shouldFilter = getWorkProject()?.notice_flag in setOf(2, 3, 6)

        // notice_flag values 2, 3 and 6 hide the label card whatever the labels are.
        if (shouldFilter) {
            // 直接隐藏标签卡片
            mViewBinding.clSesameStrengthLabelsCard.visibility =
                View.GONE
        } else {
            // 根据 labels 是否为空决定显示或隐藏（如果有数据显示）
            mViewBinding.clSesameStrengthLabelsCard.visibility =
                if (labels.isNullOrEmpty()) View.GONE
                else View.VISIBLE

            if (!labels.isNullOrEmpty()) {
                // A new adapter is built on each call, replacing any earlier one.
                val adapter = SesameStrengthLabelTagFlowLayoutAdapter(requireContext())
                mViewBinding.tagFlowSesameStrengthLabel.adapter = adapter
                adapter.replaceAllData(labels.toMutableList())
            }
        }
    }

    /**
     * 同步外面Activity的高度
     */
    private fun updateParentViewHeight(isRefresh: Boolean = true) {
        context_FSBUG.updatePagerHeightForChild(view)
    }

    private fun performEvaluate(requireShowDialog: Boolean) {
        val params = ContactedEvaluationUtil.getEvaluationConfigParamsBean(
            workConfig.mPid, requireShowDialog
        )
        mContactHelper
            .contactParams(ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.CALL, params)
        mContactHelper.process()
    }

    override fun onContactResult(
        succeed: Boolean,
        contactCategory: ContactCategoryEnum,
        contactType: ContactTypeEnum,
        contactRespBean: ContactRespBean?
    ) {
        // The free contact count is updated on every result, including failed ones.
        FreeContactManager.updateFreeContactTimes()
        if (succeed) {
            if (contactType == ContactTypeEnum.CHAT) {
                //刷新数据+发送消息变动通知
                refreshDataAndPostDataBus()
                // A pending inquiry routes the chat result into the fast-chat flow; otherwise the
                // project's link_url is opened in an external viewer.
                if (mWorkDetailInquireRepo != null) {
                    //进入沟通
                    mViewModel.postWorkDetailFastChatList(
                        mWorkDetailInquireRepo!!,
                        mWorkProject
                    )
                    //创建对话框的数据
                    val chatText = mWorkDetailInquireRepo!!.chatText
                    mWorkDetailRepo.setClickInquire(chatText)
                    ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
                        ?.sendToNewMsg(Gson().toJson(mWorkDetailRepo), true)
                    // This is cleared after use so a later chat result does not send the same
                    // inquiry again.
                    mWorkDetailInquireRepo = null
                } else if (!mWorkProject.link_url.isNullOrEmpty()) {
                    //进入对方官网
                    val uri = Uri.parse(mWorkProject.link_url)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            } else if (contactType == ContactTypeEnum.CALL) {
                //刷新数据+发送消息变动通知
                refreshDataAndPostDataBus()

            } else if (contactType == ContactTypeEnum.APPLY) {
                //刷新数据+发送消息变动通知
                refreshDataAndPostDataBus()
                //更新简历数据
                mViewModel.getMyResumeDetail()
            }
        }
    }

}
