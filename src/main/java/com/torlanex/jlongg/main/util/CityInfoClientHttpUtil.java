/*
 * Fetches the full city list and stores it locally, preferring a repository source and falling
 * back to a direct HTTP request. getAllCityInfoListNew subscribes to CityDataRepo.getAllCityData
 * and flushes converted rows into the AppDatabase city DAO. When that yields no rows or fails, it
 * calls getAllCityInfoList, which writes through BaseInfoService into "jlg_city_data" instead. The
 * shared instance holds a CompositeDisposable that collects the repository subscriptions until
 * release clears them.
 */
package com.torlanex.jlongg.main.util;

import android.content.Context;

import com.torlanex.jlongg.db.BaseInfoService;
import com.torlanex.jlongg.main.bean.CityInfoMode;
import com.torlanex.lib.network.listener.CommonRequestCallBack;
import com.torlanex.lib.network.request.CommonsHttpRequest;
import com.jz.basic.log.LogProxy;
import com.jz.common.city.db.CityDataPo;
import com.jz.common.city.db.CityDataPoUtils;
import com.jz.common.city.repo.CityDataRepo;
import com.jz.scaffold.keel.bean.RespListPack;
import com.jz.scaffold.keel.bean.RespRoot;

import database.AppDatabase;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 说明:城市数据
 * 
 */
public class CityInfoClientHttpUtil  {
    /**
     * Created lazily by initialize: a null check, a lock on the class, then a second check inside,
     * so two threads that both pass the first check still build only one instance.
     */
    private static CityInfoClientHttpUtil httpUtils;
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * 获取单例,synchronized类级的内置锁
     */
    public static CityInfoClientHttpUtil initialize() {
        if (httpUtils == null) {
            synchronized (CityInfoClientHttpUtil.class) {
                if (httpUtils == null) {
                    httpUtils = new CityInfoClientHttpUtil();
                }
            }
        }
        return httpUtils;
    }

    /**
     * 获取城市信息
     */
    public void getAllCityInfoList(final Context context) {
        // The endpoint goes into the params builder, and type is sent as 1.
        RequestParams requestParams = com.torlanex.lib.network.util.RequestParamsToken.getExpandRequestParams(context, "https://napi.app.example/sys/get-all-city-list");
        requestParams.addBodyParameter("type",1);
        CommonsHttpRequest.commonRequest(context, CityInfoMode.class, true, requestParams, false, new CommonRequestCallBack<List<CityInfoMode>>() {
            @Override
            public void onSuccess(List<CityInfoMode> cityInfoList) {
                // Null or empty replies skip the write entirely.
                if (cityInfoList != null && cityInfoList.size() > 0) {
                    BaseInfoService.getInstance(context).insertAllCityInfo("jlg_city_data", cityInfoList, null);
                }
            }

            @Override
            public void onFailure(String errormsg) {
            }
        });
    }

    /**
     * 获取所有城市数据
     *
     * @param context
     */
    public void getAllCityInfoListNew(final Context context) {
        Disposable disposable = CityDataRepo.getAllCityData()
                .subscribe(cityDataPoRespRoot -> {
                    List<CityDataPo> cityDataPoList = new ArrayList<>();
                    if (cityDataPoRespRoot != null) {
                        try {
                            // Conversion runs inside the try. If it throws, the list stays empty
                            // and the code below falls back to the old endpoint, just as for a
                            // null data or an empty data.list.
                            if (cityDataPoRespRoot.data != null && cityDataPoRespRoot.data.list != null && !cityDataPoRespRoot.data.list.isEmpty()) {
                                cityDataPoList.addAll(CityDataPoUtils.getCityDataPoList(cityDataPoRespRoot.data.list));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Example: a data.list of three entries converts to three CityDataPo rows and
                    // is flushed to AppDatabase; a null data leaves the list empty and calls
                    // getAllCityInfoList.
                    if (!cityDataPoList.isEmpty()) {
                        // 写入本地城市数据
                        AppDatabase.Companion.getInstance().cityDataDao().flushCityDataList(cityDataPoList);
                    } else {
                        // 新接口无数据时回退到旧接口
                        getAllCityInfoList(context);
                    }
                }, throwable -> {
                    // Errors from the stream are logged and then also trigger the fallback
                    // request.
                    LogProxy.instance().e("getAllCityInfoListNew", "throwable: " + throwable.getMessage());
                    getAllCityInfoList(context);
                });

        // Kept so that release can cancel a subscription still waiting for the repository.
        mCompositeDisposable.add(disposable);
    }

    /**
     * 主动释放资源
     *
     */
    public void release() {
        // clear disposes the held subscriptions but leaves the container usable. This matters
        // because the single instance keeps the same CompositeDisposable for later calls.
        if (mCompositeDisposable.size() > 0) {
            mCompositeDisposable.clear();
        }
    }
}
