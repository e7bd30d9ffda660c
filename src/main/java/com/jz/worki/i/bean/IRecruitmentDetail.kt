package com.jz.worki.i.bean

/**
 * A recruitment (job) as the work module hands it to the message module. A detail that doesn't know
 * a field answers null; one that can't be edited ignores [worker] and [requestNoArgSettings].
 */
interface IRecruitmentDetail {
    fun readPid(): Long? = null
    fun readTitle(): CharSequence? = null
    fun readDescription(): CharSequence? = null
    /** Whether the worker of the conversation has been contacted about it. */
    fun readContacted(): Boolean? = null
    /** 1 recruiting; other values: closed, reviewing … */
    fun readRecruitState(): Int? = null
    fun enterpriseId(): Int? = null
    fun readWorkType(): MutableList<IRecruitmentProperty>? = null
    fun readProperty(): MutableList<IRecruitmentProperty>? = null
    fun readAddress(): CharSequence? = null
    fun readCityCode(): String? = null

    /** Sets the worker the detail is shown to. */
    fun worker(workerUid: Long?) {}

    /** Fetches the settings the detail needs when none were asked for. */
    fun requestNoArgSettings() {}
}
