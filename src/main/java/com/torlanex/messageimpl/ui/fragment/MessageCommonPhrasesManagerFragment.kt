/*
 * Shows the user's custom common phrases as a list where each row can be deleted or edited, and
 * new phrases can be added up to a limit of ten. The view is inflated in onCreateView and the list
 * is wired up in onViewCreated. The list is reloaded from the view model on every onResume.
 * subscribeData observes two view model LiveData streams: one refills the adapter, and the other
 * removes a deleted row by its id. Deletion always passes through a confirmation dialog before the
 * view model is asked to delete.
 */
package com.torlanex.messageimpl.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.torlanex.messageimpl.ui.activity.EditMessageTermActivity
import com.torlanex.messageimpl.ui.adapter.MessageCommonPhrasesManagerAdapter
import com.torlanex.messageimpl.uitls.MessageCommonPhrasesUtils
import com.torlanex.messageimpl.viewmodel.MessageTermsManagerViewModel
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageFragmentCommonPhrasesManagerBinding
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast

// 常用语管理
class MessageCommonPhrasesManagerFragment : BasicFragment<MessageTermsManagerViewModel>() {
    private lateinit var mViewBinding: MessageFragmentCommonPhrasesManagerBinding
    /**
     * Created on first use without locking, so it should only be touched from the main thread.
     */
    private val mAdapter: MessageCommonPhrasesManagerAdapter by lazy(LazyThreadSafetyMode.NONE) { MessageCommonPhrasesManagerAdapter() }
    
    override fun createViewModel(): MessageTermsManagerViewModel {
        return ViewModelProvider(this).get(MessageTermsManagerViewModel::class.java)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        mViewBinding = MessageFragmentCommonPhrasesManagerBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
    
    // 刷新数据放到可见周期做
    override fun onResume() {
        super.onResume()
        // Reloading here, not once at creation, means the list reflects changes made in
        // EditMessageTermActivity after the user returns.
        initData()
    }
    
    private fun initView() {
        mViewBinding.rvCommonPhrases.also {
            it.adapter = mAdapter
            // 点击删除 || 点击编辑
            it.attachOnItemClickListener(
                intArrayOf(R.id.tv_item_delete, R.id.tv_item_edit)
            ) { itemView, position, view ->
                val item = mAdapter.getItemOrNull(position)
                
                // item is null when position has no row; delete then passes a null id and edit
                // passes a null item.
                if ( view.id == R.id.tv_item_delete ) {
                    //删除
                    showDeleteDialog(item?.commonPhraseId)
                } else if (view.id == R.id.tv_item_edit){
                    // 编辑
                    EditMessageTermActivity.startEditCommonPhrase(requireActivity(), item)
                }
                true
            }
        }
        
        // 新建常用语
        mViewBinding.tvAdd.setOnClickListener {
            // Counts rows currently in the adapter, so with 10 rows the tap shows a toast and
            // returns before the click is tracked or the editor opens.
            if (mAdapter.itemCount >= 10) {
                JgjCommonToast.instance().showShortToast(context, "最多只能添加10条常用语", -3)
                return@setOnClickListener
            }
            AppMarKEventUtil.initialize().clickButton(
                "/add/message",
                mViewBinding.tvAdd.text.toString(),
                1,
                "main"
            )
            EditMessageTermActivity.startEditCommonPhrase(requireActivity())
        }
    }
    
    private fun initData() {
        // 获取自定义常用语列表
        mViewModel.getCustomCommonPhrases()
    }
    
    override fun subscribeData() {
        super.subscribeData()
        // 监听自定义常用语
        mViewModel.mCommonPhrasesLiveData.observe(this) {
            // These two visibilities are always opposite: an empty list hides the list and shows
            // the empty image.
            mViewBinding.rvCommonPhrases.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            mViewBinding.ivEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            mAdapter.addNewDataList(it)
        }
        
        // 删除成功
        mViewModel.mDeleteCommonPhraseSucceedLiveData.observe(this) {commonPhraseId ->
            val size = mAdapter.data.indexOfFirst { it.commonPhraseId == commonPhraseId }
            // -1 means no row has that id, for example when it was already removed, so nothing is
            // removed, flagged or toasted.
            if (size != -1) {
                mAdapter.removeAt(size)
                // 设置删除事件
                MessageCommonPhrasesUtils.setMEditedCommonPhrase(true)
                JgjCommonToast.instance().showShortToast(requireContext(), "删除成功", 1)
            }
        }
    }
    
    private fun showDeleteDialog(commonPhraseId: Int?) {
        // The negative button carries the confirm text and is the only one that deletes; the
        // positive button just closes.
        SimpleActionDialog.Builder(requireContext())
            .setContent("确定要删除所选常用语吗？")
            .setNegativeButtonText("确认删除")
            .setPositiveButtonText("我再想想")
            .setActionButtonEccentricity(0.5f)
            .setOnNegativeClickListener { dialog, view ->
                dialog.dismiss()
                // A null id is sent as 0.
                mViewModel.deleteCommonPhrase(commonPhraseId ?: 0)
            }.setOnPositiveClickListener { dialog, view ->
                dialog.dismiss()
            }.build().show()
    }
}
