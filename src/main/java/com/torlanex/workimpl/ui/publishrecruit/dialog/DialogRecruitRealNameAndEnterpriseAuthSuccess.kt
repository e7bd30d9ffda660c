/*
 * A congratulation dialog is shown after either verification, and a flag is stored per user saying
 * it was shown. show does not read that flag, so callers check isShowedForRealNameAuth or
 * isShowedForEnterpriseAuth first. The latest dialog is kept in showing until it is dismissed, and
 * dialogIsShow reads that field.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.app.Activity
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitFreeBean

/**
 * Told once per user after the real-name (kind A work types) or the enterprise (kind B)
 * verification: the free publications it brought. "立即发布" hands on to the caller's publishing.
 */
object DialogRecruitRealNameAndEnterpriseAuthSuccess {

    /**
     * The flags live in a store of their own. Each key has the user id appended, so a different
     * user on the same phone starts unflagged.
     */
    private const val STORE = "store_publish_recruitment"
    private const val KEY_REAL_NAME = "key_real_name_auth_success_showed_"
    private const val KEY_ENTERPRISE = "key_enterprise_auth_success_showed_"

    private var showing: SimpleActionDialog? = null

    /** Whether one of these dialogs is on the screen. */
    @JvmStatic
    fun dialogIsShow(): Boolean = showing?.isShowing == true

    @JvmStatic
    fun isShowedForRealNameAuth(): Boolean = DataStoreProxy.instance().getValue(KEY_REAL_NAME + UserManager.getUserId(), false, STORE)

    @JvmStatic
    fun isShowedForEnterpriseAuth(): Boolean = DataStoreProxy.instance().getValue(KEY_ENTERPRISE + UserManager.getUserId(), false, STORE)

    @JvmStatic
    fun showDialogForRealNameAuth(activity: Activity?, recruitConf: EnterpriseRecruitFreeBean?, onPublishClick: () -> Unit): Boolean =
        show(activity, KEY_REAL_NAME, "恭喜您完成实名认证", recruitConf, onPublishClick)

    @JvmStatic
    fun showDialogForEnterpriseAuth(activity: Activity?, recruitConf: EnterpriseRecruitFreeBean?, onPublishClick: () -> Unit): Boolean =
        show(activity, KEY_ENTERPRISE, "恭喜您完成企业认证", recruitConf, onPublishClick)

    private fun show(activity: Activity?, key: String, title: String, conf: EnterpriseRecruitFreeBean?, onPublishClick: () -> Unit): Boolean {
        if (activity == null || activity.isFinishing) return false
        // The flag is written before the dialog appears, so it counts as shown even if the user
        // closes it without tapping 立即发布.
        DataStoreProxy.instance().putValue(key + UserManager.getUserId(), true, STORE)
        // aFreeNum takes precedence over aConfFreeNum. For example, aFreeNum 3 with aConfFreeNum 5
        // gives 3, while both null gives 0 and the text without a count.
        val freeNum = conf?.aFreeNum ?: conf?.aConfFreeNum ?: 0
        // showing points at the new dialog. Its dismiss listener clears the field only while it
        // still holds that dialog, so dismissing an older dialog does not drop a newer one.
        showing = SimpleActionDialog.Builder(activity)
            .setTitle(title)
            .setContent(if (freeNum > 0) "您可免费发布${freeNum}条岗位信息，快去发布吧！" else "您可免费发布岗位信息，快去发布吧！")
            .setPositiveButtonText("立即发布")
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                onPublishClick()
            }
            .setOnCloseClickListener { dialog, _ -> dialog.dismiss() }
            .build()
            .also { d ->
                d.setOnDismissListener { if (showing === d) showing = null }
                d.show()
            }
        return true
    }
}
