/*
 * Supplies data for the user's own profile area. It builds RxJava observables over the user API
 * services, keeps a JSON copy of the extra user info in DataStoreProxy, and assembles fixed
 * function cells. In the extra-info flow, queryUserInfoExtraObservable may emit the cached copy
 * first and then fetches it remotely. A non-null remote result goes to updateLocalUserInfoCache,
 * which rewrites the cache, posts the profile to the data bus and pushes flags to the compat
 * service. Several network methods set no scheduler, so their callers must choose one.
 */
package com.torlanex.userimpl.repo

import android.content.Context

import com.google.gson.Gson
import com.torlanex.userimpl.bean.CompanyCategoryEnumsBean
import com.torlanex.userimpl.bean.CompanyDetailBean
import com.torlanex.userimpl.bean.CompanyIndustryEnumsBean
import com.torlanex.userimpl.bean.ContactReasonDataBean
import com.torlanex.userimpl.bean.EconomicalPackagesBean
import com.torlanex.userimpl.bean.MineBlockFuncCellBean
import com.torlanex.userimpl.bean.SystemPopupStatusBean
import com.torlanex.userimpl.bean.UpdateUserInfoResultBean
import com.torlanex.userimpl.bean.UserWorkStatusBean
import com.torlanex.userimpl.bean.dto.BlockFuncGroupDto
import com.torlanex.userimpl.bean.dto.UserInfoExtraDto
import com.torlanex.userimpl.bean.vo.MineBlockFuncCellVo
import com.torlanex.userimpl.net.MApiOfUser
import com.jz.basic.databus.JgjDataBus
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.network.ApiManager
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.keel.model.dto.DynamicFuncGroupsOfMineDto
import com.jz.common.keel.net.ApiOfCommon
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.userimpl.R

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import retrofit2.http.Body

/**
 * repository for mine func
 */
class MineRepository {

    companion object {
        /**
         * Read and written together with STORE_USER_DATA as the store name, so both must match
         * between cacheUserInfoExtra and queryUserInfoExtraFromLocalSync.
         */
        const val KEY_USER_INFO_EXTRA = "key_user_info_extra"
        const val KEY_TODAY_COMPANY_GUIDE_MESSAGE = "key_toady_company_guide_message"
        const val STORE_USER_DATA = "store_user_data"
    }

    /**
     * Requests the "userinfo" dynamic functions and unwraps the mine group from the response data.
     */
    fun queryDynamicFuncOfMine(): Observable<DynamicFuncGroupsOfMineDto?> =
        ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .getDynamicFunc("userinfo", null)
            .map { it.data?.dynamicFunGroupOfMine }

    /**
     * Returns null when nothing is stored, when the stored string is empty (as after
     * clearCacheForUser), or when the JSON fails to parse.
     */
    fun queryUserInfoExtraFromLocalSync(): UserInfoExtraDto? {
        val content = DataStoreProxy.instance().getValue(KEY_USER_INFO_EXTRA,"", STORE_USER_DATA)
        return if (content.isNullOrEmpty()) {
            null
        } else try {
            Gson().fromJson(content,UserInfoExtraDto::class.java)
        }catch (e : Exception) {
            null
        }
    }

    /**
     * blockingFirst blocks the calling thread until the first response arrives, and a network
     * failure is thrown from here.
     */
    private fun queryUserInfoExtraFromRemoteSync(): RespRoot<UserInfoExtraDto>{
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).queryUserInfoExtra()
            .blockingFirst()
    }

    fun cacheUserInfoExtra(userInfoExtraDto: UserInfoExtraDto?) {
        // A null argument stores an empty string, which the local read then treats as no cache.
        val content = if (null == userInfoExtraDto) null else Gson().toJson(userInfoExtraDto)
        DataStoreProxy.instance().putValue(KEY_USER_INFO_EXTRA,content ?: "", STORE_USER_DATA)
    }

    fun clearCacheForUser() {
        cacheUserInfoExtra(null)
    }

    /**
     * Runs the remote-only flow on the IO scheduler purely for its caching side effect; the result
     * and any error are discarded.
     */
    fun cacheUserInfoFromRemote() {
        Observable.fromCallable {
            queryUserInfoExtraObservable(false).blockingFirst()
        }.subscribeOn(Schedulers.io())
            .subscribe({ }, { })
    }

    /**
     * With useCache true, a subscriber can get two items: the cached copy wrapped as a success,
     * then the remote response. Nothing here sets a scheduler, so the blocking remote call runs on
     * the subscribing thread.
     */
    fun queryUserInfoExtraObservable(useCache : Boolean) : Observable<RespRoot<UserInfoExtraDto>> {
        return Observable.create{
            //1、读取本地缓存
            if (useCache) {
                // A failed cache read is ignored so that the remote fetch still happens.
                try {
                    val localData = queryUserInfoExtraFromLocalSync()
                    if (localData != null) {
                        it.onNext(RespRoot.createSuccessResp(localData))
                    }
                } catch (_ : Exception) {}
            }

            //2、读取远端最新数据
            try {
                val userInfoExtraResp = queryUserInfoExtraFromRemoteSync()
                // The response is emitted even when its data is null, but only non-null data
                // updates the cache.
                if (null != userInfoExtraResp.data) {
                    updateLocalUserInfoCache(userInfoExtraResp.data!!)
                }
                it.onNext(userInfoExtraResp)
            } catch (e : Exception) {
                it.onError(e)
            } finally {
                it.onComplete()
            }
        }
    }

    /**
     * Called only with non-null remote data, before the response is emitted.
     */
    private fun updateLocalUserInfoCache(data: UserInfoExtraDto) {
        // The profile is posted on the "user_self_info_data" channel only when it is present.
        data.userProfile?.let { userProfileExtra ->
            JgjDataBus.instance().with<Any>("user_self_info_data").postData(userProfileExtra)
        }
        //缓存数据
        cacheUserInfoExtra(data)
        //其他的功能展现配置
        ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)?.run {
            // Passes true unless workStatusCode() returns -1.
            cvPublished(data.workStatusCode() != -1)
            realNameAuth(data.verifiedInfo?.verified)
        }
        // A missing bean count is saved as 0.
        UserManager.saveUserBeans(data.beanCount ?: 0)
    }

    /**
     * Emits only when the response carries data; otherwise it completes with no item. The call
     * blocks the subscribing thread.
     */
    fun queryBlockFunc() = Observable.create<RespRoot<BlockFuncGroupDto>> { emitter ->
        val blockFunc = ApiManager.getAnnotationApiService(MApiOfUser::class.java)
            .queryMineBlockFunc().blockingFirst()
        if (null != blockFunc.data) {
            emitter.onNext(RespRoot.createSuccessResp(blockFunc.data!!))
        }
        emitter.onComplete()
    }

    fun setWorkerStatus(map: Map<String,Any?>) : Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).setWorkerStatus(map)
    }

    //工头身份弹窗状态
    fun getSystemPopupStatus() : Observable<RespRoot<SystemPopupStatusBean>> {
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getSystemPopupStatus("jumbo_package")
    }

    //初始化经济实惠套餐
    fun getActivityEconomicalPackages() : Observable<RespRoot<EconomicalPackagesBean>>{
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getActivityEconomicalPackages()
    }

    //初始化聊天免费套餐
    fun getActivityChatFreePackages() : Observable<RespRoot<EconomicalPackagesBean>>{
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getActivityChatFreePackages()
    }

    fun updateUserInfo(map : MutableMap<String, Any?>) :  Observable<RespRoot<UpdateUserInfoResultBean>> {
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).updateUserInfo(map).subscribeOn(Schedulers.io())
    }

    //获取个人联系弹窗options
    fun getUserTelContentReason():Observable<RespRoot<MutableList<ContactReasonDataBean>>>{
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getUserTelContentReason(UserManager.getUserRole(1)).subscribeOn(Schedulers.io())
    }

    //获取个人求职状态
    fun getWorkStatusOptional(context: Context): List<UserWorkStatusBean> = listOf(
        UserWorkStatusBean("正在找工作", 0),
        UserWorkStatusBean("有活干，找下一份工作", 2),
        UserWorkStatusBean("暂不找工作", 1),
    )

    /**
     * Inserts the settings cell at the largest multiple of four not above the current size. For
     * example, size 6 gives index 4 and size 8 gives 8 (an append), while an empty list gets it at
     * 0.
     */
    fun addSettingFuncCellVo(funcList: MutableList<MineBlockFuncCellVo>) {
        val setFuncCellVo = MineBlockFuncCellBean(-3,"设置",funcLink = createRouterLink("/my/set"), iconRes = R.drawable.user_ic_setting, funcType = 2)
        val oldSize = funcList.size
        val insertIndex = oldSize / 4 * 4
        funcList.add(insertIndex,setFuncCellVo)
    }

    /**
     * The negative ids -2 here and -3 for settings mark these cells as built locally.
     */
    fun getOtherBlockFunc() : List<MineBlockFuncCellVo> {
        return listOf(
            MineBlockFuncCellBean(-2,"联系客服",funcLink = "mine/contact/customer/service",iconRes = R.drawable.user_ic_feedback, funcType = 3)
        )
    }

    /**
     * Builds a native-route link with the route appended as open_path.
     */
    private fun createRouterLink(router : String) : String {
        return "https://funcclick?open_type=native&open_path=$router"
    }

    /**
     * Builds a web link whose target path is appended as the url parameter without encoding.
     */
    private fun createWebLink(path : String) : String {
        return "https://funcclick?open_type=web&open_path=/open/webview&url=$path"
    }

    ///////////////////////////////////////

    //企业类型
    fun getCompanyCategoryEnums() : Observable<RespRoot<CompanyCategoryEnumsBean>>{
        // Like the other company queries below, it subscribes on the IO scheduler.
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getCompanyCategoryEnums().subscribeOn(
            Schedulers.io()
        )
    }

    //所属行业
    fun getCompanyIndustryEnums() : Observable<RespRoot<CompanyIndustryEnumsBean>>{
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getCompanyIndustryEnums().subscribeOn(
            Schedulers.io()
        )
    }

    //用户企业详情
    fun getCompanyDetail(companyId : Long) : Observable<RespRoot<CompanyDetailBean>>{
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).getCompanyDetail(companyId).subscribeOn(
            Schedulers.io()
        )
    }
    //签到 积分
    fun signJifen(@Body paramsMap:Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<CompanyDetailBean>> {
        // Forwards the map to the sign call on the IO scheduler.
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).sign(paramsMap).subscribeOn(
            Schedulers.io()
        )
    }
}
