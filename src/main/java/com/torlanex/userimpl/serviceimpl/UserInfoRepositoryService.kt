/*
 * Exposes the user's profile-extra data to other modules. Reads fetch the extra info through
 * MineRepository, run on the io scheduler and deliver on the main thread. Writes send a small key
 * map through updateUserInfo and map the reply to its success flag. putCompanyGuideMessageValue
 * and getIndustryImages share one date key in the "store_user_data" store, so a stored date that
 * equals today suppresses the image check.
 */
package com.torlanex.userimpl.serviceimpl

import android.content.Context

import androidx.collection.ArrayMap

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torlanex.userimpl.bean.dto.UserInfoExtraDto
import com.torlanex.userimpl.repo.MineRepository
import com.torlanex.userimpl.utils.CompanyConfigDataUtils
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.worki.iservice.IUserInfoRepositoryService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 个人信息数据服务
 */
class UserInfoRepositoryService : IUserInfoRepositoryService {

    /**
     * 刷新会员状态
     */
    override fun refreshVipStatus(): Observable<Boolean?> {
        // Passing false skips the cache, as with useCache. The stream completes without a value when
        // the response has no data.
        return MineRepository().queryUserInfoExtraObservable(false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // A null data block or a null isVip both give null here, so the flatMap emits no
                // item rather than a null one.
                val isVip = it.data?.isVip()
                if (isVip == null) Observable.empty<Boolean?>() else Observable.just<Boolean?>(isVip)
            }
    }

    /**
     * 刷新完善度
     */
    override fun refreshResumePerfectness(): Observable<Int?> {
        // Uses the same fetch and thread pipeline as refreshVipStatus, with perfectness in place
        // of the member flag.
        return MineRepository().queryUserInfoExtraObservable(false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                val perfectness = it.data?.resumePerfectness()
                if (perfectness == null) Observable.empty<Int?>() else Observable.just<Int?>(perfectness)
            }
    }

    /**
     * 获取消息打招呼开关
     */
    override fun getMessageGreetingSwitch(useCache: Boolean): Observable<Boolean?> {
        // useCache is passed straight through, unlike the two refresh methods, which always pass
        // false. A missing data or chatConfig makes the comparison null == 1, so the stream emits
        // false rather than failing.
        return MineRepository().queryUserInfoExtraObservable(useCache)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                //chat_hi_word_switch integer，打招呼开关(0=开，1=关)
                it.data?.chatConfig?.chatHiWordSwitch == 1
            }
    }

    /**
     * 修改消息打招呼开关
     */
    override fun updateMessageGreetingSwitch(isOpened: Boolean): Observable<Boolean> {
        val params = ArrayMap<String, Any>()
        // Inverts the flag to match the stored encoding: isOpened true sends 0 and false sends 1.
        params["chat_hi_word_switch"] = if (isOpened) 0 else 1
        // No subscribeOn is applied here, so the thread the request subscribes on is left to
        // updateUserInfo or the caller.
        return MineRepository().updateUserInfo(params)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.success()
            }
    }

    /**
     * 消息-修改消息打招呼默认语
     */
    override fun updateDefaultMessageGreeting(greetingId: Long, category: String): Observable<Boolean> {
        val params = ArrayMap<String, Any>()
        // Both greeting fields go in one update request, so the index and category are written
        // together.
        params["chat_hi_word_default_word_idx"] = greetingId
        params["chat_hi_word_default_category"] = category
        return MineRepository().updateUserInfo(params)
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.success() }
    }

    /**
     * 打开求职粘性管理页面
     */
    override fun openStickWorkerPage() {
        // Reads the locally stored extra info synchronously. With nothing stored, the method
        // returns without navigating.
        val userInfo = MineRepository().queryUserInfoExtraFromLocalSync()
        if (null == userInfo) {
            return
        }
        //是否已粘性开关，0=关闭，1=开启
        val stickStatus = userInfo.workStickStatus() == 1
        //求职意向
        val workCodeList = userInfo.expectAddr?.map { it.code }
        // Codes "a" and "b" become "a,b". A null or empty intention list sends an empty string.
        val cityCode = if (workCodeList.isNullOrEmpty()) "" else workCodeList.joinToString(",")
        // type 2 and from 1 are fixed extras, and city_name is always empty.
        ARouter.getInstance().build("/work_impl/work/worker/sticky")
            .withInt("type", 2)
            .withString("city_code", cityCode)
            .withString("city_name", "")
            .withBoolean("isSticky", stickStatus)
            .withInt("from", 1)
            .navigation()
    }

    /**
     * 通过分类id，获取分类名
     */
    override fun getCategoryName(categoryId: Long?): Observable<String> {
        return CompanyConfigDataUtils.getCategoryName(categoryId)
    }

    /**
     * 获取行业名称集合
     */
    override fun getIndustryNames(industryIds: List<Long>): Observable<List<String>> {
        return CompanyConfigDataUtils.getIndustryNames(industryIds)
    }

    /**
     * 记录每日消息打招呼的日期
     */
    override fun putCompanyGuideMessageValue(date: String) {
        // getIndustryImages reads the same key and store to decide whether today's check has
        // already run.
        DataStoreProxy.instance()
            .putValue("key_toady_company_guide_message", date, "store_user_data")
    }

    override fun readUserClassify(): String? {
        return MineRepository().queryUserInfoExtraFromLocalSync()?.roleTypeGroup
    }

    /**
     * Emits true when the company detail has no photos in any of the four image lists or carries
     * no data. It emits false, with no request, when today's date is stored, no extra info is
     * cached, or there is no company.
     */
    override fun getIndustryImages(): Observable<Boolean> {
        val companyMessageDate =
            DataStoreProxy.instance().getValue("key_toady_company_guide_message", "", "store_user_data")
        val todayDate = DateUtils.getTodayDate("yyyyMMdd")
        // A match needs the stored value in yyyyMMdd form. A date written in another format never
        // equals todayDate, so the request goes ahead.
        if (!companyMessageDate.isNullOrEmpty() && companyMessageDate == todayDate) {
            return Observable.just(false)
        }
        val companyUserInfo =
            DataStoreProxy.instance().getValue("key_user_info_extra", "", "store_user_data")
        if (companyUserInfo.isNullOrEmpty()) {
            return Observable.just(false)
        }
        // Parses the raw JSON of the cached extra info directly instead of going through
        // MineRepository.
        val userInfo = Gson().fromJson(companyUserInfo, UserInfoExtraDto::class.java)
        val companyId = userInfo.company()?.id ?: 0L
        // A missing company maps to 0 through the elvis default, so users without a company get
        // false.
        if (companyId.toInt() == 0) {
            return Observable.just(false)
        }
        return MineRepository()
            .getCompanyDetail(companyId)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                //elseImgs  其他环境照片
                //workingEnvironmentImgs   工作环境照片
                //teamAtmosphereImgs  团队氛围
                //accommodationConditionsImgs  住宿条件
                it.data?.run {
                    // Any non-empty list makes this false. A null data block falls to the elvis
                    // and gives true.
                    elseImgs.isNullOrEmpty() && workingEnvironmentImgs.isNullOrEmpty() && teamAtmosphereImgs.isNullOrEmpty() && accommodationConditionsImgs.isNullOrEmpty()
                } ?: true
            }
    }

    /**
     * Has no setup work; each method that needs MineRepository creates a new one.
     */
    override fun init(context: Context) {

    }

}
