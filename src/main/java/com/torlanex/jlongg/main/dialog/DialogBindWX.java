package com.torlanex.jlongg.main.dialog;

/** The old app's bind-WeChat prompt; its callers use only its listener, told once the WeChat account has a phone number. */
public class DialogBindWX {

    public interface BindListener {
        void bindWxTelephoneSuccess();
    }
}
