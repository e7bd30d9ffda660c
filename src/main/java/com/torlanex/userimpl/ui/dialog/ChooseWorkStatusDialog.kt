/*
 * Shows a bottom sheet listing work-status options, with each row styled by its select flag, its
 * recommended flag and its tag. The Builder stores the option list and the click callback on the
 * dialog it wraps. The init block creates the adapter while the list is still empty, and
 * applyUiAttrs later hands the stored list to the adapter and refreshes it. A row tap passes the
 * dialog and the tapped item to the callback without dismissing, and a close-icon tap is reported
 * through the popup click listener inherited from the base class.
 */
package com.torlanex.userimpl.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.util.Supplier
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.bytedance.applog.tracker.Tracker
import com.jz.basic.popup.TaggedPopup
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.R
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.attachOnItemClickListener
import com.jz.userimpl.databinding.UserDialogChooseWorkStatusBinding
import com.jz.userimpl.databinding.UserDialogChooseWorkStatusItemBinding

class ChooseWorkStatusDialog(context: Context) :
    BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent) {

    /**
     * Inflated in the first property initializer, so the content view is already set when the init
     * block reaches the recycler view.
     */
    private val mViewBinding = UserDialogChooseWorkStatusBinding.inflate(LayoutInflater.from(context)).also {
        setContentView(it.root)
    }
    /**
     * Set only through the Builder; while it is null, row taps reach no one.
     */
    private var onItemClick:((TaggedPopup, StatusItem)->Unit)? = null
    /**
     * Starts empty and is replaced by the Builder, so its value only reaches the adapter when
     * applyUiAttrs runs.
     */
    private var workStatusSubList = listOf<StatusItem>()
    private var adapter: StatusItemAdapter? = null

    /**
     * Runs after the property initializers, so workStatusSubList is still the empty list here and
     * the adapter starts with no rows.
     */
    init {
        adapter = StatusItemAdapter().apply {
            addNewDataList(workStatusSubList)
        }
        mViewBinding.recyclerView.adapter = adapter
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        // A position with no item returns true before the callback runs. This code never dismisses
        // on a tap, so dismissal is left to the callback, which receives the dialog as its
        // TaggedPopup.
        mViewBinding.recyclerView.attachOnItemClickListener(){ _, position, _->
            onItemClick?.invoke(this@ChooseWorkStatusDialog, adapter?.getItemOrNull(position) ?: return@attachOnItemClickListener true)
            true
        }
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        // The close icon does not dismiss by itself. After Tracker records the click, the
        // inherited popup click listener decides what happens, and nothing happens if that
        // listener is null.
        mViewBinding.ivClose.setOnClickListener { v ->
            Tracker.onClick(v)
            mOnClickListenerForPopup?.onViewClick(this, v)
        }
        // Pushes the list set by the Builder into the adapter and redraws every row.
        adapter?.apply {
            addNewDataList(workStatusSubList)
            notifyDataSetChanged()
        }
    }

    override fun fixedHeight(context: Context): Int? = null

    class Builder<D : ChooseWorkStatusDialog>(supplier: Supplier<D>) :
        BottomSheetDialogTagged.Builder<D>(supplier) {
        /**
         * If the Builder holds no dialog, the list is dropped silently; the Builder is returned
         * for chaining.
         */
        fun setWorkStatusSubList(workStatusSubList: List<StatusItem>): Builder<D> {
            mDialog?.workStatusSubList = workStatusSubList
            return this
        }

        fun setItemClick(func: (TaggedPopup, StatusItem) -> Unit): Builder<D> {
            mDialog?.onItemClick = func
            return this
        }
    }

    /**
     * recommended and select are mutable, and as constructor properties they take part in equals
     * and hashCode.
     */
    data class StatusItem(
        val tag: Int,
        val text: CharSequence,
        var recommended: Boolean = false,
        var select:Boolean = false,
    )

    class StatusItemAdapter : CommonViewBindingAdapter<StatusItem, UserDialogChooseWorkStatusItemBinding>() {
        override fun handleViewData(
            holder: ViewBindingHolder<UserDialogChooseWorkStatusItemBinding>,
            itemData: StatusItem) {
            // select drives the background, the text color and the check icon together. A selected
            // row shows a light grey background, primary-colored text and the check mark.
            holder.viewBinding.llBackground.setBackgroundResource(
                if (itemData.select) R.color.scaffold_color_f7f8f9 else R.color.common_white
            )
            holder.viewBinding.tvText.text = itemData.text
            holder.viewBinding.tvText.setTextColor(
                ContextCompat.getColor(
                    holder.viewBinding.root.context,
                    if(itemData.select) R.color.scaffold_primary else R.color.scaffold_fg_dark_2)
            )
            // The label is shown only when recommended is true, while its text and colors come
            // from tag below.
            holder.viewBinding.tvRecommended.isVisible = itemData.recommended
            holder.viewBinding.ivCheck.isVisible = itemData.select
            // Tags 1 and 2 share the primary-colored label. Tags 3 and 4 share grey text on a
            // light grey background and differ only in their text. Any other tag leaves the
            // label's text and colors as they are.
            when(itemData.tag){
                1, 2 ->{
                    holder.viewBinding.tvRecommended.text = "优先推荐"
                    holder.viewBinding.tvRecommended.setTextColor(
                        ContextCompat.getColor(
                            holder.viewBinding.root.context,
                            R.color.scaffold_primary
                        )
                    )
                    holder.viewBinding.tvRecommended.setBackgroundResource(R.color.scaffold_primary_alpha_10)
                }
                3 -> {
                    holder.viewBinding.tvRecommended.text = "正常推荐"
                    holder.viewBinding.tvRecommended.setTextColor(
                        ContextCompat.getColor(
                            holder.viewBinding.root.context,
                            R.color.scaffold_color_666666
                        )
                    )
                    holder.viewBinding.tvRecommended.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.viewBinding.root.context,
                            R.color.scaffold_color_f7f8f9
                        )
                    )
                }
                4 -> {
                    holder.viewBinding.tvRecommended.text = "减少推荐"
                    holder.viewBinding.tvRecommended.setTextColor(
                        ContextCompat.getColor(
                            holder.viewBinding.root.context,
                            R.color.scaffold_color_666666
                        )
                    )
                    holder.viewBinding.tvRecommended.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.viewBinding.root.context,
                            R.color.scaffold_color_f7f8f9
                        )
                    )
                }

            }
        }

        // Inflates the item binding through its static inflate(LayoutInflater, ViewGroup, boolean)
        override fun onCreateViewBindingHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewBindingHolder<UserDialogChooseWorkStatusItemBinding> {
            // inflate is static, so the first invoke argument serves as no receiver. Passing
            // parent supplies the layout params, while false leaves attaching the view to the
            // RecyclerView.
            val binding = UserDialogChooseWorkStatusItemBinding::class.java
                .getDeclaredMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(
                    UserDialogChooseWorkStatusItemBinding::class.java,
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ) as UserDialogChooseWorkStatusItemBinding
            return ViewBindingHolder(binding)
        }

    }
}
