/*
 * Requests a verification code for a phone number and reports only success or failure through
 * NetRequestListener. The code type picks one of two transports. Type "2" goes through the
 * MApiOfUserEncrypt service as an RxJava stream with loading and tip transformers. Every other
 * type is posted through SingsHttpUtils, and its JSON reply is parsed with Gson into BaseNetBean.
 * Each path checks the listener for null before every callback.
 */
package com.torlanex.jlongg.main.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.bean.BaseNetBean;
import com.torlanex.library.base.utils.WeakTips;
import com.torlanex.userimpl.net.MApiOfUserEncrypt;
import com.jz.basic.network.ApiManager;
import com.jz.scaffold.keel.bean.RespRoot;
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor;
import com.jz.scaffold.keel.processor.UnaidedTipsProcessor;
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer;
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer;
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 说明: 获取验证码工具类
 * 
 */
public class GetCodeUtil {

    public static void getCode(final Activity context, String phoneNumber, String codeType, final NetRequestListener listener) {
        // 类型为"2"时走加密接口
        if (TextUtils.equals(codeType,"2")) {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("telph", phoneNumber);
            // This branch runs only when codeType equals "2", so parseInt always sends the integer
            // 2; the other branch sends type as the raw string.
            parameters.put("type", Integer.parseInt(codeType));
            // A context that is not a LifecycleOwner hands null to ActivityLoadingCountProcessor.
            LifecycleOwner owner = context instanceof LifecycleOwner ? (LifecycleOwner) context : null;
            // Subscribes on the io scheduler and delivers on the main thread. The three
            // transformers are applied in order: loading count, business-error tips,
            // system-exception tips.
            ApiManager.getAnnotationApiService(MApiOfUserEncrypt.class).getNoteCode(parameters)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(new LoadingCountProcessTransformer<>(new ActivityLoadingCountProcessor(context, owner)))
                    .compose(new BusinessErrTipsProcessTransformer<>(new UnaidedTipsProcessor(context)))
                    .compose(new SystemExceptionTipsProcessTransformer<>(new UnaidedTipsProcessor(context)))
                    .subscribe(new Consumer<RespRoot<Object>>() {
                        @Override
                        public void accept(RespRoot<Object> bag) throws Exception {
                            // A reply with success() false goes to onFailure, and this handler
                            // shows no tip itself.
                            if (bag.success()) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any throwable that reaches the subscriber also ends in onFailure.
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    });
        } else {
            RequestParams params = RequestParamsToken.getExpandRequestParams(context.getApplicationContext());
            params.addBodyParameter("telph", phoneNumber);
            params.addBodyParameter("type", codeType);
            SingsHttpUtils.getHttp().send(HttpRequest.HttpMethod.POST, "https://api.app.example/v2/signup/getvcode", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // State 1 is the only success value. Any other state shows the server's errno
                    // and errmsg through DataUtil before onFailure.
                    Gson gson = new Gson();
                    try {
                        BaseNetBean netBean = gson.fromJson(responseInfo.result, BaseNetBean.class);
                        if (netBean.getState() == 1) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            DataUtil.showErrOrMsg(context, netBean.getErrno(), netBean.getErrmsg());
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    } catch (Exception e) {
                        // A malformed body, or an empty one that Gson turns into null, throws in
                        // the try above and shows the service_err tip instead.
                        e.printStackTrace();
                        WeakTips.showTips(context,-1, context.getString(R.string.service_err));
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Transport failures show the conn_fail tip using the application context,
                    // then report onFailure.
                    WeakTips.showTips(context.getApplicationContext(),-1, context.getString(R.string.conn_fail));
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    public interface NetRequestListener {
        void onSuccess();

        void onFailure();
    }
}
