/*
 * Downloads one URL on its own thread into a local file and reports through the Handler with
 * message codes. Percentages are sent while reading. Code 100 carries the saved path in obj and
 * the elapsed seconds in arg1. Code -100 means the length was unknown or an exception occurred,
 * and -200 means cancel() was seen. The caller constructs and starts the thread and may call
 * cancel() from another thread; getFilePath() returns the target path once run() has chosen it.
 */
package mobi.evnevik.android.fw3.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;

public class FileDownloader extends Thread {
	/** 日志TAG */
	private static final String TAG = FileDownloader.class.getSimpleName();
	/** 默认下载路径 **/
	private static final String defaultDir = ClientAdvUtil.DOWNLOAD_DIR;
	private String url;
	private String fileName;
	private int totalLength;
	private Context context;
	private Handler handler;
	private String filePath;
	/** Set from another thread by cancel(); volatile, so the loop sees the change. */
	private volatile boolean cancelled;

	public FileDownloader(Context context, Handler handler, String url,
			String fileName) {
		super();

		this.context = context;
		this.handler = handler;
		this.url = url;
		this.fileName = fileName;
		this.cancelled = false;
	}

	public void cancel() {
		this.cancelled = true;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public void run() {
		int percent = -1;
		long startTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
		RandomAccessFile outStream = null;
		InputStream inputStream = null;
		File saveFile = null;
		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);// 设置超时间为60秒
			conn.setRequestMethod("GET");
			// 发送http请求使用GET方法
			totalLength = conn.getContentLength();

			// getContentLength returns -1 when the server sends no length, and without a length no
			// percentage can be computed, so the thread reports -100 and returns before any file
			// is created.
			if (totalLength == -1) {
				handler.sendEmptyMessage(-100);
				return;
			}

			String file = "";
			// With no name given, the name is taken from the Content-Disposition header, and if
			// that yields nothing, from the last path segment of the connection's URL, e.g.
			// ".../apk/game.apk" gives "game.apk".
			if (fileName == null) {
				String cd = conn.getHeaderField("Content-Disposition");
				if (cd != null) {
					int idx = cd.lastIndexOf("filename=");
					file = cd.substring(idx + "filename=".length())
							.replace("\"", "").trim();
				}
				if (file.equals("")) {
					String tmp = conn.getURL().toString();
					file = tmp.substring(tmp.lastIndexOf("/") + 1);
				}
			} else {
				file = fileName;
			}
			// 加入检查SD卡存在检查操作
			String tempDir = null;
			// With external storage mounted the shared download directory is used; otherwise the
			// app's private files directory.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				tempDir = defaultDir;
			} else {
				tempDir = "/data/data/" + context.getPackageName() + "/files";
			}
			File dir = new File(tempDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			saveFile = new File(dir, file);
			// The trailing separator keeps a sibling such as "/dl2" from passing as inside "/dl".
			// A name like "../x" resolves outside the directory and is rejected, and the catch
			// turns that into -100.
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			if (!saveFile.getCanonicalPath().startsWith(dirPath)) {
				throw new IOException("Invalid file name: " + file);
			}
			// Keeps the private directory to the app's own user.
			if (dir.getAbsolutePath().startsWith("/data/data/")) {
				try {
					String cmd = "chmod 700 " + dir.getAbsolutePath();
					Runtime.getRuntime().exec(cmd);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// An existing file of the same name is removed so writing starts at offset 0; a failed
			// delete is ignored. Mode "rwd" writes content synchronously to storage.
			try {
				if (saveFile.exists()) {
					saveFile.delete();
				}
			} catch (Exception e) {
				// 删除旧文件失败时忽略
			}
			filePath = saveFile.getAbsolutePath();
			outStream = new RandomAccessFile(saveFile, "rwd");
			// 获取连接的输入流
			inputStream = conn.getInputStream();
			byte[] buffer = new byte[10240];// 每次读取10K
			int bytesRead = 0; // 读取每次内容的长度
			int sofar = 0;// 当前读取总长度
			int lastPercent = -1;// 上次通知的百分比
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, bytesRead);
				sofar += bytesRead;
				// Example: 5120 of 20480 bytes gives 25. A message goes out only when the integer
				// percentage changes, so several 10K reads within one percent produce one message.
				percent = (int) ((sofar / (float) totalLength) * 100);
				if (lastPercent != percent) {
					if (percent == 100) {
						Message msg = handler.obtainMessage();
						msg.what = percent;
						msg.obj = saveFile.getAbsolutePath();
						msg.arg1 = (int) ((System.currentTimeMillis() - startTime) / 1000);
						handler.sendMessage(msg);
					} else {
						// Cancellation is checked only when the percentage changes and is below
						// 100, so a cancel during the final step lets the download complete.
						if (cancelled) {
							handler.sendEmptyMessage(-200);
							break;
						} else {
							handler.sendEmptyMessage(percent);
						}
					}
				}
				lastPercent = percent;
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(-100);
			e.printStackTrace();
		} finally {
			// The streams are closed before the connection is dropped; an exception during cleanup
			// is only printed.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
