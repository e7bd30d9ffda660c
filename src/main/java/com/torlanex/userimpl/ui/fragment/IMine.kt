/*
 * Two no-argument callbacks an implementer supplies: showing an avatar-choosing bottom dialog and
 * refreshing data.
 */
package com.torlanex.userimpl.ui.fragment

interface IMine {

    fun showChooseAvatarBottomDialog()

    fun refreshData()
}
