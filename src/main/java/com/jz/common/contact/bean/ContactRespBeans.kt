package com.jz.common.contact.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** What the backend says before a contact: whether it may happen and what it costs. */
class ContactPreparationRespBean : Serializable {
    /** false when the contact may not happen (e.g. batch contact without enough beans). */
    @SerializedName("can_contact")
    var canContact: Boolean? = null

    /** How the contact is paid: 1 paid now, 2 paid by a package, 3 paid by a child account; 0 free. */
    @SerializedName("pay_type")
    var payType: Int? = null

    /** What pays: 1 beans, 2 the save-money package's quota. */
    @SerializedName("pay_type_kind")
    var payTypeKind: Int? = null

    /** Beans this contact costs. */
    @SerializedName("current_expend_beans")
    var currentExpendBeans: Int = 0

    /** The user's bean balance. */
    @SerializedName("user_beans")
    var userBeans: Int = 0

    /** How to dial: 1 directly; else the dial prompt of that kind (2-4 privacy number offers, 5 real number only). */
    @SerializedName("dialog_type")
    var dialogType: Int? = null

    /** The user's own number the call goes out from. */
    @SerializedName("caller_phone")
    var callerPhone: String? = null
}

/** The backend's answer to a contact. */
class ContactRespBean() : Serializable {
    /** The business code (failures carry only this). */
    var code: Int = 0

    /** The numbers to call (calls only). */
    @SerializedName("call_phones")
    var callPhones: List<String>? = null

    /** Whether the call goes through a privacy number; set from the request. */
    var isPrivacyPhone: Boolean? = null

    constructor(code: Int) : this() {
        this.code = code
    }

    /** The business code, as the chat page reads it. */
    val respCode: Int get() = code
}
