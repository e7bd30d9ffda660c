/*
 * Closes the recommended recruitments sheet after a chat contact succeeds.
 */
package com.torlanex.workimpl.ui.popup

import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.impl.SimpleContactResultListener

/** The recommended recruitments sheet's contacts: once the chats went out the sheet closes. */
internal class ContactResultListener(private val dialog: DialogChatRecommendWorkList) : SimpleContactResultListener() {
    override fun onContactResult(succeed: Boolean, contactCategory: ContactCategoryEnum, contactType: ContactTypeEnum, contactRespBean: ContactRespBean?) {
        // Failed results and other contact types leave the sheet open, and the isAdded check skips
        // the dismiss once the sheet is no longer attached.
        if (succeed && contactType == ContactTypeEnum.CHAT && dialog.isAdded) dialog.dismiss()
    }
}
