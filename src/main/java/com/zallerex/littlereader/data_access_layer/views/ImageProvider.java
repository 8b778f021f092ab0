/*
 * Single shared holder that pairs one current TaskImageLoader with a map of default bitmaps.
 * Callers init the client, reset the task for an id and size, add file names, then execute.
 * getImage returns the loaded bitmap for a position, or the default for the given key when nothing
 * is loaded, no task exists or loading is paused.
 */
package com.zallerex.littlereader.data_access_layer.views;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Хранит дефолтные картинки и запускает с ними TaskImageLoader.
 * TaskImageLoader закэшировывает Bitmap для конкретно запрошенных картинок, для которых существует файл.
 * Для остальных - возвращает дефолтные привязанные по ключу.
 */
public class ImageProvider {
	
	private static final ImageProvider Instance = new ImageProvider();
	private final Map<Integer, Bitmap> _defaults = new HashMap<Integer, Bitmap>();
	/**
	 * Cached pool: each submitted loader or recycle job gets a free or new thread.
	 */
	private final ExecutorService _service = Executors.newCachedThreadPool();
	private TaskImageLoader.IImageClient _client;
	
	private TaskImageLoader _task;
	private boolean _pause;
	
	//========== Main setings
	private ImageProvider() {	}
	
	public static void init(TaskImageLoader.IImageClient client) {
		Instance._client = client;
	}
	//========== Task
	public static void reset(int id, int size) {
		// Requires init first, because the new task captures _client at creation.
		Instance.createTask(id, size);
	}
	
	private synchronized void createTask(int id, int size) {
		if (_task == null) {
			_task = new TaskImageLoader(_service, _client, id, size);
		}
		else if (id != _task.id || size != _task.size() || _task.isCanceled()) {
			_task.cancel();
			_task = new TaskImageLoader(_service, _client, id, size);
		}
	}

	public static void execute() {
		Instance.executeTask();
	}
	
	private void executeTask() {
		_pause = false;
		// Assumes reset has already run, since _task is dereferenced. A task already started is
		// not resubmitted; the client is only told to redraw.
		if (_task.isStarted()) {
			_client.notifyUI();
		}
		else {
			_task.execute();
		}
	}
	
	public static Bitmap getImage(int i, int dId) {
		return Instance.getFromTask(i, dId);
	}

	private Bitmap getFromTask(int i, int d) {
		Bitmap result;
		// While paused, only defaults are served, even if bitmaps are loaded.
		if (_task == null || _pause) {
			result = _defaults.get(d);
		}
		else {
			result = _task.getBitmap(i);
			if (result == null) {
				result = _defaults.get(d);
			}
		}
		
		return result;
	}
	
	public static void addImage(int position, String fileTitle) {
		// Needs a task from reset, and position must fall within the size given there.
		Instance._task.addImage(position, fileTitle);
	}
	//========== Default bitmaps
	public static void addDefault(int key, Bitmap bitmap) {
		Instance._defaults.put(key, bitmap);
	}
	
	public static void resetDefault() {
		for (Bitmap value : Instance._defaults.values()) {
			if (value != null) {
				// Defaults are recycled as well as removed, so callers must not keep using them
				// after this.
				value.recycle();
			}
		}
		Instance._defaults.clear();
	}
	//========== Cleaning
	public static void clear() {
		Instance.cancelTask();
	}
	
	private synchronized void cancelTask() {
		if (_task != null) {
			if (_task.isDone()) {
				// A finished future cannot become cancelled, so the task would still match on its
				// id. Setting the id to -1 makes the next reset build a fresh task.
				_task.id = -1;
			}
			_task.cancel();
		}
	}
	//========== Pausing
	public static void pause() {
		Instance._pause = true;
	}
	
}
