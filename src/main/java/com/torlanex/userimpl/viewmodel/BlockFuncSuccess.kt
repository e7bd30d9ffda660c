/*
 * Predicate over a BlockFuncGroupDto response yielding its success() result; the payload itself is
 * not examined.
 */
package com.torlanex.userimpl.viewmodel

import com.torlanex.userimpl.bean.dto.BlockFuncGroupDto
import com.jz.scaffold.keel.bean.RespRoot

private object BlockFuncSuccess : (RespRoot<BlockFuncGroupDto>) -> Boolean {

    override fun invoke(it: RespRoot<BlockFuncGroupDto>): Boolean = it.success()
}
