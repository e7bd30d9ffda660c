package com.torlanex.library.signin.client.util;

import com.jz.basic.network.ApiManager;
import com.jz.scaffold.keel.bean.RespRoot;
import com.library.signinretrosign.net.ApiOfSignIn;
import com.torlanex.jlongg.main.util.CommonMethod;
import com.torlanex.library.base.listener.HttpRequestListener;
import com.torlanex.library.base.widget.PageListView;
import com.torlanex.library.signin.client.ui.activity.SignListBaseActivity;

import org.joda.time.DateTime;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The sign-in list pages' requests on {@link ApiOfSignIn}: the page's loading dialog while they run, the
 * answer's data to the listener on the main thread, a refused answer's message as a notice.
 */
public class SignClientHttpUtil {
    private static final SignClientHttpUtil INSTANCE = new SignClientHttpUtil();

    public static SignClientHttpUtil initialize() {
        return INSTANCE;
    }

    /** The labour groups of project [proId] (a list of SignBaseBean). */
    public void getLaborGroupList(SignListBaseActivity activity, String proId, HttpRequestListener listener) {
        send(activity, ApiManager.getAnnotationApiService(ApiOfSignIn.class).getLaborGroupList(proId), listener);
    }

    /** Page [pageNum] of group [groupId]'s members with their sign-ins on [dateTime]'s day (a SignProListBean). */
    public void getSignListByGroup(SignListBaseActivity activity, String groupId, int pageNum, DateTime dateTime, HttpRequestListener listener) {
        send(activity, ApiManager.getAnnotationApiService(ApiOfSignIn.class)
                .getSignListByGroup(groupId, pageNum, PageListView.PAGE_SIZE, dateTime.toString("yyyy-MM-dd")), listener);
    }

    private <T> void send(SignListBaseActivity activity, Observable<RespRoot<T>> call, HttpRequestListener listener) {
        activity.showDialog();
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(root -> {
                    activity.closeDialog();
                    if (root.success() && root.data != null) {
                        listener.httpSuccess(root.data);
                    } else {
                        CommonMethod.makeNoticeLong(activity, root.getMessage(), false);
                        listener.httpFail();
                    }
                }, error -> {
                    activity.closeDialog();
                    listener.httpFail();
                });
    }
}
