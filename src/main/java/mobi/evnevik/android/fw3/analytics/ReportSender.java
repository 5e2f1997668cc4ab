package mobi.evnevik.android.fw3.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.net.ResponseListener;
import mobi.evnevik.android.fw3.device.task.BaseStore;
import mobi.evnevik.android.fw3.device.task.TaskResult;
import mobi.evnevik.android.fw3.device.util.StatUrlBuilder;

/**
 * Sends the stats hits over HTTP. send only keeps a hit; dispatch requests every hit kept, in
 * order, and tells the listener of each one that failed (except failure hits themselves, so a
 * failure never reports itself again). Runs on the tracker thread only.
 */
final class ReportSender implements Sender
{
	/**
	 * Raw list of Hit, in the order send was called.
	 */
	private final List hits = new ArrayList();

	private final BaseStore store;

	private final ResponseListener listener;

	ReportSender(final Context context, final ResponseListener listener)
	{
		this.store = new BaseStore(context);
		this.listener = listener;
	}

	@Override
	public final void send(final Map params, final long time, final String url)
	{
		hits.add(new Hit(params, time, url));
	}

	@Override
	public final void dispatch()
	{
		// Copying and clearing first means each kept hit is tried once; a failed one is not kept
		// for another dispatch.
		final List pending = new ArrayList(hits);
		hits.clear();
		for (int i = 0; i < pending.size(); i++)
		{
			final Hit hit = (Hit) pending.get(i);
			// Requests run one after another on this thread, and each can block for the store's
			// connect and read timeouts.
			final TaskResult result = store.send(hit.params, hit.time, hit.url);
			DebugConfig.logDebug("hit " + hit.url + ": " + result.getCode());
			if (!result.isSuccess()
					&& !StatUrlBuilder.failStat[0].equals(StatUrlBuilder.getHitType(hit.params)))
			{
				listener.onResponse(result.getCode(), result.getMessage(), hit.url, hit.params);
			}
		}
	}

	private static final class Hit
	{
		final Map params;
		final long time;
		final String url;

		Hit(final Map params, final long time, final String url)
		{
			this.params = params;
			this.time = time;
			this.url = url;
		}
	}
}
