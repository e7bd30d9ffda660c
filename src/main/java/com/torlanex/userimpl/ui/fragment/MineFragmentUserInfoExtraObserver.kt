/*
 * Forwards each signed-in user's profile, null included, unchanged to the receiving MineFragment's
 * updateUserInfoExtra.
 */
package com.torlanex.userimpl.ui.fragment

import com.torlanex.userimpl.bean.vo.UserInfoExtraVo

class MineFragmentUserInfoExtraObserver(private val receiver: MineFragment): (UserInfoExtraVo?) -> Unit {

	override fun invoke(userInfoExtra: UserInfoExtraVo?) {
		receiver.updateUserInfoExtra(userInfoExtra)
	}
}
