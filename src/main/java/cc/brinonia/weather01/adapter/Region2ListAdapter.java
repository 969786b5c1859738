/*
 * Feeds a list of Region items into a list view, showing each one's name in a rowdata_region2 row.
 * regionList and list both refer to the items given to the constructor, which ArrayAdapter also
 * receives.
 */
package cc.brinonia.weather01.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.brinonia.weather01.R;
import cc.brinonia.weather01.Region2List;
import cc.brinonia.weather01.object.Region;

import java.util.ArrayList;

public class Region2ListAdapter extends ArrayAdapter<Region> {
	public String TAG_CLA = getClass().getSimpleName();

	private Region2List mMain;
	private ArrayList<Region> regionList;
	private ArrayList<Region> list;
    private Context con;
    private LayoutInflater inflater;

	public Region2ListAdapter(Region2List main, int textViewResourceId, ArrayList<Region> items) {
        super(main,textViewResourceId, items);
		mMain = main;
		this.regionList = items;
        con = main;
        list = items;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is a row the list view offers for reuse; only when it is null is a new row
		// inflated.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.rowdata_region2, null);
		}
		Region region = regionList.get(position);
		// A null entry skips setting the text, so the row keeps whatever it showed.
		if (region != null) {
			TextView resionName = (TextView) view.findViewById(R.id.RegionName);
			resionName.setText(region.name);
		}
		return view;
    }
}
