/*
 * Runs ProviderStatus.checkStatus on the executor thread and then reports completion to the
 * context, which also acts as an IActionContext for this content action.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import android.util.Log;

import com.zallerex.littlereader.data_access_layer.ProviderStatus;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.IContentAction;

import java.util.concurrent.ExecutorService;

public class TaskDatabaseValidation extends LongTask<TaskDatabaseValidation.IContextDatabaseValidation> implements IContentAction
{

	public TaskDatabaseValidation(ExecutorService service, IContextDatabaseValidation context)
	{
		super(service, context);
	}


	@Override
	public void run()
	{
		// Exceptions from checkStatus are logged and swallowed, so onCompleted receives true
		// whether or not the check threw.
		try
		{
			new ProviderStatus().checkStatus();
		}catch(Exception e)
		{
			Log.e("TaskDatabaseValidation", "run", e);
		}

		getContext().onCompleted(true);
	}

	public static interface IContextDatabaseValidation extends ITaskContext<Boolean>, IActionContext
	{
	}
}
