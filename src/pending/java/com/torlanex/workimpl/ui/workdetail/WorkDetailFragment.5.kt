package com.torlanex.workimpl.ui.workdetail

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.isSelf
import com.torlanex.workimpl.util.WorkUtil
import com.torlanex.workimpl.util.worklist.WorkListUtil
import com.jz.basic.tools.DisplayUtils
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.extension.loadCompanyLogo
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.dp
import com.jz.scaffold.extension.isNumber
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.scaffold.setEllipsizeEnd
import com.jz.workimpl.R
import io.reactivex.Observable

class WorkDetailFragment : BasicUiFragment(), IContactResultListener {

    private var isStartWorkDetail: Boolean = false

    private lateinit var mWorkDetailRepo: WorkDetailRepo
    lateinit var mWorkProject: WorkDetailProject

    private fun detailMarKEvent() {
        if (!isStartWorkDetail) {
            // The event is only sent when the page was not started from a work detail. The last
            // argument is current millis followed by the user id, such as "1700000000000" plus
            // "42".
            AppMarKEventUtil.initialize().clickRecruitmentInfoInstant(
                "/recruit/info/detail",
                mWorkProject.pid.toInt(),
                null,
                0,
                null,
                mWorkProject.stick_info?.stick_status == 1,
                mWorkDetailRepo.features,
                0,
                null,
                0L,
                (mWorkProject.pub_type != "0"),
                mWorkProject.title_id,
                System.currentTimeMillis().toString() + UserManager.getUserId()
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        // Binding needs the repo, so calling this before it is assigned draws nothing. A later
        // call must redo the whole page.
        if (!this::mWorkDetailRepo.isInitialized) return
        // When opened from a work detail, the host's free-call tag is overwritten with this
        // project's tag whenever they differ.
        if (isStartWorkDetail) {
            val freeCallTagFromFindWork = context.freeCallTagFromFindWork
            if (freeCallTagFromFindWork != mWorkProject.free_call_tag) {
                context.freeCallTagFromFindWork = mWorkProject.free_call_tag
            }
        }
        context.mFreeCodeForContact = mWorkDetailBottomBtnsWrapper.getFreeCodeForContact(mWorkProject)

        mViewBinding.tvDetailTitle.text = mWorkProject.pro_title
        context.mViewBinding.tvJobTitle.text = mWorkProject.pro_title
        mViewBinding.tvDetailContent.text = mViewModel.getProDesc(mWorkProject.pro_description)
        // Text over 15 lines is cut to 15 and the expand control is shown. Shorter text hides that
        // control.
        if (mViewBinding.tvDetailContent.lineCount > 15) {
            mViewBinding.tvDetailContentAn.visibility = View.VISIBLE
            mViewBinding.tvDetailContentAway.visibility = View.GONE
            mViewBinding.tvDetailContent.maxLines = 15
        } else {
            mViewBinding.tvDetailContentAn.visibility = View.GONE
        }
        mViewBinding.tvDetailSalary.visibility = View.GONE
        mViewBinding.tvDetailSalaryMoney.visibility = View.GONE
        val tags = mWorkProject.tags ?: emptyList()

        // If several type-3 tags exist, the last one sets the salary.
        val property = tags.lastOrNull { it.type == 3 }
        if(property != null){
            mViewBinding.tvDetailSalary.visibility = View.VISIBLE
            // A negotiable salary shows only its name, and the amount view stays hidden.
            if (property.name.contains("面议")) {
                mViewBinding.tvDetailSalary.text = property.name
            } else {
                try {
                    val salary = property.note.split("-").let {
                        // A range with equal numeric ends collapses to one value: "3000-3000"
                        // shows "3000". "3000-5000" or non-numeric text shows the note unchanged.
                        if (it.size == 2 && it.all { part -> part.isNumber() } && it[0] == it[1]) {
                            it.first()
                        } else {
                            property.note
                        }
                    }
                    mViewBinding.tvDetailSalaryMoney.text = salary
                } catch (e: Exception) {
                    mViewBinding.tvDetailSalaryMoney.text = property.note
                }
                mViewBinding.tvDetailSalary.text = property.unit
                mViewBinding.tvDetailSalaryMoney.visibility = View.VISIBLE
            }
        }

        WorkUtil.setHeadImage(context, mViewBinding.ivDetailUserHeads, mWorkDetailRepo.publish_user?.head_pic)
        mViewBinding.tvUserPhone.visibility = View.GONE

        mWorkDetailRepo.publish_user?.let { ownerInfo ->
            mViewBinding.tvDetailUserName.text = ownerInfo.show_name ?: "先生"
            mViewBinding.tvDetailUserName.setEllipsizeEnd(3)

            WorkUtil.setOnlineStatus(mViewBinding.tvOwnerPresence, ownerInfo.liveness)
            // Jobs over 8 characters show their first 8 plus "...". A 10-character job gives 8
            // characters and "...".
            mViewBinding.tvPosition.text = if ((ownerInfo.job?.length ?: 0) > 8){
                "${ownerInfo.job?.take(8)}..."
            }else{
                ownerInfo.job
            }
            mViewBinding.tvPosition.visibility = if(ownerInfo.job.isNullOrBlank()) View.GONE else View.VISIBLE
            // The divider needs both the position and the phone to be visible. The phone was
            // hidden above, so the divider is hidden here.
            mViewBinding.vDividerPosition.visibility = if(mViewBinding.tvPosition.isVisible && mViewBinding.tvUserPhone.isVisible) View.VISIBLE else View.GONE
        } ?: run {
            mViewBinding.tvOwnerPresence.visibility = View.GONE
            mViewBinding.tvPosition.visibility = View.GONE
            mViewBinding.vDividerPosition.visibility = View.GONE
        }
        mViewBinding.imgIsVerified.visibility = if(mWorkDetailRepo.publish_user?.is_verified==1) View.VISIBLE else View.GONE
        //企业信息
        val hasCompanyInfo = setOf(1,4).contains(mWorkDetailRepo.publish_user?.company_user_status) && mWorkDetailRepo.publish_user?.company_info!=null
        if (setOf(1,4).contains(mWorkDetailRepo.publish_user?.company_user_status)){
            mWorkDetailRepo.publish_user?.company_info?.let { companyInfo ->
                if (companyInfo.job_count>0) {
                    mViewBinding.tvDetailBossBg.visibility = View.VISIBLE
                    mViewBinding.tvDetailBossEnterprise.text = companyInfo.name
                    mViewModel.getEnterpriseInfo(companyInfo)
                    val companyJobNumberPart1 = "已发布${companyInfo.job_count}条招工信息"
                    mViewBinding.tvDetailWorkNumber.text = SpanTextHelper().appendText(companyJobNumberPart1)
                        .linkClick("${companyInfo.job_count}条", ContextCompat.getColor(context, R.color.scaffold_other_47)).build()
                }
                mViewBinding.ivCompanyIcon.loadCompanyLogo(companyInfo.logo)
            } ?: run {
                mViewBinding.ivCompanyIcon.loadCompanyLogo(R.drawable.common_ic_company_icon_default)
            }
        } else {
            mViewBinding.ivCompanyIcon.loadCompanyLogo(R.drawable.common_ic_company_icon_default)
        }
        //控制展示实名认证标识，但是开关可能不开，所以需要判断开关
        if (SetupConfigManager.jobDetailVerifySwitch) {
            // Company info shows the small real-name and enterprise badges. Otherwise only the
            // large real-name badge appears, and only if the user is verified.
            if (mViewBinding.imgIsVerified.isVisible || hasCompanyInfo) {
                if (hasCompanyInfo) { // 如果有企业信息，展示企业认证
                    mViewBinding.llVerificationRealNameSmall.visibility = View.VISIBLE
                    mViewBinding.llVerificationEnterpriseSmall.visibility = View.VISIBLE
                } else { // 默认展示实名认证
                    mViewBinding.llVerificationRealNameLarge.visibility = View.VISIBLE
                }
            }
        }

        mViewBinding.llDetailKits.visibility = View.GONE
        val companyPhotos = mWorkDetailRepo.publish_user?.company_info?.companyPhotos
        val isSelf = mWorkDetailRepo.isSelf
        context.userSelfRecruit = isSelf
        context.mViewBinding.llDetailSelfMenus.visibility = if (isSelf) View.VISIBLE else View.GONE
        context.mViewBinding.llDetailOtherMenus.visibility = if (isSelf) View.GONE else View.VISIBLE
        //初始化页面，自己发布的招工和别人发布的招工
        if (isSelf){
            //初始化自己发布的招工
            context.showRightSideslipAnim = true
            context.showLeftSideslipAnim = true
            // Swiping between pages is turned off while viewing one's own posting.
            context.mViewBinding.vpWorkDetail.isUserInputEnabled =
                false
            if (mWorkProject.pub_type == "0") {
                buildMineWork()
            } else {
                buildEnterpriseMineWork()
            }
            updateCompanyPhotos(companyPhotos, true)
            context.loadUserWhoContactRecruitment()
            // Review tips appear only for status 0, 5 or 6.
            context.showReviewTips(setOf(0,5,6).contains(mWorkProject.status))
        }else{
            //初始化别人发布的招工
            if (mWorkProject.pub_type == "0") {
                buildOthersWork()
            } else {
                buildEnterpriseOthersWork()
            }
            updateCompanyPhotos(companyPhotos, false)
            context.showReviewTips(false)
        }
        if (mWorkProject.tags.isNullOrEmpty()){
            mViewBinding.tvDetailWelfare.visibility = View.GONE
            mViewBinding.rvDetailTags.visibility = View.GONE
        }else {
            // This buffer shadows the earlier tag list and holds the joined text for width checks.
            val tags = StringBuffer()

            // 支持tag一行展示
            // 计算标签的最大宽度=屏幕宽度-（左右边距24dp*2）
            val tagMaxWidth =
                DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 24 * 2)
            // 定义一个TextPaint类，用来模拟需要计算的文本
            val mWidthTextPaint = mViewBinding.tvDetailWelfare.paint
            // 设置字体大小，此处也可以设置其他的文字属性。
            mWidthTextPaint.textSize = mViewBinding.tvDetailWelfare.textSize
            // Tags are added in order while the joined text fits within screen width minus 48dp,
            // such as 1080px minus 144px at 3x density. A tag that overflows is skipped, but a
            // later shorter tag can still fit. The check leaves out the four-space gap after the
            // candidate, and the final text is trimmed.
            add(
                Observable.fromIterable(mWorkProject.tags)
                    .filter { tag -> tag.name.isNotBlank() }
                    .filter { tag ->
                        // 追加后不超过最大宽度的标签才展示
                        (mWidthTextPaint.measureText("$tags${tag.name}") <= tagMaxWidth).also {
                            if (it) {
                                // 需要适当左/右留出间距
                                val centerBlankSpace = "    "
                                tags.append(tag.name).append(centerBlankSpace)
                            }
                        }
                    }
                    .toList()
                    .subscribe { _ ->
                        mViewBinding.tvDetailWelfare.text = tags.toString().trim()
                    }
            )
        }
        mViewBinding.llLocationInfo.visibility = if (mIsOpenedGps) View.VISIBLE else View.GONE
        mViewBinding.tvOpenLocationTips.visibility = if (mIsOpenedGps) View.GONE else View.VISIBLE
        mViewBinding.tvDetailCity.visibility = View.VISIBLE
        val showAddressForNewFindWork = WorkListUtil.getShowAddressForNewFindWork(mWorkProject)
        // The address from the list helper wins, and pro_address is used when it is blank.
        mViewBinding.tvDetailCity.text = if (showAddressForNewFindWork.isNullOrBlank()) mWorkProject.pro_address else showAddressForNewFindWork
        // The map needs a non-empty address and location, and a notice flag other than 3 or 6.
        if (mWorkProject.address.isNotEmpty() && WorkListUtil.isHaveAddressAndLocation(mWorkProject) && !setOf(3,6).contains(mWorkProject.notice_flag)) {
            mViewBinding.clDetailMap.visibility = View.VISIBLE
            mViewBinding.workDetailCardAddress.text = mWorkProject.address
            mViewBinding.cvDetailAddress.visibility = View.VISIBLE
            mViewBinding.cvDetailMap.visibility = View.VISIBLE
            mViewBinding.ivLocalNoDistance.visibility = View.VISIBLE
            mViewBinding.tvLocalDistanceNum.visibility = View.GONE

            val commonLocation = CommonLocationInfoUtil.getLocationInfoFromGps()
            // Distance needs another user's posting, GPS on, and a current latitude and longitude
            // both above zero. pro_location is read as index 1 latitude and index 0 longitude,
            // with 0.0 when absent.
            if (mWorkDetailRepo.publish_user?.uid != mWorkDetailRepo.my_info?.uid && mIsOpenedGps && commonLocation.latitude > 0.0 && commonLocation.longitude > 0.0) {
                //当前用户与招工创建者不是同一个人，并且开启了定位功能，才显示距离
                val distanceStr = calculateDistance(
                    mWorkProject.pro_location?.get(1) ?: 0.0, mWorkProject.pro_location?.get(0) ?: 0.0,
                    commonLocation.latitude, commonLocation.longitude,
                )
                // An empty distance string keeps the no-distance icon.
                if (distanceStr.isNotEmpty()) {
                    mViewBinding.ivLocalNoDistance.visibility = View.GONE
                    mViewBinding.tvLocalDistanceNum.visibility = View.VISIBLE
                    mViewBinding.tvLocalDistanceNum.text = distanceStr
                }
            }
            initMap()
        } else {
            mViewBinding.clDetailMap.visibility = View.GONE
        }

        //高薪标识
        mViewBinding.ivHighSalary.visibility = if(mWorkProject.high_salary==1) View.VISIBLE else View.GONE

        context.loadData()
        mViewBinding.workRemainderTimeTop.setData(mWorkDetailRepo)
        context.mViewBinding.workRemainderTimeBottom.setData(mWorkDetailRepo)


        val timeTypes = setOf(15, 16, 17, 18)
        val timeTagList = mWorkProject.tags?.filter { it.type in timeTypes } ?: emptyList()
        if (timeTagList.isNotEmpty()) {
            // Only the first type-15 date and first type-16 time are used. Each row hides when its
            // value is empty.
            val workDate = parseTagDatetime(timeTagList.firstOrNull { it.type == 15 })
            mViewBinding.tvWorkDatePartTime.text = "工作日期: $workDate"
            mViewBinding.tvWorkDatePartTime.visibility = if (workDate.isNullOrEmpty()) View.GONE else View.VISIBLE
            val workTime = parseTagDatetime(timeTagList.firstOrNull { it.type == 16 })
            mViewBinding.tvWorkTimePartTime.text = "工作时间: $workTime"
            mViewBinding.tvWorkTimePartTime.visibility = if (workTime.isNullOrEmpty()) View.GONE else View.VISIBLE
            // All type-17 and type-18 tags are joined with "、". A blank result hides its row.
            val workday = timeTagList.filter { it.type == 17 }.joinToString("、") { it.name }
            mViewBinding.tvWorkdayPartTime.text = "工作时间段: $workday"
            mViewBinding.tvWorkdayPartTime.visibility = if (workday.isBlank()) View.GONE else View.VISIBLE
            val shiftPart = timeTagList.filter { it.type == 18 }.joinToString("、") { it.name }
            mViewBinding.tvShiftPartTime.text = "包含班次: $shiftPart"
            mViewBinding.tvShiftPartTime.visibility = if (shiftPart.isBlank()) View.GONE else View.VISIBLE
            mViewBinding.llTagsPartTime.visibility = View.VISIBLE
        } else {
            mViewBinding.llTagsPartTime.visibility = View.GONE
        }

        context.adjustRefreshLayoutParams(isSelf)
        // The chat guide popup is only offered on others' postings.
        if(!isSelf) context.showGuideChatPopView(mWorkDetailRepo)


        // This runs after all visibility changes, because the margin depends on them. It is 8dp
        // when any row under the name is visible, otherwise 0.
        mViewBinding.tvDetailUserName.updateLayoutParams<ViewGroup.LayoutParams> {
            (this as? ViewGroup.MarginLayoutParams)?.let { params ->
                val hasVisibleView = listOf(
                    mViewBinding.tvPosition,
                    mViewBinding.vDividerPosition,
                    mViewBinding.tvUserPhone,
                    mViewBinding.imgIsVerified
                ).any { it.isVisible }

                params.bottomMargin = if (hasVisibleView) 8.dp else 0
            }
        }
        // The badge gets a 4dp start gap only when the position text sits before it.
        mViewBinding.imgIsVerified.updateLayoutParams<ViewGroup.LayoutParams> {
            (this as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.marginStart = if (mViewBinding.tvPosition.isVisible) 4.dp else 0
            }
        }

    }
}
