/*
 * Finds the device's current location, lists up to five nearby weather places as radio buttons and
 * returns the chosen place number to the calling activity. onCreate either rebuilds the list from
 * state carried across a configuration change, or shows a loading view and starts a LocationLoader
 * on "gps". The loader then calls onLocationChanged, which gets candidates from
 * PlaceList.nearPlace and builds the list, or onTimeOver, which offers a retry over "network".
 * onPause and onResume stop and restart a lookup that is still running.
 */
package cc.brinonia.weather01;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.brinonia.location.ILocationListener;
import cc.brinonia.location.LocationLoader;

public class SettingMyPlace extends Activity implements ILocationListener {
	public String TAG_CLA = getClass().getSimpleName();

	private int appWidgetId = -1;

	private LocationLoader<SettingMyPlace> locationLoader;
	/**
	 * Candidate place numbers as strings, nearest first. createLayout reads indices 0 to 5, so it
	 * needs at least six entries, and each radio button's id is its index here.
	 */
	private String[] placeTextId;

	private String ln;
	private int placeNo;
	/**
	 * True only between an onPause that stopped a running lookup and the next onResume.
	 */
	private boolean isPausedChecking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// ウィジェットIDを取得
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// 以前の値を取得
		boolean isDataExist = false;
		// Non-null after a configuration change such as rotation; it holds the KeepObjects built
		// in onRetainNonConfigurationInstance, so the lookup need not run again.
		Object data = getLastNonConfigurationInstance();
		if(data != null) {
			KeepObjects obj = (KeepObjects)data;
			// A null list means the previous instance had no result yet, so a fresh lookup starts
			// below.
			if(obj.placeTextId != null) {
				placeTextId = obj.placeTextId;
				ln = obj.ln;
				createLayout();
				isDataExist = true;
			}
		}

		// 取得されていない場合
		if(!isDataExist) {
			// Must come before setContentView, which the framework enforces with an exception; it
			// enables the title-bar spinner used throughout.
			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

			// ロードビュー
			setContentView(R.layout.setting_myplace_loading);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				LinearLayout actionBar = (LinearLayout)findViewById(R.id.ActionBar);
				actionBar.setVisibility(View.GONE);
			}

			// ステート
			this.setProgressBarIndeterminateVisibility(true);

			TextView loadTextView = (TextView)findViewById(R.id.LoadingText);
			loadTextView.setText("現在地を取得しています...");
			loadTextView.setTextColor(Color.BLACK);
			TextView locTextView = (TextView)findViewById(R.id.LoadingAttentionText);
			locTextView.setText("少し時間がかかる場合があります。\n建物内、地下では取得できない場合があります。");
			locTextView.setTextColor(Color.RED);

			// 現在地取得
			locationLoader = new LocationLoader<SettingMyPlace>(this, this);
			locationLoader.startListener("gps");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.setProgressBarIndeterminateVisibility(false);
		// A location check stopped here starts again in onResume.
		if(locationLoader != null) {
			// Read before stopListener so that what gets recorded is the state of the lookup while
			// it was still running.
			isPausedChecking = locationLoader.isChecking();
			locationLoader.stopListener();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isPausedChecking) {
			isPausedChecking = false;
			this.setProgressBarIndeterminateVisibility(true);
			// getUsingProvider gives the provider in use when paused, so a lookup already switched
			// to network resumes on network.
			locationLoader.startListener(locationLoader.getUsingProvider());
		}
	}

	// 現在地が取れたら候補を検索する
	public void onLocationChanged() {
		// Called by the loader once a fix arrives; it keeps the place name for the header and
		// finds nearby candidates before building the list.
		this.setProgressBarIndeterminateVisibility(false);

		double lat = locationLoader.getLat();
		double lng = locationLoader.getLng();
		ln = locationLoader.getLocationName();

		// 近いところを検索する
		placeTextId = PlaceList.nearPlace(ln, lat, lng);

		createLayout();
	}

	private void createLayout() {
		setContentView(R.layout.setting_myplace);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LinearLayout actionBar = (LinearLayout)findViewById(R.id.ActionBar);
			actionBar.setVisibility(View.GONE);
		}

		// 地名・住所
		if(ln == "")
			ln = "住所・地名は取得できませんでした。";
		TextView locTextView = (TextView)findViewById(R.id.LocationText);
		locTextView.setText("現在地：" + ln);
		locTextView.setTextColor(Color.BLACK);

		// ラジオボタン＋天気候補地点
		final RadioGroup myPlaceRadioGroup = (RadioGroup)findViewById(R.id.MyPlaceRadioGroup);
		// text01 heads the list; text02 is added right after the first radio button, so the
		// nearest place stands apart from the others.
		TextView text01 = new TextView(this);
		text01.setText("一番近い候補");
		text01.setTextColor(Color.BLACK);
		TextView text02 = new TextView(this);
		text02.setText("その他の候補");
		text02.setTextColor(Color.BLACK);
		myPlaceRadioGroup.addView(text01);

		// 候補地点のリスト表示（1-5件まで）
		int num = 0;
		// Walks at most six entries and stops once five buttons exist; later entries equal to
		// entry 0 are skipped so the nearest place isn't listed twice. Example:
		// {12,12,30,41,55,60} adds 12, skips the second 12, adds 30, 41, 55 and 60, then breaks
		// with num at 5.
		for(int i = 0; i < 6; i++) {
			int placeNo = -1;
			if(i == 0) {
				// 1番目は空でなければOK
				if(placeTextId[i] != "") {
					placeNo = Integer.valueOf(placeTextId[i]);
					num++;
				}
			} else {
				// 2番目以降は1番目が-1でなく、かつ1番目と一致していない場合
				if(placeTextId[0] != "-1" && !placeTextId[i].equals(placeTextId[0])) {
					placeNo = Integer.valueOf(placeTextId[i]);
					num++;
				}
			}
			if(placeNo != -1) {
				RadioButton radio1 = new RadioButton(this);
				// The button id is the array index, which the OK handler uses to look the place
				// number up again.
				radio1.setId(i);
				String[] placeText = DataBaseAccess.getPlaceTextFromPlaceNo(placeNo);
				radio1.setText(placeText[0] + " " + placeText[1]);
				radio1.setTextColor(Color.BLACK);
				myPlaceRadioGroup.addView(radio1);
				// num is 1 only right after the first button is added, so that button is checked
				// by default and the other-candidates heading goes just below it.
				if(num == 1) {
					myPlaceRadioGroup.check(i); // 1番目にチェックを入れる
					myPlaceRadioGroup.addView(text02);
				}
			}
			if(num >= 5)
				break;
		}

		// OKボタン
		Button okBtn = (Button)findViewById(R.id.OkBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The place number goes back under the extra "placeNo" with result code 20001.
				// With no candidate nothing is checked (-1), so the screen closes without a result.
				if(myPlaceRadioGroup.getCheckedRadioButtonId() == -1) {
					finish();
					return;
				}
				placeNo = Integer.valueOf(placeTextId[myPlaceRadioGroup.getCheckedRadioButtonId()]);
				Intent resultValue = new Intent(SettingMyPlace.this, Setting.class);
				resultValue.putExtra("placeNo", placeNo);
				setResult(Common.RESULTCODE_SELECTED_PLACE, resultValue);
				finish();
			}
		});
		okBtn.setVisibility(View.VISIBLE);

	}

	public void onTimeOver() {
		// Called by the loader when no fix arrives in time. Only a GPS failure asks about the
		// network; if the network also times out, just the failure text remains.
		this.setProgressBarIndeterminateVisibility(false);
		TextView loadTextView = (TextView)findViewById(R.id.LoadingText);
		loadTextView.setText("取得できませんでした。");
		if(locationLoader.getUsingProvider().equals("gps")) {
			// GPSから取得できない場合、ネットワークを使うかを聞く
			this.setProgressBarIndeterminateVisibility(false);
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(SettingMyPlace.this);
			gsDialog.setTitle("GPSから取得できませんでした。");
			gsDialog.setMessage("ネットワークを使用して位置情報を取得しますか？\n（精度が落ちます）");
			gsDialog.setPositiveButton(" ネットワークから取得する ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					locationLoader.startListener("network");
					setProgressBarIndeterminateVisibility(true);
					TextView loadTextView = (TextView)findViewById(R.id.LoadingText);
					if(loadTextView != null)
						loadTextView.setText("現在地を取得中しています...");
				}
			}).create().show();
		}
	}

	// 前回の値を保存
	public Object onRetainNonConfigurationInstance() {
		// setData copies the array, so the next instance gets its own list; a null list stays null
		// and makes onCreate start a fresh lookup.
		KeepObjects obj = new KeepObjects();
		obj.setData(ln, placeTextId);
		return obj;
	}

	public class KeepObjects {
		public String ln;
		public String[] placeTextId;

		public void setData(String _ln, String[] _placeTextId) {
			ln = _ln;
			if(_placeTextId != null) {
				placeTextId = new String[_placeTextId.length];
				for(int i = 0; i < _placeTextId.length; i++)
					placeTextId[i] = _placeTextId[i];
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
