package com.torlanex.workimpl.widget.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.dp

/** The gap between the workers who contacted one's recruitment, under its detail (none above the title). */
class RecruitmentDetailContactedWorkerItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = 1.dp
    }
}
