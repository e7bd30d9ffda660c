package com.torlanex.userimpl.ui.fragment

import com.torlanex.userimpl.bean.vo.UserWorkStatusVo

/**
 * Unlike its sibling forwarders, accepts only a non-null value before opening the dialog.
 */
class MineFragmentObserverData12(private val receiver: MineFragment): (UserWorkStatusVo) -> Unit {

	override fun invoke(p0: UserWorkStatusVo) {
		receiver.showNextWorkSelectDateDialog(p0)
	}
}
