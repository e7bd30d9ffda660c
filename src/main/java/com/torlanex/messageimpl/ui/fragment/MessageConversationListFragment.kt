package com.torlanex.messageimpl.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.messageimpl.databinding.MessageFragmentConversationListBinding
import com.jz.messageimpl.databinding.MessageItemConversationBinding
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.helper.GetSingleChatHelper
import com.torlanex.messageimpl.uitls.MessageWeakenConfigUtil

/**
 * One tab of the message page: the conversations it is given, each with its name, last message and
 * unread count. With [ARG_ONLY_UNREAD] it keeps only conversations with unread messages.
 */
class MessageConversationListFragment : Fragment(), IMessageConversationChildExternal {

    private var binding: MessageFragmentConversationListBinding? = null
    private val adapter = ConversationAdapter()
    private var allConversations: List<GroupInfoBean> = emptyList()
    private val unreadListeners = mutableListOf<(Int, Int) -> Unit>()
    private var daysAgoCount = 0
    /** The weakened-reminder switch (as the message settings keep it): on, old conversations are shown weakened. */
    private var weakenOn = MessageWeakenConfigUtil.getWeakenSwitch()

    private val onlyUnread get() = arguments?.getBoolean(ARG_ONLY_UNREAD) == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = MessageFragmentConversationListBinding.inflate(inflater, container, false)
        b.rvConversation.layoutManager = LinearLayoutManager(requireContext())
        b.rvConversation.adapter = adapter
        binding = b
        showList()
        return b.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun setCurrentTabConversationList(isFilter: Boolean, list: ArrayList<GroupInfoBean>?) {
        if (!isFilter) allConversations = list.orEmpty()
        adapter.items = list.orEmpty().filter { !onlyUnread || (it.unreadNum ?: 0) > 0 }
        showList()
        unreadListeners.forEach { tellUnread(it) }
    }

    /** Tells [listener] the muted conversations with unread messages (dots) and the other unread messages. */
    private fun tellUnread(listener: (Int, Int) -> Unit) {
        val muted = allConversations.count { (it.unreadNum ?: 0) > 0 && it.isNoDisturbed == 1 }
        val unread = allConversations.filter { it.isNoDisturbed != 1 }.sumOf { it.unreadNum ?: 0 }
        listener(muted, unread)
    }

    /** The listener hears the counts of the list shown now, then of each new one. */
    override fun addOnTabUnreadStatusListener(listener: (unReadMarkDotCount: Int, uReadMessageCount: Int) -> Unit) {
        unreadListeners.add(listener)
        tellUnread(listener)
    }

    override fun updateDaysAgoCount(daysAgoCount: Int) {
        this.daysAgoCount = daysAgoCount
        adapter.notifyDataSetChanged()
    }

    override fun clearConversationList() = setCurrentTabConversationList(false, null)

    override fun getAllTabConversationList(): List<GroupInfoBean> = allConversations

    override fun updateReminderSwitchStatus(isOpen: Boolean) {
        weakenOn = isOpen
        adapter.notifyDataSetChanged()
    }

    override fun locateUnreadConversation() {
        val rv = binding?.rvConversation ?: return
        val first = (rv.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
        val items = adapter.items
        val next = (items.indices.firstOrNull { it > first && (items[it].unreadNum ?: 0) > 0 }
            ?: items.indices.firstOrNull { (items[it].unreadNum ?: 0) > 0 }) ?: return
        rv.scrollToPosition(next)
    }

    private fun showList() {
        val b = binding ?: return
        adapter.notifyDataSetChanged()
        b.tvEmpty.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Whether the conversation's last message is older than the weakening days while the switch is on. */
    private fun weakened(bean: GroupInfoBean): Boolean {
        if (daysAgoCount <= 0 || !weakenOn) return false
        val sent = bean.lastMessageInfo?.sendTime ?: bean.createTime ?: return false
        val millis = if (sent.toString().length == 10) sent * 1000 else sent
        return System.currentTimeMillis() - millis > daysAgoCount * 86_400_000L
    }

    private inner class ConversationAdapter : RecyclerView.Adapter<ConversationAdapter.Holder>() {
        var items: List<GroupInfoBean> = emptyList()

        inner class Holder(val item: MessageItemConversationBinding) : RecyclerView.ViewHolder(item.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(MessageItemConversationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val bean = items[position]
            holder.item.tvName.text = bean.groupName.orEmpty()
            holder.item.tvLastMessage.text = bean.lastMessageInfo?.msgText.orEmpty()
            val unread = bean.unreadNum ?: 0
            holder.item.tvUnread.text = unread.toString()
            holder.item.tvUnread.visibility = if (unread > 0) View.VISIBLE else View.GONE
            holder.item.root.alpha = if (weakened(bean)) 0.5f else 1f
            // a tap opens the conversation's chat page
            holder.item.root.setOnClickListener {
                GetSingleChatHelper.create("/chat/message", bean.groupId ?: return@setOnClickListener)
            }
        }
    }

    companion object {
        const val ARG_ONLY_UNREAD = "only_unread"

        fun newInstance(onlyUnread: Boolean) = MessageConversationListFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_ONLY_UNREAD, onlyUnread) }
        }
    }
}
