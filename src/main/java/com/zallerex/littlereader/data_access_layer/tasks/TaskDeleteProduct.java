/*
 * Deletes a product and the data it installed: run loads the product's item rows and routes each
 * one by its type code to one of six per-type collectors. The collectors then run in a fixed
 * order, folder status is revalidated, and the item rows, the product row and empty media
 * directories are removed. Each collector gathers value ids in add and removes them in execute,
 * and several get the product id at construction. A failure in the deletion phase reports false;
 * otherwise a notification count is refreshed from the root course folders, and errors there are
 * ignored.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import android.util.Log;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderElement;
import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderGroup;
import com.zallerex.littlereader.data_access_layer.ProviderGroupItem;
import com.zallerex.littlereader.data_access_layer.ProviderLinks;
import com.zallerex.littlereader.data_access_layer.ProviderOverrider;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.ProviderProductFile;
import com.zallerex.littlereader.data_access_layer.ProviderProductItem;
import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.data_access_layer.ProviderStatus;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.entities.FolderBase;
import com.zallerex.littlereader.entities.PresetBase;
import com.zallerex.littlereader.entities.builders.BuilderPreset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.entities.productEntities.ProductFileEntity;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.MediaPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TaskDeleteProduct extends LongTask<TaskDeleteProduct.IContextDeleteProduct>
{
	/**
	 * One collector per item type, built once so getAction hands the same instance to every item
	 * of that type.
	 */
	private final ActionDeleteFolder		_actionFolders;
	private final ActionDeletePreset		_actionPresets;
	private final ActionDeleteSet			_actionSets;
	private final ActionDeleteFile			_actionFiles;
	private final ActionDeleteProfiles		_actionProfiles;
	private final ActionDeleteGroup			_actionDeleteGroup;


	public TaskDeleteProduct(ExecutorService service, IContextDeleteProduct context)
	{
		super(service, context);

		// The context must already hold a product here, since its id is read during construction.
		ProductEntity product = context.getProduct();
		_actionFolders = new ActionDeleteFolder(product.getId());
		_actionPresets = new ActionDeletePreset(product.getId());
		_actionSets = new ActionDeleteSet();
		_actionFiles = new ActionDeleteFile(product.getId());
		_actionProfiles = new ActionDeleteProfiles();
		_actionDeleteGroup = new ActionDeleteGroup();
	}

	@Override
	public void run()
	{
		boolean success = true;

		try
		{
			ProductEntity product = getContext().getProduct();

			ProviderProductItem ppi = new ProviderProductItem();
			List<ProductItemEntity> items = ppi.getByProductId(product.getId());
			for(ProductItemEntity item : items)
			{
				// getAction yields null for type codes outside the six handled cases; such items
				// are skipped by the collectors but still removed with the other item rows below.
				ActionDelete action = getAction(item.getType());
				if(action != null)
				{
					action.add(item);
				}
			}

			// The folder collector's execute fills its list of folders still in use, so
			// validateStatus must come after it.
			_actionFolders.execute();
			_actionPresets.execute();
			_actionSets.execute();
			_actionProfiles.execute();
			_actionFiles.execute();
			_actionDeleteGroup.execute();

			_actionFolders.validateStatus();

			// Item rows are removed only after every collector has run, including those that
			// passed these entities to deleteUnused.
			ppi.delete(items);

			List<ProductEntity> products = new ArrayList<ProductEntity>();
			products.add(product);
			new ProviderProduct().delete(products);
			
			MediaPath.deleteEmpty();
		}catch(Exception e)
		{
			// Returning here skips the notification refresh, so this path reports false exactly
			// once.
			Log.e("ActionDeleteProduct", "execute", e);
			success = false;
			getContext().onCompleted(success);
			return;
		}
		
		// update notifications
		try
		{
			// Counts the folders under the root course id and passes that number to
			// updateNotifications; a failure here leaves success unchanged.
			List<FolderBase> folders = new ProviderFolder().getBaseByParentId(ProviderFolder.RootCourseId, true, ProviderEntity.ESorting.NONE);
			ContextHelper.getApplication().updateNotifications(folders.size());
		}catch(Exception e)
		{}
		
		getContext().onCompleted(success);
	}


	/**
	 * Maps a stored type code to its collector via EProductsEntities.fromInt; enum values not
	 * listed below leave the result null.
	 */
	private ActionDelete getAction(int type)
	{
		ActionDelete result = null;

		switch(StoreCommon.EProductsEntities.fromInt(type))
		{
			case FILE:
				result = _actionFiles;
				break;
			case FOLDER:
				result = _actionFolders;
				break;
			case GROUP:
				result = _actionDeleteGroup;
				break;
			case OVERRIDERS:
				result = _actionProfiles;
				break;
			case PRESET:
				result = _actionPresets;
				break;
			case SET:
				result = _actionSets;
				break;
		}

		return result;
	}

	/**
	 * Each collector receives add once per routed item and then execute once from run.
	 */
	private static abstract class ActionDelete
	{
		public abstract void add(ProductItemEntity item);


		public abstract void execute();
	}

	/**
	 * Items whose flags are not 1 are deleted directly; items with flag 1 are held back and
	 * deleted only if deleteUnused reports rows for them, otherwise their status is revalidated.
	 */
	private static class ActionDeleteFolder extends ActionDelete
	{
		private List<Integer>						_ids				= new ArrayList<Integer>();
		private List<ProductItemEntity>	_mergeEntities = new ArrayList<ProductItemEntity>();
		private int	_productId;
		private List<Integer>	_remainingEntities = new ArrayList<Integer>();


		private ActionDeleteFolder(int productId)
		{
			_productId = productId;
		}


		@Override
		public void add(ProductItemEntity item)
		{
			if(item.getFlags() != 1)
			{
				_ids.add(item.getValueId());
			} else
			{
				_mergeEntities.add(item);
			}
		}


		@Override
		public void execute()
		{
			// deleteUnused returns one count per held-back entity, in list order; a positive count
			// sends that folder id to deletion, zero keeps it for validateStatus.
			if(_mergeEntities.size() > 0)
			{
				ProviderProductItem ppi = new ProviderProductItem();
				int[] unused = ppi.deleteUnused(_mergeEntities);
				// count marks where freed ids start, so the subList covers only them; for example
				// 3 direct ids plus 2 freed ones gives subList(3, 5), and status rows are deleted
				// only for those two.
				int count = _ids.size();
				for(int i = 0; i<unused.length; i++)
				{
					if(unused[i] > 0)
					{
						_ids.add(_mergeEntities.get(i).getValueId());
					} else
					{
						_remainingEntities.add(_mergeEntities.get(i).getValueId());
					}
				}
				if(_ids.size() > count)
				{
					new ProviderStatus().deleteByObject(_productId, _ids.subList(count, _ids.size()), Common.EType.FOLDER.ordinal());
				}
			}
			
			ProviderFolder pf = new ProviderFolder();
			// Deletes direct and freed folder ids together; this runs even when no ids were
			// collected.
			pf.deleteIds(_ids, false);
		}
		
		/**
		 * Runs the new and update status checks only on the held-back folders that deleteUnused
		 * did not free.
		 */
		public void validateStatus()
		{
			if(_remainingEntities.size() > 0)
			{
				ProviderStatus ps = new ProviderStatus();
				ps.validateFolderStatusNew(_remainingEntities);
				ps.validateFolderStatusUpdate(_remainingEntities);
			}
		}
	}

	/**
	 * Flag 0 presets are deleted directly; any other flag puts the item in the game list, which is
	 * filtered before deletion.
	 */
	private static class ActionDeletePreset extends ActionDelete
	{
		private List<Integer>						_ids	= new ArrayList<Integer>();
		private List<ProductItemEntity>	_games = new ArrayList<ProductItemEntity>();

		private final int _productId;


		private ActionDeletePreset(int productId)
		{
			_productId = productId;
		}


		@Override
		public void add(ProductItemEntity item)
		{
			if(item.getFlags() == 0)
			{
				_ids.add(item.getValueId());
			} else
			{
				_games.add(item);
			}
		}


		@Override
		public void execute()
		{
			ProviderPreset pp = new ProviderPreset();
			if(_games.size() > 0)
			{
				// Collects value ids of game items whose count from deleteUnusedWithoutMerge is
				// positive, pairing rows[i] with _games.get(i).
				int[] rows = new ProviderProductItem().deleteUnusedWithoutMerge(_games);
				List<Integer> ids = new ArrayList<Integer>(rows.length);
				for(int i = 0; i < rows.length; i++)
				{
					if(rows[i] > 0)
					{
						ids.add(_games.get(i).getValueId());
					}
				}
				// Loads those ids restricted to the GAME preset type, so ids of other types drop
				// out here.
				List<PresetBase> games = pp.getByIds(ids, false, Integer.valueOf(Common.EPresetType.GAME.ordinal()));

				BuilderPreset factory = new BuilderPreset();
				for(PresetBase preset : games)
				{
					// Presets whose unit guid is a default game extension are kept; all others
					// join the deletion list.
					if(!ProviderPreset.GameExtension.isDefault(factory.getUnit(preset).getGuid()))
					{
						_ids.add(preset.getId());
					}
				}
			}

			// Deletes the presets, the links keyed by the same ids, and this product's PRESET
			// status rows.
			pp.deleteIds(_ids, false);
			new ProviderLinks().deleteByKey(_ids);
			new ProviderStatus().deleteByObject(_productId, _ids, Common.EType.PRESET.ordinal());
		}

	}

	/**
	 * Flag 0 sets are deleted directly; other sets go to _audioSets and are deleted only where
	 * deleteUnused reports rows.
	 */
	private static class ActionDeleteSet extends ActionDelete
	{
		private List<Integer> _ids = new ArrayList<Integer>();
		private List<Integer> _audioSets = new ArrayList<Integer>();


		@Override
		public void add(ProductItemEntity item)
		{
			if(item.getFlags() == 0)
			{
				_ids.add(item.getValueId());
			} else
			{
				_audioSets.add(item.getValueId());
			}
		}


		@Override
		public void execute()
		{
			ProviderSet ps = new ProviderSet();
			//unused sets
			int[] rowsCount = ps.deleteUnused(_audioSets);

			for(int i = 0; i < rowsCount.length; i++)
			{
				if(rowsCount[i] > 0)
				{
					_ids.add(_audioSets.get(i));
				}
			}

			ps.deleteIds(_ids, false);
			// Elements whose parent is a deleted set are removed with it.
			new ProviderElement().deleteByParents(_ids);
		}

	}

	/**
	 * Removes file records still unused after deleting this product's rows, and deletes the
	 * matching files from the media library folder.
	 */
	private static class ActionDeleteFile extends ActionDelete
	{
		private List<Integer>	_ids = new ArrayList<Integer>();
		private final int _productId;


		public ActionDeleteFile(int productId)
		{
			_productId = productId;
		}


		@Override
		public void add(ProductItemEntity item)
		{
			_ids.add(item.getValueId());
		}


		@Override
		public void execute()
		{
			// With no ids there is nothing to load or delete, and the batching below needs at
			// least one id.
			if(_ids.size() == 0)
			{
				return;
			}
			final int batchCount = 10;
			ProviderProductFile ppf = new ProviderProductFile();
			
			List<ProductFileEntity> files = new ArrayList<ProductFileEntity>(_ids.size());
			// The first batch takes the remainder, later batches take 10 each: 25 ids give [0,5),
			// [5,15), [15,25); 7 ids give one batch [0,7); 20 ids give an empty [0,0) then [0,10),
			// [10,20).
			int beginIndex = _ids.size() > batchCount ? (_ids.size() % batchCount) : _ids.size();
			int prevIndex = 0;
			// load the file entries in batches before they are deleted
			for(; beginIndex <= _ids.size(); beginIndex += batchCount)
			{
				files.addAll(ppf.getByIds(_ids.subList(prevIndex, beginIndex)));
				prevIndex = beginIndex;
			}
			// deleteUnused returns one count per id; only a positive count deletes the file on
			// disk.
			int[] rowsCount = ppf.deleteUnused(_ids, _productId);

			for(int i = 0; i < rowsCount.length; i++)
			{
				if(rowsCount[i] >0)
				{
					// Pairs rowsCount[i] with files.get(i), so it relies on the loaded list
					// holding one entry per id in _ids order; the result of File.delete is not
					// checked.
					new File(ContentManager.getMediaLibraryPath(), files.get(i).getFileName()).delete();
				}
			}
		}
	}
	
	/**
	 * Deletes the group rows and then the group items whose parent is one of those groups.
	 */
	private static class ActionDeleteGroup extends ActionDelete
	{
		private List<Integer> _ids = new ArrayList<Integer>();


		@Override
		public void add(ProductItemEntity item)
		{
			_ids.add(item.getValueId());
		}


		@Override
		public void execute()
		{
			ProviderGroup pg = new ProviderGroup();
			pg.deleteIds(_ids, false);
			new ProviderGroupItem().deleteByParents(_ids);
		}
	}
	
	/**
	 * Receives OVERRIDERS items and deletes their overrider rows by value id.
	 */
	private static class ActionDeleteProfiles extends ActionDelete
	{
		private List<Integer> _ids = new ArrayList<Integer>();


		@Override
		public void add(ProductItemEntity item)
		{
			_ids.add(item.getValueId());
		}


		@Override
		public void execute()
		{
			ProviderOverrider po = new ProviderOverrider();
			po.deleteIds(_ids, false);
		}
	}

	/**
	 * The caller supplies the product to delete and receives true or false on completion.
	 */
	public static interface IContextDeleteProduct extends ITaskContext<Boolean>
	{
		ProductEntity getProduct();
	}
}
