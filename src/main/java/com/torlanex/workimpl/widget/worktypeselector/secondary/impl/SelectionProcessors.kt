package com.torlanex.workimpl.widget.worktypeselector.secondary.impl

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorCore
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorView

/**
 * Several work types (the find-work subscription): a first-list tap opens that group; a
 * second-list tap flips a work type within [maxSelected] ([onTriggerMaxLimit] past it), while the
 * group heading the second list picks the group alone.
 */
open class JobSelectionProcessor : WorkTypeSecondarySelectorView.SelectionProcessor {
    protected open val maxSelected = 3

    override fun onWorkTypeInLevel1ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        core?.activeWorkType(workTypeDto)
    }

    override fun onWorkTypeInLevel2ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        workTypeDto ?: return
        if (workTypeDto.level == 1) {
            core?.resetSelectedWorkTypes(listOf(workTypeDto), false)
            return
        }
        val selected = core?.selectedLive?.value.orEmpty()
        if (workTypeDto !in selected && selected.count { it.level == 2 } >= maxSelected) {
            onTriggerMaxLimit(workTypeDto, core)
            return
        }
        core?.flipSelectedStatus(workTypeDto)
    }

    /** A pick past the limit was refused. */
    open fun onTriggerMaxLimit(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {}
}

/** One work type (the work type catalogue): a second-list tap makes it the only pick at once. */
open class WorkerSelectionProcessor : WorkTypeSecondarySelectorView.SelectionProcessor {
    override fun onWorkTypeInLevel1ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        core?.activeWorkType(workTypeDto)
    }

    override fun onWorkTypeInLevel2ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        workTypeDto ?: return
        core?.resetSelectedWorkTypes(listOf(workTypeDto), false)
    }
}

/** The king-kong entry's work types: picked as the subscription's ([JobSelectionProcessor]). */
open class KingkongSelectionProcessor : JobSelectionProcessor()
