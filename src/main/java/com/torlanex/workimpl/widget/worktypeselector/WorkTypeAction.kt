package com.torlanex.workimpl.widget.worktypeselector

/**
 * An entry of a work-type selector's level-2 list that is not a work type but leads elsewhere
 * ([action]: 3 manage the followed work types of find work, 4 subscribe to find work, 5 manage the
 * followed work types of find worker, 6 subscribe to find worker); [name] is what the list shows.
 */
class WorkTypeAction(val action: Int, val name: String) {

    companion object {
        fun createManageFollowingJobWorkTypeAction() = WorkTypeAction(3, "管理关注工种")
        fun createSubscribeFollowingJobWorkTypeAction() = WorkTypeAction(4, "订阅找活")
        fun createManageFollowingWorkerWorkTypeAction() = WorkTypeAction(5, "管理关注工种")
        fun createSubscribeFollowingWorkerWorkTypeAction() = WorkTypeAction(6, "订阅找活")
    }
}
