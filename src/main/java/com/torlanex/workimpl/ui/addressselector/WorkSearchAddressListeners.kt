/*
 * Listeners for the address search sheet. A text watcher shows or hides the search field's cancel
 * view. A touch-listener base turns single taps on a RecyclerView row into a callback on the
 * address view, and two subclasses read the tapped item from either the search-result adapter or
 * the history adapter. The address view is held only through a WeakReference. A tap goes from the
 * GestureDetector to itemAt(position), then to the CityDataRepo city-code lookup, and ends in
 * clickItemCallback.
 */
package com.torlanex.workimpl.ui.addressselector

import android.text.Editable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.city.repo.CityDataRepo
import com.jz.scaffold.edittext.CommonSearchEditTextContainer
import com.jz.basic.tools.interfimpl.JgjTextWatcher
import com.torlanex.workimpl.ui.addressselector.adapter.AddressSelectorAdapter
import com.torlanex.workimpl.ui.addressselector.adapter.AddressSelectorHistoryAdapter
import java.lang.ref.WeakReference

/** The address sheet's search field: its "取消" shows while the open sheet's field holds a word. */
class SearchTextChangedListener(container: CommonSearchEditTextContainer?, view: WorkSearchAddressView) : JgjTextWatcher() {
    private val container = WeakReference(container)
    private val view = WeakReference(view)

    override fun afterTextChanged(s: Editable?) {
        // If the view has been collected, the safe call yields null, which never equals VISIBLE,
        // so shown is false and the cancel view is hidden.
        val shown = view.get()?.visibility == View.VISIBLE
        // For example, sheet visible and text "a" gives true, while empty or null text gives
        // false.
        container.get()?.setSearchCancelViewVisible(shown && !s.isNullOrEmpty())
    }
}

/** A tap on a row of a list of places hands the place, with its city's code, to the address view. */
abstract class AddressItemClickListener(recyclerView: RecyclerView, view: WorkSearchAddressView) : RecyclerView.SimpleOnItemTouchListener() {
    private val viewRef = WeakReference(view)
    private val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A tap on empty space below the rows finds no child and returns false without any
            // callback.
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return false
            // For a row being removed the position can be NO_POSITION (-1), and the subclasses'
            // getOrNull then returns null, so the tap is dropped.
            val item = itemAt(recyclerView, recyclerView.getChildAdapterPosition(child)) ?: return false
            // A place with a null cityName is looked up with the empty string.
            viewRef.get()?.clickItemCallback(CityDataRepo.getCityCode(item.cityName ?: ""), item)
            return true
        }
    })

    abstract fun itemAt(recyclerView: RecyclerView, position: Int): SearchAddressBean?

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // The detector only watches the stream, and returning false leaves scrolling and child
        // touches with the RecyclerView.
        detector.onTouchEvent(e)
        return false
    }
}

/** A tap on a found place. */
class RefreshItemClickListener(recyclerView: RecyclerView, view: WorkSearchAddressView) : AddressItemClickListener(recyclerView, view) {
    override fun itemAt(recyclerView: RecyclerView, position: Int) =
        (recyclerView.adapter as? AddressSelectorAdapter)?.dataList?.getOrNull(position)
}

/** A tap on a place searched before. */
class HistoryItemClickListener(recyclerView: RecyclerView, view: WorkSearchAddressView) : AddressItemClickListener(recyclerView, view) {
    override fun itemAt(recyclerView: RecyclerView, position: Int) =
        (recyclerView.adapter as? AddressSelectorHistoryAdapter)?.dataList?.getOrNull(position)
}
