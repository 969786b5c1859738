/*
 * Lists the third-level regions under the first- and second-level regions from the intent, and
 * passes the chosen one, with all ids and names, to RegionPlaceList. When a fresh load returns no
 * regions, it skips its own list and opens RegionPlaceList at once with region3 set to -1. It then
 * finishes itself when that screen returns without a place, so going back lands on Region2List
 * rather than on an empty list. A RESULTCODE_SELECTED_PLACE result is returned unchanged as this
 * activity's result before it finishes.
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

import cc.brinonia.weather01.adapter.Region3ListAdapter;
import cc.brinonia.weather01.loader.Region3ListLoader;
import cc.brinonia.weather01.object.Region;

import java.util.ArrayList;

public class Region3List extends Activity {
	public String TAG_CLA = this.getClass().getSimpleName();
	private ArrayList<Region>		regionList;
	private Region3ListLoader		loader;
	private ProgressDialog			dialog;
	private Region3ListAdapter		adapter;
	private int appWidgetId			= -1;
	private int region1				= 0;
	private String region1_name		= "";
	private int region2				= 0;
	private String region2_name		= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Find the widget id from the intent. 
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	// Each id falls back to 0 and each name to null when its key is missing.
	    	appWidgetId		= extras.getInt("appWidgetId", 0);

	    	region1			= extras.getInt("region1", 0);
	    	region1_name	= extras.getString("region1_name");

	    	region2			= extras.getInt("region2", 0);
	    	region2_name	= extras.getString("region2_name");
	    }
	    
		// APIレベルが11より小さい場合、タイトルバーを非表示にする。
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		setContentView(R.layout.region3_list);

		// APIレベルが11以上の場合、隠れているボタンが出現する1pxのレイアウトを非表示にする。
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			LinearLayout actionBar = (LinearLayout) findViewById(R.id.ActionBar);
			actionBar.setVisibility(View.GONE);
		}

		TextView placeListText = (TextView) findViewById(R.id.PlaceListText);
		// The title joins the names with " -> ", so "A" and "B" give "A -> B"; an empty or missing
		// second name leaves just "A".
		String place = region1_name;
		if (region2_name!=null && !region2_name.equals("")) {
			place += " -> "+region2_name;
		}
		placeListText.setText(place);

		
		// A retained list, even an empty one, goes straight to createList, so the jump to
		// RegionPlaceList happens only after a fresh load.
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
		loader = new Region3ListLoader(this, this);
		// Both parent ids are sent as text, region1 first and then region2.
		loader.execute("http://www.weather-service.example/works/weatherjapan/load_region3_list.php", ""+region1, ""+region2);
	}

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
		
		// An empty result means the second-level region has no subdivisions, so the place list
		// opens directly with the -1 marker.
		if (regionList.size()==0) {
			// もし地域が無い場合は、いきなり地点リストを表示する。
			gotoRegionPlace(-1);
		} else {
			// リストを表示する
			createList();
		}
	}

	private void createList() {
		ListView listView = (ListView) findViewById(R.id.RegionListView);

		adapter = new Region3ListAdapter(this, R.layout.rowdata_region3, regionList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				gotoRegionPlace(position);
			}
		});
	}

	/**
	 * A position of -1 means that no third-level region exists; the intent then carries region3 -1
	 * and an empty name instead of reading regionList.
	 */
	private void gotoRegionPlace(int position) {
    	Intent intent = new Intent(this, RegionPlaceList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		intent.putExtra("appWidgetId",				appWidgetId);
		intent.putExtra("region1",					region1);
		intent.putExtra("region1_name",				region1_name);
		intent.putExtra("region2",					region2);
		intent.putExtra("region2_name",				region2_name);

		if (position==-1) {
			intent.putExtra("region3",				-1);
			intent.putExtra("region3_name",			"");
		} else {
			intent.putExtra("region3",				regionList.get(position).id);
			intent.putExtra("region3_name",			regionList.get(position).name);
		}

		startActivityForResult(intent, Common.REQUESTCODE_SETTING_WORLD);
	}
	/**
	 *  実行結果を受け取る
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Common.REQUESTCODE_SETTING_WORLD) {
			if (resultCode == Common.RESULTCODE_SELECTED_PLACE) {
				// Set the result to OK
				setResult(Common.RESULTCODE_SELECTED_PLACE, data);

				// finish
				finish();
			} else {
				// With an empty list this screen has nothing to show, so backing out of the place
				// list also closes it.
				if (regionList==null || regionList.size()==0) {
					// もし地域が無い場合は「戻る」を押された時、本Activityも閉じる。
					finish();
				}
			}
		} else {
			// Results from other request codes follow the same rule and close this screen when it
			// has no regions.
			if (regionList==null || regionList.size()==0) {
				// もし地域が無い場合は「戻る」を押された時、本Activityも閉じる。
				finish();
			}
		}
	}
	
	/**
	 * Returns a new list holding the same Region objects, or null before a load completes.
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
