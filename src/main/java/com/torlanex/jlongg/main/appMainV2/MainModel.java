/*
 * Builds a form request from the shared expanded params plus the located place's codes, short city
 * name and coordinates, and posts it through CommonHttpRequest. The reply's body is not read: only
 * success matters, because that is when the upload time is saved.
 */
package com.torlanex.jlongg.main.appMainV2;

import android.app.Application;

import com.torlanex.jlongg.main.bean.CityInfoMode;
import com.torlanex.jlongg.main.util.RequestParamsToken;
import com.torlanex.jlongg.main.util.request.CommonHttpRequest;
import com.jz.common.utils.CommonLocationInfoUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/** The main page's calls to the older API: the user's located place, told to the backend once a day. */
public class MainModel {
    /**
     * Held for the request params and the HTTP call, which both take the application.
     */
    private final Application application;

    public MainModel(Application application) {
        this.application = application;
    }

    /** Sends the located place (province, city, district codes, coordinates); once accepted, today's upload is done. */
    public void upDataUserLocation(CityInfoMode cityInfo) {
        RequestParams params = RequestParamsToken.getExpandRequestParams(application);
        params.addBodyParameter("province", cityInfo.getProvince_code());
        params.addBodyParameter("city", cityInfo.getCity_code());
        params.addBodyParameter("city_name", cityInfo.getShort_name());
        params.addBodyParameter("county", cityInfo.getHometown_code());
        // Coordinates go as text, so 31.23 is sent as "31.23".
        params.addBodyParameter("lat", String.valueOf(cityInfo.getLatitude()));
        params.addBodyParameter("lng", String.valueOf(cityInfo.getLongitude()));
        CommonHttpRequest.commonRequest(application, "https://api.app.example/v2/user/location", Object.class,
                CommonHttpRequest.OBJECT, params, false, new CommonHttpRequest.CommonRequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        // The time is recorded only here, so a failed or unanswered upload leaves
                        // the previous time in place.
                        CommonLocationInfoUtil.saveGpsLocationTime();
                    }

                    @Override
                    public void onFailure(HttpException error, String errormsg) {
                    }
                });
    }
}
