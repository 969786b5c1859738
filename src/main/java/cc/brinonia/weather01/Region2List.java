/*
 * Lists the second-level regions inside the first-level region named in the intent, and the title
 * shows that parent's name. Region2ListLoader fetches the rows, with the parent id sent as text.
 * Tapping a row opens Region3List when the row's exist flag is set; otherwise it goes straight to
 * RegionPlaceList with region3 set to -1 and an empty name. Both targets receive the ids and names
 * collected so far. A RESULTCODE_SELECTED_PLACE result from either is returned as this activity's
 * result before it finishes, which passes the choice back toward Region1List.
 */
package cc.brinonia.weather01;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.brinonia.weather01.adapter.Region2ListAdapter;
import cc.brinonia.weather01.loader.Region2ListLoader;
import cc.brinonia.weather01.object.Region;

import java.util.ArrayList;

public class Region2List extends Activity {
	public String TAG_CLA = this.getClass().getSimpleName();
	private ArrayList<Region>		regionList;
	private Region2ListLoader		loader;
	private ProgressDialog			dialog;
	private Region2ListAdapter		adapter;
	private int appWidgetId			= -1;
	/**
	 * Id of the parent region; it is 0 when the intent lacks it, and that 0 is still sent to the
	 * loader.
	 */
	private int region1				= 0;
	private String region1_name		= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Find the widget id from the intent. 
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	appWidgetId		= extras.getInt("appWidgetId", 0);
	    	region1			= extras.getInt("region1", 0);
	    	region1_name	= extras.getString("region1_name");
	    }
	    
		// APIレベルが11より小さい場合、タイトルバーを非表示にする。
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		setContentView(R.layout.region2_list);

		// APIレベルが11以上の場合、隠れているボタンが出現する1pxのレイアウトを非表示にする。
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			LinearLayout actionBar = (LinearLayout) findViewById(R.id.ActionBar);
			actionBar.setVisibility(View.GONE);
		}

		TextView placeListText = (TextView) findViewById(R.id.PlaceListText);
		String place = region1_name;
		placeListText.setText(place);

		
		// A list kept from before a configuration change is shown again without reloading.
		Object data = getLastNonConfigurationInstance();
		if (data==null) {
			load();
		} else {
			regionList = (ArrayList<Region>) data;
			createList();
		}
	}

	private void load() {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("Loading...");
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
		dialog.show();
		loader = new Region2ListLoader(this, this);
		// The parent id follows the endpoint address as text; for example, region1 = 13 is sent as
		// "13".
		loader.execute("http://www.weather-service.example/works/weatherjapan/load_region2_list.php", ""+region1);
	}

	/**
	 * Safe to call twice, because both fields are nulled once they have been handled; it runs on
	 * dialog cancel and in onDestroy.
	 */
	private void cancel() {
		if (loader!=null) {
			loader.cancel(true);
			loader = null;
		}
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void onLoadRegionList(ArrayList<Region> objList) {
		// 地域リストを格納
		this.regionList = objList;

		// ダイアログを閉じる。
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
		// リストを表示する
		createList();
	}

	private void createList() {
		ListView listView = (ListView) findViewById(R.id.RegionListView);

		adapter = new Region2ListAdapter(this, R.layout.rowdata_region2, regionList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				gotoRegion3(position);
			}
		});
	}

	/**
	 * The exist flag on the tapped Region decides whether a third level is shown. The -1 region3
	 * tells RegionPlaceList that no third-level region was chosen, and it passes "-1" on to its
	 * loader.
	 */
	private void gotoRegion3(int position) {
		Intent intent = null;

		if (regionList.get(position).exist) {
			intent = new Intent(this, Region3List.class);
		} else {
			intent = new Intent(this, RegionPlaceList.class);
			intent.putExtra("region3",					-1);
			intent.putExtra("region3_name",				"");
		}
		// Applies to both targets, so the extras added below reach whichever activity was chosen.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		intent.putExtra("appWidgetId",				appWidgetId);
		intent.putExtra("region1",					region1);
		intent.putExtra("region1_name",				region1_name);
		intent.putExtra("region2",					regionList.get(position).id);
		intent.putExtra("region2_name",				regionList.get(position).name);

		startActivityForResult(intent, Common.REQUESTCODE_SETTING_WORLD);
	}
	/**
	 *  戻っている時呼ばれる。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULTCODE_SELECTED_PLACE keep this list on screen.
		if (requestCode == Common.REQUESTCODE_SETTING_WORLD) {
			if (resultCode == Common.RESULTCODE_SELECTED_PLACE) {
				// Set the result to OK
				setResult(Common.RESULTCODE_SELECTED_PLACE, data);
				
				// finish.
				finish();
			}
		}
	}
	
	/**
	 * Returns a new list of the same Region objects, or null before any load so the next instance
	 * fetches again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (regionList == null) {
			return null;
		}
    	ArrayList<Region> temp = new ArrayList<Region>();
    	for (int i=0; i<regionList.size(); i++) {
    		temp.add(regionList.get(i));
    	}
    	return temp;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancel();
	}
}
