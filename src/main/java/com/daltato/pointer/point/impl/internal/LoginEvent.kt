package com.daltato.pointer.point.impl.internal

import com.daltato.pointer.point.IPointer
import org.json.JSONObject

/** The login event: the user's login id under "login_id". */
class LoginEvent(private val loginId: String) : IPointer {
    override fun getName(): String = "login"

    override fun getProperties(): JSONObject = JSONObject().put("login_id", loginId)
}
