/*
 * Builds a job subscription on one screen: the user picks up to five work types from a
 * recommendation grid or a selector page, then chooses expected cities and push time slots, sets
 * the push switch and submits. onCreate asks the view model for the saved subscription, and
 * setSubscribeData fills cities, times and work types from it, then requests recommendations keyed
 * by the chosen ids, which refill the upper grid. The selected list in
 * subscribeAddWorkTypeAdapter.dataList is the shared state: the check flags in the recommendation
 * grid mirror it, and updateWorkTypeData refreshes the empty hint, the remaining count and the
 * commit button after every change. A first-visit overlay, flShadow, is shown once per user id and
 * hidden by a tap or by a layout change watched from onResume.
 */
package com.torlanex.workimpl.ui.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.bean.subscribe.SubscribeRecommendWorkMapBean
import com.torlanex.workimpl.bean.subscribe.SubscribeWorkTypeBean
import com.torlanex.workimpl.manager.PopupManager
import com.torlanex.workimpl.ui.popup.RangeSelectorDialog
import com.torlanex.workimpl.ui.subscribe.adapter.SubscribeAddWorkTypeAdapter
import com.torlanex.workimpl.ui.subscribe.adapter.SubscribeWorkTypeAdapter
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.torlanex.workimpl.viewmodel.SubscribeWorkTypeViewModel
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.keel.bean.DisplayableWithId
import com.jz.basic.popup.OnSelectListenerForPopup
import com.jz.basic.popup.Selector
import com.jz.basic.popup.TaggedPopup
import com.jz.basic.tools.NotificationUtils
import com.jz.basic.tools.StringUtils
import com.jz.basic.tools.ThemeUtils
import com.jz.common.postDelay
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.ICitySelectorConfig
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.common.dialog.OpenNotifyDialog
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.getThemeColor
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.textview.setLeftSvgDrawable
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivitySubscribeWorkTypeBinding
import com.jz.worki.aroute.WorkARouteNavigationUtil

@Route(path = WorkARouteNavigationUtil.PATH_SUBSCRIBE_WORK_TYPE)
class SubscribeWorkTypeActivity : BasicActivity<SubscribeWorkTypeViewModel>() {
    /**
     * Builds the view model directly from the application context, with no factory.
     */
    override fun createViewModel(): SubscribeWorkTypeViewModel {
        return SubscribeWorkTypeViewModel(application)
    }

    private val mViewBinding by lazy { WorkActivitySubscribeWorkTypeBinding.inflate(layoutInflater) }
    /**
     * Column count shared by both grids.
     */
    private val spanCount: Int = 3
    /**
     * Cap on selected work types, checked when a recommendation is tapped and used for the
     * remaining-count label.
     */
    private val addWorkTypeCount: Int = 5

    /**
     * Backing list that setNewDataList hands to the selected-types adapter, both from the saved
     * subscription and from the selector page; it is cleared before each refill.
     */
    private val workTypeData by lazy { mutableListOf<SubscribeRecommendWorkMapBean>() }
    private val subscribeWorkTypeAdapter by lazy { SubscribeWorkTypeAdapter() }
    private val subscribeAddWorkTypeAdapter by lazy { SubscribeAddWorkTypeAdapter() }
    private var mCitySelectorDialog: CitySelectorDialog? = null
    /**
     * Read once, when the activity is built, from a key made of the current user id; the default
     * of false means the overlay is shown on the first visit, and initEvent writes true straight
     * away.
     */
    private var notFirst: Boolean = DataStoreProxy.instance().getValue(UserManager.getUserId() + "is_first_open_subscribe_work_notify_page", false) as Boolean
    private var selectCityName: String? = null
    /**
     * Codes of the expected cities, filled from the saved subscription and replaced by the city
     * selector; joined with commas on submit, and when empty the commit button is deselected.
     */
    private var selectedCityCodes = ArrayList<String>()
    /**
     * Selected push slots, kept as ids only with an empty label; at most the first two are shown.
     */
    private var selectPushTimes = ArrayList<DisplayableWithId>()
    /**
     * Last visible window height seen by the layout listener; it starts at 0, so the first layout
     * pass is always checked.
     */
    private var usableHeightPrevious = 0
    /**
     * Kept so a later onResume can unregister the previous listener before adding a new one,
     * instead of stacking them.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        getMIStatusBar().setStatusBarColor(android.R.color.white)
        // Adapters are attached in initView before any data arrives; the detail request follows,
        // then handlers, then observers.
        initView()
        initData()
        initEvent()
        notifyData()
    }

    private var cacheList: List<SubscribeRecommendWorkMapBean>? = null

    /**
     * Attaches the observers for the four view-model results: recommendations, the saved
     * subscription, push status and submit result.
     */
    private fun notifyData() = with(mViewModel) {
        subscribeRecommendWorkBean.observe(this@SubscribeWorkTypeActivity) {
            //坑位处理
            val recommend_wts = it?.recommend_wts
            // A null or empty recommendation list leaves the current grid as it is.
            if (recommend_wts != null && recommend_wts.isNotEmpty()) {
                cacheList = subscribeWorkTypeAdapter.dataList
                val list =
                    recommend_wts.mapTo(ArrayList()) { type ->
                        return@mapTo SubscribeRecommendWorkMapBean().also { bean ->
                            bean.title = type.wt_name
                            bean.workTypeId = type.wt_id
                            // New grid items start unchecked; check is later toggled only by taps
                            // on this grid and by updateSelectWorkType.
                            bean.check = false
                        }
                    }
                subscribeWorkTypeAdapter.setNewDataList(list)
                // Refreshes the selected area and the commit state after the grid is swapped.
                updateWorkTypeData()
            }
        }

        subscribeWorkTypeBean.observe(this@SubscribeWorkTypeActivity) {
            //初始化订阅的数据
            setSubscribeData(it)
        }

        openPushStatus.observe(this@SubscribeWorkTypeActivity) {
            //开启推送
            mViewBinding.workSwitchView.setOpened(it != null && it == 1)
        }

        subscribeSubmitData.observe(this@SubscribeWorkTypeActivity) {
            // Only a true result leaves the page, replacing it with the subscription list route
            // through ARouter.
            if (it) {
                finish()
                ARouter.getInstance().build("/subscribe/job/list").navigation()
            }
        }
    }

    private fun initView() {
        mViewBinding.tvMoreWorkType.setTextBoldDefault()
        mViewBinding.tvInputTitleShadow.setTextBoldDefault()
        mViewBinding.tvMoreWorkTypeShadow.setTextBoldDefault()
        // The number in the overlay text is fixed at 5, in the theme's primary colour, matching
        // addWorkTypeCount when nothing is selected yet.
        val addWorkNumShadowStrBuilder = SpanTextHelper().appendText("(还可以添加").append("5", ThemeUtils.getThemeColor(this@SubscribeWorkTypeActivity, R.attr.colorPrimary)).appendText("个工种)").build()
        mViewBinding.tvAddNumShadow.text = addWorkNumShadowStrBuilder

        // 设置 RecyclerView 布局管理器
        mViewBinding.workRecommendRecyclerview.apply {
            layoutManager = GridLayoutManager(this@SubscribeWorkTypeActivity, spanCount)
            adapter = subscribeWorkTypeAdapter
        }
        mViewBinding.workAddRecyclerview.apply {
            layoutManager = GridLayoutManager(this@SubscribeWorkTypeActivity, spanCount)
            adapter = subscribeAddWorkTypeAdapter
        }
    }

    private fun initData() {
        mViewModel.getSubscribeDetail()
    }

    private fun initEvent() {
        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            finish()
        }
        // The second argument is the item's position in the grid. A tap toggles by id: an id not
        // yet selected is checked and appended if fewer than five are selected, and an id already
        // selected is unchecked and removed. With five selected, a sixth tap only shows the toast.
        subscribeWorkTypeAdapter.setOnItemClickListener { item, view ->
            val id = item.workTypeId
            // Items with a null id ignore taps.
            id?.let {
                if (!isExitWorkType(it)) {
                    //没添加过
                    if(subscribeAddWorkTypeAdapter.dataList.size >= addWorkTypeCount){
                        JgjCommonToast.instance().showShortToast(this@SubscribeWorkTypeActivity,"最多只能添加五个工作！",-2)
                        return@setOnItemClickListener
                    }
                    subscribeWorkTypeAdapter.dataList[view].check = true
                    subscribeAddWorkTypeAdapter.addData(item)
                } else {
                    //已经添加过
                    subscribeWorkTypeAdapter.dataList[view].check = false
                    removeWorkType(item)
                }
                updateWorkTypeData()
                subscribeWorkTypeAdapter.notifyDataSetChanged()
            }
        }
        // A tap removes the selected item at its position, guarded against stale positions, then
        // unchecks every grid item with the same id so both lists agree.
        subscribeAddWorkTypeAdapter.setOnItemClickListener { it, view ->
            if (view < subscribeAddWorkTypeAdapter.dataList.size) {
                subscribeAddWorkTypeAdapter.dataList.removeAt(view)
                subscribeAddWorkTypeAdapter.notifyDataSetChanged()
            }
            updateWorkTypeData()
            it.workTypeId?.let { id -> updateSelectWorkType(id) }
        }
        // The switch view is not toggled here; an open switch asks for confirmation first, a
        // closed one requests status 1, and the openPushStatus observer updates the view.
        mViewBinding.workSwitchClickView.setOnClickListener {
            if (mViewBinding.workSwitchView.isOpened()) {
                showCloseTipsDialog()
            } else {
                mViewModel.subscribeOpenPush(1)
            }
        }
        mViewBinding.btnCommit.setOnClickListener {
            // isSelected works as the enabled flag; updateWorkTypeData and the city selector set
            // it.
            if (!mViewBinding.btnCommit.isSelected) return@setOnClickListener
            if (selectPushTimes.isEmpty() || selectPushTimes.size == 0) {
                JgjCommonToast.instance().showShortToast(this@SubscribeWorkTypeActivity,"请选择时间段！",-2)
                return@setOnClickListener
            }
            if (selectedCityCodes.isEmpty() || selectedCityCodes.size == 0) {
                JgjCommonToast.instance().showShortToast(this@SubscribeWorkTypeActivity,"请选择期望地！",-2)
                return@setOnClickListener
            }
            // addJobKey is empty exactly when no work type is selected.
            if (addJobKey.isEmpty()) {
                JgjCommonToast.instance().showShortToast(this@SubscribeWorkTypeActivity,"请添加订阅词！",-2)
                return@setOnClickListener
            }

            // Joins the codes and strips the trailing comma, so codes 11 and 31 become "11,31"; an
            // empty buffer gives "".
            val sb = StringBuffer()
            selectedCityCodes.forEach { sb.append("${it},") }
            val cityCode = sb.takeIf { it.isNotEmpty() }?.run {
                sb.let { sb -> if (sb.contains(",")) sb.substring(0, sb.lastIndexOf(",")) else sb.toString() }
            } ?: ""

            // Joins the slot ids the same way, so ids 1 and 3 give "1,3".
            var pushTime = ""
            if (selectPushTimes.isNotEmpty()) {
                val pushTimeIds = StringBuffer()
                selectPushTimes.forEach { pushTimeIds.append("${it.id},") }
                pushTime = pushTimeIds.takeIf { it.isNotEmpty() }?.run {
                    pushTimeIds.let { pushTimeIds -> if (pushTimeIds.contains(",")) pushTimeIds.substring(0, pushTimeIds.lastIndexOf(",")) else pushTimeIds.toString() }
                } ?: ""
            }
            //是否开启推送状态
            if (!NotificationUtils.isNotificationEnabled(this@SubscribeWorkTypeActivity)
                && mViewBinding.workSwitchView.isOpened()
            ) {
                OpenNotifyDialog().apply {
                    setOnCloseClickListener {
                        // dropLast(1) removes the trailing comma from addJobKey; the last argument
                        // is 1 when the switch is open and 2 otherwise.
                        mViewModel.subscribeUpdate(addJobKey.dropLast(1), cityCode, pushTime, if (mViewBinding.workSwitchView.isOpened()) 1 else 2) //1开启 2关闭
                    }
                    show(this@SubscribeWorkTypeActivity.fragmentManager, "")
                }
            } else {
                mViewModel.subscribeUpdate(addJobKey.dropLast(1), cityCode, pushTime, if (mViewBinding.workSwitchView.isOpened()) 1 else 2)
            }
        }
        mViewBinding.layoutChooseAddress.setOnClickListener {
            showCitySelectorDialog()
        }

        mViewBinding.layoutAddTime.setOnClickListener {
            openPushTimeChoose()
        }
        mViewBinding.tvPushTimeChoose1.setOnClickListener {
            openPushTimeChoose()
        }
        // The flag is written as soon as the overlay is first shown, so every later visit skips
        // it; the status bar is darkened to match the overlay while it is up.
        if (notFirst) {
            mViewBinding.flShadow.visibility = View.GONE
            getMIStatusBar().setStatusBarColor(R.color.scaffold_color_ffffff)
        } else {
            notFirst = true
            DataStoreProxy.instance().putValue(UserManager.getUserId() + "is_first_open_subscribe_work_notify_page", notFirst)
            mViewBinding.flShadow.visibility = View.VISIBLE
            getMIStatusBar().setStatusBarColor(R.color.scaffold_color_cc000000)
        }
        mViewBinding.workAddLayout.setOnClickListener {
            openWorkTypeSelectorPage()
        }

        // The add button on the overlay opens the selector and also hides the overlay.
        mViewBinding.workAddLayoutShadow.setOnClickListener {
            openWorkTypeSelectorPage()
            mViewBinding.flShadow.visibility = View.GONE
            getMIStatusBar().setStatusBarColor(R.color.scaffold_color_ffffff)
        }

        mViewBinding.flShadow.setOnClickListener {
            mViewBinding.flShadow.visibility = View.GONE
            getMIStatusBar().setStatusBarColor(R.color.scaffold_color_ffffff)
        }
    }

    /**
     * The whole body sits in one try, so any unexpected exception is printed and every later
     * step is skipped, including the work-type list and the recommendation request.
     */
    private fun setSubscribeData(subscribeData: SubscribeWorkTypeBean) = try {
        // Status 1 means push is on; any other value closes the switch.
        mViewBinding.workSwitchView.setOpened(subscribeData.status == 1)//是否开启推送状态 1开启推送
        val city = subscribeData.city
        // City names are joined into the address label, while their non-null codes are appended to
        // selectedCityCodes.
        city?.let {
            val sb = StringBuilder()
            city.forEach { cityItem ->
                sb.append("${cityItem.name},")
                cityItem.code?.let { code -> selectedCityCodes.add(code) }
            }
            // Strips the trailing comma, so names A and B give "A,B"; an empty city list leaves an
            // empty label.
            mViewBinding.tvExpectAddress.text = if (sb.contains(",")) sb.substring(0, sb.lastIndexOf(",")) else sb.toString()
        }
        val push_time = subscribeData.push_time
        push_time?.let {
            // A comma list such as "1,3" gives ids 1 and 3; pieces that are not integers are
            // skipped.
            if (push_time.contains(",")) {
                val list = push_time.split(",")
                if (!list.isEmpty()) {
                    list.forEach {
                        it.toIntOrNull()?.let { v -> selectPushTimes.add(DisplayableWithId(v, "")) }
                    }
                }
                setPushTimeToView()
            } else {
                // A single value is parsed alone; if it is not an integer and nothing is selected
                // yet, slot id 1 is used so one slot is always shown.
                push_time.toIntOrNull()?.let { v -> selectPushTimes.add(DisplayableWithId(v, "")) }
                if (selectPushTimes.isEmpty() || selectPushTimes.size == 0) selectPushTimes.add(DisplayableWithId(1,""))
                setPushTimeToView()
            }
        }

        // The selected list is rebuilt from the server's list, and delete is set to true on each
        // item.
        if (!workTypeData.isEmpty()) workTypeData.clear()
        val str = StringBuffer()
        subscribeData.wt_list?.let { list ->
            workTypeData.addAll(
                list.mapTo(ArrayList()) { type ->
                    return@mapTo SubscribeRecommendWorkMapBean().also { bean ->
                        bean.title = type.wt_name
                        bean.workTypeId = type.wt_id
                        bean.delete = true
                    }
                }
            )
            //拼接已经添加过的
            workTypeData.forEach { str.append("${it.workTypeId}","," ) }
        }
        // The trailing comma is dropped, so ids 7 and 12 give "7,12"; with no work types an empty
        // string is sent.
        if (str.isNotEmpty()) mViewModel.subscribeJobKeyRecommend(str.dropLast(1).toString()) else mViewModel.subscribeJobKeyRecommend("")

        subscribeAddWorkTypeAdapter.setNewDataList(workTypeData)
        updateWorkTypeData()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    override fun onResume() {
        super.onResume()
        // Only while the overlay is visible, and only after a 1200 ms delay, a layout listener is
        // registered to hide it.
        if (mViewBinding.flShadow.visibility == View.VISIBLE) {
            postDelay(1200) {
                layoutListener?.let { mViewBinding.root.viewTreeObserver.removeOnGlobalLayoutListener(it) }
                mViewBinding.root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
                    val r = Rect()
                    mViewBinding.root.getWindowVisibleDisplayFrame(r)
                    val usableHeightNow = r.bottom - r.top

                    // Compares the visible frame with the root height. With a root of 2000 px and
                    // a visible height of 1600 px the difference is 400, at most 500, so the
                    // overlay is hidden; at 1200 px the difference is 800 and it stays.
                    if (usableHeightNow != usableHeightPrevious) {
                        val usableHeightSansKeyboard = mViewBinding.root.height
                        val heightDifference = usableHeightSansKeyboard - usableHeightNow

                        // 高度差不超过根布局高度的1/4时，认为键盘已经收起
                        if (heightDifference <= usableHeightSansKeyboard / 4 && mViewBinding.flShadow.visibility == View.VISIBLE) {
                            mViewBinding.flShadow.visibility = View.GONE
                            getMIStatusBar().setStatusBarColor(R.color.scaffold_color_ffffff)
                        }
                        usableHeightPrevious = usableHeightNow
                    }
                }.also { layoutListener = it })
            }
        }

    }

    /**
     * Opens the push-period popup preselected with the current slots; changes in the popup touch
     * selectPushTimes only when the end button confirms them.
     */
    private fun openPushTimeChoose() {
        with(PopupManager.createPushWorkSubscribePeriodPopup(this@SubscribeWorkTypeActivity, object : OnSelectListenerForPopup<DisplayableWithId> {
            // Called when the popup refuses a selection; the toast text says at most two slots.
            override fun <P> onSelectReject(popup: P, item: DisplayableWithId) where P : TaggedPopup?, P : Selector<DisplayableWithId?>? {
                JgjCommonToast.instance().showShortToast(this@SubscribeWorkTypeActivity,"最多可选两个时段！",-2)
            }

            override fun <P> onSelectedChange(popup: P, item: DisplayableWithId, selected: Boolean) where P : TaggedPopup?, P : Selector<DisplayableWithId?>? {
            }

            override fun <P> onViewClick(popup: P, view: View) where P : TaggedPopup?, P : Selector<DisplayableWithId?>? {
                if (popup is RangeSelectorDialog<*>) {
                    when (view.id) {
                        // The start button dismisses the popup and keeps the previous slots.
                        popup.rangeSelectorBinding.btBottomStart.id -> {
                            popup.dismissPopup()
                        }
                        // The end button replaces selectPushTimes with the popup's non-null
                        // selections, ids only; an empty selection keeps the popup open and shows
                        // a toast.
                        popup.rangeSelectorBinding.btBottomEnd.id -> {
                            if (popup.getSelected().isNotEmpty()) {
                                popup.dismissPopup()
                                selectPushTimes.clear()
                                popup.getSelected().forEach {
                                    it?.let {
                                        selectPushTimes.add(DisplayableWithId(it.id, ""))
                                    }
                                }
                                setPushTimeToView()
                            } else {
                                JgjCommonToast.instance().showShortToast(this@SubscribeWorkTypeActivity,"请选择时间段！",-2)
                            }
                        }
                        else -> {}
                    }
                }
            }

            override fun <P> onCancelReject(popup: P, item: DisplayableWithId) where P : TaggedPopup?, P : Selector<DisplayableWithId?>? {
            }
        })) {
            show(selectPushTimes)
        }
    }

    /**
     * The dialog is created once and reused; onDestroy dismisses it.
     */
    private fun showCitySelectorDialog() {
        if (mCitySelectorDialog == null) mCitySelectorDialog = CitySelectorDialog(this).also {
            it.configCitySelectorParams(object : ICitySelectorConfig {})
        }
        mCitySelectorDialog?.showCitySelector(object : ICitySelectorListener {
            override fun configReachedSelectorMaxNumTips() {
            }

            // Gives the selector the current codes so it can preselect them.
            override fun lastSelectedCityCodes(): List<String?> {
                return selectedCityCodes.toList()
            }

            override fun selectedCityDataList(cityDataList: MutableList<CityDataBean>) {
                // Codes are replaced on every result; an empty result clears them, and the commit
                // button is then deselected below.
                selectedCityCodes.clear()
                if (!cityDataList.isEmpty()) {
                    val sb = StringBuffer()
                    cityDataList.forEach {
                        sb.append("${it.name},")
                        selectedCityCodes.add(it.code)
                    }
                    // Strips the trailing comma from the joined names.
                    selectCityName = sb.substring(0, sb.lastIndexOf(","))
                    mViewBinding.tvExpectAddress.text = selectCityName
                }
                mViewBinding.btnCommit.isSelected = if (subscribeAddWorkTypeAdapter.dataList.isEmpty() || selectedCityCodes.isEmpty() || selectedCityCodes.size <= 0) false else true
                mCitySelectorDialog?.dismiss()
            }

            override fun showDefaultMultipleSelectorMaxNumTips(maxNum: Int): Boolean {
                return super.showDefaultMultipleSelectorMaxNumTips(maxNum)
            }

        })
    }

    /**
     * Linear scan of the selected list by id; entries with a null id never match.
     */
    private fun isExitWorkType(workTypeId: Long): Boolean {
        if (!subscribeAddWorkTypeAdapter.dataList.isEmpty()) {
            subscribeAddWorkTypeAdapter.dataList.forEach { type ->
                type.workTypeId?.let {
                    if (it == workTypeId) {
                        //已添加过
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Removes only the first entry with a matching id; the iterator allows removal during the
     * loop.
     */
    private fun removeWorkType(item: SubscribeRecommendWorkMapBean) {
        if (!subscribeAddWorkTypeAdapter.dataList.isEmpty()) {
            val iterator = subscribeAddWorkTypeAdapter.dataList.iterator()
            while (iterator.hasNext()) {
                val workType = iterator.next()
                if (workType.workTypeId == item.workTypeId) {
                    iterator.remove()
                    break
                }
            }
        }
    }

    /**
     * Unchecks every grid item with this id, then redraws the grid.
     */
    private fun updateSelectWorkType(workTypeId: Long) {
        if (!subscribeWorkTypeAdapter.dataList.isEmpty()) {
            subscribeWorkTypeAdapter.dataList.forEach { type ->
                type.workTypeId?.let {
                    if (it == workTypeId) {
                        type.check = false
                    }
                }
            }
        }
        subscribeWorkTypeAdapter.notifyDataSetChanged()
    }

    /**
     * Central refresh after any selection change. The remaining count is clamped at 0, so 2
     * selected gives 3. The commit button needs at least one work type and one city; push slots
     * are checked only when it is clicked.
     */
    private fun updateWorkTypeData() {
        mViewBinding.tvAddWorkEmpty.visibility = if (subscribeAddWorkTypeAdapter.dataList.isEmpty()) View.VISIBLE else View.GONE
        mViewBinding.workAddRecyclerview.visibility = if (subscribeAddWorkTypeAdapter.dataList.isEmpty()) View.GONE else View.VISIBLE
        subscribeAddWorkTypeAdapter.notifyDataSetChanged()
        val count = if (addWorkTypeCount - subscribeAddWorkTypeAdapter.dataList.size >= 0) addWorkTypeCount - subscribeAddWorkTypeAdapter.dataList.size else 0
        //设置剩余工种数量
        mViewBinding.tvAddNum.text = StringUtils.setSpanColorStr(this@SubscribeWorkTypeActivity, "（还可以添加${count}个工种 ）", "$count", getThemeColor(this@SubscribeWorkTypeActivity, R.attr.colorPrimary))
        mViewBinding.btnCommit.isSelected = if (subscribeAddWorkTypeAdapter.dataList.isEmpty() || selectedCityCodes.isEmpty() || selectedCityCodes.size <= 0) false else true
    }

    /**
     * Only the end button requests status 2; a click on any view dismisses the dialog.
     */
    private fun showCloseTipsDialog() {
        with(TextContentDoubleUnfilledBtWctDialog.Builder { TextContentDoubleUnfilledBtWctDialog(this@SubscribeWorkTypeActivity) }) {
            setContentText("确认要关闭及时推送吗？关闭后，您将无法收到您订阅工作的最新消息！")
            setBottomStartBtText("取消")
            setBottomEndBtText("确定")
            setTitleText("温馨提示")
            setOnDialogViewClickListener { popup, view ->
                if (view.id == R.id.bt_bottom_end) {
                    mViewModel.subscribeOpenPush(2)
                }
                popup.dismissPopup()
            }
            build().show()
        }
    }

    /**
     * Each selected id is followed by a comma, so 7 and 12 give "7,12,"; callers drop the last
     * character. No selection gives "".
     */
    private val addJobKey: String
        get() {
            val sb = StringBuffer()
            if (!subscribeAddWorkTypeAdapter.dataList.isEmpty()) {
                subscribeAddWorkTypeAdapter.dataList.forEach {
                    sb.append("${it.workTypeId},")
                }
            }
            return sb.toString()
        }

    /**
     * The first slot goes in tvPushTimeChoose1; the second slot, or the add prompt with its icon,
     * goes in tvPushTimeChoose2. Labels come from mViewModel.getPushTime(id), and slots after the
     * second are not shown.
     */
    private fun setPushTimeToView() {
        if (selectPushTimes.isNotEmpty()) {
            mViewBinding.tvPushTimeChoose1.visibility = if (selectPushTimes.size > 0) View.VISIBLE else View.GONE
            mViewBinding.tvPushTimeChoose1.text = if (selectPushTimes.size > 0) mViewModel.getPushTime(selectPushTimes[0].id) else ""
            mViewBinding.tvPushTimeChoose2.text = if (selectPushTimes.size > 1) mViewModel.getPushTime(selectPushTimes[1].id) else "添加时间段"
            if (selectPushTimes.size > 1) {
                // With two slots there is nothing to add, so the add icon is cleared.
                mViewBinding.tvPushTimeChoose2.setCompoundDrawables(null, null, null, null);
            } else {
                setDrawableStart()
            }
        } else {
            mViewBinding.tvPushTimeChoose1.visibility = View.GONE
            mViewBinding.tvPushTimeChoose2.text = "添加时间段"
            setDrawableStart()
        }
    }

    /**
     * Passes the current ids to the selector page. A non-empty result replaces the whole selection
     * and requests recommendations for the new ids; an empty result changes nothing.
     */
    private fun openWorkTypeSelectorPage() {
        val list =
            subscribeAddWorkTypeAdapter.dataList.mapNotNullTo(ArrayList()) { it.workTypeId }
        WorkTypeSelectorUtils.showWorkTypePageForSubscribe(this@SubscribeWorkTypeActivity, list) {
            if (it.isNotEmpty()) {
                workTypeData.clear()
                val str = StringBuffer()
                it.forEach { dto ->
                    workTypeData.add(SubscribeRecommendWorkMapBean(dto.name, dto.id))
                    str.append("${dto.id}",",")
                }
                subscribeAddWorkTypeAdapter.setNewDataList(workTypeData)
                updateWorkTypeData()
                if (str.isNotEmpty()) mViewModel.subscribeJobKeyRecommend(str.dropLast(1).toString()) else mViewModel.subscribeJobKeyRecommend("")
            }
        }
    }

    /**
     * Restores the add icon on the second slot.
     */
    fun setDrawableStart(){
        mViewBinding.tvPushTimeChoose2.setLeftSvgDrawable(R.drawable.work_add_time_icon)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the reused city dialog so it does not outlive the activity.
        mCitySelectorDialog?.dismiss()
    }
}
