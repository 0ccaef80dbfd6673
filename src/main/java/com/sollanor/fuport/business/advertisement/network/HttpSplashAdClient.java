/*
 * Performs blocking HTTP GET requests for splash ads: it fetches a JSON ad description, fires
 * tracking URLs and downloads resource files to disk. All three methods tag the request builder
 * through RequestExtensions.applyTag, run the call synchronously on the caller's thread, log any
 * failure, and return null or false instead of throwing. Downloads are first written to a ".tmp"
 * file next to the destination and then renamed into place, so the destination path only ever
 * receives a complete file.
 */
package com.sollanor.fuport.business.advertisement.network;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.ltcommon.extension.RequestExtensions;
import com.lm.components.networks.request.LoggingInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 获取开屏广告的一些信息
 */
public final class HttpSplashAdClient {

	private static final String TAG = "HttpSplashAdClient";
	/**
	 * Built once in the constructor and reused by every method, so all requests share its timeouts
	 * and its LoggingInterceptor.
	 */
	private OkHttpClient httpClient;

	public HttpSplashAdClient() {
		// Every call from this client shares these timeouts and goes through LoggingInterceptor.
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(20, TimeUnit.SECONDS)
				.readTimeout(40, TimeUnit.SECONDS)
				.writeTimeout(40, TimeUnit.SECONDS)
				.addInterceptor(new LoggingInterceptor())
				.build();
	}

	/**
	 * Returns the body parsed as a JSONObject. It returns null when the call throws, when the
	 * status is outside 200–299, when the body is absent, or when the body is not valid JSON.
	 */
	public final JSONObject loadAd(String url) {
		Logger.i(TAG, "load:" + url);
		JSONObject jsonObject = null;
		Response response;
		try {
			Request.Builder builder = new Request.Builder();
			RequestExtensions.applyTag(builder, "@faceu:5.5.4");
			Request request = builder.url(url).build();
			Call call = httpClient.newCall(request);
			// execute() blocks until the response headers arrive or a timeout fires. An invalid
			// URL rejected by url() is also caught here and gives null.
			response = call.execute();
		} catch (Exception ex) {
			Logger.e(TAG, "Exception on executeLoadAd, " + ex.getMessage());
			return null;
		}

		if (response == null) {
			Logger.e(TAG, "executeLoadAd no response");
			return null;
		}
		try {
			if (response.isSuccessful() && response.body() != null) {
				// string() reads the whole body into memory and closes it, so large payloads are
				// held in full before parsing.
				String body = response.body().string();
				jsonObject = new JSONObject(body);
			} else {
				Logger.e(TAG, "executeLoadAd http status: " + response.code());
			}
		} catch (Exception ex) {
			Logger.e(TAG, "JSONException while get response body, " + ex.getMessage());
		}
		return jsonObject;
	}

	/**
	 * Reports only whether the tracking request got a 2xx status. The body is never read.
	 */
	public final boolean sendTrack(String url) {
		Logger.i(TAG, "track:" + url);
		Response response;
		try {
			Request.Builder builder = new Request.Builder();
			RequestExtensions.applyTag(builder, "@faceu:5.5.4");
			Request request = builder.url(url).build();
			response = httpClient.newCall(request).execute();
		} catch (Exception ex) {
			Logger.e(TAG, "Exception on execute, " + ex.getMessage());
			return false;
		}
		if (response == null) {
			Logger.e(TAG, "executeTrackUrl no response");
			return false;
		}
		// The response is closed before the status is checked. code() and isSuccessful() still
		// work because they read the status line, not the body.
		response.close();
		if (response.isSuccessful()) {
			return true;
		}
		Logger.e(TAG, "http status: " + response.code());
		return false;
	}

	/**
	 * If destPath already exists, this returns true with no network call, so an existing file is
	 * kept as it is.
	 */
	public final boolean downloadFile(String url, String destPath) {
		Logger.i(TAG, "download:" + url + ", path:" + destPath);
		// For destPath "/x/a.mp4", the bytes go to "/x/a.mp4.tmp" first and reach "/x/a.mp4" only
		// through the rename below.
		File tempFile = new File(destPath + ".tmp");
		File destFile = new File(destPath);
		if (destFile.exists()) {
			return true;
		}
		Response response;
		try {
			Request.Builder builder = new Request.Builder();
			RequestExtensions.applyTag(builder, "@faceu:5.5.4");
			Request request = builder.url(url).build();
			response = httpClient.newCall(request).execute();
		} catch (Exception ex) {
			Logger.e(TAG, "Exception on downloadFile, " + ex.getMessage());
			return false;
		}
		if (response != null && response.isSuccessful()) {
			try {
				InputStream inputStream = response.body().byteStream();
				FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
				// Copies in 2048-byte chunks. read returns -1 at the end of the stream, which ends
				// the loop.
				byte[] buffer = new byte[2048];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				inputStream.close();
				// renameTo signals failure by returning false rather than throwing, so this case
				// needs its own temp-file cleanup.
				if (tempFile.renameTo(destFile)) {
					return true;
				} else {
					if (tempFile.exists()) {
						tempFile.delete();
					}
					return false;
				}
			} catch (Exception ex) {
				// An I/O error during the copy deletes the temp file, so the next call starts from
				// scratch. The method then falls through to return false.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				Logger.e(TAG, "error at downloadFile :" + ex.getMessage());
			}
		} else {
			Logger.e(TAG, "downloadFile  response failed");
		}
		return false;
	}
}
