/*
 * Loads the child folders of one semester folder in sort-key order and hands them to the context
 * as a single AdapterDaysPopup.Entry. The interrupt checks before and after the query mean a
 * cancelled task never calls onCompleted.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.views.AdapterDaysPopup;
import com.zallerex.littlereader.entities.Folder;

import java.util.concurrent.ExecutorService;

public class TaskFetchDays extends LongTask<TaskFetchDays.ITaskDaysContext> {



    public interface ITaskDaysContext extends ITaskContext<AdapterDaysPopup.Entry> {



    }

    public TaskFetchDays(ExecutorService executorService, ITaskDaysContext context, Folder semester)
    {
        super(executorService, context);
        _semester = semester;
    }


    private final Folder _semester;

    /**
     * Returns the id of the semester folder this task was built for, which is the same id used as
     * the parent in the query.
     */
    public int getParentId()
    {
        return _semester.getId();
    }


    @Override
    public void run()
    {
        Thread thread = Thread.currentThread();
        ITaskDaysContext context = getContext();

        if(thread.isInterrupted())
            return;

        AdapterDaysPopup.Entry dayEntry = new AdapterDaysPopup.Entry(
                _semester,
                new ProviderFolder().getByParentId(
                        _semester.getId(),
                        true,
                        ProviderEntity.ESorting.BY_SORT_KEY));


        if(thread.isInterrupted())
            return;

        context.onCompleted(dayEntry);
    }

}
