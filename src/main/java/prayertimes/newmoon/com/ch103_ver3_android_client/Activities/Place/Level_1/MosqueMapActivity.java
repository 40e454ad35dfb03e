/*
 * Shows one mosque on a Baidu map next to the user's live position, with the distance between
 * them. onCreate reads the mosque's coordinates, name and address from the launching intent. It
 * then fills the labels, sets up the map, starts a location client and binds the buttons. Each
 * callback to MyLocationListener redraws the mosque marker. A usable fix also centres the map,
 * replaces the user marker and saves the position through UserSettings; one second later a task
 * writes the distance label and stops location updates. The lifecycle methods forward to the
 * MapView and clear pending handler tasks.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.LatLngDistanceUtil;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class MosqueMapActivity extends BasicLogicActivity{

	private MapView mMapView;
	private BaiduMap baiduMap;
	private Marker marker;
	private Marker myLocationMarker;
	private ImageButton ibBack;
	private TextView titleLable;
	private TextView descriptInfoNameLabel;
	private TextView descriptInfoAddressLabel;
	private TextView descriptInfoDistanceLabel;
	private String mosqueName;
	private String mosqueAddress;
	private LatLng mosqueLocation;
	private LatLng currentLatLng;
	private ImageButton mapAim;
	public MyLocationListener myListener = new MyLocationListener();
	public LocationClient mLocationClient = null;
    NumberFormat nf ;
    /**
     * Runs the delayed distance update and the delayed map reveal. onDestroy empties its queue so
     * that neither task runs after the views are torn down.
     */
    private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityName = "Mosques_Map";
		
		Intent intent = this.getIntent();
		// Missing extras default to 0.0, so a launch without coordinates puts the mosque marker at
		// latitude 0, longitude 0.
		double lat = intent.getDoubleExtra("latitude", 0.00);
		double lng = intent.getDoubleExtra("longitude", 0.00);
		this.mosqueName = intent.getStringExtra("name");
		this.mosqueAddress = intent.getStringExtra("address");
		
		this.mosqueLocation = new LatLng(lat,lng);
		// mMapView is assigned only in connectLayouts, so this line relies on super.onCreate
		// having run it first. The map stays hidden until the delayed task posted in onResume
		// shows it.
		mMapView.setVisibility(View.INVISIBLE);
		baiduMap = mMapView.getMap();
		// The pattern "0.0" keeps one decimal digit, so 2.46 formats as "2.5".
		nf = new DecimalFormat("0.0"); 
		
		// Order matters here. The labels and baiduMap must be ready before location starts,
		// because fixes arrive on the listener and draw on the map at once.
		this.initView();
		this.initBaiduMap();
		this.startLocation();
		this.bindAction();
		
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		this.descriptInfoNameLabel.setText(this.mosqueName);
		this.descriptInfoAddressLabel.setText(this.mosqueAddress);
	}
	
	private void initBaiduMap(){
		mMapView.showScaleControl(false);//隐藏比例尺
		mMapView.showZoomControls(false);//隐藏缩放按钮
		mMapView.removeViewAt(1);//移除地图的第二个子视图
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置为普通地图
		// Zoom is clamped between 6, the widest, and 18. The animation below opens at the widest
		// allowed level, and a fix later pans the map without changing the zoom.
		baiduMap.setMaxAndMinZoomLevel(18, 6);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(6);
		baiduMap.animateMapStatus(msu);
		baiduMap.setMyLocationEnabled(true);
	}
	
	/**
	* 定位初始化参数
	*/
	private void startLocation(){
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系为bd09ll
		// With a 2000 ms interval, fixes keep coming until the delayed task posted from a usable
		// fix stops the client.
		option.setScanSpan(2000);//设置发起定位请求的间隔为2000ms
		option.setIsNeedAddress(false);//不需要地址信息
		option.setOpenGps(true);//使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);//需要位置语义化结果
		option.setIsNeedLocationPoiList(false);//不需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	

	
	
	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The mosque marker is redrawn before the null check, so it appears even when the
			// callback carries no usable position.
			if(MosqueMapActivity.this.marker != null){
				MosqueMapActivity.this.marker.remove();
				MosqueMapActivity.this.addOverlayMark(mosqueLocation);
			}else{
				MosqueMapActivity.this.addOverlayMark(mosqueLocation);
			}
			//map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null){
				return;
			}
			int locType = location.getLocType();
			// Only GPS, network and offline fixes count as positions. Any other location type
			// leaves the map, the saved location and the distance untouched.
			if(locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation|| locType==BDLocation.TypeOffLineLocation){
				double currentLat = location.getLatitude();
				double currentLng = location.getLongitude();
				LatLng currentLatLng = new LatLng(currentLat,currentLng);
				MosqueMapActivity.this.currentLatLng = currentLatLng;
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(currentLatLng);
				baiduMap.animateMapStatus(msu);
				// The current-location overlay is replaced on each fix.
				MosqueMapActivity.this.addMyLocationOnMap(currentLatLng);
				// MosqueSearchActivity reads this saved position back through
				// UserSettings.getLatestLocation and hands it to its list adapter.
				UserSettings.saveCurrentLocation(MosqueMapActivity.this, currentLat, currentLng, 0);
				
				// The task reads currentLatLng when it runs, one second after the fix, so it uses
				// the latest fix stored by then.
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						// getDistance is divided by 1000 and shown as km, so it is taken as
						// metres. For example, 2500 becomes "2.5km". The value is formatted to
						// one decimal place.
						String distance = nf.format(LatLngDistanceUtil.getDistance(MosqueMapActivity.this.currentLatLng,mosqueLocation)/1000.0)+"km";
						MosqueMapActivity.this.descriptInfoDistanceLabel.setText(distance);
						// Only a task that finds the client still running stops it and unregisters
						// the listener. No fixes arrive after that, so the marker and the distance
						// stay as of this fix.
						if(MosqueMapActivity.this.mLocationClient.isStarted()){
							MosqueMapActivity.this.mLocationClient.stop();
							MosqueMapActivity.this.mLocationClient.unRegisterLocationListener(myListener);
						}
					}
				},1000);
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
			
		}
	}
	
	/**
	 * 显示用户当前位置
	 * @param latLng
	 */
	private  void addMyLocationOnMap(LatLng latLng){
		OverlayOptions oo = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.current_location)).zIndex(9);
		if(myLocationMarker != null){
			myLocationMarker.remove();
		}
		myLocationMarker = (Marker) baiduMap.addOverlay(oo);
	}
	
	/**
	 * 显示mosque标识
	 * @param latLng
	 */
	private void addOverlayMark(LatLng latLng){
		// This only replaces the marker reference. Removing the old overlay is the caller's job,
		// and onReceiveLocation does it when marker is non-null.
		OverlayOptions options = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_mark_mosque_dp)).zIndex(9);
		this.marker = (Marker) baiduMap.addOverlay(options);
	}
	
	/**
	 * 标识点击事件InfoWindow 设置
	 * @param latLng
	 */

	@SuppressLint("InflateParams")
	private void popInfoWindow(LatLng latLng){
        View view = LayoutInflater.from(this).inflate(R.layout.place_main_content_mosque_infowindow_item, null);
        TextView nameLable = (TextView) view.findViewById(R.id.mosque_infowindow_overlay_name_label);
        TextView addressLabel = (TextView) view.findViewById(R.id.mosque_infowindow_overlay_address_label);
        
        
        InfoWindow mInfoWindow = new InfoWindow(view,latLng, -85);//新建info窗口
        
        // The labels are filled only when the point equals the mosque marker's position; any other
        // point shows the inflated layout unchanged. marker must already be set here.
        if(latLng.equals(marker.getPosition())){
        	
        	nameLable.setText(this.mosqueName);
        	addressLabel.setText(this.mosqueAddress);
        }
        
        baiduMap.showInfoWindow(mInfoWindow);//显示info窗口
	}
	
	/**
	 * 按钮监听
	 */
	public void bindAction(){
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MosqueMapActivity.this.finish();
			}
		});
		
		mapAim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Centres the map on the last accepted fix. currentLatLng stays null until the
				// listener accepts one.
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(currentLatLng);
				baiduMap.animateMapStatus(msu);
			}
		});
	}
	
	@Override
	public void connectLayouts() {
			// The Baidu SDK is initialized before setContentView inflates the layout that holds
			// the MapView.
			SDKInitializer.initialize(getApplicationContext());
			setContentView(R.layout.place_mosque_map_activity);
			mMapView = (MapView) findViewById(R.id.bmapView);
			this.ibBack = (ImageButton) findViewById(R.id.mosque_map_activity_back_ib);
			this.mapAim = (ImageButton) findViewById(R.id.place_map_aim);
			this.titleLable = (TextView) findViewById(R.id.mosque_map_activity_title_label);
			this.descriptInfoNameLabel = (TextView) findViewById(R.id.mosque_description_info_name_label);
			this.descriptInfoAddressLabel = (TextView) findViewById(R.id.mosque_description_info_address_label);
			this.descriptInfoDistanceLabel = (TextView) findViewById(R.id.mosque_description_info_distance_label);
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending distance and reveal tasks so that they cannot touch the views or the
		// client after destruction.
		handler.removeCallbacksAndMessages(null);
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
		mMapView.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including the first, resumes the map and makes it visible 100 ms later.
		// This undoes the INVISIBLE set in onCreate.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mMapView.onResume();
				mMapView.setVisibility(View.VISIBLE);
			}
		}, 100);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}



}
