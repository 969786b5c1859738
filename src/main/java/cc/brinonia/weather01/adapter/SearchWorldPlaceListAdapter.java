/*
 * Feeds a list of Region items into a list view using rowdata_search_world_place rows: the name on
 * the first line and, on the second, region2 and region3 joined by " - ". Rows offered back by the
 * list view are reused, and a null entry leaves a row untouched.
 */
package cc.brinonia.weather01.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.brinonia.weather01.R;
import cc.brinonia.weather01.SearchWorldPlaceList;
import cc.brinonia.weather01.object.Region;

import java.util.ArrayList;

public class SearchWorldPlaceListAdapter extends ArrayAdapter<Region> {
	public String TAG_CLA = getClass().getSimpleName();

	private SearchWorldPlaceList mMain;
	private ArrayList<Region> regionList;
	private ArrayList<Region> list;
    private Context con;
    private LayoutInflater inflater;

	public SearchWorldPlaceListAdapter(SearchWorldPlaceList main, int textViewResourceId, ArrayList<Region> items) {
        super(main,textViewResourceId, items);
		mMain = main;
		this.regionList = items;
        con = main;
        list = items;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.rowdata_search_world_place, null);
		}
		Region region = regionList.get(position);
		if (region != null) {
			TextView resionName = (TextView) view.findViewById(R.id.RegionName);
			resionName.setText(region.name);

			TextView resionName2 = (TextView) view.findViewById(R.id.RegionName2);
			// Empty parts are left out, so region2 "A" and region3 "B" give "A - B", "A" alone
			// gives "A", "B" alone gives " - B", and both empty give an empty line.
			String str = "";
			if(!region.region2.equals("")) {
				str += region.region2;
			}
			if(!region.region3.equals("")) {
				str += " - " + region.region3;
			}
			resionName2.setText(str);
		}
		return view;
    }
}
