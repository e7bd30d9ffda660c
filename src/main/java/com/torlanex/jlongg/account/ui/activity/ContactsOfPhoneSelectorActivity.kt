/*
 * Lets the user pick contacts from the phone's address book and returns them to the calling
 * screen. Any fixed contacts passed in the intent go to the view model first. The list is then set
 * up and bound to the view model's LiveData, and READ_CONTACTS is requested so the contacts can
 * load. Typing in the search field, tapping rows and tapping the add button all go to the view
 * model. Whenever selectedWithFullInfo emits, the list goes back as the RESULT_OK data and the
 * activity finishes.
 */
package com.torlanex.jlongg.account.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.account.adapter.SelectableContactsAdapter
import com.torlanex.jlongg.account.itemdecoration.ContactsTagsItemDecoration
import com.torlanex.jlongg.account.viewmodel.ContactsOfPhoneSelectorViewModel
import com.torlanex.jlongg.databinding.ActivityConcatsOfPhoneBinding
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.utils.KeyBoardUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.ui.BasicActivity
import java.util.regex.Pattern

/**
 * describe : 通讯录选择类
 */
@Route(path = "/message/Contacts")
class ContactsOfPhoneSelectorActivity : BasicActivity<ContactsOfPhoneSelectorViewModel>() {

    /**
     * Intent extra keys: ARG_FIXED is read from incoming intents, and ARG_SELECTED holds the
     * returned list of TaxJgjAddrList.
     */
    companion object {
        const val ARG_FIXED = "arg_fixed"
        const val ARG_SELECTED = "arg_selected"
    }

    private lateinit var mViewBinding: ActivityConcatsOfPhoneBinding
    /**
     * Created along with the activity, so it exists before initializeUi attaches it and before any
     * observer submits data to it.
     */
    private val mContactsAdapter = SelectableContactsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityConcatsOfPhoneBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        // Runs before initializeData, so the fixed contacts reach the view model before contact
        // loading is requested.
        getExtraArgsFromIntent(intent)

        initializeUi()
        observeData()
        initializeData()
        setViewListener()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only refreshes the fixed contacts; it does not request the permission or reload contacts
        // again.
        getExtraArgsFromIntent(intent)
    }

    override fun createViewModel(): ContactsOfPhoneSelectorViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
                .get(ContactsOfPhoneSelectorViewModel::class.java)
    }

    /**
     * UI 相关的初始化
     */
    private fun initializeUi() {
        mViewBinding.rvContacts.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mViewBinding.rvContacts.addItemDecoration(ContactsTagsItemDecoration())
        mViewBinding.rvContacts.adapter = mContactsAdapter

        mViewBinding.evContacts.setEmptyTips("未查询到相关数据~")
        mViewBinding.evContacts.visibility = View.GONE

        // 添加输入过滤器 - 过滤 emoji 并限制长度
        val pattern = Pattern.compile(
                "[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE)
        mViewBinding.csetcSearchPerson.filters = arrayOf(
                // emoji filter
                InputFilter { source, start, end, dest, dstart, dend ->
                    val matcher = pattern.matcher(source)
                    // Returning an empty string throws away the whole inserted chunk, and null
                    // keeps it unchanged. If a paste of three characters contains one match, none
                    // of the three are inserted.
                    if (matcher.find()) "" else null
                },
                // length filter
                InputFilter.LengthFilter(20)
        )
    }

    private fun observeData() {
        // 当展示的数据源发生了变化时，触发该回调
        mViewModel?.contactsDisplayLive?.observe(this, { pair ->
            mContactsAdapter.submitData(pair?.second)
            // The first value of the pair tells the list to jump back to the top, for example
            // after a new search result replaces the old one.
            if (pair?.first == true) {
                mViewBinding.rvContacts.scrollToPosition(0)
            }
            // The empty view shows only when the submitted list is non-null and has no items.
            if (pair.second?.isEmpty() == true) {
                mViewBinding.evContacts.visibility = View.VISIBLE
            } else {
                mViewBinding.evContacts.visibility = View.GONE
            }
        })
        // 当选择的人员发生了变化时，触发该回调
        mViewModel?.contactsSelectedLive?.observe(this, { list ->
            val selectedSize = list?.size ?: 0
            // The count in the label follows the selection size: three selected contacts give
            // "添加到常选工友(3)". With no selection the button is disabled.
            if (selectedSize > 0) {
                mViewBinding.btAddToTeam.isEnabled = true
                mViewBinding.btAddToTeam.text = "添加到常选工友($selectedSize)"
            } else {
                mViewBinding.btAddToTeam.isEnabled = false
                mViewBinding.btAddToTeam.text = "添加到常选工友"
            }

        })
        // 当搜索的关键字发生了变化时，触发该回调
        mViewModel?.searchKeyLive?.observe(this, { keyWord ->
            mContactsAdapter.submitHighlight(keyWord)
        })
        // Any emission here ends the screen, and null entries are dropped first. A null list
        // becomes an empty result in resultSelected.
        mViewModel?.selectedWithFullInfo?.observe(this, {
            resultSelected(it?.let { list -> ArrayList(list.filterNotNull()) })
        })
    }

    /**
     * 数据初始化
     */
    private fun initializeData() {
        val permissionListener: PermissionResultListener = object : PermissionResultListener {
            override fun GrantedPermission() {
                mViewModel?.loadContactsFromPhone()
            }

            override fun DeniedPermission() {
                mViewModel.resetEmptySource()
            }
        }
        // When the permission is granted the view model loads the phone contacts. When it is
        // denied the view model resets to an empty source.
        XPermissionUtils.getInstance().getPermission(
                this,
                permissionListener,
                XPermissionUtils.getInstance().contactsInfo,
                Manifest.permission.READ_CONTACTS)
    }

    /**
     * 界面监听器
     */
    private fun setViewListener() {
        mViewBinding.topBar.navbarLeftLayoutView?.setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        mViewBinding.btAddToTeam.setOnClickListener(::onViewClick)
        mViewBinding.csetcSearchPerson.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                mViewModel?.search(s?.toString())
                // The cancel button is visible only while the field holds non-blank text.
                mViewBinding.btCancelSearch.visibility = if (s?.toString().isNullOrBlank()) View.GONE else View.VISIBLE
            }
        })
        mViewBinding.rvContacts.attachOnItemClickListener(listener = { _, position, _ ->
            mContactsAdapter.getItem(position)?.let {
                // Rows marked not clickable are ignored. Other rows toggle their selection in the
                // view model, which then posts to contactsSelectedLive.
                if (it.isIs_clickable) {
                    mViewModel.flipSelect(it)
                }
            }
            true
        })
        mViewBinding.btCancelSearch.setOnClickListener(::onViewClick)
    }

    private fun onViewClick(v: View) {
        Tracker.onClick(v)
        val id = v.id
        when (id) {
            mViewBinding.btAddToTeam.id -> {
                // Sends a copy of the current selection with nulls removed. If
                // contactsSelectedLive has no value yet, null is passed.
                mViewModel?.addRecentPerson(mViewModel?.contactsSelectedLive?.value?.let { ArrayList(it.filterNotNull()) })
            }
            mViewBinding.btCancelSearch.id -> {
                mViewBinding.csetcSearchPerson.clearEditText()
                mViewBinding.csetcSearchPerson.editText?.let {
                    KeyBoardUtils.closeKeybord(it, mViewBinding.root.context)
                }
            }
        }
    }

    private fun getExtraArgsFromIntent(intent: Intent?) {
        try {
            // 固定选择的人员
            val fixedContacts = if (intent?.getSerializableExtra(ARG_FIXED) != null) {
                // The extra is cast without a check. If the cast throws, the catch below means
                // setFixedContacts is not called.
                intent?.getSerializableExtra(ARG_FIXED) as ArrayList<TaxJgjAddrList>
            } else {
                null
            }
            mViewModel.setFixedContacts(fixedContacts)
        } catch (e : Exception){

        }
    }

    private fun resultSelected(selected: ArrayList<TaxJgjAddrList>?) {
        val intent = Intent()
        // A null selection is replaced by an empty list, so the caller always finds a list under
        // ARG_SELECTED.
        intent.putExtra(ARG_SELECTED, selected ?: arrayListOf<TaxJgjAddrList>())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
