/*
 * Finds places by keyword instead of walking through the region levels. Nothing loads at start.
 * Each press of the search button sends the keyword, if it has at least two characters, to
 * SearchWorldPlaceListLoader while a cancelable progress dialog is shown. The results fill a list.
 * Tapping a row returns that place's id, name and code plus its three region names with
 * RESULTCODE_SELECTED_PLACE and finishes at once, with no confirmation step. The last result list
 * is kept across configuration changes, so a rotation keeps it without searching again.
 */
package cc.brinonia.weather01;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.brinonia.weather01.adapter.SearchWorldPlaceListAdapter;
import cc.brinonia.weather01.loader.SearchWorldPlaceListLoader;
import cc.brinonia.weather01.object.Region;

import java.util.ArrayList;

public class SearchWorldPlaceList extends Activity {
	public String TAG_CLA = this.getClass().getSimpleName();
	private ArrayList<Region>		regionList;
	private SearchWorldPlaceListLoader	loader;
	private ProgressDialog			dialog;
	private SearchWorldPlaceListAdapter adapter;
	private int appWidgetId			= -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Find the widget id from the intent. 
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	appWidgetId = extras.getInt("appWidgetId", 0);
	    }
	    
		// APIレベルが11より小さい場合、タイトルバーを非表示にする。
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		setContentView(R.layout.search_place_list);

		// APIレベルが11以上の場合、隠れているボタンが出現する1pxのレイアウトを非表示にする。
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			LinearLayout actionBar = (LinearLayout) findViewById(R.id.ActionBar);
			actionBar.setVisibility(View.GONE);
		}

		// 検索ボタンのリスナーをセット。
		Button searchBtn = (Button) findViewById(R.id.SearchBtn);
		searchBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		
		Object data = getLastNonConfigurationInstance();
		// Unlike the region lists, no load starts when nothing was retained; the list stays empty
		// until a search.
		if (data!=null) {
			regionList = (ArrayList<Region>) data;
			createList();
		}
	}

	private void search() {
		EditText keywordText = (EditText) findViewById(R.id.KeywordText);
		String keyword = keywordText.getText().toString();
		
		Log.i("WeatherJapan01", TAG_CLA + ":search:keyword:" + keyword);
		
		// Shorter keywords are dropped without any message: "a" does nothing, while "ab" starts a
		// load.
		if (keyword.length() >= 2) {
			load(keyword);	
		}
	}

	/**
	 * Each search puts a new dialog and loader into the fields, so cancel() acts only on the
	 * latest pair.
	 */
	private void load(String keyword) {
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
		loader = new SearchWorldPlaceListLoader(this, this);
		loader.execute("http://www.weather-service.example/works/weatherjapan/search_place_list.php", keyword);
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
	
	/**
	 * Replaces any earlier results, so the list always shows only the latest search.
	 */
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

		adapter = new SearchWorldPlaceListAdapter(this, R.layout.rowdata_search_world_place, regionList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				gotoSetting(position);
			}
		});
	}

	/**
	 * The result intent has no target and serves only as data for the caller's onActivityResult.
	 */
	private void gotoSetting(int position) {
    	Intent intent = new Intent();

		intent.putExtra("appWidgetId",		appWidgetId);

		// Region names come from the Region's own region1 to region3 fields, because no level was
		// walked here; no region ids are added, so the caller receives names only.
		intent.putExtra("region1_name",		regionList.get(position).region1);
		intent.putExtra("region2_name",		regionList.get(position).region2);
		intent.putExtra("region3_name",		regionList.get(position).region3);
		
		intent.putExtra("place",			regionList.get(position).id);
		intent.putExtra("place_name",		regionList.get(position).name);
		intent.putExtra("place_code",		regionList.get(position).code);
		
		// OK
		setResult(Common.RESULTCODE_SELECTED_PLACE, intent);
		
		// finish.
		finish();
	}
	
	/**
	 * Returns a new list holding the same Region objects, or null before the first search
	 * completes.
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
