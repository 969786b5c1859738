/*
 * Shows the top level of a region hierarchy as a list. Region1ListLoader fetches it from a remote
 * endpoint while a cancelable progress dialog is shown, and onLoadRegionList stores the result,
 * closes the dialog and builds the ListView. Tapping a row opens Region2List for a result. When a
 * place chosen further down comes back with RESULTCODE_SELECTED_PLACE, the same intent becomes
 * this activity's result and it finishes. A loaded list is kept across configuration changes, so a
 * rotation does not fetch it again.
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

import cc.brinonia.weather01.adapter.Region1ListAdapter;
import cc.brinonia.weather01.loader.Region1ListLoader;
import cc.brinonia.weather01.object.Region;

import java.util.ArrayList;

public class Region1List extends Activity {
	public String TAG_CLA = this.getClass().getSimpleName();
	private ArrayList<Region>		regionList;
	private Region1ListLoader		loader;
	private ProgressDialog			dialog;
	private Region1ListAdapter		adapter;
	/**
	 * Stays -1 only when the launching intent has no extras; if extras exist without this key, it
	 * becomes 0.
	 */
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
		
		setContentView(R.layout.region1_list);

		// APIレベルが11以上の場合、隠れているボタンが出現する1pxのレイアウトを非表示にする。
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			LinearLayout actionBar = (LinearLayout) findViewById(R.id.ActionBar);
			actionBar.setVisibility(View.GONE);
		}

		TextView placeListText = (TextView) findViewById(R.id.PlaceListText);
		String place = "地域を選んでください。";
		placeListText.setText(place);

		
		// Non-null only when a previous instance handed over its list from
		// onRetainNonConfigurationInstance; then the list is rebuilt with no new download and no
		// progress dialog.
		Object data = getLastNonConfigurationInstance();
		if (data==null) {
			load();
		} else {
			regionList = (ArrayList<Region>) data;
			createList();
		}
	}

	/**
	 * The dialog is opened before the loader starts so that cancelling the dialog can stop the
	 * request through cancel().
	 */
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
		loader = new Region1ListLoader(this, this);
		loader.execute("http://www.weather-service.example/works/weatherjapan/load_region1_list.php");
	}

	/**
	 * Nulling both fields makes a second call do nothing; this method runs from the dialog's
	 * cancel listener and again from onDestroy.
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
	
	/**
	 * Public so that the loader, which is given this activity, can deliver the fetched list.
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

		adapter = new Region1ListAdapter(this, R.layout.rowdata_region1, regionList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				gotoRegion2(position);
			}
		});
	}

	/**
	 * The row position indexes regionList directly, so the adapter must keep the list's order.
	 */
	private void gotoRegion2(int position) {
    	Intent intent = new Intent(this, Region2List.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		intent.putExtra("appWidgetId", appWidgetId);
		intent.putExtra("region1", regionList.get(position).id);
		intent.putExtra("region1_name", regionList.get(position).name);

		startActivityForResult(intent, Common.REQUESTCODE_SETTING_WORLD);
	}
	/**
	 *  実行結果を受け取る
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code, such as the child closing without a choice, leaves this list open
		// for another pick.
		if (requestCode == Common.REQUESTCODE_SETTING_WORLD) {
			if (resultCode == Common.RESULTCODE_SELECTED_PLACE) {
				// Set the result to OK
				setResult(Common.RESULTCODE_SELECTED_PLACE, data);

				// finish
				finish();
			}
		}
	}
	
	/**
	 * Builds a new list holding the same Region objects; returns null when nothing has loaded, so
	 * the next instance loads again.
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
