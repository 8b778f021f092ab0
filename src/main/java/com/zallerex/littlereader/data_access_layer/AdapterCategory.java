/*
 * Feeds a grid with the contents of one folder in a category tree. It shows an optional "..." item
 * leading to the parent, then the subfolders, then the presets, and always ends with a "download
 * more" item. fetchPresets clears the grid, pauses image loading and shows the progress view, then
 * asks PresetsCache to load the folder. The cache answers through AsyncListener.reload, which
 * rebuilds the items, applies new/updated flags and queues images by grid position in
 * ImageProvider. ImageClient.notifyUI and notifyList bring the refresh back to the UI thread.
 * setView must run before the progress view can be shown or hidden.
 */
package com.zallerex.littlereader.data_access_layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.views.IViewEntity;
import com.zallerex.littlereader.data_access_layer.views.IViewNode;
import com.zallerex.littlereader.data_access_layer.views.ImageProvider;
import com.zallerex.littlereader.data_access_layer.views.PresetsCache;
import com.zallerex.littlereader.data_access_layer.views.TaskImageLoader;
import com.zallerex.littlereader.data_access_layer.views.ViewNodeSystem;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.StatusEntity;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCategory extends AdapterItemAbstract {
    /**
     * Negative command codes mark system items: the download link uses this value as both id and
     * command, and the up item uses CmdCdUp as its command but the current folder id as its id.
     */
    private final static int CmdLinkDownloadId = -100;
    private final static int CmdCdUp = -101;
    /**
     * Image size used when no item height has been set; see getImageWidth and getImageHeight.
     */
    private static final int ImageWidth  = 200;
    private static final int ImageHeight = 200;

    private final Activity _context;
    private final LayoutInflater _layoutInflater;
    private final IFoldersProvider _foldersProvider;
    private final PresetsCache _presetLoader;
    private final ImageClient _imageClient;

    private boolean _isAllowUp = true;
    private ViewGroup _progressLayout;
    private int _currentFolderId;
    private Bitmap _statusNew;
    private Bitmap _statusUpdate;
    private final List<IViewNode> _items = new ArrayList<IViewNode>(20);
    /**
     * Id of the thread that built the adapter; notifyList compares against it to decide whether to
     * post to the UI thread.
     */
    private final long _uiThreadId;

    //Dialogs
    private Dialog _dialogParentAllGate;


    public AdapterCategory(Activity context, IFoldersProvider foldersProvider){
        this._context = context;
        _foldersProvider = foldersProvider;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The preset cache reports loaded folders back through AsyncListener, which drives update.
        _presetLoader = new PresetsCache(_foldersProvider, new AsyncListener());

        _imageClient = new ImageClient();
        // The image client is handed to ImageProvider through a static call, so loaded images
        // report back to this adapter.
        ImageProvider.init(_imageClient);

        // The constructing thread is recorded as the UI thread; notifyList relies on this, so
        // construct the adapter on the UI thread.
        _uiThreadId = Thread.currentThread().getId();
    }

    public void setView(View view){
        // The progress layout is only set here; until setView runs, notifyList does nothing and
        // cancel cannot be used.
        _progressLayout = (ViewGroup)view.findViewById(R.id.grid_progress);
        ProgressBar mBar = (ProgressBar)_progressLayout.findViewById(R.id.layout_progress_prbar);
        mBar.getIndeterminateDrawable().setColorFilter(_context.getResources().getColor(R.color.actionbar_backcolor), PorterDuff.Mode.MULTIPLY);
        //default Providers
        //FOLDER
        ImageProvider.resetDefault();
        BitmapFactory.Options defaultOptions = new BitmapFactory.Options();
        defaultOptions.outWidth  = getImageWidth();
        defaultOptions.outHeight = getImageHeight();
        Bitmap bmpFolder = BitmapFactory.decodeResource(_context.getResources(), R.drawable.folder, defaultOptions);
        ImageProvider.addDefault(Common.EType.FOLDER.ordinal(), bmpFolder);
        //PRESET
        Bitmap bmpPreset = BitmapFactory.decodeResource(_context.getResources(), R.drawable.preset_place_holder, defaultOptions);
        ImageProvider.addDefault(Common.EType.PRESET.ordinal(), bmpPreset);

        //status images
        defaultOptions.outWidth  *= 0.3f;
        defaultOptions.outHeight *= 0.3f;
        // setView may run again, so the previous status badges are recycled before new ones are
        // decoded.
        if (_statusNew != null){
            _statusNew.recycle();
        }
        if (_statusUpdate != null){
            _statusUpdate.recycle();
        }
        _statusNew = BitmapFactory.decodeResource(_context.getResources(), R.drawable.icon_status_new, defaultOptions);
        _statusUpdate = BitmapFactory.decodeResource(_context.getResources(), R.drawable.icon_status_updated, defaultOptions);
    }

    public boolean isAllowUp(){
        return _isAllowUp;
    }

    public void cancel(){
        // Requires setView to have run first, since _progressLayout is null before then.
        _progressLayout.setVisibility(View.INVISIBLE);
        _presetLoader.cancel();
    }


    /**
     * Allow Up -> show an item that goes to the parent folder
     * @param isAllowUp
     */
    public void setAllowUp(boolean isAllowUp){
        _isAllowUp = isAllowUp;
    }

    @Override
    public void reload(boolean reload) {
        // Loads the root folder when a reload is forced or nothing is shown yet. A forced reload
        // first clears the preset cache so the data is fetched again.
        if (reload || _items.size() == 0){
            //reload store
            if (reload) {
                _presetLoader.resetCache();
            }
            //root folder
            fetchPresets(ProviderFolder.RootCategoryId);
        }
    }

    /**CLEAR any caches
     */
    public void resetCaches(){
        // Clears the items and shows the progress view, then drops the preset and image caches;
        // nothing is fetched until reload or setCurrentFolder.
        _items.clear();
        notifyList(true);
        _presetLoader.resetCache();
        ImageProvider.clear();
    }

    public void onStatusUpdated(){
        _presetLoader.resetCache();
    }

    /**
     * Called with the folder resolved from the cache entry. The items are cleared first, so a null
     * folder leaves the grid empty without the download item.
     */
    private void update(IViewEntity folder, PresetsCache.Entry entry){
        _items.clear();
        List<IViewEntity> presets = entry.Presets;

        if (folder != null) {
            _currentFolderId = folder.getId();
            int preCount = 0;
            // The up item appears only for non-root folders and only when allowed; it carries the
            // current folder id so changePosition and getPath can find its parent.
            if (folder.getParent() != null && _isAllowUp) {
                _items.add(new ViewNodeSystem(folder.getId(), "...", CmdCdUp));
                preCount = 1;
            }

            List<IViewEntity> folders = folder.getSubNodes();
            int sizeListFolders = 0;
            int sizeListPreset = 0;
            // Folders and presets may each be null; a missing list counts as 0, so the later sums
            // stay valid.
            if (folders != null && presets != null){
                sizeListFolders = folders.size();
                sizeListPreset  = presets.size();
            }
            else {
                if (folders != null){
                    sizeListFolders = folders.size();
                }
                if (presets != null){
                    sizeListPreset = presets.size();
                }
            }
            // Counts the image slots: e.g. an up item, 3 folders and 5 presets gives 1 + 3 + 5 =
            // 9; the download item added at the end is not counted.
            int listSize = sizeListFolders + sizeListPreset + preCount;
            ImageProvider.reset(_currentFolderId, listSize );
            if (folders != null) { // folders
                // Status maps are keyed by base type ordinal and then by entity id; a missing map
                // becomes empty so lookups simply return null.
                Map<Integer, StatusEntity> valuesF = entry.Status.get(Common.EType.FOLDER.ordinal());
                if (valuesF == null){
                    valuesF = new HashMap<Integer, StatusEntity>();
                }
                for (IViewEntity node : folders){
                    // The image index is the item's grid position, so with an up item the first
                    // folder gets index 1, matching getView's position lookup.
                    int index = _items.size();
                    Folder folderItem = (Folder)node.value();
                    ImageProvider.addImage(index, folderItem.getImage());

                    StatusEntity statusEntity = valuesF.get(node.getId());
                    if (statusEntity != null){
                        node.setStatus(statusEntity.getFlagNew(), statusEntity.getFlagUpdate());
                    }
                    _items.add(node);
                }
            }

            if (presets != null) { //presets
                // Presets continue the same index sequence after the folders, e.g. 1 up item and 3
                // folders put the first preset at index 4.
                Map<Integer, StatusEntity> valuesP = entry.Status.get(Common.EType.PRESET.ordinal());
                if (valuesP == null){
                    valuesP = new HashMap<Integer, StatusEntity>();
                }
                for (IViewEntity preset : presets){
                    int index = _items.size();
                    ImageProvider.addImage(index, ((Preset) preset.value()).getImage());

                    StatusEntity statusEntity = valuesP.get(preset.getId());
                    if (statusEntity != null){
                        preset.setStatus(statusEntity.getFlagNew(), statusEntity.getFlagUpdate());
                    }
                    _items.add(preset);
                }
            }

            //smart buffer length
            int bufferLength = (getRowCount() <= listSize) ? getRowCount() : listSize;
            // The buffer is the smaller of the grid's row count and the item count, e.g. 6 rows
            // and 9 items gives 6, 6 rows and 2 items gives 2.
            _imageClient.setBufferLength(bufferLength);
            // With images to load, the refresh comes later through ImageClient.notifyUI. With
            // none, the grid is refreshed and the progress view hidden here, passing the current
            // thread so notifyList can post to the UI thread if needed.
            if (listSize > 0) {
                ImageProvider.execute();
            }
            else{
                notifyList(false, Thread.currentThread().getId());
            }

            // The download link is always last and has no image slot; getView gives it a fixed
            // drawable.
            _items.add(new ViewNodeSystem(CmdLinkDownloadId, _context.getString(R.string.download_more), CmdLinkDownloadId));
        }
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public IViewNode getItem(int position) {
        // Positions past the end return null rather than throwing; getItemId then reports -1.
        if (position < getCount()){
            return _items.get(position);
        }
        else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        IViewNode item = getItem(position);
        return  (item == null) ? -1 : item.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are inflated once and then reused through the ViewHolder tag; a fixed height is
        // applied only when one has been set (not -1).
        if (convertView == null){
            convertView = _layoutInflater.inflate(R.layout.layout_grid_picwithtext, null);
            if (getItemHeight() != -1) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getItemHeight()));
            }
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.txt);
            holder.imgView = (ImageView) convertView.findViewById(R.id.img);
            holder.statusImgView = (ImageView)convertView.findViewById(R.id.img_item_status);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        IViewNode item = getItem(position);
        Bitmap image = null;
        if (item != null) {
            holder.textView.setText(item.getName());
            if (item.getType() == IViewNode.EType.ENTITY) {
                IViewEntity entity = (IViewEntity)item;
                Common.EType etype = entity.getBaseType();
                // The image is looked up by grid position with the base type ordinal, which
                // selects the registered placeholder when that position has no image.
                image = ImageProvider.getImage(position, etype.ordinal());
                holder.imgView.setImageBitmap(image);

                // New takes priority over updated; otherwise the badge is cleared, since a reused
                // row may still show one.
                if (entity.isNew()){
                    holder.statusImgView.setImageBitmap(_statusNew);
                }
                else{
                    if (entity.isUpdated()){
                        holder.statusImgView.setImageBitmap(_statusUpdate);
                    }
                    else{
                        holder.statusImgView.setImageBitmap(null);
                    }
                }
            }
            else{
                if (item.getType() == IViewNode.EType.SYSTEM){
                    // System items never show a status badge; the command decides between the
                    // more-category and previous-folder drawables.
                    holder.statusImgView.setImageBitmap(null);
                    ViewNodeSystem system = (ViewNodeSystem)item;
                    if (system.getCommand() == CmdLinkDownloadId) {
                        holder.imgView.setImageResource(R.drawable.img_more_category);
                    }
                    else{
                        if (system.getCommand() == CmdCdUp) {
                            holder.imgView.setImageResource(R.drawable.prev_folder);
                        }

                    }
                }
            }
        }

        return convertView;
    }

    /**
     * @param position item position
     */
    public void changePosition(int position) {
        IViewNode item = getItem(position);
        if (item == null){
           return;
        }

        // A folder entity opens that folder in place; a preset opens the details screen with
        // request code 10.
        if (item.getType() == IViewNode.EType.ENTITY){
            IViewEntity entity = (IViewEntity)item;
            if (entity.getBaseType() == Common.EType.FOLDER){
                fetchPresets(entity.getId());
            }
            else{
                // open preset view
                IntentCategoryDetails intent = new IntentCategoryDetails();
                intent.setPresetId(entity.getId());
                intent.setPresetName(entity.getName());

                IViewEntity parent = entity.getParent();
                // The root folder's parent name is replaced by the localised categories label.
                intent.setParentName((parent.getId() == ProviderFolder.RootCategoryId)
                        ? _context.getString(R.string.categories)
                        : parent.getName());
                // The preview path is the preset's image name resolved against the media library
                // directory.
                File preview = new File(ContentManager.getMediaLibraryPath(), ((Preset)entity.value()).getImage());
                intent.setPresetImagePreview(preview.getPath());
                _context.startActivityForResult(intent.getRealIntent(), 10);
            }
        }
        else {
            // The download link is recognised by its id, which equals its command; the up item has
            // a folder id, so it is matched by command instead.
            if (item.getId() == CmdLinkDownloadId) {
                // A gate that is already open blocks a second one; the dismiss listener clears the
                // field again.
                if (_dialogParentAllGate != null) {
                    return;
                }

                showParentAllGate();
            }
            else {
                if (((ViewNodeSystem) item).getCommand() == CmdCdUp) {
                    //fetch parent
                    IViewEntity packet = _foldersProvider.getTree().getById(item.getId());
                    IViewEntity parent = packet.getParent();
                    if (parent != null) {
                        fetchPresets(parent.getId());
                    }
                }
            }
        }
    }

    //Show parent all gate
    private void showParentAllGate(){
        // The click listener opens the store on its featured and popular tab.
        _dialogParentAllGate = Dialogs.showParentAllGate(_context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentStore intentStore = new IntentStore();
                intentStore.setPrevActivity("adapterCategory");
                intentStore.setShowTab(ActivityStore.EStoreTabs.Featured_Popular);
                _context.startActivity(intentStore.getRealIntent());
            }

        });

        //DIALOG dismiss listener
        _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _dialogParentAllGate = null;
            }
        });
    }

    private void fetchPresets(int parentFolderId){
        // Order matters: the grid is emptied and the progress shown before the asynchronous fetch,
        // and image loading is paused until update queues new images.
        _items.clear();
        ImageProvider.pause();
        notifyList(true);
        _presetLoader.fetch(parentFolderId);
    }

    public void setCurrentFolder(int folderId){
        //fetch folder presets
        //check folder
        IViewNode folder = _foldersProvider.getTree().getById(folderId);
        // Ids that are not in the tree fall back to the root folder.
        if (folder != null){
            fetchPresets(folderId);
        }
        else{
            //fetch root
            fetchPresets(ProviderFolder.RootCategoryId);
        }
    }

    public String getPath(){
        // A path exists only when the first item is the up item; at the root, or when up is not
        // allowed, this returns "".
        IViewNode item = getItem(0);
        String path = "";
        if (item != null && item.getType() == IViewNode.EType.SYSTEM){
            ViewNodeSystem item1 = (ViewNodeSystem)item;
            if (item1.getCommand() == CmdCdUp){
                IViewEntity parent = _foldersProvider.getTree().getById(item1.getId());
                path = parent.getPath();
            }
        }

        return path;
    }

    public int getCurrentFolderId(){
        return _currentFolderId;
    }

    private int getImageWidth(){
        int result;
        // Uses the item height when one has been set, else 200, so images are square and sized to
        // the grid cell.
        if (getItemHeight() < 0) {
            result  = ImageWidth;
        }
        else{
            result = getItemHeight();
        }

        return result;
    }

    private int getImageHeight(){
        int result;
        if (getItemHeight() < 0) {
            result  = ImageHeight;
        }
        else{
            result = getItemHeight();
        }

        return result;
    }

    //region -- image loader
    // when receive images end load, notify adapter that all is ready
    private class ImageClient implements TaskImageLoader.IImageClient{
        /**
         * Set on every update to the smaller of row count and item count.
         */
        private int _bufferLength;

        @Override
        public int width() {
            return getImageWidth();
        }

        @Override
        public int height() {
            return getImageHeight();
        }

        @Override
        public void notifyUI() {
            // May run off the UI thread; the thread id lets notifyList post to the UI thread when
            // needed.
            notifyList(false, Thread.currentThread().getId());
        }


        @Override
        public int getBuffLength(){
            return _bufferLength;
        }

        public void setBufferLength(int length){
            _bufferLength = length;
        }
    }

    private void notifyList(boolean visible, long thread){
        // Only the thread that built the adapter touches views directly; any other thread posts
        // the same call through runOnUiThread.
        if (thread == _uiThreadId) {
            notifyList(visible);
        } else {
            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyList(visible);
                }
            });
        }
    }

    //to UI thread
    private void notifyList(boolean visible){
        // Does nothing before setView, since there is no progress view to toggle yet.
        if (_progressLayout == null){
            return;
        }
        int vis = visible ? View.VISIBLE : View.GONE;
        // visible true shows the progress view and false removes it with GONE; visibility is only
        // set when it changes, then the grid is always refreshed.
        if (vis != _progressLayout.getVisibility()){
            _progressLayout.setVisibility(vis);
        }
        notifyDataSetChanged();
    }
    //endregion

    private class AsyncListener implements PresetsCache.IAsyncListener{
        @Override
        public void reload(PresetsCache.Entry category) {
            // The entry's id is resolved against the folder tree; if it is not found, update
            // receives null and the grid stays empty.
            IViewEntity currentFolder = _foldersProvider.getTree().getById(category.Id);
            update(currentFolder, category);
        }

        @Override
        public Context getContext() {
            return _context;
        }
    }


    private static class ViewHolder{
        TextView  textView;
        ImageView imgView;
        ImageView statusImgView;
    }
}
