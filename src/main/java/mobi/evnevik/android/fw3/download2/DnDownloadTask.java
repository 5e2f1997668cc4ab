/*
 * Downloads one URL into a named file in the cache folder, as a Runnable whose outcome is kept in
 * fields read afterwards by DnThread. It requires mounted external storage, creates the folder,
 * and rejects names that resolve outside it. If a non-empty file already exists, it returns
 * success at once. Otherwise it streams an HTTP GET into name.tmp and renames that to the final
 * name. Every exception is caught and wrapped into error, so run does not throw.
 */
package mobi.evnevik.android.fw3.download2;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.DeviceUtils;

/**
 * Download task: fetches one URL into the cache folder, skipping it when a
 * non-empty file with the same name already exists there.
 *
 */
public final class DnDownloadTask implements Runnable {
    private static final String cacheDir = ClientAdvUtil.CACHE_DIR;

    private Context context;
    private String url;
    private String fileName;
    private String filePath;
    private boolean success;
    private Exception error;
    private int responseCode;
    /**
     * Stays -1 until a response arrives; getContentLength also returns -1 when the server sends no
     * length, and neither value is compared with downloadedBytes.
     */
    private int contentLength = -1;
    private int downloadedBytes;
    private boolean aborted;

    public DnDownloadTask(Context context, String url, String fileName) {
        super();
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.aborted = false;
        this.success = false;
    }

    public String getFileName() {
        return this.fileName;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public Exception getError() {
        return this.error;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The added
     * separator stops a sibling such as /a/cache2/x from matching folder /a/cache. For example,
     * fileName "../x" resolves to /a/x and fails.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public void run() {
        final long startTime = SystemClock.elapsedRealtime();
        RandomAccessFile tempFile = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            // This and every later throw land in the catch below, leaving success false and error
            // set.
            if (!DeviceUtils.isSdCardMounted()) {
                throw new Exception("External storage unavilable.");
            }
            final File cacheFolder = new File(cacheDir);
            if (!cacheFolder.exists()) {
                // The mkdirs result is not checked; if the folder is still missing, opening the
                // file later throws and is caught.
                cacheFolder.mkdirs();
            }
            final File cacheFile = new File(cacheFolder, this.fileName);
            // Checked before the file is read or written, so fileName cannot place data outside
            // the cache folder.
            if (!isInsideFolder(cacheFolder, cacheFile)) {
                throw new Exception("Invalid file name: " + this.fileName);
            }
            filePath = cacheFile.getAbsolutePath();
            // A zero-length file counts as missing and is fetched again; any other existing file
            // is accepted without comparing it to the server's copy, which makes retry rounds
            // cheap.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                DebugConfig.debug(this.fileName + "(" + this.url + ")"
                        + "exists, return succeed immediately.");
                this.success = true;
                return;
            }
            // Writing to a .tmp sibling keeps a partial download from passing the existence check
            // above; a leftover from an earlier failed run is deleted first.
            final File tempFileRef = new File(cacheFolder, this.fileName + ".tmp");
            if (tempFileRef.exists()) {
                tempFileRef.delete();
            }
            DebugConfig.debug("Start download: " + tempFileRef.getAbsolutePath());
            final URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            // Sixty-second connect and read timeouts; a stalled read throws and fails the task.
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setRequestMethod("GET");
            this.responseCode = connection.getResponseCode();
            // Any status other than 200 fails, including 206 and redirects HttpURLConnection does
            // not follow, such as http to https.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("status code: " + this.responseCode);
            }
            this.contentLength = connection.getContentLength();
            // "rwd" mode writes each chunk's content to the storage device synchronously.
            tempFile = new RandomAccessFile(tempFileRef, "rwd");
            in = connection.getInputStream();
            byte[] buffer = new byte[1024 * 10];
            int len;
            while ((len = in.read(buffer)) != -1) {
                tempFile.write(buffer, 0, len);
                this.downloadedBytes += len;
            }
            // Closed before the rename; the finally block closes them again, and those extra
            // closes are wrapped in empty catches.
            in.close();
            tempFile.close();
            DebugConfig.debug("Download finish: " + tempFileRef.getAbsolutePath());
            tempFileRef.renameTo(cacheFile);
            DebugConfig.debug("Rename to: " + cacheFile.getAbsolutePath());
            this.success = true;
        } catch (Exception e) {
            // The wrapper's message is the cause's toString, for example "java.lang.Exception:
            // status code: 404".
            this.error = new Exception(e);
        } finally {
            // Releases the stream, file and connection on every path; on the early return for an
            // existing file all three are still null.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
            if (tempFile != null) {
                try {
                    tempFile.close();
                } catch (Exception e2) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e2) {
                }
            }
        }
    }
}
