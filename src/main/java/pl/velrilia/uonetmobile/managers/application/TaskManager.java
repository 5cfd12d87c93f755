package pl.velrilia.uonetmobile.managers.application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the loaders' tasks one after another on a background thread and counts those not yet
 * finished, so screens can tell whether a sync is still going on.
 */
public class TaskManager
{
	/**
	 * A single worker runs tasks in submission order and never two at once. The executor is never
	 * shut down.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final AtomicInteger pending = new AtomicInteger();

	public void submit(final Runnable task)
	{
		// The count is raised before queueing, so isIdle cannot report idle between submit and the
		// task starting.
		this.pending.incrementAndGet();
		this.executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.run();
				} finally
				{
					// This is in finally so a task that throws still lowers the count; otherwise
					// isIdle would stay false for good.
					pending.decrementAndGet();
				}
			}
		});
	}

	/**
	 * True when no submitted task is waiting or running.
	 */
	public boolean isIdle()
	{
		// This is a snapshot, and a submit right after can make it stale.
		return this.pending.get() == 0;
	}
}
