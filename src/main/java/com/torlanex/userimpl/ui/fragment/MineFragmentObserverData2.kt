package com.torlanex.userimpl.ui.fragment

import com.jz.common.bean.UserRightsInfoBean

/**
 * Forwards the value to the fragment; a null value is passed through.
 */
class MineFragmentObserverData2(private val receiver: MineFragment): (UserRightsInfoBean?) -> Unit {

	override fun invoke(bean: UserRightsInfoBean?) {
		receiver.setUserRightsInfo(bean)
	}
}
