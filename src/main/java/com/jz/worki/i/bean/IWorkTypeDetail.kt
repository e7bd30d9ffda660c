package com.jz.worki.i.bean

/** One work type of the work type tree as other modules read it. */
interface IWorkTypeDetail {
    fun readId(): Long?
    fun readName(): String?
    /** The work type's category (precinct_cate), e.g. "A". */
    fun readPrecinctCate(): String?
}
