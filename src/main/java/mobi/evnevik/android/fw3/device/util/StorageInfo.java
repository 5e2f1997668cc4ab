/*
 * Collects memory, storage and CPU figures from three kinds of source: the first line of a procfs
 * or sysfs file through readLine, ActivityManager for free memory, and StatFs on the data and
 * external storage directories. Every getter turns its figure into a decimal string, and both SD
 * getters check DeviceUtils.isSdCardMounted before touching StatFs.
 */
package mobi.evnevik.android.fw3.device.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory, storage and CPU figures of the device, as text for the stats hits. Sizes are in bytes,
 * frequencies in kHz; "-1" when a figure cannot be read, "0" for the SD card when none is mounted.
 */
public final class StorageInfo {

    public static String getTotalRam() {
        // first line of /proc/meminfo: "MemTotal:  1024000 kB"
        String line = readLine("/proc/meminfo");
        if (line == null) {
            return "-1";
        }
        // Deleting every run of non-digits leaves only the number: "MemTotal:  1024000 kB" becomes
        // "1024000", and times 1024 that is 1048576000 bytes. A line with no digits leaves an
        // empty string, which is answered with "-1" so parseLong never sees it.
        String kb = line.replaceAll("\\D+", "");
        return kb.length() == 0 ? "-1" : String.valueOf(Long.parseLong(kb) * 1024);
    }

    public static String getAvailRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return String.valueOf(mi.availMem);
    }

    public static String getTotalRom() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // Block count times block size gives bytes; with the long getters the product stays a
        // long, so a partition over 2 GB is not cut short.
        return String.valueOf(fs.getBlockCountLong() * fs.getBlockSizeLong());
    }

    public static String getAvailRom() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(fs.getAvailableBlocksLong() * fs.getBlockSizeLong());
    }

    public static String getTotalSdSize() {
        if (!DeviceUtils.isSdCardMounted()) {
            return "0";
        }
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return String.valueOf(fs.getBlockCountLong() * fs.getBlockSizeLong());
    }

    public static String getAvailSdSize() {
        if (!DeviceUtils.isSdCardMounted()) {
            return "0";
        }
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return String.valueOf(fs.getAvailableBlocksLong() * fs.getBlockSizeLong());
    }

    public static String getTotalCpuFreq() {
        String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return line == null ? "-1" : line.trim();
    }

    public static String getAvailCpuFreq() {
        String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        return line == null ? "-1" : line.trim();
    }

    /**
     * The first line of a file, or null when it cannot be read.
     */
    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            // The reader is null when opening the file failed, so there is nothing to close; a
            // failed close is ignored because the line has already been read.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
