/*
 * Activity behind the top-popup update screen. onCreate reads the update ad, the recommended app
 * list and the request base info from Intent extras. It fills a grid with the apps and, when an
 * update ad is present, shows its slogans, title, version and icon. The close button or the back
 * key finishes the screen and tells ClientAdvUtil the source closed. The update button either
 * opens a promo link through PromoLinkHelper's WebView and progress dialog, both driven by
 * handler, or jumps directly via AppJumper. Each display and click is reported through AdManager
 * with maps built from baseInfo. View ids are resolved by name through ResourceUtil.
 */
package mobi.evnevik.android.fw3.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.config.NotifyBase;
import mobi.evnevik.android.fw3.config.NotifyCkuData;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.util.ActionParams;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppJumper;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.ImageListAdapter;
import mobi.evnevik.android.fw3.device.util.PromoLinkHelper;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

/**
 * <pre>
 * 顶部弹窗“升级”界面，显示升级信息及推荐应用。
 * </pre>
 * 
 */

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ActivityNotifyCKU extends Activity implements View.OnClickListener {

    /**
     * 自定义的消息处理器
     */
    Handler handler = new Handler(new NotifyMessageCallback(this));

    /**
     * 更新版本信息
     */
    private NotifyCkuData notifyInfo;

    /**
     * 应用推荐广告信息
     */
    List iconList;

    /**
     * 识别请求的基本参数
     */
    NotifyBase baseInfo;

    /**
     * 关闭按钮的id
     */
    private int closeBtnId;

    /**
     * 更新按钮的id
     */
    private int updateBtnId;

    /**
     * 推广链接所用的WebView及进度对话框
     */
    WebView webView;
    // Package-visible like webView and assigned only when the update button opens a promo link;
    // both are null until then.
    ProgressDialog progressDialog;

    /**
     * 设置推荐应用表格
     */
    private void setupGrid() {
        // Each map holds the ad id under "image" and the app name under "text". These keys must
        // match the from array passed to ImageListAdapter below, which binds them in order to the
        // image and text views.
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        /** 将所有图标设置到GridView */
        for (int i = 0; i < iconList.size(); i++) {

            HashMap<String, Object> item = new HashMap<String, Object>();
            // Elements of iconList are cast to AdItem, so the extra must hold AdItem instances or
            // this throws ClassCastException.
            item.put("image", ((AdItem) iconList.get(i)).getAdId());
            item.put("text", ((AdItem) iconList.get(i)).getAppName());
            data.add(item);
        }

        /** 得到ListView设置内容 */
        int resGridItemId = ResourceUtil.getResourceId(getApplicationContext(), "layout", "dialog_notifycku_more_item");
        int resItemImageId = ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_more_item_image");
        int resItemTextId = ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_more_item_text");
        ImageListAdapter adapter = new ImageListAdapter(ActivityNotifyCKU.this, data, resGridItemId, new String[] { "image", "text" },
                new int[] { resItemImageId, resItemTextId });

        int resGridId = ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_more");
        GridView gridView = (GridView) findViewById(resGridId);
        gridView.setAdapter(adapter);
        // Item clicks are handled by NotifyItemClickListener, which is given a reference to this
        // activity.
        gridView.setOnItemClickListener(new NotifyItemClickListener(this));
    }

    /**
     * 上报推荐应用的点击
     */
    void reportIconClick(String adId, String adUrl) {
        // Icon clicks are sent with request type "2" plus the ad id and URL through
        // reportNotifyCkuIcon. This is a different channel from the reportNotifyCku call used for
        // the update button.
        Map<String, String> up = ReportUtil.buildRequestMap("2", baseInfo);
        up.put("adid", adId);
        up.put("adurl", adUrl);
        AdManager.getInstance().reportNotifyCkuIcon(up);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        // 点击"关闭"按钮
        if (resId == closeBtnId) {
            // finish only schedules the close, so onSourceClosed still runs right after; the
            // back-key path below does the same.
            finish();
            ClientAdvUtil.onSourceClosed(this, CKU_SOURCE_ID);
        } else if (resId == updateBtnId) {
            // 点击“更新按钮”

            // 调试模式下显示广告信息
            if (DebugConfig.isDebug()) {
                Toast.makeText(ActivityNotifyCKU.this, notifyInfo.toString(), Toast.LENGTH_SHORT).show();
            }

            // 按钮跳转
            ActionParams params = new ActionParams(AdAction.NOTIFYCKU, notifyInfo, baseInfo);
            // Promo links go through a WebView and progress dialog wired to handler; any other URI
            // jumps straight away.
            if (PromoLinkHelper.isPromoLink(notifyInfo)) {
                webView = PromoLinkHelper.createWebView(ActivityNotifyCKU.this, notifyInfo.getUri(), handler, params);
                progressDialog = PromoLinkHelper.createProgressDialog(ActivityNotifyCKU.this, handler, params);
                progressDialog.show();
            } else {
                AppJumper.handleParams(this, params);
            }

            // 上报更新按钮点击动作
            Map<String, String> nBtnUp = ReportUtil.buildRequestMap("5", baseInfo);
            nBtnUp.put("adid", notifyInfo.getAdId()); // 顶部弹窗更新按钮点击
            nBtnUp.put("adurl", notifyInfo.getUri());
            AdManager.getInstance().reportNotifyCku(nBtnUp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取id
        int resLayoutId = ResourceUtil.getResourceId(getApplicationContext(), "layout", "dialog_notifycku");
        setContentView(resLayoutId);

        // 获取intent携带的参数
        Intent intent = this.getIntent();
        // Any extra may be absent. notifyInfo and baseInfo then stay null, while a null iconList
        // is replaced below.
        notifyInfo = (NotifyCkuData) intent.getSerializableExtra("notifycku");
        iconList = (List) intent.getSerializableExtra("notifyckuicon");
        baseInfo = (NotifyBase) intent.getSerializableExtra("base");

        // 没有推荐应用时使用空列表
        if (iconList == null) {
            // An empty list lets setupGrid and buildAdidMap run with zero items instead of failing
            // on null.
            iconList = new ArrayList(0);
        }

        setupGrid();

        // Without an update ad the header views keep their layout defaults, but the grid and
        // buttons are still set up.
        if (notifyInfo != null) {
            // 介绍语
            ViewGroup introLayout = (ViewGroup) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_intros"));
            ClientAdvUtil.showIntros(ActivityNotifyCKU.this, introLayout, notifyInfo.getSlogans(), false);
            // The title becomes the ad title plus " Update", and the version text becomes "V" plus
            // the version. For example, title "Chat" and v "2.1" show "Chat Update" and "V2.1".
            int titleId = ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_title_text");
            int verId = ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_version_text");
            int iconViewId = ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_icon");

            // 标题和图标
            ((TextView) findViewById(titleId)).setText(notifyInfo.getTitle().concat(" Update"));
            // 版本号
            ((TextView) findViewById(verId)).setText("V".concat(notifyInfo.getVersion()));
            int iconDrawableId = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "tcu_icon_currapp");
            ((ImageView) findViewById(iconViewId)).setImageResource(iconDrawableId);
        }

        // 点击事件
        closeBtnId = ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_title_btn_close");
        updateBtnId = ResourceUtil.getResourceId(getApplicationContext(), "id", "dialog_notifycku_btn_update");

        // The ids are stored in fields before the listeners are attached, because onClick compares
        // the clicked view's id against them.
        findViewById(closeBtnId).setOnClickListener(this);
        findViewById(updateBtnId).setOnClickListener(this);

        // 上报弹窗详情展示动作和广告展示
        Map<String, String> up = ReportUtil.buildRequestMap("4", baseInfo);
        // The display report with type "4" is always sent; adid is added only when an update ad
        // exists.
        if (notifyInfo != null) {
            up.put("adid", notifyInfo.getAdId()); // 系统更新广告
        }
        AdManager.getInstance().reportNotifyCku(up);
        // The whole icon list is reported in one call through buildAdidMap with the argument 1,
        // even when it is empty.
        AdManager.getInstance().reportNotifyCkuIcon(ReportUtil.buildAdidMap(iconList, baseInfo, 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled like the close button; all other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ClientAdvUtil.onSourceClosed(this, CKU_SOURCE_ID);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 顶部窗口的资源id
     */
    protected static final String CKU_SOURCE_ID = "tcu3.notifycku";
}
