/*
 * This is the last step of the region chain. It loads the places under the chosen regions and asks
 * the user to confirm a tapped place in a dialog. On OK it returns every region id and name, plus
 * the place's id, name and code, with RESULTCODE_SELECTED_PLACE, and then finishes. Each calling
 * list activity returns that intent in turn, so the data reaches whoever started the chain.
 * region3 can be -1 with an empty name when no third level was chosen.
 */
package cc.brinonia.weather01;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.brinonia.weather01.adapter.RegionPlaceListAdapter;
import cc.brinonia.weather01.loader.RegionPlaceListLoader;
import cc.brinonia.weather01.object.Region;

import java.util.ArrayList;

public class RegionPlaceList extends Activity {
	public String TAG_CLA = this.getClass().getSimpleName();
	private ArrayList<Region>		regionList;
	private RegionPlaceListLoader	loader;
	private ProgressDialog			dialog;
	private RegionPlaceListAdapter	adapter;
	private int appWidgetId			= -1;
	private int region1				= 0;
	private String region1_name		= "";
	private int region2				= 0;
	private String region2_name		= "";
	private int region3				= 0;
	private String region3_name		= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Find the widget id from the intent. 
	    Intent intent = getIntent();
	    // Any missing id falls back to 0 and any missing name to null; the title code below skips
	    // null and empty names.
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	appWidgetId		= extras.getInt("appWidgetId", 0);

	    	region1			= extras.getInt("region1", 0);
	    	region1_name	= extras.getString("region1_name");

	    	region2			= extras.getInt("region2", 0);
	    	region2_name	= extras.getString("region2_name");

	    	region3			= extras.getInt("region3", 0);
	    	region3_name	= extras.getString("region3_name");
	    }
	    
		// APIレベルが11より小さい場合、タイトルバーを非表示にする。
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		setContentView(R.layout.region_place_list);

		// APIレベルが11以上の場合、隠れているボタンが出現する1pxのレイアウトを非表示にする。
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			LinearLayout actionBar = (LinearLayout) findViewById(R.id.ActionBar);
			actionBar.setVisibility(View.GONE);
		}

		TextView placeListText = (TextView) findViewById(R.id.PlaceListText);
		// The title joins the names with " > " and skips empty or missing ones together with their
		// separator; for example, "X", "" and "Z" give "X > Z".
		String place = region1_name;
		if (region2_name!=null && !region2_name.equals("")) {
			place += " > ";
			place += region2_name;
		}
		if (region3_name!=null && !region3_name.equals("")) {
			place += " > ";
			place += region3_name;
		}
		placeListText.setText(place);

		
		// A list kept from a previous instance is redrawn without a new request.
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
		loader = new RegionPlaceListLoader(this, this);
		// All three ids are sent as text; region3 may be "-1" when no third-level region was
		// chosen.
		loader.execute("http://www.weather-service.example/works/weatherjapan/load_place_list.php", ""+region1, ""+region2, ""+region3);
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
	 * Public so that the loader, which receives this activity, can pass in the place list; the
	 * dialog is closed before the rows are built.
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

		adapter = new RegionPlaceListAdapter(this, R.layout.rowdata_region_place, regionList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// 設定ダイアログを表示する。
				onSelectPlace(position);
			}
		});
	}

	/**
	 * Only asks for confirmation: nothing is returned until OK is pressed, and CANCEL leaves the
	 * list open for another tap. The position is final so that the OK listener can read it later.
	 */
	private void onSelectPlace(final int position) {
		final LinearLayout dialogView = (LinearLayout) ((LayoutInflater) this .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.select_place_confirm_dialog, null);
		TextView place1Text	= (TextView) dialogView.findViewById(R.id.Place1Text);
		TextView place2Text	= (TextView) dialogView.findViewById(R.id.Place2Text);

		place1Text.setText(regionList.get(position).name);
		
		// The second line joins the lower region names with " - "; with region2_name "" and
		// region3_name "Z", the text is " - Z".
		String place2 = "";
		if (region2_name!=null && !region2_name.equals("")) {
			place2 += region2_name;
		}
		if (region3_name!=null && !region3_name.equals("")) {
			place2 += " - ";
			place2 += region3_name;
		}
		place2Text.setText(place2);

		AlertDialog.Builder	builder		= new AlertDialog.Builder(this);
		
		builder.setView(dialogView)
		.setTitle(R.string.settings_place_confirm)
		.setCancelable(true)
		.setPositiveButton("OK",  new DialogInterface.OnClickListener (){
			@Override
			public void onClick(DialogInterface dialog, int id) {
				gotoSetting(position);
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// do nothing.
		    }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A new Intent with no target, used only as result data for the caller's onActivityResult.
	 */
	private void gotoSetting(int position) {
    	Intent intent = new Intent();

		intent.putExtra("appWidgetId",		appWidgetId);
	
		intent.putExtra("region1",			region1);
		intent.putExtra("region1_name",		region1_name);
		intent.putExtra("region2",			region2);
		intent.putExtra("region2_name",		region2_name);
		intent.putExtra("region3",			region3);
		intent.putExtra("region3_name",		region3_name);
		
		// The place comes from the tapped row; the region fields are the values this activity
		// received in its intent.
		intent.putExtra("place",			regionList.get(position).id);
		intent.putExtra("place_name",		regionList.get(position).name);
		intent.putExtra("place_code",		regionList.get(position).code);
		
		// OK
		setResult(Common.RESULTCODE_SELECTED_PLACE, intent);
		
		// finish.
		finish();
	}
	
	/**
	 * Returns a new list of the same Region objects, or null before any load, so the next instance
	 * loads again.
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
