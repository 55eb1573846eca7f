/*
 * Sends form-encoded string requests through one static Volley queue, created from the context of
 * the first request. getJsonString drops unusable entries from the parameters and posts them.
 * getJsonByMethod wraps the caller's NewResponseListener: a success passes the raw body through,
 * and any error becomes a fixed failure message. Each request is tagged with its URL, so
 * cancelRequest can cancel every pending request for that URL.
 */
package com.alvara.automaster.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class NetUtils {

	public static RequestQueue queue = null;
	public static String sessionID = "";

	

	public static void getJsonString(final Context context, final String url, final Map<String, String> params,
			final NewResponseListener newResponseListener) {
		
		// params must be non-null because its keys are iterated. For example, {"a":"1","b":null}
		// posts only a=1.
		Map<String, String> newParams = new HashMap<String, String>();
		for (String key : params.keySet()) {
			String value = params.get(key);
			if (value == null || TextUtils.isEmpty(key)) {
				continue;
			}
			newParams.put(key, value);
		}
		getJsonByMethod(Request.Method.POST, context, url, newParams, newResponseListener);
	}

	static int count=0;
	public static void getJsonByMethod(int method, final Context context, final String url, final Map<String, String> params,
			final NewResponseListener newResponseListener) {

		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				newResponseListener.onSuccessResponse(response);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(error);
				// The VolleyError is only logged; the listener always gets the same message with
				// false.
				newResponseListener.onErrorResponse("获取信息失败", false);
			}
		};

		StringRequest request = new StringRequest(method, url, responseListener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				LogUtil.e("url:" + url);
				LogUtil.e("params:" + String.valueOf(params));
				// Null params are sent as an empty form body.
				return params == null ? new HashMap<String, String>() : params;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// A 10-second timeout with 0 retries, so the 2.0 backoff multiplier is never
				// applied.
				return new DefaultRetryPolicy(10000, 0, 2.0f);
			}
		};
		// The URL tag is what cancelRequest matches on.
		request.setTag(url);
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		LogUtil.e("请求数=="+count);
		queue.add(request);

	}

	public static void cancelRequest(Context context, final String url) {
		// Returns early when there is nothing to cancel, including when no request has ever
		// created the queue.
		if (context == null || TextUtils.isEmpty(url) || queue == null) {
			return;
		}
		RequestQueue.RequestFilter requestFilter = new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {
				boolean isApply = false;
				// Matches by URL equality, so all queued requests to that URL are cancelled
				// whatever their parameters.
				if (url.equals(request.getTag())) {
					isApply = true;
					LogUtil.e("cancleRequest:" + url);
				} else {
					LogUtil.e("cancleAll:" + url);
				}
				return isApply;
			}

		};
		queue.cancelAll(requestFilter);
	}

	public static interface NewResponseListener {

		void onSuccessResponse(String result);

		void onErrorResponse(String error, boolean success);

	}
}
