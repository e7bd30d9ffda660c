/*
 * Shows the daily sign-in bottom sheet from a JSON string that is parsed into a SignPanelBean. The
 * calendar days fill a RecyclerView, the title shows the points for today, and the button sends a
 * sign request for today's date. onCreate must parse the bean before the title and list are built,
 * because both read signPanelBean. After a successful request, today's calendar cell and the
 * button text are updated. The sign result goes to the web page through JsFuncHelper on every
 * dismiss, or after success if the dialog has already closed.
 */
package com.torlanex.userimpl.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.core.util.Supplier
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torlanex.userimpl.bean.SignCalendar
import com.torlanex.userimpl.bean.SignPanelBean
import com.torlanex.userimpl.repo.MineRepository
import com.torlanex.userimpl.ui.adapter.SignPointsAdapter
import com.jz.album.utils.GridSpacingItemDecoration
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.tools.date.DateUtils
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.webview.jsfunc.JsFuncHelper
import com.jz.scaffold.color
import com.jz.scaffold.getSp
import com.jz.scaffold.size
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserDialogSignPointsBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 *  每日签到弹窗
 */
class DialogSignPoints(val mActivity: Activity, val data: String) : BottomSheetDialogTagged(mActivity, R.style.ScaffoldBottomSheetDialogTransparent), View.OnClickListener, TipsProcessor {
    /**
     * Inflated when the dialog is constructed, so the init block can already use its root as the
     * content view.
     */
    private val mViewBinding = UserDialogSignPointsBinding.inflate(LayoutInflater.from(context))
    private val mAdapter = SignPointsAdapter()

   private var mSetWorkStatusDisposable: Disposable?=null

    private var signPanelBean: SignPanelBean? = null

    /**
     * Starts at 2 and is replaced by the computed value in setTitle.
     */
    private var signPoints = 2

    //当前日期 yyyyMMdd
    private val todayDate = DateUtils.getTodayDate("yyyyMMdd")

    init {
        setContentView(mViewBinding.root)
    }


    override fun onStart() {
        super.onStart()
        // The !! throws if the layout has no view with this id.
        val bottomSheet: View = this.findViewById(R.id.design_bottom_sheet)!!
        // Opens the sheet fully expanded rather than at a peek height.
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun fixedHeight(context: Context): Int? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If parsing fails, dismiss runs and the steps below still execute with a null bean. In
        // that case the calendar is empty and the title shows 1 point (1 × 1).
        initSignPanelData()
        setTitle()
        initView()
        showDialogMeetKat()
    }

    override fun dismiss() {
        super.dismiss()
        // Runs on every dismiss, so the page gets the current task state no matter how the dialog
        // closes.
        notifyH5()
    }

    //初始化数据
    private fun initSignPanelData() {
        try {
            signPanelBean = JsonProxy.instance()
                .fromJson<SignPanelBean>(data, SignPanelBean::class.java)
        } catch (e: Exception) {
            // Bad JSON closes the dialog instead of throwing out of onCreate.
            dismiss()
        }
    }

    private fun initView() {
        mViewBinding.tvSign.setOnClickListener(this)
        mViewBinding.ivClose.setOnClickListener(this)
        //每日签到的item
        val rvSign = mViewBinding.rv
        // A missing calendar becomes an empty list, so the adapter gets zero items.
        val signCalendarList = signPanelBean?.signCalendar ?: listOf<SignCalendar>()
        //设置没一天签到的dayIndex
        signCalendarList.forEachIndexed { index, signCalendar ->
            signCalendar.dayIndex = index + 1
            // Each cell shows the base integral, or 2 if none is given, with no day multiplier.
            // The title in setTitle applies the multiplier.
            signCalendar.integral =signPanelBean?.taskConfig?.integral?.baseIntegral?:2
        }

        //线性layout 超出7个用
        if(signCalendarList.size>7) {
            // More than 7 days needs a horizontally scrolling row.
            rvSign.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
            rvSign.addItemDecoration(GridSpacingItemDecoration(7,0,false))
        }else{
            // Seven days or fewer fit one 7-column grid row.
            rvSign.layoutManager = GridLayoutManager(rvSign.context, 7)
        }
        rvSign.adapter = mAdapter
        mAdapter.addNewDataList(signCalendarList)
        //按钮文本更新
        updateButtonInfo()
        //已签到跳转
        val ls=mAdapter.data.listIterator(mAdapter.data.size).run {
            var currentSignDay=-1
             while (hasPrevious()){
                 if (previous().status==1){
                    currentSignDay=nextIndex();
                     break
                }
            }
            currentSignDay
        }
        // Scrolls only in horizontal mode, and only when the last signed day is after index 0.
        if (signCalendarList.size>7&&ls>0){
            if (ls==mAdapter.data.size-1){
                mViewBinding.rv.scrollToPosition(ls)
            }else{
                // Moves one past the last signed day, so the next unsigned day is in view. For
                // example, ls 4 scrolls to position 5.
                mViewBinding.rv.scrollToPosition(ls+1)
            }
        }

    }

    // 根据后台需要显示签到数据
    private fun setTitle( ) {
      // Searches from the end for the entry whose day equals today's yyyyMMdd value as a Long. The
      // result is null if no entry matches.
      val  todaySignCalendar = signPanelBean?.signCalendar?.
             listIterator(signPanelBean?.signCalendar?.size?:0)?.
             run {
              var currentSignDay:SignCalendar?=null
               while (hasPrevious()  ){
                   val fetchData=previous()
                    if (fetchData.day== todayDate.toLong()) {
                        currentSignDay = fetchData
                        break
                    }
               }
               currentSignDay
          }

        //积分
        signPoints=(signPanelBean?.taskConfig?.integral?.baseIntegral?:1) *  (todaySignCalendar?.multiple?:1)

        // Only the number is drawn at 27sp in red, between the two fixed text pieces.
        mViewBinding.tvTitle.text = SpannedString(SpannableStringBuilder().
        append("签到领取").
        append(signPoints.toString().
        size(getSp(27)).
        color(Color.parseColor("#F15E5B"))).
        append("个积分"))

    }


    override fun onClick(v: View?) {
        // Reports the click to the tracker before the click is handled.
        Tracker.onClick(v)
        if (v?.id == mViewBinding.tvSign.id) {
           val  process=signPanelBean?.task?.process
//            1、待完成
//            2、已完成
            if (process!=1) {
                JgjWeakToast.instance().showShortToast(mActivity, "今日任务已完成", 1)
            } else {
                // Seat 1 marks the sign button in the click event. The close button uses seat 3.
                clickMeetKat("立即签到", 1)
                sign(1)
            }
        } else if (v?.id == mViewBinding.ivClose.id) {
            clickMeetKat("关闭", 3)
            dismiss()
        }
    }

    /**
    page : string 所属页面
    block : string 所属模块（模块标识）
    title : string 弹窗标题
     */
    private fun showDialogMeetKat() {
        MeerkatElder.onEvent("show_modal") {
            this.userId()
            // An empty page name is sent when the bean or its page is missing.
            this.page(signPanelBean?.page ?: "")
            this.block("popup")
            this.title("每日签到")
            this.popupMark("mrqd")
        }
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    //point-signcalendar+click
    private fun clickMeetKat(name :String,seat:Int ) {
        MeerkatElder.onEvent("click_button") {
            this.userId()
            this.page(signPanelBean?.page ?: "")
            this.title(name)
            this.block("popup")
            this.seat(seat)
            this.popupMark("mrqd")
        }
    }

    fun sign(event:Int) {
        val map = HashMap<String, Any>()
        // The request carries a single-element list with today's date as a Long.
        map["sign_days"] = listOf(todayDate.toLong())
        // Drops any earlier subscription, so only the latest request updates the UI.
        mSetWorkStatusDisposable?.dispose()
        mSetWorkStatusDisposable=MineRepository().signJifen(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(SystemExceptionTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe { rootEntity ->
                ("==sign="+"签到成功="+rootEntity.success()+"=====").logE()
            if(rootEntity.success()){
                // Marking the task done drives both the button text and the value notifyH5
                // reports.
                signPanelBean?.task?.process = 2
                    //当前日期 yyyyMMdd
                    val calendarIndex=mAdapter.data.listIterator().run {
                        var offset=0
                        var assets=-1
                        while (hasNext()){
                            val  next=next()
                            if (todayDate.toLong()==next.day ){
                                assets=offset
                                break
                            }
                            offset++
                        }
                        assets
                    }
                if (calendarIndex>=0){
                    // Only today's cell is changed and redrawn, not the whole list.
                    mAdapter.data[calendarIndex].status=1
                    mAdapter.notifyItemChanged(calendarIndex)
                }
                updateButtonInfo()
                // If the dialog closed before the response arrived, the notify in dismiss reported
                // the old state, so the new result is sent here.
                if (!isShowing) {
                    notifyH5()
                }
            }
        }
    }

    private fun updateButtonInfo( ) {
        val todayTask=signPanelBean?.task
        // States 2 and 3 both mean no signing today. Any other state, including null, offers
        // signing.
        when(todayTask?.process ){
            2,3->{
                mViewBinding.tvSign.visibility = View.VISIBLE
                mViewBinding.tvSign.text = "明日再来"
            }

            else -> {
                mViewBinding.tvSign.visibility = View.VISIBLE
                mViewBinding.tvSign.text = "立即签到"
            }
        }

    }

    override fun showTips(packed: TipsPacked?) {
        if (packed != null) {
            // Both branches show the same toast. A null packet shows nothing.
            if (packed.tipLevel != 1) {
                JgjCommonToast.instance().showShortToast(mActivity, packed.msg, packed.tipMood)
            } else {
                JgjCommonToast.instance().showShortToast(mActivity, packed.msg, packed.tipMood)
            }
        }
    }

    private fun  notifyH5() {
        val  todayTask=signPanelBean?.task
        val resData = JSONObject()
        // Maps task state 2 to result 1 and state 3 to result 2. Any other state sends nothing to
        // the page.
        when(todayTask?.process ){
            2 -> {
                resData.put("result", 1)
                JsFuncHelper.executeJsFunc("signResult", resData.toString())
                "==sign==notifyH5==1===".logE()
            }
            3->{
                resData.put("result", 2)
                JsFuncHelper.executeJsFunc("signResult", resData.toString())
                "==sign==notifyH5==2=====".logE()
            }

            else -> {
                "==sign==notifyH5==0=====".logE()
            }
        }


    }


    companion object {
        fun showDialog(activity: Activity?, data: String) {
            // A null activity means no dialog is created.
            if (activity == null) {
                return
            }
            // The supplier creates the dialog, and the builder's settings make it closable by back
            // or by tapping outside.
            DialogSignPoints.Builder {
                DialogSignPoints(
                    activity,
                    data
                )
            }.apply {
                setCancelable(true)
                setCancelableOnTouchOutside(true)
            }.build().show()
        }

    }

    /**
     * Binds the generic bottom-sheet builder to this dialog type through a supplier that creates
     * the instance.
     */
    class Builder(supplier: Supplier<DialogSignPoints>) :
        BottomSheetDialogTagged.Builder<DialogSignPoints>(supplier)


}
