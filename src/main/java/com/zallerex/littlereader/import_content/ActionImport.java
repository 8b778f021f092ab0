/*
 * Imports a content package named by an IntentImport and reports progress and the outcome through
 * the intent's Messenger. execute keeps a DbTemporary saved for the run and maps each failure type
 * to a result code. importFile opens and validates the archive, then runs handlers that share one
 * HandlersConnector: files first, then folders, words, groups, presets and elements read from the
 * extracted structure XML. It rolls all of them back on error or commits all of them, and then
 * records the product and its items.
 */
package com.zallerex.littlereader.import_content;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.ProductProcessingItem;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.data_access_layer.DbTemporary;
import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.ProviderProductItem;
import com.zallerex.littlereader.entities.FolderBase;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.IFlurryEntry;
import com.zallerex.littlereader.intents.IntentImport;
import com.zallerex.littlereader.utils.IProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ActionImport implements Common.IAction {
    /**
     * Progress messages use PROGRESS (-1) in what, and result messages use -2 in what. So -1
     * shared with FEATURES_NOT_VALID and -2 shared with IMPORT_RESULT are told apart by the field
     * that carries them: what versus arg2.
     */
    public static final int IMPORT_RESULT = -2;
    public static final int IMPORT_RESULT_OK = 0;
    public static final int IMPORT_RESULT_FAILED = -2;
    public static final int IMPORT_RESULT_FEATURES_NOT_VALID = -1;
    public static final int IMPORT_RESULT_READ_FILE = -3;
    public static final int PROGRESS = -1;
    private final IntentImport _intent;
    /**
     * Sends to the intent's Messenger, tagged with the product id; importFile changes its _range
     * directly.
     */
    private final Notifier _notifier;

    public ActionImport(IntentImport intent) {
        _intent = intent;
        _notifier = new Notifier(intent.getMessenger(), intent.getProductId());
    }

    @Override
    public void execute(){
        String filePath = _intent.getFilePath();

        // The temporary database state is saved before the import and cleared in finally, whatever
        // the outcome.
        DbTemporary dbTemporary = new DbTemporary();
        dbTemporary.save();

        Log.i("ActionImport", String.format("Before import - %s", filePath));
        try{
            importFile(filePath,  _intent.getState());
            // Also reached when importFile returns early because no processing item exists, so
            // Succeed is sent even though no product row was written.
            _notifier.notifyResult(GettingProductsHelper.EActionResult.Succeed, IMPORT_RESULT_OK);
        }
        catch (FeaturesNotValidException e) {
            Log.e("ActionImport", "FeaturesNotValidException", e);
            _notifier.notifyResult(GettingProductsHelper.EActionResult.Failed, IMPORT_RESULT_FEATURES_NOT_VALID);
        }
        catch (ReadFilesException e){
            Log.e("ActionImport", "ReadFilesException", e);
            _notifier.notifyResult(GettingProductsHelper.EActionResult.Failed, IMPORT_RESULT_READ_FILE);
        }
        catch (Exception e) {
            Log.e("ActionImport", "ImportFile", e);
            _notifier.notifyResult(GettingProductsHelper.EActionResult.Failed, IMPORT_RESULT_FAILED);
            // Only unexpected exceptions go to the analytics log; the two known failure types are
            // just logged and reported.
            FlurryService.putEntry(new ErrorLogEvent(e));
        }
        finally {
            dbTemporary.clear();
        }
    }

    private void importFile(String filePath, int productState) throws Exception {
        File file = new File(filePath);
        // A missing file throws, so execute reports a failed result.
        if(!file.exists()) throw new FileNotFoundException(filePath);

        DescriptorFile descriptorFile = new DescriptorFile();
        descriptorFile.open(file);
        // check throws FeaturesNotValidException for unsupported feature flags, which execute
        // reports as IMPORT_RESULT_FEATURES_NOT_VALID.
        descriptorFile.check();

        // Every handler shares this connector, which later also goes to HandlerPostImport.
        HandlersConnector handlersConnector = new HandlersConnector();

        HandlerFiles handlerFiles = new HandlerFiles(handlersConnector, descriptorFile, _notifier);
        HandlerFolder handlerFolder = new HandlerFolder(handlersConnector);
        HandlerWord handlerWord = new HandlerWord(handlersConnector);
        HandlerGroup handlerGroup = new HandlerGroup(handlersConnector);
        HandlerElement handlerElement = new HandlerElement(handlersConnector);
        HandlerPresetProfile handlerPresetProfile = new HandlerPresetProfile(handlersConnector);
        HandlerPresetGame handlerPresetGame = new HandlerPresetGame(handlersConnector);
        HandlerPreset handlerPreset = new HandlerPreset(handlersConnector);

        try {
            // File handling gets the notifier as its progress listener, so while _range is 70,
            // onProgressChanged(200, 100) sends 35. The range is set back to 100 before the direct
            // percentages below.
            _notifier._range = 70;
            handlerFiles.prepare(null);
            handlerFiles.execute();
            _notifier._range = 100;

            // Structure.xml is copied out only after file handling. The archive is closed before
            // parsing, so the later handlers run without the zip open.
            descriptorFile.extractStructure();
            descriptorFile.close();

            RootEntity rootEntity = new RootEntity(descriptorFile.getStructureFile());

            handlerFolder.prepare(rootEntity);
            handlerFolder.execute();

            _notifier.notifyProgress(75);

            handlerWord.prepare(rootEntity);
            handlerWord.execute();

            handlerGroup.prepare(rootEntity);
            handlerGroup.execute();

            _notifier.notifyProgress(80);
            handlerPresetGame.prepare(rootEntity);
            handlerPresetGame.execute();
            handlerPresetProfile.prepare(rootEntity);
            handlerPresetProfile.execute();

            _notifier.notifyProgress(85);
            System.gc();
            handlerPreset.prepare(rootEntity);
            handlerPreset.execute();
            _notifier.notifyProgress(90);
            System.gc();
            handlerElement.prepare(rootEntity);
            handlerElement.execute();
             _notifier.notifyProgress(95);
            System.gc();
        }
        catch (Exception ex) {
            // Every handler is rolled back, including those that never executed, before the
            // exception is rethrown to execute.
            handlerFolder.rollback();
            handlerGroup.rollback();
            handlerPreset.rollback();
            handlerWord.rollback();
            handlerFiles.rollback();
            handlerElement.rollback();
            handlerPresetProfile.rollback();
            handlerPresetGame.rollback();
            throw ex;
        }
        finally {
            // The extracted Structure.xml is removed on both success and failure.
            descriptorFile.deleteStructureFile();
        }

        // Commits run only when every handler executed without throwing.
        handlerFolder.commit();
        handlerGroup.commit();
        handlerPreset.commit();
        handlerWord.commit();
        handlerPresetProfile.commit();
        handlerPresetGame.commit();
        handlerElement.commit();

        ProductProcessingItem processingItem = GettingProductsHelper.getInstance().getProcessedProductById(_intent.getProductId());

        ProductEntity productEntity = new ProductEntity();
        // Without a processing item or its product data the import stops here. Handler data stays
        // committed, but no product row, product items or post-import step are written.
        if(processingItem == null || processingItem.getProductMain() == null)
            return;

        SAProductMain product = processingItem.getProductMain();
        productEntity.setTitle(product.getTitle());
        productEntity.setImageUrl(product.getImageUrl());
        productEntity.setProductIdString(product.getProductId());
        productEntity.setDescription(product.getLocalDescription());
        productEntity.setProductVersion(product.getVersion());
        productEntity.setSize(product.getSize());
        productEntity.setProductType(product.getProductType().value);
        productEntity.setInstallingDate(new Date());

        // The product row is inserted before the item inserts that read its base id.
        List productEntities = new ArrayList<>(1);
        productEntities.add(productEntity);
        (new ProviderProduct()).insert(productEntities);

        ProviderProductItem providerProductItem = new ProviderProductItem();
        // One list is reused and cleared after each insert; the preset-game, word and
        // preset-profile items go in a single insert.
        ArrayList itemToInsert = new ArrayList<>();
        handlerFolder.fillNew(productEntity.getBaseId(), itemToInsert);
        providerProductItem.insert(itemToInsert);
        itemToInsert.clear();
        handlerPreset.fillNew(productEntity.getBaseId(), itemToInsert);
        providerProductItem.insert(itemToInsert);
        itemToInsert.clear();
        handlerPresetGame.fillNew(productEntity.getBaseId(), itemToInsert);
        handlerWord.fillNew(productEntity.getBaseId(), itemToInsert);
        handlerPresetProfile.fillNew(productEntity.getBaseId(), itemToInsert);
        providerProductItem.insert(itemToInsert);
        itemToInsert.clear();
        handlerElement.fillNew(productEntity.getBaseId(), itemToInsert);
        providerProductItem.insert(itemToInsert);
        itemToInsert.clear();

        handlerGroup.fillNew(productEntity.getBaseId(), itemToInsert);
        providerProductItem.insert(itemToInsert);
        itemToInsert.clear();
        System.gc();
        handlerFiles.fillNew(productEntity.getBaseId(), itemToInsert);
        providerProductItem.insert(itemToInsert);
        itemToInsert.clear();
        itemToInsert.ensureCapacity(0);

        _notifier.notifyProgress(98);
        // Runs after all items are stored, with the product's id and the state taken from the
        // intent.
        new HandlerPostImport(handlersConnector, productEntity.getId(), productState).execute();
        try {
            // Counts the root course folders to refresh app notifications; any failure here is
            // ignored, so it cannot turn a finished import into a failure.
            List<FolderBase> folderBases = (new ProviderFolder()).getBaseByParentId(ProviderFolder.RootCourseId, true, ProviderEntity.ESorting.NONE);
            ContextHelper.getApplication().updateNotifications(folderBases.size());
        }
        catch (Exception e) {
        }
        System.gc();

    }

    /**
     * Progress listener and Messenger wrapper; with a null Messenger every notification is
     * skipped.
     */
    private static class Notifier implements IProgressListener {
        private final String _id;
        private int _range;
        private final Messenger _messenger;

        private Notifier(Messenger messenger, String productId) {
            _messenger = messenger;
            _range = 100;
            _id = productId;
        }

        @Override
        public void onProgressChanged(int max, int progress) {
            // Scales the ratio into _range: with _range 70, progress 50 of max 100 gives 35. If
            // max is 0, the float division gives NaN or infinity, which the int cast turns into 0
            // or Integer.MAX_VALUE.
            int value = (int) (((float)progress / max) * _range);
            notifyProgress(value);
        }

        public void notifyProgress(int value){
            if(_messenger == null) return;
            Message msg = new Message();
            // what is PROGRESS, arg1 is the percentage and obj is the product id.
            msg.what = PROGRESS;
            msg.arg1 = value;
            msg.obj = _id;
            sendMessage(msg);
        }

        public void notifyResult(GettingProductsHelper.EActionResult result, int resultDetail) {
            if(_messenger == null) return;
            Message msg = new Message();
            // Result messages carry -2 in what, the result's ordinal in arg1 and the detail code
            // in arg2.
            msg.what = IMPORT_RESULT_FAILED;
            msg.arg1 = result.ordinal();
            msg.arg2 = resultDetail;
            msg.obj = _id;
            sendMessage(msg);
        }

        private void sendMessage(Message msg) {
            try {
                _messenger.send(msg);
            } catch (RemoteException e) { Log.e("ActionImport", "onProgressChanged", e); }
        }
    }

    private static class ErrorLogEvent implements IFlurryEntry {
        private final Exception _ex;

        private ErrorLogEvent(Exception ex) {
            _ex = ex;
        }

        @Override
        public Map<String, String> getParameters() {
            Map<String, String> result = new HashMap<String, String>();
            if(_ex != null){
                try {
                    // Produces one entry keyed by the exception class name, holding its text and
                    // full stack trace; if building the trace throws, only the text is kept.
                    result.put(_ex.getClass().getName(), _ex.toString() + "->" + ExceptionUtils.getStackTrace(_ex));
                }
                catch (Exception e) {
                    result.put(_ex.getClass().getName(), _ex.toString());
                }
            }
            return result;
        }

        @Override
        public String getEventName() {
            return "ImportUnsuccessful";
        }
    }
}
