package com.jz.basic.popup

import android.view.View

/** What happens in a selector popup: picks, refused picks and clicks on its other views. */
interface OnSelectListenerForPopup<T> {
    /** [item] could not be selected (the limit is reached). */
    fun <P> onSelectReject(popup: P, item: T) where P : TaggedPopup?, P : Selector<T?>?

    /** [item] could not be unselected (the minimum is reached). */
    fun <P> onCancelReject(popup: P, item: T) where P : TaggedPopup?, P : Selector<T?>? {}

    fun <P> onSelectedChange(popup: P, item: T, selected: Boolean) where P : TaggedPopup?, P : Selector<T?>?

    fun <P> onViewClick(popup: P, view: View) where P : TaggedPopup?, P : Selector<T?>?
}
