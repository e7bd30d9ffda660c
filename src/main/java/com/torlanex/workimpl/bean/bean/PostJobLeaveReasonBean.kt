package com.torlanex.workimpl.bean.bean

import com.jz.scaffold.adapter.CommonOptionAdapter

/** A reason the publish page offers for leaving it unfinished (its id and words), shown as an option. */
data class PostJobLeaveReasonBean(val id: Int, val reason: String) : CommonOptionAdapter.Option {
    override fun optionText(): CharSequence = reason
}
