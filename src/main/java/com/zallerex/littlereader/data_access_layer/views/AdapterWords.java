/*
 * Supplies word rows for a list, loaded in the background for one parent id at a time. setParentId
 * starts a fetch and shows progress, or clears the list when given -1. The task calls back into
 * onCompleted, which applies the words on the UI thread only if the parent is still current.
 * Progress changes and list refreshes are routed to the UI thread through the listener's activity.
 */
package com.zallerex.littlereader.data_access_layer.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallerex.littlereader.data_access_layer.tasks.ILongOperationListener;
import com.zallerex.littlereader.data_access_layer.tasks.TaskFetchWord;
import com.zallerex.littlereader.data_access_layer.tasks.TaskFetchWord.ITaskWordContext;
import com.zallerex.littlereader.data_access_layer.tasks.TaskService;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.ui.custom.TextViewWordDetail;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterWords extends BaseAdapter implements ITaskWordContext, ILongOperationListener {
	//=================================================
	public static interface IProgressListener {
		Activity getUIActivity();
		void showProgress();
		void hideProgress();
	}
	
	private LayoutInflater _layoutInflater;
	private final List<Word> _items;
	private TaskFetchWord _task;
	
	private final IProgressListener _progressListener;
	private final long _uiThreadId;
	/**
	 * -1 means no parent is selected. onCompleted compares results against this value to drop
	 * stale ones.
	 */
	private int _parentId = -1;
	//=================================================
	public AdapterWords(IProgressListener queueListener) {
		_layoutInflater = LayoutInflater.from(queueListener.getUIActivity());
		_items = new ArrayList<Word>();
		
		_progressListener = queueListener;
		_uiThreadId = Thread.currentThread().getId();
	}
	//=================================================
	synchronized public void cancel() {
		if (_task != null) {
			_task.cancel();
			_task = null;
		}
	}
	//=================================================
	synchronized public void setParentId(int id) {
		_parentId = id;
		// -1 cancels any fetch, empties the list and sends END, which hides progress and redraws
		// the list as empty.
		if (id == -1) {
			cancel();
			_items.clear();
			notifyUI(EProgress.END, _uiThreadId);
			
			return;
		}
		
		// A repeated request for the parent already being fetched keeps the running task.
		if (_task == null || id != _task.getParentId()) {
			notifyUI(EProgress.START, _uiThreadId);
			
			cancel();

			_task = new TaskFetchWord(TaskService.Service, this, id);
			_task.execute();
		}
	}
	//=================================================
	@Override
	public int getCount() {
		return _items.size();
	}
	//=================================================
	@Override
	public Word getItem(int i) {
		return (i >= 0 && i < getCount()) ? _items.get(i) : null;
	}
	//=================================================
	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable across reloads.
		return i;
	}
	//=================================================
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Word word = getItem(i);

		if (word != null) {
			TextViewWordDetail wordControl;
			if (view == null) {
				wordControl = (TextViewWordDetail) _layoutInflater.inflate(R.layout.worddetail_template, null);
				view = wordControl;
			}
			else {
				wordControl = (TextViewWordDetail) view;
			}
			wordControl.prepareWithText(word.getTitle());
		}
		
		return view;
	}
	//=================================================
	private void reload(Entry entry) {
		_items.clear();
		_items.addAll(entry.Words);
	}
	//=================================================
	@Override
	synchronized public void onCompleted(final Entry entry) {
		// Clearing the task lets a later setParentId with the same id fetch again.
		_task = null;
		
		// The list is replaced only on the UI thread, so the adapter's reads never overlap the
		// reload.
		_progressListener.getUIActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A result for a parent that is no longer shown is dropped.
				if (entry.Id != _parentId)
					return;
				reload(entry);
				notifyList(EProgress.END);
			}
		});
	}
	//=================================================
	@Override
	public void notifyUI(final EProgress progress, long threadId) {
		if (threadId == _uiThreadId) {
			notifyList(progress);
		}
		else {
			_progressListener.getUIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyList(progress);
				}
			});
		}
	}
	//=================================================
	private void notifyList(EProgress progress) {
		if (progress == EProgress.START) {
			_progressListener.showProgress();
		}
		else {
			_progressListener.hideProgress();
		}
		
		// Runs for START as well as END, so the list redraws both when progress appears and when
		// it hides.
		notifyDataSetChanged();
	}
	//=================================================
	public static class Entry {
		public final int Id;
		public final List<Word> Words;
		
		public Entry(int id, List<Word> words) {
			Id = id;
			Words = words;
		}
	}
}
