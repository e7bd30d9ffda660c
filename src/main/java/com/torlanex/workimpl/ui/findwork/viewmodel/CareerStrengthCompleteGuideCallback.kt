/*
 * Cleans a pack of career strengths and posts the result to the view model's career-strength
 * LiveData, paired with a visibility code chosen from showState. When nothing is left after
 * cleaning, it posts null instead.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto
import com.jz.common.keel.model.dto.ListPack

private class CareerStrengthCompleteGuideCallback(private val showState: Int,
                                                  private val model: FindWorkChildViewModel) :
    (ListPack<CareerStrengthCompleteDto.CareerStrength>?) -> Unit {
    override fun invoke(pack: ListPack<CareerStrengthCompleteDto.CareerStrength>?) {
        // 只保留unit为0的选项，去掉没有选项的项
        val list = pack?.list?.filterNotNull()
            ?.map { strength ->
                strength.copy(options = strength.options.filterNotNull().filter { (it.unit ?: 0) == 0 })
            }
            ?.filter { it.options.isNotEmpty() }
        // A null pack, a null list, or strengths that all lose every option all end in posting
        // null.
        if (!list.isNullOrEmpty()) {
            // showState为1时显示(0)，否则隐藏(8)
            val visibility = if (showState != 1) 8 else 0
            model._careerStrengthCompleteLive.postValue(visibility to list)
        } else {
            model._careerStrengthCompleteLive.postValue(null)
        }
    }
}
