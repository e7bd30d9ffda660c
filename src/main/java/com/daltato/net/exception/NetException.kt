/*
 * A network error carrying a numeric code, a message and a server error code, built only through
 * the two factories.
 */
package com.daltato.net.exception

class NetException private constructor(val code: Int, val msg: String?, val serverErrorCode: String?) :
    Exception(msg) {

    companion object {
        const val CODE_CONTENT_TYPE_ERROR = -2
        const val CODE_METHOD_ERROR = -1
        const val CODE_NORMAL_ERROR = -3

        /**
         * Only the method and content-type codes keep msg: method fills in a default if msg is
         * null or empty, and content-type turns null into empty. Any other code gets a fixed
         * network message ending in the code, so 500 gives "... 500".
         */
        internal fun newException(code: Int, msg: String? = "", serverErrorCode: String? = ""): NetException {
            var message = msg
            when (code) {
                CODE_METHOD_ERROR -> {
                    if (message.isNullOrEmpty()) {
                        message = "no such method"
                    }
                }
                CODE_CONTENT_TYPE_ERROR -> {
                    if (message == null) {
                        message = ""
                    }
                }
                else -> {
                    message = "您的网络好像不太给力，请稍后再试~ $code"
                }
            }
            return NetException(code, message, serverErrorCode)
        }

        internal fun createException(code: Int, msg: String? = "", serverErrorCode: String? = ""): NetException {
            // Only a null msg is replaced; an empty one is kept as is.
            return NetException(code, msg ?: "未知错误", serverErrorCode)
        }
    }
}
