/*
 * Shows the user's phone number and preferred contact-time setting, and lets the user change both.
 * onCreate binds the views, hides the contact-time row unless the setup switch is on, loads user
 * info through the view model and registers the observers. A phone change goes through a routed
 * screen; a result code of 104 sets isUpdate and reloads user info, and back navigation passes
 * that code on to this screen's caller. The time dialog either saves a period directly, or, when
 * no start hour is chosen, fetches reasons; a reason dialog then saves the "not available" setting
 * with the chosen reason id.
 */
package com.torlanex.userimpl.ui.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.userimpl.bean.ContactReasonDataBean
import com.torlanex.userimpl.ui.dialog.ContactReasonSelectorDialog
import com.torlanex.userimpl.ui.dialog.ContactTimeSelectorDialog
import com.torlanex.userimpl.viewmodel.UserSetPhoneNumberViewModel
import com.jz.common.mamanger.SetupConfigManager
import com.jz.scaffold.extension.navigation
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.userimpl.databinding.UserActivityPhoneNumberBinding

class UserSetPhoneNumberActivity : BasicActivity<UserSetPhoneNumberViewModel>() {

    /**
     * Set only when the routed phone screen reports success; onBackPressed reads it to forward
     * that result.
     */
    private var isUpdate: Boolean = false

    private lateinit var mViewBinding: UserActivityPhoneNumberBinding

    /**
     * Serves both as the code expected from the routed screen and as the code returned to this
     * screen's caller.
     */
    private val UPDATE_TEL_SUCCESS = 104

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = UserActivityPhoneNumberBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        // The contact-time row is shown only when the switch is exactly 1; any other value hides
        // it.
        val show = (SetupConfigManager.userEasyContactSwitch == 1)
        mViewBinding.clTimeSet.visibility = if (show) View.VISIBLE else View.GONE
        mViewBinding.clPhoneNumber.setOnClickListener {
            ARouter.getInstance().build("/update/phone")
                .navigation(this@UserSetPhoneNumberActivity) { result ->
                    if (result.resultCode == UPDATE_TEL_SUCCESS) {
                        isUpdate = true
                        // Reloads user info so the user-info observer displays the new number.
                        mViewModel.queryUserInfo()
                    }
                }
        }

        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            onBackPressed()
        }

        mViewBinding.tvUpdateTime.setOnClickListener {
            showContactTimeSelector(it)
        }

        mViewModel.queryUserInfo()

        observeData()

    }

    override fun onBackPressed() {
        // Without this, the caller would get the default result even after a successful phone
        // change.
        if (isUpdate) {
            setResult(UPDATE_TEL_SUCCESS)
        }
        super.onBackPressed()
    }


    override fun createViewModel(): UserSetPhoneNumberViewModel {
        return ViewModelProvider(this)[UserSetPhoneNumberViewModel::class.java]
    }

    private fun observeData() {
        mViewModel.userInfoExtraDtoMutableLiveData.observe(this) {
            if (it?.userProfile != null) {
                // Maps the stored easyContact value to a label: 1 is all day, 2 is the stored
                // period string, 0 is the not-available text, and null or any other value is the
                // unset text.
                when (it.userProfile?.easyContact) {
                    1 -> mViewBinding.tvUpdateTime.text = "全天"
                    2 -> mViewBinding.tvUpdateTime.text = it.userProfile?.easyContactPeriod
                    0 -> mViewBinding.tvUpdateTime.text = "暂不方便电话联系"
                    else -> mViewBinding.tvUpdateTime.text = "未设置"
                }
                mViewBinding.tvUpdatePhone.text = it.userProfile?.userTelephone
            }
        }

        // Each non-null emission opens a new reason dialog. Choosing a reason saves type 0 with no
        // period and that reason id.
        mViewModel.contactReasonDataBeans.observe(this) {
            if (it != null) {
                ContactReasonSelectorDialog.Builder {
                    ContactReasonSelectorDialog(this@UserSetPhoneNumberActivity)
                }
                    .setReasonList(it)
                    .setOnReasonListener { reasonId: Int ->
                        mViewModel.updateUserEasyContactPeriod(0, null, reasonId)
                    }
                    .build()
                    .show()
            }
        }

        mViewModel.contactReasonId.observe(this) {
            // The toast shows only for positive ids; 0 or below shows nothing.
            if (it > 0) {
                JgjCommonToast.instance().showShortToast(this@UserSetPhoneNumberActivity, "已为您关闭电话联系", 1)
            }
        }

    }

    private fun showContactTimeSelector(v: View) {
        // The dialog's initial type differs from the stored easyContact value
        val (initialHour, initialTime) = mViewModel.userInfoExtraDtoMutableLiveData.value?.userProfile?.let {
            // For example, a stored 0 opens the dialog with type 1 and no period, and a stored 2
            // opens it with type 2 and the saved period. A stored 1, or no profile at all, passes
            // nulls.
            when (it.easyContact) {
                0 -> Pair(1, null)
                2 -> Pair(2, it.easyContactPeriod)
                else -> Pair(null, null)
            }
        } ?: Pair(null, null)
        ContactTimeSelectorDialog.Builder(this@UserSetPhoneNumberActivity)
            .setInitialTimePeriod(initialHour, initialTime)
            .setOnDialogViewClickListener { basePopup, view ->
                val dialog = (basePopup as? ContactTimeSelectorDialog) ?: return@setOnDialogViewClickListener
                when (view.id) {
                    // The top-start button closes the dialog without saving.
                    dialog.bottomSheetPrimaryBinding.btTopStart.id ->
                        dialog.dismiss()

                    dialog.bottomSheetPrimaryBinding.btTopEnd.id -> {
                        // With a start hour of 9 and selectedEnd of 18, this yields type 2 and
                        // period "9-18". With no start hour, it yields type 0 and no period.
                        val (type,period) = dialog.selectedStartHour?.let {
                            Pair(2, "${it}-${dialog.selectedEnd}")
                        } ?: run {
                            Pair(0, null)
                        }
                        // Type 0 is not saved here. Reasons are fetched first, and the save
                        // happens after one is picked in the reason dialog.
                        if(type == 0) {
                            mViewModel.getUserTelContentReason()
                        }else {
                            mViewModel.updateUserEasyContactPeriod(type,period,0)
                        }
                        dialog.dismiss()
                    }

                    else -> {}
                }
            }.build().show()
    }
}
