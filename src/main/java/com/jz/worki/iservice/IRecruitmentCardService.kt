package com.jz.worki.iservice

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.template.IProvider
import com.jz.common.bean.MyRecruitBean

/** The card of one's own recruitments on the mine page, made by the work module. */
interface IRecruitmentCardService : IProvider {
    /** The card's view; [onBlocked] runs on its publish taps (the page checks whether publishing is closed to the user). */
    fun getRecruitmentCardOptionsView(context: Context?, onBlocked: () -> Unit): View?
    fun bindParentFragment(fragment: Fragment)
    fun setRecruitmentData(data: MyRecruitBean?)
    /** [callBack] runs when the find-worker tab asks the recruitment views to reload. */
    fun observeFindWorkerTabReSet(owner: LifecycleOwner, callBack: (Int) -> Unit)
    fun onDestroyView()
}
