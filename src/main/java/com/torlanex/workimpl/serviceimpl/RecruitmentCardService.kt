package com.torlanex.workimpl.serviceimpl

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.jz.common.bean.MyRecruitBean
import com.jz.worki.iservice.IRecruitmentCardService
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.widget.recruitmentcard.RecruitmentCardOptionsView

/**
 * The mine page's card of one's own recruitments: the work module's RecruitmentCardOptionsView, made
 * for the page and fed its recruitments; its publish taps go to the page's handler.
 */
class RecruitmentCardService : IRecruitmentCardService {
    private var cardView: RecruitmentCardOptionsView? = null

    override fun init(context: Context?) {}

    override fun getRecruitmentCardOptionsView(context: Context?, onBlocked: () -> Unit): View? {
        context ?: return null
        return RecruitmentCardOptionsView(context).apply { setOnPublishRecruitment(onBlocked) }.also { cardView = it }
    }

    override fun bindParentFragment(fragment: Fragment) {
        cardView?.bindParentFragment(fragment)
    }

    override fun setRecruitmentData(data: MyRecruitBean?) {
        cardView?.setRecruitmentData(data)
    }

    override fun observeFindWorkerTabReSet(owner: LifecycleOwner, callBack: (Int) -> Unit) =
        WorkDataBusManager.observeFindWorkerTabReSet(owner, callBack)

    override fun onDestroyView() {
        cardView?.onDestroyView()
        cardView = null
    }
}
