/*
 * Runs completion on a non-null address and hands the result, or null, to setAddressOnCompleted.
 */
package com.torlanex.workimpl.viewmodel

import com.jz.common.bean.RxBusAddressBean

suspend fun PostJobViewmodel.setAddressAndComplete(address: RxBusAddressBean?, updateDetail: Boolean) {
    val bean = address?.let { completion(it) }
    setAddressOnCompleted(updateDetail, bean)
}
