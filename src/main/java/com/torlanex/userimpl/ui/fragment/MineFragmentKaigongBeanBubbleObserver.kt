/*
 * Passes each bean bubble, or null, unchanged to MineFragment.updateKaigongBubble; a bubble whose
 * text is null stays hidden.
 */
package com.torlanex.userimpl.ui.fragment

import com.torlanex.userimpl.bean.vo.UserNumberInfoBubbleVo

class MineFragmentKaigongBeanBubbleObserver(private val receiver: MineFragment): (UserNumberInfoBubbleVo?) -> Unit {

	override fun invoke(bubble: UserNumberInfoBubbleVo?) {
		receiver.updateKaigongBubble(bubble)
	}
}
