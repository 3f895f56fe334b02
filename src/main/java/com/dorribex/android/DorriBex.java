/*
 * Sends GET and POST requests through HttpUtil without running them on the caller's stack: each
 * call posts a Runnable to IdsLingdo.sApiHandler, and the request runs when that handler runs the
 * task, reporting back through IxlavikCallback.
 */
package com.dorribex.android;

import com.ixlavik.lingdo.api.IdsLingdo;
import com.ixlavik.lingdo.lib.okhttp.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class DorriBex {

	public interface IxlavikCallback {
		public static final int RESULT_SUCCESS = 0;
		public static final int RESULT_ERROR = 1;
		public static final int RESULT_CANCEL = 2;

		public void onReslut(int result, String response);
	}

	/**
	 * The Runnable reads params only when it runs, so changes the caller makes to the map after
	 * this returns may be seen by the request; the same map fills two arguments of doGet.
	 */
	public static void get(final String url, final HashMap<String, Object> params, final IxlavikCallback callback) {

		IdsLingdo.sApiHandler.post(new Runnable() {

			@Override
			public void run() {
				HttpUtil.doGet(url, params, params, callback);
			}
		});
	}

	public static void post(final String url, final HashMap<String, Object> params, final IxlavikCallback callback) {

		IdsLingdo.sApiHandler.post(new Runnable() {
			@Override
			public void run() {
				// A fresh empty HashMap fills the third argument, while params fills both the
				// second and the fourth.
				HttpUtil.doPost(url, params, new HashMap(), params, callback);
			}
		});
	}

	public static Map<String, Object> getOAuthHeader(String url, String method, HashMap<String, ?> params) {
		return HttpUtil.getOAuthHeader(url, method, params);
	}

}
