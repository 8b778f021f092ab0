/*
 * Loads the words under one parent id through ProviderSet, wraps them with that id in an
 * AdapterWords.Entry and passes it to the context. The interrupt checks around the query suppress
 * the callback for a cancelled task.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.data_access_layer.views.AdapterWords;

import java.util.concurrent.ExecutorService;

public class TaskFetchWord extends LongTask<TaskFetchWord.ITaskWordContext>
{
	public interface ITaskWordContext extends ITaskContext<AdapterWords.Entry>
	{

		
	}
	
	private final int _parentId;

	public TaskFetchWord(ExecutorService executorService,
						 ITaskWordContext context, int parentId) {
		super(executorService, context);
		_parentId = parentId;

	}

	public int getParentId()
	{
		return _parentId;
	}
	
	@Override
	public void run() {



        Thread thread = Thread.currentThread();

        ITaskWordContext context = getContext();

        if(thread.isInterrupted())
            return;

        ProviderSet provider = new ProviderSet();

        AdapterWords.Entry words =
                new AdapterWords.Entry(_parentId, provider.getWords(_parentId, true));

        if(thread.isInterrupted())
            return;

        context.onCompleted(words);
	}

}
