/*
 * onContactResult is the interface's only member without a default body, so this class supplies an
 * empty one, and the other callbacks keep the interface's empty defaults.
 */
package com.jz.common.contact.impl

import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactResultListener

/** An IContactResultListener that ignores everything; override what matters. */
open class SimpleContactResultListener : IContactResultListener {
    /**
     * Unless overridden, every outcome is dropped, success or failure, along with its possibly
     * null response bean.
     */
    override fun onContactResult(
        succeed: Boolean,
        contactCategory: ContactCategoryEnum,
        contactType: ContactTypeEnum,
        contactRespBean: ContactRespBean?,
    ) {
    }
}
