/*
 * Imports element records. prepare walks the incoming elements parent by parent and maps each
 * parent to a new id through a word operation, or else a preset operation. It points each element
 * at its copied file and inserts the results in batches. Existing elements under parents whose
 * operation is SKIP are gathered and deleted on commit. rollback deletes what prepare inserted,
 * and fillNew turns those elements into product items. HandlerFiles.execute must run before
 * prepare, since its mapping is read here.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderElement;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.entities.Element;
import com.zallerex.littlereader.entities.builders.BuilderElement;
import com.zallerex.littlereader.entities.productEntities.ProductFileEntity;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HandlerElement extends HandlerBase {
    private List<Entry> _entries;
    private final List<Element> _obsoleteElementsFromGame = new ArrayList<>();
    private static final int Capacity = 1000;

    public HandlerElement(HandlersConnector connector) {
        super(connector);
    }

    @Override
    public void prepare(RootEntity rootEntity) {
        HolderEntity.HolderElement elements = rootEntity.getElements();
        HandlerWord words = getConnector().get(HandlerWord.class);
        HandlerPresetGame presets = getConnector().get(HandlerPresetGame.class);
        HandlerFiles files = getConnector().get(HandlerFiles.class);
        // The loop treats each run of equal parentId as one parent, so it relies on this sort
        // keeping them together.
        elements.sort();
        BuilderElement builderElement = new BuilderElement();
        _entries = new ArrayList<>(elements.size());
        List<Element> items = new ArrayList<>(elements.size() <= Capacity ? elements.size() : Capacity);
        Set<Integer> skipped = new HashSet<>();
        OperationEntity operation = null;
        ProviderElement providerElement = new ProviderElement();
        int parentId = 0;
        boolean isSystem = false;
        for (int index = 0; index < elements.size(); index++) {
            EntityElement element = elements.get(index);
            if (parentId != element.parentId) {
                parentId = element.parentId;
                // A batch is flushed only when a new parent begins, so one parent's elements never
                // span two inserts; the threshold is 950, and a batch can exceed it by one
                // parent's size.
                if (items.size() >= (float) Capacity * 0.95f) {
                    if (skipped.size() > 0) {
                        // Skipped parents are looked up before the batch is inserted, because the
                        // new elements carry those same parent ids and a later lookup would return
                        // them too.
                        _obsoleteElementsFromGame.addAll(new ProviderElement().getByParents(skipped.toArray()));
                        skipped.clear();
                    }
                    providerElement.insert(items);
                    for (Element newElement : items) {
                        _entries.add(new Entry(newElement.getId(), newElement.getParentId()));
                    }
                    items.clear();
                }

                operation = words.getOperationByOldId(parentId);
                if (operation == null) {// если не найден перевод для слова то пробуем для пресета
                    operation = presets.getOperationSetByOldId(parentId);
                    isSystem = true;
                } else {
                    isSystem = false;
                }
            }

            ProductFileEntity mapping = files.getMappingItem(element.fileName);
            // Elements whose parent has no operation, or whose file has no mapped name, are
            // dropped.
            if (operation != null && mapping != null && mapping.getFileName() != null) {
                Element newElement = builderElement.getUnit(element.category);
                newElement.initializeStringParameters(element.paremeters);
                newElement.getFile().setRelativeFile(mapping.getFileName());
                // The element moves under the new id the operation assigned to its parent.
                newElement.setParentId(operation.targetId);
                newElement.setSortKey(element.sortKey);
                newElement.setTagKey(element.tagKey);
                newElement.setStateFlag(element.state);
                items.add(newElement);
                // For preset-owned elements the file's flags are reset to 1 and then marked
                // system-game when the preset operation says so; HandlerFiles.fillNew reads that
                // flag to pick the product. The cast assumes preset operations are
                // OperationSetAudio.
                if (isSystem) {
                    mapping.setFlags(1);
                    if (((HandlerPresetGame.OperationSetAudio)operation).isSystem) {
                        mapping.addFlags(ProductFileEntity.FLAG_SYSTEM_GAME);
                    }
                }
                if (operation.getType() == OperationEntity.EOperationType.SKIP) {
                    // Collected so that these parents' stored elements are fetched as obsolete at
                    // the next flush.
                    skipped.add(operation.targetId);
                }
            }
        }
        // Final flush, because the last batch ends without a parent change.
        if (skipped.size() > 0) {
            _obsoleteElementsFromGame.addAll(new ProviderElement().getByParents(skipped.toArray()));
        }
        if (items.size() > 0) {
            new ProviderElement().insert(items);
            for (Element newElement : items) {
                _entries.add(new Entry(newElement.getId(), newElement.getParentId()));
            }
        }
        elements.clear();
    }

    @Override
    public void execute() {
    }

    @Override
    public void commit() {
        new ProviderElement().update(_obsoleteElementsFromGame, new ProviderElement.Binders.DeleteById());
    }

    @Override
    public void rollback() {
        // Null when prepare never ran, leaving nothing to undo.
        if (_entries != null) {
            List<Integer> ids = new ArrayList<>(_entries.size());
            for (Entry entry : _entries) {
                ids.add(entry.id);
            }
            new ProviderElement().deleteIds(ids, false);
        }
    }

    @Override
    public void fillNew(int defaultPrice, List<ProductItemEntity> items) {
        // Elements whose parent is among the system sets go to SystemGameProduct, and the rest
        // take defaultPrice; prepare must have run, as _entries is read here.
        Set<Integer> systemProducts = getConnector().get(HandlerPresetGame.class).getSystemSets();
        for (Entry entry : _entries) {
            ProductItemEntity newItem = new ProductItemEntity();
            newItem.setProductId(systemProducts.contains(entry.parentId) ? ProviderProduct.SystemGameProduct : defaultPrice);
            newItem.setValueId(entry.id);
            newItem.setType(StoreCommon.EProductsEntities.ELEMENT);
            newItem.setState(StoreCommon.EProductState.Normal);
            items.add(newItem);
        }
    }

    public List<Element> getObsoleteElementsFromGame() {
        return _obsoleteElementsFromGame;
    }

    private static class Entry {
        private final int id;
        private final int parentId;
        private Entry(int id, int parentId) {
            this.id = id;
            this.parentId = parentId;
        }
    }
}
