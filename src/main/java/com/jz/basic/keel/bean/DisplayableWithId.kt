package com.jz.basic.keel.bean

import com.jz.basic.popup.Displayable

/** A selectable item with an id and the text shown for it. */
data class DisplayableWithId(val id: Int, override val text: String?) : Displayable
