/*
 * Passes each UserWorkStatusVo it is invoked with to its MineFragment's
 * showNextWorkSelectDateDialog, keeping no state besides that fragment.
 */
package com.torlanex.userimpl.ui.fragment

import com.torlanex.userimpl.bean.vo.UserWorkStatusVo

class MineFragmentWorkStatusVoObserver(private val receiver: MineFragment): (UserWorkStatusVo) -> Unit {

	override fun invoke(workStatus: UserWorkStatusVo) {
		receiver.showNextWorkSelectDateDialog(workStatus)
	}
}
