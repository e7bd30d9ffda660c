/*
 * Implements IUserService by reading the cached user status from UserStatusUtil, identity values
 * from UclientApplication, a flag from SPUtils, and remote config through UserInfoSimpleRepository
 * and MineRepository. The getters read the status again on each call and fall back to null, 0, -1
 * or false when parts are missing. `isNewUser` reads through the Context stored by `init`, which
 * is the only use of that field.
 */
package compat.service

import android.content.Context
import com.hcs.uclient.utils.SPUtils
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.work.utils.UserStatusUtil
import com.torlanex.userimpl.bean.UserInfoSimpleBean
import com.torlanex.userimpl.repo.MineRepository
import com.torlanex.userimpl.repo.UserInfoSimpleRepository
import com.jz.common.compat.bean.IUserInfo
import com.jz.common.compat.bean.IUserInfoExtra
import com.jz.common.compat.bean.IUserVerifyInfo
import com.jz.common.compat.service.IUserService
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import kotlin.Triple

class UserServiceImpl : IUserService {

    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
    }

    override fun getUserInfo(): IUserInfo? = UserStatusUtil.getUserInfoStatus()?.userProfile

    override fun getUserInfoExtra(): IUserInfoExtra? = UserStatusUtil.getUserInfoStatus()

    override fun getUserVerifyInfo(): IUserVerifyInfo? =
        UserStatusUtil.getUserInfoStatus()?.verifiedInfo

    override fun getTelephone(): String? = UclientApplication.getTelephone()

    override fun getVerified(): Int = UserStatusUtil.getVerified()

    override fun getUserId(): String? = UclientApplication.getUid()

    override fun getWorkStatus(): Int {
        // The status is fetched twice. The result is 0 when the status or its work status code is
        // null.
        if (UserStatusUtil.getUserInfoStatus()?.workStatusCode() != null) {
            return UserStatusUtil.getUserInfoStatus().workStatusCode()!!
        }
        return 0
    }

    override fun hasBusinessCard(): Boolean =
        UserStatusUtil.getUserInfoStatus()?.userProfile?.hasBusinessCard == 1

    /**
     * Returns -1 when the status, profile or company is absent.
     */
    override fun getCompanyStatus(): Int =
        UserStatusUtil.getUserInfoStatus()?.userProfile?.company?.status ?: -1

    /**
     * Returns true only when the stored `is_new` value equals 1. A missing key yields the default
     * 0.
     */
    override fun isNewUser(): Boolean = (SPUtils[context, "is_new", 0, "jlongg"]) == 1

    override fun getInteractiveChildDot(): Observable<Triple<Boolean, Int, Int>> {
        return getUserInfoSimple().map {
            // Role 2 reads the boss red-dot fields, and every other role reads the worker fields.
            if (UserManager.getUserRole() == 2) {
                val feed = it.data?.chatConfig?.redDotInteractiveBoss == 1
                // The multi field is comma-separated. For example, "1,0" gives tab1 = 1 and tab2 =
                // 0, while a missing or non-numeric part gives 0.
                val listTab = it.data?.chatConfig?.redDotInteractiveBossMulti?.split(",")
                val tab1 = listTab?.getOrNull(0)?.toIntOrNull() ?: 0
                val tab2 = listTab?.getOrNull(1)?.toIntOrNull() ?: 0
                return@map Triple(feed,tab1,tab2)

            }else{
                val feed = it.data?.chatConfig?.redDotInteractiveWorker == 1
                val listTab = it.data?.chatConfig?.redDotInteractiveWorkerMulti?.split(",")
                 val tab1 = listTab?.getOrNull(0)?.toIntOrNull() ?: 0
                val tab2 = listTab?.getOrNull(1)?.toIntOrNull() ?: 0
                return@map Triple(feed,tab1,tab2)

            }
        }
    }

    override fun queryFreeContact(): Observable<Map<String, Int>?> {
         // Requests the `worker_free_times_per_day` config and emits its map.
         return UserInfoSimpleRepository.getUserInfoSimple("worker_free_times_per_day").map {
             it.data?.workerFreeTimesPerDay
         }
    }

    override suspend fun queryRealtimeKaigongBeanAmount(): Int? =
        try {
            // `blockingFirst` waits on the calling thread for the first emission. Any exception,
            // including one from an empty stream, turns into a null result.
            val queryUserInfoExtraResp = MineRepository().queryUserInfoExtraObservable(false).blockingFirst()
            queryUserInfoExtraResp.data?.beanCount
        } catch (e: Exception) {
           null
        }

    private fun getUserInfoSimple():
            Observable<RespRoot<UserInfoSimpleBean>> {
        return UserInfoSimpleRepository.getUserInfoSimple("red_dot_interactive")
    }
}
