/*
 * ResponseListener given to ReportSender by TrackerThread; every response it receives is passed to
 * the ChannelReporter singleton as a request-failure report with code, message, endpoint and
 * request parameters.
 */
package mobi.evnevik.android.fw3.analytics;

import java.util.Map;

import mobi.evnevik.android.fw3.device.net.ResponseListener;

/**
 * @resp 将请求结果转交给 ChannelReporter 上报
 */
final class TrackerListener implements ResponseListener {
	/**
     * response 取得 ChannelReporter 的实例并上报：rcode响应码，errmsg错误信息，endpoint错误来源以及请求参数
     */
    @Override
    public final void onResponse(int rcode, String errmsg, String endpoint, Map reqParams) {
        ChannelReporter.getInstance().reportRequestFailure(rcode, errmsg, endpoint, reqParams);
    }
}
