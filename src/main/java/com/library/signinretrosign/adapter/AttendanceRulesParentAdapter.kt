/*
 * Shows each rule section as one row. addNewDataList swaps the whole list and redraws every row.
 * Binding puts the section's title in one text view and all of its lines, one under another, in
 * the second.
 */
package com.library.signinretrosign.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.library.signinretrosign.R
import com.library.signinretrosign.bean.AttendanceRulesBean

/** The attendance rules' sections: a title over its lines. */
class AttendanceRulesParentAdapter(private val context: Context) :
    RecyclerView.Adapter<AttendanceRulesParentAdapter.Holder>() {
    /**
     * Owned by the adapter: the caller's items are copied in, so later changes to the caller's
     * list show only after another addNewDataList.
     */
    private val data = arrayListOf<AttendanceRulesBean>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.attendance_rules_item_title)
        val lines: TextView = view.findViewById(R.id.attendance_rules_item_lines)
    }

    /** Shows [list] in place of what was shown. */
    fun addNewDataList(list: List<AttendanceRulesBean>) {
        data.clear()
        data.addAll(list)
        // The whole list was replaced with no per-row diff, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.sign_in_item_attendance_rules, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = data[position].title
        // Each string of the section becomes one line, so ["a", "b"] shows "a" over "b". An empty
        // list leaves the lines empty.
        holder.lines.text = data[position].list.joinToString("\n")
    }

    override fun getItemCount() = data.size
}
