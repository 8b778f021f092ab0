/*
 * Loads bitmaps for a fixed number of slots on an executor thread. Each slot gets its file from
 * the media library, decoded to the client's width and height. Slot names are filled by addImage
 * before execution. run walks the slots in order and asks the client to redraw at a switch point
 * and possibly at the end. Cancelling interrupts the loop and queues a job that recycles every
 * loaded bitmap.
 */
package com.zallerex.littlereader.data_access_layer.views;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.help_classes.ImageHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Запускает задание, которое после загрузки очередной рисунок обмена его в нужную позицию.
 */
public class TaskImageLoader implements Runnable {
	
	public static interface IImageClient {
		int getBuffLength(); // для первоначальной загрузки
		void notifyUI();
		int width();
		int height();
	}
	
	private final ExecutorService _service;
	private Future _future;
	/**
	 * Public and mutable: ImageProvider compares it to decide reuse and sets it to -1 to force
	 * replacement.
	 */
	public int id;
	
	//======= Buff
	private final Entry[] _entries;
	private final IImageClient _uiClient;
	
	//======= Main
	public TaskImageLoader(ExecutorService service, IImageClient loaderClient, int id, int size) {
		_service = service;
		_uiClient = loaderClient;
		_entries = new Entry[size];
		this.id = id;
		
		for (int i = 0; i < _entries.length; i++) {
			_entries[i] = new Entry();
		}
	}
	
	public void execute() {
		_future = _service.submit(this);
	}
	//======= Cancel & states
	public boolean isDone() {
		return isStarted() && _future.isDone();
	}
	
	public boolean isStarted() {
		return _future != null;
	}
	
	public boolean isCanceled() {
		return isStarted() && _future.isCancelled();
	}

	public void cancel() {
		if (isStarted() && !isCanceled()) {
			_future.cancel(true);
			
			// Recycling runs as a separate job on the executor rather than inside cancel.
			_service.submit(new Runnable() {
				@Override
				public void run() {
					for (Entry entry : _entries) {
						if (entry.image != null) {
							entry.image.recycle();
							entry.image = null;
						}
					}
				}
			});
		}
	}
	//======= Getters & Setters
	public Bitmap getBitmap(int index) {
		// Returns null once cancelled so callers fall back to defaults. Index must be below size.
		return isCanceled() ? null : _entries[index].image;
	}
	//======= main cycle
	@Override
	public void run() {
		// If the client buffers fewer slots than exist, it redraws after the slot at the buffer
		// length and again at the end. For example, size 10 and buffer 4 redraws after slot 4 and
		// after the loop. Otherwise there is one redraw after the last slot.
		boolean wasSwitched = _uiClient.getBuffLength() < _entries.length;
		int switchIndex = wasSwitched ? _uiClient.getBuffLength() : _entries.length - 1;
		
		Thread thread = Thread.currentThread();
		// The interrupt sent by cancel(true) stops the loop between slots.
		for (int i = 0; i < _entries.length && !thread.isInterrupted(); i++) {
			setImage(_entries[i]);
			
			if (i == switchIndex) {
				_uiClient.notifyUI();
			}
		}
		
		if (wasSwitched) {
			_uiClient.notifyUI();
		}
	}
	//======= sub
	public void addImage(int position, String fileTitle) {
		_entries[position].name = fileTitle;
	}
	
	private void setImage(Entry entry) {
		// A slot already holding a bitmap is skipped.
		if (entry.image != null) {
			return;
		}
		
		Bitmap bitmap = null;
		
		Rect rect = new Rect(0, 0, _uiClient.width(), _uiClient.height());
		// Slots with no name, a missing file or a decode exception keep a null image, so the
		// provider serves the default.
		if (entry.name != null && !entry.name.isEmpty()) {
			final String filePath = new File(ContentManager.getMediaLibraryPath(), entry.name).getPath();
			File fileImage = new File(filePath);
			if (fileImage.exists()) {
				try {
					bitmap = ImageHelper.decodeBitmapFromFile(filePath, rect.width(), rect.height());
				} catch (Exception e) { }
			}
		}
		
		if (bitmap != null) {
			entry.image = bitmap;
		}
	}
	//=================================================
	// Static inner classes
	//=================================================
	public static class Entry {
		public String name;
		public Bitmap image;
		
		private Entry() { }
	}
	
	public int size() {
		return _entries.length;
	}
}
