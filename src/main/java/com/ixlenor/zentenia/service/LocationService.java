package com.ixlenor.zentenia.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.model.SimpleReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the signed-in student's position (GPS or network) at most every INTERVAL, at once after a login
 * ("isFirstUpload"), keeps it in the preferences "lat"/"lon"/"address" and posts GET_ADDRESS, then
 * UPLOAD_POSITION when the server took it.
 */
public class LocationService extends Service implements LocationListener {

	private static final String TAG = LocationService.class.getSimpleName();
	private static final long INTERVAL = 5 * 60 * 1000;
	private LocationManager lm;
	private long lastUpload;

	@Override
	public void onCreate() {
		super.onCreate();
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				lm.requestLocationUpdates(provider, INTERVAL, 0, this);
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
			} catch (RuntimeException e) {// no such provider, or no location permission
				LogUtil.e(TAG, provider + ": " + e);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		SharedPreferences sp = MyApplication.getInstance().getPreference();
		UserBean user = MyApplication.getInstance().getUserInfo();
		if (user == null) {// signed out
			stopSelf();
			return;
		}
		long now = System.currentTimeMillis();
		if (!sp.getBoolean("isFirstUpload", false) && now - lastUpload < INTERVAL) {
			return;
		}
		lastUpload = now;
		String lat = "" + location.getLatitude(), lon = "" + location.getLongitude(), address = "";
		try {
			List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				address = list.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "" + e);
		}
		sp.edit().putString("lat", lat).putString("lon", lon).putString("address", address).putBoolean("isFirstUpload", false).commit();
		EventBus.getDefault().post(new BusEvent(EventConstat.GET_ADDRESS));
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getId());
		params.put("latitude", lat);
		params.put("longitude", lon);
		params.put("address", address);
		params.put("time", TimeUtils.timeFormat(now, "yyyy-MM-dd HH:mm:ss"));
		HttpRequestHelper.getInstance().postStringRequest(NetConstant.uploadPosition, params, new ObjectAsyncHttpHandler<SimpleReq>(SimpleReq.class, TAG) {
			@Override
			public void onSuccess(SimpleReq result) {
				if (result.replyCode == NetConstant.RESULT_OK) {
					EventBus.getDefault().post(new BusEvent(EventConstat.UPLOAD_POSITION));
				}
			}

			@Override
			public void onFailure(Exception ex) {
				LogUtil.e(TAG, "" + ex);
			}
		});
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		lm.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
