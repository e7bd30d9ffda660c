package com.torlanex.jlongg.main.util.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.torlanex.jlongg.main.util.DataUtil;
import com.torlanex.jlongg.main.util.SingsHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * The old app's form POST to its API: the answer's envelope (the older {state, errno, errmsg,
 * values} or the present {code, message, data}) is opened, its payload read as one object
 * ({@link #OBJECT}) or a list ({@link #LIST}) of the given type; a refused answer shows the
 * backend's message and reaches onFailure.
 */
public class CommonHttpRequest {
    public static final int OBJECT = 1;
    public static final int LIST = 2;

    public interface CommonRequestCallBack {
        void onSuccess(Object object);

        void onFailure(HttpException error, String errormsg);
    }

    public static void commonRequest(final Context context, String url, final Class<?> type, final int kind,
                                     RequestParams params, boolean showLoading, final CommonRequestCallBack callBack) {
        SingsHttpUtils.getHttp().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Object result;
                try {
                    result = parse(responseInfo.result, type, kind);
                } catch (RuntimeException e) {
                    callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                    return;
                }
                if (result instanceof Refusal) {
                    Refusal refusal = (Refusal) result;
                    DataUtil.showErrOrMsg(context, refusal.errno, refusal.errmsg);
                    callBack.onFailure(new HttpException(refusal.errmsg), refusal.errmsg);
                } else {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(error, msg);
            }
        });
    }

    /** The payload read as the type (a list of it for LIST), or a Refusal when the backend refused. */
    public static Object parse(String body, Class<?> type, int kind) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        boolean done;
        JsonElement payload;
        if (root.has("state")) {
            done = root.get("state").getAsInt() == 1;
            payload = root.get("values");
        } else {
            done = root.has("code") && root.get("code").getAsInt() == 0;
            payload = root.get("data");
        }
        if (!done) {
            String errno = root.has("errno") ? root.get("errno").getAsString() : root.has("code") ? root.get("code").getAsString() : null;
            String errmsg = root.has("errmsg") ? root.get("errmsg").getAsString() : root.has("message") ? root.get("message").getAsString() : null;
            return new Refusal(errno, errmsg);
        }
        if (payload == null || payload.isJsonNull()) {
            return null;
        }
        Gson gson = new Gson();
        if (kind == LIST) {
            return gson.fromJson(payload, TypeToken.getParameterized(java.util.List.class, type).getType());
        }
        return gson.fromJson(payload, type);
    }

    /** A refused answer's error number and message. */
    public static final class Refusal {
        public final String errno;
        public final String errmsg;

        Refusal(String errno, String errmsg) {
            this.errno = errno;
            this.errmsg = errmsg;
        }
    }

    /**
     * The older phone login (v2/signup/login with the phone and its code, the role and the device
     * ids): the answer's user and session are kept (DataUtil.putUserLoginInfo) before onSuccess gets
     * the LoginStatu.
     */
    public static void login(final Context context, String telephone, String vcode, final CommonRequestCallBack callBack) {
        RequestParams params = com.torlanex.jlongg.main.util.RequestParamsToken.getExpandRequestParams(context);
        params.addBodyParameter("telph", telephone);
        params.addBodyParameter("vcode", vcode);
        params.addBodyParameter("role", com.torlanex.jlongg.main.application.UclientApplication.getRoler());
        params.addBodyParameter("device_token", com.hcs.uclient.utils.AppUtils.getOAId(context));
        params.addBodyParameter("oaid", com.jz.common.utils.oaid.OAIDHelper.get().getUnencryptedOaid());
        commonRequest(context, "https://api.app.example/v2/signup/login", com.torlanex.jlongg.main.bean.LoginStatu.class, OBJECT,
                params, true, new CommonRequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        DataUtil.putUserLoginInfo(context, (com.torlanex.jlongg.main.bean.LoginStatu) object);
                        callBack.onSuccess(object);
                    }

                    @Override
                    public void onFailure(HttpException error, String errormsg) {
                        callBack.onFailure(error, errormsg);
                    }
                });
    }
}
