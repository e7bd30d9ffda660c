package com.torlanex.workimpl.ui.sticky

import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.sticky.StickyResult
import com.torlanex.workimpl.net.MApiOfWork
import io.reactivex.Observable

/**
 * Sticks recruitment [pid] in [cities] for [days] days from [startSeconds] (0: now), by the annual
 * package when [useAnnual] is 1 (the answer's need_buy says whether it is still to be paid). A
 * paid service: the backend refuses it unless the user holds it.
 */
fun setStickyOnline(pid: Int, cities: List<String?>, days: Int, startSeconds: Long, useAnnual: Int): Observable<RespRoot<StickyResult>> =
    ApiManager.getAnnotationApiService(MApiOfWork::class.java).setSticky(mapOf(
        "pid" to pid, "action" to "online", "city_code" to cities.filterNotNull().joinToString(","),
        "day_num" to days, "pre_start" to startSeconds, "use_annual" to useAnnual,
    ))

/** As setStickyStatus for a pid the sticky page holds as an Int ([action] "offline" takes it down). */
fun setStickyStatus(pid: Int, action: String): Observable<RespRoot<StickyResult>> =
    ApiManager.getAnnotationApiService(MApiOfWork::class.java).setSticky(mapOf("pid" to pid, "action" to action))
