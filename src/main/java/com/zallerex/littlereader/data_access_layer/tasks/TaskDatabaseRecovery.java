/*
 * Runs DbTemporary.restore on the executor thread and then signals completion through the context,
 * which also serves as the IActionContext for this content action.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import android.util.Log;

import com.zallerex.littlereader.data_access_layer.DbTemporary;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.IContentAction;

import java.util.concurrent.ExecutorService;

public class TaskDatabaseRecovery extends LongTask<TaskDatabaseRecovery.IDatabaseRecoveryContext> implements IContentAction
{

	public TaskDatabaseRecovery(ExecutorService service, IDatabaseRecoveryContext context)
	{
		super(service, context);
	}


	@Override
	public void run()
	{
		// Any exception from restore is logged and not rethrown, so the code reaches onCompleted
		// with true whether or not the restore threw.
		try
		{
			new DbTemporary().restore();
		}catch(Exception e)
		{
			Log.e("TaskDatabaseRecovery", "run", e);
		}

		getContext().onCompleted(true);
	}

	public static interface IDatabaseRecoveryContext extends ITaskContext<Boolean>, IActionContext
	{
	}
}
