package mobi.evnevik.android.fw3.device.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import mobi.evnevik.android.fw3.config.AdInfo;
import mobi.evnevik.android.fw3.config.RidInfo;
import mobi.evnevik.android.fw3.download.ApkUpdater;
import mobi.evnevik.android.fw3.download.DownloadTask;

public final class AppJumper {
    public static void handleAction(Context context, AdAction action, AdInfo info, RidInfo ridInfo) {
        handleActionWithFlag(context, action, info, ridInfo, true);
    }
    
    public static void handleActionWithFlag(Context context, AdAction action, 
            AdInfo info, RidInfo ridInfo, boolean showTips) {
        if (info != null) {
            String openMethod = info.getOpenMode();
            if (!TextUtils.isEmpty(openMethod)) {
                // 打开方式: 1 下载, 2 浏览器, 3 应用市场, 4 微信
                if ("1".equals(openMethod)) {
                    startDownload(context, action, info, ridInfo, showTips);                   
                } else if ("2".equals(openMethod)) {
                    String uri = info.getUri();
                    try{
                        Uri browserUri = Uri.parse(uri);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    }catch (ActivityNotFoundException e) {
                    }
                } else if ("3".equals(openMethod)) {
                    openInMarket(context, info.getUri());
                } else if("4".equals(openMethod)) {
                    openWeChat(context, info.getUri());
                }
            }
        }
    }
    
    public static void handleParams(Context context, ActionParams params) {
    	handleAction(context,params.target,params.info,params.ridInfo);
    }

    public static boolean openInMarket(final Context context, String marketUri) {
        final String PLAY_STORE_PACKAGE = "com.android.vending";
        
        boolean result = false;
        if (DeviceUtils.isPackageInstalled(context, PLAY_STORE_PACKAGE)) {
            Uri uri = Uri.parse(marketUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(PLAY_STORE_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        }

        return result;
    }

    private static void openWeChat(Context context, String uri) {
        final String PACKAGE_NAME = "com.tencent.mm";

        boolean result = false;
        int versionCode = -1;
        if (DeviceUtils.isPackageInstalled(context, PACKAGE_NAME)) {
            PackageInfo packageInfo = DeviceUtils.getPackageInfoOrNull(context, PACKAGE_NAME);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        }
        if (versionCode >= 350) {
            try {
                openWeChatDirect(context, uri);
                result = true;
            } catch (Exception e) {
                try {
                    //降级模式。
                    openWeChatBrowser(context, uri);
                    result = true;
                } catch (Exception e2) {
                    new Exception(e2);
                }
            }
        } else {
            try {
                openWeChatBrowser(context, uri);
                result = true;
            } catch (Exception e) {
                try {
                    //升级模式。
                    openWeChatDirect(context, uri);
                    result = true;
                } catch (Exception e2) {
                    new Exception(e2);
                }
            }
        }

        if (!result) {
            Language lang = Language.ENGLISH;
            String msg = "The version of the wechat you installed doesn't support this functionality.";
            if (lang == Language.CHINESE) {
                msg = "您的微信版本不支持该功能";
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private static void openWeChatDirect(Context context, String uri) {
        Intent intent = new Intent(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setClassName("com.tencent.mm", new String(new byte[]{}));
        String extra = new String(new byte[]{});
        intent.putExtra(extra,true);
        context.startActivity(intent);
    }

    private static void openWeChatBrowser(Context context, String uri) {
        Intent intent = new Intent();
        intent.setPackage("com.tencent.mm");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 开始下载应用; API 9 及以上使用 ApkUpdater, 否则使用 DownloadTask.
     */
    public static void startDownload(Context context, AdAction action, AdInfo info,
            RidInfo ridInfo, boolean showTips) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ApkUpdater task = new ApkUpdater(context, info.getUri(),
                    action, Language.ENGLISH);
            task.setAppInfo(info.getAppName(), info.getPkg(), info.getAdId());
            task.setRidInfo(ridInfo, showTips);
            task.startDownload();
        } else {
            DownloadTask task = new DownloadTask(context, info.getUri(),
                    action, Language.ENGLISH);
            task.setAppInfo(info.getAppName(), info.getPkg(), info.getAdId());
            task.setRidInfo(ridInfo, showTips);
            task.start();
        }
        String msg = info.getAppName()+" start downloading...";
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
