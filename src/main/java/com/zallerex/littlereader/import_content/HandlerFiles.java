/*
 * Owns the map from incoming media names to ProductFileEntity rows. execute builds it from the
 * descriptor while reporting progress, and other handlers look names up during their prepare.
 * fillNew hashes and stores the rows and emits product items, and rollback deletes the mapped
 * files. prepare and commit do nothing.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.ProviderProductFile;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.entities.productEntities.ProductFileEntity;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;
import com.zallerex.littlereader.utils.IProgressListener;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class HandlerFiles extends HandlerBase {
    private final DescriptorFile _descriptor;
    private final IProgressListener _listener;
    private Map<String, ProductFileEntity> _filesMapping;

    public HandlerFiles(HandlersConnector connector, DescriptorFile descriptor, IProgressListener listener) {
        super(connector);
        _descriptor = descriptor;
        _listener = listener;
    }

    @Override
    public void prepare(RootEntity rootEntity) {
    }

    @Override
    public void execute() {
        // The mapping exists only after execute. Lookups before that point fail on null.
        _filesMapping = _descriptor.createMediaMapping(_listener);
    }

    @Override
    public void rollback() {
        // Null when execute failed, in which case no mapping was made.
        if (_filesMapping == null) return;
        for (Map.Entry<String, ProductFileEntity> entry : _filesMapping.entrySet()) {
            // The mapped names are relative to the media library, as TaskDeleteProduct reads them.
            File file = new File(ContentManager.getMediaLibraryPath(), entry.getValue().getFileName());
            // The delete result is ignored, so files already gone are passed over.
            file.delete();
        }
    }

    @Override
    public void commit() {
    }

    /**
     * Returns null for an unmapped name as well as for a mapping without a file name.
     */
    public String getMappingName(String defaultName) {
        ProductFileEntity mapping = _filesMapping.get(defaultName);
        String result = null;
        if (mapping != null) {
            result = mapping.getFileName();
        }
        return result;
    }

    public ProductFileEntity getMappingItem(String defaultName) {
        // Returns null for names with no mapping.
        return _filesMapping.get(defaultName);
    }

    @Override
    public void fillNew(int defaultPrice, List<ProductItemEntity> items) {
        Collection<ProductFileEntity> newFiles = _filesMapping.values();
        for (ProductFileEntity file : newFiles) {
            // Hashes are set before the insert so they are stored with each row.
            file.setHash(ProviderProductFile.getHashCode(file.getFileName()));
        }
        new ProviderProductFile().insert(newFiles);
        // Items are built after the insert, so each value id is read from the rows once stored.
        for (ProductFileEntity file : newFiles) {
            ProductItemEntity newItem = new ProductItemEntity();
            // Files flagged system-game by HandlerElement go to SystemGameProduct, and all others
            // take defaultPrice.
            newItem.setProductId((file.getFlags() & ProductFileEntity.FLAG_SYSTEM_GAME) != 0 ? ProviderProduct.SystemGameProduct : defaultPrice);
            newItem.setValueId(file.getId());
            newItem.setType(StoreCommon.EProductsEntities.FILE);
            newItem.setState(StoreCommon.EProductState.Normal);
            items.add(newItem);
        }
    }
}
