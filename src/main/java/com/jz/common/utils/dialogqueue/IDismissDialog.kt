package com.jz.common.utils.dialogqueue

/** A dialog of a page's dialog queue that the queue may close by itself (say when the page goes). */
interface IDismissDialog {
    fun dismissDialog()
}
