package com.jz.worki.i.bean

/** One work type or property of a recruitment or resume: its id, its kind (0 a work type) and its name. */
interface IRecruitmentProperty {
    fun readId(): Long?
    fun readType(): Int?
    fun readName(): CharSequence?
    /** A city's code, where the property is a city. */
    fun readCode(): String? = null
}
