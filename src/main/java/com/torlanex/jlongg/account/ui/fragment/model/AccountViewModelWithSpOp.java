package com.torlanex.jlongg.account.ui.fragment.model;

import android.app.Application;

import com.google.gson.Gson;
import com.jz.basic.network.ApiManager;
import com.jz.bookkeepingimpl.net.ApiOfBook;
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;

/**
 * The account home view model's base: its requests' subscriptions (disposed when cleared), the
 * loading indicator, and plain GET requests answered as a bean.
 */
public class AccountViewModelWithSpOp extends EasyAndroidViewModel {
    public AccountViewModelWithSpOp(Application application) {
        super(application);
    }

    protected void addRxBindingSubscribe(Disposable disposable) {
        add(disposable);
    }

    /** As {@link #addRxBindingSubscribe(Disposable)}; the flag is the caller's and changes nothing here. */
    protected void addRxBindingSubscribe(Disposable disposable, boolean flag) {
        add(disposable);
    }

    protected void showLoadingUI(boolean show) {
        if (show) {
            onSomethingStart();
        } else {
            onSomethingFinish();
        }
    }

    /**
     * GETs url's path (on the record-work host) without parameters; a success's data comes as
     * clazz on the main thread, anything else as an error. With showLoading the indicator shows
     * meanwhile.
     */
    protected <T> Observable<T> getEmptyParameterForGetRequest(Class<T> clazz, boolean showLoading, String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        String path = parsed != null ? parsed.encodedPath().substring(1) : url;
        return ApiManager.getAnnotationApiService(ApiOfBook.class).getEmptyParameter(path)
                .subscribeOn(Schedulers.io())
                .map(resp -> {
                    if (!resp.success() || resp.data == null) {
                        throw new IllegalStateException("no data: " + path);
                    }
                    return new Gson().fromJson(resp.data, clazz);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> { if (showLoading) showLoadingUI(true); })
                .doFinally(() -> { if (showLoading) showLoadingUI(false); });
    }
}
