/*
 * Shows child profiles as a horizontal strip of row views inside a dialog. In default mode a tap
 * makes a profile the current one; in edit mode the rows can be reordered, deleted, opened for
 * editing or a new one added. loadChilds builds the rows from ChildProfileHelper in sort-key
 * order. The first global layout pass sizes every row from the view width and the device type,
 * then scrolls to the selected row. Reordering changes only _childsArray and the view order;
 * onCancel writes the order back as sort keys. loadChilds must run before setShowMode, and
 * setParentDialog before any tap or first layout.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.help_classes.AnimationHelper;
import com.zallerex.littlereader.help_classes.EDeviceType;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.help_classes.ScrollHelper;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChildProfilesView extends RelativeLayout implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener, View.OnLongClickListener, ChildProfileRowView.ExtendedClickListener,
		DialogInterface.OnCancelListener {
	/*
	 * Constants
	 */
	private final float COURSES_PHONE_COUNT_LAND = 1.6f;
	private final float COURSES_PHONE_COUNT = 1.2f;
	private final float COURSES_TABLET_COUNT = 2.2f;
	private final int DEFAULT_MODE = 1;
	private final int EDIT_MODE = 2;

	/**
	 * Row height is row width times this factor.
	 */
	private final float COURSES_HEIGHT_COEFF = 1.25f;
	/*
	 * Fields
	 * 
	 * 
	 */
	private HorizontalScrollView _scrollView;
	private Context _context = null;
	private LayoutInflater _layoutInflater;
	/**
	 * Rows in display order; moves and deletes edit this list, and onCancel reads it to rebuild
	 * sort keys.
	 */
	private ArrayList<ChildProfileRowView> _childsArray;
	private ChildProfileRowView _currentChildItem;
	/**
	 * Set after the first onGlobalLayout pass so rows are sized only once per view instance.
	 */
	private boolean _isPrepared;
	/**
	 * When true, onCancel saves the row order to the database.
	 */
	private boolean _isHaveEditing;
	/*
	 * UI fields
	 */
	private LinearLayout _pnlBtnsEdit;
	private LinearLayout _pnlBtnsEditFacade;
	private LinearLayout _llChildProfiles;
	private TextView _txtTitle;

	/**
	 * Row size from onGlobalLayout; the height may be MATCH_PARENT on a landscape phone.
	 */
	private int _courseItemWidth;
	private int _courseItemHeight;
	private Dialog _parentDialog;
	/**
	 * Outer cancel listener, needed because setParentDialog gives the dialog's own cancel slot to
	 * this view.
	 */
	private DialogInterface.OnCancelListener _parentCancelListener;
	/**
	 * Decides what a row tap does in onClickChildProfile.
	 */
	private int _mode = DEFAULT_MODE;
	private IChildProfilesDelegate _childProfilesDelegate;

	public interface IChildProfilesDelegate {
		public void currentProfileChanged(int profileId);

		public void showActivityChildProfile(boolean isEditMode, int profileId);

	}

	/*
	 * Constructor and initialization
	 * 
	 * 
	 */
	public ChildProfilesView(Context context) {
		super(context);
		_context = context;
		_layoutInflater = LayoutInflater.from(_context);
		_layoutInflater.inflate(R.layout.layout_child_profiles, this);
		_pnlBtnsEditFacade = (LinearLayout) findViewById(R.id.pnlBtnsEditFacade);
		_pnlBtnsEdit = (LinearLayout) findViewById(R.id.pnlBtnsEdit);
		_llChildProfiles = (LinearLayout) findViewById(R.id.llChildProfiles);
		// get size of the course item view
		ViewTreeObserver viewTreeObserver = _llChildProfiles.getViewTreeObserver();
		// The listener stays registered; only the first callback does work because of _isPrepared.
		viewTreeObserver.addOnGlobalLayoutListener(this);
		_scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		_txtTitle = (TextView) findViewById(R.id.txtTitle);
		// listeners
		findViewById(R.id.btnEdit).setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		findViewById(R.id.btnDone).setOnClickListener(this);
	}

	/*
	 * Fields Accessors and Modifiers
	 * 
	 * 
	 */
	public void setParentDialog(Dialog value) {
		// Replaces any cancel listener already on the dialog. Outside taps cancel it, which goes
		// through onCancel and saves the order.
		_parentDialog = value;
		_parentDialog.setOnCancelListener(this); // neccessary for listen dialog
													// close
		_parentDialog.setCanceledOnTouchOutside(true);
	}

	public void setChildProfilesDelegate(IChildProfilesDelegate value) {
		_childProfilesDelegate = value;
	}

	/**
	 * The facade panel and the edit panel are toggled opposite to each other; INVISIBLE keeps
	 * their space in the layout.
	 */
	private void setEditProfiles(boolean isEditProfiles) {
		_mode = isEditProfiles ? EDIT_MODE : DEFAULT_MODE;
		setShowEditFacade(!isEditProfiles);
		// show controls on children rows
		setShowBtns(isEditProfiles);
	}

	/**
	 * Needs _childsArray, so loadChilds must have run first.
	 */
	private void setShowBtns(boolean value) {
		for (int i = 0; i < _childsArray.size(); i++) {
			ChildProfileRowView child = _childsArray.get(i);
			checkBtnsState(child, value, i, _childsArray.size());
		}
	}

	private void setShowEditFacade(boolean value) {
		_pnlBtnsEditFacade.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
		_pnlBtnsEdit.setVisibility(!value ? View.VISIBLE : View.INVISIBLE);
	}

	/*
	 * Methods accessors and modifiers
	 * 
	 * 
	 */
	public void loadChilds() {
		// Rebuilds every row from scratch. _currentChildItem is not reset, so it keeps its old row
		// if no profile matches the current id.
		_childsArray = new ArrayList<ChildProfileRowView>();
		_llChildProfiles.removeAllViews();
		List<ChildProfile> profiles = ChildProfileHelper.getAll();
		Collections.sort(profiles, new Comparator<ChildProfile>() {

			@Override
			public int compare(ChildProfile lhs, ChildProfile rhs) {
				// Ascending by sort key; keys 2, 0, 1 come out as 0, 1, 2.
				return (lhs.getSortKey() - rhs.getSortKey());
			}
		});
		for (ChildProfile childProfile : profiles) {
			ChildProfileRowView row = new ChildProfileRowView(_context);
			ChildProfileHelper.checkProfileImage(childProfile);
			Bitmap img = ImageHelper.getChildImage(childProfile.getImage());
			row.setImage(img);
			row.setText(childProfile.getChildName());
			row.setChildProfile(childProfile);
			row.setOnClickListener(this);
			row.setOnLongClickListener(this);
			row.setOnClickButtonsListener(this);
			// The row for the current profile is highlighted and becomes the scroll target.
			if (childProfile.getId() == ChildProfileHelper.getCurrentProfileId()) {
				row.setSelection(true);
				_currentChildItem = row;
			}
			_childsArray.add(row);
			// set default size
			if (_courseItemWidth != -1 && _courseItemHeight != -1)
				row.setLayoutParams(new LinearLayout.LayoutParams(_courseItemWidth, _courseItemHeight));
			// Rows built before the first layout pass are resized later by the loop in
			// onGlobalLayout.
			_llChildProfiles.addView(row);
		}
	}

	public void setShowMode(boolean isCanEdit) {
		// Allows order saving on cancel even if the Edit button is never pressed.
		_isHaveEditing = isCanEdit;
		setEditProfiles(isCanEdit);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		if (!_isPrepared) {
			float coeff = getItemsCountOnLayout();
			// Width is (viewWidth - (coeff - 1)) / coeff. For a 1000 px tablet view: (1000 - 1.2)
			// / 2.2 = 454, so height = 454 * 1.25 = 567.
			this._courseItemWidth = (int) ((this.getWidth() - (coeff - 1)) / coeff);
			if (My.Device.getDeviceType() == EDeviceType.Phone
					&& My.Device.getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				// resize dialog for landscape orientation on phones(need for
				// show all children profiles)
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(_parentDialog.getWindow().getAttributes());
				// Available height is estimated as 90% of the display height.
				params.height = (int) (My.Device.getDisplayHeightPx() * 0.9f);
				// If the room below the title is smaller than the wanted row height, the scroll
				// view fills the space below the title and rows stretch to MATCH_PARENT. Example:
				// 648 - 60 = 588 < 799 * 1.25.
				if (((params.height - _txtTitle.getHeight()) < (this._courseItemWidth * COURSES_HEIGHT_COEFF))) {
					LayoutParams scrollViewParams = new LayoutParams(new LayoutParams(_scrollView.getWidth(),
							ViewGroup.LayoutParams.MATCH_PARENT));
					scrollViewParams.addRule(BELOW, _txtTitle.getId());
					_scrollView.setLayoutParams(scrollViewParams);
					_courseItemHeight = LayoutParams.MATCH_PARENT;
				} else
					_courseItemHeight = (int) (this._courseItemWidth * COURSES_HEIGHT_COEFF);
			} else
				_courseItemHeight = (int) (this._courseItemWidth * COURSES_HEIGHT_COEFF);
			if (_childsArray != null) {
				for (ChildProfileRowView course : _childsArray)
					course.setLayoutParams(new LinearLayout.LayoutParams(_courseItemWidth, _courseItemHeight));
			}
			// Posted so the scroll runs after the new layout params have been laid out.
			_scrollView.postDelayed(new Runnable() {

				@Override
				public void run() {
					ScrollHelper.scrollToView(_currentChildItem, _scrollView, false);
				}
			}, 1);
			_isPrepared = true;
		}
	}

	/**
	 * Asks the delegate to open the child profile screen, for editing the
	 * given profile or for creating a new one
	 * 
	 * */
	private void startActivityChildProfile(boolean isEditMode, int profileId) {
		if (_childProfilesDelegate != null) {
			_childProfilesDelegate.showActivityChildProfile(isEditMode, profileId);
		}
	}

	private float getItemsCountOnLayout() {
		return My.Device.getDeviceType() == EDeviceType.Tablet ? COURSES_TABLET_COUNT
				: My.Device.getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE ? COURSES_PHONE_COUNT_LAND
						: COURSES_PHONE_COUNT;
	}

	/**
	 * Direction is -1 for left or +1 for right; a move past either end does nothing. Moving B
	 * right in [A, B, C]: remove gives [A, C], insert at 2 gives [A, C, B].
	 */
	private void moveChild(int direction, final ChildProfileRowView item) {
		int itemIndex = _childsArray.indexOf(item);
		int newIndex = itemIndex + direction;
		if (newIndex < 0 || newIndex == _childsArray.size())
			return;
		final ChildProfileRowView neigborItem = _childsArray.get(newIndex);
		// change rows layout in array
		_childsArray.remove(item);
		_childsArray.add(newIndex, item);
		// Re-adds the same row objects in the new order, then animates the moved row and its
		// neighbour.
		reloadListOfChilds();
		startAnimateMove(item, neigborItem, direction, new AnimationHelper.IAnimationListener() {

			@Override
			public void onAnimationEnd() {
				// refresh buttons state for the new positions
				_llChildProfiles.post(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < _childsArray.size(); i++) {
							ChildProfileRowView course = _childsArray.get(i);
							checkBtnsState(course, true, i, _childsArray.size());
						}
					}
				});
			}

		});
		// auto scroll to new position of item
		item.postDelayed(new Runnable() {

			@Override
			public void run() {
				ScrollHelper.scrollToView(item, _scrollView, true);
			}
		}, 1);
	}

	private void reloadListOfChilds() {
		_llChildProfiles.removeAllViews();
		for (int i = 0; i < _childsArray.size(); i++) {
			ChildProfileRowView child = _childsArray.get(i);
			_llChildProfiles.addView(child);
		}
	}

	private void startAnimateMove(View firstItem, final View secondItem, int direction,
			AnimationHelper.IAnimationListener listener) {
		// Both animations last 200 ms; only the moved row's animation carries the listener, so the
		// end callback fires once.
		if (direction == 1) {
			Animation firstAnim = AnimationHelper.getAnimateSwipeLeftIn(firstItem, listener);
			firstAnim.setDuration(200);
			Animation secondAnim = AnimationHelper.getAnimateSwipeRightIn(secondItem, null);
			secondAnim.setDuration(200);
			secondAnim.start();
			firstAnim.start();
		} else {
			Animation firstAnim = AnimationHelper.getAnimateSwipeRightIn(firstItem, listener);
			firstAnim.setDuration(200);
			Animation secondAnim = AnimationHelper.getAnimateSwipeLeftIn(secondItem, null);
			secondAnim.setDuration(200);
			secondAnim.start();
			firstAnim.start();
		}

	}

	/**
	 * With a single row, the delete and arrow buttons are hidden. Otherwise left is disabled at
	 * index 0 and right at the last index, e.g. with 3 rows index 2 gets left on and right off.
	 * Info shows only when isShowMode is true.
	 */
	private void checkBtnsState(ChildProfileRowView row, boolean isShowMode, int itemIndex, int childrenCount) {
		if (isShowMode) {
			row.setShowDeleteBtn(childrenCount > 1);
			row.setShowLeftBtn(childrenCount > 1);
			row.setShowRightBtn(childrenCount > 1);
			if (childrenCount > 1) {
				if (itemIndex != 0)
					row.setEnableLeftBtn(true);
				else
					row.setEnableLeftBtn(false);
				if (itemIndex + 1 < _childsArray.size())
					row.setEnableRightBtn(true);
				else
					row.setEnableRightBtn(false);
			}
		} else {
			row.setShowDeleteBtn(isShowMode);
			row.setShowLeftBtn(isShowMode);
			row.setShowRightBtn(isShowMode);
		}
		row.setShowInfo(isShowMode);
	}

	@Override
	public void onClick(View view, ChildProfileRowView item) {
		switch (view.getId()) {
		case R.id.btnLeft:
			moveChild(-1, item);
			break;
		case R.id.btnRight:
			moveChild(1, item);
			break;
		case R.id.btnDelete:
			// remove child
			if (ChildProfileHelper.deleteProfile(item.getChildProfile().getId())) {
				_llChildProfiles.removeView(item);
				_childsArray.remove(item);
				// When the current profile is deleted, the first remaining row becomes current, is
				// saved and is reported to the delegate.
				if (item.getChildProfile().getId() == ChildProfileHelper.getCurrentProfileId()) {
					// reselect another child profile
					_currentChildItem = _childsArray.get(0);
					_currentChildItem.setSelection(true);
					ChildProfileHelper.setCurrentProfile(_currentChildItem.getChildProfile().getId());
					if (_childProfilesDelegate != null) {
						_childProfilesDelegate.currentProfileChanged(_currentChildItem.getChildProfile().getId());
					}
					_currentChildItem.postDelayed(new Runnable() {

						@Override
						public void run() {
							ScrollHelper.scrollToView(_currentChildItem, _scrollView, true);
						}
					}, 1);
				}
				// The row count and indices changed, so buttons on every row are recomputed.
				for (int i = 0; i < _childsArray.size(); i++) {
					ChildProfileRowView child = _childsArray.get(i);
					checkBtnsState(child, true, i, _childsArray.size());
				}
			} else {
				// tell the user that the last child profile can't be removed
				Toast.makeText(_context, getContext().getString(R.string.you_cant_remove_last_child_profile),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rootChildRowLayout:
				// The clicked view is the row's inner root layout; onClickChildProfile takes its
				// parent as the row.
				onClickChildProfile(view);
				break;
			case R.id.btnEdit:
				_isHaveEditing = true;
				setEditProfiles(true);
				break;
			case R.id.btnAdd:
				// Id -1 asks for a new profile. Cancelling the dialog then also runs onCancel,
				// which saves the order.
				this.startActivityChildProfile(false, -1);
				_parentDialog.cancel();
				break;
			case R.id.btnDone:
				setEditProfiles(false);
				break;
		}
	}

	private void onClickChildProfile(View view) {
		// Moves the highlight to the tapped row before acting on the mode.
		ChildProfileRowView selectedItem = (ChildProfileRowView) view.getParent();
		if (_currentChildItem != null)
			_currentChildItem.setSelection(false);
		_currentChildItem = selectedItem;
		_currentChildItem.setSelection(true);
		ScrollHelper.scrollToView(selectedItem, this._scrollView, true);
		switch (_mode) {
		case DEFAULT_MODE:
			// set current profile
			if (ChildProfileHelper.getCurrentProfileId() != selectedItem.getChildProfile().getId()) {
				ChildProfileHelper.setCurrentProfile(selectedItem.getChildProfile().getId());
				if (_childProfilesDelegate != null) {
					_childProfilesDelegate.currentProfileChanged(selectedItem.getChildProfile().getId());
				}
			}
			break;
		case EDIT_MODE:
			// start edit activity
			this.startActivityChildProfile(true, selectedItem.getChildProfile().getId());
			break;
		}
		// Closes the dialog in both modes, which runs onCancel.
		_parentDialog.cancel();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// save the order of the profiles if they could be edited
		if (_isHaveEditing) {
			// update in DB
			ArrayList<ChildProfile> profiles = new ArrayList<ChildProfile>();
			for (int i = 0; i < _childsArray.size(); i++) {
				ChildProfileRowView child = _childsArray.get(i);
				// Sort keys are rewritten as 0..n-1 in display order, so the next loadChilds shows
				// the same order.
				child.getChildProfile().setSortKey(i);
				profiles.add(child.getChildProfile());
			}
			ChildProfileHelper.update(profiles);
		}
		// Forwards the cancel to the outer listener set through setOnCancelListener.
		if (_parentCancelListener != null)
			_parentCancelListener.onCancel(dialog);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		this._parentCancelListener = listener;
	}
}
