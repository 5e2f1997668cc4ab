/*
 * Context-bound store through which TrackerTask sends its request.
 */
package mobi.evnevik.android.fw3.tracker;

import android.content.Context;

import mobi.evnevik.android.fw3.device.task.BaseStore;

final class TrackerStore extends BaseStore {
    TrackerStore(Context context) {
        super(context);
    }
}
