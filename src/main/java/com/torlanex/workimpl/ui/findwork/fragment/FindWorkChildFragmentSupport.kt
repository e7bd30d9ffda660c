package com.torlanex.workimpl.ui.findwork.fragment

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.ui.collection.fragment.MyCollectionWorkFragment
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding

/** The list pages' log lines (tagged with the module). */
internal object KLog {
    fun i(msg: String) {
        Log.i("FindWork", msg)
    }
}

/** The collected recruitments' page, as the find-work pages name it. */
typealias CollectWorkFragment = MyCollectionWorkFragment

/** The find-work list page's refresh timer of the new-recruitment notice. */
typealias JobNoticeCountDownTimer = FindWorkChildCountDownTimer

/** The view model of [cls] scoped to this fragment. */
internal fun <T : ViewModel> Fragment.obtainViewModel(cls: Class<T>): T = ViewModelProvider(this)[cls]

/** The list of a find-work page (its recruitments). */
internal val WorkFragmentFindWorkChildBinding.rvHomeList: RecyclerView get() = rvWork

/** Reloads the page's list the way a pull does, then runs [done]. */
internal fun FindWorkChildFragment.lazyRefreshData(done: () -> Unit) {
    refreshAssignTab(FindWorkChildFragment.getPosition(arguments))
    done()
}
