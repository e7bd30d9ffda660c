/*
 * Binds guess-word items into tag rows of a RecyclerView. onCreateViewBindingHolder inflates the
 * tag layout, handleViewData fills each row with the item's word and an end icon picked by its id,
 * and a row tap goes to the listener given at construction; mContext is used only to load that
 * icon.
 */
package com.torlanex.workimpl.ui.searchwork

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.searchwork.SearchGuessWordsBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemSearchWorkTagBinding

class SearchWorkGuessAdapter(
    val mContext: Context,
    dataList: MutableList<SearchGuessWordsBean>? = null,
    private val listener: (SearchGuessWordsBean) -> Unit,
) : CommonViewBindingAdapter<SearchGuessWordsBean, WorkItemSearchWorkTagBinding>(dataList) {
    override fun handleViewData(
        holder: ViewBindingHolder<WorkItemSearchWorkTagBinding>,
        itemData: SearchGuessWordsBean,
    ) {
        // Items with id 1 or 2 get the drawable on the end side; any other id has all compound
        // drawables cleared, because holders are reused and a recycled row would otherwise keep an
        // earlier item's icon.
        if (itemData.id == 1 || itemData.id == 2) {
            holder.viewBinding.txtTagName.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.work_icon_guess_text_jian
                ),
                null
            )
        } else {
            holder.viewBinding.txtTagName.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
        holder.viewBinding.txtTagName.text = itemData.word
        // The listener is replaced on every bind so it captures this row's current item;
        // Tracker.onClick reports the click first.
        holder.itemView.setOnClickListener {
            Tracker.onClick(it)
            listener.invoke(itemData)
        }
    }

    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewBindingHolder<WorkItemSearchWorkTagBinding> {
        // Calls the binding's static inflate(LayoutInflater, ViewGroup, boolean) by reflection;
        // Boolean::class.java is the primitive boolean, so it matches that signature, and false
        // leaves attaching the row to the RecyclerView.
        val binding =
            WorkItemSearchWorkTagBinding::class.java.getDeclaredMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java
            ).invoke(
                WorkItemSearchWorkTagBinding::class.java,
                LayoutInflater.from(parent.context),
                parent,
                false
            ) as WorkItemSearchWorkTagBinding
        return ViewBindingHolder(
            binding
        )
    }
}
