/*
 * Runs after content import. It first removes the product records and media files left obsolete by
 * game elements, then writes status entries. Obsolete elements come from HandlerElement, and
 * status entries from HandlerFolder and HandlerPreset, so those handlers must have finished their
 * own import steps.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderProductFile;
import com.zallerex.littlereader.data_access_layer.ProviderProductItem;
import com.zallerex.littlereader.data_access_layer.ProviderStatus;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.entities.Element;
import com.zallerex.littlereader.entities.productEntities.ProductFileEntity;
import com.zallerex.littlereader.entities.productEntities.StatusEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TreeSet;

public class HandlerPostImport {
    /**
     * Used with a UTC time zone, so every status entry written in one run shares the same
     * timestamp string.
     */
    private static final String DateFormat = "yyyy-MM-dd HH:mm:ss";

    private final HandlersConnector _connector;
    private final int _productId;
    private final int _productState;

    public HandlerPostImport(HandlersConnector handlersConnector, int productId, int productState) {
        _connector = handlersConnector;
        _productId = productId;
        _productState = productState;
    }

    public void execute() {
        resolveConflictForGames();

        insertStatus();
    }

    private void resolveConflictForGames() {
        HandlerElement handlerElement = _connector.get(HandlerElement.class);
        List<Element> deletedFiles = handlerElement.getObsoleteElementsFromGame();
        if (deletedFiles.size() == 0)
            return;

        ProviderProductFile providerProductFile = new ProviderProductFile();

        // Case-insensitive set, so names that differ only in case are looked up once.
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        List<ProductFileEntity> deleteIems = new ArrayList<>();

        for (int i = 0; i < deletedFiles.size(); i++) {
            String name = deletedFiles.get(i).getFile().getNameCompound();

            if (names.add(name)) {
                // Files are found by a hash of the name, then matched by name ignoring case; only
                // the first match per name is kept.
                for (ProductFileEntity item : providerProductFile.getByHash(ProviderProductFile.getHashCode(name))) {
                    if (item.getFileName().equalsIgnoreCase(name)) {
                        deleteIems.add(item);
                        break;
                    }
                }
            }
        }

        ProviderProductItem providerProductItem = new ProviderProductItem();
        // Product items for the obsolete elements and for the matched files are removed before the
        // files themselves.
        providerProductItem.delete(StoreCommon.EProductsEntities.ELEMENT, deletedFiles);
        providerProductItem.delete(StoreCommon.EProductsEntities.FILE, deleteIems);

        String path = ContentManager.getMediaLibraryPath();

        for (ProductFileEntity file : deleteIems) {
            File fileDelete = new File(path, file.getFileName());
            // A file that cannot be removed is left in place and the loop goes on.
            fileDelete.delete();
        }
    }

    private void insertStatus() {
        HandlerFolder handlerFolder = _connector.get(HandlerFolder.class);

        // One timestamp string, formatted in UTC, is shared by folder and preset statuses.
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
        sdf.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
        String currentDateStr = sdf.format(new Date());

        Collection<StatusEntity> folderStatuses = handlerFolder.getStatusItems(_productId, currentDateStr);

        HandlerPreset handlerPreset = _connector.get(HandlerPreset.class);
        List<StatusEntity> items = handlerPreset.getStatusItems(_productId, _productState, currentDateStr);

        // New-folder statuses are appended to the preset's list so that both go out in one insert;
        // the list is cleared afterwards.
        items.addAll(folderStatuses);

        ProviderStatus providerStatus = new ProviderStatus();
        providerStatus.insert(items);
        items.clear();

        // Statuses of folders merged into existing ones are not inserted. When there are any, they
        // go through the provider's two validation calls and then the increase call, in that
        // order.
        Collection<StatusEntity> folderStatusesMerge = handlerFolder.getStatusItemsMerge(_productId, currentDateStr);
        if (folderStatusesMerge.size() > 0) {
            providerStatus.validateStatusNew(folderStatusesMerge);
            providerStatus.validateStatusUpdate(folderStatusesMerge);
            providerStatus.increaseStatus(folderStatusesMerge);
        }
    }
}
