/*
 * Shows a recruitment-release form: it inflates and sets the binding, observes the view model's
 * work-info LiveData, and on a release-button tap passes the description text to the view model's
 * releaseRecruitment call.
 */
package com.jz.workimpl.keel.ui.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.bytedance.applog.tracker.Tracker
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.workimpl.databinding.WorkActivityReleaseRecruitmentBStep1Binding
import com.jz.workimpl.keel.viewmodel.ReleaseRecruitmentBStep1ViewModel

class ReleaseRecruitmentBStep1Activity : BasicActivity<ReleaseRecruitmentBStep1ViewModel>() {

    private lateinit var mViewBinding: WorkActivityReleaseRecruitmentBStep1Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit binding must be assigned before setContentView and before setViewListener
        // reads it, or an UninitializedPropertyAccessException follows.
        mViewBinding = WorkActivityReleaseRecruitmentBStep1Binding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        observeData()
        setViewListener()
    }

    override fun createViewModel(): ReleaseRecruitmentBStep1ViewModel {
        return ViewModelProvider(this).get(ReleaseRecruitmentBStep1ViewModel::class.java)
    }

    private fun observeData() {
        mViewModel.workInfoLive.observe(this) {
        }
    }

    private fun setViewListener() {
        mViewBinding.btRelease.setOnClickListener {
            Tracker.onClick(it)
            // The text is read at tap time, so each tap sends the current description.
            mViewModel.releaseRecruitment(mViewBinding.etDescription.text.toString())
        }
    }
}
