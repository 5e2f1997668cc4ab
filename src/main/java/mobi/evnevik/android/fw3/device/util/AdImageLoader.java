/*
 * Fills an ad icon ImageView. openAdStream first looks in the assets folder tcu3_en/ims/ and then
 * in ClientAdvUtil.adDirectory. loadAdImage decodes whichever stream it finds, or falls back to a
 * random default drawable. hasAdImage runs the same lookup only to test whether the icon exists,
 * and closes the stream straight away.
 */
package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Random;

import mobi.evnevik.android.fw3.device.DebugConfig;

/**
 * 负责图标加载
 */
public final class AdImageLoader {

    /**
     * 
     * 加载策略： <br>
     * 1. 先从 assets 的 tcu3_en/ims/ 文件夹加载广告图标,其次从广告目录加载
     * <br>
     * 2. 都不存在时,从 tcu_icon_default_1 起的三个默认图标中随机使用一个
     * 
     * @param iv icon view
     * @param iconFileName 图标文件名
     */
    public static void loadAdImage(final ImageView iv, final String iconFileName) {
        // Returns null for a missing file as well as for a null context or empty name, so all
        // three cases take the default-icon path.
        InputStream is = openAdStream(iv.getContext(), iconFileName);
        if (is == null) {
            DebugConfig.logWarn("ad[" + iconFileName + "] image not exists");
            // 其次,使用默认提供的图标
            Random random = new Random();
            // Only the first default is looked up by name. The other two are reached as id+1 and
            // id+2, which assumes the three defaults have consecutive ids in R. nextInt(3) yields
            // 0, 1 or 2.
            int id = ResourceUtil.getResourceId(iv.getContext(), "drawable", "tcu_icon_default_1");
            iv.setImageResource(id + random.nextInt(3));

        } else {
            Bitmap image = BitmapFactory.decodeStream(is);
            // The stream is closed right after decoding, because the bitmap no longer needs it.
            IoUtils.closeQuietly(is);
            iv.setImageDrawable(new BitmapDrawable(iv.getResources(), image));
        }

    }

    /**
     * 判断是否有资源存在.
     */
    public static boolean hasAdImage(final Context context, final String iconFileName) {
        InputStream is = openAdStream(context, iconFileName);
        if (is == null) {
            // 当前并不存在
            return false;
        } else {
            IoUtils.closeQuietly(is);
            return true;
        }
    }

    private static InputStream openAdStream(final Context context, final String iconFileName) {
        // Both callers treat null as "no image", so bad arguments read as a missing icon.
        if (context == null || TextUtils.isEmpty(iconFileName)) {
            return null;
        }
        InputStream is = null;

        final String location = "tcu3_en/ims/" + iconFileName;
        is = IoUtils.openAsset(context.getAssets(), location);
        if (is == null) {
            // Fallback to the downloaded-ads directory, used only when the asset is not bundled
            // with the app.
            String file = ClientAdvUtil.adDirectory + "/" + iconFileName;
            is = IoUtils.openFile(file);
        }

        return is;
    }

}
