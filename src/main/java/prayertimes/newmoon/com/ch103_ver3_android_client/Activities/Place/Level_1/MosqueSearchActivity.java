/*
 * Searches a local SQLite mosque table by name and lists the matches. A search starts from the
 * search button, or from the keyboard's send, done or Enter action. startSearch rejects an empty
 * key, loadMosqueData runs a LIKE query and turns each row into a map, and the results go to a
 * MosqueInfoAdapter along with the user's last saved position. Tapping a row passes that row's
 * fields to PlaceMosquesDescriptionActivity and closes this screen. The adapter and the item click
 * handler share the maps field, so a row position indexes straight into it.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.MosqueInfoAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class MosqueSearchActivity extends BasicLogicActivity {

	private ImageButton searchIb;
	private ImageButton deleteIb;
	private EditText et;
	private ListView listView;
	private TextView cancleLable;
	/**
	 * Holds the results of the latest search. Each map has the "name", "address" and "description"
	 * strings and a "latLng" LatLng. It is null until the first search with a non-empty key.
	 */
	private List<Map<String,Object>> maps;
	private LatLng currentLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * 开始搜索
	 * @param searcKey
	 */
	private void startSearch(String searcKey){
		// Only the exact empty string is rejected; a key made of spaces is searched as typed.
		if("".equals(searcKey)){
			Toast.makeText(this,R.string.input_content_null_tip, Toast.LENGTH_SHORT).show();
		}else{
			this.maps = loadMosqueData(searcKey);
			if(this.maps.size()>0){
				HashMap<String, Double> latestLocation = UserSettings.getLatestLocation(this);
				double lat = latestLocation.get("latitude");
				double lng = latestLocation.get("longitude");
				// A saved coordinate of exactly 0 on either axis counts as no saved position, and
				// a fixed fallback point is used instead.
				if(lat == 0.00 || lng == 0.00){
					
					currentLatLng = new LatLng(34.214540,108.885570);
				}else{
					currentLatLng = new LatLng(lat,lng);
				}
				
				MosqueInfoAdapter adapter = new MosqueInfoAdapter(MosqueSearchActivity.this,currentLatLng,this.maps);
				// When a search finds nothing, the list keeps its earlier adapter while maps
				// becomes empty. The item click handler's size check then ignores taps.
				listView.setAdapter(adapter);
			}else{
				Toast.makeText(this, R.string.no_search_result, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 读取数据库
	 * @param searcKey
	 * @return
	 */
	private List<Map<String,Object>> loadMosqueData(String searcKey){
		String dataBasePath = UserConfigurations.MosqueDatabasePath(this);
		SQLiteDatabase db =  SQLiteDatabase.openOrCreateDatabase(dataBasePath,null);
		List<Map<String,Object>> maps = new ArrayList<>();
		// The key is bound as a parameter and wrapped in %, so "al" matches any name containing
		// "al". A % or _ in the key still acts as a LIKE wildcard.
		Cursor cursor = db.rawQuery("select * from mosques where name like ?", new String[]{"%"+searcKey+"%"});
		if(cursor!=null){
			while(cursor.moveToNext()){
				// Columns are read by position: 1 latitude, 2 longitude, 3 name, 4 address and 5
				// description; column 0 is not read. Coordinates are stored as text and parsed, so
				// a non-numeric value throws NumberFormatException.
				String latitudeStr = cursor.getString(1);
				String longitudeStr = cursor.getString(2);
				String mosqueName = cursor.getString(3);
				String mosqueAddress = cursor.getString(4);
				String description = cursor.getString(5);
				
				double lat = Double.parseDouble(latitudeStr);
				double lng = Double.parseDouble(longitudeStr);
				LatLng latLng = new LatLng(lat, lng);
				Map<String,Object> map = new HashMap<>();
				map.put("name", mosqueName);
				map.put("address", mosqueAddress);
				map.put("latLng", latLng);
				map.put("description", description);
				maps.add(map);
			}
		}
		
		if(cursor!=null){
			cursor.close();
		}
		// The database is opened and closed for each search, so nothing is held between searches.
		db.close();
		return maps;
	}
	
	@Override
	public void bindActions() {
		searchIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String searchKey = et.getText().toString();
				startSearch(searchKey);
				hintKbTwo();
			}
		});
		deleteIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				et.getText().clear();
			}
		});
		et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
			}
		});
		
		//进行搜索操作的时候调用此处
		et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				//判断是否是发送键、完成键或回车键
				if(actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)){
					String searchKey = et.getText().toString();
					startSearch(searchKey);
					hintKbTwo();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still follows.
				return false;
			}
		});
		
		cancleLable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MosqueSearchActivity.this.finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MosqueSearchActivity.this,PlaceMosquesDescriptionActivity.class);//设置跳转参数
				
				// position indexes maps directly. This works because the adapter was built from
				// the same list in the same order.
				if(maps.size()>0){
					String mosqueName = maps.get(position).get("name").toString();
					intent.putExtra("name", mosqueName);
					String mosqueAddress = maps.get(position).get("address").toString();
					intent.putExtra("address", mosqueAddress);
					LatLng latLng = (LatLng) maps.get(position).get("latLng");
					double lat = latLng.latitude;
					double lng = latLng.longitude;
					intent.putExtra("latitude", lat);
					intent.putExtra("longitude", lng);
					String description = maps.get(position).get("description").toString();
					intent.putExtra("description", description);
					startActivity(intent);
					// Finishing here means that leaving the description screen skips back past the
					// search screen.
					MosqueSearchActivity.this.finish();
				}
				
			}
		});
	}
	
	@Override
	public void connectLayouts() {
		setContentView(R.layout.place_mosque_search_activity);
		this.searchIb = (ImageButton) findViewById(R.id.mosque_search_activity_container_search_ib);
		this.deleteIb = (ImageButton) findViewById(R.id.mosque_search_activity_delete_ib);
		this.et = (EditText) findViewById(R.id.mosque_search_activity_editText);
		this.cancleLable = (TextView) findViewById(R.id.mosque_search_activity_cancle_label);
		this.listView = (ListView) findViewById(R.id.listView);
	}
	
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when the input method is active and a focused view with a
		// window token exists.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
