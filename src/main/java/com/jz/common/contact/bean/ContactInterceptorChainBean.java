package com.jz.common.contact.bean;

import com.jz.common.bean.EnterpriseEquityBean;
import com.jz.common.bean.UserRightsInfoBean;

/**
 * The state a contact attempt carries through the interceptor chain: what and how, the caller's
 * parameters, the rights and preparation data the backend sent, a business error to handle, and
 * the id of the interceptor the chain is to resume at. Declared in Java so that the chain may
 * read the caller's parameters without null checks while callers may hand over what they hold.
 */
public class ContactInterceptorChainBean {
    public ContactTypeEnum contactType;
    public ContactCategoryEnum contactCategory;
    public ContactConfigParamsBean contactConfigParamsBean = new ContactConfigParamsBean();
    public ContactPreparationRespBean contactPreparationDataBean = new ContactPreparationRespBean();
    public UserRightsInfoBean userRightsInfoBean;
    public EnterpriseEquityBean enterpriseEquity;
    /** A business error of the last request, for the interceptors that handle it. */
    public ExceptionResp exceptionResp;
    /** The interceptor the chain resumes at; 0 runs it from the start. */
    public int currentInterceptorId;
    /** Whether the call goes through a privacy number (null: not asked). */
    public Boolean isPrivacyPhone;



    /** A business error: the backend's code and message. */
    public static class ExceptionResp {
        public int code;
        public String msg;

        public ExceptionResp(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
