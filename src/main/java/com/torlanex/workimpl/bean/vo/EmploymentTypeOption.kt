/*
 * Exposes an employment-type choice to the scaffold's option list, showing its content as the
 * label.
 */
package com.torlanex.workimpl.bean.vo

import com.jz.scaffold.bean.vo.IOption

/** A choice between full-time (transactionValue 1) and part-time (2) workers. */
class EmploymentTypeOption(val content: String, val transactionValue: Int) : IOption {
    override fun displayContent(): CharSequence = content

    /**
     * Matching ignores the text: only an equal transactionValue matches, and null or other option
     * kinds never do.
     */
    override fun areOptionTheSame(other: IOption?): Boolean =
        other is EmploymentTypeOption && other.transactionValue == transactionValue
}
