package mobi.evnevik.android.fw3.device.task;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import mobi.evnevik.android.fw3.device.util.StatUrlBuilder;

/**
 * Makes the HTTP request of a hit: a GET of the hit's URL with its string params as the query.
 */
public class BaseStore {

	/**
	 * 20 seconds, applied separately to the connect and to each read.
	 */
	private static final int TIMEOUT = 20000;

	public BaseStore(Context context) {
	}

	/**
	 * A 200 reply gives a successful result with the reply body; a failed or non-200 request
	 * gives a failed result with the response code (-1 when none came) and message. The time is
	 * taken from the time the hit was queued.
	 */
	public TaskResult send(Map params, long time, String url) {
		HttpURLConnection conn = null;
		try {
			// A URL without a path is asked at "/", as Android's HTTP client asks it.
			String path = new URL(url).getPath().length() == 0 ? "/" : "";
			URL address = new URL(url + path + "?" + StatUrlBuilder.joinParams(params));
			conn = (HttpURLConnection) address.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// The elapsed time counts from the queue time, so time spent waiting in the queue
				// is included.
				return new TaskResult(false, null, System.currentTimeMillis() - time, code,
						conn.getResponseMessage());
			}
			String content = read(conn.getInputStream());
			return new TaskResult(true, content, System.currentTimeMillis() - time, code,
					conn.getResponseMessage());
		} catch (IOException e) {
			return new TaskResult(false, null, System.currentTimeMillis() - time, -1, e.toString());
		} finally {
			if (conn != null) {
				// The connection is released on success, on a non-200 reply and on an IOException
				// alike.
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The body is decoded as UTF-8 whatever charset the reply declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
