/*
 * Wraps a job-seeking status's text, code and start time as fixed values; only the sub-status can
 * change after construction.
 */
package com.torlanex.userimpl.bean

import com.torlanex.userimpl.bean.vo.UserWorkStatusVo

/** A job-seeking status chosen or read for the mine page (see [UserWorkStatusVo]). */
class UserWorkStatusBean @JvmOverloads constructor(
    private val text: CharSequence?,
    private val code: Int?,
    private val startTime: Long = 0L,
    subStatus: Int? = null,
) : UserWorkStatusVo {

    private var subWorkStatus: Int? = subStatus

    override fun getSubWorkStatus(): Int? = subWorkStatus

    override fun workStatusText(): CharSequence? = text

    override fun workStatusCode(): Int? = code

    override fun workStartTime(): Long = startTime

    /**
     * Replaces what getSubWorkStatus returns; null clears it.
     */
    fun setWorkSubStatus(subStatus: Int?) {
        subWorkStatus = subStatus
    }
}
