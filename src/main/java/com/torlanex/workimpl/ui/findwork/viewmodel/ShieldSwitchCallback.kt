/*
 * On a successful response, publishes pubRecommend to the dialog or page shield-switch LiveData,
 * chosen by isRecommendDialog, and stores via SPCompatUtils whether pubRecommend equals 1.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.jz.scaffold.keel.bean.RespRoot
import kotlin.Unit

internal class ShieldSwitchCallback(private val isRecommendDialog: Boolean,
                                   private val model: FindWorkChildViewModel,
                                   private val pubRecommend: Int) : (RespRoot<Any>) -> Unit {
    override fun invoke(root: RespRoot<Any>) {
        // A failed response changes neither LiveData nor the stored switch.
        if (root.success()) {
            if (isRecommendDialog) {
                model._mDialogSetShieldSwitchLiveData.value = pubRecommend
            } else {
                model._mSetShieldSwitchLiveData.value = pubRecommend
            }
            SPCompatUtils.setSwitchPersonRecommend(pubRecommend == 1)
        }
    }
}
