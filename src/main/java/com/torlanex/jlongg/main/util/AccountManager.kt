/*
 * Keeps three A/B flags for the new-account dialog and guides, plus a marker for whether the split
 * was already applied, all stored through `cacheFile` delegates keyed under the prefix from
 * `file`. `setABTestConfig` is the only place the shown code writes them.
 */
package com.torlanex.jlongg.main.util

import com.jz.common.mamanger.UserManager
import com.jz.common.utils.cacheFile

object AccountManager {

    /**
     * A lambda rather than a fixed string, so the prefix is not captured once when the object is
     * first initialised.
     */
    private val file: () -> String = { UserManager.getUserCenterPrefix() }

    /**
     * 判断是否下发了 _ab_test 配置
     */
    private var workABTestIssued: Boolean? by cacheFile("key_ab_test_Issued", false, file)

    /**
     * AB分流
     */
    var newAccountDialog: Boolean? by cacheFile("key_ab_test_new_account_dialog", true, file)
    var newAccountGuide1: Boolean? by cacheFile("key_ab_test_new_account_guide_1", true, file)
    var newAccountGuide2: Boolean? by cacheFile("key_ab_test_new_account_guide_2", true, file)

    /**
     * If any of the three record/agent flags is true, all three flags are forced on and the method
     * returns before the issued check. Otherwise the split is applied only once. For example, "B"
     * turns off both guides and leaves the dialog as it was. A null or unknown type changes
     * nothing, yet still marks the split as issued.
     */
    fun setABTestConfig(
        abTestType: String?, isWorkdayRecord: Boolean,
        isMoneyRecord: Boolean, isWorkdayAgent: Boolean
    ) {
        if (isWorkdayRecord || isMoneyRecord || isWorkdayAgent) {
            newAccountDialog = true
            newAccountGuide1 = true
            newAccountGuide2 = true
            return
        }
        // Starts as false, so the first call without record/agent flags applies the split.
        if (workABTestIssued!!) {
            return
        }
        workABTestIssued = true

        when (abTestType) {
            "A" -> {
                newAccountDialog = false
            }
            "B" -> {
                newAccountGuide1 = false
                newAccountGuide2 = false

            }
            "C" -> {
                newAccountDialog = false
                newAccountGuide1 = false
                newAccountGuide2 = false
            }
            "D" -> {}
        }
    }

}
