package com.daltato.data.protocol

/**
 * The envelope every backend answer comes in: a code, a message and the payload. Each backend
 * flavour (NetRequestInfo, JavaNetEntity) says which codes mean success.
 */
abstract class BaseEntity<T> {
    abstract val code: String?
    abstract val msg: String?
    abstract val data: T

    abstract fun isOK(): Boolean
}
