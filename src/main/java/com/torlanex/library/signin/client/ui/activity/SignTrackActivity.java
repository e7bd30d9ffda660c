/*
 * Shows one group member's track screen: a map centred on the group's sign-in site with its range
 * circle, a marker for a passed-in position, and the member's head image, name and date. onCreate
 * reads the group and user from the intent, sets up the views and map, then fills in the data and
 * registers a local receiver for start_track and stop_track broadcasts. The activity forwards its
 * lifecycle callbacks to the MapView, which needs them to render and release its resources.
 */
package com.torlanex.library.signin.client.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.torlanex.library.base.bean.SignBaseBean;
import com.torlanex.library.base.bean.UserInfo;
import com.torlanex.library.base.custom.RoundeImageHashCodeTextLayout;
import com.torlanex.jlongg.main.util.CommonMethod;
import com.torlanex.library.base.utils.LUtils;
import com.torlanex.library.signin.client.R;
import com.jz.basic.tools.permissionx.XPermissionUtils;
import com.jz.basic.tools.permissionx.listener.PermissionResultListener;

/**
 * Describe:   签到轨迹查看
 */
public class SignTrackActivity extends BaseAmapActivty {
    private TextView navigationTrackStatus;//开启关闭轨迹按钮
    private TextView txtTrackStatus;//轨迹展示
    //轨迹相关
    private MapView amapView;
    private SignBaseBean group_info;
    private UserInfo userInfo;
    private SignTrackActivity mActivity;
    /**
     * The site centre, parsed from the group coordinate on the first isContainsSignRange call and
     * cached for later checks.
     */
    private LatLng centerLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_track);
        getIntentData();
        initView();
        // The saved state is handed to the map view before initAMap configures the map.
        amapView.onCreate(savedInstanceState);
        initAMap();
        // getIntentData may already have finished the activity, but the view and map set-up above
        // still run. This check guards only initData and the receiver, and initData dereferences
        // group_info and userInfo.
        if (isFinishing()) return;
        initData();
        registerReceiver();
    }

    public void getIntentData() {
        group_info = (SignBaseBean) getIntent().getSerializableExtra("group_info");//班组信息
        userInfo = (UserInfo) getIntent().getSerializableExtra("BEAN");//个人信息
        LUtils.e(getIntent().getDoubleExtra("lat",0) + "----getIntentData-----" +  getIntent().getDoubleExtra("lng",0));
        // Both the group and the user extra are required. There is no return after finish(), but
        // nothing else follows in this method.
        if (group_info == null || userInfo == null) {
            CommonMethod.makeNoticeLong(this, "信息错误", false);
            finish();
        }
    }

    public void initView() {
        mActivity = this;
        setNavigationInfo(this, false);
        amapView = findViewById(R.id.amapView);
        navigationTrackStatus = findViewById(R.id.tv_right_title);
        txtTrackStatus = findViewById(R.id.txt_track_status);
        navigationTrackStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_333333));
        // The right button's handler only records the click with Tracker.
        navigationTrackStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
            }
        });

    }

    private void startTrack(){
        checkLocationPersmission();
    }

    private void checkLocationPersmission(){
        // Background location is a separate permission from API 29 (Android 10), so it is added to
        // the request only from that level. A denial shows a notice.
        if (Build.VERSION.SDK_INT >= 29) {
            LUtils.i("安卓10权限");
            XPermissionUtils.getInstance().getPermission(this, new PermissionResultListener() {
                @Override
                public void GrantedPermission() {

                }

                @Override
                public void DeniedPermission() {
                    CommonMethod.makeNoticeLong(getApplicationContext(), "请开启定位权限后使用", false);
                }
            }, XPermissionUtils.getInstance().getLocationAlwaysInfo(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }else{
            LUtils.i("安卓10以下权限");
            XPermissionUtils.getInstance().getPermission(this, new PermissionResultListener() {
                @Override
                public void GrantedPermission() {

                }

                @Override
                public void DeniedPermission() {
                    CommonMethod.makeNoticeLong(getApplicationContext(), "请开启定位权限后使用", false);
                }
            }, XPermissionUtils.getInstance().getLocationAlwaysInfo(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("start_track");
        filter.addAction("stop_track");
        // receiver and registerLocal come from the base activity. Both track actions are routed to
        // the same receiver.
        receiver = new MessageBroadcast();
        registerLocal(receiver, filter);
    }

    class MessageBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, and any exception raised while handling is
            // printed instead of propagating.
            try {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return;
                switch (action) {
                    case "start_track":
                    case "stop_track":
                        checkTrackStatus();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initAMap() {
        initAMap(amapView, 16);
        // Dragging is turned off and pinch zoom scales around the centre, which keeps the site in
        // view.
        aMap.getUiSettings().setScrollGesturesEnabled(false);//是否允许手势滑动地图
        aMap.getUiSettings().setGestureScaleByMapCenter(true);//以地图中心点缩放
    }

    public void initData() {
        ((RoundeImageHashCodeTextLayout) findViewById(R.id.img_head)).setViewForRealName(!TextUtils.isEmpty(userInfo.getHead_pic()) ? userInfo.getHead_pic() : "", !TextUtils.isEmpty(userInfo.getReal_name()) ? userInfo.getReal_name() : "", 0);
        ((TextView) findViewById(R.id.tv_name)).setText(!TextUtils.isEmpty(userInfo.getReal_name()) ? userInfo.getReal_name() : "暂无昵称");
        String dateStr = getIntent().getStringExtra("STRING");
        ((TextView) findViewById(R.id.tv_date)).setText(!TextUtils.isEmpty(dateStr) ? dateStr : "");
        // The coordinate is stored as "lng,lat": index 1 is used as latitude and index 0 as
        // longitude, so "116.40,39.90" centres on latitude 39.90, longitude 116.40. pro_scope is
        // passed to addCircle for the range. Values that do not split into exactly two parts are
        // skipped.
        if(group_info.getCoordinate_info() != null && !TextUtils.isEmpty(group_info.getCoordinate_info().getCoordinate())){
            String coordinate = group_info.getCoordinate_info().getCoordinate();
            if(coordinate.split(",").length == 2){
                String[] coors = coordinate.split(",");
                setMapCenter(Double.parseDouble(coors[1]),Double.parseDouble(coors[0]));
                addCircle(Double.parseDouble(coors[1]),Double.parseDouble(coors[0]),group_info.getCoordinate_info().getPro_scope());
            }
        }
        double lat = getIntent().getDoubleExtra("lat",0);
        double lng = getIntent().getDoubleExtra("lng",0);
        // Missing lat or lng extras read as 0, so a marker is added only when both are non-zero.
        if(lat != 0 && lng != 0){
            addMarker(lat,lng);
        }
        LUtils.e("--initData---" + new Gson().toJson(group_info));
        //签到人uid
        String uid = getIntent().getStringExtra("uid");
        TextView right_text = (TextView) findViewById(R.id.tv_right_title);
        TextView title_text = (TextView) findViewById(R.id.tv_title);
        // Only the signed-in user's own track keeps the right button. For anyone else the button
        // is hidden and the title changes.
        if (uid.equals(getUid(getApplicationContext()))) {
            title_text.setText("我的轨迹");
        } else {
            right_text.setVisibility(View.GONE);
            title_text.setText("他的轨迹");
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state, so it gets the same bundle as the activity.
        amapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        amapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        amapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        amapView.onDestroy();
    }

    /**
     * 在轨迹上方展示此次签到位置是否在签到范围
     *
     * @param latLng
     * @return
     */
    private boolean isContainsSignRange(LatLng latLng) {
        // The first call parses the group coordinate in the same "lng,lat" order as initData and
        // caches it. The result is true only when the straight-line distance in metres is strictly
        // below pro_scope: 150 m against a scope of 200 is inside, and exactly 200 m is not.
        if (centerLatLng == null) {
            String latStr = group_info.getCoordinate_info().getCoordinate().split(",")[1];
            String lngStr = group_info.getCoordinate_info().getCoordinate().split(",")[0];
            centerLatLng = new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr));
        }
        return AMapUtils.calculateLineDistance(latLng, centerLatLng) < group_info.getCoordinate_info().getPro_scope();
    }

    private void checkTrackStatus(){
    }
}
