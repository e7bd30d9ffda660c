/*
 * Lets the user pick a job-seeker or employer role, sends the choice to the server, and then opens
 * the matching main page or a city picker. Tapping a card sets clickTab and calls chooseRole. On
 * success, chooseRole may store a bookkeeping role for new users, navigates, reports the change
 * for analytics and saves the role locally. The city picker result rebuilds
 * mLastSelectedCityCodeList, which is seeded from the cache before the picker opens. The first
 * back press shows a reminder dialog, and a later one finishes every activity the IMarKatService
 * provider lists.
 */
package com.torlanex.workimpl.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.torlanex.workimpl.ui.findworkcardb.LabelDataHelper
import com.torlanex.workimpl.viewmodel.ChooseRolePlanBViewModel
import com.jz.bookkeepingi.iservice.IBookKeepingService
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.IMarKatService
import com.jz.common.keel.model.dto.ChooseRoleResult
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityChooseRolePlanBBinding
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
功能描述: 说明 选择身份
 */
class ChooseRolePlanBActivity :
    BasicActivity<ChooseRolePlanBViewModel>() {
    private lateinit var mViewBinding: WorkActivityChooseRolePlanBBinding
    /**
     * Counts reminder dialogs shown since the last onResume; onBackPressed exits the app once it
     * is above zero.
     */
    private var clickCount = 0

    override fun configDefaultStatusBarColor(): Boolean {
        return false
    }

    /**
     * Comes from the launching intent and decides whether a job seeker goes straight to the
     * find-work page or to the city picker first.
     */
    private var isHaveWorkCard = false
    /**
     * Holds the role request subscription so that finish and onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    override fun createViewModel(): ChooseRolePlanBViewModel {
        return ViewModelProvider(this).get(ChooseRolePlanBViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityChooseRolePlanBBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        ImmersionBar.with(this)
            .transparentStatusBar() //透明状态栏
            .statusBarDarkFont(true)
            .init()
        isHaveWorkCard = intent.getBooleanExtra("isHaveWorkCard", false)
        // Defaults to 0 and is only used to work out the analytics "before" value in chooseRole.
        beforeRole = intent.getIntExtra("beforeRole", 0)
        initEvent()
        AppMarKEventUtil.initialize().visitPage("/role/select")
        // The work card hint depends on whether the user already has a user card.
        mViewBinding.tvWorkDesc.text =
            if (UserManager.isHaveUserCard()) "去看海量高薪岗位" else "免费发布简历，老板主动找你"
    }


    private fun initEvent() {
        mViewBinding.clWork.setOnClickListener {
            // clickTab is set before the request so the asynchronous success handler can tell
            // which card was tapped.
            clickTab = 1
            chooseRole(1)
            AppMarKEventUtil.initialize().clickButton(
                "/role/select",
                "我想找工作",
                3,
                "main",
                2
            )
        }
        mViewBinding.clBoss.setOnClickListener {
            clickTab = 2
            chooseRole(2)
            AppMarKEventUtil.initialize().clickButton(
                "/role/select",
                "我想招工人",
                4,
                "main",
                1
            )
        }
    }

    /**
     * Handles the reply on the main thread with a loading indicator tied to this activity; a
     * response whose success() is false does nothing, and an error is only printed.
     */
    private fun chooseRole(role: Int) {
        disposable = CommonRepository.chooseUserRole(role, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(this, null)))
            .subscribe({ chooseRoleRespRoot: RespRoot<ChooseRoleResult> ->
                if (chooseRoleRespRoot.success()) {
                    val isNewUser = UserManager.isNewUser()
                    // A bookkeeping role is written only when none is saved yet, where 0 also
                    // covers a missing service; card 1 stores 1 and card 2 stores 2.
                    if (isNewUser && (clickTab == 1 || clickTab == 2)) {
                        //新用户 修改记账身份
                        val bookKeepingService =
                            ServiceHelper.getServiceProvider(IBookKeepingService::class.java)
                        //查询保存的记账身份
                        val accountRole = bookKeepingService?.let {
                            bookKeepingService.accountRole
                        } ?: 0
                        if (accountRole == 0) {
                            val role = if (clickTab == 1) 1 else 2
                            bookKeepingService?.saveAccountRole(role)
                        }
                    }
                    // Role 2 opens the find-worker page. Role 1 from card 1 opens find-work when
                    // isHaveWorkCard is set, otherwise it opens the city picker and keeps this
                    // activity open. Role 1 from any other tab opens record-account.
                    if (role == 2) {
                        CommonARouterNavigationUtils.openAppMainPageToFindWorker()
                        finish()
                    } else if (role == 1) {
                        if (clickTab == 1) {
                            if (isHaveWorkCard) {
                                CommonARouterNavigationUtils.openAppMainPageToFindWork()
                                finish()
                            } else {
                                selectorCity()
                            }
                        } else {
                            CommonARouterNavigationUtils.openAppMainPageToRecordAccount()
                            finish()
                        }
                    }
                    // Analytics uses swapped codes: a before-role of 1 reports 2, 2 reports 1, and
                    // anything else reports 0. For example, beforeRole 1 with role 2 reports the
                    // pair (2, 1).
                    val befRole =
                        if (beforeRole == 1) {
                            2
                        } else if (beforeRole == 2) {
                            1
                        } else {
                            0
                        }

                    val currRole =
                        if (role == 1) {
                            2
                        } else {
                            1
                        }
                    AppMarKEventUtil.initialize().chooseRole("/role/select", befRole, currRole)
                    // These run after navigation has started, because calling finish() does not
                    // end this block.
                    UserManager.saveUserRole(role)
                    CommonDataBusManager.postRoleChange(2)
                }
            }, { throwable: Throwable ->
                throwable.printStackTrace()
            })
    }

    //选择城市
    private var mLastSelectedCityCodeList: ArrayList<String?>? = ArrayList()
    /**
     * Stays 0 until a card is tapped.
     */
    private var clickTab = 0
    private var beforeRole = 0

    private fun selectorCity() {
        // The cache is read only when the list is null or empty, so codes picked earlier in this
        // activity are offered again as the preselection.
        if (mLastSelectedCityCodeList.isNullOrEmpty()) {
            mLastSelectedCityCodeList = LabelDataHelper.getCacheCityCode()
        }
        CitySelectorHelper.openPage(
            this,
            isLongClick = false,
            isShowTab = false,
            sourceType = 8,
            from = "newUserExpectedCity",
            chooseCityCode = mLastSelectedCityCodeList
        ) { result ->
            selectedCityCallback(result as ActivityResult)
        }
    }

    /**
     * A non-OK result, such as backing out of the picker, leaves the list as it was. An OK result
     * clears the list and rebuilds it from cityDataList, and a null list leaves it empty. The
     * cache is written on each added code.
     */
    private fun selectedCityCallback(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) {
            return
        }
        val data: Intent? = result.data
        val cityList: MutableList<CityDataBean>? =
            data?.getSerializableExtra("cityDataList") as ArrayList<CityDataBean>?
        mLastSelectedCityCodeList?.clear()
        if (cityList != null) {
            for (cityDataBean in cityList) {
                mLastSelectedCityCodeList?.add(cityDataBean.code)
                //缓存城市code
                LabelDataHelper.setCacheCityCodeData(mLastSelectedCityCodeList)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        // After the user returns to this screen, the dialog must be shown again before back can
        // exit.
        clickCount = 0
    }

    override fun onBackPressed() {
        if (clickCount > 0) {
            exitApp()
        } else {
            showDialog()
        }
    }

    /**
     * If the service or its activity list is missing or empty, the back press has no further
     * effect.
     */
    private fun exitApp() {
        val marKatService: IMarKatService? =
            ServiceHelper.getServiceProvider(
                IMarKatService::class.java
            )
        val activityList: List<Activity>? = marKatService?.activityList
        if (!activityList.isNullOrEmpty()) {
            for (activity in activityList) {
                activity.finish()
            }
        }
    }

    private fun showDialog() {
        SimpleActionDialog.Builder(this)
            .setContent("确认身份后，可根据身份为您推荐岗位或牛人，招聘求职快如闪电")
            .setPositiveButtonText("继续选择身份")
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
            }
            .build().show()
        // Counted as soon as the dialog is shown, so the next back press that reaches this
        // activity exits the app.
        clickCount++
    }

    override fun finish() {
        super.finish()
        disposable?.dispose()
        // Sets no enter animation and makes this screen slide out to the top.
        overridePendingTransition(0, R.anim.scaffold_slide_out_to_top)
    }

    companion object {
        private const val STORE_NAME = "jlongg"
    }
}
