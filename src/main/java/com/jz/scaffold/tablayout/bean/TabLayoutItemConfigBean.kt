package com.jz.scaffold.tablayout.bean

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** One tab of a [com.jz.scaffold.tablayout.CommonTabLayoutContainer]: its look and the page it shows. */
class TabLayoutItemConfigBean(
    @StringRes val textResId: Int,
    /** A colour (state list) for the title, selected or not. */
    @ColorRes val textColorResId: Int,
    @DrawableRes val textBgResId: Int = 0,
    /** The indicator under the title. */
    @DrawableRes val iconResId: Int = 0,
    /** Makes the tab's page. */
    val fragmentCreator: () -> Fragment,
)
