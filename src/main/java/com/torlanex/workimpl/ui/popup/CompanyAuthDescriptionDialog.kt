/*
 * Shows a centered dialog that cannot be cancelled and that promotes real-name authentication.
 * onCreate inflates the lazy binding, then fills in the reward tip and sets the button listeners,
 * in that order. The close and OK buttons dismiss the dialog, and the third button launches
 * real-name authentication.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.utils.WebLauncher
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogCompanyAuthDescriptionBinding

class CompanyAuthDescriptionDialog(context: Context) : AppCompatDialog(context, R.style.ScaffoldDialogCenter_LightCardR20) {
    private val _viewBinding by lazy {
        WorkDialogCompanyAuthDescriptionBinding.inflate(this.layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(_viewBinding.root)
        initializeUI()
        setViewListener()
    }

    private fun initializeUI() {
        // A count of 5 gives a tip offering 5 beans; zero or negative hides the tip line entirely.
        val integer = SetupConfigManager.getAuthenticationRewardBeanNum()
        _viewBinding.tvTips.apply {
            if (integer > 0) {
                this.text = "实名后，立即送${integer}个开工豆"
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
            }
        }
    }

    private fun setViewListener() {
        _viewBinding.ibClose.setOnClickListener {
            dismiss()
        }

        _viewBinding.btOk.setOnClickListener {
            dismiss()
        }

        _viewBinding.btReanName.setOnClickListener {
            // The dialog stays open behind the launched authentication flow.
            WebLauncher.launchRealNameAuthentication(context, null, null)
        }
    }

}
