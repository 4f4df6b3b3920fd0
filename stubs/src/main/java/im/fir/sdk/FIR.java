// Stand-in for the fir.im SDK's update check, written from the app's callers: it asks the app's server instead.
package im.fir.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FIR {

	/** POSTs SERVER + "appVersion" and hands the reply's resultData (the version record) to onSuccess. */
	public static void checkForUpdateInFIR(String apiToken, final VersionCheckCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		callback.onStart();
		new Thread() {
			@Override
			public void run() {
				String record = null;
				Exception error = null;
				try {
					// apiToken is never used here, unlike the fir.im SDK, which uses it to query
					// fir.im; this stub posts an empty body to the server named by the
					// zentenia.server system property.
					JSONObject reply = new JSONObject(post(System.getProperty("zentenia.server", "http://127.0.0.1:8360/") + "appVersion"));
					if (reply.optInt("replyCode", -1) != 0)
						throw new Exception(reply.optString("replyMsg"));
					record = reply.getJSONObject("resultData").toString();
				} catch (Exception e) {
					error = e;
				}
				final String json = record;
				final Exception ex = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (ex == null)
							callback.onSuccess(json);
						else
							callback.onFail(ex);
						callback.onFinish();
					}
				});
			}
		}.start();
	}

	private static String post(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.getOutputStream().close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
