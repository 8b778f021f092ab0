/*
 * Fetches preset entries for a folder id in the background and keeps the most recent results in a
 * small cache. fetch serves a cached entry straight to the listener, otherwise starts a task
 * unless one for that id is already running. On completion the entry is cached, passed to the
 * listener, and the task slot is freed. Cache and task state are guarded by the instance lock.
 */
package com.zallerex.littlereader.data_access_layer.views;

import android.content.Context;

import com.zallerex.littlereader.data_access_layer.IFoldersProvider;
import com.zallerex.littlereader.data_access_layer.tasks.TaskFetchPreset;
import com.zallerex.littlereader.data_access_layer.tasks.TaskFetchPreset.ITaskPresetContext;
import com.zallerex.littlereader.data_access_layer.tasks.TaskService;
import com.zallerex.littlereader.entities.productEntities.StatusEntity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class PresetsCache implements ITaskPresetContext {
	//=================================================
	public interface IAsyncListener {
		Context getContext();
		void reload(Entry entry);
	}
	//=================================================
	private final static int DefaultCacheSize = 1;
	
	private final IFoldersProvider _foldersProvider;
	private final Map<Integer, Entry> _cache;
	private final IAsyncListener _listener;
	private final int _cacheSize;
	/**
	 * Ids in insertion order. The head is the oldest entry and the first to be evicted.
	 */
	private final Queue<Integer> _keys;
	
	private TaskFetchPreset _task;
	//=================================================
	public PresetsCache(IFoldersProvider provider, IAsyncListener listener) {
		this(provider, listener, DefaultCacheSize);
	}
	
	public PresetsCache(IFoldersProvider provider, IAsyncListener listener, int cacheSize) {
		_foldersProvider = provider;
		_cache = new HashMap<Integer, Entry>();
		_listener = listener;
		_cacheSize = cacheSize;
		_keys = new LinkedList<Integer>();
	}
	//=================================================
	synchronized public void fetch (int id) {
		if (id == -1) {
			return;
		}
		
		// A cache size of 0 or less skips lookup, so every fetch goes to a task.
		if (_cacheSize > 0 && _cache.containsKey(id)) {
			_listener.reload(_cache.get(id));
			return;
		}
		
		// A second fetch for the id already in flight is ignored. A different id cancels the
		// running task first.
		if (_task == null || id != _task.getFolderId()) {
			cancel();
		
			_task = new TaskFetchPreset(TaskService.Service, id, this);
			_task.execute();
		}
	}
	//=================================================
	synchronized public void cancel() {
		if (_task != null) {
			_task.cancel();
			_task = null;
		}
	}
	//=================================================
	synchronized public void resetCache() {
		_cache.clear();
		_keys.clear();
	}
	//=================================================
	private void putInCache(Entry entry) {
		// Evicts first in, first out. With size 2, caching ids 5, 7 and 9 drops 5. With size 0,
		// each entry is removed as soon as it is added.
		_cache.put(entry.Id, entry);
		_keys.add(entry.Id);
		if (_cacheSize < _keys.size()) {
			Integer toRemove = _keys.poll();
			if (toRemove != null) {
				_cache.remove(toRemove);
			}
		}
	}
	//=================================================
	// ITaskPresetContext implementation
	//=================================================
	@Override
	public IFoldersProvider getProvider() {
		return _foldersProvider;
	}
	//=================================================
	@Override
	synchronized public void onCompleted(Entry entry) {
		// The listener is called while the lock is held, before the task slot is cleared.
		putInCache(entry);
		_listener.reload(entry);
		
		_task = null;
	}
	//=================================================
	// Class Entry
	//=================================================
	public static class Entry {
		/**
		 * Folder id the entry was fetched for, used as the cache key.
		 */
		public final int Id;
		public final List<IViewEntity> Presets;
		public final Map<Integer, Map<Integer, StatusEntity>> Status;
		
		public Entry(int id, List<IViewEntity> preset, Map<Integer, Map<Integer, StatusEntity>> status) {
			Id = id;
			Presets = preset;
			Status = status;
		}
	}
}
