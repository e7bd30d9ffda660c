/*
 * Screen for picking people to add to a team. It shows a horizontal strip of people already picked
 * and a vertical, searchable list of recent contacts, and it offers three more ways to add people:
 * from the phone's contacts, by a WeChat invite QR code, or by hand through a dialog. The view
 * model holds the state in LiveData. This activity observes that state, renders it, and sends
 * clicks back to view-model methods. Every exit sets RESULT_OK with the group id, and it also
 * carries the selected list when people were added to the team.
 */
package com.torlanex.jlongg.account.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.result.ARouterActivityResultApi
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.account.adapter.ContactsCubeAdapter
import com.torlanex.jlongg.account.adapter.SelectableContactsAdapter
import com.torlanex.jlongg.account.dialog.AddPersonFromWeChatDialog
import com.torlanex.jlongg.account.itemdecoration.ContactsTagsItemDecoration
import com.torlanex.jlongg.account.model.dto.AddPersonWechatQrcodePayload
import com.torlanex.jlongg.account.viewmodel.AddPersonToTeamViewModel
import com.torlanex.jlongg.databinding.ActivityAddPersonToTeamBinding
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.dialog.DiaLogAddMember
import com.torlanex.jlongg.main.util.RoleChangeUtils
import com.torlanex.jlongg.main.util.ShareUtil
import com.torlanex.jlongg.main.util.recyclerview.SimpleSpaceDecoration
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.KeyBoardUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.strokeText
import java.util.regex.Matcher
import java.util.regex.Pattern

class AddPersonToTeamActivity : BasicActivity<AddPersonToTeamViewModel>() {

    /**
     * Inflated in onCreate before any other step runs. The observers, the listeners and onDestroy
     * all read it, so it must be set first.
     */
    private lateinit var mViewBinding: ActivityAddPersonToTeamBinding

    /**
     * Shows the picked people, with one extra trailing item (addList) that acts as the add button.
     */
    private val mSelectedPersonAdapter = ContactsCubeAdapter()
    private val mRecentPersonAdapter = SelectableContactsAdapter()

    /**
     * A marker item, built once in initAddItemData. It is appended to the end of every non-empty
     * selected list and removed again before the list is recounted.
     */
    private var addList: TaxJgjAddrList? = null

    private var mAddPersonByHandDialog: DiaLogAddMember? = null
    private var mAlphaAnimation: AlphaAnimation? = null
    /**
     * Set when the share flow leaves this screen. onResume reads it once to show the invitation
     * toast, then clears it.
     */
    private var mLeaveForShare: Boolean = false

    // 对象创建
    override fun createViewModel(): AddPersonToTeamViewModel {
        // Scoped to this activity, so the view model and its LiveData survive configuration
        // changes.
        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this, factory).get(AddPersonToTeamViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityAddPersonToTeamBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        // Runs before observeData and initializeData, so the view model already has the ids and
        // the fixed list when loadRecentPerson first runs.
        readExtra(intent)

        initializeUi()
        // Must come before observeData, because the selected-person observer dereferences addList
        // with !!.
        initAddItemData()
        initAlphaAnimation()
        observeData()
        initializeData()

        setViewListener()
    }

    // 生命周期
    override fun onResume() {
        super.onResume()
        AppMarKEventUtil.initialize().visitPageRecord(
            "/user/project/member/add",
            RoleChangeUtils.getChangeRole(UclientApplication.getRolerInt()),
            false
        )

        // Runs only once after a share, because the flag is reset right after the toast.
        if (mLeaveForShare) {
            JgjCommonToast.instance().showLongToast(this, "邀请已发出，返回上一页可查看工友加入情况", 1)
            mLeaveForShare = false
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only rewrites the view-model fields from the new intent. The recent list is not reloaded
        // here.
        readExtra(intent)
    }

    // 需要初始化的 UI
    private fun initializeUi() {
        mViewBinding.rvSelectedPerson.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mViewBinding.rvSelectedPerson.adapter = mSelectedPersonAdapter
        mViewBinding.rvSelectedPerson.addItemDecoration(SimpleSpaceDecoration(4f.dp))

        mViewBinding.rvRecentPerson.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mViewBinding.rvRecentPerson.adapter = mRecentPersonAdapter
        mViewBinding.rvRecentPerson.addItemDecoration(ContactsTagsItemDecoration())

        mViewBinding.evRecent.emptyTips = "未查询到相关数据~"
        // Hidden until the recent-person observer reports an empty list.
        mViewBinding.evRecent.visibility = View.GONE

        // 对输入进行过滤
        val regexEmoji = "[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]"
        val patternEmoji: Pattern = Pattern.compile (
            regexEmoji,
            Pattern.UNICODE_CASE
        )
        // If any character of the inserted text matches the pattern, the filter returns an empty
        // string. That drops the whole inserted chunk, not just the matching part. Returning null
        // keeps the input unchanged. For example, pasting a long string with one matching
        // character inserts nothing.
        val emojiFilter = InputFilter { source, _, _, _, _, _ ->
            val matcherEmoji: Matcher = patternEmoji.matcher(source)
            if (matcherEmoji.find()) {
                return@InputFilter ""
            }
            return@InputFilter null
        }
        val lengthLimitFilter = InputFilter.LengthFilter(20)
        // Filters run in array order, so the pattern check comes before the 20-character cap.
        val filters = arrayOf(emojiFilter, lengthLimitFilter)
        mViewBinding.csetcSearchPerson.filters = filters

        // 给定的字体描边
        mViewBinding.tvAddFromPhoneContact.strokeText(0.6F)
        mViewBinding.tvAddFromWechat.strokeText(0.6F)
        mViewBinding.tvAddByHand.strokeText(0.6F)
    }

    // 初始化添加按钮
    private fun initAddItemData() {
        addList = TaxJgjAddrList()
        addList!!.uid = "-999"
        // Both identifiers are set so that this item stays distinct from real people in
        // contains/remove checks and in the adapter.
        addList?.id = -999
    }

    // 观察数据
    private fun observeData() {
        // 已选择列表
        mViewModel?.selectedPerson?.observe(this) { list ->
            val data: ArrayList<TaxJgjAddrList>? = list?.let { ArrayList(it) }
            // The observer works on a copy, so adding or removing the marker never touches the
            // LiveData's own list. Any stale marker is removed first, so it appears only once, at
            // the end.
            if (addList != null && data != null && data.contains(addList)) {
                data.remove(addList)
            }
            mViewBinding.viewMask.visibility = View.GONE
            // An empty selection hides the strip and stops the hint animation. Otherwise the
            // marker is appended as the last cell.
            if (data.isNullOrEmpty()) {
                mViewBinding.llPlateSelectedPerson.visibility = View.GONE
                stopAlphaAnimation()
            } else {
                mViewBinding.llPlateSelectedPerson.visibility = View.VISIBLE
                // For example, two picked people make a list of three cells, so setActionText
                // receives 2. An empty list gives -1 and a null list gives 0, and both fall
                // through to the label chosen by the caller.
                data.add(addList!!)
            }
            // 末尾的添加按钮不计入人数
            setActionText(data?.size?.minus(1) ?: 0, intent?.getStringExtra(ARG_CALLER))

            mSelectedPersonAdapter.submitList(data)
        }

        // 常用联系人列表
        mViewModel?.recentPerson?.observe(this) { list ->
            mRecentPersonAdapter.submitData(list)
            // The empty view follows the filtered list, so a search with no hits shows it too.
            if (list.isNullOrEmpty()) {
                mViewBinding.evRecent.visibility = View.VISIBLE
            } else {
                mViewBinding.evRecent.visibility = View.GONE
            }

        }

        // 关键字
        mViewModel?.recentPersonKey?.observe(this) { key ->
            // 通过 Key 设置高亮显示
            mRecentPersonAdapter.submitHighlight(key)
        }

        // 二维码链接
        mViewModel?.addPersonWechatQrcodeLive?.observe(this) { payload ->
            payload?.run {
                // The dialog method consumes the payload first, so the dialog is not shown again
                // when the observer fires again.
                showAddPersonFormWeChatDialog(this)
            }
        }

        // 添加到班组
        mViewModel?.addPersonToTeamLive?.observe(this) { list ->
            list?.run {
                // Arrives after addPersonToTeam finishes, and the activity then returns the list
                // and closes.
                resultSelected(ArrayList(list))
            }
        }

        // Fires after a hand-entered person is saved. The recent list is reloaded, the new person
        // is selected, the event is consumed so it is not replayed, and the dialog closes.
        mViewModel?.addPersonToRecentLive?.observe(this) { target ->
            target?.let {
                // 新增人员到常用联系人列表后，刷新常用人员，并关闭手动添加对话框
                mViewModel?.loadRecentPerson()
                mViewModel?.appendSelected(listOf(it))

                mViewModel?.consumeAddPersonToRecent()
                mAddPersonByHandDialog?.dismiss()
            }
        }
    }

    // 初始化数据
    private fun initializeData() {
        mViewModel?.loadRecentPerson()
    }

    // 透明度动画
    private fun initAlphaAnimation() {
        // Fades the mask from opaque to invisible over 1000 ms. A repeatCount of 3 means four runs
        // in total. fillAfter keeps the mask at zero alpha when the animation ends.
        mAlphaAnimation = AlphaAnimation(1.0f, 0.0f)
            .apply {
                duration = 1000
                repeatCount = 3
                fillAfter = true
            }
    }

    // 开启透明度动画
    private fun startAlphaAnimation() {
        // The mask is made visible before animating. stopAlphaAnimation and the selected-person
        // observer hide it again.
        mViewBinding.viewMask.visibility = View.VISIBLE
        mViewBinding.viewMask.startAnimation(mAlphaAnimation)
    }

    // 关闭透明度动画
    private fun stopAlphaAnimation() {
        // Cancels the animation and also clears it from the view, so fillAfter leaves no faded
        // state behind.
        mAlphaAnimation?.cancel()
        mViewBinding.viewMask.clearAnimation()
        mViewBinding.viewMask.visibility = View.GONE
    }

    // 设置监听
    private fun setViewListener() {
        // The top-bar back button returns only the group id and no selection, the same as
        // onBackPressed.
        mViewBinding.topBar.navbarLeftLayoutView?.setOnClickListener { view ->
            Tracker.onClick(view)
            val intent = Intent().apply {
                putExtra(ARG_GROUP_ID, mViewModel?.mGroupId)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        mViewBinding.csetcSearchPerson.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            // Every edit re-filters the recent list through the view model. Any non-blank text
            // shows the cancel button and stops the hint animation.
            override fun afterTextChanged(s: Editable?) {
                // 通过关键字筛选人员
                mViewModel?.searchRecentPerson(s?.toString())
                // 取消按钮
                if (s?.toString().isNullOrBlank()) {
                    mViewBinding.btCancelSearch.visibility = View.GONE
                } else {
                    mViewBinding.btCancelSearch.visibility = View.VISIBLE
                    stopAlphaAnimation()
                }
            }
        })

        // 选中的人员列表的删除逻辑
        mViewBinding.rvSelectedPerson.attachOnItemClickListener(intArrayOf()) { _, position, _ ->
            when (position) {
                (mSelectedPersonAdapter.currentList.size - 1) -> {
                    // 动画提醒
                    startAlphaAnimation()
                }
                in 0 until mSelectedPersonAdapter.currentList.size -> {
                    // The when checks the last position first, so tapping the trailing add cell
                    // only plays the hint animation. Only earlier positions reach this branch and
                    // remove that person.
                    mSelectedPersonAdapter.currentList[position]?.let {
                        // 移除选定人员
                        mViewModel?.removeSelectedPerson(it)
                    }
                }
            }
            true  // We have consumed the event.
        }

        // 常用联系人列表
        mViewBinding.rvRecentPerson.attachOnItemClickListener(intArrayOf()) { _, position, _ ->
            val browse = mRecentPersonAdapter.getItem(position)
            // Items not marked clickable ignore taps. flipSelectedPerson toggles a person in or
            // out of the selection.
            if (browse?.isIs_clickable == true) {
                // 选择可标记的数据
                mViewModel?.flipSelectedPerson(browse)
            }
            true  // We have consumed the event.
        }

        // 添加方式
        mViewBinding.llAddFromPhoneContact.setOnClickListener(this::onViewClick)
        // All four add/confirm controls and the cancel-search button go through onViewClick, which
        // dispatches on the view id.
        mViewBinding.llAddFromWechat.setOnClickListener(this::onViewClick)
        mViewBinding.llAddByHand.setOnClickListener(this::onViewClick)
        mViewBinding.btAction.setOnClickListener(this::onViewClick)

        // 取消搜索
        mViewBinding.btCancelSearch.setOnClickListener(this::onViewClick)
    }

    // 设置底部 Button 的文字
    private fun setActionText(size: Int, caller: String?) {
        // A positive count always wins. With nothing picked, the label depends on the caller
        // extra, and an unknown or missing caller falls back to the plain team label.
        if (size > 0) {
            mViewBinding.btAction.text = "添加到班组($size)"
        } else {
            when (caller) {
                CALLER_RECORD_WORK -> {
                    mViewBinding.btAction.text = "开始记工"
                }
                CALLER_RECORD_MONEY -> {
                    mViewBinding.btAction.text = "开始记账"
                }
                else -> {
                    mViewBinding.btAction.text = "添加到班组"
                }
            }
        }
    }

    // 从 Intent 获取参数
    private fun readExtra(intent: Intent?) {
        try {
            // A missing extra or a null intent passes null. An extra that is not a list throws
            // ClassCastException, and the catch swallows it, so setFixedRecentPerson is not called
            // at all.
            val fixed = intent?.getSerializableExtra(ARG_FIXED) as ArrayList<TaxJgjAddrList>?
            mViewModel?.setFixedRecentPerson(fixed)
        } catch (argue: Exception) {
            // 参数类型不符时忽略
        }
        if (intent != null) {
            // Each field is overwritten even when its extra is absent, so a new intent without a
            // key sets that field to null.
            mViewModel?.mGroupId = intent.getStringExtra(ARG_GROUP_ID)
            mViewModel?.mProId = intent.getStringExtra(ARG_PROJECT_ID)
            mViewModel?.mClassType = intent.getStringExtra(ARG_CLASS_TYPE)
            mViewModel?.mCaller = intent.getStringExtra(ARG_CALLER)
            mViewModel?.mProjectName = intent.getStringExtra(ARG_PROJECT_NAME)
        }
    }

    // 添加到班组
    private fun resultSelected(selected: ArrayList<TaxJgjAddrList>) {
        val intent = Intent().apply {
            // Returns the chosen people together with the group id, then closes.
            putExtra(ARG_SELECTED, selected)
            putExtra(ARG_GROUP_ID, mViewModel?.mGroupId)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // 未选择人员时，带回班组 id 并返回
    private fun launchInterface() {
        val intent = Intent().apply {
            putExtra(ARG_GROUP_ID, mViewModel?.mGroupId)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        // Back also reports RESULT_OK, so the caller gets OK from every exit path.
        val intent = Intent().apply {
            putExtra(ARG_GROUP_ID, mViewModel?.mGroupId)
        }
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    // 各种点击事件
    private fun onViewClick(v: View) {
        Tracker.onClick(v)
        when (v.id) {
                mViewBinding.llAddFromPhoneContact.id -> {
                // 手机通讯录
                AppMarKEventUtil.initialize().clickButton("/user/project/member/add","手机通讯录添加", 2, "main")
                // Passes the current selection and the fixed list as ArrayList, the Serializable
                // form that the result handler reads back.
                val intent = Intent(this, ContactsOfPhoneSelectorActivity::class.java).apply {
                    val list: List<TaxJgjAddrList> = mViewModel?.selectedPerson?.value ?: listOf()
                    putExtra(ARG_SELECTED, ArrayList(list))
                    val fixed: List<TaxJgjAddrList> = mViewModel?.fixedPerson?.value ?: listOf()
                    putExtra(ARG_FIXED, ArrayList(fixed))
                }
                // The result is delivered to onContactsOfPhoneSelectorResult.
                ARouterActivityResultApi.registerForActivityResult(this, intent, this::onContactsOfPhoneSelectorResult)
                stopAlphaAnimation()
            }
            mViewBinding.llAddFromWechat.id -> {
                // 微信添加
                AppMarKEventUtil.initialize().clickButton("/user/project/member/add","微信添加", 1, "main")
                stopAlphaAnimation()
                // The QR payload arrives through addPersonWechatQrcodeLive, which opens the WeChat
                // dialog.
                mViewModel?.loadAddPersonWechatQrcode(mViewModel?.mProId)
            }
            mViewBinding.llAddByHand.id -> {
                // 手动添加
                AppMarKEventUtil.initialize().clickButton("/user/project/member/add","手动添加", 3, "main")
                stopAlphaAnimation()
                showAddPersonByHandDialog()
            }
            mViewBinding.btAction.id -> {
                // 底部按钮
                val selected = mViewModel?.selectedPerson?.value
                val list: ArrayList<TaxJgjAddrList> = selected?.run { ArrayList(this) } ?: arrayListOf()

                // With nothing picked, the screen just returns the group id. Otherwise the view
                // model adds the people, and its addPersonToTeamLive result closes the screen
                // through resultSelected.
                if (list.isEmpty()) {
                    launchInterface()
                } else {
                    mViewModel?.addPersonToTeam(list)
                }
            }
            mViewBinding.btCancelSearch.id -> {
                // Clears the search text, which triggers afterTextChanged and resets the filter,
                // then hides the keyboard.
                mViewBinding.csetcSearchPerson.clearEditText()
                mViewBinding.csetcSearchPerson.editText?.run {
                    KeyBoardUtils.closeKeybord(this, mViewBinding.root.context)
                }
            }
        }
    }

    // 微信分享
    private fun showShareDialog() {
        val map = hashMapOf<String, String?>().apply {
            put("pro_id", mViewModel?.mProId)
            put("pro_name", mViewModel?.mProjectName)
        }
        // The flag is set after share() is called, so the toast appears when this screen resumes.
        ShareUtil.getInstance().share(this, "wx-add-group-member", map)

        // 已发出邀请
        mLeaveForShare = true
    }

    // 从通讯录获取联系人
    private fun onContactsOfPhoneSelectorResult(result: ActivityResult?) {
        // Any other result code, or a null result, leaves the screen unchanged.
        if (result?.resultCode == RESULT_OK) {
            // 刷新列表
            mViewModel?.loadRecentPerson()

            // 获取所有选定对象
            try {
                result.data?.getSerializableExtra(ARG_SELECTED)?.run {
                    @Suppress("UNCHECKED_CAST")
                    mViewModel?.appendSelected((this as ArrayList<TaxJgjAddrList?>).filterNotNull())
                }
            } catch (argue: Exception) { }
        }
    }

    // 通过微信添加
    private fun showAddPersonFormWeChatDialog(payload: AddPersonWechatQrcodePayload) {
        // Consumed before the dialog is built, so the LiveData does not reopen the dialog.
        mViewModel?.consumeAddPersonWeChatQrcode()
        AddPersonFromWeChatDialog.Builder { AddPersonFromWeChatDialog(this@AddPersonToTeamActivity) }
            .setProjectName(mViewModel?.mProjectName)
            .setQrcodeLink(payload.buffer)
            .setOnDialogViewClickListener { popup, view ->
                if (popup is AddPersonFromWeChatDialog) {
                    when (view.id) {
                        popup.personFromWechatViewBinding.ibClose.id -> {
                            AppMarKEventUtil.initialize().clickButton("/user/project/member/add","关闭", 5, "popup")
                            popup.dismissPopup()

                            // Closing the dialog also shows the invitation toast, the same text
                            // that onResume shows after a share.
                            JgjCommonToast.instance().showLongToast(this, "邀请已发出，返回上一页可查看工友加入情况", 1)
                        }
                        // The icon and the button share one action.
                        popup.personFromWechatViewBinding.ibShareToWechatFriend.id,
                        popup.personFromWechatViewBinding.btShareToWechatFriend.id -> {
                            AppMarKEventUtil.initialize().clickButton("/user/project/member/add","分享给微信好友", 4, "popup")
                            // 使用特定的分享栏目
                            showShareDialog()
                            // 关闭弹窗
                            popup.dismissPopup()
                        }
                    }
                }
            }.build().run {
                show()
                // Logs the modal view only after show() is called.
                AppMarKEventUtil.initialize().showModal("/user/project/member/add","永久免费用 数据免费存")
            }
    }

    // 手动添加
    private fun showAddPersonByHandDialog() {
        // Any dialog still showing is dismissed before a new instance replaces the field, so at
        // most one is open.
        if (mAddPersonByHandDialog?.isShowing == true) {
            mAddPersonByHandDialog?.dismiss()
        }
        mAddPersonByHandDialog = DiaLogAddMember(this, "添加成员",false).apply {
            setListener { phone, name, head_pic, uid ->
                val target = TaxJgjAddrList().apply {
                    this.uid = uid
                    real_name = name
                    this.head_pic = head_pic
                    telephone = phone
                }

                // Duplicates are checked against recentPersonSourceLive rather than the list shown
                // in the adapter.
                val present = mViewModel?.recentPersonSourceLive?.value
                val (differ, match) = diffCheck(target, present)

                // Levels 0 and 1 mean the phone number already exists: the person is selected, the
                // list scrolls to them, and the dialog closes. Levels 2 and 3 are name clashes, so
                // the dialog stays open for the user to edit the name. Any higher level, including
                // Int.MAX_VALUE for an empty list, saves the new person.
                if (differ == 0 || differ == 1) {
                    JgjCommonToast.instance().showShortToast(this@AddPersonToTeamActivity, "该用户已存在", -3)
                    focusAndSelect(match)
                    mAddPersonByHandDialog?.dismiss()
                } else if (differ == 2 || differ == 3) {
                    JgjCommonToast.instance().showShortToast(this@AddPersonToTeamActivity, "中国太大，重名的人太多了，加个备注吧！如：王杰（大）", -3)
                } else {
                    mViewModel?.addPersonToRecent(target)
                }
            }
            show()
        }
    }

    /**
     * Selection goes through the view model by telephone. Scrolling happens only if the adapter
     * finds the item, meaning the position is not negative.
     */
    private fun focusAndSelect(target: TaxJgjAddrList?) {
        // 选中
        mViewModel?.selectPersonByTelephone(target)
        // 滚动
        val position = mRecentPersonAdapter.getPositionByItem(target)
        if (position >= 0) {
            mViewBinding.rvRecentPerson.scrollToPosition(position)
        }
    }

    // 差异检查，返回最相似的等级（数值越小越相似）及对应的人员
    private fun diffCheck(target: TaxJgjAddrList, area: Collection<TaxJgjAddrList>?): Pair<Int, TaxJgjAddrList?> {
        if (area == null) {
            // A null list skips the loop and reports level 3 with no match.
            return Pair(3, null)
        }
        var theTarget: TaxJgjAddrList? = null
        // Starts at Int.MAX_VALUE. recordSimilarity keeps only a strictly lower level, so on ties
        // the first item in the list wins.
        var theTargetSimilarity = Int.MAX_VALUE
        val recordSimilarity: (Int, TaxJgjAddrList) -> Unit = { similarity, card ->
            if (similarity < theTargetSimilarity) {
                theTargetSimilarity = similarity
                theTarget = card
            }
        }
        // Levels when the target has no phone: 2 for the same name, 4 otherwise. Levels when it
        // has a phone: 0 for the same phone and name, 1 for the same phone only, 3 for the same
        // name only, 5 for neither. For example, a list with [same name, other phone] then [same
        // phone, other name] records 3, then 1, and returns 1 with the second item.
        for (item in area) {
            if (target.telephone.isNullOrBlank()) {
                when {
                    TextUtils.equals(target.real_name, item.real_name) -> {
                        // 无手机号，姓名相同
                        recordSimilarity(2, item)
                    }
                    else -> recordSimilarity(4, item)
                }
            } else {
                when {
                    TextUtils.equals(target.telephone, item.telephone) -> {
                        when {
                            TextUtils.equals(target.real_name, item.real_name) -> {
                                // 手机号与姓名均相同
                                recordSimilarity(0, item)
                                // 最优解，跳出循环
                                break
                            } else -> recordSimilarity(1, item)
                        }
                    }
                    TextUtils.equals(target.real_name, item.real_name) -> {
                        // 手机号不同，姓名相同
                        recordSimilarity(3, item)
                    }
                    else -> recordSimilarity(5, item)
                }
            }
        }
        // The returned item is null only when the list was empty or null.
        return Pair(theTargetSimilarity, theTarget)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the mask animation so it does not keep running on a destroyed view.
        mViewBinding.viewMask.clearAnimation()
        mAlphaAnimation?.cancel()
    }

    companion object {
        /**
         * Intent extra keys used both to read the launch intent and to build the result intent.
         */
        const val ARG_FIXED = "arg_fixed"
        const val ARG_SELECTED = "arg_selected"
        const val ARG_GROUP_ID = "arg_group_id"
        const val ARG_PROJECT_ID = "arg_project_id"
        const val ARG_CLASS_TYPE = "arg_class_type"
        const val ARG_PROJECT_NAME = "arg_project_name"

        /**
         * Values of ARG_CALLER that choose the bottom button label when nothing is selected.
         */
        const val CALLER_RECORD_WORK = "caller_record_work"
        const val CALLER_RECORD_MONEY = "caller_record_money"
        const val ARG_CALLER = "arg_caller"
    }
}
