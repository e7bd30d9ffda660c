/*
 * Lets the user edit a name passed in through the intent's "STRING" extra and submit it through
 * the view model. The save control in the navbar's right area is enabled or disabled as the text
 * changes, and the right area's click handler forwards the name only when that control is enabled.
 * Results come back through two LiveData fields: success closes the screen, and an error message
 * is shown as a toast.
 */
package com.torlanex.jlongg.account.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.jlongg.account.common.viewModel.ProjectUpdateUserNameViewModel
import com.torlanex.jlongg.databinding.ActivityProjectUpdateUserNameBinding
import com.torlanex.jlongg.main.util.Constance
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast

@Route(path = "/user/base/info")
class ProjectUpdateUserNameActivity : BasicActivity<ProjectUpdateUserNameViewModel>() {
    /**
     * The name as received; an edit equal to it leaves the save control disabled.
     */
    private var beforeName: String? = null
    private lateinit var mViewBinding: ActivityProjectUpdateUserNameBinding
    private var tvSave: AppCompatTextView? = null
    override fun createViewModel(): ProjectUpdateUserNameViewModel {
        return ViewModelProvider(this).get(ProjectUpdateUserNameViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityProjectUpdateUserNameBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initView()
        initData()
    }

    private fun initView() {
        ImmersionBar.with(this)
                .navigationBarColor(Constance.STATUS_BAR_BG_COLOR_CUSTOM_white)
                .statusBarColor(Constance.STATUS_BAR_BG_COLOR_CUSTOM_fafafa)
                .statusBarDarkFont(true)
                .init()
        beforeName = intent.getStringExtra("STRING")
        // The text is set before the watcher below is attached, so this initial value does not run
        // the enable check.
        mViewBinding.etName.setText(beforeName)
        tvSave = mViewBinding.navbarView.navbarRightLayoutView?.findViewById<AppCompatTextView>(com.torlanex.jlongg.R.id.tv_save)
        mViewBinding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // For example, with beforeName "Li", typing "Lin" enables saving, while deleting back
            // to "Li" or to an empty field disables it; the comparison is case-sensitive.
            override fun afterTextChanged(s: Editable?) {
                // Saving is only possible for a non-empty name that differs from the original one
                tvSave?.isEnabled = !(s != null && s.isEmpty()) && !(s?.toString().equals(beforeName, false))
            }
        })
        mViewBinding.navbarView.navbarRightLayoutView?.setOnClickListener {
            Tracker.onClick(it)
            // The listener sits on the whole right layout, not on tvSave, so the disabled state
            // must be checked here to stop a click from submitting.
            if (tvSave == null || !tvSave!!.isEnabled) {
                return@setOnClickListener
            }
            mViewModel.updateUserName(mViewBinding.etName.text.toString())
        }
        mViewBinding.navbarView.navbarLeftLayoutView?.setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
    }

    private fun initData() {
        mViewModel.mUpdateNameLiveData.observe(this) {
            if (it) {
                finish()
            }
        }
        mViewModel.mUpdateNameErrorLiveData.observe(this) {
            it?.let {
                JgjCommonToast.instance().showShortToast(this, it, 0xfffffffe.toInt())
            }
        }
    }
}
