/*
 * Builds a view tree over folder entities: the root node is registered at construction, and each
 * add call registers the list of child nodes for one parent id and also puts them in an id index.
 * ViewNode is an inner class, so every node reads both maps of its tree. Sub-nodes come from the
 * by-parent map, and a parent is found by looking up the entity's parent id in the id index. A
 * node therefore sees parents, children, levels and paths only for items already registered
 * through add or the constructor.
 */
package com.zallerex.littlereader.data_access_layer.views;

import android.text.TextUtils;

import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.IEntity;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IStatisticsSupport;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeFolders implements ITreeFolders {

    /**
     * Keyed by parent id; each value is the list passed to add, held as given.
     */
    private final Map<Integer, List<IViewEntity>> _itemsByParent;
    private final Map<Integer, IViewEntity> _itemsById;
    private final ViewNode _root;

    public TreeFolders(Folder root) {
        _itemsByParent = new HashMap<Integer, List<IViewEntity>>();
        _itemsById = new HashMap<Integer, IViewEntity>();

        this._root = new ViewNode(root);
        // Registering the root lets its direct children resolve it through getParent.
        _itemsById.put(_root.getId(), _root);
    }

    public class ViewNode implements IViewEntity {

        private IEntity _item;
        private int _level = 0;
        private Boolean _isExpanded;
        private int _newCounter;
        private int _updatedCounter;

        private ViewNode(IEntity e) {
            _item = e;
        }

        @Override
        public List<IViewEntity> getSubNodes() {
            // Non-folders have no sub-nodes; a folder with no registered list also yields null.
            if (getBaseType() != Common.EType.FOLDER) {
                return null;
            }

            return _itemsByParent.get(_item.getId());
        }

        @Override
        public int getId() {
            return _item.getId();
        }

        @Override
        public String getName() {
            // -10 is the categories node, shown with a localized name
            if (getId() != ProviderFolder.RootCategoryId) {
                return _item.getName();
            }
            return ContextHelper.getApplicationContext().getResources().getString(R.string.categories);
        }

        @Override
        public Common.EType getBaseType() {
            return _item.getBaseType();
        }

        @Override
        public int getParentId() {
            return _item.getParentId();
        }

        /**
         * T is chosen by the caller and the cast is unchecked, so a wrong type surfaces as a
         * ClassCastException where the result is used.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends IStatisticsSupport> T value() {
            return (T) _item;
        }

        @Override
        public IViewEntity getParent() {
            return _itemsById.get(_item.getParentId());
        }

        @Override
        public IViewNode.EType getType() {
            return IViewNode.EType.ENTITY;
        }

        @Override
        public boolean isExpanded() {
            // Until setExpanded is called, a node counts as expanded exactly when it has
            // registered children.
            return _isExpanded == null ? hasChilds() : _isExpanded;
        }

        @Override
        public void setExpanded(boolean value) {
            if (getBaseType() != Common.EType.FOLDER) {
                return;
            }
            _isExpanded = value;
        }

        @Override
        public int getLevel() {
            // Counts ancestors up to a cap of 4 and caches the count; a node with no parent stays
            // 0 and is recounted on each call. Example: with root → A → B and the root's own
            // parent id not registered, B gets level 2.
            if (_level == 0) {
                IViewEntity listParent = this;
                while (_level < 4) {
                    listParent = listParent.getParent();
                    if (listParent != null) {
                        _level++;
                    } else {
                        break;
                    }
                }
            }

            return _level;
        }

        @Override
        public boolean hasChilds() {
            return _itemsByParent.containsKey(getId());
        }

        @Override
        public String getPath() {
            String name = getName();
            // A node with a null or empty name gets an empty path even if it has ancestors.
            if (name == null || name.isEmpty()) {
                return "";
            }

            // The node's own name is included only for folders, and ancestors with id 0 or below
            // are skipped because countToRoot stays 0. Example: folder B under folder A (id 5)
            // under a root with id 0 yields "A/B".
            List<String> path = new ArrayList<String>();
            if (getBaseType() == Common.EType.FOLDER) {
                path.add(name);
            }

            int countToRoot = 0;
            IViewEntity listParent = this;
            while ((listParent = listParent.getParent()) != null) {
                if (listParent.getId() > countToRoot) {
                    path.add(listParent.getName());
                }
            }
            Collections.reverse(path);
            return TextUtils.join("/", path.toArray());
        }

        @Override
        public boolean isParent(int id) {
            // Walks up through ancestors only, so the node's own id does not count; reaching a
            // missing parent ends with false.
            IViewEntity parent = this;
            while (true) {
                parent = parent.getParent();
                if (parent == null) {
                    return false;
                }
                if (parent.getId() == id) {
                    return true;
                }
            }
        }

        @Override
        public void setStatus(int newCounter, int updatedCounter) {
            this._newCounter = newCounter;
            this._updatedCounter = updatedCounter;
        }

        @Override
        public boolean isNew() {
            // Both flags come from the last setStatus call and are false until then.
            return this._newCounter > 0;
        }

        @Override
        public boolean isUpdated() {
            return this._updatedCounter > 0;
        }
    }

    @Override
    public void add(int parentId, List<IViewEntity> list) {
        // A second add for the same parent replaces its list; an item whose id is already indexed
        // overwrites the earlier entry, and nodes from a replaced list stay in the id index.
        _itemsByParent.put(parentId, list);

        for (IViewEntity item : list) {
            _itemsById.put(item.getId(), item);
        }
    }

    @Override
    public ViewNode getRoot() {
        return _root;
    }

    @Override
    public boolean isEmpty() {
        // The root alone does not count, so the tree is empty until the first add.
        return _itemsByParent.size() == 0;
    }

    @Override
    public IViewEntity getNew(IEntity entity) {
        // The node is tied to this tree but not registered, so getById won't find it until it is
        // added; it can still resolve its parent.
        return new ViewNode(entity);
    }

    @Override
    public IViewEntity getById(int id) {
        return _itemsById.get(id);
    }
}
