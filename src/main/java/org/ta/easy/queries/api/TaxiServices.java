/*
 * Requests the list of taxi services from the brand server, optionally near a position, and
 * reports the parsed result to a listener. The constructor builds the URL and hands it to getQuery
 * right away. The base class then calls onParse with a response, or onError on failure. The
 * mTimeOut flag links these callbacks: once onError has run, a later onParse reports a timeout
 * instead of parsing.
 */
package org.ta.easy.queries.api;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.BuildConfig;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class TaxiServices extends OkAsyncQuery {
	private static final String TAG = "TaxiServices";
	private boolean mTimeOut;
	private final OnTaxiServiceTaskListener mListener;

	public interface OnTaxiServiceTaskListener {
		void onSuccess(List<TaxiService> list);

		void onError(ServerFails fails);

		void onCacheRead();
	}

	public TaxiServices(LatLng position, OnTaxiServiceTaskListener listener) {
		mTimeOut = false;
		mListener = listener;
		// The URL takes the configured domain, the path /taxi_list/<BRAND> and the parameters
		// get_taxi_list=1&json_view=1. The lat and lng parameters are added only when a position
		// is given.
		final Uri.Builder builder = Uri.parse(BuildConfig.BRAND_DOMAIN)
				.buildUpon()
				.encodedPath(String.format("/taxi_list/%s", BuildConfig.BRAND))
				.appendQueryParameter("get_taxi_list", "1")
				.appendQueryParameter("json_view", "1");
		if (position != null) {
			builder.appendQueryParameter("lat", String.valueOf(position.latitude))
					.appendQueryParameter("lng", String.valueOf(position.longitude));
		}
		String path = builder.build().toString();
		Log.e(TAG, path);
		getQuery(path);
	}

	@Override
	protected void onParse(ResponseBody body, String response, String ext, int code) {
		// A flag set by onError takes the same path as a missing body, so both reach the listener
		// as HTTP_TIMEOUT.
		if (mTimeOut || response == null) {
			if (mListener != null) {
				mListener.onError(ServerFails.HTTP_TIMEOUT);
			}
			return;
		}
		List<TaxiService> list = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("taxi_list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					list.add(new TaxiService(array.getJSONObject(i)));
				}
				// An empty taxi_list array ends here without calling any listener method.
				if (mListener == null || list.isEmpty()) {
					return;
				}
				mListener.onSuccess(list);
			} else if (mListener != null) {
				mListener.onError(ServerFails.SERVER_ERROR);
			}
		} catch (JSONException e) {
			if (mListener != null) {
				mListener.onError(ServerFails.SERVER_ERROR);
			}
		}
	}

	@Override
	public void onError(IOException e, int code) {
		mTimeOut = true;
		if (mListener != null) {
			// A code outside 200 to 300, such as 404, maps to HTTP_OTHER. A failure with a code
			// inside that range, such as 200, maps to SERVER_ERROR.
			if (code < 200 || code > 300) {
				mListener.onError(ServerFails.HTTP_OTHER);
			} else {
				mListener.onError(ServerFails.SERVER_ERROR);
			}
			// Runs after every error report from this method, whichever fault type was sent.
			mListener.onCacheRead();
		}
	}
}
