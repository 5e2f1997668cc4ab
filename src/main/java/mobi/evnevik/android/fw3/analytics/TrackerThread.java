/*
 * Singleton worker thread that implements Tracker. dispatch and track add Runnables to an
 * unbounded blocking queue, and run takes them one at a time in arrival order after a 300 ms
 * start-up pause. track copies the caller's map and records the wall-clock time before queuing a
 * ReportTask. Any Throwable from a task other than an interrupt sets disabled and shutdown, which
 * ends the loop; tasks still queued, and any added later, are never run.
 */
package mobi.evnevik.android.fw3.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.evnevik.android.fw3.device.DebugConfig;

public final class TrackerThread extends Thread implements Tracker
{

	/**
	 * Unbounded, so add in enqueue never blocks the reporting thread.
	 */
	private final LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();

	private volatile boolean disabled = false;

	private volatile boolean shutdown = false;

	final Context context;
	
	final Sender sender;

	private static TrackerThread instance;

	/**
	 * @tcuthread 创建上报线程并启动
	 */
	private TrackerThread(final Context context)
	{
		super("TCAThreadV3");
		this.context = context;
		// Responses from the sender go through TrackerListener back to ChannelReporter as failure
		// reports.
		sender = new ReportSender(context, new TrackerListener());
		// Started inside the constructor, so getInstance always hands back a thread that is
		// already running.
		start();
	}
	
	static TrackerThread getInstance(final Context context)
	{
		if (instance == null)
		{
			instance = new TrackerThread(context);
		}
		
		return instance;
	}

	/**
	 * @tcuthread 将任务加入队列
	 */
	private void enqueue(final Runnable r)
	{
		taskQueue.add(r);
	}

	/**
	 * @tcuthread 加入分发任务
	 */
	@Override
	public final void dispatch()
	{
		enqueue(new DispatchTask(this));
	}
	
	@Override
	public final void track(final Map params)
	{
		// Shallow copy, so later changes to the caller's map do not reach the queued task.
		final Map paramsCopy = new HashMap(params);
		final long timestamp = System.currentTimeMillis();
		enqueue(new ReportTask(this, paramsCopy, timestamp));
	}
	
	@Override
	public final void run()
	{
		// 启动时先等待一下
		try
		{
			Thread.sleep(300L);
		}
		catch (final InterruptedException e)
		{
			DebugConfig.logWarning("sleep interrupted in TCUThread initialize");
		}

		while (!shutdown)
		{
			try
			{
				// take blocks until a task arrives, so the thread idles without polling.
				final Runnable r = (Runnable) taskQueue.take();
				if (!this.disabled) {
					r.run();
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt is only logged; the loop carries on and waits for the next task.
				DebugConfig.logDebug(e.toString());
			}
			catch (Throwable t)
			{
				DebugConfig.logError("Error on TCAThreadV3: " + DebugConfig.getStackTrace(t));
                DebugConfig.logError("TCU is shutting down.");
                disabled = true;
                shutdown = true;
			}
        }
	}
}
