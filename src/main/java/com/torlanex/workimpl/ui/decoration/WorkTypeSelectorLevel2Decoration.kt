package com.torlanex.workimpl.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.dp

/** Space under each work type of the selector's second list. */
class WorkTypeSelectorLevel2Decoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = 12.dp
    }
}
