/*
 * Lets the user pick work types from a two-level selector and returns the picks to the caller. The
 * KEY_FEATURE extra chooses one of three setups. Each setup builds a new
 * WorkTypeSecondarySelectorCore, configures the screen and installs a selection processor whose
 * callbacks can end the screen. The KEY_SELECTED extra seeds the initial selection. In job and
 * kingkong modes the core's selectedLive drives the chip row and the title count, and result()
 * packs its current value into a RESULT_OK intent. onNewIntent repeats the whole setup.
 */
package com.torlanex.workimpl.ui.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.manager.WorkTypeManager
import com.torlanex.workimpl.widget.worktypeselector.WorkTypeAction
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorCore
import com.torlanex.workimpl.widget.worktypeselector.secondary.impl.JobSelectionProcessor
import com.torlanex.workimpl.widget.worktypeselector.secondary.impl.KingkongSelectionProcessor
import com.torlanex.workimpl.widget.worktypeselector.secondary.impl.WorkerSelectionProcessor
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.dp
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityWorkTypeFilterBinding

/**
 * 行为：路由进入时，用户先前已经选择了工种，所以该Activity需要传入当前已选的工种
 * 结果：改变选择后，Activity需要给予结果
 */
@Route(path = "/work_impl/work_type_filter")
class WorkTypeFilterActivity : BasicUiActivity() {

  /**
   * Assigned in onCreate before any other method touches views, so every later access relies on
   * onCreate having run first.
   */
  private lateinit var mViewBinding: WorkActivityWorkTypeFilterBinding
  /**
   * Replaced on every setup from an intent, so callbacks always read it at call time rather than
   * capturing it. It stays null when the first intent carries no known feature, and then every ?.
   * call on it does nothing.
   */
  private var mSelectorCore: WorkTypeSecondarySelectorCore? = null


  /**
   * The order matters: the binding must exist before listeners and the selector are wired. The
   * core is created and loaded last, from the launch intent.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mViewBinding = WorkActivityWorkTypeFilterBinding.inflate(layoutInflater)
    setContentView(mViewBinding.root)
    initializeUi()
    setViewClickListener()
    setSelectorFromExtra(this.intent)
  }

  /**
   * A re-delivered intent rebuilds the mode, the core and the initial selection from its extras,
   * replacing the previous core.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    setSelectorFromExtra(intent)
  }

  /**
   * Paired with detachData in onStop, so the selector holds its data only while the screen is
   * visible.
   */
  override fun onStart() {
    super.onStart()
    mViewBinding.selector.attachData()
  }

  override fun onStop() {
    super.onStop()
    mViewBinding.selector.detachData()
  }

  /**
   * Reads mSelectorCore when each update arrives, so a database refresh reloads the tree into
   * whichever core is current at that moment.
   */
  private fun initializeUi() {
    WorkTypeManager.getInstance().workTypeDatabaseUpdateLive.observe(this) {
      mSelectorCore?.loadWorkTypeTree(this)
    }
  }

  private fun setViewClickListener() {
    mViewBinding.btClean.setOnClickListener(this::onViewClick)
    mViewBinding.btConfirm.setOnClickListener(this::onViewClick)
    mViewBinding.nvTopBar.navbarLeftLayoutView?.setOnClickListener(this::onViewClick)
  }

  /**
   * The navbar check comes first and tolerates a missing left view. Clean clears the selection but
   * keeps the screen open. Confirm returns the selection.
   */
  private fun onViewClick(view: View) {
    Tracker.onClick(view)
    val id = view.id
    val navbarLeftLayoutView = mViewBinding.nvTopBar.navbarLeftLayoutView
    if (navbarLeftLayoutView != null && id == navbarLeftLayoutView.id) {
      finish()
    } else if (id == mViewBinding.btClean.id) {
      mSelectorCore?.resetSelectedWorkTypes(emptyList(), false)
      JgjWeakToast.instance().showShortToast(this, "已清除选中的工种", 1)
    } else if (id == mViewBinding.btConfirm.id) {
      result()
    }
  }

  /**
   * A missing intent or missing selected extra falls back to an empty list. The feature branch
   * must create the core before it is handed to the selector view, loaded and seeded. An unknown
   * feature only logs an error and reuses the previous core, which may be null.
   */
  private fun setSelectorFromExtra(intent: Intent?) {
    val selected = intent?.getParcelableArrayListExtra<WorkTypeDto>(KEY_SELECTED) ?: arrayListOf()
    when (intent?.getStringExtra(KEY_FEATURE)) {
      VALUE_FEATURE_JOB -> setFeatureForJob()
      VALUE_FEATURE_WORKER -> setFeatureForWorker()
      VALUE_FEATURE_KINGKONG -> setFeatureForKingkong()
      else -> {
        LogProxy.instance().e("WorkTypeFilterActivity", "WorkTypeFilterActivity cant work, missing [feature]")
      }
    }
    mViewBinding.selector.core = mSelectorCore
    mSelectorCore?.loadWorkTypeTree(this)
    mSelectorCore?.resetSelectedWorkTypes(selected, true)
  }

  /**
   * Drops nulls and duplicates, then rebuilds the whole row. An empty result shows a single hint
   * text ("choose work types below") instead of chips.
   */
  private fun updateSelectedTags(selected: Collection<WorkTypeDto>?) {
    val unique = selected?.filterNotNull()?.toSet() ?: emptySet()
    if (unique.isEmpty()) {
      mViewBinding.tflSelected.removeAllViews()
      mViewBinding.tflSelected.addItem(createHintTag(mViewBinding.tflSelected))
    } else {
      mViewBinding.tflSelected.removeAllViews()
      mViewBinding.tflSelected.addItems(unique.map { createSelectedTag(mViewBinding.tflSelected, it) })
    }
  }

  private fun createHintTag(parent: ViewGroup): View {
    val textView = TextView(parent.context)
    textView.text = "请从下方选择工种"
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
    textView.setTextColor(ThemeUtils.getThemeColor(parent.context, R.attr.scaffold_theme_dark_4_color))
    return textView
  }

  /**
   * Builds a chip showing the work type's name with a remove icon at the end. The DTO is stored in
   * the view tag, and tapping the chip asks the core to cancel that selection. The row itself is
   * only rebuilt when selectedLive emits again.
   */
  private fun createSelectedTag(parent: ViewGroup, workTypeDto: WorkTypeDto): View {
    val textView = TextView(parent.context)
    textView.text = workTypeDto.name
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
    textView.setTextColor(ThemeUtils.getThemeColor(parent.context, R.attr.colorPrimary))
    val paddingHorizontal = parent.context.resources.getDimensionPixelSize(R.dimen.scaffold_space_2x)
    val paddingVertical = parent.context.resources.getDimensionPixelSize(R.dimen.scaffold_space_1x)
    textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
    textView.background = ContextCompat.getDrawable(parent.context, R.drawable.scaffold_bg_fill_f0fccff_border1dp_3301add6_r4dp)
    textView.compoundDrawablePadding = parent.context.resources.getDimensionPixelSize(R.dimen.scaffold_space_2x)
    val removeDrawable = ContextCompat.getDrawable(parent.context, R.drawable.scaffold_vector_ic_remove_primary)
    removeDrawable?.setBounds(0, 0, 10.dp, 10.dp)
    textView.setCompoundDrawables(null, null, removeDrawable, null)
    textView.tag = workTypeDto
    textView.setOnClickListener {
      Tracker.onClick(it)
      val tag = it.tag
      if (tag is WorkTypeDto) {
        mSelectorCore?.cancelSelected(tag)
      }
    }

    return textView
  }

  /**
   * Job mode shows the bottom buttons and the chip row. Observers on the previous core's
   * selectedLive are removed before it is replaced, so an old core no longer updates the row.
   */
  private fun setFeatureForJob() {
    mViewBinding.nvTopBar.setNavbarTitleText("选择工种(还可选择3个)")
    mViewBinding.llBottomAction.visibility = View.VISIBLE
    mViewBinding.tflSelected.visibility = View.VISIBLE
    mSelectorCore?.selectedLive?.removeObservers(this)
    mSelectorCore = WorkTypeSecondarySelectorCore(
      15,
      777,
      false,
      false,
      false
    )
    // Only level 2 entries count toward the chips and the title. For example, with two level 2
    // items selected the title shows 3 - 2 = 1 remaining choice.
    mSelectorCore?.selectedLive?.observe(this) {
      val dataSet = it.filter { dto -> dto.level == 2 }
      updateSelectedTags(dataSet)
      mViewBinding.nvTopBar.setNavbarTitleText("选择工种(还可选择" + (3 - dataSet.size) + "个)")
    }
    mViewBinding.selector.setSelectionProcessor(object : JobSelectionProcessor() {
      // After the base handling, a click on a level 0 entry in the first list finishes the screen
      // at once with the current selection.
      override fun onWorkTypeInLevel1ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        super.onWorkTypeInLevel1ListClick(workTypeDto, core)
        if (workTypeDto?.level == 0) {
          result()
        }
      }

      // After the base handling, a click on a level 1 entry in the second list also finishes the
      // screen with the current selection.
      override fun onWorkTypeInLevel2ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        super.onWorkTypeInLevel2ListClick(workTypeDto, core)
        if (workTypeDto?.level == 1) {
          result()
        }
      }

      // Code 3 opens the work type edit route with ismyjoin true. Codes 4 and 6 log the same click
      // event and open subscription with an empty argument. Code 5 opens the edit route with
      // ismyjoin false. Any other code, or a null action, does nothing.
      override fun onActionClick(action: WorkTypeAction?, core: WorkTypeSecondarySelectorCore?) {
        when (action?.action) {
          3 -> {
            ARouter.getInstance().build("/edit/work_type").withBoolean("ismyjoin", true).navigation()
          }

          4 -> {
            AppMarKEventUtil.initialize().clickButton("/recruit/info/work-type", 0, "订阅找活", "main", 1)
            WorkARouteNavigationUtil.navigationSubscribeWorkType("")
          }

          5 -> {
            // 编辑工种
            ARouter.getInstance().build("/edit/work_type").withBoolean("ismyjoin", false).navigation()
          }

          6 -> {
            // 订阅找活
            AppMarKEventUtil.initialize().clickButton("/recruit/info/work-type", 0, "订阅找活", "main", 1)
            WorkARouteNavigationUtil.navigationSubscribeWorkType("")
          }
        }
      }

      // Called by the processor when a further pick would exceed the limit; it shows the "at most
      // 3 work types" toast.
      override fun onTriggerMaxLimit(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        JgjCommonToast.instance().showShortToast(this@WorkTypeFilterActivity, "最多选择3个工种", -3)
      }
    })
  }

  /**
   * Kingkong mode sets up the same title, visibility, observer and callbacks as job mode, but
   * installs a KingkongSelectionProcessor.
   */
  private fun setFeatureForKingkong() {
    mViewBinding.nvTopBar.setNavbarTitleText("选择工种(还可选择3个)")
    mViewBinding.llBottomAction.visibility = View.VISIBLE
    mViewBinding.tflSelected.visibility = View.VISIBLE
    mSelectorCore = WorkTypeSecondarySelectorCore(
      15,
      777,
      false,
      false,
      false
    )
    mSelectorCore?.selectedLive?.observe(this) {
      val dataSet = it.filter { dto -> dto.level == 2 }
      updateSelectedTags(dataSet)
      mViewBinding.nvTopBar.setNavbarTitleText("选择工种(还可选择" + (3 - dataSet.size) + "个)")
    }
    mViewBinding.selector.setSelectionProcessor(object : KingkongSelectionProcessor() {
      override fun onWorkTypeInLevel1ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        super.onWorkTypeInLevel1ListClick(workTypeDto, core)
        if (workTypeDto?.level == 0) {
          result()
        }
      }

      override fun onWorkTypeInLevel2ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        super.onWorkTypeInLevel2ListClick(workTypeDto, core)
        if (workTypeDto?.level == 1) {
          result()
        }
      }

      override fun onActionClick(action: WorkTypeAction?, core: WorkTypeSecondarySelectorCore?) {
        when (action?.action) {
          3 -> {
            ARouter.getInstance().build("/edit/work_type").withBoolean("ismyjoin", true).navigation()
          }

          4 -> {
            AppMarKEventUtil.initialize().clickButton("/recruit/info/work-type", 0, "订阅找活", "main", 1)
            WorkARouteNavigationUtil.navigationSubscribeWorkType("")
          }

          5 -> {
            // 编辑工种
            ARouter.getInstance().build("/edit/work_type").withBoolean("ismyjoin", false).navigation()
          }

          6 -> {
            // 订阅找活
            AppMarKEventUtil.initialize().clickButton("/recruit/info/work-type", 0, "订阅找活", "main", 1)
            WorkARouteNavigationUtil.navigationSubscribeWorkType("")
          }
        }
      }

      override fun onTriggerMaxLimit(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        JgjCommonToast.instance().showShortToast(this@WorkTypeFilterActivity, "最多选择3个工种", -3)
      }
    })
  }

  /**
   * Worker mode hides the bottom buttons and the chip row and switches the selector to single
   * choice. It does not observe selectedLive, so the title never shows a count.
   */
  private fun setFeatureForWorker() {
    mViewBinding.nvTopBar.setNavbarTitleText("选择工种")
    mViewBinding.llBottomAction.visibility = View.GONE
    mViewBinding.tflSelected.visibility = View.GONE
    mViewBinding.selector.mMultiple = false
    mSelectorCore =
      WorkTypeSecondarySelectorCore(51, 777, false, false, false)
    mViewBinding.selector.setSelectionProcessor(object : WorkerSelectionProcessor() {
      override fun onWorkTypeInLevel1ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        super.onWorkTypeInLevel1ListClick(workTypeDto, core)
        if (workTypeDto?.level == 0) {
          result()
        }
      }

      // Unlike the other modes, any click in the second list finishes the screen, whatever the
      // level of the clicked entry.
      override fun onWorkTypeInLevel2ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
        super.onWorkTypeInLevel2ListClick(workTypeDto, core)
        result()
      }

      override fun onActionClick(action: WorkTypeAction?, core: WorkTypeSecondarySelectorCore?) {
        when (action?.action) {
          3 -> {
            ARouter.getInstance().build("/edit/work_type").withBoolean("ismyjoin", true).navigation()
          }

          4 -> {
            AppMarKEventUtil.initialize().clickButton("/recruit/info/work-type", 0, "订阅找活", "main", 1)
            WorkARouteNavigationUtil.navigationSubscribeWorkType("")
          }

          5 -> {
            // 编辑工种
            ARouter.getInstance().build("/edit/work_type").withBoolean("ismyjoin", false).navigation()
          }

          6 -> {
            // 订阅找活
            AppMarKEventUtil.initialize().clickButton("/recruit/info/work-type", 0, "订阅找活", "main", 1)
            WorkARouteNavigationUtil.navigationSubscribeWorkType("")
          }
        }
      }
    })
  }

  /**
   * Copies the core's current set into an ArrayList, or uses an empty list when there is no core
   * or no value. It clears children on each entry so the result carries each work type without its
   * subtree, then returns RESULT_OK and closes the screen.
   */
  private fun result() {
    val resultList = ArrayList(mSelectorCore?.selectedLive?.value ?: emptySet())
    resultList.forEach {
      it.children = null
    }
    val intent = Intent()
    intent.putParcelableArrayListExtra(KEY_SELECTED, resultList)
    this@WorkTypeFilterActivity.setResult(Activity.RESULT_OK, intent)
    finish()
  }

  companion object {

    /**
     * @key_selected 工种数据，[WorkTypeDto]
     */
    const val KEY_SELECTED = "key_selected"

    /**
     * @feature 告知本Activity它会用来做什么
     */
    const val KEY_FEATURE = "key_feature"

    /**
     * 订阅，选找活工种
     */
    const val VALUE_FEATURE_JOB = "job"

    /**
     * 工种大全功能
     */
    const val VALUE_FEATURE_WORKER = "worker"

    /**
     * 金刚位配置
     */
    const val VALUE_FEATURE_KINGKONG = "kingkong"
  }

}
