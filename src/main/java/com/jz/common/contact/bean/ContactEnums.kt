package com.jz.common.contact.bean

/** What is being contacted about: a job (recruitment) or a worker's resume. */
enum class ContactCategoryEnum {
    /** A worker contacts the boss of a job. */
    RECRUITMENT,

    /** A boss contacts the worker of a resume. */
    RESUME,
}

/** How the contact is made. */
enum class ContactTypeEnum {
    CALL,
    CHAT,
    APPLY,
    EXCHANGE_PHONE,
    EXCHANGE_WECHAT,
}
