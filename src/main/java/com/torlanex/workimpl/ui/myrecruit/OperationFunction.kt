package com.torlanex.workimpl.ui.myrecruit

/**
 * The actions a row of "my recruitments" may offer (MyRecruitViewHolder shows at most four, the
 * highest [level] first; every top/sticky action is level 6 and shares one button).
 */
enum class OperationFunction(val level: Int) {
    /** 发布 (a post still to be completed, status 7) */
    PUBLISH(10),
    /** 重新发布 */
    RESET(9),
    /** 修改 */
    MODIFY(8),
    /** 延长招聘 */
    EXPEND(7),
    STICKY_WORK_TOP(6),
    STICKY_START_WORK_TOP(6),
    STICKY_WORK_CANCEL_TOP(6),
    STICKY_WORK_LENGTHEN_TOP(6),
    STICKY_WORK_CONTINUE_TOP(6),
    STICKY_WORK_SUBSCRIBE_TOP(6),
    STICKY_WORK_CANCEL_SUBSCRIBE_TOP(6),
    /** 刷新 */
    REFRESH(5),
    /** 停止招聘 */
    STOP(4),
    /** 已招满 */
    FULL(3),
}
