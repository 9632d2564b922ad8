// Stand-in for the Qiniu Android SDK's uploader (com.qiniu.android.storage.UploadManager): posts the file to the backend stand-in's storage.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a file's bytes as the body of a POST to
 * {@code System.getProperty("qiniu.upload.url", "http://127.0.0.1:8089/qiniu/upload") + "?key=..&token=.."}
 * on a background thread, and tells the handler the real outcome on the main thread.
 */
public class UploadManager {

	public UploadManager() {
	}

	/**
	 * The options are ignored here, whereas the Qiniu SDK uses them for mime type, custom
	 * parameters and progress and cancel callbacks.
	 */
	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler completionHandler, UploadOptions options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					byte[] bytes = Files.readAllBytes(new File(filePath).toPath());
					String url = System.getProperty("qiniu.upload.url", "http://127.0.0.1:8089/qiniu/upload")
							+ "?key=" + URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setConnectTimeout(10000);
						connection.setReadTimeout(30000);
						connection.setRequestProperty("Content-Type", "application/octet-stream");
						connection.setFixedLengthStreamingMode(bytes.length);
						OutputStream out = connection.getOutputStream();
						out.write(bytes);
						out.close();
						int status = connection.getResponseCode();
						InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
						String body = in == null ? "" : read(in);
						try {
							response = body.isEmpty() ? null : new JSONObject(body);
						} catch (JSONException e) {
							response = null;
						}
						info = new ResponseInfo(status, status == 200 ? null : response == null ? body : response.optString("error", body));
					} finally {
						connection.disconnect();
					}
				} catch (IOException | RuntimeException e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo outcome = info;
				final JSONObject reply = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						completionHandler.complete(key, outcome, reply);
					}
				});
			}
		}, "qiniu-upload").start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
