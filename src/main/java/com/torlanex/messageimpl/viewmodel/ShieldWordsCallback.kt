/*
 * On a successful response with a non-empty shield-word list, writes the words straight into the
 * local shield-word database. Any exception from that insert is caught and logged, so a storage
 * failure does not reach the caller.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.po.JgjShieldWords
import com.torlanex.messageimpl.repo.DBShieldWordsRepository
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.bean.RespRoot

internal object ShieldWordsCallback : (RespRoot<JgjShieldWords>) -> Unit {
    override fun invoke(respRoot: RespRoot<JgjShieldWords>) {
        if (respRoot.success()) {
            if (!respRoot.data?.shieldWords.isNullOrEmpty()) {
                try {
                    DBShieldWordsRepository.getInstance()
                        .insertMessageDirectly(respRoot.data.shieldWords)
                } catch (e: Exception) {
                    ("getShieldWords:入库异常：" + e.message).logE()
                }
            }
        }
    }
}
