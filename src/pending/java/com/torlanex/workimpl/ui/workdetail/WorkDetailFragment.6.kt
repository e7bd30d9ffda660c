package com.torlanex.workimpl.ui.workdetail

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.torlanex.workimpl.bean.PreviewCompanyPhotoParamsBean
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import com.torlanex.workimpl.ui.findworker.view.published.setUnPassText
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.city.location.ICityLocationService
import com.jz.common.contact.interf.IContactResultListener
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.workimpl.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WorkDetailFragment: BasicUiFragment() , IContactResultListener {
    internal lateinit var mWorkProject: WorkDetailProject
    private lateinit var workConfig: WorkDetailConfig

    /**
     * 更新公司照片：自己的招工在内容区展示照片列表，他人的招工在顶部展示轮播
     */
    private fun updateCompanyPhotos(photos: List<String>? = null, isSelf: Boolean = true) {
        val isEmpty = photos.isNullOrEmpty()
        context_2.existCompanyPhotos = !isEmpty
        // The "more" label appears only when there are more than three photos.
        mViewBinding.tvCompanyPhotosMore.visibility = if ((photos?.size ?: 0) > 3) View.VISIBLE else View.GONE
        if (isSelf) {
            mViewBinding.viewCompanyPhotoBannerGap.visibility = View.GONE
            mViewBinding.clCompanyPhotos.visibility = if (!isEmpty) View.VISIBLE else View.GONE
            mViewBinding.viewCompanyPhotoBanner.initPhotos()
            mViewBinding.viewCompanyPhotos.initPhotos(PreviewCompanyPhotoParamsBean(photos = photos, isSelf = true))
            context_2.updateTotalScrollRange()
        } else {
            // A page type of zero or less is passed as null.
            val pageType = if (workConfig.pageType > 0) workConfig.pageType else null
            val bean = PreviewCompanyPhotoParamsBean(
                workConfig.mPid,
                workConfig.mProCityCode,
                workConfig.mProAddress,
                workConfig.mProWorkType,
                workConfig.aiCallFree,
                pageType,
                photos
            )
            mViewBinding.viewCompanyPhotoBannerGap.visibility = if (!isEmpty) View.VISIBLE else View.GONE
            mViewBinding.clCompanyPhotos.visibility = View.GONE
            mViewBinding.viewCompanyPhotoBanner.initPhotos(bean) { position ->
                previewCompanyPhotos(bean, position)
            }
            mViewBinding.viewCompanyPhotos.initPhotos()
            context_2.updateTotalScrollRange(!isEmpty)
        }
        (mViewBinding.llContentBody.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.topMargin = if (!isEmpty && !isSelf) 0
            else DisplayUtils.getStatusBarHeight(requireContext()) + DisplayUtils.dp2px(requireContext(), 44)
            // Reassigning the params makes the margin change take effect.
            mViewBinding.llContentBody.layoutParams = params
        }
    }

    /**
     * 申请定位权限，授权后开始定位并刷新数据
     */
    private fun openLocation() {
        val locationInfo = XPermissionUtils.getInstance().locationInfo
        XPermissionUtils.getInstance().getLoactionPermission(activity, locationInfo, object : PermissionResultListener {
            override fun GrantedPermission() {
                ServiceHelper.getServiceProvider(ICityLocationService::class.java)?.startGpsLocation()
                // Data is refreshed only after the permission is granted; a denial leaves the page
                // unchanged.
                refreshData()
            }

            override fun DeniedPermission() {}
        })
    }

    /**
     * 解析标签中的时间段（秒级时间戳，以"-"分隔），失败时返回标签名
     */
    private fun parseTagDatetime(tag: WorkProperty?): String? {
        // Type 15 is a date range and type 16 a time-of-day range; a null tag or any other type
        // yields null.
        return if (tag?.type == 15) {
            // The note must split into exactly two parts; a negative value adds a part and falls
            // back to the tag name.
            val times = tag.note.split("-")
            if (times.size == 2) {
                try {
                    // Values are seconds, so they are scaled to milliseconds; a non-numeric part
                    // throws and is caught below.
                    val start = times[0].toLong() * 1000
                    val end = times[1].toLong() * 1000
                    // Dates are formatted in the device's default time zone, unlike the type-16
                    // branch.
                    val format = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                    format.format(Date(start)) + "-" + format.format(Date(end))
                } catch (e: Exception) {
                    tag.name
                }
            } else {
                tag.name
            }
        } else if (tag?.type == 16) {
            val times = tag.note.split("-")
            if (times.size == 2) {
                try {
                    val start = times[0].toLong() * 1000
                    val end = times[1].toLong() * 1000
                    val startCalendar = Calendar.getInstance()
                    // Both calendars and the formatter use UTC, so the day comparison and the
                    // printed hours agree.
                    startCalendar.timeZone = TimeZone.getTimeZone("UTC")
                    startCalendar.timeInMillis = start
                    val endCalendar = Calendar.getInstance()
                    endCalendar.timeZone = TimeZone.getTimeZone("UTC")
                    endCalendar.timeInMillis = end
                    //结束时间不在同一天时显示"次日"
                    val sameDay = startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR) &&
                            startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)
                    // For example, note "3600-90000" gives start 01:00 and end 01:00 on the
                    // following UTC day, so the result is "01:00-次日01:00".
                    val nextDay = if (sameDay) "" else "次日"
                    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
                    format.timeZone = TimeZone.getTimeZone("UTC")
                    format.format(Date(start)) + "-" + nextDay + format.format(Date(end))
                } catch (e: Exception) {
                    tag.name
                }
            } else {
                tag.name
            }
        } else {
            null
        }
    }

    private fun buildMineWork() {
        mineWorkInit()
        showMineWorkBtn(true)
        showJobInfoStatus()
        context_2.mineWorkBtnInit()
    }

    private fun buildOthersWork() {
        mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_yzm)
        // The contact label icon shows only when is_full_tag is 0.
        mViewBinding.ivDetailContact.visibility = if (mWorkProject.is_full_tag == 0) View.VISIBLE else View.GONE

        //显示电话
        context_2.mViewBinding.clCallLayout.visibility = View.VISIBLE
        context_2.mViewBinding.llBottomCall.visibility = View.VISIBLE
        othersWorkInit()

        //判断是否是付费中间号
        setBtnMiddleCallStatus()
        applyUserWelfare()
        context_2.loadWorkRecommend()
    }

    private fun buildEnterpriseMineWork() {
        mineWorkInit()
        // Unlike a personal work, the bottom buttons show only when the work is online.
        showMineWorkBtn(mWorkProject.is_online == 1)
        showJobInfoStatus()
        context_2.enterpriseMineWorkBtnInit()
    }

    private fun buildEnterpriseOthersWork() {
        //初始化 Phone与联系人button
        othersWorkInit()
        //判断是否是付费中间号
        setBtnMiddleCallStatus()
        applyUserWelfare()
        context_2.loadWorkRecommend()
    }

    private fun mineWorkInit() {
        //分享按钮显示
        context_2.mViewBinding.tvDetailSelfShare.visibility = View.VISIBLE
        mViewBinding.tvFailAuditPhone.setUnPassText(mWorkProject.reason_content)
    }

    /**
     * 改变底部电话按钮背景
     */
    private fun changeClCallLayoutBackground() {
        mWorkDetailBottomBtnsWrapper.changeClCallLayoutBackground(
            context_2.mViewBinding.tvBottomCall,
            context_2.mViewBinding.llBottomCall,
            context_2.mViewBinding.clCallLayout,
            context_2.mViewBinding.flBottomChat
        )
    }

    private fun hideUserWelfare() {
        mViewBinding.ivTopRecruitments.visibility = View.GONE
        context_2.mViewBinding.ivCallDiscounts.visibility = View.GONE
        context_2.mViewBinding.tvCallDiscountsContent.visibility = View.GONE
        context_2.mViewBinding.tvDiscountsNextBut.visibility = View.GONE

        // The isInitialized check lets this run before the project is loaded; until then the
        // normal chat background is used. Notice flags 3 and 6 get the positive background.
        context_2.mViewBinding.clCallLayout.background = if (this::mWorkProject.isInitialized && mWorkProject
                .notice_flag in setOf(3, 6)
        ) ContextCompat.getDrawable(context_2, R.drawable.common_bg_bt_guide_positive) else ContextCompat.getDrawable(
            context_2, R.drawable.work_detail_chat_btn_norm_bg
        )
        changeClCallLayoutBackground()
    }
}
