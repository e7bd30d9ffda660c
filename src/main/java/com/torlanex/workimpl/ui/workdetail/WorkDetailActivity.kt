/*
 * Drives a job posting's detail screen, including the management bar shown for the poster's own
 * posting. onCreate starts collecting two flows from a lazily created PostJobViewmodel keyed by
 * mPid. initObserve reacts to LiveData from the inherited mViewModel. mineWorkBtnInit or
 * enterpriseMineWorkBtnInit turn the project's status flags into a set of allowed operations, and
 * sortOperationBottomBtn lays out at most four of them on the bottom bar. Taps reach
 * mineWorkClick, which often ends by setting mEditorWorkType and calling getEditInfo; the result
 * comes back through the mWorkEditInfoLiveData observer, which reads that field to choose new,
 * renew or modify.
 */
package com.torlanex.workimpl.ui.workdetail

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.adapter.UserWhoContactRecruitmentAdapter
import com.torlanex.workimpl.bean.bean.RecruitmentDetailTitleBean
import com.torlanex.workimpl.bean.workdetail.WorkType
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.ui.activity.PostJobDelegate
import com.torlanex.workimpl.ui.publishrecruit.manager.WaitPublishHelper
import com.torlanex.workimpl.util.WorkUtil
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.torlanex.workimpl.viewmodel.PostJobViewmodel
import com.torlanex.workimpl.widget.decoration.RecruitmentDetailContactedWorkerItemDecoration
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.log.LogProxy
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactHelper
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.WebLauncher
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.setTextColorRes
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.extension.subscribeIoObserveMain
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDetailListTitleLayoutBinding

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@Route(path = WorkARouteNavigationUtil.PATH_WORK_DETAIL)
class WorkDetailActivity : BaseWorkDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added once per creation and never removed, so it stays on rvListView whichever adapter
        // is attached later by the two load methods.
        mViewBinding.rvListView.addItemDecoration(WorkDetailRecommendJobDecoration())

        lifecycleScope.launch{
            // Only the value 810006 opens the notice dialog and every other value is ignored; the
            // positive button hands off to BlockUtils.launchDaltaToWithFallback before dismissing.
            _postJobViewModel.launchDaltaToCodeFlow.collectLatest { tips ->
                if (tips == 810006) {
                    SimpleActionDialog.Builder(this@WorkDetailActivity)
                        .setTitle("温馨提示")
                        .setContent("因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。")
                        .setPositiveButtonText("跳转鱼泡直聘")
                        .setOnPositiveClickListener { dialog, _ ->
                            BlockUtils.launchDaltaToWithFallback(this@WorkDetailActivity)
                            dialog.dismiss()
                        }
                        .setNegativeButtonText("拒绝")
                        .setOnNegativeClickListener { dialog, _ ->
                            dialog.dismiss()
                        }
                        .build()
                        .show()
                }
            }
        }


        // Like the collection above, this collect suspends for as long as lifecycleScope lives, so
        // it ends only when the activity is destroyed.
        lifecycleScope.launch {
            _postJobViewModel.tipFlow.collect(tipCollector())
        }
    }

    /**
     * Points rvListView at the contacted-worker adapter and asks the view model for mPid's
     * contacts; the rows arrive later through the userWhoContactedRecruitmentLive observer, and
     * loadWorkRecommend removes the decoration added here.
     */
    fun loadUserWhoContactRecruitment() {
        mViewBinding.rvListView.adapter = _contactedWorkerAdapter
        mViewBinding.rvListView.addItemDecoration(_workerItemDecoration)
        (mViewModel as WorkDetailInfoModel).queryUserWhoContactedRecruitment(mPid)
    }

    /**
     * The first call creates the job adapter and requests page 1 of recommendations; later calls
     * only reattach the existing adapter, so its loaded rows are kept.
     */
    fun loadWorkRecommend(){
        mViewBinding.rvListView.removeItemDecoration(_workerItemDecoration)
        if (mJobAdapter == null) {
            // The flag is true whenever pub_type is not "0", which includes a null project or a
            // null pub_type.
            mJobAdapter = WorkDetailListAdapter(this@WorkDetailActivity, mWorkProject?.pub_type != "0")
            mJobAdapter?.setOnItemClickListener(mViewBinding.rvListView)
            mViewBinding.rvListView.adapter = mJobAdapter
            //list.launch第一次加载
            val city = if (mWorkProject?.city != null) {
                // Prefers city_no and falls back to province_no when city_no is null or empty; a
                // null city gives "".
                if (mWorkProject?.city?.city_no.isNullOrEmpty()) mWorkProject?.city?.province_no else mWorkProject?.city?.city_no
            } else ""
            // With work types whose ids are 3 and 7 this yields "3,7"; a null or empty list falls
            // back to mProWorkType.
            val proWorkType =
                if (mWorkProject?.work_types?.size ?: 0 > 0) WorkUtil.joinToString(
                    mWorkProject?.work_types,
                    ",",
                    WorkType::id
                ) else mProWorkType
            // Paging restarts at 1 because this branch only runs when the adapter is freshly
            // created.
            mDataPage = 1
            (mViewModel as WorkDetailInfoModel).getRecommendFindWork(
                city,
                proWorkType,
                mPid,
                mDataPage,
                mJobAdapter?.data,
                if (mFromPageType == 2) 9 else 2
            )
        } else {
            // The adapter already holds its data, so no new request is made here.
            mViewBinding.rvListView.adapter = mJobAdapter
        }
    }

    fun showReviewTips(isShow: Boolean){
        mViewBinding.tvReviewTips.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Kept for the activity's lifetime so that switching rvListView back to the contacted list
     * reuses rows already submitted.
     */
    private val _contactedWorkerAdapter = UserWhoContactRecruitmentAdapter()
    private val _workerItemDecoration = RecruitmentDetailContactedWorkerItemDecoration()

    /**
     * LazyThreadSafetyMode.NONE skips locking, so this must only be first touched from one thread.
     */
    private val _contactHelper: IContactHelper by lazy(LazyThreadSafetyMode.NONE) { ContactHelper.with(this) }

    /**
     * contactParams must run before process, since process acts on the parameters just configured
     * on the same helper.
     */
    private fun contactWorker(uid: Long, workTypeIds: List<Long>, target: ContactTypeEnum){

        val contactParamsBean = ContactConfigParamsBean().apply {
            this.uid = uid
            this.contacted = true
            this.source = 1
            this.scene = 1
            this.workTypeIds = workTypeIds
        }
        _contactHelper.contactParams(ContactCategoryEnum.RESUME, target, contactParamsBean)
        _contactHelper.process()
    }

    /**
     * Page counter passed to getRecommendFindWork; it is reset to 1 when the job adapter is first
     * created.
     */
    private var mDataPage = 1

    /**
     * Inflated once on first use and set as the job adapter's header only when fit jobs arrive.
     */
    private val mListHead: WorkDetailListTitleLayoutBinding by lazy {
        WorkDetailListTitleLayoutBinding.inflate(layoutInflater)
    }

    private var mCallRefresh = false

    private var waitPublishHelper: WaitPublishHelper? = null

    /**
     * Scoped to this activity; the factory, which reads mPid, is used only when no instance exists
     * yet, so mPid at the first access (the collect in onCreate) is what the view model receives.
     */
    private val _postJobViewModel: PostJobViewmodel by lazy {
        ViewModelProvider(this, PostJobViewmodel.Factory(application, null, mPid)).get(PostJobViewmodel::class.java)
    }

    /**
     * Built lazily around the same _postJobViewModel instance the flow collectors in onCreate use.
     */
    val _postJobDelegate: PostJobDelegate<AppCompatActivity> by lazy {
        PostJobDelegate<AppCompatActivity>(this, _postJobViewModel)
    }

    private var disposable: Disposable? = null

    /**
     * A null disposable means there is nothing to dispose.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Does nothing while the job adapter has not been created by loadWorkRecommend.
     */
    override fun exposureList() {
        mJobAdapter?.setEnableMark()
    }

    override fun initObserve() {
        super.initObserve()
        // Only a non-empty list sets the header and appends rows; an empty or null list leaves the
        // adapter as it was, and nothing happens if the adapter is still null.
        mViewModel.mFitJobLiveData.observe(this) { list ->
            Log.d("DetailNativeAd", "initObserve: ====")
            if (!list.isNullOrEmpty()) {
                mJobAdapter?.setHeaderView(mListHead.root)
                mJobAdapter?.addNewDataList(list)
            }
        }

        // A null or empty result submits an empty list, which clears the contacted section
        // entirely, title included.
        mViewModel.userWhoContactedRecruitmentLive.observe(this) { resumeDtos ->
            val listData = if (resumeDtos.isNullOrEmpty()) {
                listOf<Any>()
            } else {
                // A title row is placed before the results, so three contacts become four adapter
                // rows.
                listOf(RecruitmentDetailTitleBean("谁联系过我")) + resumeDtos
            }
            _contactedWorkerAdapter.submitList(listData)
        }

        // Routes the fetched edit info by the mEditorWorkType that mineWorkClick set before
        // calling getEditInfo: 4 starts a new job with the id cleared, 3 renews, 1 or 2 modifies,
        // and any other value does nothing.
        mViewModel.mWorkEditInfoLiveData.observe(this) {
            val job = it.toSnapshot()
            var modifyUpper: Int? = null
            logE("===发布测试======招工详情页面点击修改按钮====")
            if (mEditorWorkType == 4) {
                WorkModifyRecruitUtil.actionNewJob(job.copy(id = null))
            } else {
                if (mEditorWorkType == 3) {
                    WorkModifyRecruitUtil.actionRenewJob(job)
                } else if (mEditorWorkType == 1 || mEditorWorkType == 2 ) {
                    // Stays null when numInfo or modifyTimes is missing, and that null is passed
                    // on to actionModifyJob.
                    modifyUpper = it.numInfo?.modifyTimes?.normalModifyUpper
                    WorkModifyRecruitUtil.actionModifyJob(job, modifyUpper)
                }
            }
        }

        mViewModel.mDeleteJobLiveData.observe(this) {
            // Delete success is the only event observed here, and it closes the screen.
            finish()
        }

        mViewModel.mFullTagLiveData.observe(this){
            displayFragment.refreshData()
        }

        // Success with needBuy 0 toasts by annual_consumed (null counts as 0, giving the default
        // message), marks the pid and refreshes. For example, annual_consumed 2 shows the
        // refresh-card message. needBuy non-zero opens the purchase page; failure with code 1003
        // does the same, while other failures mark the pid and toast res.msg.
        mViewModel.mRefreshedJobLiveData.observe(this) { res ->
            val mRefreshedJobDto = res.data
            if (res.success()) {
                if (mRefreshedJobDto?.needBuy != null) {
                    if (mRefreshedJobDto.needBuy == 0) {
                        when (mRefreshedJobDto.annual_consumed ?: 0) {
                            1 ->
                                showShortToast("已消耗一次年度套餐刷新职位权益", customDuration = Toast.LENGTH_SHORT)

                            2 ->
                                showShortToast("已消耗一次刷新职位卡权益", customDuration = Toast.LENGTH_SHORT)

                            3 ->
                                showShortToast("已消耗一次VIP套餐刷新职位权益", customDuration = Toast.LENGTH_SHORT)

                            else ->
                                showShortToast("已为您刷新，请及时接通牛人电话", customDuration = Toast.LENGTH_SHORT)
                        }
                        // A null pid is sent as 0.
                        WorkPublishRecruitUtil.publishRecruitmentMarkForPid(
                            mRefreshedJobDto.pid ?: 0,
                            0,
                            true,
                            "refresh",
                            ""
                        )
                        displayFragment.refreshData()
                        // Returning here skips the banner flag at the end, which is therefore set
                        // only on success with needBuy null or non-zero.
                        return@observe
                    } else {
                        WebLauncher.launchRefreshCardPurchasePage(this@WorkDetailActivity, "/user/recruit/info", null)
                    }
                }
                WorkerTipsBannerUtil.getInstance().setIsRefreshWork(true)
            } else {
                // Only code 1003 leads to the purchase page; every other failure takes the else
                // branch.
                if (res.code == 1003) {
                    WebLauncher.launchRefreshCardPurchasePage(this@WorkDetailActivity, "/user/recruit/info", null)
                } else {
                    WorkPublishRecruitUtil.publishRecruitmentMarkForPid(
                        mRefreshedJobDto?.pid ?: 0,
                        0,
                        true,
                        "refresh",
                        ""
                    )
                    showShortToast(res.msg, customDuration = -2)
                }
            }


        }

        lifecycleScope.launch {
            // Collected with the collector from launchPageCollector for the activity's lifetime.
            mViewModel.launchPageFlow.collect(launchPageCollector())
        }
    }

    override fun mineWorkClick(type: MineWorkOperation) {
        when (type) {
            MineWorkOperation.WORK_PUBLISH ,MineWorkOperation.WORK_EDITOR -> {
                // Publish and edit are both gated by BlockUtils, and the continuation built by
                // mineWorkClickCallback runs only when it proceeds; the button label depends on
                // which of the two was tapped.
                BlockUtils.blockForDaltaToBySceneWithDialog(this, 1 , this.lifecycleScope,"因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。", "Rturn_daltatoB",if(type == MineWorkOperation.WORK_EDITOR) "修改" else "发布岗位", mineWorkClickCallback(type,this))
            }
            MineWorkOperation.WORK_DELETE -> {
                reportFuncButtonClick("删除",53)
                // Deletion is sent only from the positive button; its result reaches the
                // mDeleteJobLiveData observer, which finishes the activity.
                SimpleActionDialog.Builder(this@WorkDetailActivity)
                    .setTitle("温馨提示")
                    .setContent("删除岗位信息后不可恢复，确认删除吗？")
                    .setNegativeButtonText("取消")
                    .setOnNegativeClickListener { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButtonText("确定")
                    .setOnPositiveClickListener { dialog, _ ->
                        mViewModel.deleteJobInfo(mPid)
                        dialog.dismiss()
                    }
                    .build()
                    .show()
            }
            MineWorkOperation.WORK_FULL -> {
                reportFuncButtonClick("停止招聘 或 已招满",51)
                // The outcome arrives through mFullTagLiveData, whose observer refreshes
                // displayFragment.
                mViewModel.setFullTagStatus(mPid)
            }
            MineWorkOperation.WORK_FIT_PERSON -> {
                val data = Bundle()
                // The pid is passed as a string under the key "pid".
                data.putString("pid",mPid.toString())
                ARouter.getInstance().build("/work_impl/possible_worker").with(data).navigation(this@WorkDetailActivity)
            }
            MineWorkOperation.WORK_HIGH_PERSON->{
                // Picks the most specific non-empty code of county_no, city_no and province_no,
                // else "": an empty county_no with a set city_no yields city_no.
                val location =
                    (if (mWorkProject?.city?.county_no.isNullOrEmpty()) {
                        if (mWorkProject?.city?.city_no.isNullOrEmpty()) mWorkProject?.city?.province_no ?: ""
                        else mWorkProject?.city?.city_no ?: ""
                    } else mWorkProject?.city?.county_no?:"")

                // Only tags with type 0 count; their ids are joined by commas, and a missing repo
                // or tag list gives "".
                val workTypeId =
                    mWorkDetailRepo?.project?.tags?.filter { it.type == 0 }?.joinToString(separator = ",", transform = { it.id.toString() })
                        ?: ""
                WorkARouteNavigationUtil.navigationHighQualityWorker(mPid.toString(),
                   (mWorkProject?.pub_type?:"0") != "0", workTypeId,
                    location)
            }

            MineWorkOperation.WORK_STOP ->{
                reportFuncButtonClick("停止招聘 或 已招满",51)
                val contentText =
                    getString(if (mWorkProject?.pub_type == "1") R.string.work_stop_work_dialog else R.string.work_stop_vip_work_dialog)

                // The dialog cannot be dismissed by touch or back, so the user must pick a button;
                // only the start button stops the posting, and either button dismisses it.
                TextContentDoubleUnfilledBtWctDialog.Builder {
                    TextContentDoubleUnfilledBtWctDialog(
                        this@WorkDetailActivity
                    )
                }
                    .setContentText(contentText)
                    .setBottomStartBtText(
                        tintWeakColor(
                            "确定停止",
                            this@WorkDetailActivity
                        )
                    )
                    .setBottomEndBtText(
                        tintPrimaryColor("继续招工", this@WorkDetailActivity)
                    )
                    .setTitleText("温馨提示")
                    .setOnDialogViewClickListener { popup, view ->
                        when (view.id) {
                            (popup as? TextContentDoubleUnfilledBtWctDialog)?.doubleUnfilledBtBinding?.btBottomStart?.id -> {
                                mViewModel.stopEnterpriseWork(mPid)
                            }
                        }
                        popup.dismissPopup()
                    }
                    .setCancelableOnTouchOutside(false)
                    .setCancelable(false)
                    .build()
                    .show()
            }
            MineWorkOperation.WORK_AGAIN -> {
                // The body runs only if BlockUtils lets it proceed; the checks below run in order,
                // and the first that matches shows the same toast and abandons the re-publish.
                BlockUtils.blockForDaltaToBySceneWithDialog(
                    this,
                    1,
                    this.lifecycleScope,
                    "因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                    "Rturn_daltatoB",
                    "重新发布"
                ) {

                    reportFuncButtonClick("重新发布", 52)

                    if (mWorkProject?.containDeactivatedWorkType == true) {
                        showShortToast(
                            "原岗位有更新，请发布新岗位",
                            customDuration = -3
                        )
                        return@blockForDaltaToBySceneWithDialog
                    }
                    // Compared only when both values are non-null; a missing value skips this
                    // check.
                    if (mWorkProject?.currentIsCompetitive != null && mWorkProject?.isCompetitive() != null) {
                        if (mWorkProject?.currentIsCompetitive != mWorkProject?.isCompetitive()) {
                            showShortToast(
                                "原岗位有更新，请发布新岗位",
                                customDuration = -3
                            )
                            return@blockForDaltaToBySceneWithDialog
                        }
                    }

                    //个体商家只要有公司名，有变化，就不能重新发布
                    if (mWorkProject?.pub_type == "0" && mWorkProject?.enterprise_id ?: 0 > 0) {
                        showShortToast(
                            "原岗位有更新，请发布新岗位",
                            customDuration = -3
                        )
                        return@blockForDaltaToBySceneWithDialog
                    }
                    //企业商家只要有工商信息，有变化，就不能重新发布
                    if (mWorkProject?.pub_type != "0" && mWorkProject?.enterprise_id == 0) {
                        showShortToast(
                            "原岗位有更新，请发布新岗位",
                            customDuration = -3
                        )
                        return@blockForDaltaToBySceneWithDialog
                    }


                    // "1" and "3" renew through getEditInfo; "2" decides asynchronously; "0", null
                    // and any other value fall through to the snapshot job below.
                    when (mWorkProject?.pub_type) {
                        "0" -> {
                            //个体商家走首次发布流程
                        }

                        "1" -> {
                            //企业已激活，只能走重新发布流程
                            mEditorWorkType = 3
                            mViewModel.getEditInfo(mPid)
                            return@blockForDaltaToBySceneWithDialog
                        }

                        "2" -> {
                            //非企认证特殊化处理
                            add(WorkRepository().getEnterpriseEquity().subscribeIoObserveMain().subscribe({
                                if (it.success()) {
                                    // While the used count is below the configured count (for
                                    // example 2 of 3), the snapshot equity job runs; otherwise
                                    // both remaining branches publish as new with type 4, and the
                                    // first also logs an event.
                                    if (it.data.vip_job_num < it.data.vip_conf_job_num) {
                                        val snapshot = mWorkDetailRepo?.toSnapshot()
                                        if (snapshot != null) {
                                            lifecycleScope.launch {
                                                mineWorkClickEquitySnapshotJob(this@WorkDetailActivity, snapshot)
                                            }
                                        }
                                    } else if (it.data.notified == 0 && it.data.is_vip()) {
                                        mEditorWorkType = 4
                                        mViewModel.getEditInfo(mPid)
                                        MeerkatElder.onEvent("show_modal") {}
                                    } else {
                                        //非企认走发布流程
                                        mEditorWorkType = 4
                                        mViewModel.getEditInfo(mPid)
                                    }
                                }
                            }, { }))
                            return@blockForDaltaToBySceneWithDialog
                        }

                        "3" -> {
                            //个体转为企业后单独处理重新发布
                            mEditorWorkType = 3
                            mViewModel.getEditInfo(mPid)
                            return@blockForDaltaToBySceneWithDialog
                        }
                    }
                    // A null mWorkDetailRepo gives no snapshot, and the tap then does nothing
                    // further.
                    val snapshot = mWorkDetailRepo?.toSnapshot()
                    if (snapshot != null) {
                        lifecycleScope.launch {
                            mineWorkClickSnapshotJob(this@WorkDetailActivity, snapshot)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Builds the set of operations for a non-enterprise posting. For example, status 1, is_expired
     * 0, full tag 1, stick_status 0 and mass_bomb status 0 give EDITOR, FULL and FIT_PERSON with
     * refresh visible. A null mass_bomb counts as not in {1, 2}.
     */
    fun mineWorkBtnInit(){
        mWorkProject?.also { project ->
            mViewBinding.tvDetailSelfWorker.visibility = if (project.status in setOf(1, 3) && project.is_full_tag() == 1) View.VISIBLE else View.GONE
            // A set, so an operation that matches several conditions is still added once.
            val operations = mutableSetOf<MineWorkOperation>() // 存储符合条件的操作
            // 根据条件添加操作到集合
            if (project.status in setOf(2, 4) || project.is_expired() == 1 || project.is_full_tag() != 1) {
                operations.add(MineWorkOperation.WORK_DELETE)
            }

            if (project.status == 7 || (project.status in setOf(2, 4) && mWorkDetailRepo?.mass_bomb?.status !in setOf(1, 2))
                || ((project.status in setOf(1, 3)) && (project.is_expired() == 1 || project.is_full_tag() != 1))
                || ((project.status in setOf(1, 3)) && project.is_expired() == 0 && mWorkDetailRepo?.mass_bomb?.status !in setOf(
                    1,
                    2
                ) && project.stick_status in setOf(-1, 0, 4) && project.is_full_tag() == 1)
            ) {
                operations.add(MineWorkOperation.WORK_EDITOR)
            }

            if ((project.status in setOf(1, 3)) && project.is_expired() != 1 && project.is_full_tag() == 1 && mWorkDetailRepo?.mass_bomb?.status !in setOf(1, 2)) {
                operations.add(MineWorkOperation.WORK_FULL)
            }

            if ((project.status in setOf(1, 3)) && (project.is_full_tag() != 1 || project.is_expired() == 1)) {
                operations.add(MineWorkOperation.WORK_AGAIN)
            }

            // while it hires, the workers that may fit it (as 优质牛人 shows then)
            if (project.status in setOf(1, 3) && project.is_full_tag() == 1) {
                operations.add(MineWorkOperation.WORK_FIT_PERSON)
            }

            if (project.status == 7) {
                operations.add(MineWorkOperation.WORK_PUBLISH)
            }

            // Refresh shows only for status 1 or 3 that is neither expired nor off the full tag.
            mViewBinding.tvRefresh.visibility =
                if ((project.status in setOf(1, 3)) && project.is_expired() != 1 && project.is_full_tag() == 1) View.VISIBLE else View.GONE
            sortOperationBottomBtn(operations)

        }
    }
    /**
     * Sorts the set by operationComparator, keeps the first four and writes each into the bar
     * child with the same index. The last kept button is filled and stretched with weight 1, the
     * rest wrap their content. With three operations, indexes 0 and 1 are plain and 2 is filled.
     */
    private fun sortOperationBottomBtn(operationSet: Set<MineWorkOperation>) {
        LogProxy.instance().e("offset1111", "详情按钮原：operation=$operationSet")
        val buttons = operationSet.toList()
            .sortedWith(operationComparator)
            .take(4)
        LogProxy.instance().e("offset1111", "详情按钮排序后取前4位：buttons=$buttons")

        // All four buttons are reset first, because this runs again whenever the project data
        // changes and a shorter list must not leave earlier state behind.
        mViewBinding.tvBottomBtn1.apply {
            this.visibility = View.GONE
            isEnabled = true
            alpha = 1f
            this.setOnClickListener(initMineBottomText1(this, activity = this@WorkDetailActivity))
        }
        mViewBinding.tvBottomBtn2.apply {
            this.visibility = View.GONE
            isEnabled = true
            alpha = 1f
            this.setOnClickListener(initMineBottomText2(this, activity = this@WorkDetailActivity))
        }
        mViewBinding.tvBottomBtn3.apply {
            this.visibility = View.GONE
            isEnabled = true
            alpha = 1f
            this.setOnClickListener(initMineBottomText3(this, activity = this@WorkDetailActivity))
        }
        mViewBinding.tvBottomBtn4.apply {
            this.visibility = View.GONE
            isEnabled = true
            alpha = 1f
            this.setOnClickListener(initMineBottomText4(this, activity = this@WorkDetailActivity))
        }

        // With no operations the whole bar is hidden.
        mViewBinding.llBottomMine.visibility = if (buttons.isNotEmpty()) View.VISIBLE else View.GONE
        buttons.forEachIndexed { index, operation ->
            (mViewBinding.llBottomMine.getChildAt(index) as WorkDetailCheckedTextView).setOperationType(operation)
            (mViewBinding.llBottomMine.getChildAt(index) as? TextView)?.also {
                //倒数第一位 样式
                if (index >= buttons.size - 1) {
                    it.setTextColorRes(R.color.scaffold_fg_light_1)
                    it.setBackgroundResource(R.drawable.work_bg_fill_chat_r8dp)
                    (it.layoutParams as? LinearLayout.LayoutParams ?: return).apply {
                        width = 0
                        weight = 1f
                    }.also { lp ->
                        it.layoutParams = lp
                    }
                } else {
                    it.setTextColorRes(R.color.scaffold_fg_dark_3)
                    it.setBackgroundResource(R.drawable.scaffold_bg_negative_r8)
                    (it.layoutParams as? LinearLayout.LayoutParams ?: return).apply {
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                        weight = 0f
                    }.also { lp ->
                        it.layoutParams = lp
                    }
                }
            } ?: return
        }
    }

    /**
     * Enterprise variant: it also checks is_online, offers STOP where the other offers FULL, and
     * never offers FIT_PERSON. For example, status 3, is_online 0 and full tag 1 give DELETE,
     * EDITOR (through the else-if branch) and AGAIN, with refresh hidden.
     */
    fun enterpriseMineWorkBtnInit(){
        mWorkProject?.also { project ->
            mViewBinding.tvDetailSelfWorker.visibility = if (project.status in setOf(1, 3) && project.is_online() == 1 && project.is_full_tag() == 1) View.VISIBLE else View.GONE
            val operations = mutableSetOf<MineWorkOperation>() // 存储符合条件的操作
            // 根据条件添加操作到集合
            if (project.status in setOf(2, 4) || (project.status in setOf(1, 3) && project.is_online() != 1) || project.is_full_tag() != 1) {
                operations.add(MineWorkOperation.WORK_DELETE)
            }


            // Both branches add the same EDITOR entry, so the split only widens the cases that
            // allow editing.
            if ((project.status in setOf(2, 4) && project.stick_status in setOf(-1, 0, 4) && mWorkDetailRepo?.mass_bomb?.status !in setOf(1, 2))
             || ((project.status in setOf(1, 3) && project.is_online() == 1 && project.stick_status in setOf(-1,0,4) && project.is_full_tag() == 1 ) && mWorkDetailRepo?.mass_bomb?.status !in setOf(1,2)) ) {
                operations.add(MineWorkOperation.WORK_EDITOR)
            }else if ((project.status == 7 )||(project.status in setOf(1, 3) && (project.is_online() != 1 || project.is_full_tag() != 1 ))){
                operations.add(MineWorkOperation.WORK_EDITOR)
            }

            if ((project.status in setOf(1, 3)) && project.is_online() == 1 && project.is_full_tag() == 1 && mWorkDetailRepo?.mass_bomb?.status !in setOf(1, 2)) {
                operations.add(MineWorkOperation.WORK_STOP)
            }

            if ((project.status in setOf(1, 3)) && (project.is_online() != 1 || project.is_full_tag() != 1)) {
                operations.add(MineWorkOperation.WORK_AGAIN)
            }

            if (project.status == 7) {
                operations.add(MineWorkOperation.WORK_PUBLISH)
            }

            mViewBinding.tvRefresh.visibility = if ((project.status in setOf(1, 3)) && project.is_expired() != 1 && project.is_full_tag() == 1 && project.is_online() == 1 ) View.VISIBLE else View.GONE
            sortOperationBottomBtn(operations)

        }
    }

    /**
     * Returns at once while the overlay is already showing; otherwise it runs only while neither
     * flag is set, persisting both as true so the hint is not shown again.
     */
    override fun loadSideslipAnim(isLeft: Boolean) {
        if (mViewBinding.flDetailAnim.visibility == View.VISIBLE) {
            return
        }
        if (!isShowLeftSideslipAnim && !isShowRightSideslipAnim) {
            DataStoreProxy.instance().putValue("WORK_DETAIL_LEFT_SIDESLIP_DATA", true)
            DataStoreProxy.instance().putValue("WORK_DETAIL_RIGHT_SIDESLIP_DATA", true)
            isShowLeftSideslipAnim = true
            isShowRightSideslipAnim = true
            mViewBinding.run {
                flDetailAnim.visibility = View.VISIBLE
            }
            // The overlay is hidden after 3000 ms; because this uses lifecycleScope, the hide is
            // cancelled if the activity is destroyed first.
            lifecycleScope.launch {
                delay(3000)
                mViewBinding.run {
                    flDetailAnim.visibility = View.GONE
                }
            }
        }
    }
}
