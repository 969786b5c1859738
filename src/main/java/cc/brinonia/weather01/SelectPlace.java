/*
 * Shows places from DataBaseAccess.PLACES as a two-level list: rows whose second column is "0"
 * become groups, and the rows after them become their children. Tapping a child looks up that
 * place, and a dialog lists it followed by the entries PlaceList returns for it. Choosing a dialog
 * entry puts its number in the result extra "placeNo" and closes the activity.
 */
package cc.brinonia.weather01;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPlace extends ExpandableListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("WeatherJapan01","SelectPlace:onCreate");
	    super.onCreate(savedInstanceState);

	    List<String> group = new ArrayList<String>();
	    List<List<List<String>>> child = new ArrayList<List<List<String>>>();

	    // The database is set up before PLACES is read here and before the dialog looks places up
	    // by number.
	    DataBaseAccess.createDataBase(SelectPlace.this);
	    String[][] allPlaces = DataBaseAccess.PLACES;
	    int prefNo = -1;
	    // Rows must be ordered group first, then its children; a non-"0" row before any "0" row
	    // would index the child list with -1 and throw.
	    for(int i=0;i<allPlaces.length;i++){
	    	// "0" の行は都道府県（グループ）、それ以外はその配下の市区町村
	    	if(allPlaces[i][1].equals("0")){
	    		group.add(allPlaces[i][0]);
	    		prefNo++;
	    		child.add(new ArrayList<List<String>>());
	    	}else{
	    		// Each child entry holds [name, place number, third column], so index 1 is what
	    		// the click handler later parses.
	    		child.get(prefNo).add(new ArrayList<String>());
	    		child.get(prefNo).get(child.get(prefNo).size()-1).add(allPlaces[i][0]);	//name
	    		child.get(prefNo).get(child.get(prefNo).size()-1).add(allPlaces[i][1]);	//place no
	    		child.get(prefNo).get(child.get(prefNo).size()-1).add(allPlaces[i][2]);
	    	}
	    }

	    // データを groupData と childData に格納
	    List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();
	    List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
	    // Groups and children are converted to maps for SimpleExpandableListAdapter; only TITLE is
	    // shown, while VALUE carries the place number for the click.
	    for (int i = 0; i < group.size(); i++) {
	      Map<String, Object> cur = new HashMap<String, Object>();
	      cur.put("TITLE", group.get(i));
	      groupData.add(cur);
	      List<Map<String, Object>> childDataItem = new ArrayList<Map<String, Object>>();
	      for (int j = 0; j < child.get(i).size(); j++) {
	        Map<String, Object> curChild = new HashMap<String, Object>();
	        curChild.put("TITLE", child.get(i).get(j).get(0));
	        curChild.put("VALUE", child.get(i).get(j).get(1));
	        childDataItem.add(curChild);
	      }
	      childData.add(childDataItem);
	    }

	    // Expandable-List に ListAdapter を割り当て
	    SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
	      this,
	      groupData,
	      android.R.layout.simple_expandable_list_item_1,
	      new String[] {"TITLE"},
	      new int[] {android.R.id.text1},
	      childData,
	      android.R.layout.simple_expandable_list_item_1,
	      new String[] {"TITLE"},
	      new int[] {android.R.id.text1}
	    );
	    setListAdapter(adapter);

	    // Expandable-List の子要素にクリックリスナーを設定
	    ExpandableListView listView = getExpandableListView();
	    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	      @Override
	      public boolean onChildClick(
	        ExpandableListView parent,
	        View v,
	        int groupPosition,
	        int childPosition,
	        long id
	      ) {
	        // 押された要素から Object を取得
	        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
	        // The adapter hands back the same map built for this position above, so VALUE holds
	        // the child's place number string.
	        Map<String, Object> childAt = (Map<String, Object>)adapter.getChild(groupPosition, childPosition);
	        // 地点番号から市区町村選択ダイアログを表示
	        showPlaceDialog((Integer.valueOf(childAt.get("VALUE").toString())));
	        // Returning false leaves the click unconsumed, so default list handling still runs.
	        return false;
	      }
	  });
	}
	private void showPlaceDialog(int no){
		Log.i("WeatherJapan01","showPlaceDialog:"+no);
		// Only indexes 1 and 2 of the lookup result are used, as the label and number of the first
		// dialog entry.
		String placeText[] =DataBaseAccess.getPlaceTextAndPrefFromPlaceNo(no);
		ArrayList<String[]> places = PlaceList.getPlaceListFromPlaceText(placeText);
		final ArrayList<String[]> placeList = new ArrayList<String[]> ();
		// Stored as [number, label], the same layout as the PlaceList entries, so index 0 is
		// always the number and index 1 the label.
		String[] first = {placeText[2],placeText[1]};
		placeList.add(first);
		for(int i=0;i<places.size();i++){
			placeList.add(places.get(i));
		}
		final CharSequence[] items = new CharSequence[placeList.size()];
		// For three entries X, Y, Z the items read "X", " - Y", " - Z", marking the later ones as
		// belonging under the first.
		for(int i=0;i<placeList.size();i++){
			if(i==0){
				items[i] = placeList.get(i)[1];
			}else{
				items[i] = " - "+placeList.get(i)[1];
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("市区町村の選択");
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int item) {
    	    	// Items were built in placeList order, so the tapped index maps straight to its
    	    	// entry.
    	    	setPlaceNo(Integer.valueOf(placeList.get(item)[0]));
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
	}    
	private void setPlaceNo(int no){
		Intent intent = new Intent(this,Setting.class);
		// 送りたい値をIntent#putExtra()で関連づける
		intent.putExtra("placeNo", no);
		// Activity#setResult()で返す結果を格納する
		setResult(Common.RESULTCODE_SELECTED_PLACE, intent);
		// Finishing right after setResult delivers the chosen number to the activity that started
		// this one.
		finish();		
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

}
