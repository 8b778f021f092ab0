/*
 * Shows a horizontal strip of semester tiles above a list of days, so the user can pick a semester
 * and a day and mark one day or a whole semester as played or unplayed. The provider supplies the
 * semesters and the stored selection. Tapping a tile calls loadDays, which writes the semester id
 * into the description and hands the folder to the days adapter; the adapter's progress callbacks
 * hide the list while it loads, then re-check the stored day. Tile sizes are computed in the first
 * global layout and applied to tiles created before or after it. setParentDialog must run before
 * the view is used: picking a day cancels that dialog, and onCancel reports the semester, day
 * index and modified flag back to the provider.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.views.AdapterDaysPopup;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.ParametersChildDescription;
import com.zallerex.littlereader.help_classes.EDeviceType;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.help_classes.ScrollHelper;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoursesDaysView extends RelativeLayout implements AdapterView.OnItemClickListener,
															   ViewTreeObserver.OnGlobalLayoutListener,
															   View.OnClickListener, View.OnLongClickListener,
															   AdapterView.OnItemLongClickListener, QuickAction.OnActionItemClickListener,
															   DialogInterface.OnCancelListener {
	/**
	 * Supplies the description that holds the saved semester id and day index, and the semesters
	 * to show; notifyChanges receives the result when the parent dialog is cancelled.
	 */
	public static interface IDataProvider {
		public ParametersChildDescription getDescription();
		public List<Folder> getSemesters();
		public void notifyChanges(int semesterId, int dayIndex, boolean modified);
	}

	/**
	 * Kinds stored in a MenuEntry, telling the quick-action handler whether the popup targets one
	 * day or the whole selected semester.
	 */
	private final int POPUP_LESSON = 1;
	private final int POPUP_COURSE = 2;

	/**
	 * Tag passed to QuickAction.show and read back with source.getTag(); arg holds the day's list
	 * index for day popups and stays -1 for course popups.
	 */
	private class MenuEntry {
		public int what;
		public int arg = -1;

		private MenuEntry(int what) {
			this.what = what;
		}

		private MenuEntry(int what, int arg) {
			this.what = what;
			this.arg = arg;
		}
	}

	private DialogInterface.OnCancelListener _cancelListener;

	/**
	 * ID_PLAYED_BEFORE falls through to the ID_PLAYED case in onItemClick, so it gives the same
	 * COMPLETE state plus the afterStudy flag.
	 */
	private final int ID_PLAYED = 1;
	private final int ID_UNPLAYED = 2;
	private final int ID_PLAYED_BEFORE = 3;

	/**
	 * Item of the trailing "download more" tile, letting onClick tell it apart from semester
	 * tiles, whose items are Folder objects.
	 */
	private final int CmdLinkDownloadId = -100;

	private final int ImageWidth = 200;
	private final int ImageHeight = 200;

	/**
	 * Tiles per title width, used in onGlobalLayout: a 660 px title on a tablet gives (660 - 2.2)
	 * / 3.2 = 205 px wide and 205 * 0.8 = 164 px high.
	 */
	private final float COURSES_TABLET_COUNT = 3.2f;
	private final float COURSES_PHONE_COUNT = 2.2f;
	private final float COURSES_HEIGHT_COEFF = 0.8F;

	/**
	 * _isPrepared makes the sizing in onGlobalLayout run once; _isLockCourseSelection makes
	 * onClick ignore taps from a tile long press until its popup is dismissed.
	 */
	private boolean _isPrepared;
	private boolean _isLockCourseSelection;

	/**
	 * Selected semester tile; onClick compares its item by reference to avoid reloading the same
	 * semester. The sizes stay -1 until the first layout pass.
	 */
	private CourseRowView _currentItem;
	private int _courseItemWidth = -1;
	private int _courseItemHeight = -1;

	/**
	 * Day reported to the provider in onCancel; set by a day tap and reset from the description
	 * each time the adapter hides its progress.
	 */
	private int _dayIndex;

	private ArrayList<CourseRowView>	_llCoursesItems;
	private PopupWindow					_popupWindow;
	private Dialog						_parentDialog;
	private Dialog 						_dialogParentAllGate;
	private final Activity				_context;
	private final IDataProvider 		_provider;
	private final AdapterDaysPopup		_adapterDays;

	// layout
	private LinearLayout 				_llCourses;
	private ListView					_listDays;
	private final TextView				_txtTitle;
	private FrameLayout 				_progressPanel;
	private View 						_scrollViewCourses;

	public CoursesDaysView(Activity context, IDataProvider provider) {
		super(context);

		_context = context;
		_provider = provider;
		// Inflation has to come first because every findViewById below looks inside it; the layout
		// is picked once, from device type and orientation at construction time.
		LayoutInflater.from(context).inflate(getCurrentLayoutId(), this);

		_progressPanel = (FrameLayout) findViewById(R.id.progressPanel);
		ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
		bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.actionbar_backcolor), PorterDuff.Mode.MULTIPLY);

		_llCourses = (LinearLayout) findViewById(R.id.llCourses);
		// Drives onGlobalLayout, where tile sizes are derived from the measured title.
		_llCourses.getViewTreeObserver().addOnGlobalLayoutListener(this);

		_listDays = (ListView) findViewById(R.id.listDays);
		_adapterDays = new AdapterDaysPopup(context, new DayProgressListener());
		_listDays.setAdapter(_adapterDays);
		_listDays.setOnItemClickListener(this);
		_listDays.setOnItemLongClickListener(this);

		_txtTitle = (TextView) findViewById(R.id.txtTitle);
		_scrollViewCourses = findViewById(R.id.scrollView);
	}

	/**
	 * Builds the played and unplayed items, plus a played-before item between them only when
	 * asked, which onItemLongClick does for days but onLongClick does not for semesters; item
	 * clicks come back to onItemClick(QuickAction, ...).
	 */
	private QuickAction getPopupMenu(boolean isShowPlayedBefore) {
		QuickAction quickAction = new QuickAction(getContext(), 3);
		ActionItem actionItem = new ActionItem(ID_PLAYED, getContext().getString(R.string.mark_played), getResources().getDrawable(R.drawable.stat_full));
		actionItem.setSticky(true);
		quickAction.addActionItem(actionItem);

		if (isShowPlayedBefore) {
			actionItem = new ActionItem(ID_PLAYED_BEFORE, getContext().getString(R.string.mark_played_before), getResources().getDrawable(R.drawable.stat_full));
			actionItem.setSticky(true);
			quickAction.addActionItem(actionItem);
		}

		actionItem = new ActionItem(ID_UNPLAYED, getContext().getString(R.string.mark_unplayed), getResources().getDrawable(R.drawable.stat_empty));
		actionItem.setSticky(true);
		quickAction.addActionItem(actionItem);
		quickAction.setOnActionItemClickListener(this);

		return quickAction;
	}

	private int getCurrentLayoutId() {
		return isForceShowLandSpecial() ? R.layout.layout_day_courses_land : R.layout.layout_day_courses;
	}

	/**
	 * True only for a phone in landscape; then the land layout is used and tile sizing divides the
	 * height instead of the width.
	 */
	private boolean isForceShowLandSpecial() {
		return My.Device.getDeviceType() == EDeviceType.Phone
				&& My.Device.getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The phone count is used for a phone in landscape and for every device type other than
	 * Tablet.
	 */
	private float getItemsCountOnLayout() {
		return isForceShowLandSpecial() || My.Device.getDeviceType() != EDeviceType.Tablet
				? COURSES_PHONE_COUNT : COURSES_TABLET_COUNT;
	}

	/**
	 * Looks for imageName in the media library folder; if the name is null or empty, the file is
	 * missing or decoding yields null, it falls back to the resource when its id is positive, else
	 * returns null.
	 */
	private Bitmap getImage(String imageName, int defaultResourceId) {
		Bitmap result = null;

		if (imageName != null && !imageName.isEmpty()) {
			File file = new File(ContentManager.getMediaLibraryPath(), imageName);
			if (file.exists()) {
				result = ImageHelper.decodeBitmapFromFile(file.getAbsolutePath(), ImageWidth, ImageHeight);
			}
		}

		return result == null && defaultResourceId > 0 ? BitmapFactory.decodeResource(_context.getResources(), defaultResourceId) : result;
	}

	/**
	 * Adds one tile per semester and then the download tile. Performing a click on the tile
	 * matching the stored semester id runs onClick, which selects it and loads its days; onClick
	 * casts the clicked view's parent to CourseRowView, so the click reaches a child of the tile.
	 */
	public void showSemesters() {
		_llCoursesItems = new ArrayList<>();
		ParametersChildDescription description = _provider.getDescription();

		for (Folder semester : _provider.getSemesters()) {
			CourseRowView view = new CourseRowView(_context, semester.getName(), getImage(semester.getImage(), R.drawable.folder), null);
			view.setItem(semester);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);

			if (semester.getId() == description.getSemesterId()) {
				view.performClick();
				view.setSelection(true);
			}

			// Sizes are known only after the first onGlobalLayout; tiles made before that are
			// resized there through _llCoursesItems.
			if (_courseItemWidth != -1 && _courseItemHeight != -1) {
				view.setLayoutParams(new LinearLayout.LayoutParams(_courseItemWidth, _courseItemHeight));
			}
			_llCourses.addView(view);
			_llCoursesItems.add(view);
		}

		CourseRowView view = new CourseRowView(_context, _context.getString(R.string.download_more), getImage("", R.drawable.img_more_course), null);
		view.setItem(CmdLinkDownloadId);
		view.setOnClickListener(this);
		_llCourses.addView(view);
		_llCoursesItems.add(view);
	}

	/**
	 * Selects position - 1 when the position is at least the visible row span, otherwise row 0:
	 * with rows 0 to 5 visible, day 7 selects 6 and day 3 selects 0. If the list has no visible
	 * rows yet, it waits 300 ms instead of the next UI pass.
	 */
	private void ensureSelectionVisible(final int position) {
		if (_listDays.getLastVisiblePosition() < 0) {
			_listDays.postDelayed(new Runnable() {
				@Override
				public void run() {
					int offset = position >= _listDays.getLastVisiblePosition() - _listDays.getFirstVisiblePosition() ? position - 1 : 0;
					_listDays.setSelection(offset);
				}
			}, 300);
		} else {
			_listDays.post(new Runnable() {
				@Override
				public void run() {
					int offset = position >= _listDays.getLastVisiblePosition() - _listDays.getFirstVisiblePosition() ? position - 1 : 0;
					_listDays.setSelection(offset);
				}
			});
		}
	}

	@Override
	public void onGlobalLayout() {
		if (!_isPrepared) {
			float COURSES_COUNT = getItemsCountOnLayout();
			_courseItemWidth = -1;
			_courseItemHeight = -1;

			if (isForceShowLandSpecial()) {
				// Phone landscape stacks tiles: the view height minus the title height and (count
				// - 1) px is split into 2.2 parts, and the width matches the title.
				_courseItemHeight = (int) ((getHeight() - _txtTitle.getHeight() - (COURSES_COUNT - 1f))/COURSES_COUNT);
				_courseItemWidth = _txtTitle.getWidth();
			} else {
				// Other layouts split the title width minus (count - 1) px by the count; height is
				// 80 percent of the width.
				_courseItemWidth = (int) ((_txtTitle.getWidth() - (COURSES_COUNT - 1f)) / COURSES_COUNT);
				_courseItemHeight = (int) (_courseItemWidth*COURSES_HEIGHT_COEFF);
			}


			if (_llCoursesItems != null) {
				for (CourseRowView view : _llCoursesItems) {
					view.setLayoutParams(new LinearLayout.LayoutParams(_courseItemWidth, _courseItemHeight));
				}
			}

			// Scrolls the strip to the selected tile on a later UI pass, after this callback has
			// set the new tile sizes.
			_scrollViewCourses.postDelayed(new Runnable() {
				@Override
				public void run() {
					ScrollHelper.scrollToView(_currentItem, _scrollViewCourses, false);
				}
			}, 1);
			_isPrepared = true;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int index, long l) {
		// Day popups include played-before and carry the day index in their MenuEntry.
		_popupWindow = getPopupMenu(true).show(view, new MenuEntry(POPUP_LESSON, index), getWidth(), getHeight());
		return true;
	}

	@Override
	public boolean onLongClick(final View view) {
		// Clicking first selects the tile and loads its days; the lock then blocks further tile
		// clicks until the popup, shown on a later UI pass, is dismissed.
		view.performClick();
		_isLockCourseSelection = true;

		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				_popupWindow = getPopupMenu(false).show(view, new MenuEntry(POPUP_COURSE), getWidth(), getHeight());
				_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						_isLockCourseSelection = false;
					}
				});
			}
		}, 1);
		return true;
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Played-before gives COMPLETE with afterStudy; played gives COMPLETE; unplayed gives
		// NEVER; any other id leaves state null. The state then goes to the whole semester or the
		// tagged day, and the popup is closed.
		boolean afterStudy = false;
		Common.EUsingState state = null;

		switch (actionId) {
			case ID_PLAYED_BEFORE:
				afterStudy = true;
			case ID_PLAYED:
				state = Common.EUsingState.COMPLETE;
				break;
			case ID_UNPLAYED:
				state = Common.EUsingState.NEVER;
				break;
		}

		MenuEntry entry = (MenuEntry) source.getTag();
		if (entry.what == POPUP_COURSE) {
			_adapterDays.setStatisticsForSemester(state);
		} else if (entry.what == POPUP_LESSON) {
			_adapterDays.setStatisticsForDay(entry.arg, state, afterStudy);
		}

		if (_popupWindow != null) {
			_popupWindow.dismiss();
			_popupWindow = null;
		}
	}

	@Override
	public void onClick(View view) {
		// Taps are ignored while a tile long-press popup is open.
		if (_isLockCourseSelection) return;

		CourseRowView itemView = (CourseRowView) view.getParent();
		ScrollHelper.scrollToView(itemView, _scrollViewCourses, true);
		if (itemView.getItem() instanceof Folder) {
			final Folder folder = (Folder) itemView.getItem();
			// Re-tapping the selected semester does nothing; a different one moves the highlight
			// and reloads days.
			if (_currentItem == null || _currentItem.getItem() != itemView.getItem()) {
				if (_currentItem != null) {
					_currentItem.setSelection(false);
				}
				_currentItem = itemView;
				_currentItem.setSelection(true);

				loadDays(folder);
			}
		} else if (itemView.getItem() instanceof Integer) {
			int cmd = (int) itemView.getItem();
			if (cmd == CmdLinkDownloadId) {
				// Only one gate dialog at a time; the dismiss listener clears the field so the
				// gate can open again.
				if (_dialogParentAllGate != null) return;

				_dialogParentAllGate = Dialogs.showParentAllGate(_context, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passing the gate opens the store on its courses tab.
						IntentStore intent = new IntentStore();
						intent.setPrevActivity("FragmentCourses");
						intent.setShowTab(ActivityStore.EStoreTabs.Courses);
						_context.startActivity(intent.getRealIntent());
					}
				});
				_dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						_dialogParentAllGate = null;
					}
				});
			}
		}
	}

	// Start Day (Lesson) into semesters of selected course
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
		// Cancelling the parent dialog runs onCancel, registered in setParentDialog, which reports
		// this index; without a parent dialog the index is only stored.
		_dayIndex = index;
		if (_parentDialog != null) {
			_parentDialog.cancel();
		}
	}

	/**
	 * Adapter callbacks. hideProgress replaces _dayIndex with the stored day, checks it and
	 * scrolls to it. The exclusive dialog is built once from the parent dialog's context, so
	 * setParentDialog must run first, and it is hidden rather than dismissed so it can be shown
	 * again.
	 */
	private class DayProgressListener implements AdapterDaysPopup.IProgressListener {
		private AlertDialog _progressDialog;

		@Override
		public void showProgress() {
			_listDays.setVisibility(View.INVISIBLE);
			_progressPanel.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideProgress() {
			_listDays.setVisibility(View.VISIBLE);
			_progressPanel.setVisibility(View.INVISIBLE);

			_dayIndex = _provider.getDescription().getDayIndex();
			_listDays.setItemChecked(_dayIndex, true);
			ensureSelectionVisible(_dayIndex);
		}

		@Override
		public void showProgressExclusive() {
			if (_progressDialog == null) {
				_progressDialog = new AlertDialog.Builder(_parentDialog.getContext()).create();
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.layout_progress_horizontal, null, false);

				TextView text = (TextView) layout.findViewById(R.id.message);
				text.setText(getContext().getString(R.string.in_process));
				_progressDialog.setView(layout);
				_progressDialog.setCancelable(false);
			}
			_progressDialog.show();
		}

		@Override
		public void hideProgressExclusive() {
			if (_progressDialog != null) {
				_progressDialog.hide();
			}
		}

		@Override
		public Activity getUIActivity() {
			return _context;
		}
	}

	private void loadDays(Folder selectedItem) {
		// The description gets the semester id before the adapter loads it, so the stored
		// selection matches the tile.
		_provider.getDescription().setSemesterId(selectedItem.getId());
		_adapterDays.setSemester(selectedItem);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reports the adapter's semester, the chosen day and whether any marks changed, then
		// forwards to the caller's listener.
		_provider.notifyChanges(_adapterDays.getSemesterId(), _dayIndex, _adapterDays.wasModified());

		if (_cancelListener != null) {
			_cancelListener.onCancel(dialog);
		}
	}

	/**
	 * Makes this view the cancel listener, so touching outside the dialog also reports. A phone in
	 * landscape gets 98 percent of display width, for example 1920 px to 1881 px; portrait gets 80
	 * percent of display height; a tablet in landscape keeps its size.
	 */
	public void setParentDialog(Dialog parent, DialogInterface.OnCancelListener cancelListener) {
		_cancelListener = cancelListener;

		_parentDialog = parent;
		_parentDialog.setOnCancelListener(this);

		_parentDialog.setCanceledOnTouchOutside(true);

		if (isForceShowLandSpecial()) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(_parentDialog.getWindow().getAttributes());
			lp.width = (int) (My.Device.getDisplayWidthPx()*0.98d);
			_parentDialog.getWindow().setAttributes(lp);
		} else if (My.Device.getDeviceOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(_parentDialog.getWindow().getAttributes());
			lp.height = (int) (My.Device.getDisplayHeightPx()*0.8d);
			_parentDialog.getWindow().setAttributes(lp);
		}
	}
}
