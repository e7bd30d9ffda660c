package com.jz.common.utils.oaid

/** Told the device's OAID once OAIDHelper has it (empty when the device gives none). */
fun interface OAIDCallbackListener {
    fun onOAIDListener(oaid: String?)
}
