package com.jz.bookkeepingimpl.bean

/** The answer to setting wage templates: the templates now set, one per worker (as the backend writes them). */
class UserTplIdBean {
    var userTplId: Any? = null
}
