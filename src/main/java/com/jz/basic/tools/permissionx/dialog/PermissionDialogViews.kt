/*
 * Fills the shared permission layout inside a dialog and hands back its two buttons as (negative,
 * positive). Both rationale dialogs call it from onCreate after super.onCreate and keep the pair
 * for the button getters, so those getters only work once this has run.
 */
package com.jz.basic.tools.permissionx.dialog

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jz.basic.R
import com.jz.basic.tools.permissionx.bean.PermissionBean

/** Fills the shared permission dialog layout of [dialog]; returns (negative, positive). */
internal fun Dialog.fillPermissionDialog(
    bean: PermissionBean?,
    title: String?,
    content: String?,
    negativeText: String,
    positiveText: String
): Pair<TextView, TextView> {
    // The layout has to be set before the findViewById calls below, which would not find the views
    // otherwise.
    setContentView(R.layout.basic_dialog_permission)
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    // The width is 85% of the screen in integer pixels: a 1080 px wide screen gives 1080 * 85 /
    // 100 = 918 px.
    window?.setLayout(context.resources.displayMetrics.widthPixels * 85 / 100, ViewGroup.LayoutParams.WRAP_CONTENT)
    val icon = findViewById<ImageView>(R.id.iv_permission_icon)
    // A null bean or a resource id of 0 hides the icon instead of leaving an empty image.
    val drawable = bean?.openPermDrawable ?: 0
    if (drawable != 0) icon.setImageResource(drawable) else icon.visibility = View.GONE
    findViewById<TextView>(R.id.tv_permission_title).text = title
    findViewById<TextView>(R.id.tv_permission_content).text = content
    val negative = findViewById<TextView>(R.id.bt_permission_negative).apply { text = negativeText }
    val positive = findViewById<TextView>(R.id.bt_permission_positive).apply { text = positiveText }
    return negative to positive
}
