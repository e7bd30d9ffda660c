/*
 * Converts the work-card check reply into a MessageCheckUserExchangeWorkCard, tags it with the
 * given user type and posts it to the view model. A failed reply posts the server message as a
 * toast.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.MessageCheckUserExchangeWorkCard
import com.jz.basic.json.JsonProxy
import com.jz.scaffold.keel.bean.RespRoot

internal class GetUserExchangeCheckWorkCardHandler
constructor(
    private val userType: Int,
    private val viewModel: MessageViewModel
) :
    (RespRoot<Any>) -> Unit {

    override fun invoke(root: RespRoot<Any>) {
        // A successful reply with null data also takes the toast branch.
        if (root.success() && root.data != null) {
            // The untyped data is serialized to JSON and read back so that it maps onto the card
            // class.
            val cardBean =
                JsonProxy.instance().fromJson(
                    JsonProxy.instance().toJson(root.data),
                    MessageCheckUserExchangeWorkCard::class.java
                )
            if (cardBean != null) {
                cardBean.userType = userType
                viewModel._exchangeCheckWorkCard.postValue(
                    cardBean
                )
            }
        } else {
            viewModel._toastTipsContent.postValue(root.msg)
        }
    }
}
