package com.jz.common.pay.annotation

/** Marks the payer's method `(payType: Int, message: String?)` told of a paid order. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PayResultSuccess

/** Marks the payer's method `(payType: Int, payFailedDesc: String)` told of an order not paid. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PayResultFail
