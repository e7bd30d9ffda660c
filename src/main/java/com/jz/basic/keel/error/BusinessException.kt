package com.jz.basic.keel.error

/**
 * A failure the backend reported (code and message of its reply), or a rule of the app that a
 * request broke before it was sent (code 0). The message is what the user is shown.
 */
class BusinessException(
    val code: Int,
    val msg: String?
) : RuntimeException(msg)
