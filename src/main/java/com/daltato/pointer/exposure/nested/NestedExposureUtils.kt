/*
 * Finds the INestedExposure handler inside a view by searching its tree depth first for the first
 * RecyclerView, the view itself included, and casting that list's adapter. The result is null when
 * no list is found or when its adapter does not implement the interface.
 */
package com.daltato.pointer.exposure.nested

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

object NestedExposureUtils {


    fun getINestedExposure(holder: RecyclerView.ViewHolder): INestedExposure? {
        return getINestedExposure(holder.itemView)
    }

    fun getINestedExposure(view: View): INestedExposure? {
        val rv = getRecyclerView(view)
        return rv?.adapter as? INestedExposure
    }

    fun getRecyclerView(view: View): RecyclerView? {
        var itemView: RecyclerView? = null
        if (view is RecyclerView) {
            return view
        } else if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                itemView = getRecyclerView(view.getChildAt(index))
                if (itemView != null) {
                    break
                }
            }
        }
        return itemView
    }


}
