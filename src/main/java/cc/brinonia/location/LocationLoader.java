/*
 * Finds the device position once per startListener call by listening to the GPS and network
 * providers in parallel, then reports to the listener given at construction. A fix arriving in
 * onLocationChanged, or the timer firing timeover after timeOverSec seconds, leads to end(). end()
 * stops all updates, reverse-geocodes lat/lng into locationName and calls onLocationChanged on the
 * listener. timeover calls onTimeOver instead when no fix can be found. Results are then read
 * through the getters, and isChecking is true while a lookup is running.
 */
package cc.brinonia.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocationLoader<T extends ILocationListener> implements LocationListener {
	
	/**
	 * Runtime simple class name, used as a prefix in log lines.
	 */
	public String TAG_CLA = this.getClass().getSimpleName();

	private Context context;
	private T mMain;
	private LocationManager locationManager, locationManagerN;
	private Location location;	//GPS
	private Location locationN;	//NETWORK (WIFI・MOBILE)
	/**
	 * Set by startListener for each provider enabled at start; onLocationChanged uses them to
	 * decide which fix it waits for.
	 */
	private boolean isGPS_OK, isNETWORK_OK; 
	/**
	 * Set once a fix from that provider arrives during this lookup; timeover reads
	 * isNETWORK_Loaded to fall back to locationN.
	 */
	private boolean isGPS_Loaded, isNETWORK_Loaded;
	private Timer timer;
	/**
	 * Timeout in seconds, read only when startListener schedules the timer, so setTimeOverSec
	 * affects the next lookup only.
	 */
	private int timeOverSec = 15;
	private String locationName = "";
	/**
	 * Coordinates chosen by the last completed lookup; they stay 0 until one succeeds.
	 */
	private double lat = 0, lng = 0;	
	private String usingProvider = "";
	private boolean _isChecking = false;

	public LocationLoader(Context con, T listener) {
		context = con;
		mMain = listener;	//コンストラクタでイベントを受け取るクラスを設定
	}
	
	public String getUsingProvider() {
		return usingProvider;
	}
	
	public void setUseLocationName(boolean b) {
	}
	
	
	/**
	 * Resets the per-lookup flags, registers this object for updates from each enabled provider
	 * with no minimum time or distance, and arms the timeout; the provider argument is only stored
	 * for getUsingProvider.
	 */
	public void startListener(String provider) {
		boolean gpsSetting = chkGpsService();
		usingProvider = provider;
		
		_isChecking = true;
		isGPS_OK = false;
		isNETWORK_OK = false;
		isGPS_Loaded = false;
		isNETWORK_Loaded = false;
		//gpsが有効な場合
		if (gpsSetting) {
			// GPS is registered only if the secure setting lists it and the manager also reports
			// it enabled.
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isGPS_OK = true;
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
		}
		locationManagerN = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManagerN.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			isNETWORK_OK = true;
			locationManagerN.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}

		Log.i("WeatherJapan01", TAG_CLA + ":startListener:GPS/NETWORK:" + isGPS_OK + "/" + isNETWORK_OK);

		// With no provider to listen to, it cleans up and reports failure synchronously, before
		// startListener returns.
		if (!isGPS_OK && !isNETWORK_OK) {
			// gps・networkともに使用できない場合の処理
			if (timer != null) timer.cancel();
			if (locationManager != null) locationManager.removeUpdates(this);
			if (locationManagerN != null) locationManagerN.removeUpdates(this);
			_isChecking = false;
			mMain.onTimeOver();
		} else {
			// タイムアウトを監視するTimerを定義する
			final Handler handler = new Handler();
			// The Handler is created on the calling thread, so the daemon timer's task posts
			// timeover back to that thread instead of running it on the timer thread; with the
			// default 15 s the delay is 15 * 1000 = 15000 ms.
			timer = new Timer(true);
			// タイムアウト処理を一定時間後に呼び出す
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// タイムアウト発生時の処理
							timeover();
						}
					});
				}
			}, timeOverSec * 1000);
		}
	}
	
	/**
	 * Cancels a running lookup without notifying the listener.
	 */
	public void stopListener() {
		if (timer != null) timer.cancel();
		if (locationManager != null) locationManager.removeUpdates(this);
		if (locationManagerN != null) locationManagerN.removeUpdates(this);
		_isChecking = false;
	}
	
	/**
	 * Runs when no accepted fix arrived in time; it picks a fallback position or reports
	 * onTimeOver, then releases the timer and the updates in every case.
	 */
	private void timeover() {
		Log.i("WeatherJapan01", TAG_CLA + ":timeover:");
		if (mMain != null) {
			Date today = new Date();
			long nowLong = today.getTime();
			if (locationManagerN != null) {
				// Last-known fixes are read for both providers even if they were not listened to.
				// A GPS fix counts as fresh when it is younger than 10 * 60 * 1000 = 600000 ms: at
				// now = 1000000, a fix stamped 500000 passes because 500000 > 400000.
				Location l = locationManagerN.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Location lN = locationManagerN.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// 10分以内のGPS位置情報を優先する
				if (l != null && l.getTime() > (nowLong - (10 * 60 * 1000))) {
					lat = l.getLatitude();
					lng = l.getLongitude();
					end();
				} else if (isNETWORK_Loaded) {
					// The next choice is a network fix received during this lookup, then the newer
					// of the two last-known fixes with ties going to GPS, then whichever one
					// exists.
					lat = locationN.getLatitude();
					lng = locationN.getLongitude();
					end();
				} else if (l != null && lN != null) {
					if (l.getTime() >= lN.getTime()) {
						lat = l.getLatitude();
						lng = l.getLongitude();
						end();
					} else {
						lat = lN.getLatitude();
						lng = lN.getLongitude();
						end();
					}
				} else if (l != null) {
					lat = l.getLatitude();
					lng = l.getLongitude();
					end();
				} else if (lN != null) {
					lat = lN.getLatitude();
					lng = lN.getLongitude();
					end();
				} else {
					mMain.onTimeOver();
				}
			} else {
				mMain.onTimeOver();
			}
		}
		// Repeats end()'s cleanup so that the failure paths also stop updates and clear the
		// checking flag.
		if (timer != null) timer.cancel();
		if (locationManager != null) locationManager.removeUpdates(this);
		if (locationManagerN != null) locationManagerN.removeUpdates(this);
		_isChecking = false;
	}
	
	// GPS 設定チェック
	private boolean chkGpsService() {
		// True when the allowed-providers setting string contains the GPS provider name at any
		// position.
		String gps = Settings.Secure.getString(context.getContentResolver(),
		Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// GPSプロバイダーが有効になっているかチェック
		return (gps.indexOf(LocationManager.GPS_PROVIDER, 0) >= 0);
	}

	  /**
     * 地名の取得
     *
     * @param latitude　緯度
     * @param longitude 経度
     * @return 地名を返す　取得に失敗した場合は null を返す
     */
    private String getLocationName(double latitude, double longitude) {
        // Asks for up to five Japanese-locale results and uses only the first; it returns null on
        // IOException or a null list, and an empty string when the list is empty.
        Geocoder geoCoder = new Geocoder(context, Locale.JAPAN);
        String fname = "";
        List<Address> list_address = null;
        try {
        	list_address = geoCoder.getFromLocation(latitude, longitude, 5);
        } catch (IOException e) {
			return null;
		}
        if (list_address == null) {
        	fname = null;
        } else if (!list_address.isEmpty()) {
            Address address = list_address.get(0);	//該当する地名から任意のものを取得
            StringBuffer strbuf = new StringBuffer();
            for (int i = 0; ; i++){
                String buf = address.getAddressLine(i);
                if (buf == null) break;
   				strbuf.append("address.getAddressLine(" + i + "):" + buf + "\n");
            }
			// Concatenates every address line except one fixed value, with no separator between
			// them.
			for (int i = 0; address.getAddressLine(i) != null; i++){
				if (!address.getAddressLine(i).toString().equals("\ufffd\ufffd\ufffd{"))
					fname = fname + address.getAddressLine(i).toString() + "";
            }
        }
        return fname;
    }

    public void setTimeOverSec(int sec) {
    	timeOverSec = sec;
    }

    //最後に取得した位置情報を取得する(取得できない場合はnullが返る)
	public Location getLastLocation() {
		// Prefers GPS whenever its manager was created in startListener, which happens only when
		// the GPS setting was on.
		if (locationManager != null) {
			return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else if (locationManagerN != null) {
			return locationManagerN.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} else {
			return null; 
		}
	}
	
	public Location getLocation() {
		return location;
	}
	
	public Location getLocationN() {
		return locationN;
	}
	
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public String getLocationName() {
		return locationName;
	}
	
	public void gotoGPSSetting() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(intent);
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		Log.i("WeatherJapan01", TAG_CLA + ":onLocationChanged:" + loc.getProvider());
		// Any provider other than GPS is treated as the network fix.
		if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			isGPS_Loaded = true;
			location = loc;
		} else {
			isNETWORK_Loaded = true;
			locationN = loc;
		}

		
		//gps・networkともに使用できる場合はgpsの取得を待つ
		if (isGPS_OK && isNETWORK_OK) {
			// With both providers on, a network fix is only stored; the lookup finishes on the GPS
			// fix, or timeover later falls back to the stored network fix.
			if (isGPS_Loaded) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				end();
			}
			
		} else if (isGPS_OK) {
			if (isGPS_Loaded) {
				//locationが取得出来た
				lat = location.getLatitude();
				lng = location.getLongitude();
				end();
			}
			
		} else if (isNETWORK_OK && isNETWORK_Loaded) {
			//gpsが使用できずnetworkで取得できた
			lat = locationN.getLatitude();
			lng = locationN.getLongitude();
			end();
		}
		
	}

	/**
	 * Stops the timer and the updates before geocoding, so no further fix or timeout arrives
	 * during the geocoder call; _isChecking is cleared only after the listener returns, so
	 * isChecking is still true inside its onLocationChanged.
	 */
	private void end() {
		if (timer != null) timer.cancel();
		if (locationManager != null) locationManager.removeUpdates(this);
		if (locationManagerN != null) locationManagerN.removeUpdates(this);
		String name = getLocationName(lat, lng);
		// A failed reverse lookup leaves an empty name rather than null.
		locationName = (name != null) ? name : "";
		if (mMain != null) {
			mMain.onLocationChanged();
		}
		_isChecking = false;
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	public boolean isChecking() {
		return _isChecking;
	}
}
