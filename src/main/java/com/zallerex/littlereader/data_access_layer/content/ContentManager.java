/*
 * Runs the app's content setup as a chain of actions through one shared ContentManager instance.
 * initialize picks a first action from the saved initialization stage or, with none saved, from
 * the stored media path and whether both databases exist. Each action's context, on completion,
 * passes its completed-id set to the next action and starts it through executeTask, which saves
 * the stage to AppState first so an interrupted chain can resume, records the running context and
 * tells listeners. A null action ends the chain and clears the context. A caller reading the
 * context through captureActionContext blocks other threads from changing it until releaseContext.
 */
package com.zallerex.littlereader.data_access_layer.content;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.data_access_layer.app_state.AppState;
import com.zallerex.littlereader.data_access_layer.app_state.AppState.EInitializationState;
import com.zallerex.littlereader.data_access_layer.app_state.IMigrationContext;
import com.zallerex.littlereader.data_access_layer.app_state.Migration;
import com.zallerex.littlereader.data_access_layer.app_state.MigrationVersion;
import com.zallerex.littlereader.data_access_layer.app_state.TaskMigration;
import com.zallerex.littlereader.data_access_layer.content.IActionContext.EActionId;
import com.zallerex.littlereader.data_access_layer.tasks.TaskDatabaseRecovery;
import com.zallerex.littlereader.data_access_layer.tasks.TaskDatabaseValidation;
import com.zallerex.littlereader.data_access_layer.tasks.TaskExtractionContent;
import com.zallerex.littlereader.data_access_layer.tasks.TaskExtractionContentEmpty;
import com.zallerex.littlereader.data_access_layer.tasks.TaskExtractionContentEmpty.ITaskExtractionContext;
import com.zallerex.littlereader.data_access_layer.tasks.TaskExtractionWeb;
import com.zallerex.littlereader.data_access_layer.tasks.TaskFetchContent;
import com.zallerex.littlereader.data_access_layer.tasks.TaskRemoveContent;
import com.zallerex.littlereader.data_access_layer.tasks.TaskRemoveContent.IContextRemoveContent;
import com.zallerex.littlereader.data_access_layer.tasks.TaskResetWeb;
import com.zallerex.littlereader.data_access_layer.tasks.TaskService;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.help_classes.SettingsHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FilenameUtils;

public class ContentManager {
    /**
     * Listeners receive each message as its ordinal in the ResultReceiver result code, so
     * reordering these constants changes what existing listeners decode.
     */
    public enum EMessages {
        CONTEXT_CHANGED,
        PROGRESS_CHANGED,
        INFORMATION_CHANGED
    }

    /**
     * Created eagerly; the static entry points delegate to it, and its monitor guards the listener
     * list.
     */
    private static final ContentManager Instance = new ContentManager();
    /**
     * Held by setContext while writing and by a captureActionContext caller until releaseContext;
     * since it is reentrant, the holding thread can still switch contexts while other threads
     * wait.
     */
    private final Lock _contextLock = new ReentrantLock();
    /**
     * Reused for every message, so keys written by earlier progress messages (total, current) are
     * still present in later context messages.
     */
    private final Bundle _parcel = new Bundle();

    private IActionContext _context;
    private final List<ResultReceiver> _listeners = new LinkedList<ResultReceiver>();
    /**
     * Null until initialize sets it from Pathes; the extraction and removal contexts return it as
     * the library path.
     */
    private String _libraryPath;
    private SoftReference<NotificationManager> _notificationManager = new SoftReference<NotificationManager>(null);

    public String getDirectoryFonts(){
        return Pathes.getFontsPath();
    }

    public String getDirectoryMediaLibrary() {
        return _libraryPath;
    }

    private String getDirectoryWeb(){
        return Pathes.getWebPath();
    }

    private String getDirectoryCache() {
        return Pathes.getCacheDir();
    }

    private ContentManager() {
    }

    public static void addListener(ResultReceiver receiver) {
        synchronized (Instance) {
            Instance._listeners.add(receiver);
        }
    }

    public static void removeListener(ResultReceiver receiver) {
        synchronized (Instance) {
            Instance._listeners.remove(receiver);
        }
    }

    /**
     * Returns with _contextLock held; the same thread must then call releaseContext, because
     * ReentrantLock.unlock throws IllegalMonitorStateException on a thread that does not hold it.
     */
    public static IActionContext captureActionContext() {
        return Instance.getContext();
    }

    public static boolean isBusy() {
        synchronized (Instance){
            return Instance._context != null;
        }
    }

    public static void releaseContext() {
        Instance._contextLock.unlock();
    }

    private IActionContext getContext() {
        _contextLock.lock();
        return _context;
    }

    private static void setActionContext(IActionContext context) {
        Instance.setContext(context);
    }

    private void setContext(IActionContext context) {
        _contextLock.lock();
        _context = context;
        _contextLock.unlock();
    }

    public static void resetContent() {
        Instance.resetMediaContent();
    }

    /**
     * Persists REMOVE_CONTENT, so a restart before removal finishes shows this confirmation again.
     */
    private void resetMediaContent() {
        executeTask(getTaskConfirmationBeforeRemovalContent(), AppState.EInitializationState.REMOVE_CONTENT);
    }

    public static void resetWeb(String url) {
        Instance.resetWebContent(url);
    }

    public static String getMediaLibraryPath() {
        return Instance._libraryPath;
    }

    /**
     * Passes no stage, so AppState keeps its stage and initialize never resumes a web reset.
     */
    private void resetWebContent(String url) {
        executeTask(new TaskResetWeb(TaskService.Service, new ContextResetWeb(url)));
    }

    public static void initialize() {
        Instance.initializeContent();
    }

    /**
     * With no saved stage the first action depends on the stored media path and on the databases;
     * with a saved stage the interrupted chain resumes from that stage.
     */
    private void initializeContent() {
        _libraryPath = Pathes.getMediaLibraryPath();
        if (AppState.isEmptyInitializationState()) {
            String mediaPath = SettingsHelper.getSettingsUtils().getMediaPath();
            // With no stored media path, web content is extracted and its completion shows the
            // download confirmation.
            boolean isEmptyMediaPath = mediaPath == null;
            if (isEmptyMediaPath) {
                executeTask(new TaskExtractionWeb(TaskService.Service, new ContextExtractionWeb(true)), EInitializationState.WEB_EXTRACTION);
                // Saving the current path lets a later start with an unchanged path skip
                // re-extraction in isNeedExtractLibrary.
                SettingsHelper.getSettingsUtils().setMediaPath(_libraryPath, true);
            } else {
                boolean isExists = DbHelper.isExists() && DbProductHelper.isExists();
                if (isExists) {
                    // A changed or missing library directory gets the same web extraction and path
                    // update as when no media path is stored.
                    if (isNeedExtractLibrary(_libraryPath, mediaPath)) {
                        executeTask(new TaskExtractionWeb(TaskService.Service, new ContextExtractionWeb(true)), EInitializationState.WEB_EXTRACTION);
                        SettingsHelper.getSettingsUtils().setMediaPath(_libraryPath, true);
                    } else if(AppState.getDbState() > 0){
                        executeTask(new TaskDatabaseRecovery(TaskService.Service, new ContextDatabaseRecovery()));
                    } else {
                        // Validation starts only when checkUpgrade started no migration; otherwise
                        // the migration context is current.
                        if (checkUpgrade()) {
                            executeTask(new TaskDatabaseValidation(TaskService.Service, new ContextDatabaseValidation()));
                        }
                    }
                } else {
                    // Retry starts the removal confirmation chain; skip has no action, so choosing
                    // it leaves this error context in place.
                    ContextConfirmError context = new ContextConfirmError(
                            getTaskConfirmationBeforeRemovalContent(), null);
                    context.setErrorCode(ContextConfirmError.ERROR_DB_NOT_EXISTS);
                    executeTask(new ActionConfirmError(context), EInitializationState.NONE);
                }
            }
        } else {
            // Both stay null for NONE or any unlisted stage, and executeTask(null, null) then
            // clears the context without touching the saved stage.
            IContentAction action = null;
            AppState.EInitializationState state = null;
            switch (AppState.getInitializationState()) {
                case WEB_EXTRACTION: {
                    action = new TaskExtractionWeb(TaskService.Service, new ContextExtractionWeb(true));
                    break;
                }
                case DOWNLOADING_DEFAULT_CONTENT: {
                    action = getTaskConfirmationBeforeDownloading();
                    break;
                }
                case MEDIA_EXTRACTION: {
                    // Extraction resumes only if content.zip survived in the cache directory;
                    // otherwise the stage falls back to DOWNLOADING_DEFAULT_CONTENT and the
                    // download confirmation is shown again.
                    File archive = getTemporaryContentFile();
                    if (archive.exists()) {
                        action = new TaskExtractionContent(TaskService.Service, new ContextExtractionContent(this, archive));
                    } else {
                        action = getTaskConfirmationBeforeDownloading();
                        state = EInitializationState.DOWNLOADING_DEFAULT_CONTENT;
                    }
                    break;
                }
                case REMOVE_CONTENT: {
                    action = getTaskConfirmationBeforeRemovalContent();
                    break;
                }
                case MIGRATION: {
                    // falls through when no migration was started: no action follows the check
                    if (!checkUpgrade()) {
                        // Returning skips the executeTask(null) below, which would clear the
                        // migration context checkUpgrade just set.
                        return;
                    }
                }
                case NONE:
                default:
                    break;
            }
            executeTask(action, state);
        }
    }

    /**
     * Confirm fetches content and persists DOWNLOADING_DEFAULT_CONTENT; skip runs the empty
     * extraction and persists MEDIA_EXTRACTION. These stages are written when the user chooses,
     * not when the confirmation is shown.
     */
    private IContentAction getTaskConfirmationBeforeDownloading(){
        TaskFetchContent taskDownloadDefault = new TaskFetchContent(
                TaskService.Service, new ContextDownloading(Instance));
        TaskExtractionContentEmpty taskExtractionEmpty = new TaskExtractionContentEmpty(
                TaskService.Service, new ContextExtractionContentEmpty());
        ContextConfirmDownloading contextConfirm = new ContextConfirmDownloading(
                taskDownloadDefault, EInitializationState.DOWNLOADING_DEFAULT_CONTENT,
                taskExtractionEmpty, EInitializationState.MEDIA_EXTRACTION);
        return new ActionConfirmDownloading(contextConfirm);
    }

    /**
     * Either choice first runs TaskRemoveContent; the removal context then starts the content
     * fetch or the empty extraction and persists that stage. Both choices keep REMOVE_CONTENT, so
     * an interruption during removal resumes at this confirmation.
     */
    private IContentAction getTaskConfirmationBeforeRemovalContent(){
        TaskFetchContent taskDownloadDefault = new TaskFetchContent(
                TaskService.Service, new ContextDownloading(Instance));
        TaskExtractionContentEmpty taskExtractionEmpty = new TaskExtractionContentEmpty(
                TaskService.Service, new ContextExtractionContentEmpty());

        TaskRemoveContent taskDefault = new TaskRemoveContent(TaskService.Service, new ContextRemovalContent(
                taskDownloadDefault, EInitializationState.DOWNLOADING_DEFAULT_CONTENT));
        TaskRemoveContent taskSkip = new TaskRemoveContent(TaskService.Service, new ContextRemovalContent(
                taskExtractionEmpty, EInitializationState.MEDIA_EXTRACTION));
        ContextConfirmDownloading contextConfirm = new ContextConfirmDownloading(
                taskDefault, EInitializationState.REMOVE_CONTENT,
                taskSkip, EInitializationState.REMOVE_CONTENT);
        return new ActionConfirmDownloading(contextConfirm);
    }

    /**
     * A fixed path in the cache directory, shared by the MEDIA_EXTRACTION resume check and the
     * extraction contexts.
     */
    public File getTemporaryContentFile() {
        return new File(Pathes.getCacheDir(), "content.zip");
    }

    /**
     * For example current a/lib with saved b/lib gives true even if a/lib exists; equal paths give
     * true only when the directory is missing.
     */
    private boolean isNeedExtractLibrary(String currentPath, String iniPath) {
        return currentPath.compareTo(iniPath) != 0 || !new File(currentPath).exists();
    }

    public void executeTask(IContentAction action) {
        executeTask(action, null);
    }

    /**
     * The stage is saved first so an interrupted chain resumes at it. The context is stored before
     * execute, so a completion that starts the next action from inside execute replaces it rather
     * than being overwritten afterwards. CONTEXT_CHANGED carries this action's id, or NONE for a
     * null action.
     */
    public void executeTask(IContentAction action, EInitializationState state) {
        if(state != null) {
            AppState.setInitializationState(state);
        }

        EActionId id = EActionId.NONE;
        if (action != null) {
            IActionContext context = action.getContext();
            id = context.getId();
            setActionContext(context);
            action.execute();
        } else {
            setActionContext(null);
        }
        onContextChanged(id);
    }

    private void onContextChanged(EActionId id) {
        _parcel.putInt("id", id.ordinal());
        notifyListeners(EMessages.CONTEXT_CHANGED, _parcel);
    }

    /**
     * Called by the task contexts' publishProgress with their own ids; sends total and current
     * with the id in a PROGRESS_CHANGED message.
     */
    public void onProgressChanged(EActionId id, int total, int progress) {
        _parcel.putInt("id", id.ordinal());
        _parcel.putInt("total", total);
        _parcel.putInt("current", progress);
        notifyListeners(EMessages.PROGRESS_CHANGED, _parcel);
    }

    public void onNotificationChanged(int id, Notification notification){
        NotificationManager manager = getNotificationManager();
        manager.notify(id, notification);
    }

    public void cancelNotification(int id){
        NotificationManager manager = getNotificationManager();
        manager.cancel(id);
    }

    /**
     * Looks the service up through ContextHelper only when the soft reference holds nothing, then
     * caches it in a new soft reference.
     */
    private NotificationManager getNotificationManager(){
        NotificationManager manager = _notificationManager.get();
        if(manager == null){
            manager = (NotificationManager)ContextHelper.getService(Context.NOTIFICATION_SERVICE);
            _notificationManager = new SoftReference<NotificationManager>(manager);
        }
        return manager;
    }

    /**
     * Each receiver gets the message ordinal as result code and the same bundle instance.
     */
    private void notifyListeners(EMessages message, Bundle bundle) {
        synchronized (Instance) {
            for (ResultReceiver receiver : _listeners) {
                receiver.send(message.ordinal(), bundle);
            }
        }
    }

    /**
     * A yes answer fetches content under DOWNLOADING_DEFAULT_CONTENT, a no answer runs the empty
     * extraction under MEDIA_EXTRACTION; the next context inherits this context's completed ids
     * plus CONFIRM_INSTALL_LIBRARY.
     */
    private class ContextConfirmInstallLibrary extends ActionContext
            implements ActionConfirmInstallNewLibrary.IContextConfirmInstallLibrary {
        private ContextConfirmInstallLibrary() {
            super(EActionId.CONFIRM_INSTALL_LIBRARY);
        }

        @Override
        public void onCompleted(Boolean doResult) {
            if (doResult) {
                ContextDownloading context = new ContextDownloading(Instance);
                context.addCompleted(getCompleted());
                executeTask(new TaskFetchContent(TaskService.Service, context),
                        EInitializationState.DOWNLOADING_DEFAULT_CONTENT);
            } else {
                ContextExtractionContentEmpty context = new ContextExtractionContentEmpty();
                context.addCompleted(getCompleted());
                executeTask(new TaskExtractionContentEmpty(TaskService.Service, context),
                        EInitializationState.MEDIA_EXTRACTION);
            }
        }
    }

    /**
     * Holds two prepared follow-up actions, each with a stage to persist; confirm and skip pick
     * one and hand it this context's completed ids plus CONFIRM_DOWNLOADING before starting it.
     */
    public class ContextConfirmDownloading extends ActionContext implements
            ActionConfirmDownloading.IContextConfirmDownloading {
        private final IContentAction _taskDefault;
        private final EInitializationState _stateDefault;
        private final IContentAction _taskSkip;
        private final EInitializationState _stateSkip;

        /**
         * Without stages, either choice leaves the saved stage unchanged.
         */
        private ContextConfirmDownloading(IContentAction taskDefault, IContentAction taskSkip) {
            this(taskDefault, null, taskSkip, null);
        }

        private ContextConfirmDownloading(IContentAction taskDefault, EInitializationState stateDefault,
                                          IContentAction taskSkip, EInitializationState stateSkip) {
            super(EActionId.CONFIRM_DOWNLOADING);
            _taskDefault = taskDefault;
            _stateDefault = stateDefault;
            _taskSkip = taskSkip;
            _stateSkip = stateSkip;
        }

        public void confirm() {
            onCompleted(true);
        }

        public void skip() {
            onCompleted(false);
        }

        @Override
        public void onCompleted(Boolean doResult) {
            if (doResult) {
                _taskDefault.getContext().addCompleted(getCompleted());
                executeTask(_taskDefault, _stateDefault);
            } else {
                _taskSkip.getContext().addCompleted(getCompleted());
                executeTask(_taskSkip, _stateSkip);
            }
        }
    }

    /**
     * Context for the empty extraction task; progress is reported under CONTENT_EXTRACTION and all
     * paths come from the manager.
     */
    public class ContextExtractionContentEmpty extends ActionContext
            implements ITaskExtractionContext {

        public ContextExtractionContentEmpty() {
            super(EActionId.CONTENT_EXTRACTION);
        }

        @Override
        public void publishProgress(int total, int current) {
            onProgressChanged(getId(), total, current);
        }

        @Override
        public String getLibraryPath() {
            return _libraryPath;
        }

        @Override
        public String getFontsPath() {
            return getDirectoryFonts();
        }

        @Override
        public File getTemporaryContentPath() {
            return getTemporaryContentFile();
        }

        /**
         * Only success resets the stage to NONE; after a failure the saved stage stays, so a later
         * initialize resumes from it. The chain then ends, both database helpers are started with
         * the application context, and MediaChanged is broadcast only if content removal ran
         * earlier in this chain. For example removal followed by skip hands this context NONE,
         * CONFIRM_DOWNLOADING and CONTENT_REMOVAL, so it broadcasts; web extraction followed by
         * skip hands NONE, WEB_EXTRACTION and CONFIRM_DOWNLOADING, so it does not.
         */
        @Override
        public void onCompleted(Boolean result) {
            if (result) {
                AppState.setInitializationState(AppState.EInitializationState.NONE);
            }

            executeTask(null);

            Context context = ContextHelper.getApplicationContext();
            DbHelper.start(context);
            DbProductHelper.start(context);

            boolean notifyMediaChanged = isCompleted(EActionId.CONTENT_REMOVAL);
            if (notifyMediaChanged) {
                notifyMediaChanged();
            }
        }
    }

    /**
     * Reports progress under CONTENT_REMOVAL and, once done, starts the action it was built with
     * under its stage, passing on its completed ids plus CONTENT_REMOVAL.
     */
    private class ContextRemovalContent extends ActionContext implements IContextRemoveContent {
        private final IContentAction _nextTask;
        private final EInitializationState _nextState;

        private ContextRemovalContent(IContentAction nextTask, EInitializationState nextState) {
            super(EActionId.CONTENT_REMOVAL);
            _nextTask = nextTask;
            _nextState = nextState;
        }

        @Override
        public void publishProgress(int total, int current) {
            onProgressChanged(getId(), total, current);
        }

        @Override
        public String getLibraryPath() {
            return _libraryPath;
        }

        @Override
        public String getFontsPath() {
            return getDirectoryFonts();
        }

        @Override
        public String getWebPath() {
            return null;
        }

        /**
         * The result is not checked, so the next action runs whether or not removal reported
         * success.
         */
        @Override
        public void onCompleted(Boolean doResult) {
            _nextTask.getContext().addCompleted(getCompleted());
            executeTask(_nextTask, _nextState);
        }
    }

    /**
     * Supplies the web reset task with the web directory, the URL given to resetWeb and tmpWeb.zip
     * in the cache directory as target file; any result just ends the chain.
     */
    private class ContextResetWeb extends ActionContext implements TaskResetWeb.IContextResetWeb {
        private final String _url;

        private ContextResetWeb(String url) {
            super(EActionId.WEB_RESET);
            _url = url;
        }

        @Override
        public String getWebPath() {
            return getDirectoryWeb();
        }

        @Override
        public String getWebURL() {
            return _url;
        }

        @Override
        public String getTargetFilePath() {
            return FilenameUtils.concat(getDirectoryCache(), "tmpWeb.zip");
        }

        @Override
        public void publishProgress(int total, int current) {
            onProgressChanged(getId(), total, current);
        }

        @Override
        public void onCompleted(Boolean result) {
            executeTask(null);
        }
    }

    /**
     * Starts the next step whatever the extraction result; all three callers here pass true, so
     * the download confirmation follows, while false would fetch content directly. Both paths
     * persist DOWNLOADING_DEFAULT_CONTENT and pass on the completed ids plus WEB_EXTRACTION.
     */
    private class ContextExtractionWeb extends ActionContext implements
            TaskExtractionWeb.ITaskExtractionWeb {
        private final boolean _withConfirmation;

        private ContextExtractionWeb(boolean withConfirmation) {
            super(EActionId.WEB_EXTRACTION);
            _withConfirmation = withConfirmation;
        }

        @Override
        public void onCompleted(Boolean result) {
            if (_withConfirmation) {
                IContentAction action = getTaskConfirmationBeforeDownloading();
                action.getContext().addCompleted(getCompleted());
                executeTask(action, EInitializationState.DOWNLOADING_DEFAULT_CONTENT);
            } else {
                ContextDownloading context = new ContextDownloading(Instance);
                context.addCompleted(getCompleted());
                executeTask(new TaskFetchContent(TaskService.Service, context),
                        EInitializationState.DOWNLOADING_DEFAULT_CONTENT);
            }
        }
    }

    /**
     * Offers retry and skip, each with an optional action and stage; a null action makes that
     * choice do nothing, so executeTask is not called and this context stays current.
     */
    public class ContextConfirmError extends ActionContext implements ActionConfirmError.IContextConfirmError {
        public static final int ERROR_DB_NOT_EXISTS = 1;

        private final IContentAction _retryAction;
        private final AppState.EInitializationState _retryState;
        private final IContentAction _skipAction;
        private final AppState.EInitializationState _skipState;
        /**
         * -1 until setErrorCode; ERROR_DB_NOT_EXISTS is the only code defined here.
         */
        private int _errorCode = -1;

        public ContextConfirmError(IContentAction retryAction, IContentAction skipAction) {
            this(retryAction, null, skipAction, null);
        }

        public ContextConfirmError(IContentAction retryAction,
                                   AppState.EInitializationState retryState,
                                   IContentAction skipAction,
                                   EInitializationState skipState) {
            super(EActionId.CONFIRM_ERROR);
            _retryAction = retryAction;
            _retryState = retryState;
            _skipAction = skipAction;
            _skipState = skipState;
        }

        public void retry(){
            onCompleted(true);
        }

        public void skip(){
            onCompleted(false);
        }

        public int getErrorCode(){
            return _errorCode;
        }

        public void setErrorCode(int errorCode){
            _errorCode = errorCode;
        }

        @Override
        public void onCompleted(Boolean result) {
            if (result) {
                if (_retryAction != null) {
                    _retryAction.getContext().addCompleted(getCompleted());
                    executeTask(_retryAction, _retryState);
                }
            } else {
                if (_skipAction != null) {
                    _skipAction.getContext().addCompleted(getCompleted());
                    executeTask(_skipAction, _skipState);
                }
            }
        }
    }

    /**
     * Migration context; its before and progress hooks do nothing, so migration progress is not
     * forwarded to listeners.
     */
    private class ContextMigration extends ActionContext implements IMigrationContext {

        private ContextMigration() {
            super(EActionId.MIGRATION);
        }

        @Override
        public void beforeMigration() {
        }

        @Override
        public void publishProgress(int total, int current) {
        }

        /**
         * Only a NORMAL result stamps MigrationVersion.CURRENT; any other result keeps the old
         * version, so a later checkUpgrade starts the migration again. Either way the stage goes
         * back to NONE and the chain ends before the result is passed to FlurryService.
         */
        @Override
        public void onCompleted(Migration.MigrationResult result) {
            switch (result.getResult()){
                case NORMAL:
                    AppState.setMigrationVersion(MigrationVersion.CURRENT);
                    break;
                default:
                    break;
            }

            executeTask(null, EInitializationState.NONE);
            FlurryService.putEntry(result);
        }
    }

    /**
     * Whatever the recovery result, runs the migration check and ends the chain only when no
     * migration was started; otherwise the migration context stays current.
     */
    private class ContextDatabaseRecovery extends ActionContext implements TaskDatabaseRecovery.IDatabaseRecoveryContext {

        private ContextDatabaseRecovery() {
            super(EActionId.DATABASE_RECOVERY);
        }

        @Override
        public void onCompleted(Boolean result) {
            if(checkUpgrade()){
                executeTask(null);
            }
        }
    }

    private class ContextDatabaseValidation extends ActionContext implements TaskDatabaseValidation.IContextDatabaseValidation {

        private ContextDatabaseValidation() {
            super(EActionId.DATABASE_VALIDATION);
        }

        @Override
        public void onCompleted(Boolean result) {
            executeTask(null);
        }
    }

    /**
     * Sent sticky with action MediaChanged, so a receiver registered later still gets the last
     * broadcast.
     */
    private void notifyMediaChanged(){
        Intent intent = new Intent("MediaChanged");
        Context context = ContextHelper.getApplicationContext();
        context.sendStickyBroadcast(intent);
    }

    /**
     * Returns true when no migration task was started. A version below 1.0 is stamped CURRENT with
     * no migration; a version of at least 1.0 but below CURRENT starts TaskMigration under stage
     * MIGRATION and returns false. For example a stored 0.9 returns true with the version updated,
     * while a stored 1.0 with a higher CURRENT returns false.
     */
    private boolean checkUpgrade(){
        MigrationVersion mediaVersion = AppState.getMigrationVersion();
        boolean isNeedUpgrade = mediaVersion.less(MigrationVersion.CURRENT);
        if(isNeedUpgrade){
            if(mediaVersion.less(new MigrationVersion(1, 0))) {
                AppState.setMigrationVersion(MigrationVersion.CURRENT);
                isNeedUpgrade = false;
            } else {
                executeTask(new TaskMigration(TaskService.Service, new ContextMigration(), mediaVersion), EInitializationState.MIGRATION);
            }
        }
        return !isNeedUpgrade;
    }
}
