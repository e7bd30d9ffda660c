package com.jz.common

/** Work-module state shared across pages for the app's run: the city the find-worker list shows now. */
class WorkGlobal private constructor() {
    @Volatile
    var activeFindWorkCityName: String? = null

    companion object {
        @JvmStatic
        val instance: WorkGlobal by lazy { WorkGlobal() }
    }
}
