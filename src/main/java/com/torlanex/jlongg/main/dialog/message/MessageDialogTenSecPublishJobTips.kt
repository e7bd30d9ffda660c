/*
 * Shows a bottom-sheet prompt that leads to publishing a job, and it cannot be dismissed by
 * touching outside it. On each onCreate it reads a per-user record from DataStore as JSON, updates
 * the count and time, and writes the record back. It then logs an exposure event and wires three
 * buttons. Each button logs a click with its own number and dismisses the dialog; confirm also
 * opens the publish screen.
 */
package com.torlanex.jlongg.main.dialog.message

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.MessageDialog10sPublishJobTipsBinding
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.worki.aroute.WorkARouteNavigationUtil

/***
 * 发布岗位引导弹窗，每次展示时记录展示次数和时间
 *
 */
class MessageDialogTenSecPublishJobTips(var mContext: Context) : BottomSheetDialog(mContext,R.style.CommonBottomSheetDialog) {

    private  lateinit var mViewBinding: MessageDialog10sPublishJobTipsBinding


    companion object{
         /**
          * The user id is appended to this prefix, so each user keeps a separate record.
          */
         const val MESSAGE_DIALOG_TEN_SEC_PUBLISH_JOB = "message_dialog_ten_sec_publish_job"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        var bean:TenSecPublishJobBean
        // An empty string means no record exists yet for this user.
        val string = DataStoreProxy.instance().getValue(MESSAGE_DIALOG_TEN_SEC_PUBLISH_JOB + UserManager.getUserId(),"")
        if(!TextUtils.isEmpty(string)){
           // The count starts at 0 on the first show, so a stored value of 2 becomes 3 on the
           // fourth show.
           bean = JsonProxy.instance().fromJson(string, TenSecPublishJobBean::class.java)
            bean.time++
            bean.updateTime=System.currentTimeMillis()
        }else{
             bean=TenSecPublishJobBean(0,System.currentTimeMillis())
        }
        // Written on every onCreate, before any button is pressed.
        DataStoreProxy.instance().putValue(MESSAGE_DIALOG_TEN_SEC_PUBLISH_JOB + UserManager.getUserId(),JsonProxy.instance().toJson(bean))
        AppMarKEventUtil.initialize().showModal("/chat","发布岗位引导")
        mViewBinding =
            MessageDialog10sPublishJobTipsBinding
                .inflate(layoutInflater)
        setContentView(mViewBinding.root)
        mViewBinding.ivClose.setOnClickListener{
            // Close, cancel and commit pass 9, 7 and 8 respectively as the last argument.
            AppMarKEventUtil.initialize().clickButtonNoUserId("/chat","发布岗位引导"+"_"+"关闭","popup",9)
            dismiss()
        }
        mViewBinding.btnCancel.setOnClickListener{
            AppMarKEventUtil.initialize().clickButtonNoUserId("/chat","发布岗位引导"+"_"+"无理拒绝 ","popup",7)
            dismiss()
        }
        mViewBinding.btnCommit.setOnClickListener{
            AppMarKEventUtil.initialize().clickButtonNoUserId("/chat","发布岗位引导"+"_"+"去看看 ","popup",8)
            // Navigation starts before the dialog is dismissed.
            WorkARouteNavigationUtil.navigationPublishRecruitmentActivity()
            dismiss()
        }

    }

}
