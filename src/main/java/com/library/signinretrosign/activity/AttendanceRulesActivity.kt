/*
 * Shows the attendance rules of a labor group. The group read from the intent keys a detail
 * request to the view model. When the detail LiveData emits, the activity builds four titled
 * sections (time, method, location and overtime) and hands them to the parent adapter. Each
 * section falls back to a placeholder entry when nothing applies.
 */
package com.library.signinretrosign.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.bytedance.applog.tracker.Tracker
import com.jz.scaffold.keel.ui.BasicActivity
import com.library.signinretrosign.adapter.AttendanceRulesParentAdapter
import com.library.signinretrosign.bean.AttendanceRulesBean
import com.library.signinretrosign.bean.LaborGroupInfo
import com.library.signinretrosign.databinding.SignInAttendanceRulesActivityBinding
import com.library.signinretrosign.viewmodel.AttendanceRulesModel

class AttendanceRulesActivity : BasicActivity<AttendanceRulesModel>() {

    private val mViewBinding by lazy {
        SignInAttendanceRulesActivityBinding.inflate(
            layoutInflater
        )
    }
    private val adapter by lazy {
        AttendanceRulesParentAdapter(this@AttendanceRulesActivity)
    }
    private lateinit var laborGroupInfo: LaborGroupInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mViewBinding.attendanceRulesTitle.setNavbarTitleText("考勤规则")
        mViewBinding.attendanceRulesCycle.adapter = adapter
        mViewBinding.attendanceRulesTitle.setOnNavbarLeftClickListener {
            Tracker.onClick(it)
            finish()
        }
        // Order matters: getRulesData reads laborGroupInfo, which only getIntentData assigns.
        getIntentData()
        getRulesData()
        subscribeObserver()
    }

    private fun getIntentData() {
        // A missing or differently typed extra under this key makes the cast throw.
        laborGroupInfo=intent.getSerializableExtra("BEAN1") as LaborGroupInfo
    }

    private fun getRulesData() {
        mViewModel.getAttendanceGroupDetailData(
            laborGroupInfo.class_type,
            laborGroupInfo.group_id,
            laborGroupInfo.attendance_group_id
        )

    }

    override fun createViewModel(): AttendanceRulesModel {
        return ViewModelProvider(this).get(AttendanceRulesModel::class.java)
    }

    private fun subscribeObserver() {
        // These lists are created once per subscribeObserver call and filled inside the observer,
        // so every emission appends to the same list instances.
        val listShow = arrayListOf<AttendanceRulesBean>()
        val timeList = arrayListOf<String>()
        val methodList = arrayListOf<String>()
        val locationList = arrayListOf<String>()
        val rulesList = arrayListOf<String>()
        val signInGroupDetailData=mViewModel.getSignInGroupDetailData()
        signInGroupDetailData.observe(this) {
            mViewBinding.attendanceRulesGroup.text = "考勤组: " + it.attendance_group_name
            // sign_time_type "1" means fixed hours; any other value takes the flexible branch here
            // and in the overtime rules below.
            mViewBinding.attendanceRulesType.text =
                if (it.sign_time_type.equals("1")) "固定时间上下班" else "不固定时间上下班"
            //时间
            if (it.sign_time_type.equals("1")) {
                // Fixed hours add the weekday line, the start~end range and the early/late
                // clock-in window in hours. For example, week [1,2,3,4,5] with 08:00 and 17:00
                // gives "周一/二/三/四/五" and "08:00~17:00".
                it.sign_time?.let {
                    timeList.add(setWeekData(it.week))
                    timeList.add(it.work_start_time + "~" + it.work_end_time)
                    timeList.add("提前" + it.early_sign_time + "小时可打上班卡，延后" + it.late_sign_time + "小时可打下班卡；")
                }
            } else {
                it.sign_time?.let {
                    timeList.add(setWeekData(it.week))
                    timeList.add(it.work_start_time + "之前打卡记录为昨天的考勤")
                }
            }
            // A null sign_time leaves the list empty, so a dash stands in.
            if (timeList.isEmpty()) {
                timeList.add("-")
            }
            listShow.add(AttendanceRulesBean("考勤时间", timeList))
            //方式
            when (it.sign_way) {
                0 -> {
                    methodList.addAll(arrayListOf("水印相机", "人脸识别"))
                }
                2 -> {
                    methodList.add("水印相机")
                }
                1 -> {
                    methodList.add("人脸识别")
                }
                4 -> {
                    methodList.add("直接签到")
                }
            }
            if (methodList.isEmpty()) {
                methodList.add("-")
            }
            listShow.add(AttendanceRulesBean("考勤方式", methodList))
            //地点
            it.sign_location?.let {
                it.forEach {
                    // Each entry is addr followed directly by location, with no separator.
                    locationList.add(it.addr + it.location)
                }
            }
            if (locationList.isEmpty()) {
                locationList.add("无限制；")
            }
            listShow.add(AttendanceRulesBean("考勤地点", locationList))
            //加班规则
            rulesList.add("加班时长单位：分钟；")
            // For type "2", attendance days get no overtime and non-attendance days count all
            // hours from work_start_time. Otherwise, overtime runs late_sign_time hours past
            // work_end_time, and non-attendance days start at early_sign_allow_time.
            if (it.sign_time_type.equals("2")) {
                rulesList.add("考勤日：无加班；")
                it.sign_time?.let {
                    rulesList.add("非考勤日：每天" + it.work_start_time + "开始新一天的打卡，工作时长均记为加班；")
                }
            } else {
                it.sign_time?.let {
                    rulesList.add("考勤日：" + it.work_end_time + "后" + it.late_sign_time + "小时内计算加班；")
                    rulesList.add("非考勤日：每天" + it.early_sign_allow_time + "开始新一天的打卡，工作时长均记为加班；")
                }
            }
            listShow.add(AttendanceRulesBean("加班规则", rulesList))
            // All four sections are handed to the adapter in one call per emission.
            adapter.addNewDataList(listShow)
        }
    }

    /**
     * Joins weekday numbers with slashes after a single prefix. For example, [1,3,7] gives
     * "周一/三/日", and an empty list gives only the prefix.
     */
    private fun setWeekData(week: MutableList<Int>): String {
        val builder = StringBuilder()
        week.forEach {
            if (builder.isEmpty()) {
                builder.append(number2week(it))
            } else builder.append("/").append(number2week(it))
        }
        return "周$builder"
    }

    /**
     * Maps 1 to 7 onto weekday characters, with 7 as Sunday; any other number gives an empty
     * string, which setWeekData still separates with a slash.
     */
    private fun number2week(num: Int): String {
        return when (num) {
            1 -> "一"
            2 -> "二"
            3 -> "三"
            4 -> "四"
            5 -> "五"
            6 -> "六"
            7 -> "日"
            else -> ""
        }
    }
}
