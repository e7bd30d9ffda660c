/*
 * Forwards each user rights info, null included, unchanged to the receiving MineFragment's
 * setUserRightsInfo.
 */
package com.torlanex.userimpl.ui.fragment

import com.jz.common.bean.UserRightsInfoBean

class MineFragmentUserRightsInfoObserver(private val receiver: MineFragment): (UserRightsInfoBean?) -> Unit {

	override fun invoke(userRightsInfo: UserRightsInfoBean?) {
		receiver.setUserRightsInfo(userRightsInfo)
	}
}
