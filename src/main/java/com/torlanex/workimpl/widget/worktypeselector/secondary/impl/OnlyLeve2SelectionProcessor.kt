package com.torlanex.workimpl.widget.worktypeselector.secondary.impl

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorCore
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorView

/**
 * Level-2 work types only (the worker card's work types): a first-list tap opens that group; a
 * second-list tap flips a level-2 work type within [maxSelected] ([onTriggerMaxLimit] past it);
 * the last pick is kept ([onTriggerMinLimit]).
 */
open class OnlyLeve2SelectionProcessor : WorkTypeSecondarySelectorView.SelectionProcessor {
    var maxSelected = 5

    override fun onWorkTypeInLevel1ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        core?.activeWorkType(workTypeDto)
    }

    override fun onWorkTypeInLevel2ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        if (workTypeDto?.level != 2) return
        val selected = core?.selectedLive?.value.orEmpty()
        when {
            workTypeDto !in selected && selected.size >= maxSelected -> onTriggerMaxLimit(workTypeDto, core)
            workTypeDto in selected && selected.size == 1 -> onTriggerMinLimit(workTypeDto, core)
            else -> core?.flipSelectedStatus(workTypeDto)
        }
    }

    /** A pick past [maxSelected] was refused. */
    open fun onTriggerMaxLimit(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {}

    /** Taking away the last pick was refused. */
    open fun onTriggerMinLimit(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {}
}
