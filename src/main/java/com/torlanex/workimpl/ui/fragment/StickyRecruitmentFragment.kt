/*
 * Runs a purchase screen for pinning a recruitment post. The fragment inflates its binding and
 * wires two list adapters. It then observes the view model's LiveData and sends clicks and dialog
 * results back into the view model. Each observer rebuilds its part of the screen from its own new
 * value plus the current values of the sibling LiveData, so the final text does not depend on
 * which value arrives first. Sticky types 2 and 3 lock the start-time choice, and type 3 also
 * makes the area list read-only. When the view model posts an order, the fragment starts payment
 * with itself as listener, and the pay-result methods at the bottom show a toast and report
 * analytics.
 */
package com.torlanex.workimpl.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlanex.workimpl.bean.dto.resp.StickyRecruitmentResp
import com.torlanex.workimpl.bean.sticky.JobListBean
import com.torlanex.workimpl.ui.adapter.TopRecruitmentPrivilegeAdapter
import com.torlanex.workimpl.ui.popup.ToppingWorkSwitchDialog
import com.torlanex.workimpl.viewmodel.StickyRecruitmentPrivilegeViewmodel
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.basic.recyclerview.decoration.VerticalListDivDecoration
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.CitySelectorParams
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.common.dialog.datepicker.CommonDatePickerDialog
import com.jz.common.dialog.datepicker.ICommonDatePicker
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.pay.adapter.PrivilegePayWayAdapter
import com.jz.common.pay.annotation.PayResultFail
import com.jz.common.pay.annotation.PayResultSuccess
import com.jz.common.pay.fragment.PayFragmentHelper
import com.jz.common.pay.paramsfactory.PayParamsConfigFactory
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.setSpansToLastTarget
import com.jz.scaffold.strokeText
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentStickyRecruitmentBuyBinding
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class StickyRecruitmentFragment : BasicFragment<StickyRecruitmentPrivilegeViewmodel>() {
    companion object {
        /**
         * Long argument read in onViewCreated; a missing key or the value -1 means no recruitment
         * is preselected.
         */
        const val ARG_DEFAULT_RECRUITMENT_ID = "arg_recruitment_default"

        /**
         * Marks the shared add-area button so it can be told apart from the area tag views in the
         * same container.
         */
        private const val TAG_ADD_AREA = "tag_add_area"
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mViewBinding: WorkFragmentStickyRecruitmentBuyBinding

    private val mTopRecruitmentPrivilegeAdapter = TopRecruitmentPrivilegeAdapter()
    private val mPayWayAdapter = PrivilegePayWayAdapter(
        R.drawable.work_ic_top_recruitment_pay_way_selected_22dp,
        R.drawable.work_ic_top_recruitment_pay_way_unselected_22dp
    )
    /**
     * Built in onCreateView and reused by every showStartTimeSelector call.
     */
    private lateinit var mScheduleStartTimeSelector: ICommonDatePicker
    /**
     * Created on the first showCitySelector call and then kept, so its limits are taken from the
     * view model's max counts at that first call only.
     */
    private var mCitySelector: CitySelectorDialog? = null

    /**
     * Lazy, so one button instance is created and then moved on every resetArea rebuild. resetArea
     * detaches it from its old parent before adding it again, because a view cannot be added while
     * it still has a parent.
     */
    private val mAddAreaView: View by lazy {
        val context = mViewBinding.tagArea.context
        AppCompatButton(context, null, R.style.ScaffoldButton).apply {
            text = "添加更多范围"
            setCompoundDrawables(
                ContextCompat.getDrawable(context, R.drawable.work_ic_add_top_recruitment_buy_14dp)
                    ?.apply { setBounds(0, 0, 14.dp, 14.dp) },
                null, null, null
            )
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.work_primary_sticky_recruitment_buy))
            compoundDrawablePadding = 4.dp
            tag = TAG_ADD_AREA
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.work_bg_fill_top_recruitment_buy_primary_a10_r6)
            setPadding(12.dp, 0, 12.dp, 0)

            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                36.dp
            )

            setOnClickListener {
                showCitySelector()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewBinding = WorkFragmentStickyRecruitmentBuyBinding.inflate(inflater, container, false)

        // Uses the inflater's context, so a new picker is made each time the view is created.
        mScheduleStartTimeSelector = CommonDatePickerDialog(inflater.context)

        // Reported on every view creation, including when the view is rebuilt from the back stack.
        AppMarKEventUtil.initialize().reportStickyRecruitmentDisplay()

        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context

        initializeUi(context)

        subscribeBusinessData()

        setViewListener()

        // getLong returns the default -1 when the key is missing, and the safe call yields null
        // when there are no arguments. The next check folds -1 into null, so the view model only
        // ever sees a real id or null.
        var defaultRecruitmentId: Long? = arguments?.getLong(ARG_DEFAULT_RECRUITMENT_ID, -1)
        if (defaultRecruitmentId == -1L) {
            defaultRecruitmentId = null
        }
        // Observers are already subscribed at this point, so values posted by these requests reach
        // the UI.
        mViewModel.queryAnnualPackageAvailable()
        mViewModel.requestRecruitments(defaultRecruitmentId)
    }

    override fun createViewModel(): StickyRecruitmentPrivilegeViewmodel {
        return ViewModelProvider(this)[StickyRecruitmentPrivilegeViewmodel::class.java]
    }

    private fun initializeUi(context: Context) {
        mViewBinding.btStartTimeNow.strokeText(0.8f)
        mViewBinding.btStartTimeSchedule.strokeText(0.8f)
        mViewBinding.tvTitleStickyStartTime.strokeText(0.8f)
        mViewBinding.tvTitleStickyRecruitment.strokeText(0.8f)
        mViewBinding.tvTitleStickyArea.strokeText(0.8f)

        mViewBinding.rvTopRecruitmentPrivilege.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mViewBinding.rvTopRecruitmentPrivilege.addItemDecoration(SimpleSpaceDecoration(16.dp, 16.dp, 12.dp, 0))
        mViewBinding.rvTopRecruitmentPrivilege.adapter = mTopRecruitmentPrivilegeAdapter

        mViewBinding.rvPayWay.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mViewBinding.rvPayWay.addItemDecoration(
            VerticalListDivDecoration(
                ContextCompat.getColor(context, R.color.scaffold_color_f5f5f5), 1.dp,
                16.dp, 16.dp, false, false
            )
        )
        mViewBinding.rvPayWay.adapter = mPayWayAdapter

        // Without a movement method, the clickable span set on this text in the
        // purchase-information observer would not react to taps.
        mViewBinding.tvPurchaseInformationContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun subscribeBusinessData() {
        mViewModel.stickyRecruitmentPrivilegesLive.observe(viewLifecycleOwner) {
            mTopRecruitmentPrivilegeAdapter.submitList(it)
        }
        // A privilege change affects both the after-purchase expiry and the list of scheduled
        // days, because both are derived from the privilege's hours.
        mViewModel.selectedStickyRecruitmentPrivilegeLive.observe(viewLifecycleOwner) {
            mTopRecruitmentPrivilegeAdapter.select(it)
            setExpirationTimeAfterBought(mViewModel.stickyRecruitmentTypeLive.value, mViewModel.selectedRecruitmentLive.value, it)
            setScheduleDate(mViewModel.scheduleStartTimeLive.value, it)
        }

        mViewModel.stickyRecruitmentTypeLive.observe(viewLifecycleOwner) {
            // The area stays editable for every type except 3, null included; `it == null || it !=
            // 3` gives the same result as `it != 3`.
            resetArea(it == null || it != 3, mViewModel.stickyAreaLive.value)
            setSelectionUi(it, mViewModel.startTimeTypeLive.value)
            setExpirationTimeAfterBought(it, mViewModel.selectedRecruitmentLive.value, mViewModel.selectedStickyRecruitmentPrivilegeLive.value)
        }
        mViewModel.selectedRecruitmentLive.observe(viewLifecycleOwner) {
            mViewBinding.tvTopRecruitmentInfo.text = it?.title
            setExpirationDatetime(it)
            setExpirationTimeAfterBought(mViewModel.stickyRecruitmentTypeLive.value, it, mViewModel.selectedStickyRecruitmentPrivilegeLive.value)
        }

        mViewModel.payWaysLive.observe(viewLifecycleOwner) {
            mPayWayAdapter.submitList(it)
        }
        mViewModel.selectedPayWayLive.observe(viewLifecycleOwner) {
            mPayWayAdapter.select(it)
        }

        mViewModel.startTimeTypeLive.observe(viewLifecycleOwner) {
            setSelectionUi(mViewModel.stickyRecruitmentTypeLive.value, it)
        }
        mViewModel.scheduleStartTimeLive.observe(viewLifecycleOwner) {
            setScheduleDate(it, mViewModel.selectedStickyRecruitmentPrivilegeLive.value)
        }
        mViewModel.stickyAreaLive.observe(viewLifecycleOwner) {
            resetArea(mViewModel.stickyRecruitmentTypeLive.value == null || mViewModel.stickyRecruitmentTypeLive.value != 3, it)
        }

        mViewModel.purchaseInformationLive.observe(viewLifecycleOwner) {
            // Applies a color span and a PurchaseAgreementSpan bound to this fragment to the
            // literal target text inside the purchase information.
            mViewBinding.tvPurchaseInformationContent.text = it.setSpansToLastTarget("吉工家增值服务协议", ForegroundColorSpan(
                ContextCompat.getColor(mViewBinding.root.context, R.color.scaffold_other_47)
            ), PurchaseAgreementSpan(this))
        }

        // The order pair goes to PayParamsConfigFactory. orderFinished is called on every
        // emission, null included, after the pay action has been started.
        mViewModel.orderLive.observe(viewLifecycleOwner) {
            it?.let {
                PayFragmentHelper.with(this)
                    .listener(this)
                    .payParams(PayParamsConfigFactory.createPayParamsConfig(it.first, it.second))
                    .executePayAction()
            }
            mViewModel.orderFinished()
        }
    }

    private fun setViewListener() {
        mViewBinding.btStartTimeNow.setOnClickListener {
            mViewModel.setStartTimeTypeToNow()
        }
        mViewBinding.btStartTimeSchedule.setOnClickListener {
            mViewModel.setStartTimeTypeToSchedule()
        }
        mViewBinding.rvTopRecruitmentPrivilege.attachOnItemClickListener { _, position, _ ->
            val item = if (position in (0..<mTopRecruitmentPrivilegeAdapter.currentList.size)) {
                mTopRecruitmentPrivilegeAdapter.currentList[position]
            } else null
            mViewModel.selectedPrivilege(item)
            true
        }
        mViewBinding.btSwitchStartTime.setOnClickListener {
            showStartTimeSelector()
        }
        mViewBinding.btSwitchRecruitment.setOnClickListener {
            showRecruitmentSelector()
        }
        mViewBinding.rvPayWay.attachOnItemClickListener { _, position, _ ->
            val item = if (position in (0..<mPayWayAdapter.currentList.size)) {
                mPayWayAdapter.currentList[position]
            } else null
            mViewModel.selectPayWay(item)
            true
        }
    }

    /**
     * startTimeType 1 moves the slider under the "now" button; any other value, null included, is
     * treated as a scheduled start. For example, startTimeType 1 with type 3 puts the slider under
     * "now", hides the start-time row, shows both expiry lines, and then disables "now", hides
     * "schedule" and the recruitment switch, and dims the slider to half alpha.
     */
    private fun setSelectionUi(type: Int?, startTimeType: Int?) {
        if (startTimeType == null || startTimeType != 1) {

            mViewBinding.vStartTimeSlider.animate().translationX(
                mViewBinding.btStartTimeSchedule.left.toFloat()
            ).start()
            mViewBinding.btStartTimeNow.setTextColor(ContextCompat.getColor(requireContext(), R.color.scaffold_fg_dark_3))
            mViewBinding.btStartTimeSchedule.setTextColor(ContextCompat.getColor(requireContext(), R.color.scaffold_fg_dark_2))

            mViewBinding.llStickyRecruitmentStartTime.visibility = View.VISIBLE
            mViewBinding.tvExpirationTime.visibility = View.GONE
            mViewBinding.tvExpirationTimeAfterBought.visibility = View.GONE

        } else {

            mViewBinding.vStartTimeSlider.animate().translationX(
                mViewBinding.btStartTimeNow.left.toFloat()
            ).start()
            mViewBinding.btStartTimeNow.setTextColor(ContextCompat.getColor(requireContext(), R.color.scaffold_fg_dark_2))
            mViewBinding.btStartTimeSchedule.setTextColor(ContextCompat.getColor(requireContext(), R.color.scaffold_fg_dark_3))

            mViewBinding.llStickyRecruitmentStartTime.visibility = View.GONE
            // The current expiry is shown only for type 3, the type whose after-purchase prefix
            // speaks of an extension.
            mViewBinding.tvExpirationTime.visibility = if (type == 3) View.VISIBLE else View.GONE
            mViewBinding.tvExpirationTimeAfterBought.visibility = View.VISIBLE
        }

        // Types 2 and 3 lead to the same locked state; every other type, null included, unlocks
        // the start-time controls.
        if (type == null || type != 2) {
            if (type == null || type != 3) {
                mViewBinding.btStartTimeNow.isEnabled = true
                mViewBinding.btStartTimeSchedule.visibility = View.VISIBLE
                mViewBinding.btSwitchRecruitment.visibility = View.VISIBLE

                mViewBinding.flSlider.alpha = 1f

            } else {
                mViewBinding.btStartTimeNow.isEnabled = false
                mViewBinding.btStartTimeSchedule.visibility = View.GONE
                mViewBinding.btSwitchRecruitment.visibility = View.GONE

                mViewBinding.flSlider.alpha = 0.5f
            }
        } else {
            mViewBinding.btStartTimeNow.isEnabled = false
            mViewBinding.btStartTimeSchedule.visibility = View.GONE
            mViewBinding.btSwitchRecruitment.visibility = View.GONE

            mViewBinding.flSlider.alpha = 0.5f
        }
    }

    private fun setExpirationDatetime(recruitment: JobListBean?) {
        // Takes the latest expire_time over all stick infos and scales it by 1000 before it is
        // used as epoch milliseconds. A null recruitment, null stick infos or an empty list all
        // show "-".
        val expirationTime = recruitment?.stick_infos?.maxOfOrNull { it.expire_time } ?.times(1000)
        mViewBinding.tvExpirationTime.text = if (expirationTime == null) "-" else {
            "到期时间：${expirationTime.formatExpirationDatetime()}"
        }
    }

    /**
     * The base time is the latest existing expiry, or the current time if there is none. The
     * privilege's hours are added to it, with negative hours clamped to 0. For example, an expiry
     * at 10:00 plus 48 hours gives 10:00 two days later. A null privilege or null hours shows "-"
     * after the prefix.
     */
    private fun setExpirationTimeAfterBought(type: Int?, recruitment: JobListBean?, privilege: StickyRecruitmentResp.Privilege?) {
        val prefix = if (type == null || type != 3) "到期时间" else "延长后到期时间"
        val currentTime = recruitment?.stick_infos?.maxOfOrNull { it.expire_time } ?.times(1000)
            ?: System.currentTimeMillis()
        mViewBinding.tvExpirationTimeAfterBought.text = "$prefix：" + (privilege?.hours?.let {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = currentTime
            calendar.add(Calendar.HOUR, it.coerceAtLeast(0))
            calendar.timeInMillis.formatExpirationDatetime()
        } ?: "-")
    }

    private fun setScheduleDate(startTime: Long?, privilege: StickyRecruitmentResp.Privilege?) {
        // hours rounded up to whole days
        val days = privilege?.hours?.let {
            // For example, 48 hours gives 2 days and 25 hours gives 3 days; 0 hours gives 0 days,
            // which produces an empty list of dates below.
            if (it % 24 == 0) it / 24 else it / 24 + 1
        }
        // Covers four cases: both values missing, only the start missing, only the days missing,
        // or both present. With both present, 3 days produce three consecutive M/d entries
        // starting on the picked day, joined by the separator literal.
        mViewBinding.tvStickyRecruitmentDays.text = if (startTime == null && days == null) "-" else if (startTime == null) {
            "${days}天：-"
        } else if (days == null) {
            "-天：${startTime.formatStickyDate()}"
        } else {
            "${days}天：${(0 until days).joinToString("、") {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = startTime
                calendar.add(Calendar.DAY_OF_MONTH, it)
                calendar.timeInMillis.formatStickyDate()
            }}"
        }
    }

    private fun resetArea(editable: Boolean, area: List<CityDataBean?>?) {
        // Clears all tags and rebuilds them from the list, dropping any null entries.
        mViewBinding.tagArea.removeAllViews()
        area?.filterNotNull()?.forEach {
            mViewBinding.tagArea.addView(createAreaTagView(mViewBinding.tagArea, editable, it))
        }
        // The add button is appended last, and only while the area is editable.
        if (editable) {
            (mAddAreaView.parent as? ViewGroup)?.removeView(mAddAreaView)
            mViewBinding.tagArea.addView(mAddAreaView)
        }
    }

    private fun showStartTimeSelector() {
        // The allowed range starts one day after now, at the current time of day, and ends ten
        // years after that. A previously picked time earlier than the range start is raised to the
        // start; a null selection is passed through unchanged.
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.DAY_OF_MONTH, 1)
        val endDate = Calendar.getInstance()
        endDate.timeInMillis = startDate.timeInMillis
        endDate.add(Calendar.YEAR, 10)
        val selectedDate = mViewModel.scheduleStartTimeLive.value

        // Closes any open instance before it is reconfigured and shown again.
        mScheduleStartTimeSelector.onDismiss()
        mScheduleStartTimeSelector.setPickerRangDate(startDate, endDate)
            .addOnCompleteListener {
                mScheduleStartTimeSelector.onDismiss()

                mViewModel.setScheduleStartTime(it)
            }
            .onShowNow(
                selectedDate?.coerceAtLeast(startDate.timeInMillis)
            )
    }

    private fun showRecruitmentSelector() {
        val context = requireContext()
        // Preselects the dialog by the current recruitment's pid; the list falls back to empty
        // when nothing is loaded. The cancel and confirm callbacks are given this fragment, and
        // the show callback is passed as it is.
        ToppingWorkSwitchDialog.Builder(context).setCurrent(mViewModel?.selectedRecruitmentLive?.value?.pid).setList(mViewModel?.recruitmentsLive?.value ?: emptyList())
            .registerCallback {
                cancel(RecruitmentSelectorCancelCallback(this@StickyRecruitmentFragment))

                confirm(RecruitmentSelectorConfirmCallback(this@StickyRecruitmentFragment))

                show(RecruitmentSelectorShowCallback)
            }
            .build().show()
    }

    private fun showCitySelector() {
        // Closes any dialog still showing before it is reused or replaced.
        mCitySelector?.dismiss()
        if (mCitySelector == null) {
            mCitySelector = CitySelectorDialog(requireContext()).apply {
                configCitySelectorParams(
                    CitySelectorParams.Builder().apply {
                        // The total limit is the sum of the province and city limits, and each
                        // level is also capped separately.
                        setSelectorMaxNum(mViewModel.maxProvinceCount + mViewModel.maxCityCount)
                        setSelectorProvinceMaxNum(mViewModel.maxProvinceCount)
                        setSelectorCityMaxNum(mViewModel.maxCityCount)
                        setShowAllCityItem(true)
                        setListLevel(2)
                    }.build()
                )
            }
        }
        mCitySelector?.showCitySelector(object : ICitySelectorListener {
            override fun lastSelectedCityCodes(): MutableList<String>? {
                // Hands the currently chosen area codes to the dialog, or null when no area is
                // set.
                return mViewModel.stickyAreaLive.value?.map { it.code }?.toMutableList()
            }

            override fun selectedCityDataList(cityDataList: MutableList<CityDataBean>) {
                // Replaces the whole area selection with the dialog's list, then closes the popup.
                mViewModel.resetArea(cityDataList)
                mCitySelector?.dismissPopup()
            }

            override fun configReachedSelectorMaxNumTips() {
                // The toast text states both the city limit and the province limit.
                JgjCommonToast.instance().showToast(requireContext(), "最多可同时置顶${mViewModel.maxCityCount}个市、 ${mViewModel.maxProvinceCount}个省或直辖市", 0, 0)
            }

        })
    }

    /**
     * Builds a 42dp-tall frame with a 36dp label at the bottom, which leaves room for the 36dp
     * delete button at the top end to overlap the label's corner. The button's 24dp start and
     * bottom padding pushes its icon into that corner. The city code is stored as the button's tag
     * and read back on click; a missing or non-String tag passes null to deselectArea.
     */
    private fun createAreaTagView(parent: ViewGroup, editable: Boolean, cityDataBean: CityDataBean?): View {
        val context = parent.context

        return FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 42.dp)

            addView(AppCompatTextView(context).apply {
                text = cityDataBean?.name
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_light_1))
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.work_bg_fill_top_recruitment_buy_primary_r6)
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    36.dp
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.CLIP_HORIZONTAL
                    marginEnd = 6.dp
                }
                setPadding(12.dp, 0, 12.dp, 0)
            })

            addView(AppCompatImageButton(context).apply {
                setImageResource(R.drawable.work_icon_tag_flow_del)
                background = null
                setPadding(24.dp, 0, 0, 24.dp)
                visibility = if (!editable) View.GONE else View.VISIBLE
                tag = cityDataBean?.code
                setOnClickListener {
                    val code = it.tag as? String
                    mViewModel.deselectArea(code)
                }
                layoutParams = FrameLayout.LayoutParams(
                    36.dp,
                    36.dp
                ).apply {
                    gravity = Gravity.TOP or Gravity.END
                }
            })
        }
    }

    /**
     * Formats epoch milliseconds with the default locale's time zone and symbols, creating a new
     * formatter on every call.
     */
    private fun Long.formatExpirationDatetime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(this))

    /**
     * Month and day without leading zeros, used for each scheduled day.
     */
    private fun Long.formatStickyDate(): String = SimpleDateFormat("M/d", Locale.getDefault()).format(Date(this))

    private fun reportPayResult(result: Int) {
        // Reports "renew" when the selected recruitment already has at least one stick info, and
        // "buy" otherwise.
        val payOption: String = mViewModel.selectedRecruitmentLive.value?.stick_infos.takeIf { null != it && it.isNotEmpty() } ?.run { "renew" } ?: "buy"
        // Cash is read as cents: dividing by 100 and flooring to two decimals turns 1999 into
        // 19.99. If the value cannot be parsed, the exception is caught and only the bare prefix
        // literal is reported.
        val payAmount = try {
            mViewModel.payAmountLive.value?.cash?.let {
                "支付" + BigDecimal(it).divide(BigDecimal(100)).setScale(2, RoundingMode.FLOOR) + "元"
            }
        } catch (e: Exception) {
            null
        } ?: "支付"
        // Gets the raw result code, 1 for success and 0 for failure.
        AppMarKEventUtil.initialize().reportStickyRecruitmentPayResult(
            mViewModel.selectedPayWayLive.value?.payType,
            mViewModel.selectedStickyRecruitmentPrivilegeLive.value?.name,
            payOption,
            mViewModel.newUser,
            payAmount,
            result
        )
        // Gets the same data, with the result reduced to a boolean that is true only when the code
        // is 1.
        AppMarKEventUtil.initialize().reportSpeedDialogPrivilegesPayResult(
            payOption,
            1 == result,
            mViewModel.selectedPayWayLive.value?.payType,
            mViewModel.selectedRecruitmentLive.value?.pid,
            payAmount,
            mViewModel.selectedStickyRecruitmentPrivilegeLive.value?.name
        )
    }

    @PayResultSuccess
    fun paySucceed(payType: Int, message: String?) {
        // The toast is posted to the main looper so it is shown on the UI thread whichever thread
        // this runs on. The context is checked when the post runs, so a detached fragment shows
        // nothing.
        Handler(Looper.getMainLooper()).post {
            context?.let {
                JgjCommonToast.instance().showShortToast(it, "支付成功", 1)
            }
        }
        // The report below reads the view model's LiveData after paySucceed has run.
        mViewModel.paySucceed()
        reportPayResult(1)
    }

    @PayResultFail
    fun payFailed(payType: Int, payFailedDesc: String) {
        // Failure only shows a toast and reports result 0; the view model is not told about it.
        Handler(Looper.getMainLooper()).post {
            context?.let {
                JgjCommonToast.instance().showShortToast(it, "支付失败", -1)
            }
        }
        reportPayResult(0)
    }
}
