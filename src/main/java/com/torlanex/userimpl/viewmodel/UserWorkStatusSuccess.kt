/*
 * Predicate over a RespRoot of any payload, returning its success() result.
 */
package com.torlanex.userimpl.viewmodel

import com.jz.scaffold.keel.bean.RespRoot

private object UserWorkStatusSuccess : (RespRoot<Any>) -> Boolean {
    override fun invoke(it: RespRoot<Any>): Boolean = it.success()

}
