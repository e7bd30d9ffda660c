/*
 * Hosts a RecordWorkFragment in the fl_container view of its layout, adding it once when the
 * activity is first created.
 */
package com.torlanex.jlongg.account.ui.activity.accountrecord

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.torlanex.jlongg.account.ui.fragment.RecordWorkFragment
import com.torlanex.jlongg.account.viewmodel.accountrecord.RecordWorkViewModel
import com.torlanex.jlongg.databinding.AppActivityRecordWorkBinding
import com.jz.scaffold.keel.ui.BasicActivity
import kotlin.LazyThreadSafetyMode

class RecordWorkActivity : BasicActivity<RecordWorkViewModel>() {
    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) {
        AppActivityRecordWorkBinding.inflate(LayoutInflater.from(this))
    }

    override fun createViewModel(): RecordWorkViewModel {
        return ViewModelProvider(this).get(RecordWorkViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            loadFragment()
        }
    }

    private fun loadFragment() {
        val fragment = RecordWorkFragment()
        // The commit runs synchronously and is allowed even after state has been saved.
        supportFragmentManager.beginTransaction().add(com.torlanex.jlongg.R.id.fl_container, fragment).show(fragment).commitNowAllowingStateLoss()
    }
}
