/*
 * Builds a PresetsCache.Entry for one folder. The entry holds that folder's presets, converted to
 * view items through the provider's tree, plus the status map returned by ProviderStatus for the
 * folder. When the folder is the root category, presets whose ids are in the removal queue's
 * PRESET filter are left out. Interrupts are checked between steps, and a cancelled run returns
 * without calling onCompleted.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.IFoldersProvider;
import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.ProviderStatus;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.data_access_layer.views.ITreeFolders;
import com.zallerex.littlereader.data_access_layer.views.IViewEntity;
import com.zallerex.littlereader.data_access_layer.views.PresetsCache;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.productEntities.StatusEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class TaskFetchPreset extends LongTask<TaskFetchPreset.ITaskPresetContext>
{


	public interface ITaskPresetContext extends ITaskContext<PresetsCache.Entry> {

        IFoldersProvider getProvider();
	}
	
	private final int _folderId; 

	public TaskFetchPreset(ExecutorService executorService, int folderId,
			ITaskPresetContext context) {
		super(executorService, context);

		_folderId = folderId;

	}

	public int getFolderId()
	{
		return _folderId;
	}
	
	@Override
	public void run() {
        Thread thread = Thread.currentThread();

		List<Preset> presets =
                new ProviderPreset().getByParentId(
						_folderId,
						true, ProviderEntity.ESorting.BY_SORT_KEY);

		// The list is handed to the entry before it is filled, so the items added below reach the
		// context through the same reference.
		List<IViewEntity> viewItems = new ArrayList<IViewEntity>(presets.size());

        if(thread.isInterrupted())
            return;

        Map<Integer, Map<Integer, StatusEntity>> statuses = new ProviderStatus().getByParent(_folderId, true);

        if(thread.isInterrupted())
            return;

        ITaskPresetContext context = getContext();
        PresetsCache.Entry entry = new PresetsCache.Entry(
                _folderId,
                viewItems,
                statuses);

		// With no presets the entry is still delivered, holding an empty item list and the loaded
		// statuses.
		if(presets.size() > 0)
		{
            ITreeFolders tree = context.getProvider().getTree();

            // Only the root category applies the removal filter. In any other folder, every preset
            // gets a view item.
            if(_folderId == ProviderFolder.RootCategoryId)
            {
                Set<Integer> removeFilter = QueueRemoveProduct.getFilter(StoreCommon.EProductsEntities.PRESET);
                // A preset whose id is in the filter is skipped, so it is absent from the
                // delivered list even though the provider returned it.
                for(Preset preset : presets)
                    if(!removeFilter.contains(preset.getId()))
                        viewItems.add(tree.getNew(preset));
            }
            else
            {
                for(Preset preset : presets)
                    viewItems.add(tree.getNew(preset));
            }


		}

        if(thread.isInterrupted())
            return;


        context.onCompleted(entry);

		
	}
	
	

}
