/*
 * The home screen of the app: it builds a grid of menu buttons, shows count badges for downloads
 * and news, and sends most taps through a parent gate dialog before it opens web pages, the store,
 * settings or playback. What it does on resume depends on whether ContentManager holds a pending
 * action context. If it does, the screen hands control to a TaskViewController and blocks touches.
 * If not, it listens for request results, starts fetching products and acts on any deferred
 * notification intent. Touches reach the buttons only through an overlay panel, which replays each
 * event to the controls under each pointer and watches for a three-finger upward swipe that opens
 * a hidden password dialog.
 */
package com.zallerex.littlereader.ui.activities;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereader.ProgramController;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.help_classes.AnimationHelper;
import com.zallerex.littlereader.help_classes.AppRater;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DateTimeHelper;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.IntentHelper;
import com.zallerex.littlereader.help_classes.RequestWorker;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.SwipeHelper;
import com.zallerex.littlereader.help_classes.UpdateCheckService;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.intents.IntentHomeViaNotification;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.intents.IntentWebBrowserNews;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.custom.ActionItem;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.ui.custom.QuickAction;
import com.zallerex.littlereader.ui.custom.TaskViewController;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The activity is its own listener for button clicks, for the grid's layout pass, for quick-action
 * menu picks, for request results and for task-view callbacks, so all of these callbacks share the
 * fields below.
 */
@SuppressWarnings("deprecation")
public class ActivityHome extends ActivityFlurry implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, QuickAction.OnActionItemClickListener, RequestWorker.IRequestListener, TaskViewController.IParentListener
{
    /**
     * These are keys into _badges, not view ids; initBadge looks its TextView up by these values,
     * so a new badge needs a matching put in loadControls.
     */
    private final int BADGE_DOWNLOAD = 1;
    private final int BADGE_NEWS = 2;
    /**
     * Action ids for the admin quick-action menu built in getPopupMenu and matched in onItemClick;
     * they must stay distinct from each other.
     */
    private final int ID_BADGE_DOWNLOAD = 10;
    private final int ID_BADGE_NEWS = 11;
    private final int ID_BADGES_RESET = 12;

    private RelativeLayout _root;
    /**
     * Filled once in loadControls. initBadge dereferences the lookup without a null check, so it
     * may only be called with a registered key.
     */
    private HashMap<Integer, TextView> _badges = new HashMap<>();

    private RelativeLayout _btnsRoot;
    private GridLayout _btnsGrid;
    /**
     * Set on the first onGlobalLayout call so the button resize runs only once, even though the
     * layout listener is never removed.
     */
    private boolean _isCheckedLayout;
    /**
     * Static, so the what's-new check runs once per process rather than once per activity instance
     * or recreation.
     */
    private static boolean IsVersionChecked;
    private PopupWindow _popupWindow;
    /**
     * Bundle key under which _dateStart survives activity recreation.
     */
    private static final String DATE = "Date";
    /**
     * Start time of the logged home session; null means no session is open. loggedStart opens it
     * and loggedFinish logs the elapsed time and closes it.
     */
    private Date _dateStart;
    /**
     * While true, the touch panel swallows every event, so no button can react while a content
     * action context is active.
     */
    private boolean _isHideTouches;
    private BroadcastReceiver _updateBroadcastReceiver;
    /**
     * The controls the touch panel forwards events to; sendOnTouchEvent hit-tests each of them, so
     * a control missing from this list cannot be tapped.
     */
    private ArrayList<View> _touchableControls = new ArrayList<>();
    private RelativeLayout _touchablePanel;
    /**
     * Y coordinates of the three pointers, recorded when the third finger goes down and compared
     * index by index when a finger lifts.
     */
    private ArrayList<Float> _yPointerLocations = new ArrayList<>();
    /**
     * Minimum upward travel, in the same units as the touch coordinates, that every one of the
     * three fingers must cover.
     */
    private final int SWIPE_DISTANCE = SwipeHelper.getSwipeDistance();
    /**
     * Becomes true once a valid swipe opens the password dialog; later events of that gesture are
     * turned into cancels until the next ACTION_DOWN resets it.
     */
    private boolean _isStartShowThreeFingersLogic;
    private Button _btnSettingsAdmin;
    /**
     * Alert dialogs shown for content errors and connectivity problems; clearAlertDialogs
     * dismisses and empties this list before a new one is shown.
     */
    private List<AlertDialog> _dialogs = new ArrayList<AlertDialog>();
    private TaskViewController _taskViewController;
    /**
     * A static three-state flag: null means not yet read from user settings. After the first skip
     * it becomes false, so only the first qualifying resume in a process skips home.
     */
    private static Boolean _isSkipHome;
    /**
     * Non-null while a parent gate dialog is open. Every gated action returns early when it is
     * set, and each dismiss listener clears it so the next tap can open a gate.
     */
    private Dialog _dialogParentAllGate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Registers this activity with the application as the current one; onResume repeats this
        // because another activity may have replaced it in between.
        ContextHelper.getApplication().setCurrentActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        // Must run before the TaskViewController is created and before any resume logic, because
        // later code reads _badges, _touchableControls and the layout fields it fills.
        loadControls();
        // Passes this activity both as the host and as the controller's parent listener.
        _taskViewController = new TaskViewController(this, this);

        // for 'New' badge
        // will initialize when the application is launched for the first time
        if(SettingsHelper.getSettingsUtils().getRequestNewsLastVisitDate() == null){
            SettingsHelper.getSettingsUtils().setRequestNewsLastVisitDate(new Date());
        }

    }





    @Override
    protected void onNewIntent(Intent intent) {
        // Handles deferred actions from a notification that reaches an instance that is already
        // running.
        super.onNewIntent(intent);
        processIntent(intent);
    }

    /**
     * Acts only on intent actions that begin with "ActivityHome". A deferred action of NONE does
     * nothing. OPEN_PRODUCT opens the product at once, while OPEN_STORE first shows a parent gate
     * and then opens the store on the requested tab.
     */
    private void processIntent(Intent intent)
    {
        String action = intent.getAction();
        if (action == null || !action.startsWith("ActivityHome"))
            return;

        final IntentHomeViaNotification extIntent = new IntentHomeViaNotification(intent);

        IntentHomeViaNotification.EDeferredAction deferredAction = extIntent.getDeferredAction();
        if (deferredAction == IntentHomeViaNotification.EDeferredAction.NONE)
            return;

        if (deferredAction == IntentHomeViaNotification.EDeferredAction.OPEN_PRODUCT) {
            openProduct(extIntent.getOpenProductId());

        } else if (deferredAction == IntentHomeViaNotification.EDeferredAction.OPEN_STORE){
            // Skips the store request when a gate is already open; the method then returns before
            // the reset below.
            if (_dialogParentAllGate != null)
                return;

            _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentStore store = new IntentStore();
                    store.setShowTab(extIntent.getStoreTab(), true);
                    Intent realIntent = store.getRealIntent();
                    // Brings an existing store activity to the front instead of stacking a new
                    // instance on top of it.
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(realIntent);
                }
            });

            _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    _dialogParentAllGate = null;
                }
            });
        }

        // Reached only after a non-NONE action is handled, so the wrapped intent is reset after
        // each deferred action it triggers.
        extIntent.reset();
    }

    /**
     * Driven by ContentManager messages: resultCode and the "id" extra are enum ordinals, and a
     * missing id is treated as NONE. NONE means no action is pending and the screen becomes
     * interactive. The two confirm ids re-show the matching dialog for the context now held.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        if (resultCode == ContentManager.EMessages.CONTEXT_CHANGED.ordinal()) {

            int actionId = resultData.getInt("id", IActionContext.EActionId.NONE.ordinal());

            if (actionId == IActionContext.EActionId.NONE.ordinal()) {
                // Undoes what onResume set up for an active context: the task view, the dialogs,
                // keep-screen-on and the controller's listener registration, in that order.
                _taskViewController.dismiss();
                clearAlertDialogs();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ContentManager.removeListener(_taskViewController);

                // Registered under this.toString(), the same key onPause uses to remove it, so the
                // key must not change between the two calls.
                ContextHelper.getApplication().getRequestWorker().addListener(this.toString(), this);

                _isHideTouches = false;

                // Repeats the no-context steps of onResume, so the screen behaves the same whether
                // the action ends while it is showing or before it resumes.
                GettingProductsHelper.start();
                processIntent(getIntent());
                ContextHelper.getApplication().startNotifications();

            } else if (actionId == IActionContext.EActionId.CONFIRM_DOWNLOADING.ordinal()) {

                // The capture is paired with releaseContext in finally, so the context is released
                // even if the cast or the dialog code throws; a null capture just skips the
                // dialog.
                IActionContext context = ContentManager.captureActionContext();
                try {
                    if (context != null)
                        checkInternetConnection((ContentManager.ContextConfirmDownloading) context);
                } finally {
                    ContentManager.releaseContext();
                }

                // The quick tour is shown once: the flag is cleared before the tour starts, so a
                // later CONFIRM_DOWNLOADING or resume will not start it again.
                if (SettingsHelper.getSettingsUtils().isFirstStart()) {
                    SettingsHelper.getSettingsUtils().setFirstStart(false);
                    startActivity(new Intent(this, ActivityQuickTour.class));

                }

            } else if (actionId == IActionContext.EActionId.CONFIRM_ERROR.ordinal()) {

                // Same capture, cast and release pattern as above, here for error confirmation.
                IActionContext context = ContentManager.captureActionContext();
                try {
                    if (context != null)
                        confirmError((ContentManager.ContextConfirmError) context);
                } finally {
                    ContentManager.releaseContext();
                }
            }
        }
    }

    /**
     * The hardware menu key opens the gated settings and consumes the event; every other key goes
     * to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                onClickSettings();

                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onClickSettings() // opens the settings behind the parent gate
    {
        // Closes the logged home session before the gate opens, so it runs even when an open gate
        // makes the method return below.
        loggedFinish();
        if (_dialogParentAllGate != null)
            return;

        // Approving the gate starts ActivitySettings; the dismiss listener that follows frees the
        // single-gate slot again.
        _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHome.this.startActivity(new Intent(ActivityHome.this, ActivitySettings.class));
            }
        });

        _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _dialogParentAllGate = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another activity may have registered itself while this one was in the background, so the
        // current activity is set again on every resume.
        ContextHelper.getApplication().setCurrentActivity(this);
        UpdateCheckService.getInstance().resetDialog();
        // The capture must be released on every path, including the early return for an unfinished
        // forced update, which is why the whole branch sits inside try/finally.
        IActionContext context = ContentManager.captureActionContext();
        try {
            if (context != null) {
                // A content action is in progress: touches are blocked, the screen is kept on, and
                // the TaskViewController shows the context and listens for changes until
                // onReceiveResult sees NONE.
                _isHideTouches = true;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                _taskViewController.initialize(context);
                ContentManager.addListener(_taskViewController);

                // Re-shows the pending confirmation when the user returns to this screen, because
                // onPause does not keep the dialog state.
                if(context.getId() == IActionContext.EActionId.CONFIRM_DOWNLOADING){
                    checkInternetConnection((ContentManager.ContextConfirmDownloading) context);
                }
                if (context.getId() == IActionContext.EActionId.CONFIRM_ERROR){
                    confirmError((ContentManager.ContextConfirmError) context);
                }
                // The quick tour on first start waits until the web extraction step of the context
                // reports completion.
                if (context.isCompleted(IActionContext.EActionId.WEB_EXTRACTION)){
                    if(SettingsHelper.getSettingsUtils().isFirstStart()){
                        SettingsHelper.getSettingsUtils().setFirstStart(false);
                        startActivity(new Intent(ActivityHome.this, ActivityQuickTour.class));
                    }

                }


            } else {

                clearAlertDialogs();

                // Start listening for download and news counts; onPause removes this listener only
                // when ContentManager is not busy.
                ContextHelper.getApplication().getRequestWorker().addListener(this.toString(), this);

                // While a forced update is unfinished, the rest of onResume is skipped, including
                // touch re-enabling, session logging, badges and the receiver; the finally block
                // still releases the context.
                if (!UpdateCheckService.getInstance().checkForceUpdateComplete())
                    return;

                // Touches come back only after the forced-update check passes; if that check
                // fails, the flag keeps the false value onPause set.
                _isHideTouches = false;

                if (SettingsHelper.getSettingsUtils().isFirstStart()) {
                    SettingsHelper.getSettingsUtils().setFirstStart(false);
                    startActivity(new Intent(ActivityHome.this, ActivityQuickTour.class));
                }

                GettingProductsHelper.start();
                processIntent(getIntent());
            }

        }finally {
            ContentManager.releaseContext();
        }


        // Runs whether or not a context exists; if a what's-new page was opened, the result stops
        // the home skip below so the page stays in front.
        boolean showWhatsNew = checkShowWhatsNew();

        // Loaded lazily once per process, so a settings change takes effect only in a new process.
        if (_isSkipHome == null)
            _isSkipHome = SettingsHelper.getSettingsUser().isSkipHome();

        // When home is skipped, playback starts and the method returns before the admin button,
        // session logging, badges and receiver are set up. Example: skip is on, ContentManager is
        // idle, no what's-new page and no rater, so playback opens and the flag turns false; the
        // next resume then falls through to the code below.
        if (checkSkipHome(showWhatsNew, AppRater.isRatedStartCheck(this)))
            return;

        attachAdminLogic();
        loggedStart();
        // Badges start from the counts stored in settings; requestComplete and the broadcast
        // receiver refresh them later.
        initBadge(BADGE_DOWNLOAD, SettingsHelper.getSettingsUtils().getRequestDownloadValue());
        initBadge(BADGE_NEWS, SettingsHelper.getSettingsUtils().getRequestNewsValue());

        attachReceiver();


    }

    /**
     * Confirms the pending download at once when a connection exists. Otherwise it shows a dialog
     * that cannot be cancelled by an outside tap: Retry calls this method again, which clears the
     * old dialog and checks again, Quit finishes the activity and exits the program, and Skip
     * tells the context to skip the step.
     */
    private void checkInternetConnection(final ContentManager.ContextConfirmDownloading handler){
        // Clears any earlier dialog first, so a retry never stacks two dialogs.
        clearAlertDialogs();
        if (My.Device.isInternetAvailable()) {
            handler.confirm();
        } else {
            Map<Integer, String> map = new HashMap<>();
            map.put(DialogInterface.BUTTON_POSITIVE, getString(R.string.retry));
            map.put(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quit));
            map.put(DialogInterface.BUTTON_NEUTRAL, getString(R.string.skip));
            AlertDialog dialog = Dialogs.createAlertDialog(
                    ActivityHome.this,
                    getString(R.string.preparing_content_for_initial_launch),
                    getString(R.string.lrt_requires_an_internet),
                    map,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    checkInternetConnection(handler);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    ProgramController.exit();
                                    break;

                                case DialogInterface.BUTTON_NEUTRAL:
                                    handler.skip();
                                    break;
                            }
                        }
                    }, null);

            // While the activity is finishing, the dialog is neither tracked nor shown, and the
            // handler then gets no answer from this screen.
            if (!isFinishing()) {
                _dialogs.add(dialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

    }

    /**
     * Error code 1 gets a dedicated dialog whose buttons reset the library (by retrying), quit, or
     * skip and open a help page; any other code gets a generic retry, quit or skip dialog. In both
     * dialogs a cancel counts as a retry.
     */
    private void confirmError(final ContentManager.ContextConfirmError handler){
        clearAlertDialogs();

        if(handler.getErrorCode() == 1){

            Map<Integer, String> map = new HashMap<>();
            map.put(DialogInterface.BUTTON_POSITIVE, getString(R.string.reset_lesson_library));
            map.put(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quit));
            map.put(DialogInterface.BUTTON_NEUTRAL, getString(R.string.help));

            AlertDialog dialog = Dialogs.createAlertDialog(
                    ActivityHome.this,
                    getString(R.string.missing_data_files),
                    getString(R.string.important_data_files_are_missing),
                    map,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    // The reset button's label maps to handler.retry; the retry on
                                    // the handler side is what performs the reset.
                                    handler.retry();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:

                                    finish();
                                    ProgramController.exit();
                                    break;

                                case DialogInterface.BUTTON_NEUTRAL:
                                    // Skips the failing step before opening the help page in an
                                    // outside viewer; startActionView does nothing if no app can
                                    // open the link.
                                    handler.skip();
                                    startActionView(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/entries/22844125-Error-Missing-data-files")));
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {

                        // Outside taps are disabled below, so this runs for other cancels such as
                        // the back key, and each one retries.
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            handler.retry();
                        }
                    });

            if (!isFinishing()) {
                _dialogs.add(dialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }

        } else {

            Map<Integer, String> map = new HashMap<>();
            map.put(DialogInterface.BUTTON_POSITIVE, getString(R.string.retry));
            map.put(DialogInterface.BUTTON_NEGATIVE, getString(R.string.quit));
            map.put(DialogInterface.BUTTON_NEUTRAL, getString(R.string.skip));
            AlertDialog dialog = Dialogs.createAlertDialog(
                    ActivityHome.this,
                    getString(R.string.preparing_content_for_initial_launch),
                    getString(R.string.lrt_experienced_problem),
                    map,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    handler.retry();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    ProgramController.exit();
                                    break;

                                case DialogInterface.BUTTON_NEUTRAL:
                                    handler.skip();
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            handler.retry();
                        }
                    });

            if (!isFinishing()) {
                _dialogs.add(dialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        }
    }

    /**
     * Runs its check once per process because of the static flag. When the version has gone up, it
     * opens the what's-new page in the in-app browser and stores the current version string, then
     * returns true so onResume does not skip home.
     */
    private boolean checkShowWhatsNew()
    {
        boolean showWhatsNew = false;

        if (!IsVersionChecked) {
            showWhatsNew = My.Application.isVersionUp();
            if (showWhatsNew) {
                IntentWebBrowser webBrowser = new IntentWebBrowser();
                webBrowser.setTitle(getString(R.string.whats_new));
                webBrowser.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.WhatsNew);
                startActivity(webBrowser.getRealIntent());
                SettingsHelper.getSettingsUtils().setVersion(My.Application.getVersionString());
            }

            IsVersionChecked = true;
        }

        return showWhatsNew;
    }

    /**
     * The null guard stops a second registration on repeated resumes; onDestroy unregisters the
     * receiver and sets the field back to null.
     */
    private void attachReceiver()
    {
        if (_updateBroadcastReceiver != null)
            return;

        _updateBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On the "UpdatesProductCountChanged" broadcast, the download badge is refreshed
                // from the count stored in settings; the broadcast itself carries nothing that is
                // read here.
                initBadge(BADGE_DOWNLOAD, SettingsHelper.getSettingsUtils().getRequestDownloadValue());
            }
        };

        registerReceiver(_updateBroadcastReceiver, new IntentFilter("UpdatesProductCountChanged"));
    }

    /**
     * Skips home only if all four conditions hold: the user setting is on, no content work is
     * running, and neither the what's-new page nor the rater was shown on this resume. _isSkipHome
     * is unboxed here, so onResume must load it before the call.
     */
    private boolean checkSkipHome(boolean showedWhatsNew, boolean showedApplicationRater)
    {
        if (_isSkipHome && !ContentManager.isBusy() && !showedWhatsNew && !showedApplicationRater) {
            startActivity(new Intent(ActivityHome.this, ActivityPlayback.class));
            FlurryAgent.logEvent("Home skipped");
            _isSkipHome = false; // skip only first time
            return true;
        }

        return false;
    }

    /**
     * Runs on every resume, so the contains checks keep _btnSettingsAdmin in the touchable list at
     * most once. When the admin setting is off, the hidden button is also dropped from that list,
     * so the touch panel cannot forward taps to it.
     */
    private void attachAdminLogic()
    {
        if (SettingsHelper.getSettingsExtended().isExtUseAdminSettings()) {
            if (!_touchableControls.contains(_btnSettingsAdmin))
                _touchableControls.add(_btnSettingsAdmin);
            _btnSettingsAdmin.setVisibility(View.VISIBLE);

        }
        else {
            if (_touchableControls.contains(_btnSettingsAdmin))
                _touchableControls.remove(_btnSettingsAdmin);
            _btnSettingsAdmin.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the session start as a string so a recreated activity continues the same logged
        // session; otherwise loggedStart would log a new start.
        if (_dateStart != null)
            outState.putString(DATE, DateTimeHelper.dateToString(_dateStart));

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        if (inState.containsKey(DATE))
            _dateStart = DateTimeHelper.stringToDate(inState.getString(DATE));
    }

    /**
     * Logs "Home started" only when no session is open, so repeated resumes do not log repeated
     * starts.
     */
    private void loggedStart()
    {
        if(_dateStart == null) {
            _dateStart = new Date();
            FlurryAgent.logEvent("Home started");
        }
    }

    /**
     * Logs "Home stopped" with the time from _dateStart to now and then clears the start, so a
     * second call before the next loggedStart logs nothing.
     */
    private void loggedFinish()
    {
        if(_dateStart != null) {
            Map<String, String> params = new HashMap<>();
            params.put("Total time", FlurryService.createFlurryEventDiffTimes(_dateStart, new Date()));
            FlurryAgent.logEvent("Home stopped", params);
            _dateStart = null;
        }
    }

    @Override
    public void onBackPressed() {
        loggedFinish();
        super.onBackPressed();
    }

    /**
     * Posts the update to the badge view, so the change runs on the UI thread even when the caller
     * is a broadcast or request callback. A value of 0 stops the animation and hides the badge;
     * any other value shows the number and starts the blink animation again. Example: value 3
     * shows "3" and blinks.
     */
    private void initBadge(int badgeId, final int badgeValue)
    {
        final TextView textView = _badges.get(badgeId);
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (badgeValue == 0) {
                    textView.clearAnimation();
                    textView.setVisibility(View.INVISIBLE);

                } else {
                    textView.setText(String.valueOf(badgeValue));
                    textView.setVisibility(View.VISIBLE);

                    AnimatorSet animatorSet = AnimationHelper.getBlickAnimation();
                    animatorSet.setTarget(textView);
                    animatorSet.start();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver attached in attachReceiver, so it does not outlive the
        // activity.
        if (_updateBroadcastReceiver != null) {
            unregisterReceiver(_updateBroadcastReceiver);
            _updateBroadcastReceiver = null;
        }
        _taskViewController.dismiss();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Resets the touch block; onResume sets it again if a context is still active.
        _isHideTouches = false;
        // While ContentManager is busy, the request listener stays registered, so results can
        // still update badges in the background.
        if (!ContentManager.isBusy()) {
            ContextHelper.getApplication().getRequestWorker().removeListener(this.toString());
        }

        // The controller stops listening and is hidden here; onResume adds it back and initializes
        // it again when a context is still captured.
        ContentManager.removeListener(_taskViewController);
        _taskViewController.dismiss();

        super.onPause();
    }

    /**
     * For each dialog still showing, it hides the dialog and dismisses it unless the activity is
     * finishing. Dialogs that are not showing are simply dropped, and the list is emptied
     * afterwards. Exceptions are swallowed both per dialog and for the whole loop.
     */
    private void clearAlertDialogs(){
        try{
            if(_dialogs.size() > 0){
                for(Dialog dialog : _dialogs){
                    if (dialog.isShowing()) {
                        try {
                            dialog.hide();
                            if (!isFinishing())
                                dialog.dismiss();

                        } catch (Exception e){}
                    }
                }
                _dialogs.clear();
            }
        } catch (Exception e){}
    }

    /**
     * Each grid button is an included layout whose clickable inner view has id btn; onClick maps
     * that inner view back to its parent's id. The download and news includes also supply the
     * badge TextViews. Every control that should react to touch is added to _touchableControls,
     * because the overlay panel is the only route by which touches reach it.
     */
    private void loadControls()
    {
        _root = (RelativeLayout) findViewById(R.id.root);

        // Download Button

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.btnDownload).findViewById(R.id.btn);
        layout.setOnClickListener(this);
        initButton(layout, getString(R.string.download_lessons), BitmapFactory.decodeResource(getResources(), R.drawable.icon_home_download));
        _badges.put(BADGE_DOWNLOAD, (TextView) findViewById(R.id.btnDownload).findViewById(R.id.txtBadge));
        _touchableControls.add(layout);

        // Community Button
        layout = (RelativeLayout) findViewById(R.id.btnCommunity).findViewById(R.id.btn);
        layout.setOnClickListener(this);
        initButton(layout, getString(R.string.zallerex_community), BitmapFactory.decodeResource(getResources(), R.drawable.icon_home_forum));

        _touchableControls.add(layout);

        // About Little Reader Button

        layout = (RelativeLayout) findViewById(R.id.btnAboutLr).findViewById(R.id.btn);
        layout.setOnClickListener(this);
        initButton(layout, getString(R.string.about_little_reader), BitmapFactory.decodeResource(getResources(), R.drawable.icon_home_about));
        _touchableControls.add(layout);

        // Teaching Babies to Read Button

        layout = (RelativeLayout) findViewById(R.id.btnTeaching).findViewById(R.id.btn);
        layout.setOnClickListener(this);
        initButton(layout, getString(R.string.teaching_babies_to_read), BitmapFactory.decodeResource(getResources(), R.drawable.icon_home_teach));
        _touchableControls.add(layout);

        // News and Updates Button

        layout = (RelativeLayout) findViewById(R.id.btnNews).findViewById(R.id.btn);
        layout.setOnClickListener(this);
        initButton(layout, getString(R.string.news_and_updates), BitmapFactory.decodeResource(getResources(), R.drawable.icon_home_news));
        _badges.put(BADGE_NEWS, (TextView) findViewById(R.id.btnNews).findViewById(R.id.txtBadge));
        _touchableControls.add(layout);

        // Settings Button

        View layoutView = findViewById(R.id.btnSettings);
        // The settings entry can be either a wrapper holding an inner btn view or a plain view,
        // depending on the layout resource, and both shapes are handled.
        if (layoutView instanceof RelativeLayout) {
            layoutView.findViewById(R.id.btn).setOnClickListener(this);
            _touchableControls.add(layoutView.findViewById(R.id.btn));

            initButton((RelativeLayout) layoutView.findViewById(R.id.btn), getString(R.string.customize_and_settings), BitmapFactory.decodeResource(getResources(), R.drawable.icon_home_settings_red));

        } else {
            layoutView.setOnClickListener(this);
            _touchableControls.add(layoutView);
        }

        // Social

        findViewById(R.id.twitBtn).setOnClickListener(this);
        _touchableControls.add(findViewById(R.id.twitBtn));

        findViewById(R.id.facebookBtn).setOnClickListener(this);
        _touchableControls.add(findViewById(R.id.facebookBtn));

        initFooterText();

        // LessonLibrary Button

        findViewById(R.id.btnLessonLibrary).setOnClickListener(this);
        _touchableControls.add(findViewById(R.id.btnLessonLibrary));

        // Logo Button

        layoutView = findViewById(R.id.imgLogo);
        layoutView.setClickable(true);
        layoutView.setOnClickListener(this);
        _touchableControls.add(layoutView);

        _btnsRoot = (RelativeLayout) findViewById(R.id.btnsRoot);
        _btnsGrid = (GridLayout) findViewById(R.id.gridLayout);
        // The listener fires after measuring, which lets onGlobalLayout compare the buttons'
        // declared sizes with the container's real size.
        _btnsGrid.getViewTreeObserver().addOnGlobalLayoutListener(this);
        attachSwipeLogic();
        // Only a click listener is set here; attachAdminLogic decides on each resume whether the
        // button is visible and touchable.
        _btnSettingsAdmin = (Button) findViewById(R.id.btnSettinsAdmin);
        _btnSettingsAdmin.setOnClickListener(this);
    }

    /**
     * The grid is treated as one row when it has five children and as two rows otherwise. In the
     * one-row case, the first child's height plus its margins is the total; otherwise the first
     * child and the fourth child (index 3, the first of the second row) are added. Example:
     * children 200 high with margins of 10 give 220 for five children and 440 for two rows.
     */
    private int getTotalButtonsHeight() {
        if (_btnsGrid.getChildCount() == 5) {
            GridLayout.LayoutParams param = (GridLayout.LayoutParams) _btnsGrid.getChildAt(0).getLayoutParams();
            return param.height + param.topMargin + param.bottomMargin;

        } else {
            View child1 = _btnsGrid.getChildAt(0);
            View child4 = _btnsGrid.getChildAt(3);

            GridLayout.LayoutParams param1 = (GridLayout.LayoutParams) child1.getLayoutParams();
            GridLayout.LayoutParams param4 = (GridLayout.LayoutParams) child4.getLayoutParams();
            return param1.height + param1.topMargin + param1.bottomMargin + param4.height + param4.topMargin + param4.bottomMargin;
        }
    }

    /**
     * Adds declared widths plus left and right margins: all children for the five-child row, or
     * the first three children, which make up one row of the two-row grid. Example: three children
     * 250 wide with margins of 10 give 810.
     */
    private int getTotalButtonsWidth() {
        int buttonsWidth = 0;
        if (_btnsGrid.getChildCount() == 5) {
            for (int i = 0; i < _btnsGrid.getChildCount(); i++)
            {
                GridLayout.LayoutParams param = (GridLayout.LayoutParams) _btnsGrid.getChildAt(i).getLayoutParams();
                buttonsWidth += param.width + param.leftMargin + param.rightMargin;
            }

        } else {
            for (int i = 0; i < 3; i++)
            {
                GridLayout.LayoutParams param = (GridLayout.LayoutParams) _btnsGrid.getChildAt(i).getLayoutParams();
                buttonsWidth += param.width + param.leftMargin + param.rightMargin;
            }
        }
        return buttonsWidth;
    }

    private void showExtendedSettingsDialog()
    {
        // The field accepts digits only and hides what is typed.
        final EditText input = new EditText(ContextHelper.getApplicationContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        Dialogs.showAlertDialog(this, input, getString(R.string.input_password),
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkAdvancedSettingsPassword(input.getText().toString());
                    }
                },
                getString(R.string.cancel),
                null);
    }

    /**
     * Compares the typed text with two fixed codes that open the programmer or extended settings
     * screen; any other input does nothing.
     */
    private void checkAdvancedSettingsPassword(String value)
    {
        final String PasswordProgrammer = "0909";
        final String PasswordSettings = "1609";

        if (value.equals(PasswordProgrammer))
            showActivityProgrammerSettings();
        else if (value.equals(PasswordSettings))
            showActivityExtendedSettings();
    }

    private void showActivityProgrammerSettings()
    {
        Intent intent = new Intent(this, ActivityProgrammerSettings.class);
        startActivity(intent);
    }

    private void showActivityExtendedSettings()
    {
        Intent intent = new Intent(this, ActivityExtendedSettings.class);
        startActivity(intent);
    }

    /**
     * The panel lies over the controls and consumes every event. It records fingers for the hidden
     * three-finger swipe and then forwards each event through sendOnTouchEvent, so the swipe check
     * always runs before any control sees the event.
     */
    private void attachSwipeLogic()
    {
        _touchablePanel = (RelativeLayout) findViewById(R.id.touchablePanel);
        _touchablePanel.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
               // Returns true so that no control under the panel receives any touch while the
               // block is on.
               if (_isHideTouches)
                   return true;

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture clears the swipe flag. There is no break, so ACTION_DOWN
                        // also runs the pointer-down handling below, and the literal action codes
                        // that follow are grouped with it.
                        _isStartShowThreeFingersLogic = false;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case 261:
                    case 517:

                        // Records y values only when exactly three fingers are down; any other
                        // count empties the list, so a fourth finger ruins the swipe.
                        if (event.getPointerCount() == 3) {
                            for (int i = 0; i < event.getPointerCount(); i++) {
                                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                                event.getPointerCoords(i, pointerCoords);
                                _yPointerLocations.add(pointerCoords.y);
                            }

                        } else if (_yPointerLocations.size() > 0)
                            _yPointerLocations.clear();

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case 262:
                    case 518:
                        boolean correctSwipe = false;
                        // A valid swipe needs exactly three fingers at release and three recorded
                        // y values. Each finger i must end more than SWIPE_DISTANCE above its
                        // recorded start, because y grows downward. Example: with a distance of
                        // 100 and a start y of 800, the finger must lift above 700.
                        if (event.getPointerCount() == 3 && _yPointerLocations.size() == 3) {
                            correctSwipe = true;
                            for (int i = 0; i < event.getPointerCount(); i++) {
                                if (!correctSwipe)
                                    break;

                                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                                event.getPointerCoords(i, pointerCoords);
                                correctSwipe = _yPointerLocations.get(i) - SWIPE_DISTANCE > pointerCoords.y;
                            }
                        }

                        // Cleared after every release, valid or not, so the next swipe must record
                        // a fresh set of three.
                        _yPointerLocations.clear();
                        if (correctSwipe) {
                            showExtendedSettingsDialog();
                            _isStartShowThreeFingersLogic = true;
                        }

                        break;
                }

                // After a successful swipe, every event for the rest of the gesture becomes a
                // cancel, so the buttons under the fingers do not register a click.
                if (_isStartShowThreeFingersLogic)
                    event.setAction(MotionEvent.ACTION_CANCEL);

                sendOnTouchEvent(event);

                return true;
            }
        });
    }

    /**
     * The controls hit by the presses of the current gesture; it is reset on ACTION_DOWN and used
     * to deliver moves, releases and cancels.
     */
    ArrayList<View> _touchableTemp = new ArrayList<>();

    /**
     * Maps each event to controls by screen position. Presses go to every control under any
     * pointer, and those controls are remembered. Releases and cancels go to the remembered
     * controls. Any other action is rewritten as a press for remembered controls still under the
     * pointer and as a cancel for those it has left.
     */
    private void sendOnTouchEvent(MotionEvent event)
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Event coordinates are relative to the panel, but getLocationOnScreen gives screen
        // coordinates, so the height difference is subtracted from each view's top. Example:
        // display height 1920 and panel height 1845 give an offset of 75, so a view at screen y
        // 275 is tested at panel y 200.
        int statusBarHeight = dm.heightPixels - _touchablePanel.getMeasuredHeight();
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            _touchableTemp.clear();

        if (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_POINTER_DOWN ||
                event.getAction() == 261 || event.getAction() == 517) {

            for (int i = 0; i < event.getPointerCount(); i++)
            {
                MotionEvent.PointerCoords point = new MotionEvent.PointerCoords();
                event.getPointerCoords(i, point);

                for (View view : _touchableControls) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);

                    Rect r = new Rect(location[0], location[1] - statusBarHeight,
                            location[0] + view.getWidth(),
                            location[1] - statusBarHeight + view.getHeight());

                    if (r.contains((int) point.x, (int) point.y)) {
                        if (!_touchableTemp.contains(view))
                            _touchableTemp.add(view);
                        view.onTouchEvent(event);
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_POINTER_UP ||
                event.getAction() == 262 || event.getAction() == 518 ||
                event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            for (View view : _touchableTemp)
                view.onTouchEvent(event);

        } else {
            // Sends moves as presses, so a remembered control stays pressed while the finger
            // remains inside its bounds.
            event.setAction(MotionEvent.ACTION_DOWN);
            for (int i = 0; i < event.getPointerCount(); i++)
            {
                MotionEvent.PointerCoords point = new MotionEvent.PointerCoords();
                event.getPointerCoords(i, point);

                for (View view : _touchableTemp) {
                	int[] location = new int[2];
                	view.getLocationOnScreen(location);

                    Rect r = new Rect(location[0], location[1] - statusBarHeight,
                            location[0] + view.getWidth(),
                            location[1] - statusBarHeight + view.getHeight());

                    if (r.contains((int) point.x, (int) point.y))
                        view.onTouchEvent(event);
                    else{
                        // The pointer has left this control, so it gets a cancel and drops its
                        // pressed state.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        view.onTouchEvent(event);
                    }
                }
            }
        }
    }

    /**
     * Runs once. If the declared button sizes overflow the container in either direction, the
     * container is split evenly: five children get a fifth of the width and the full height each,
     * while other grids get a third of the width and half the height. Margins are set to zero.
     * Example: a 900 by 500 container with six children gives each child 300 by 250.
     */
    public void onGlobalLayout() {
        if (_isCheckedLayout)
            return;

        _isCheckedLayout = true;
        if (getTotalButtonsWidth() > _btnsRoot.getWidth() || getTotalButtonsHeight() > _btnsRoot.getHeight())
        {
                int newWidth = _btnsRoot.getWidth() / ((_btnsGrid.getChildCount() == 5) ? 5 : 3);
                int newHeight = _btnsRoot.getHeight() / ((_btnsGrid.getChildCount() == 5) ? 1 : 2);

                for (int i = 0; i < _btnsGrid.getChildCount(); i++) {
                    View child = _btnsGrid.getChildAt(i);
                    GridLayout.LayoutParams param = (GridLayout.LayoutParams) child.getLayoutParams();
                    param.width = newWidth;
                    param.height = newHeight;
                    param.setMargins(0, 0, 0, 0);
                    child.setLayoutParams(param);
                }

        }
    }

    /**
     * The footer is a gated tap target and so joins _touchableControls. Its text is the start
     * string, a space and the end string, and the end part is set bold and dark violet.
     */
    private void initFooterText()
    {
        TextView txtFooter = (TextView) findViewById(R.id.txtFooter);

        txtFooter.setClickable(true);
        txtFooter.setOnClickListener(this);
        _touchableControls.add(txtFooter);

        String text = getString(R.string.text_home_footer_start);
        String www = getString(R.string.text_home_footer_end);
        String textString = String.format("%s %s", text, www);

        // The span starts at the first occurrence of the end string. Example: "Visit" and "site"
        // give "Visit site", so the span runs from 6 to 10.
        int startPosition = textString.indexOf(www);
        int endPosition = startPosition + www.length();

        Spannable spanRange = new SpannableString(textString);
        spanRange.setSpan(new StyleSpan(Typeface.BOLD), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRange.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.violet_dark)), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtFooter.setText(spanRange);
    }

    private void initButton(RelativeLayout layout, String txtValue, Bitmap imgBitmap)
    {
        ImageView img = (ImageView) layout.findViewById(R.id.img);
        img.setImageBitmap(imgBitmap);

        TextView txt = (TextView) layout.findViewById(R.id.txt);
        txt.setText(txtValue);
    }

    /**
     * Clicks on an inner btn view are resolved to the parent include's id, so each case below
     * names the include rather than btn. Most cases open a single parent gate; once the gate is
     * approved they log an analytics event, close the home session and open the destination.
     */
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.btn)
            id = ((View) view.getParent()).getId();

        switch (id)
        {
            case R.id.twitBtn:
                // At most one gate at a time: while one is open, further taps are ignored until
                // its dismiss listener clears the field.
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> param = new HashMap<>();
                        param.put("Content", "twitter");
                        FlurryAgent.logEvent("Web started", param);

                        loggedFinish();
                        startActionView(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(UrlHelper.getSpecialUrl(UrlHelper.EHtmlSpecialUrl.Twitter))));
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });
                break;
            case R.id.facebookBtn:
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> param = new HashMap<>();
                        param.put("Content", "facebook");
                        FlurryAgent.logEvent("Web started", param);

                        loggedFinish();
                        startActionView(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(UrlHelper.getSpecialUrl(UrlHelper.EHtmlSpecialUrl.Facebook))));
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });
                break;
            case R.id.txtFooter:
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loggedFinish();

                        IntentWebBrowser webBrowser = new IntentWebBrowser();
                        webBrowser.setTitle(getString(R.string.about_little_reader));
                        webBrowser.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.AboutPc);
                        startActivity(webBrowser.getRealIntent());
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });

                break;
            case R.id.imgLogo:
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loggedFinish();
                        startActionView(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(UrlHelper.getSpecialUrl(UrlHelper.EHtmlSpecialUrl.Zallerex))));
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });

                break;
            case R.id.btnAboutLr:
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> param = new HashMap<>();
                        param.put("Content", "About LR");
                        FlurryAgent.logEvent("Web started", param);

                        loggedFinish();

                        IntentWebBrowser webBrowser = new IntentWebBrowser();
                        webBrowser.setTitle(getString(R.string.about_little_reader));
                        webBrowser.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.About);
                        startActivity(webBrowser.getRealIntent());
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });

                break;
            case R.id.btnTeaching:
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> param = new HashMap<>();
                        param.put("Content", "Teaching Babies to Read");
                        FlurryAgent.logEvent("Web started", param);

                        loggedFinish();

                        IntentWebBrowser webBrowser = new IntentWebBrowser();
                        webBrowser.setTitle(getString(R.string.teaching_babies_to_read));
                        webBrowser.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.Teaching);
                        startActivity(webBrowser.getRealIntent());
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });
                break;
            case R.id.btnSettings:
                onClickSettings();
                break;
            case R.id.btnCommunity:
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> param = new HashMap<>();
                        param.put("Content", "BK Community");
                        FlurryAgent.logEvent("Web started", param);

                        loggedFinish();
                        startActionView(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(UrlHelper.getSpecialUrl(UrlHelper.EHtmlSpecialUrl.Community))));
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });
                break;

            case R.id.btnDownload:
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The forced-update check runs when the gate is approved, not when the
                        // button is tapped, so the store stays closed until the update is
                        // complete.
                        if (!UpdateCheckService.getInstance().checkForceUpdateComplete())
                            return;

                        loggedFinish();

                        IntentStore intentStore = new IntentStore();
                        intentStore.setShowTab(ActivityStore.EStoreTabs.Courses);
                        intentStore.setPrevActivity("activityHome");

                        // A nonzero download badge opens the store with the force-update tab shown
                        // as well as the courses tab.
                        if (SettingsHelper.getSettingsUtils().getRequestDownloadValue() > 0)
                            intentStore.setShowForceUpdateTab(true);

                        startActivity(intentStore.getRealIntent());
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });
                break;
            case R.id.btnNews:
                if (_dialogParentAllGate != null)
                    return;

                _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Map<String, String> param = new HashMap<>();
                        param.put("Content", "News & Updates");
                        FlurryAgent.logEvent("Web started", param);
                        // Unlike the other web cases, this path does not close the logged session
                        // before opening news.
                        showNews();
                    }
                });

                _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogParentAllGate = null;
                    }
                });
                break;
            case R.id.btnLessonLibrary:

                // The lesson library has no parent gate; only an unfinished forced update keeps
                // playback from starting.
                if (UpdateCheckService.getInstance().checkForceUpdateComplete()) {
                    loggedFinish();
                    startActivity(new Intent(ActivityHome.this, ActivityPlayback.class));
                }

                break;
            case R.id.btnSettinsAdmin:
                // Shows the admin badge menu sized to the root layout. The popup is stored because
                // onItemClick dismisses it; the case then falls through to default.
                _popupWindow = getPopupMenu().show(view, null, _root.getWidth(), _root.getHeight());
            default:
                break;
        }
    }

    /**
     * Starts the intent only when some activity can handle it; otherwise the tap does nothing,
     * which avoids the exception an unresolved intent would raise.
     */
    private void startActionView(Intent intent)
    {
        if (IntentHelper.isIntentAvailable(this, intent))
            startActivity(intent);
    }

    /**
     * The news badge is cleared and the visit date saved only when a connection exists, so an
     * offline visit keeps the badge; the news page opens either way.
     */
    private void showNews()
    {
        if (My.Device.isInternetAvailable()) {
            SettingsHelper.getSettingsUtils().setRequestNewsLastVisitDate(new Date());
            SettingsHelper.getSettingsUtils().setRequestNewsValue(0);
            initBadge(BADGE_NEWS, 0);
        }

        IntentWebBrowserNews webBrowser = new IntentWebBrowserNews();
        webBrowser.setTitle(getString(R.string.news_and_updates));
        webBrowser.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.News);
        webBrowser.getRealIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webBrowser.getRealIntent());
    }

    /**
     * Builds the admin menu with three sticky items that set the download badge, set the news
     * badge or reset both; this activity receives the picks.
     */
    private QuickAction getPopupMenu()
    {
        QuickAction quickAction = new QuickAction(this, 3);

        // Download
        ActionItem actionItem = new ActionItem(ID_BADGE_DOWNLOAD, getString(R.string.set_badge_download));
        actionItem.setSticky(true);
        quickAction.addActionItem(actionItem);

        // News
        actionItem = new ActionItem(ID_BADGE_NEWS, getString(R.string.set_badge_news));
        actionItem.setSticky(true);
        quickAction.addActionItem(actionItem);

        // Reset All
        actionItem = new ActionItem(ID_BADGES_RESET, getString(R.string.reset_all_badges));
        actionItem.setSticky(true);
        quickAction.addActionItem(actionItem);

        quickAction.setOnActionItemClickListener(this);
        return quickAction;
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        switch (actionId)
        {
            // Download
            case ID_BADGE_DOWNLOAD:
                // Picks a random count from 0 to 9, so a 0 hides the badge. The count is stored in
                // settings, so the badge keeps its value across resumes.
                int badgeValue = new Random().nextInt(10);
                initBadge(BADGE_DOWNLOAD, badgeValue);

                SettingsHelper.getSettingsUtils().setRequestDownloadValue(badgeValue);
                _popupWindow.dismiss();
                _popupWindow = null;
                break;

            // News
            case ID_BADGE_NEWS:
                badgeValue = new Random().nextInt(10);
                initBadge(BADGE_NEWS, badgeValue);

                SettingsHelper.getSettingsUtils().setRequestNewsValue(badgeValue);
                _popupWindow.dismiss();
                _popupWindow = null;
                break;

            // Reset
            case ID_BADGES_RESET:
                // Resetting clears both badges and both stored counts, and also moves the news
                // visit date to now, as opening news does.
                initBadge(BADGE_NEWS, 0);
                SettingsHelper.getSettingsUtils().setRequestNewsValue(0);
                SettingsHelper.getSettingsUtils().setRequestNewsLastVisitDate(new Date());

                initBadge(BADGE_DOWNLOAD, 0);
                SettingsHelper.getSettingsUtils().setRequestDownloadValue(0);

                _popupWindow.dismiss();
                _popupWindow = null;
                break;
        }
    }

    /**
     * Failed requests are ignored. For successful ones, param carries the count as an Integer, and
     * the matching badge is updated.
     */
    @Override
    public void requestComplete(RequestWorker.ERequestType type, boolean result, Object param)
    {
        if (!result)
            return;

        switch (type)
        {
            case Download:
                initBadge(BADGE_DOWNLOAD, (Integer) param);
                break;
            case News:
                initBadge(BADGE_NEWS, (Integer)param);
                // A positive news count opens the news page by itself unless the user turned that
                // off; since showNews clears the badge when online, the badge just set is reset
                // again.
                if ((Integer) param > 0 && !SettingsHelper.getSettingsUtils().isDoNotShowNews())
                    showNews();
                break;
        }
    }

    /**
     * Null or empty ids are ignored; any other id goes to GettingProductsHelper to open that
     * product from a notification.
     */
    private void openProduct(String iTunesProductId)
    {
        if (iTunesProductId == null || iTunesProductId.isEmpty())
            return;

        GettingProductsHelper.openProductFromNotification(iTunesProductId);
    }
}
