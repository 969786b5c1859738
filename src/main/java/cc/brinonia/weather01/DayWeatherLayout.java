/*
 * Builds a centered view for one day: a horizontal LinearLayout holding a gray TableLayout of
 * three rows. Each row holds four nested TableRows that serve as cells. The first row's cells get
 * white labels for four six-hour ranges; the second and third rows are built with cells but no
 * content. The gray table background shows through 1-pixel cell padding and so draws the grid
 * lines between and around the white cells.
 */
package cc.brinonia.weather01;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class DayWeatherLayout {

	/**
	 * Builds a new, unattached view tree on each call; the caller must add the returned layout to
	 * a parent. Every view is created with the given Context.
	 */
	public static View createLayout(DayWeather dayWeather, Context con) {
		
		// lparam1 makes the outer layout full width with an 8-pixel bottom margin; lparam4 lets
		// the table shrink to its content so it can be centered.
		LinearLayout.LayoutParams lparam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lparam4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lparam1.bottomMargin = 8;

		LinearLayout.LayoutParams lparamHour = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparamHour.rightMargin = 10;
		lparamHour.leftMargin = 10;

		LinearLayout dayLayout = new LinearLayout(con);
		dayLayout.setLayoutParams(lparam1);
		dayLayout.setGravity(Gravity.CENTER);

		TableLayout todayTableLayout = new TableLayout(con);
		todayTableLayout.setGravity(Gravity.CENTER);
		// This gray is what shows through the cell padding as grid lines.
		todayTableLayout.setBackgroundColor(Color.GRAY);
		todayTableLayout.setLayoutParams(lparam4);
		
		TableRow todayRow1 = new TableRow(con);
		TableRow todayRow2 = new TableRow(con);
		TableRow todayRow3 = new TableRow(con);
		
		TableRow todayRow1_1 = new TableRow(con);
		TableRow todayRow1_2 = new TableRow(con);
		TableRow todayRow1_3 = new TableRow(con);
		TableRow todayRow1_4 = new TableRow(con);
		todayRow1.setOrientation(LinearLayout.HORIZONTAL);
		todayRow1.addView(todayRow1_1);
		todayRow1.addView(todayRow1_2);
		todayRow1.addView(todayRow1_3);
		todayRow1.addView(todayRow1_4);
		// Each cell pads left and top by 1 and only the last also pads right, so neighbouring
		// cells are separated by a single 1-pixel gap rather than two.
		todayRow1_1.setPadding(1, 1, 0, 0);
		todayRow1_2.setPadding(1, 1, 0, 0);
		todayRow1_3.setPadding(1, 1, 0, 0);
		todayRow1_4.setPadding(1, 1, 1, 0);
		TableRow todayRow2_1 = new TableRow(con);
		TableRow todayRow2_2 = new TableRow(con);
		TableRow todayRow2_3 = new TableRow(con);
		TableRow todayRow2_4 = new TableRow(con);
		todayRow2.setOrientation(LinearLayout.HORIZONTAL);
		todayRow2.addView(todayRow2_1);
		todayRow2.addView(todayRow2_2);
		todayRow2.addView(todayRow2_3);
		todayRow2.addView(todayRow2_4);
		todayRow2_1.setPadding(1, 1, 0, 0);
		todayRow2_2.setPadding(1, 1, 0, 0);
		todayRow2_3.setPadding(1, 1, 0, 0);
		todayRow2_4.setPadding(1, 1, 1, 0);
		TableRow todayRow3_1 = new TableRow(con);
		TableRow todayRow3_2 = new TableRow(con);
		TableRow todayRow3_3 = new TableRow(con);
		TableRow todayRow3_4 = new TableRow(con);
		todayRow3.setOrientation(LinearLayout.HORIZONTAL);
		todayRow3.addView(todayRow3_1);
		todayRow3.addView(todayRow3_2);
		todayRow3.addView(todayRow3_3);
		todayRow3.addView(todayRow3_4);
		// The bottom row also pads its bottom edge by 1, which closes the grid at the foot of the
		// table.
		todayRow3_1.setPadding(1, 1, 0, 1);
		todayRow3_2.setPadding(1, 1, 0, 1);
		todayRow3_3.setPadding(1, 1, 0, 1);
		todayRow3_4.setPadding(1, 1, 1, 1);
		todayTableLayout.addView(todayRow1);
		todayTableLayout.addView(todayRow2);
		todayTableLayout.addView(todayRow3);
		
		todayRow1.setGravity(Gravity.CENTER);
		todayRow2.setGravity(Gravity.CENTER);
		todayRow3.setGravity(Gravity.CENTER);
		
		// setTextSize(float) is in scaled pixels, while setPadding is in raw pixels, so the
		// 15-pixel side padding does not scale with the font.
		TextView hourText1 = new TextView(con);
		hourText1.setText(" 0 - 6 ");
		hourText1.setTextColor(Color.BLACK);
		hourText1.setTextSize(12);
		hourText1.setBackgroundColor(Color.WHITE);
		hourText1.setGravity(Gravity.CENTER);
		hourText1.setPadding(15, 0, 15, 0);
		todayRow1_1.addView(hourText1);

		TextView hourText2 = new TextView(con);
		hourText2.setText(" 6 - 12");
		hourText2.setTextColor(Color.BLACK);
		hourText2.setTextSize(12);
		hourText2.setBackgroundColor(Color.WHITE);
		hourText2.setGravity(Gravity.CENTER);
		hourText2.setPadding(15, 0, 15, 0);
		todayRow1_2.addView(hourText2);

		TextView hourText3 = new TextView(con);
		hourText3.setText("12 - 18");
		hourText3.setTextColor(Color.BLACK);
		hourText3.setTextSize(12);
		hourText3.setBackgroundColor(Color.WHITE);
		hourText3.setGravity(Gravity.CENTER);
		hourText3.setPadding(15, 0, 15, 0);
		todayRow1_3.addView(hourText3);

		TextView hourText4 = new TextView(con);
		hourText4.setText("18 - 24");
		hourText4.setTextColor(Color.BLACK);
		hourText4.setTextSize(12);
		hourText4.setBackgroundColor(Color.WHITE);
		hourText4.setGravity(Gravity.CENTER);
		hourText4.setPadding(15, 0, 15, 0);
		todayRow1_4.addView(hourText4);

		dayLayout.addView(todayTableLayout);
		
		return dayLayout;
	}
	
}
