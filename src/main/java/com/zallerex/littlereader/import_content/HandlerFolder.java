/*
 * Plans, writes and undoes the import of a folder tree, merging imported folders into existing
 * ones that have the same name. prepare builds one operation per imported folder, keyed by its
 * source id. A folder whose name matches an existing folder under the matched parent becomes a
 * skip that reuses the existing record; the rest become new folders or semesters. execute inserts
 * the new folders, rewrites their parent ids from source ids to stored ids and releases every
 * target, so afterwards only targetId, parentId and flag carry the results. commit, rollback,
 * fillNew and the status methods then work from those fields.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderProductItem;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.FolderBase;
import com.zallerex.littlereader.entities.FolderSemester;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;
import com.zallerex.littlereader.entities.productEntities.StatusEntity;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerFolder extends HandlerBase {
    private final ProviderFolder _provider;
    private final HandlerFiles _handlerFiles;
    /**
     * Keyed by source folder id; prepare fills it and every later method reads it, so prepare must
     * run first.
     */
    private Map<Integer, OperationFolder> _operations;
    /**
     * Status entries for newly created folders, keyed by stored id; built lazily together with
     * _statusItemsMerge.
     */
    private Map<Integer, StatusEntity> _statusItems;
    /**
     * Status entries for folders merged into existing ones, keyed by the existing folder's id.
     */
    private Map<Integer, StatusEntity> _statusItemsMerge;

    public HandlerFolder(HandlersConnector connector) {
        super(connector);
        _provider = new ProviderFolder();
        _handlerFiles = connector.get(HandlerFiles.class);
    }

    @Override
    public void prepare(RootEntity root) {
        HolderEntity.HolderFolder folders = root.getFolders();
        HolderEntity.HolderSemesters semesters = root.getSemesters();

        // With no folders the map stays empty and any semesters are not processed either, so every
        // later step has nothing to do.
        if (folders.size() == 0) {
            _operations = new HashMap<>();
            return;
        }

        folders.sort();

        _operations = new HashMap<>(Common.getHashMapCapacity(folders.size() + semesters.size()));

        Map<Integer, List<EntityFolder>> foldersMap = new HashMap<>();

        // Groups folders into runs of equal parentId. Each parent's children land in one list only
        // if equal parentIds are adjacent, because a later run for the same key replaces the
        // earlier list. Example: parentIds 5,5,7 give {5:[a,b], 7:[c]}. Folders with parentId 0
        // are never stored, because key 0 is never put.
        int currentKey = 0;
        List<EntityFolder> currentList = new ArrayList<>();
        for (EntityFolder item : folders) {
            if (currentKey != item.parentId) {
                if (currentKey != 0) {
                    foldersMap.put(currentKey, currentList);
                }
                currentList = new ArrayList<>();
                currentKey = item.parentId;
            }
            currentList.add(item);
        }

        // Stores the last run, which the loop leaves pending.
        if (currentKey != 0) {
            foldersMap.put(currentKey, currentList);
        }

        // Semesters and course folders get new-item operations here without checking for existing
        // folders. A course folder that is also reached from the root is overwritten below by
        // prepareAndMerge, since put replaces the entry.
        if (semesters.size() > 0) {
            for (EntityFolderSemester semester : semesters) {
                OperationFolderSemesterNormal operation = new OperationFolderSemesterNormal();
                operation.execute(semester);
                _operations.put(semester.id, operation);
            }

            for (EntityFolder folder : folders) {
                if (folder.content == Common.EFolderContent.COURSE.flag) {
                    OperationFolderNormal operation = new OperationFolderNormal();
                    operation.execute(folder);
                    _operations.put(folder.id, operation);
                }

            }
        }

        // Walks the tree from the root category's children; if no folder has that parent,
        // prepareAndMerge returns at once.
        List<EntityFolder> folderCourses = foldersMap.get(ProviderFolder.RootCategoryId);

        prepareAndMerge(ProviderFolder.RootCategoryId, folderCourses, foldersMap);

        // The source holders are emptied once the operations hold what they need.
        foldersMap.clear();
        folders.clear();
        semesters.clear();
    }

    /**
     * Recursively gives each folder in the list an operation, then does the same for its children
     * found in foldersMap. parentIdNew is the stored id of an existing folder whose children are
     * matched by name. Once a folder finds no match, it and all its descendants are created new,
     * because null is passed down.
     */
    private void prepareAndMerge(Integer parentIdNew, List<EntityFolder> folders, Map<Integer, List<EntityFolder>> foldersMap) {
        if (folders == null)
            return;

        if (parentIdNew != null) {
            Map<String, IProxyEntity> mapParent = _provider.getProxyMapNameByParent(parentIdNew);
            for (EntityFolder folder : folders) {
                OperationFolder currentOperation;
                Integer nextParent;

                // A name match under the existing parent turns the folder into a skip that points
                // at the existing record, and its children are then matched under that record's
                // id.
                if (mapParent.size() > 0) {
                    IProxyEntity proxyEntity = mapParent.get(folder.name);
                    if (proxyEntity != null) {
                        currentOperation = new OperationFolderSkip();
                        currentOperation.setTargetItem(proxyEntity);
                        nextParent = proxyEntity.getId();
                    } else {
                        currentOperation = new OperationFolderNormal();
                        nextParent = null;
                    }
                } else {
                    currentOperation = new OperationFolderNormal();
                    nextParent = null;
                }
                // For a skip the target must already be set here, since its execute only sets flag
                // to 1.
                currentOperation.execute(folder);
                _operations.put(folder.id, currentOperation);

                List<EntityFolder> currentChild = foldersMap.get(folder.id);
                prepareAndMerge(nextParent, currentChild, foldersMap);
            }

        } else {
            for (EntityFolder folder : folders) {
                OperationFolderNormal operationFolder = new OperationFolderNormal();
                operationFolder.execute(folder);
                _operations.put(folder.id, operationFolder);

                List<EntityFolder> currentChild = foldersMap.get(folder.id);
                prepareAndMerge(null, currentChild, foldersMap);
            }
        }
    }

    @Override
    public void execute() {
        // Only non-skip operations produce new Folder rows; skip targets are existing proxies and
        // are not inserted.
        List<Folder> newFolders = new ArrayList<>(_operations.size());

        for (OperationFolder operation : _operations.values()) {
            if (operation.getType() == OperationEntity.EOperationType.SKIP)
                continue;
            newFolders.add((Folder) operation.getTargetItem());
        }

        if (newFolders.size() > 0) {
            _provider.insert(newFolders);
        }

        // Parent ids copied from the source still hold source ids, so each is mapped through the
        // parent's operation to that operation's stored id, which for a skip parent is the
        // existing folder. Example: source parent 40 whose operation target got id 912 becomes
        // parentId 912. A parent with no operation, such as the root category, keeps its value.
        // Insert has already run, so the stored rows get the new parents only through commit's
        // updateParent.
        for (Folder folder : newFolders) {
            OperationFolder parent = _operations.get(folder.getParentId());
            if (parent != null)
                folder.setParentId(parent.getTargetItem().getId());
        }
        newFolders.clear();

        // Release must come after the remapping, which reads the parents' target items; afterwards
        // targetId and parentId hold the results.
        for (OperationFolder operation : _operations.values()) {
            operation.releaseTarget();
        }
    }

    @Override
    public void commit() {
        // Skip operations (flag 1) only get their product item flags updated. New folders and
        // semesters have their remapped parent ids written through ProxyFolder, which carries just
        // an id and a parent id.
        List<Integer> idsNormal = new ArrayList<>();
        List<IProxyEntity> proxyItems = new ArrayList<>(_operations.size());
        for (OperationFolder operation : _operations.values()) {
            if (operation.flag == 1) {
                idsNormal.add(operation.targetId);
            } else {
                proxyItems.add(new ProxyFolder(operation.targetId, operation.parentId));
            }
        }

        new ProviderFolder().updateParent(proxyItems);

        new ProviderProductItem().updateFlags(StoreCommon.EProductsEntities.FOLDER.value, idsNormal, 1);
    }

    @Override
    public void rollback() {
        // Deletes only records this import created, identified by targetId, which releaseTarget
        // sets during execute.
        List<Integer> ids = new ArrayList<>(_operations.size());

        for (OperationFolder operation : _operations.values()) {
            if (operation.getType() == OperationEntity.EOperationType.SKIP)
                continue;
            ids.add(operation.targetId);
        }

        _provider.deleteIds(ids, false);
    }

    /**
     * Looks up by source folder id; returns null for ids that have no operation.
     */
    public OperationFolder getOperationByOldId(int oldId) {
        return _operations.get(oldId);
    }

    @Override
    public void fillNew(int productId, List<ProductItemEntity> items) {
        // Every operation, skips included, becomes a product item, with the operation's flag
        // added: 0 for a new folder, 1 for a merged one, 2 for a semester.
        for (OperationFolder operation : _operations.values()) {
            ProductItemEntity item = new ProductItemEntity();
            item.setProductId(productId);
            item.setValueId(operation.targetId);
            item.setType(StoreCommon.EProductsEntities.FOLDER);
            item.setState(StoreCommon.EProductState.Normal);
            item.addFlags(operation.flag);

            items.add(item);
        }
    }

    public Collection<StatusEntity> getStatusItems(int productId, String now) {
        // Either getter builds both maps on first use, so the productId and time of the first call
        // apply to both.
        if (_statusItems == null) {
            prepareStatusItems(productId, now);
        }

        return _statusItems.values();
    }

    public Collection<StatusEntity> getStatusItemsMerge(int productId, String now) {
        if (_statusItemsMerge == null) {
            prepareStatusItems(productId, now);
        }

        return _statusItemsMerge.values();
    }

    /**
     * Skip operations go to the merge map and all others to the new-status map, both keyed by
     * targetId, so execute must already have run.
     */
    private void prepareStatusItems(int productId, String now) {
        _statusItems = new HashMap<>(Common.getHashMapCapacity(_operations.size()));
        _statusItemsMerge = new HashMap<>();
        for (OperationFolder operation : _operations.values()) {
            StatusEntity status = new StatusEntity();
            status.setProductId(productId);
            status.setTime(now);
            status.setObjectId(operation.targetId);
            status.setObjectType(Common.EType.FOLDER.ordinal());
            status.setParentId(operation.parentId);

            if (operation.getType() == OperationEntity.EOperationType.SKIP) {
                _statusItemsMerge.put(operation.targetId, status);
            } else {
                _statusItems.put(operation.targetId, status);
            }
        }
    }

    /**
     * Walks up the parent chain, incrementing every status found in either map, and stops at the
     * first id found in neither. Example: id 12 with parent 7, whose parent 3 has no entry,
     * increments 12 and 7. The status maps must already be built, since _statusItems is read
     * directly.
     */
    public void updateStatus(int id, boolean delete) {
        while (true) {
            StatusEntity status = _statusItems.get(id);
            if (status == null) {
                status = _statusItemsMerge.get(id);
            }
            if (status == null) {
                break;
            }
            status.incrementStatus(delete);
            id = status.getParentId();
        }
    }

    /**
     * Base for folder operations; parentId and flag outlive releaseTarget and are what commit,
     * fillNew and the status methods read.
     */
    public abstract class OperationFolder extends OperationEntity<EntityFolder, IProxyEntity> {
        public int parentId;
        public int flag;

        /**
         * Copies source fields into a new folder; parentId still holds the source parent id until
         * execute remaps it. The preview image is replaced by its mapped name from HandlerFiles,
         * or by an empty string when there is no mapping.
         */
        protected <T extends FolderBase> void initItem(EntityFolder source, T target) {
            target.setParentId(source.parentId);
            target.setSortKey(source.sortKey);
            target.setTagKey(source.tagKey);
            target.setStringParameters(source.paremeters);
            target.setName(source.name);

            String path = _handlerFiles.getMappingName(source.previewImage);
            if (path == null) path = "";
            target.setImage(path);

            target.setStateFlag(source.state);
        }


        @Override
        public void releaseTarget() {
            // Takes the id and parent id before the base class releases the target.
            IProxyEntity targetItem = getTargetItem();
            targetId = targetItem.getId();
            parentId = targetItem.getParentId();
            super.releaseTarget();
        }
    }

    /**
     * Creates a new Folder whose kind is chosen from the source content value; flag stays 0.
     */
    public class OperationFolderNormal extends OperationFolder {

        @Override
        public void execute(EntityFolder source) {
            Folder newItem = Folder.create(source.content);
            setTargetItem(newItem);

            initItem(source, newItem);

        }

        @Override
        public EOperationType getType() {
            return EOperationType.NORMAL;
        }
    }

    public class OperationFolderSkip extends OperationFolder {

        @Override
        public void execute(EntityFolder source) {
            // Creates nothing: prepareAndMerge sets the existing target, and flag 1 marks the
            // folder as merged for commit and fillNew.
            flag = 1;
        }

        @Override
        public EOperationType getType() {
            return EOperationType.SKIP;
        }
    }

    public class OperationFolderSemesterNormal extends OperationFolder {

        @Override
        public void execute(EntityFolder source) {
            // Semesters are created as FolderSemester and marked with flag 2.
            FolderSemester newItem = FolderSemester.create();
            setTargetItem(newItem);

            initItem(source, newItem);

            flag = 2;
        }

        @Override
        public EOperationType getType() {
            return EOperationType.NORMAL;
        }
    }

    /**
     * Minimal proxy for updateParent; only the id and parent id carry data, and the other methods
     * return fixed values.
     */
    private static class ProxyFolder implements IProxyEntity {
        private int _id;
        private int _parentId;

        private ProxyFolder(int id, int parentId) {
            this._id = id;
            this._parentId = parentId;
        }

        @Override
        public int getId() {
            return _id;
        }

        @Override
        public int getParentId() {
            return _parentId;
        }

        @Override
        public int compareTo(String name) {
            return 0;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int getSortKey() {
            return 0;
        }
    }
}
