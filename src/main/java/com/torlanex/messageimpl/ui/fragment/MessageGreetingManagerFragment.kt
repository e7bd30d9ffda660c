/*
 * Manages the greeting sent at the start of new chats: an on/off switch, a row of greeting
 * categories, the greetings of the selected category, and a label holding the chosen greeting's
 * text. initData asks the view model for the switch state and the greeting list. The category
 * observer picks a default category, which requests that category's greetings, and their observer
 * marks the selected one. Tapping a greeting asks the view model to make it the default, and the
 * reply is applied only while the same category is still selected. Adding or editing opens a
 * routed editor, whose result is handed back to the view model.
 */
package com.torlanex.messageimpl.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.applog.tracker.Tracker
import com.torlanex.messageimpl.bean.MessageGreetingBean
import com.torlanex.messageimpl.ui.adapter.MessageGreetingAdapter
import com.torlanex.messageimpl.ui.adapter.MessageGreetingCategoryAdapter
import com.torlanex.messageimpl.viewmodel.MessageTermsManagerViewModel
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageFragmentGreetingManagerBinding
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.extension.navigation
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast

class MessageGreetingManagerFragment : BasicFragment<MessageTermsManagerViewModel>() {

    /**
     * Assigned in onCreateView. Because it is lateinit, reading it any earlier throws.
     */
    private lateinit var mViewBinding: MessageFragmentGreetingManagerBinding

    /**
     * Word of the greeting currently marked as default. It is kept so the label can show it again
     * whenever the switch reads as open.
     */
    private var mCurrentGreetingContent: String? = null
    /**
     * Name of the category in use, or null when setDefaultSelectedGreetingCategory's index matched
     * no item. It decides the empty view, the smart-match tips and whether a default-update reply
     * is applied.
     */
    private var mSelectedGreetingCategory: String? = null

    private val mGreetingCategoryAdapterInitializer: () -> MessageGreetingCategoryAdapter = {
        MessageGreetingCategoryAdapter()
    }
    /**
     * LazyThreadSafetyMode.NONE skips locking. Both adapters are reached only from view setup,
     * listeners and LiveData observers.
     */
    private val mGreetingCategoryAdapter: MessageGreetingCategoryAdapter by lazy(
        LazyThreadSafetyMode.NONE,
        mGreetingCategoryAdapterInitializer
    )

    private val mGreetingAdapterInitializer: () -> MessageGreetingAdapter = {
        MessageGreetingAdapter()
    }
    private val mGreetingAdapter: MessageGreetingAdapter by lazy(
        LazyThreadSafetyMode.NONE,
        mGreetingAdapterInitializer
    )

    /**
     * ViewModelProvider(this) scopes the view model and its LiveData to this fragment.
     */
    override fun createViewModel(): MessageTermsManagerViewModel {
        return ViewModelProvider(this).get(MessageTermsManagerViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        mViewBinding = MessageFragmentGreetingManagerBinding.inflate(
            inflater,
            container,
            false
        )
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views, adapters and listeners are set up before initData sends the requests.
        initView()
        initData()
    }

    override fun subscribeData() {
        super.subscribeData()
        val owner = this

        // 开关
        mViewModel.mGreetingSwitchLiveData.observe(owner) { opened ->
            mViewBinding.switchViewGreeting.setOpened(opened)
            // The if-expression both sets the text color and yields the text. When open, the
            // stored greeting is shown in the dark color. When closed, the fixed hint is shown in
            // the other color.
            mViewBinding.tvCurrentGreetingContent.setText(
                if (opened) {
                    mViewBinding.tvCurrentGreetingContent.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.scaffold_fg_dark_2
                        )
                    )
                    mCurrentGreetingContent.orEmpty()
                } else {
                    mViewBinding.tvCurrentGreetingContent.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.scaffold_other_47
                        )
                    )
                    "开启时选中的招呼语在下次新开聊天时自动发送"
                }
            )
            // The sample image and bottom background are visible only while the switch is closed.
            mViewBinding.ivClosedSample.visibility = if (opened) View.GONE else View.VISIBLE
            mViewBinding.viewBottomBg.visibility = if (opened) View.GONE else View.VISIBLE
        }
        // 大分类
        mViewModel.mGreetingCategoriesLiveData.observe(owner) { (categories, defaultCategory) ->
            mGreetingCategoryAdapter.addNewDataList(categories)
            // indexOf gives -1 when the default category is not in the list. The null check in
            // setDefaultSelectedGreetingCategory then stops the request if no item is found for
            // that index.
            setDefaultSelectedGreetingCategory(categories.indexOf(defaultCategory))
        }
        // 招呼语列表
        mViewModel.mGreetingsLiveData.observe(owner) { greetings ->
            val selectedIndex = greetings.indexOfFirst {
                // Picks the first greeting whose defaultFlag counts as selected. With three
                // greetings where only the second is flagged, selectedIndex is 1; with none
                // flagged, it is -1.
                MessageGreetingBean.isSelected(it.defaultFlag)
            }
            mGreetingAdapter.setSelectedPosition(selectedIndex)
            mGreetingAdapter.addNewDataList(greetings)
            // The empty view appears only for the "自定义" category with no greetings. Other empty
            // categories just show an empty list.
            mViewBinding.llEmpty.visibility =
                if (mSelectedGreetingCategory == "自定义"
                    && greetings.isEmpty()
                ) View.VISIBLE
                else View.GONE
            // When nothing is flagged, mCurrentGreetingContent keeps its previous value. The label
            // is rewritten only while the switch is open, because the closed state shows the hint
            // instead.
            if (selectedIndex != -1) {
                mCurrentGreetingContent = greetings[selectedIndex].word
                if (mViewBinding.switchViewGreeting.isOpened())
                    mViewBinding.tvCurrentGreetingContent.text = mCurrentGreetingContent.orEmpty()
            }
        }
        // 更新默认打招呼语
        mViewModel.mUpdateDefaultGreetingLiveData.observe(owner) { data ->
            if (data == null) {
                // A null payload means the update failed. The list selection and the label stay as
                // they were.
                JgjCommonToast.instance().showShortToast(requireContext(), "设置失败", -1)
                return@observe
            }

            val (syncedId, category) = data
            // The reply carries the category it was sent for. If another tab was chosen meanwhile,
            // the adapter holds different greetings, so the reply is dropped.
            if (mSelectedGreetingCategory != category)
                return@observe

            val greetings = mGreetingAdapter.getData()
            // Looks up the synced id in the data currently shown. If it is not there, the
            // selection, label and toast are all left unchanged.
            val index = greetings.indexOfFirst { it.id == syncedId }
            if (index != -1) {
                mGreetingAdapter.setSelectedPosition(index)
                mCurrentGreetingContent = greetings[index].word
                mViewBinding.tvCurrentGreetingContent.text = mCurrentGreetingContent.orEmpty()

                JgjCommonToast.instance().showShortToast(requireContext(), "设置成功", 1)
            }
        }
    }

    private fun initData() {
        mViewModel.getMessageGreetingSwitch()
        mViewModel.getMessageGreetingList()

        // Also records a page visit for the management page.
        AppMarKEventUtil.initialize().visitPage("/greetings/management", "", "main")
    }

    private fun initView() {
        mViewBinding.switchViewGreeting.setOnTouch(true)
        mViewBinding.switchViewGreeting.setOnClickListener {
            Tracker.onClick(it)
            // When the switch reads as open, the tap first asks for confirmation in a dialog.
            // Otherwise the update goes straight to the view model.
            if (mViewBinding.switchViewGreeting.isOpened()) {
                showCloseSwitchDialog()
            } else {
                updateMessageGreetingSwitch(false)
            }
        }

        mViewBinding.tvAddGreeting.setOnClickListener {
            Tracker.onClick(it)
            // Opens the editor with no greeting, the same path that an edit takes with an item.
            AppMarKEventUtil.initialize().clickButton("/greetings/management", "添加打招呼语", 1, "main")
            editCustomGreeting()
        }
        initRvGreetingCategories()
        initRvGreetings()
    }

    private fun initRvGreetingCategories() {
        mViewBinding.rvGreetingCategories.run {
            adapter = mGreetingCategoryAdapter
            // Item animations are turned off so selection changes redraw in place.
            itemAnimator = null

            attachOnItemClickListener(intArrayOf()) { _, position, _ ->
                setDefaultSelectedGreetingCategory(position)
                true
            }
        }
    }

    private fun initRvGreetings() {
        mViewBinding.rvGreetings.run {
            adapter = mGreetingAdapter
            itemAnimator = null
            // Registering the edit button's id lets its taps arrive with v set to that button. Any
            // other tap on the row makes that greeting the default, and a missing id is sent as 0.
            attachOnItemClickListener(intArrayOf(R.id.tv_item_edit)) { _, position, v ->
                val greeting = mGreetingAdapter.getItemOrNull(position)
                // If the position has no item, greeting is null and the editor opens exactly as it
                // does for the add button.
                if (v.id == R.id.tv_item_edit) {
                    AppMarKEventUtil.initialize().clickButton("/greetings/management", "编辑打招呼语", 2, "main")
                    editCustomGreeting(greeting)
                } else if (greeting != null) {
                    mViewModel.updateDefaultMessageGreeting(
                        greeting.id ?: 0L,
                        greeting.category.orEmpty()
                    )
                }
                true
            }
        }
    }

    private fun setDefaultSelectedGreetingCategory(categoryIndex: Int) {
        mSelectedGreetingCategory = mGreetingCategoryAdapter.getItemOrNull(categoryIndex)
        // The smart-match tips are visible only while the "智能匹配" category is selected.
        mViewBinding.tvSmartGreetingTips.visibility =
            if (mSelectedGreetingCategory == "智能匹配")
                View.VISIBLE
            else
                View.GONE
        // The highlight and the greetings request happen only when the index resolved to a
        // category. A -1 or out-of-range index leaves the old highlight in place.
        mSelectedGreetingCategory?.run {
            mGreetingCategoryAdapter.setSelectedPosition(categoryIndex)
            getGreetings(this)
        }
    }

    private fun getGreetings(categoryName: String) {
        // The adapter gets the category name before the request is sent.
        mGreetingAdapter.setCategoryName(categoryName)
        mViewModel.getGreetings(categoryName)
    }

    /**
     * This only forwards the value. The label, its color and the sample views change solely
     * through mGreetingSwitchLiveData.
     */
    private fun updateMessageGreetingSwitch(selected: Boolean) {
        mViewModel.updateMessageGreetingSwitch(selected)
    }

    private fun editCustomGreeting(messageGreetingBean: MessageGreetingBean? = null) {
        ARouter.getInstance().build("/message_impl/ui/edit_message_term").run {
            withBoolean("is_greeting", true)
            // A null message_term is passed when adding and the tapped item when editing.
            withSerializable("message_term", messageGreetingBean)
            // Only RESULT_OK results reach the view model. greeting_content is null if the extra
            // is absent and is passed on as is.
            navigation(this@MessageGreetingManagerFragment) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val greetingContent = result.data?.getStringExtra("greeting_content")
                    mViewModel.updateCustomGreetingContent(greetingContent)
                }
            }
        }
    }

    /**
     * 关闭开关，弹tips弹窗
     */
    private fun showCloseSwitchDialog() {
        // The negative button "任性关闭" sends the switch update and then dismisses. The positive
        // button "我再想想" only dismisses, leaving the switch as it was.
        SimpleActionDialog.Builder(requireContext())
            .setContent("关闭后，新开聊天时不会自动发送招呼语，建议保持打开状态")
            .setNegativeButtonText("任性关闭")
            .setPositiveButtonText("我再想想")
            .setActionButtonEccentricity(0.5f)
            .setOnNegativeClickListener { dialog, _ ->
                updateMessageGreetingSwitch(true)
                dialog.dismiss()
            }
            .setOnPositiveClickListener { dialog, _ -> dialog.dismiss() }
            .build()
            .show()
    }
}
