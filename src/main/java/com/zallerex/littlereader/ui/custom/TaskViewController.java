/*
 * Turns result messages from ContentManager into a single ProgressDialog and forwards each result
 * to a parent listener. CONTEXT_CHANGED chooses title, message and style from the action id;
 * PROGRESS_CHANGED moves the bar and, for downloads, shows the total size in MB. The dialog is
 * built lazily on the main thread and later updated in place. dismiss drops it, so the next update
 * builds a new one. The parent's isFinishing check keeps the dialog from showing over a closing
 * screen.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereaderandroid.R;

import java.text.NumberFormat;

public class TaskViewController extends ResultReceiver {
	public interface IParentListener {
		void onReceiveResult(int resultCode, Bundle resultData);
		boolean isFinishing();
	}
	
	private ProgressDialog _dialog;
	private Context _context;
	
	private final IParentListener _parentListener;
	
	public TaskViewController(Context context, IParentListener listener) {
		// The Handler binds to the constructing thread's Looper, so results are delivered on that
		// thread.
		super(new Handler());
		this._parentListener = listener;		
		this._context = context;
	}
	
	public void initialize(IActionContext actionContext) {
		this.initialize(actionContext.getId());
	}
	
	private void initialize(IActionContext.EActionId id) {
		// Cancelling is turned off first and turned back on only for downloads. allowCancel
		// affects only a dialog that already exists when it is called.
		this.allowCancel(false);

		switch (id) {
			case WEB_EXTRACTION:
			case WEB_RESET:
				// Only web and download actions reset the bar to zero.
				this.resetProgress();
				this.updateDialog(this._context.getString(R.string.initializing_default_settings), false);
	            break;
			case CONTENT_DOWNLOADING:
				this.resetProgress();
				this.updateDialog(this._context.getString(R.string.downloading_default_content), true);
				this.allowCancel(true);
				break;
			case CONTENT_REMOVAL:
				this.updateDialog(this._context.getString(R.string.initializing_default_settings), true);
	            break;
			case CONTENT_EXTRACTION:
				this.updateDialog(this._context.getString(R.string.preparing_default_content), true);
	            break;
			case DATABASE_RECOVERY:
				this.updateDialog(this._context.getString(R.string.app_was_closed_unexpectedly), this._context.getString(R.string.validate_app_content), false);
	            break;	            
			case MIGRATION:
				this.updateDialog("migration title", "migration message", false);
				break;			
		}
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		
		// Result codes and the bundle's "id" are enum ordinals; the id is mapped back with
		// values()[id].
		if (resultCode == ContentManager.EMessages.CONTEXT_CHANGED.ordinal()) {
			int id = resultData.getInt("id");
			this.initialize(IActionContext.EActionId.values()[id]);
		}
		else if (resultCode == ContentManager.EMessages.PROGRESS_CHANGED.ordinal()) {
			int total = resultData.getInt("total");
			this.setProgress(resultData.getInt("current"), total);
			
			if (resultData.getInt("id") == IActionContext.EActionId.CONTENT_DOWNLOADING.ordinal()) {
				// The size is rounded to the nearest MB by adding 0.5 and truncating. A total of
				// 2.6 MB shows as 3 and 2.4 MB as 2.
				this.updateDialog(String.format("%s (%d %s)", this._context.getString(R.string.downloading_default_content), (int) (((float) total)/Common.BYTES_IN_MB + 0.5f), this._context.getString(R.string.MB)), true);
			}
		}
		
		// The parent receives every result after the dialog has been updated.
		if (this._parentListener != null)
			this._parentListener.onReceiveResult(resultCode, resultData);
	}
	
	private void setProgress(int current, int total) {
		if (this._dialog != null) {
			this._dialog.setMax(total);
			this._dialog.setProgress(current);
		}
	}
	
	private void resetProgress() {
		if (this._dialog != null) {
			this._dialog.setProgress(0);
		}		
	}

	private void createDialog(final String title, final String message, final boolean isDownloadeing) {
		// No dialog is built for a parent that is finishing.
		if (this._parentListener.isFinishing())
			return;

		// Dialogs are built on the main thread. From any other thread the build is posted, and
		// _dialog stays null until that runnable runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.createProgressDialog(title, message, isDownloadeing);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					TaskViewController.this.createProgressDialog(title, message, isDownloadeing);
				}
			});
		}
	}

	private void createProgressDialog(String title, String message, boolean isDownloadeing) {
		// A showing dialog is dismissed before it is replaced, so only one is ever on screen.
		if (this._dialog != null && this._dialog.isShowing()) {
			this._dialog.dismiss();
		}

		this._dialog = new ProgressDialog(this._context);
		this._dialog.setTitle(title);

		// Only downloads get a determinate bar with a percentage. Other actions spin
		// indeterminately.
		this._dialog.setIndeterminate(!isDownloadeing);
		this._dialog.setCancelable(false);
		this._dialog.setCanceledOnTouchOutside(false);

		// A null message gives a spinner. Otherwise a horizontal bar shows the message with the
		// "current/max" text hidden.
		if (message == null) {
			this._dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			this._dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this._dialog.setMessage(message);
			this._dialog.setProgressNumberFormat(null);
		}

		this._dialog.setProgressPercentFormat(isDownloadeing ? NumberFormat.getPercentInstance() : null);
		
		if (!this._parentListener.isFinishing())
			this._dialog.show();
	}
	
	private void updateDialog(String message, boolean isDownloading) {
		String title = this._context.getString(R.string.preparing_for_first_launch);
		this.updateDialog(title, message, isDownloading);
	}
	
	private void updateDialog(final String title, final String message, final boolean isDownloadeing) {
		// An existing dialog keeps the progress style set when it was built; only the texts and
		// the mode change here.
		if (this._dialog == null) {
			this.createDialog(title, message, isDownloadeing);
		} else {
			this._dialog.setTitle(title);
			this._dialog.setMessage(message);
			this._dialog.setIndeterminate(!isDownloadeing);
			this._dialog.setProgressPercentFormat(isDownloadeing ? NumberFormat.getPercentInstance() : null);
						
			if (!this._parentListener.isFinishing())
					this._dialog.show();
		}
	}
	

	private void allowCancel(boolean allow) {
		if (this._dialog != null) {
			this._dialog.setCancelable(allow);

			if (allow) {
				// Back on a downloading dialog cancels the current action and closes the dialog.
				// The captured context is released in finally on every path.
				this._dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						IActionContext context = ContentManager.captureActionContext();
						try {
							if (context != null) {
								if (context.getId() == IActionContext.EActionId.CONTENT_DOWNLOADING) {
									context.cancel();
									
									TaskViewController.this.dismiss();
								}
							}
						}
						finally {
							ContentManager.releaseContext();
						}
					}
				});
			}
			else {
				this._dialog.setOnCancelListener(null);
			}
		}
	}
	
	public void dismiss() {
		// Exceptions from dismissing are swallowed. Clearing _dialog makes the next update build a
		// new dialog.
		try {
			if (this._dialog != null)
				if (this._dialog.isShowing())
					this._dialog.dismiss();
			
			this._dialog = null;
		}
		catch(Exception ex) {
			;
		}
	}
}
