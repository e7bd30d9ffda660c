/*
 * Hosts the recruitment list as a child fragment under a navbar whose publish and VIP buttons lead
 * to other pages. The binding is made in onCreateView and wired in onViewCreated. The list may
 * call showHeader at any time, even before the view exists.
 */
package com.torlanex.workimpl.ui.myrecruit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.workimpl.databinding.WorkFragmentRecruitManagerBinding

/**
 * The recruiter's "manage recruitments" page as a page of its own (a tab): "my recruitments"
 * (MyRecruitParentFragment) under its top bar, which shows only while the user has recruitments
 * (showHeader, told by the list).
 */
class RecruitManagerFragment : Fragment() {

    private lateinit var mViewBinding: WorkFragmentRecruitManagerBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewBinding = WorkFragmentRecruitManagerBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page is a tab, so its bar offers no way back.
        mViewBinding.viewNavbar.showBackIcon(false)
        mViewBinding.viewNavbar.setOnPublishClickListener {
            WorkPublishRecruitUtil.navigationPublishRecruitmentJudgeMyRecruitNew(scene = 8, eventSource = "/user/recruit/info")
        }
        mViewBinding.viewNavbar.setOnVipClickListener {
            // Coming back from the bean/VIP page reloads the VIP state, since the user may have
            // bought VIP there.
            CommonH5NavigationUtil.jumpToChargeBeanAndVip(null, null, onBack = { mViewBinding.viewNavbar.refreshVipStatus() })
        }
        // After recreation the child fragment manager restores the list by itself, so adding it
        // again here would stack a second copy on top.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(mViewBinding.containerFragment.id, MyRecruitParentFragment().apply { arguments = Bundle() })
                .commitNowAllowingStateLoss()
        }
    }

    fun showHeader(hasData: Boolean) {
        // Calls made before onCreateView are dropped, because reading the lateinit binding then
        // would throw.
        if (::mViewBinding.isInitialized) {
            mViewBinding.viewNavbar.visibility = if (hasData) View.VISIBLE else View.GONE
        }
    }
}
