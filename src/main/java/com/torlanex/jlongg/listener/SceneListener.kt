package com.torlanex.jlongg.listener

import android.content.Context

/**
 * The scene the app was opened with by a shared link (MobLink): the invite code it carried, kept in
 * the app's store under "invite_code" (null when the app was not opened by such a link).
 */
object SceneListener {
    @JvmStatic
    fun getInvite_code(context: Context?): String? =
        context?.getSharedPreferences("jlongg", Context.MODE_PRIVATE)?.getString("invite_code", null)
}
