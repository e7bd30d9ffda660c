/*
 * Shows a bottom sheet where the user picks a privilege package and a payment method, then pays
 * for it. The view model is scoped to the activity. Its live data fills the two lists, highlights
 * the current selections and builds the buy button's label, and taps on list items go back to it
 * as selections. Pressing buy checks that both selections exist and asks the view model for an
 * order. The order live data then starts payment through PayFragmentHelper with this fragment as
 * listener, and its annotated success and failure methods report the result. Setup runs in order:
 * the view model in onCreate, then views and observers in onViewCreated, and only then
 * initializePrivileges.
 */
package com.torlanex.jlongg.main.dialog.recharge

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanex.jlongg.databinding.DialogSpeedDialPrivilegesBuyBinding
import com.torlanex.jlongg.main.adpter.SpeedDialPrivilegeAdapter
import com.torlanex.jlongg.main.viewmodel.SpeedDialPrivilegesBuyViewmodel
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.basic.recyclerview.decoration.VerticalListDivDecoration
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.pay.adapter.PrivilegePayWayAdapter
import com.jz.common.pay.annotation.PayResultFail
import com.jz.common.pay.annotation.PayResultSuccess
import com.jz.common.pay.fragment.PayFragmentHelper
import com.jz.common.pay.paramsfactory.PayParamsConfigFactory
import com.jz.common.utils.DensityUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.font
import com.jz.scaffold.keel.ui.BasicUiHelper
import com.jz.scaffold.keel.ui.IUiHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.scaffold.size
import com.jz.scaffold.sp
import kotlin.Pair

@Deprecated("消息重构完成后删除本类及相关资源")
class SpeedDialPrivilegesBuyDialogFragment : BottomSheetDialogFragment() {

    /**
     * The host activity implements this to be told of a successful purchase; if it does not,
     * paySucceed shows a toast instead.
     */
    interface OnPrivilegeBuyCallback {
        fun onPrivilegeBuy()
    }

    companion object {
        const val ARG_PRIVILEGES_BEAN = "arg_privileges_bean"

        /**
         * Read as a boolean, so a missing argument counts as false and the analytics events are
         * tagged "renew" rather than "buy".
         */
        const val ARG_IS_NEW_USER = "arg_is_new_user"

    }

    /**
     * Lazy, so layoutInflater is used only once the fragment has a host; every later call of
     * onCreateView returns this same binding's root.
     */
    private val mViewBinding: DialogSpeedDialPrivilegesBuyBinding by lazy {
        DialogSpeedDialPrivilegesBuyBinding.inflate(layoutInflater)
    }

    private val mPrivilegeAdapter = SpeedDialPrivilegeAdapter()
    private val mPayWayAdapter =
        PrivilegePayWayAdapter(
            // 选中图标
            com.torlanex.jlongg.R.drawable.common_ic_pay_way_privilege_selected_22dp,
            // 未选中图标
            com.torlanex.jlongg.R.drawable.common_ic_pay_way_privilege_unselected_22dp
        )
    /**
     * Assigned in onCreate from the activity's ViewModelProvider, so the activity and its other
     * fragments share this instance and its selections.
     */
    private lateinit var mViewmodel: SpeedDialPrivilegesBuyViewmodel
    private var mUiHelper: IUiHelper? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        // The back key can dismiss the sheet, but a tap outside it cannot.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            com.torlanex.jlongg.R.style.ScaffoldBottomSheetDialogWithSecondaryBackground_DisableDrag
        )
        // Logs a modal-shown event on every onCreate, including when the fragment is recreated.
        AppMarKEventUtil.initialize().showModal(
            MarkCompatUtil.getMarKatPage(),
            "引导购买电话卡"
        )

        mViewmodel = ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        )[SpeedDialPrivilegesBuyViewmodel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        initializeView(context)
        // Created for each view so its subscriptions follow viewLifecycleOwner; onDestroy releases
        // it.
        mUiHelper = BasicUiHelper(requireActivity(), viewLifecycleOwner)
        mUiHelper?.subscribeBasicData(mViewmodel)
        subscribeData()
        setViewListener()
        // Called only after the observers are attached, so the values the view model publishes in
        // response reach the views; a missing argument is passed on as null.
        mViewmodel.initializePrivileges(
            arguments?.getParcelable<ActivityCustomConfigsBean?>(
                ARG_PRIVILEGES_BEAN
            )
        )
    }


    override fun onStart() {
        super.onStart()
        // The sheet is set to 88% of the screen height, as both layout height and peek height, so
        // it opens at that full size; for example, a 2000 px screen gives 1760 px.
        val height = (DensityUtils.getScreenHeight(requireContext()) * 0.88f).toInt()
        dialog?.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet)
            ?.layoutParams?.height = height
        (dialog as? BottomSheetDialog)?.behavior?.setPeekHeight(height, true)
    }


    override fun onDestroy() {
        super.onDestroy()
        mUiHelper?.onDestroy()
    }

    /**
     * The privileges list scrolls horizontally with 16dp/12dp spacing. Pay ways are stacked
     * vertically with a 1dp divider inset 16dp on each side.
     */
    private fun initializeView(context: Context) {
        mViewBinding.rvSpeedDialPrivileges.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mViewBinding.rvSpeedDialPrivileges.addItemDecoration(
            SimpleSpaceDecoration(16.dp, 16.dp, 12.dp, 0)
        )
        mViewBinding.rvSpeedDialPrivileges.adapter = mPrivilegeAdapter

        mViewBinding.rvPayWay.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mViewBinding.rvPayWay.addItemDecoration(
            VerticalListDivDecoration(
                ContextCompat.getColor(context, com.torlanex.jlongg.R.color.scaffold_color_f5f5f5),
                1.dp,
                16.dp,
                16.dp,
                false,
                false
            )
        )
        mViewBinding.rvPayWay.adapter = mPayWayAdapter
    }

    private fun subscribeData() {
        mViewmodel.privilegesLive.observe(viewLifecycleOwner) {
            mPrivilegeAdapter.submitList(it)
        }
        // Builds the button label from parts. The payment part "(支付" plus the price in the
        // outfit_medium font is added only when the selected package's price is non-blank, and
        // "元)" is appended in every case. For example, a price of "9.9" gives "拨打电话(支付9.9元)".
        mViewmodel.selectedPrivilegeLive.observe(viewLifecycleOwner) {
            mPrivilegeAdapter.select(it)
            val text = SpannableStringBuilder().apply {
                append("拨打电话".size(16.sp))
                val price = it?.readTotalPrice()
                if (!price.isNullOrBlank()) {
                    append("(支付".size(14.sp))
                    append(
                        price.size(16.sp)
                            .font(ResourcesCompat.getFont(requireContext(), com.torlanex.jlongg.R.font.outfit_medium))
                    )
                }
                append("元)".size(14.sp))
            }
            mViewBinding.btBuy.text = text
        }
        mViewmodel.privilegesDescriptionLive.observe(viewLifecycleOwner) {
            mViewBinding.tvPrivilegesDescription.text = it
        }
        mViewmodel.payWaysLive.observe(viewLifecycleOwner) {
            mPayWayAdapter.submitList(it)
        }
        mViewmodel.selectedPayWayLive.observe(viewLifecycleOwner) {
            mPayWayAdapter.select(it)
        }
        // The pair's first and second values become the pay parameters. orderFinished is called
        // after every emission, null included.
        mViewmodel.orderLive.observe(viewLifecycleOwner) { data: Pair<Int, String>? ->
            data?.let {
                PayFragmentHelper.with(this@SpeedDialPrivilegesBuyDialogFragment)
                    .listener(this@SpeedDialPrivilegesBuyDialogFragment)
                    .payParams(PayParamsConfigFactory.createPayParamsConfig(it.first, it.second))
                    .executePayAction()
            }
            mViewmodel.orderFinished()
        }

    }

    private fun setViewListener() {
        mViewBinding.ibClose.setOnClickListener {
            dismiss()
        }
        // A position outside the current list becomes null, and that null is still passed to
        // selectPrivilege.
        mViewBinding.rvSpeedDialPrivileges.attachOnItemClickListener { adapter, position, view ->
            val bean = if (position in 0.until(mPrivilegeAdapter.currentList.size)) {
                mPrivilegeAdapter.currentList[position]
            } else {
                null
            }
            mViewmodel.selectPrivilege(bean)
            true
        }

        // Uses the same bounds check as the privileges list, passing null to selectPayWay when the
        // position is out of range.
        mViewBinding.rvPayWay.attachOnItemClickListener { adapter, position, view ->
            val bean = if (position in 0.until(mPayWayAdapter.currentList.size)) {
                mPayWayAdapter.currentList[position]
            } else {
                null
            }
            mViewmodel.selectPayWay(bean)
            true
        }

        mViewBinding.btBuy.setOnClickListener {
            // Only pay types 1, 2, 6 and 7 are passed through unchanged; any other value, or no
            // selected pay way, is reported as 0.
            val payWay = when (mViewmodel.selectedPayWayLive.value?.payType) {
                1 -> 1
                2 -> 2
                6 -> 6
                7 -> 7
                else -> 0
            }
            // The click is reported before validation, so it is logged even when a package or pay
            // way is missing, together with the button's current label.
            AppMarKEventUtil.initialize()
                .reportClickPayForSpeedDialPrivilege(
                    payWay,
                    mViewmodel.selectedPrivilegeLive.value?.showName,
                    if (arguments?.getBoolean(ARG_IS_NEW_USER) == true) {
                        "buy"
                    } else {
                        "renew"
                    },
                    arguments?.getBoolean(ARG_IS_NEW_USER) == true,
                    mViewBinding.btBuy.text.toString()
                )

            val privilegeBean = mViewmodel.selectedPrivilegeLive.value
            val payWayBean = mViewmodel.selectedPayWayLive.value
            // An order is created only when both a package and a pay way are selected; otherwise a
            // toast names the missing choice.
            if (privilegeBean == null) {
                JgjCommonToast.instance().showShortToast(requireContext(), "请选择特权套餐", -3)
                return@setOnClickListener
            }
            if (payWayBean == null) {
                JgjCommonToast.instance().showShortToast(requireContext(), "请选择支付方式", -3)
                return@setOnClickListener
            }
            mViewmodel.createOrder(privilegeBean, payWayBean)

        }
    }

    /**
     * This is the success handler for payments started with this fragment as listener. It notifies
     * the host activity or shows a toast, reports the result, then closes the sheet.
     */
    @PayResultSuccess
    fun paySucceed(payType: Int, message: String?) {
        (activity as? OnPrivilegeBuyCallback)?.onPrivilegeBuy()
            ?: JgjWeakToast.instance().showShortToast(context, "购买成功，您可以立即拨打牛人电话", 1)
        reportPayResult(payType, true)
        dismiss()
    }

    /**
     * On failure the sheet stays open and only the result is reported; payFailedDesc is not shown.
     */
    @PayResultFail
    fun payFailed(payType: Int, payFailedDesc: String) {
        reportPayResult(payType, false)
    }

    /**
     * 上报支付结果
     */
    private fun reportPayResult(
        payType: Int, success: Boolean
    ) {
        // Reads the selection and button label at the moment of reporting, so they reflect the
        // current state rather than the state when buy was pressed.
        AppMarKEventUtil.initialize()
            .reportPkgPaymentResult(
                payType,
                mViewmodel.selectedPrivilegeLive.value?.showName,
                if (arguments?.getBoolean(ARG_IS_NEW_USER) == true) {
                    "buy"
                } else {
                    "renew"
                },
                arguments?.getBoolean(ARG_IS_NEW_USER) == true,
                mViewBinding.btBuy.text.toString(),
                success
            )
    }

}
