/*
 * Activity that hosts FindWorkerFragment inside R.id.frame_layout and gets its
 * FindWorkHomeViewModel from the base class's createViewModel hook. Other screens open it with
 * actionStart.
 */
package com.torlanex.workimpl.ui.findwork

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkHomeViewModel
import com.torlanex.workimpl.ui.findworker.FindWorkerFragment
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityFindWorkBinding

class FindWorkActivity : BasicActivity<FindWorkHomeViewModel>() {
    private lateinit var mViewBinding: WorkActivityFindWorkBinding
    override fun createViewModel(): FindWorkHomeViewModel {
        // ViewModelProvider(this) scopes the view model to this activity, so the same instance
        // survives configuration changes.
        return ViewModelProvider(this).get(FindWorkHomeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIStatusBar.setStatusBarColor(R.color.scaffold_fg_light_1)
        mViewBinding = WorkActivityFindWorkBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // After recreation the fragment manager restores the fragment already added. Adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            loadFragment()
        }
    }

    private fun loadFragment() {
        supportFragmentManager.beginTransaction().apply {
            // The tag lets the fragment be found later with findFragmentByTag.
            add(R.id.frame_layout, FindWorkerFragment(), "FindWorkHomeFragment")
            commit()
        }
    }

    companion object {
        fun actionStart(activity: Activity){
            Intent(activity, FindWorkActivity::class.java).run {
                activity.startActivity(this)
            }
        }
    }
}
