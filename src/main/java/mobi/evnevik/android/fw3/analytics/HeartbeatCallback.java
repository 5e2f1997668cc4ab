/*
 * Handler callback that drives ChannelReporter's periodic dispatch: each heartbeat message
 * triggers a dispatch and posts the next message, which makes a repeating chain.
 */
package mobi.evnevik.android.fw3.analytics;

import android.os.Handler;
import android.os.Message;

/**
 * @api 回调
 */
final class HeartbeatCallback implements Handler.Callback
{
    final ChannelReporter tracker;
    
    HeartbeatCallback(final ChannelReporter inputTracker)
    {
        tracker = inputTracker;
    }
    
    @Override
    public final boolean handleMessage(Message msg) {
        // Matches the same obj and what pair that init posts; other messages are ignored.
        if (ChannelReporter.lock.equals(msg.obj)
                && msg.what == 1000) {
            tracker.dispatch();
            // The interval is read again on each tick, so setting it to zero ends the chain after
            // the current dispatch.
            if (tracker.heartbeatInterval > 0) {
                tracker.handler.sendMessageDelayed(
                        tracker.handler.obtainMessage(1000, ChannelReporter.lock),
                        tracker.heartbeatInterval * 1000);
            }
        }
        
        // Returning true marks every message as handled.
        return true;
    }
}
