package com.jz.basic.popup

/** An item a selector popup shows: its text. */
interface Displayable {
    val text: String?
}
