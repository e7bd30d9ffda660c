package com.torlanex.userimpl.ui.fragment

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.userimpl.bean.UserWorkStatusBean
import com.torlanex.userimpl.bean.dto.UserExpectAddrDto
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo
import com.torlanex.userimpl.bean.vo.UserWorkStatusVo
import com.torlanex.userimpl.ui.dialog.ChooseAvatarBottomDialog
import com.torlanex.userimpl.ui.dialog.ChooseWorkStatusDialog
import com.torlanex.userimpl.ui.dialog.UserDialogQueueUtil
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.album.entity.AlbumParam
import com.jz.album.entity.LocalMedia
import com.jz.basic.tools.date.DateUtils
import com.jz.common.dialog.datepicker.CommonDatePickerDialog
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.selector.AlbumHelper
import com.jz.common.selector.TakePhotoHelper
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.extension.logE
import com.jz.scaffold.getDp
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.userimpl.R
import com.jz.worki.iservice.IWorkComponentService
import com.user.UserARouteNavigationUtil
import com.user.i.IUserInfoReceiver
import java.util.Calendar
import java.util.Date

// This file holds part of the MineFragment class: the helpers that show dialogs and
// pickers, the avatar and work status flows, the shake animation and the check for the
// seeking dialog. It uses these members, declared elsewhere in the class:
//   private fun scrollToTop()
//   private fun initializeData(useCache: Boolean)
//   private fun updateStatusBar()
class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    private var userRole = 1
    private var isShowDialog = false
    private var mUserInfoExtra: UserInfoExtraVo? = null
    private var commonDatePickerDialog: CommonDatePickerDialog? = null
    private var expectAddress: List<UserExpectAddrDto>? = null
    private val mReportedBanner = HashSet<Pair<Int?, Int?>>()

    /**
     * This is false while the view model or its login value is null.
     */
    private fun checkLogin() = mViewModel?.loginStatusLive?.value ?: false

    private fun launchLogin() {
        UserARouteNavigationUtil.startLoginActivity()
    }


    /**
     * 当Fragment显示是调用，用于处理页面完全显示在屏幕上的逻辑
     */
    private fun onFragmentShow() {
        // 更新状态栏颜色
        updateStatusBar()
        // 页面显示时滚动到顶部
        scrollToTop()
    }

    /**
     * 获取发布招聘数据
     */
    private fun getPublishRecruitData() {
        // With role 1, no recruit data is requested.
        if (userRole == 1) return
        mViewModel.getPublishRecruitData()
    }

    private fun showDialogQueue(type: String = "") {
        logE("===BB====getIfEconomical=mine=此处准备显示==$isShowDialog,,,$isHidden")
        // The flag is cleared before the queue starts, so the queue starts once per flag set.
        // While the page is hidden the flag stays set, so a later call can still start it.
        if (isShowDialog && !isHidden) {
            isShowDialog = false
            UserDialogQueueUtil.getInstance().startDialogQueue()
        }
    }

    private fun onBannerShow(bannerId: Int?, groupId: Int?) {
        // The key is (groupId, bannerId) with nulls kept, so each pair is reported at most once
        // per fragment instance. A call made while the page is paused or hidden reports nothing
        // and leaves the pair free to be reported on a later call.
        val id = Pair(groupId, bannerId)
        if (isResumed && !isHidden && !mReportedBanner.contains(id)) {
            // Null ids are sent as 0.
            AppMarKEventUtil.initialize().displayBanner("/user/index", bannerId ?: 0, groupId ?: 0)
            mReportedBanner.add(id)
        }
    }

    /**
     * 开工豆数量变化
     */
    override fun onKaigongBeanAmountChanged(amount: Int) {
        mViewModel?.setKaigongBeanAmount(amount)
    }

    override fun onPointsAmountChanged(amount: Int?) {
        mViewModel?.setPointsAmount(amount)
    }

    /**
     * 我发布的招聘未读状态
     */
    override fun onMyRecruitmentUnreadChanged(count: Int?) {
        mViewModel?.setMyRecruitmentUnread(count)
    }

    /**
     * 我收到的投递未读状态
     */
    override fun onMyCvUnreadChanged(count: Int?) {
        mViewModel?.setMyCvUnread(count)
    }

    /**
     * 意见反馈未读状态
     */
    override fun onFeedbackUnreadChanged(count: Int?) {
        mViewModel?.setFeedbackUnread(count)
    }

    private fun uploadAvatarFile(imgPath: String) {
        mViewModel.uploadAvatarFile(imgPath)
    }

    internal fun showSavaMoneyPackages(data: String){

    }

    internal fun showNextWorkSelectDateDialog(userWorkStatusVo: UserWorkStatusVo) {
        val workStatusCode = userWorkStatusVo.workStatusCode()
        // The picker only opens for status code 2 with no start time yet (zero or negative); for
        // anything else this method does nothing.
        if (workStatusCode == 2 && userWorkStatusVo.workStartTime() <= 0) {
            val activity = activity ?: return
            // The dialog is created once and reused on later calls, so its range, title and
            // listener are set again on every call.
            if (commonDatePickerDialog == null) {
                commonDatePickerDialog = CommonDatePickerDialog(activity)
            }
            // The picker opens on the stored approach time only when it is no earlier than
            // tomorrow; a missing, zero or earlier value opens it on tomorrow instead, so the
            // initial value always sits inside the allowed range.
            val millisecond = mUserInfoExtra?.let { mine ->
                if (mine.approachTime > 0) {
                    if (mine.approachTime >= DateUtils.getAddCurrentTimeStamp(1)) mine.approachTime
                    else DateUtils.getAddCurrentTimeStamp(1)
                } else {
                    DateUtils.getAddCurrentTimeStamp(1)
                }
            } ?: DateUtils.getAddCurrentTimeStamp(1)
            commonDatePickerDialog?.let { dialog ->
                val startDate = getStartPickerRangDate(DateUtils.getAddCurrentTimeStamp(1)) // 限制，下一份工作开始时间只能是明天开始
                val endDate = getPickerRangDate(3) // 最远选到 3年以后
                dialog.setPickerRangDate(startDate, endDate)
                // The time is also limited to tomorrow's timestamp, not just the date range.
                dialog.setPickerTimeLowerLimit(DateUtils.getAddCurrentTimeStamp(1))
                dialog.setTitle("下一份工作开始时间")
                dialog.addOnCompleteListener { time ->
                    dialog.dismiss()
                    mViewModel?.setUserWorkStatus(userWorkStatusVo, time)
                }
                // This keeps a second call from showing the dialog again while it is already on
                // screen.
                if (!dialog.isShowing) {
                    dialog.onShowNow(millisecond)
                }
            }

        }
    }

    override fun showChooseAvatarBottomDialog() {
        ChooseAvatarBottomDialog.Builder {
            ChooseAvatarBottomDialog(requireContext())
        }.setCancelableOnTouchOutside(true)
            .setOnDialogViewClickListener { popup, view ->
                popup.dismissPopup() // 关闭弹窗
                when (view.id) {
                    R.id.tv_take_photo -> { // 拍照
                        TakePhotoHelper.openSystemCamera(requireActivity())
                    }
                    R.id.tv_album -> { // 相册
                        val albumParam = AlbumParam()
                        albumParam.canSelectMediaCount = 1
                        // 设置裁剪形状
                        albumParam.cropShape = 0
                        AlbumHelper.openAlbum(requireActivity(), albumParam, ActivityResultCallback<ActivityResult> { result ->
                            if (result?.resultCode == Activity.RESULT_OK) {
                                val data = result.data
                                // The album allows a single pick, so only the first media is
                                // uploaded; an empty or missing list uploads nothing.
                                val selectedMedias = data?.getParcelableArrayListExtra<LocalMedia>("selectedMedias")
                                if (selectedMedias != null && selectedMedias.isNotEmpty()) {
                                    val imgPath = selectedMedias[0].realPath
                                    // 上传头像图片
                                    uploadAvatarFile(imgPath)
                                }
                            }
                        })
                    }
                }
            }.build().show()
    }

    /**
     * The result is now plus the given number of years, keeping the current time of day; for
     * example, 3 gives the same moment three years ahead.
     */
    private fun getPickerRangDate(year: Int): Calendar {
        val now = Calendar.getInstance()
        now.time = Date()
        now.add(Calendar.YEAR, year)
        return now
    }

    private fun getStartPickerRangDate(millisecond: Long): Calendar {
        val now: Calendar = Calendar.getInstance()
        now.timeInMillis = millisecond
        return now
    }

    private fun toUrgentWorkerPage() {
        // Nothing happens until the extra info has loaded.
        mUserInfoExtra?.let {mine ->
            val codeList = listOf(0, 1, 4)
            if (mine.workStickStatus() in codeList) {
                val isSticky = mine.workStickStatus() == 1
                val cityCodeList = expectAddress?.map{ it.code }
                val city_name = ""
                // Each code keeps only the text after its last "_", joined with commas; for
                // example "a_110000" and "b_120000" give "110000,120000". A code with no "_" is
                // kept whole, and a null or empty list gives "".
                val city_code = if (cityCodeList == null || cityCodeList.isEmpty()) "" else cityCodeList?.joinToString(","){
                    // 截取后面的数字
                    it.substring(it.lastIndexOf("_") + 1)
                } ?: ""
                ARouter.getInstance().build("/work_impl/work/worker/sticky")
                    .withInt("type", 2)
                    .withString("city_code", city_code)
                    .withString("city_name", city_name)
                    .withBoolean("isSticky", isSticky)
                    .withInt("from", 1)
                    .navigation()
            } else {
                CommonH5NavigationUtil.jumpToUserCard()
            }
        }
    }

    /**
     * 显示工作状态弹窗
     */
    private fun showChooseWorkStatusDialog() {
        val workStatusSubArrayList = mViewModel.createWorkStatusSubItem()
        ChooseWorkStatusDialog.Builder {
            ChooseWorkStatusDialog(requireContext())
        }.setWorkStatusSubList(workStatusSubArrayList).setItemClick { popup, item ->
            popup.dismissPopup()
            val workSubText = mViewModel.getWorkStatusSubText(item)
            val checkWorkStatusSubOldWorkStatus = mViewModel.checkWorkStatusSubOldWorkStatus(item)
            // The fallback text depends on the code: 1 gets "暂不找工作" and any other code gets
            // "正在找工作". The status is saved with time 0.
            val userWorkStatusBean = if (checkWorkStatusSubOldWorkStatus == 1) {
                UserWorkStatusBean(
                    workSubText ?: "暂不找工作",
                    checkWorkStatusSubOldWorkStatus
                )
            } else {
                UserWorkStatusBean(
                    workSubText ?: "正在找工作",
                    checkWorkStatusSubOldWorkStatus
                )
            }
            userWorkStatusBean.setWorkSubStatus(item.tag)
            mViewModel?.setUserWorkStatus(userWorkStatusBean, 0)
        }.setCancelableOnTouchOutside(true).setOnDialogViewClickListener { popup, view ->
            // 关闭弹窗
            popup.dismissPopup()
        }.build().show()

    }

    /**
     * 水平抖动
     */
    private fun shakeView(view: View) {
        val amplitude = 6.getDp() // 最大移动距离（dp单位，可调整）

        // 创建水平移动的关键帧，形成左右抖动
        val frames = arrayOf(
            Keyframe.ofFloat(0f, 0f), // 起始位置
            Keyframe.ofFloat(0.1f, -amplitude), // 向左
            Keyframe.ofFloat(0.2f, amplitude), // 向右
            Keyframe.ofFloat(0.3f, -amplitude * 0.75f),
            Keyframe.ofFloat(0.4f, amplitude * 0.75f),
            Keyframe.ofFloat(0.5f, -amplitude * 0.5f),
            Keyframe.ofFloat(0.6f, amplitude * 0.5f),
            Keyframe.ofFloat(0.7f, -amplitude * 0.25f),
            Keyframe.ofFloat(0.8f, amplitude * 0.25f),
            Keyframe.ofFloat(0.9f, 0f),  // 回到原位
            Keyframe.ofFloat(1f, 0f)     // 保持原位
        )

        val holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, *frames)
        ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
            interpolator = LinearInterpolator()
            duration = 800
            repeatCount = 0  // 抖动动画不重复
            start()
        }
    }

    /**
     * 检查并显示开启找工作弹窗
     */
    private fun checkIfShoOpenSeekingDialog() {
        // If the work service is not registered, or the fragment has no activity, this returns
        // silently.
        val serviceProvider = ServiceHelper.getServiceProvider(IWorkComponentService::class.java) ?: return
        // 判断是否需要显示"开启找工作"弹窗
        if (serviceProvider.checkIfNeedShowOpenSeekingDialog()) {
            serviceProvider.showOpenSeekingDialog(
                activity ?: return, {
                    // 重新获取用户扩展信息，刷新页面
                    mViewModel.loadUserInfoExtras(false)
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun refreshData() {
        initializeData(false)
    }

    /**
     * 跳转H5
     * @param path H5页面路径
     * @param requestCode 请求码
     */
    private fun loadH5Url(path: String, requestCode: Int? = null) {
        val h5ParamsBean = H5ParamsBean(path)

        // Without a request code the page opens without expecting a result.
        if (requestCode == null) {
            H5Helper.openH5Page(activity, h5ParamsBean)
        } else {
            H5Helper.openH5PageForResult(activity, h5ParamsBean, requestCode)
        }
    }

    companion object {
    }
}
