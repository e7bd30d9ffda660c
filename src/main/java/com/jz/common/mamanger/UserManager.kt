package com.jz.common.mamanger

import android.content.Context
import com.jz.common.BaseCommonApplication

/**
 * The signed-in user as the app keeps it locally: id, role (1 worker, 2 foreman), phone and
 * real-name state. Nobody is signed in until a user id is saved.
 */
object UserManager {
    private const val KEY_USER_ID = "user_id"
    private const val KEY_ROLE = "user_role"
    private const val KEY_PHONE = "user_phone"
    private const val KEY_VERIFIED = "user_verified"

    private val prefs
        get() = BaseCommonApplication.getInstance().getSharedPreferences("user_manager", Context.MODE_PRIVATE)

    @JvmStatic
    fun isLogin(): Boolean = !getUserId().isNullOrEmpty()

    @JvmStatic
    fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)

    @JvmStatic
    @JvmOverloads
    fun getUserRole(default: Int = 1): Int = prefs.getInt(KEY_ROLE, default)

    @JvmStatic
    fun saveUserRole(role: Int) = prefs.edit().putInt(KEY_ROLE, role).apply()

    @JvmStatic
    fun getUserPhone(): String? = prefs.getString(KEY_PHONE, null)

    @JvmStatic
    fun isVerified(): Boolean = prefs.getBoolean(KEY_VERIFIED, false)
}
