/*
 * Base for background jobs: a subclass supplies run, execute submits this object to the given
 * executor, and the stored Future answers the started and cancelled queries and backs cancel.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class LongTask<V extends ITaskContext> implements Runnable
{
	private Future	future;
	private final ExecutorService	_service;
	protected final V				_context;


	public LongTask(ExecutorService service, V context)
	{
		_service = service;
		_context = context;
	}


	public void execute()
	{
		future = _service.submit(this);
	}


	public boolean isStarted()
	{
		return future != null;
	}


	public boolean isCanceled()
	{
		// Before execute there is no Future, so the task counts as not cancelled.
		return isStarted() ? future.isCancelled() : false;
	}


	public void cancel()
	{
		if(isStarted() && !isCanceled())
		{
			// Passing true interrupts the worker thread if run is already executing.
			future.cancel(true);
		}
	}


	public V getContext()
	{
		return _context;
	}
}
