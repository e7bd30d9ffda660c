package com.torlanex.workimpl.bean.dto.resp

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Whether changing an enterprise recruitment costs work beans ([needPay] 1) and how many. */
class EnterpriseRecruitmentModifyPayDto(
    @SerializedName("need_pay") var needPay: Int = 0,
    @SerializedName("bean_num") var beanNum: Int = 0,
) : Serializable
