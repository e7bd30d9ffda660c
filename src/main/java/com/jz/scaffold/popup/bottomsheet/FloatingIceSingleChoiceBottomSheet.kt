/*
 * Shows a bottom sheet dialog with an optional title, a single-choice list of IOption items and an
 * optional bottom button, and ignores back press and outside touches. Builder collects the title,
 * options, default choice, button text and listeners, then copies them into a new dialog.
 * onCreate, which runs when the dialog is first shown, inflates the layout and applies those
 * values once. Tapping a row moves the highlight through OptionAdapter.submitChosen, which rebinds
 * only the rows whose chosen state flipped, and then calls the choose listener. By default the
 * bottom button carries a preset label and dismisses the dialog.
 */
package com.jz.scaffold.popup.bottomsheet

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.R
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.bean.vo.IOption
import com.jz.scaffold.databinding.ScaffoldBottomSheetFloatingIceSingleChoiceBinding
import com.jz.scaffold.databinding.ScaffoldCellJustTextOptionBinding
import com.jz.scaffold.popup.lisetner.OnEnvironmentChooseListener
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener

/**
 * 一个通用的的FloatingIce风格的单选列表 bottomSheetDialog
 *
 */
class FloatingIceSingleChoiceBottomSheet<OP : IOption>(context: Context) :
    BottomSheetDialog(
        context,
        R.style.ScaffoldBottomSheetDialogTransparent_DisableDrag
    ) {

    /**
     * Lazy, so the layout is inflated on first access in onCreate, using the dialog's own
     * layoutInflater.
     */
    private val mViewBinding: ScaffoldBottomSheetFloatingIceSingleChoiceBinding by lazy {
        ScaffoldBottomSheetFloatingIceSingleChoiceBinding.inflate(layoutInflater)
    }
    private val mOptionAdapter: OptionAdapter<OP> = OptionAdapter()
    private var mTitleText: CharSequence? = null
    /**
     * These fields are set only by Builder.build and read once in setUiData; changing them after
     * onCreate does not refresh the UI.
     */
    private var mOptions: List<OP>? = null
    private var mDefaultChosen: OP? = null
    private var mBottomActionText: CharSequence? = null

    private var mOnEnvironmentChooseListener: OnEnvironmentChooseListener<FloatingIceSingleChoiceBottomSheet<OP>, OP>? =
        null
    private var mBottomActionClickListener: OnEnvironmentClickListener<FloatingIceSingleChoiceBottomSheet<OP>>? =
        null

    /**
     * @see BottomSheetDialog.onCreate
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        // Neither back press nor outside touch closes the sheet, so closing is left to the
        // listeners, which receive the dialog as their source.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The adapter is attached before data is applied, and click handling is wired last.
        initializeUi()
        setUiData()
        setUiListener()
    }

    private fun initializeUi() {
        mViewBinding.rvOptions.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        divider.setDrawable(
            object : ColorDrawable(
                ContextCompat.getColor(
                    context,
                    R.color.scaffold_fg_dark_7
                )
            ) {
                // DividerItemDecoration takes the divider thickness from getIntrinsicHeight; a
                // plain ColorDrawable would report -1, so this gives a 1px line.
                override fun getIntrinsicHeight(): Int = 1
            }.apply {
                bounds = Rect(0, 0, 0, 1)
            })
        mViewBinding.rvOptions.addItemDecoration(divider)
        mViewBinding.rvOptions.adapter = mOptionAdapter
    }

    private fun setUiData() {
        // The title is hidden only when null; the same rule applies to the bottom button below.
        mViewBinding.tvTitle.visibility = if (mTitleText == null) View.GONE else View.VISIBLE
        mViewBinding.tvTitle.text = mTitleText
        mOptionAdapter.submitList(mOptions)
        // mChosen is set here before any row is bound, so the default choice is already
        // highlighted on first layout.
        mOptionAdapter.submitChosen(mDefaultChosen)
        mViewBinding.btBottomAction.visibility = if (mBottomActionText == null) View.GONE else View.VISIBLE
        mViewBinding.btBottomAction.text = mBottomActionText
    }

    private fun setUiListener() {
        mViewBinding.rvOptions.attachOnItemClickListener { _, position, _ ->
            // 点击了某项
            val clickOption = mOptionAdapter.getItemSafety(position)
            // The highlight moves first, then the listener is told; the listener gets the dialog
            // itself, e.g. to dismiss it.
            mOptionAdapter.submitChosen(clickOption)
            mOnEnvironmentChooseListener?.onChoose(
                this,
                clickOption
            )
            true
        }
        mViewBinding.btBottomAction.setOnClickListener {
            // Records the click with Tracker before delegating to the configured listener.
            Tracker.onClick(it)
            mBottomActionClickListener?.onSourceViewClick(
                this,
                it
            )
        }
    }

    /**
     * [FloatingIceSingleChoiceBottomSheet] 的 builder
     * @param context Context
     */
    class Builder<OP : IOption>(
        val context: Context
    ) {
        private var titleText: CharSequence? = null
        private var options: List<OP>? = null
        private var defaultChosen: OP? = null
        /**
         * Preset label, so the button shows by default; setting null hides it.
         */
        private var bottomActionText: CharSequence? = "取消"
        private var mOnEnvironmentChooseListener: OnEnvironmentChooseListener<FloatingIceSingleChoiceBottomSheet<OP>, OP>? =
            null
        /**
         * The default action dismisses the sheet. Setting null leaves a visible button that does
         * nothing, unless the text is also null.
         */
        private var bottomActionClickListener: OnEnvironmentClickListener<FloatingIceSingleChoiceBottomSheet<OP>>? =
            OnEnvironmentClickListener { source, _ ->
                source.dismiss()
            }

        fun setTitleText(text: CharSequence?): Builder<OP> {
            this.titleText = text
            return this
        }

        fun setOptions(options: List<OP>?): Builder<OP> {
            this.options = options
            return this
        }

        fun setDefaultChosen(defaultChosen: OP?): Builder<OP> {
            this.defaultChosen = defaultChosen
            return this
        }

        fun setBottomActionText(text: CharSequence?): Builder<OP> {
            this.bottomActionText = text
            return this
        }

        /**
         * 设置选择了某项
         * @param onEnvironmentChooseListener OnEnvironmentChooseListener<FloatingIceSingleChoiceBottomSheet<OP>, OP>?
         * @return Builder<OP>
         */
        fun setOnChooseListener(onEnvironmentChooseListener: OnEnvironmentChooseListener<FloatingIceSingleChoiceBottomSheet<OP>, OP>?): Builder<OP> {
            this.mOnEnvironmentChooseListener = onEnvironmentChooseListener
            return this
        }

        fun setOnBottomActionClickListener(onBottomActionClickListener: OnEnvironmentClickListener<FloatingIceSingleChoiceBottomSheet<OP>>?): Builder<OP> {
            this.bottomActionClickListener = onBottomActionClickListener
            return this
        }

        /**
         * Runs the lambda with this Builder as receiver, so setters can be chained unqualified,
         * e.g. config { setTitleText(t); setOptions(list) }.
         */
        fun config(action: Builder<OP>.() -> Unit): Builder<OP> {
            apply(action)
            return this
        }

        /**
         * Each call creates a new dialog from the current settings, so one Builder can produce
         * several sheets.
         */
        fun build(): FloatingIceSingleChoiceBottomSheet<OP> {
            val newBottomSheet = FloatingIceSingleChoiceBottomSheet<OP>(context)
            newBottomSheet.mTitleText = titleText
            newBottomSheet.mOptions = options
            newBottomSheet.mDefaultChosen = defaultChosen
            newBottomSheet.mBottomActionText = bottomActionText
            newBottomSheet.mOnEnvironmentChooseListener = mOnEnvironmentChooseListener
            newBottomSheet.mBottomActionClickListener = bottomActionClickListener
            return newBottomSheet
        }
    }

    /**
     * 单选选项列表适配器
     */
    private class OptionAdapter<OP : IOption> : ListAdapter<OP, ViewBindingHolder<ScaffoldCellJustTextOptionBinding>>(object :
        DiffUtil.ItemCallback<OP>() {
        /**
         * Identity comes from IOption.areOptionTheSame; content equality compares displayContent
         * with TextUtils.equals, which also accepts nulls.
         */
        override fun areItemsTheSame(oldItem: OP, newItem: OP): Boolean {
            return oldItem.areOptionTheSame(newItem)
        }

        override fun areContentsTheSame(oldItem: OP, newItem: OP): Boolean {
            return TextUtils.equals(oldItem.displayContent(), newItem.displayContent())
        }
    }) {
        companion object {
            /**
             * Marks a bind that only needs the chosen state redrawn, not the text.
             */
            const val PAYLOAD_CHOSEN_CHANGED = "payload_chosen_changed"
        }

        /**
         * 当前选中的
         */
        private var mChosen: OP? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<ScaffoldCellJustTextOptionBinding> =
            ViewBindingHolder.create(parent, ScaffoldCellJustTextOptionBinding::inflate)

        override fun onBindViewHolder(holder: ViewBindingHolder<ScaffoldCellJustTextOptionBinding>, position: Int) {
            val optionItem = getItem(position)
            renderContent(holder.viewBinding, optionItem)
            renderStatus(holder.viewBinding, optionItem)
        }

        // An empty payload list means a full bind, which super routes to the two-argument
        // onBindViewHolder. A chosen-changed payload re-renders only the color and check icon, and
        // other payloads are ignored.
        override fun onBindViewHolder(holder: ViewBindingHolder<ScaffoldCellJustTextOptionBinding>, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads)
                return
            }
            if (payloads.contains(PAYLOAD_CHOSEN_CHANGED)) {
                renderStatus(holder.viewBinding, getItem(position))
            }
        }

        private fun renderContent(viewBinding: ScaffoldCellJustTextOptionBinding, item: OP) {
            viewBinding.tvTitle.text = item.displayContent()
        }

        private fun renderStatus(viewBinding: ScaffoldCellJustTextOptionBinding, item: OP) {
            val context = viewBinding.root.context
            // The chosen row gets the primary text color and a visible check icon; every other row
            // gets the default color with the icon gone.
            val isTheChosenOne = item.areOptionTheSame(mChosen)
            viewBinding.tvTitle.setTextColor(
                if (isTheChosenOne) {
                    ContextCompat.getColor(context, R.color.scaffold_primary)
                } else {
                    ContextCompat.getColor(context, R.color.scaffold_fg_dark_1)
                }
            )
            viewBinding.ivChoose.visibility = if (isTheChosenOne) View.VISIBLE else View.GONE
        }

        // Walks every row and notifies only where xor is true, i.e. the chosen state changed.
        // Moving from item 2 to item 5 notifies rows 2 and 5, and re-choosing item 2 notifies
        // none.
        fun submitChosen(chosen: OP?) {
            val oldChosen = mChosen
            this.mChosen = chosen
            for (index in currentList.indices) {
                val item = currentList[index]
                val isItemChosenBefore = item.areOptionTheSame(oldChosen)
                val isItemChosenAfter = item.areOptionTheSame(mChosen)
                if (isItemChosenBefore xor isItemChosenAfter) {
                    notifyItemChanged(index, PAYLOAD_CHOSEN_CHANGED)
                }
            }
        }

        // Returns null instead of throwing for positions outside currentList, e.g. -1 or a stale
        // index after the list shrinks.
        fun getItemSafety(position: Int): OP? =
            if (position in currentList.indices) currentList[position] else null
    }
}
