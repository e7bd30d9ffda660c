/*
 * A LinearLayout row that inflates a titled switch, takes its title from the item_title attribute
 * of the MessageMessageManageItem styleable, and reports taps on the switch to a registered
 * IGroupMamageSwitch along with this view's id. Callers register the listener with
 * setGroupManageSwitch, can set the state with setToggleSwitch, and read it back as 1 or 0 through
 * toggleSwitch.
 */
package com.torlanex.messageimpl.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.torlanex.messagei.i.IGroupMamageSwitch
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageManageSwitchItemViewBinding

class MessageManageSwitchItemView : LinearLayout {

    private lateinit var binding: MessageManageSwitchItemViewBinding

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Runs from the three-argument constructor, which the two-argument one delegates to, so
        // binding is set before any public method can touch it.
        initView(attrs)
    }

    private var iGroupMamageSwitch: IGroupMamageSwitch? = null

    /**
     * 开关事件
     * @param[groupMamageSwitch]
     */
    fun setGroupManageSwitch(groupMamageSwitch: IGroupMamageSwitch) {
        iGroupMamageSwitch = groupMamageSwitch
    }

    private fun initView(attrs: AttributeSet?) {
        binding = MessageManageSwitchItemViewBinding.inflate(LayoutInflater.from(context), this, true)
        setTitle(attrs)

        binding.switchFindRecommendBtn.setOnClickListener {
            // The tap turns the switch (a switch with a click listener leaves that to it), so the
            // listener reads the new state.
            binding.switchFindRecommendBtn.toggleSwitch(!binding.switchFindRecommendBtn.isOpened)
            // Passes this view's own id so one listener can tell several rows apart; with no
            // listener set, nothing is reported.
            iGroupMamageSwitch?.clickListener(id)
        }
    }

    /**
     * 设置开关
     * @param[isOpen]
     */
    fun setToggleSwitch(isOpen: Boolean){
        binding.switchFindRecommendBtn.toggleSwitch(isOpen)
    }

    /**
     * 获取开关状态
     */
    val toggleSwitch: Int get() {
        return if(binding.switchFindRecommendBtn.isOpened) {
            1
        }else {
            0
        }
    }

    private fun setTitle(attrs: AttributeSet?) {
        // Reads the title from the XML attributes; with no attrs or no item_title the title is
        // null and the text view shows nothing.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MessageMessageManageItem)
        val title = ta.getString(R.styleable.MessageMessageManageItem_item_title)
        binding.tvTitle.text = title
        // The TypedArray is returned to the pool once the title has been copied out.
        ta.recycle()
    }

}
