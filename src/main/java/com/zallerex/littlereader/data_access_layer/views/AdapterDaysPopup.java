/*
 * Backs a popup list of the days inside one semester folder and lets the user set usage statistics
 * for those days. Setting a semester starts a background fetch whose completion swaps in the new
 * day list and semester. Statistics changes run as separate background updates that mark the
 * adapter modified when done. Both kinds of work report START and END through the progress
 * listener, and each report is posted to the UI thread when it arrives from another thread.
 */
package com.zallerex.littlereader.data_access_layer.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.tasks.ILongOperationListener;
import com.zallerex.littlereader.data_access_layer.tasks.TaskFetchDays;
import com.zallerex.littlereader.data_access_layer.tasks.TaskFetchDays.ITaskDaysContext;
import com.zallerex.littlereader.data_access_layer.tasks.TaskService;
import com.zallerex.littlereader.data_access_layer.tasks.TaskUpdateCourseStatistics;
import com.zallerex.littlereader.data_access_layer.tasks.TaskUpdateCourseStatistics.ITaskUpdateStatisticsContext;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.helpers.Common.EUsingState;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterDaysPopup extends BaseAdapter implements ILongOperationListener {
	
	/**
	 * Holds two independent progress pairs: the plain pair tracks day fetches and the exclusive
	 * pair tracks statistics updates. getUIActivity is used to post work back to the UI thread.
	 */
	public static interface IProgressListener {
		Activity getUIActivity();
		void showProgress();
		void hideProgress();
		
		void showProgressExclusive();
		void hideProgressExclusive();
	}
	
	private final LayoutInflater _inflater;
	private Folder _semester;
	/**
	 * Cleared in place when a new semester is requested, then replaced by the fetched list when
	 * the fetch completes.
	 */
	private volatile List<Folder> _items = new ArrayList<Folder>();
	
	private ITaskDaysContext _taskDaysContext;
	private ITaskUpdateStatisticsContext _taskUpdateContext;
	
	private final IProgressListener _progressListener;
	/**
	 * Id of the thread that built the adapter. The notify paths compare against it to decide
	 * whether to post, so the adapter must be constructed on the UI thread.
	 */
	private final long _uiThreadId;
	
	private Bitmap _bmpEmptyStat;
	private Bitmap _bmpPartiallyStat;
	private Bitmap _bmpFullStat;
	//=================================================
	private TaskFetchDays _task;
	
	/**
	 * Set by every completed statistics update and never reset here, so it reports whether any
	 * change happened during the adapter's life.
	 */
	private boolean _wasModified = false;
	
	//=================================================
	public AdapterDaysPopup(Context context, IProgressListener progressListener) {
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Decoded once here and shared by every row, so getView never decodes.
		_bmpEmptyStat = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_empty);
		_bmpFullStat = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_full);
		_bmpPartiallyStat = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_partial);
		
		_progressListener = progressListener;
		_uiThreadId = Thread.currentThread().getId();
	}
	//=================================================
	public boolean wasModified() {
		return _wasModified;
	}
	//=================================================
	synchronized public void setSemester(Folder semester) {
		// A new fetch starts only when no task exists or the semester differs; asking again for
		// the semester already being fetched or shown keeps that task and its days.
		if (_task == null || semester.getId() != _task.getParentId()) {
			// Emptying the list first keeps the previous semester's days off screen while the
			// progress indicator shows.
			_items.clear();
			notifyDataSetChanged();
			
			notifyUI(EProgress.START, _uiThreadId);
			
			// The old task is cancelled before its replacement is created, so only one fetch is
			// held in _task at a time.
			cancel();
			
			_task = new TaskFetchDays(TaskService.Service, getTaskDaysContext(), semester);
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
	synchronized public int getSemesterId() {
		// _semester is assigned only on fetch completion. It stays -1 before the first result, and
		// it keeps the previous semester's id while a newer fetch is still running.
		return _semester == null ? -1 : _semester.getId();
	}
	//=================================================
	@Override
	public int getCount() {
		return _items.size();
	}
	//=================================================
	@Override
	public Folder getItem(int position) {
		// Only the upper bound is checked. An index past the end yields null, which getItemId
		// turns into -1 and getView turns into an unchanged view.
		return position < getCount() ? _items.get(position) : null;
	}
	//=================================================
	@Override
	public long getItemId(int position) {
		Folder folder = getItem(position);
		return folder == null ? -1 : folder.getId();
	}
	//=================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Folder folder = getItem(position);
		if (folder != null) { 
			if (convertView == null) {
				// The right image is hidden only when a row is inflated. Recycled rows keep that
				// state because nothing here makes it visible again.
				convertView = _inflater.inflate(R.layout.layout_item_left_right_images, null);
				ImageView imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
				imgRight.setVisibility(View.GONE);
			}
			
			TextView text = (TextView) convertView.findViewById(R.id.text1);
			ImageView imgLeft = (ImageView) convertView.findViewById(R.id.imgLeft);
			
			// The day's usage state picks one of the three shared bitmaps.
			imgLeft.setImageBitmap(getStateImage(folder.getPStatistics().getUsingState()));
			text.setText(folder.getName());
		}
		
		return convertView;
	}
	//=================================================
	public void setStatisticsForDay(int position, EUsingState state, boolean all) {
		List<Folder> items;
		if (all) {
			// With all set, the update covers the days before position as a view backed by _items.
			// For example, position 3 gives days 0, 1 and 2.
			items = _items.subList(0, position);
		}
		else {
			items = new ArrayList<Folder>(1);
			items.add(_items.get(position));
		}
		
		notifyUIExclusive(EProgress.START, _uiThreadId);
		
		new TaskUpdateCourseStatistics(TaskService.Service, getTaskUpdateContext(), items, state).execute();
	}
	//=================================================
	public void setStatisticsForSemester(EUsingState state) {
		notifyUIExclusive(EProgress.START, _uiThreadId);
		
		// Passes the live _items list itself, not a copy.
		new TaskUpdateCourseStatistics(TaskService.Service, getTaskUpdateContext(), _items, state).execute();
	}
	//=================================================
	private Bitmap getStateImage(EUsingState state) {
		// Any state other than COMPLETE, NEVER or PARTIALLY falls through to the empty image.
		switch (state) {
		case COMPLETE: {
			return _bmpFullStat;
		}
		case NEVER: {
			return _bmpEmptyStat;
		}
		case PARTIALLY: {
			return _bmpPartiallyStat;
		}
		}
		
		return _bmpEmptyStat;
	}
	//=================================================
	@Override
	public void notifyUI(final EProgress progress, long threadId) {
		// On the UI thread the list is notified directly. Otherwise the same work is posted
		// through the listener's activity.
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
			// END also refreshes the list so swapped-in items or changed statistics get redrawn.
			notifyDataSetChanged();
		}
	}
	//=================================================
	private void notifyUIExclusive(final EProgress progress, long threadId) {
		if (threadId == _uiThreadId) {
			notifyListExclusive(progress);
		}
		else {
			_progressListener.getUIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyListExclusive(progress);
				}
			});
		}
	}
	//=================================================
	private void notifyListExclusive(EProgress progress) {
		if (progress == EProgress.START) {
			_progressListener.showProgressExclusive();
		}
		else {
			_progressListener.hideProgressExclusive();
			notifyDataSetChanged();
		}
	}
	//=================================================
	private ITaskDaysContext getTaskDaysContext() {
		// Created lazily, then one instance is reused for every fetch.
		if (_taskDaysContext == null) {
			_taskDaysContext = new TaskFetchDaysContext();
		}
		
		return _taskDaysContext;
	}
	//=================================================
	private ITaskUpdateStatisticsContext getTaskUpdateContext() {
		if (_taskUpdateContext == null) {
			_taskUpdateContext = new TaskUpdateContext();
		}
		
		return _taskUpdateContext;
	}
	//=================================================
	private class TaskFetchDaysContext implements ITaskDaysContext {

		@Override
		public void onCompleted(Entry entry) {
			// Runs on whichever thread completes the task, so notifyUI gets that thread's id and
			// posts when needed. _task is not cleared, so a later setSemester for the same
			// semester starts no new fetch.
			_semester = entry.Semester;
			_items = entry.Folders;
			
			notifyUI(EProgress.END, Thread.currentThread().getId());
		}
		
	}
	//=================================================
	private class TaskUpdateContext implements ITaskUpdateStatisticsContext {

		@Override
		public void onCompleted(Integer result) {
			_wasModified = true;
			
			// Ends the exclusive progress and redraws the rows so the new state icons show.
			notifyUIExclusive(EProgress.END, Thread.currentThread().getId());
		}
		
	}
	//=================================================
	public static class Entry {
		/**
		 * Result handed back by the fetch: the semester and its day folders.
		 */
		public final Folder Semester;
		public final List<Folder> Folders;
		
		public Entry(Folder semester, List<Folder> folders) {
			Semester = semester;
			Folders = folders;
		}
	}
}
