/*
 * Wraps a fragment as a function object that passes each nullable work status, null included,
 * unchanged to its updateUserWorkStatus.
 */
package com.torlanex.userimpl.ui.fragment

import com.torlanex.userimpl.bean.vo.UserWorkStatusVo

class MineFragmentUserWorkStatusObserver(private val receiver: MineFragment): (UserWorkStatusVo?) -> Unit {

	override fun invoke(workStatus: UserWorkStatusVo?) {
		receiver.updateUserWorkStatus(workStatus)
	}
}
