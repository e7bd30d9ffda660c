package com.torlanex.userimpl.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.google.gson.Gson
import com.torlanex.userimpl.bean.CompanyDetailBean
import com.torlanex.userimpl.bean.MyWorkBlockFlipperCompat
import com.torlanex.userimpl.bean.UserNumberInfoBubbleCompat
import com.torlanex.userimpl.bean.UserWorkStatusBean
import com.torlanex.userimpl.bean.dto.UserInfoExtraDto
import com.torlanex.userimpl.bean.vo.MineBlockFuncCellVo
import com.torlanex.userimpl.bean.vo.MyWorkBlockFlipperVo
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo
import com.torlanex.userimpl.bean.vo.UserNumberInfoBubbleVo
import com.torlanex.userimpl.bean.vo.UserWorkStatusVo
import com.torlanex.userimpl.repo.MineRepository
import com.torlanex.userimpl.ui.dialog.ChooseWorkStatusDialog
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.network.ApiManager
import com.jz.basic.tools.ThemeUtils
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.bean.MyRecruitBean
import com.jz.common.bean.UserRightsInfoBean
import com.jz.common.configure.TopupPromotionConfigure
import com.jz.common.interfaci.token.ITokenManager
import com.jz.common.keel.model.dto.UploadFilesNewResultBean
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.keel.model.dto.promotion.IngressOfMineDto
import com.jz.common.keel.net.ApiOfCommon
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.keel.repo.UploadFileUtils
import com.jz.scaffold.dp
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.max99
import com.jz.userimpl.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.RoundingMode
import java.text.DecimalFormat

class MineViewModel constructor(application: Application) : EasyAndroidViewModelKt(application) {

    private val mMineRepository = MineRepository()

    private val mLoginStatusLive = MutableLiveData<Boolean>()

    private val mUserInfoExtraLive = MutableLiveData<UserInfoExtraDto?>(null)
    private val mKaigongBeanAmountLive = MutableLiveData<Int?>()
    private val mPointsAmountLive = MutableLiveData<Int?>()
    private val mCollectAmountLive = MutableLiveData<Int?>()
    private val mContactRecordAmountLive = MutableLiveData<Int?>()
    private val mKaigongBeanBubbleLive = MutableLiveData<UserNumberInfoBubbleVo>()
    private val mPointsBubbleLive = MutableLiveData<UserNumberInfoBubbleVo>()
    private val mMyCvUnreadLive = MutableLiveData<Int?>()

    private val mWorkStatusVo = MutableLiveData<UserWorkStatusVo>()
    private val mLargeReChargeDialogShow = MutableLiveData<Boolean>()

    private val mMyWorkBlockFlipperLive = MutableLiveData<MyWorkBlockFlipperVo?>(null)

    private val mMyServiceFuncLive = MutableLiveData<List<MineBlockFuncCellVo>?>(null)
    private val mMyBenefitsFuncLive = MutableLiveData<List<MineBlockFuncCellVo>?>(null)
    private val mWorkDayFuncLive = MutableLiveData<List<MineBlockFuncCellVo>?>(null)

    private val mBannerTopLive = MutableLiveData<BannerInfoResult?>(null)
    private val mBannerBottomLive = MutableLiveData<BannerInfoResult?>(null)
    private val mUserRightsInfoBean = MutableLiveData<UserRightsInfoBean?>(null)
    private val mEconomicalPackages = MutableLiveData<String?>(null)
    private val mChatFreePackages = MutableLiveData<String?>(null)
    private val mFeedbackUnreadLive = MutableLiveData<Int?>(null)
    private val mMyRejectJobCountLive = MutableLiveData<Int?>(null)
    private val mMyServiceFuncComposeLive = MediatorLiveData<List<MineBlockFuncCellVo>?>()
    private val mMyBenefitsFuncComposeLive = MediatorLiveData<List<MineBlockFuncCellVo>?>()
    private val mMyWorkDayFuncComposeLive = MediatorLiveData<List<MineBlockFuncCellVo>?>()

    private val mUserWorkStatusLive = MediatorLiveData<UserWorkStatusVo?>()

    private val mUnreadTotalLive = MediatorLiveData<Int>()
    private val mUserEquityBean =  MediatorLiveData<EnterpriseEquityBean?>()
    private val _mMyRecruitListLiveData =  MutableLiveData<MyRecruitBean?>()

    private var mQueryUserInfoExtraDisposable: Disposable? = null
    private var mQueryUserInfoDisposable: Disposable? = null
    private var mQueryBlockFuncDisposable: Disposable? = null
    private var mBannerTopDisposable: Disposable? = null
    private var mBannerBottomDisposable: Disposable? = null
    private var mMyWorkBlockFlipper: MyWorkBlockFlipperCompat? = null
    private var mSetWorkStatusDisposable: Disposable? = null
    private var mUserRightsInfoDisposable: Disposable? = null
    private var mSystemPopupStatusDisposable: Disposable? = null
    private var mEconomicalPackagesDisposable: Disposable? = null
    private var mEnterpriseEquityDisposable: Disposable? = null
    private var mChatFreePackagesDisposable: Disposable? = null

    val loginStatusLive: LiveData<Boolean> get() = mLoginStatusLive

    /**
     * The DTO is exposed unchanged, typed as its VO.
     */
    val userUserInfoExtraLive: LiveData<UserInfoExtraVo?> =  Transformations.map(mUserInfoExtraLive) {
        it
    }

    val userWorkStatusLive: LiveData<UserWorkStatusVo?> get() = mUserWorkStatusLive
    val kaigongBeanAmountLive: LiveData<Int?> get() = mKaigongBeanAmountLive
    val pointsAmountLive: LiveData<Int?> get() = mPointsAmountLive
    val collectAmountLive: LiveData<Int?> get() = mCollectAmountLive
    val contactRecordAmount: LiveData<Int?> get() = mContactRecordAmountLive
    val kaigongBeanBubbleLive: LiveData<UserNumberInfoBubbleVo> get() = mKaigongBeanBubbleLive
    val pointsBubbleLive: LiveData<UserNumberInfoBubbleVo> get() = mPointsBubbleLive
    val workStatusVo: LiveData<UserWorkStatusVo> get() = mWorkStatusVo
    val myCvUnreadLive: LiveData<Int?> get() = mMyCvUnreadLive
    val largeReChargeDialogShow: LiveData<Boolean> get() = mLargeReChargeDialogShow
    val myRejectJobCountLive: LiveData<Int?> get() = mMyRejectJobCountLive

    val myWorkBlockFlipperLive: LiveData<MyWorkBlockFlipperVo?> get() = mMyWorkBlockFlipperLive

    val myServiceFuncLive: LiveData<List<MineBlockFuncCellVo>?> get() = mMyServiceFuncComposeLive
    val myBenefitsFuncLive: LiveData<List<MineBlockFuncCellVo>?> get() = mMyBenefitsFuncComposeLive
    val myWorkDayFuncLive: LiveData<List<MineBlockFuncCellVo>?> get() = mMyWorkDayFuncComposeLive

    val bannerTopLive: LiveData<BannerInfoResult?> get() = mBannerTopLive
    val bannerBottomLive: LiveData<BannerInfoResult?> get() = mBannerBottomLive

    val unreadTotal: LiveData<Int> get() = mUnreadTotalLive

    val userRightsInfoBean: LiveData<UserRightsInfoBean?> get() = mUserRightsInfoBean

    val economicalPackagePrice: LiveData<String?> get() = mEconomicalPackages
    val chatFreePackagePrice: LiveData<String?> get() = mChatFreePackages

    val userEquityBean: LiveData<EnterpriseEquityBean?> get() = mUserEquityBean

    val mMyRecruitListLiveData: LiveData<MyRecruitBean?> get() = _mMyRecruitListLiveData

    private val _mCompanyCheckStatusTextLiveData =  MutableLiveData<String>()
    val mCompanyCheckStatusTextLiveData: LiveData<String> get() = _mCompanyCheckStatusTextLiveData
    var companyDetail: CompanyDetailBean?  = null

    private fun composeLiveData() {
        // Cells get the current unread text before publishing, so a list arriving after the count
        // still shows it.
        mMyServiceFuncComposeLive.addSource(mMyServiceFuncLive) {
            it.updateUnreadToFunc()
            mMyServiceFuncComposeLive.value = it
        }
        mMyServiceFuncComposeLive.attachUnreadLiveToFuncLive()

        mMyBenefitsFuncComposeLive.addSource(mMyBenefitsFuncLive) {
            it.updateUnreadToFunc()
            mMyBenefitsFuncComposeLive.value = it
        }
        mMyBenefitsFuncComposeLive.attachUnreadLiveToFuncLive()

        mMyWorkDayFuncComposeLive.addSource(mWorkDayFuncLive) {
            it.updateUnreadToFunc()
            mMyWorkDayFuncComposeLive.value = it
        }
        mMyWorkDayFuncComposeLive.attachUnreadLiveToFuncLive()

        mUserWorkStatusLive.addSource(mUserInfoExtraLive) {
            mergeWorkStatus(it)
        }



        composeUnreadTotalLive( mFeedbackUnreadLive, mMyRejectJobCountLive)
    }

    private fun composeUnreadTotalLive(vararg sourceLive: LiveData<Int?>) {
        // toSet drops a LiveData passed twice, because addSource on an already-added source with a
        // new observer throws. Each source recomputes the sum over all sources, with null counted
        // as 0. Example: feedback 3 and reject null give a total of 3.
        val liveSet = sourceLive.toSet()
        liveSet.forEach { baseLive ->
            mUnreadTotalLive.addSource(baseLive) {
                var total = 0
                liveSet.forEach { oneOfLive ->
                    total += (oneOfLive.value ?: 0)
                }
                mUnreadTotalLive.value = total
            }
        }
    }

    private fun MediatorLiveData<List<MineBlockFuncCellVo>?>.attachUnreadLiveToFuncLive() {
        mFeedbackUnreadLive.let { unreadLive->
            this.addSource(unreadLive) { it1 ->
                val  viewById =   value.setUnreadToFuncList(it1?.max99(), -2)
                if (viewById) {
                    value = value
                }
            }
        }


    }


    private fun List<MineBlockFuncCellVo>?.updateUnreadToFunc() {
        setUnreadToFuncList(mFeedbackUnreadLive.value?.max99(), -2)
    }

    private fun List<MineBlockFuncCellVo>?.setUnreadToFuncList(unread: CharSequence?, id: Long?): Boolean {
        var viewById = false

        // This covers null lists, null cells and lists with no -2 cell: they leave everything
        // untouched and return false.
        this?.filterNotNull()?.filter { it.id() == id }?.forEach {
            if (it.readUnreadText() != unread) {
                it.writeUnreadText(unread)
                viewById = true
            }
        }
        return viewById
    }


    private fun mergeWorkStatus(userInfoExtraDto: UserInfoExtraDto?) {
        // Work status codes here are -2 for no published business card, -1 for a hidden resume,
        // and otherwise the server code. A null DTO, such as after reset, is not treated as
        // unpublished. It falls through with null text and code.
        if (userInfoExtraDto != null && !userInfoExtraDto.isPublishedBusinessCard) {
            //没有发布名片
            mUserWorkStatusLive.value = UserWorkStatusBean("", -2)
            return
        }
        // The stored "is_show" flag is read as a Boolean; true means the resume is hidden.
        val value = DataStoreProxy.instance().getValue("is_show", false) as Boolean
        if (value) {
            //简历隐藏状态，求职效率低
            mUserWorkStatusLive.value = UserWorkStatusBean("简历已隐藏，求职效率低", -1)
        } else {
            mUserWorkStatusLive.value = UserWorkStatusBean(userInfoExtraDto?.workStatusText(), userInfoExtraDto?.workStatusCode(), 0L,userInfoExtraDto?.subWorkStatus)
        }
    }


    @Synchronized
    fun requestUpdateMyWorkFlipper(newFlipper: MyWorkBlockFlipperCompat?) {
        if (newFlipper != null) {
            // Equal priority replaces the current flipper, and lower priority never does. Example:
            // once priority 4 is shown, a later priority 1 request is ignored. The method is
            // synchronized because it is called from the io thread (user info callback) and from
            // the main thread (promotion observer).
            if (mMyWorkBlockFlipper == null || (mMyWorkBlockFlipper?.priority ?: 0) <= newFlipper.priority ) {
                mMyWorkBlockFlipper = newFlipper
                mMyWorkBlockFlipperLive.postValue(newFlipper)
            }
        }
    }

    fun setKaigongBeanAmount(amount: Int?) {
        mKaigongBeanAmountLive.postValue(amount)
    }

    fun setPointsAmount(amount: Int?) {
        mPointsAmountLive.postValue(amount)
    }

    fun setMyCvUnread(number: Int?) {
    }

    fun setFeedbackUnread(number: Int?) {
        mFeedbackUnreadLive.postValue(number)
    }

    fun setRejectJobUnread(amount: Int?) {
        mMyRejectJobCountLive.postValue(amount)
    }

    fun setMyRecruitmentUnread(number: Int?) {
    }

    fun loadLoginStatus() {
        val token = ServiceHelper.getServiceProvider(ITokenManager::class.java)?.readToken(getApplication())
        // A missing token manager, a null token or an empty token all count as logged out, and
        // then the UI data is reset.
        val isLogin = token?.isNotEmpty() ?: false
        mLoginStatusLive.value =  isLogin
        if (!isLogin) {
            resetUiData()
        }
    }

    fun resetUiData() {
        mUserInfoExtraLive.postValue(null)
        setMyCvUnread(null)
        setMyRecruitmentUnread(null)
        setKaigongBeanAmount(null)
        setPointsAmount(null)
        mCollectAmountLive.postValue(null)
        mContactRecordAmountLive.postValue(null)

        mKaigongBeanBubbleLive.postValue(null)
        mPointsBubbleLive.postValue(null)
        mFeedbackUnreadLive.postValue(null)

    }

    fun loadUserInfoExtras(useCache: Boolean) {
        // Disposing the previous query means only the latest request's result is posted.
        mQueryUserInfoExtraDisposable?.dispose()
        mQueryUserInfoExtraDisposable =
            mMineRepository
                .queryUserInfoExtraObservable(useCache)
                .subscribeOn(Schedulers.io())
                .filter { it.successSingleTips }
                .subscribe { rootBean ->
                    rootBean?.data?.apply {
                        // Field 8 is the name (see getCheckStatusText). While it is under review,
                        // the display name is replaced by an honorific chosen from gender, where 2
                        // gives "女士" and anything else gives "先生".
                        if (resumeCheckingFields?.contains(8) == true) {
                            userProfile?.showName = if(userProfile?.gender == 2) "女士" else "先生"
                        }
                    }

                    mUserInfoExtraLive.postValue(rootBean?.data)
                    mCollectAmountLive.postValue(rootBean.data?.favoriteCount)
                    mContactRecordAmountLive.postValue(rootBean.data?.contactedCount)

                    mKaigongBeanAmountLive.postValue(rootBean.data?.beanCount)
                    mPointsAmountLive.postValue(rootBean.data?.userProfile?.integral)
                    mFeedbackUnreadLive.postValue(rootBean.data?.feedbackNum)


                    // This is the default flipper at priority 1, so a promotion flipper with
                    // higher priority is kept.
                    requestUpdateMyWorkFlipper(MyWorkBlockFlipperCompat(1, listOf("充值开工豆"), null))

                    val pickIntegral = rootBean?.data?.userProfile?.pickIntegral ?: 0
                    if (pickIntegral > 0) {
                        val compat = UserNumberInfoBubbleCompat()
                        val drawable: Drawable = ThemeUtils.getDrawable(getApplication(), R.drawable.user_ic_points_in_bubble)
                        drawable.setBounds(0, 0, 13.dp, 13.dp)
                        compat.bubbleDrawableStart = drawable
                        compat.bubbleAnimation = 1
                        // Counts above 99 show as "99+"; zero or less clears the bubble.
                        if (pickIntegral > 99) {
                            compat.bubbleText = "可领取99+"
                        } else {
                            compat.bubbleText = "可领取$pickIntegral"
                        }
                        mPointsBubbleLive.postValue(compat)
                    } else {
                        mPointsBubbleLive.postValue(null)
                    }



                }
    }


    /**
     * 加载我的页面的 我的可用工具/服务的功能
     */
    fun loadBlockFunc() {
        mQueryBlockFuncDisposable?.dispose()
        mQueryBlockFuncDisposable = mMineRepository.queryBlockFunc()
            .subscribeOn(Schedulers.io())
            .filter { it.successSingleTips }
            .subscribe { rootBean ->
                mMyBenefitsFuncLive.postValue(rootBean.data?.tools?.filterNotNull())
                mWorkDayFuncLive.postValue( rootBean.data?.workDay?.filterNotNull())
                val myServiceList = ArrayList<MineBlockFuncCellVo>()
                val services = rootBean.data?.services
                services?.let {
                    myServiceList.addAll(it.filterNotNull())
                }
                // Order is server services first, then the repository's extra cells, then the
                // settings cell it appends.
                myServiceList.addAll(mMineRepository.getOtherBlockFunc())
                mMineRepository.addSettingFuncCellVo(myServiceList)
                mMyServiceFuncLive.postValue(myServiceList)



                // The job and work tips are stored as Gson JSON strings under fixed keys, and only
                // when present.
                rootBean?.data?.job_trick?.apply {
                    DataStoreProxy.instance().putValue(
                        "JOB_TRICK_DATA",
                        Gson().toJson(this) )

                }

                 rootBean?.data?.work_trick?.apply {
                     DataStoreProxy.instance().putValue(
                         "WORK_TRICK_DATA",
                         Gson().toJson(this)
                     )

                }
            }

    }

    fun loadBannerTop() {
        mBannerTopDisposable?.dispose()
        // Top and bottom banners request different position keys, each as one comma-separated
        // string.
        mBannerTopDisposable = ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .getBannerInfo("home-banner-multi-1,home-banner-multi-2")
            .subscribeOn(Schedulers.io())
            .filter { it.successSingleTips }
            .subscribe { rootBean ->
                mBannerTopLive.postValue(rootBean.data)
            }
    }

    fun loadBannerBottom() {
        mBannerBottomDisposable?.dispose()
        mBannerBottomDisposable = ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .getBannerInfo( "home-banner-multi-3,home-banner-multi-4")
            .subscribeOn(Schedulers.io())
            .filter { it.successSingleTips }
            .subscribe { rootBean ->
                mBannerBottomLive.postValue(rootBean.data)
            }
    }

    fun getWorkStatusSubText(tag: Int?):CharSequence?{
        return createWorkStatusSubItem().find { it.tag == tag }?.text
    }
    fun getWorkStatusSubText(item: ChooseWorkStatusDialog.StatusItem?):CharSequence?{
        return item?.text
    }

    fun createWorkStatusSubItem(): List<ChooseWorkStatusDialog.StatusItem> {

        // 0 means no sub-status, so no item is checked.
        val checkWorkStatus = userWorkStatusLive.value?.subWorkStatus?:0

        return mutableListOf(
            ChooseWorkStatusDialog.StatusItem(
                1,
                "离职-正在找工作",
                true,
                1 == checkWorkStatus
            ),

            ChooseWorkStatusDialog.StatusItem(2, "在职-正在找工作", true, 2 == checkWorkStatus),

            ChooseWorkStatusDialog.StatusItem(
                3,
                "在职-也看看机会",
                true,
                3 == checkWorkStatus
            ),

            ChooseWorkStatusDialog.StatusItem(
                4,
                "在职-暂不找工作",
                true,
                4 == checkWorkStatus
            )
        )
    }
    fun checkWorkStatusSubOldWorkStatus(myWorkStatus: ChooseWorkStatusDialog.StatusItem?):Int{
        // Sub-status tags 1 to 3 map to 0. Tag 4, an unknown tag or null (read as 0) map to 1.
        return if (setOf(1,2,3).contains(myWorkStatus?.tag?:0)){
            0
        }else
            1
    }
    fun setUserWorkStatus(userWorkStatus: UserWorkStatusVo, startTime: Long) {
        val params = HashMap<String, Any>()
        // A missing status code is sent as 0. sub_status is sent only when it is positive.
        params["status"] = userWorkStatus.workStatusCode() ?: 0
        params["approach_time"] = startTime
        val i = userWorkStatus.subWorkStatus
        if (i != null) {
            if (i>0){
                params["sub_status"] = i
            }

        }

        mSetWorkStatusDisposable?.dispose()
        mSetWorkStatusDisposable = mMineRepository.setWorkerStatus(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .filter { it.successSingleTips }
            .subscribe { rootBean ->
                mUserInfoExtraLive.value?.let {
                    loadUserInfoExtras(false)
                    mWorkStatusVo.postValue(userWorkStatus)
                    it.userProfile?.workStatus = userWorkStatus.workStatusCode()
                    it.userProfile?.workStatusText = userWorkStatus.workStatusText().toString()
                    mUserInfoExtraLive.value = it
                }

            }
    }

    fun getUserRightsInfo() {
        // getUserRightsInfo, getSystemPopupStatus, getActivityEconomicalPackages,
        // getEnterpriseEquity and getActivityChatFreePackages each keep their own disposable.
        // Starting one of them disposes only its own earlier request if still pending.
        mUserRightsInfoDisposable?.dispose()
        mUserRightsInfoDisposable = CommonRepository.getUserRightsInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(SystemExceptionTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .filter { it.successSingleTips }
            .subscribe(
                {
                    // success() is checked again after the filter. Non-success posts null instead
                    // of keeping stale rights.
                    if (it.success()) {
                        mUserRightsInfoBean.postValue(it.data)
                    } else {
                        mUserRightsInfoBean.postValue(null)
                    }
                })
    }

    fun getSystemPopupStatus() {
        mSystemPopupStatusDisposable?.dispose()
        mSystemPopupStatusDisposable = mMineRepository.getSystemPopupStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(SystemExceptionTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .filter { it.successSingleTips }
            .subscribe(
                {
                    if (it.success()) {
                        // A missing jumboPackage, or a non-success response, hides the large
                        // recharge dialog.
                        val jumboPackage =  it?.data?.statusInfos?.jumboPackage
                        if (jumboPackage!=null){
                            mLargeReChargeDialogShow.postValue(jumboPackage.show)
                        }else{
                            mLargeReChargeDialogShow.postValue(false)
                        }
                    } else {
                        mLargeReChargeDialogShow.postValue(false)
                    }
                })
    }

    fun getActivityEconomicalPackages() {
        mEconomicalPackagesDisposable?.dispose()
        mEconomicalPackagesDisposable = mMineRepository.getActivityEconomicalPackages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .filter { it.successSingleTips }
            .subscribe(
                {
                try {
                    if (it.success()) {
                        it.data?.list?.let { mutableList ->
                            if (mutableList.isNotEmpty()) {
                                // Only the package with the highest actualPrice is used. Its price
                                // is divided by 100 and then by equityDays, and shown with two
                                // decimals rounded half up. Example: actualPrice 3000 and
                                // equityDays 30 give "1.00". An empty or null list posts nothing
                                // and keeps the previous value. Exceptions are printed and also
                                // leave the value unchanged.
                                mutableList.sortedByDescending { it.actualPrice }
                                    ?.first()?.apply {
                                        val amount: Float = actualPrice.div(100).div(equityDays)
                                        val df = DecimalFormat("0.00")
                                        df.roundingMode = RoundingMode.HALF_UP
                                        mEconomicalPackages.postValue(df.format(amount))
                                        return@subscribe
                                    }
                            }
                        }
                    } else {
                        mEconomicalPackages.postValue(null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                })
    }


    /**
     * This chain has no successSingleTips filter. Any failure, business or stream error, posts
     * null.
     */
    fun getEnterpriseEquity() {
        mEnterpriseEquityDisposable?.dispose()
        mEnterpriseEquityDisposable = CommonRepository.getEnterpriseEquity()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(SystemExceptionTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({
                if (it.success()) {
                    mUserEquityBean.postValue(it.data)
                } else {
                    mUserEquityBean.postValue(null)
                }
            }, {
                mUserEquityBean.postValue(null)
            })
    }

    fun getActivityChatFreePackages() {
        mChatFreePackagesDisposable?.dispose()
        mChatFreePackagesDisposable = mMineRepository.getActivityChatFreePackages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .filter { it.successSingleTips }
            .subscribe(
                {
                    try {
                        if (it.success()) {
                            it.data?.list?.let { mutableList ->
                                if (mutableList.isNotEmpty()) {
                                    // This is the same rule as the economical package. The highest
                                    // actualPrice is divided by 100 and then by equityDays,
                                    // formatted as "0.00" with half-up rounding.
                                    mutableList.sortedByDescending { it.actualPrice }
                                        ?.first()?.apply {
                                            val amount: Float = actualPrice.div(100).div(equityDays)
                                            val df = DecimalFormat("0.00")
                                            df.roundingMode = RoundingMode.HALF_UP
                                            mChatFreePackages.postValue(df.format(amount))
                                            return@subscribe
                                        }
                                }
                            }
                        } else {
                            mChatFreePackages.postValue(null)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
    }


    fun getUserWorkStatusOptional(): List<UserWorkStatusVo> {
        return mMineRepository.getWorkStatusOptional(getApplication())
    }


    fun uploadAvatarFile(imgPath: String) {

        if (imgPath.isEmpty()) {
            return
        }
        // An empty path returns without a request. The image is compressed before upload, and only
        // the first returned file path is used for the avatar.
        val subscribe = Observable.just(arrayListOf(imgPath))
            .flatMap {
                UploadFileUtils.compressImages(getApplication(), it)
            }
            .flatMap {
                UploadAvatarFileToNas(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({
                if (it.success()) {
                    val uploadImageUrl =
                        UploadFilesNewResultBean.getFilePathList(it.data?.files)
                    if (!uploadImageUrl.isNullOrEmpty()) {
                        updateUserInfo(uploadImageUrl[0])

                    }
                }

            }, SystemErrorConsumer.justNetError(this))
        add(subscribe)

    }

    private fun updateUserInfo(imgUrl: String) {

        // Only head_pic is sent, so other profile fields are not part of this update.
        val params = ArrayMap<String, Any>()
        params["head_pic"] = imgUrl
        val subscribe =
            mMineRepository.updateUserInfo(params)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({
                    if (it.success()) {
                        showTips(TipsPacked(2, 1, "上传成功"))


                        // The cached extras are updated so a later cached load shows the new
                        // avatar. If no profile is loaded yet, it reloads from the cache instead.
                        mUserInfoExtraLive.value?.let { it1 ->
                            it1.userProfile?.headPic = it.data?.avatar
                            it1.userProfile?.isDefaultHeadPic = 0
                            mMineRepository.cacheUserInfoExtra(it1)

                            mUserInfoExtraLive.value = it1
                        }?:loadUserInfoExtras(true)
                    }


                }, SystemErrorConsumer.justNetError(this))
        add(subscribe)

    }

    fun getPublishRecruitData() {
        val subscribe = CommonRepository.getMyRecruit(1, 50, true,"8")
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIo()
            .observeMain()
            .subscribe({
                val t = it.data
                // Only projects with non-empty lv3_work_type_tags are kept, at most 20. Any error
                // clears the list to null.
                _mMyRecruitListLiveData.value = t.copy(
                    project_list = it.data.project_list?.filter { !it.lv3_work_type_tags.isNullOrEmpty() }
                        ?.take(20)
                )
            }, {
                _mMyRecruitListLiveData.value = null
            })
        add(subscribe)

    }

    private val mTopupPromotionConfigureObserver: Observer<IngressOfMineDto?> = Observer {
        // The bubble is posted even when the promotion is null, in which case it carries null
        // text.
        mKaigongBeanBubbleLive.postValue(UserNumberInfoBubbleCompat(it?.beansBubbleText))
        if (it!=null){
            // A promotion flipper uses priority 4, above the default priority 1.
            requestUpdateMyWorkFlipper(MyWorkBlockFlipperCompat(4, it.chargeBeansText,null))
        }else{
            requestUpdateMyWorkFlipper(MyWorkBlockFlipperCompat(1, listOf("充值开工豆"), null))
        }
    }



    override fun onCleared() {
        super.onCleared()
        // The observeForever from init has no lifecycle owner, so it is only removed here.
        // Otherwise the singleton would keep this ViewModel alive.
        TopupPromotionConfigure.instance.ingressOfMineLive.removeObserver(mTopupPromotionConfigureObserver)
    }

   /**
    * This block must stay below every property declaration. Kotlin runs initializers in text
    * order, observeForever may call the observer at once, and that observer and loadLoginStatus
    * both touch the LiveData fields above.
    */
   init {
       TopupPromotionConfigure.instance.ingressOfMineLive.observeForever(mTopupPromotionConfigureObserver)
       loadLoginStatus()
       composeLiveData()
   }

     fun getCompanyDetail( companyId: Long, isCompanyVerifyStatus: Int?, resumeCheckingFieldsData: List<Int>?, resumeCheckingFailFieldsData: List<Int>?) {
        // The fallback text, in order of precedence: rejected company verification, failed fields,
        // verification pending, then fields under review. Each step is used only when the earlier
        // ones gave an empty string.
        val status = if (isCompanyVerifyStatus == 2) "企业认证未通过，请重新上传" else ""
        val defaultText = run {
            status.ifEmpty {
                getCheckStatusText(resumeCheckingFailFieldsData, true, 2)
            }
        }.ifEmpty {
            if (isCompanyVerifyStatus == 1) "企业认证审核中" else ""
        }.ifEmpty {
            getCheckStatusText(resumeCheckingFieldsData, false, 2)
        }

        // A non-positive company id skips the request and shows the fallback text directly.
        if (companyId<=0){
            _mCompanyCheckStatusTextLiveData.value =defaultText
            return

        }
        val subscribe = mMineRepository.getCompanyDetail(companyId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.success()) {
                        // companyDetail is only set on success and is not cleared on failure.
                        companyDetail = result.data
                        // With company details, the server's failure description comes first and
                        // its checking description sits between the failed fields and "pending".
                        // Otherwise the order is the same as the fallback.
                        _mCompanyCheckStatusTextLiveData.value =  run {CompanyDetailBean.getCheckFailedResultDesc(result.data).ifEmpty {
                            if (isCompanyVerifyStatus == 2) "企业认证未通过，请重新上传" else ""
                        }}.ifEmpty {
                            getCheckStatusText(resumeCheckingFailFieldsData, true, 2)
                        }.ifEmpty {
                            CompanyDetailBean.getCheckingResultDesc(result.data)
                        }.ifEmpty {
                            if (isCompanyVerifyStatus == 1) "企业认证审核中" else ""
                        }.ifEmpty {
                            getCheckStatusText(resumeCheckingFieldsData, false, 2)
                        }
                    } else {
                        _mCompanyCheckStatusTextLiveData.value =
                            defaultText}
                },
                {
                    _mCompanyCheckStatusTextLiveData.value =
                        defaultText
                }
            )
        add(subscribe)
    }


    /**
     * Null or empty input gives "". Role 1 keeps only the first non-empty group: 2 to 6, then 7,
     * then 1 and 8, then everything. Role 2 keeps only 1 and 8, and any other role keeps all
     * values.
     */
    fun getCheckStatusText(data: List<Int>?, isFail: Boolean, userRole: Int): String {

        if (data == null || data.isEmpty()) {
            return ""
        }
        val fieldsData = when (userRole) {
            1 -> {

                var fields = data.filter { it in setOf(2,3,4,5,6) }
                if (fields.isEmpty()){
                    fields = data.filter { it==7 }
                }
                if (fields.isEmpty()){
                    fields = data.filter { it in setOf(1,8) }
                }
                if (fields.isEmpty()){
                    fields = data.toList()
                }
                fields
            }

            2 -> {
                data.filter { it in setOf(1,8) }
            }
            else -> {data.toList()}
        }
        if (fieldsData.isEmpty())
            return ""
        // Unknown field numbers are dropped.
        val checkFieldMap = fieldsData.mapNotNull {
            when (it) {
                2 ->
                    "生活照片"
                3 ->
                    "工作经历"
                4 ->
                    "教育经历"
                5 ->
                    "项目经验"
                6 ->
                    "自我介绍"
                7 ->
                    "附件简历"
                1 ->
                    "头像"
                8 ->
                    "姓名"

                else -> {
                    null
                }
            }
        }
        // Example: role 2 with [1, 8] and isFail true gives "您上传的头像、姓名未通过平台审核，请重新上传". Role 1 with
        // [1, 3, 7] and isFail false gives "您上传的工作经历正在平台审核中".
        val statusText = "您上传的" + checkFieldMap.joinToString(separator = "、") + (if (isFail) "未通过平台审核，请重新上传" else "正在平台审核中")
        return statusText
    }

    fun getPositionAndCompanyDesc(userInfoExtra: UserInfoExtraVo): String {
        // A null or empty job shows "未选择职务".
        val job = userInfoExtra.job()?.ifEmpty { "未选择职务" } ?: "未选择职务"
        val  company=   userInfoExtra.company()
        // The short form is preferred and the full name is used when it is empty or null.
        val companyName: String = (company
                ?.shortForm?:"")
          .ifEmpty { company?.name?:"" }

        // With no company name the whole text is empty, even when a job is set. Example:
        // "工程师·某公司".
        return if (companyName.isNotEmpty()) {
            "${job}·$companyName"
        } else {
            ""
        }
    }
}
