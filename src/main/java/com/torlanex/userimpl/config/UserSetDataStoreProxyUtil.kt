package com.torlanex.userimpl.config

import com.jz.basic.datastore.DataStoreProxy

/** The settings the user part keeps on the phone: whether a finished record plays its sound (on until set off). */
object UserSetDataStoreProxyUtil {

    private const val ACCOUNT_SOUND_KEY = "user_set_account_sound"

    @JvmStatic
    fun getAccountSoundValue(): Boolean = DataStoreProxy.instance().getValue(ACCOUNT_SOUND_KEY, true)

    @JvmStatic
    fun setAccountSoundValue(open: Boolean) {
        DataStoreProxy.instance().putValue(ACCOUNT_SOUND_KEY, open)
    }
}
