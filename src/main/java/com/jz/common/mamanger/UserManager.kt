package com.jz.common.mamanger

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jz.common.BaseCommonApplication
import com.jz.common.bean.worktype.UserInfoWorkType
import com.jz.common.compat.bean.IUserInfo
import com.jz.common.compat.bean.IUserInfoExtra
import com.jz.common.compat.service.IUserService
import com.jz.scaffold.keel.service.ServiceHelper

/**
 * The signed-in user as the app keeps it locally: id, role (1 worker, 2 foreman), phone,
 * real-name state, bean balance, card and company state. Nobody is signed in until a user id is
 * saved.
 */
object UserManager {
    private const val KEY_USER_ID = "user_id"
    private const val KEY_ROLE = "user_role"
    private const val KEY_PHONE = "user_phone"
    private const val KEY_VERIFIED = "user_verified"
    private const val KEY_REAL_NAME = "user_real_name"
    private const val KEY_NICK_NAME = "user_nick_name"
    private const val KEY_BEANS = "user_beans"
    private const val KEY_WORK_STATUS = "user_work_status"
    private const val KEY_COMPANY_AUTH = "user_company_auth_status"
    private const val KEY_WECHAT_ATTENTION = "user_wechat_attention"
    private const val KEY_CARD_WORK_TYPES = "user_card_work_types"
    private const val KEY_NEW_USER = "user_is_new"
    private const val KEY_REGISTER_TIME = "user_register_time"

    private val prefs
        get() = BaseCommonApplication.getInstance().getSharedPreferences("user_manager", Context.MODE_PRIVATE)

    @JvmStatic
    fun isLogin(): Boolean = getUserId().isNotEmpty()

    /** As [isLogin], reading the store through [context]. */
    @JvmStatic
    fun isLogin(context: Context): Boolean =
        !context.getSharedPreferences("user_manager", Context.MODE_PRIVATE).getString(KEY_USER_ID, null).isNullOrEmpty()

    /** The signed-in user's id, or "" when nobody is signed in. */
    @JvmStatic
    fun getUserId(): String = prefs.getString(KEY_USER_ID, null) ?: ""

    val userId: String
        @JvmName("userIdValue") get() = getUserId()

    @JvmStatic
    @JvmOverloads
    fun getUserRole(default: Int = 1): Int = prefs.getInt(KEY_ROLE, default)

    @JvmStatic
    fun saveUserRole(role: Int) = prefs.edit().putInt(KEY_ROLE, role).apply()

    @JvmStatic
    fun getUserPhone(): String? = prefs.getString(KEY_PHONE, null)

    @JvmStatic
    fun isVerified(): Boolean = prefs.getBoolean(KEY_VERIFIED, false)

    @JvmStatic
    fun getRealName(): String = prefs.getString(KEY_REAL_NAME, null) ?: ""

    /** The name to show for the user: the real name when verified and known, else the nick name. */
    @JvmStatic
    fun getShowName(): String =
        getRealName().takeIf { isVerified() && it.isNotEmpty() } ?: prefs.getString(KEY_NICK_NAME, null) ?: ""

    /** Saves who signed in. Values left null keep what was stored. */
    @JvmStatic
    @JvmOverloads
    fun saveLoginUser(
        userId: String,
        role: Int? = null,
        phone: String? = null,
        verified: Boolean? = null,
        realName: String? = null,
        nickName: String? = null,
        isNewUser: Boolean? = null,
        registerTime: Long? = null,
    ) {
        prefs.edit().apply {
            putString(KEY_USER_ID, userId)
            role?.let { putInt(KEY_ROLE, it) }
            phone?.let { putString(KEY_PHONE, it) }
            verified?.let { putBoolean(KEY_VERIFIED, it) }
            realName?.let { putString(KEY_REAL_NAME, it) }
            nickName?.let { putString(KEY_NICK_NAME, it) }
            isNewUser?.let { putBoolean(KEY_NEW_USER, it) }
            registerTime?.let { putLong(KEY_REGISTER_TIME, it) }
        }.apply()
    }

    @JvmStatic
    fun saveVerified(verified: Boolean, realName: String?) {
        prefs.edit().putBoolean(KEY_VERIFIED, verified).putString(KEY_REAL_NAME, realName).apply()
    }

    /** Forgets the signed-in user (logout). */
    @JvmStatic
    fun clear() = prefs.edit().clear().apply()

    // ---- beans (the app's virtual currency) ----

    @JvmStatic
    fun getUserBeans(): Int = prefs.getInt(KEY_BEANS, 0)

    val userBeans: Int
        @JvmName("userBeansValue") get() = getUserBeans()

    @JvmStatic
    fun saveUserBeans(count: Int) = prefs.edit().putInt(KEY_BEANS, count).apply()

    /**
     * Asks whoever can read the balance from the backend (registered with [setBeanSyncer]) to
     * refresh it; the answer is saved with [saveUserBeans].
     */
    @JvmStatic
    fun syncUserBeans() {
        if (isLogin()) beanSyncer?.invoke()
    }

    private var beanSyncer: (() -> Unit)? = null

    @JvmStatic
    fun setBeanSyncer(syncer: (() -> Unit)?) {
        beanSyncer = syncer
    }

    // ---- job-seeking status, card, company ----

    /** The worker's job-seeking status code as last read from the backend (0 unknown): the profile the user part keeps. */
    @JvmStatic
    fun getWorkStatus(): Int = ServiceHelper.getServiceProvider(IUserService::class.java)?.getWorkStatus() ?: prefs.getInt(KEY_WORK_STATUS, 0)

    val workStatus: Int
        @JvmName("workStatusValue") get() = getWorkStatus()

    @JvmStatic
    fun saveWorkStatus(status: Int) = prefs.edit().putInt(KEY_WORK_STATUS, status).apply()

    /** The company certification status: 0 none, 1 certified, 2 in review, 3 refused. */
    val companyAuthStatus: Int
        get() = prefs.getInt(KEY_COMPANY_AUTH, 0)

    @JvmStatic
    fun saveCompanyAuthStatus(status: Int) = prefs.edit().putInt(KEY_COMPANY_AUTH, status).apply()

    @JvmStatic
    fun isNotCompanyAuth(): Boolean = companyAuthStatus != 1

    @JvmStatic
    fun getWeChatAttentionStatus(): Boolean = prefs.getBoolean(KEY_WECHAT_ATTENTION, false)

    /** Saves whether the user follows the official account: 1 or true mean yes. */
    @JvmStatic
    fun saveWeChatAttentionStatus(status: Any?) {
        val follows = status == true || status == 1 || status == "1"
        prefs.edit().putBoolean(KEY_WECHAT_ATTENTION, follows).apply()
    }

    @JvmStatic
    fun saveUserCardWorkType(types: List<UserInfoWorkType>?) {
        prefs.edit().putString(KEY_CARD_WORK_TYPES, Gson().toJson(types ?: emptyList<UserInfoWorkType>())).apply()
    }

    @JvmStatic
    fun getUserCardWorkType(): List<UserInfoWorkType> {
        val json = prefs.getString(KEY_CARD_WORK_TYPES, null) ?: return emptyList()
        return try {
            Gson().fromJson(json, object : TypeToken<List<UserInfoWorkType>>() {}.type) ?: emptyList()
        } catch (e: RuntimeException) {
            emptyList()
        }
    }

    /** Whether the worker has a job-seeking card (it holds at least one work type). */
    @JvmStatic
    fun isHaveUserCard(): Boolean = getUserCardWorkType().isNotEmpty()

    @JvmStatic
    fun isNewUser(): Boolean = prefs.getBoolean(KEY_NEW_USER, false)

    /** When the user registered, as the backend gave it (seconds or milliseconds); 0 unknown. */
    @JvmStatic
    fun getUserRegisterTime(): Long = prefs.getLong(KEY_REGISTER_TIME, 0L)

    /** The register time in milliseconds (a 10-digit value is taken as seconds). */
    @JvmStatic
    fun getUserRegisterMillTime(): Long {
        val t = getUserRegisterTime()
        return if (t.toString().length == 10) t * 1000 else t
    }

    /** The profile the user part holds, or null when it is not in the program or nobody is signed in. */
    @JvmStatic
    fun getUserInfo(): IUserInfo? = ServiceHelper.getServiceProvider(IUserService::class.java)?.getUserInfo()

    @JvmStatic
    fun getUserInfoExtra(): IUserInfoExtra? = ServiceHelper.getServiceProvider(IUserService::class.java)?.getUserInfoExtra()

    /** A prefix for files and stores that belong to the signed-in user. */
    @JvmStatic
    fun getUserCenterPrefix(): String = "user_${getUserId()}_"
}

/** The signed-in user's role (1 worker, 2 boss), for callers that import it as a function. */
fun getUserRole(): Int = UserManager.getUserRole()
