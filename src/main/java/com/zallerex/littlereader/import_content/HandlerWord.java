/*
 * Imports words as new records, renaming any whose name collides with an existing one. prepare
 * only decides each name and builds the word; execute inserts them in one batch and releases the
 * targets to get their new ids. rollback deletes those ids. fillNew lists them as set items and
 * then drops the operation map, so it must be the last call.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerWord extends HandlerBase {

    private Map<Integer, OperationWord> _operations = new HashMap<>();
    private final ProviderSet _provider = new ProviderSet();

    public HandlerWord(HandlersConnector connector) {
        super(connector);
    }

    @Override
    public void prepare(RootEntity root) {

        HolderEntity.HolderWord holder = root.getWords();
        // An empty holder returns early and leaves the empty map created with the handler.
        if (holder.size() == 0) return;

        _operations = new HashMap<>(Common.getHashMapCapacity(holder.size()));
        final AutoNameEngine autoNameEngine = new AutoNameEngine();
        // Names of all existing entries, which the auto-namer checks for clashes.
        Map<String, IProxyEntity> existProxies = _provider.getProxyMapNameAll();
        for (EntityWord entity : holder) {
            // On a clash the engine supplies a new name, and a rename operation is used.
            autoNameEngine.execute(existProxies, entity.name);
            OperationWord operation;
            if (autoNameEngine.isDuplicate()) {
                operation = new OperationWordRename(autoNameEngine.getName());
            } else {
                operation = new OperationWordNormal();
            }

            operation.execute(entity);
            _operations.put(entity.id, operation);
        }

        holder.clear();
    }

    @Override
    public void execute() {
        // The insert happens here, not in prepare. releaseTarget follows it so each operation gets
        // its stored id.
        if (_operations.size() > 0) {
            List<Word> targetList = new ArrayList<>(_operations.size());
            for (OperationWord operation : _operations.values()) {
                targetList.add(operation.getTargetItem());
            }

            _provider.insert(targetList);

            for (OperationWord operation : _operations.values()) {
                operation.releaseTarget();
            }
        }
    }

    @Override
    public void rollback() {

        // Deletes every inserted word by its target id. It reads _operations, so it cannot run
        // after fillNew.
        if (_operations.size() > 0) {
            List<Integer> operations = new ArrayList<>(_operations.size());
            for (OperationWord o : _operations.values()) {
                operations.add(o.targetId);
            }
            _provider.deleteIds(operations, false);
        }
    }

    @Override
    public void commit() {

    }

    public OperationWord getOperationByOldId(int id) {
        return _operations.get(id);
    }

    public abstract class OperationWord extends OperationCompoundEntity<EntityWord, Word> {
        @Override
        protected void initItem(EntityWord entity, Word targetItem) {
            super.initItem(entity, targetItem);
            // The title falls back to the name when it is absent. A renamed word falls back to its
            // original name, since the rename is applied afterwards in the subclass.
            targetItem.setTitle(entity.title == null ? entity.name : entity.title);
        }

        @Override
        public void execute(EntityWord entity) {
            final Word targetItem = Word.create();
            setTargetItem(targetItem);
            initItem(entity, targetItem);
        }
    }

    @Override
    public void fillNew(int productId, List<ProductItemEntity> items) {
        // Each word is listed with the SET product type.
        for (OperationWord o : _operations.values()) {
            ProductItemEntity item = new ProductItemEntity();
            item.setProductId(productId);
            item.setValueId(o.targetId);
            item.setType(StoreCommon.EProductsEntities.SET);
            item.setState(StoreCommon.EProductState.Normal);
            items.add(item);
        }
        // The map is cleared and nulled, so no other method of this handler may be called
        // afterwards; they all read _operations.
        _operations.clear();
        _operations = null;
    }

    private class OperationWordNormal extends OperationWord {
        @Override
        public EOperationType getType() {
            return EOperationType.NORMAL;
        }
    }

    private class OperationWordRename extends OperationWord {
        private final String _newName;
        private OperationWordRename(String newName) {
            _newName = newName;
        }
        @Override
        public EOperationType getType() {
            return EOperationType.RENAME;
        }

        @Override
        protected void initItem(EntityWord entity, Word targetItem) {
            super.initItem(entity, targetItem);
            targetItem.setName(_newName);
        }
    }
}
