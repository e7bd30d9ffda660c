/*
 * Runs a single high-accuracy AMap location request. When the result has a city name, it caches
 * the place and coordinates in the "jlongg" shared preferences, resolves region codes from the
 * local city table, and reports a CityInfoMode to the caller's LoctionListener. Callers construct
 * the class with a context and a listener, then call initAMapLocation. The result arrives in
 * mLocationListener, which may first ask once for reverse geocoding when the city is empty, and
 * then destroys the client. The static getters later read the cached city name and code back
 * without starting a new request.
 */
package com.torlanex.jlongg.main.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hcs.uclient.utils.SPUtils;
import com.torlanex.jlongg.db.BaseInfoService;
import com.torlanex.jlongg.main.appMainV2.MainModel;
import com.torlanex.jlongg.main.application.UclientApplication;
import com.torlanex.jlongg.main.bean.CityInfoMode;
import com.torlanex.library.base.utils.LUtils;
import com.jz.basic.json.JsonProxy;
import com.jz.basic.tools.permissionx.XPermissionUtils;
import com.jz.common.city.bean.CityDataBean;
import com.jz.common.city.repo.CityDataRepo;
import com.jz.common.utils.CommonLocationInfo;
import com.jz.common.utils.CommonLocationInfoUtil;

/**
 * 描述：定位服务
 */
public class LocationUtils {
    /**
     * Optional receiver of the outcome; every call on it is guarded by a null check, so passing
     * null only suppresses the callbacks.
     */
    private LoctionListener loctionListener;
    private Context context;
    public LocationUtils(Context context, LoctionListener loctionListener) {
        this.context    =   context;
        this.loctionListener    =   loctionListener;
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Limits reverse geocoding to one request per client session, so a reverse-geocoded result
     * that still lacks a city falls through instead of asking again.
     */
    private boolean reGeoRequested = false;

    /**
     * 初始化定位
     */
    public void initAMapLocation() {
        LUtils.e("HCS_LOCATION_DEBUG", "=== initAMapLocation 开始 ===");
        //初始化client
        try {
            // If building the client throws, the listener is told of failure and no request is
            // started.
            mLocationClient = new AMapLocationClient(context);
            LUtils.e("HCS_LOCATION_DEBUG", "=== AMapLocationClient 创建成功 ===");
            // Cleared for each new client so that every session may request reverse geocoding
            // once.
            reGeoRequested = false;
        } catch (Exception e) {
            LUtils.e("HCS_LOCATION_DEBUG", "=== AMapLocationClient 创建失败: " + e.getMessage() + " ===");
            e.printStackTrace();
            // When creation fails, the listener is told that location failed.
            if (loctionListener != null) {
                loctionListener.loctionFail();
            }
            return;
        }
//设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        
        // 逆地理编码结果回来后交给定位回调统一处理
        mLocationClient.setReGeoLocationCallback(location -> {
            LUtils.e("HCS_LOCATION_DEBUG", "=== onReGeoLocation: city=" + location.getCity() + " address=" + location.getAddress() + " ===");
            // The reverse-geocoded result goes through the same listener, so it shares the caching
            // and callback path; reGeoRequested is already true by then.
            mLocationListener.onLocationChanged(location);
        });
        
        mLocationOption = new AMapLocationClientOption();
//设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);

//给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        if (mLocationClient != null) {
            // This second option replaces the one set just above, adding the sign-in purpose; it
            // is the option in effect when startLocation runs.
            AMapLocationClientOption option = new AMapLocationClientOption();
            //设置为签到模式
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            option.setNeedAddress(true);
            //获取一次定位结果
            option.setOnceLocation(true);

            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            mLocationClient.setLocationOption(option);
//开启签到定位
            mLocationClient.stopLocation();
            // Stopping first makes the start begin a fresh one-shot request with the option just
            // applied.
            mLocationClient.startLocation();
            LUtils.e("HCS_LOCATION_DEBUG", "=== startLocation 已调用 ===");
        }
    }

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result counts as failure and returns before the client teardown at the end of
            // this method.
            if (aMapLocation == null) {
                LUtils.e("HCS_LOCATION_DEBUG", "=== onLocationChanged: aMapLocation == null ===");
                if (loctionListener != null) {
                    loctionListener.loctionFail();
                }
                return;
            }
            
            LUtils.e("HCS_LOCATION_DEBUG", "=== onLocationChanged: errorCode=" + aMapLocation.getErrorCode() 
                + " errorInfo=" + aMapLocation.getErrorInfo()
                + " locationType=" + aMapLocation.getLocationType()
                + " city=" + aMapLocation.getCity()
                + " loc_city_code=" + aMapLocation.getAdCode()
                + " district=" + aMapLocation.getDistrict()
                + " lat=" + aMapLocation.getLatitude()
                + " lng=" + aMapLocation.getLongitude()
                + " ===");
            
            // 定位成功但城市为空时，主动请求逆地理编码补全地址信息
            if (aMapLocation.getErrorCode() == 0 && TextUtils.isEmpty(aMapLocation.getCity()) && mLocationClient != null && !reGeoRequested) {
                // Set before the request so the callback re-entering this method cannot trigger
                // another reverse-geocoding request.
                reGeoRequested = true;
                LUtils.e("HCS_LOCATION_DEBUG", "=== city为空，主动请求 getReGeoLocation ===");
                mLocationClient.getReGeoLocation(aMapLocation);
                // Returning here skips the teardown, keeping the client alive to deliver the
                // reverse-geocoding callback.
                return;
            }
            
            try {
                // Success is decided only by a non-empty city; the error code is not checked on
                // this path. For example, city "Shenzhen" with a non-zero error code is still
                // cached and reported.
                if (!TextUtils.isEmpty(aMapLocation.getCity())) {
                    // Stores province and city joined by two spaces, e.g. "Guangdong" and
                    // "Shenzhen" become "Guangdong  Shenzhen".
                    SPUtils.put(context,"proviceCity", aMapLocation.getProvince() + "  " + aMapLocation.getCity(), "jlongg");
                    SPUtils.put(context,"province",aMapLocation.getProvince(), "jlongg");
                    SPUtils.put(context,"loc_city_name", aMapLocation.getCity(), "jlongg");
                    SPUtils.put(context,"loc_city_code",  aMapLocation.getAdCode(), "jlongg");
                    SPUtils.put(context,"district",  aMapLocation.getDistrict(), "jlongg");
                // Coordinates are saved as strings by concatenation, e.g. 22.54 becomes "22.54".
                SPUtils.put(context,"lat",  aMapLocation.getLatitude() + "", "jlongg");
                SPUtils.put(context,"lng",  aMapLocation.getLongitude() + "", "jlongg");
                    SPUtils.put(context,"address", aMapLocation.getAddress(), "jlongg");
                    UploadLocationBean uploadLocationBean   =   new UploadLocationBean(aMapLocation.getAddress(),aMapLocation.getLatitude() + "",aMapLocation.getLongitude()+"");
                    // Stores the address and both coordinate strings as one JSON object for later
                    // upload.
                    SPUtils.put(context,"upload_location", JsonProxy.instance().toJson(uploadLocationBean), "jlongg");
                    LUtils.e("定位到的amap:" + aMapLocation.getAdCode()  + "省" + aMapLocation.getCity() + "市" + aMapLocation.getDistrict() + "," + "," + aMapLocation.getAddress()
                            + "-------getLocationInfo-高德地图---gps定位成功----" + aMapLocation.getLatitude() + "," + "," + aMapLocation.getLongitude());
                    // Codes are resolved top-down in the local table: the province under parent
                    // "0", the city under the province code, and the district under the city code.
                    String province_code    =
                            BaseInfoService.getInstance(context.getApplicationContext()).selectAdCode("jlg_city_data", "0", aMapLocation.getProvince());
                    String city_code    =   BaseInfoService.getInstance(context.getApplicationContext()).selectAdCode("jlg_city_data", province_code, aMapLocation.getCity());
                    // An unresolved city code becomes "0", so the district lookup then uses the
                    // same parent value as the province lookup.
                    city_code   =   TextUtils.isEmpty(city_code) ?  "0" :   city_code;
                    String district_code    =   BaseInfoService.getInstance(context.getApplicationContext()).selectAdCode("jlg_city_data", city_code, aMapLocation.getDistrict());
                    // "adcode" holds the local-table city code, while "loc_city_code" above holds
                    // AMap's adcode; getLocationCityCode prefers the latter.
                    SPUtils.put(context,"adcode",city_code, "jlongg");
                    SPUtils.put(context.getApplicationContext(),"location_home_code", district_code, "jlongg");

                    SPUtils.put(context.getApplicationContext(),"location_home_name", aMapLocation.getDistrict(), "jlongg");
                    CityInfoMode mCityInfo = new CityInfoMode();
                    mCityInfo.setProvince_name(aMapLocation.getProvince());
                    mCityInfo.setProvince_code(province_code);
                    mCityInfo.setCity_name(aMapLocation.getCity());
                    mCityInfo.setCity_code(city_code);
                    mCityInfo.setHometown_name(aMapLocation.getDistrict());
                    mCityInfo.setHometown_code(district_code);
                    // Coordinates are copied only when both exceed zero, so a zero or negative
                    // longitude or latitude leaves the bean's values unset.
                    if (aMapLocation.getLongitude()>0&&aMapLocation.getLatitude()>0){
                        mCityInfo.setLongitude(aMapLocation.getLongitude());
                        mCityInfo.setLatitude(aMapLocation.getLatitude());
                    }
                    mCityInfo.setPoiName(aMapLocation.getPoiName());
                    mCityInfo.setAoiName(aMapLocation.getAoiName());
                    mCityInfo.setStreet(aMapLocation.getStreet());
                    mCityInfo.setStreetNum(aMapLocation.getStreetNum());
                    // The listener is notified before the daily upload and before the common
                    // location info is saved.
                    if (loctionListener != null) {
                        loctionListener.loctionSuccess(mCityInfo);
                    }
                    CityDataBean city   =   CityDataRepo.getCityByCityCode(mCityInfo.getCity_code());
                    // Upload happens only when isGetGpsLocationToday returns false and the city
                    // code matches a CityDataRepo entry; that entry then supplies the province
                    // code and short name.
                    if (!CommonLocationInfoUtil.isGetGpsLocationToday()&&city!=null){
                        ///每天获取一次定位之后将地址信息上传到服务器
                        if (mCityInfo.getLatitude()>0){//获取到经纬度之后再上传
                            mCityInfo.setProvince_code(city.getParentCode());
                            mCityInfo.setShort_name(city.getName());
                            new MainModel(UclientApplication.getInstance()).upDataUserLocation(mCityInfo);
                        }
                    }
                    // Holds the same place data as mCityInfo, but takes the raw coordinates
                    // without the positive-value check.
                    CommonLocationInfo commonLocationInfo   =   new CommonLocationInfo();
                    commonLocationInfo.setProvinceName(aMapLocation.getProvince());
                    commonLocationInfo.setProvinceCode(province_code);
                    commonLocationInfo.setCityName(aMapLocation.getCity());
                    commonLocationInfo.setCityCode(city_code);
                    commonLocationInfo.setHometownName(aMapLocation.getDistrict());
                    commonLocationInfo.setHometownCode(district_code);
                    commonLocationInfo.setStreet(aMapLocation.getStreet());
                    commonLocationInfo.setStreetNum(aMapLocation.getStreetNum());
                    commonLocationInfo.setPoiName(aMapLocation.getPoiName());
                    commonLocationInfo.setAoiName(aMapLocation.getAoiName());
                    commonLocationInfo.setLongitude(aMapLocation.getLongitude());
                    commonLocationInfo.setLatitude(aMapLocation.getLatitude());
                    CommonLocationInfoUtil.saveGpsLocationInfo(commonLocationInfo);
                }else {
                    if (loctionListener != null) {
                        loctionListener.loctionFail();
                    }
                }
            }catch (Exception e){
                e.getMessage();
                // Any exception in lookup or saving reports failure; if it is thrown after
                // loctionSuccess, the listener receives both callbacks.
                if (loctionListener != null) {
                    loctionListener.loctionFail();
                }
            }
            //单次定位结束，释放定位客户端
            if (mLocationClient != null) {
                // Ends the one-shot session; a later initAMapLocation builds a new client.
                mLocationClient.onDestroy();
            }
            LUtils.e("高德地图定位成功：" + aMapLocation.toString());
        }
    };
/**
     * 获取定位城市名，没有定位权限时返回空串
     */
    public static String getLocationCityName(Activity activity) {
        // The cached city name is returned only while GPS permission is held; without it, the
        // result is empty even if a name was cached.
        if (XPermissionUtils.getInstance().isHaveGpsPermission(activity)) {
            String loc = SPUtils.getString("loc_city_name", "", "jlongg");
            return loc;
        }
        return "";
    }
    /**
     * 获取定位城市code  优先用地图定位的城市
     */
    public static String getLocationCityCode(Activity activity) {
        // Falls back in order: AMap's adcode, then the local-table city code saved as "adcode",
        // then an empty string.
        String loc = SPUtils.getString("loc_city_code", "","jlongg");
        if (!TextUtils.isEmpty(loc)) {
            return loc;
        }else {
            String adcode = SPUtils.get(activity, "adcode", "", "jlongg").toString();
            if (!TextUtils.isEmpty(adcode)) {
                return adcode;
            }
        }
        return "";
    }

    /**
     * 返回数据回调
     */
    public interface LoctionListener {

        /** 定位成功时 */
        void loctionSuccess(CityInfoMode mCityInfo);

        /** 定位失败时 */
        void loctionFail();
    }

}
