package com.torlanex.workimpl.bean.publishrecruit

/**
 * A skill or certificate tag offered for a level-3 work type on the publish form (id and name of
 * the tag, the work type it belongs to); [isCheck] is the user's choice, kept on the bean.
 */
class JobSkillCertificateBean(
    val id: String,
    val name: String,
    val workTypeId: Long?,
    var isCheck: Boolean,
) : java.io.Serializable {
    /** isCheck under the name the enterprise form gives it. */
    var check: Boolean
        get() = isCheck
        @JvmName("setCheckValue") set(value) { isCheck = value }
}
