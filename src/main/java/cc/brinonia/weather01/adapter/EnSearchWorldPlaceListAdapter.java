/*
 * Feeds a list of EnPlaceData into a list view, one rowdata_search_world_place row per item, with
 * name1 on the first text line and name2 on the second.
 */
package cc.brinonia.weather01.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.brinonia.weather01.EnSearchWorldPlaceList;
import cc.brinonia.weather01.R;
import cc.brinonia.weather01.object.EnPlaceData;

import java.util.ArrayList;

public class EnSearchWorldPlaceListAdapter extends ArrayAdapter<EnPlaceData> {
	public String TAG_CLA = getClass().getSimpleName();

	private EnSearchWorldPlaceList mMain;
	private ArrayList<EnPlaceData> list;
    private Context con;
    private LayoutInflater inflater;

	public EnSearchWorldPlaceListAdapter(EnSearchWorldPlaceList main, int textViewResourceId, ArrayList<EnPlaceData> items) {
        super(main,textViewResourceId, items);
        mMain = main;
        con = main;
        list = items;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is a row the list view offers for reuse; only when it is null is a new row
		// inflated, with no parent, and then returned for the list to attach.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.rowdata_search_world_place, null);
		}
		EnPlaceData placeData = list.get(position);
		// A null entry leaves both texts of the row untouched.
		if (placeData != null) {
			TextView resionName = (TextView) view.findViewById(R.id.RegionName);
			resionName.setText(placeData.name1);

			TextView resionName2 = (TextView) view.findViewById(R.id.RegionName2);
			resionName2.setText(placeData.name2);
		}
		return view;
    }
}
