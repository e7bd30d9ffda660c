package com.jz.common.contact.util

/**
 * Reads the backend's pay type of a contact (preparation data): pay_type 0 means the contact
 * costs nothing; a missing pay type is treated as paid, so the paying rules run.
 */
object ContactPayTypeUtils {
    /** Whether the contact is free: pay type 0, whatever the kind. */
    @JvmStatic
    fun checkFreeContact(payType: Int?, payTypeKind: Int?): Boolean = payType == 0
}
