/*
 * A bottom-sheet dialog that sells work-bean top-up packages when the user's balance is too low
 * for an action. The dialog's type and amounts come from a BuyWorkBeanManager. show() asks
 * BuyWorkBeanModel for payment types and the package list. The model then calls back through
 * OnWorkBeanPackageSuccess (onSuccess, onPaymentTypes, onPay, onOrderSn,
 * onRepurchaseDiscountInfo), and the sheet becomes visible only once a non-empty package list
 * arrives. The selected package (buyBean), the chosen pay channel (payWay) and the cancel-flow
 * flags are shared by the click handlers and these callbacks. A purchase runs from the pay button
 * to an order number, then to the payment fragment, and ends in paySucceed or payFailed.
 */
package com.jz.common.dialog.buydialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.toSpanned
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.basic.tools.AvoidFastDoubleClickUtil
import com.jz.basic.tools.ThemeUtils
import com.jz.common.R
import com.jz.common.bean.repurchase.RepurchaseDiscountInfoBean
import com.jz.common.configure.TopupPromotionConfigure
import com.jz.common.databinding.CommonDialogBuyWorkBeanBinding
import com.jz.common.dialog.BuyDisCountCouponDialog
import com.jz.common.extension.addBuyVipBtnScaleAnimation
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.pay.annotation.PayResultFail
import com.jz.common.pay.annotation.PayResultSuccess
import com.jz.common.pay.fragment.PayFragmentHelper
import com.jz.common.pay.paramsfactory.PayParamsConfigFactory
import com.jz.common.utils.DensityUtils
import com.jz.common.utils.WebLauncher
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.color
import com.jz.scaffold.dp
import com.jz.scaffold.font
import com.jz.scaffold.onClick
import com.jz.scaffold.size
import com.jz.scaffold.sp
import com.jz.scaffold.stroke
import com.jz.scaffold.visible
import com.jz.scaffold.extension.ifNullOrEmpty
import com.jz.scaffold.popup.dialog.LoadingDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.math.BigDecimal
import java.util.Locale

/**
 * Passes itself to BuyWorkBeanModel as the callback receiver. Every result the model delivers
 * therefore lands in this class's override methods.
 */
class BuyWorkBeanDialog(var mContext: Activity) : BottomSheetDialog(mContext, R.style.CommonBottomSheetDialog),
    BuyWorkBeanModel.OnWorkBeanPackageSuccess {

    private lateinit var binding: CommonDialogBuyWorkBeanBinding
    /**
     * Built at construction, before onCreate, so show() can fire requests before any view exists.
     */
    private val buyWorkBeanModel = BuyWorkBeanModel(this)
    private lateinit var userBuyWorkBeanAdapter: UserBuyWorkBeanAdapter
    private val userPackageList = arrayListOf<WorkPackageListBean>()
    /**
     * The package currently selected. onSuccess sets it from the server's recommended flag, and a
     * tap on a grid item replaces it.
     */
    private var buyBean: WorkPackageListBean? = null
    private lateinit var buyWorkBeanManager: BuyWorkBeanManager
    private var clickPayPrice = 0

    private var mLoadingDialog: LoadingDialog? = null

    /**
     * True until one of three things happens: the repurchase-discount info is requested and
     * answered, a package of discount type 5 or 6 is shown, or the cancel flow has run once. It
     * makes the type-16 cancel path fetch that discount info only the first time.
     */
    private var mRequireLoadRepurchaseDiscount: Boolean = true

    /**
     * -1 means the model has not answered yet, and onSuccess replaces it with a default. Null
     * means that channel was reported as unavailable, and its row is hidden.
     */
    private var wxPayType: Int? = -1
    private var aliPayType: Int? = -1

    /**
     * Runs on the first super.show() in onSuccess. By then show() has assigned buyWorkBeanManager
     * and onSuccess has chosen buyBean, and initView and initText read both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommonDialogBuyWorkBeanBinding.inflate(LayoutInflater.from(mContext))
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0.6f)
        val attributes = window?.attributes
        attributes?.gravity = Gravity.BOTTOM
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setWindowAnimations(R.style.ScaffoldActionSheetDialogAnimation)
        // Back and outside taps do not close the sheet. Closing goes through the cancel button so
        // the retention and repurchase flows can run.
        setCancelable(false)
        initView()
        initText()
        initClick()
    }

    /**
     * Forces the sheet fully expanded so the package grid is not shown half-collapsed. Any failure
     * to find the sheet view or its behavior is ignored, and the default state stays.
     */
    override fun onStart() {
        super.onStart()
        try {
            val bottomSheet: View? = findViewById(R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (e: Exception) {
        }
    }

    /**
     * Set on the first pass through onCancelNextAction. The first cancel can show the coupon
     * dialog, and a later cancel closes the sheet.
     */
    private var isDetainment = false

    /**
     * Label recorded with the payment click and result events. initText sets it.
     */
    private var markEventTitle: String? = null

    /**
     * Does not show the dialog itself. It starts the two model requests and a loading spinner, and
     * onSuccess shows the sheet when the package list arrives. A second call within 1000 ms is
     * ignored.
     */
    fun show(buyWorkBeanManager: BuyWorkBeanManager) {
        if (AvoidFastDoubleClickUtil.isFastDoubleClick(1000)) return
        // The payment-types request is sent before the manager is stored. If its answer arrives
        // before the view exists, onPaymentTypes only records the ids.
        buyWorkBeanModel.getPaymentTypes()
        this@BuyWorkBeanDialog.buyWorkBeanManager = buyWorkBeanManager
        mLoadingDialog = LoadingDialog(mContext)
        mLoadingDialog?.show()
        buyWorkBeanModel.getWorkPackageList(buyWorkBeanManager.consumeNum, buyWorkBeanManager.repurchaseDiscountToken)
    }

    /**
     * Replaces mLoadingDialog with a new spinner. onRepurchaseDiscountInfo dismisses that newest
     * instance.
     */
    private fun getRepurchaseDiscountInfo() {
        mLoadingDialog = LoadingDialog(mContext)
        mLoadingDialog?.show()
        buyWorkBeanModel.getRepurchaseDiscountInfo(buyWorkBeanManager.consumeNum)
    }

    private fun initView() {
        userBuyWorkBeanAdapter = UserBuyWorkBeanAdapter(userPackageList)
        // Three packages per row. The decoration adds 8dp and 14dp spacing between cells.
        binding.rvBuyWorkBean.layoutManager = GridLayoutManager(context, 3)
        binding.rvBuyWorkBean.addItemDecoration(
            SimpleSpaceDecoration(
                0,
                0,
                8.dp,
                14.dp
            )
        )
        binding.rvBuyWorkBean.adapter = userBuyWorkBeanAdapter
        // Keeps exactly one package flagged as recommended/selected. All flags are cleared first,
        // then the tapped item is set, and the adapter is redrawn so the highlight moves.
        userBuyWorkBeanAdapter.setOnItemClickListener { _, _, position ->
            for (o in userPackageList) {
                o.set_rec(0)
            }
            userBuyWorkBeanAdapter.data[position].set_rec(1)
            val data: WorkPackageListBean? = userBuyWorkBeanAdapter.data[position]
            data?.let {
                setTxtMoney(it.price)
                // The original price is parsed leniently. For example, a null or empty
                // price_origin becomes "0" and shows as 0.00.
                binding.tvPriceDiscount.text = String.format("原价：¥ %.2f", it.price_origin.ifNullOrEmpty("0").orEmpty().toDoubleOrNull())
                // buyBean still holds the previous selection at this point, so the tapped
                // package is checked directly.
                if (WorkPackageListBean.isExistDiscountPrice(it)) {
                    setDiscountInfo(it.price_origin, it.price)
                } else {
                    binding.tvPriceDiscountInfo.visibility = View.GONE
                }
            }
            buyBean = data
            userBuyWorkBeanAdapter.notifyDataSetChanged()
        }

        // Shows the pay amount for the package onSuccess picked. setDiscountInfo below reads this
        // text back, so this call must come first.
        setTxtMoney(buyBean?.price)
        buyBean?.let {
            // Turns the discount value into the number shown in the banner. For example, "8.5"
            // becomes "85", and a missing discount gives an empty string.
            var disCountRate = "";
            try {
                disCountRate = it.discount ?: "";
                if (disCountRate.contains(".")) {
                    disCountRate = disCountRate.replace(".", "")
                }
            } catch (e: Exception) {
                e.printStackTrace();
                disCountRate = ""
            }

            // Discount types 2/3 and 5/6 both show the banner and the breakdown. Types 5 and 6
            // also suppress the later repurchase-discount request. Any other type hides both the
            // banner and the struck-through original price.
            when (it.discount_type) {
                2, 3 -> {
                    setDiscountRate(disCountRate)
                    setDiscountInfo(it.price_origin, it.price)
                }
                5, 6 -> {
                    mRequireLoadRepurchaseDiscount = false
                    setDiscountRate(disCountRate)
                    setDiscountInfo(it.price_origin, it.price)
                }
                else -> {
                    // Only clDiscount and tvPriceDiscount are hidden here. tvPriceDiscountInfo
                    // keeps its layout default until setDiscountInfo or an item tap changes it.
                    binding.clDiscount.visibility = View.GONE
                    binding.tvPriceDiscount.visibility = View.GONE
                }
            }
        }

        binding.tvPriceDiscount.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线
        binding.tvPriceDiscount.paint.isAntiAlias = true //去锯齿

        setTitle(buyWorkBeanManager.title)
        binding.tvOtherBuy.addBuyVipBtnScaleAnimation()
        // 按配置开关显示找人付
        binding.tvBehalfBuy.isVisible = SetupConfigManager.getBehalfPayTypeSwitch() == 1
        // When the behalf-pay switch is 1, the two buttons tvBehalfBuy and tvOtherBuy replace the
        // single txtBuy button. Otherwise only txtBuy is shown.
        binding.tvOtherBuy.isVisible = SetupConfigManager.getBehalfPayTypeSwitch() == 1
        binding.txtBuy.isVisible = !(SetupConfigManager.getBehalfPayTypeSwitch() == 1)
        binding.tvValueAddedServicesAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvValueAddedServicesAgreement.text = SpannableStringBuilder().apply {
            append("* 付费即表示同意")
            append("《示例增值服务协议》".onClick(ContextCompat.getColor(context, R.color.scaffold_primary)) {
                WebLauncher.launchValueAddedServicesAgreement(context)
            })
        }.toSpanned()
    }

    /**
     * The discount figure is set at 17sp in a custom font and a red color, between fixed leading
     * and trailing text.
     */
    private fun setDiscountRate(disCount: String) {
        binding.tvDiscount.text = SpannableStringBuilder().apply {
            append("恭喜您获得仅限本次")
            append(
                disCount.size(17.sp).font(ResourcesCompat.getFont(
                    context,
                    R.font.outfit_medium
                )).color(Color.parseColor("#E34344"))
            )
            append("折限时优惠")
        }.toSpanned()
    }

    /**
     * Makes both price labels visible. It then writes "original - saving = paid" as one line. The
     * paid part is copied from txtMoney, so setTxtMoney must already have run for the same
     * package.
     */
    private fun setDiscountInfo(priceOrigin: String?, price: String?) {
        binding.tvPriceDiscountInfo.visibility = View.VISIBLE
        binding.tvPriceDiscount.visibility = View.VISIBLE
        // Null, empty or non-numeric prices are shown as 0.00, not as an error.
        val originDouble = String.format("%.2f", priceOrigin.ifNullOrEmpty("0").orEmpty().toDoubleOrNull())
        val text = SpannableStringBuilder().apply {
            append("应付${originDouble}")
            append(" - ")
            // The saving is origin minus price plus the manager's extra discount. For example,
            // origin 30, price 20 and disCountNum 3 give 13.
            append("本单优惠${BigDecimal(priceOrigin).subtract(BigDecimal(price)).add(BigDecimal(buyWorkBeanManager.disCountNum))}元")
            append(" = ")
            append("实付${binding.txtMoney.text.toString().replace("¥", "").replace("元", "")}元")
        }.toSpanned()

        binding.tvPriceDiscountInfo.text = text
        binding.tvPriceDiscount.text = "原价：¥ $originDouble"
    }


    /**
     * 设置标题
     */
    private fun setTitle(title: String?) {
        // A null or empty title leaves the layout's default text and style untouched.
        title?.let {
            if (it.isNotEmpty()) {
                binding.txtProTitle.text = it
                binding.txtProTitle.setTextColor(ContextCompat.getColor(mContext, R.color.scaffold_secondary_1))
                binding.txtProTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            }
        }
    }


    /**
     * 设置需要支付的金额
     */
    @SuppressLint("SetTextI18n")
    private fun setTxtMoney(price: String?) {
        // The manager's disCountNum is subtracted from the package price before display. For
        // example, price "12.5" with disCountNum 3 gives 9.5. A null price is treated as "0".
        val priceDouble: Double? = (price.ifNullOrEmpty("0").orEmpty().toDoubleOrNull())?.minus(buyWorkBeanManager.disCountNum)
        //如果支出小与0
        val money = if (priceDouble != null) {
            // A negative result is clamped to 0.00. For example, price 2 with disCountNum 3 shows
            // 0.00. A non-numeric price leaves money null, which the formatter prints as "null".
            if (priceDouble < 0) {
                0.00
            } else {
                priceDouble
            }
        } else {
            priceDouble
        }
        // Uses the default locale, so some locales produce a comma as the decimal separator, not a
        // dot.
        val moneyStr = String.format(Locale.getDefault(), "%.2f", money)

        val priceList = moneyStr.split(".")
        // Only when there is a dot is the integer part enlarged to 22dp, for example "¥ 9.50 元".
        // With a comma separator or the "null" text, the plain string is shown.
        if (priceList.size == 2) {
            binding.txtMoney.text = SpannableStringBuilder().apply {
                append("¥ ")
                append(priceList[0].size(22.dp))
                append(".")
                append(priceList[1])
                append(" 元")
            }.toSpanned()
        } else {
            binding.txtMoney.text = moneyStr
        }

    }

    private fun initClick() {
        // Each pay row's tag holds the payment id that onPaymentTypes assigned. A tap copies that
        // id into payWay and swaps the two check icons.
        binding.layoutWxPay.setOnClickListener {
            // 1 and 6 are treated as WeChat-row ids, so tapping the row that is already selected
            // does nothing.
            if (payWay == 1 || payWay == 6) return@setOnClickListener
            binding.imgWx.setImageResource(R.drawable.common_vector_icon_duox_pre_pay)
            binding.imgAli.setImageResource(R.drawable.common_vector_icon_duoxuan_pay)
            // Falls back to 1 when the tag is unset. A non-numeric tag would throw from toInt.
            payWay = it.tag?.toString()?.toInt() ?: 1
        }

        binding.layoutAliPay.setOnClickListener {
            if (payWay == 2 || payWay == 7) return@setOnClickListener
            binding.imgAli.setImageResource(R.drawable.common_vector_icon_duox_pre_pay)
            binding.imgWx.setImageResource(R.drawable.common_vector_icon_duoxuan_pay)
            payWay = it.tag?.toString()?.toInt() ?: 2
        }

        binding.btnCancel.setOnClickListener {
            // For type 16, the first cancel asks for repurchase-discount info before closing.
            // onRepurchaseDiscountInfo then either posts the offer and closes, or resumes the
            // normal cancel flow.
            if (mRequireLoadRepurchaseDiscount && 16 == buyWorkBeanManager.type) {
                // 点击取消后才去复购折扣接口
                getRepurchaseDiscountInfo()
            } else {
                // A discount-type-6 package closes straight away. It skips both the coupon
                // retention dialog and the cancel callback.
                if (buyBean?.discount_type == 6) {
                    dismiss()
                } else {
                    onCancelNextAction()
                }
            }
        }
        binding.txtBuy.setOnClickListener { clickPay() }
        binding.tvOtherBuy.setOnClickListener { clickPay() }
        // Behalf payment does not show the loading spinner. It passes 1 as the model's final
        // argument. The resulting order is handled in onOrderSn.
        binding.tvBehalfBuy.setOnClickListener {
            buyBean?.let { bean ->
                AppMarKEventUtil.initialize().clickPaymentBean(buyWorkBeanManager.page, takeOrigin(), "找人付", bean.price, payWay, bean.label, MarkCompatUtil.getForwardPage())
                // The reportPayLog stages follow the purchase: 1 when the sheet is built, 2 on a
                // pay click, 3 when an order number returns, and 4 with 1 or 2 for the payment
                // outcome.
                buyWorkBeanModel.reportPayLog(2, payWay = payWay, buyWorkBeanManager.type, bean.price)
                buyWorkBeanModel.payMethod(mContext, bean, buyWorkBeanManager, payWay, 1);
            }
        }
        buyWorkBeanModel.reportPayLog(1, type = buyWorkBeanManager.type)
    }

    /**
     * Does nothing until a package is selected. The event label is markEventTitle, while the
     * behalf button reports a fixed label.
     */
    private fun clickPay() {
        buyBean?.let { bean ->
            AppMarKEventUtil.initialize().clickPaymentBean(buyWorkBeanManager.page,takeOrigin(),markEventTitle,bean.price,payWay,bean.label, MarkCompatUtil.getForwardPage())
            buyWorkBeanModel.reportPayLog(2, payWay = payWay, buyWorkBeanManager.type, bean.price)
            // Reuses the last spinner created. onPay dismisses it.
            mLoadingDialog?.show()
            buyWorkBeanModel.payMethod(mContext, bean, buyWorkBeanManager, payWay);
        }
    }

    /**
     * Maps the manager's type to the origin code sent with analytics events. For example, type 9
     * gives 16.
     */
    private fun takeOrigin(): Int {
        return when (buyWorkBeanManager.type) {
            1 -> 6
            2 -> 5
            5 -> 7
            7 -> 9
            8 -> 8
            9 -> 16
            10 -> 21
            11 -> 16
            13 -> 36
            14 -> 24
            // Types 15 and 16 prefer the caller-supplied from value. They fall back to 2 and 1
            // when from is 0.
            15 -> if (buyWorkBeanManager.from != 0) {
                buyWorkBeanManager.from
            } else {
                2
            }
            16 -> if (buyWorkBeanManager.from != 0) {
                buyWorkBeanManager.from
            } else {
                1
            }
            17 -> 27
            18 -> 26
            19 -> 21
            20 -> 25
            21 -> 28
            22 -> 29
            else -> {
                // Unmapped types send from unchanged, which may be 0.
                buyWorkBeanManager.from
            }
        }
    }

    /**
     * Builds the consumption line from the manager's type. Types 3 and 4 use HTML with the theme
     * color. Types 15 and 16 use preset sentences. All others get the form "message + count +
     * unit", with the count highlighted.
     */
    private fun initText() {
        var msg = ""
        var isLabelSeries = false
        var isNoColorSeries = false
        val finalColor = ThemeUtils.themeColor2String(mContext)
        when (buyWorkBeanManager.type) {
            1, 10, 18, 19, 20 -> {
                msg = "置顶招工需消耗"
                binding.txtBuy.text = "充值并置顶"
            }
            2 -> {
                msg = "加急找活需消耗"
                binding.txtBuy.text = "充值并加急"
            }
            3 -> {
                // The theme color string is placed into the font tags, so the year count and the
                // cost appear in the theme color.
                val prompt = "<font color='#333333'>去广告后APP内任何地方都没有广告，有效期&nbsp</font>" +
                        "<font color='$finalColor'>" +
                        buyWorkBeanManager.ad_close_year +
                        " &nbsp</font>" +
                        "<font color='#333333'>年</font>"
                val lack = "<font color='#333333'>去广告需消耗&nbsp</font>" +
                        "<font color='$finalColor'>" +
                        buyWorkBeanManager.consumeNum +
                        "&nbsp;</font>" +
                        "<font color='#333333'>个开工豆</font>"
                msg = "$prompt<br><br>$lack"
                binding.txtConsume.textSize = 14f
                isLabelSeries = true
                binding.txtBuy.text = "充值并去广告"
            }
            4 -> {
                msg = "<font color='#333333'>加入&nbsp;" +
                        buyWorkBeanManager.groupName +
                        "&nbsp;</font>" +
                        "<font color='#333333'>需消耗&nbsp;</font>" +
                        "<font color='$finalColor'>" +
                        buyWorkBeanManager.consumeNum +
                        "&nbsp;</font>" +
                        "<font color='#333333'>个开工豆</font>"
                isLabelSeries = true
                binding.txtBuy.text = "充值并加入"
            }
            5 -> {
                msg = "下载本文件需消耗"
                if (buyWorkBeanManager.is_membership() == 1) {
                    binding.txtMember.visibility = View.VISIBLE
                    val params = binding.txtConsume.layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = DensityUtils.dp2px(mContext, 5f)
                    binding.txtConsume.layoutParams = params
                    binding.txtConsume.textSize = 14f
                }
                binding.txtBuy.text = "充值并下载"
            }
            6 -> {
                msg = "分享本文件需消耗"
                if (buyWorkBeanManager.is_membership() == 1) {
                    binding.txtMember.visibility = View.VISIBLE
                    val params = binding.txtConsume.layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = DensityUtils.dp2px(mContext, 5f)
                    binding.txtConsume.layoutParams = params
                    binding.txtConsume.textSize = 14f
                }
                binding.txtBuy.text = "充值并分享"
            }
            7 -> {
                msg = "本次恢复需消耗"
                binding.txtBuy.text = "充值并恢复"
            }
            8 -> {
                msg = "精准快速招人需消耗"
                binding.txtBuy.text = "充值并招人"
            }
            9, 11 -> {
                msg = "刷新招工需消耗"
                binding.txtBuy.text = "充值并刷新"
            }
            13 -> {
                msg = "群发炸弹需消耗"
                binding.txtBuy.text = "立即支付"
            }
            15 -> {
                msg = "联系求职者简历需消耗开工豆1个"
                // A non-empty contentText from the manager replaces the default type-15 sentence.
                msg = buyWorkBeanManager.contentText?.let {
                    if (it.isNotEmpty() && !TextUtils.isEmpty(it)) {
                        it
                    } else {
                        msg
                    }
                } ?: msg
                isNoColorSeries = true
                binding.txtBuy.text = "立即支付"
            }
            16 -> {
                // With subType 1, the sentence leaves out the count.
                if (buyWorkBeanManager.subType == 1) {
                    msg = "联系招聘信息需消耗开工豆"
                } else {
                    msg = "联系招聘信息需消耗开工豆1个"
                }
                isNoColorSeries = true;
                binding.txtBuy.text = "立即支付"
            }
            17 -> {
                msg = "修改招工需消耗"
                binding.txtBuy.text = "充值并修改"
            }
            21, 22 -> {
                msg = "批量对工需消耗"
                binding.txtBuy.text = "立即支付"
            }
            23 -> {
                msg = "发布招工需消耗"
                binding.txtBuy.text = "立即支付"
            }
            24 -> {
                msg = "延长招聘需消耗"
                binding.txtBuy.text = "立即支付"
            }
            else -> {}
        }
        val content: String
        // The button label and the event label are set to the same text for every type.
        binding.txtBuy.text = "去支付"
        markEventTitle = "去支付"
        if (isLabelSeries) {
            binding.txtConsume.text = Html.fromHtml(msg)
        } else if (isNoColorSeries) {
            // Type 16 shows its sentence uncolored. Type 15 highlights the first match of
            // consumeNum inside its text.
            if (16 == buyWorkBeanManager.type) {
                binding.txtConsume.text = msg
            } else {
                binding.txtConsume.text = PayWorkBeanHelp.setSelectedFontChangeColor(
                    msg,
                    buyWorkBeanManager.consumeNum.toString(),
                    ThemeUtils.getThemeColor(mContext, R.attr.colorPrimary)
                )
            }
        } else {
            // For example, consumeNum 5 gives the message followed by " 5 " and the unit, with the
            // 5 colored. Only this branch copies the line into tvAccountBean.
            content = "$msg ${buyWorkBeanManager.consumeNum} 个开工豆"
            binding.txtConsume.text = PayWorkBeanHelp.setSelectedFontChangeColor(
                content,
                buyWorkBeanManager.consumeNum.toString(),
                ThemeUtils.getThemeColor(mContext, R.attr.colorPrimary)
            )
            binding.tvAccountBean.text = binding.txtConsume.text
        }
        // The balance line always shows haveNum highlighted in the primary theme color.
        binding.txtRemain.text = PayWorkBeanHelp.setSelectedFontChangeColor(
            "(当前开工豆不足，剩余：${buyWorkBeanManager.haveNum}个)",
            buyWorkBeanManager.haveNum.toString(),
            ThemeUtils.getThemeColor(mContext, R.attr.colorPrimary)
        )

        // Types 21 and 22 replace the consumption line with a project summary built from
        // accountBean. A missing accountBean still shows the labels, with null values.
        if (buyWorkBeanManager.type == 22 ||  // 对工
            buyWorkBeanManager.type == 21
        ) {
            binding.txtConsume.visibility = View.GONE
            binding.lineOne.visibility = View.GONE
            binding.tvAccountBean.visibility = View.VISIBLE
            binding.clAccount.visibility = View.VISIBLE
            val project =  buyWorkBeanManager.accountBean?.project
            PayWorkBeanHelp.setAccountTextColor("对工项目：",project, context, binding.tvWorkProject)
            val time = buyWorkBeanManager.accountBean?.times
            PayWorkBeanHelp.setAccountTextColor("项目时间：",time, context, binding.tvWorkTime)
            // A null accountBean renders as "null" followed by the unit.
            val personura = "${buyWorkBeanManager.accountBean?.number_people}人"
            PayWorkBeanHelp.setAccountTextColor("对工人数：",personura, context, binding.tvWorkNumber)

            // Opens the statement page in the in-app web view.
            binding.tvAccountDes.setOnClickListener{
                val params = H5ParamsBean("https://h5.app.example/protocol/workCheckStatement")
                H5Helper.openH5Page(mContext, params, null)
            }
        } else {
            binding.lineOne.visibility = View.VISIBLE
            binding.txtConsume.visibility = View.VISIBLE
                binding.clAccount.visibility = View.GONE
                binding.tvAccountBean.visibility = View.GONE
        }
    }


    /**
     * Marks the repurchase fetch as done, so later cancels of type 16 skip it.
     */
    private fun onCancelNextAction() {
        mRequireLoadRepurchaseDiscount = false
        if (!isDetainment) {
            isDetainment = true
            // Only when the stored experiment value is "a" (the default when unset) does the
            // lottery switch skip the coupon dialog and close at once.
            if ("a" == DataStoreProxy.instance().getValue("buy_beans_discounts_ab", "a")) {
                // 抽奖活动开启时直接关闭
                if (TopupPromotionConfigure.instance.getLotterySwitch()) {
                    onCancelCallback?.invoke()
                    dismiss()
                    return
                }
            }
            // The sheet stays open behind the coupon dialog. The next cancel falls into the else
            // branch and closes.
            showDiscountCouponDialog()
        } else {
            onCancelCallback?.invoke()
            dismiss()
        }
    }

    /**
     * Offers a coupon with discount info 2. Both the use and close buttons recompute the price and
     * the breakdown for the current package.
     */
    private fun showDiscountCouponDialog() {
        BuyDisCountCouponDialog.Builder { BuyDisCountCouponDialog(context) }
            .setDiscountInfo(2)
            .setOnDialogViewClickListener { popup, view ->
                popup.dismissPopup()
                if (view.id == R.id.iv_use || view.id == R.id.iv_close) {
                    setTxtMoney(buyBean?.price)
                    setDiscountInfo(buyBean?.price_origin, buyBean?.price)

                }
            }
            .build()
            .show()
    }

    @PayResultSuccess
    fun paySucceed(payType: Int, paySucceedDesc: String) {
        // No success toast for types 2 and 11. The callback, event and log still fire.
        if (buyWorkBeanManager.type != 2 && buyWorkBeanManager.type != 11) {
            binding.root.post {
                JgjCommonToast.instance().showShortToast(mContext, paySucceedDesc, 1)
            }
        }
        onPayCallback?.onPayResultSuccess()
        AppMarKEventUtil.initialize().onPayPopupResult(buyWorkBeanManager.page, markEventTitle, takeOrigin(), buyBean?.price, payType, buyBean?.label, true)
        // A discount-type-2 purchase also broadcasts the new-gift-received signal.
        if (buyBean?.discount_type == 2) {
            CommonDataBusManager.postFactorNewGiftReceive();
        }
        buyWorkBeanModel.reportPayLog(4, payWay = payWay, buyWorkBeanManager.type, buyBean?.price, 1)
        dismiss()
    }

    /**
     * The sheet stays open after a failure, so the user can retry or switch payment channel.
     */
    @PayResultFail
    fun payFailed(payType: Int, payFailedDesc: String) {
        binding.root.post {
            JgjCommonToast.instance().showShortToast(mContext, "支付失败", -2)
        }
        onPayCallback?.onPayFailed()
        AppMarKEventUtil.initialize().onPayPopupResult(buyWorkBeanManager.page, markEventTitle, takeOrigin(), buyBean?.price, payType, buyBean?.label, false)
        buyWorkBeanModel.reportPayLog(4, payWay = payWay, buyWorkBeanManager.type, buyBean?.price, 2)
    }

    /**
     * Can be reached from several paths, such as cancel, payment success, repurchase and behalf
     * pay. The model's disposal runs each time, even if the window is already gone.
     */
    override fun dismiss() {
        // 仅在显示时关闭
        if (isShowing) {
            super.dismiss()
        }
        buyWorkBeanModel.onDisposable()

    }


    /**
     * On an empty or null list it shows a toast and returns, and the sheet never appears.
     * Otherwise it rebuilds userPackageList in server order and picks the selected package.
     */
    override fun onSuccess(list: List<WorkPackageListBean>?) {

        mLoadingDialog?.dismiss()

        if (list.isNullOrEmpty()) {
            JgjCommonToast.instance().showShortToast(mContext, "获取充值套餐失败", -2)
            return
        }
        userPackageList.clear()
        buyBean = null
        // If several items are flagged is_rec, the last one wins.
        for (datum in list) {
            if (datum.is_rec() == 1) {
                buyBean = datum
            }
            userPackageList.add(datum)
        }
        // With no flagged item, the first package is selected and flagged, so the grid always has
        // exactly one highlighted entry.
        if (buyBean == null) {
            buyBean = userPackageList[0]
            userPackageList[0].set_rec(1)
        }
        AppMarKEventUtil.initialize().showPayPopup(buyWorkBeanManager.page, buyBean?.discount_type ?: 0, takeOrigin())
        // Triggers onCreate on the first call. The views are built only after buyBean is known.
        super.show()

        // Replays the payment types now that binding exists. Ids still at -1 default to 1 (WeChat)
        // and 2 (Alipay). A null id stays null, and its row stays hidden.
        if (wxPayType == -1) {
            wxPayType = 1
        }
        if (aliPayType == -1) {
            aliPayType = 2
        }
        onPaymentTypes(wxPayType, aliPayType)

        // Converts minutes to whole days with integer division. For example, 43200 gives 30, and
        // 2000 gives 1. It reads the first package, not the selected one.
        val day = list.first().package_num_validity / 60 / 24//将分钟转换为天
        // 设置支付有效期内容
        binding.txtSelectBuyExpire.text = SpannableStringBuilder().apply {
            append("有效期 ")
            append(day.toString().color(ContextCompat.getColor(context, R.color.scaffold_fg_dark_2)).stroke(0.6f).size(14.dp))
            append(" 天")
        }.toSpanned()
    }

    /**
     * Clears the repurchase flag either way. A null result falls back to the normal cancel flow.
     * Any offer is posted on the data bus and the sheet closes.
     */
    override fun onRepurchaseDiscountInfo(discountInfo: RepurchaseDiscountInfoBean?) {
        mRequireLoadRepurchaseDiscount = false
        mLoadingDialog?.dismiss()
        if (null == discountInfo) {
            onCancelNextAction()
        } else {
            CommonDataBusManager.postRepurchaseDiscountStatus(discountInfo)
            dismiss()
        }
    }

    /**
     * Logs stage 3 before checking the result, so failed order requests are also logged.
     */
    override fun onPay(orderNumber: String?) {

        mLoadingDialog?.dismiss()

        buyWorkBeanModel.reportPayLog(3, payWay = payWay, buyWorkBeanManager.type, buyBean?.price, orderNumber = orderNumber)

        // "NetWorkError" is a marker string from the model. It returns without a toast.
        if (orderNumber == "NetWorkError") {
            return
        }

        if (orderNumber.isNullOrEmpty()) {
            JgjCommonToast.instance().showShortToast(mContext, "获取订单失败", -2)
        } else{
            // The amount sent to the payment layer is the package price minus disCountNum. For
            // example, "20" with 3 gives "17".
            val disCountNum = BigDecimal(buyBean?.price).subtract(
                BigDecimal(
                    buyWorkBeanManager.disCountNum
                )
            ).toString()
            // Registers this dialog as the payment listener, so paySucceed and payFailed receive
            // the outcome.
            PayFragmentHelper.with(mContext)
                .listener(this)
                .payParams(PayParamsConfigFactory.createPayParamsConfig(payWay, orderNumber, disCountNum, buyBean?.package_num ?: 0))
                .executePayAction()
        }
    }

    // 找人付流程
    override fun onOrderSn(orderSn: String?, behalfType: Int) {
        // A null order number is ignored. A positive behalfType opens the behalf-payment web page
        // with the current page marker and closes the sheet. Otherwise the order number goes to
        // onPayOrderCallback.
        orderSn?.let {
            if (behalfType > 0) {
                // 打开代付页面
                val params = H5ParamsBean("https://h5.app.example/payment/others/$it?forward=${MarkCompatUtil.getMarKatPage()}")
                H5Helper.openH5Page(context, params)
                dismiss()
            } else {
                onPayOrderCallback?.invoke(it)
            }
        }
    }

    /**
     * Always stores the ids. It updates the rows only once binding exists, because onSuccess
     * replays the stored values after the first show.
     */
    override fun onPaymentTypes(wxPayId: Int?, aliPayId: Int?) {
        wxPayType = wxPayId;
        aliPayType = aliPayId;
        // Checks the lateinit binding so an early answer from the model does not touch views that
        // don't exist yet.
        if (!this::binding.isInitialized) return
        binding.layoutWxPay.tag = wxPayId
        binding.layoutWxPay.visible(wxPayId != null)
        binding.layoutAliPay.tag = aliPayId
        binding.layoutAliPay.visible(aliPayId != null)
        // WeChat is preselected when available. If it is not, Alipay is selected, or 2 when both
        // are null, with the icons swapped to match.
        payWay = when {
            wxPayId == null -> {
                binding.imgAli.setImageResource(R.drawable.common_vector_icon_duox_pre_pay)
                binding.imgWx.setImageResource(R.drawable.common_vector_icon_duoxuan_pay)
                aliPayId ?: 2
            }
            else -> {
                binding.imgWx.setImageResource(R.drawable.common_vector_icon_duox_pre_pay)
                binding.imgAli.setImageResource(R.drawable.common_vector_icon_duoxuan_pay)
                wxPayId
            }
        }
    }

    /**
     * Receives the payment success and failure notifications. It is optional, and nothing is
     * notified when it is unset.
     */
    private var onPayCallback: OnPayCallback? = null

    fun setOnPayCallback(callback: OnPayCallback?) {
        onPayCallback = callback
    }

    /**
     * 取消弹窗时回调
     */
    private var onCancelCallback: (() -> Unit)? = null

    /**
     * Called only when the user cancels without buying. It is not called on payment success or
     * repurchase.
     */
    fun setOnCancelCallback(callback: (() -> Unit)?) {
        onCancelCallback = callback
    }

    /**
     * Receives the order number from onOrderSn when behalfType is not positive.
     */
    private var onPayOrderCallback: ((String) -> Unit)? = null

    /**
     * 支付回调
     */
    fun setOnPayOrderCallBack(listener: (String) -> Unit) {
        onPayOrderCallback = listener
    }

    /**
     * Defaults to 1 until onPaymentTypes or a row tap changes it. This value is sent with every
     * pay request, log and event.
     */
    private var payWay: Int = 1
}
