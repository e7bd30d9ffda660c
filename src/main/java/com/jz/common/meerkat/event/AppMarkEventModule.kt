package com.jz.common.meerkat.event

/** Names of page modules that events report with their page id. */
object AppMarkEventModule {
    /** The "write the job description with AI" module of the publish pages. */
    const val work_artificial_intelligence_add = "work_artificial_intelligence_add"
}
