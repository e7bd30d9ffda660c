/*
 * Shows a full-screen bottom sheet in which a view model generates a job description from the
 * generate type, work types and address passed in the arguments, and lets the user edit and return
 * it. newInstance writes those arguments, and getters read them back on each access. When the view
 * is created, the sheet enters the generating state, starts observing the view model and wiring
 * listeners, and then starts generation. After that, the view model's status drives the title, the
 * buttons and the tips through setUiByGenerateStatus. Saving, or confirming on close, passes the
 * edited text to a parent fragment or activity that implements OnGenerateResult.
 */
package com.torlanex.workimpl.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.core.view.isGone
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanex.workimpl.viewmodel.AIRecruitmentDescriptionViewmodel
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.AppMarkEventModule
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.DensityUtils
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.scaffold.strokeText
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogAiRecruitmentDescriptionBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * 显示一个从底部弹出高度为全屏的Dialog，
 */
class AIRecruitmentDescriptionBottomSheet : BottomSheetDialogFragment() {

    /**
     * Callback the host implements to receive the final description. onResult always passes code 0
     * and the text currently in the edit field.
     */
    interface OnGenerateResult {
        fun onGenerateResult(env: AIRecruitmentDescriptionBottomSheet, code: Int, result: String?)
    }

    /**
     * Both are assigned in onCreateView, so any method that touches them must run after it.
     */
    private lateinit var _viewmodel: AIRecruitmentDescriptionViewmodel
    private lateinit var _viewBinding: WorkDialogAiRecruitmentDescriptionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            R.style.ScaffoldBottomSheetDialog_FullScreen
        )
    }

    /**
     * Touching outside does not cancel the dialog, and the back key goes through onCloseClick, so
     * the sheet closes only through the flows that method allows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onCloseClick()
                true
            } else false
        }
        return dialog
    }

    /**
     * The sizing is done here rather than in onCreateDialog because the bottom sheet container is
     * found through the dialog's view.
     */
    override fun onStart() {
        super.onStart()
        val height = DensityUtils.getScreenHeight(requireContext())
        // Making the sheet container the full screen height, with a peek height equal to it, opens
        // the sheet fully expanded.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams?.height = height
        val bottomSheetDialog = dialog as? BottomSheetDialog
        bottomSheetDialog?.behavior?.setPeekHeight(height, true)
        // With hiding turned off, the sheet cannot be swiped away, which would skip the close
        // confirmation.
        bottomSheetDialog?.behavior?.isHideable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to this fragment, so its status and description outlive the
        // view.
        _viewmodel = ViewModelProvider(this)[AIRecruitmentDescriptionViewmodel::class.java]
        _viewBinding = WorkDialogAiRecruitmentDescriptionBinding.inflate(inflater)
        return _viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        subscriptionData()
        setViewListener()
        // Generation starts with whatever the arguments hold, which may be -1, an empty list or a
        // null address when newInstance got nulls.
        _viewmodel.generate(generateType, workTypes, address)
    }

    private fun initializeUi() {
        _viewBinding.tvTitle.strokeText(0.6F)
        _viewBinding.etDescription.run {
            // The length filter is appended to the existing filters, so text set by the view model
            // is also cut to 800 characters.
            filters += InputFilter.LengthFilter(DESCRIPTION_LENGTH_MAX)
        }
        // The generating state is applied before any status arrives, so Save stays disabled until
        // the view model reports GENERATED.
        setUiByGenerateStatus(GENERATING)
        _viewBinding.tvCounter.text = "${_viewBinding.etDescription.text?.length ?: 0}/800"
    }

    private fun subscriptionData() {
        // Each tip the view model emits is shown as a short toast. collectLatest drops the
        // handling of a tip that is still pending when a newer one arrives.
        lifecycleScope.launch {
            _viewmodel.tipFlow.collectLatest { tip ->
                JgjWeakToast.instance().showShortToast(requireContext(), tip)
            }
        }
        _viewmodel.generateStatusLive.observe(viewLifecycleOwner) { generateStatus ->
            setUiByGenerateStatus(generateStatus)
        }

        // Each new description replaces the field text, which discards any edits the user has
        // made. The change also triggers the watcher that updates the counter.
        _viewmodel.descriptionLive.observe(viewLifecycleOwner) { description ->
            _viewBinding.etDescription.setText(description)
        }
    }

    private fun setViewListener() {
        _viewBinding.etDescription.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The counter shows the current length over the 800 limit, for example "120/800".
            override fun afterTextChanged(s: Editable?) {
                _viewBinding.tvCounter.text = "${s?.length ?: 0}/800"
            }

        })
        _viewBinding.ibClose.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("main", MarkCompatUtil.getMarKatPage(),
                "关闭", 2
            )
            onCloseClick()
        }

        // Save is only enabled in the GENERATED state, so this delivers the text and closes the
        // sheet without asking for confirmation.
        _viewBinding.btSave.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("main", MarkCompatUtil.getMarKatPage(),
                _viewBinding.btSave.text.toString(),
                1
            )
            onResult()
            dismiss()
        }

        _viewBinding.btAction.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton("main", MarkCompatUtil.getMarKatPage(),
                _viewBinding.btAction.text.toString(),
                when (_viewmodel.generateStatusLive.value) {
                    GENERATING -> 3
                    GENERATED -> 4
                    else -> -1
                }
            )
            // With no status, neither branch matches and the click does nothing beyond recording
            // the event.
            when (_viewmodel.generateStatusLive.value) {
                GENERATING -> _viewmodel.stop()
                GENERATED -> _viewmodel.generate(generateType, workTypes, address)
            }
        }
    }

    /**
     * Any value other than GENERATING or GENERATED, including null before the first emission,
     * clears the title and the action button and disables Save.
     */
    private fun setUiByGenerateStatus(@Status generateStatus: Int?) {
        when (generateStatus) {
            GENERATING -> {
                _viewBinding.btSave.isEnabled = false
                _viewBinding.tvTitle.text = "正在为您生成岗位描述…"
                _viewBinding.tvTips.isGone = true
                _viewBinding.btAction.text = "停止生成"
                _viewBinding.btAction.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.work_ic_stop_generate, 0, 0, 0
                )
            }

            GENERATED -> {
                _viewBinding.btSave.isEnabled = true
                _viewBinding.tvTitle.text = "岗位描述已生成，可修改或重新生成"
                _viewBinding.tvTips.isGone = false
                _viewBinding.btAction.text = "重新生成"
                _viewBinding.btAction.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.work_ic_regenerate, 0, 0, 0
                )
            }

            else -> {
                _viewBinding.btSave.isEnabled = false
                _viewBinding.tvTitle.text = null
                _viewBinding.tvTips.isGone = true
                _viewBinding.btAction.text = ""
                _viewBinding.btAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    /**
     * Closing is allowed only once a description exists. In any other state the user gets a toast
     * and the sheet stays open.
     */
    private fun onCloseClick() {
        when (_viewmodel.generateStatusLive.value) {
            GENERATED -> {
                // The confirmation offers three choices. Declining closes both dialogs and returns
                // nothing. Accepting delivers the text and then closes both. The close icon
                // dismisses only the confirmation, which leaves the sheet open.
                SimpleActionDialog.Builder(requireActivity()).setContent("已为您生成完善的岗位描述，是否使用？")
                    .setNegativeButtonText("暂不使用").setPositiveButtonText("确定使用").setNegativeWidthFixed(true).setOnNegativeClickListener { env, _ ->
                        MeerkatElder.onEvent("click_button") {
                            page_id = MeerkatElder.pageId
                            page_name = MeerkatElder.pageTitle
                            module_id = AppMarkEventModule.work_artificial_intelligence_add
                            module_name = "暂不使用(AI编写岗位描述停止生成弹窗)"
                            page_module_id = MeerkatElder.pageId.plus(" - ").plus(AppMarkEventModule.work_artificial_intelligence_add)
                            page_module_name = MeerkatElder.pageTitle.plus(" - ").plus("暂不使用(AI编写岗位描述停止生成弹窗)")
                            button_id = "2"
                            button_name = "暂不使用"
                        }
                        env.dismiss()
                        dismiss()
                    }.setOnPositiveClickListener { env, _ ->
                        MeerkatElder.onEvent("click_button") {
                            page_id = MeerkatElder.pageId
                            page_name = MeerkatElder.pageTitle
                            module_id = AppMarkEventModule.work_artificial_intelligence_add
                            module_name = "确定使用(AI编写岗位描述停止生成弹窗)"
                            page_module_id = MeerkatElder.pageId.plus(" - ").plus(AppMarkEventModule.work_artificial_intelligence_add)
                            page_module_name = MeerkatElder.pageTitle.plus(" - ").plus("确定使用(AI编写岗位描述停止生成弹窗)")
                            button_id = "1"
                            button_name = "确定使用"
                        }
                        // The result is delivered before dismiss() so that the host receives it
                        // while this fragment is still attached.
                        onResult()
                        env.dismiss()
                        dismiss()
                    }.setOnCloseClickListener { env, _ ->
                        MeerkatElder.onEvent("click_button") {
                            page_id = MeerkatElder.pageId
                            page_name = MeerkatElder.pageTitle
                            module_id = AppMarkEventModule.work_artificial_intelligence_add
                            module_name = "关闭(AI编写岗位描述停止生成弹窗)"
                            page_module_id = MeerkatElder.pageId.plus(" - ").plus(AppMarkEventModule.work_artificial_intelligence_add)
                            page_module_name = MeerkatElder.pageTitle.plus(" - ").plus("关闭(AI编写岗位描述停止生成弹窗)")
                            button_id = "3"
                            button_name = "关闭"
                        }
                        env.dismiss()
                    }.build().show()
                // The display event is recorded after show() is called on the confirmation dialog.
                MeerkatElder.onEvent("show_modal") {
                    page_id = MeerkatElder.pageId
                    page_name = MeerkatElder.pageTitle
                    module_id = AppMarkEventModule.work_artificial_intelligence_add
                    module_name = "AI编写岗位描述停止生成弹窗"
                    page_module_id = MeerkatElder.pageId.plus(" - ").plus(AppMarkEventModule.work_artificial_intelligence_add)
                    page_module_name = MeerkatElder.pageTitle.plus(" - ").plus("AI编写岗位描述")
                }
            }

            else -> {
                JgjWeakToast.instance().showShortToast(requireContext(), "岗位描述正在生成中，请耐心等待", -3)
            }
        }
    }

    /**
     * The parent fragment is checked first and the activity second. If neither implements the
     * callback, the text is dropped without any signal.
     */
    private fun onResult() {
        val description = _viewBinding.etDescription.text.toString()
        (parentFragment as? OnGenerateResult
            ?: activity as? OnGenerateResult)?.onGenerateResult(
            this@AIRecruitmentDescriptionBottomSheet, 0, description
        )
    }

    /**
     * Lint annotation that limits status parameters to GENERATING and GENERATED.
     */
    @IntDef(GENERATING, GENERATED)
    private annotation class Status

    companion object {
        const val ARG_WORK_TYPES = "work_type"
        const val ARG_ADDRESS = "address"
        const val ARG_GENERATE_TYPE = "generate_type"
        const val GENERATING = 1
        const val GENERATED = 2
        const val DESCRIPTION_LENGTH_MAX = 800
        /**
         * Null inputs are replaced before they are stored: a null generate type becomes -1, null
         * work types become an empty list, and the collection is copied into an ArrayList, which
         * is the form the Bundle needs.
         */
        fun newInstance(
            generateType: Int?,
            workTypes: Collection<String?>?,
            address: String?
        ): AIRecruitmentDescriptionBottomSheet {
            val args = Bundle().apply {
                putInt(ARG_GENERATE_TYPE, generateType ?: -1)
                putStringArrayList(ARG_WORK_TYPES, ArrayList(workTypes ?: emptyList()))
                putString(ARG_ADDRESS, address)
            }
            return AIRecruitmentDescriptionBottomSheet().apply { arguments = args }
        }
    }

    /**
     * If there are no arguments this is null. If the key is missing it is -1, the same value
     * newInstance stores for a null type.
     */
    private val generateType: Int?
        get() = arguments?.getInt(ARG_GENERATE_TYPE, -1)

    private val workTypes: ArrayList<String>?
        get() = arguments?.getStringArrayList(ARG_WORK_TYPES)

    private val address: String?
        get() = arguments?.getString(ARG_ADDRESS)
}
