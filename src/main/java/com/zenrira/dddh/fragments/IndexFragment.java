/*
 * Runs the home screen, which hosts one of two child screens in a frame that two radio buttons
 * switch between. On creation it asks for a location when the network is up. The first result
 * fills the city label, stores the trimmed city and coordinates in the shared application object,
 * and posts the address to the server under action 1038. The location client is created in
 * LoadPosition and released either after its first callback or when the view is destroyed,
 * whichever comes first. onResume refreshes the label from the stored city.
 */
package com.zenrira.dddh.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.BaseFragment;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.city.CityActivity;
import com.zenrira.dddh.index.activitys.ChoiceActivity;
import com.zenrira.dddh.index.fragments.PersonlFragment;
import com.zenrira.dddh.index.fragments.ShopFragment;
import com.zenrira.dddh.request.XutilRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IndexFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, AMapLocationListener {
    /**
     * Taken from the hosting activity rather than a child manager, so the hosted screens are
     * managed by the activity.
     */
    private FragmentManager manager;
    /**
     * Reassigned for each swap, because a transaction can only be committed once.
     */
    private FragmentTransaction transaction;
    @ViewInject(R.id.index_city)
    private TextView index_city;
    @ViewInject(R.id.index_framelayout)
    private FrameLayout frameLayout;
    @ViewInject(R.id.index_radio1)
    private RadioButton radio1;
    @ViewInject(R.id.index_radio2)
    private RadioButton radio2;

    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must run before initView, since initView uses the injected radio buttons and
        // frame.
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        x.view().inject(this, view);
        initView();
        initData();
        return view;
    }

    private void initData() {
        // Without a network no client is created, so the location fields stay null and both
        // teardown checks skip.
        if (isNetworkConnected()) {
            LoadPosition();
        } else {
            ShowToast(getString(R.string.network_unavailable));
        }
    }

    private void initView() {
        // 默认加载
        manager = getActivity().getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // The first screen is added at once, so the frame is not empty before any radio button is
        // touched.
        transaction.add(R.id.index_framelayout, new PersonlFragment(), "");
        transaction.commit();

        // Both buttons share one listener, which keeps them mutually exclusive by hand in
        // onCheckedChanged.
        radio1.setOnCheckedChangeListener(IndexFragment.this);
        radio2.setOnCheckedChangeListener(IndexFragment.this);
    }

    private void LoadPosition() {
        //初始化定位
        mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);

        //启动定位
        mlocationClient.startLocation();

        //设置定位监听
        mlocationClient.setLocationListener(this);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A result with both coordinates at 0 counts as failed and only shows a toast, so nothing
        // is stored or sent.
        double longitude = aMapLocation.getLongitude();
        double latitude = aMapLocation.getLatitude();
        if (longitude == 0 && latitude == 0) {
            Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_LONG).show();
        } else {
            index_city.setText(aMapLocation.getCity());
            // Drops the last character of the city name, so 杭州市 (3 chars) is stored as 杭州.
            // Math.max makes an empty name end at 0 instead of a negative index.
            DrinkApplication.getInstance()
                    .setCity(aMapLocation.getCity().substring(0, Math.max(0, aMapLocation.getCity().length() - 1)));
            DrinkApplication.getInstance().setLongitude(longitude);
            DrinkApplication.getInstance().setLatitude(latitude);
            //更新地址
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1038");
            JSONObject js_request = new JSONObject();
            try {
                // The uid comes from the userdata preferences and is 0 when none is saved.
                js_request.put("uid", getActivity().getSharedPreferences("userdata",
                        Context.MODE_PRIVATE).getInt("uid", 0));
                js_request.put("address", aMapLocation.getAddress());
                js_request.put("lat", latitude);
                js_request.put("lon", longitude);
                // city_name is sent in full, unlike the trimmed city kept in the application
                // object.
                js_request.put("city_name", aMapLocation.getCity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("data", js_request.toString());
            XutilRequest.getInstance().RequestInfo(params);
        }
        // Runs after success and failure alike, so at most one callback is handled. Nulling the
        // field makes onDestroyView skip its own teardown.
        if (mlocationClient != null) {
            //销毁定位客户端,同时销毁本地定位服务。
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    @Override
    public void onDestroyView() {
        // A fix that has not arrived yet must not reach a fragment that has left its activity.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the trimmed stored city, so after a return the label can read 杭州 where
        // onLocationChanged had set 杭州市.
        index_city.setText(DrinkApplication.getInstance().getCity());
    }

    @Event({R.id.index_city, R.id.index_choice})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.index_city:
                startActivity(new Intent(getActivity(), CityActivity.class));
                break;
            case R.id.index_choice:
                startActivity(new Intent(getActivity(), ChoiceActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button turning on does anything. It unchecks the other button, whose callback
        // then arrives with isChecked false and does nothing, and it replaces the frame with a new
        // instance of its screen.
        switch (buttonView.getId()) {
            case R.id.index_radio1:
                if (isChecked) {
                    radio2.setChecked(false);
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.index_framelayout, new PersonlFragment());
                    transaction.commit();
                }
                break;
            case R.id.index_radio2:
                if (isChecked) {
                    radio1.setChecked(false);
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.index_framelayout, new ShopFragment());
                    transaction.commit();
                }
                break;
        }
    }
}
