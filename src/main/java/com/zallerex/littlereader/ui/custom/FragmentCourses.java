/*
 * Shows the lessons of the selected course day in a list, with a words list only in layouts that
 * contain it, day navigation by arrow buttons or horizontal flings, quick-action menus that mark a
 * day or a lesson as played or unplayed, and a play button that starts playback. All data goes
 * through AdapterLessons: reloadContent posts a reload, then onSemesterChanged and onDayChanged
 * refresh the header, and LessonsObserver reacts to adapter changes by checking the current lesson
 * and pointing AdapterWords at it. Every touch on the touchable panel is routed to whichever list
 * received ACTION_DOWN and also fed to a gesture detector for flings. _isLockNavigate blocks day
 * changes while a swipe animation runs or the day dialog is open. onCreateView must run before
 * onActivityCreated, because loadControls reads _rootView.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.AdapterLessons;
import com.zallerex.littlereader.data_access_layer.views.AdapterWords;
import com.zallerex.littlereader.data_access_layer.views.IViewEntity;
import com.zallerex.littlereader.data_access_layer.views.IViewNode;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.LRPreset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.ParametersChildDescription;
import com.zallerex.littlereader.help_classes.AnimationHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.SwipeHelper;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.PresetInfo;
import com.zallerex.littlereader.ui.activities.ActivityPlayback;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as the click listener for the arrows, the day spinner and the get-courses button, as the
 * long-click listener of the day spinner, and as the listener for quick-action menu items.
 */
public class FragmentCourses extends Fragment implements View.OnClickListener, View.OnLongClickListener, QuickAction.OnActionItemClickListener, ISupportContent {
	private ListView _lbLessons, _lbWords;
	private ImageButton _btnPlay, _btnNext, _btnPrev;
	private RelativeLayout _contentPanel;
	private ImageView _imgContentPanel;
	private ImageView _imgDayStat;
	private RelativeLayout _rootView;
	private LinearLayout _spnrDayCourses;
	private TextView _txtCourse, _txtDay;
	private ViewGroup _wordProgress;
	private RelativeLayout _touchablePanel;

	/**
	 * Last event the touchable panel received; GestureListener.onFling works on this object rather
	 * than its own arguments when it recomputes routing and sends a cancel to the lists.
	 */
	private MotionEvent _event;
	private GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	/**
	 * True while a quick-action popup is open; the panel then consumes ACTION_UP so it does not
	 * reach the lists. Cleared by the popup's dismiss listener.
	 */
	private boolean _isShowedPopup;
	private PopupWindow _popupWindow;
	/**
	 * Set when a day change, bounce animation or day dialog starts, and cleared when the animation
	 * ends or the dialog is cancelled; prevDay, nextDay and forceNextDay do nothing while it is
	 * set.
	 */
	private boolean _isLockNavigate;
	/**
	 * Timer that fires the day spinner's long click after the system long-press timeout;
	 * _isLongClick records that it fired so the ACTION_UP that follows does not also count as a
	 * click.
	 */
	private Timer _tmrLongClick;
	private boolean _isLongClick;
	/**
	 * Id of the list that received the ACTION_DOWN of the current gesture, or -1 when none has
	 * claimed it yet; later events of the same gesture go only to that list.
	 */
	private int _firstTouchList;

	/**
	 * Action ids of the two quick-action items; the POPUP_ values are stored separately in
	 * MenuEntry.what, so sharing the numbers 1 and 2 does not clash.
	 */
	private final int ID_PLAYED = 1;
	private final int ID_UNPLAYED = 2;
	private final int POPUP_LESSON = 1;
	private final int POPUP_COURSE = 2;

	/**
	 * Used both as the length of the day swipe animation and as the double-tap window in
	 * LessonOnClickListener.
	 */
	private final int ANIMATION_DURATION = 250;

	/**
	 * Set while the day dialog is being built, so a second click during construction cannot open
	 * another one.
	 */
	private boolean _isStartInitDialog;
	private Dialog _dialogDayCoursesChoice;
	private Dialog _dialogParentAllGate;
	private AdapterLessons _adapterLessons = new AdapterLessons();
	private AdapterWords _adapterWords;

	public FragmentCourses() {

		// The observer is registered here, with the adapter itself, so it is in place before the
		// first reload posted from onActivityCreated.
		_adapterLessons.registerDataSetObserver(new LessonsObserver());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		_rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_courses, container, false);
		_wordProgress = (ViewGroup) _rootView.findViewById(R.id.words_progress);
		// The progress overlay exists only in some layouts; when present, its spinner is tinted
		// with the action bar colour using MULTIPLY.
		if (_wordProgress != null) {
			ProgressBar prbWords = (ProgressBar) _wordProgress.findViewById(R.id.layout_progress_prbar);
			prbWords.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.actionbar_backcolor), PorterDuff.Mode.MULTIPLY);
		}
		return _rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must come first: the adapters below are attached to the lists that loadControls looks
		// up.
		loadControls();

		_adapterWords = new AdapterWords(new LoadingWordsListener());


		// _lbWords is null in layouts without a words list, so there the words adapter is created
		// but attached to nothing.
		if (_lbWords != null)
			_lbWords.setAdapter(_adapterWords);

		_lbLessons.setAdapter(_adapterLessons);
		// The reload is posted, so lessons load after this callback has returned.
		reloadContent();
	}

	/**
	 * With no semester, a full-screen overlay offers to get courses; otherwise the overlay is
	 * hidden, the course name shown and the day header refreshed.
	 */
	private void onSemesterChanged() {
		IViewNode semester = _adapterLessons.getSemester();
		if (semester != null) {
			showCoursesNotifyView(false);
			_txtCourse.setText(semester.getName());
			onDayChanged();
		} else
			showCoursesNotifyView(true);
	}

	/**
	 * The overlay is inflated and added only once, then found again by the notifyRoot id; hiding
	 * it uses INVISIBLE and leaves it in the hierarchy.
	 */
	private void showCoursesNotifyView(boolean show) {
		if (_rootView == null)
			return;

		View notifyView = _rootView.findViewById(R.id.notifyRoot);

		if (show) {
			if (notifyView == null) {
				notifyView = getCoursesNotifyView();
				notifyView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				_rootView.addView(notifyView);
			}
			notifyView.setVisibility(View.VISIBLE);
		} else if (notifyView != null)
			notifyView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The overlay's touch listener returns true for every event, so touches never reach the lists
	 * or panel underneath while it is visible; its button is handled in onClick.
	 */
	private View getCoursesNotifyView() {
		Context ctx = ContextHelper.getApplication().getCurrentActivity();
		View view = LayoutInflater.from(ctx).inflate(R.layout.layout_notify_courses, null);
		view.findViewById(R.id.btnGetCourses).setOnClickListener(this);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	/**
	 * With a day, the header shows its name and a state icon chosen from the day's usage
	 * statistics. With none, the header is cleared and the words list is emptied by setting parent
	 * id -1. The arrows are re-enabled in both cases.
	 */
	private void onDayChanged() {
		IViewNode item = _adapterLessons.getDay();
		if (item != null) {
			IViewEntity view = (IViewEntity) item;
			_txtDay.setText(item.getName());
			_imgDayStat.setImageBitmap(_adapterLessons.getStateImage(view.value().getPStatistics().getUsingState()));
		} else {
			_imgDayStat.setImageBitmap(null);
			_txtDay.setText("");
			_adapterWords.setParentId(-1);
		}

		_btnNext.setEnabled(_adapterLessons.hasNextDay());
		_btnPrev.setEnabled(_adapterLessons.hasPreviousDay());
	}

	/**
	 * An id of -1, or an id that is not in the current day (negative position), is ignored. The
	 * words list is reloaded only when setLessonPosition returns true and the layout has a words
	 * list.
	 */
	public void selectItem(int lessonId) {
		if (lessonId != -1 && _adapterLessons != null) {
			int lessonPos = _adapterLessons.getLessonPositionById(lessonId);
			if (lessonPos >= 0) {
				_lbLessons.setItemChecked(lessonPos, true);
				ensureSelectionVisible(lessonPos);
				if (_adapterLessons.setLessonPosition(lessonPos)) {
					if (isPortraitOrientation()) return;
					_adapterWords.setParentId(lessonId);
				}
			}
		}
	}

	/**
	 * The click is posted to the next button, so the day change runs through onClick on the UI
	 * thread with its animation, exactly as a user tap would.
	 */
	public void forceNextDay() {
		if (_adapterLessons != null && _btnNext != null)
			if (!_isLockNavigate && _adapterLessons.hasNextDay())
				_btnNext.post(new Runnable() {
					@Override
					public void run() {
						_btnNext.performClick();
					}
				});
	}

	/**
	 * Uses the same routing as sendOnTouchToList but delivers nothing. The words list is taken to
	 * sit at the bottom-right of the panel, so its offset is panel size minus list size. Example:
	 * a panel of 800x600 and a list of 300x500 give borders 500 and 100, and a touch at (650,150)
	 * becomes (150,50) inside the list.
	 */
	private void calculateEventLocation(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			_firstTouchList = -1;

		//event location for word list
		if (_lbWords != null && (_firstTouchList == -1 || _firstTouchList == _lbWords.getId())) {
			int leftListBorder = _touchablePanel.getWidth() - _lbWords.getWidth();
			int topListBorder = _touchablePanel.getHeight() - _lbWords.getHeight();

			if (event.getX() >= leftListBorder && event.getY() >= topListBorder && event.getAction() == MotionEvent.ACTION_DOWN)
				_firstTouchList = _lbWords.getId();

			if (_firstTouchList == _lbWords.getId()) {
				event.setLocation(event.getX() - leftListBorder, event.getY() - topListBorder);
			}
		}

		//event location for lesson list
		if (_lbLessons != null && (_firstTouchList == -1 || _firstTouchList == _lbLessons.getId())) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				_firstTouchList = _lbLessons.getId();

		}
	}

	/**
	 * The panel receives every touch, and this forwards each event to one list. An ACTION_DOWN
	 * inside the words list's area claims the gesture for that list, and its coordinates are
	 * translated in place. Otherwise the lessons list claims it and gets the coordinates
	 * unchanged. Exceptions are logged and swallowed.
	 */
	private void sendOnTouchToList(MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				_firstTouchList = -1;

			//event location for word list
			if (_lbWords != null && (_firstTouchList == -1 || _firstTouchList == _lbWords.getId())) {
				int leftListBorder = _touchablePanel.getWidth() - _lbWords.getWidth();
				int topListBorder = _touchablePanel.getHeight() - _lbWords.getHeight();

				if (event.getX() >= leftListBorder && event.getY() >= topListBorder && event.getAction() == MotionEvent.ACTION_DOWN)
					_firstTouchList = _lbWords.getId();

				if (_firstTouchList == _lbWords.getId()) {
					event.setLocation(event.getX() - leftListBorder, event.getY() - topListBorder);
					_lbWords.onTouchEvent(event);
				}
			}

			//event location for lesson list
			if (_lbLessons != null && (_firstTouchList == -1 || _firstTouchList == _lbLessons.getId())) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					_firstTouchList = _lbLessons.getId();

				_lbLessons.onTouchEvent(event);
			}
		} catch (Exception ex) {
			Log.e("FragmentCourses", "sendOnTouchToList", ex);
		}
	}

	/**
	 * _lbWords may be null; the touch setup runs last because it uses _touchablePanel and
	 * _spnrDayCourses looked up above.
	 */
	private void loadControls() {
		_contentPanel = (RelativeLayout) _rootView.findViewById(R.id.contentPanel);

		_imgContentPanel = (ImageView) _rootView.findViewById(R.id.imgContentPanel);
		_btnPrev = (ImageButton) _rootView.findViewById(R.id.btnPrev);
		_btnNext = (ImageButton) _rootView.findViewById(R.id.btnNext);
		_txtCourse = (TextView) _rootView.findViewById(R.id.txtCourse);
		_txtDay = (TextView) _rootView.findViewById(R.id.txtDay);
		_imgDayStat = (ImageView) _rootView.findViewById(R.id.img_day_stat);

		_lbLessons = (ListView) _rootView.findViewById(R.id.lbLessons);
		LessonOnClickListener lessonListener = new LessonOnClickListener();
		_lbLessons.setOnItemClickListener(lessonListener);
		_lbLessons.setOnItemLongClickListener(lessonListener);

		_lbWords = (ListView) _rootView.findViewById(R.id.lbWords);

		_btnPlay = (ImageButton) _rootView.findViewById(R.id.btnPlay);
		_btnPlay.setOnClickListener(new PlayListener());
		_spnrDayCourses = (LinearLayout) _rootView.findViewById(R.id.spnrDayCourses);
		_touchablePanel = (RelativeLayout) _rootView.findViewById(R.id.touchablePanel);

		_btnNext.setOnClickListener(this);
		_btnPrev.setOnClickListener(this);

		_spnrDayCourses.setOnClickListener(this);
		_spnrDayCourses.setOnLongClickListener(this);

		attachSwipeLogic();
		createForceOnTouchLogic();
	}

	/**
	 * DOWN and MOVE events go to the lists first and then to the gesture detector. On UP, the
	 * detector decides first. When it consumes the event (a fling), the lists do not get the UP,
	 * because onFling has already sent them a cancel; otherwise the UP is forwarded so that taps
	 * and scrolls on the lists complete.
	 */
	private void attachSwipeLogic() {
		_touchablePanel.setOnTouchListener(new View.OnTouchListener() {
			                                   @Override
			                                   public boolean onTouch(View v, MotionEvent event) {
				                                   _event = event;

				                                   switch (_event.getAction()) {
					                                   case MotionEvent.ACTION_DOWN:
						                                   sendOnTouchToList(_event);
						                                   return gestureDetector.onTouchEvent(_event);
					                                   case MotionEvent.ACTION_UP:
						                                   if (_isShowedPopup)
							                                   return true;

						                                   if (!gestureDetector.onTouchEvent(_event)) {
							                                   sendOnTouchToList(_event);
							                                   return false;
						                                   }
						                                   return true;
					                                   default:
						                                   sendOnTouchToList(_event);
						                                   return gestureDetector.onTouchEvent(_event);
				                                   }
			                                   }
			                               }
		);
	}

	/**
	 * Any running timer is cancelled first. With enable true, a new one-shot task is scheduled at
	 * the long-press timeout. The task runs on the timer thread, so it posts to the spinner to act
	 * on the UI thread. It sets _isLongClick before performLongClick.
	 */
	private void updateTimerLongClick(boolean enable) {
		try {
			if (_tmrLongClick != null) {
				_tmrLongClick.cancel();
				_tmrLongClick = null;
			}

			if (enable) {
				if (_tmrLongClick == null)
					_tmrLongClick = new Timer();
				_tmrLongClick.schedule(new TimerTask() {
					@Override
					public void run() {
						_spnrDayCourses.post(new Runnable() {
							@Override
							public void run() {
								_isLongClick = true;
								_spnrDayCourses.setActivated(false);
								_spnrDayCourses.performLongClick();
							}
						});
					}
				}, ViewConfiguration.getLongPressTimeout());
			}
		} catch (Exception ex) {
			Log.e("FragmentCourses", "updateTimerLongClick", ex);
		}
	}

	/**
	 * Replaces the spinner's own click detection. DOWN starts the long-press timer and highlights
	 * the spinner. An UP before the timer fires cancels it, removes the highlight and performs a
	 * click. An UP after a long click is swallowed, and CANCEL only resets. Returning true keeps
	 * the whole gesture on the spinner.
	 */
	private void createForceOnTouchLogic() {
		_spnrDayCourses.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if (_isLongClick)
							return true;
						updateTimerLongClick(false);
						_spnrDayCourses.setActivated(false);
						_spnrDayCourses.performClick();
						break;
					case MotionEvent.ACTION_DOWN:
						updateTimerLongClick(true);
						_isLongClick = false;
						_spnrDayCourses.setActivated(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						updateTimerLongClick(false);
						_spnrDayCourses.setActivated(false);
						break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.spnrDayCourses)
			onClickPnlCoursesDays();
		else if (v.getId() == R.id.btnPrev)
			prevDay();
		else if (v.getId() == R.id.btnNext)
			nextDay();
		else if (v.getId() == R.id.btnGetCourses) {
			// Any running playback session is logged as finished before the store can be opened.
			loggedFinish();
			// Only one parent gate dialog at a time; the dismiss listener below clears the field
			// so it can be shown again.
			if (_dialogParentAllGate != null)
				return;
			_dialogParentAllGate = Dialogs.showParentAllGate(ContextHelper.getApplication().getCurrentActivity(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IntentStore intent = new IntentStore();
							intent.setShowTab(ActivityStore.EStoreTabs.Courses);
							intent.setPrevActivity("FragmentCourses");
							ContextHelper.getApplication().getCurrentActivity().startActivity(intent.getRealIntent());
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

	/**
	 * Navigation is locked before anything changes, and the animation snapshots the content panel
	 * before the adapter moves. The captured image therefore shows the old day sliding away over
	 * the panel, which already holds the new day.
	 */
	private void prevDay() {
		if (_isLockNavigate)
			return;
		else if (!_adapterLessons.hasPreviousDay())
			return;

		_isLockNavigate = true;
		animateToPrevDay();
		_adapterLessons.previousDay();
		onDayChanged();
	}

	/**
	 * Same order as prevDay, for the following day.
	 */
	private void nextDay() {
		if (_isLockNavigate)
			return;
		try {
			if (!_adapterLessons.hasNextDay())
				return;

			_isLockNavigate = true;
			animateToNextDay();
			_adapterLessons.nextDay();
			onDayChanged();
		} catch (NullPointerException ignored) {
		}
	}

	/**
	 * Acts only when the current activity is ActivityPlayback and has a start date. It logs the
	 * elapsed time since that date as a Flurry event, then clears the date so the same session is
	 * not logged twice.
	 */
	private void loggedFinish() {
		Activity currActivity = ContextHelper.getApplication().getCurrentActivity();
		ActivityPlayback playback;
		if (currActivity instanceof ActivityPlayback)
			playback = (ActivityPlayback) currActivity;
		else
			playback = null;

		if (playback != null && playback.getDateStart() != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Total time", FlurryService.createFlurryEventDiffTimes(playback.getDateStart(), new Date()));
			FlurryAgent.logEvent("Playback stopped", params);
			playback.setDateStart(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Detaching cancels an open day dialog and releases the navigation lock it held.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		checkDialogDayCoursesChoice();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Persists the adapter's current state whenever the fragment pauses.
		_adapterLessons.save();
	}

	private void checkDialogDayCoursesChoice() {
		if (_dialogDayCoursesChoice != null) {
			_dialogDayCoursesChoice.cancel();
			_dialogDayCoursesChoice = null;
			_isLockNavigate = false;
		}
	}

	/**
	 * Opens the semester/day dialog only when none is open or being built and a child description
	 * exists. Navigation stays locked until the dialog's cancel listener runs. Any exception
	 * during construction is ignored.
	 */
	private void onClickPnlCoursesDays() {
		try {
			if (!_isStartInitDialog && _dialogDayCoursesChoice == null && _adapterLessons.getChildDescription() != null) {
				Activity activity = getActivity();
				if (activity != null) {
					_isStartInitDialog = true;
					_isLockNavigate = true;

					CoursesDaysView view = new CoursesDaysView(activity, new PopupProvider());

					_dialogDayCoursesChoice = Dialogs.showAlertDialog(activity, view, null, null, null, null, null);
					view.setParentDialog(_dialogDayCoursesChoice, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							_dialogDayCoursesChoice = null;
							_isLockNavigate = false;
						}
					});
					view.showSemesters();
					_isStartInitDialog = false;
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Content panel and snapshot image get identical params below the header, so the image covers
	 * the panel exactly. The current content is drawn into a bitmap and shown, and AnimationHelper
	 * then swipes to the left. After the animation ends, a post delayed by 1 ms hides the image,
	 * releases the bitmap and unlocks navigation.
	 */
	private void animateToNextDay() {
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.BELOW, R.id.pnlHeader);

		_contentPanel.setLayoutParams(lParams);
		_imgContentPanel.setLayoutParams(lParams);

		Bitmap bitmap = AnimationHelper.getBitmapFromView(_contentPanel, _contentPanel.getWidth(), _contentPanel.getHeight());
		_imgContentPanel.setImageBitmap(bitmap);
		_imgContentPanel.setVisibility(View.VISIBLE);

		AnimationHelper.animateSwipeLeft(_imgContentPanel, _contentPanel, new AnimationHelper.IAnimationListener() {
			@Override
			public void onAnimationEnd() {
				_imgContentPanel.postDelayed(new Runnable() {
					@Override
					public void run() {
						_imgContentPanel.setVisibility(View.INVISIBLE);
						_imgContentPanel.setImageBitmap(null);
						_isLockNavigate = false;
					}
				}, 1);
			}
		}, ANIMATION_DURATION);
	}

	/**
	 * Mirror of animateToNextDay, swiping to the right.
	 */
	private void animateToPrevDay() {
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.BELOW, R.id.pnlHeader);

		_contentPanel.setLayoutParams(lParams);
		_imgContentPanel.setLayoutParams(lParams);

		Bitmap bitmap = AnimationHelper.getBitmapFromView(_contentPanel, _contentPanel.getWidth(), _contentPanel.getHeight());
		_imgContentPanel.setImageBitmap(bitmap);
		_imgContentPanel.setVisibility(View.VISIBLE);

		AnimationHelper.animateSwipeRight(_imgContentPanel, _contentPanel, new AnimationHelper.IAnimationListener() {
			@Override
			public void onAnimationEnd() {
				_imgContentPanel.postDelayed(new Runnable() {
					@Override
					public void run() {
						_imgContentPanel.setVisibility(View.INVISIBLE);
						_imgContentPanel.setImageBitmap(null);
						_isLockNavigate = false;
					}
				}, 1);
			}
		}, ANIMATION_DURATION);
	}

	/**
	 * Bounce feedback for a fling toward a day that does not exist: the content panel is shifted
	 * by the swipe_left_rigth dimension, negated for left, and back again. No snapshot is used, so
	 * the image view is hidden and cleared first.
	 */
	private void animateOffset(boolean left) {
		_isLockNavigate = true;

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.BELOW, R.id.pnlHeader);

		_contentPanel.setLayoutParams(lParams);

		_imgContentPanel.setVisibility(View.INVISIBLE);
		_imgContentPanel.setImageBitmap(null);

		AnimationHelper.animateOffsetForwardBackward_X(_contentPanel, left ? -getResources().getDimension(R.dimen.swipe_left_rigth) : getResources().getDimension(R.dimen.swipe_left_rigth), 70, new AnimationHelper.IAnimationListener() {
			@Override
			public void onAnimationEnd() {
				_isLockNavigate = false;
			}
		});
	}

	/**
	 * Before the list's first layout, getLastVisiblePosition is negative, so the scroll waits 300
	 * ms; otherwise it is just posted. With span = last minus first visible, a position at or
	 * beyond span selects position - 1, otherwise row 0. Example: rows 0 to 5 visible (span 5),
	 * position 7 selects 6 and position 3 selects 0.
	 */
	private void ensureSelectionVisible(final int position) {
		if (_lbLessons == null)
			return;

		try {
			if (_lbLessons.getLastVisiblePosition() < 0)
				_lbLessons.postDelayed(new Runnable() {
					@Override
					public void run() {
						int pos = (position >= (_lbLessons.getLastVisiblePosition() - _lbLessons.getFirstVisiblePosition()))
								? position - 1 : 0;
						_lbLessons.setSelection(pos);
					}
				}, 300);
			else
				_lbLessons.post(new Runnable() {
					@Override
					public void run() {
						int pos = (position >= (_lbLessons.getLastVisiblePosition() - _lbLessons.getFirstVisiblePosition()))
								? position - 1 : 0;
						_lbLessons.setSelection(pos);
					}
				});
		} catch (Exception ex) {
			Log.e("FragmentCourses", "ensureSelectionVisible", ex);
		}
	}

	/**
	 * Decided by layout, not by the device configuration: only the layout without a words list
	 * counts as portrait.
	 */
	private boolean isPortraitOrientation() {
		return _lbWords == null;
	}

	/**
	 * Builds a menu with two sticky items, mark played and mark unplayed, with this fragment as
	 * the listener. Returns null on any exception, and callers then reset _isShowedPopup.
	 */
	private QuickAction getPopupMenu() {
		try {
			QuickAction quickAction = new QuickAction(ContextHelper.getApplication().getCurrentActivity(), 3);
			ActionItem itemPlayed = new ActionItem(ID_PLAYED, ContextHelper.getApplicationContext().getString(R.string.mark_played), getResources().getDrawable(R.drawable.stat_full));
			itemPlayed.setSticky(true);
			quickAction.addActionItem(itemPlayed);
			ActionItem itemUnplayed = new ActionItem(ID_UNPLAYED, ContextHelper.getApplicationContext().getString(R.string.mark_unplayed), getResources().getDrawable(R.drawable.stat_empty));
			itemUnplayed.setSticky(true);
			quickAction.addActionItem(itemUnplayed);
			quickAction.setOnActionItemClickListener(this);
			return quickAction;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Long click on the day spinner opens the menu for the whole day. _isShowedPopup is set before
	 * the popup is built, so the panel ignores ACTION_UP meanwhile.
	 */
	@Override
	public boolean onLongClick(View v) {
		_isShowedPopup = true;
		QuickAction quickAction = getPopupMenu();
		if (quickAction == null) {
			_isShowedPopup = false;
			return true;
		}

		_popupWindow = quickAction.show(v, new MenuEntry(POPUP_COURSE), My.Device.getDisplayWidthPx(), My.Device.getDisplayHeightPx());
		_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				_isShowedPopup = false;
			}
		});

		return true;
	}

	/**
	 * The popup's tag is read as the MenuEntry it was shown with. Played maps to COMPLETE and
	 * unplayed to NEVER; the state applies to the whole day or to the lesson at entry.arg. The
	 * header is then refreshed and the popup dismissed.
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		MenuEntry entry = (MenuEntry) source.getTag();
		Common.EUsingState state = null;

		switch (actionId) {
			case ID_PLAYED:
				state = Common.EUsingState.COMPLETE;
				break;
			case ID_UNPLAYED:
				state = Common.EUsingState.NEVER;
				break;
		}

		if (entry.what == POPUP_COURSE) {
			_adapterLessons.setStatisticsForDay(state);
			onDayChanged();
		} else if (entry.what == POPUP_LESSON) {
			_adapterLessons.setStatisticsByPosition(entry.arg, state);
			onDayChanged();
		}

		if (_popupWindow != null) {
			_popupWindow.dismiss();
			_popupWindow = null;
		}
	}

	/**
	 * new Handler() binds to the calling thread's looper, so the caller needs one. The reload and
	 * header refresh run in a later message on that thread.
	 */
	@Override
	public void reloadContent() {
		try {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					_adapterLessons.reload(true);
					onSemesterChanged();
				}
			});
		} catch (Exception ex) {
			Log.e("FragmentCourses", "reloadContent", ex);
		}
	}

	/**
	 * Stores the product id as the profile's semester and reloads, so the lessons show that
	 * semester.
	 */
	@Override
	public void openProduct(int idProduct, int idFile) {
		ParametersChildDescription pcd = ParametersChildDescription.getByProfile();
		pcd.setSemesterId(idProduct);
		ParametersChildDescription.setByProfile(pcd);
		reloadContent();
	}

	/**
	 * Gives the day dialog a clone of the child description, taken when the provider is built, so
	 * edits in the dialog do not touch the adapter until notifyChanges applies them.
	 */
	private class PopupProvider implements CoursesDaysView.IDataProvider {
		private final ParametersChildDescription _childDescription = _adapterLessons.getChildDescription().clone();

		@Override
		public List<Folder> getSemesters() {
			return _adapterLessons.getSemesters();
		}

		@Override
		public ParametersChildDescription getDescription() {
			return _childDescription;
		}

		@Override
		public void notifyChanges(int semester, int day, boolean complete) {
			_adapterLessons.changeSemester(semester, day, complete);
			onSemesterChanged();
		}
	}

	/**
	 * onDown returns true so the detector keeps tracking the gesture and can report a fling.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private final int SWIPE_VELOCITY_THRESHOLD = 150;
		private final int MIN_DISTANCE = SwipeHelper.getSwipeDistance();

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * Location routing is recomputed on _event and its coordinates are then restored. A fling
		 * counts only when it is mainly horizontal, longer than the swipe distance and faster than
		 * 150 on the x axis. The lists then get a cancel, a rightward fling goes to the previous
		 * day and a leftward one to the next, or the content bounces when there is no such day.
		 * Example: deltas x -250, y 30 go to the next day. Returning false lets the UP reach the
		 * lists.
		 */
		@Override
		public boolean onFling(final MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				float x = _event.getX();
				float y = _event.getY();
				calculateEventLocation(_event);
				final float deltaY = e2.getY() - e1.getY();
				final float deltaX = e2.getX() - e1.getX();
				_event.setLocation(x, y);
				_event.setLocation(x, y);

				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						_event.setAction(MotionEvent.ACTION_CANCEL);
						sendOnTouchToList(_event);
						if (deltaX > 0) {
							if (!_adapterLessons.hasPreviousDay())
								animateOffset(false);
							else
								prevDay();
						} else if (!_adapterLessons.hasNextDay())
							animateOffset(true);
						else
							nextDay();
						return true;
					}
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	/**
	 * what holds POPUP_LESSON or POPUP_COURSE; arg holds the lesson's list position, or stays -1
	 * for the whole-day menu.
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

	/**
	 * Runs after each adapter change. When the current position is a lesson row, that row is
	 * scrolled into view and checked, and in layouts with a words list the words load for its item
	 * id; ids of 0 or less are skipped.
	 */
	private class LessonsObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();

			int pos = _adapterLessons.getLessonPosition();
			if (pos >= 0 && _adapterLessons.getItemViewType(pos) == AdapterLessons.EViewType.LESSON.ordinal()) {
				ensureSelectionVisible(pos);
				_lbLessons.setItemChecked(pos, true);

				if (!isPortraitOrientation()) {
					long id = _adapterLessons.getItemId(pos);
					if (id > 0)
						_adapterWords.setParentId((int) id);
				}
			}
		}
	}

	/**
	 * Receives messages from the playback screen through the Messenger passed in
	 * startPresentation. arg1 is the session id whose statistics are refreshed before the header
	 * redraws; every message is reported as handled.
	 */
	private class StatisticHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// statistics update sent back from the playback screen
			if (msg.what == -10) {
				_adapterLessons.updateStatisticsForSessionById(msg.arg1);
				onDayChanged();
			}
			return true;
		}
	}

	/**
	 * Shows or hides the words progress overlay for AdapterWords, doing nothing when the layout
	 * has none.
	 */
	private class LoadingWordsListener implements AdapterWords.IProgressListener {
		@Override
		public void showProgress() {
			if (_wordProgress != null)
				_wordProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideProgress() {
			if (_wordProgress != null)
				_wordProgress.setVisibility(View.INVISIBLE);
		}

		@Override
		public Activity getUIActivity() {
			return getActivity();
		}
	}

	/**
	 * Queues every lesson from the current one to the end of the day. GAME1 lessons get play type
	 * 3 and the rest 2; nothing starts when the list is empty.
	 */
	private class PlayListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			List<LRPreset> txList = _adapterLessons.getLessonsFromCurrentToEnd();
			List<PresetInfo> presetsToPlay = new ArrayList<PresetInfo>();

			for (LRPreset p : txList) {
				int playType = (p.getPPlay().getPlayType() == Common.EPlayType.GAME1) ? 3 : 2;
				presetsToPlay.add(new PresetInfo(p.getId(), playType));
			}
			if (presetsToPlay.size() > 0)
				startPresentation(presetsToPlay);
		}

		/**
		 * Any running session is logged as finished first. The intent carries a fresh UUID and a
		 * Messenger whose handler runs on this thread's looper, so statistics can flow back to
		 * StatisticHandler. It starts with request code 10.
		 */
		private void startPresentation(List<PresetInfo> presets) {
			loggedFinish();

			IntentPlayForm intent = new IntentPlayForm();
			intent.setPlayMode(PresentationInfo.EPlayMode.DEFAULT);
			intent.setPresetInfo(presets);
			intent.setPresentationUUID(UUID.randomUUID().toString());
			intent.setMessenger(new Messenger(new Handler(new StatisticHandler())));
			getActivity().startActivityForResult(intent.getRealIntent(), 10);
		}
	}

	/**
	 * A tap on a different lesson selects it and loads its words in a post to the words list. A
	 * tap on the already selected lesson within ANIMATION_DURATION of the previous tap presses
	 * play, and any slower tap only restarts the timer. Example: a selection at t=1000 and a tap
	 * at 1180 (180 < 250) start playback; a tap at 1400 does not.
	 */
	private class LessonOnClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		/**
		 * Time of the last tap on a lesson row in milliseconds; 0 until the first one.
		 */
		private long _timePrevClick = 0;

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
			if (_adapterLessons.getItemViewType(position) == AdapterLessons.EViewType.LESSON.ordinal()) {
				if (_adapterLessons.getLessonPosition() != position) {
					_timePrevClick = System.currentTimeMillis();
					if (_adapterLessons.setLessonPosition(position)) {
						if (view != null)
							view.setActivated(true);

						if (isPortraitOrientation()) return;

						_lbWords.post(new Runnable() {
							@Override
							public void run() {
								if (id > 0)
									_adapterWords.setParentId((int) id);
							}
						});
					}
				} else if (_timePrevClick != 0) {
					if ((System.currentTimeMillis() - _timePrevClick) < ANIMATION_DURATION) {
						if ((System.currentTimeMillis() - _timePrevClick) < ANIMATION_DURATION) {
							_btnPlay.performClick();
						} else {
							_timePrevClick = System.currentTimeMillis();
						}
					} else {
						_timePrevClick = System.currentTimeMillis();
					}
				} else {
					_timePrevClick = System.currentTimeMillis();
				}
			}
			else if (_adapterLessons.getItemViewType(position) == AdapterLessons.EViewType.SESSION.ordinal()) {
				//Perform click on Lesson;
				_lbLessons.performItemClick(_lbLessons.getChildAt(_adapterLessons.getLessonPosition()),
						_adapterLessons.getLessonPosition(), -1);
			}
		}

		/**
		 * Long press on a row opens the menu for that lesson, keeping its position in the
		 * MenuEntry.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			_isShowedPopup = true;
			QuickAction quickAction = getPopupMenu();
			if (quickAction == null) {
				_isShowedPopup = false;
				return true;
			}

			_popupWindow = quickAction.show(view, new MenuEntry(POPUP_LESSON, pos), My.Device.getDisplayWidthPx(), My.Device.getDisplayHeightPx());

			_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					_isShowedPopup = false;
				}
			});
			return true;
		}
	}
}
