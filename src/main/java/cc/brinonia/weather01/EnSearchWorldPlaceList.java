/*
 * Lets the user type a place keyword, runs a place search on a background thread, lists the
 * matches and returns the tapped one to the calling activity as a result. The search button leads
 * to search, which needs at least two characters. search then calls load, which shows a cancelable
 * progress dialog and posts the loaded list back to the UI thread for createList. placeList and
 * adapter hold the current results, and gotoSetting reads placeList by row position, so it must be
 * the same list the adapter shows. The results are carried across configuration changes through
 * the retained non-configuration instance.
 */
package cc.brinonia.weather01;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.brinonia.weather01.adapter.EnSearchWorldPlaceListAdapter;
import cc.brinonia.weather01.object.EnPlaceData;

import java.util.ArrayList;

public class EnSearchWorldPlaceList extends Activity {
	public String TAG_CLA = this.getClass().getSimpleName();
	/**
	 * Stays -1 when the launching intent has no extras. Otherwise it is the caller's appWidgetId,
	 * or AppWidgetManager.INVALID_APPWIDGET_ID when that key is absent, and it is echoed back in
	 * the result.
	 */
	private int appWidgetId = -1;
    /**
     * Replaced in onCreate by the mode string resource and passed to the loader with each search.
     */
    private String lang = "en";
    private ArrayList<EnPlaceData> placeList;
    private EnSearchWorldPlaceListAdapter adapter;
    private ProgressDialog dialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Widget id passed by the caller
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
         appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // Below Honeycomb the window title is removed; on Honeycomb and later the layout's own
        // ActionBar row is hidden instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.en_search_place_list);
        lang = this.getString(R.string.mode);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// ActionBar
        	LinearLayout actionBar = (LinearLayout) findViewById(R.id.ActionBar);
        	actionBar.setVisibility(View.GONE);
        }
        
        final Button searchBtn = (Button)findViewById(R.id.SearchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	search();
            }
    	});
        
        // After a configuration change, the places kept by onRetainNonConfigurationInstance are
        // listed again.
        Object data = getLastNonConfigurationInstance();
        if (data != null) {
        	createList((ArrayList<EnPlaceData>) data);
        }
    }
    
    private void search() {
    	EditText keywordText = (EditText)findViewById(R.id.KeywordText);
    	String keyword = keywordText.getText().toString();
    	Log.i("WeatherJapan01", TAG_CLA + ":search:keyword:" + keyword);
    	
    	// Shorter input is ignored without feedback: "a" does nothing, while "ab" starts a search.
    	if (keyword.length() >= 2) {
    		this.load(keyword);
    	}
    }

    private void load(final String keyword) {
    	// Show a progress dialog while the place search runs in the background
        dialog = new ProgressDialog(this);
 		dialog.setIndeterminate(true);
 		dialog.setCancelable(true);
 		dialog.setMessage("Loading...");
 		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				cancel();
			}
		});
 		dialog.show();
 		
        // Created here on the UI thread, so the runnable posted to it runs there and can touch
        // views.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
            	final EnGeoLoader task = new EnGeoLoader();
                // The keyword is URI-encoded before it is handed over, so spaces and non-ASCII
                // text go out escaped.
                task.loadXML(Uri.encode(keyword), lang);
                
                handler.post(new Runnable() {
                    public void run() {
                    	createList(task.list);
                        
                        // The dialog may already be gone if the user cancelled. Cancelling only
                        // closes the dialog, and the results are still listed when they arrive.
                        if (dialog != null) {
                        	dialog.dismiss();
                        	dialog = null;
                        }
                        
                    }
                });
            }
        }).start();
    }
    
    private void cancel() {
    	if (dialog != null) {
     		dialog.dismiss();
    		dialog = null;
		}
    }

    /**
     * Replaces the whole list and adapter; each row tap passes its position to gotoSetting.
     */
    private void createList(ArrayList<EnPlaceData> list) {
    	this.placeList = list;
    	
    	ListView listView = (ListView)findViewById(R.id.RegionListView);
		adapter = new EnSearchWorldPlaceListAdapter(this, R.layout.rowdata_search_world_place, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoSetting(position);
			}
		});
    }

    // Returns the tapped place to the caller
    private void gotoSetting(int n) {
        final Intent intent = new Intent();
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("name1", placeList.get(n).name1);
        intent.putExtra("name2", placeList.get(n).name2);
        intent.putExtra("lat", placeList.get(n).lat);
        intent.putExtra("lng", placeList.get(n).lng);
        // The caller sees Common.RESULTCODE_SELECTED_PLACE rather than RESULT_OK, with the place's
        // names and coordinates as extras.
        setResult(Common.RESULTCODE_SELECTED_PLACE, intent);
        
        finish();
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
		// Hands back a copy of placeList, or an empty list when no search has finished, so the
		// recreated activity always receives a non-null list and shows it.
		ArrayList<EnPlaceData> list = new ArrayList<EnPlaceData>();
		if (placeList != null) {
			for (int i=0; i<placeList.size(); i++) {
				list.add(placeList.get(i));
			}
		}
        return list;
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing when the activity goes away.
        cancel();
    }

}
