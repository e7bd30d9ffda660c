package com.jz.scaffold.bean.vo

/** One choice of a single-choice list: what it shows, and whether another is the same choice. */
interface IOption {
    fun displayContent(): CharSequence?

    /** True when [other] stands for the same choice (null is never the same). */
    fun areOptionTheSame(other: IOption?): Boolean
}
