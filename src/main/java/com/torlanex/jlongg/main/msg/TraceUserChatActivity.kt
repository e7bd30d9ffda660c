/*
 * Lets the user send one chat text to a chosen set of recipients taken from the GroupInfoBean list
 * passed in the intent, then closes once every send is acknowledged. Text templates come from
 * TraceUserChatViewmodel and are cycled into the input. The send button validates the selection
 * and the text, then asks the view model for a sensitive-word check; only a false result from
 * mWordsCheck starts sending. Each recipient id is mapped back to its GroupInfoBean and sent
 * through the view model. MessageReceiveListener, registered with MessageWebSocketManager, counts
 * successful ACTION_SEND replies through removeLocalTraceUser, sharing selectUserId and
 * traceUserCount with the send loop.
 */
package com.torlanex.jlongg.main.msg

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ActivityChatTraceUserChatBinding
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.socket.MessageWebSocketClient
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.jz.basic.tools.ThemeUtils
import com.jz.common.interfaci.i.SocketMessageReceiveListener
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.extension.navigation
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import java.lang.ref.WeakReference

/**
 * 追聊消息
 */
class TraceUserChatActivity : BasicActivity<TraceUserChatViewmodel>() {
    /**
     * Templates from followUserChatText; stays null until a non-empty list arrives, so changeText
     * does nothing before then.
     */
    private var traceUserText: List<String>? = null
    private var traceUserCount = 0 //记录追聊成功的人数
    private var mViewBinding: ActivityChatTraceUserChatBinding? = null
    private var groupInfoList: MutableList<GroupInfoBean>? = null
    /**
     * Index of the next template changeText will show; it wraps to 0 once it reaches the list
     * size.
     */
    private var traceTextIndex = 0
    private var messageReceiveListener: MessageReceiveListener? = null
    private var allUserUid: ArrayList<String> = ArrayList()//所有可选择追聊的牛人
    private var selectUserId = ArrayList<String>() //已选择的牛人
    /**
     * First template placed in the input; backPage closes without asking only while the input
     * still equals it.
     */
    private var defaultStr: String = ""
    /**
     * Upper limit on selected recipients per send, checked in the send handler.
     */
    private var maxCount = 100


    override fun createViewModel(): TraceUserChatViewmodel {
        return ViewModelProvider(this).get(TraceUserChatViewmodel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityChatTraceUserChatBinding.inflate(layoutInflater)
        setContentView(mViewBinding!!.root)
        this.initStatusBar()
        this.getIntentData()
        this.initView()
        this.initData()
        this.registerReceiver()
    }

    private fun getIntentData() {
        // A missing or differently typed extra leaves groupInfoList null and allUserUid empty, so
        // the picker gets no candidates and sends find no matching group.
        groupInfoList = intent.getSerializableExtra("groupInfoList") as? ArrayList<GroupInfoBean>
        allUserUid = ArrayList(groupInfoList?.map { it.beUid.toString() } ?: emptyList())
    }

    private fun initStatusBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.scaffold_fg_light_1)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.scaffold_fg_light_1)
                .navigationBarDarkIcon(true)
                .fitsSystemWindows(true)
                .init()
    }

    private fun registerReceiver() {
        messageReceiveListener = MessageReceiveListener(WeakReference(this))
        // The predicate accepts only ACTION_SEND; the listener holds the activity weakly and is
        // unregistered in onDestroy.
        MessageWebSocketManager.getInstance().registerReceiver(messageReceiveListener) { action ->
            action == MessageWebSocketClient.ACTION_SEND
        }
    }

    private fun unRegisterReceiver() {
        MessageWebSocketManager.getInstance().unregisterReceiver(messageReceiveListener)
        messageReceiveListener = null
    }

    private fun initView() {
        setTraceNumText(0)
        mViewBinding!!.flBack.setOnClickListener {
            backPage()
        }

        mViewBinding!!.tvSelectUser.setOnClickListener {
            //推到牛人选择页面
            selectWorkerEntity()
        }

        mViewBinding!!.tvChange.setOnClickListener {
            changeText()
        }

        mViewBinding!!.btnSend.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("/follow/up/page", "发送", 2, "main")
            // Checks run in order: no recipients, more than maxCount, then empty text. The first
            // failing check shows a toast and stops; for example, 101 selected ids with maxCount
            // 100 stop at the second check.
            if (selectUserId.size == 0) {
                showShortToast("请选择追聊的牛人", -2)
                return@setOnClickListener
            }
            if (selectUserId.size > maxCount) {
                showShortToast("每次最多只能向${maxCount}位牛人发送追聊信息，调整调整目标～", -2)
                return@setOnClickListener
            }
            if (mViewBinding!!.ivMessage.text.isNullOrEmpty()) {
                showShortToast("请输入群发内容", -2)
                return@setOnClickListener
            }
            // 发送内容检测敏感词汇
            mViewModel.sensitiveWordCheck(mViewBinding!!.ivMessage.text.toString())
        }
        mViewBinding!!.ivMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //监听事件
                val charSequence = s?.toString() ?: ""
                // The counter shows the current length against a fixed 100, independent of
                // maxCount.
                mViewBinding!!.tvTextNum.text = "${charSequence.length}/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun initData() {
        //查询追聊信息接口
        mViewModel.getUserFollowChatText()
        //已选择的牛人
        mViewModel.followUserWorker.observe(this) { beanList ->
            setTraceNumText(beanList.size)
        }
        //获取追聊的文案
        mViewModel.followUserChatText.observe(this) { textList ->
            if (textList.isNullOrEmpty()) return@observe
            traceUserText = textList
            // Showing the first template here also sets defaultStr, because defaultStr is still
            // empty at that point.
            changeText()
        }
        // A true result means the text was flagged. Only false leads to sendTraceUserMessage, so
        // each send depends on this observer firing after a check.
        mViewModel.mWordsCheck.observe(this) { bool ->
            if (bool) {
                showShortToast("您发送的内容包含敏感词，暂不支持发送", -2)
            } else sendTraceUserMessage()
        }
    }

    //选择牛人
    private fun selectWorkerEntity() {
        AppMarKEventUtil.initialize().clickButton("/follow/up/page", "选择牛人", 1, "main")
        // Passes the current selection as BEAN and all candidates as BEAN1. The result replaces
        // the selection only when it is RESULT_OK with data.
        ARouter.getInstance()
                .build("/message/select/user")
                .withStringArrayList("BEAN", selectUserId)
                .withStringArrayList("BEAN1", allUserUid)
                .navigation(this) { result ->
                    if (result != null && result.resultCode == Activity.RESULT_OK && result.data != null) {
                        val data = result.data
                        // A result without a BEAN list clears the selection to empty.
                        selectUserId = data?.getStringArrayListExtra("BEAN") ?: ArrayList()
                        setTraceNumText(selectUserId.size)
                    }
                }
    }

    private fun backPage() {
        // The confirmation dialog is skipped only when a template was shown and the input is
        // unchanged from it. With no templates, defaultStr stays empty and the dialog always
        // appears.
        if (!TextUtils.isEmpty(defaultStr) && !TextUtils.equals(defaultStr, "")) {
            if (TextUtils.equals(defaultStr, mViewBinding!!.ivMessage.text.toString())) {
                finish()
                return
            }
        }
        SimpleActionDialog.Builder(this)
                .setContent("您的追聊消息还未发送，确定返回吗？")
                .setNegativeButtonText("直接返回")
                .setPositiveButtonText("继续发送")
                .setActionButtonEccentricity(0.5f)
                .setOnNegativeClickListener { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .setOnPositiveClickListener { dialog, _ ->
                    dialog.dismiss()
                }
                .build().show()
    }

    // 依次切换追聊文案，首次设置时记录默认文案
    private fun changeText() {
        if (!traceUserText.isNullOrEmpty()) {
            // With three templates, successive calls show index 0, 1 and 2. The index then reaches
            // 3, resets to 0, and the first template appears again.
            if (traceTextIndex >= traceUserText!!.size) traceTextIndex = 0
            mViewBinding!!.ivMessage.setText(traceUserText!![traceTextIndex])
            traceTextIndex++
            mViewBinding!!.tvTextNum.text = "${mViewBinding!!.ivMessage.text?.length}/100"
            // Only the first template shown is remembered; later switches leave defaultStr
            // unchanged.
            if (TextUtils.isEmpty(defaultStr) || TextUtils.equals("", defaultStr)) defaultStr = mViewBinding!!.ivMessage.text.toString()
        }
    }

    // 发送追聊内容
    private fun sendTraceUserMessage() {
        // Sending is refused while the web socket client reports that it is not connected.
        if (!MessageWebSocketManager.getInstance().webSocketClient.mConnected) {
            showShortToast("请检查你的网络连接", -2)
            return
        }
        showShortToast("追聊信息陆续发送中...", 1)
        // Reset so that removeLocalTraceUser counts acknowledgements for this send round only.
        traceUserCount = 0
        for (worker in selectUserId) {
            // Every post uses the same 200 ms delay, so all sends run together about 200 ms after
            // the loop rather than one after another. Each send reads the input text at the moment
            // it runs.
            mViewBinding!!.root.postDelayed({
                sendTraceMessage(worker)
            }, 200L)
        }

    }

    private fun sendTraceMessage(beUserIds: String) {
        // Recipient ids are compared with beUid as strings; when nothing matches, sendMessage
        // receives null as the group.
        val list: List<GroupInfoBean> = groupInfoList?.filter {
            it.beUid?.toString() == beUserIds
        } ?: emptyList()
        mViewModel.sendMessage(mViewBinding!!.ivMessage.text.toString(), if (list.isNullOrEmpty()) null else list[0])
    }

    fun removeLocalTraceUser(userId: Long) {
        if (userId <= 0) return
        // Called for each successful ACTION_SEND reply. When the count reaches the selection size,
        // for example on the third reply for three recipients, the label shows 0 and the activity
        // closes.
        traceUserCount++
        if (traceUserCount >= selectUserId.size) {
            setTraceNumText(selectUserId.size - traceUserCount)
            showShortToast("您已追聊完所有牛人", 1)
            finish()
        }
    }

    class MessageReceiveListener constructor(private val weakRefActivity: WeakReference<TraceUserChatActivity>) :
            SocketMessageReceiveListener {
        override fun onMessageReceive(success: Boolean?, action: Int?, message: Any?) {
            try {
                // Ignores failed results, other actions and messages that are not
                // JgjMessageInfoPo.
                if (action == null || action != MessageWebSocketClient.ACTION_SEND || success != true) return
                if (message !is JgjMessageInfoPo) return
                val activity = weakRefActivity.get()
                if (activity != null) {
                    // The count update and the view changes are done on the UI thread.
                    activity.runOnUiThread {
                        // Maps the reply back to a recipient through its groupId; replies whose
                        // group is not in groupInfoList are not counted.
                        val beUid = activity.groupInfoList?.find { it.groupId == message.groupId }
                                ?.beUid
                        if (beUid != null) activity.removeLocalTraceUser(beUid)
                    }
                }
            } catch (e: Exception) {
                // Any exception is printed and swallowed, so it does not leave the callback.
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops replies from reaching the listener of a closed activity.
        unRegisterReceiver()
    }

    private fun setTraceNumText(size: Int) {
        // The count is drawn in the theme's primary color after the fixed label.
        mViewBinding!!.tvPersonNum.text = SpanTextHelper()
                .append("可追聊牛人:  ")
                .append(size.toString(), ThemeUtils.getThemeColor(this, R.attr.colorPrimary))
                .build()
        // Zero shows the prompt in color_999999; any other size shows the selected count in
        // color_333333.
        mViewBinding!!.tvSelectUser.text = if (size == 0) "点击选择追聊牛人" else "已选${size}人"
        mViewBinding!!.tvSelectUser.setTextColor(ContextCompat.getColor(this, if (size == 0) R.color.color_999999 else R.color.color_333333))
    }
}
