/*
 * Runs product deletions one at a time through a static FIFO of TaskDeleteProduct plus a map from
 * product id to the folder and preset ids it owns. Both collections are guarded by locking Tasks.
 * add looks up the cached product, queues its task, resets its store notifications, broadcasts
 * BeforeDeleteProduct and a sticky DatabaseModified, and starts the task only when it is alone in
 * the queue. Each task's completion callback dequeues it, starts the next one, then broadcasts
 * AfterDeleteProduct and runs the caller's post action. getFilter, contains and isBusy read the
 * pending set.
 */
package com.zallerex.littlereader.data_access_layer.content;

import android.content.Context;
import android.content.Intent;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SARequestDownloadResult;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.ProviderProductItem;
import com.zallerex.littlereader.data_access_layer.tasks.TaskDeleteProduct;
import com.zallerex.littlereader.data_access_layer.tasks.TaskService;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;
import com.zallerex.littlereader.help_classes.ContextHelper;

import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class QueueRemoveProduct
{
	/**
	 * FIFO of pending deletions whose head is the one running; the queue also serves as the lock
	 * for TasksData.
	 */
	private static final Queue<TaskDeleteProduct> Tasks = new LinkedList<TaskDeleteProduct>();
	/**
	 * Keyed by product id string; holds the folder and preset ids of each queued product for
	 * getFilter.
	 */
	private static final Map<String, TaskData> TasksData = new HashMap<String, QueueRemoveProduct.TaskData>();
	private QueueRemoveProduct() {}
	
	public static void add(String productId)
	{
		add(productId, null);
	}
	
	public static void add(String productId, Runnable postAction)
	{
		synchronized (Tasks)
		{
			// Null or empty ids are dropped without running postAction.
			if (productId == null || productId.isEmpty())
				return;
			
			// Only products found in the cached product map are queued; an unknown id runs
			// postAction at once, still under the lock.
			final ProductEntity product = ProviderProduct.getCachedProducts().get(productId);
			if (product != null)
			{
				final ContextDeleteProduct context = new ContextDeleteProduct(product, postAction); 
				final TaskDeleteProduct task = new TaskDeleteProduct(TaskService.Service, context);
				// A second add for the same id queues another task and replaces that id's
				// TaskData.
				addTask(product, task);
				
				GettingProductsHelper.notificationReset(productId);
				
				final Context application = ContextHelper.getApplicationContext();
				final Intent remove = new Intent("BeforeDeleteProduct");
				remove.putExtra("id", productId);
				application.sendBroadcast(remove);
				
				// DatabaseModified is sent sticky, so receivers registered later still get the
				// last one; BeforeDeleteProduct is a normal broadcast.
				final Intent modified = new Intent("DatabaseModified");
				modified.putExtra("id", productId);
				application.sendStickyBroadcast(modified);
				
				// only the first queued task starts here, the rest start when the previous one completes
				if (Tasks.size() == 1)
				{
					task.execute();
				}
			}
			else if (postAction != null)
			{
				postAction.run();
			}
		}
	}

	private static void addTask(ProductEntity product, TaskDeleteProduct task)
	{
		Tasks.add(task);
		TasksData.put(product.getProductIdString(), new TaskData(product.getId()));
	}
	
	private static void deleteTask(String productId)
	{
		// Removes the head, which is the task that just completed, because only the head is ever
		// executed.
		Tasks.poll();
		TasksData.remove(productId);
	}
	
	public static boolean contains(String productId)
	{
		synchronized (Tasks)
		{
			return TasksData.containsKey(productId);
		}
	}

	/**
	 * Unions the ids of the given entity type across every queued product. For example, folder
	 * sets {3,5} and {5,8} give {3,5,8}, the items whose products are pending deletion.
	 */
	public static Set<Integer> getFilter(StoreCommon.EProductsEntities entity)
	{
		synchronized (Tasks)
		{
			final Set<Integer> result = new HashSet<Integer>();
			for (TaskData data : TasksData.values())
			{
				final Set<Integer> reference = data.getFilter(entity);
				result.addAll(reference); 
			}
			return result;
		}
	}
	
	public static boolean isBusy()
	{
		synchronized (Tasks)
		{
			return Tasks.size() > 0;
		}
	}
	
	private static void sendDownloadResult(String productId, StoreCommon.EStoreDownloadResult result, String comments)
	{
		final Date date = new Date();
		final String download = SARequestDownloadResult.prepareDownloadItem(productId, result, comments, date);
		if (download != null)
		{
			Intent intent = new Intent("SARequestSTART");
			intent.putExtra("SARequestType", SARequestService.ESARequestType.DownloadResult.value);
			intent.putExtra("SARequestDownloads", new String[] {download});
			intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
			ContextHelper.getApplicationContext().startService(intent);
		}
	}
	
	private static class TaskData
	{
		private final EnumMap<StoreCommon.EProductsEntities, Set<Integer>> _filter = new EnumMap<StoreCommon.EProductsEntities, Set<Integer>>(StoreCommon.EProductsEntities.class);
		/**
		 * Reads the product's FOLDER and PRESET items once, when the task is queued. An item whose
		 * type is not FOLDER lands in presets.
		 */
		private TaskData(int productId)
		{
			final Set<Integer> folders = new HashSet<Integer>();
			final Set<Integer> presets = new HashSet<Integer>();
			_filter.put(StoreCommon.EProductsEntities.FOLDER, folders);
			_filter.put(StoreCommon.EProductsEntities.PRESET, presets);

			final ProviderProductItem provider = new ProviderProductItem();
			for (ProductItemEntity item : provider.getByProductIdAndType(productId, StoreCommon.EProductsEntities.FOLDER.value, StoreCommon.EProductsEntities.PRESET.value))
			{
				if (item.getType() == StoreCommon.EProductsEntities.FOLDER.value)
					folders.add(item.getValueId());
				else
					presets.add(item.getValueId());
			}
		}
		
		public Set<Integer> getFilter(StoreCommon.EProductsEntities entity)
		{
			// Only FOLDER and PRESET have sets; any other entity gets null from the map.
			return _filter.get(entity);
		}
	}
	
	private static class ContextDeleteProduct implements TaskDeleteProduct.IContextDeleteProduct
	{
		private final ProductEntity _product;
		private final Runnable _postAction;
		private ContextDeleteProduct(ProductEntity product, Runnable postAction)
		{
			_product = product;
			_postAction = postAction;
		}

		@Override
		public ProductEntity getProduct()
		{
			return _product;
		}

		@Override
		public void onCompleted(Boolean result)
		{
			// Removing this task and starting the next happen in one locked block, so a concurrent
			// add sees a consistent queue size when deciding whether to start its own task.
			synchronized (Tasks)
			{
				deleteTask(_product.getProductIdString());
				final TaskDeleteProduct task = Tasks.peek();
				if (task != null)
				{
					task.execute();
				}
			}
			
			// The broadcast and postAction run outside the lock, after the next deletion has
			// already been started.
			final String productIdString = _product.getProductIdString();
			Context context = ContextHelper.getApplicationContext();
			final Intent remove = new Intent("AfterDeleteProduct");
			remove.putExtra("id", productIdString);
			context.sendBroadcast(remove);
			if (_postAction != null)
			{
				_postAction.run();
			}
		}
	}
}
