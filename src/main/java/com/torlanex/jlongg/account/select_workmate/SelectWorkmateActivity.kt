/*
 * Lets the user pick workers from a list passed in through the intent, filter them by name or
 * phone, and assign a wage template to one or several of them through a popup anchored at the
 * bottom of the screen. allWorkmateList holds every worker, while workmateList is the filtered
 * view that SelectWorkmateAdapter displays. Each search change rebuilds that view and refreshes
 * the select-all box and the batch button. When the view model publishes saved templates, the
 * observer copies them onto matching workers and marks them edited, and finishAct returns those
 * workers to the caller with result code 305.
 */
package com.torlanex.jlongg.account.select_workmate

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.R
import com.torlanex.jlongg.account.popwindow.AccountSetTplPopupWindow
import com.torlanex.jlongg.databinding.ActivitySelectWorkmateBinding
import com.torlanex.jlongg.db.datacenter.entity.JgjWageTemplate
import com.torlanex.jlongg.db.datacenter.entity.ProList
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.dialog.AccountTemplateWorkerDialog
import com.torlanex.jlongg.main.util.BackGroundUtil
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList
import com.torlanex.library.base.utils.ClassConvertUtil
import com.jz.basic.tools.interfimpl.JgjTextWatcher
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.io.Serializable
import java.util.Collections

/**
 * <pre>
 *     Description: 包工点工 选择工人
 * </pre>
 */
class SelectWorkmateActivity: BasicActivity<SelectWorkmateViewModel>() {

    private lateinit var mViewBinding: ActivitySelectWorkmateBinding
    private lateinit var selectAdapter:SelectWorkmateAdapter
    private var tplInfo:JgjWageTemplate? =null
    /**
     * 1 selects tpl_info_first and the "点工" title; any other value selects tpl_info_two and "包工".
     */
    private var accountType = 1
    private lateinit var proInfo:ProList
    /**
     * The adapter is given this very list instance, so filtering must clear and refill it in place
     * rather than reassign it.
     */
    private var workmateList:ArrayList<TaxJgjAddrList> = arrayListOf()
    private var allWorkmateList:ArrayList<TaxJgjAddrList> = arrayListOf()
    private var isFLushAct = false// 设置了工效 返回通知上级刷新UI
    /**
     * Held in a field so the listData observer can dismiss it once a save succeeds.
     */
    private var accountSetTplPopupWindow: AccountSetTplPopupWindow?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivitySelectWorkmateBinding.inflate(LayoutInflater.from(this))
        setContentView(mViewBinding.root)
        initView()
    }

    override fun createViewModel(): SelectWorkmateViewModel {
       return ViewModelProvider(this)[SelectWorkmateViewModel::class.java]
    }

    fun initView() {
        accountType = intent.getIntExtra("int_parameter", 1)
        // A missing "BEAN1" extra leaves an empty list, whereas a missing "BEAN" makes the cast on
        // the next line throw.
        allWorkmateList =intent.getSerializableExtra("BEAN1") as ArrayList<TaxJgjAddrList>? ?: arrayListOf()
        proInfo = intent.getSerializableExtra("BEAN") as ProList
        // 把未设置工效的排到前面
        Collections.sort(allWorkmateList) { o1, o2 ->
            var result = 0
            // A worker counts as unset when the template for the current account type is null or
            // its work_hours_to_workday is at most 0. Unset workers sort before set ones, and two
            // of the same kind compare equal, so the stable sort keeps their input order: [set A,
            // unset B, set C] becomes [B, A, C].
            if (accountType == 1){
                if (o1.tpl_info_first ==null || o1.tpl_info_first.work_hours_to_workday <=0){
                    result = if (o2.tpl_info_first ==null || o2.tpl_info_first.work_hours_to_workday <=0) {
                        0
                    } else {
                        -1
                    }
                } else if (o2.tpl_info_first ==null || o2.tpl_info_first.work_hours_to_workday <=0) {
                    result = 1
                }
            }else{
                if (o1.tpl_info_two ==null || o1.tpl_info_two.work_hours_to_workday <=0){
                    result = if (o2.tpl_info_two ==null || o2.tpl_info_two.work_hours_to_workday <=0) {
                        0
                    } else {
                        -1
                    }
                } else if (o2.tpl_info_two ==null || o2.tpl_info_two.work_hours_to_workday <=0) {
                    result = 1
                }
            }
            result
        }
        // With a project name "X" the title reads "点工标准 -X"; without one it is just the standard
        // label.
        var title =if (accountType == 1) "点工标准"else "包工标准"
        if (proInfo.pro_name.isNullOrEmpty()){
            mViewBinding.titleLayout.setNavbarTitleText(title)
        }else {
            mViewBinding.titleLayout.setNavbarTitleText("$title -${proInfo.pro_name}")
        }

        // Filled before the adapter is built, so the list first appears unfiltered.
        workmateList.addAll(allWorkmateList)
        selectAdapter = SelectWorkmateAdapter(workmateList)
        // Reads the same extra as accountType, so the adapter and activity agree on which template
        // slot applies.
        selectAdapter.type = intent.getIntExtra("int_parameter",1)
        mViewBinding.rvWorkmate.layoutManager = LinearLayoutManager(this)
        mViewBinding.rvWorkmate.adapter = selectAdapter
        mViewBinding.cbCheckAll.setOnClickListener {
            Tracker.onClick(it)
            selectAdapter.checkAll(mViewBinding.cbCheckAll.isChecked)
        }
        selectAdapter.setOnSelectorCheckListener(object :SelectWorkmateAdapter.OnSelectorCheckListener{
            override fun onCheck(size: Int) {
                checkSettingButton(size)
            }
        })
        // Syncs the select-all box and button with any workers already checked on entry.
        checkSettingButton(selectAdapter.checkWorkmate.size)
        // Scrolls to the first preselected worker; the labelled return stops the loop after that
        // first match.
        run scroll@{
            workmateList.forEachIndexed { index, taxJgjAddrList ->
                if (taxJgjAddrList.isAccount_select) {
                    (mViewBinding.rvWorkmate.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index,0)
                    (mViewBinding.rvWorkmate.layoutManager as LinearLayoutManager).stackFromEnd = false
                    return@scroll
                }
            }
        }
        // The per-row setting passes the worker's own uid, so the save later targets only that
        // worker.
        selectAdapter.setOnItemChildClickListener { _, view, position ->
            if ((view!=null && view.id == R.id.tvSetting)){
                val bean = selectAdapter.data[position]
                showDialog(if (accountType == 1)bean.tpl_info_first else bean.tpl_info_two,bean.uid,listOf(bean))
            }
        }
        mViewBinding.titleLayout.setOnNavbarLeftClickListener{
            Tracker.onClick(it)
            finishAct()
        }
        mViewBinding.etSearch.setOnTextChangedListener(object : JgjTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                updateAllList(s.toString())
            }
        })
        // With exactly one worker selected, that worker's current template is preloaded; otherwise
        // the dialog opens blank. The empty uid makes the save apply to every selected worker.
        mViewBinding.btSetting.setOnClickListener {
            Tracker.onClick(it)
            if (getAllSelectorNumber().size==1){
                showDialog(if (accountType == 1)getAllSelectorNumber()[0].tpl_info_first else getAllSelectorNumber()[0].tpl_info_two,"",getAllSelectorNumber())
            }else{
                showDialog(null,"",getAllSelectorNumber())
            }
        }

        //观察者
        mViewModel?.listData?.observe(this) { listData ->
            accountSetTplPopupWindow?.dismiss()
            // Matches each returned template to workers by uid == be_uid, and its accounts_type
            // picks which slot it overwrites.
            allWorkmateList.forEach { item->
                listData.forEach { bean ->
                    if (item.uid == bean.be_uid){
                        item.editor = true
                        if (bean.accounts_type == 1){
                            item.tpl_info_first = bean
                        }else{
                            item.tpl_info_two = bean
                        }
                    }
                }
            }
            // Reapplies the current keyword so the filtered rows show the new templates.
            updateAllList(mViewBinding.etSearch.mSearchKeyWork)
            JgjCommonToast.instance().showShortToast(this, "设置成功", 1)
            // Makes finishAct hand the edited workers back to the caller.
            isFLushAct = true
        }

    }

    /**
     * FIXME 勾选工人更改按钮样式和显示数量
     */
    private fun checkSettingButton(size:Int){
        // The box is checked only when the count passed in equals the number of visible rows, so a
        // fully checked search result shows it ticked even if hidden workers are unchecked.
        mViewBinding.cbCheckAll.isChecked = size == workmateList.size
        // Counts selections across the full list, not just visible rows: 2 hidden plus 1 visible
        // selected shows "批量设置（3）".
        val allSelectorNumber = getAllSelectorNumber().size
        mViewBinding.btSetting.isEnabled = allSelectorNumber>0
        mViewBinding.btSetting.text = if (allSelectorNumber>0)"批量设置（$allSelectorNumber）"else "批量设置"
    }

    /**
     * FIXME 获取搜索状态下所有勾选工人
     */
    private fun getAllSelectorNumber():ArrayList<TaxJgjAddrList>{
        val arrayList:ArrayList<TaxJgjAddrList> = arrayListOf()
        allWorkmateList.forEach { item ->
            if (item.isAccount_select){
                arrayList.add(item)
            }
        }
        return arrayList
    }

    override fun onBackPressed() {
        finishAct()
    }

    fun finishAct(){
       if (isFLushAct){
           val bundle  = Intent()
           // Only workers touched by a save are returned, copied into a new ArrayList.
           bundle.putExtra("BEAN1",ArrayList(allWorkmateList.filter { it.editor }) as  Serializable)
           setResult(305,bundle)
       }
       finish()
    }

    /**
     * 按搜索关键字从allWorkmateList更新workmateList
     */
    private fun updateAllList(key:String?){
        // A null or empty keyword restores the whole list.
        if (key.isNullOrEmpty()){
            workmateList.clear()
            workmateList.addAll(allWorkmateList)
            selectAdapter.notifyDataSetChanged()
        }else{
            workmateList.clear()
            allWorkmateList.forEach { item ->
                item.real_name?.let {
                    // A case-sensitive substring match on the name; a keyword such as "138" can
                    // instead match through the phone check below.
                    if (it.contains(key)){
                        workmateList.add(item)
                    }
                }
                // Skips the phone check for a worker already added by name, so no row appears
                // twice.
                if (!workmateList.contains(item)){
                    item.telephone?.let {
                        if (it.contains(key)){
                            workmateList.add(item)
                        }
                    }
                }
            }
            selectAdapter.notifyDataSetChanged()
        }
        // Shows the empty-state view when no worker matches.
        mViewBinding.tvListIsNull.visibility = if (workmateList.size>0) View.GONE else View.VISIBLE
        // Refreshes the select-all box and button after each rebuild, because the visible row
        // count may have changed.
        checkSettingButton(selectAdapter.checkWorkmate.size)
    }

    private fun showDialog(bean: JgjWageTemplate?, uid:String?,selectList: List<TaxJgjAddrList>){
        accountSetTplPopupWindow = AccountSetTplPopupWindow(this, proInfo, 2, accountType, uid,bean,selectList,
            AccountTemplateWorkerDialog.SelectSalaryListener { salaryBean, _ ->
                tplInfo = salaryBean
                // An empty uid means a batch save over every selected worker in the full list, not
                // just the visible ones; otherwise only the given worker. Each uid is converted to
                // Int through ClassConvertUtil.
                val list:List<Int> = if (uid.isNullOrEmpty()){
                    val allSelectorNumber = getAllSelectorNumber()
                    allSelectorNumber.map { item ->
                        ClassConvertUtil.stringToInt(item.uid)
                    }
                }else{
                    listOf(ClassConvertUtil.stringToInt(uid))
                }
                // The template from the dialog is force-unwrapped, so a null selection throws
                // here.
                mViewModel?.setTemplateInfoForman(proInfo.pro_id,accountType,UclientApplication.getRolerInt(),list,salaryBean!!)
            })
        accountSetTplPopupWindow!!.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        //设置Pop弹出时候背景色透明度
        BackGroundUtil.backgroundAlpha(this, 0.5f)
    }
}
