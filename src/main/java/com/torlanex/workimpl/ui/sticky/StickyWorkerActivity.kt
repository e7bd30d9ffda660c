/*
 * Runs the screen where a user picks regions and a day count for an urgent job-seeking listing,
 * either creating one or, when the "isSticky" extra is true, extending or cancelling an existing
 * one. onCreate reads the extras and then runs initView, initEvent, initData and observeData in
 * that order. Every change to cities or days goes through refreshData, which asks the view model
 * for page config; the config observer reconciles the city lists and redraws the tags and button.
 * Three lists are shared: mCitiesBean is the source of truth, mCitiesCode is rebuilt from it by
 * setStickyCities, and mDeleteCitiesCode holds removals until the next config arrives. Confirm
 * submits through the view model, whose result either opens a bean-purchase dialog or ends in
 * stickSuccess.
 */
package com.torlanex.workimpl.ui.sticky

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.sticky.StickyWorkerConfigBean
import com.torlanex.workimpl.bean.sticky.StickyWorkerResult
import com.torlanex.workimpl.ui.sticky.adapter.UrgentSelectDayAdapter
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.CitySelectorParams
import com.jz.common.city.CityUtils
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.dialog.buydialog.OnPayCallback
import com.jz.common.extension.addBuyVipBtnScaleAnimationTwo
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.CallPhoneUtils
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityStickyWorkerBinding

/**
 * 加急活
 */
@Route(path = "/work_impl/work/worker/sticky")
class StickyWorkerActivity : BasicActivity<StickyWorkerViewModel>() {

    /**
     * Last known collapsed state of the app bar, so updateStatusBar runs only when the state
     * flips, not on every scroll offset.
     */
    private var mAppBarLayoutCollapsed: Boolean = false
    private lateinit var mViewBinding: WorkActivityStickyWorkerBinding

    /**
     * Set once from the intent; it switches titles, the cancel button, the new-expiry row, how
     * expiry is shown and where the first cities come from (topArea versus user info).
     */
    private var isSticky: Boolean = false

    /**
     * 选择的城市
     */
    private val mCitiesBean: MutableList<CityDataBean> = mutableListOf()

    /**
     * 删除的城市
     */
    private val mDeleteCitiesCode: MutableList<String> = mutableListOf()

    /**
     * 选中的城市
     */
    private val mCitiesCode: MutableList<String> = mutableListOf()

    /**
     * 城市选择器
     */
    private var mCityDialog: CitySelectorDialog? = null

    /**
     * 省最大
     */
    private var mLimitProvince = 2

    /**
     * 市最大
     */
    private var mLimitCity = 3

    /**
     * Selected number of days; starts at 1, is replaced by adapter picks, and is sent as day_num
     * and used for the computed expiry.
     */
    private var dayNum: Int = 1

    /**
     * Latest page config; the purchase dialog reads consumeNum and haveNum from it, so while it is
     * null no purchase dialog is shown.
     */
    private var stickyWorkerConfig: StickyWorkerConfigBean? = null

    private var mUrgentDayAdapter: UrgentSelectDayAdapter? = null

    /**
     * 入口 默认1
     */
    private var from: Int = 1

    /**
     * 记录 是否曾经上过头部
     */
    private var isAddTopArea: Boolean = false

    /**
     * Scopes the view model to this activity through ViewModelProvider.
     */
    override fun createViewModel(): StickyWorkerViewModel {
        return ViewModelProvider(this@StickyWorkerActivity).get(StickyWorkerViewModel::class.java)
    }

    /**
     * isSticky and from must be read before initView, which branches on isSticky; initView must
     * also precede initEvent because it creates the adapter that initEvent attaches a listener to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityStickyWorkerBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // Starts with the expanded-header status bar colour; the offset listener switches it
        // later.
        updateStatusBar(false)

        isSticky = intent.getBooleanExtra("isSticky", false)
        from = intent.getIntExtra("from", 1)

        initView()
        initEvent()
        initData()
        observeData()

        mViewModel.markVisitEvent(from)
    }

    private fun initView() {
        mViewBinding.tvCityTitle.setTextBoldDefault()
        mViewBinding.tvDayTitle.setTextBoldDefault()
        mViewBinding.tvExpireTitle.setTextBoldDefault()
        mViewBinding.tvExpireContent.setTextBoldDefault()
        mViewBinding.tvExpireNewContent.setTextBoldDefault()
        mViewBinding.tvUrgentDiscount.setTextBoldDefault()
        mViewBinding.tvUrgentRecord.setTextBoldDefault()
        mViewBinding.tvTopUrgentRecord.setTextBoldDefault()
        mViewBinding.tvTopTitle.setTextBoldDefault()
        mViewBinding.tvExpireNewTitle.setTextBoldDefault()

        // The new-expiry row exists only when extending.
        mViewBinding.clExpireNewLayout.visibility = if (isSticky) View.VISIBLE else View.GONE
        mViewBinding.tvUrgentConfirm.addBuyVipBtnScaleAnimationTwo()

        // In extend mode this computed time is only a placeholder; the config observer replaces it
        // with oldExpire.
        if (isSticky) {
            mViewBinding.tvExpireContent.text = DateUtils.long2String(
                "yyyy-MM-dd HH:mm",
                DateUtils.getAddCurrentNowTimeStamp(1)
            )
            mViewBinding.ivLeft.setImageResource(R.drawable.work_ic_urgent_worker_long_top_left)
        } else {
            mViewBinding.ivLeft.setImageResource(R.drawable.work_ic_urgent_worker_top_left)
        }

        mViewBinding.tvBtnCancel.visibility = if (isSticky) View.VISIBLE else View.GONE
        mViewBinding.tvExpireTitle.text = if (isSticky) "当前加急到期时间" else "到期时间"
        mViewBinding.tvTopTitle.text = if (isSticky) "延长加急" else "加急找活"
        mViewBinding.tvUrgentConfirm.text = if (isSticky) "确定延长加急" else "确定加急"
        // Day options come from the view model and show in a four-column grid.
        mUrgentDayAdapter = UrgentSelectDayAdapter(
            this@StickyWorkerActivity,
            mViewModel.getUrgentSelectDayData()
        )
        mViewBinding.rvDayView.run {
            layoutManager = GridLayoutManager(
                this@StickyWorkerActivity,
                4
            )
            adapter = mUrgentDayAdapter
        }
        val customTelConfig = SetupConfigManager.getCustomTelConfig()
        // 10 位号码格式化为 xxx-xxx-xxxx
        val customTelConfigFormat = try {
            // Only 10-character values are reformatted, e.g. "0123456789" becomes "012-345-6789";
            // any other length is shown as is.
            if (customTelConfig.isNotEmpty() && customTelConfig.length == 10) {
                customTelConfig.replace("(\\d{3})(\\d{3})(\\d{4})".toRegex(), "$1-$2-$3")
            } else customTelConfig
        } catch (e: Exception) {
            e.printStackTrace()
            customTelConfig
        }
        val spanTextHelper = SpanTextHelper()
        spanTextHelper.append("提示: \n")
            .append("1.加急展示省或直辖市每天消耗50个开工豆；加急展示市每天消耗10个开工豆。\n")
            .append("2.最多可同时加急3个省、2个市。\n")
            .append("3.如有任何疑问欢迎致电吉工家客服。\n")
            .append("客服电话: ")
            .append(customTelConfigFormat, ContextCompat.getColor(this, R.color.scaffold_color_349dea), isClickable = true, clickableSpan = object : SpanTextHelper.SimpleClickableSpan(){
                override fun onClick(widget: View) {
                    // Dials the raw value read again from SetupConfigManager, not the formatted
                    // display text.
                    CallPhoneUtils.callPhone(this@StickyWorkerActivity,SetupConfigManager.getCustomTelConfig())
                }
            })
        // Without a LinkMovementMethod the clickable span on the phone number would not receive
        // taps.
        mViewBinding.tvUrgentNote.movementMethod = LinkMovementMethod()
        mViewBinding.tvUrgentNote.text = spanTextHelper.build()
    }

    private fun initEvent() {
        mViewBinding.ivBack.setOnClickListener {
            backDialog()
        }
        mViewBinding.ivTopBack.setOnClickListener {
            backDialog()
        }
        mViewBinding.tvUrgentRecord.setOnClickListener {
            ARouter.getInstance().build("/top/publish/job")
                .navigation(this@StickyWorkerActivity)
        }
        mViewBinding.tvTopUrgentRecord.setOnClickListener {
            ARouter.getInstance().build("/top/publish/job")
                .navigation(this@StickyWorkerActivity)
        }
        // Alpha is the scrolled fraction, capped at 1: with totalScrollRange 300, an offset of
        // -150 gives 0.5 and -300 gives 1.0, which counts as collapsed; alpha 0 hides the top bar.
        mViewBinding.appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            val alpha =
                1.0f.coerceAtMost(if (layout != null) kotlin.math.abs(verticalOffset.toFloat() / layout.totalScrollRange) else 0f)
            mViewBinding.topBar.visibility = if (alpha <= 0f) View.GONE else View.VISIBLE
            mViewBinding.topBar.alpha = alpha
            val isCollapsed = alpha >= 1.0f
            // xor is true only when the collapsed state changes, so the status bar is restyled
            // once per transition.
            if (mAppBarLayoutCollapsed xor isCollapsed) {
                mAppBarLayoutCollapsed = isCollapsed
                updateStatusBar(isCollapsed)
            }
        })
        // Null selections are ignored; every day pick re-requests config so price and expiry
        // follow the new day count.
        mUrgentDayAdapter?.onItemSelectClickListener = {
            if (it != null) {
                dayNum = it.dayValue
                refreshData()
            }
        }
        mViewBinding.tvUrgentConfirm.setOnClickListener {
            // urgentWorker is passed as the trailing lambda to BlockUtils, so submission happens
            // only through that callback.
            BlockUtils.blockForDaltaToByQueryKaigongBeanWithDialog(
                this,
                lifecycleScope,
                "因业务调整，本服务将于近期关闭，请您前往求职效果更好的「鱼泡直聘」。",
                "Pturn_daltatoC",
                "确定加急"
            ) {
                urgentWorker()
            }
        }
        // Cancel sends action "offline"; success comes back through mStickyWorkerCancel.
        mViewBinding.tvBtnCancel.setOnClickListener {
            val map = HashMap<String, Any>()
            map["action"] = "offline"
            mViewModel.stickyCancel(map)
        }
    }

    /**
     * For a new listing, queryUserInfo feeds mUSerWorkerCityLiveData to preselect cities; in
     * extend mode cities come from the config's topArea instead.
     */
    private fun initData() {
        refreshData()
        if (!isSticky) {
            mViewModel.queryUserInfo()
        }
    }

    /**
     * Joins the current codes, e.g. ["A","B"] becomes "A,B"; an empty list sends an empty string.
     */
    private fun refreshData() {
        val cityCode = if (mCitiesCode.isEmpty()) "" else mCitiesCode.joinToString(",") {
            it
        }
        mViewModel.getStickyPageConfig(cityCode, dayNum)
    }

    /**
     * 更新状态栏的背景颜色
     */
    private fun updateStatusBar(mAppBarLayoutCollapsed: Boolean) {
        // Expanded uses the primary status bar colour and collapsed uses the light colour; dark
        // status bar font is kept in both cases.
        var statusBarBackgroundColor =
            ThemeUtils.getThemeColor(this, R.attr.scaffold_theme_status_bar_primary_color)
        if (mAppBarLayoutCollapsed) {
            statusBarBackgroundColor =
                ThemeUtils.getThemeColor(this, R.attr.scaffold_theme_light_1_color)
        }
        ImmersionBar.with(this)
            .navigationBarColorInt(
                ThemeUtils.getThemeColor(
                    this,
                    R.attr.scaffold_theme_light_1_color
                )
            )
            .navigationBarDarkIcon(true)
            .statusBarColorInt(statusBarBackgroundColor)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
    }

    private fun observeData() {
        // Null configs are ignored; each non-null one updates the limits, the price and expiry,
        // reconciles the city lists and redraws the tags and button.
        mViewModel.mStickyConfigLiveData.observe(this) { stickyConfig ->
            if (stickyConfig != null) {
                this.stickyWorkerConfig = stickyConfig
                // The limits change here, but the selector dialog reads them only when it is first
                // built.
                stickyConfig.stickConfig?.limitNum?.let {
                    mLimitProvince = it.province
                    mLimitCity = it.city
                }
                mViewBinding.tvUrgentDiscount.text = stickyConfig.consumeNum.toString()
                if (isSticky) {
                    mViewBinding.tvExpireContent.text = stickyConfig.oldExpire
                    mViewBinding.tvExpireNewContent.text = stickyConfig.newExpire
                } else {
                    // For a new listing, expiry is computed locally from dayNum.
                    mViewBinding.tvExpireContent.text = DateUtils.long2String(
                        "yyyy-MM-dd HH:mm",
                        DateUtils.getAddCurrentNowTimeStamp(dayNum)
                    )
                }
                // 获取top_place 如果是延长加急 则取topPlace 否则则用默认原有的mCitiesBean
                if (isSticky && !stickyConfig.topArea.isNullOrEmpty() && !isAddTopArea) {
                    // isAddTopArea makes topArea seed the list only on the first config that has
                    // it; later configs go through the deletion branch below.
                    isAddTopArea = true
                    stickyConfig.topArea?.filterNotNull()?.forEach {
                        val cityByCityCode = CityDataRepo.getCityByCityCode(it)
                        if (cityByCityCode != null) {
                            mCitiesBean.add(cityByCityCode)
                        }
                    }
                } else {
                    // 过滤掉deleteCitiesCode内的
                    val filteredCities =
                        mCitiesBean.filter { !mDeleteCitiesCode.contains(it.code) }

                    // Cities removed with a tag's delete icon leave mCitiesCode at once but stay
                    // in mCitiesBean until this point, when they are filtered out and the pending
                    // deletions are cleared.
                    mCitiesBean.clear()
                    mDeleteCitiesCode.clear()
                    mCitiesBean.addAll(filteredCities)
                }

                // setStickyCities rebuilds mCitiesCode from the reconciled mCitiesBean, so both
                // lists agree again.
                setStickyCities()
                setBottomUIState()
            }
        }

        // A null result records a failed event and stops; otherwise the event is first recorded as
        // success.
        mViewModel.mStickyWorkerResultLiveData.observe(this) {
            if (it == null) {
                mViewModel.markEvent(false)
                return@observe
            }
            mViewModel.markEvent(true)
            // When needBuy is 1 the event is re-marked as failed and the purchase dialog opens;
            // only a successful payment leads to stickSuccess with the same result, and a failed
            // payment does nothing.
            if (it.needBuy == 1) {
                // 需要购买开工豆，弹出购买弹窗
                mViewModel.markEvent(false)
                stickyWorkerConfig?.let { configBean ->
                    val manager = BuyWorkBeanManager.Builder()
                        .setType(2)
                        .setPage("/top/work/card")
                        .setConsumeNum(configBean.consumeNum)
                        .setHaveNum(configBean.haveNum)
                        .setFlow_id(it.flowId)
                        .build()
                    val buyWorkBeanDialog = BuyWorkBeanDialog(this)
                    buyWorkBeanDialog.show(manager)
                    buyWorkBeanDialog.setOnPayCallback(object : OnPayCallback {
                        override fun onPayResultSuccess() {
                            stickSuccess(it)
                        }

                        override fun onPayFailed() {

                        }

                    })
                }
                return@observe
            }
            stickSuccess(it)
        }

        // Only the first two user cities are used; a city whose parent is a province or whose
        // parentCode is "0" is added itself, otherwise its parent is added in its place.
        mViewModel.mUSerWorkerCityLiveData.observe(this) {
            if (!it.isNullOrEmpty()) {
                // 获取城市信息
                it.take(2).forEach {
                    val cityByCityCode = CityDataRepo.getCityByCityCode(it.code)

                    if (cityByCityCode != null) {
                        if (CityUtils.isProvince(cityByCityCode.parentCode) || cityByCityCode.parentCode == "0") {
                            mCitiesBean.add(cityByCityCode)
                            mCitiesCode.add(cityByCityCode.code)
                        } else {
                            val parentByCityCode =
                                CityDataRepo.getCityByCityCode(cityByCityCode.parentCode)
                            if (parentByCityCode != null) {
                                mCitiesBean.add(parentByCityCode)
                                mCitiesCode.add(parentByCityCode.code)
                            }
                        }
                    }
                }
                // The config this requests makes the config observer draw the new tags.
                refreshData()
            }
        }

        // An empty or null message falls back to a generic failure text.
        mViewModel.mStickyWorkerError.observe(this) {
            JgjCommonToast.instance()
                .showShortToast(
                    this@StickyWorkerActivity,
                    if (it.isNullOrEmpty()) "加急失败" else it,
                    -2
                )
        }

        // After a successful cancel, the result code 312 is set with an empty intent and the
        // screen closes.
        mViewModel.mStickyWorkerCancel.observe(this) {
            JgjCommonToast.instance()
                .showShortToast(
                    this@StickyWorkerActivity,
                    "取消加急成功",
                    0
                )
            val intent = Intent()
            setResult(312, intent)
            finish()
        }
    }

    /**
     * The dialog is built once, so its limits are those known at first open, e.g. province 2 and
     * city 3 allow 5 selections in total.
     */
    private fun initCityDialog() {
        if (mCityDialog == null) {
            mCityDialog = CitySelectorDialog(this@StickyWorkerActivity)
            // 初始化 city selector params

            mCityDialog!!.configCitySelectorParams(CitySelectorParams {
                selectorMaxNum = mLimitCity + mLimitProvince // maximum total number of selections
                selectorProvinceMaxNum =
                    mLimitProvince // maximum allowed provincecode to select
                selectorCityMaxNum = mLimitCity // maximum allowed citycode to select
                isShowAllCityItem = true // is show all-city item
                listLevel = 2
            })
        }
        mCityDialog?.showCitySelector(object : ICitySelectorListener {
            override fun configReachedSelectorMaxNumTips() {
                JgjCommonToast.instance()
                    .showShortToast(
                        this@StickyWorkerActivity,
                        "最多可同时加急${mLimitCity}个市、 ${mLimitProvince}个省或直辖市",
                        0
                    )
            }

            // Hands over the live mCitiesCode list so the selector opens with the current tags
            // already checked.
            override fun lastSelectedCityCodes(): MutableList<String> {
                return mCitiesCode
            }

            // The selection replaces mCitiesBean entirely; setStickyCities must run before
            // refreshData so the request uses the new codes.
            override fun selectedCityDataList(cityDataList: MutableList<CityDataBean>) {
                mCitiesBean.clear()
                mCitiesBean.addAll(cityDataList)
                mCityDialog?.dismissPopup()
                setStickyCities()
                refreshData()
            }
        })
    }

    /**
     * 设置城市列表
     */
    private fun setStickyCities() {
        // Rebuilds every tag and mCitiesCode from mCitiesBean, so mCitiesCode is derived state.
        mViewBinding.tagSelectedCity.removeAllViews()
        mCitiesCode.clear()
        mCitiesBean.forEach { city ->
            val rootView =
                LayoutInflater.from(this@StickyWorkerActivity)
                    .inflate(R.layout.worker_tag_flow_item, null)
            val tvTagText =
                rootView.findViewById<TextView>(R.id.tv_tag_text)
            val ivDel =
                rootView.findViewById<ImageView>(R.id.iv_del)
            ivDel.visibility = View.VISIBLE
            // Removal takes effect in the view and in mCitiesCode right away, and the code is
            // queued in mDeleteCitiesCode so the next config can drop it from mCitiesBean.
            ivDel.setOnClickListener {
                mViewBinding.tagSelectedCity.removeItem(rootView)
                mCitiesCode.remove(city.code)
                mDeleteCitiesCode.add(city.code)
                refreshData()
            }
            tvTagText.text = city.name
            mViewBinding.tagSelectedCity.addItemEnd(rootView)
            mCitiesCode.add(city.code)
        }

        // The "add" chip is always appended last and opens the city selector.
        val rootView =
            LayoutInflater.from(this@StickyWorkerActivity)
                .inflate(R.layout.work_tag_urgent_add_item, null)
        val tvAreaAdd = rootView.findViewById<TextView>(R.id.tv_area_add)
        // The label depends on whether any tag was added above.
        tvAreaAdd.text = if (mCitiesCode.isEmpty()) "添加加急范围" else "添加更多范围"
        rootView.setOnClickListener {
            initCityDialog()
        }
        mViewBinding.tagSelectedCity.addItemEnd(rootView)
    }

    /**
     * 设置 布局 和按钮 和到期时间
     */
    private fun setBottomUIState() {
        // In extend mode the expiry block shows only when at least one city and a positive day
        // count are chosen; the confirm button uses the same condition.
        if (isSticky) {
            mViewBinding.clExpireLayout.visibility =
                if (mCitiesBean.isNotEmpty() && dayNum > 0) View.VISIBLE else View.GONE
        }
        mViewBinding.tvUrgentConfirm.isEnabled = mCitiesBean.isNotEmpty() && dayNum > 0
    }

    /**
     * Builds the "online" request from mCitiesBean, e.g. 3 days and two cities give day_num 3 and
     * city_code "A,B".
     */
    fun urgentWorker() {
        if (mCitiesBean.isEmpty()) {
            showShortToast("请选择加急范围", -2)
            return
        }
        val map = HashMap<String, Any>()
        map["action"] = "online"
        map["day_num"] = dayNum
        map["city_code"] = mCitiesBean.joinToString(",") {
            it.code
        }
        mViewModel.stickyWorker(map)
    }

    /**
     * Back goes through the confirmation dialog instead of closing right away.
     */
    override fun onBackPressed() {
        backDialog()
    }

    /**
     * The free-call bonus text is shown only for a new listing when the configured count is
     * positive; the screen then broadcasts "flush_find_worker" and "broad_sticky_change", returns
     * the result's city and work type under result code 312, and finishes.
     */
    fun stickSuccess(successBean: StickyWorkerResult) {
        mViewModel.markEvent(true)
        var messageToast = "恭喜你加急成功"
        val stickWorkerFreeCallTimes = SetupConfigManager.getStickWorkerFreeCallTimes()
        if (!isSticky && stickWorkerFreeCallTimes > 0) {
            messageToast = "恭喜你加急成功，平台同时送了你${stickWorkerFreeCallTimes}次免费拨打招工信息次数"
        }
        JgjCommonToast.instance()
            .showShortToast(
                this@StickyWorkerActivity,
                messageToast,
                1
            )
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("flush_find_worker"))
        val intent = Intent().apply {
            putExtra("select_city_code", successBean.cityCode.toString())
            putExtra("select_city_name", successBean.cityName)
            putExtra("select_work_type_code", successBean.workType.toString())
            putExtra("select_work_type_name", successBean.workName)
            putExtra("work_type_level", successBean.workLevel)
        }
        setResult(312, intent)
        LocalBroadcastManager.getInstance(this@StickyWorkerActivity)
            .sendBroadcast(
                Intent("broad_sticky_change").apply {
                    putExtra("int_parameter", 1)
                })
        finish()
    }

    /**
     * The negative button closes the screen, while the positive button only dismisses the dialog
     * and keeps the user here.
     */
    private fun backDialog() {
        SimpleActionDialog.Builder(this@StickyWorkerActivity)
            .setTitle("温馨提示")
            .setContent("加急找活信息，可让更多老板看到你，找更多的活，确定放弃吗？")
            .setNegativeButtonText("放弃")
            .setOnNegativeClickListener { env, view ->
                finish()
                env.dismiss()
            }
            .setPositiveButtonText("去加急")
            .setOnPositiveClickListener { env, view ->
                env.dismiss()
            }
            .build().show()
    }

    /**
     * Returns false; the status bar is styled by updateStatusBar instead.
     */
    override fun configDefaultStatusBarColor(): Boolean {
        return false
    }
}
