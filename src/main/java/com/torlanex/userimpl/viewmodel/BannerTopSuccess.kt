/*
 * Maps a BannerInfoResult response to a Boolean via its success() method; visible only in this
 * file.
 */
package com.torlanex.userimpl.viewmodel

import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.scaffold.keel.bean.RespRoot

private object BannerTopSuccess : (RespRoot<BannerInfoResult>) -> Boolean {

    override fun invoke(it: RespRoot<BannerInfoResult>): Boolean = it.success()

}
