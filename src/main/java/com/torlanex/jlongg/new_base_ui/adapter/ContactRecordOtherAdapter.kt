package com.torlanex.jlongg.new_base_ui.adapter

import android.app.Activity
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean.ContactRecordDataBean

/** Who contacted me (also the job seekers who contacted about one of my recruitments). */
class ContactRecordOtherAdapter(data: MutableList<ContactRecordDataBean>, activity: Activity? = null) :
    ContactRecordAdapter(data, activity)
