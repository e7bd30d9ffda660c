package com.jz.common.configure

import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.keel.repo.CommonRepository
import io.reactivex.disposables.Disposable

/**
 * The call-plan activity as the backend last described it (service/user/self/activities/anycall/info),
 * kept in the data store: whether it runs and whether the user is a newcomer to it. Until [refresh]
 * has an answer both read false.
 */
object CallPlanConfigure {
    private const val KEY_SWITCH = "common_call_plan_switch_status"
    private const val KEY_NEWCOMER = "common_call_plan_is_newcomer"

    @JvmStatic
    fun getCallPlanSwitchStatus(): Boolean = DataStoreProxy.instance().getValue(KEY_SWITCH, 0) == 1

    @JvmStatic
    fun isCallPlanNewcomer(): Boolean = DataStoreProxy.instance().getValue(KEY_NEWCOMER, 0) == 1

    /** Asks the backend again; a failed call keeps what was known. */
    @JvmStatic
    fun refresh(): Disposable = CommonRepository.getCallPlanInfo().subscribe({
        val info = it.data ?: return@subscribe
        if (!it.success()) return@subscribe
        DataStoreProxy.instance().putValue(KEY_SWITCH, info.switchStatus)
        DataStoreProxy.instance().putValue(KEY_NEWCOMER, info.isNewcomer)
    }, {})
}
