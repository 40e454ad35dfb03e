/*
 * Shows the name, address and description of one mosque passed in the intent extras. It opens
 * MosqueMapActivity at that mosque when a network is available. onCreate stores the extras before
 * super.onCreate and fills the labels after it, because the label fields are assigned in
 * connectLayouts. The coordinates read here are only forwarded to the map screen.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class PlaceMosquesDescriptionActivity extends BasicLogicActivity {

	private ImageButton ibBack;
	private TextView mosqueDescriptionLabel;
	private TextView mosqueNameLable;
	private TextView mosqueAddressLabel;
	private String mosqueName;
	private String mosqueAddress;
	private String mosqueDescription;
	private double latitude;
	private double longitude;
	private LinearLayout mosqueLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activityName = "Mosque_Detail_Page";
		
		// Missing coordinates default to 0.0, and jumpMap forwards them unchanged.
		Intent intent = this.getIntent();
		this.mosqueName = intent.getStringExtra("name");
		this.mosqueAddress = intent.getStringExtra("address");
		this.mosqueDescription = intent.getStringExtra("description");
		this.latitude = intent.getDoubleExtra("latitude",0.00);
		this.longitude = intent.getDoubleExtra("longitude", 0.00);
		
		super.onCreate(savedInstanceState);
		
		this.setMosquesDescriptionContent();
	}
	
	
	//按钮监听
	@Override
	public void bindActions() {
		this.ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlaceMosquesDescriptionActivity.this.finish();
			}
		});
		
		this.mosqueLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	@Override
	public void connectLayouts() {
		setContentView(R.layout.place_mosques_description_activity);
		this.mosqueDescriptionLabel = (TextView) findViewById(R.id.place_mosques_description_activity_label);
		this.mosqueNameLable = (TextView) findViewById(R.id.place_mosques_description_activity_title_label);
		this.mosqueAddressLabel = (TextView) findViewById(R.id.place_mosques_description_activity_mosqueAddress_label);
		this.ibBack = (ImageButton) findViewById(R.id.place_mosques_description_activity_back_button);
		this.mosqueLocation = (LinearLayout) findViewById(R.id.mosque_location_ll);
	}
	
	/**
	 * 判断网络是否可用
	 * @return
	 */
	private boolean checkNetConnect(){
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts; its connection state is not examined.
        if (networkInfo != null) {  
            return true;
        }else{
        	return false;
        }
	}
	
	/**
	 * 进入地图以mark方式显示清真寺位置
	 */
	public void jumpMap(View view){
		// Takes a View so it can serve as a layout onClick handler. Without a network it only
		// shows a centred toast.
		if(this.checkNetConnect()){
			Intent intent = new Intent(PlaceMosquesDescriptionActivity.this,MosqueMapActivity.class );
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("name", mosqueName);
			intent.putExtra("address", mosqueAddress);
			this.startActivity(intent);
			
		}else{
			Toast toast = Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 更改清真寺的详细介绍
	 */
	private void setMosquesDescriptionContent() {
		
		// A description equal to this placeholder string counts as no data, so a greyed fixed text
		// is shown instead.
		if("——".equals(this.mosqueDescription)){
			this.mosqueDescriptionLabel.setTextColor(getResources().getColor(R.color.gray));

			
			this.mosqueDescriptionLabel.setText("           暂无数据");
			this.mosqueNameLable.setText(this.mosqueName);
			this.mosqueAddressLabel.setText(this.mosqueAddress);
		}else{
			// Other descriptions get one leading space. The name and address are set the same way
			// in both branches.
			this.mosqueDescriptionLabel.setText(" " + this.mosqueDescription);
			this.mosqueNameLable.setText(this.mosqueName);
			this.mosqueAddressLabel.setText(this.mosqueAddress);
		}
		
	}
}
