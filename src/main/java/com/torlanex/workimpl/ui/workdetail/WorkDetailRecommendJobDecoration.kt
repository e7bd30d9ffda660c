package com.torlanex.workimpl.ui.workdetail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.dp

/** The gap under each recommended recruitment on the detail page. */
class WorkDetailRecommendJobDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = 8.dp
    }
}
