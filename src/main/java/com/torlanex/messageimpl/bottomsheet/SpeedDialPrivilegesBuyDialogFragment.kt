/*
 * Shows a bottom sheet where the user picks a speed-dial privilege package and a payment method,
 * then pays. Lists, selections, description text and the pending order all live in a view model
 * shared with the host activity; the fragment observes that state and sends clicks back to it. The
 * buy click checks both selections and asks the view model to create an order. An order emission
 * starts the payment with this fragment as listener. The annotated result methods report
 * analytics, and on success notify the activity or show a toast and close the sheet.
 */
package com.torlanex.messageimpl.bottomsheet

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
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanex.messageimpl.adapter.SpeedDialPrivilegeAdapter
import com.torlanex.messageimpl.viewmodel.SpeedDialPrivilegesBuyViewmodel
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
import com.jz.messageimpl.databinding.MessageDialogSpeedDialPrivilegesBuyBinding
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.font
import com.jz.scaffold.getDp
import com.jz.scaffold.getSp
import com.jz.scaffold.keel.ui.BasicUiHelper
import com.jz.scaffold.keel.ui.IUiHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.scaffold.size

class SpeedDialPrivilegesBuyDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Parcelable ActivityCustomConfigsBean handed to initializePrivileges; when absent, null
         * is passed.
         */
        const val ARG_PRIVILEGES_BEAN = "arg_privileges_bean"
        /**
         * True reports the purchase as "buy" with the new-user flag set; false or absent reports
         * "renew".
         */
        const val ARG_IS_NEW_USER = "arg_is_new_user"
    }

    /**
     * First accessed in onCreateView; later code reaches every view through this binding.
     */
    private val mViewBinding by lazy { MessageDialogSpeedDialPrivilegesBuyBinding.inflate(layoutInflater) }
    private val mPrivilegeAdapter = SpeedDialPrivilegeAdapter()
    /**
     * The two drawables are the selected and unselected radio icons for each pay way row.
     */
    private val mPayWayAdapter = PrivilegePayWayAdapter(
        com.jz.messageimpl.R.drawable.common_ic_pay_way_privilege_selected_22dp,
        com.jz.messageimpl.R.drawable.common_ic_pay_way_privilege_unselected_22dp
    )
    /**
     * Created in onViewCreated and released in onDestroy; stays null before the view exists.
     */
    private var mUiHelper: IUiHelper? = null
    /**
     * Assigned in onCreate, so it is ready before onViewCreated subscribes to it.
     */
    private lateinit var mViewmodel: SpeedDialPrivilegesBuyViewmodel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back press closes the sheet, but a tap outside it does not; it can also be closed by the
        // close button or a successful payment.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is built, which is why this runs in onCreate
        // rather than onCreateDialog.
        setStyle(STYLE_NO_TITLE, com.jz.messageimpl.R.style.ScaffoldBottomSheetDialogWithSecondaryBackground_DisableDrag)
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "引导购买电话卡")
        // Scoped to the activity, so selections and order state outlive this fragment's view and
        // are shared with the host.
        mViewmodel = ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(requireActivity().application))
            .get(SpeedDialPrivilegesBuyViewmodel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeView(view.context)
        mUiHelper = BasicUiHelper(requireActivity(), viewLifecycleOwner).also {
            it.subscribeBasicData(mViewmodel)
        }
        subscribeData()
        setViewListener()
        // Runs after observers and listeners are attached, so the loaded packages reach the
        // adapters at once.
        mViewmodel.initializePrivileges(arguments?.getParcelable<ActivityCustomConfigsBean>(ARG_PRIVILEGES_BEAN))
    }

    override fun onStart() {
        super.onStart()

        // The sheet takes 88% of the screen height
        val dialogHeight = (DensityUtils.getScreenHeight(requireContext()) * 0.88F).toInt()

        // The same height is used for the container and the peek height, so the sheet opens fully
        // at that size; a 2000 px screen gives 1760 px.
        dialog?.findViewById<View>(com.jz.messageimpl.R.id.design_bottom_sheet)?.layoutParams?.height = dialogHeight
        (dialog as? BottomSheetDialog)?.behavior?.setPeekHeight(dialogHeight, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper that subscribed to the view model's basic data in onViewCreated.
        mUiHelper?.onDestroy()
    }

    private fun initializeView(context: Context) {
        // Packages scroll sideways as cards; pay ways below are a vertical list with inset
        // dividers.
        mViewBinding.rvSpeedDialPrivileges.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        @Suppress("SpellCheckingInspection")
        mViewBinding.rvSpeedDialPrivileges.addItemDecoration(
            SimpleSpaceDecoration(16.getDp(), 16.getDp(), 12.getDp(), 0)
        )
        mViewBinding.rvSpeedDialPrivileges.adapter = mPrivilegeAdapter

        mViewBinding.rvPayWay.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mViewBinding.rvPayWay.addItemDecoration(
            VerticalListDivDecoration(
                color = ContextCompat.getColor(context, com.jz.messageimpl.R.color.scaffold_color_f5f5f5),
                divHeight = 1.getDp(),
                startSpacing = 16.getDp(),
                endSpacing = 16.getDp(),
                headStyle = false,
                tailStyle = false
            )
        )
        mViewBinding.rvPayWay.adapter = mPayWayAdapter
    }

    private fun subscribeData() {
        mViewmodel.privilegesLive.observe(viewLifecycleOwner) { mPrivilegeAdapter.submitList(it) }
        // Each selection change marks the chosen card and rebuilds the buy button label from its
        // price.
        mViewmodel.selectedPrivilegeLive.observe(viewLifecycleOwner) {
            mPrivilegeAdapter.select(it)
            mViewBinding.btBuy.text = SpannableStringBuilder().apply {
                append("拨打电话".size(16.getSp()))
                // With no selected package, price is null and the pay-amount segment is skipped.
                val price = it?.readTotalPrice()
                if (!price.isNullOrBlank()) {
                    append("(支付".size(14.getSp()))
                    append(
                        price.size(16.getSp())
                            .font(ResourcesCompat.getFont(requireContext(), com.jz.messageimpl.R.font.outfit_medium))
                    )
                }
                append("元)".size(14.getSp()))
            }
        }
        mViewmodel.privilegesDescriptionLive.observe(viewLifecycleOwner) { mViewBinding.tvPrivilegesDescription.text = it }
        mViewmodel.payWaysLive.observe(viewLifecycleOwner) { mPayWayAdapter.submitList(it) }
        mViewmodel.selectedPayWayLive.observe(viewLifecycleOwner) { mPayWayAdapter.select(it) }
        // The pair's two values become the pay params; passing this as listener routes the result
        // to paySucceed or payFailed.
        mViewmodel.orderLive.observe(viewLifecycleOwner) {
            if (it != null) {
                PayFragmentHelper.with(this)
                    .listener(this)
                    .payParams(PayParamsConfigFactory.createPayParamsConfig(it.first, it.second))
                    .executePayAction()
            }
            // Called on every emission, null included, once the emission has been handled.
            mViewmodel.orderFinished()
        }
    }

    private fun setViewListener() {
        mViewBinding.ibClose.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        // The clicked position is mapped to its list item; a position outside the current list
        // selects null.
        mViewBinding.rvSpeedDialPrivileges.attachOnItemClickListener(intArrayOf()) { _, position, _ ->
            mViewmodel.selectPrivilege(if (position in mPrivilegeAdapter.currentList.indices) mPrivilegeAdapter.currentList[position] else null)
            true
        }
        mViewBinding.rvPayWay.attachOnItemClickListener(intArrayOf()) { _, position, _ ->
            mViewmodel.selectPayWay(if (position in mPayWayAdapter.currentList.indices) mPayWayAdapter.currentList[position] else null)
            true
        }
        mViewBinding.btBuy.setOnClickListener {
            Tracker.onClick(it)
            // Selections are read for analytics before validation, so the click is reported even
            // when nothing is selected.
            val safeSelectedPayWay = mViewmodel.selectedPayWayLive.value
            // Only known pay types are reported; anything else is reported as 0
            val newPayWay = when (safeSelectedPayWay?.payType) {
                1 -> 1
                2 -> 2
                6 -> 6
                7 -> 7
                else -> 0
            }
            val safeCurrentSelectedPrivileges = mViewmodel.selectedPrivilegeLive.value
            AppMarKEventUtil.initialize().reportClickPayForSpeedDialPrivilege(
                newPayWay,
                safeCurrentSelectedPrivileges?.showName,
                if (arguments?.getBoolean(ARG_IS_NEW_USER) == true) "buy" else "renew",
                arguments?.getBoolean(ARG_IS_NEW_USER) == true,
                mViewBinding.btBuy.text.toString()
            )
            // The package is checked before the pay way; whichever is missing first shows its
            // toast and stops the click.
            val safePrivilege = mViewmodel.selectedPrivilegeLive.value
            if (safePrivilege == null) {
                JgjCommonToast.instance().showShortToast(requireContext(), "请选择特权套餐", -3)
                return@setOnClickListener
            }
            val safePayWay = mViewmodel.selectedPayWayLive.value
            if (safePayWay == null) {
                JgjCommonToast.instance().showShortToast(requireContext(), "请选择支付方式", -3)
                return@setOnClickListener
            }
            // The resulting order comes back through orderLive, which launches the payment.
            mViewmodel.createOrder(safePrivilege, safePayWay)
        }
    }

    /**
     * Called by the pay helper on success. An activity that implements OnPrivilegeBuyCallback
     * handles the outcome instead of the toast; in both cases the result is reported and the sheet
     * closes.
     */
    @PayResultSuccess
    @Suppress("unused")
    fun paySucceed(payType: Int, message: String?) {
        if (activity is SpeedDialPrivilegesBuyDialogFragment.OnPrivilegeBuyCallback) {
            (activity as SpeedDialPrivilegesBuyDialogFragment.OnPrivilegeBuyCallback).onPrivilegeBuy()
        } else {
            JgjWeakToast.instance().showShortToast(context, "购买成功，您可以立即拨打牛人电话", 1)
        }
        reportPayResult(payType, true)
        dismiss()
    }

    /**
     * Failure only reports the result; the sheet stays open so the user can try again.
     */
    @PayResultFail
    @Suppress("unused")
    fun payFailed(payType: Int, payFailedDesc: String) {
        reportPayResult(payType, false)
    }

    /**
     * Uses the pay type passed in by the pay helper, not the mapped value from the buy click,
     * along with the same package name, buy/renew flag and button text.
     */
    private fun reportPayResult(payType: Int, isPaySuccess: Boolean) {
        val safeCurrentSelectedPrivileges = mViewmodel.selectedPrivilegeLive.value
        AppMarKEventUtil.initialize().reportPkgPaymentResult(
            payType,
            safeCurrentSelectedPrivileges?.showName,
            if (arguments?.getBoolean(ARG_IS_NEW_USER) == true) "buy" else "renew",
            arguments?.getBoolean(ARG_IS_NEW_USER) == true,
            mViewBinding.btBuy.text.toString(),
            isPaySuccess
        )
    }

    /**
     * Implemented by a host activity that wants to react to a successful purchase itself instead
     * of showing the default toast.
     */
    interface OnPrivilegeBuyCallback {

        fun onPrivilegeBuy()
    }
}
