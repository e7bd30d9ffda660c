/*
 * Runs a two-pane label picker: the left list shows label groups, the right list shows each
 * group's labels, and the chosen labels go back to the caller. A caller uses start, which puts the
 * current selection, the page type and the enterprise id into the intent and registers a result
 * callback. onCreate wires the view model's LiveData, builds both lists and then asks the view
 * model to load labels. Both adapters and the labels field get the same group list, so a position
 * in either list is used as an index into labels. A result is set only when the view model emits
 * selectedLabels, and back presses are stopped while the selection differs from what was passed
 * in.
 */
package com.torlanex.workimpl.ui.labelfilter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.result.ARouterActivityResultApi
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.markEventClickButton
import com.jz.common.meerkat.event.markEventVisitPage
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityLabelFilterBinding

class LabelFilterActivity : BasicUiActivity() {

  companion object {
    const val TYPE_ENTERPRISE = 1//企业
    const val TYPE_FIND_WORK = 2//找工作
    const val TYPE_SEARCH_WORK = 3//搜索职位
    const val TYPE_LABEL_SEARCH = 4//标签搜索

    private const val TYPE_SELECTED = "current_selected"
    private const val PAGE_TYPE = "page_type"
    private const val TYPE_ENTERPRISE_ID = "type_enterprise_id"

    @JvmStatic
    fun start(context: FragmentActivity, pageType: Int, current: List<WorkLabelsBean>? = null, enterpriseId: Int? = null, selectedReturn: (List<WorkLabelsBean>) -> Unit) {
      val intent = Intent(context, LabelFilterActivity::class.java)
        .putExtra(TYPE_SELECTED, (current ?: emptyList()).toArrayList())
        .putExtra(PAGE_TYPE, pageType)
        .putExtra(TYPE_ENTERPRISE_ID, enterpriseId)
      ARouterActivityResultApi.registerForActivityResult(context, intent) {
        if (it.resultCode == Activity.RESULT_OK) {
          selectedReturn(it.data?.getSerializableExtra(TYPE_SELECTED) as? List<WorkLabelsBean> ?: emptyList())
        }
      }
    }

    @JvmStatic
    fun start(context: Context, fragment: Fragment, pageType: Int, current: List<WorkLabelsBean>? = null, enterpriseId: Int? = null, selectedReturn: (List<WorkLabelsBean>) -> Unit) {
      val intent = Intent(context, LabelFilterActivity::class.java)
        .putExtra(TYPE_SELECTED, (current ?: emptyList()).toArrayList())
        .putExtra(PAGE_TYPE, pageType)
        .putExtra(TYPE_ENTERPRISE_ID, enterpriseId)
      ARouterActivityResultApi.registerForActivityResult(fragment, intent) {
        if (it.resultCode == Activity.RESULT_OK) {
          selectedReturn(it.data?.getSerializableExtra(TYPE_SELECTED) as? List<WorkLabelsBean> ?: emptyList())
        }
      }
    }

    fun getLabelShowText(labelList: List<WorkLabelsBean>): String {
      // Adds up the size of every group's list rather than counting groups; e.g. groups holding 2
      // and 1 entries give "筛选·3", and an empty input gives "筛选".
      val total = labelList.sumBy { it.list.size }
      return if (total == 0) "筛选" else "筛选·${total}"
    }

    fun getLabelTagId(labelList: List<WorkLabelsBean>): String {
      // Flattens every group's list and joins the ids with commas, e.g. ids 5 and 9 become "5,9";
      // with no entries the result is an empty string.
      return labelList.flatMap { it.list ?: emptyList() }.joinToString(",") {
        it.id.toString()
      }
    }
  }

  private val vm by viewModels<LabelFilterViewModel>()
  val vb by viewBindings<WorkActivityLabelFilterBinding>()

  /**
   * Copy of the latest group list from the view model; click and scroll handlers turn adapter
   * positions into groups through it, and clear and done pass it to the view model.
   */
  val labels = arrayListOf<WorkLabelsBean>()

  // 传入的已选中标签
  private val selectedLabels by lazy { intent.getSerializableExtra(TYPE_SELECTED) as? List<WorkLabelsBean> ?: emptyList() }

  // 筛选页面类型
  private val type by lazy {
    // Falls back to the find-work type when the caller passed none.
    intent.getIntExtra(PAGE_TYPE, TYPE_FIND_WORK)
  }

  // 企业标签筛选id
  private val enterpriseId by lazy { intent.getIntExtra(TYPE_ENTERPRISE_ID, 0) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(vb.root)
    subscribeUI(vm)
    mIStatusBar.setStatusBarColor(R.color.common_white)
    // The observers reach the adapters through as? casts, so initView must install them before
    // data arrives, and initData comes last to start the load.
    subscribeData()
    initView()
    initData()
    markEventVisitPage("/recruit/feature/screen", forward = MarkCompatUtil.getForwardPage())
  }

  override fun onBackPressed() {
    // Shows the unsaved-changes dialog only when the view model reports that the current labels
    // differ from those passed in.
    if (vm.isModifyLabel(selectedLabels, labels)) {
      showDialog()
    } else {
      super.onBackPressed()
    }
  }

  private fun subscribeData() {
    // 获取标签
    vm.labels.observe(this) {
      labels.clear()
      labels.addAll(it)
      (vb.rvLabels.adapter as? LabelFilterLabelsTitleAdapter)?.run {
        setNewData(it)
        // Highlights the first group; an empty list leaves the highlight unchanged.
        setCurrentLabel(it.getOrNull(0) ?: return@run)
      }
      (vb.rvLabelItems.adapter as? LabelFilterLabelsDetailAdapter)?.setNewData(it)
    }
    // 清除选中数据
    vm.clear.observe(this) {
      // Redraws both lists without giving them new data.
      vb.rvLabels.adapter?.notifyDataSetChanged()
      vb.rvLabelItems.adapter?.notifyDataSetChanged()
    }
    // 选中标签
    vm.selectedLabels.observe(this) {
      // Writes the choice under TYPE_SELECTED on this activity's own intent, the same key the
      // start callbacks read.
      setResult(Activity.RESULT_OK, intent.putExtra(TYPE_SELECTED, it.toArrayList()))
      finish()
    }
  }

  private fun initView() {
    ViewUtils.expendTouchArea(vb.ivBack, 30)
    vb.ivBack.setOnClickListener { onBackPressed() }
    vb.tvClear.setOnClickListener {
      //埋点
      markEventClickButton("/recruit/feature/screen", elementName = vb.tvClear.text.toString(), moduleName = "main", position = 1)
      // The view model answers through vm.clear, whose observer only redraws the lists.
      vm.clearSelected(labels) }
    vb.tvDone.setOnClickListener {
      //埋点
      markEventClickButton("/recruit/feature/screen", elementName = vb.tvDone.text.toString(), moduleName = "main", position = 2)
      // The view model answers through vm.selectedLabels, whose observer sets the result and
      // finishes.
      vm.doneSelected(labels)
    }
    // 初始化标签左侧列表
    vb.rvLabels.run {
      layoutManager = LinearLayoutManager(this@LabelFilterActivity)
      adapter = LabelFilterLabelsTitleAdapter()
      // Tapping a group scrolls the right list so that the group's section sits at the top, then
      // highlights the group; this depends on right-list positions matching group indexes.
      attachOnItemClickListener { _, position, _ ->
        logE("level 1 position=$position")
        // 定位滚动
        (vb.rvLabelItems.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
        // 高亮标签
        labels.getOrNull(position)?.run {
          (vb.rvLabels.adapter as? LabelFilterLabelsTitleAdapter)?.setCurrentLabel(this)
        }
        true
      }
    }
    // 初始化标签右侧标签列表
    vb.rvLabelItems.run {
      layoutManager = LinearLayoutManager(this@LabelFilterActivity)
      val adapter = LabelFilterLabelsDetailAdapter()
      val refreshListener = object : RecyclerView.OnScrollListener() {
        // Keeps the left highlight on the group whose section is the first visible item in the
        // right list.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)
          // 滚动时同步左侧高亮标签
          val position = (this@run.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return
          labels.getOrNull(position)?.let {
            (vb.rvLabels.adapter as? LabelFilterLabelsTitleAdapter)?.setCurrentLabel(it)
          }
        }
      }
      adapter.setOnLabelItemSelectChange { position ->
        logE("level 1 position $position changed")
        // A label toggle inside a group redraws that group's row in the left list.
        vb.rvLabels.adapter?.notifyItemChanged(position)
      }
      this.adapter = adapter
      addOnScrollListener(refreshListener)
    }
  }

  private fun initData() {
    vm.getLabels(type, selectedLabels, enterpriseId)
  }

  fun showDialog() {
    SimpleActionDialog.Builder(this)
      .setContent("您选择的标签还没有保存，确定返回吗？")
      .setNegativeButtonText("直接返回")
      .setPositiveButtonText("保存并返回")
      .setOnCloseClickListener { dialog, view ->
        dialog.dismiss()
        // Closing the dialog acts like the negative button: the activity ends without setting a
        // result.
        finish()
      }
      .setOnNegativeClickListener { dialog, view ->
        dialog.dismiss()
        finish()
      }
      .setOnPositiveClickListener { dialog, view ->
        dialog.dismiss()
        // Saving ends the activity indirectly, through the selectedLabels observer.
        vm.doneSelected(labels)
      }.build().show()
  }
}
