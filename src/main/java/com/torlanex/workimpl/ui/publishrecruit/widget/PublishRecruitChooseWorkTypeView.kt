/*
 * Shows a titled row for choosing work types and, when labels are offered, a row that opens a
 * label-completion dialog. The host sets a click listener, runs its own selection, then pushes the
 * chosen types into showList. showList stores them, builds comma-joined ids and names, fills the
 * text and fires the show callbacks. The showPerfectLabelView functions reveal the skip row and
 * bind it to showDialog, which opens DialogPerfectWorkLabel and records that the user confirmed.
 */
package com.torlanex.workimpl.ui.publishrecruit.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogPerfectWorkLabel
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.StringUtils
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkLayoutPublishRecruitChooseWorkTypeBinding

/**
 * JvmOverloads generates the Java constructors taking one to four arguments, so XML inflation can
 * find the (Context, AttributeSet) one.
 */
class PublishRecruitChooseWorkTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var prShowBottomDivider = false
    /**
     * Raw integer from work_pr_show_arrow, applied directly as the arrow's visibility in init, so
     * the default 0 equals View.VISIBLE.
     */
    private var prShowArrow = 0
    private var prTitle: String? = null
    private var prHint: String? = null
    /**
     * Stays null when the constructing context is not a FragmentActivity; showDialog passes it on
     * as is.
     */
    private  var activity : FragmentActivity ?= null
    private var clickListener: (() -> Unit)? = null
    private var showContentCallBack: (() -> Unit)? = null
    private var onWorkTypeShowListener: ((MutableList<WorkTypeDto>) -> Unit)? = null

    //企业完善标签的集合
    private val mEnterprisePerfectLabelList: MutableList<WorkLabelsBean> = mutableListOf()

    //是否点击过企业完善标签
    private var _isClickPerfectLabel = false

    //是否触发过显示企业完善标签的弹窗
    private var _isInvokeShowPerfectLabelView = false

    private val binding =
        WorkLayoutPublishRecruitChooseWorkTypeBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Must-optional flag handed to the dialog; only showPerfectLabelViewForArchitecture sets it
     * from a caller value, and it defaults to true.
     */
    private var _isCheckMustOptional: Boolean = true

    var selectWorkTypeIds: String? = null
        private set

    var selectWorkTypeNames: String? = null
        private set

    private val _workTypes = mutableListOf<WorkTypeDto>()
    /**
     * Returns a snapshot copy, so callers cannot change the stored types; the JvmName keeps its
     * Java getter apart from the explicit getList().
     */
    val list: List<WorkTypeDto>
        @JvmName("listValue") get() = _workTypes.toList()

    fun getList(): List<WorkTypeDto> = list

    val isClickPerfectLabel: Boolean
        @JvmName("isClickPerfectLabelValue") get() = _isClickPerfectLabel

    fun isClickPerfectLabel(): Boolean = _isClickPerfectLabel

    val isCheckMustOptional: Boolean
        get() {
            return _isCheckMustOptional
        }

    val isInvokeShowPerfectLabelView: Boolean
        get() = _isInvokeShowPerfectLabelView

    init {
        orientation = VERTICAL
        val array = context.obtainStyledAttributes(attrs, R.styleable.WorkPublishRecruitmentViewB)
        // The attribute defaults to true here, which replaces the field's initial false whenever
        // the view is built.
        prShowBottomDivider = array.getBoolean(
            R.styleable.WorkPublishRecruitmentViewB_work_pr_show_bottom_divider,
            true
        )
        prShowArrow = array.getInt(R.styleable.WorkPublishRecruitmentViewB_work_pr_show_arrow, 0)
        prTitle = array.getString(R.styleable.WorkPublishRecruitmentViewB_work_pr_title)
        prHint = array.getString(R.styleable.WorkPublishRecruitmentViewB_work_pr_hint)
        array.recycle()
        //如果context是activity的话，获取activity的实例
        if (context is FragmentActivity){
            activity=context
        }
        binding.tvTitle.text = prTitle
        // Sizes are scaled by DisplayUtils and applied in raw pixels, so COMPLEX_UNIT_PX must
        // match what getScaledTextSize returns.
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getScaledTextSize(context,15f).toFloat())
        binding.tvWorkType.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getScaledTextSize(context,18f).toFloat())
        // Both the text and the whole list row route to the same listener; nothing happens until
        // setClickListener is called.
        binding.tvWorkType.setOnClickListener { clickListener?.invoke() }
        binding.clList.setOnClickListener { clickListener?.invoke() }
        binding.ivArrowList.visibility = prShowArrow
        if (prShowBottomDivider) {
            binding.viewLine.visibility = View.VISIBLE
        } else {
            binding.viewLine.visibility = View.GONE
        }
    }

    fun changeTitleMarginTop() {
    }

    fun showList(list: List<WorkTypeDto>, isCallBack: Boolean = true) {
        _workTypes.clear()
        _workTypes.addAll(list)

        // An empty list resets both selections to null rather than empty strings, and clears the
        // title's selected state below.
        if (list.isEmpty()) {
            selectWorkTypeIds = null
            selectWorkTypeNames = null
        } else {
            // Ids are taken from each item's id, so types with ids 3 and 7 yield ids joined by
            // ",", such as "3,7".
            selectWorkTypeIds = StringUtils.joinToString(list,",") { workType ->
                "${workType.id}"
            }
            selectWorkTypeNames = StringUtils.joinToString(list,",") { item-> item.name }
        }

        // Uses the "、" separator for display, and a null name becomes an empty entry, so names "A"
        // and null show as "A、".
        binding.tvWorkType.text = _workTypes.joinToString("、") { it.name.orEmpty() }
        // isCallBack gates only showContentCallBack; onWorkTypeShowListener always fires,
        // receiving its own mutable copy of the list.
        if (isCallBack) showContentCallBack?.invoke()
        onWorkTypeShowListener?.invoke(list.toMutableList())
        binding.tvTitle.isSelected = list.isNotEmpty()
    }

    fun showPerfectLabelView(
        labelList: List<WorkLabelsBean>,
        employmentType: Int,
        showLabelDialog: Boolean = false,
        onConfirmListener: (List<WorkLabelsBean>) -> Unit
    ) {
        mEnterprisePerfectLabelList.clear()
        mEnterprisePerfectLabelList.addAll(labelList)
        // The labels are stored before this check, so once the skip row is bound, later calls
        // still refresh what its click shows.
        if (labelList.isEmpty() || isInvokeShowPerfectLabelView) return
        _isCheckMustOptional = isCheckMustOptional
        (binding.llSkipPerfectLabel)?.visibility = View.VISIBLE
        binding.llSkipPerfectLabel.setOnClickListener {
            showDialog(mEnterprisePerfectLabelList, employmentType, onConfirmListener)

        }
        if (showLabelDialog) {
            showDialog(mEnterprisePerfectLabelList, employmentType, onConfirmListener)
        }
        // Set only after a non-empty list was shown, so this function binds the row and may open
        // the dialog at most once per view.
        _isInvokeShowPerfectLabelView = true
    }

    /**
     * 显示完善标签的view
     * @param labelList List<WorkLabelsBean>
     * @param onConfirmListener Function1<List<WorkLabelsBean>, Unit>?
     */
    fun showPerfectLabelViewForArchitecture(
        labelList: List<WorkLabelsBean>,
        employmentType: Int = 0,
        showLabelDialog: Boolean = false,
        isCheckMustOptional: Boolean = true,
        onConfirmListener: ((List<WorkLabelsBean>) -> Unit)? = null
    ) {
        // An empty list hides the skip row even if an earlier call showed it.
        if (labelList.isEmpty()) {
            (binding.llSkipPerfectLabel)?.visibility = View.GONE
            return
        }
        // Without a listener the row keeps its previous visibility and click binding.
        if (onConfirmListener == null) return
        _isCheckMustOptional = isCheckMustOptional
        (binding.llSkipPerfectLabel)?.visibility = View.VISIBLE
        // Binds the labelList passed in here, not the stored list, and with no once-only flag each
        // call rebinds and may reopen the dialog.
        binding.llSkipPerfectLabel.setOnClickListener {
            showDialog(labelList, employmentType, onConfirmListener)
        }
        if (showLabelDialog) {
            showDialog(labelList, employmentType, onConfirmListener)
        }
    }

    /** The change page's form: [callBack] takes the confirmed labels (the rows here carry no delete mark, whatever [isShowDelete]). */
    @JvmName("showPerfectLabelViewForModify")
    fun showPerfectLabelViewForArchitecture(
        labelList: List<WorkLabelsBean>,
        employmentType: Int,
        showLabelDialog: Boolean,
        @Suppress("UNUSED_PARAMETER") isShowDelete: Boolean,
        callBack: (List<WorkLabelsBean>) -> Unit,
    ) = showPerfectLabelViewForArchitecture(labelList, employmentType, showLabelDialog, onConfirmListener = callBack)

    /**
     * 显示弹窗
     * @param labelList List<WorkLabelsBean>
     * @param employmentType Int
     * @param onConfirmListener Function1<List<WorkLabelsBean>, Unit>
     */
    private fun showDialog(
        labelList: List<WorkLabelsBean>,
        employmentType: Int,
        onConfirmListener: (List<WorkLabelsBean>) -> Unit
    ) {
        // The must-optional flag is read at open time, so the value from the latest setup call
        // applies.
        DialogPerfectWorkLabel.showDialog(activity, labelList, employmentType,_isCheckMustOptional
        ) {
            // The flag is set before the listener runs, so code inside the listener already sees
            // isClickPerfectLabel as true.
            _isClickPerfectLabel = true
            onConfirmListener.invoke(it)
        }
    }

    fun setTitle(text: String) {
        binding.tvTitle.text = text
    }

    fun hideBottomLine() {
        binding.viewLine.visibility = View.GONE
    }

    fun showBottomLine() {
        binding.viewLine.visibility = View.VISIBLE
    }
    fun setClickListener(clickListener: () -> Unit) {
        this.clickListener = clickListener
    }

    /**
     * Triggers the same listener as tapping the row, letting the host open selection
     * programmatically; it does nothing before setClickListener.
     */
    fun callSelectWorkType() {
        clickListener?.invoke()
    }

    /**
     * 工种选择回显回调
     */
    fun setShowContentCallBack(showContentCallBack: () -> Unit) {
        this@PublishRecruitChooseWorkTypeView.showContentCallBack = showContentCallBack
    }

    /**
     * 工种显示监听
     */
    fun setOnWorkTypeShowListener(onWorkTypeShowListener: ((MutableList<WorkTypeDto>) -> Unit)?) {
        this@PublishRecruitChooseWorkTypeView.onWorkTypeShowListener = onWorkTypeShowListener
    }

}
