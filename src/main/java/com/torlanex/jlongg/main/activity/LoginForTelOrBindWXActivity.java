/*
 * Lets a user either sign in with a phone number and SMS code or, when launched with the bind
 * flag, attach a phone number to a WeChat account. actionStart packs the bind flag, WeChat id and
 * invite code into the launch intent. onCreate calls initView, which reads the flag into isBindWX
 * and sets the texts for the first-login and bind cases. onClick validates the input, then either
 * requests a code through GetCodeUtil or submits through login or bindWX. Both network paths end
 * in callBack, which hands the server's LoginStatu back to the caller with setResult and closes
 * the activity, while LoginUtil.markEvent records each submit outcome.
 */
package com.torlanex.jlongg.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.hcs.uclient.utils.AppUtils;
import com.jz.common.utils.KeyBoardUtils;
import com.hcs.uclient.utils.SPUtils;
import com.jz.common.utils.StrUtil;
import com.hcs.uclient.utils.Utils;
import com.torlanex.jlongg.R;
import com.torlanex.jlongg.listener.SceneListener;
import com.torlanex.jlongg.main.application.UclientApplication;
import com.torlanex.jlongg.main.bean.LoginStatu;
import com.torlanex.jlongg.main.util.CommonMethod;
import com.torlanex.jlongg.main.util.Constance;
import com.torlanex.jlongg.main.util.DataUtil;
import com.torlanex.jlongg.main.util.GetCodeUtil;
import com.torlanex.jlongg.main.util.RequestParamsToken;
import com.torlanex.jlongg.main.util.request.CommonHttpRequest;
import com.torlanex.jlongg.mvvm.login.utils.LoginUtil;
import com.torlanex.library.base.utils.LUtils;
import com.torlanex.userimpl.ui.findbackaccount.FindBackAccountActivity;
import com.jz.common.AppGlobal;
import com.jz.common.interfaci.token.ITokenManager;
import com.jz.common.meerkat.event.AppMarKEventUtil;
import com.jz.common.utils.oaid.OAIDHelper;
import com.jz.common.widget.RegisterTimerTextView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;

/**
 * Description: 用于手机号登录或者微信号绑定
 * PackageName: com.torlanex.jlongg.main.activity
 */
@Deprecated
public class LoginForTelOrBindWXActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * 绑定微信号
     */
    public boolean isBindWX;
    /**
     * editToken and editUid are read only in callBack; when both hold text, they override the
     * stored token and uid after a successful request.
     */
    private EditText editTel /* 电话号码输入框 */, editCode /* 验证码输入框 */, editToken, editUid;
    private TextView btnGetCode /* 获取验证码 */;
    private Button btnLogin; /* 登录按钮 */
    private LinearLayout layoutCode; /* 验证码 */
    private LinearLayout mLlFirstTip;
    /**
     * Set to true in onResume and false in onPause, so it tracks whether the activity is in the
     * foreground.
     */
    private boolean isFont = true;

    @Override
    protected void onResume() {
        super.onResume();
        isFont = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFont = false;
    }

    /**
     * 绑定微信号
     *
     * @param mActivity
     * @param isBindWx  boolean 说明：true 绑定微信号 false 为微信未绑定调过来的
     * @param wechatId  String 说明：微信唯一标识，登录接口不需要传
     * @param invite_code String 说明：邀请码
     */
    public static void actionStart(Activity mActivity, boolean isBindWx, String wechatId, String invite_code) {
        // Of these extras, initView reads BOOLEAN as the bind flag and bindWX reads wechatid; the
        // answer comes back to the caller's onActivityResult under request code 5.
        Intent intent = new Intent(mActivity, LoginForTelOrBindWXActivity.class);
        intent.putExtra("BOOLEAN", isBindWx);
        intent.putExtra("STRING", invite_code);
        intent.putExtra("wechatid", wechatId);
        mActivity.startActivityForResult(intent, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRestartWebSocketService(false);
        setContentView(R.layout.login_or_bind_wx);
        setStatusBarColor();
        // initView must run before the branch below because it is where isBindWX is read from the
        // intent; any earlier, the check would always see the field's default of false.
        initView();  /* 数据初始化 */
        if (isBindWX){
            AppMarKEventUtil.initialize().visitPage("/mobile/bind");
        } else {
            AppMarKEventUtil.initialize().visitPage("/login/mobile");
        }
    }

    private void initView() {
        // Read once up front; in both modes it chooses between the reward texts and the plain
        // texts.
        boolean isFirstLogin = SPUtils.getFirstLoginSign(getApplicationContext());
        editTel = findViewById(R.id.edit_telephone);
        editCode = findViewById(R.id.edit_code);
        editToken = findViewById(R.id.edit_token);
        editUid = findViewById(R.id.edit_uid);
        btnGetCode = findViewById(R.id.btn_get_code);
        layoutCode = findViewById(R.id.layout_code);
        btnLogin = findViewById(R.id.btn_login);
        mLlFirstTip = findViewById(R.id.ll_first_tip);
        TextView tvFirstTip = findViewById(R.id.tv_first_tip);
        TextView tvUseBindTip = findViewById(R.id.tv_use_bin_tip);//使用绑定过的手机号
        TextView tipTv = findViewById(R.id.txt_tips1);
        TextView titleTv = findViewById(R.id.title);
        // Default title; only the branch for binding without a first login replaces it.
        titleTv.setText("手机号登录");

        // The assignment inside the condition both stores the bind flag for the rest of the
        // activity and picks the branch; a missing extra falls back to plain login.
        if ((isBindWX = getIntent().getBooleanExtra("BOOLEAN", false))) { /* 绑定微信号 */
            mLlFirstTip.setVisibility(View.VISIBLE);
            tipTv.setVisibility(View.VISIBLE);
            if (isFirstLogin) {
                tvFirstTip.setText("绑定手机号立即获得开工豆");
                tvUseBindTip.setVisibility(View.INVISIBLE);
                tipTv.setVisibility(View.VISIBLE);
                btnLogin.setText("立即绑定并获开工豆");
            } else {
                titleTv.setText("绑定手机号");
                tvFirstTip.setText("为了账户安全");
                tvFirstTip.setCompoundDrawables(null, null, null, null);
                tvUseBindTip.setVisibility(View.INVISIBLE);
                tipTv.setText("请验证手机号");
                tipTv.setTextColor(getResources().getColor(R.color.color_666666));
                btnLogin.setText("立即绑定");
            }
        } else {
            if (isFirstLogin) {
                mLlFirstTip.setVisibility(View.VISIBLE);
                btnLogin.setText("登录并获开工豆");
            } else {
                mLlFirstTip.setVisibility(View.GONE);
                btnLogin.setText("登录");
            }
            // The account recovery link is shown only in login mode; onClick sends its click to
            // FindBackAccountActivity.
            findViewById(R.id.txt_find_password).setVisibility(View.VISIBLE);
        }

        // 判断手机号和验证码是否为空
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher serves both fields, so every edit re-checks both; for example, a
                // phone number typed while the code field is empty keeps the button disabled.
                if (!TextUtils.isEmpty(editTel.getText().toString())
                        && !TextUtils.isEmpty(editCode.getText().toString())) {

                    setLoginBtnEnable();
                } else {
                    setLoginBtnUnEnable();
                }
            }
        };
        editTel.addTextChangedListener(textWatcher);
        editCode.addTextChangedListener(textWatcher);

        // Highlights the code field's container while it has focus and restores the normal
        // background when focus leaves.
        editCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus change is forwarded to the Tracker hook before the background swap.
                Tracker.onFocusChange(v, hasFocus);
                Utils.setBackGround(layoutCode, getResources().getDrawable(
                        hasFocus ? R.drawable.login_pwd_focus_background
                                : R.drawable.login_pwd_background));

            }
        });

        editTel.requestFocus();
        KeyBoardUtils.openKeybord(editTel, getApplicationContext());

        // In debug builds the code field is prefilled; because the watcher is already attached,
        // this also reruns the enable check.
        if (LUtils.isDebug) editCode.setText("1101");
    }

    /**
     * setClickable(false) stops taps from reaching onClick, and the grey background shows that
     * state.
     */
    private void setLoginBtnUnEnable() {
        btnLogin.setClickable(false);
        Utils.setBackGround(btnLogin, getResources().getDrawable(R.drawable.draw_dis_app_btncolor_5radius));
    }

    private void setLoginBtnEnable() {
        btnLogin.setClickable(true);
        Utils.setBackGround(btnLogin, getResources().getDrawable(R.drawable.draw_app_btncolor_r4));
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_code:  // 获取验证码

                // Drops rapid repeat taps so that only one code request goes out.
                if (StrUtil.isFastDoubleClick()) return;

                String tel = editTel.getText().toString().trim();
                if (StrUtil.isNull(tel)) {
                    CommonMethod.makeNoticeShort(LoginForTelOrBindWXActivity.this, getString(R.string.input_mobile),
                            false);
                    return;
                }

                if (!StrUtil.isMobileNum(tel)) {
                    CommonMethod.makeNoticeShort(LoginForTelOrBindWXActivity.this, getString(R.string.input_sure_mobile),
                            false);
                    return;
                }

                // The button stays disabled while the request is in flight; onFailure re-enables
                // it, while onSuccess hands the button to a RegisterTimerTextView built with 60000
                // ms and 1000 ms intervals.
                btnGetCode.setClickable(false);

                GetCodeUtil.getCode(this, tel,
                        "1",
                        new GetCodeUtil.NetRequestListener() {
                            @Override
                            public void onFailure() {
                                btnGetCode.setClickable(true);
                            }

                            @Override
                            public void onSuccess() {
                                RegisterTimerTextView timerTextview = new RegisterTimerTextView(60000L, 1000L,
                                        btnGetCode, getResources(),
                                        getString(R.string.get_code));
                                timerTextview.start();

                                // Moves focus and the keyboard to the code field so the user can
                                // type the received code straight away.
                                editCode.requestFocus();
                                KeyBoardUtils.openKeybord(editCode,
                                        getApplicationContext());
                            }
                        });
                break;
            case R.id.txt_find_password:
                FindBackAccountActivity.start(this);
                break;
            case R.id.btn_login: // 登录按钮
                // 判断手机号和验证码是否为空
                String telephone = editTel.getText().toString().trim();

                // Each validation failure logs a failed submit on /login/mobile (type 2 for login,
                // 3 for binding), shows a notice and returns, so no request is sent.
                if (TextUtils.isEmpty(telephone)) {
                    LoginUtil.markEvent("/login/mobile", !isBindWX ? 2 : 3, false, false, btnLogin.getText().toString());
                    CommonMethod.makeNoticeShort(LoginForTelOrBindWXActivity.this, getString(R.string.mobile_is_no_empty),
                            false);
                    return;
                } else {
                    // 正则表达式判断电话号码是否正确
                    if (!StrUtil.isMobileNum(telephone)) {
                        LoginUtil.markEvent("/login/mobile", !isBindWX ? 2 : 3, false, false, btnLogin.getText().toString());
                        CommonMethod.makeNoticeShort(LoginForTelOrBindWXActivity.this,
                                getString(R.string.input_sure_mobile), false);
                        return;
                    }
                }
                // Unlike the phone number, the code is not trimmed before the empty check or the
                // request.
                String code = editCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    LoginUtil.markEvent("/login/mobile", !isBindWX ? 2 : 3, false, false, btnLogin.getText().toString());
                    CommonMethod.makeNoticeShort(LoginForTelOrBindWXActivity.this, getString(R.string.input_message_code),
                            false);
                    return;
                }

                // The mode taken from the launch intent decides which request receives the
                // validated phone and code.
                if (isBindWX) {
                    bindWX(telephone, code);
                } else {
                    login(telephone, code);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     *
     * @param telPhone
     * @param vcode
     */
    private void login(String telPhone, String vcode) {
        CommonHttpRequest.login(this, telPhone, vcode, new CommonHttpRequest.CommonRequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                LoginStatu loginStatu = (LoginStatu) object;
                // getIs_new() == 1 marks a newly created account; here the event is recorded
                // before callBack finishes the activity.
                LoginUtil.markEvent("/login/mobile", 2, loginStatu.getIs_new() == 1, true, btnLogin.getText().toString());
                callBack(loginStatu);
            }

            @Override
            public void onFailure(HttpException e, String errorMsg) {
                // Only the failed event is logged here; the activity stays open so the user can
                // retry.
                LoginUtil.markEvent("/login/mobile", 2, false, false, btnLogin.getText().toString());
            }
        });
    }

    private void callBack(LoginStatu loginStatu) {
        // Both override fields must be non-empty; if either is blank, nothing is written and only
        // the server result is returned.
        if (!TextUtils.isEmpty(editToken.getText().toString().trim())
                && !TextUtils.isEmpty(editUid.getText().toString().trim())) {
            // The token is stored with an "A " prefix (for example, abc becomes "A abc"), both in
            // the jlongg preferences and through ITokenManager, and the WeCom token is set to an
            // empty string.
            SPUtils.put(getApplicationContext(),
                    Constance.enum_parameter.TOKEN.toString(), "A "
                            + editToken.getText().toString().trim(),
                    "jlongg");

            ARouter.getInstance().navigation(ITokenManager.class).writeToken(AppGlobal.getInstance().getApplication(), "A "
                    + editToken.getText().toString().trim());
            ARouter.getInstance().navigation(ITokenManager.class).writeTokenOfWeCom(AppGlobal.getInstance().getApplication(), "");
            SPUtils.put(getApplicationContext(), "uid", editUid
                    .getText().toString().trim(), "jlongg");
        }
        // The launching intent is reused as the result, so its original extras, such as the bind
        // flag, travel back alongside the login data.
        Intent intent = getIntent();
        intent.putExtra("login_status", loginStatu);
        intent.putExtra("changetotal",
                (Serializable) loginStatu.getChange_num_list());
        // is_new is true only when getIs_new() returns 1, and verified is true for any value above
        // zero: 2 gives true, 0 gives false.
        intent.putExtra("is_new", loginStatu.getIs_new() == 1);
        intent.putExtra("is_logout", loginStatu.getIs_cancel());
        intent.putExtra("verified",loginStatu.getVerified()>0);

        // The caller's onActivityResult receives result code 48 together with this intent.
        setResult(48, intent);
        finish();
    }

    public void bindWX(String telPhone, String vcode) {
        // Starts from RequestParamsToken's parameters and adds the phone, the code, the WeChat id
        // from the launch intent, the role and both device identifiers.
        RequestParams params = RequestParamsToken
                .getExpandRequestParams(LoginForTelOrBindWXActivity.this);
        params.addBodyParameter("telph", telPhone); //手机号码
        params.addBodyParameter("vcode", vcode); //手机验证码
        params.addBodyParameter("wechatid", getIntent().getStringExtra("wechatid")); //微信唯一标识
        params.addBodyParameter("role", UclientApplication.getRoler());//角色
        params.addBodyParameter("device_token",
                AppUtils.getOAId(LoginForTelOrBindWXActivity.this));  //老设备Id
        params.addBodyParameter("oaid", OAIDHelper.get().getUnencryptedOaid());//新设备id
        String invite_code = SceneListener.getInvite_code(this);
        // invite_code is added only when SceneListener returns a non-empty value.
        if (!TextUtils.isEmpty(invite_code)) {
            params.addBodyParameter("invite_code", invite_code);
        }

        CommonHttpRequest
                .commonRequest(this, "https://api.app.example/v2/signup/login",
                        LoginStatu.class, CommonHttpRequest.OBJECT,
                        params, true, new CommonHttpRequest.CommonRequestCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                LoginStatu loginStatu = (LoginStatu) object;
                                // The bind path stores the returned login info itself before
                                // callBack; login() does not make this call.
                                DataUtil.putUserLoginInfo(LoginForTelOrBindWXActivity.this, loginStatu);

                                // callBack calls finish(), but finish only schedules teardown, so
                                // the event below still runs and reads btnLogin's current label.
                                callBack(loginStatu);
                                LoginUtil.markEvent("/mobile/bind", 3, loginStatu.getIs_new() == 1,
                                        true, btnLogin.getText().toString());
                            }

                            @Override
                            public void onFailure(HttpException exception,
                                                  String errormsg) {
                                LoginUtil.markEvent("/mobile/bind", 3, false, false, btnLogin.getText().toString());
                            }
                        });
    }

}
